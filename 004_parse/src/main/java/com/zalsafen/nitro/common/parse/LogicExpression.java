/*
 * Parses and evaluates chains of boolean expressions and parenthesised groups joined by and, or
 * and xor. qualifies measures how many elements would form a chain without changing the list, and
 * create then consumes exactly those elements, so both must accept the same shapes. Each link
 * holds either a BooleanExpression or a [not] ( inner ) group, plus an optional operator and the
 * next link. The chain is therefore a linked list that leans to the right. evaluate flattens it
 * into values and operators and folds them by precedence, while the collect methods walk the same
 * links.
 */
package com.zalsafen.nitro.common.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * Boolean expressions joined by "and", "or" and "xor", with parentheses and "not" around groups.
 * 
 * <table border="1">
 * <tr><td>Grammar:<td>( BooleanExpression | [not] ( LogicExpression ) ) [ and|or|xor LogicExpression ]
 * <tr><td>Example<td>part.mass &gt; 2.5 and (part.type = "BOLT" or part.qty in {1, 2})
 * <tr><td>Example<td>not (a = 1 xor b = 2)
 * </table>
 * 
 * The chain is built right to left, but it is evaluated with the usual precedence: "and" first,
 * then "xor", then "or".
 * 
 * @see BooleanExpression
 */
public class LogicExpression extends BaseParseElement implements PropContainer, ExpressionContainer {
	/**
	 * Set for a plain link. Otherwise not, lparen, inner and rparen describe a group, and create
	 * never sets both kinds.
	 */
	private BooleanExpression bool;
	private NotOperator not;
	private ParenOperator lparen;
	private LogicExpression inner;
	private ParenOperator rparen;
	private BooleanOperator op;
	private LogicExpression next;
	/**
	 * Groups get one more than their parent, while chain links keep their parent's value.
	 * updateLevel shifts it across the whole subtree.
	 */
	private int level;

	/**
	 * Consumes the elements from the front of parseTokens, which qualifies already accepted. A
	 * group may lack its ")" at the end of the list; validate reports it.
	 */
	public static LogicExpression create(List<BaseParseElement> parseTokens, int level) {
		LogicExpression le = new LogicExpression();
		le.setLevel(level);
		// A plain boolean expression is tried first. Only when that fails is the head taken as a
		// group, which qualifies guarantees starts with an optional not and a left paren.
		if (BooleanExpression.qualifies(parseTokens) > 0) {
			le.setBool(BooleanExpression.create(parseTokens, level));
		} else {
			if (parseTokens.get(0) instanceof NotOperator)
				le.setNot((NotOperator)parseTokens.remove(0));
			le.setLparen((ParenOperator)parseTokens.remove(0));
			// The inner chain stops at the right paren, because its own operator check ends at any
			// element that is not a BooleanOperator.
			le.setInner(create(parseTokens, level + 1));
			if (parseTokens.size() > 0 && isRightParen(parseTokens.get(0)))
				le.setRparen((ParenOperator)parseTokens.remove(0));
		}
		if (parseTokens.size() > 0 && parseTokens.get(0) instanceof BooleanOperator) {
			// An operator at the end of the list is taken alone; validate reports the missing side.
			if (parseTokens.size() == 1)
				le.setOp((BooleanOperator)parseTokens.remove(0));
			else if (qualifies(parseTokens, 1) > 0) {
				le.setOp((BooleanOperator)parseTokens.remove(0));
				le.setNext(create(parseTokens, level));
			}
		}
		return le;
	}

	public static int qualifies(List<BaseParseElement> parseTokens) {
		return qualifies(parseTokens, 0);
	}

	/**
	 * Returns how many elements from start would form a logic expression, or 0 if none would. The
	 * list is never modified.
	 */
	public static int qualifies(List<BaseParseElement> parseTokens, int start) {
		if (parseTokens == null || parseTokens.size() <= start)
			return 0;
		int size = parseTokens.size();
		int pos = start;
		int len = BooleanExpression.qualifies(parseTokens, pos);
		if (len > 0) {
			pos += len;
		} else {
			BaseParseElement pte = parseTokens.get(pos);
			if (pte instanceof NotOperator) {
				pos++;
				if (pos >= size)
					return 0;
				pte = parseTokens.get(pos);
			}
			if (!(pte instanceof ParenOperator && ((ParenOperator)pte).isLeft()))
				return 0;
			pos++;
			// Example: for not, (, X, ) where the inner chain X is one element long, pos ends at 4
			// and 4 is returned.
			len = qualifies(parseTokens, pos);
			if (len == 0)
				return 0;
			pos += len;
			// Reaching the end right after the inner chain still qualifies, so an unclosed group
			// is accepted here and validate reports it later. Any other element in that place must
			// be a right paren.
			if (pos < size) {
				if (!isRightParen(parseTokens.get(pos)))
					return 0;
				pos++;
			}
		}
		if (pos < size && parseTokens.get(pos) instanceof BooleanOperator) {
			// A trailing operator counts as one more element. One followed by something that does
			// not qualify is not counted at all.
			if (pos + 1 == size)
				pos++;
			else {
				len = qualifies(parseTokens, pos + 1);
				if (len > 0)
					pos += len + 1;
			}
		}
		return pos - start;
	}

	private static boolean isRightParen(BaseParseElement pte) {
		return pte instanceof ParenOperator && ((ParenOperator)pte).isRight();
	}

	public String toString() {
		return toString(null);
	}

	/**
	 * Blanks are added only after not and before op and next. The parens are appended directly to
	 * their contents.
	 */
	public String toString(PropertyFormatter formatter) {
		StringBuffer buffer = new StringBuffer();
		if (not != null)
			buffer.append(not.toString() + " ");
		if (lparen != null)
			buffer.append(lparen.toString(formatter));
		if (bool != null)
			buffer.append(bool.toString(formatter));
		if (inner != null)
			buffer.append(inner.toString(formatter));
		if (rparen != null)
			buffer.append(rparen.toString(formatter));
		if (op != null)
			buffer.append(" " + op.toString(formatter));
		if (next != null)
			buffer.append(" " + next.toString(formatter));
		return buffer.toString();
	}

	public void report(StringBuffer buffer, int indent) {
		reportHeader(buffer, indent, "LogicExpression");
		indent++;
		if (not != null)
			not.report(buffer, indent);
		if (lparen != null)
			lparen.report(buffer, indent);
		if (bool != null)
			bool.report(buffer, indent);
		if (inner != null)
			inner.report(buffer, indent);
		if (rparen != null)
			rparen.report(buffer, indent);
		if (op != null)
			op.report(buffer, indent);
		if (next != null)
			next.report(buffer, indent);
	}

	public void validate(List<String> errors) {
		if (bool == null && inner == null)
			errors.add("Missing boolean expression in logical expression: " + toString());
		// A group left without its right paren, as create leaves it at the end of the list, is
		// reported here.
		if ((lparen != null && rparen == null) || (lparen == null && rparen != null))
			errors.add("Unbalanced parentheses: " + toString());
		if (op != null && next == null)
			errors.add("Missing second expression after \"" + op.toString() + "\": " + toString());
		if (bool != null)
			bool.validate(errors);
		if (inner != null)
			inner.validate(errors);
		if (next != null)
			next.validate(errors);
	}

	/**
	 * Evaluates the whole chain: "a or b and c" is "a or (b and c)".
	 */
	public boolean evaluate(VariableEval varEval) throws Exception {
		// Every link is evaluated before any operator is applied. All operands therefore run, and
		// an exception from any of them ends the evaluation even when an earlier value would
		// settle the result.
		List<Boolean> values = new ArrayList<Boolean>();
		List<BooleanOperator> ops = new ArrayList<BooleanOperator>();
		LogicExpression one = this;
		while (true) {
			values.add(one.evaluateOne(varEval));
			if (one.getOp() == null)
				break;
			if (one.getNext() == null)
				throw new Exception("Missing second expression after \"" + one.getOp().toString() + "\": " + toString());
			ops.add(one.getOp());
			one = one.getNext();
		}
		// rank 0 is and, 1 is xor, 2 is or
		for (int rank = 0; rank < 3; rank++) {
			for (int ii = 0; ii < ops.size(); ii++) {
				BooleanOperator bo = ops.get(ii);
				int opRank = bo.isAnd() ? 0 : (bo.isXor() ? 1 : 2);
				if (opRank != rank)
					continue;
				// Trace for a or b and c xor d: values [a,b,c,d] and ops [or,and,xor]. Rank 0
				// folds b and c into slot 1, rank 1 folds that with d, and rank 2 folds a with the
				// result, leaving one value.
				values.set(ii, bo.evaluate(values.get(ii), values.get(ii + 1)));
				values.remove(ii + 1);
				ops.remove(ii);
				// Stepping back keeps ii on the slot that just shrank, so several operators of one
				// rank fold left to right: a and b and c becomes (a and b) and c.
				ii--;
			}
		}
		return values.get(0);
	}

	// the value of this link of the chain, without the operator and what follows it
	private boolean evaluateOne(VariableEval varEval) throws Exception {
		if (bool != null)
			return bool.evaluate(varEval);
		if (inner == null)
			throw new Exception("Missing boolean expression in logical expression: " + toString());
		// not applies only to a group, because create takes not only in front of a left paren.
		boolean retval = inner.evaluate(varEval);
		if (not != null)
			return !retval;
		return retval;
	}

	public boolean hasLiterals() {
		if (bool != null && bool.hasLiterals())
			return true;
		if (inner != null && inner.hasLiterals())
			return true;
		if (next != null && next.hasLiterals())
			return true;
		return false;
	}

	public void collectObjectProperties(List<ObjectProperty> coll) {
		if (coll == null)
			return;
		if (bool != null)
			bool.collectObjectProperties(coll);
		if (inner != null)
			inner.collectObjectProperties(coll);
		if (next != null)
			next.collectObjectProperties(coll);
	}

	public void collectTerms(List<Term> coll, int bitOptions) {
		if (coll == null)
			return;
		if (bool != null)
			bool.collectTerms(coll, bitOptions);
		if (inner != null)
			inner.collectTerms(coll, bitOptions);
		if (next != null)
			next.collectTerms(coll, bitOptions);
	}

	/**
	 * Adds each boolean expression of the chain, before the ones nested inside it.
	 */
	public void collectBooleanExpressions(List<BooleanExpression> coll) {
		if (coll == null)
			return;
		if (bool != null) {
			coll.add(bool);
			bool.collectBooleanExpressions(coll);
		}
		if (inner != null)
			inner.collectBooleanExpressions(coll);
		if (next != null)
			next.collectBooleanExpressions(coll);
	}

	public void collectFunctionExpressions(List<FunctionExpression> coll) {
		if (coll == null)
			return;
		if (bool != null)
			bool.collectFunctionExpressions(coll);
		if (inner != null)
			inner.collectFunctionExpressions(coll);
		if (next != null)
			next.collectFunctionExpressions(coll);
	}

	public void updateLevel(int difference) {
		// Shifts the whole subtree, next links included, by the same amount, so groups stay one
		// level apart.
		this.level += difference;
		if (bool != null)
			bool.updateLevel(difference);
		if (inner != null)
			inner.updateLevel(difference);
		if (next != null)
			next.updateLevel(difference);
	}

	public int getStartingPos() {
		// A part that is missing or has no position is skipped. The result is -1 when no part has
		// a position.
		MinPoser poser = new MinPoser();
		poser.addMin(not);
		poser.addMin(lparen);
		poser.addMin(bool);
		poser.addMin(inner);
		poser.addMin(rparen);
		poser.addMin(op);
		poser.addMin(next);
		return poser.min;
	}

	public int getEndingPos() {
		MaxPoser poser = new MaxPoser();
		poser.addMax(not);
		poser.addMax(lparen);
		poser.addMax(bool);
		poser.addMax(inner);
		poser.addMax(rparen);
		poser.addMax(op);
		poser.addMax(next);
		return poser.getMaxEndingPos();
	}

	public int updateTreeLevel(int parentTreeLevel) {
		// next is given this link's level as its parent, so each further operator in a chain sits
		// one level deeper. The deepest level of all parts is returned.
		int thisLevel = parentTreeLevel + 1;
		this.setTreeLevel(thisLevel);
		int nextPos = thisLevel;
		nextPos = updateTreeLevel(not, thisLevel, nextPos);
		nextPos = updateTreeLevel(lparen, thisLevel, nextPos);
		nextPos = updateTreeLevel(bool, thisLevel, nextPos);
		nextPos = updateTreeLevel(inner, thisLevel, nextPos);
		nextPos = updateTreeLevel(rparen, thisLevel, nextPos);
		nextPos = updateTreeLevel(op, thisLevel, nextPos);
		nextPos = updateTreeLevel(next, thisLevel, nextPos);
		return nextPos;
	}

	public BooleanExpression getBool() {
		return bool;
	}

	public void setBool(BooleanExpression bool) {
		this.bool = bool;
	}

	public NotOperator getNot() {
		return not;
	}

	public void setNot(NotOperator not) {
		this.not = not;
	}

	public ParenOperator getLparen() {
		return lparen;
	}

	public void setLparen(ParenOperator lparen) {
		this.lparen = lparen;
	}

	public LogicExpression getInner() {
		return inner;
	}

	public void setInner(LogicExpression inner) {
		this.inner = inner;
	}

	public ParenOperator getRparen() {
		return rparen;
	}

	public void setRparen(ParenOperator rparen) {
		this.rparen = rparen;
	}

	public BooleanOperator getOp() {
		return op;
	}

	public void setOp(BooleanOperator op) {
		this.op = op;
	}

	public LogicExpression getNext() {
		return next;
	}

	public void setNext(LogicExpression next) {
		this.next = next;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
