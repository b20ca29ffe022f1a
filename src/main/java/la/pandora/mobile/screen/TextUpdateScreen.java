/*
 * Form for posting a text update: post sends the field's text through an UploadAction with this
 * form as listener, and home returns to a new main menu. On success the form is cleared and the
 * post command is swapped for one that opens a fresh update form. A timeout or failure shows an
 * error alert that returns to this form.
 */
package la.pandora.mobile.screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import la.pandora.mobile.action.UploadAction;
import la.pandora.mobile.app.AppContext;
import la.pandora.mobile.loader.LoadEvent;
import la.pandora.mobile.loader.LoadListener;
import la.pandora.mobile.loader.LoadTask;
import la.pandora.mobile.media.FileMediaItem;

public final class TextUpdateScreen extends BaseScreen implements CommandListener, LoadListener {
	private TextField updateTextField;
	private Command postCommand;
	private Command newUpdateCommand;
	
	public TextUpdateScreen() {
		super("Text Update");
		updateTextField = new TextField("enter your update text", "", 200, TextField.ANY);
		postCommand = new Command("post", Command.ITEM, 5);
		newUpdateCommand = new Command("new", "new update", Command.ITEM, 5);
		addCommand(AppContext.homeCommand);
		addCommand(postCommand);
		setCommandListener(this);
	}

	public void init() {
		append(updateTextField);
		markReady();
	}

	public void onCancel() {}

	public void commandAction(Command c, Displayable d) {
		if (c == AppContext.homeCommand) {
			LoadTask.load(new MainMenuScreen(), new DefaultLoadListener());
		} else if (c == postCommand) {
			FileMediaItem metadata = new FileMediaItem();
			// The entered text is carried in the item's path.
			metadata.setPath(updateTextField.getString());
			LoadTask.load(new UploadAction(metadata), this);
		}
		else if (c == newUpdateCommand) {
			LoadTask.load(new TextUpdateScreen(), new DefaultLoadListener());
		}
	}

	public void onLoadEvent(LoadEvent e) {
		// A missing error yields an empty suffix, so the failure message stays readable.
		String msg = e.getError() != null ? e.getError().getMessage() : "";
		
		switch (e.getCode()) {
		case LoadEvent.TARGET_LOADED:
			deleteAll();
			removeCommand(postCommand);
			append("Text update was posted successfully!");
			// Success is the only code that switches to this form itself; the error alerts return
			// to it when dismissed.
			AlertUtil.switchTo(this);
			addCommand(newUpdateCommand);
			break;
		case LoadEvent.ABORTED: // timeout
			AlertUtil.showErrorOn("error", "Timeout sending update.", this);
			break;
		case LoadEvent.TASK_FAIL:
			AlertUtil.showErrorOn("error", "Error in sending update. " + msg, this);
			break;
		}
	}

}
