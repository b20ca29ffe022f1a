/*
 * Form with a gauge that either tracks a progress source or, without one, runs indefinitely. When
 * a source is given, onShow starts a timer that copies its progress and total into the gauge every
 * 100 ms, and onHide stops it. The form is marked ready in the constructor, so init adds nothing.
 */
package la.pandora.mobile.screen;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Gauge;

import la.pandora.mobile.loader.ProgressSource;

public final class LoadingScreen extends BaseScreen {
	private ProgressSource progressSource;
	private Gauge gauge;
	private Timer timer;
	private TimerTask refreshTask;
	

	public LoadingScreen() {
		this(null, "loading...");
	}

	public LoadingScreen(String title) {
		this(null, title);
	}

	public LoadingScreen(ProgressSource progressSource, String msg) {
		super(msg);
		this.progressSource = progressSource;
		addCommand(new Command("cancel", Command.CANCEL, 2));
		if (progressSource!=null) {
			// A gauge maximum must be positive, so a non-positive total becomes 1.
			long total = progressSource.getTotal() > 0 ? progressSource.getTotal() : 1;
			gauge = new Gauge("please wait...", false, (int)total, (int)progressSource.getProgress());
			append(gauge);
		} else {
			gauge = new Gauge("please wait...", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
			append(gauge);
		}
		markReady();
	}
	
	/**
	 * Each show starts a new timer and task; hiding cancels both, so the timer thread ends.
	 */
	public void onShow() {
		if (progressSource!=null) {
			refreshTask = new LoadingRefreshTask(this);
			timer = new Timer();
			timer.schedule(refreshTask, 0, 100);
		}
	}
	
	public void onHide() {
		if (progressSource!=null) {
			refreshTask.cancel();
			timer.cancel();
		}
	}
	
	public void init() {}

	static void refreshGauge(LoadingScreen screen) {
		screen.gauge.setValue((int)screen.progressSource.getProgress());
		// The maximum is refreshed too, so a total that changes after construction is tracked; a
		// total of 0 keeps a maximum of 1.
		screen.gauge.setMaxValue(Math.max(1, (int)screen.progressSource.getTotal()));
	}
	
	
}
