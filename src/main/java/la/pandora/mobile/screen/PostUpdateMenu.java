package la.pandora.mobile.screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import la.pandora.mobile.app.AppContext;
import la.pandora.mobile.loader.LoadTask;

public final class PostUpdateMenu extends BlockingListScreen implements
        CommandListener
{

    /**
     * An IMPLICIT list raises List.SELECT_COMMAND when an entry is chosen.
     */
    public PostUpdateMenu()
    {
        super("Post Update Menu", List.IMPLICIT);
        setCommandListener(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see la.pandora.mobile.screen.BlockingListScreen#init()
     */
    public final void init()
    {
        // Entries are appended each time init() runs, and attach() runs init() every time.
        append("Camera Update", AppContext.loadImage("icon_capture.png"));
        append("Text Update", AppContext.loadImage("icon_chat.png"));
        addCommand(AppContext.backCommand);

        // note that we finish, which notifies anyone listening
        // that the attach() method has been released
        finish();
    }

    /* (non-Javadoc)
     * @see la.pandora.mobile.screen.BlockingListScreen#stop()
     */
    public final void stop()
    {
        // stop requests are ignored, so attach() only returns
        // once finish() has been called
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
     * javax.microedition.lcdui.Displayable)
     */
    public void commandAction(Command c, Displayable d)
    {
        // Back returns to the main menu through the same transition listener.
        if (c == AppContext.backCommand)
        {
            LoadTask.load(new MainMenuScreen(), new DefaultLoadListener());
        }

        else if (c == List.SELECT_COMMAND)
        {
            // Indexes follow the append order in init(): 0 is camera, 1 is text.
            switch (getSelectedIndex())
            {
                case 0:
                    LoadTask.load(new CameraCapture(),
                            new DefaultLoadListener());
                    break; // camera update

                case 1:
                    LoadTask.load(new TextUpdateScreen(),
                            new DefaultLoadListener());
                    break; // text update

                default:
                    break;

            }

        }

    }

}
