/*
 * Tests WSHelper.appRuleInterpretor, which evaluates a rule string to true or false from the
 * answers in WSHelper.answersList, the site in Global.siteObject and the campaign id in
 * Global.campId. setUp resets those three fields and stores three answers, each a QtnData tuple of
 * name, type and answer wrapped in QnrDataPos; tests add answers or a site before they evaluate.
 * The rules cover literal comparisons, question="value", a trailing "= 0" that negates, and/or,
 * brackets, and the site, camp and openday words.
 */
package rux.ws;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rux.bom.QnrDataPos;
import rux.bom.QtnData;
import rux.bom.SiteSummary;
import rux.misc.Global;

@RunWith(RobolectricTestRunner.class)
public class AppRuleTest
{
	@Before
	public void setUp ()
	{
		// Static state the interpreter reads, reset so one test's answers or site cannot carry
		// into the next.
		WSHelper.answersList = new ArrayList<>();
		Global.siteObject = null;
		Global.campId = 0;
		// q1 (one pick) "no", q3 (number) 3, q5 (several picks) coffee and food, as okQtnAnswer stores them.
		answer("q1", QtnData.SPICK_QTN, new Tuple("answer", "string", "no"));
		// The number is stored as a Long, yet rules compare it as text: q3="3" holds.
		answer("q3", QtnData.NUMBER_QTN, new Tuple("answer", "int", 3L));
		answer("q5", QtnData.MPICK_QTN, new Tuple("answer", "array", new ArrayList<Tuple>(Arrays.asList(
				new Tuple("opt", "string", "coffee"), new Tuple("opt", "string", "food")))));
	}

	/**
	 * Builds one question's tuple tree from its name, its type as a symbol and the given answer
	 * tuple, then appends it to the shared list.
	 */
	private static void answer (String name, Symbol type, Tuple answer)
	{
		Tuple qtn = new Tuple(name, "rux.bom.QtnData", new ArrayList<Tuple>());
		qtn.putElem(new Tuple("name", "string", name));
		qtn.putElem(new Tuple("type", "symbol", type));
		qtn.putElem(answer);
		WSHelper.answersList.add(new QnrDataPos(qtn));
	}

	private static Tuple elem (String key, String type, Object value)
	{
		return new Tuple(key, type, value);
	}

	@Test
	public void literals ()
	{
		assertTrue(WSHelper.appRuleInterpretor("1=1"));
		assertFalse(WSHelper.appRuleInterpretor("1=0"));
		assertFalse(WSHelper.appRuleInterpretor("0 = 1"));
		// A lone value with no comparison does not hold.
		assertFalse(WSHelper.appRuleInterpretor("5"));
	}

	@Test
	public void answerEqualityAndNegation ()
	{
		assertTrue(WSHelper.appRuleInterpretor("q1=\"no\""));
		assertFalse(WSHelper.appRuleInterpretor("q1=\"yes\""));
		assertTrue(WSHelper.appRuleInterpretor("q3=\"3\""));
		// q3 is 3, so q3="5" is false and the trailing "= 0" turns it true; after q3="3" the same
		// suffix turns true into false.
		assertTrue(WSHelper.appRuleInterpretor("q3=\"5\" = 0"));
		assertFalse(WSHelper.appRuleInterpretor("q3=\"3\" = 0"));
		// A question not answered yet gives no value.
		assertFalse(WSHelper.appRuleInterpretor("q2=\"no\""));
		// A skipped optional question, stored without a value, compares as empty.
		answer("q4", QtnData.TEXT_QTN, new Tuple("answer", "string", null));
		assertTrue(WSHelper.appRuleInterpretor("q4=\"x\" = 0"));
	}

	@Test
	public void andOr ()
	{
		assertTrue(WSHelper.appRuleInterpretor("q1=\"no\" and q3=\"3\""));
		assertFalse(WSHelper.appRuleInterpretor("q1=\"no\" and q3=\"5\""));
		assertTrue(WSHelper.appRuleInterpretor("q1=\"yes\" or q3=\"3\""));
		assertFalse(WSHelper.appRuleInterpretor("q1=\"yes\" or q3=\"5\""));
		assertTrue(WSHelper.appRuleInterpretor("q1=\"yes\" or q3=\"5\" = 0"));
	}

	@Test
	public void brackets ()
	{
		// Read left to right the rule is false; the brackets join the last two first.
		assertFalse(WSHelper.appRuleInterpretor("q1=\"no\" or q3=\"5\" and q1=\"yes\""));
		// Traced: true or (false and false) gives true.
		assertTrue(WSHelper.appRuleInterpretor("q1=\"no\" or ( q3=\"5\" and q1=\"yes\" )"));
		// Traced: (false or false) and true gives false.
		assertFalse(WSHelper.appRuleInterpretor("( q1=\"yes\" or q3=\"5\" ) and q1=\"no\""));
	}

	@Test
	public void severalPicksMatchAnyOption ()
	{
		// A multiple-pick answer matches when any stored option equals the value; snacks is none
		// of them, so it fails and holds under "= 0".
		assertTrue(WSHelper.appRuleInterpretor("q5=\"coffee\""));
		assertTrue(WSHelper.appRuleInterpretor("q5=\"food\""));
		assertFalse(WSHelper.appRuleInterpretor("q5=\"snacks\""));
		assertTrue(WSHelper.appRuleInterpretor("q5=\"snacks\" = 0"));
		assertTrue(WSHelper.appRuleInterpretor("q5=\"food\" and q1=\"no\""));
	}

	private static void site ()
	{
		String shut = "000000000000000000000000";
		Tuple hours = elem("openHours", "rux.bom.OpenHours", new ArrayList<Tuple>(Arrays.asList(
				elem("mon", "string", "000000011111111111110000"), elem("sun", "string", shut))));
		// Site 102 with category cafe and type shop, which site(category) and site(type) compare
		// against.
		Global.siteObject = new SiteSummary(elem("return", "rux.bom.SiteSummary", new ArrayList<Tuple>(Arrays.asList(
				elem("id", "int", 102L), elem("category", "string", "cafe"), elem("type", "string", "shop"),
				elem("binaryData", "string", "0110"), hours))));
	}

	@Test
	public void siteWords ()
	{
		site();
		assertTrue(WSHelper.appRuleInterpretor("site(category) = \"cafe\""));
		assertFalse(WSHelper.appRuleInterpretor("site(type) = \"kiosk\""));
		assertTrue(WSHelper.appRuleInterpretor("site(level1,2) = \"1\""));
		assertFalse(WSHelper.appRuleInterpretor("site(level1,1) = \"1\""));
		assertTrue(WSHelper.appRuleInterpretor("q1=\"no\" and site(type) = \"shop\""));
		assertFalse(WSHelper.appRuleInterpretor("q1=\"no\" and site(type) = \"kiosk\""));
	}

	@Test
	public void campWords ()
	{
		Global.campId = 8;
		// The campaign id 8 compares as the text "8".
		assertTrue(WSHelper.appRuleInterpretor("camp(id) = \"8\""));
		assertFalse(WSHelper.appRuleInterpretor("camp(id) = \"7\""));
		assertTrue(WSHelper.appRuleInterpretor("camp(id) = \"7\" or q1=\"no\""));
	}

	@Test
	public void opendayWords ()
	{
		site();
		assertTrue(WSHelper.appRuleInterpretor("openday(mon) = \"1\""));
		assertFalse(WSHelper.appRuleInterpretor("openday(sun) = \"1\""));
		assertTrue(WSHelper.appRuleInterpretor("openday(sun) = \"0\""));
		// No site, no open hours: the rule does not hold.
		Global.siteObject = null;
		assertFalse(WSHelper.appRuleInterpretor("openday(mon) = \"1\""));
	}
}
