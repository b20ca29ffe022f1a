// Stand-in for the phone's display switching, chosen with MicroEmulator's option "--device standin.Device"
// (otherwise MicroEmulator's own J2SE device): MicroEmulator queues Display.setCurrent(Displayable) on its
// event thread but shows setCurrent(Alert, Displayable) at once, so an alert shown right after a switch
// is replaced by that switch. Here a switch made by the app's own threads returns once the event thread
// has made it, so it takes effect in the order called, as the app expects; one made on the emulator's
// event thread or on the window's (soft keys run there) is only queued, as the emulator's soft-key menu
// needs: it switches back, then reads its list's selection.
package standin;

import java.awt.EventQueue;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.ui.AlertUI;
import org.microemu.device.ui.CanvasUI;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.FormUI;
import org.microemu.device.ui.ListUI;
import org.microemu.device.ui.TextBoxUI;
import org.microemu.device.ui.UIFactory;

public class Device extends J2SEDevice {

    private final UIFactory ui = new UIFactory() {

        public EventDispatcher createEventDispatcher(Display display) {
            return new EventDispatcher() {
                private final Thread thread = new Thread(this, EVENT_DISPATCHER_NAME);

                {
                    thread.setDaemon(true);
                    thread.start();
                }

                public void put(Event event) {
                    super.put(event);
                    if (event instanceof ShowNotifyEvent && Thread.currentThread() != thread && !EventQueue.isDispatchThread()) {
                        final CountDownLatch shown = new CountDownLatch(1);
                        super.put(new Runnable() {
                            public void run() {
                                shown.countDown();
                            }
                        });
                        try {
                            shown.await();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            };
        }

        public AlertUI createAlertUI(Alert alert) {
            return Device.super.getUIFactory().createAlertUI(alert);
        }

        public CanvasUI createCanvasUI(Canvas canvas) {
            return Device.super.getUIFactory().createCanvasUI(canvas);
        }

        public CommandUI createCommandUI(Command command) {
            return Device.super.getUIFactory().createCommandUI(command);
        }

        public FormUI createFormUI(Form form) {
            return Device.super.getUIFactory().createFormUI(form);
        }

        public ListUI createListUI(List list) {
            return Device.super.getUIFactory().createListUI(list);
        }

        public TextBoxUI createTextBoxUI(TextBox textBox) {
            return Device.super.getUIFactory().createTextBoxUI(textBox);
        }
    };

    public UIFactory getUIFactory() {
        return ui;
    }
}
