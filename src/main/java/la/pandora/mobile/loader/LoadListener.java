package la.pandora.mobile.loader;

/**
 * Receives the events dispatched by a LoadTask.
 */
public interface LoadListener {

    /**
     * Called while the LoadTask lock is held, from the load thread, the timer thread or the
     * caller's thread.
     */
    public void onLoadEvent(LoadEvent e);

}
