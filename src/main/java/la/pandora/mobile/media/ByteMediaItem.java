/*
 * A media item backed by an in-memory byte array. Its upload file name is chosen from the content
 * type.
 */
package la.pandora.mobile.media;

public final class ByteMediaItem extends MediaItem {
    private byte[] data;
    private String fileName;
    private String mimeType;
    
    public ByteMediaItem(final byte[] data) {
        this.data = data;
    }

    /**
     * Substrings are checked in the order tga, bmp, png, gif, and the first match wins. For
     * example, image/png gives file.png. The file name stays null until this is called.
     */
    public final void setContentType(final String mimeType) {
        this.mimeType = mimeType;
        if (this.mimeType.indexOf("tga") != -1) {
            fileName = "file.tga";
        }
        else if (this.mimeType.indexOf("bmp") != -1) {
            fileName = "file.bmp";
        }
        else if (this.mimeType.indexOf("png") != -1) {
            fileName = "file.png";
        }
        else if (this.mimeType.indexOf("gif") != -1) {
            fileName = "file.gif";
        }
        else {
            // any other type, jpg and jpeg included, is named as JPEG
            fileName = "file.jpg";
        }
    }

    public final String getFileName() {
        return fileName;
    }

    public final long getSize() {
        return data.length;
    }
    
    public final byte[] getData() {
        return data;
    }
}
