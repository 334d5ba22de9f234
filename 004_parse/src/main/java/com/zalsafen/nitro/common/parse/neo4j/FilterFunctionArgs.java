package com.zalsafen.nitro.common.parse.neo4j;

import com.zalsafen.nitro.common.parse.ArgumentList;
import com.zalsafen.nitro.common.parse.BaseParseElement;
import com.zalsafen.nitro.common.parse.BooleanExpression;
import com.zalsafen.nitro.common.parse.Expression;
import com.zalsafen.nitro.common.parse.FunctionExpression;
import com.zalsafen.nitro.common.parse.FunctionSpec;
import com.zalsafen.nitro.common.parse.LogicExpression;
import com.zalsafen.nitro.common.parse.MaxPoser;
import com.zalsafen.nitro.common.parse.MinPoser;
import com.zalsafen.nitro.common.parse.NitroToken;
import com.zalsafen.nitro.common.parse.ObjectProperty;
import com.zalsafen.nitro.common.parse.PropertyFormatter;
import com.zalsafen.nitro.common.parse.SpecialArgs;
import com.zalsafen.nitro.common.parse.Term;
import com.zalsafen.nitro.common.parse.VariableEval;

import java.util.ArrayList;
import java.util.List;

/**
 * Arguments of a filter call in the form "(variable in collection where logic_expression)". Each
 * keyword token is kept so the text can be rebuilt and reported.
 */
public class FilterFunctionArgs extends SpecialArgs {
	
	private static final String IN = "in";
	private static final String WHERE = "where";

	private NitroToken varName;
	private NitroToken in;
	private Expression coll;
	private NitroToken where;
	private LogicExpression logic;
	
	/**
	 * Create a FilterFunctionArgs object from the specified tokens, starting with the left bracket.
	 * Please ensure that the tokens actually qualify before calling this method; otherwise unknown results will occur.
	 * <p>
	 * The consumed tokens are removed from the tokens passed into the method.
	 * @param tokens  a list of parsed tokens
	 * @param pos  the position passed on to the expression parser
	 * @param var_eval  the variable evaluator passed on to the expression parser
	 * @return the FilterFunctionArgs object
	 */
	public static FilterFunctionArgs create(List<NitroToken> tokens, int pos, VariableEval var_eval) {
		FilterFunctionArgs exp = new FilterFunctionArgs();
		// The left bracket is removed without a check, so the caller must first have matched the
		// tokens with qualifies.
		exp.setLbracket(tokens.remove(0));
		createInner(exp, tokens, pos, var_eval);
		// The right bracket is taken only when the next token is the right symbol. Otherwise it
		// stays in the list and getRbracket returns null.
		if(tokens.size() > 0) {
			NitroToken tok = tokens.get(0);
			if(tok.type == 3) {
				if(ArgumentList.rightSymbol.equals(tok.value)) {
					exp.setRbracket(tokens.remove(0));
				}
			}
		}
		return exp;
	}
	
	/**
	 * Create the internal elements of a FilterFunctionArgs object
	 * @param exp  the FilterFunctionArgs to configure
	 * @param tokens  the tokens following the left bracket
	 * @param pos  the position passed on to the expression parser
	 * @param var_eval  the variable evaluator passed on to the expression parser
	 */
	public static void createInner(FilterFunctionArgs exp, List<NitroToken> tokens, int pos, VariableEval var_eval) {
		// Variable, "in" and "where" are removed in this fixed order with no checks, so the list
		// must match what qualifiesInner accepted. The collection expression between them is
		// parsed from the same list.
		exp.setVarName(tokens.remove(0));
		exp.setIn(tokens.remove(0));
		exp.setColl(Expression.create(tokens, pos, var_eval));
		exp.setWhere(tokens.remove(0));
		
		// Without a tokenizer the logic expression stays null and its tokens stay in the list.
		if(getTokenizer() == null) return;
		List<BaseParseElement> el = getTokenizer().getElements(tokens);
		if(el.size() == 0) return;
		// The cast is unchecked; qualifiesInner is what requires this first element to be a
		// LogicExpression.
		exp.setLogic((LogicExpression)el.remove(0));
		// With no element after it, the logic expression ran to the end, so every remaining token
		// is consumed.
		if(el.size() == 0) {
			tokens.clear();
			return;
		}
		
		// drop the tokens consumed by the logic expression
		int end_pos = el.get(0).getStartingPos();
		// Tokens are dropped by source position, not by count. If the next element starts at
		// position 40, tokens at 31 and 35 are removed and the one at 40 stays.
		while(tokens.size() > 0) {
			if(tokens.get(0).pos < end_pos) tokens.remove(0);
			else break;
		}
	}

	/**
	 * Determine whether the set of tokens qualifies for the filter argument syntax,
	 * enclosed in parentheses.
	 * @param tokens  a list of string tokens
	 * @return an integer greater than zero if the tokens qualify for the syntax; zero otherwise
	 */
	public static int qualifies(List<NitroToken> tokens) {
		// The count returned includes both brackets.
		return qualifies(tokens, 0);
	}
	
	/**
	 * Determine whether the set of tokens starting at "start" qualifies for the filter argument syntax,
	 * enclosed in parentheses.
	 * @param tokens  a list of string tokens
	 * @param start  a position in "tokens" from which to start checking
	 * @return an integer greater than zero if the tokens qualify for the syntax; zero otherwise
	 */
	public static int qualifies(List<NitroToken> tokens, int start) {
		if(tokens == null) return 0;
		if(tokens.size() <= start) return 0;
		int count = 0;
		NitroToken tok = null;
		tok = tokens.get(start + count);
		if(tok.type == 3) {
			if(ArgumentList.leftSymbol.equals(tok.value)) {
				count++;
				// Running out of tokens at any step gives 0, so an unterminated argument list
				// never qualifies.
				if((start + count) >= tokens.size()) return 0;
				
				int subq = qualifiesInner(tokens, start + count);
				if(subq == 0) return 0;
				count += subq;
				
				if((start + count) >= tokens.size()) return 0;
				tok = tokens.get(start + count);
				if(tok.type == 3) {
					if(ArgumentList.rightSymbol.equals(tok.value)) {
						count++;
						return count;
					}
				}
				return 0;
			}
			return 0;
		}
		return 0;
	}
	
	/**
	 * Determine whether the set of tokens starting at "start" qualifies for the syntax
	 * "variable in collection where logic_expression".
	 * @param tokens  a list of string tokens
	 * @param start  a position in "tokens" from which to start checking
	 * @return an integer greater than zero if the tokens qualify for the syntax; zero otherwise
	 */
	public static int qualifiesInner(List<NitroToken> tokens, int start) {
		if(tokens == null) return 0;
		if(tokens.size() <= start) return 0;
		int count = 0;
		NitroToken tok = null;
		tok = tokens.get(start + count);
		// "in" and "where" below are matched without regard to case.
		if(tok.type != 0) return 0;
		count++;
		if((start + count) >= tokens.size()) return 0;
		
		tok = tokens.get(start + count);
		if(!IN.equalsIgnoreCase(tok.value)) return 0;
		count++;
		if((start + count) >= tokens.size()) return 0;
		
		int subq = Expression.qualifies(tokens, start + count);
		if(subq == 0) return 0;
		count += subq;
		if((start + count) >= tokens.size()) return 0;
		
		tok = tokens.get(start + count);
		if(!WHERE.equalsIgnoreCase(tok.value)) return 0;
		count++;
		if((start + count) >= tokens.size()) return 0;

		// Without a tokenizer the logic expression cannot be checked, so nothing qualifies.
		if(getTokenizer() == null) return 0;
		List<BaseParseElement> el = getTokenizer().getElements(tokens, start + count);
		if(el.size() == 0) return 0;
		BaseParseElement lexp = el.remove(0);
		if(!(lexp instanceof LogicExpression)) return 0;
		// A logic expression that is the last element is counted as taking every token from start
		// to the end of the list.
		if(el.size() == 0) return tokens.size() - start;
		
		int end_pos = el.get(0).getStartingPos();
		// This uses the same position rule as createInner, so both count the same span of tokens.
		while(start + count < tokens.size()) {
			if(tokens.get(start + count).pos < end_pos) count++;
			else break;
		}
		return count;
	}
	
	@Override
	public String toString() {
		return toString(null);
	}	
	
	@Override
	public String toString(PropertyFormatter formatter) {
		// Only the inner pieces are separated by single spaces, with none next to the brackets,
		// e.g. "(x in list where x > 1)".
		StringBuffer buf = new StringBuffer();
		if(this.getLbracket() != null) buf.append(this.getLbracket().value);
		if(this.varName != null) buf.append(this.varName.value);
		buf.append(" ");
		if(this.in != null) buf.append(this.in.value);
		buf.append(" ");
		if(this.coll != null) buf.append(this.coll.toString(formatter));
		buf.append(" ");
		if(this.where != null) buf.append(this.where.value);
		buf.append(" ");
		if(this.logic != null) buf.append(this.logic.toString(formatter));
		if(this.getRbracket() != null) buf.append(this.getRbracket().value);
		return buf.toString();
	}
	
	public static String specString() {
		StringBuffer buf = new StringBuffer();
		buf.append(FunctionSpec.argTypeToString(7));
		buf.append(" ");
		buf.append(IN);
		buf.append(" ");
		buf.append(FunctionSpec.argTypeToString(5));
		buf.append(" ");
		buf.append(WHERE);
		buf.append(" ");
		buf.append("logic_expression");
		return buf.toString();
	}	
	
	@Override
	public boolean hasLiterals() {
		// Only the collection and the logic expression are checked; the keyword and variable
		// tokens never count as literals.
		if(this.coll != null) {
			if(this.coll.hasLiterals()) return true;
		}
		if(this.logic != null) {
			if(this.logic.hasLiterals()) return true;
		}
		return false;
	}	
	
	@Override
	public void report(StringBuffer buf, int level) {
		for(int i=0; i<level; i++) buf.append("  ");
		buf.append("Speclal Args: " + this.toString());
		buf.append("\n");
		level++;
		if(this.getLbracket() != null) this.getLbracket().report(buf, level);
		if(this.varName != null) this.varName.report(buf, level);
		if(this.in != null) this.in.report(buf, level);
		if(this.coll != null) this.coll.report(buf, level);
		if(this.where != null) this.where.report(buf, level);
		if(this.logic != null) this.logic.report(buf, level);
		if(this.getRbracket() != null) this.getRbracket().report(buf, level);
	}
	
	@Override
	public void validate(List<String> errors) {
	}

	@Override
	public void collectObjectProperties(List<ObjectProperty> list) {
		if(this.coll != null) this.coll.collectObjectProperties(list);
		if(this.logic != null) this.logic.collectObjectProperties(list);
	}	

	@Override
	public void collectTerms(List<Term> terms, int level) {
		if(this.coll != null) this.coll.collectTerms(terms, level);
		if(this.logic != null) {
			if(this.varName != null) {
				// terms referring to the filter variable are local and are not passed on
				List<Term> subterms = new ArrayList<Term>();
				this.logic.collectTerms(subterms, level);
				int siz = subterms.size();
				// A term is removed in place, so the index and size step back to avoid skipping
				// the next term.
				for(int i=0; i<siz; i++) {
					Term term = subterms.get(i);
					if(term.getType() == Term.TYPE_VARIABLE) {
						if(term.getToken().value.equals(this.varName.value)) {
							// A token naming the filter variable gets the same color category as
							// the variable name before it is dropped.
							term.getToken().colorCategory = 2;
							subterms.remove(i);
							i--;
							siz--;
						}
					}
				}
				terms.addAll(subterms);
			}
			else this.logic.collectTerms(terms, level);
		}
	}
	
	@Override
	public void collectBooleanExpressions(List<BooleanExpression> list) {
		if(this.logic != null) this.logic.collectBooleanExpressions(list);
	}

	@Override
	public void collectFunctionExpressions(List<FunctionExpression> list) {
		if(this.coll != null) this.coll.collectFunctionExpressions(list);
		if(this.logic != null) this.logic.collectFunctionExpressions(list);
	}	
	
	@Override
	public void updateLevel(int level) {
		if(this.coll != null) this.coll.updateLevel(level);
		if(this.logic != null) this.logic.updateLevel(level);
	}
	
	@Override
	public int getLevel() {
		return -1;
	}

	@Override
	public int getStartingPos() {
		// The brackets are left out, so the position spans only the variable through the logic
		// expression.
		MinPoser poser = new MinPoser();
		poser.addMin(this.varName);
		poser.addMin(this.in);
		poser.addMin(this.coll);
		poser.addMin(this.where);
		poser.addMin(this.logic);
		return poser.min;
	}	
	
	@Override
	public int getEndingPos() {
		MaxPoser poser = new MaxPoser();
		poser.addMax(this.varName);
		poser.addMax(this.in);
		poser.addMax(this.coll);
		poser.addMax(this.where);
		poser.addMax(this.logic);
		return poser.getMaxEndingPos();
	}
	
	@Override
	public int updateTreeLevel(int level) {
		// This element sits one tree level below the level passed in. The collection's result is
		// passed on as the running maximum for the logic expression.
		level++;
		this.setTreeLevel(level);
		int maxLevel = this.updateTreeLevel(this.coll, level, level);
		return this.updateTreeLevel(this.logic, level, maxLevel);
	}
	
	// accessors and mutators
	
	public NitroToken getVarName() {
		return varName;
	}
	
	public void setVarName(NitroToken varName) {
		this.varName = varName;
		// The token's color category is set here, so passing null throws a NullPointerException;
		// the same holds for setIn and setWhere.
		this.varName.colorCategory = 2;
	}
	
	public NitroToken getIn() {
		return in;
	}
	
	public void setIn(NitroToken in) {
		this.in = in;
		this.in.colorCategory = 4;
	}
	
	public Expression getColl() {
		return coll;
	}
	
	public void setColl(Expression coll) {
		this.coll = coll;
	}
	
	public NitroToken getWhere() {
		return where;
	}
	
	public void setWhere(NitroToken where) {
		this.where = where;
		this.where.colorCategory = 6;
	}
	
	public LogicExpression getLogic() {
		return logic;
	}
	
	public void setLogic(LogicExpression logic) {
		this.logic = logic;
	}

}
