/*
 * Checks the two launch prompts, AppRater and AppRecommends. Each keeps counters under its own
 * prefix in the package-named preferences and counts a use on each launch. It shows its dialog
 * only when every rule allows it and a network probe gets an answer. A local HTTP server answers
 * the probe with 200, and AsyncTask work goes to a one-thread executor. probed waits on that
 * executor and then runs the looper, so a dialog is present or absent when asserted.
 */
package com.meltator.battlefieldfighters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The prompts probe http://www.google.com/, which src/test/resources/hosts points at this
 * machine, where these tests answer it.
 */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

	private static final long DAY = 24 * 60 * 60 * 1000L;
	private static final String RATER = "APPIRATER";
	private static final String RECOMMENDS = "APPRECOMMENDS";

	private HttpServer network;
	/**
	 * One thread only, so a task submitted later runs after every probe started before it.
	 */
	private final ExecutorService probes = Executors.newSingleThreadExecutor();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Before
	public void answerTheNetworkProbe() throws IOException {
		network = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		network.createContext("/", exchange -> {
			// A length of -1 sends the 200 with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		network.start();
		ShadowPausedAsyncTask.overrideExecutor(probes);
	}

	@After
	public void stopTheNetwork() {
		network.stop(0);
		probes.shutdownNow();
	}

	/**
	 * Waits for the network probes started so far, then shows what they hand to the UI thread.
	 */
	private void probed() throws Exception {
		// The empty task finishes only after every earlier probe. idle(0) then delivers the
		// results that the probes posted to the main looper.
		probes.submit(() -> {}).get();
		FighterListTest.idle(0);
	}

	private SharedPreferences prefs() {
		return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * Sets every value that a prompt keeps, so none is left from an earlier launch.
	 */
	private void keep(String prompt, long firstUse, int uses, int version, boolean rated,
			boolean declined, long reminder) {
		// Keys are the prompt's prefix plus a suffix, such as APPIRATER_USE_COUNT.
		prefs().edit().putLong(prompt + "_FIRST_USE_DATE", firstUse).putInt(prompt + "_USE_COUNT", uses)
				.putInt(prompt + "_CURRENT_VERSION", version)
				.putBoolean(prompt + "_RATED_CURRENT_VERSION", rated)
				.putBoolean(prompt + "_DECLINED_TO_RATE", declined)
				.putLong(prompt + "_REMINDER_REQUEST_DATE", reminder).commit();
	}

	private void due(String prompt) {
		// First use two days back, 5 uses, version 1, neither rated nor declined, and a reminder
		// 30 days back: this passes every rule that eachRuleKeepsTheDialogAway tries.
		keep(prompt, System.currentTimeMillis() - 2 * DAY, 5, 1, false, false, System.currentTimeMillis() - 30 * DAY);
	}

	private void start(String prompt) {
		if (prompt.equals(RATER)) {
			AppRater.appLaunched(activity);
		} else {
			AppRecommends.appLaunched(activity);
		}
	}

	private void launch(String prompt) throws Exception {
		start(prompt);
		probed();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		FighterListTest.idle(0);
	}

	@Test
	public void launcherAsksForARatingAndOkOpensTheStorePage() throws Exception {
		due(RATER);
		// The other prompt is marked declined so that the latest dialog surely belongs to the
		// rater.
		keep(RECOMMENDS, 0, 5, 1, false, true, 0);
		SectionActivity launcher = Robolectric.buildActivity(SectionActivity.class).setup().get();
		probed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you like it?", shadowOf(dialog).getTitle().toString());
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("https://play.google.com/store/apps/details?id=com.meltator.battlefieldfighters",
				shadowOf(launcher).getNextStartedActivity().getDataString());
		assertTrue(prefs().getBoolean(RATER + "_RATED_CURRENT_VERSION", false));
		// The 5 stored uses plus this launch make 6.
		assertEquals(6, prefs().getInt(RATER + "_USE_COUNT", 0));
	}

	@Test
	public void launcherRecommendsMoreAppsAndYesOpensTheStoreSearch() throws Exception {
		keep(RATER, 0, 5, 1, false, true, 0);
		due(RECOMMENDS);
		SectionActivity launcher = Robolectric.buildActivity(SectionActivity.class).setup().get();
		probed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want more ?!?", shadowOf(dialog).getTitle().toString());
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://search?q=pub:%22ExamplePublisher%22",
				shadowOf(launcher).getNextStartedActivity().getDataString());
		assertTrue(prefs().getBoolean(RECOMMENDS + "_RATED_CURRENT_VERSION", false));
	}

	@Test
	public void launchesAreCountedFromTheFirstUseAndANewVersionStartsOver() throws Exception {
		for (String prompt : new String[] {RATER, RECOMMENDS}) {
			// Stored version 0 differs from 1, the version that due stores and counts under. So
			// the launch starts over: 1 use, first use now, both flags cleared, and the reminder
			// at -1.
			keep(prompt, 1000, 7, 0, true, true, 2000);
			long before = System.currentTimeMillis();
			launch(prompt);
			assertEquals(1, prefs().getInt(prompt + "_USE_COUNT", 0));
			long firstUse = prefs().getLong(prompt + "_FIRST_USE_DATE", 0);
			assertTrue(firstUse >= before);
			assertFalse(prefs().getBoolean(prompt + "_RATED_CURRENT_VERSION", true));
			assertFalse(prefs().getBoolean(prompt + "_DECLINED_TO_RATE", true));
			assertEquals(-1, prefs().getLong(prompt + "_REMINDER_REQUEST_DATE", 0));

			launch(prompt);
			assertEquals(2, prefs().getInt(prompt + "_USE_COUNT", 0));
			assertEquals(firstUse, prefs().getLong(prompt + "_FIRST_USE_DATE", 0));
		}
	}

	@Test
	public void eachRuleKeepsTheDialogAway() throws Exception {
		long now = System.currentTimeMillis();
		String[] prompts = {RATER, RECOMMENDS};
		int[] uses = {2, 3};
		long[] reminder = {DAY, 2 * DAY};
		// Each row of rules breaks one rule. The rater needs 2 uses and recommends needs 3, so
		// storing uses[p] - 2 reaches only one less with this launch. A first use a minute short
		// of a day is too soon. A reminder a minute inside 1 day (rater) or 2 days (recommends) is
		// too recent.
		for (int p = 0; p < prompts.length; p++) {
			// first use, uses, rated, declined, reminder: too few uses, too soon, declined, rated,
			// reminded lately
			long[][] rules = {{2 * DAY, uses[p] - 2, 0, 0, 30 * DAY}, {DAY - 60000, 5, 0, 0, 30 * DAY},
					{2 * DAY, 5, 0, 1, 30 * DAY}, {2 * DAY, 5, 1, 0, 30 * DAY},
					{30 * DAY, 5, 0, 0, reminder[p] - 60000}};
			for (long[] rule : rules) {
				AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
				keep(prompts[p], now - rule[0], (int) rule[1], 1, rule[2] == 1, rule[3] == 1, now - rule[4]);
				launch(prompts[p]);
				assertSame(prompts[p], before, ShadowAlertDialog.getLatestAlertDialog());
			}

			// With the server stopped the probe fails, so even a due prompt shows nothing.
			network.stop(0);
			due(prompts[p]);
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			launch(prompts[p]);
			assertSame(prompts[p], before, ShadowAlertDialog.getLatestAlertDialog());

			answerTheNetworkProbe();
			// uses[p] - 1 plus this launch reaches the exact use count, and the reminder is a
			// minute past its span, so the dialog shows at the edge of each rule.
			keep(prompts[p], now - 2 * DAY, uses[p] - 1, 1, false, false, now - reminder[p] - 60000);
			launch(prompts[p]);
			assertNotSame(prompts[p], before, ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	@Test
	public void theLaunchGoesOnWhileTheNetworkIsProbed() throws Exception {
		Semaphore answer = new Semaphore(0);
		AtomicBoolean answered = new AtomicBoolean();
		network.removeContext("/");
		network.createContext("/", exchange -> {
			try {
				// The handler holds the answer until the test releases it, for at most 5 s so that
				// a lost release cannot hang the run.
				answer.tryAcquire(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			answered.set(true);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		for (String prompt : new String[] {RATER, RECOMMENDS}) {
			due(prompt);
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			start(prompt);
			// start has returned while the answer is still held, so the launch does not wait for
			// the probe.
			assertFalse(prompt, answered.get());
			answer.release();
			probed();
			// getAndSet clears the flag for the next prompt.
			assertTrue(prompt, answered.getAndSet(false));
			assertNotSame(prompt, before, ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	@Test
	public void noAndLaterAreKept() throws Exception {
		for (String prompt : new String[] {RATER, RECOMMENDS}) {
			due(prompt);
			launch(prompt);
			press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
			// No is kept as declined.
			assertTrue(prefs().getBoolean(prompt + "_DECLINED_TO_RATE", false));

			due(prompt);
			long before = System.currentTimeMillis();
			launch(prompt);
			AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
			press(later, AlertDialog.BUTTON_NEUTRAL);
			// Later stores the reminder time as no earlier than the launch and closes the dialog.
			assertTrue(prefs().getLong(prompt + "_REMINDER_REQUEST_DATE", 0) >= before);
			assertFalse(later.isShowing());
		}
	}
}
