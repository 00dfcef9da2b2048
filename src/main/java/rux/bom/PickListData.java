/*
 * Turns the "options" array of a picklist tuple into OptData wrappers, built lazily on the first
 * getOptions call and kept for later calls.
 */
package rux.bom;

import java.util.ArrayList;
import java.util.List;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * A question's picklist. The option wrappers are built once, so marks set on them (applicable)
 * stay on the same objects.
 */
public class PickListData extends BomTuple
{
	protected List<OptData> options;

	public PickListData(Tuple tuple)
	{
		this.tuple = tuple;
	}

	public List<OptData> getOptions()
	{
		// Later calls return the same list object, so options added to the tuple afterwards are
		// not seen.
		if (options == null)
		{
			options = new ArrayList<OptData>();
			Tuple opts = tuple.getElemByKey("options");
			int n = opts.countElems();
			for (int i = 0; i < n; ++i)
				options.add(new OptData(opts.getElemByIndex(i)));
		}

		return options;
	}
}
