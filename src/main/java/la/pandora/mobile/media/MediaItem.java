/*
 * The base for media items. It holds a name and a path, and leaves file name, size and data to
 * subclasses. UploadAction sends the name as tags and the path as description.
 */
package la.pandora.mobile.media;

public abstract class MediaItem {
    
    private String name;
    
    protected String path;
    
    public abstract String getFileName();
    
    public abstract long getSize();
    
    public abstract byte[] getData();
    
    public final void setName(final String name) {
        this.name = name;
    }
    
    public final String getName() {
        return name;
    }

    public final void setPath(final String path) {
        this.path = path;
    }
    
    public final String getPath() {
        return path;
    }
}
