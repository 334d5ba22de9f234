/*
 * Parse node for a parenthesized, comma-separated argument list. qualifies measures a candidate
 * without touching the tokens, and create then consumes those tokens, parsing each argument as an
 * Expression one level deeper. The remaining methods walk the parsed arguments for printing,
 * reporting, validation, collecting sub-elements, and level and position bookkeeping. Comma tokens
 * are kept only for positions and tree levels; printing and reporting rebuild the separators from
 * the arguments.
 */
package com.zalsafen.nitro.common.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * The arguments of a function call, in parentheses and separated by commas.
 * 
 * <table border="1">
 * <tr><td>Grammar:<td>( [Expression {, Expression}] )
 * <tr><td>Example<td>(n.name, "x")
 * <tr><td>Example<td>()
 * </table>
 */
public class ArgumentList extends BaseParseElement implements PropContainer, ExpressionContainer {
	public static String leftSymbol = "(";
	public static String rightSymbol = ")";

	private NitroToken lbracket;
	private List<Expression> arguments = new ArrayList<Expression>();
	private List<ListOperator> commas = new ArrayList<ListOperator>();
	private NitroToken rbracket;
	/**
	 * Nesting depth given by the caller. Arguments are created at level + 1, and updateLevel
	 * shifts this node and all its arguments by the same amount.
	 */
	private int level;

	/**
	 * Consumes the arguments' tokens from the head of the list, starting with the left bracket;
	 * the caller checks qualifies first. Each argument is an expression one level deeper.
	 */
	public static ArgumentList create(List<NitroToken> tokens, int level, VariableEval vareval) {
		ArgumentList al = new ArgumentList();
		al.setLevel(level);
		al.setLbracket(tokens.remove(0));
		// The loop does not require commas to alternate with expressions; whichever element
		// qualifies at the head is taken, expressions first. If the tokens run out or nothing
		// qualifies, rbracket stays null and validate later reports unbalanced parentheses.
		while (tokens.size() > 0) {
			NitroToken tok = tokens.get(0);
			// Checked before Expression.qualifies, so an empty list "()" ends here with no
			// arguments.
			if (tok.type == 3 && rightSymbol.equals(tok.value)) {
				al.setRbracket(tokens.remove(0));
				break;
			}
			if (Expression.qualifies(tokens) > 0)
				al.arguments.add(Expression.create(tokens, level + 1, vareval));
			else if (ListOperator.qualifies(tokens) > 0)
				al.commas.add(ListOperator.create(tokens));
			else
				break;
		}
		return al;
	}

	public static int qualifies(List<NitroToken> tokens) {
		return qualifies(tokens, 0);
	}

	/**
	 * Returns the number of tokens, starting at the specified position, that form an argument list
	 * with both brackets, or 0 if they do not. The list is not modified.
	 */
	public static int qualifies(List<NitroToken> tokens, int start) {
		// A null or empty list, or a start at or past the end, gives 0 before any token is read.
		if (tokens == null || tokens.size() <= start)
			return 0;
		NitroToken tok = tokens.get(start);
		if (tok.type != 3 || !leftSymbol.equals(tok.value))
			return 0;
		return qualifiesList(tokens, start, rightSymbol, Expression::qualifies);
	}

	public String toString() {
		return toString(null);
	}

	public String toString(PropertyFormatter formatter) {
		// Separators are rebuilt as ", " whatever the original spacing, so the tokens of (a ,b)
		// print as (a, b). A missing right bracket is simply left out.
		StringBuffer sb = new StringBuffer();
		if (lbracket != null)
			sb.append(lbracket.value);
		for (int ii = 0; ii < arguments.size(); ii++) {
			if (ii > 0)
				sb.append(", ");
			sb.append(arguments.get(ii).toString(formatter));
		}
		if (rbracket != null)
			sb.append(rbracket.value);
		return sb.toString();
	}

	public void report(StringBuffer sb, int level) {
		// Commas do not appear in the report, only the brackets and the arguments.
		reportHeader(sb, level, "ArgumentList");
		level++;
		if (lbracket != null)
			lbracket.report(sb, level);
		for (Expression arg : arguments)
			arg.report(sb, level);
		if (rbracket != null)
			rbracket.report(sb, level);
	}

	public void validate(List<String> problems) {
		if (rbracket == null)
			problems.add("Unbalanced parentheses: " + toString());
		for (Expression arg : arguments)
			arg.validate(problems);
	}

	public boolean hasLiterals() {
		for (Expression arg : arguments) {
			if (arg.hasLiterals())
				return true;
		}
		return false;
	}

	public void collectObjectProperties(List<ObjectProperty> lst) {
		// A null list is ignored silently here, as in the other collect methods.
		if (lst == null)
			return;
		for (Expression arg : arguments)
			arg.collectObjectProperties(lst);
	}

	public void collectTerms(List<Term> lst, int bitOptions) {
		if (lst == null)
			return;
		for (Expression arg : arguments)
			arg.collectTerms(lst, bitOptions);
	}

	public void collectBooleanExpressions(List<BooleanExpression> booleanExprs) {
		if (booleanExprs == null)
			return;
		for (Expression arg : arguments)
			arg.collectBooleanExpressions(booleanExprs);
	}

	public void collectFunctionExpressions(List<FunctionExpression> functionExprs) {
		if (functionExprs == null)
			return;
		for (Expression arg : arguments)
			arg.collectFunctionExpressions(functionExprs);
	}

	public void updateLevel(int inc) {
		level += inc;
		for (Expression arg : arguments)
			arg.updateLevel(inc);
	}

	public int getStartingPos() {
		MinPoser mp = new MinPoser();
		mp.addMin(lbracket);
		for (Expression arg : arguments)
			mp.addMin(arg);
		mp.addMin(rbracket);
		return mp.min;
	}

	public int getEndingPos() {
		// Commas count here because an unclosed list such as "(a," ends on a comma after the last
		// argument. With no right bracket, that comma is the furthest token.
		MaxPoser mp = new MaxPoser();
		mp.addMax(lbracket);
		for (Expression arg : arguments)
			mp.addMax(arg);
		for (ListOperator comma : commas)
			mp.addMax(comma);
		mp.addMax(rbracket);
		return mp.getMaxEndingPos();
	}

	public int updateTreeLevel(int level) {
		// This node sits one level below its parent. Each argument and comma is placed under
		// thisLevel by the inherited helper, and the deepest level found is carried in highest and
		// returned to the caller.
		int thisLevel = level + 1;
		setTreeLevel(thisLevel);
		int highest = thisLevel;
		for (Expression arg : arguments)
			highest = updateTreeLevel(arg, thisLevel, highest);
		for (ListOperator comma : commas)
			highest = updateTreeLevel(comma, thisLevel, highest);
		return highest;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * @return the argument expressions, without the commas; empty for "()"
	 */
	@SuppressWarnings("rawtypes")
	public List getArguments() {
		// Returns the field itself, not a copy, so a caller that changes the list changes this
		// node.
		return arguments;
	}

	public NitroToken getLbracket() {
		return lbracket;
	}

	public void setLbracket(NitroToken lbracket) {
		this.lbracket = lbracket;
		// Setting the bracket also tags its token as a brace for syntax coloring; setRbracket does
		// the same.
		lbracket.colorCategory = SyntaxCategory.CAT_BRACES;
	}

	public NitroToken getRbracket() {
		return rbracket;
	}

	public void setRbracket(NitroToken rbracket) {
		this.rbracket = rbracket;
		rbracket.colorCategory = SyntaxCategory.CAT_BRACES;
	}
}
