package com.zalsafen.nitro.common.parse;

import java.util.List;

/**
 * There are three alternative replacement forms for a function expression: elements, tokens or
 * text. Each returns null when the expression cannot be simplified, so callers must check. The
 * level is the nesting depth.
 */
public interface ReplaceableFunction {
	/**
	 * Create an element that will replace a function expression
	 * @param func the function description
	 * @param level depth from outermost expression
	 * @return the element form or null if it can't be simplified
	 */
	public List<BaseParseElement> getReplaceElements(FunctionExpression func, int level);
	
	/**
	 * Create tokens that will replace a function expression
	 * @param func the function description
	 * @param level depth from outermost expression
	 * @return the element form or null if it can't be simplified
	 */
	public List<NitroToken> getReplaceTokens(FunctionExpression func, int level);

	/**
	 * Create a string that will replace a function expression
	 * @param func the function description
	 * @param level depth from outermost expression
	 * @param format converter for object properties, null if none
	 * @return the string form or null if it can't be simplified
	 */
	public String getReplaceText(FunctionExpression func, int level, PropertyFormatter format);
}
