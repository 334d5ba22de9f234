package com.zalsafen.nitro.nitrocell.common;

import com.zalsafen.nitro.common.NitroException;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class Register
{
	public static final boolean debug = false;
	
	// valid register data types
	public static final String TYPE_STRING = "STRING";
	public static final String TYPE_DOUBLE = "DOUBLE";
	public static final String TYPE_INTEGER = "INTEGER";
	public static final String TYPE_BOOL = "BOOL";
	
	public static final String REG_VAR_PREFIX = "REG:";

	private Map<String,Object> values = new HashMap<String,Object>();
	private Map<String,String> types = new HashMap<String,String>();
	
	/**
	 * Sentinel stored for a null value, so a variable set to null still has a map entry. getValue
	 * turns it back into null, and report prints it as "NULL".
	 */
	private Object NULL_OBJECT = new Object() {
		public String toString() {
			return "NULL";
		}
	};
	
	/**
	 * Determines whether the provided name is a register name.  Normalizes the name and checks for the REG: prefix.
	 * @param name Name of the potential register variable to check.
	 * @return true if the provided name is a register variable, false if not.
	 */
	public static boolean isRegName(String name)
	{
		if (name == null) return false;
		// Case and surrounding spaces are ignored, so " reg:Width" counts as a register name.
		name = name.toUpperCase().trim();
		return name.startsWith(REG_VAR_PREFIX);
	}
	
	/**
	 * Normalizes a register variable name by upper casing and trimming it.
	 */
	public String normalizeName(String name)
	{
		if (name == null) return null;
		String name2 = name.toUpperCase().trim();
		// move past the REG:
		if (name2.startsWith(REG_VAR_PREFIX)) {
			name2 = name2.substring(REG_VAR_PREFIX.length());
		}
		return name2;
	}
	
	/**
	 * Sets a value in the in-memory register, and attempts to automatically determine its data type.
	 * @param name Variable name
	 * @param value Value to set in the register
	 * @throws NitroException 
	 */
	public void set(String name, Object value) throws NitroException
	{
		if (name == null) return;
		name = normalizeName(name);
		String error = null;
		error = validateName(name);
		if (error != null) throw new NitroException("Invalid variable name " + name + ": " + error);
		// A null value is always stored as the sentinel with type STRING.
		if (value == null) {
			values.put(name, NULL_OBJECT);
			types.put(name, TYPE_STRING);
			return;
		}
		
		if (value instanceof Number) {
			// Float and BigDecimal are stored as Double, and Integer, BigInteger, Long and Short
			// as Integer via intValue().
			if (value instanceof Double || value instanceof BigDecimal || value instanceof Float) {
				values.put(name, ((Number)value).doubleValue());
				types.put(name, TYPE_DOUBLE);
			}
			else if (value instanceof Integer || value instanceof BigInteger || value instanceof Long || value instanceof Short) {
				values.put(name, ((Number)value).intValue());
				types.put(name, TYPE_INTEGER);
			}
		}
		else if (value instanceof Boolean) {
			values.put(name,  value);
			types.put(name, TYPE_BOOL);
		}
		else if (value instanceof String) {
			values.put(name, value);
			types.put(name, TYPE_STRING);
		}
		else {
			// Any other object is stored as its toString() text.
			values.put(name, value.toString());
			types.put(name, TYPE_STRING);
		}
	}
	
	/**
	 * Sets a value in the in-memory register, using the the specified data type.
	 * @param name Variable name.
	 * @param value Value of the register item.
	 * @param dataType Data type of the register item.
	 * @throws NitroException 
	 */
	public void set(String name, Object value, String dataType) throws NitroException
	{
		if (name == null) return;
		name = normalizeName(name);
		String error = null;
		error = validateName(name);
		if (error != null) throw new NitroException("Invalid variable name " + name + ": " + error);
		error = validateDataType(dataType);
		if (error != null) throw new NitroException("Invalid data type " + name + ": " + error);
		
		try {
			// A null value ignores the requested type and is stored as a STRING null, as in
			// set(name, value).
			if (value == null) {
				values.put(name, NULL_OBJECT);
				types.put(name, TYPE_STRING);
				return;
			}
			
			if (dataType == null) dataType = TYPE_STRING;
			dataType = dataType.toUpperCase().trim();
			types.put(name, dataType);
			
			if (dataType.equals(TYPE_STRING)) {
				values.put(name, getStringValue(value));
			}
			else if (dataType.equals(TYPE_DOUBLE)) {
				values.put(name, getDoubleValue(value));
			}
			else if (dataType.equals(TYPE_INTEGER)) {
				values.put(name, getIntValue(value));
			}
			else if (dataType.equals(TYPE_BOOL)) {
				values.put(name, getBooleanValue(value));
			}
			else {
				values.put(name, value);
			}
		} catch (NumberFormatException e) {
			throw new NitroException("Invalid numeric register value: " + e.getMessage());
		} catch (ArithmeticException e) {
			throw new NitroException("Invalid numeric register value: " + e.getMessage());
		} catch (Exception e) {
			throw new NitroException("Error converting register value: " + e.getMessage());
		}
	}
	
	
	/**
	 * Gets an in-memory register value; returns null if it doesn't exist
	 */
	public Object getValue(String name)
	{
		if (name == null) return null;
		name = normalizeName(name);
		Object value = values.get(name);
		// A variable set to null and a missing variable both return null here. Use exists() to
		// tell them apart.
		if (value == NULL_OBJECT) return null;
		return value;
	}
	
	
	/**
	 * Gets the data type of an in-memory register value; returns null if the variable doesn't exist
	 */
	public String getType(String name)
	{
		if (name == null) return null;
		name = normalizeName(name);
		String type = types.get(name);
		return type;
	}
	
	
	/**
	 * Tests whether an in-memory register value exists.
	 */
	public boolean exists(String name)
	{
		if (name == null) return false;
		name = normalizeName(name);
		// A variable set to null still exists, because the sentinel is a non-null entry.
		if (values.get(name) == null) return false;
		return true;
	}
	
	
	/**
	 * Removes an in-memory register value.
	 */
	public void remove(String name)
	{
		if (name == null) return;
		name = normalizeName(name);
		values.remove(name);
		types.remove(name);
	}
	
	
	/**
	 * Clears all in-memory register values.
	 */
	public void clear()
	{
		values.clear();
		types.clear();
	}
	
	
	/**
	 * Validates a register variable name by checking for appropriate characters.
	 */
	public static String validateName(String name)
	{
		if (name == null) return "Variable Name is empty";
		// Trimming makes surrounding spaces legal. Inside the name only letters, digits and '_'
		// pass, and Character.isLetterOrDigit also accepts non-ASCII letters.
		name = name.trim();
		if (name.length() == 0) return "Variable Name is empty";
		if (Character.isDigit(name.charAt(0))) return "Variable Name may not start with a number";
		int len = name.length();
		for (int i = 0; i < len; i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_') {
				return "Invalid character in Variable Name: " + c;
			}
		}
		return null;
	}

	
	/**
	 * Validates a register variable data type.
	 */
	public static String validateDataType(String dataType)
	{
		if (dataType == null) return "Data Type is empty";
		dataType = dataType.trim();
		// Type names are matched ignoring case and surrounding spaces, so " double" is valid.
		String up = dataType.toUpperCase();
		if (!up.equals(TYPE_STRING) &&
				!up.equals(TYPE_INTEGER) &&
				!up.equals(TYPE_DOUBLE) &&
				!up.equals(TYPE_BOOL))
			return "Invalid data type: " + dataType;
		return null;
	}
	
	/**
	 * Gets a set of register variable names, using the optional search pattern to filter the variables returned
	 */
	public List<String> listNames(String search)
	{
		List<String> list = new ArrayList<String>();
		if (search == null) {
			for (String name : values.keySet()) {
				list.add(name);
			}
		}
		else {
			if (NitroCellUtilities.isPattern(search)) {
				if (getValue(search) != null) {
					list.add(search);
				}
			}
			// The search is upper-cased to match the normalized keys, turned into a regular
			// expression, and must match a whole key.
			String renamePattern = NitroCellUtilities.transformPattern(search.toUpperCase().trim());
			Pattern pattern = Pattern.compile(renamePattern);
			for (String name : values.keySet()) {
				if (pattern.matcher(name).matches()) {
					list.add(name);
				}
			}
		}
		// Callers get null, not an empty list, when nothing matches.
		if (list.size() == 0) return null;
		return list;
	}
	
	/**
	 * Returns the number of items in the register
	 */
	public int size()
	{
		return values.size();
	}
	
	
	/**
	 * Gets a set of all the variables stored in the register. <B>WARNING:</B> No object locking occurs when using this method,
	 * so multiple threads updating the register need to lock the actual object held by this Register class.
	 */
	public Set<String> keySet()
	{
		if (values == null) return null;
		// This is the map's live key view, so removing from it removes register entries.
		return values.keySet();
	}
	

	/**
	 * Report all values
	 */
	public void report()
	{
		System.out.println("=============================");
		for (String name : values.keySet()) {
			// values.get(name) is never null here, since nulls are stored as the sentinel.
			System.out.println(name + " = " + values.get(name) + "  type: " + types.get(name) + "   " + values.get(name).getClass().getName());
		}
	}
	
	/**
	 * Converts the input value to an int data type.
	 */
	public static int getIntValue(Object value) throws NumberFormatException, IOException
	{
		if (value instanceof Integer)
			return ((Integer)value).intValue();
		if (value instanceof Short)
			return ((Short)value).intValue();
		if (value instanceof Long)
			return ((Long)value).intValue();
		// Double and Float are truncated toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
		if (value instanceof Double)
			return ((Double)value).intValue();
		if (value instanceof Float)
			return ((Float)value).intValue();
		String val;
		if (value instanceof byte[]) {
			// Byte arrays are decoded with the platform default charset.
			val = new String((byte[])value);
		}
		else {
			val = value.toString();
		}
		// For example "12.0" becomes "12" before parsing.
		if (val.endsWith(".0")) {
			val = val.substring(0, val.length()-2);
		}
		// This throws ArithmeticException for a fractional or out-of-int-range value (for example
		// "1.5" or "3000000000") and NumberFormatException for non-numeric text.
		return new BigDecimal(val).intValueExact();
	}
	
	/**
	 * Converts the input value to a double data type.
	 */
	public static double getDoubleValue(Object value) throws NumberFormatException, IOException
	{
		if (value instanceof Integer)
			return ((Integer)value).doubleValue();
		if (value instanceof Short)
			return ((Short)value).doubleValue();
		if (value instanceof Long)
			return ((Long)value).doubleValue();
		if (value instanceof Double)
			return ((Double)value).doubleValue();
		if (value instanceof Float)
			return ((Float)value).doubleValue();
		String val;
		if (value instanceof byte[]) {
			val = new String((byte[])value);
		}
		else {
			val = value.toString();
		}
		return Double.valueOf(val);
	}
	
	/**
	 * Converts the input value to a boolean data type.
	 */
	public static boolean getBooleanValue(Object value) throws NumberFormatException, IOException
	{
		if (value instanceof Boolean)
			return ((Boolean)value).booleanValue();
		String val;
		if (value instanceof byte[]) {
			val = new String((byte[])value);
		}
		else {
			val = value.toString();
		}
		// "1" and "1.0" must match exactly. y, yes, true and on match ignoring case. Anything
		// else, including "0", " yes" and "2", is false.
		if (val.equals("1") || val.equals("1.0") || val.equalsIgnoreCase("y") || val.equalsIgnoreCase("yes") ||
				val.equalsIgnoreCase("true") || val.equalsIgnoreCase("on"))
			return true;
		return false;
	}
	
	/**
	 * Converts the input value to a String data type.
	 */
	public static String getStringValue(Object value) throws IOException
	{
		String val;
		if (value instanceof byte[]) {
			val = new String((byte[])value);
		}
		else {
			val = value.toString();
		}
		return val;
	}	
}
