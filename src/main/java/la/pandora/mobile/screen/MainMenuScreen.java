/*
 * Implicit list that serves as the main menu: selecting an entry loads a screen or hands a
 * configured address to the platform. Log out clears stored credentials before returning to the
 * login screen. Items are added in init, and each item's position must match the cases in
 * commandAction.
 */
package la.pandora.mobile.screen;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import la.pandora.mobile.app.AppContext;
import la.pandora.mobile.loader.LoadTask;
import la.pandora.mobile.midlet.BaseMidlet;

public final class MainMenuScreen extends BlockingListScreen implements CommandListener {
    
    private Command logOutCommand;
	
	public MainMenuScreen() {
		super("Main Menu", List.IMPLICIT);
		setCommandListener(this);
	}

	public void init() {
		append("Post Update", AppContext.loadImage("icon_postupdate.png"));
		append("My Examplecast", AppContext.loadImage("icon_mychannel.png"));
		append("Browse Updates", AppContext.loadImage("icon_browse.png"));
		append("Camera Settings", null);
		logOutCommand = new Command("log out", Command.SCREEN, 2);
		addCommand(logOutCommand);
		addCommand(AppContext.exitCommand);
		finish();
	}

	public void stop() {}

	public void commandAction(Command c, Displayable d) {
		if (c == AppContext.exitCommand) {
			BaseMidlet.getInstance().quit();
		} 
		else if (c == List.SELECT_COMMAND) {
			// Cases follow the append order in init: 0 is post update, 1 and 2 open configured
			// addresses, and 3 is camera settings; reordering the appends requires reordering
			// these cases.
			switch (getSelectedIndex()) {
			case 0:
				LoadTask.load(new PostUpdateMenu(), new DefaultLoadListener());
				break;
			case 1:
				//go to mychannel
				try
	            {
	            	// If platformRequest returns true, the midlet must exit for the request to
	            	// proceed, so it quits.
	            	if(BaseMidlet.getInstance().platformRequest(AppContext.getSysSettings().getValue("wap.mychannel"))){
	                    BaseMidlet.getInstance().quit();
	            	}
	            }
				catch (ConnectionNotFoundException cnfe) {
	                AlertUtil.showInfo("error", "Could not open URL");
	            }
				break;
			case 2:
				//go to browse
				try
	            {
	            	if(BaseMidlet.getInstance().platformRequest(AppContext.getSysSettings().getValue("wap.browse"))){
	                    BaseMidlet.getInstance().quit();
	            	}
	            }
				catch (ConnectionNotFoundException cnfe) {
	                AlertUtil.showInfo("error", "Could not open URL");
	            }
				break;
			case 3:
				// This menu is passed as the parent, so back on the settings screen reloads this
				// same instance.
				LoadTask.load(new CameraSettingsScreen(this), new DefaultLoadListener());
				break;
			}
		} else if (c == logOutCommand){
            // Removing username and password stops the splash screen from attempting an automatic
            // login on the next start.
            AppContext.getUserSettings().removeValue("username", true);
            AppContext.getUserSettings().removeValue("password", true);
            AppContext.getUserSettings().removeValue("basicauth", true);
            LoadTask.load(new LoginScreen(), new DefaultLoadListener());
		}
	}

}
