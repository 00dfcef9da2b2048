package rux.app.app;

import android.app.Activity;

/**
 * Common base of the app's activities.
 */
public class BaseActivity extends Activity
{
}
