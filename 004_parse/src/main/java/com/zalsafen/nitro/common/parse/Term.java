/*
 * Parses and evaluates one operand. qualifies measures how many tokens would form a term without
 * consuming them, trying an object property first and then the token type. create consumes the
 * same tokens and sets the type before the token, so setToken can colour it. evaluate turns
 * literals into Java values itself and asks a VariableEval for variables, symbols and properties.
 * The collect methods hand the term and its property to the containers that walk the tree.
 */
package com.zalsafen.nitro.common.parse;

import java.util.List;

/**
 * A single operand: a number, a quoted string, true or false, a variable name, a $symbol or an
 * object.property item.
 * 
 * <table border="1">
 * <tr><td>Grammar:<td>[+|-]number | "string" | 'string' | true | false | name | $symbol | object.property
 * <tr><td>Example<td>-2.5
 * <tr><td>Example<td>"BOLT"
 * <tr><td>Example<td>part.mass
 * </table>
 */
public class Term extends BaseParseElement implements PropContainer {
	/**
	 * Term types. They are bit values, so collectTerms can take several of them or'ed together.
	 */
	public static final int TYPE_VARIABLE = 1;
	public static final int TYPE_STRING = 2;
	public static final int TYPE_NUMBER = 4;
	public static final int TYPE_BOOLEAN = 8;
	public static final int TYPE_PROPERTY = 16;
	public static final int TYPE_SYMBOL = 32;

	private static final String TRUE = "true";
	private static final String FALSE = "false";

	/**
	 * One of the TYPE_ bit values above, set by create before any token.
	 */
	private int type;
	private NitroToken sign; // a + or - in front of a number
	private NitroToken lquote;
	private NitroToken token; // the name, number, string text, true/false or symbol
	private NitroToken rquote;
	private ObjectProperty prop;

	/**
	 * Consumes the term's tokens from the head of the list. The caller must check qualifies first:
	 * anything that is not a term is taken as a one-token variable.
	 */
	public static Term create(List<NitroToken> tokens, VariableEval eval) {
		Term term = new Term();
		// The property is tried first, so part.mass becomes one property term rather than the name
		// part.
		if (ObjectProperty.qualifies(tokens) > 0) {
			term.setType(TYPE_PROPERTY);
			term.setProp(ObjectProperty.create(tokens));
			return term;
		}
		NitroToken tok = tokens.get(0);
		if (tok.type == NitroToken.TYPE_QUOTE) {
			term.setType(TYPE_STRING);
			term.setLquote(tokens.remove(0));
			// A lone quote with no string after it leaves token null, and validate reports the
			// term as unbalanced.
			if (tokens.size() > 0 && tokens.get(0).type == NitroToken.TYPE_STRING) {
				term.setToken(tokens.remove(0));
				// An unterminated string has no closing quote; validate reports it.
				if (tokens.size() > 0 && tokens.get(0).type == NitroToken.TYPE_QUOTE)
					term.setRquote(tokens.remove(0));
			}
			return term;
		}
		// Type 3 is the operator type. qualifies lets it through only as a + or - touching a
		// number, so the sign is taken and the number follows it.
		if (tok.type == 3) {
			term.setSign(tokens.remove(0));
			tok = tokens.get(0);
		}
		if (tok.type == NitroToken.TYPE_NUMBER)
			term.setType(TYPE_NUMBER);
		else if (tok.type == NitroToken.TYPE_SYMBOL)
			term.setType(TYPE_SYMBOL);
		else if (TRUE.equalsIgnoreCase(tok.value) || FALSE.equalsIgnoreCase(tok.value))
			term.setType(TYPE_BOOLEAN);
		else
			term.setType(TYPE_VARIABLE);
		term.setToken(tokens.remove(0));
		return term;
	}

	public static int qualifies(List<NitroToken> tokens) {
		return qualifies(tokens, 0);
	}

	/**
	 * Returns the number of tokens, starting at the specified position, that form a term, or 0 if
	 * they do not. The list is not modified. Keywords ("and", "in", "not", "is", "null", ...) and
	 * operators are not terms.
	 */
	public static int qualifies(List<NitroToken> tokens, int start) {
		if (tokens == null || tokens.size() <= start)
			return 0;
		NitroToken tok = tokens.get(start);
		int propLen = ObjectProperty.qualifies(tokens, start);
		if (propLen > 0)
			return propLen;
		switch (tok.type) {
		case NitroToken.TYPE_NAME:
			// Keywords used by other elements are refused, so in a = 1 and b = 2 the "and" is left
			// for the operator.
			if (BooleanOperator.qualifies(tok) || CompareOperator.qualifies(tok) || NotOperator.qualifies(tok)
					|| "is".equalsIgnoreCase(tok.value) || "null".equalsIgnoreCase(tok.value))
				return 0;
			return 1;
		case NitroToken.TYPE_NUMBER:
		case NitroToken.TYPE_SYMBOL:
			return 1;
		case NitroToken.TYPE_QUOTE:
			if (tokens.size() <= start + 1 || tokens.get(start + 1).type != NitroToken.TYPE_STRING)
				return 0;
			// An unterminated string counts as 2 tokens: the quote and its text.
			if (tokens.size() > start + 2 && tokens.get(start + 2).type == NitroToken.TYPE_QUOTE)
				return 3;
			return 2;
		case 3:
			// a sign, directly followed by a number
			if (!"+".equals(tok.value) && !"-".equals(tok.value))
				return 0;
			if (tokens.size() <= start + 1)
				return 0;
			NitroToken num = tokens.get(start + 1);
			// The number must start right where the sign ends: -2 at offsets 0 and 1 gives 2,
			// while "- 2" with a blank gives 0 and leaves the minus as an operator.
			if (num.type != NitroToken.TYPE_NUMBER || num.pos != tok.pos + tok.length)
				return 0;
			return 2;
		}
		return 0;
	}

	public String toString() {
		return toString(null);
	}

	public String toString(PropertyFormatter formatter) {
		// A property term prints only through its property, so the formatter can rewrite it.
		if (prop != null)
			return prop.toString(formatter);
		StringBuffer sb = new StringBuffer();
		if (sign != null)
			sb.append(sign.value);
		if (lquote != null)
			sb.append(lquote.value);
		if (token != null)
			sb.append(token.value);
		if (rquote != null)
			sb.append(rquote.value);
		return sb.toString();
	}

	public void report(StringBuffer sb, int level) {
		reportHeader(sb, level, "Term");
		level++;
		if (sign != null)
			sign.report(sb, level);
		if (lquote != null)
			lquote.report(sb, level);
		if (token != null)
			token.report(sb, level);
		if (rquote != null)
			rquote.report(sb, level);
		if (prop != null)
			prop.report(sb, level);
	}

	public void validate(List<String> problems) {
		// Either gap counts: a quote with no text, or text with no closing quote.
		if (type == TYPE_STRING && (token == null || rquote == null))
			problems.add("Unbalanced quotes: " + toString());
		if (prop != null)
			prop.validate(problems);
	}

	public void collectObjectProperties(List<ObjectProperty> lst) {
		if (lst != null && prop != null)
			lst.add(prop);
	}

	/**
	 * Adds this term when its type is one of the bits in bitOptions, or always when bitOptions is 0.
	 */
	public void collectTerms(List<Term> lst, int bitOptions) {
		if (lst == null)
			return;
		// Example: bitOptions TYPE_STRING | TYPE_NUMBER, which is 6, collects only the literals.
		if (bitOptions == 0 || (bitOptions & type) != 0)
			lst.add(this);
	}

	/**
	 * @return is this a quoted string or a number?
	 */
	public boolean isLiteral() {
		return type == TYPE_STRING || type == TYPE_NUMBER;
	}

	public boolean hasLiterals() {
		return isLiteral();
	}

	/**
	 * @return is this true or false?
	 */
	public boolean isBoolean() {
		return type == TYPE_BOOLEAN;
	}

	/**
	 * Returns a String for a string, an Integer, Long or Double for a number, a Boolean for true
	 * and false, and the value that vareval gives for a variable, symbol or object property.
	 */
	public Object evaluate(VariableEval vareval) throws Exception {
		switch (type) {
		case TYPE_NUMBER:
			// A + sign is dropped and a - goes in front of the digits. -2.5 gives Double -2.5, 42
			// gives Integer 42 and 3000000000 gives a Long. Digits beyond the long range make
			// parseLong throw.
			String num = (sign != null && "-".equals(sign.value) ? "-" : "") + token.value;
			if (num.indexOf('.') >= 0 || num.indexOf('e') >= 0 || num.indexOf('E') >= 0)
				return Double.valueOf(num);
			long lval = Long.parseLong(num);
			if (lval >= Integer.MIN_VALUE && lval <= Integer.MAX_VALUE)
				return Integer.valueOf((int)lval);
			return Long.valueOf(lval);
		case TYPE_STRING:
			return unescape(token == null ? "" : token.value);
		case TYPE_BOOLEAN:
			// Lower-casing makes TRUE evaluate to true.
			return Boolean.valueOf(token.value.toLowerCase());
		}
		// Literal terms return before this point, so they evaluate without a VariableEval. A
		// variable, symbol or property needs one.
		if (vareval == null)
			throw new Exception("No data to evaluate: " + toString());
		if (prop != null)
			return vareval.getValue(prop);
		return vareval.getValue(token.value);
	}

	// a backslash takes the next character as it is; \n and \t are newline and tab
	private static String unescape(String text) {
		StringBuffer sb = new StringBuffer();
		for (int ii = 0; ii < text.length(); ii++) {
			char c = text.charAt(ii);
			// A backslash as the last character is kept as it is. Any other escaped character
			// stands for itself, so it\'s gives it's and \q gives q.
			if (c == '\\' && ii + 1 < text.length()) {
				c = text.charAt(++ii);
				if (c == 'n')
					c = '\n';
				else if (c == 't')
					c = '\t';
			}
			sb.append(c);
		}
		return sb.toString();
	}

	public int getStartingPos() {
		// The start is the earliest of the sign, quotes, token or property, or -1 if none is set.
		MinPoser mp = new MinPoser();
		mp.addMin(sign);
		mp.addMin(lquote);
		mp.addMin(token);
		mp.addMin(rquote);
		mp.addMin(prop);
		return mp.min;
	}

	public int getEndingPos() {
		MaxPoser mp = new MaxPoser();
		mp.addMax(sign);
		mp.addMax(lquote);
		mp.addMax(token);
		mp.addMax(rquote);
		mp.addMax(prop);
		return mp.getMaxEndingPos();
	}

	public int updateTreeLevel(int level) {
		int thisLevel = level + 1;
		setTreeLevel(thisLevel);
		// The property's depth is returned when it is deeper; without a property the term's own
		// level is returned.
		return updateTreeLevel(prop, thisLevel, thisLevel);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the name, number, string text, true/false or symbol token; null for an object property
	 */
	public NitroToken getToken() {
		return token;
	}

	public void setToken(NitroToken token) {
		this.token = token;
		// The colour depends on type, so setType must come first. Boolean, variable and symbol
		// tokens keep their category.
		if (type == TYPE_NUMBER)
			token.colorCategory = SyntaxCategory.CAT_NUMBER;
		else if (type == TYPE_STRING)
			token.colorCategory = SyntaxCategory.CAT_STRING;
	}

	public NitroToken getSign() {
		return sign;
	}

	public void setSign(NitroToken sign) {
		this.sign = sign;
		// A sign takes the number colour, as it is part of the number.
		sign.colorCategory = SyntaxCategory.CAT_NUMBER;
	}

	public NitroToken getLquote() {
		return lquote;
	}

	public void setLquote(NitroToken lquote) {
		this.lquote = lquote;
		lquote.colorCategory = SyntaxCategory.CAT_QUOTES;
	}

	public NitroToken getRquote() {
		return rquote;
	}

	public void setRquote(NitroToken rquote) {
		this.rquote = rquote;
		rquote.colorCategory = SyntaxCategory.CAT_QUOTES;
	}

	public ObjectProperty getProp() {
		return prop;
	}

	public void setProp(ObjectProperty prop) {
		this.prop = prop;
	}
}
