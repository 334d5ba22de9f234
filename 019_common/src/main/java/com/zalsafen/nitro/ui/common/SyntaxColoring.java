/*
 * Holds the in-memory style for ten syntax categories, one field each, addressed by the same ids 1
 * to 10 that SyntaxColorSettings maps to names. The constructor fills every field from the style
 * file through SyntaxColorSettings and uses a built-in default for each category the file lacks.
 * getStyle, setStyle and the setters change only these fields; save copies all ten back into the
 * settings object and writes the style file.
 */
package com.zalsafen.nitro.ui.common;

import com.zalsafen.nitro.common.NitroUtilities;
import com.zalsafen.nitro.common.parse.SyntaxCategory;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

/**
 * Manages syntax coloring styles.
 *
 */
public class SyntaxColoring extends SyntaxCategory {
	
	/** The "white" color. This color is used as the default background color */
	public static final RGB white=new RGB(255,255,255);
	/**
	 * Public for callers; of these, only indianred1, darkgreen, steelBlue4, yellow, orange,
	 * darkred and white appear in the defaults below.
	 */
	public static final RGB black=new RGB(0,0,0);
	
	public static final RGB indianred=new RGB(205, 92, 92);
	public static final RGB indianred1=new RGB(255, 106, 106);
	public static final RGB indianred2=new RGB(255, 196, 196);
	public static final RGB orange=new RGB(255, 165, 0);
	public static final RGB orange1=new RGB(255, 221, 157);
	public static final RGB yellow=new RGB(255, 255, 0);
	public static final RGB palegreen1=new RGB( 154, 255, 154 ); 
	public static final RGB steelBlue4=new RGB( 54, 100, 139 ); //Color for Brackets, Compares, Math, Logic
	public static final RGB cyan=new RGB( 0, 255, 255 );
	public static final RGB babyblue=new RGB( 136, 210, 242);
	public static final RGB grey90=new RGB( 229, 229, 229 );
	public static final RGB slateGray1=new RGB( 198, 226, 255 );
	public static final RGB red=new RGB( 255, 0, 0 );
	public static final RGB darkred = new RGB(213, 0, 0);
	public static final RGB magenta4 = new RGB( 139, 0, 139 );
	public static final RGB green=new RGB(0, 255, 0);
	public static final RGB darkgreen=new RGB(0, 145, 0);
	public static final RGB blue=new RGB(0, 0, 255);
	public static final RGB darkblue=new RGB(0, 0, 168);
	
	/**
	 * Single shared instances: the fields below are set to these same objects, not copies, and
	 * getDefaultStyle returns them too.
	 */
	private static final FormatStyle defaultObjectStyle=new FormatStyle(SWT.BOLD, indianred1, white);
	private static final FormatStyle defaultPropertyStyle=new FormatStyle(SWT.BOLD, darkgreen, white);
	private static final FormatStyle defaultBracesStyle=new FormatStyle(SWT.BOLD, steelBlue4, white);
	private static final FormatStyle defaultCompareStyle=new FormatStyle(SWT.BOLD, steelBlue4, white);
	private static final FormatStyle defaultMathStyle=new FormatStyle(SWT.BOLD, steelBlue4, white);
	private static final FormatStyle defaultLogicStyle=new FormatStyle(SWT.BOLD, steelBlue4, white);
	private static final FormatStyle defaultQuotesStyle=new FormatStyle(SWT.BOLD, yellow, white);
	private static final FormatStyle defaultNumberStyle=new FormatStyle(SWT.ITALIC, orange, white);
	private static final FormatStyle defaultStringStyle=new FormatStyle(SWT.ITALIC, orange, white);
	private static final FormatStyle defaultFunctionStyle=new FormatStyle(SWT.BOLD, darkred, white);

	/** The colour used to show objects */
	private FormatStyle objectColor;

	/** The colour used to show property names */
	private FormatStyle propertyColor;

	/** The colour used to show braces and brackets */
	private FormatStyle bracesColor;

	/** The colour used to show comparisons */
	private FormatStyle compareColor;

	/** The colour used to show math operators */
	private FormatStyle mathColor;
	
	/** The colour used to show logic operators */
	private FormatStyle logicColor;

	/** The colour used to show quotes */
	private FormatStyle quotesColor;

	/** The colour used to show functions*/
	private FormatStyle functionColor;
	
	/** The colour used to show numbers */
	private FormatStyle numberColor;

	/** The colour used to show strings */
	private FormatStyle stringColor;
	
	/**
	 * Stays null if load throws; save then creates a fresh instance.
	 */
	SyntaxColorSettings settings;
	
	public SyntaxColoring()
	{
		// Null when the style file location cannot be found, in which case load returns empty
		// settings and every category gets its default.
		File settingsFile=null;
		try
		{
			settingsFile=NitroUtilities.getStyleFile();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		
		try
		{
			settings=SyntaxColorSettings.load(settingsFile);
			
			// Each id must match the field used for it in getStyle, setStyle and save, for example
			// 10 for functionColor and 8 for stringColor, or a loaded style lands in the wrong
			// category.
			objectColor=settings.getStyle(1);
			if (objectColor==null)
				objectColor=defaultObjectStyle;

			propertyColor=settings.getStyle(2);
			if (propertyColor==null)
				propertyColor=defaultPropertyStyle;
			
			bracesColor=settings.getStyle(3);
			if (bracesColor==null)
				bracesColor=defaultBracesStyle;
			
			compareColor=settings.getStyle(4);
			if (compareColor==null)
				compareColor=defaultCompareStyle;
			
			mathColor=settings.getStyle(5);
			if (mathColor==null)
				mathColor=defaultMathStyle;
			
			logicColor=settings.getStyle(6);
			if (logicColor==null)
				logicColor=defaultLogicStyle;
			
			quotesColor=settings.getStyle(7);
			if (quotesColor==null)
				quotesColor=defaultQuotesStyle;
			
			functionColor=settings.getStyle(10);
			if (functionColor==null)
				functionColor=defaultFunctionStyle;
			
			numberColor=settings.getStyle(9);
			if (numberColor==null)
				numberColor=defaultNumberStyle;
			
			stringColor=settings.getStyle(8);
			if (stringColor==null)
				stringColor=defaultStringStyle;
		}
		catch (Exception e)
		{
			// An exception from load skips every fallback, so all ten fields keep their initial
			// null and getStyle returns null for each id.
			NitroUiUtilities.errorStatic("Error reading style settings", "Error reading style settings: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * A null field removes its category from the settings map, so that category's keys in the file
	 * are kept rather than cleared.
	 */
	public void save()
	{
		if (settings==null)
			settings=new SyntaxColorSettings();
		
		settings.setStyle(1, objectColor);
		settings.setStyle(2, propertyColor);
		settings.setStyle(3, bracesColor);
		settings.setStyle(4, compareColor);
		settings.setStyle(5, mathColor);
		settings.setStyle(6, logicColor);
		settings.setStyle(7, quotesColor);
		settings.setStyle(10, functionColor);
		settings.setStyle(9, numberColor);
		settings.setStyle(8, stringColor);

		try
		{
			// The file location is resolved again here; any failure, including resolving it, goes
			// to NitroUiUtilities.errorStatic and is printed, and nothing is rethrown.
			settings.save(NitroUtilities.getStyleFile());
		}
		catch (Exception e)
		{
			NitroUiUtilities.errorStatic("Error saving style settings", "Error saving style settings: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * After a successful construction each id 1 to 10 maps to its loaded or default style; any
	 * other id gives null.
	 */
	public FormatStyle getStyle(int category)
	{
		FormatStyle result=null;

		switch(category)
		{
		case 1:
			result=objectColor;
			break;
			
		case 2:
			result=propertyColor;
			break;
			
		case 10:
			result=functionColor;
			break;
			
		case 3:
			result=bracesColor;
			break;
			
		case 5:
			result=mathColor;
			break;

		case 6:
			result=logicColor;
			break;

		case 7:
			result=quotesColor;
			break;
			
		case 9:
			result=numberColor;
			break;
			
		case 4:
			result=compareColor;
			break;
			
		case 8:
			result=stringColor;
			break;
		}
		return result;
	}
	
	/**
	 * Ignores what was loaded, so setStyle(id, getDefaultStyle(id)) puts a category back to its
	 * built-in style; the shared default instance itself is returned.
	 */
	public FormatStyle getDefaultStyle(int category)
	{
		FormatStyle result=null;
		
		switch(category)
		{
		case 1:
			result=defaultObjectStyle;
			break;
			
		case 2:
			result=defaultPropertyStyle;
			break;
			
		case 10:
			result=defaultFunctionStyle;
			break;
			
		case 3:
			result=defaultBracesStyle;
			break;
			
		case 5:
			result=defaultMathStyle;
			break;

		case 6:
			result=defaultLogicStyle;
			break;

		case 7:
			result=defaultQuotesStyle;
			break;
			
		case 9:
			result=defaultNumberStyle;
			break;
			
		case 4:
			result=defaultCompareStyle;
			break;
			
		case 8:
			result=defaultStringStyle;
			break;
		}
		return result;
	}
	
	/**
	 * Changes only the in-memory field. Unknown ids are ignored, and null is stored as is, which
	 * makes save drop the category from the settings map.
	 */
	public void setStyle(int category, FormatStyle style)
	{
		switch(category)
		{
		case 1:
			objectColor=style;
			break;
			
		case 2:
			propertyColor=style;
			break;
			
		case 3:
			bracesColor=style;
			break;
		
		case 4:
			compareColor=style;
			break;
			
		case 5:
			mathColor=style;
			break;
			
		case 6:
			logicColor=style;
			break;
			
		case 7:
			quotesColor=style;
			break;
			
		case 9:
			numberColor=style;
			break;
			
		case 8:
			stringColor=style;
			break;
			
		case 10:
			functionColor=style;
			break;
		}
	}
	
	/**
	 * Like setStyle, these accessors store and return the given objects directly; changes reach
	 * the file only through save.
	 */
	public FormatStyle getObjectColor() {
		return objectColor;
	}
	public void setObjectColor(FormatStyle objectColor) {
		this.objectColor = objectColor;
	}
	public FormatStyle getPropertyColor() {
		return propertyColor;
	}
	public void setPropertyColor(FormatStyle propertyColor) {
		this.propertyColor = propertyColor;
	}
	public FormatStyle getBracesColor() {
		return bracesColor;
	}
	public void setBracesColor(FormatStyle bracesColor) {
		this.bracesColor = bracesColor;
	}
	public FormatStyle getCompareColor() {
		return compareColor;
	}
	public void setCompareColor(FormatStyle compareColor) {
		this.compareColor = compareColor;
	}
	public FormatStyle getMathColor() {
		return mathColor;
	}
	public void setMathColor(FormatStyle mathColor) {
		this.mathColor = mathColor;
	}
	public FormatStyle getLogicColor() {
		return logicColor;
	}
	public void setLogicColor(FormatStyle logicColor) {
		this.logicColor = logicColor;
	}
	public FormatStyle getQuotesColor() {
		return quotesColor;
	}
	public void setQuotesColor(FormatStyle quotesColor) {
		this.quotesColor = quotesColor;
	}
	public FormatStyle getStringColor() {
		return stringColor;
	}
	public void setStringColor(FormatStyle stringColor) {
		this.stringColor = stringColor;
	}
	public FormatStyle getFunctionColor() {
		return functionColor;
	}
	public void setFunctionColor(FormatStyle functionColor) {
		this.functionColor = functionColor;
	}
	public FormatStyle getNumberColor() {
		return numberColor;
	}
	public void setNumberColor(FormatStyle numberColor) {
		this.numberColor = numberColor;
	}
}
