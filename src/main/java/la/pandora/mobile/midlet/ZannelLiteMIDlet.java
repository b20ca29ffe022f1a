/*
 * When BaseMidlet has no pending screen, it starts the app by loading a SplashScreen through
 * LoadTask with a DefaultLoadListener.
 */
package la.pandora.mobile.midlet;

import la.pandora.mobile.loader.LoadTask;
import la.pandora.mobile.screen.DefaultLoadListener;
import la.pandora.mobile.screen.SplashScreen;

public class ZannelLiteMIDlet extends BaseMidlet {
    
    public final void createInitialScreen() {
        LoadTask.load(new SplashScreen(), new DefaultLoadListener());
    }
}
