/*
 * Writes a trip's points as comma-separated text lines to a file. open must run first, because it
 * creates outputStream, which write and writeTrip use and close releases. The file goes to the
 * app's internal files directory, or to the public Downloads directory when storageMode is 1.
 * writeTrip builds all lines in memory and writes them as one block.
 */
package com.melriro.globaltrackingalgorithm.persistance;

import android.content.Context;
import android.os.Environment;

import com.melriro.globaltrackingalgorithm.provider.ProviderData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;

import shared.tools.log.AppLogger;

public class TripPersistor {
	private static final Charset CHARSET = Charset.forName("UTF-8");
	FileOutputStream outputStream;
	private final Context context;
	private int storageMode = 0; // 1 - store in external public directory
	private String filePath;

	public TripPersistor(final Context context) {
		super();

		this.context = context;
	}

	/**
	 * Three line shapes: type,timestamp,name; type,name when the timestamp is 0; type,timestamp
	 * when the name is null. Example: type 7 at 1000 with no name gives "7,1000".
	 */
	private String formatPoint(final ProviderData point) {
		String out;

		if(point.getName() != null) {
			if(point.getTimestamp() != 0)
				out = String.format(Locale.US, "%d,%d,%s%n", point.getType(), point.getTimestamp(), point.getName());
			else
				out = String.format(Locale.US, "%d,%s%n", point.getType(), point.getName());
		} else
			out = String.format(Locale.US, "%d,%d%n", point.getType(), point.getTimestamp());

		return out;
	}

	public void close() throws IOException {
		outputStream.close();
	}

	public String getFilePath() {
		return filePath;
	}

	public void open(final String filename) throws FileNotFoundException {
		final String DIRECTORY_SEPARATOR = "/";
		final String RelativeFilePath = filename;

		if(this.storageMode == 1) // If public
		{
			filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + DIRECTORY_SEPARATOR + RelativeFilePath;
		} else {
			filePath = context.getFilesDir() + DIRECTORY_SEPARATOR + RelativeFilePath;
		}

		AppLogger.debug("Persistor| Opening file " + filePath);
		// This FileOutputStream constructor truncates any existing file at the path.
		outputStream = new FileOutputStream(new File(filePath));
	}

	public void writeTrip(final Trip trip) throws IOException {
		StringBuilder out = new StringBuilder();

		for(final ProviderData point : trip.getPoints())
			out.append(formatPoint(point));

		write(out.toString());
	}

	public void write(final String block) throws IOException {
		// Each point line already ends with %n, so the separator added here leaves an empty line
		// after a trip's last point.
		String blockFormat = block + System.lineSeparator();
		outputStream.write(blockFormat.getBytes(CHARSET));
	}
}
