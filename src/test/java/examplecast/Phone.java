package examplecast;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts the app in MicroEmulator headless, as org.microemu.app.Headless does, with the stand-ins
 * of stubs/, and drives it through javax.microedition.* and org.microemu.*.
 */
public final class Phone {

    static final String MIDLET = "la.pandora.mobile.midlet.ZannelLiteMIDlet";

    /** What the emulator showed for MIDlet.platformRequest: the phone's browser here. */
    static final List<String> messages = new CopyOnWriteArrayList<String>();

    private static RecordStoreManager stores;

    static {
        Message.addListener((level, title, text, error) -> messages.add(text));
    }

    /** Starts the app anew; the record stores of the last start are kept when keepStores is set. */
    static void start(boolean keepStores) throws Exception {
        start(keepStores, null);
    }

    /** As start, with every use of the record stores waiting until storesOpen is counted down. */
    static void start(boolean keepStores, CountDownLatch storesOpen) throws Exception {
        if (MIDletBridge.getCurrentMIDlet() != null && isApp()) {
            MIDletBridge.getMIDletAccess().destroyApp(true);
        }
        Headless headless = new Headless();
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(headless);
        emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--device", "standin.Device", "--impl", "standin.Phone", MIDLET)),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        if (keepStores && stores != null) {
            emulator.setRecordStoreManager(stores);
        }
        stores = emulator.getRecordStoreManager();
        if (storesOpen != null) {
            emulator.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(Phone.class.getClassLoader(),
                    new Class<?>[] {RecordStoreManager.class}, (proxy, method, args) -> {
                        if (method.getName().equals("openRecordStore")) {
                            storesOpen.await();
                        }
                        try {
                            return method.invoke(stores, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }));
        }
        emulator.initMIDlet(true);
    }

    static boolean isApp() {
        return MIDletBridge.getCurrentMIDlet().getClass().getName().equals(MIDLET);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Waits until the screen shown meets the condition, and returns it. */
    static Displayable await(String what, Predicate<Displayable> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Displayable shown = current();
            try {
                if (shown != null && condition.test(shown)) {
                    return shown;
                }
            } catch (IndexOutOfBoundsException e) {
                // the app empties and refills a form while it is read: look again
            }
            Thread.sleep(50);
        }
        fail("waited for " + what + ", the phone shows " + describe(current()));
        return null;
    }

    static Displayable await(String title) throws InterruptedException {
        return await("screen \"" + title + "\"", shown -> title.equals(shown.getTitle()));
    }

    /** Waits for an alert whose text contains the given text. */
    static Alert alert(String text) throws InterruptedException {
        return (Alert) await("alert \"" + text + "\"",
                shown -> shown instanceof Alert && ((Alert) shown).getString().contains(text));
    }

    static String describe(Displayable shown) {
        if (shown instanceof Alert) {
            return "alert " + shown.getTitle() + ": " + ((Alert) shown).getString();
        }
        return shown == null ? "nothing" : shown.getClass().getSimpleName() + " \"" + shown.getTitle() + "\"";
    }

    /** Fires the command with the given label on the screen shown, once it has it, as the phone's keys do. */
    static void command(String label) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        long end = System.currentTimeMillis() + 5000;
        do {
            Displayable shown = current();
            for (Object command : (Vector<?>) commands.invoke(shown)) {
                if (((Command) command).getLabel().equals(label)) {
                    DisplayAccess display = display();
                    onEventThread(() -> display.commandAction((Command) command, shown));
                    return;
                }
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        fail("no command " + label + " on " + describe(current()));
    }

    /** Serves the service stand-in on its port, each answer after delayMs. */
    static HttpServer serve(HttpHandler service, int delayMs) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
            }
            service.handle(exchange);
        });
        server.start();
        return server;
    }

    /** Runs the action as the phone's event thread does: quitting the app ends its threads. */
    static void onEventThread(Runnable action) throws InterruptedException {
        Thread thread = new Thread(action);
        thread.start();
        thread.join(10000);
    }

    /** Presses the button item with the given text on the form shown. */
    static void press(String text) throws Exception {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof javax.microedition.lcdui.StringItem
                    && text.equals(((javax.microedition.lcdui.StringItem) item).getText())) {
                Field command = Item.class.getDeclaredField("defaultCommand");
                Field listener = Item.class.getDeclaredField("commandListener");
                command.setAccessible(true);
                listener.setAccessible(true);
                ((javax.microedition.lcdui.ItemCommandListener) listener.get(item))
                        .commandAction((Command) command.get(item), item);
                return;
            }
        }
        fail("no button " + text + " on " + describe(form));
    }

    /** Picks entry index of the list shown, as the select key does. */
    static void select(int index) {
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
        list.setSelectedIndex(index, true);
        display().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
    }

    static void type(int field, String text) {
        ((TextField) ((Form) current()).get(field)).setString(text);
    }

    /** Calls a static method of the app's own copy of a class, loaded by the MIDlet class loader. */
    static Object call(String className, String method, Object... args) throws Exception {
        Class<?> type = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(className);
        for (Method candidate : type.getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                return candidate.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(method);
    }
}
