package la.pandora.mobile.screen;

import java.util.TimerTask;

import javax.microedition.lcdui.Gauge;

import la.pandora.mobile.action.UploadAction;

/**
 * Timer task that copies the upload's getProgress value into the gauge each time it runs.
 */
final class ProgressUpdateTask extends TimerTask {
	private final Gauge gauge;
	private final UploadAction progressSource;
	
	ProgressUpdateTask(CameraCapture capture, Gauge gauge, UploadAction progressSource) {
		this.gauge = gauge;
		this.progressSource = progressSource;
	}
	
	public void run() {
		gauge.setValue((int)progressSource.getProgress());
	}
}
