package la.pandora.mobile.loader;

import la.pandora.mobile.exception.ChainedException;

/**
 * An object that is loaded by a LoadTask.
 */
public interface Loadable {

    /**
     * Called by the LoadTask on its own thread to perform the load.
     */
    public void attach(LoadTask task) throws ChainedException;

    /**
     * Called by the LoadTask after attach returned without error.
     */
    public void setLoaded(boolean aLoaded);

    /**
     * Called by the LoadTask when the load is aborted.
     */
    public void cancel();

    /**
     * If this is true when loading starts, LoadTask reports TARGET_LOADED without calling attach.
     */
    public boolean isLoaded();

}
