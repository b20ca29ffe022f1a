/*
 * A media item that supplies no file name or data; its size is the length of the path string.
 */
package la.pandora.mobile.media;

public final class FileMediaItem extends MediaItem {
    
    public final String getFileName() {
        return null;
    }
    
    public final long getSize() {
        return path.length();
    }
    
    public final byte[] getData() {
        return null;
    }
}
