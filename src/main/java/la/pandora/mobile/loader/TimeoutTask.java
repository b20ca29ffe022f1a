package la.pandora.mobile.loader;

import java.util.TimerTask;

/**
 * Timer task that reports a timeout event to its LoadTask.
 */
final class TimeoutTask extends TimerTask {

    private final LoadTask owner;

    private final Loadable target;


    TimeoutTask(final LoadTask owner, final Loadable target) {
        this.owner = owner;
        this.target = target;
    }

    /**
     * Runs once after the TIMEOUT event delay. The event code given is ignored by dispatchTimeout.
     */
    public void run() {
        LoadTask.dispatchTimeout(owner, target, LoadEvent.TIMEOUT, null, 0);
    }

}
