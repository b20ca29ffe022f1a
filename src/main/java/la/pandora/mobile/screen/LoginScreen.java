/*
 * Login form that prefills the last entered username, runs a login action through LoadTask with
 * itself as listener, and reacts to its load events. A successful load opens the main menu, and a
 * started load shows a loading screen. A timeout or failure brings the form back with an error
 * alert. The new account command hands a configured address to the platform and quits if the
 * platform requires that.
 */
package la.pandora.mobile.screen;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import la.pandora.mobile.action.LoginAction;
import la.pandora.mobile.app.AppContext;
import la.pandora.mobile.loader.LoadEvent;
import la.pandora.mobile.loader.LoadListener;
import la.pandora.mobile.loader.LoadTask;
import la.pandora.mobile.midlet.BaseMidlet;

public final class LoginScreen extends BaseScreen implements CommandListener, LoadListener {
	
	private TextField usernameField;
	private TextField passwordField;
	private Command loginCommand;
	private Command newAccountCommand;
	
	public LoginScreen() {
		super("Welcome to Examplecast!");
		// The field is prefilled from the stored username field value, with "" passed as the
		// fallback.
		usernameField = new TextField("username", AppContext.getFieldValue("username", ""), 20, TextField.ANY);
		passwordField = new TextField("password", "", 20, TextField.SENSITIVE);
		loginCommand = new Command("login", Command.ITEM, 2);
		newAccountCommand = new Command("new account", Command.ITEM, 2);
		addCommand(loginCommand);
		addCommand(newAccountCommand);
		addCommand(AppContext.exitCommand);
		setCommandListener(this);
	}

	public void init() {
		append(usernameField);
		append(passwordField);
		markReady();
	}

	public void commandAction(Command c, Displayable d) {
		if (c == loginCommand) {
			String username = usernameField.getString();
			String password = passwordField.getString();
			// The username is stored before login starts, so a later LoginScreen can prefill it
			// even when this login fails.
			AppContext.setFieldValue("username", username);
			LoadTask.load(new LoginAction(username, password), this);
		} else if (c == AppContext.exitCommand) {
			BaseMidlet.getInstance().quit();
		} 
		else if (c == newAccountCommand){
			try
            {
            	// platformRequest returning true means the midlet must exit before the request is
            	// carried out, so it quits here.
            	if(BaseMidlet.getInstance().platformRequest(AppContext.getSysSettings().getValue("wap.browse"))){
                    BaseMidlet.getInstance().quit();
            	}
            }
			catch (ConnectionNotFoundException cnfe) {
                AlertUtil.showInfo("error", "Could not open URL");
            }
         }
	}

	/**
	 * Every code except TIMEOUT first brings this form back, so an error alert appears over it rather
	 * than over the loading screen.
	 */
	public void onLoadEvent(LoadEvent e) {
		// TIMEOUT: loading started
		if (e.getCode() != LoadEvent.TIMEOUT)
			AlertUtil.switchTo(this);
			
		switch (e.getCode()) {
		case LoadEvent.TARGET_LOADED:
			System.out.println("success");
			LoadTask.load(new MainMenuScreen(), new DefaultLoadListener());
			break;
		case LoadEvent.TIMEOUT:
			System.out.println("start loading");
			// TIMEOUT is the one code that leaves the form hidden, replacing it with a loading
			// screen.
			LoadTask.load(new LoadingScreen("logging in..."), new DefaultLoadListener());
			break;
		case LoadEvent.ABORTED:
			System.out.println("timeout");
			AlertUtil.showError("error", "login timed out. please try again.");
			break;
		case LoadEvent.TASK_FAIL:
			System.out.println("error");
			e.getError().printStackTrace();
			AlertUtil.showError("error", e.getError().getMessage());
			break;
		// PAUSED only logs, because the form was already brought back above.
		case LoadEvent.PAUSED:
			System.out.println("end loading");
			break;
		}
	}

	public void onCancel() {}

}
