/*
 * Checks that MyPromptDialog puts its title, description and button text into its layout views,
 * and that a click on its button runs the listener passed by the caller.
 */
package com.belvebex.ttlapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.js87311111.yyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The plain Application keeps the app's own Application class out of this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogsTest {

	@Test
	public void promptDialogShowsItsTextsAndRunsTheCallersListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the anonymous listener record the click.
		final boolean[] clicked = { false };
		MyPromptDialog dialog = new MyPromptDialog(activity, "提示", "内容", "知道了",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clicked[0] = true;
					}
				});
		// The views are looked up only after show(), once the dialog's layout is in place.
		dialog.show();
		assertEquals("提示", ((TextView) dialog.findViewById(R.id.dialog_prompt_title)).getText().toString());
		assertEquals("内容", ((TextView) dialog.findViewById(R.id.dialog_prompt_description)).getText().toString());
		Button submit = (Button) dialog.findViewById(R.id.dialog_prompt_submit);
		assertEquals("知道了", submit.getText().toString());
		submit.performClick();
		assertTrue(clicked[0]);
	}
}
