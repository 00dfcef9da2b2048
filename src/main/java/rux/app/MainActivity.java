/*
 * Hosts the settings fragment in the settings_container view.
 */
package rux.app;

import android.os.Bundle;

import rux.app.app.BaseActivity;
import rux.app.ui.settings.SettingsFragment;

/**
 * The main screen that the splash opens: it shows the settings screen.
 */
public class MainActivity extends BaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second one.
        if (savedInstanceState == null)
        {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
            // Runs the commit at once, so the fragment's views exist when onCreate returns.
            getFragmentManager().executePendingTransactions();
        }
    }
}
