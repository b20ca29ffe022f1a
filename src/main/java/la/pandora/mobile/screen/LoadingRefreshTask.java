/*
 * Timer task that refreshes the given loading screen's gauge from its progress source on each run.
 */
package la.pandora.mobile.screen;

import java.util.TimerTask;

final class LoadingRefreshTask extends TimerTask {
	private final LoadingScreen screen;
	
	LoadingRefreshTask(LoadingScreen screen) {
		this.screen = screen;
	}
	
	public void run() {
		LoadingScreen.refreshGauge(screen);
	}
	
}
