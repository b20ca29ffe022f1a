/*
 * Tests start, exit, pause and resume without serving any HTTP, so a login attempt here fails with
 * an HTTP error.
 */
package examplecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1, 5 and 11: start, exit, pause and resume. */
public class StartTest {

    @Test
    public void startShowsTheLoginFormWithTheUsernameOfTheLastAttempt() throws Exception {
        Phone.start(false);
        Form login = (Form) Phone.await("Welcome to Examplecast!");
        assertEquals("", ((TextField) login.get(0)).getString());
        Phone.type(0, "alice");
        Phone.command("login");
        // No server listens, so the login fails, yet the typed username is kept for the next
        // start.
        Phone.alert("Http error");

        Phone.start(true);
        login = (Form) Phone.await("Welcome to Examplecast!");
        assertEquals("alice", ((TextField) login.get(0)).getString());
        assertEquals("password", login.get(1).getLabel());
    }

    @Test
    public void exitFromTheSplashAndTheLoginFormClosesTheApp() throws Exception {
        CountDownLatch storesOpen = new CountDownLatch(1);
        // The latch holds every openRecordStore call, so the splash screen stays up while exit is
        // pressed.
        Phone.start(false, storesOpen);
        Phone.await("Loading Examplecast Mobile");
        Phone.command("exit");
        // Releases the stores only after exit, then allows time for the app to end.
        storesOpen.countDown();
        Thread.sleep(500);
        assertFalse(Phone.isApp());

        Phone.start(false);
        Phone.await("Welcome to Examplecast!");
        Phone.command("exit");
        assertFalse(Phone.isApp());
    }

    @Test
    public void resumeShowsTheScreenShownAtPause() throws Exception {
        Phone.start(false);
        Displayable login = Phone.await("Welcome to Examplecast!");
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        // Resume must show the very same displayable object that was current at pause.
        assertSame(login, Phone.current());
    }
}
