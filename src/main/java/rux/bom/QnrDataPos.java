/*
 * Presents a question-position tuple as a question.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * A question as the survey walk hands it out, with its position and percent elements.
 */
public class QnrDataPos extends BomTuple
{
	public QnrDataPos(Tuple tuple)
	{
		this.tuple = tuple;
	}

	public QtnData getCurrQtn()
	{
		// Each call makes a new QtnData over the same tuple.
		return new QtnData(tuple);
	}
}
