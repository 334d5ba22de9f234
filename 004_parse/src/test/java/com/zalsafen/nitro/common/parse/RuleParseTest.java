/*
 * Exercises rule parsing from end to end. Rule text goes into RuleData, is checked through each
 * element's validate, and is evaluated against object data supplied through an anonymous
 * VariableEval. Further tests cover the tags and object properties a rule names, operator
 * precedence, the rewriting of a function call into a filter expression, function argument checks,
 * and the shape reports of the simple and/or logic classes. The helpers build data maps, collect
 * problems and find the first function, so each test states only its inputs and expected results.
 */
package com.zalsafen.nitro.common.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.zalsafen.nitro.common.parse.neo4j.FilterFunctionArgs;
import com.zalsafen.nitro.common.parse.simple.AndLogic;
import com.zalsafen.nitro.common.parse.simple.OrLogic;
import com.zalsafen.nitro.common.parse.simple.SimpleValidateData;

class RuleParseTest {
	/**
	 * Only the "in" branch depends on qty: with type "NUT" the rule holds only when qty is 1 or 2
	 * and mass exceeds 2.5.
	 */
	private static final String RULE = "part.mass > 2.5 and (part.type = \"BOLT\" or part.qty in {1, 2})";

	// object data: Map<object, Map<property, value>>
	private static VariableEval data(Map<String, Map<String, Object>> objects) {
		// Plain names always give null; only object.property lookups reach the map, and an unknown
		// object also gives null.
		return new VariableEval() {
			public Object getValue(String name) {
				return null;
			}

			public Object getValue(ObjectProperty prop) {
				Map<String, Object> props = objects.get(prop.getObject().value);
				return props == null ? null : props.get(prop.getProperty().value);
			}
		};
	}

	/**
	 * Builds data for a single object named "part", with mass, type and qty stored as Double,
	 * String and Integer.
	 */
	private static Map<String, Map<String, Object>> part(double mass, String type, int qty) {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("mass", mass);
		props.put("type", type);
		props.put("qty", qty);
		Map<String, Map<String, Object>> objects = new HashMap<String, Map<String, Object>>();
		objects.put("part", props);
		return objects;
	}

	private static List<String> validate(RuleData rule) {
		List<String> problems = new ArrayList<String>();
		// Collects problems from each top-level element in turn, so the list follows the order of
		// the elements.
		for (BaseParseElement one : rule.getElements())
			one.validate(problems);
		return problems;
	}

	private static FunctionExpression firstFunction(RuleData rule) {
		List<FunctionExpression> funcs = new ArrayList<FunctionExpression>();
		((ExpressionContainer)rule.getElements().get(0)).collectFunctionExpressions(funcs);
		// Throws if the first element holds no function call, which fails the calling test.
		return funcs.get(0);
	}

	@Test
	void ruleParsesAndEvaluatesOnObjectData() throws Exception {
		RuleData rule = new RuleData(RULE);
		assertEquals(1, rule.getElements().size());
		assertTrue(rule.getElements().get(0) instanceof LogicExpression);
		assertTrue(validate(rule).isEmpty());

		// Traces: mass 3.0 > 2.5 with type BOLT holds; NUT with qty 2 holds through {1, 2}; NUT
		// with qty 5 fails both branches; mass 2.0 fails the left side whatever the inner group
		// gives.
		assertTrue(rule.evaluateLogic(data(part(3.0, "BOLT", 7))));
		assertTrue(rule.evaluateLogic(data(part(3.0, "NUT", 2))));
		assertFalse(rule.evaluateLogic(data(part(3.0, "NUT", 5))));
		assertFalse(rule.evaluateLogic(data(part(2.0, "BOLT", 1))));

		// text regenerated with the properties rewritten
		assertEquals("n.mass>2.5 and (n.type=\"BOLT\" or n.qty in {1, 2})",
				rule.getElements().get(0).toString(p -> "n." + p.getProperty().value));
		// The report opens with the element's own text, with the spaces around comparisons
		// dropped, and the nested list appears under its own TermList header.
		StringBuffer sb = new StringBuffer();
		rule.getElements().get(0).report(sb, 0);
		assertTrue(sb.toString().startsWith("LogicExpression: part.mass>2.5 and (part.type=\"BOLT\""));
		assertTrue(sb.toString().contains("TermList: {1, 2}"));
	}

	@Test
	void tagsAndObjectProperties() {
		RuleData rule = new RuleData("a.x = 1 and (b.y < 2 or a.z <> 'q')");
		// Tags list each object once, in order of first use, so a.x and a.z give a single "a".
		assertEquals(List.of("a", "b"), rule.getTags());
		List<ObjectProperty> props = new ArrayList<ObjectProperty>();
		((PropContainer)rule.getElements().get(0)).collectObjectProperties(props);
		// Properties come out in text order, each written as object.property.
		assertEquals("[a.x, b.y, a.z]", props.toString());

		Map<String, Map<String, Object>> objects = new HashMap<String, Map<String, Object>>();
		objects.put("a", new HashMap<String, Object>());
		// matchTags needs every tag present as a key; the property maps may be empty.
		assertFalse(rule.matchTags(objects));
		objects.put("b", new HashMap<String, Object>());
		assertTrue(rule.matchTags(objects));
		// A rule that names no object property gives null, not an empty list.
		assertNull(new RuleData("x > 1").getTags());
	}

	@Test
	void isNullAndNotNullAnswer() throws Exception {
		VariableEval eval = data(part(1.0, "NUT", 1));
		// part has no finish property, so the lookup yields null; the keywords are accepted in
		// either case.
		assertTrue(new RuleData("part.finish is null").evaluateLogic(eval));
		assertFalse(new RuleData("part.finish is not null").evaluateLogic(eval));
		assertTrue(new RuleData("part.type IS NOT NULL").evaluateLogic(eval));
	}

	/**
	 * Null data is enough for these rules because they hold only boolean literals.
	 */
	@Test
	void andBindsBeforeXorAndOr() throws Exception {
		// read right to left this would be false and (true or true)
		assertTrue(new RuleData("false and true or true").evaluateLogic(null));
		// true and true binds first, which leaves true xor true, and that is false.
		assertFalse(new RuleData("true xor true and true").evaluateLogic(null));
		// not applies to the bracketed group: not false is true, and "and true" keeps it true.
		assertTrue(new RuleData("not (false or false) AND true").evaluateLogic(null));
	}

	@Test
	void validateReportsUnbalancedParenthesis() {
		RuleData rule = new RuleData("part.mass > 2.5 and (part.qty in {1, 2}");
		// Only the missing parenthesis is reported; the inner list is closed, so no brace problem
		// is added.
		assertEquals(List.of("Unbalanced parentheses: (part.qty in {1, 2}"), validate(rule));
		rule = new RuleData("part.mass > 2.5 and");
		assertTrue(validate(rule).get(0).startsWith("Missing second expression after \"and\""));
	}

	@Test
	void cypherFilterParses() {
		NitroTokenizer tokenizer = new NitroTokenizer();
		List<NitroToken> tokens = tokenizer.getTokens("filter(x in c where x > 1)");
		List<BaseParseElement> elements = tokenizer.getCypherElements(tokens);
		// filter, (, x, in, c, where, x, >, 1 and ) make the ten tokens, and they group into one
		// expression.
		assertEquals(10, tokens.size());
		assertEquals(1, elements.size());
		Expression expr = (Expression)elements.get(0);
		FilterFunctionArgs args = (FilterFunctionArgs)expr.getFunction().getArgsSpecial();
		assertEquals("x>1", args.getLogic().toString());
		assertEquals("filter(x in c where x>1)", expr.toString());
		// the filter variable is local: only c and 1 are terms of the expression
		List<Term> terms = new ArrayList<Term>();
		expr.collectTerms(terms, 0);
		// x is bound by the filter, so collectTerms skips both uses of it.
		assertEquals("[c, 1]", terms.toString());
	}

	@Test
	void cypherRewritesNqIntersect() {
		RuleData rule = new RuleData("NQ_INTERSECT(a.tags, b.tags)");
		FunctionExpression func = firstFunction(rule);
		ReplaceableFunction spec = (ReplaceableFunction)func.getSpec();
		String text = "(length(filter(b7ad9ug1 in a.tags where b7ad9ug1 in b.tags))>0)";
		// The call becomes a filter over a.tags that keeps the members also found in b.tags,
		// wrapped in a length test greater than zero.
		assertEquals(text, spec.getReplaceText(func, 1, null));
		List<BaseParseElement> replaced = spec.getReplaceElements(func, 1);
		assertEquals(1, replaced.size());
		assertTrue(replaced.get(0) instanceof LogicExpression);
		// Parsed back, the replacement text gives one logic expression that prints the same.
		assertEquals(text, replaced.get(0).toString());
		// The uniqueness string holds only the filter, with its own loop variable name.
		assertEquals("filter(xug90we1 in a.tags where xug90we1 in b.tags)", func.getSpec().uniquenessString(func, 1, null));
	}

	@Test
	void cypherFunctionArgumentCounts() {
		// A null result means the call passed the syntax check; failures give either the expected
		// signature or the unknown function name.
		assertNull(firstFunction(new RuleData("atan2(y, x) > 1")).validateFunctionSyntax());
		assertEquals("Incorrect number of arguments for function: atan2(number, number)",
				firstFunction(new RuleData("atan2(y) > 1")).validateFunctionSyntax());
		assertEquals("Unknown function: nosuch", firstFunction(new RuleData("nosuch(y) > 1")).validateFunctionSyntax());
	}

	@Test
	void simpleShapeReportsAndValidates() {
		// A and (B or C)
		AndLogic root = new AndLogic();
		// The and holds a plain leaf first, then a bracketed or with two leaves.
		root.addSimple(true);
		OrLogic or = new OrLogic();
		or.setHasParen(true);
		or.addSimple(true);
		or.addSimple(false);
		root.addComplex(or, false);
		StringBuffer sb = new StringBuffer();
		// Leaves are lettered in visit order, and reportLinear returns how many it wrote: A, B and
		// C make 3.
		assertEquals(3, root.reportLinear(sb, 0));
		assertEquals("A and (B or C)", sb.toString());
		sb = new StringBuffer();
		root.reportHier(sb, 0, 0);
		// Each nested level indents two more spaces, and a bracketed group shows its brackets as
		// lines of their own.
		assertEquals("And: \n  A\n  Or: \n    (\n    B\n    C\n    )\n", sb.toString());

		// (A and B) or (C and D) or E: one or-of-ands with two ands
		OrLogic dnf = new OrLogic();
		for (int ii = 0; ii < 2; ii++) {
			AndLogic and = new AndLogic();
			and.setHasParen(true);
			and.addSimple(true);
			and.addSimple(false);
			dnf.addComplex(and, ii == 0);
		}
		dnf.addSimple(false);
		SimpleValidateData check = new SimpleValidateData();
		dnf.validate(check);
		// One or-of-ands is counted for the whole or, and its largest and holds two leaves.
		assertEquals(1, check.getCntOrOfAnds());
		assertEquals(2, check.getMaxOrOfAndSize());
		sb = new StringBuffer();
		dnf.reportLinear(sb, 0);
		assertEquals("(A and B) or (C and D) or E", sb.toString());
	}
}
