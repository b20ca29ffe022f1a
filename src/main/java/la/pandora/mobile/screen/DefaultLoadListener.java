package la.pandora.mobile.screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import la.pandora.mobile.loader.LoadEvent;
import la.pandora.mobile.loader.LoadListener;
import la.pandora.mobile.loader.LoadTask;

/**
 * Load listener used when switching between screens; shows a loading screen
 * while the next screen is set up.
 * 
 */
public final class DefaultLoadListener implements CommandListener,
        LoadListener
{
    // the previous displayable, restored once loading ends
    private Displayable previousDisplayable;

    /**
     * Events whose target is not a Screen are ignored entirely, including TIMEOUT.
     */
    public void onLoadEvent(LoadEvent e)
    {
        if (!(e.getTarget() instanceof Screen))
            return;

        Screen s = (Screen)e.getTarget();

        // error, hidden or timeout: restore the previous screen first; it is
        // cleared below, once an error alert has been shown over it
        if ((e.getCode() == LoadEvent.TASK_FAIL
                || e.getCode() == LoadEvent.DEVICE_PURGED
                || e.getCode() == LoadEvent.ABORTED)
                && previousDisplayable != null)
        {
            AlertUtil.switchTo(previousDisplayable);

            // short pause before switching displays again
            try
            {
                Thread.sleep(50);
            }
            catch (Exception ex)
            {
            }
        }

        switch (e.getCode())
        {
            case LoadEvent.TARGET_LOADED:
                // On success the loaded screen replaces whatever is showing, including the loading
                // screen.
                AlertUtil.switchTo((Displayable)s);
                previousDisplayable = null;
                break;

            case LoadEvent.TASK_FAIL:
                AlertUtil.showErrorOn("error!", "Error setting up display. "
                        + (e.getError() == null ? "" : e.getError().getMessage()),
                        previousDisplayable);
                previousDisplayable = null;

                break;

            case LoadEvent.ABORTED: // timeout
                AlertUtil.showErrorOn("error!", "Display took too long to setup.",
                        previousDisplayable);
                previousDisplayable = null;
                break;

            case LoadEvent.DEVICE_PURGED: // hidden
                if (previousDisplayable != null)
                {
                    AlertUtil.switchTo(previousDisplayable);
                }

                previousDisplayable = null;
                break;

            // Saves the screen that is current when loading starts. The loading screen is loaded
            // with its own new listener, so its events never change this listener's saved state;
            // a slow loading screen gets no loading screen of its own.
            case LoadEvent.TIMEOUT: // loading started
                if (s instanceof LoadingScreen)
                    break;
                // save the previous screen that was shown
                previousDisplayable = AlertUtil.getDisplay().getCurrent();
                LoadingScreen loading = new LoadingScreen(null, null);
                loading.setCommandListener(this);
                // show a loading screen while the next one is set up
                LoadTask.load(loading, new DefaultLoadListener());
                break;

            default:
                break;

        }
    }

    /**
     * Commands on the loading screen are ignored.
     */
    public void commandAction(Command c, Displayable d)
    {
    }
}
