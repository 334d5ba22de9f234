package com.zalsafen.nitro.common.parse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wrapper for a logic and actions rule.
 */
public class RuleData {
	List<BaseParseElement> elements; // the rule's elements list
	List<ObjectProperty> refs; // the rule's object properties
	List<String> tags; // the tags for all the rule's object properties

	/**
	 * A null data throws NullPointerException. With no elements, both refs and tags stay null.
	 * With no object properties, refs is reset to null and tags stays null.
	 */
	public RuleData(String data) {
		NitroTokenizer lt = new NitroTokenizer();
		List<NitroToken> toks = lt.getTokens(data.toString());

		elements = lt.getCypherElements(toks);

		if (elements == null || elements.size() <= 0) {
			return;
		}

		// get all object properties
		refs = new ArrayList<ObjectProperty>();
		// Only elements implementing PropContainer contribute object properties.
		for (BaseParseElement one : elements) {
			if (one instanceof PropContainer) {
				((PropContainer)one).collectObjectProperties(refs);
			}
		}
		if (refs.size() == 0) {
			refs = null;
			return;
		}

		// get all the tags
		tags = new ArrayList<String>();

		for (ObjectProperty ref : refs) {
			// Properties without an object contribute no tag. Tags keep first-seen order, and
			// duplicates are dropped.
			if (ref.getObject() == null) continue;
			String tag = ref.getObject().value;
			if (!tags.contains(tag)) {
				tags.add(tag);
			}
		}
	}

	public boolean matchTags(Map<String, Map<String, Object>> sorted) {
		// A rule without tags matches any map.
		if (tags == null) return true;

		// every one of the rule's tags must be a key in the sorted map
		for (String tag : tags) {
			// A key mapped to null counts as missing, because get is used rather than containsKey.
			if (sorted.get(tag) == null) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Run the logical test for this rule. Runs it as an AND
	 * for each condition.
	 * @param vareval The configuration object to access current data.
	 * @return The results of the logic evaluation.
	 * @throws Exception if a logical or syntax error occurs.
	 */
	public boolean evaluateLogic(VariableEval vareval) throws Exception {
		// A rule with no elements always passes.
		if (elements == null || elements.size() == 0)
			return true;

		// run through all cypher terms to see if they pass
		for (BaseParseElement one : elements) {
			// Evaluation stops at the first false element, so later elements are neither evaluated
			// nor type-checked.
			if (!(one instanceof LogicExpression)) {
				throw new Exception("Invalid logical expression: " + one.toString());
			}
			if (!((LogicExpression)one).evaluate(vareval)) {
				return false;
			}
		}

		return true;
	}

	public List<BaseParseElement> getElements() {
		return elements;
	}

	public void setElements(List<BaseParseElement> elements) {
		this.elements = elements;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}
}
