// Small stand-in for the afinal library's AjaxParams (net.tsz.afinal), written for this app.
package net.tsz.afinal.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/** The string and stream parts of a multipart form that FinalHttp.post sends. */
public class AjaxParams {
	private final Map<String, String> strings = new LinkedHashMap<String, String>();
	private final Map<String, InputStream> streams = new LinkedHashMap<String, InputStream>();

	public void put(String key, String value) {
		strings.put(key, value);
	}

	/** A file part; its file name is the key. */
	public void put(String key, InputStream stream) {
		streams.put(key, stream);
	}

	/** Writes the parts as a multipart/form-data body; the streams are read to the end and closed. */
	public void writeMultipart(OutputStream out, String boundary) throws IOException {
		for (Map.Entry<String, String> e : strings.entrySet())
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n")
					.getBytes("UTF-8"));
		for (Map.Entry<String, InputStream> e : streams.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getKey() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			InputStream in = e.getValue();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
	}
}
