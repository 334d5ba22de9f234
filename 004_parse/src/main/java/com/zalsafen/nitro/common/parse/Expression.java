/*
 * Parses and represents an expression of the form term [math operator expression], where the
 * leading part is one of a plain Term, a parenthesized inner Expression or a FunctionExpression.
 * The static qualifies methods count how many tokens from a position would form an expression
 * without touching the list, while create consumes those tokens from the front of the same mutable
 * list, recursing for the inner and right-hand expressions. The static disableMath flag is read by
 * both, so it must be set before parsing and applies to every instance. Tree walks (report,
 * validate, the collect methods, position and level updates) visit the parts in the same order:
 * leading part, operator, right-hand expression.
 */
package com.zalsafen.nitro.common.parse;

import java.util.List;

/**
 * An expression is:
 * term [math operator expression]
 *
 */
public class Expression extends BaseParseElement implements PropContainer,ExpressionContainer {
	/**
	 * Type codes; the value 4 here is the same literal that isBoolean compares against a
	 * function's return type.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_EXPR = 1;
	public static final int TYPE_STRING = 2;
	public static final int TYPE_NUMBER = 3;
	public static final int TYPE_BOOLEAN = 4;
	public static final int TYPE_LIST = 5;
	public static final int TYPE_PROP = 6;
	public static final int TYPE_VAR = 7;
	
	/**
	 * If true, the math operations will be skipped.
	 */
	public static boolean disableMath = false;
	
	/**
	 * create sets at most one of expr1, compoundExpression and function; op and expr2 form an
	 * optional tail.
	 */
	private Term expr1;
	private Expression compoundExpression;
	private FunctionExpression function;
	private MathOperator op;
	private Expression expr2;
	private int level;
	private NitroToken lparen; // expressions are sometimes wrapped in parentheses
	private NitroToken rparen;
	
	/**
	 * Consumes tokens from the front of the list; the list must hold at least one token or get(0)
	 * throws IndexOutOfBoundsException.
	 */
	public static Expression create(List<NitroToken> tokens, int level, VariableEval eval) {
		Expression e = new Expression();
		e.setLevel(level);
			
		NitroToken lparen = tokens.get(0);
		if (lparen.type==3 && "(".equals(lparen.value)) {
			// parenthetical expression
			e.setLparen(tokens.remove(0));
			// If nothing after "(" qualifies, lparen is kept with no inner expression and no
			// rparen, which validate later reports as both a missing first element and unbalanced
			// parentheses.
			if (qualifies(tokens)>0) {
				Expression compoundExpr = create(tokens,level+1,eval);
				e.setCompoundExpression(compoundExpr);
				NitroToken rparen = tokens.get(0);
				// When the next token is not ")", it stays in the list and rparen remains null.
				if (rparen.type==3 && ")".equals(rparen.value)) {
					// valid expression
					e.setRparen(tokens.remove(0));
				}
			}
		} else if (FunctionExpression.qualifies(tokens)>0) {
			FunctionExpression function = FunctionExpression.create(tokens,level+1,eval);
			e.setFunction(function);
		} else {
			Term expr1 = Term.create(tokens,eval);
			e.setExpr1(expr1);
		}
		if (tokens.size()==0) {
			return e;
		}
		// With math disabled, operator tokens are left in the list for the caller to handle.
		if (!disableMath && MathOperator.qualifies(tokens)>0) {
			MathOperator op = MathOperator.create(tokens);
			e.setOp(op);
			if (tokens.size()==0) {
				return e;
			}
			// If the rest does not qualify, op is kept without expr2, and validate reports a
			// missing second element.
			if (qualifies(tokens)>0) {
				// Right-recursive: a + b * c becomes a, +, then a nested expression for b * c,
				// with no operator precedence applied.
				Expression expr2 = create(tokens,level+1,eval);
				e.setExpr2(expr2);
			}
		}
		return e;
	}

	public static int qualifies(List<NitroToken> tokens) {
		return qualifies(tokens,0);
	}
	
    /**
	 * Returns the number of tokens, starting at the specified position,
	 * that qualify as an expression, or 0 if they do not.
	 */
	public static int qualifies(List<NitroToken> tokens, int start) {
		// does there exist any tokens?
		if (tokens==null || tokens.size()<=start) {
			return 0;
		}
		int num = 0;
		boolean isExpression = false;
		
		// is this expression in parentheses, and if so what's inside?
		NitroToken token = tokens.get(start+num);
		// A "(" needs at least one token after it to be considered; a lone trailing "(" falls
		// through to the function and term checks.
		if (token.type==3 && "(".equals(token.value) && tokens.size()>start+num+1) {
			num++;
			if (num+start>=tokens.size()) {
				return 0;
			}
			
			int expr2Length = qualifies(tokens,num+start);
			if (expr2Length>0) {
				num += expr2Length;
				// Running out of tokens before the closing ")" makes the whole parenthesized group
				// fail with 0.
				if (num+start>=tokens.size()) {
					return 0;
				}

				token = tokens.get(start+num);
				if (token.type==3 && ")".equals(token.value)) {
					num++;
					isExpression = true;
				}
			}
		} else {
			// is the first token a function call?
			int functionLength = FunctionExpression.qualifies(tokens,start);
			if (functionLength>0) {
				num+=functionLength;
				// a valid function call is enough to treat this term as a valid expression
				isExpression = true;
			} else {
				// does the next thing form a valid term?
				int term1Len = Term.qualifies(tokens,start);
				if (term1Len>0) {
					num+=term1Len;
					// a valid term is enough to treat this term as a valid expression
					isExpression = true;
				}
			}
		}
		if (!isExpression) {
			return 0;
		}

		// Nothing follows the leading part, so its length is the answer.
		if (num+start>=tokens.size()) {
			return num;
		}
		
		if (!disableMath) {
			int opLength = MathOperator.qualifies(tokens,num+start);
			if (opLength==0)  {
				// no math operators is fine
				return num;
			}
			num += opLength;
	
			if (num+start>=tokens.size()) {
				return num;
			}
			
			// A right-hand side that does not qualify adds 0, so the count still includes the
			// dangling operator, matching create, which keeps op without expr2.
			int expr2Length = qualifies(tokens,num+start);
			num += expr2Length;
			// expr2 with this pattern is optional
		}
		
		return num;
	}
	
	public String toString() {
		return toString(null);
	}
	
	/**
	 * Parts are concatenated with no separators added, in the same order create parsed them.
	 */
	public String toString(PropertyFormatter formatter) {
		StringBuffer sb = new StringBuffer();
		if (expr1!=null) {
			sb.append(expr1.toString(formatter));
		} else if (compoundExpression!=null) {
			if (lparen!=null) {
				sb.append(lparen.value);
			}
			sb.append(compoundExpression.toString(formatter));
			if (rparen!=null) {
				sb.append(rparen.value);
			}
		} else if (function!=null) {
			sb.append(function.toString(formatter));
		}
		if (op!=null) {
			sb.append(op.toString(formatter));
		}
		if (expr2!=null) {
			sb.append(expr2.toString(formatter));
		}
		return sb.toString();
	}

	/**
	 * @return is this composed solely from a single term?
	 */
	public boolean isUnary() {
		// Any operator or right-hand side makes it non-unary; a function call is also non-unary,
		// and parentheses defer to the inner expression.
		if (op!=null || expr2!=null) {
			return false;
		}
		if (expr1!=null) {
			return true;
		}
		if (compoundExpression!=null) {
			return compoundExpression.isUnary();
		}
		if (function!=null) {
			return false;
		}
		return true;
	}
	
	/**
	 * @return does this expression contain any literal values?
	 */
	public boolean hasLiterals() {
		// The operator is not checked; only operands are searched for literals.
		if (expr1!=null) {
			if (expr1.isLiteral()) {
				return true;
			}
		} else if (compoundExpression!=null) {
			if (compoundExpression.hasLiterals()) {
				return true;
			}
		} else if (function!=null) {
			if (function.hasLiterals()) {
				return true;
			}
		}
		if (expr2!=null) {
			if (expr2.hasLiterals()) {
				return true;
			}
		}
		return false;
	}
	
	public void report(StringBuffer sb, int level) {
		reportHeader(sb, level, "Expression");
		// Flags are inserted before the last character the header appended rather than after it.
		if (isUnary()) {
			sb.insert(sb.length()-1, "  -UNARY");
		}
		if (hasLiterals()) {
			sb.insert(sb.length()-1, "  -HAS_LITERALS");
		}
		if (isBoolean()) {
			sb.insert(sb.length()-1, "  -BOOLEAN");
		}
		level++;
		if (expr1!=null) {
			expr1.report(sb,level);
		} else if (compoundExpression!=null) {
			if (lparen!=null) {
				lparen.report(sb,level);
			}
			compoundExpression.report(sb,level);
			if (rparen!=null) {
				rparen.report(sb,level);
			}
		} else if (function!=null) {
			function.report(sb,level);
		}
		if (op!=null) {
			op.report(sb,level);
		}
		if (expr2!=null) {
			expr2.report(sb,level);
		}
	}
	
	public void collectObjectProperties(List<ObjectProperty> allProps) {
		if (allProps==null) {
			return;
		}
		if (expr1!=null) {
			expr1.collectObjectProperties(allProps);
		}
		if (compoundExpression!=null) {
			compoundExpression.collectObjectProperties(allProps);
		}
		if (function!=null) {
			function.collectObjectProperties(allProps);
		}
		if (expr2!=null) {
			expr2.collectObjectProperties(allProps);
		}
	}
	
	public void collectTerms(List<Term> allTerms, int neededType) {
		if (allTerms==null) {
			return;
		}
		if (expr1!=null) {
			expr1.collectTerms(allTerms,neededType);
		}
		if (compoundExpression!=null) {
			compoundExpression.collectTerms(allTerms,neededType);
		}
		if (function!=null) {
			function.collectTerms(allTerms,neededType);
		}
		if (expr2!=null) {
			expr2.collectTerms(allTerms,neededType);
		}
	}
	
	public void collectBooleanExpressions(List<BooleanExpression> allExpressions) {
		if (allExpressions==null) {
			return;
		}
		if (compoundExpression!=null) {
			compoundExpression.collectBooleanExpressions(allExpressions);
		}
		if (function!=null) {
			function.collectBooleanExpressions(allExpressions);
		}
		if (expr2!=null) {
			expr2.collectBooleanExpressions(allExpressions);
		}
	}
	
	public void collectFunctionExpressions(List<FunctionExpression> allExpressions) {
		if (allExpressions==null) {
			return;
		}
		if (compoundExpression!=null) {
			compoundExpression.collectFunctionExpressions(allExpressions);
		}
		if (function!=null) {
			// The outer function is added before its nested ones, giving an outer-first order.
			allExpressions.add(function);
			function.collectFunctionExpressions(allExpressions);
		}
		if (expr2!=null) {
			expr2.collectFunctionExpressions(allExpressions);
		}
	}
	
	public void updateLevel(int adjustment) {
		// Shifts this node's level and, recursively, those of nested expressions and functions by
		// the same amount.
		this.level += adjustment;
		if (compoundExpression!=null) {
			compoundExpression.updateLevel(adjustment);
		}
		if (function!=null) {
			function.updateLevel(adjustment);
		}
		if (expr2!=null) {
			expr2.updateLevel(adjustment);
		}
	}

	public void validate(List<String> problems) {
		if (expr1==null && compoundExpression==null && function==null) {
			problems.add("Missing first element in expression: "+this.toString());
		}
		if (op!=null && expr2==null) {
			problems.add("Missing second element in expression: "+this.toString());
		}
		// Reports when exactly one of the two parentheses is present.
		if ((lparen!=null && rparen==null) || (lparen==null && rparen!=null)) {
			problems.add("Unbalanced parentheses: "+this.toString());
		}
		if (expr1!=null) {
			expr1.validate(problems);
		}
		if (compoundExpression!=null) {
			compoundExpression.validate(problems);
		}
		if (function!=null) {
			function.validate(problems);
		}
		if (op!=null) {
			op.validate(problems);
		}
		if (expr2!=null) {
			expr2.validate(problems);
		}
	}
	
	/**
	 * Returns an Object that is the result of evaluating the expression.
	 * Only single terms and parenthesized expressions can be evaluated;
	 * function and math expressions throw an exception.
	 * 
	 * @param eval the variable evaluator
	 * @return the evaluated value
	 * @throws Exception if the expression cannot be evaluated
	 */
	public Object evaluate(VariableEval eval) throws Exception {
		// Only the leading part is evaluated; a math tail throws only after that operand has
		// already been evaluated.
		Object result = null;
		if (expr1!=null) {
			result = expr1.evaluate(eval);
		} else if (compoundExpression!=null) {
			result = compoundExpression.evaluate(eval);
		} else if (function!=null) {
			throw new Exception("Not supporting evaluation of function expressions at this time");
		} else {
			throw new Exception("Unbalanced expression: '"+this.toString()+"' ");
		}
		if (op!=null) {
			throw new Exception("Not supporting evaluation of math expressions at this time");
		}
		return result;
	}
	
	public int getStartingPos() {
		// Start position is the smallest over all parts, including both parentheses.
		MinPoser mp = new MinPoser();
		mp.addMin(expr1);
		mp.addMin(compoundExpression);
		mp.addMin(function);
		mp.addMin(op);
		mp.addMin(expr2);
		mp.addMin(lparen);
		mp.addMin(rparen);
		return mp.min;
	}

	public int getEndingPos() {
		MaxPoser mp = new MaxPoser();
		mp.addMax(expr1);
		mp.addMax(compoundExpression);
		mp.addMax(function);
		mp.addMax(op);
		mp.addMax(expr2);
		mp.addMax(lparen);
		mp.addMax(rparen);
		return mp.getMaxEndingPos();
	}

	/**
	 * Children are placed one level below this node, and the running last-in-level value is
	 * threaded through each child in turn and then returned.
	 */
	public int updateTreeLevel(int level) {
		int thisLevel = level+1;
		setTreeLevel(thisLevel);
		int lastInLevel = thisLevel;
		lastInLevel = updateTreeLevel(expr1,thisLevel,lastInLevel);
		lastInLevel = updateTreeLevel(compoundExpression,thisLevel,lastInLevel);
		lastInLevel = updateTreeLevel(function,thisLevel,lastInLevel);
		lastInLevel = updateTreeLevel(op,thisLevel,lastInLevel);
		lastInLevel = updateTreeLevel(expr2,thisLevel,lastInLevel);
		return lastInLevel;
	}
	
	/**
	 * @return is this composed solely of boolean expressions?
	 */
	public boolean isBoolean() {
		// Any operator makes the expression non-boolean; otherwise a term decides by itself, an
		// inner expression by recursion, and a function by whether its spec's return type equals
		// 4.
		if (op!=null || expr2!=null) {
			return false;
		}
		if (expr1!=null) {
			if (expr1.isBoolean()) {
				return true;
			} else {
				return false;
			}
		}
		if (compoundExpression!=null) {
			if (compoundExpression.isBoolean()) {
				return true;
			}
		}
		if (function!=null) {
			if (function.getSpec()!=null) {
				if (function.getSpec().getReturnType()==4) {
					return true;
				}
			}
		}
		return false;
	}
	
	public Term getExpr1() {
		return expr1;
	}
	public void setExpr1(Term expr1) {
		this.expr1 = expr1;
	}
	public MathOperator getOp() {
		return op;
	}
	public void setOp(MathOperator op) {
		this.op = op;
	}
	public Expression getExpr2() {
		return expr2;
	}
	public void setExpr2(Expression expr2) {
		this.expr2 = expr2;
	}
	public Expression getCompoundExpression() {
		return compoundExpression;
	}
	public void setCompoundExpression(Expression compoundExpression) {
		this.compoundExpression = compoundExpression;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public NitroToken getLparen() {
		return lparen;
	}
	public void setLparen(NitroToken lparen) {
		this.lparen = lparen;
		// Both parentheses are tagged with color category 3; a null argument would throw here, so
		// callers pass the token just removed.
		lparen.colorCategory = 3;
	}
	public NitroToken getRparen() {
		return rparen;
	}
	public void setRparen(NitroToken rparen) {
		this.rparen = rparen;
		rparen.colorCategory = 3;
	}
	public FunctionExpression getFunction() {
		return function;
	}
	public void setFunction(FunctionExpression function) {
		this.function = function;
	}
	public static void setDisableMath(boolean disableMath) {
		// Static, so it changes parsing for every Expression in the process, both in create and in
		// qualifies.
		Expression.disableMath = disableMath;
	}
}
