/*
 * Works in two passes. getTokens scans the text one character at a time into typed tokens with
 * their offsets. getElements then turns the tokens into elements by trying each kind's qualifies
 * in a fixed order, and groups those elements into logic expressions. getCypherElements sets up
 * the Cypher dialect through static calls before running the same build, so the settings are in
 * place while the elements qualify.
 */
package com.zalsafen.nitro.common.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a rule or query text into tokens, and builds parse elements from the tokens.
 * <p>
 * Tokens: names (letters, digits and _), numbers (2, 2.5, 1e3), quoted strings (a quote token,
 * the text, a quote token), $symbols, and operators: the two-character compares
 * (&lt;= &gt;= &lt;&gt; != == =~ ~=) and any other single character. Blanks separate tokens
 * and are not kept; positions are offsets in the text.
 * <p>
 * Elements: the tokens become expressions, term lists and operators, which are then grouped into
 * logic expressions. Elements that do not form a logic expression stay in the list as they are.
 */
public class NitroTokenizer {
	private static final String[] twoCharOps = { "<=", ">=", "<>", "!=", "==", "=~", "~=" };

	/**
	 * The Cypher functions, built on first use: CypherFunctions makes tokenizers of its own, so a
	 * tokenizer must not build it when it is constructed.
	 */
	private static CypherFunctions cypherFunctions = null;

	public List<NitroToken> getTokens(String text) {
		List<NitroToken> tokens = new ArrayList<NitroToken>();
		int len = text.length();
		int ii = 0;
		while (ii < len) {
			char c = text.charAt(ii);
			int start = ii;
			if (Character.isWhitespace(c)) {
				ii++;
			} else if (Character.isLetter(c) || c == '_') {
				ii = nameEnd(text, ii);
				tokens.add(token(NitroToken.TYPE_NAME, text, start, ii));
			} else if (Character.isDigit(c)) {
				ii = digitsEnd(text, ii);
				// A fraction needs a digit after the point: 2.5 is one number, while in "2." the
				// point is left as an operator token.
				if (ii + 1 < len && text.charAt(ii) == '.' && Character.isDigit(text.charAt(ii + 1)))
					ii = digitsEnd(text, ii + 1);
				// Trace for 1e3: the digits end at 1, the e is followed by 3, so the token runs to
				// 3. In 1ex no digit follows the e, so 1 is the number and ex becomes a name.
				if (ii + 1 < len && (text.charAt(ii) == 'e' || text.charAt(ii) == 'E')) {
					int exp = ii + 1;
					if (exp + 1 < len && (text.charAt(exp) == '+' || text.charAt(exp) == '-'))
						exp++;
					if (Character.isDigit(text.charAt(exp)))
						ii = digitsEnd(text, exp);
				}
				tokens.add(token(NitroToken.TYPE_NUMBER, text, start, ii));
			} else if (c == '$' && ii + 1 < len && nameEnd(text, ii + 1) > ii + 1) {
				ii = nameEnd(text, ii + 1);
				tokens.add(token(NitroToken.TYPE_SYMBOL, text, start, ii));
			} else if (c == '"' || c == '\'') {
				// Example: 'ab' gives a quote token at 0, a string token ab at 1 with length 2,
				// and a quote token at 3. An empty string still yields a string token of length 0.
				tokens.add(token(NitroToken.TYPE_QUOTE, text, ii, ii + 1));
				ii++;
				int textStart = ii;
				while (ii < len && text.charAt(ii) != c) {
					// a backslash keeps the next character in the string
					if (text.charAt(ii) == '\\')
						ii++;
					ii++;
				}
				// A backslash as the last character steps ii to len + 1, so ii is pulled back
				// before the substring.
				if (ii > len)
					ii = len;
				tokens.add(token(NitroToken.TYPE_STRING, text, textStart, ii));
				// An unterminated string ends at the end of the text with no closing quote token.
				if (ii < len) {
					tokens.add(token(NitroToken.TYPE_QUOTE, text, ii, ii + 1));
					ii++;
				}
			} else {
				ii++;
				// Two characters are joined only when they form one of twoCharOps, so <= is one
				// token but => is two.
				if (ii < len && arrayContains(twoCharOps, text.substring(start, ii + 1)))
					ii++;
				tokens.add(token(NitroToken.TYPE_OPERATOR, text, start, ii));
			}
		}
		return tokens;
	}

	private static NitroToken token(int type, String text, int start, int end) {
		return new NitroToken(type, text.substring(start, end), start, end - start);
	}

	private static int nameEnd(String text, int ii) {
		while (ii < text.length() && (Character.isLetterOrDigit(text.charAt(ii)) || text.charAt(ii) == '_'))
			ii++;
		return ii;
	}

	private static int digitsEnd(String text, int ii) {
		while (ii < text.length() && Character.isDigit(text.charAt(ii)))
			ii++;
		return ii;
	}

	/**
	 * An exact, case-sensitive match, unlike BaseParseElement.arrayContains.
	 */
	private static boolean arrayContains(String[] arr, String s) {
		for (String one : arr) {
			if (one.equals(s))
				return true;
		}
		return false;
	}

	public List<BaseParseElement> getElements(List<NitroToken> tokens) {
		return getElements(tokens, 0);
	}

	/**
	 * Builds the elements of the tokens from start to the end. The caller's list is not changed.
	 */
	public List<BaseParseElement> getElements(List<NitroToken> tokens, int start) {
		List<NitroToken> rest = new ArrayList<NitroToken>();
		if (tokens != null && start < tokens.size())
			rest.addAll(tokens.subList(start, tokens.size()));

		List<BaseParseElement> items = new ArrayList<BaseParseElement>();
		// Each pass must remove at least one token from rest, or the loop never ends. The kinds
		// are tried in this order, so an expression wins over a term list or a lone operator.
		while (rest.size() > 0) {
			if (Expression.qualifies(rest) > 0)
				items.add(Expression.create(rest, 0, null));
			else if (TermList.qualifies(rest) > 0)
				items.add(TermList.create(rest, 0, null));
			else if (ParenOperator.qualifies(rest) > 0)
				items.add(ParenOperator.create(rest));
			else if (OperElement.qualifies(rest) > 0)
				items.add(OperElement.create(rest));
			else if (BraceOperator.qualifies(rest) > 0)
				items.add(BraceOperator.create(rest));
			else if (BracketOperator.qualifies(rest) > 0)
				items.add(BracketOperator.create(rest));
			else
				items.add(OperElement.create(rest));
		}

		List<BaseParseElement> elements = new ArrayList<BaseParseElement>();
		// Elements that do not start a logic expression are moved over one at a time, so a later
		// part of the list can still be grouped.
		while (items.size() > 0) {
			if (LogicExpression.qualifies(items) > 0)
				elements.add(LogicExpression.create(items, 0));
			else
				elements.add(items.remove(0));
		}
		return elements;
	}

	/**
	 * Builds the elements in the Cypher dialect: = and &lt;&gt; (or !=) compare, =~ matches a
	 * regular expression, and the Cypher functions, filter(x in list where ...) among them, are
	 * known.
	 */
	public List<BaseParseElement> getCypherElements(List<NitroToken> tokens) {
		CompareOperator.setEqual(CompareOperator.equalSingle);
		CompareOperator.setNotEqualList(new String[] { CompareOperator.notEqualBrackets, CompareOperator.notEqualBang });
		CompareOperator.setRegexp("=~");
		if (cypherFunctions == null)
			cypherFunctions = new CypherFunctions();
		FunctionExpression.setValidFunctions(cypherFunctions);
		SpecialArgs.setTokenizer(this);
		return getElements(tokens);
	}
}
