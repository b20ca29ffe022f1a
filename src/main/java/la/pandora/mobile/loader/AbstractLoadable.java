package la.pandora.mobile.loader;

import la.pandora.mobile.exception.ChainedException;

/**
 * Base Loadable implementation holding the shared state.
 */
public abstract class AbstractLoadable implements Loadable {

    private LoadTask owner;

    private boolean loaded;

    /**
     * Set by cancel; subclasses check it to stop a running load.
     */
    protected boolean cancelled;

    public AbstractLoadable() {}

    public void cancel() {
        // the Loadable implementation should interrupt any running operation
        // when this method is called.
        cancelled = true;
    }

    /**
     * Subclasses override this to do the load and should keep storing the task.
     */
    public void attach(LoadTask task) throws ChainedException {
        owner = task;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public final void setLoaded(boolean b) {
        loaded = b;
    }

}
