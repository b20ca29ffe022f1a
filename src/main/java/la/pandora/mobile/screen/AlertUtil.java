/*
 * Static helpers that show alerts and switch screens through one shared Display, which setDisplay
 * must supply before any other call, because every helper uses it. Plain alerts stay up until
 * dismissed and then return to the given screen or to whatever was showing. showAlertThen instead
 * loads a screen when its ok command fires. switchTo tells the screens involved that they were
 * shown or hidden.
 */
package la.pandora.mobile.screen;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import la.pandora.mobile.loader.LoadListener;

public abstract class AlertUtil {

	private static Display display;

	public static void setDisplay(Display d) {
		display = d;
	}
	
	public static Display getDisplay() {
		return display;
	}

	private static void showTimedAlert(String title, String message, Image img, AlertType type) {
		showAlertOn(title, message, null, type, null);
	}
	
	private static void showAlertOn(String title, String message, Image img, AlertType type, Displayable d) {
		Alert alert = new Alert(title, message, img, type);
		alert.setTimeout(Alert.FOREVER);
		// A null target falls back to what is showing now, so the alert returns there when
		// dismissed.
		d = d == null ? display.getCurrent() : d;
		display.setCurrent(alert, d);
	}

	public static void showAlertThen(String title, String message, Image img, AlertType type, Screen parentScreen, LoadListener resultCallback) {
		Alert alert = new Alert(title, message, null, type);
		alert.setTimeout(Alert.FOREVER);
		alert.addCommand(new Command("ok", Command.SCREEN, 1));
		alert.setCommandListener(new AlertDismissListener(parentScreen, resultCallback));
		display.setCurrent(alert);
	}

	public static void showError(String title, String message) {
		showTimedAlert(title, message, null, AlertType.ERROR);
	}
	
	public static void showErrorOn(String title, String message, Displayable d) {
		showAlertOn(title, message, null, AlertType.ERROR, d);
	}

	public static void showInfo(String title, String message) {
		showTimedAlert(title, message, null, AlertType.INFO);
	}
	
	public static void switchTo(Displayable d) {
		Displayable current = display.getCurrent();
		display.setCurrent(d);
		// onShow of the new screen runs before onHide of the old one.
		if (d instanceof Screen)
			((Screen)d).onShow();
		if (current instanceof Screen)
			((Screen)current).onHide();
	}

}
