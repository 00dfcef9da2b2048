/*
 * Tags the device at the push service with its last campaign, the time its last survey started and
 * the time its last survey was submitted.
 */
package rux.misc;

import rux.stubs.PushService;

/**
 * Tags this device with its survey activity at the push-notification service.
 */
public class OneSignalAppSpecific
{
	public static void sendNewSurveyTags (long campId)
	{
		PushService.sendTag("lastCampId", String.valueOf(campId));
		// Times come from Util.getCurrentTime in epoch milliseconds, written as decimal text.
		PushService.sendTag("lastSurveyStarted", String.valueOf(Util.getCurrentTime().getTime()));
	}

	public static void sendSubmitTags ()
	{
		PushService.sendTag("lastSurveySubmitted", String.valueOf(Util.getCurrentTime().getTime()));
	}
}
