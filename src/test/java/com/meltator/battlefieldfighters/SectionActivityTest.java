/*
 * Checks the path from the section list into a game. It opens SectionActivity, checks that its
 * list has 14 rows and that only row 2 shows a section header, then taps row 3 (the fourth row).
 * It checks that the static FighterList.startgame counter went up by one and that a FighterList
 * was started. Finally it builds that FighterList from the same Intent and checks that it shows
 * the Rafale image and a full "100 / 100" ammunition count.
 */
package com.meltator.battlefieldfighters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SectionActivityTest {

	@Test
	public void tappingTheFourthRowStartsTheGameWithTheRafale() {
		SectionActivity launcher = Robolectric.buildActivity(SectionActivity.class).setup().get();
		ListView list = (ListView) launcher.findViewById(R.id.lsComposer);
		assertEquals(14, list.getAdapter().getCount());
		// Row 2 should show " French Air Forces" as its header. Row 3 should show none, so a
		// header that is not visible is compared as an empty string.
		String[] headers = {" French Air Forces", ""};
		for (int i = 0; i < headers.length; i++) {
			TextView header = (TextView) list.getAdapter().getView(2 + i, null, list).findViewById(R.id.header);
			assertEquals(headers[i], header.getVisibility() == View.VISIBLE ? header.getText().toString() : "");
		}

		// startgame is static and lives on across tests, so the check is relative to its value
		// before the click rather than a fixed number.
		int launches = FighterList.startgame;
		shadowOf(list).performItemClick(3);
		assertEquals(launches + 1, FighterList.startgame);
		Intent game = shadowOf(launcher).getNextStartedActivity();
		assertEquals(FighterList.class.getName(), game.getComponent().getClassName());

		// Building the game from the captured Intent hands it the same extras the tap produced.
		FighterList fighter = Robolectric.buildActivity(FighterList.class, game).setup().get();
		ImageView jet = (ImageView) fighter.findViewById(R.id.laimagen);
		assertEquals(R.drawable.rafale,
				shadowOf(((BitmapDrawable) jet.getDrawable()).getBitmap()).getCreatedFromResId());
		assertEquals("100 / 100", ((TextView) fighter.findViewById(R.id.ammunition)).getText().toString());
	}
}
