/*
 * Runs four web-service start-up calls in order on a background thread and reports progress after
 * each one.
 */
package rux.init;

import android.app.Activity;
import android.os.AsyncTask;

import rux.misc.Global;
import rux.ws.WSHelper;

/**
 * The app's start-up, off the main thread: sign the client in, find or register this device's
 * user, check the app version and the server's clock. The listener hears each step's progress
 * (client 78 only, the one splash that shows it) and then onCompleted on the main thread.
 */
public class AppSpecificInit
{
    public interface OnAppSpecificInitCompleteListener
    {
        void onCompleted();

        void onProgressUpdate(int percent);
    }

    public static void init(final Activity activity)
    {
        // The activity must implement OnAppSpecificInitCompleteListener, or this cast throws
        // ClassCastException before any work starts.
        final OnAppSpecificInitCompleteListener listener = (OnAppSpecificInitCompleteListener) activity;
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        new AsyncTask<Void, Integer, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                // The calls run strictly one after another on this thread. Progress goes 25, 50,
                // 75, then 100 as each call returns.
                WSHelper.initWsClient(activity);
                publishProgress(25);
                WSHelper.initDeviceUser(activity);
                publishProgress(50);
                WSHelper.checkDeviceVersion(activity);
                publishProgress(75);
                WSHelper.getServerTime();
                publishProgress(100);
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values)
            {
                if (Global.ACTIVE_CLIENT.equals("78"))
                    listener.onProgressUpdate(values[0]);
            }

            @Override
            protected void onPostExecute(Void result)
            {
                // Runs on the main thread after doInBackground returns.
                listener.onCompleted();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
