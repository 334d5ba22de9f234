package com.zalsafen.nitro.ui.lm.internal;

/**
 * The contents of a WrapperDialog. Implementers are Composites with a public (Composite, int)
 * constructor; they close the dialog through the wrapper's closeMe.
 */
public interface DialogContents {

	/**
	 * @return the title of the dialog
	 */
	String getTitle();

	/**
	 * @param wrapper the dialog that holds these contents
	 */
	void setWrapper(WrapperDialog wrapper);
}
