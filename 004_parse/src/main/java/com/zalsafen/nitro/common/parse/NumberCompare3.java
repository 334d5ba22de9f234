/*
 * Compares two boxed numbers of possibly different types (Short, Integer, Long, Float, Double) and
 * returns -1, 0 or 1. compareNumbers picks a handler by the first argument's type. That handler
 * picks a branch by the second argument's type, rebuilds the narrower value in the wider type by
 * parsing its toString text, and passes both to one of the same-type comparators at the end. Any
 * other Number type on either side throws Exception. Every method is static and no state is kept.
 */
package com.zalsafen.nitro.common.parse;

public class NumberCompare3 {
	/**
	 * Example: Short 5 against Long 7 goes to compareShortNumber, which rebuilds 5 as a Long and
	 * returns compareLongs(5, 7) = -1. A null first argument matches no branch, so it fails on
	 * getClass() with a NullPointerException.
	 */
	public static int compareNumbers(Number item1, Number item2)
			throws Exception {
		if (item1 instanceof Short) return compareShortNumber((Short)item1, item2);
		if (item1 instanceof Integer) return compareIntegerNumber((Integer)item1, item2);
		if (item1 instanceof Long) return compareLongNumber((Long)item1, item2);
		if (item1 instanceof Float) return compareFloatNumber((Float)item1, item2);
		if (item1 instanceof Double) return compareDoubleNumber((Double)item1, item2);
		throw new Exception("Invalid numeric type for comparison: " + item1.getClass().getName());
	}

	/**
	 * Short is the narrowest type, so item1 is always converted up to item2's type; only the
	 * Short-Short case compares shorts directly.
	 */
	public static int compareShortNumber(Short item1, Number item2)
			throws Exception {
		if (item2 instanceof Short) return compareShorts((Short)item1, (Short)item2);
		if (item2 instanceof Integer) return compareIntegers(new Integer(item1.toString()), (Integer)item2);
		if (item2 instanceof Long) return compareLongs(new Long(item1.toString()), (Long)item2);
		if (item2 instanceof Float) return compareFloats(new Float(item1.toString()), (Float)item2);
		if (item2 instanceof Double) return compareDoubles(new Double(item1.toString()), (Double)item2);
		throw new Exception("Invalid numeric type for comparison: " + item2.getClass().getName());
	}

	/**
	 * The Integer widens item2 when item2 is a Short, and is itself rebuilt as a Long, Float or
	 * Double when item2 is one of those.
	 */
	public static int compareIntegerNumber(Integer item1, Number item2)
			throws Exception {
		if (item2 instanceof Short) return compareIntegers(item1, new Integer(item2.toString()));
		if (item2 instanceof Integer) return compareIntegers(item1, (Integer)item2);
		if (item2 instanceof Long) return compareLongs(new Long(item1.toString()), (Long)item2);
		if (item2 instanceof Float) return compareFloats(new Float(item1.toString()), (Float)item2);
		if (item2 instanceof Double) return compareDoubles(new Double(item1.toString()), (Double)item2);
		throw new Exception("Invalid numeric type for comparison: " + item2.getClass().getName());
	}

	/**
	 * A Long absorbs Short and Integer values but is rebuilt as a Float or Double when item2 is
	 * floating point.
	 */
	public static int compareLongNumber(Long item1, Number item2)
			throws Exception {
		if (item2 instanceof Short) return compareLongs(item1, new Long(item2.toString()));
		if (item2 instanceof Integer) return compareLongs(item1, new Long(item2.toString()));
		if (item2 instanceof Long) return compareLongs(item1, (Long)item2);
		if (item2 instanceof Float) return compareFloats(new Float(item1.toString()), (Float)item2);
		if (item2 instanceof Double) return compareDoubles(new Double(item1.toString()), (Double)item2);
		throw new Exception("Invalid numeric type for comparison: " + item2.getClass().getName());
	}

	public static int compareFloatNumber(Float item1, Number item2)
			throws Exception {
		if (item2 instanceof Short) return compareFloats(item1, new Float(item2.toString()));
		if (item2 instanceof Integer) return compareFloats(item1, new Float(item2.toString()));
		if (item2 instanceof Long) return compareFloats(item1, new Float(item2.toString()));
		if (item2 instanceof Float) return compareFloats(item1, (Float)item2);
		// The Float passes through its decimal text, so Float 0.1f against Double 0.1 yields 0,
		// because "0.1" parses to the same double.
		if (item2 instanceof Double) return compareDoubles(new Double(item1.toString()), (Double)item2);
		throw new Exception("Invalid numeric type for comparison: " + item2.getClass().getName());
	}

	/**
	 * Double is the widest type here, so every accepted item2 is converted to Double before
	 * comparing.
	 */
	public static int compareDoubleNumber(Double item1, Number item2)
			throws Exception {
		if (item2 instanceof Short) return compareDoubles(item1, new Double(item2.toString()));
		if (item2 instanceof Integer) return compareDoubles(item1, new Double(item2.toString()));
		if (item2 instanceof Long) return compareDoubles(item1, new Double(item2.toString()));
		if (item2 instanceof Float) return compareDoubles(item1, new Double(item2.toString()));
		if (item2 instanceof Double) return compareDoubles(item1, (Double)item2);
		throw new Exception("Invalid numeric type for comparison: " + item2.getClass().getName());
	}

	/**
	 * Each same-type comparator unboxes both values and returns 0 when they are equal, -1 when
	 * item1 is smaller and 1 otherwise; a null argument fails on unboxing.
	 */
	public static int compareShorts(Short item1, Short item2) throws Exception {
		if (item1.shortValue() == item2.shortValue()) return 0;
		if (item1.shortValue() < item2.shortValue()) return -1;
		return 1;
	}

	public static int compareIntegers(Integer item1, Integer item2) throws Exception {
		if (item1.intValue() == item2.intValue()) return 0;
		if (item1.intValue() < item2.intValue()) return -1;
		return 1;
	}

	public static int compareLongs(Long item1, Long item2) throws Exception {
		if (item1.longValue() == item2.longValue()) return 0;
		if (item1.longValue() < item2.longValue()) return -1;
		return 1;
	}

	public static int compareFloats(Float item1, Float item2) throws Exception {
		if (item1.floatValue() == item2.floatValue()) return 0;
		if (item1.floatValue() < item2.floatValue()) return -1;
		return 1;
	}

	public static int compareDoubles(Double item1, Double item2) throws Exception {
		if (item1.doubleValue() == item2.doubleValue()) return 0;
		if (item1.doubleValue() < item2.doubleValue()) return -1;
		return 1;
	}
}
