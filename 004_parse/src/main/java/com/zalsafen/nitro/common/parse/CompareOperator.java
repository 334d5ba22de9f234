package com.zalsafen.nitro.common.parse;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds one operator token. The operators "<", ">", "<=", ">=" and "in" are fixed. The equal,
 * not-equal and regexp spellings are static and shared by every instance, so setting them changes
 * parsing and evaluation for all parses.
 */
public class CompareOperator extends BaseParseElement {
	// less than, greater than, less than equal, greater than equal
	// special value IN
	private static final String[] ops = {"<",">","<=",">=","in"};
	// alternative spellings of "not equal"
	public static final String notEqualBrackets = "<>";
	public static final String notEqualBang = "!=";
	public static final String notEqualTilde = "~=";
	// alternative spellings of "equal"
	public static final String equalSingle = "=";
	public static final String equalDouble = "==";
	// the actual operators used are set by the caller
	private static String[] notEqualList = null;
	private static String equal = null;
	private static String regexp = null;
	
	private NitroToken op = null;
	
	public static void setNotEqual(String notEqual) {
		notEqualList = new String[] { notEqual };
	}
	/**
	 * The array is stored as given, not copied, so later changes to it by the caller change which
	 * tokens match.
	 */
	public static void setNotEqualList(String[] notEqualList) {
		CompareOperator.notEqualList = notEqualList;
	}
	public static void setEqual(String equal) {
		CompareOperator.equal = equal;
	}
	public static void setRegexp(String regexp) {
		CompareOperator.regexp = regexp;
	}

	/**
	 * Determines if this is a comparison that takes multiple values.
	 * For example, the "IN" operator takes a list of values to compare against.
	 */
	public boolean isMultiValue() {
		if (op!=null) {
			if (op.value.equalsIgnoreCase("in")) {
				return true;
			} else if (regexp!=null) {
				if (op.value.equalsIgnoreCase(regexp)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static CompareOperator create(List<NitroToken> tokens) {
		// Consumes exactly one token from the head of the list, so the caller must check qualifies
		// first. An empty list throws IndexOutOfBoundsException.
		NitroToken op = tokens.remove(0);
		CompareOperator e = new CompareOperator();
		e.setOp(op);
		return e;
	}
	
	public static int qualifies(List<NitroToken> tokens) {
		return qualifies(tokens,0);
	}
	
    /**
	 * Returns the number of tokens, starting at the specified position,
	 * that qualify as a compare operator, or 0 if they do not.
	 */
	public static int qualifies(List<NitroToken> tokens, int start) {
		// does there exist any tokens?
		if (tokens==null || tokens.size()<=start) {
			return 0;
		}
		// At most one token is ever counted, so the result is always 0 or 1.
		int num = 0;
		
		// is the first token an operator?
		NitroToken opToken = null;
		opToken = tokens.get(start+num);
		boolean isOp = false;
		// The fixed operators match ignoring case, so "IN" and "In" both qualify.
		for (String op : ops) {
			if (op.equalsIgnoreCase(opToken.value)) {
				isOp = true;
				break;
			}
		}
		if (!isOp) {
			// The configured spellings are tried only after the fixed set fails.
			if (arrayContains(notEqualList,opToken.value)) {
				isOp = true;
			} else if (equal!=null && equal.equalsIgnoreCase(opToken.value)) {
				isOp = true;
			} else if (regexp!=null && regexp.equalsIgnoreCase(opToken.value)) {
				isOp = true;
			}
		}
		if (!isOp) {
			return 0;
		} else {
			num++;
		}
		
		return num;
	}
	
	/**
	 * Returns true if the token is qualified to be this type of element.
	 */
	public static boolean qualifies(NitroToken opToken) {
		// Single-token form of the same test; a null token never qualifies.
		if (opToken==null) {
			return false;
		}
		
		boolean isOp = false;
		for (String op : ops) {
			if (op.equalsIgnoreCase(opToken.value)) {
				isOp = true;
				break;
			}
		}
		if (!isOp) {
			if (arrayContains(notEqualList,opToken.value)) {
				isOp = true;
			} else if (equal!=null && equal.equalsIgnoreCase(opToken.value)) {
				isOp = true;
			} else if (regexp!=null && regexp.equalsIgnoreCase(opToken.value)) {
				isOp = true;
			}
		}
		if (!isOp) {
			return false;
		}
		
		return true;
	}

	public String toString() {
		return toString(null);
	}
	
	/**
	 * The formatter is ignored; this returns the raw token text, or the literal "null" when no
	 * operator is set.
	 */
	public String toString(PropertyFormatter formatter) {
		if (op!=null) {
			return op.value;
		}
		return "null";
	}

	public void report(StringBuffer sb, int level) {
		reportHeader(sb,level,"CompareOperator");
		level++;
		if (op!=null) {
			op.report(sb,level);
		}
	}
	
	public void validate(List<String> problems) {
		// no constraints on this object
	}
	
	/**
	 * @return true if the comparison evaluates to true
	 */
	public boolean evaluate(Object left, Object right) throws Exception {
		// no operator, nothing to compare
		if (op==null) {
			return false;
		}

		// compare two numbers against each other
		if (left instanceof Number && right instanceof Number) {
			return evaluate((Number)left,(Number)right);
		}
		
		if (isIn()) {
			if (!(right instanceof List)) {
				throw new Exception("Error evaluating 'in' clause, right side is not a list value");
			}
			boolean found = false;
			List<?> values = (List<?>)right;
			if (left instanceof Number) {
				// Double and Float are compared by doubleValue, so 2.0 matches a list value of 2L.
				if (left instanceof Double || left instanceof Float) {
					double leftVal = ((Number)left).doubleValue();
					for (Object value : values) {
						if (value instanceof Number) {
							if (((Number)value).doubleValue()==leftVal) {
								found = true;
								break;
							}
						} else {
							// The loop stops at the first match, so a non-number placed after a
							// match is never seen.
							throw new Exception("List value contains a non-number: "+value.toString());
						}
					}
				}
				else if (left instanceof Integer || left instanceof Long || left instanceof Short) {
					long leftVal = ((Number)left).longValue();
					for (Object value : values) {
						if (value instanceof Number) {
							if (((Number)value).longValue()==leftVal) {
								found = true;
								break;
							}
						} else {
							throw new Exception("List value contains a non-number: "+value.toString());
						}
					}
				}
			} else {
				// A non-number left side matches only String list entries, by exact case-sensitive
				// equals.
				String leftVal = left.toString();
				for (Object value : values) {
					if (value instanceof String) {
						if (value.toString().equals(leftVal)) {
							found = true;
							break;
						}
					} else {
						throw new Exception("List value contains a non-string: "+value.toString());
					}
				}
			}
			return found;
		}
		
		// The not-equal spellings are checked before equal. Object.equals is used here, so the
		// String "1" and the Integer 1 are not equal.
		if (arrayContains(notEqualList,op.value)) {
			// not equal
			return left.equals(right)==false;
		} else if (equal!=null && equal.equalsIgnoreCase(op.value)) {
			// equal
			return left.equals(right);
		} else if (regexp!=null && regexp.equalsIgnoreCase(op.value)) {
			// regular expression match
			Pattern p = Pattern.compile(right.toString());
			Matcher m = p.matcher(left.toString());
			return m.matches();
		}
		
		// An ordering operator on non-numbers yields false instead of throwing.
		return false;
		
	}
	
	/**
	 * Compares two numbers using the operator.
	 * @throws Exception if the operator is not valid for numbers
	 */
	public boolean evaluate(Number left, Number right) throws Exception {
		// compare two numbers
		int value = NumberCompare3.compareNumbers(left, right);

		if ("<".equalsIgnoreCase(op.value)) {
			// less than
			return value<0;
		} else if (">".equalsIgnoreCase(op.value)) {
			// greater than
			return value>0;
		} else if ("<=".equalsIgnoreCase(op.value)) {
			// less than equal
			return value<=0;
		} else if (">=".equalsIgnoreCase(op.value)) {
			// greater than equal
			return value>=0;
		} else if (arrayContains(notEqualList,op.value)) {
			// not equal
			return value!=0;
		} else if (equal!=null && equal.equalsIgnoreCase(op.value)) {
			// equal
			return value==0;
		}
		
		throw new Exception("Invalid numeric comparison operator: "+op.value);
	}

	public int getStartingPos() {
		return op.pos;
	}
	
	public int getEndingPos() {
		// The end is exclusive: a token at pos 5 with length 2 ends at 7.
		return op.pos+op.length;
	}

	public int updateTreeLevel(int level) {
		int thisLevel = level+1;
		setTreeLevel(thisLevel);
		return thisLevel;
	}

	public boolean isEqual() {
		if (op==null) {
			return false;
		}
		if (equal!=null && equal.equalsIgnoreCase(op.value)) {
			return true;
		}
		return false;
	}

	public boolean isNotEqual() {
		if (op==null) {
			return false;
		}
		if (arrayContains(notEqualList,op.value)) {
			return true;
		}
		return false;
	}
	
	public boolean isRegexp() {
		if (op==null) {
			return false;
		}
		if (regexp!=null && regexp.equalsIgnoreCase(op.value)) {
			return true;
		}
		return false;
	}
	
	public boolean isIn() {
		if (op==null) {
			return false;
		}
		if ("in".equalsIgnoreCase(op.value)) {
			return true;
		}
		return false;
	}
	
	public NitroToken getOp() {
		return op;
	}
	public void setOp(NitroToken op) {
		this.op = op;
		// The operator token is marked for display; passing null throws NullPointerException.
		op.colorCategory = 4;
	}
}
