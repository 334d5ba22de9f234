/*
 * Parses and holds a brace- or bracket-delimited list of terms that forms the right side of an
 * "in" test. qualifies measures such a list without touching the tokens, and create then consumes
 * them from the head: first the opening operator, then the terms and commas, then the closing
 * operator. The parsed list is used for text output, reporting, validation and evaluation into a
 * list of values. Property and term collection are passed down to each term, and positions and
 * tree levels are taken over all the children.
 */
package com.zalsafen.nitro.common.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of terms in curly braces or square brackets, the right side of an "in" comparison.
 * 
 * <table border="1">
 * <tr><td>Grammar:<td>{ [Term {, Term}] }
 * <tr><td>Grammar<td>[ [Term {, Term}] ]
 * <tr><td>Example<td>{ 1, 2, 3 }
 * <tr><td>Example<td>{ foo, baz }
 * </table>
 */
public class TermList extends BaseParseElement implements PropContainer, ExpressionContainer {
	private BaseParseElement left; // BraceOperator or BracketOperator
	private List<Term> terms = new ArrayList<Term>();
	/**
	 * Commas are kept only for positions and tree levels; toString writes its own ", " between
	 * terms, so "{1,2}" comes out as "{1, 2}".
	 */
	private List<ListOperator> commas = new ArrayList<ListOperator>();
	/**
	 * Null when create runs out of tokens, or meets a token that is neither a term nor a comma,
	 * before the closing symbol; validate and toString depend on this.
	 */
	private BaseParseElement right;
	/**
	 * Set by create and shifted by updateLevel; it is separate from the tree level that
	 * updateTreeLevel assigns.
	 */
	private int level;

	/**
	 * Consumes the list's tokens from the head of the list; the caller checks qualifies first. If
	 * the closing brace is missing, right stays null and validate reports it.
	 */
	public static TermList create(List<NitroToken> tokens, int level, VariableEval eval) {
		TermList tl = new TermList();
		tl.setLevel(level);
		// The opening token fixes the closing symbol, so a "]" never ends a list opened with "{".
		String close = closing(tokens.get(0));
		if ("}".equals(close))
			tl.setLeft(BraceOperator.create(tokens));
		else
			tl.setLeft(BracketOperator.create(tokens));
		while (tokens.size() > 0) {
			NitroToken tok = tokens.get(0);
			// Tested first, so the closing symbol ends the list before the term or comma rules see
			// it.
			if (tok.type == 3 && tok.value.equals(close)) {
				if ("}".equals(close))
					tl.setRight(BraceOperator.create(tokens));
				else
					tl.setRight(BracketOperator.create(tokens));
				break;
			}
			// Any other token stops the loop without being consumed, which leaves right null for
			// validate to report and leaves the token for the caller.
			if (Term.qualifies(tokens) > 0)
				tl.getTerms().add(Term.create(tokens, eval));
			else if (ListOperator.qualifies(tokens) > 0)
				tl.commas.add(ListOperator.create(tokens));
			else
				break;
		}
		return tl;
	}

	// the closing symbol for an opening brace or bracket token, else null
	private static String closing(NitroToken tok) {
		// Both the token type and the value must match; anything else gives null, and qualifies
		// then returns 0.
		if (tok.type != 3)
			return null;
		if ("{".equals(tok.value))
			return "}";
		if ("[".equals(tok.value))
			return "]";
		return null;
	}

	public static int qualifies(List<NitroToken> tokens) {
		return qualifies(tokens, 0);
	}

	/**
	 * Returns the number of tokens, starting at the specified position, that form a term list
	 * with both of its braces, or 0 if they do not. The list is not modified.
	 */
	public static int qualifies(List<NitroToken> tokens, int start) {
		// A null list, or a start at or past the end, cannot begin a list.
		if (tokens == null || tokens.size() <= start)
			return 0;
		String close = closing(tokens.get(start));
		if (close == null)
			return 0;
		return qualifiesList(tokens, start, close, Term::qualifies);
	}

	public String toString() {
		return toString(null);
	}

	/**
	 * Null parts are skipped, so an unclosed list prints as "{1, 2" with no closing brace; the
	 * stored comma operators are never printed.
	 */
	public String toString(PropertyFormatter formatter) {
		StringBuffer sb = new StringBuffer();
		if (left != null)
			sb.append(left.toString(formatter));
		for (int ii = 0; ii < terms.size(); ii++) {
			if (ii > 0)
				sb.append(", ");
			sb.append(terms.get(ii).toString(formatter));
		}
		if (right != null)
			sb.append(right.toString(formatter));
		return sb.toString();
	}

	/**
	 * Children are reported one level below the header, and commas are not reported.
	 */
	public void report(StringBuffer sb, int level) {
		reportHeader(sb, level, "TermList");
		level++;
		if (left != null)
			left.report(sb, level);
		for (Term term : terms)
			term.report(sb, level);
		if (right != null)
			right.report(sb, level);
	}

	public void validate(List<String> problems) {
		// A missing closing operator is reported once for the whole list, using its unclosed text,
		// before each term adds its own problems.
		if (right == null)
			problems.add("Unbalanced braces: " + toString());
		for (Term term : terms)
			term.validate(problems);
	}

	/**
	 * Returns the values of the terms. A bare name in the list stands for its own text, as in
	 * "test_property_string in { foo, baz }"; the other terms are evaluated.
	 */
	public List<Object> evaluate(VariableEval vareval) throws Exception {
		List<Object> values = new ArrayList<Object>();
		for (Term term : terms) {
			if (term.getType() == Term.TYPE_VARIABLE)
				values.add(term.getToken().value);
			else
				values.add(term.evaluate(vareval));
		}
		return values;
	}

	/**
	 * Stops at the first literal term; an empty list gives false.
	 */
	public boolean hasLiterals() {
		for (Term term : terms) {
			if (term.isLiteral())
				return true;
		}
		return false;
	}

	public void collectObjectProperties(List<ObjectProperty> lst) {
		// A null target list is ignored instead of causing a failure.
		if (lst == null)
			return;
		for (Term term : terms)
			term.collectObjectProperties(lst);
	}

	public void collectTerms(List<Term> lst, int bitOptions) {
		if (lst == null)
			return;
		for (Term term : terms)
			term.collectTerms(lst, bitOptions);
	}

	// terms hold no boolean or function expressions
	public void collectBooleanExpressions(List<BooleanExpression> booleanExprs) {
	}

	public void collectFunctionExpressions(List<FunctionExpression> functionExprs) {
	}

	public void updateLevel(int inc) {
		level += inc;
	}

	/**
	 * Commas are left out because create consumes the opening token first, so no comma can come
	 * before it.
	 */
	public int getStartingPos() {
		MinPoser mp = new MinPoser();
		mp.addMin(left);
		for (Term term : terms)
			mp.addMin(term);
		mp.addMin(right);
		return mp.min;
	}

	/**
	 * Commas count here: a list cut off after a comma, as in "{1,", ends on that comma.
	 */
	public int getEndingPos() {
		MaxPoser mp = new MaxPoser();
		mp.addMax(left);
		for (Term term : terms)
			mp.addMax(term);
		for (ListOperator comma : commas)
			mp.addMax(comma);
		mp.addMax(right);
		return mp.getMaxEndingPos();
	}

	/**
	 * This list sits one level below its caller, and each child is placed at that level; the
	 * result is the deepest level any child reports, and never less than this list's own level.
	 */
	public int updateTreeLevel(int level) {
		int thisLevel = level + 1;
		setTreeLevel(thisLevel);
		int highest = thisLevel;
		highest = updateTreeLevel(left, thisLevel, highest);
		for (Term term : terms)
			highest = updateTreeLevel(term, thisLevel, highest);
		for (ListOperator comma : commas)
			highest = updateTreeLevel(comma, thisLevel, highest);
		highest = updateTreeLevel(right, thisLevel, highest);
		return highest;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public List<Term> getTerms() {
		return terms;
	}

	public BaseParseElement getLeft() {
		return left;
	}

	public void setLeft(BaseParseElement left) {
		this.left = left;
	}

	public BaseParseElement getRight() {
		return right;
	}

	public void setRight(BaseParseElement right) {
		this.right = right;
	}
}
