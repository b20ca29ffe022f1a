/*
 * Tests login, saved credentials, the main and post menus, web links, log out, text updates and
 * image fetching against Service over HTTP. Each test serves a Service whose uploads go to
 * folder/uploads and which reads served files from the folder root. A test that needs other
 * behaviour stops the server and serves again, since the port is fixed. The static helpers logIn,
 * refused and logInToMainMenu are shared with CameraTest and rely on the login form holding the
 * username at item 0 and the password at item 1.
 */
package examplecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import standin.Service;

/** Jobs 2, 3, 4, 6, 7, 8, 12 and 13, against the service stand-in. */
public class SessionTest {

    /**
     * Title of the login form, used to wait for it.
     */
    static final String LOGIN = "Welcome to Examplecast!";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer service;

    @Before
    public void startService() throws Exception {
        service = startService("secret", 0);
    }

    @After
    public void stopService() {
        service.stop(0);
    }

    /** The service stand-in, answering after delayMs, so that the app shows "logging in..." first. */
    private HttpServer startService(String password, int delayMs) throws Exception {
        // "demo" with the given password logs in; each new Service also starts without any
        // session.
        return Phone.serve(new Service(new File(folder.getRoot(), "uploads"), folder.getRoot(), "demo:" + password), delayMs);
    }

    /** Waits for the error alert with the given text, dismisses it and answers the login form under it. */
    static Form refused(String text) throws Exception {
        Phone.alert(text);
        // Dismissing the alert must uncover the login form again.
        Phone.command("OK");
        return (Form) Phone.await(LOGIN);
    }

    static void logIn(String user, String password) throws Exception {
        Phone.await(LOGIN);
        Phone.type(0, user);
        Phone.type(1, password);
        Phone.command("login");
    }

    static void logInToMainMenu() throws Exception {
        // Fresh record stores, so no saved credentials log in by themselves.
        Phone.start(false);
        logIn("demo", "secret");
        Phone.await("Main Menu");
    }

    @Test
    public void logInAcceptedOpensTheMainMenuAndRefusedKeepsTheForm() throws Exception {
        Phone.start(false);
        logIn("demo", "wrong");
        refused("wrong username or password");
        logIn("", "");
        // Empty fields are refused, and the form keeps its two items.
        assertEquals(2, refused("username and password are required").size());
        logIn("demo", "secret");
        assertEquals("Post Update", ((List) Phone.await("Main Menu")).getString(0));
    }

    @Test
    public void aSlowLoginShowsLoggingInThenTimesOut() throws Exception {
        service.stop(0);
        // 12000 ms is longer than the app waits for a login answer, so it shows "logging in..."
        // and then the timeout alert, well within the 30 s that await allows.
        service = startService("secret", 12000);
        Phone.start(false);
        logIn("demo", "secret");
        Phone.await("logging in...");
        refused("login timed out");
    }

    @Test
    public void savedCredentialsLogInAtStartUntilRefused() throws Exception {
        logInToMainMenu();
        // Restarting with the kept stores logs in with the saved credentials and reaches the menu
        // without the form.
        Phone.start(true);
        Phone.await("Main Menu");

        service.stop(0);
        // The password changes, so the saved one is refused and the form comes back with the saved
        // username filled in.
        service = startService("changed", 0);
        Phone.start(true);
        Form login = refused("wrong username or password");
        assertEquals("demo", ((TextField) login.get(0)).getString());
        logIn("demo", "changed");
        Phone.await("Main Menu");
    }

    @Test
    public void webLinksAreHandedToThePhone() throws Exception {
        Phone.start(false);
        Phone.await(LOGIN);
        Phone.command("new account");
        logIn("demo", "secret");
        Phone.await("Main Menu");
        Phone.select(1);
        // Entries 1 and 2 of the main menu hand URLs to platformRequest, which the emulator
        // reports through Phone.messages.
        Phone.select(2);
        // Gives the requests time to be recorded before the messages are read.
        Thread.sleep(500);
        assertTrue(Phone.messages.toString(), Phone.messages.contains(
                "MIDlet requests that the device handle the following URL: http://localhost:8765/browse"));
        assertTrue(Phone.messages.contains(
                "MIDlet requests that the device handle the following URL: http://localhost:8765/mychannel"));
    }

    @Test
    public void mainMenuOpensThePostMenuAndExits() throws Exception {
        logInToMainMenu();
        Phone.select(0);
        List menu = (List) Phone.await("Post Update Menu");
        assertEquals("Camera Update", menu.getString(0));
        assertEquals("Text Update", menu.getString(1));
        Phone.command("back");
        Phone.await("Main Menu");
        Phone.select(3);
        Phone.await("camera settings");
        Phone.command("cancel");
        Phone.await("Main Menu");
        Phone.command("exit");
        // Exit destroys the app, so the current MIDlet is no longer the app's.
        assertFalse(Phone.isApp());
    }

    @Test
    public void logOutClearsTheSavedCredentials() throws Exception {
        logInToMainMenu();
        Phone.command("log out");
        Phone.await(LOGIN);
        Phone.start(true);
        // A second is allowed for an automatic login; the login form still showing proves that log
        // out cleared the credentials.
        Thread.sleep(1000);
        assertEquals(LOGIN, Phone.current().getTitle());
    }

    @Test
    public void aTextUpdateIsStoredForTheUserAndRefusedWithoutSession() throws Exception {
        logInToMainMenu();
        Phone.select(0);
        Phone.await("Post Update Menu");
        Phone.select(1);
        Phone.await("Text Update");
        Phone.type(0, "hello world, été");
        Phone.command("post");
        Phone.await("text update posted", shown -> ((Form) shown).get(0) instanceof StringItem
                && "Text update was posted successfully!".equals(((StringItem) ((Form) shown).get(0)).getText()));
        File[] posts = new File(folder.getRoot(), "uploads/demo").listFiles();
        assertEquals(1, posts.length);
        // The stored line is UTF-8 and keeps the accented text; a text update has no tags, no file
        // name and zero bytes.
        assertEquals("user=demo tags= description=hello world, été fileName=null bytes=0\n",
                new String(Files.readAllBytes(posts[0].toPath()), "UTF-8"));

        Phone.command("new");
        Phone.await("Text Update");
        service.stop(0);
        // A new Service no longer knows the session, so the next post is refused while the typed
        // text stays in the form.
        service = startService("secret", 0);
        Phone.type(0, "again");
        Phone.command("post");
        Phone.alert("upload failed");
        Phone.command("OK");
        assertEquals("again", ((TextField) ((Form) Phone.await("Text Update")).get(0)).getString());
    }

    @Test
    public void anImageThatIsNotBundledIsFetchedOnceThenKeptAndReadFromTheRecordStore() throws Exception {
        // The image is put in the folder root, where Service serves it.
        Files.copy(getClass().getResourceAsStream("/icon_chat.png"), new File(folder.getRoot(), "remote.png").toPath());
        Phone.start(false);
        Phone.await(LOGIN);
        Object image = Phone.call("la.pandora.mobile.app.AppContext", "loadImage", "remote.png");
        assertNotNull(image);
        new File(folder.getRoot(), "remote.png").delete();
        // With the file deleted the same object is returned, so the first load was kept in memory.
        assertSame(image, Phone.call("la.pandora.mobile.app.AppContext", "loadImage", "remote.png"));
        Phone.start(true);
        Phone.await(LOGIN);
        // After a restart with kept stores the deleted file still loads, so the image came from
        // the record store.
        assertNotNull(Phone.call("la.pandora.mobile.app.AppContext", "loadImage", "remote.png"));
    }
}
