/*
 * Read-only event that LoadTask builds for each dispatch, carrying the target, one of the codes
 * below and any error.
 */
package la.pandora.mobile.loader;

/**
 * Event dispatched by a LoadTask to its LoadListener.
 */
public final class LoadEvent {

    /**
     * The codes are distinct multiples of 100. LoadTask treats TIMEOUT and PAUSED as non-final, so
     * other events may follow them, while any other code ends notification.
     */
    public static final int TARGET_LOADED = 100;

    public static final int TASK_FAIL = 200;

    public static final int ABORTED = 300;

    public static final int DEVICE_PURGED = 400;

    public static final int APPLICATION_FAIL = 500;

    public static final int TIMEOUT = 600;

    public static final int PAUSED = 700;

    private Loadable target;

    private Throwable error;

    private int code;


    protected LoadEvent(Loadable target, int eventCode, Throwable th, long latency) {
        this.target = target;
        this.code = eventCode;
        this.error = th;
    }

    public final int getCode() {
        return code;
    }

    public final Loadable getTarget() {
        return target;
    }

    public final Throwable getError() {
        return error;
    }

}
