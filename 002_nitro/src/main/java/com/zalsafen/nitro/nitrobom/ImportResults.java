package com.zalsafen.nitro.nitrobom;

import java.io.Serializable;

/**
 * <p>Contains flags recording the outcome of a program import.</p>
 */

public class ImportResults implements Serializable {
	/**
	 * Changing this value makes instances serialized under the current value fail to deserialize.
	 */
	private static final long serialVersionUID = 2L;
	/**
	 * All flags start false and are set independently; nothing here stops, for example, failed and
	 * activeModelSaved from both being true.
	 */
	private boolean hasRenames = false;
	private boolean failed = false;
	private boolean renameOnlyInSession = false;
	private boolean activeModelSaved = false;
	private boolean hasRegenErrors = false;
	private boolean exceededMaxItems = false;
	
	/**
	 * Returns true if any models were renamed during the import
	 * @return true if any models were renamed during the import
	 */
	public boolean isHasRenames() {
		return hasRenames;
	}
	public void setHasRenames(boolean hasRenames) {
		this.hasRenames = hasRenames;
	}
	
	/**
	 * Returns true if the import failed
	 * @return true if the import failed
	 */
	public boolean isFailed() {
		return failed;
	}
	public void setFailed(boolean failed) {
		this.failed = failed;
	}
	
	/**
	 * Returns true if any models had the "rename in session only" flag set
	 * @return true if models had the "rename in session only" flag set
	 */
	public boolean isRenameOnlyInSession() {
		return renameOnlyInSession;
	}
	public void setRenameOnlyInSession(boolean renameOnlyInSession) {
		this.renameOnlyInSession = renameOnlyInSession;
	}
	
	/**
	 * Returns true if the active model was saved during the import
	 * @return true if the active model was saved during the import
	 */
	public boolean isActiveModelSaved() {
		return activeModelSaved;
	}
	public void setActiveModelSaved(boolean activeModelSaved) {
		this.activeModelSaved = activeModelSaved;
	}
	
	/**
	 * Returns true if errors occurred during model regeneration
	 * @return true if errors occurred during model regeneration
	 */
	public boolean hasRegenErrors() {
		return hasRegenErrors;
	}
	/**
	 * The getter lacks the "is" prefix, so bean introspection does not pair hasRegenErrors() with
	 * this setter as one readable property.
	 */
	public void setHasRegenErrors(boolean hasRegenErrors) {
		this.hasRegenErrors = hasRegenErrors;
	}
	
	/**
	 * Returns true if the import exceeded the maximum number of items
	 * @return true if the import exceeded the maximum number of items
	 */
	public boolean isExceededMaxItems() {
		return exceededMaxItems;
	}
	public void setExceededMaxItems(boolean exceededMaxItems) {
		this.exceededMaxItems = exceededMaxItems;
	}
}
