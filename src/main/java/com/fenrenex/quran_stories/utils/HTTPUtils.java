/*
 * Performs one blocking HTTP request per call. Params are encoded into the url's query string for
 * both GET and POST, and the status is checked. The whole body is then read into a UTF-8 string
 * before the connection is closed.
 */
package com.fenrenex.quran_stories.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class HTTPUtils {

	public static final int HTTP_GET = 0; // HTTP GET
	public static final int HTTP_POST = 1; // HTTP POST

	/**
	 * Requests the full url, with the params added to its query string, and returns the response
	 * body. Any status other than 200 is an IOException.
	 */
	public static String executeHttpRequest(String url, int requestType, List<NameValuePair> params) throws IOException {
		if (params != null && params.size() > 0)
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "utf-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any value other than HTTP_POST, including an unknown one, sends GET.
			connection.setRequestMethod(requestType == HTTP_POST ? "POST" : "GET");
			int statusCode = connection.getResponseCode();
			if (statusCode != HttpURLConnection.HTTP_OK)
				throw new IOException("Request failed with error code " + statusCode);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			// Reads in 4 KB chunks until read returns -1 at the end of the stream.
			while ((read = in.read(buffer)) > 0)
				body.write(buffer, 0, read);
			in.close();
			return body.toString("UTF-8");
		} finally {
			// disconnect runs in finally, so a non-200 status or a read error still releases the
			// connection.
			connection.disconnect();
		}
	}
}
