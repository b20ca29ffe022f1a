/*
 * Runs a camera screen. init creates and realizes a player from the configured locator and shows
 * its video preview above a capture button. The capture command starts a new thread that takes a
 * snapshot in the configured encoding and replaces the viewfinder with an image preview plus
 * description and tags fields. Upload releases the camera, wraps the bytes in a media item, shows
 * a gauge refreshed by a timer task, and starts the upload with this screen as its listener.
 * onLoadEvent cancels the timer and shows either a success message or an error followed by the
 * preview again.
 */
package la.pandora.mobile.screen;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import la.pandora.mobile.action.UploadAction;
import la.pandora.mobile.app.AppContext;
import la.pandora.mobile.exception.ChainedException;
import la.pandora.mobile.loader.LoadEvent;
import la.pandora.mobile.loader.LoadListener;
import la.pandora.mobile.loader.LoadTask;
import la.pandora.mobile.media.ByteMediaItem;

/**
 * Image capture (and upload) screen.  The upload content type is derived
 * from the configured snapshot encoding.
 * 
 */
public final class CameraCapture extends BaseScreen implements Runnable,
        CommandListener, ItemCommandListener, LoadListener
{
    /**
     * Read once per instance, so a changed setting only applies to the next CameraCapture, such as
     * the one that reset or new builds.
     */
    private String captureLocator = AppContext.getUserSettings()
            .getValue("snapshot.settings");
    /**
     * Passed unchanged to getSnapshot; when null, mimeType falls back to image/jpeg.
     */
    private String snapshotEncoding = AppContext.getUserSettings().getValue(
            "snapshot.encoding");
    private String mimeType;

    private VideoControl videoControl;
    private Player player;

    private Command captureCommand;
    private Command uploadCommand;
    private Command resetCommand;
    private Command newCommand;
    /**
     * Null until a capture succeeds; showPreview and the upload branch read it, and they are only
     * reachable after run has stored a non-null array.
     */
    private byte[] pictureData;
    /**
     * Created only when an upload starts; onLoadEvent cancels it for three codes, and any other
     * code leaves it running.
     */
    private Timer progressTimer;

    // screen items
    private Item previewItem;
    private StringItem captureLabel;
    private TextField descriptionField;
    private TextField tagsField;

    /**
     * Instantiates a new capture form that accepts user input for comment, too.
     */
    public CameraCapture()
    {
        super("Camera Capture");
        if (null != snapshotEncoding)
        {
            // Matching is a case-insensitive substring test in the order gif, tga, bmp, png; for
            // example "PNG" gives image/png, while a value containing none of these, such as
            // "jpeg", gives image/jpeg.
            if (snapshotEncoding.toLowerCase().indexOf("gif") != -1)
            {
                mimeType = "image/gif";
            }
            else if (snapshotEncoding.toLowerCase().indexOf("tga") != -1)
            {
                mimeType = "image/tga";
            }
            else if (snapshotEncoding.toLowerCase().indexOf("bmp") != -1)
            {
                mimeType = "image/bmp";
            }
            else if (snapshotEncoding.toLowerCase().indexOf("png") != -1)
            {
                mimeType = "image/png";
            }
            else
            {
                mimeType = "image/jpeg";
            }
        }
        else
        {
            mimeType = "image/jpeg";
        }

        descriptionField = new TextField("description", "", 200,
                TextField.ANY);

        tagsField = new TextField("tags", "", 40, TextField.ANY);

        captureCommand = new Command("capture", Command.ITEM, 3);
        uploadCommand = new Command("upload", Command.ITEM, 3);
        resetCommand = new Command("reset", Command.ITEM, 3);
        // Added only after a successful upload; like reset, it loads a fresh CameraCapture.
        newCommand = new Command("new", "new pic update", Command.ITEM, 3);

        addCommand(AppContext.homeCommand);
        addCommand(captureCommand);
        setCommandListener(this);
    }

    public void init() throws ChainedException
    {
        try
        {

            // A failure creating or realizing the player ends the setup with that error. A display
            // size that the camera refuses is ignored.
            player = Manager.createPlayer(captureLocator);
            player.realize();
            try
            {
                videoControl = (VideoControl)player
                        .getControl("VideoControl");

                // With USE_GUI_PRIMITIVE and a null argument, MMAPI returns an lcdui Item that can
                // be appended to this form.
                previewItem = (Item)videoControl.initDisplayMode(
                        VideoControl.USE_GUI_PRIMITIVE, null);

                captureLabel = new StringItem("", "take photo",
                        Item.BUTTON);
                captureLabel.setLayout(Item.LAYOUT_CENTER
                        | Item.LAYOUT_NEWLINE_BEFORE);
                captureLabel.setDefaultCommand(captureCommand);
                captureLabel.setItemCommandListener(this);
                // If the camera rejects this size, the MediaException is swallowed below and setup
                // continues.
                videoControl.setDisplaySize(AppContext.getSysSettings()
                        .getInt("snapshot.viewport.width"),
                        AppContext.getSysSettings().getInt(
                                "snapshot.viewport.height"));
                previewItem.setLayout(Item.LAYOUT_CENTER);

            }
            catch (MediaException me)
            {
            }

            // If getControl or initDisplayMode failed, previewItem and captureLabel are still null
            // here; append then throws, and the outer catch turns that into a ChainedException.
            deleteAll();
            append(previewItem);
            append(captureLabel);

            // start the viewfinder once the player is ready
            if (player != null && videoControl != null
                    && (player.getState() == Player.REALIZED || player
                            .getState() == Player.PREFETCHED))
            {
                try
                {
                    player.start();
                    videoControl.setVisible(true);
                }
                catch (MediaException me)
                {
                }
            }

        }
        catch (Throwable e)
        {
            throw new ChainedException("problem setting up camera, "
                    + "you may need to change your settings", e);
        }

        // Reached only when no step above threw.
        markReady();

    }

    public final void stop()
    {
        releaseCamera();
    }

    public void onShow()
    {
    }

    /**
     * Captures device snapshot in the configured encoding.
     * 
     * @return the byte[]
     */
    private byte[] captureSnapshot()
    {
        // A null result makes run show an error and keep the viewfinder.
        if (videoControl == null)
            return null;

        try
        {
            byte[] rawImage = videoControl.getSnapshot(snapshotEncoding);

            // stop the video once the snapshot is taken
            if (player != null && player.getState() == Player.STARTED)
            {
                try
                {
                    // Stopping freezes the preview, but the player stays open until releaseCamera
                    // deallocates and closes it.
                    player.stop();
                }
                catch (MediaException me)
                {
                }
            }
            return rawImage;

        }
        catch (MediaException me)
        {
            return null;
        }

    }

    private void releaseCamera()
    {

        // Both fields are nulled, so a second call, for example from stop after home, returns
        // early without touching a closed player.
        if (videoControl != null)
        {
            videoControl.setVisible(false);
            videoControl = null;
        }

        if (player == null)
            return;

        if (player.getState() != Player.CLOSED)
        {
            player.deallocate();
            player.close();
        }

        player = null;

    }

    /**
     * Shows a preview of the image in this screen
     */
    private void showPreview()
    {
        removeCommand(captureCommand);
        removeCommand(newCommand);

        deleteAll();

        // createImage throws IllegalArgumentException if the bytes cannot be decoded; run catches
        // it and only prints the trace.
        ImageItem i = new ImageItem(null, Image.createImage(
                pictureData, 0, pictureData.length),
                Item.LAYOUT_CENTER, null);
        i.setPreferredSize(AppContext.getSysSettings().getInt(
                "snapshot.preview.width"), AppContext.getSysSettings()
                .getInt("snapshot.preview.height"));

        append(i);

        // Each call re-adds upload and reset, so after a failed upload the user can retry with the
        // same pictureData.
        addCommand(uploadCommand);
        addCommand(resetCommand);

        append(descriptionField);
        append(tagsField);
    }

    /**
     * Captures the current device snapshot
     */
    public void run()
    {
        try
        {
            // Runs on the thread started by the capture command, so each press of capture starts
            // its own snapshot attempt.
            pictureData = captureSnapshot();
            // Without a picture the viewfinder stays, and the user is told.
            if (pictureData == null)
            {
                AlertUtil.showError("error", "problem taking picture, you may need to change your settings");
                return;
            }
            showPreview();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void commandAction(Command c, Displayable d)
    {
        if (c == AppContext.homeCommand)
        {
            releaseCamera();
            LoadTask.load(new MainMenuScreen(), new DefaultLoadListener());
        }
        else if (c == captureCommand)
        {
            new Thread(this).start();
        }

        else if (c == resetCommand || c == newCommand)
        {
            releaseCamera();
            LoadTask.load(new CameraCapture(), new DefaultLoadListener());
        }

        else if (c == uploadCommand)
        {
            // Released before uploading, so the failure paths in onLoadEvent show only the still
            // image, not a live viewfinder.
            releaseCamera();

            // create a new byte media item to
            // hold our post, set the various
            // related properties from the text in the description
            // and tags fields.
            ByteMediaItem newMedia = new ByteMediaItem(pictureData);
            // The description text is stored as the media item's path and the tags as its name.
            newMedia.setPath(descriptionField.getString());
            newMedia.setName(tagsField.getString());

            newMedia.setContentType(mimeType);

            // setup our upload action
            UploadAction u = new UploadAction(newMedia);

            // show a progress gauge while the picture is uploading
            deleteAll();
            // The gauge maximum is the picture's byte count, so the task reports progress in
            // bytes; for a 20000-byte image, 10000 sent fills half the gauge.
            Gauge gauge = new Gauge("uploading picture...", false,
                    pictureData.length, 0);
            gauge.setLayout(Item.LAYOUT_CENTER);

            append(gauge);
            progressTimer = new Timer();
            // First run immediately, then every 100 ms until cancelled.
            progressTimer.schedule(new ProgressUpdateTask(this, gauge, u), 0, 100);

            // run the upload once the gauge and its timer are set up, so a fast
            // answer finds them; this screen is notified of the result
            LoadTask.load(u, this);
        }
    }

    public void commandAction(Command c, Item item)
    {
        // Item commands, such as the capture button's default command, go through the same handler
        // as screen commands.
        commandAction(c, this);
    }

    /**
     * Codes handled: TARGET_LOADED success, TASK_FAIL failure, ABORTED timeout. All other codes
     * are ignored.
     */
    public void onLoadEvent(LoadEvent e)
    {
        // Empty when the event carries no error, so the failure alert then ends after "Error in
        // sending update. ".
        String msg = e.getError() != null ? e.getError().getMessage() : "";

        switch (e.getCode())
        {
            case LoadEvent.TARGET_LOADED: // upload succeeded

                // cancel progress update task and display upload success message
                progressTimer.cancel();

                deleteAll();
                removeCommand(uploadCommand);
                removeCommand(resetCommand);

                append("Picture update was posted successfully!");
                // Switches the display back to this screen, now holding only the success text.
                AlertUtil.switchTo(this);
                addCommand(newCommand);

                break;

            case LoadEvent.TASK_FAIL: // upload failed
                progressTimer.cancel();
                AlertUtil.showError("error", "Error in sending update. "
                        + msg);
                // Rebuilds the preview from the kept pictureData so the entered description and
                // tags stay and the upload can be retried.
                showPreview();

                break;

            case LoadEvent.ABORTED: // upload timed out
                progressTimer.cancel();
                AlertUtil.showError("error", "Timeout sending update.");
                showPreview();
                break;

            default:
                break;

        }

    }

}
