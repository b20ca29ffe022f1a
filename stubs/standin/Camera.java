// Stand-in for the phone's camera (MMAPI player and VideoControl), which MicroEmulator lacks.
// Each frame is drawn anew; getSnapshot encodes the frame for real with javax.imageio.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

import org.microemu.midp.media.BasicPlayer;

/**
 * Unlike a real camera, frames are drawn, not captured, and setDisplaySize also sets the size of
 * snapshots.
 */
public class Camera extends BasicPlayer implements VideoControl {

    /** The encodings that getSnapshot makes, as MMAPI's video.snapshot.encodings names them. */
    public static final String ENCODINGS = "encoding=jpeg encoding=png encoding=gif";

    private final ImageItem viewfinder = new ImageItem(null, null, Item.LAYOUT_CENTER, null);
    private int width = 160;
    private int height = 120;
    private int frames;

    public void realize() {
        setState(REALIZED);
    }

    public void close() {
        setState(CLOSED);
    }

    public String getContentType() {
        return "video/x-camera";
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String type) {
        // Only the short name matches here; MMAPI also takes
        // "javax.microedition.media.control.VideoControl".
        return "VideoControl".equals(type) ? this : null;
    }

    public Object initDisplayMode(int mode, Object arg) {
        // Mode and arg are ignored and every call gives the same item, where MMAPI throws
        // IllegalStateException on a second call.
        return viewfinder;
    }

    public void setDisplaySize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setVisible(boolean visible) {
        viewfinder.setImage(visible ? Image.createRGBImage(frame(), width, height, false) : null);
    }

    /** imageType: null for JPEG, or "encoding=NAME", optionally followed by "&amp;..." parameters. */
    public byte[] getSnapshot(String imageType) throws MediaException {
        String format = "jpeg";
        if (imageType != null) {
            int end = imageType.indexOf('&');
            format = imageType.substring(0, end == -1 ? imageType.length() : end).replaceFirst("^encoding=", "");
        }
        if (ENCODINGS.indexOf("encoding=" + format) == -1) {
            throw new MediaException("unsupported encoding: " + imageType);
        }
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(0, 0, width, height, frame(), 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, format, out);
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        return out.toByteArray();
    }

    /** A colour gradient with a square that moves a little with each frame. */
    private int[] frame() {
        int[] pixels = new int[width * height];
        int left = (frames++ * 7) % Math.max(1, width - 20);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean square = x >= left && x < left + 20 && y >= height / 2 - 10 && y < height / 2 + 10;
                pixels[y * width + x] = square ? 0xffffff : (x * 255 / width) << 16 | (y * 255 / height) << 8 | 0x80;
            }
        }
        return pixels;
    }
}
