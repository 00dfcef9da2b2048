/*
 * Runs a server operation as a form-encoded POST on a shared thread pool, then hands the response
 * text back through a Future. Callers build a task, may attach upload bytes, call execute, and
 * then block in waitForResult or waitForValidatedResult. send encodes the key/value pairs, and the
 * upload as base64 if there is one, posts them, and throws WSException with the server's error
 * body on any status but 200. The waiting methods turn timeouts and failures into a WSException,
 * or into null.
 */
package rux.ws;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * One server operation (authenticate, methodCall, downloadFile, uploadFile) sent as a form POST
 * to serverUrl + op. execute starts it on a thread of its own, so a caller that blocks on the
 * result never waits behind another task.
 */
public class WSAsyncTask
{
	/**
	 * The server's address, a setting: it points at this machine.
	 */
	public static String serverUrl = "http://127.0.0.1:8080/ws/";

	/**
	 * A cached pool starts a new thread whenever none is idle, so concurrent tasks never queue
	 * behind one another.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Connect and read each get 30000 ms, and the waiting methods allow twice that, 60000 ms, in
	 * total.
	 */
	private static final int TIMEOUT_MS = 30000;

	private final String op;
	private final String[] keysAndValues;
	private byte[] uploadData;
	private Future<String> future;

	public WSAsyncTask (Activity activity, String op, String... keysAndValues)
	{
		this(op, keysAndValues);
	}

	public WSAsyncTask (String op, String... keysAndValues)
	{
		this.op = op;
		this.keysAndValues = keysAndValues;
	}

	public void setUploadData (byte[] data)
	{
		uploadData = data;
	}

	public void execute ()
	{
		future = executor.submit(this::send);
	}

	private String send () throws Exception
	{
		StringBuilder form = new StringBuilder();
		// Arguments are read as key/value pairs; an odd trailing key has no value and is dropped.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
			appendField(form, keysAndValues[i], keysAndValues[i + 1]);
		// The upload travels as one more form field, "data", placed after all the pairs.
		if (uploadData != null)
			appendField(form, "data", Base64.getEncoder().encodeToString(uploadData));

		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + op).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = conn.getOutputStream())
		{
			out.write(form.toString().getBytes("UTF-8"));
		}
		int status = conn.getResponseCode();
		// getErrorStream can return null, which read turns into an empty body.
		String body = read(status == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream());
		conn.disconnect();
		// The body is read before the status check so that the server's error text becomes the
		// exception message.
		if (status != HttpURLConnection.HTTP_OK)
			throw new WSException(body);
		return body;
	}

	private static void appendField (StringBuilder form, String key, String value) throws Exception
	{
		if (form.length() > 0)
			form.append('&');
		form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
	}

	private static String read (InputStream in) throws Exception
	{
		if (in == null)
			return "";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Reading stops at end of stream, where read returns -1.
		for (int n; (n = in.read(buffer)) > 0; )
			bytes.write(buffer, 0, n);
		in.close();
		return bytes.toString("UTF-8");
	}

	/**
	 * The result text, or null when the operation failed or took too long.
	 */
	public String waitForResult ()
	{
		try
		{
			return waitForValidatedResult();
		}
		catch (WSException e)
		{
			return null;
		}
	}

	public String waitForValidatedResult () throws WSException
	{
		try
		{
			// execute must have run first, since future is set only there.
			return future.get(TIMEOUT_MS * 2, TimeUnit.MILLISECONDS);
		}
		catch (ExecutionException e)
		{
			Throwable cause = e.getCause();
			// A WSException thrown by send passes through unchanged; any other cause is wrapped
			// with the operation name.
			throw cause instanceof WSException ? (WSException) cause : new WSException(op + " failed: " + cause);
		}
		catch (Exception e)
		{
			throw new WSException(op + " failed: " + e);
		}
	}
}
