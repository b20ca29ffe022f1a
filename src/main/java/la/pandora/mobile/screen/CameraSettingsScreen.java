/*
 * Settings form where the user picks a capture device and a snapshot encoding, then saves them to
 * user settings under snapshot.settings and snapshot.encoding. init builds two status lines and
 * two buttons. Each button's item command opens a fresh exclusive list, and that list's ok or
 * cancel command returns to this form through the Displayable command handler. Choices are held in
 * selectedDevice and selectedEncoding until save, which writes or removes each key and then shows
 * an alert that loads a new main menu. The back command leaves without saving by reloading the
 * parent screen.
 */
package la.pandora.mobile.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import la.pandora.mobile.app.AppContext;
import la.pandora.mobile.loader.LoadTask;
import la.pandora.mobile.loader.StringSplitter;

/**
 * screen to provide user interface for changing settings for the camera
 */
public final class CameraSettingsScreen extends BaseScreen implements CommandListener, ItemCommandListener{
    /**
     * buttons that open the setting lists
     */
    private StringItem pictureSettingItem;
    private StringItem cameraSettingItem;
    /**
     * screen to return to when menu is done
     */
    private Screen parentScreen;
    /**
     * commands
     */
    private Command saveCommand;
    private Command pictureOkCommand;
    private Command deviceOkCommand;
    private Command cancelCommand;
    private Command changeDeviceCommand;
    private Command changePictureCommand;
    private List deviceList;
    private List pictureList;
    private StringItem cameraStatusItem;
    private StringItem pictureStatusItem;
    /**
     * Pending choices stay null until the user confirms a list, and save skips any key whose
     * choice is still null.
     */
    private String selectedDevice;
    private String selectedEncoding;
    /**
     * Labels shown in the device list and, except for "default", the values stored; the list index
     * maps straight into this array.
     */
    private String[] deviceOptions = {"capture://image", "capture://video", "default"};
    /**
     * array of encodings the device supports
     */
    private String[] encodingOptions;

    /**
     * constructs new instance
     */
    public CameraSettingsScreen(Screen parentScreen){
        super("camera settings");
        this.parentScreen = parentScreen;
        saveCommand = new Command("save", Command.OK, 1);
        changeDeviceCommand = new Command("change device", Command.SCREEN, 3);
        changePictureCommand = new Command("change picture", Command.SCREEN, 3);
        // The back command is not kept in a field; commandAction recognises it by its BACK type.
        addCommand(new Command("cancel", Command.BACK, 5));
        addCommand(saveCommand);
        setCommandListener(this);
    }

    /**
     * view initliazer
     */
    public void init(){
        //camera settings
        StringItem header = new StringItem("camera/device settings", "");
        header.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        append(header);
        String currentSetting;
        // A missing key shows as "default", the same word that save treats as removing the key.
        currentSetting = AppContext.getUserSettings().getValue("snapshot.settings");
        cameraStatusItem = new StringItem("", "current setting: "+ (currentSetting==null ? "default" : currentSetting));
        cameraStatusItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        append(cameraStatusItem);
        cameraSettingItem = new StringItem("", "change camera/device settings", StringItem.BUTTON);
        cameraSettingItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        cameraSettingItem.setDefaultCommand(changeDeviceCommand);
        cameraSettingItem.setItemCommandListener(this);
        append(cameraSettingItem);
        //picture settings
        header = new StringItem("picture settings", "");
        header.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        append(header);
        currentSetting = AppContext.getUserSettings().getValue("snapshot.encoding");
        pictureStatusItem = new StringItem("", "current setting: "+ (currentSetting==null ? "default" : currentSetting));
        pictureStatusItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        append(pictureStatusItem);
        pictureSettingItem = new StringItem("", "change camera settings", StringItem.BUTTON);
        pictureSettingItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        pictureSettingItem.setDefaultCommand(changePictureCommand);
        pictureSettingItem.setItemCommandListener(this);
        append(pictureSettingItem);
        // Called last, after every item is appended, so attach stops waiting only once the form is
        // complete.
        markReady();
    }

    public void commandAction(Command c, Displayable d){
        //screen back buttons
        if(c.getCommandType() == Command.BACK){
            LoadTask.load(parentScreen, new DefaultLoadListener());
        }
        //save button pushed
        else if(c == saveCommand){
            // Choosing "default" removes the stored key rather than saving the word, so reading it
            // back yields null, which the screen again shows as "default".
            if (selectedDevice != null){
                if ("default".equals(selectedDevice)){
                    AppContext.getUserSettings().removeValue("snapshot.settings", true);
                }
                else{
                    AppContext.getUserSettings().putValue("snapshot.settings", selectedDevice, true);
                }
            }
            if(selectedEncoding != null){
                if("default".equals(selectedEncoding)){
                    AppContext.getUserSettings().removeValue("snapshot.encoding", true);
                }
                else{
                    AppContext.getUserSettings().putValue("snapshot.encoding", selectedEncoding, true);
                }   
            }
            // The alert's ok command loads a new main menu instead of returning to the parent
            // screen.
            AlertUtil.showAlertThen("settings", "saved", null, AlertType.INFO, new MainMenuScreen(), new DefaultLoadListener());
        }
        //device ok button pushed
        else if(c == deviceOkCommand){
            selectedDevice = deviceOptions[deviceList.getSelectedIndex()];
            cameraStatusItem.setText("new setting: " + selectedDevice);
            AlertUtil.switchTo(this);
        }
        //picture ok button pushed
        else if (c == pictureOkCommand){
            // The picture list holds the encodings followed by one extra "default" entry, so an
            // index equal to encodingOptions.length picks "default"; with three encodings, index 3
            // is default.
            if(pictureList.getSelectedIndex() < encodingOptions.length){
                selectedEncoding = encodingOptions[pictureList.getSelectedIndex()];
            }
            else{
                selectedEncoding = "default";
            }
            // Only the status text changes here; nothing is stored until save.
            pictureStatusItem.setText("new setting: " + selectedEncoding);
            AlertUtil.switchTo(this);
        }
        //cancel button pushed
        else if(c == cancelCommand){
            // Cancel from either list returns to the form, keeping any earlier confirmed choice.
            AlertUtil.switchTo(this);
        }
    }

    public void onCancel(){}

    public void commandAction(Command c, Item item){
        //begin changing camera settings menu system
        if(c == changeDeviceCommand){
            System.out.println("device button");
            // Each list and its commands are rebuilt on every press. The saved setting is
            // preselected, "default" when none is saved.
            deviceList = new List("device settings", List.EXCLUSIVE, deviceOptions, null);
            String currentDevice = AppContext.getUserSettings().getValue("snapshot.settings");
            for (int i = 0; i < deviceOptions.length; i++){
                // A missing setting is matched against the "default" entry, so the last option is
                // preselected.
                if(deviceOptions[i].equals(currentDevice == null ? "default" : currentDevice)){
                    deviceList.setSelectedIndex(i, true);
                }
            }
            //commands
            deviceOkCommand = new Command("ok", Command.OK, 1);
            // cancelCommand is replaced on each press, and the Displayable handler compares
            // against the latest instance, which belongs to the list on screen.
            cancelCommand = new Command("cancel", Command.CANCEL, 1);
            deviceList.addCommand(deviceOkCommand);
            deviceList.addCommand(cancelCommand);
            deviceList.setCommandListener(this);
            AlertUtil.switchTo(deviceList);
        }
        //begin changing picture settings menu system
        else if(c == changePictureCommand){
            System.out.println("pic button");
            pictureList = new List("picture settings", List.EXCLUSIVE);
            // The system property is split on spaces into one option per encoding.
            encodingOptions = StringSplitter.split(System.getProperty("video.snapshot.encodings"), ' ');
            // Stays at the trailing "default" when the saved encoding is not among the options,
            // including when none is saved.
            int currentSetting = encodingOptions.length;
            //append each option
            for (int i = 0; i < encodingOptions.length; i++){
                // When several options match, the last match wins, because the loop keeps
                // overwriting currentSetting.
                if(encodingOptions[i].equals(AppContext.getUserSettings().getValue("snapshot.encoding"))){
                    currentSetting = i;
                }
                pictureList.append(encodingOptions[i], null);
            }
            //add "default" option to pick whatever is people choose
            pictureList.append("default", null);
            // With two options and the second one saved, index 1 is selected; with nothing saved,
            // index 2, the trailing default entry, is selected.
            pictureList.setSelectedIndex(currentSetting, true);
            //commands
            pictureOkCommand = new Command("ok", Command.OK, 1);
            cancelCommand = new Command("cancel", Command.CANCEL, 1);
            pictureList.addCommand(pictureOkCommand);
            pictureList.addCommand(cancelCommand);
            pictureList.setCommandListener(this);
            AlertUtil.switchTo(pictureList);
        }
    }
}
