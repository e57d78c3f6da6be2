/*
 * Sends a form-encoded HTTP POST and returns the reply body as UTF-8 text. The single static
 * method builds the body from the map, writes it on one connection, then reads the response from
 * that same connection.
 */
package one.inve.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class HttpUtils {
	
	/**
	 * Posts params as a UTF-8 form body to url.
	 * @return String The reply's body; a reply other than 2xx throws IOException
	 */
	public static String httpPost(String url, Map<String,String> params) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException {
		//@ form body
		StringBuilder body = new StringBuilder();
		// Joins the entries as key=value pairs separated by '&', in the map's own iteration order.
		// Each key and value is percent-encoded as UTF-8, so a space becomes '+' and '&' becomes
		// %26. An empty map gives an empty body, and a null value makes URLEncoder throw.
		for(Map.Entry<String,String> e : params.entrySet()) {
			if(body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
		}
		
		//@ post
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		// setDoOutput must be set before getOutputStream, or the connection will not give out a
		// stream to write to.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try(OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The try block above has already closed the output stream, so the whole body is sent
		// before the reply is read.
		try(InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
