package la.pandora.mobile.screen;

import javax.microedition.lcdui.Form;

import la.pandora.mobile.exception.ChainedException;
import la.pandora.mobile.loader.LoadTask;

public abstract class BaseScreen extends Form implements Screen {
	private LoadTask dispatcher;
	private boolean cancelled;
	private boolean loaded;
	private boolean ready;

	public BaseScreen(String title) {
		super(title);
	}
	
	/**
	 * Wakes attach. Once cancelled, the screen is not marked ready.
	 */
	protected final void markReady() {
		if (!cancelled)
			ready = true;
		synchronized (this) {
			notify();
		}
	}

	public abstract void init() throws ChainedException;
	
	public void onCancel() {
		cancelled = true;
	}
	
	public void onShow() {}
	
	public void onHide() {}

	/**
	 * Blocks the loading thread after init until markReady or cancel. A subclass that never calls
	 * markReady keeps attach waiting; an interrupt only loops back to the check.
	 */
	public final void attach(LoadTask dispatcher) throws ChainedException {
		cancelled = false;
		this.dispatcher = dispatcher;
		init();
		// The flags are checked under the lock, so a wake-up between check and wait is not lost.
		synchronized (this) {
			while (!ready && !cancelled) {
				try {
					wait();
				} catch (InterruptedException e) {}
			}
		}
	}
	
	/**
	 * onCancel may be overridden. The notify wakes attach to recheck its flags.
	 */
	public final void cancel() {
		onCancel();
		synchronized (this) {
			notify();
		}
	}
	
	public final boolean isLoaded() {
		return loaded;
	}
	
	public final void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
	
}
