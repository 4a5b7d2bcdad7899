package com.pelrorex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.pelrorex.entity.SportsGlobalInfo;
import com.pelrorex.entity.User;

import net.tsz.afinal.FinalDb;

import org.robolectric.RuntimeEnvironment;

import stubserver.SportsServer;

/**
 * Test host: the server stand-in, started once in this JVM (API on a free port, the demo hosts on
 * port 80) with the app pointed at it, and a wait that runs the main looper while requests finish.
 */
public final class Host {
	private static SportsServer server;

	public static synchronized SportsServer server() {
		if (server == null) {
			server = SportsServer.start(0, 80);
			System.setProperty("sports.server", "http://127.0.0.1:" + server.port());
		}
		return server;
	}

	/** Posts a form (key, value, key, value...) to the stand-in's API and returns its reply. */
	public static String post(String name, String... form) {
		server();
		try {
			Uri.Builder b = new Uri.Builder();
			for (int i = 0; i < form.length; i += 2) {
				b.appendQueryParameter(form[i], form[i + 1]);
			}
			HttpURLConnection c = (HttpURLConnection) new URL(SportsGlobalInfo.httpUrl + name + ".ashx").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(b.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The app's database, as BaseActivity opens it. */
	public static FinalDb db() {
		return FinalDb.create(RuntimeEnvironment.getApplication(), "sports.db", false, SportsGlobalInfo.appdbver);
	}

	/** Registers the phone on the stand-in and stores the user as signed in. */
	public static User signedIn(String phone) {
		User u = User.parseUser(post("RegUser", "User_Phone", phone, "User_Pass", "secret"));
		db().deleteAll(User.class);
		db().save(u);
		return u;
	}

	/** Runs the main looper (and its clock) until the condition holds; fails after 20 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texts of the shown TextViews under v, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
