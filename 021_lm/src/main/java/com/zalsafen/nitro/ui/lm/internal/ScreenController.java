/*
 * Drives the licensing dialog flow as a loop: each dialog returns an Integer code naming the next
 * screen, handleResults opens the matching WrapperDialog or runs a side action, and run feeds each
 * result back in until one is null. Every handled code is pushed onto callStack, so when a dialog
 * is dismissed with null, checkNullResult steps back to the code before it. The start dialog class
 * kept by run is reopened whenever SHOW_START_DLG comes round.
 */
package com.zalsafen.nitro.ui.lm.internal;

import com.zalsafen.nitro.ui.lm.LMData;
import com.zalsafen.nitro.ui.lm.internal.wrapped.ChangePassword;
import com.zalsafen.nitro.ui.lm.internal.wrapped.DemoExpiredMenu2;
import com.zalsafen.nitro.ui.lm.internal.wrapped.GetLicenseTypeMenu;
import com.zalsafen.nitro.ui.lm.internal.wrapped.LoginScreen;
import com.zalsafen.nitro.ui.lm.internal.wrapped.LoginScreenDemo;
import com.zalsafen.nitro.ui.lm.internal.wrapped.LoginScreenFreemium;
import com.zalsafen.nitro.ui.lm.internal.wrapped.LoginScreenPurchase;
import com.zalsafen.nitro.ui.lm.internal.wrapped.PurchaseExtendMenu;
import com.zalsafen.nitro.ui.lm.internal.wrapped.RegConfirm;
import com.zalsafen.nitro.ui.lm.internal.wrapped.RegConfirmManual;
import com.zalsafen.nitro.ui.lm.internal.wrapped.Registration;

import java.util.Stack;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ScreenController {
	
	/**
	 * Screen codes returned by dialogs and dispatched in handleResults; EXIT and any unlisted code
	 * end the loop with resultDirection set to DIR_FORWARD.
	 */
	public static final int EXIT = -1;
	public static final int	SHOW_START_DLG = 0;
	public static final int SHOW_NEWUSER_DLG = 1;
	public static final int SHOW_MANUAL_CONFIRM_DLG = 2;
	public static final int SHOW_CONFIRM_DLG =3;
	public static final int SHOW_LOGIN_DLG = 4;
	public static final int SHOW_PASSWORD_DLG = 5;
	public static final int SHOW_DEMO_EXPIRED_DLG = 6;
	public static final int SHOW_QUIT_DLG = 7;
	public static final int SHOW_PURCHASE_PAGE = 8;
	public static final int SHOW_FREE_PAGE = 9;
	public static final int SHOW_PURCHASED_DEMO = 10;
	public static final int SHOW_LOGIN_DEMO_DLG = 11;
	public static final int SHOW_LOGIN_PURCH_DLG = 12;
	public static final int SHOW_PURCH_MENU = 13;
	
	public static final int	DIR_BACK = 0;
	public static final int DIR_FORWARD = 1;
	
	/**
	 * Kept from run so SHOW_START_DLG can reopen the first dialog; when null, going back to start
	 * ends the loop with DIR_BACK.
	 */
	private Class<? extends DialogContents> originalClass = null;
	private boolean showQuitOnCancel;
	
	public int resultDirection = DIR_BACK;
	
	// stack that keeps track of the back/forward flow of the dialogs
	public Stack<Integer> callStack = new Stack<Integer>();

	/**
	 * Opens startDialogClass first or, when it is null, uses startResult as the first code, which
	 * must be an Integer or null because handleResults casts it. Reuses the thread's current
	 * Display or creates one; the new hidden Shell is the parent of every dialog the loop opens.
	 */
	public void run(Class<? extends DialogContents> startDialogClass, Object startResult, final boolean showQuitOnCancel) {
		originalClass = startDialogClass;
		this.showQuitOnCancel = showQuitOnCancel;
		Display display = Display.getCurrent();
		if (display == null)
			display = new Display();
		final Shell shell = new Shell(display);
		Object result = null;
		if (startDialogClass != null) {
			result = run(shell, startDialogClass);
		} else {
			result = startResult;
		}
		while (true) {
			result = handleResults(result, shell);
			if (result == null)
				break;
		}
	}
	
	/**
	 * A null result means the dialog closed without a choice; it becomes SHOW_QUIT_DLG, so closing
	 * the first dialog goes through quit handling.
	 */
	public Object run(Shell shell, Class<? extends DialogContents> startDialogClass)
	{
		Object result = WrapperDialog.run(shell, startDialogClass);
		if (result == null)
			result = SHOW_QUIT_DLG;
		return result;
	}
	
	/**
	 * Pushes the code onto callStack, then shows the matching screen and returns its result as the
	 * next code, or null to stop. Dialog screens pass through checkNullResult so a dismissed
	 * dialog steps back instead of ending the flow.
	 */
	private Object handleResults(Object result, final Shell shell) {
		if (result == null) {
			return null;
		}
		int nextDialog = (Integer)result;
		callStack.push(nextDialog);

		switch (nextDialog) {
		case EXIT: {
			result = null;
			resultDirection = DIR_FORWARD;
			break;
		}
		case SHOW_START_DLG: {
			// After clearing, the history holds only screens opened after the start dialog, so
			// backing out of them leads to code 0 again. A null here skips checkNullResult and
			// becomes the quit code.
			callStack.clear(); // removing all navigation history
			if(this.originalClass!=null){
				result = WrapperDialog.run(shell, this.originalClass);

				if (result == null) {
					result = SHOW_QUIT_DLG;
				}
			}else{
				resultDirection = DIR_BACK;
				result = null;
			}

			break;
		}
		case SHOW_NEWUSER_DLG: {
			result = checkNullResult(WrapperDialog.run(shell, Registration.class));
			break;
		}
		case SHOW_MANUAL_CONFIRM_DLG: {
			result = checkNullResult(WrapperDialog.run(shell, RegConfirmManual.class));
			break;
		}
		case SHOW_CONFIRM_DLG: {
			result = checkNullResult(WrapperDialog.run(shell, RegConfirm.class));
			break;
		}
		case SHOW_LOGIN_DLG: {
			if (LMData.getProductValues().isFreemium())
				result = WrapperDialog.run(shell, LoginScreenFreemium.class);
			else
				result = WrapperDialog.run(shell, LoginScreen.class);
			result = checkNullResult(result);
			break;
		}
		case SHOW_LOGIN_DEMO_DLG: {
			result = checkNullResult(WrapperDialog.run(shell, LoginScreenDemo.class));
			break;
		}
		case SHOW_LOGIN_PURCH_DLG: {
			result = checkNullResult(WrapperDialog.run(shell, LoginScreenPurchase.class));
			break;
		}
		case SHOW_PASSWORD_DLG: {
			result = checkNullResult(WrapperDialog.run(shell, ChangePassword.class));
			break;
		}
		case SHOW_DEMO_EXPIRED_DLG: {
			result = checkNullResult(WrapperDialog.run(shell, DemoExpiredMenu2.class));
			break;
		}
		case SHOW_PURCHASED_DEMO: {
			result = checkNullResult(WrapperDialog.run(shell, GetLicenseTypeMenu.class));
			break;
		}
		case SHOW_PURCH_MENU: {
			result = checkNullResult(WrapperDialog.run(shell, PurchaseExtendMenu.class));
			break;
		}
		case SHOW_QUIT_DLG: {
			if (showQuitOnCancel)
				LMUiUtils.handleQuitNoReg();
			result = null;
			break;
		}
		case SHOW_PURCHASE_PAGE: {
			LMUiUtils.showPurchasePage(LMData.getLastEmail());
			result = null;
			break;
		}
		case SHOW_FREE_PAGE: {
			LMUiUtils.showTrackingPage();
			// Whatever getFreeLicense returns is fed back in as the next code.
			result = LMUiUtils.getFreeLicense();
			break;
		}
		default: {
			result = null;
			resultDirection = DIR_FORWARD;
			break;
		}
		}

		return result;
	}
	
	/**
	 * The top of callStack is the dismissed dialog's own code, so it is dropped and the entry
	 * below is returned; handleResults then pushes that entry again. Example: stack [1, 3] and
	 * RegConfirm returns null, so 3 and 1 are popped, 1 is returned, and Registration shows with
	 * stack [1]. With fewer than two entries the stack is emptied and 0 is returned, leading back
	 * to the start dialog.
	 */
	private Object checkNullResult (Object result)
	{
		if (result == null)
		{
			if (callStack.size() >= 2) {
				callStack.pop();
				result = callStack.pop();
			} else {
				if (callStack.size() == 1) {
					callStack.pop();
				}
				result = 0;
			}
		}
		return result;
	}
	
	@SuppressWarnings("unused")
	private static String getResultString (Object result)
	{
		if (result == null)
			return "null";
		if (result instanceof Integer) {
			switch ((Integer)result)
			{
			case EXIT:	return "Exit";
			case SHOW_START_DLG: return "Start Dlg";
			case SHOW_NEWUSER_DLG: return "NewUser Dlg";
			case SHOW_MANUAL_CONFIRM_DLG: return "Manual Confirm Dlg";
			case SHOW_CONFIRM_DLG: return "Confirm Dlg";
			case SHOW_LOGIN_DLG: return "Login Dlg";
			case SHOW_PASSWORD_DLG: return "Password Dlg";
			case SHOW_DEMO_EXPIRED_DLG: return "Demo Expired Dlg";
			case SHOW_QUIT_DLG: return "Quit Dlg";
			case SHOW_PURCHASE_PAGE: return "Purchase Page";
			case SHOW_FREE_PAGE: return "Free Page";
			case SHOW_PURCHASED_DEMO: return "Purchased Demo";
			case SHOW_LOGIN_DEMO_DLG: return "Login Demo Dlg";
			case SHOW_LOGIN_PURCH_DLG: return "Login Purch Dlg";
			default: return result.toString();
			}
		}
		return result.toString();
	}
}
