/*
 * Rewrites an NQ_INTERSECT_VALS call into a Cypher filter expression that keeps the elements of
 * the first collection that also occur in the second. The text built by getReplaceText is
 * tokenized with no property formatter and then parsed into Cypher elements for the caller that
 * replaces the function call.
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

public class NQIntersectValsFunctionSpec extends FunctionSpec implements ReplaceableFunction {
	
	public static final String FUNC_NAME = "NQ_INTERSECT_VALS";	
	
	NitroTokenizer nt = new NitroTokenizer();

	public NQIntersectValsFunctionSpec() {
		super(FUNC_NAME, 5, new int[]{5, 5});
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
		// For level 0 with arguments x and y this gives "filter(xug90we0 in x where xug90we0 in
		// y)"; appending the level keeps variables from different levels apart, and arguments
		// absent from the call become empty strings in the text.
		String varn = "xug90we" + level;
		buf.append("filter(");
		buf.append(varn);
		buf.append(" in ");
		buf.append(arg1);
		buf.append(" where ");
		buf.append(varn);
		buf.append(" in ");
		buf.append(arg2);
		buf.append(")");
		return buf.toString();
	}
	
	@Override
	public boolean hasUniquenessString() {
		return true;
	}

	@Override
	public String uniquenessString(FunctionExpression func, int level, PropertyFormatter pf) {
		// The uniqueness string is the replacement text itself, and NQ_INTERSECT reuses this same
		// text as its own key.
		return this.getReplaceText(func, level, pf);
	}	

}
