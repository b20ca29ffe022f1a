// Stand-in for MMAPI's (JSR-135) Manager, for the phone's camera: MicroEmulator's Manager answers
// null for every locator. Only createPlayer(String), the member that the app calls, is here; it
// comes before microemu-midp on the class path.
package javax.microedition.media;

import java.io.IOException;

import standin.Camera;

public final class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("locator is null");
        }
        if (!locator.equals("capture://image") && !locator.equals("capture://video")) {
            throw new MediaException("no player for " + locator);
        }
        return new Camera();
    }
}
