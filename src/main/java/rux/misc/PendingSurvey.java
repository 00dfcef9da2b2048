/*
 * Holds at most one QnrDataDetails. isEmpty is true before setQnrData is called and after reset.
 */
package rux.misc;

import rux.bom.QnrDataDetails;

/**
 * The survey that is being answered, between createNewSurvey and the submit.
 */
public class PendingSurvey
{
	private QnrDataDetails qnrData;

	public QnrDataDetails getQnrData ()
	{
		return qnrData;
	}

	public void setQnrData (QnrDataDetails qnrData)
	{
		this.qnrData = qnrData;
	}

	public boolean isEmpty ()
	{
		return qnrData == null;
	}

	public void reset ()
	{
		qnrData = null;
	}
}
