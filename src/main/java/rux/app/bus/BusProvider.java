/*
 * Gives every caller the same Otto bus, created once when the class loads.
 */
package rux.app.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's event bus. Site lists are fetched on background threads, so posts are taken from any
 * thread.
 */
public class BusProvider
{
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    public static Bus getInstance()
    {
        return BUS;
    }
}
