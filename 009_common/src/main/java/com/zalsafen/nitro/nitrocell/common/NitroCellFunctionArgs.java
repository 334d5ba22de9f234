/*
 * Holds the four arguments of a cell function call: source model, source object, target model and
 * target object. It also keeps an optional formula for the source object, a separate set of orig
 * values and a row id. getArg0 to getArg3 return the four arguments by position, getNumArgs counts
 * the non-null ones, and toString renders them as a comma-separated list of quoted values.
 */
package com.zalsafen.nitro.nitrocell.common;

public class NitroCellFunctionArgs {

	/**
	 * Fields have package access, so other classes in this package can read or write them without
	 * the accessors.
	 */
	String sourceModel;
	String sourceObject;
	String sourceObjectFormula;
	String targetModel;
	String targetObject;
	
	// original argument values
	String origSourceModel;

	String origSourceObject;
	
	String origTargetModel;
	
	String origTargetObject;
	
	// row id associated with these arguments
	int rowid;
	
	/**
	 * All strings start as null and rowid as 0 until set.
	 */
	public NitroCellFunctionArgs() {
		
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		
		if (sourceModel == null) {
			buffer.append("null");
		}
		else {
			buffer.append('"');
			buffer.append(sourceModel);
			buffer.append('"');
		}

		buffer.append(", ");
		
		// A formula is printed in place of sourceObject even when sourceObject is also set, and
		// null prints unquoted. Example: sourceModel "M1" and formula "=A1" with the rest null
		// give "M1", "=A1", null, null with each non-null value quoted.
		if (sourceObjectFormula != null) {
			buffer.append('"');
			buffer.append(sourceObjectFormula);
			buffer.append('"');
		}
		else if (sourceObject == null) {
			buffer.append("null");
		}
		else {
			buffer.append('"');
			buffer.append(sourceObject);
			buffer.append('"');
		}
		
		buffer.append(", ");
		
		if (targetModel == null) {
			buffer.append("null");
		}
		else {
			buffer.append('"');
			buffer.append(targetModel);
			buffer.append('"');
		}
		
		buffer.append(", ");
		
		if (targetObject == null) {
			buffer.append("null");
		}
		else {
			buffer.append('"');
			buffer.append(targetObject);
			buffer.append('"');
		}
		
		return buffer.toString();
	}

	/**
	 * Counts the number of non-null arguments
	 * @return
	 */
	public int getNumArgs() {
		// Only the four positional arguments count; the formula and orig values do not, so an
		// object holding just a formula returns 0, and one with sourceModel and targetObject set
		// returns 2.
		int count = 0;
		if (sourceModel != null) {
			count++;
		}
		if (sourceObject != null) {
			count++;
		}
		if (targetModel != null) {
			count++;
		}
		if (targetObject != null) {
			count++;
		}
		return count;
	}
	
	public String getSourceModel() {
		return sourceModel;
	}

	public void setSourceModel(String sourceModel) {
		this.sourceModel = sourceModel;
	}

	public String getSourceObject() {
		return sourceObject;
	}

	public void setSourceObject(String sourceObject) {
		this.sourceObject = sourceObject;
	}

	public String getTargetModel() {
		return targetModel;
	}

	public void setTargetModel(String targetModel) {
		this.targetModel = targetModel;
	}

	public String getTargetObject() {
		return targetObject;
	}

	public void setTargetObject(String targetObject) {
		this.targetObject = targetObject;
	}

	/**
	 * Positions 0 to 3 follow the same order that toString prints.
	 */
	public String getArg0() {
		return sourceModel;
	}
	
	public String getArg1() {
		return sourceObject;
	}

	public String getArg2() {
		return targetModel;
	}

	public String getArg3() {
		return targetObject;
	}

	/**
	 * @return the rowid
	 */
	public int getRowid()
	{
		return rowid;
	}

	/**
	 * @param rowid the rowid to set
	 */
	public void setRowid(int rowid)
	{
		this.rowid = rowid;
	}

	public String getSourceObjectFormula() {
		return sourceObjectFormula;
	}

	public void setSourceObjectFormula(String sourceObjectFormula) {
		this.sourceObjectFormula = sourceObjectFormula;
	}

	public String getOrigSourceModel() {
		return origSourceModel;
	}

	public void setOrigSourceModel(String origSourceModel) {
		this.origSourceModel = origSourceModel;
	}

	public String getOrigSourceObject() {
		return origSourceObject;
	}

	public void setOrigSourceObject(String origSourceObject) {
		this.origSourceObject = origSourceObject;
	}

	public String getOrigTargetModel() {
		return origTargetModel;
	}

	public void setOrigTargetModel(String origTargetModel) {
		this.origTargetModel = origTargetModel;
	}

	public String getOrigTargetObject() {
		return origTargetObject;
	}

	public void setOrigTargetObject(String origTargetObject) {
		this.origTargetObject = origTargetObject;
	}
}
