package com.zalsafen.nitro.nitrocell.common;

/**
 * This class represents the name of a vba function together with its object type.
 */
public class FunctionName
{
	private String name;
	private String objectType;
	
	/**
	 * Two names with equal text are still different objects; FunctionHeader compares names with
	 * equalsIgnoreCase.
	 */
	public FunctionName(String name, String type)
	{
		super();
		this.name = name;
		this.objectType = type;
	}
	
	@Override
	public String toString()
	{
		// For example "f" and "m" give "f-m"; a null part prints as "null".
		return this.name + "-" + this.objectType;
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return the objectType
	 */
	public String getObjectType()
	{
		return objectType;
	}
}
