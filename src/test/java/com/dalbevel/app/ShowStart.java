/*
 * Renders StartActivity's decor view with native graphics into a bitmap and saves it as a PNG,
 * producing a screenshot rather than making a check.
 */
package com.dalbevel.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalbevel.app.activity.StartActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: StartActivity launched in the host as the launcher would, its screen written to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowStart extends Host {

	@Test
	public void show() throws Exception {
		View root = launch(StartActivity.class, null).getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
