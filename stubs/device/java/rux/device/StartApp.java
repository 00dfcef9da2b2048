// The start command's entry (stubs/): the phone stand-in starts the app from its launcher screen
// and prints what each screen shows, as `mvn test -Dtest=StartApp` (see README).
package rux.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rux.app.MainActivity;
import rux.app.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start () throws Exception
	{
		Device.connect();
		Device.grantPermissions();
		Device.setLocation(-33.8688, 151.2093);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Class<? extends Activity> screen = SplashActivity.class;
		while (true)
		{
			Activity activity = Device.launch(screen, intent);
			show(activity);
			if (activity instanceof MainActivity)
				break;
			intent = Device.waitForNext(60000);
			if (intent == null)
			{
				AlertDialog dialog = Device.dialog();
				System.out.println(dialog == null ? "(no screen followed)" : "[dialog] " + Device.texts(dialog.getWindow().getDecorView()));
				break;
			}
			screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		}
	}

	private static void show (Activity activity)
	{
		System.out.println("[" + activity.getClass().getSimpleName() + "] " + Device.texts(activity.getWindow().getDecorView()));
	}
}
