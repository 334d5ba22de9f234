/*
 * Builds the list of function definitions that the parser can look up, filled once in the
 * constructor with FunctionSpec entries plus three spec subclasses from the neo4j package. Each
 * FunctionSpec is given a name, an int and an int array, or null for the array, and those values
 * are kept exactly as written here. Because the class extends ArrayList, entries stay in insertion
 * order until sort() is called, which reorders them in place by name.
 */
package com.zalsafen.nitro.common.parse;

import com.zalsafen.nitro.common.parse.neo4j.NQIntersectFunctionSpec;
import com.zalsafen.nitro.common.parse.neo4j.NQIntersectValsFunctionSpec;
import com.zalsafen.nitro.common.parse.neo4j.NeoFilterFunctionSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CypherFunctions extends ArrayList<FunctionSpec> {
	/**
	 * ArrayList is Serializable, so this subclass declares its own version id.
	 */
	private static final long serialVersionUID = 1L;
	
	public CypherFunctions() {
		// Order of these calls sets list order until sort(); adding a duplicate name would keep
		// both entries, since nothing here checks for repeats.
		add(new FunctionSpec("coalesce",1,new int[] { 1,1 }));
		add(new FunctionSpec("timestamp",3,null));
		add(new FunctionSpec("toInt",3,new int[] { 1 }));
		add(new FunctionSpec("toFloat",3,new int[] { 1 }));
		add(new FunctionSpec("length",3,new int[] { 1 }));
		add(new FunctionSpec("str",2,new int[] { 1 }));
		add(new FunctionSpec("replace",2,new int[] { 2,2,2 }));
		add(new FunctionSpec("substring",2,new int[] { 2,3,3 }));
		add(new FunctionSpec("left",2,new int[] { 2,3 }));
		add(new FunctionSpec("right",2,new int[] { 2,3 }));
		add(new FunctionSpec("trim",2,new int[] { 2 }));
		add(new FunctionSpec("ltrim",2,new int[] { 2 }));
		add(new FunctionSpec("rtrim",2,new int[] { 2 }));
		add(new FunctionSpec("upper",2,new int[] { 2 }));
		add(new FunctionSpec("lower",2,new int[] { 2 }));
		add(new FunctionSpec("split",2,new int[] { 2,2 }));
		add(new FunctionSpec("has",4,new int[] { 6 }));
		add(new FunctionSpec("head",1,new int[] { 5 }));
		add(new FunctionSpec("last",1,new int[] { 5 }));
		add(new FunctionSpec("tail",5,new int[] { 5 }));
		// These three specs come from their own classes rather than the constructor, so their
		// names and arguments are defined there.
		add(new NeoFilterFunctionSpec());
		add(new NQIntersectFunctionSpec());
		add(new NQIntersectValsFunctionSpec());
		add(new FunctionSpec("abs",3,new int[] { 3 }));
		add(new FunctionSpec("rand",3,null));
		add(new FunctionSpec("round",3,new int[] { 3 }));
		add(new FunctionSpec("ceil",3,new int[] { 3 }));
		add(new FunctionSpec("floor",3,new int[] { 3 }));
		add(new FunctionSpec("sqrt",3,new int[] { 3 }));
		add(new FunctionSpec("sign",3,new int[] { 3 }));
		add(new FunctionSpec("sin",3,new int[] { 3 }));
		add(new FunctionSpec("cos",3,new int[] { 3 }));
		add(new FunctionSpec("tan",3,new int[] { 3 }));
		add(new FunctionSpec("cot",3,new int[] { 3 }));
		add(new FunctionSpec("asin",3,new int[] { 3 }));
		add(new FunctionSpec("acos",3,new int[] { 3 }));
		add(new FunctionSpec("atan",3,new int[] { 3 }));
		add(new FunctionSpec("atan2",3,new int[] { 3,3 }));
		add(new FunctionSpec("haversin",3,new int[] { 3 }));
		add(new FunctionSpec("degrees",3,new int[] { 3 }));
		add(new FunctionSpec("radians",3,new int[] { 3 }));
		add(new FunctionSpec("pi",3,null));
		add(new FunctionSpec("log10",3,new int[] { 3 }));
		add(new FunctionSpec("log",3,new int[] { 3 }));
		add(new FunctionSpec("exp",3,new int[] { 3 }));
		add(new FunctionSpec("e",3,null));		
	}
	
	/**
	 * Sorts the list of functions by name.
	 */
	public void sort() {
		// Reorders this same list in place, so any index a caller held from before the sort no
		// longer points at the same entry.
		Collections.sort(this,new Sorter());
	}
	
	private class Sorter implements Comparator<FunctionSpec> {
		@Override
		public int compare(FunctionSpec o1, FunctionSpec o2) {
			// String.compareTo is case-sensitive and compares by character, so a name that is a
			// prefix sorts first, for example "atan" before "atan2", and "tail" before "toInt"
			// because 'a' precedes 'o'.
			return o1.getName().compareTo(o2.getName());
		}
	}

}
