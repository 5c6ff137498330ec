/*
 * Sends every public call through send, which opens one connection, writes any body, reads the
 * status and the whole body as UTF-8, and always disconnects. HTTP error statuses come back as a
 * Response, while network failures throw IOException, so callers check getHttpResponseCode.
 */
package com.ralnevan.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's HTTP calls to its server (HttpURLConnection): GET, empty POST and JSON POST, each
 * answered as a Response with status and body.
 */
public class HttpHelper {

	public static class Response {
		private final int httpResponseCode;
		private final String httpResponseMessage;
		private final String responseMessage;

		Response(int code, String httpMessage, String body) {
			httpResponseCode = code;
			httpResponseMessage = httpMessage;
			responseMessage = body;
		}

		public int getHttpResponseCode() {
			return httpResponseCode;
		}

		/** The HTTP status text. */
		public String getHttpResponseMessage() {
			return httpResponseMessage;
		}

		/** The response body. */
		public String getResponseMessage() {
			return responseMessage;
		}

		@Override
		public String toString() {
			return httpResponseCode + " " + httpResponseMessage + " " + responseMessage;
		}
	}

	public static Response get(String url) throws IOException {
		return send("GET", url, null);
	}

	public static Response post(String url) throws IOException {
		return send("POST", url, null);
	}

	public static Response postJson(String url, String json) throws IOException {
		return send("POST", url, json);
	}

	/** POST of a body of the given type ("json"). */
	public static Response post(String url, String body, String type) throws IOException {
		// The body is sent exactly as postJson sends it, with Content-Type application/json.
		return send("POST", url, body);
	}

	private static Response send(String method, String url, String json) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(method);
			// Allows 30 s to connect and 30 s per read; a timeout surfaces as IOException.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			if (json != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream out = connection.getOutputStream();
				out.write(json.getBytes("UTF-8"));
				out.close();
			} else if ("POST".equals(method)) {
				connection.setDoOutput(true);
				// A bodiless POST gets a fixed length of 0, so a zero Content-Length is sent.
				connection.setFixedLengthStreamingMode(0);
			}
			int code = connection.getResponseCode();
			// For statuses of 400 and up getInputStream throws, so the error stream is read. It
			// may be null, which leaves the body "".
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			String body = "";
			if (in != null) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				// Whole chunks are buffered before decoding, so UTF-8 characters split across
				// reads decode correctly.
				for (int n; (n = in.read(chunk)) > 0; ) {
					buffer.write(chunk, 0, n);
				}
				in.close();
				body = buffer.toString("UTF-8");
			}
			return new Response(code, connection.getResponseMessage(), body);
		} finally {
			connection.disconnect();
		}
	}
}
