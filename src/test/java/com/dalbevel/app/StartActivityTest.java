package com.dalbevel.app;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ViewFlipper;

import com.dalbevel.app.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends Host {

	@Test
	public void startsAndShowsTheLoginPage() {
		StartActivity start = launch(StartActivity.class, null);
		ViewFlipper flipper = start.findViewById(R.id.vfStartNav);
		start.findViewById(R.id.rlTabLogin).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(View.VISIBLE, start.findViewById(R.id.etUsername).getVisibility());
	}
}
