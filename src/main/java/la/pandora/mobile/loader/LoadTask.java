package la.pandora.mobile.loader;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a Loadable on its own thread and reports the outcome to a LoadListener,
 * with timer tasks that report a timeout and abort the load.
 */
public final class LoadTask implements Runnable {

    /**
     * Target for the loading task.
     */
    private final Loadable target;

    /**
     * Notification listener implementation for this instance.
     */
    private LoadListener listener;

    /**
     * Default timeout before the load is aborted, in milliseconds.
     */
    private static long timeoutMs = 20000;

    /**
     * Delay before the timeout event is dispatched, in milliseconds.
     */
    private static long timeoutEventDelayMs = 100;

    /**
     * One Timer thread is shared by all load tasks.
     */
    private static Timer timer = new Timer();
    private TimerTask abortTask;
    private TimerTask timeoutTask;
    /**
     * Delay before the load is aborted, in milliseconds; a value of 0 or less schedules no abort.
     */
    private long delayMs;

    private boolean cancelled;
    private boolean aborted;
    /**
     * Set once a final event reaches the listener; after that no event is delivered.
     */
    private boolean notified;
    /**
     * Set after TIMEOUT or PAUSED was delivered, so PAUSED is sent again ahead of the final event.
     */
    private boolean paused;

    private long elapsed;

    /**
     * An already loaded target gets TARGET_LOADED at once, with no thread and no timers.
     */
    private LoadTask(Loadable target, LoadListener listener, long timeoutMs) {
        this.target = target;
        this.listener = listener;
        this.delayMs = timeoutMs;
        // abortTask aborts after delayMs; timeoutTask reports TIMEOUT after timeoutEventDelayMs
        // (100 ms) without ending the load.
        this.abortTask = new AbortTask(this);
        this.timeoutTask = new TimeoutTask(this, target);
        synchronized (target != null ? target : this) {
            if (target == null) {
                dispatch(null, LoadEvent.APPLICATION_FAIL, null, 0);
            } else if (this.target.isLoaded()) {
                dispatch(this.target, LoadEvent.TARGET_LOADED, null, 0);
            } else {
                if (this.delayMs > 0) {
                    timer.schedule(abortTask, this.delayMs);
                }
                timer.schedule(timeoutTask, timeoutEventDelayMs);
                new Thread(this).start();
            }
        }
    }

    /**
     * The value is read by load, so only loads started afterwards use it.
     */
    public static void setTimeout(final long timeout) {
        LoadTask.timeoutMs = timeout;
    }

    /**
     * Attaches this task to the target and dispatches the resulting event.
     */
    public final void run() {
        try {
            elapsed = 0;
            final long start = System.currentTimeMillis();
            // attach performs the load and blocks this thread; the timers are cancelled only after
            // it returns.
            target.attach(this);
            abortTask.cancel();
            timeoutTask.cancel();
            elapsed = System.currentTimeMillis() - start;
            // Locked as abort is, so an abort on the timer thread is seen here in full.
            synchronized (this) {
                // An abort has already delivered its final event, so nothing more is reported.
                if (notified) {
                    // return silently
                    return;
                }
                if (paused) {
                    dispatch(target, LoadEvent.PAUSED, null, elapsed);
                }
                if (aborted) {
                    dispatch(target, LoadEvent.ABORTED, null, elapsed);
                } else if (cancelled) {
                    return;
                } else {
                    target.setLoaded(true);
                    dispatch(target, LoadEvent.TARGET_LOADED, null, elapsed);
                }
            }
        } catch (Throwable ex) {
            if (paused) {
                dispatch(target, LoadEvent.PAUSED, null, elapsed);
            }
            dispatch(target, LoadEvent.TASK_FAIL, ex, elapsed);
        }
    }

    /**
     * Returns the target itself; the outcome arrives only through the listener.
     */
    public static Loadable load(Loadable target, LoadListener listener) {
        new LoadTask(target, listener, timeoutMs);
        return target;
    }

    private synchronized void abort() {
        elapsed = System.currentTimeMillis();
        if (paused) {
            dispatch(target, LoadEvent.PAUSED, null, elapsed);
        }
        dispatch(target, LoadEvent.ABORTED, null, elapsed);
        // The ABORTED dispatch sets notified, so run returns silently once attach ends.
        aborted = true;
        target.cancel();
    }

    /**
     * Synchronized because the load thread and the timer thread both dispatch.
     */
    private synchronized void dispatch(final Loadable target, final int code, final Throwable error, final long elapsed) {
        switch (code) {
            case LoadEvent.TIMEOUT:
            case LoadEvent.PAUSED:
                timeoutTask.cancel();
                break;
            // Final codes stop both timers.
            case LoadEvent.ABORTED:
            case LoadEvent.DEVICE_PURGED:
            case LoadEvent.TASK_FAIL:
                abortTask.cancel();
                timeoutTask.cancel();
            default:
                break;
        }
        // Without a listener, notified is never set.
        if (listener != null) {
            if (notified) {
                return;
            }
            final LoadEvent event = new LoadEvent(target, code, error, elapsed);
            listener.onLoadEvent(event);
            // TIMEOUT and PAUSED are not final; a final event can still follow.
            switch (code) {
                case LoadEvent.TIMEOUT:
                case LoadEvent.PAUSED:
                    paused = true;
                    // do not set the "notified" flag
                    return;
                default:
                    notified = true;
                    break;
            }
        }
    }


    /*
    * Package-level entry points used by the timer tasks of a LoadTask.
    */

    static void triggerAbort(LoadTask instance) {
        instance.abort();
    }

    static void dispatchTimeout(LoadTask task, Loadable target, int c, Throwable t, long elapsed) {
        // The passed code, error and elapsed are ignored: TIMEOUT is always sent with elapsed 0.
        task.dispatch(target, LoadEvent.TIMEOUT, null, 0);
    }

}
