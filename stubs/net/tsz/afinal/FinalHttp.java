// Small stand-in for the afinal library's FinalHttp (net.tsz.afinal), written for this app: a
// multipart POST and a file download over HttpURLConnection.
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/** Each request runs on its own thread; the callbacks are posted to the main thread. */
public class FinalHttp {

	/** Posts params as multipart/form-data; onSuccess gets the response body as a String. */
	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		start(url, params, null, callBack);
	}

	/**
	 * Writes the response to the file target, reporting onLoading(total, received), then
	 * onSuccess(File). The file is written anew (isResume is not used); a failed download is removed.
	 */
	public void download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
		start(url, null, target, callBack);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void start(final String url, final AjaxParams params, final String target, AjaxCallBack<?> callBack) {
		final AjaxCallBack cb = callBack;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			HttpURLConnection con = null;
			try {
				con = (HttpURLConnection) new URL(url).openConnection();
				if (params != null) {
					String boundary = "----FinalHttp" + System.nanoTime();
					con.setDoOutput(true);
					con.setRequestMethod("POST");
					con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					OutputStream out = con.getOutputStream();
					params.writeMultipart(out, boundary);
					out.close();
				}
				final int code = con.getResponseCode();
				if (code >= 300) {
					final String msg = con.getResponseMessage();
					main.post(() -> cb.onFailure(new IOException("HTTP " + code + " " + msg), code, msg));
					return;
				}
				final long total = con.getContentLength();
				InputStream in = con.getInputStream();
				OutputStream out = target == null ? new ByteArrayOutputStream() : new FileOutputStream(target);
				byte[] buf = new byte[8192];
				long current = 0;
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
					final long now = current += n;
					if (target != null)
						main.post(() -> cb.onLoading(total, now));
				}
				in.close();
				out.close();
				final Object result = target == null ? ((ByteArrayOutputStream) out).toString("UTF-8") : new File(target);
				main.post(() -> cb.onSuccess(result));
			} catch (final IOException e) {
				if (target != null)
					new File(target).delete();
				main.post(() -> cb.onFailure(e, 0, e.toString()));
			} finally {
				if (con != null)
					con.disconnect();
			}
		}).start();
	}
}
