package la.pandora.mobile.screen;

import javax.microedition.lcdui.List;

import la.pandora.mobile.loader.LoadTask;

/**
 * A list screen whose attach() blocks until finish() is called or the screen
 * is stopped. See the PostUpdateMenu for an example.
 * 
 */
public abstract class BlockingListScreen extends List implements Screen
{
    /**
     * Backs isLoaded(); it is set only by setLoaded().
     */
    private boolean loaded;
    private boolean done;
    private boolean stopped;
    private LoadTask dispatcher;

    /**
     * The listType argument is ignored; the list is always IMPLICIT.
     */
    public BlockingListScreen(String title, int listType)
    {
        super(title, List.IMPLICIT);
    }

    /**
     * Sets done only if the screen has not been stopped, then wakes a thread waiting in attach().
     */
    protected final void finish()
    {
        if (!stopped)
            done = true;

        synchronized (this)
        {
            this.notify();
        }
    }

    public void stop()
    {
        stopped = true;
    }
    
    public final void onShow()
    {
    }

    public final void onHide()
    {
    }

    /**
     * Blocks the calling thread until finish() or cancel(). done is never reset, so after the
     * first finish() later calls return right after init().
     */
    public final void attach(LoadTask dispatcher)
    {
        stopped = false;
        this.dispatcher = dispatcher;

        init();

        // wait for a next screen to show
        // or for the user to cancel this screen; the flags are checked under
        // the lock, so a wake-up between check and wait is not lost
        synchronized (this)
        {
            while (!done && !stopped)
            {
                try
                {
                    this.wait();
                }
                catch (InterruptedException ie)
                {
                }
            }
        }
    }

    public final void cancel()
    {
        stop();
        synchronized (this)
        {
            this.notify();
        }

    }

    public final boolean isLoaded()
    {
        return loaded;
    }

    public final void setLoaded(boolean isLoaded)
    {
        loaded = isLoaded;
    }

    public abstract void init();

}
