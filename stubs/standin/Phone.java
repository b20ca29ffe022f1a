// Stand-in for parts of the phone that MicroEmulator does otherwise, registered with its option
// "--impl standin.Phone":
// - the phone's HTTP connection: MicroEmulator's close() disconnects and so closes the streams
//   already opened, while MIDP keeps them readable after Connection.close();
// - the property video.snapshot.encodings, naming what the camera stand-in (Camera) encodes.
package standin;

import java.io.IOException;
import java.util.Map;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public class Phone extends ConnectorAdapter implements ImplementationInitialization {

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("http", this);
        System.setProperty("video.snapshot.encodings", Camera.ENCODINGS);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        return new org.microemu.cldc.http.Connection() {
            public void close() {
                cn = null;
            }
        }.openConnection(name, mode, timeouts);
    }
}
