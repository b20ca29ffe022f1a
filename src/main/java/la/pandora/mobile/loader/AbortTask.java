/*
 * Runs on the shared LoadTask timer after the task's delay and aborts the load through
 * triggerAbort.
 */
package la.pandora.mobile.loader;

import java.util.TimerTask;

/**
 * Timer task that aborts its LoadTask.
 */
final class AbortTask extends TimerTask {

    private final LoadTask owner;


    AbortTask(final LoadTask owner) {
        this.owner = owner;
    }

    public void run() {
        LoadTask.triggerAbort(owner);
    }

}
