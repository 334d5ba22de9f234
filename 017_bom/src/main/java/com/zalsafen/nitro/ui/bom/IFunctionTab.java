/*
 * Contract for a sub-tab hosted in the BOM window: the provider registers itself as the status
 * sender, and the window adds the tab's content and calls the activate and deactivate hooks.
 */
package com.zalsafen.nitro.ui.bom;

import com.zalsafen.nitro.common.INitroErrorHandler;
import com.zalsafen.nitro.common.INitroStatusSender;
import com.zalsafen.nitro.nitrobom.common.internal.INitroBom;

import org.eclipse.swt.widgets.Composite;

public interface IFunctionTab {

	public void setBomService(INitroBom bom);
	public void setErrorHandler(INitroErrorHandler errHandler);
	public void setStatusSender(INitroStatusSender statusSender);
	public void setMainWinAccess(IMainWinAccess mainWinAccess);
	public String getTitle();
    public Composite getTabContent(Composite parent, int style);

    public void handleActivate();
    public void handleDeactivate();

}
