/*
 * Robolectric tests that create surveys through WSHelper, then drive QnrActivity and
 * CampaignsActivity, checking the question text, progress, options and the answers stored in
 * WSHelper.qtns. setUp resets the app state, grants permissions, sets a device location and loads
 * site ref 6 of org 36 into Global.siteObject, using a bare Activity as the context for WSHelper
 * calls. create puts a new survey in Global.pendingSurvey, where the activities read it. open
 * launches the survey screen and waits for its first question. answer ticks options by tag, types
 * into the input, presses a button and waits for the screen to change.
 */
package rux.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import rux.AppState;
import rux.bom.ActivityState;
import rux.bom.QnrDataDetails;
import rux.bom.SiteObject;
import rux.device.Device;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.Tuple;
import rux.ws.WSHelper;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest
{
	private Activity opener;

	@Before
	public void setUp ()
	{
		AppState.reset();
		Device.grantPermissions();
		Device.setLocation(-33.87, 151.21);
		// A plain activity, used only as the context argument of WSHelper calls.
		opener = Robolectric.buildActivity(Activity.class).setup().get();
		// Site 102 (ref 6 of org 36) runs campaigns 7 and 8.
		Global.siteObject = WSHelper.getSiteSummaryByIdNorgId(opener, "6", "36");
	}

	/**
	 * A new survey of the campaign, loaded as the splash loads it.
	 */
	private QnrDataDetails create (long campId)
	{
		QnrDataDetails qnr = WSHelper.createNewSurvey(opener, new QnrDataDetails(campId, 1033,
				String.valueOf(SiteObject.getSiteId(Global.siteObject)), WSHelper.userId, null, ""), false);
		// QnrActivity, the submit tests and surveyLoadsAndTellsItsInfo all take the survey from
		// Global.pendingSurvey.
		Global.pendingSurvey.setQnrData(qnr);
		return qnr;
	}

	private QnrActivity open (long campId)
	{
		create(campId);
		// This flag matches what the campaign picker leaves set (campaignChosenOpensSurvey checks
		// it), so the launched screen loads the pending survey.
		ActivityState.setNeedsUpdate(QnrActivity.class, true);
		QnrActivity qnr = Device.launch(QnrActivity.class, new Intent());
		// The first question appears only after loading, so open waits up to 10000 ms for
		// non-empty text.
		assertTrue(Device.idleUntil(() -> text(qnr).length() > 0, 10000));
		return qnr;
	}

	private static String text (Activity qnr)
	{
		return ((TextView) qnr.findViewById(R.id.qnr_text)).getText().toString();
	}

	private static String progress (Activity qnr)
	{
		return ((TextView) qnr.findViewById(R.id.qnr_progress)).getText().toString();
	}

	private static List<String> options (Activity qnr, int group)
	{
		return Device.texts(qnr.findViewById(group));
	}

	/**
	 * Types the input (or ticks the options named), presses the button and waits for the screen
	 * to change.
	 */
	private static void answer (Activity qnr, int button, String... input)
	{
		// The current text is saved so the wait below can tell when the next question appears.
		String before = text(qnr);
		for (int id : new int[] {R.id.qnr_single, R.id.qnr_multi})
		{
			ViewGroup group = qnr.findViewById(id);
			for (int i = 0; i < group.getChildCount(); i++)
				if (Arrays.asList(input).contains(group.getChildAt(i).getTag()))
					((CompoundButton) group.getChildAt(i)).setChecked(true);
		}
		EditText edit = qnr.findViewById(R.id.qnr_input);
		// Only the first input value is typed, and only when the text field is visible.
		if (edit.getVisibility() == View.VISIBLE && input.length > 0)
			edit.setText(input[0]);
		qnr.findViewById(button).performClick();
		// A refused answer shows a toast, which changes neither the text nor the dialog, so the
		// wait runs the full 10000 ms; this is why answersEachTypeAndSubmits presses the first
		// Next directly.
		Device.idleUntil(() -> !text(qnr).equals(before) || Device.dialog() != null, 10000);
	}

	@Test
	public void showsFirstQuestion ()
	{
		QnrActivity qnr = open(7);
		assertEquals("Was your order right?", text(qnr));
		// Progress is the position in the whole list of six questions: 1 of 6 shows as 16%, 3 of 6
		// as 50% and 6 of 6 as 100%, counting skipped questions too.
		assertEquals("16%", progress(qnr));
		assertEquals(Arrays.asList("Yes", "No"), options(qnr, R.id.qnr_single));
		assertEquals(7, Global.campId);
	}

	@Test
	public void answersEachTypeAndSubmits ()
	{
		QnrActivity qnr = open(7);
		qnr.findViewById(R.id.qnr_next).performClick();
		assertEquals("Please answer this question.", ShadowToast.getTextOfLatestToast());
		assertEquals("Was your order right?", text(qnr));
		// "no" leads to the follow-up question, while "yes" skips it, as
		// skipsFailedRulesAndGroupQuestions shows.
		answer(qnr, R.id.qnr_next, "no");
		assertEquals("What was wrong with it?", text(qnr));
		answer(qnr, R.id.qnr_next, "Cold");
		assertEquals("Rate our service from 1 to 5.", text(qnr));
		answer(qnr, R.id.qnr_next, "3");
		assertEquals("What would have made it a 5?", text(qnr));
		// Next with no input still moves on from this question.
		answer(qnr, R.id.qnr_next);
		assertEquals("What did you buy?", text(qnr));
		assertEquals(Arrays.asList("Coffee", "Food", "Snacks"), options(qnr, R.id.qnr_multi));
		answer(qnr, R.id.qnr_next, "coffee", "food");
		assertEquals("When did you visit?", text(qnr));
		assertEquals("100%", progress(qnr));
		// A multiple-choice answer is stored as an array under "answer" in ticked order; index 4
		// is the fifth question and element 1 is the second option ticked.
		assertEquals("food", WSHelper.qtns.getElemByIndex(4).getElemByKey("answer").getElemByIndex(1).getStringVal());
		answer(qnr, R.id.qnr_next, "2024-05-01");
		assertEquals(Arrays.asList("A free coffee", "Show this screen at the counter."),
				Device.texts(Device.dialog().getWindow().getDecorView()).subList(0, 2));
		// Submitting the last answer shows the reward dialog and clears the pending survey, the
		// site and the answers list.
		assertTrue(Global.pendingSurvey.isEmpty());
		assertNull(Global.siteObject);
		assertNull(WSHelper.answersList);
	}

	@Test
	public void skipsFailedRulesAndGroupQuestions ()
	{
		QnrActivity qnr = open(7);
		// The campaign has no group question: q5 becomes one.
		WSHelper.qtns.getElemByIndex(4).putElem(new Tuple("groupqtn", "boolean", true));
		answer(qnr, R.id.qnr_next, "yes");
		// After "yes" the follow-up is skipped, so the rating question shows at position 3 of 6,
		// which is 50%.
		assertEquals("Rate our service from 1 to 5.", text(qnr));
		assertEquals("50%", progress(qnr));
		answer(qnr, R.id.qnr_next, "5");
		// Rating 5 skips "What would have made it a 5?", and the group flag set above skips the
		// fifth question, leaving the date question at 100%.
		assertEquals("When did you visit?", text(qnr));
		assertEquals("100%", progress(qnr));
	}

	@Test
	public void backShowsPreviousQuestion ()
	{
		QnrActivity qnr = open(7);
		answer(qnr, R.id.qnr_next, "yes");
		answer(qnr, R.id.qnr_next, "3");
		assertEquals("What would have made it a 5?", text(qnr));
		answer(qnr, R.id.qnr_back);
		assertEquals("Rate our service from 1 to 5.", text(qnr));
		// Going back refills the input with the answer already given.
		assertEquals("3", ((EditText) qnr.findViewById(R.id.qnr_input)).getText().toString());
		answer(qnr, R.id.qnr_back);
		assertEquals("Was your order right?", text(qnr));
		assertTrue(((CompoundButton) qnr.findViewById(R.id.qnr_single).findViewWithTag("yes")).isChecked());
		// Next keeps the answers that show: none is typed again.
		answer(qnr, R.id.qnr_next);
		answer(qnr, R.id.qnr_next);
		answer(qnr, R.id.qnr_next);
		assertEquals("What did you buy?", text(qnr));
		answer(qnr, R.id.qnr_next, "coffee", "food");
		answer(qnr, R.id.qnr_back);
		assertTrue(((CompoundButton) qnr.findViewById(R.id.qnr_multi).findViewWithTag("food")).isChecked());
		assertFalse(((CompoundButton) qnr.findViewById(R.id.qnr_multi).findViewWithTag("snacks")).isChecked());
		answer(qnr, R.id.qnr_next);
		assertEquals("When did you visit?", text(qnr));
		// Going back and forth keeps exactly the two ticked options, and the rating reads back as
		// the number 3.
		assertEquals(2, WSHelper.qtns.getElemByIndex(4).getElemByKey("answer").countElems());
		assertEquals(3, WSHelper.qtns.getElemByIndex(2).getElemByKey("answer").getIntVal());
	}

	@Test
	public void autoSelectsTheOnlyOption ()
	{
		QnrActivity qnr = open(8);
		// Site 102 is a shop: only "At a table" applies, so the first question answers itself.
		assertEquals("How many were in your group?", text(qnr));
		// The only applicable option is stored as the answer without any click.
		assertEquals("table", WSHelper.qtns.getElemByIndex(0).getElemByKey("answer").getStringVal());
		answer(qnr, R.id.qnr_next, "2");
		assertEquals("What did you like on the new menu?", text(qnr));
		answer(qnr, R.id.qnr_next, "The salads");
		assertEquals("When will you come back?", text(qnr));
	}

	@Test
	public void leavingDeepLinkedSurveyOpensMain ()
	{
		Util.isDeeplinkInstance = true;
		QnrActivity qnr = open(7);
		// Leaving a deep-linked survey starts MainActivity, finishes the survey screen and clears
		// isDeeplinkInstance.
		qnr.onBackPressed();
		Intent next = Device.waitForNext(10000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(qnr.isFinishing());
		assertFalse(Util.isDeeplinkInstance);
	}

	private ListView campaigns ()
	{
		// CampaignsActivity lists Global.siteCampaigns, so they are loaded for the site before
		// launch; the labels appear in the order given.
		Global.siteCampaigns = WSHelper.getSiteCampaigns(opener, SiteObject.getSiteId(Global.siteObject));
		CampaignsActivity activity = Device.launch(CampaignsActivity.class, new Intent());
		ListView list = activity.findViewById(R.id.campaigns_list);
		assertEquals(Arrays.asList("Coffee check", "New menu"), Device.texts(list));
		return list;
	}

	@Test
	public void campaignChosenOpensSurvey ()
	{
		ListView list = campaigns();
		// Position 1 is "New menu", which is campaign 8.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent next = Device.waitForNext(10000);
		assertEquals(QnrActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(8, Global.pendingSurvey.getQnrData().getCampId());
		assertTrue(ActivityState.needsUpdate(QnrActivity.class));
	}

	@Test
	public void campaignBlockedByRuleAlerts ()
	{
		// Campaign 7 allows one survey a day at a site: today's is sent.
		create(7);
		// submitSurvey returns non-null once the survey is sent, which makes the daily rule refuse
		// the next survey of campaign 7.
		assertNotNull(WSHelper.submitSurvey(opener, Global.pendingSurvey.getQnrData().getId(), null));
		ListView list = campaigns();
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNull(Device.waitForNext(10000));
		// Here the message text begins with a line break, so it is compared in full.
		assertEquals(Arrays.asList("This survey cannot be started", "\nYou have already done this survey here today."),
				Device.texts(Device.dialog().getWindow().getDecorView()).subList(0, 2));
	}

	@Test
	public void surveyLoadsAndTellsItsInfo ()
	{
		long id = create(7).getId();
		// Clearing the pending survey makes loadSurvey fetch it by id.
		Global.pendingSurvey.reset();
		assertTrue(WSHelper.loadSurvey(opener, id));
		Tuple info = WSHelper.getSurveyInfo(opener, id);
		assertEquals("Coffee check", info.getElemByKey("campName").getStringVal());
		assertEquals("Harbour Cafe Central", info.getElemByKey("siteName").getStringVal());
	}

	@Test
	public void attachmentSavedReadAndDeleted ()
	{
		long id = create(7).getId();
		long attachment = WSHelper.saveQtnAttachment(opener, id, "receipt", "qnr/receipt.jpg");
		assertTrue(attachment > 0);
		assertEquals("qnr/receipt.jpg", WSHelper.extractQtnAttachment(opener, attachment));
		WSHelper.deleteQtnAttachment(opener, attachment);
		// After deletion the attachment can no longer be read and gives null.
		assertNull(WSHelper.extractQtnAttachment(opener, attachment));
	}
}
