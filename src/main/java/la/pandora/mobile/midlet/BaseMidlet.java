package la.pandora.mobile.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import la.pandora.mobile.screen.AlertUtil;
import la.pandora.mobile.screen.Screen;

public abstract class BaseMidlet extends MIDlet {
    private static BaseMidlet instance; 
    private Display display;
    private Displayable pendingScreen;
    
    /**
     * Simple constructor that acquires the reference to the current display.
     */
    public BaseMidlet() {
        instance = this;
        display = Display.getDisplay(this);
        AlertUtil.setDisplay(display);
    }
    
    public void startApp() {
        if (pendingScreen == null) {            
            createInitialScreen();
        }
        else {
            display.setCurrent(pendingScreen);
            pendingScreen = null;
            if (display.getCurrent() instanceof Screen) {
                display.getCurrent();
            }
        }
    }

    /**
     * Remembers the current screen so that it is shown again on resume.
     */
    public void pauseApp() {
        pendingScreen = display.getCurrent();
        if (display.getCurrent() instanceof Screen) {
            display.getCurrent();
        }
    }

    /**
     * The base implementation is empty.
     */
    public void destroyApp(boolean unconditional) {
    }

    public final void quit() {
        destroyApp(true);
        this.notifyDestroyed();
    }

    public static BaseMidlet getInstance() {
        return instance;
    }

    /**
     * Creates the initial screen to be displayed.
     */
    protected abstract void createInitialScreen();
}
