/*
 * Sends a remarketing ping from a background thread. ping starts a PingTask, whose run reads the
 * time of the last successful ping from the app's shared preferences and, if the hour of day or
 * day of year differs from now, fetches the advertising ID and, unless ad tracking is limited,
 * sends a GET carrying the ID, package name, app and OS versions as query parameters. Only a 200
 * reply stores the new time, so a failed ping is attempted again on the next call. Exceptions are
 * logged and dropped, so callers never see a failure.
 */
package de.fenmelix.alternate.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import de.fenmelix.alternate.Alternate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

/**
 * Class to remarketing-ping to google-services
 */
public class RemarketingPingTask
{
	private static final String PREFS_REMARKETING_REGISTER = "remarketing_registered";
	/**
	 * Used for both connect and read timeouts, in milliseconds: 10 seconds each.
	 */
	private static final int TIMEOUT = 10*1000;
	private static final String REMARKETING_TRACKING_ID = "YOUR_CONVERSION_ID";
	private static final String BASE_URL = "https://www.googleadservices.com/pagead/conversion/" + REMARKETING_TRACKING_ID +"/";
	
	/**
	 * Trigger ping
	 * 
	 * @param ctx Context
	 */
	public static void ping(Context ctx)
	{
		try
		{
			PingTask task = new PingTask(ctx);
			task.start();
		}
		catch(Exception e)
		{
			Log.d(Alternate.LOG_TAG, "RemarketingPingTask : "+e);
		}
	}
	
	/**
	 * Internal ping task
	 */
	private static class PingTask extends Thread
	{
		private Context context;
		
		public PingTask(Context context)
		{
			this.context = context;
		}
		
		@Override
		public void run() 
		{
			try {
				SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
				// Defaults to 0 when nothing is stored yet, i.e. the epoch, which lets the first
				// ping go out in most cases.
				long registerDate = prefs.getLong(PREFS_REMARKETING_REGISTER, 0);
				Calendar lastRegTime = Calendar.getInstance();
				lastRegTime.setTime(new Date(registerDate));
				boolean sendPing = false;
				// Only day of year and hour of day are compared: stored 10:15 and now 10:50 on the
				// same day sends nothing, while now 11:05 sends a ping.
				if(lastRegTime.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
				{
					sendPing = true;
				}
				if(lastRegTime.get(Calendar.HOUR_OF_DAY) != Calendar.getInstance().get(Calendar.HOUR_OF_DAY))
				{
					sendPing = true;
				}
				
				if(sendPing)
				{
					// This call must not run on the main thread; run executes on the PingTask's
					// own thread.
					AdvertisingIdClient.Info advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
					if(!advertisingInfo.isLimitAdTrackingEnabled())
					{
						StringBuilder urlParams = new StringBuilder();
						urlParams.append("rdid=").append(URLEncoder.encode(advertisingInfo.getId(), "UTF-8"));
						urlParams.append("&");
						if(advertisingInfo.isLimitAdTrackingEnabled())
						{
							urlParams.append("lat=").append("1");
						}
						else
						{
							urlParams.append("lat=").append("0");
						}
						urlParams.append("&");
						urlParams.append("bundleid=").append(URLEncoder.encode(context.getPackageName(), "UTF-8"));
						urlParams.append("&");
						urlParams.append("idtype=advertisingid");
						urlParams.append("&");
						urlParams.append("remarketing_only=1");
						urlParams.append("&");
						urlParams.append("usage_tracking_enabled=1");
						
						// A missing package makes this throw, which the outer catch logs.
						String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
						urlParams.append("&");
						urlParams.append("appversion=").append(URLEncoder.encode(versionName, "UTF-8"));
						
						urlParams.append("&");
						urlParams.append("osversion=").append(URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
						
						// openConnection follows redirects, so a 200 reached after a redirect also
						// counts as success.
						boolean resultOk = sendReceive(BASE_URL + "?" + urlParams.toString());
						if(resultOk)
						{
							// commit writes synchronously on this background thread; storing only
							// on success keeps the next call eligible to send again.
							prefs.edit().putLong(PREFS_REMARKETING_REGISTER, new Date().getTime()).commit();
						}
					}
				}
			} catch (Exception e) {
				Log.d(Alternate.LOG_TAG, "RemarketingPingTask : "+e);
			}
		}
	}
	
	/**
	 * Ping google
	 * @param url the URL to request
	 * @return true if the server answered with status 200
	 * @throws IOException 
	 */
	private static boolean sendReceive(String url) throws IOException 
	{
		InputStream is = null;
		HttpURLConnection conn = null;
		try
		{
			conn = openConnection(url);
			conn.setRequestMethod("GET");
			conn.connect();
	
			// Any status other than exactly 200 counts as failure, including other 2xx codes, and
			// the input stream is then not opened.
			if (isBadHttpStatus(conn))
				return false;
						
			// The message and the stream are fetched to finish the exchange; the body itself is
			// never read.
			conn.getResponseMessage();
		
			is = conn.getInputStream();
			return true;
		}
		finally
		{
			// The stream is null when the status check failed; the connection is released either way.
			if(is != null)
			{
				is.close();
			}
			if(conn != null)
			{
				conn.disconnect();
			}
		}
	}
	
	private static boolean isBadHttpStatus(HttpURLConnection c) throws IOException
	{
		final int code = c.getResponseCode();
		final boolean bad = code != 200;
		if (bad) 
		{
			Log.d(Alternate.LOG_TAG, "RemarketingPingTask : Bad Http-StatusCode -> " + code);
		}
		return bad;
	}

	/**
	 * Prepares the connection without connecting; sendReceive sets the method and connects.
	 */
	private static HttpURLConnection openConnection(String uri) throws IOException 
	{
		URL url = new URL(uri);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setReadTimeout(TIMEOUT);
		urlConnection.setConnectTimeout(TIMEOUT);
		urlConnection.setInstanceFollowRedirects(true);
		urlConnection.setDoInput(true);
		return urlConnection;
	}
	
	/**
	 * Joins lines with a carriage return after each, e.g. "a\nb" gives "a\rb\r", and closes the
	 * reader.
	 */
	private static String readString(InputStream is) throws IOException 
	{
		BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));

		StringBuffer response = new StringBuffer();
		String line;

		while ((line = rd.readLine()) != null) 
		{
			response.append(line);
			response.append('\r');
		}

		rd.close();
		return response.toString();
	}
}
