/*
 * Reads and writes per-category text styles kept as key=value lines, where each key is a category
 * name, a dot and a tag, such as "math.fgd_color". load builds a FormatStyle for each category
 * that has at least one key, and getStyle and setStyle reach the resulting map by numeric id
 * through catMap. save starts from the existing file, or the default style file if that one is
 * missing, overwrites only the keys of styles held in the map, and writes everything back, so keys
 * it does not know survive.
 */
package com.zalsafen.nitro.ui.common;

import com.zalsafen.nitro.common.NitroUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.RGB;

public class SyntaxColorSettings {
	public static final String CAT_NAME_OBJECT="object";
	public static final String CAT_NAME_PROPERTY="property";
	public static final String CAT_NAME_BRACES="braces";
	public static final String CAT_NAME_COMPARE="compare";
	public static final String CAT_NAME_MATH="math";
	public static final String CAT_NAME_LOGIC="logic";
	public static final String CAT_NAME_QUOTES="quotes";
	public static final String CAT_NAME_STRING="string";
	public static final String CAT_NAME_NUMBER="number";
	public static final String CAT_NAME_FUNCTION="function";
	
	public static final String TAG_FONT_STYLE="font_style";
	public static final String TAG_FOREGROUND="fgd_color";
	public static final String TAG_BACKGROUND="bkgd_color";
	public static final String TAG_SIZE="font_size";
	
	private Map<String, FormatStyle> styles;
	
	/**
	 * Shared by all instances; ids 1 to 10 name the only categories load looks for and the only
	 * ids getStyle and setStyle accept.
	 */
	private static Map<Integer, String> catMap=new HashMap<Integer, String>();
	
	// maps the syntax category ids to the names used in the settings file
	static
	{
		catMap.put(1, CAT_NAME_OBJECT);
		catMap.put(2, CAT_NAME_PROPERTY);
		catMap.put(3, CAT_NAME_BRACES);
		catMap.put(4, CAT_NAME_COMPARE);
		catMap.put(5, CAT_NAME_MATH);
		catMap.put(6, CAT_NAME_LOGIC);
		catMap.put(7, CAT_NAME_QUOTES);
		catMap.put(8, CAT_NAME_STRING);
		catMap.put(9, CAT_NAME_NUMBER);
		catMap.put(10, CAT_NAME_FUNCTION);
	}
	
	/**
	 * A null, unopenable or empty file still yields an instance with an empty, non-null map, so
	 * callers fall back to their own defaults.
	 */
	public static SyntaxColorSettings load(File settingsFile) throws IOException
	{
		SyntaxColorSettings result=new SyntaxColorSettings();
		Map<String, FormatStyle> styles=new HashMap<String, FormatStyle>();
		result.setStyles(styles);
				
		if (settingsFile!=null)
		{		
			Map<String, String> data=readSettingsFile(settingsFile);
			
			if (data!=null)
			{
				for (String catName : catMap.values())
				{
					FormatStyle style=getStyleSetting(data, catName);
					if (style!=null)
					{
						styles.put(catName, style);
					}
					
				}
			}
		}
		
		return result;
	}
	
	private static boolean hasCatSetting(Map<String, String> data, String catName)
	{
		if (data==null)
			return false;
		
		String prefix=catName+".";
		
		for (String key : data.keySet())
		{
			if (key.startsWith(prefix))
				return true;
		}
		return false;
	}
	
	private static FormatStyle getStyleSetting(Map<String, String> data, String catName)
	{
		// Skipping categories with no keys keeps them out of the map, so the caller's default
		// applies rather than an all-zero style.
		if (!hasCatSetting(data, catName))
		{
			return null;
		}
		
		// A file holding only "math.font_size=12" gives font style 0, no colours and size 12:
		// missing or unparsable numbers become 0, and missing or malformed colours become null.
		int fontStyle=getIntSetting(data, getFontStyleTag(catName), 0);
		RGB foreground=getColorSetting(data, getForegroundTag(catName));
		RGB background=getColorSetting(data, getBackgroundTag(catName));
		int size=getIntSetting(data, getSizeTag(catName), 0);
		
		FormatStyle result=new FormatStyle(fontStyle, foreground, background);
		result.setFontSize(size);
		return result;
	}
	
	private static int getIntSetting(Map<String, String> data, String key, int defaultValue)
	{
		String temp=data.get(key);
		int result=defaultValue;
		if (temp!=null)
		{
			try
			{
				result=Integer.parseInt(temp);
			}
			catch (Exception e)
			{
				//do nothing if value is bad
			}
		}
		return result;
	}
	
	/**
	 * Needs three integers, so " 255, 0 ,0 " gives (255,0,0). Blank and non-numeric entries are
	 * skipped, and a fourth number overflows the array inside the try, so "1,x,2,,3,4" gives
	 * (1,2,3); fewer than three numbers gives null.
	 */
	private static RGB getColorSetting(Map<String, String> data, String key)
	{
		String value=data.get(key);
		if (value==null)
			return null;
		
		RGB result=null;
		int[] colorValues=new int[3];
		
		int pos=0;
		String[] temp=value.trim().split(",");
		
		for (int i=0; i<temp.length; i++)
		{
			// skip empty entries between commas
			temp[i]=temp[i].trim();
			if (temp[i].length()>0)
			{
				try
				{
					colorValues[pos]=Integer.parseInt(temp[i]);
					pos++;
				}
				catch (Exception e)
				{
					//do nothing if value is bad
				}
			}
		}
		
		if (pos<3)
			return null; // not enough values for RGB
		
		result=new RGB(colorValues[0], colorValues[1], colorValues[2]);
		
		return result;
	}
	
	private static void writeColorSetting(Map<String, String> data, String key, RGB value)
	{
		StringBuffer temp=new StringBuffer();
		temp.append(value.red);
		temp.append(',');
		temp.append(value.green);
		temp.append(',');
		temp.append(value.blue);

		data.put(key, temp.toString());
	}
	
	private static String getFontStyleTag(String catName)
	{
		return catName+"."+TAG_FONT_STYLE;
	}
	
	private static String getForegroundTag(String catName)
	{
		return catName+"."+TAG_FOREGROUND;
	}
	
	private static String getBackgroundTag(String catName)
	{
		return catName+"."+TAG_BACKGROUND;
	}
	
	
	private static String getSizeTag(String catName)
	{
		return catName+"."+TAG_SIZE;
	}
	
	/**
	 * If the target file is missing or empty, the default style file becomes the base; a failure
	 * there is only printed, leaving an empty base. Writing the held styles afterwards lets them
	 * win over either file.
	 */
	public void save(File settingsFile) throws IOException
	{
		Map<String, String> data=readSettingsFile(settingsFile);
		
		if (data==null)
		{
			// no custom styles file was found, check for one in the default location
			try
			{
				File defaultStyleFile=NitroUtilities.getDefaultStyleFile();
				data=readSettingsFile(defaultStyleFile);
				if (data!=null)
					System.out.println("Before saving, getting settings from default file");
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		if (data==null)
			data=new HashMap<String, String>();
		
		writeSettingsData(data);
		
		writeSettingsFile(settingsFile, data);
	}
	
	/**
	 * Only categories present as map keys are touched. Font style and size are always written, a
	 * null colour removes its key, and a category mapped to null loses all four of its keys.
	 */
	protected void writeSettingsData(Map<String, String> data)
	{
		if (this.styles==null || this.styles.size()==0) // there's nothing to do
			return;
		
		for (String catName : styles.keySet())
		{
			FormatStyle style=styles.get(catName);
			if (style!=null)
			{
				data.put(getFontStyleTag(catName), String.valueOf(style.getFontStyle()));
				if (style.getForeground()!=null)
					writeColorSetting(data, getForegroundTag(catName), style.getForeground());
				else
					data.remove(getForegroundTag(catName));
				if (style.getBackground()!=null)
					writeColorSetting(data, getBackgroundTag(catName), style.getBackground());
				else
					data.remove(getBackgroundTag(catName));
				data.put(getSizeTag(catName), String.valueOf(style.getFontSize()));
			}
			else
			{
				data.remove(getFontStyleTag(catName));
				data.remove(getForegroundTag(catName));
				data.remove(getBackgroundTag(catName));
				data.remove(getSizeTag(catName));
			}
		}
	}
	
	/**
	 * Returns null both for an unopenable file and when no line gives a non-empty key and value,
	 * so an empty file counts as missing.
	 */
	protected static Map<String, String> readSettingsFile(File settingsFile) throws IOException
	{
		BufferedReader reader;
		
		try
		{
			reader = new BufferedReader(new FileReader(settingsFile));
		}
		catch (FileNotFoundException fnfe)
		{
			return null;
		}
		
		Map<String, String> result=new HashMap<String, String>();
		
		String line;
		while ((line=reader.readLine())!=null)
		{
			// "a = b=c" splits into "a ", " b" and "c"; the first two are trimmed and the rest
			// rejoined, giving key "a" and value "b=c". split drops trailing empty pieces, so the
			// line "a=" is skipped.
			String[] temp=line.split("=");
			if (temp.length<2)
				continue;
			
			temp[0]=temp[0].trim();
			temp[1]=temp[1].trim();
			
			if (temp.length>2)
			{
				// reconstruct something that was broken up by the split function
				for (int i=2; i<temp.length; i++)
				{
					temp[1]+="="+temp[i];
				}
			}
			
			if (temp[0].length()==0 || temp[1].length()==0)
				continue;

			result.put(temp[0], temp[1]);
		}
		
		reader.close();
		
		return (result.size()>0) ? result : null;
	}
	
	/**
	 * Writes one "key=value" per line in HashMap order, replacing the file's previous content.
	 */
	protected static void writeSettingsFile(File settingsFile, Map<String, String> data) throws IOException
	{
		FileWriter out=new FileWriter(settingsFile);
		
		for (String key : data.keySet())
		{
			out.write(key+"="+data.get(key));
			out.write(NitroUtilities.NEWLINE);
		}
	
		out.flush();
		out.close();
	}
	
	public void setStyles(Map<String, FormatStyle> styles)
	{
		this.styles=styles;
	}
	
	private static String getCatName(int category)
	{
		return catMap.get(category);
	}
	
	/**
	 * Null for an id outside 1 to 10 or for a category with no held style.
	 */
	public FormatStyle getStyle(int category)
	{
		String catName=getCatName(category);
		if (catName==null)
			return null;
		
		return styles.get(catName);
	}
	
	/**
	 * Null removes the category, so a later save leaves that category's keys in the file as they
	 * were.
	 */
	public void setStyle(int category, FormatStyle style)
	{
		String catName=getCatName(category);
		if (catName==null)
			return;
		
		if (style==null)
			styles.remove(catName);
		else
			styles.put(catName, style);
	}
}
