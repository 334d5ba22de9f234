/*
 * Rewrites an NQ_INTERSECT call into a Cypher test that is true when its two collection arguments
 * share at least one element. getReplaceText builds the text, getReplaceTokens tokenizes it with
 * no property formatter, and getReplaceElements parses those tokens into Cypher elements, so all
 * three rest on the same generated string.
 */
package com.zalsafen.nitro.common.parse.neo4j;

import com.zalsafen.nitro.common.parse.BaseParseElement;
import com.zalsafen.nitro.common.parse.FunctionExpression;
import com.zalsafen.nitro.common.parse.FunctionSpec;
import com.zalsafen.nitro.common.parse.NitroToken;
import com.zalsafen.nitro.common.parse.NitroTokenizer;
import com.zalsafen.nitro.common.parse.PropertyFormatter;
import com.zalsafen.nitro.common.parse.ReplaceableFunction;

import java.util.List;

public class NQIntersectFunctionSpec extends FunctionSpec implements ReplaceableFunction {
	
	public static final String FUNC_NAME = "NQ_INTERSECT";	
	
	NitroTokenizer nt = new NitroTokenizer();

	public NQIntersectFunctionSpec() {
		super(FUNC_NAME, 4, new int[]{5, 5});
	}

	@Override
	public List<BaseParseElement> getReplaceElements(FunctionExpression func, int level) {
		List<NitroToken> tokens = this.getReplaceTokens(func, level);
		return nt.getCypherElements(tokens);
	}

	@Override
	public List<NitroToken> getReplaceTokens(FunctionExpression func, int level) {
		String text = this.getReplaceText(func, level, null);
		return nt.getTokens(text);
	}
	
	@Override
	public String getReplaceText(FunctionExpression func, int level, PropertyFormatter pf) {
		String arg1 = "";
		String arg2 = "";
		if(func.getArgs() != null && func.getArgs().getArguments() != null) {
			@SuppressWarnings("unchecked")
			List<BaseParseElement> args = func.getArgs().getArguments();
			if(args.size() > 0) arg1 = args.get(0).toString(pf);
			if(args.size() > 1) arg2 = args.get(1).toString(pf);
		}
		StringBuffer buf = new StringBuffer();
		// The filter variable is a fixed prefix followed by the level, so replacements built at
		// different levels get different variable names; for level 2 with arguments a and b the
		// result is "(length(filter(b7ad9ug2 in a where b7ad9ug2 in b))>0)". Arguments missing
		// from the call are left as empty strings.
		String varn = "b7ad9ug" + level;
		buf.append("(length(filter(");
		buf.append(varn);
		buf.append(" in ");
		buf.append(arg1);
		buf.append(" where ");
		buf.append(varn);
		buf.append(" in ");
		buf.append(arg2);
		buf.append("))>0)");
		return buf.toString();
	}

	@Override
	public boolean hasUniquenessString() {
		return true;
	}

	@Override
	public String uniquenessString(FunctionExpression func, int level, PropertyFormatter pf) {
		// The uniqueness key is the NQ_INTERSECT_VALS replacement text for the same arguments and
		// level, so both functions produce the same key for the same input.
		return (new NQIntersectValsFunctionSpec()).getReplaceText(func, level, pf);
	}	
}
