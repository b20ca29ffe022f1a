package la.pandora.mobile.screen;

import la.pandora.mobile.loader.Loadable;

/**
 * init builds the content when the screen is loaded; AlertUtil.switchTo calls onShow and onHide.
 */
public interface Screen extends Loadable {
	public void init();
	
	public void onShow();
	
	public void onHide();
	
}
