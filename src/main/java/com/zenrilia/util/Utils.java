/*
 * Performs HTTP GET requests and returns the body as text. getContent works synchronously and
 * turns any failure, including an unexpected status, into a NetworkException. updateAppStatus runs
 * getContent on a new thread and discards the result.
 */
package com.zenrilia.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class Utils {

	public static String getContent(String url) throws NetworkException {

		HttpURLConnection connection = null;
		InputStream inputStream = null;
		BufferedReader bufferedReader = null;
		InputStreamReader inputStreamReader = null;
		GZIPInputStream zipS = null;

		StringBuilder httpResult = new StringBuilder();
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Only the connect phase is bounded, at 30 seconds; no read timeout is set here.
			connection.setConnectTimeout(30000);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
			connection.connect();
			// Only 200 and 206 read a body. Another status, e.g. 404, throws
			// NetworkException("404"), which the catch below rethrows as a new NetworkException
			// with the same message.
			switch (connection.getResponseCode()) {
				case HttpURLConnection.HTTP_OK:
				case HttpURLConnection.HTTP_PARTIAL: {
					String encoding = connection.getContentEncoding();
					inputStream = connection.getInputStream();
					// the server may answer with a gzip-compressed body
					if (encoding != null && encoding.contains("gzip")) {
						zipS = new GZIPInputStream(inputStream);
						inputStreamReader = new InputStreamReader(zipS);
					} else
						inputStreamReader = new InputStreamReader(inputStream);
					bufferedReader = new BufferedReader(inputStreamReader);
					String line = null;
					while ((line = bufferedReader.readLine()) != null) {
						// The final trim drops the last appended newline along with any
						// surrounding whitespace of the body.
						httpResult.append(line + "\n");
					}
					bufferedReader.close();
					inputStreamReader.close();
					if (zipS != null)
						zipS.close();
					inputStream.close();
					connection.disconnect();

				}
				return httpResult.toString().trim();
				default:
					throw new NetworkException(String.valueOf(connection
							.getResponseCode()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException(e.getMessage());
		} finally {
			// Runs on every exit, releasing whatever was opened before a failure; errors while
			// closing are printed, not thrown.
			try {
				if (bufferedReader != null)
					bufferedReader.close();
				if (inputStreamReader != null)
					inputStreamReader.close();
				if (zipS != null)
					zipS.close();
				if (inputStream != null)
					inputStream.close();
				if (connection != null)
					connection.disconnect();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}
	

	/**
	 * Each call starts its own thread. The caller never sees the response or any failure, which is
	 * only printed.
	 */
	public static void updateAppStatus(final String url) {
		Runnable task = new Runnable() {
			
			@Override
			public void run() {
				try{
					Utils.getContent(url);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		Thread thread = new Thread(task);
		thread.start();
	} 

}
