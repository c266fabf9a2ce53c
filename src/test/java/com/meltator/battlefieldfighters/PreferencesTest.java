/*
 * Checks the settings screen, Preferences, in two ways. Each entry's click listener must start
 * what it names. Switches turned off must silence the next game, which is built with
 * FighterListTest's helpers after the switches are written.
 */
package com.meltator.battlefieldfighters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@SuppressWarnings("deprecation")
	@Test
	public void eachEntryStartsWhatItNames() {
		Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
		ShadowActivity screen = shadowOf(settings);
		String[] keys = {"airGallery", "statsPref", "sharePref", "morePref", "visitPref"};
		String[] started = {Gallery.class.getName(), Statistics.class.getName(), Intent.ACTION_SEND,
				"market://search?q=pub:%22Exampleworks%22", "https://www.facebook.com/Exampleworks"};
		for (int i = 0; i < keys.length; i++) {
			Preference entry = settings.findPreference(keys[i]);
			// Listeners are called directly. A chooser is unwrapped and compared by action;
			// otherwise the started class name or the link is compared.
			entry.getOnPreferenceClickListener().onPreferenceClick(entry);
			Intent intent = screen.getNextStartedActivity();
			if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
				intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals(started[i], intent.getAction());
			} else {
				assertEquals(started[i], intent.getComponent() != null
						? intent.getComponent().getClassName() : intent.getDataString());
			}
		}

		// With no store app to take the link, the settings stay open.
		shadowOf(settings.getApplication()).checkActivities(true);
		// checkActivities(true) makes startActivity fail when no activity takes the intent.
		Preference more = settings.findPreference("morePref");
		more.getOnPreferenceClickListener().onPreferenceClick(more);
		assertFalse(settings.isFinishing());

		Preference about = settings.findPreference("aboutPref");
		about.getOnPreferenceClickListener().onPreferenceClick(about);
		assertEquals(settings.getText(R.string.about).toString(),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
	@SuppressWarnings("deprecation")
	@Test
	public void switchesTurnedOffInTheSettingsApplyToTheNextGame() {
		// setChecked stores each switch in the default preferences before the game starts.
		Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
		for (String key : new String[] {"checkvibe", "checkgun", "checkmisil", "checksonic",
				"checksonicflash", "checkscreen", "checkanimation"}) {
			((CheckBoxPreference) settings.findPreference(key)).setChecked(false);
		}
		Sensor accelerometer = FighterListTest.addSensor(Sensor.TYPE_ACCELEROMETER);
		FighterList game = FighterListTest.start(0);
		assertFalse(game.findViewById(R.id.foto).isEnabled());

		// The round is still spent (99 / 100), but with vibration and flash off nothing buzzes and
		// the torch stays off.
		FighterListTest.touch(game.findViewById(R.id.fuego), MotionEvent.ACTION_DOWN);
		FighterListTest.touch(game.findViewById(R.id.fuego), MotionEvent.ACTION_UP);
		assertEquals("99 / 100", ((TextView) game.findViewById(R.id.ammunition)).getText().toString());
		assertOff(game);

		View misil = game.findViewById(R.id.misil);
		misil.performClick();
		// 80 ms is when the missile buzzed in the game test; here nothing buzzes and the button
		// carries no animation.
		FighterListTest.idle(80);
		assertNull(misil.getAnimation());
		assertOff(game);

		for (float x : new float[] {0, 20, -20, 20}) {
			FighterListTest.accelerate(accelerometer, x);
		}
		// The shake still plays the fly-by, but with the sonic switch off no boom comes in the
		// 1000 ms that it takes when switched on.
		FighterListTest.idle(1000);
		assertTrue(FighterListTest.sounds(game).wasResourcePlayed(R.raw.chengduby));
		assertFalse(FighterListTest.sounds(game).wasResourcePlayed(R.raw.sonic));
		assertOff(game);
	}

	private static void assertOff(FighterList game) {
		// 0 means no vibrate call at all since the test began.
		assertEquals(0, FighterListTest.buzz());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, FighterListTest.torch(game));
	}
}
