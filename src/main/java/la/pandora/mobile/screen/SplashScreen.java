/*
 * First form shown: it displays an image and a running gauge, then loads the application context
 * with itself as listener. Once that load succeeds, stored credentials trigger an automatic login
 * reported to a fresh login screen; otherwise the login screen is loaded for manual entry.
 * Failures and timeouts are only logged, so the splash stays up.
 */
package la.pandora.mobile.screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import la.pandora.mobile.action.LoginAction;
import la.pandora.mobile.app.AppContext;
import la.pandora.mobile.loader.LoadEvent;
import la.pandora.mobile.loader.LoadListener;
import la.pandora.mobile.loader.LoadTask;
import la.pandora.mobile.midlet.BaseMidlet;
import la.pandora.mobile.store.ResourceLoader;

public final class SplashScreen extends BaseScreen implements CommandListener, LoadListener {
	private StringItem loadingItem;

	public SplashScreen() {
		super("Loading Examplecast Mobile");
		addCommand(AppContext.exitCommand);
		setCommandListener(this);
	}

	public void init() {
		Gauge gauge = new Gauge("", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
		gauge.setLayout(ImageItem.LAYOUT_CENTER);
		Image image = ResourceLoader.loadImage("/loading_app.png");
		append(new ImageItem(null, image, ImageItem.LAYOUT_CENTER, null));
		loadingItem = new StringItem("", "loading...");
		loadingItem.setLayout(Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_CENTER);
		append(loadingItem);
		append(gauge);
		// markReady comes before the load starts, so attach can return while the context is still
		// loading.
		markReady();
		LoadTask.load(AppContext.getInstance(), this);
	}

	public void onCancel() {}

	public void onShow() {}

	public void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.EXIT) {
			BaseMidlet.getInstance().quit();
		}
	}

	public void onLoadEvent(LoadEvent e) {
		switch (e.getCode()) {
		case LoadEvent.TARGET_LOADED:
			if(AppContext.getUserSettings().getValue("username") != null && AppContext.getUserSettings().getValue("password") != null){
				LoginScreen loginScreen = new LoginScreen();
				// init is called directly because this login screen is not loaded through
				// LoadTask; it only receives the login events, which switch to it when a result
				// arrives.
				loginScreen.init();
				LoadTask.load(new LoginAction(AppContext.getUserSettings().getValue("username"), AppContext.getUserSettings().getValue("password")), loginScreen);
			}
			else{
				LoadTask.load(new LoginScreen(), new DefaultLoadListener());
			}
			break;
		case LoadEvent.TASK_FAIL:
			System.out.println("error");
			if (e.getError()!=null)
				e.getError().printStackTrace();
			break;
		case LoadEvent.ABORTED:
			System.out.println("timeout");
		}
	}

}
