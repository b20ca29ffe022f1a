/*
 * Command listener for an alert built by AlertUtil.showAlertThen: any command on that alert, its
 * ok command included, starts loading the stored screen and reports to the stored callback.
 */
package la.pandora.mobile.screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import la.pandora.mobile.loader.LoadListener;
import la.pandora.mobile.loader.LoadTask;

final class AlertDismissListener implements CommandListener {
	private final Screen parentScreen;
	private final LoadListener resultCallback;

	AlertDismissListener(Screen parentScreen, LoadListener resultCallback) {
		this.parentScreen = parentScreen;
		this.resultCallback = resultCallback;
	}
	
	public void commandAction(Command c, Displayable d) {
		LoadTask.load(parentScreen, resultCallback);
	}

}
