/*
 * Drives the game screen, FighterList, under Robolectric and checks what the player hears, feels
 * and sees. Each test builds the game through start and moves time only with idle, which runs the
 * main looper's posted work over a span of virtual time. Timed effects are therefore checked one
 * step before and one step after their moment. Sounds, vibration and the torch are read back
 * through shadows, and the private soundPool and camera fields are reached by reflection. Settings
 * go into the default preferences before start, and the other test classes reuse these static
 * helpers.
 */
package com.meltator.battlefieldfighters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.graphics.SurfaceTexture;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FighterListTest {

	/**
	 * SectionActivity.posicion must be set first, since FighterList reads the flattened aircraft
	 * index on create; setup then takes the game through create, start and resume.
	 */
	static FighterList start(int pos) {
		SectionActivity.posicion = pos;
		return Robolectric.buildActivity(FighterList.class).setup().get();
	}

	/**
	 * The looper clock moves by the span and every task due within it runs, so idle(0) runs only
	 * what is due already.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * The touch lands at (1, 1) with no meta state; idle(0) then runs whatever the touch posted at
	 * once.
	 */
	static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), action, 1, 1, 0));
		idle(0);
	}

	static ShadowSoundPool sounds(FighterList game) {
		return shadowOf((android.media.SoundPool) ReflectionHelpers.getField(game, "soundPool"));
	}

	/**
	 * Duration asked by the last vibrate call; it stays 0 while nothing has vibrated.
	 */
	static long buzz() {
		return shadowOf((Vibrator) RuntimeEnvironment.getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	static String torch(FighterList game) {
		return ((Camera) ReflectionHelpers.getField(game, "camera")).getParameters().getFlashMode();
	}

	/**
	 * commit writes at once, so the value is stored before start is called.
	 */
	static void setting(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean(key, value).commit();
	}

	/**
	 * The press fires the first round at once, with an 85 ms buzz and the torch on. The torch goes
	 * off 25 ms later, and the second round comes at 90 ms. After 98 × 90 ms more, the clock is at
	 * 8910 ms and still no empty sound has played. One more 90 ms beat, at 9000 ms, shows 0 / 100
	 * and plays it.
	 */
	@Test
	public void holdingFireSpendsARoundATickUntilNoneAreLeft() {
		FighterList game = start(0);
		TextView ammo = (TextView) game.findViewById(R.id.ammunition);
		assertEquals("100 / 100", ammo.getText().toString());

		touch(game.findViewById(R.id.fuego), MotionEvent.ACTION_DOWN);
		assertEquals("99 / 100", ammo.getText().toString());
		assertTrue(sounds(game).wasResourcePlayed(R.raw.gung));
		assertEquals(85, buzz());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch(game));
		idle(25);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch(game));
		idle(65);
		assertEquals("98 / 100", ammo.getText().toString());

		idle(98 * 90);
		assertFalse(sounds(game).wasResourcePlayed(R.raw.noammo));
		idle(90);
		assertEquals("0 / 100", ammo.getText().toString());
		assertTrue(sounds(game).wasResourcePlayed(R.raw.noammo));

		// After the lift, a second of idle with nothing new played shows that the beat has
		// stopped.
		touch(game.findViewById(R.id.fuego), MotionEvent.ACTION_UP);
		sounds(game).clearPlayed();
		idle(1000);
		assertFalse(sounds(game).wasResourcePlayed(R.raw.noammo));

		// A screen that comes over a held button cancels the press instead of lifting it.
		touch(game.findViewById(R.id.fuego), MotionEvent.ACTION_DOWN);
		touch(game.findViewById(R.id.fuego), MotionEvent.ACTION_CANCEL);
		sounds(game).clearPlayed();
		idle(1000);
		assertFalse(sounds(game).wasResourcePlayed(R.raw.noammo));
	}

	/**
	 * The explosion lands between 2480 ms and 2500 ms after the click. At 2480 the button is still
	 * off and no explosion has sounded; at 2500 the button is back on, the explosion has played
	 * and the buzz is 1000 ms.
	 */
	@Test
	public void missileDisablesTheButtonThenExplodes() {
		// Animations move Robolectric's clock on by their frames.
		setting("checkanimation", false);
		FighterList game = start(0);
		Button misil = (Button) game.findViewById(R.id.misil);
		misil.performClick();
		assertFalse(misil.isEnabled());
		assertTrue(sounds(game).wasResourcePlayed(R.raw.misil_flanker));
		assertEquals(1, (int) ReflectionHelpers.getField(game, "missile"));
		idle(80);
		assertEquals(200, buzz());

		idle(2400);
		assertFalse(misil.isEnabled());
		assertFalse(sounds(game).wasResourcePlayed(R.raw.explosion4));
		idle(20);
		assertTrue(misil.isEnabled());
		assertTrue(sounds(game).wasResourcePlayed(R.raw.explosion4));
		assertEquals(1000, buzz());
	}

	/**
	 * Sends one reading to every listener of the shadow manager: x as given, 0 on y and 9.8 on z,
	 * so only x changes between readings.
	 */
	static void accelerate(Sensor accelerometer, float x) {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 9.8f}).build());
	}

	/**
	 * Tests add the sensor before start, so that getDefaultSensor can find it when the listeners
	 * are registered.
	 */
	static Sensor addSensor(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		shadowOf((SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
		return sensor;
	}

	/**
	 * The gentle steps change x by at most 1, far under ShakeListener's jolt of 15. The hard
	 * steps, starting from the last reading of 1, change x by 1, 20, 40 and 40. That gives three
	 * jolts within a second, so the fly-by plays at once and the boom comes at 1000 ms, not at
	 * 999.
	 */
	@Test
	public void shakingPlaysTheFlyByAndTheSonicBoomButAGentleMoveDoesNot() {
		setting("checkanimation", false);
		Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
		FighterList game = start(0);
		for (float x : new float[] {0, 1, 2, 3, 2, 1}) {
			accelerate(accelerometer, x);
		}
		idle(2000);
		assertFalse(sounds(game).wasResourcePlayed(R.raw.chengduby));

		for (float x : new float[] {0, 20, -20, 20}) {
			accelerate(accelerometer, x);
		}
		assertTrue(sounds(game).wasResourcePlayed(R.raw.chengduby));
		idle(999);
		assertFalse(sounds(game).wasResourcePlayed(R.raw.sonic));
		idle(1);
		assertTrue(sounds(game).wasResourcePlayed(R.raw.sonic));
	}

	/**
	 * Gravity along z alone means the phone lies flat, and it is sent first so that each magnetic
	 * reading finds both readings known. For a flat phone, a field of (-40 sin h, 40 cos h, -30)
	 * gives an azimuth of h, so 100.5° reads 100° E and 270.5° reads 270° W.
	 */
	@Test
	public void compassReadingsGiveTheHeadingText() {
		Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
		FighterList game = start(0);
		ShadowSensorManager sensors = shadowOf((SensorManager) game.getSystemService(Context.SENSOR_SERVICE));
		sensors.sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
		for (double heading : new double[] {100.5, 270.5}) {
			double angle = Math.toRadians(heading);
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic,
					new float[] {(float) (-40 * Math.sin(angle)), (float) (40 * Math.cos(angle)), -30}).build());
			assertEquals(heading < 180 ? "100\u00B0 E" : "270\u00B0 W",
					((TextView) game.findViewById(R.id.rumbo)).getText().toString());
		}
	}
	/**
	 * The camera is the device: this one hands the picture callback a real JPEG.
	 */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		@RealObject
		Camera camera;

		/**
		 * Only the JPEG callback is called, and it is called at once on the calling thread.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			ByteArrayOutputStream picture = new ByteArrayOutputStream();
			// The 1280 × 960 size is not what the test checks; the saved photo is compared with
			// the camera's picture size.
			Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.JPEG, 90, picture);
			jpeg.onPictureTaken(picture.toByteArray(), camera);
		}
	}

	/**
	 * The screen is the device too: this preview has a surface to draw on.
	 */
	@Implements(SurfaceView.class)
	public static class PreviewSurfaceView extends ShadowSurfaceView {
		/**
		 * Each call gives a new Surface over a new SurfaceTexture, so the preview has something to
		 * draw on.
		 */
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Surface getSurface() {
				return new Surface(new SurfaceTexture(false));
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	/**
	 * Native graphics make the bitmaps real, so the saved file can be decoded and measured;
	 * start(3) picks the fourth aircraft.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = {JpegCamera.class, PreviewSurfaceView.class})
	public void photoCombinesScreenAndCameraIntoAJpegOnTheCard() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FighterList game = start(3);
		SurfaceView preview = (SurfaceView) game.findViewById(R.id.preview);
		((ShadowSurfaceView.FakeSurfaceHolder) preview.getHolder()).emitSurfaceChanged(0, 800, 480);
		// The saved photo must have this size, not the 800 × 480 given to the preview.
		Camera.Size size = ((Camera) ReflectionHelpers.getField(game, "camera")).getParameters().getPictureSize();

		View foto = game.findViewById(R.id.foto);
		touch(foto, MotionEvent.ACTION_DOWN);
		touch(foto, MotionEvent.ACTION_UP);
		assertFalse(foto.isEnabled());
		File folder = new File(Environment.getExternalStorageDirectory(), "AR Jets");
		// The file appears after work that the test does not step itself. So the loop sleeps 50 ms
		// and runs the looper, up to 100 times (about 5 s), until the folder has an entry.
		for (int wait = 0; wait < 100 && (folder.list() == null || folder.list().length == 0); wait++) {
			Thread.sleep(50);
			idle(0);
		}
		File[] photos = folder.listFiles();
		assertEquals(1, photos.length);
		assertTrue(photos[0].getName().matches("\\d+\\.jpg"));
		Bitmap photo = BitmapFactory.decodeStream(new java.io.FileInputStream(photos[0]));
		assertEquals(size.width + "x" + size.height, photo.getWidth() + "x" + photo.getHeight());
		idle(3000);
		assertTrue(foto.isEnabled());
	}

	/**
	 * Storage is left unmounted here, unlike the test above, so the tap gives the toast, keeps the
	 * button enabled and makes no folder.
	 */
	@Test
	public void photoWithoutACardAsksForOne() {
		FighterList game = start(3);
		View foto = game.findViewById(R.id.foto);
		touch(foto, MotionEvent.ACTION_DOWN);
		touch(foto, MotionEvent.ACTION_UP);
		assertEquals("Insert sd card, please.", ShadowToast.getTextOfLatestToast());
		assertTrue(foto.isEnabled());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "AR Jets").exists());
	}
	/**
	 * Index i of both arrays belongs to one item. The share item wraps an ACTION_SEND in a
	 * chooser, so its text is read from EXTRA_INTENT.
	 */
	@Test
	public void optionsMenuOpensEachScreenOrIntent() {
		FighterList game = start(0);
		ShadowActivity screen = shadowOf(game);
		int[] items = {R.id.settings, R.id.stats, R.id.gallery};
		Class<?>[] screens = {Preferences.class, Statistics.class, Gallery.class};
		for (int i = 0; i < items.length; i++) {
			assertTrue(screen.clickMenuItem(items[i]));
			assertEquals(screens[i].getName(), screen.getNextStartedActivity().getComponent().getClassName());
		}
		screen.clickMenuItem(R.id.more);
		assertEquals("market://search?q=pub:%22ExampleStudio%22", screen.getNextStartedActivity().getDataString());
		screen.clickMenuItem(R.id.share);
		Intent share = screen.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.meltator.battlefieldfighters"));
		screen.clickMenuItem(R.id.about);
		assertEquals(game.getText(R.string.about).toString(),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Index i of the screens and of the transitions belong together, as an enter and an exit
	 * animation.
	 */
	@Test
	public void backClosesEachScreenWithItsTransition() {
		Class<?>[] screens = {FighterList.class, Gallery.class, Statistics.class, Preferences.class};
		int[][] transitions = {{R.anim.push_right_in, R.anim.push_left_out},
				{R.anim.push_up_in, R.anim.push_down_out}, {R.anim.fadein, R.anim.fadeout},
				{R.anim.fadein, R.anim.fadeout}};
		for (int i = 0; i < screens.length; i++) {
			android.app.Activity activity = Robolectric.buildActivity(
					screens[i].asSubclass(android.app.Activity.class)).setup().get();
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(activity.isFinishing());
			assertEquals(transitions[i][0], shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
			assertEquals(transitions[i][1], shadowOf(activity).getPendingTransitionExitAnimationResourceId());
		}
	}

	/**
	 * Each screen's interstitial must not show 100 ms before its time and must show at it. The log
	 * is cleared for each screen so that a show from an earlier one cannot count.
	 */
	@Test
	public void adsShowTheBannerAndTheInterstitialAfterTheirTime() {
		Class<?>[] screens = {Preferences.class, Gallery.class, FighterList.class};
		int[] seconds = {10, 30, 40};
		for (int i = 0; i < screens.length; i++) {
			ShadowLog.clear();
			Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class)).setup();
			idle(seconds[i] * 1000 - 100);
			assertFalse(shown());
			idle(100);
			assertTrue(shown());
		}
		assertFalse(ShadowLog.getLogsForTag("AdView").isEmpty());
	}

	/**
	 * True once any message under the InterstitialAd tag begins with show.
	 */
	private static boolean shown() {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd")) {
			if (item.msg.startsWith("show")) {
				return true;
			}
		}
		return false;
	}
}
