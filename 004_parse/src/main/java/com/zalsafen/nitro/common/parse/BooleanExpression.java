/*
 * Parses, prints, checks and evaluates one comparison node in a token list built by an earlier
 * stage. A caller uses qualifies to count how many tokens from an index form a comparison, then
 * create to remove those tokens from the front of the list and store them in the node's fields.
 * create casts each token without checking its type, so it should only run on a list that
 * qualifies accepted. After building, validate reports missing parts and evaluate computes the
 * truth value from a VariableEval. The collect, level and position methods walk the operand fields
 * expr1, expr2 and termList.
 */
package com.zalsafen.nitro.common.parse;

import java.util.List;

/**
 * A comparison of two expressions, such as "var_a &gt; var_b" or "var_c = $symbol". An expression can also be
 * enclosed in parentheses, and can contain the "not" operator.
 * 
 * <table border="1">
 * <tr><td>Grammar:<td>[not] [ (] Expression CompareOperator|in Expression|TermList [ )]
 * <tr><td>Grammar<td>[not] [ (] Expression [ =|!= Expression ] [ )]
 * <tr><td>Grammar<td>[not] [ (] Expression IsNullOperator [ )]
 * <tr><td>Example<td>2&nbsp;&gt;=&nbsp;var1
 * <tr><td>Example<td>$symbol&nbsp;!=&nbsp;5
 * <tr><td>Example<td>true
 * <tr><td>Example<td>var1&nbsp;+&nbsp;var2&nbsp;&lt;&nbsp;5
 * <tr><td>Example<td>p_DM is null
 * <tr><td>Example<td>true = true
 * <tr><td>Example<td>true != false
 * <tr><td>Example<td>test_property_string in { foo, baz } 
 * </table>
 * 
 * @see Expression
 */
public class BooleanExpression extends BaseParseElement implements PropContainer, ExpressionContainer {
	private NotOperator not;
	private ParenOperator lparen;
	private Expression expr1;
	private CompareOperator op;
	/**
	 * Set instead of op for an is-null test; create stores one or the other, never both.
	 */
	private IsNullOperator isNull;
	private Expression expr2;
	/**
	 * Holds the right side of an "in" comparison when it is a term list; otherwise that right side
	 * goes in expr2.
	 */
	private TermList termList;
	private ParenOperator rparen;
	/**
	 * Nesting level passed to create; updateLevel shifts it along with the operands.
	 */
	private int level;

	/**
	 * Removes tokens from the front of parseTokens in grammar order: optional not, optional left
	 * paren, first expression, then a tail, then a right paren if one was opened. A boolean
	 * operand takes an equality tail, and any other operand takes an is-null or comparison tail.
	 * With tokens [not, a, >, b] it empties the list and fills not, expr1, op and expr2.
	 */
	public static BooleanExpression create(List<BaseParseElement> parseTokens, int level) {
		BooleanExpression be = new BooleanExpression();
		be.setLevel(level);
		int parenCount = 0;
		BaseParseElement pte = parseTokens.get(0);
		if (pte instanceof NotOperator) {
			be.setNot((NotOperator)parseTokens.remove(0));
			pte = parseTokens.get(0);
		}
		if (pte instanceof ParenOperator && ((ParenOperator)pte).isLeft()) {
			be.setLparen((ParenOperator)parseTokens.remove(0));
			parenCount++;
			level++;
		}
		be.setExpr1((Expression)parseTokens.remove(0));
		// A boolean operand may stand alone, so its tail is optional and only = or != is taken;
		// any other token is left in the list for the caller.
		if (be.getExpr1().isBoolean()) {
			if (parseTokens.size() == 0) {
				return be;
			}
			pte = parseTokens.get(0);
			if (pte instanceof CompareOperator) {
				CompareOperator op = (CompareOperator)pte;
				if (op.isEqual() || op.isNotEqual()) {
					be.setOp((CompareOperator)parseTokens.remove(0));
					be.setExpr2((Expression)parseTokens.remove(0));
				}
			}
		} else {
			if (parseTokens.get(0) instanceof IsNullOperator) {
				be.setIsNull((IsNullOperator)parseTokens.remove(0));
			} else {
				// For a non-boolean operand a comparison is required, so the next token is cast to
				// CompareOperator and fails with ClassCastException if it is anything else.
				be.setOp((CompareOperator)parseTokens.remove(0));
				if (be.getOp().isIn()) {
					// The right side of "in" may be a term list or a single expression.
					pte = parseTokens.remove(0);
					if (pte instanceof TermList)
						be.setTermList((TermList)pte);
					else
						be.setExpr2((Expression)pte);
				} else
					be.setExpr2((Expression)parseTokens.remove(0));
			}
		}

		if (parseTokens.size() == 0)
			return be;

		// A right paren is consumed only if a left one was taken. If the next token is something
		// else it stays in the list and rparen stays null, which validate reports as unbalanced.
		if (parenCount != 0) {
			pte = parseTokens.get(0);
			if (pte instanceof ParenOperator && ((ParenOperator)pte).isRight())
				be.setRparen((ParenOperator)parseTokens.remove(0));
		}
		return be;
	}

	public static int qualifies(List<BaseParseElement> parseTokens) {
		return qualifies(parseTokens, 0);
	}

	/**
	 * Returns how many tokens from index start would form a comparison, or 0 if they do not,
	 * following create's steps but checking each token's type and the list end. For example, [(,
	 * true, )] gives 3 and [true] gives 1. [(, true] gives 0 because an opened paren must be
	 * closed, and [a] gives 0 because a non-boolean operand needs a comparison or is-null.
	 */
	public static int qualifies(List<BaseParseElement> parseTokens, int start) {
		if (parseTokens == null || parseTokens.size() <= start)
			return 0;
		int pos = 0;
		// Records whether a left paren was seen, which makes a matching right paren required
		// further on.
		boolean parenCount = false;
		boolean isValueBoolean = false;
		BaseParseElement pte = parseTokens.get(pos + start);
		if (pte instanceof NotOperator) {
			pos++;
			if (pos + start >= parseTokens.size())
				return 0;
			pte = parseTokens.get(pos + start);
		}
		if (pte instanceof ParenOperator && ((ParenOperator)pte).isLeft()) {
			pos++;
			parenCount = true;
			if (pos + start >= parseTokens.size())
				return 0;
		}
		pte = parseTokens.get(pos + start);
		if (!(pte instanceof Expression))
			return 0;
		pos++;
		isValueBoolean = ((Expression)pte).isBoolean();
		if (pos + start >= parseTokens.size())
			if (isValueBoolean) {
				if (parenCount)
					return 0;
				return pos;
			} else
				return 0;
		pte = parseTokens.get(pos + start);
		// After a boolean operand, any token other than = or != ends the match here, with pos
		// counting only the operand and any not or paren.
		if (isValueBoolean) {
			if (pte instanceof CompareOperator) {
				CompareOperator op = (CompareOperator)pte;
				if (op.isEqual() || op.isNotEqual()) {
					pos++;
					if (pos + start >= parseTokens.size())
						return 0;
					pte = parseTokens.get(pos + start);
					if (pte instanceof Expression)
						pos++;
					else
						return 0;
				}
			}
		} else {
			if (pte instanceof CompareOperator || pte instanceof IsNullOperator) {
				pos++;
				// An is-null operator needs no right side, so only a compare operator goes on to
				// read one.
				if (pte instanceof CompareOperator) {
					if (pos + start >= parseTokens.size())
						return 0;
					if (((CompareOperator)pte).isIn()) {
						pte = parseTokens.get(pos + start);
						if (pte instanceof TermList)
							pos++;
						else if (pte instanceof Expression) {
							Expression expr = (Expression)pte;
							// Stricter than create: an expression after "in" counts only if it is
							// unary and has no literals.
							if (expr.isUnary() && !expr.hasLiterals())
								pos++;
							else
								return 0;
						} else
							return 0;
					} else {
						pte = parseTokens.get(pos + start);
						if (pte instanceof Expression)
							pos++;
						else
							return 0;
					}
				}
			} else
				return 0;
		}

		// Reaching the end of the list is accepted unless a left paren is still open.
		if (pos + start >= parseTokens.size())
			if (parenCount)
				return 0;
			else
				return pos;

		// With tokens left, an open paren requires the very next token to be a right paren. Tokens
		// after a complete comparison with no parens are simply not counted and do not cause a 0.
		if (parenCount) {
			pte = parseTokens.get(pos + start);
			if (pte instanceof ParenOperator && ((ParenOperator)pte).isRight())
				pos++;
			else
				return 0;
		}

		return pos;
	}

	public String toString() {
		return toString(null);
	}

	/**
	 * Rebuilds the text from the stored parts. A not is followed by a space, "in" is padded on
	 * both sides, is-null gets a leading space, and other compare operators are appended with no
	 * added spacing.
	 */
	public String toString(PropertyFormatter formatter) {
		StringBuffer buffer = new StringBuffer();
		if (not != null)
			buffer.append(not.toString()+" ");
		if (lparen != null)
			buffer.append(lparen.toString(formatter));
		if (expr1 != null)
			buffer.append(expr1.toString(formatter));
		if (op != null) {
			if (op.isIn()) {
				buffer.append(" ");
				buffer.append(op.toString(formatter));
				buffer.append(" ");
			} else
				buffer.append(op.toString(formatter));
		}
		if (isNull != null) {
			buffer.append(" ");
			buffer.append(isNull.toString(formatter));
		}
		if (expr2 != null)
			buffer.append(expr2.toString(formatter));
		if (termList != null)
			buffer.append(termList.toString(formatter));
		if (rparen != null)
			buffer.append(rparen.toString(formatter));
		return buffer.toString();
	}

	public void report(StringBuffer buffer, int indent) {
		reportHeader(buffer, indent, "BooleanExpression");
		indent++;
		if (not != null)
			not.report(buffer, indent);
		if (lparen != null)
			lparen.report(buffer, indent);
		if (expr1 != null)
			expr1.report(buffer, indent);
		if (op != null)
			op.report(buffer, indent);
		if (isNull != null)
			isNull.report(buffer, indent);
		if (expr2 != null)
			expr2.report(buffer, indent);
		if (termList != null)
			termList.report(buffer, indent);
		if (rparen != null)
			rparen.report(buffer, indent);
	}

	/**
	 * Only the operand parts are searched, because the operators hold nothing to collect; the
	 * other collect methods below follow the same pattern, and a null list is ignored.
	 */
	public void collectObjectProperties(List<ObjectProperty> coll) {
		if (coll == null)
			return;
		if (expr1 != null)
			expr1.collectObjectProperties(coll);
		if (expr2 != null)
			expr2.collectObjectProperties(coll);
		if (termList != null)
			termList.collectObjectProperties(coll);
	}

	public void collectTerms(List<Term> coll, int bitOptions) {
		if (coll == null)
			return;
		if (expr1 != null)
			expr1.collectTerms(coll, bitOptions);
		if (expr2 != null)
			expr2.collectTerms(coll, bitOptions);
		if (termList != null)
			termList.collectTerms(coll, bitOptions);
	}

	public void collectBooleanExpressions(List<BooleanExpression> coll) {
		if (coll == null)
			return;
		if (expr1 != null)
			expr1.collectBooleanExpressions(coll);
		if (expr2 != null)
			expr2.collectBooleanExpressions(coll);
		if (termList != null)
			termList.collectBooleanExpressions(coll);
	}

	public void collectFunctionExpressions(List<FunctionExpression> coll) {
		if (coll == null)
			return;
		if (expr1 != null)
			expr1.collectFunctionExpressions(coll);
		if (expr2 != null)
			expr2.collectFunctionExpressions(coll);
		if (termList != null)
			termList.collectFunctionExpressions(coll);
	}

	/**
	 * Adds difference to this node's level and to each operand's, so the node and its operands
	 * shift together.
	 */
	public void updateLevel(int difference) {
		this.level += difference;
		if (expr1 != null)
			expr1.updateLevel(difference);
		if (expr2 != null)
			expr2.updateLevel(difference);
		if (termList != null)
			termList.updateLevel(difference);
	}

	/**
	 * Appends one message per problem found, then lets each present part add its own, so it never
	 * stops at the first error. Parentheses count as unbalanced when exactly one of lparen and
	 * rparen is set.
	 */
	public void validate(List<String> errors) {
		if (expr1 == null)
			errors.add("Missing first expression in boolean expression: "+toString());
		// A lone operand with no operator and no is-null is accepted only when it is boolean,
		// matching what create builds.
		if (op == null && isNull == null && expr1 != null && !expr1.isBoolean()) {
			errors.add("Missing comparison operator or is-null in boolean expression: "+toString());
		}
		if (op != null) {
			if (op.isIn()) {
				if (termList == null && expr2 == null)
					errors.add("Missing item list for \"in\" operator: "+toString());
			} else if (op.isRegexp()) {
				if (expr2 == null)
					errors.add("Missing second expression in boolean expression: "+toString());
			} else {
				if (expr2 == null)
					errors.add("Missing second expression in boolean expression: "+toString());
			}
		}
		if ((lparen != null && rparen == null) || (lparen == null && rparen != null))
			errors.add("Unbalanced parentheses: "+toString());
		if (expr1 != null)
			expr1.validate(errors);
		if (op != null)
			op.validate(errors);
		if (isNull != null)
			isNull.validate(errors);
		if (expr2 != null)
			expr2.validate(errors);
		if (termList != null)
			termList.validate(errors);
		if (lparen != null)
			lparen.validate(errors);
		if (rparen != null)
			rparen.validate(errors);
	}

	/**
	 * Computes the operand values and applies the operator, then inverts the result if not is
	 * present. expr1 must be set, or this throws NullPointerException.
	 */
	public boolean evaluate(VariableEval varEval) throws Exception {
		boolean retval;

		Object val1 = expr1.evaluate(varEval);
		if (op != null) {
			// When "in" has a term list, the list's values are compared, and a null list makes the
			// comparison false rather than an error. An "in" with an expression on the right goes
			// through the expr2 branch instead.
			if (op.isIn() && termList != null) {
				List terms = termList.evaluate(varEval);
				if (terms == null)
					retval = false;
				else
					retval = op.evaluate(val1, terms);
			} else if (expr2 != null) {
				Object val2 = expr2.evaluate(varEval);
				retval = op.evaluate(val1, val2);
			} else {
				throw new Exception("Unbalanced boolean expression: '"+toString()+"' ");
			}
		} else if (isNull != null) {
			// True when the null test matches. With val1 null and a plain is-null, true != false
			// gives true; with the negated form getOpNot is set, so true != true gives false. A
			// non-null value gives the opposite result in each case.
			retval = (val1 == null) != (isNull.getOpNot() != null);
		} else {
			// Without an operator or is-null, the operand must itself yield a Boolean.
			if (val1 instanceof Boolean)
				retval = (Boolean)val1;
			else
				throw new Exception("Expression does not evaluate to a boolean: "+toString());
		}
		if (not != null)
			return !retval;
		return retval;
	}

	/**
	 * True if any operand reports literals; operators are not consulted.
	 */
	public boolean hasLiterals() {
		if (expr1 != null && expr1.hasLiterals())
			return true;
		if (expr2 != null && expr2.hasLiterals())
			return true;
		if (termList != null && termList.hasLiterals())
			return true;
		return false;
	}

	/**
	 * Passes every part field to MinPoser, including fields left null, and returns its min.
	 */
	public int getStartingPos() {
		MinPoser poser = new MinPoser();
		poser.addMin(lparen);
		poser.addMin(isNull);
		poser.addMin(termList);
		poser.addMin(expr2);
		poser.addMin(op);
		poser.addMin(expr1);
		poser.addMin(not);
		poser.addMin(rparen);
		return poser.min;
	}

	public int getEndingPos() {
		MaxPoser poser = new MaxPoser();
		poser.addMax(rparen);
		poser.addMax(isNull);
		poser.addMax(termList);
		poser.addMax(expr2);
		poser.addMax(op);
		poser.addMax(expr1);
		poser.addMax(not);
		poser.addMax(lparen);
		return poser.getMaxEndingPos();
	}

	/**
	 * Sets this node one level below its parent. It then passes thisLevel and a running position
	 * through each part in reverse source order, from rparen back to lparen, and returns the final
	 * position.
	 */
	public int updateTreeLevel(int parentTreeLevel) {
		int thisLevel = parentTreeLevel + 1;
		this.setTreeLevel(thisLevel);
		int nextPos = thisLevel;
		nextPos = updateTreeLevel(rparen, thisLevel, nextPos);
		nextPos = updateTreeLevel(isNull, thisLevel, nextPos);
		nextPos = updateTreeLevel(termList, thisLevel, nextPos);
		nextPos = updateTreeLevel(expr2, thisLevel, nextPos);
		nextPos = updateTreeLevel(op, thisLevel, nextPos);
		nextPos = updateTreeLevel(expr1, thisLevel, nextPos);
		nextPos = updateTreeLevel(not, thisLevel, nextPos);
		nextPos = updateTreeLevel(lparen, thisLevel, nextPos);
		return nextPos;
	}

	public Expression getExpr1() {
		return expr1;
	}

	public void setExpr1(Expression expr1) {
		this.expr1 = expr1;
	}

	public CompareOperator getOp() {
		return op;
	}

	public void setOp(CompareOperator op) {
		this.op = op;
	}

	public Expression getExpr2() {
		return expr2;
	}

	public void setExpr2(Expression expr2) {
		this.expr2 = expr2;
	}

	public ParenOperator getLparen() {
		return lparen;
	}

	public void setLparen(ParenOperator lparen) {
		this.lparen = lparen;
	}

	public ParenOperator getRparen() {
		return rparen;
	}

	public void setRparen(ParenOperator rparen) {
		this.rparen = rparen;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public TermList getTermList() {
		return termList;
	}

	public void setTermList(TermList termList) {
		this.termList = termList;
	}

	public NotOperator getNot() {
		return not;
	}

	public void setNot(NotOperator not) {
		this.not = not;
	}

	public IsNullOperator getIsNull() {
		return isNull;
	}

	public void setIsNull(IsNullOperator isNull) {
		this.isNull = isNull;
	}

}
