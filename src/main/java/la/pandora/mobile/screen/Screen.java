/*
 * Contract for loadable screens: init builds content, and onShow and onHide follow display
 * switches.
 */
package la.pandora.mobile.screen;

import la.pandora.mobile.exception.ChainedException;
import la.pandora.mobile.loader.Loadable;

public interface Screen extends Loadable {
	public void init() throws ChainedException;
	
	public void onShow();
	
	public void onHide();
	
}
