/*
 * Checks the Statistics screen against game sessions recorded through FighterList. The first test
 * sets the static FighterList.startgame and SectionActivity.posicion before building each game, so
 * each one starts as a fresh launch of a chosen jet. It fires, pauses and launches a missile, then
 * opens Statistics. There it checks the counters, the per-jet rounds lists, the preview image and
 * the shared text. The second test checks that a screen with no statistics shows a toast and
 * finishes.
 */
package com.meltator.battlefieldfighters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	/**
	 * Holds the fire button for (rounds - 1) * 90 between press and release. The expected counts
	 * assume one round on press plus one per 90 idled, so rounds 5 idles 360.
	 */
	private static void fire(FighterList game, int rounds) {
		FighterListTest.touch(game.findViewById(R.id.fuego), MotionEvent.ACTION_DOWN);
		FighterListTest.idle((rounds - 1) * 90);
		FighterListTest.touch(game.findViewById(R.id.fuego), MotionEvent.ACTION_UP);
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}

	@Test
	public void pausedSessionsAddUpAndJetsAreListedByRoundsSpent() {
		// posicion 3 selects the Rafale, and posicion 0 below selects the Chengdu J-10, as the
		// asserted names show.
		FighterList.startgame = 1;
		SectionActivity.posicion = 3;
		ActivityController<FighterList> rafale = Robolectric.buildActivity(FighterList.class).setup();
		fire(rafale.get(), 5);
		// Firing five rounds on each side of a pause and resume is expected to give a total of 10.
		// This shows that both parts of one session add up.
		rafale.pause().resume();
		fire(rafale.get(), 5);
		rafale.get().findViewById(R.id.misil).performClick();
		rafale.pause().stop().destroy();

		FighterList.startgame = 1;
		SectionActivity.posicion = 0;
		ActivityController<FighterList> chengdu = Robolectric.buildActivity(FighterList.class).setup();
		fire(chengdu.get(), 2);
		// This session is only paused, yet its 2 rounds are expected in the statistics, so the
		// pause alone must record them.
		chengdu.pause();

		Statistics stats = Robolectric.buildActivity(Statistics.class).setup().get();
		assertEquals("2", text((TextView) stats.findViewById(R.id.statsStartGame)));
		assertEquals("1", text((TextView) stats.findViewById(R.id.statsMissile)));
		assertEquals("0", text((TextView) stats.findViewById(R.id.statsShutter)));
		LinearLayout names = (LinearLayout) stats.findViewById(R.id.statsWeaponsNamesLL);
		LinearLayout rounds = (LinearLayout) stats.findViewById(R.id.statsWeaponsBulletsLL);
		// The names and rounds layouts are parallel lists. The Rafale with 10 rounds comes before
		// the Chengdu J-10 with 2.
		assertEquals(2, names.getChildCount());
		assertEquals("Rafale", text((TextView) names.getChildAt(0)));
		assertEquals("10", text((TextView) rounds.getChildAt(0)));
		assertEquals("Chengdu J-10", text((TextView) names.getChildAt(1)));
		assertEquals("2", text((TextView) rounds.getChildAt(1)));

		ImageView preview = (ImageView) stats.findViewById(R.id.statsGunPreview);
		assertEquals(R.drawable.rafale, shadowOf(preview.getDrawable()).getCreatedFromResId());
		// The preview starts on the first listed jet and switches when another name is clicked.
		names.getChildAt(1).performClick();
		assertEquals(R.drawable.j, shadowOf(preview.getDrawable()).getCreatedFromResId());

		stats.findViewById(R.id.statsShare).performClick();
		// Share starts a chooser, so the message text sits in the Intent wrapped inside its
		// EXTRA_INTENT.
		String body = shadowOf(stats).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
				.getStringExtra(Intent.EXTRA_TEXT);
		// The time line is built from the displayed statsTime, so the check does not depend on how
		// long the test ran.
		for (String line : new String[] {"Time in game: " + text((TextView) stats.findViewById(R.id.statsTime)),
				"Games launched: 2", "Missiles launched: 1", "Photos taken: 0", "Rafale - 10", "Chengdu J-10 - 2"}) {
			assertTrue(body, body.contains(line));
		}
	}

	@Test
	public void withoutStatisticsTheScreenSaysSoAndCloses() {
		Statistics stats = Robolectric.buildActivity(Statistics.class).setup().get();
		assertEquals("You don't have any statistics", ShadowToast.getTextOfLatestToast());
		assertTrue(stats.isFinishing());
	}
}
