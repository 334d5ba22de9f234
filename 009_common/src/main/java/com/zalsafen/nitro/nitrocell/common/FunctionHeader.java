package com.zalsafen.nitro.nitrocell.common;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the module/header data inserted into the VBA module
 */
public class FunctionHeader
{
	// current name of the function+model
	private FunctionName currentName;
	
	// list of previous names of the function+model
	private List<FunctionName> oldNames;
	
	// indicates if the function had its arguments updated.
	boolean hasArgumentUpgrade = false;

	public FunctionHeader(String functionName, String modelName)
	{
		this.currentName = new FunctionName(functionName, modelName);
	}

	/**
	 * Returns true if either there is previous name data, or
	 * if the function arguments have changed.
	 * @return
	 */
	public boolean hasData()
	{
		if ((this.oldNames == null) && (this.hasArgumentUpgrade == false))  {
			return false;
		}
		else {
			return true;
		}
	}
	
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append(this.currentName.toString());
		if (this.oldNames != null && this.oldNames.size() > 0) {
			buf.append("\n");
			for (FunctionName fn : this.oldNames) {
				buf.append("    " + fn.toString());
			}
		}
		return buf.toString();
	}
	
	/**
	 * Register a previous name for a function+model.
	 * @param name
	 */
	public void addOldName(FunctionName name)
	{
		if (this.oldNames == null) {
			this.oldNames = new ArrayList<FunctionName>();
		}
		
		this.oldNames.add(name);
	}

	/**
	 * Determine if the header has a previous name that matches the one
	 * given.
	 * @param name
	 * @return
	 */
	public boolean hasOldName(FunctionName name)
	{
		return hasOldName(name.getName(), name.getObjectType());
	}
	
	/**
	 * Determine if the header has a previous name that matches the one
	 * given.
	 * @param functionName
	 * @param modelName
	 * @return
	 */
	public boolean hasOldName(String functionName, String modelName)
	{
		if (this.oldNames == null) {
			return false;
		}
		
		for (FunctionName fn : this.oldNames) {
			if (fn.getName().equalsIgnoreCase(functionName) && fn.getObjectType().equalsIgnoreCase(modelName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the oldNames
	 */
	public List<FunctionName> getOldNames()
	{
		return oldNames;
	}

	/**
	 * @param oldNames the oldNames to set
	 */
	public void setOldNames(List<FunctionName> oldNames)
	{
		this.oldNames = oldNames;
	}

	/**
	 * @return the currentName
	 */
	public FunctionName getCurrentName()
	{
		return currentName;
	}

	/**
	 * @param currentName the currentName to set
	 */
	public void setCurrentName(FunctionName currentName)
	{
		this.currentName = currentName;
	}

	/**
	 * @return the hasArgumentUpgrade
	 */
	public boolean isHasArgumentUpgrade()
	{
		return hasArgumentUpgrade;
	}

	/**
	 * @param hasArgumentUpgrade the hasArgumentUpgrade to set
	 */
	public void setHasArgumentUpgrade(boolean hasArgumentUpgrade)
	{
		this.hasArgumentUpgrade = hasArgumentUpgrade;
	}
}
