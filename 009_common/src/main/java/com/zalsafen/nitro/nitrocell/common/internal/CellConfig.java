package com.zalsafen.nitro.nitrocell.common.internal;

import com.zalsafen.nitro.common.AppConfig2;

import java.io.Serializable;

/**
 * Specialized AppConfig2 class for a few additional values for Nitro-CELL
 */
public class CellConfig extends AppConfig2 implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	// Nitro-CELL-specific Options
	private final static String DELETE_SUPPRESSED_FEATURES = "cell.deleteSuppressedFeatures";
	private final static String DELETE_SUPPRESSED_COMPONENTS = "cell.deleteSuppressedComponents";
	private final static String DELETE_MODEL_RELATIONS = "cell.deleteModelRelations";

	// Config file options
	private boolean deleteSuppressedFeatures = false;
	private boolean deleteSuppressedComponents = false;
	private boolean deleteModelRelations = false;
	
	/**
	 * Creates a new config object and initializes to default values
	 */
	public CellConfig()
	{
		super("Nitro-CELL");
		deleteSuppressedFeatures = false;
		deleteSuppressedComponents = false;
		deleteModelRelations = false;
	}
	
	/**
	 * Sets config values during initialization
	 * @return Returns false if the key is null; true otherwise.
	 */
	@Override
	protected boolean setValue(String key, String value)
	{
		// check AppConfig2 values first
		if (super.setValue(key, value)) return true;
		
		// A null key is the only case that returns false.
		if (key == null) return false;
		if (key.equals(DELETE_SUPPRESSED_FEATURES)) {
			// Boolean.parseBoolean yields true only for "true" in any case. A null or any other
			// text gives false.
			deleteSuppressedFeatures = Boolean.parseBoolean(value);
		}
		else if (key.equals(DELETE_SUPPRESSED_COMPONENTS)) {
			deleteSuppressedComponents = Boolean.parseBoolean(value);
		}
		else if (key.equals(DELETE_MODEL_RELATIONS)) {
			deleteModelRelations = Boolean.parseBoolean(value);
		}
		// Unrecognized non-null keys are ignored but still reported as handled.
		return true;
	}
	
	@Override
	protected void writeValues()
	{
		// Base values are written first, then the Nitro-CELL options.
		super.writeValues();
		writeValue(DELETE_SUPPRESSED_FEATURES, String.valueOf(deleteSuppressedFeatures));
		writeValue(DELETE_SUPPRESSED_COMPONENTS, String.valueOf(deleteSuppressedComponents));
		writeValue(DELETE_MODEL_RELATIONS, String.valueOf(deleteModelRelations));
	}

	/**
	 * Gets the deleteSuppressedFeatures option from the config file.
	 */
	public boolean isDeleteSuppressedFeatures() {
		return deleteSuppressedFeatures;
	}


	/**
	 * Sets the deleteSuppressedFeatures option in the config file. <b>WARNING:</b> Does NOT save the config values to disk. 
	 */
	public void setDeleteSuppressedFeatures(boolean deleteSuppressedFeatures) {
		this.deleteSuppressedFeatures = deleteSuppressedFeatures;
	}
	
	
	/**
	 * Gets the deleteSuppressedComponents option from the config file.
	 */
	public boolean isDeleteSuppressedComponents() {
		return deleteSuppressedComponents;
	}


	/**
	 * Sets the deleteSuppressedComponents option in the config file. <b>WARNING:</b> Does NOT save the config values to disk. 
	 */
	public void setDeleteSuppressedComponents(boolean deleteSuppressedComponents) {
		this.deleteSuppressedComponents = deleteSuppressedComponents;
	}
	
	
	/**
	 * Gets the deleteModelRelations option from the config file.
	 */
	public boolean isDeleteModelRelations() {
		return deleteModelRelations;
	}

	
	/**
	 * Sets the deleteModelRelations option in the config file. <b>WARNING:</b> Does NOT save the config values to disk. 
	 */
	public void setDeleteModelRelations(boolean deleteModelRelations) {
		this.deleteModelRelations = deleteModelRelations;
	}
}
