/*
 * Turns a list of title-prefix steps into timed actions: on() appends to three parallel lists that
 * poll reads by the index next, and start() arms a 100 ms display timer whose poll advances at
 * most one step per tick. The ticks run only while some event loop dispatches, typically the
 * nested loop of the dialog call the test blocks in, so each action works on the shell that loop
 * shows. The static helpers walk the control tree depth first to find widgets, and they fire
 * Selection events without a real mouse.
 */
package com.zalsafen.nitro.ui.common;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Test helper: drives modal dialogs from the event loop, so a test never blocks. Each step waits
 * for a visible shell whose title starts with the given text, then acts on it. Message boxes are
 * answered with OK and their texts kept. After 30 s every shell is closed.
 */
public final class Ui {
	/**
	 * Reuses the calling thread's Display when one exists instead of creating a second one.
	 */
	public final Display display = Display.getCurrent() != null ? Display.getCurrent() : new Display();
	public final List<String> boxes = new ArrayList<>();
	private final List<String> titles = new ArrayList<>();
	private final List<Consumer<Shell>> actions = new ArrayList<>();
	private final List<Integer> delays = new ArrayList<>();
	private int next;
	/**
	 * Time at which the current step's shell was first found; 0 means not yet seen, and it is
	 * reset when the shell vanishes or the step runs.
	 */
	private long seen;
	private boolean stopped;
	private long deadline;

	public Ui on(String title, Consumer<Shell> action) {
		return on(title, 0, action);
	}

	/** The action runs once the shell has been open for delayMs. */
	public Ui on(String title, int delayMs, Consumer<Shell> action) {
		titles.add(title);
		delays.add(delayMs);
		actions.add(action);
		return this;
	}

	public Ui start() {
		// The 30 s deadline counts from start, not from construction.
		deadline = System.currentTimeMillis() + 30000;
		display.timerExec(100, this::poll);
		return this;
	}

	/** Stops polling; true when every step ran. */
	public boolean done() {
		stopped = true;
		return next == titles.size();
	}

	private void poll() {
		if (stopped)
			return;
		// re-armed first: an action may open a nested event loop
		display.timerExec(100, this::poll);
		String box = answerMessageBox();
		if (box != null) {
			boxes.add(box);
		} else if (System.currentTimeMillis() > deadline) {
			stopped = true;
			for (Shell s : display.getShells())
				s.dispose();
		} else if (next < titles.size()) {
			Shell s = find(titles.get(next));
			if (s == null) {
				seen = 0;
			} else if (seen == 0 && delays.get(next) > 0) {
				seen = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - seen >= delays.get(next)) {
				seen = 0;
				actions.get(next++).accept(s);
			}
		}
	}

	public Shell find(String title) {
		for (Shell s : display.getShells())
			if (!s.isDisposed() && s.isVisible() && s.getText().startsWith(title))
				return s;
		return null;
	}

	/** A native message box is no Shell: it is found as the display's modal dialog and answered OK. */
	private String answerMessageBox() {
		try {
			Method modal = Display.class.getDeclaredMethod("getModalDialog");
			modal.setAccessible(true);
			// getModalDialog is private to Display, hence the reflection; anything other than a
			// MessageBox leaves the tick to the step logic.
			if (!(modal.invoke(display) instanceof MessageBox mb))
				return null;
			Field handle = MessageBox.class.getDeclaredField("handle");
			handle.setAccessible(true);
			long h = handle.getLong(mb);
			// A zero handle means the native dialog is not created yet, so the next tick tries
			// again.
			if (h == 0)
				return null;
			// Emits the GTK response signal with SWT.OK as the response id; the signal name is
			// nul-terminated for the native call.
			OS.g_signal_emit_by_name(h, "response\0".getBytes(), SWT.OK);
			return mb.getMessage();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static <T extends Control> List<T> all(Composite parent, Class<T> type) {
		List<T> list = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				list.add(type.cast(c));
			// Recursion comes after the type test, so a matching Composite is listed before its
			// own descendants.
			if (c instanceof Composite comp)
				list.addAll(all(comp, type));
		}
		return list;
	}

	public static Text text(Composite parent, int index) {
		return all(parent, Text.class).get(index);
	}

	public static Button button(Composite parent, String label) {
		for (Button b : all(parent, Button.class))
			if (b.getText().replace("&", "").equals(label))
				return b;
		throw new AssertionError("no button " + label);
	}

	/** Presses a button; a radio or check box is selected first. */
	public static void click(Button b) {
		if ((b.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0)
			b.setSelection(true);
		// notifyListeners sends an event with no coordinates or state, and a check box that is
		// already selected is never cleared.
		b.notifyListeners(SWT.Selection, new Event());
	}

	/** The texts of all labels, joined by '|'. */
	public static String labels(Composite parent) {
		List<String> texts = new ArrayList<>();
		for (Label l : all(parent, Label.class))
			texts.add(l.getText());
		return String.join("|", texts);
	}
}
