/*
 * Performs one blocking HTTP request with form parameters and reads the whole reply into a string;
 * each call opens and disconnects its own connection.
 */
package utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpRequester {

	/**
	 * Sends params form-encoded, in the body of a POST or in the query of any other method, and
	 * returns the response body as text.
	 */
	public String makeHttpRequest(String url, String method, List<NameValuePair> params)
			throws IOException {
		StringBuilder form = new StringBuilder();
		// Pairs become name=value joined by &, URL-encoded as UTF-8: a=1 and b=x y give a=1&b=x+y.
		for (NameValuePair pair : params) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		// Only the exact string POST sends a body; any other method, lower-case post included,
		// puts the form in the query.
		boolean post = "POST".equals(method);
		if (!post && form.length() > 0) {
			// Joins with & when the URL already has a query, and otherwise starts one with ?.
			url += (url.contains("?") ? "&" : "?") + form;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(method);
			if (post) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			// getInputStream throws IOException for error statuses, so no body is returned for
			// those.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Disconnecting in finally frees the connection on success and on failure alike.
			connection.disconnect();
		}
	}
}
