/*
 * A static map from screen class to flag, guarded by the class lock so any thread may read or set
 * it; a class that was never set reads as false.
 */
package rux.bom;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers, per screen class, whether that screen must refresh its content the next time it
 * shows. The flag stays set until it is set again.
 */
public class ActivityState
{
	private static final Map<Class<?>, Boolean> needsUpdate = new HashMap<Class<?>, Boolean>();

	public static synchronized void setNeedsUpdate(Class<?> activityClass, boolean update)
	{
		needsUpdate.put(activityClass, update);
	}

	public static synchronized boolean needsUpdate(Class<?> activityClass)
	{
		// Boolean.TRUE.equals turns a missing entry into false instead of unboxing null.
		return Boolean.TRUE.equals(needsUpdate.get(activityClass));
	}
}
