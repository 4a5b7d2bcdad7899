package com.pelrorex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): opens the activity named by -Dapp.activity (the launcher by default) under
 * Robolectric against the server stand-in, prints what the screen shows and saves a screenshot.
 * Kept out of the normal test run by pom.xml.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Host.server();
		String name = System.getProperty("app.activity", "com.pelrorex.activity.ActivityLogin");
		Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(name)).setup().get();
		long end = System.currentTimeMillis() + 4000;
		Host.waitFor(() -> System.currentTimeMillis() > end);
		View root = a.getWindow().getDecorView();
		for (String t : Host.texts(root)) {
			System.out.println("screen: " + t);
		}
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File png = new File("target/" + a.getClass().getSimpleName() + ".png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png);
	}
}
