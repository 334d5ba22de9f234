/*
 * Positions SWT shells: centring them on a parent or a monitor, placing them at a parent's left
 * middle, and clamping them into the client area of the monitor that holds their top-left corner.
 * adjustWindowPos keeps one position in a static field shared by every shell it handles, so a
 * later shell opens where the last tracked one was left. Failures in the public methods are
 * swallowed, leaving the shell where it was.
 */
package com.zalsafen.nitro.ui.common;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

public class WindowTracker {
	
	/**
	 * Null until a forced adjustWindowPos call records it; after that the move listener updates
	 * it.
	 */
	private static Point windowStart=null;
		
	public static void adjustWindowPos(Shell window)
	{
		adjustWindowPos(window, false);
	}
	
	/**
	 * Adjusts the window position based on if this is the first time the window was opened or not
	 * 
	 * @param window
	 * @param forceCenterScreen
	 */
	public static void adjustWindowPos(Shell window, boolean forceCenterScreen)
	{
		try
		{
			// adjust the window position before it opens
			Rectangle bounds=window.getBounds();
			
			// An unforced first call changes nothing. Once a point is stored, every call, forced
			// or not, moves the shell there and pulls it back onto a monitor.
			if (windowStart==null)
			{
				if (forceCenterScreen)
				{
					WindowTracker.centerWindowOnMonitor(window);
					WindowTracker.ensureOnMonitor(window);
					
					bounds=window.getBounds();
					windowStart=new Point(bounds.x, bounds.y);
				}
			}
			else
			{
				window.setLocation(windowStart);
				ensureOnMonitor(window);
			}
					
			// track window movements in order to place the window at its last location when it's opened
			if (forceCenterScreen)
			{
				// Only forced calls add this listener, so only those shells update windowStart
				// when moved.
				window.addControlListener(new ControlAdapter()
				{
					public void controlMoved(ControlEvent e)
					{
						Rectangle bounds=((Shell)e.getSource()).getBounds();
						windowStart=new Point(bounds.x, bounds.y);
					}
				});
			}
		}
		catch (Throwable t) {}
	}
	
	/**
	 * Centers the subject window within the bounds of the parent window.
	 * If the parent is disposed or null then the child window is not moved
	 * 
	 * @param subjectWindow
	 * @param parentWindow
	 */
	public static void centerWindow(Shell subjectWindow, Shell parentWindow)
	{
		try
		{
			if (parentWindow==null || subjectWindow==null)
				return;
			
			centerWindow(subjectWindow, parentWindow.getBounds());
		}
		catch (Throwable t) {}
	}
	
	public static void centerWindow(Shell subjectWindow, Rectangle parentBounds)
	{
		try
		{
			if (parentBounds==null || subjectWindow==null)
				return;
			
			Rectangle bounds=subjectWindow.getBounds();
			// With parent x 100, parent width 1000 and a child 401 wide, x is 100+599/2 = 399,
			// because integer division rounds toward zero.
			subjectWindow.setLocation(parentBounds.x+(parentBounds.width-bounds.width)/2, 
					parentBounds.y+(parentBounds.height-bounds.height)/2);
			ensureOnMonitor(subjectWindow);
		}
		catch (Throwable t) {}
	}
	
	public static void leftMiddle(Shell subjectWindow, Rectangle parentBounds)
	{
		leftMiddle(subjectWindow, parentBounds, 20);
	}
	
	public static void leftMiddle(Shell subjectWindow, Rectangle parentBounds, int xOffset)
	{
		try
		{
			if (parentBounds==null || subjectWindow==null)
				return;
			
			Rectangle bounds=subjectWindow.getBounds();
			subjectWindow.setLocation(parentBounds.x+xOffset, 
					parentBounds.y+(parentBounds.height-bounds.height)/2);
			ensureOnMonitor(subjectWindow);
		}
		catch (Throwable t) {}
	}
	
	public static void centerWindowOnMonitor(Shell subjectWindow)
	{
		try
		{
			if (subjectWindow==null)
				return;
			
			// Uses the client area of the monitor from getCurrentMonitor; unlike centerWindow and
			// leftMiddle, this method does not clamp afterwards.
			Rectangle monitorBounds=getCurrentMonitor(subjectWindow).getClientArea();
			Rectangle bounds=subjectWindow.getBounds();
			
			subjectWindow.setLocation(monitorBounds.x+(monitorBounds.width-bounds.width)/2, 
					monitorBounds.y+(monitorBounds.height-bounds.height)/2);
		}
		catch (Throwable t) {}
	}
	
	public static void ensureOnMonitor(Shell subjectWindow)
	{
		try
		{
			Rectangle monitorBounds=getCurrentMonitor(subjectWindow).getClientArea();
			
			Rectangle bounds=subjectWindow.getBounds();
			
			// Clamps each axis. With client x 0, width 1920 and an 800-wide shell at 1500,
			// min(1500, 1120) gives 1120. For a 2000-wide shell the limit is -80, and the outer
			// max pins it to 0, which keeps the left edge visible.
			subjectWindow.setLocation(Math.max(monitorBounds.x, Math.min(Math.max(bounds.x, monitorBounds.x), monitorBounds.x+monitorBounds.width-bounds.width)), 
					Math.max(monitorBounds.y, Math.min(Math.max(bounds.y, monitorBounds.y), monitorBounds.y+monitorBounds.height-bounds.height)));
		}
		catch (Throwable t) {}
	}
	
	/**
	 * Matches the top-left corner against each monitor's full bounds and otherwise takes the
	 * primary monitor. It returns null only if a call throws, and callers then fail on
	 * getClientArea inside their own catch.
	 */
	public static Monitor getCurrentMonitor(Shell subjectWindow)
	{
		try
		{
			Point p=subjectWindow.getLocation();

			Monitor[] monitors = subjectWindow.getDisplay().getMonitors();
			for( int i=0; i<monitors.length; i++ )
			{
				if (monitors[i].getBounds().contains(p))
					return monitors[i];
			}
			return subjectWindow.getDisplay().getPrimaryMonitor();      
		}
		catch (Throwable t) {}
		
		return null;
	}
	
	/**
	 * When no syncExec runnable is in progress, runs GetBounds through Display.syncExec, which
	 * waits until the UI thread has run it; otherwise reads the bounds directly. Each call prints
	 * a trace line.
	 */
	private static Rectangle getBounds(final Shell shell)
	{
		Rectangle result=null;
		System.out.println("getBounds");
		if (shell.getDisplay().getSyncThread()==null)
		{
			System.out.println("getBounds(sync)");
			GetBounds getLink=new GetBounds(shell);
			shell.getDisplay().syncExec(getLink);
			result=getLink.result;
		}
		else
		{
			System.out.println("getBounds(un-sync)");
			result=shell.getBounds();
		}
		return result;
	}
	
	private static void setLocation(final Shell shell, Point location)
	{
		setLocation(shell, location.x, location.y);
	}
	
	/**
	 * Follows the same pattern as getBounds, moving the shell through SetLocation.
	 */
	private static void setLocation(final Shell shell, final int x, final int y)
	{
		System.out.println("setLocation");
		if (shell.getDisplay().getSyncThread()==null)
		{
			System.out.println("setLocation(sync)");
			SetLocation setLink=new SetLocation(shell, x, y);
			shell.getDisplay().syncExec(setLink);
		}
		else
		{
			System.out.println("setLocation(un-sync)");
			shell.setLocation(x, y);
		}
	}
	
	/**
	 * result stays null if the shell is null or getBounds throws.
	 */
	private static class GetBounds implements Runnable
	{
		private Shell shell;
		public Rectangle result;
		public GetBounds(Shell shell)
		{
			this.shell=shell;
		}
		
		@Override
		public void run()
		{
			try
			{
				if (shell!=null)
					result=shell.getBounds();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private static class SetLocation implements Runnable
	{
		private Shell shell;
		private int x;
		private int y;
		
		public SetLocation(Shell shell, int x, int y)
		{
			this.shell=shell;
			this.x=x;
			this.y=y;
		}
		@Override
		public void run()
		{
			try
			{
				if (shell!=null)
					shell.setLocation(x, y);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
