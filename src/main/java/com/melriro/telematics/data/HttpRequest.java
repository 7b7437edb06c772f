/*
 * Base for the app's HTTP requests. Subclasses of the nested Builder collect query values in
 * Params and turn them into a URL through buildBaseUrl, the path helpers and buildQuery, and their
 * build returns the request. The instance methods each send one request over a connection
 * instrumented by Firebase Performance Monitoring and return the body or the status code. Each
 * catches IOException and falls back to null or 503.
 */
package com.melriro.telematics.data;

import android.content.Context;
import android.util.Pair;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melriro.telematics.network.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Handle HTTP requests.
 */
public class HttpRequest extends NetworkUtils
{
	/**
	 * Holds the request URL. getUrl and getCurrentUrl both read it, and setCurrentUrl writes it
	 * through setUrl.
	 */
	private String mUrl;

	protected HttpRequest.Builder builder;

	/**
	 * Value holder where dates of Long.MIN_VALUE, an offset of -1 or a limit of 0 mean unset, and
	 * buildQuery leaves such values out.
	 */
	public static class Params
	{
		public String userId;
		public String vehicleId;
		public long endDate = Long.MIN_VALUE;
		public long startDate = Long.MIN_VALUE;
		public int offset = -1;
		public int limit;
		public int flags = 0;
		public String extra;
	}

	public static abstract class Builder
	{
		public Params params;

		public Builder()
		{
			params = new Params();
		}

		public Builder(String vehicleId)
		{
			params = new Params();
			params.vehicleId = vehicleId;
		}

		public Builder(String vehicleId, long startTime)
		{
			params = new Params();
			params.vehicleId = vehicleId;
			params.startDate = startTime;
		}

		public Builder withEndDate(long endDate)
		{
			params.endDate = endDate;

			return this;
		}

		public Builder withStartDate(long startDate)
		{
			params.startDate = startDate;

			return this;
		}

		public Builder withUserId(String userId)
		{
			params.userId = userId;

			return this;
		}

		public Builder withVehicleId(String vehicleId)
		{
			params.vehicleId = vehicleId;

			return this;
		}

		/**
		 * Flags are OR-ed in, so calls add up: withFlags(1) then withFlags(4) leaves 5, and no
		 * call can clear a flag.
		 */
		public Builder withFlags(int flags)
		{
			params.flags |= flags;

			return this;
		}

		public Builder withLimit(int limit)
		{
			params.limit = limit;

			return this;
		}

		/**
		 * Builds and returns the request
		 */
		public abstract HttpRequest build(Context context);

		/**
		 * Format a long performance time to string format.
		 */
		private String formatDate(long performanceTime)
		{
			// Uses the device's default time zone and keeps only the date part, dropping the time
			// of day.
			final GregorianCalendar gc = new GregorianCalendar();
			gc.setTimeInMillis(performanceTime);
			final String dateFormat = "yyyy-MM-dd";

			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);

			return sdf.format(gc.getTime());
		}

		@Override
		public String toString()
		{
			// Fields are joined with no separator, and unset strings appear as "null".
			return params.userId + params.vehicleId + params.offset
					+ params.endDate + params.startDate + params.extra
					+ params.flags;
		}

		protected StringBuilder buildBaseUrl(Context context)
		{
			// Paths from userPath and vehiclePath start with a slash, so they can be appended
			// right after api/v2.
			return new StringBuilder(NetworkUtils.getBaseUrl(context)).append("api/v2");
		}

		protected String buildQuery()
		{
			final StringBuilder urlBuilder = new StringBuilder();
			// Parts are added in a fixed order (end date, start date, limit, offset), each
			// starting with "&", and the first "&" then becomes "?". For example, an end date and
			// a limit of 10 give "?endDate=D&limit=10", with D the formatted date.
			if(params.endDate > Long.MIN_VALUE)
				urlBuilder.append(endDateParam());

			if(params.startDate > Long.MIN_VALUE)
				urlBuilder.append(startDateParam());

			if(params.limit > 0)
				urlBuilder.append(limitParam());

			if(params.offset > 0)
				urlBuilder.append(offsetParam());

			if(urlBuilder.length() > 0)
				return urlBuilder.toString().replaceFirst("&", "?");

			// Returns null, not an empty string, when nothing was added, so callers must check
			// before appending.
			return null;
		}

		/**
		 * Gets the end date request.
		 */
		protected String endDateParam()
		{
			// A date of 0 passes buildQuery's check but is dropped here, so 0 also means no end
			// date. startDateParam treats the start date the same way.
			if(params.endDate != 0)
				return "&endDate=" + formatDate(params.endDate);

			return "";
		}

		/**
		 * Gets limit requests.
		 */
		protected String limitParam()
		{
			if(params.limit > 0)
				return "&limit=" + params.limit;

			// buildQuery calls this only when limit is positive, so this null never reaches the
			// URL. offsetParam works the same way.
			return null;
		}

		/**
		 * Gets the offset for paging.
		 */
		protected String offsetParam()
		{
			if(params.offset > 0)
				return "&offset=" + params.offset;

			return null;
		}

		/**
		 * Gets the start date constraint.
		 */
		protected String startDateParam()
		{
			if(params.startDate != 0)
				return "&startDate=" + formatDate(params.startDate);

			return "";
		}

		protected String userPath()
		{
			// Without a user id this gives the collection path "/users". vehiclePath does the same
			// for "/vehicles".
			return params.userId != null ? "/users/" + params.userId : "/users";
		}

		protected String vehiclePath()
		{
			final StringBuilder vehicleBuilder = new StringBuilder("/vehicles");
			if(params.vehicleId != null)
				vehicleBuilder.append("/").append(params.vehicleId);

			return vehicleBuilder.toString();
		}
	}


	protected HttpRequest()
	{

	}

	/**
	 * Post a file to an url and returns the response.
	 */
	public static String postMultipart(Context context, String url,
			Pair<String, String>[] headers, String fileKey, String contentType,
			File file)
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection)FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
			NetworkUtils.writeMultipart(conn, headers, contentType, fileKey, file, context);

			// The response body is returned as read. On IOException the method returns null.
			return NetworkUtils.readResponse(context, conn);
		}
		catch(IOException e)
		{
			// if an exception occurs, return null for now
			e.printStackTrace();
		}

		return null;
	}

	protected int getStatusCode(Context context, String url)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection)FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
			NetworkUtils.prepareGet(conn, context);

			// The body is read before the status code is taken. An IOException from any step,
			// including the read, gives 503.
			NetworkUtils.readResponse(context, conn);

			return conn.getResponseCode();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		// service unavailable
		return 503;
	}

	/**
	 * Sends a DELETE with the session headers and returns the status code (503 when the server
	 * cannot be reached).
	 */
	protected int deleteForStatusCode(Context context, String url)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection)FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
			NetworkUtils.prepareGet(conn, context);
			// Set after prepareGet, so DELETE is the method used even if prepareGet set another.
			conn.setRequestMethod("DELETE");

			NetworkUtils.readResponse(context, conn);

			return conn.getResponseCode();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		// service unavailable
		return 503;
	}

	public String getUrl()
	{
		return mUrl;
	}

	protected String getCurrentUrl()
	{
		return mUrl;
	}

	/**
	 * Send a request and returns the status code.
	 */
	protected int postForStatusCode(Context context, String url,
			Pair<String, String>[] headers)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection)FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
			NetworkUtils.writeForm(conn, headers, context);

			NetworkUtils.readResponse(context, conn);

			return conn.getResponseCode();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		// service unavailable
		return 503;
	}

	/**
	 * Post a body to an url and returns the response.
	 */
	protected String postBody(Context context, String url, String body)
	{
		HttpURLConnection conn = null;

		try
		{
			conn = (HttpURLConnection)FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
			// Sends a raw body instead of form fields and returns the response, or null on
			// IOException.
			NetworkUtils.writeBody(conn, body, context);
			return NetworkUtils.readResponse(context, conn);
		}
		catch(IOException e)
		{
			// if an exception occurs, return null for now
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Post a request to an URL and returns the response or null.
	 */
	protected String postForm(Context context, String url,
			Pair<String, String>[] headers)
	{
		HttpURLConnection conn = null;

		try
		{
			conn = (HttpURLConnection)FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
			NetworkUtils.writeForm(conn, headers, context);
			return NetworkUtils.readResponse(context, conn);
		}
		catch(IOException e)
		{
			// if an exception occurs, return null for now
			e.printStackTrace();
		}

		return null;
	}

	public String stripBrackets(String location)
	{
		if(location != null)
		{
			// Strips only a matching pair: "[a,b]" becomes "a,b", while "[a" or null come back
			// unchanged.
			if(location.startsWith("["))
			{
				if(location.endsWith("]"))
				{
					return location.substring(1, location.length() - 1);
				}
			}
		}

		return location;
	}

	public void setUrl(String url)
	{
		mUrl = url;
	}

	public void setCurrentUrl(String url)
	{
		setUrl(url);
	}

}
