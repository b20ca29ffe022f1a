/*
 * Checks the camera settings screens and picture uploads by driving the running app through Phone,
 * with Service answering HTTP on the port Phone.serve binds. Each test logs in from a fresh start
 * through SessionTest.logInToMainMenu. It then reaches screens by menu indexes and waits for them
 * by title or by the items they hold. A test that needs other server behaviour stops the current
 * server before serving again, since every server binds the same port, and stores the new one in
 * the field so that stopService stops it. Uploads are checked by reading them back as files under
 * the temporary folder.
 */
package examplecast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.ImageItem;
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

/** Jobs 9 and 10: camera settings and camera updates, on the camera and service stand-ins. */
public class CameraTest {

    /**
     * A fresh root per test, so files uploaded by one test never count towards the file checks of
     * another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Kept so that a test can restart the server with the same Service, which still knows the
     * session opened at login; a new Service refuses the upload, as the last test shows.
     */
    private Service sessions;
    private HttpServer service;

    @Before
    public void startService() throws Exception {
        // Both directories are the temporary root, so uploads land in root/demo, where uploaded()
        // lists them; the third argument is the user:password pair that logs in.
        sessions = new Service(folder.getRoot(), folder.getRoot(), "demo:secret");
        service = Phone.serve(sessions, 0);
    }

    @After
    public void stopService() {
        // Stops at once, freeing the fixed port for the next test's server.
        service.stop(0);
    }

    private static String setting(Form settings, int item) {
        return ((StringItem) settings.get(item)).getText();
    }

    /** Picks an entry of one of the settings lists, opened by its button. */
    private static void choose(String button, int index) throws Exception {
        Phone.press(button);
        // Waits for any list, because the device list and the picture list have different titles.
        Phone.await("list", shown -> shown instanceof List);
        ((List) Phone.current()).setSelectedIndex(index, true);
        // The entry was selected directly, so firing OK confirms it as a user's pick would.
        Phone.command("ok");
        Phone.await("camera settings");
    }

    @Test
    public void settingsAreShownSavedAndKeptOnCancel() throws Exception {
        SessionTest.logInToMainMenu();
        Phone.select(3);
        Form settings = (Form) Phone.await("camera settings");
        assertEquals("current setting: default", setting(settings, 1));
        assertEquals("current setting: default", setting(settings, 4));
        Phone.press("change camera settings");
        List encodings = (List) Phone.await("picture settings");
        assertEquals(Arrays.asList("encoding=jpeg", "encoding=png", "encoding=gif", "default"),
                Arrays.asList(encodings.getString(0), encodings.getString(1), encodings.getString(2), encodings.getString(3)));
        // Entry 3, "default", is preselected while no encoding has been saved.
        assertEquals(3, encodings.getSelectedIndex());
        Phone.command("cancel");
        Phone.await("camera settings");
        Phone.press("change camera/device settings");
        assertEquals(2, ((List) Phone.await("device settings")).getSelectedIndex());
        Phone.command("cancel");
        Phone.await("camera settings");
        choose("change camera/device settings", 1);
        choose("change camera settings", 1);
        // The same form object is updated in place and shows "new setting" until it is saved.
        assertEquals("new setting: capture://video", setting(settings, 1));
        Phone.command("save");
        Phone.alert("saved");
        Phone.command("ok");
        Phone.await("Main Menu");

        // Reopening the settings shows the saved values as "current setting".
        Phone.select(3);
        settings = (Form) Phone.await("camera settings");
        assertEquals("current setting: capture://video", setting(settings, 1));
        assertEquals("current setting: encoding=png", setting(settings, 4));
        choose("change camera/device settings", 2);
        Phone.command("cancel");
        Phone.await("Main Menu");
        Phone.select(3);
        assertEquals("current setting: capture://video", setting((Form) Phone.await("camera settings"), 1));
        choose("change camera/device settings", 2);
        // Entry 3 of the picture list is "default", so saving it brings back the default encoding
        // text.
        choose("change camera settings", 3);
        Phone.command("save");
        Phone.alert("saved");
        Phone.command("ok");
        Phone.await("Main Menu");
        Phone.select(3);
        assertEquals("current setting: default", setting((Form) Phone.await("camera settings"), 4));
    }

    private static void useCamera(String device, String encoding) throws Exception {
        // The app's classes come from the MIDlet class loader, so its settings object is reached
        // by reflection through Phone.call and written without going through the settings screens.
        Object settings = Phone.call("la.pandora.mobile.app.AppContext", "getUserSettings");
        settings.getClass().getMethod("putValue", String.class, String.class, boolean.class)
                .invoke(settings, "snapshot.settings", device, true);
        // With a null encoding the key is not written, and the fresh record stores leave the app's
        // own default in force.
        if (encoding != null) {
            settings.getClass().getMethod("putValue", String.class, String.class, boolean.class)
                    .invoke(settings, "snapshot.encoding", encoding, true);
        }
    }

    private static Form openCamera() throws Exception {
        Phone.select(0);
        Phone.await("Post Update Menu");
        Phone.select(0);
        return (Form) Phone.await("Camera Capture");
    }

    private static void capture() throws Exception {
        Phone.command("capture");
        // The preview differs from the viewfinder: it has three items, with a text field at index
        // 1, while the viewfinder has two.
        Phone.await("preview", shown -> ((Form) shown).size() == 3 && ((Form) shown).get(1) instanceof TextField);
    }

    private byte[] uploaded(String fileName) throws Exception {
        // Uploads go under a directory named for the user; exactly one name must match, e.g.
        // "file.png" for the picture or ".txt" for its description line.
        File[] files = new File(folder.getRoot(), "demo").listFiles((dir, name) -> name.endsWith(fileName));
        assertEquals(1, files.length);
        return Files.readAllBytes(files[0].toPath());
    }

    @Test
    public void aCapturedPictureIsUploadedInTheChosenEncoding() throws Exception {
        SessionTest.logInToMainMenu();
        useCamera("capture://video", "encoding=png");
        Form camera = openCamera();
        assertTrue(camera.get(0) instanceof ImageItem);
        capture();
        Phone.type(1, "sunset");
        Phone.type(2, "sky sea");
        // Serving again with a 1000 ms delay keeps the same sessions but holds the answer long
        // enough for the gauge screen to be seen.
        service.stop(0);
        service = Phone.serve(sessions, 1000);
        Phone.command("upload");
        Phone.await("gauge", shown -> ((Form) shown).get(0) instanceof Gauge);
        Phone.await("upload posted", shown -> ((Form) shown).get(0) instanceof StringItem
                && "Picture update was posted successfully!".equals(((StringItem) ((Form) shown).get(0)).getText()));
        byte[] png = uploaded("file.png");
        // A PNG file starts with byte 0x89 followed by "PNG".
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        String line = new String(uploaded(".txt"), "UTF-8");
        // Field 1 became the description and field 2 the tags, and bytes equals the stored
        // picture's length.
        assertEquals("user=demo tags=sky sea description=sunset fileName=file.png bytes=" + png.length + "\n", line);
        Phone.command("new");
        Phone.await("fresh capture", shown -> ((Form) shown).get(0) instanceof ImageItem && ((Form) shown).size() == 2);
        Phone.command("home");
        Phone.await("Main Menu");
    }

    @Test
    public void cameraProblemsAskToChangeTheSettings() throws Exception {
        SessionTest.logInToMainMenu();
        Phone.select(0);
        Phone.await("Post Update Menu");
        Phone.select(0);
        // With the default settings the camera cannot be set up, so opening it fails before any
        // capture.
        Phone.alert("problem setting up camera, you may need to change your settings");
        Phone.command("OK");
        Phone.await("Post Update Menu");
        useCamera("capture://image", "encoding=bmp");
        Phone.select(0);
        Phone.await("Camera Capture");
        Phone.command("capture");
        Phone.alert("problem taking picture, you may need to change your settings");
        Phone.command("OK");
        // After OK the two-item viewfinder returns.
        Phone.await("viewfinder", shown -> ((Form) shown).get(0) instanceof ImageItem && ((Form) shown).size() == 2);
    }

    @Test
    public void theDefaultEncodingIsJpegAndResetGivesAFreshCapture() throws Exception {
        SessionTest.logInToMainMenu();
        useCamera("capture://image", null);
        openCamera();
        capture();
        Phone.command("reset");
        // Reset drops the preview back to the two-item viewfinder.
        Phone.await("fresh capture", shown -> ((Form) shown).size() == 2);
        capture();
        Phone.command("upload");
        Phone.await("upload posted", shown -> ((Form) shown).get(0) instanceof StringItem);
        byte[] jpeg = uploaded("file.jpg");
        // JPEG data starts with 0xFF 0xD8, so leaving the encoding unset yields JPEG.
        assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xd8}, Arrays.copyOf(jpeg, 2));
    }

    @Test
    public void aRefusedUploadShowsAnAlertAndThePreviewAgain() throws Exception {
        SessionTest.logInToMainMenu();
        useCamera("capture://image", "encoding=gif");
        openCamera();
        capture();
        service.stop(0);
        // A new Service has no session from the login, so the upload is refused.
        service = Phone.serve(new Service(folder.getRoot(), folder.getRoot(), "demo:secret"), 0);
        Phone.command("upload");
        Phone.alert("Error in sending update. upload failed");
        Phone.command("OK");
        Form preview = (Form) Phone.await("Camera Capture");
        assertTrue(preview.get(0) instanceof ImageItem);
        // The refused upload created no user directory.
        assertFalse(new File(folder.getRoot(), "demo").exists());
    }
}
