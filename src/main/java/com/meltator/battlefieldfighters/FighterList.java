/*
 * Runs the augmented-reality shooting screen: a full-screen camera preview with a chosen aircraft
 * image over it, a hold-to-fire cannon, a missile button, a shake-triggered fly-by, a compass
 * readout, and a photo button that merges a camera picture with a screenshot of the layout.
 * onCreate picks the image, sounds and timings from SectionActivity.posicion. The effects read the
 * check* flags loaded in onStart to decide on vibration, torch flashes, animations and the fly-by
 * boom. Camera state (camera, inPreview, cameraConfigured) passes through onCreate, the surface
 * callback, onStop and onRestart. On each pause, the usage counters are merged into an encrypted
 * statistics file.
 */
package com.meltator.battlefieldfighters;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.meltator.battlefieldfighters.data.GlobalData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONObject;

/**
 * Extends SensorsActivity and chains its onSensorChanged below. The heading shown on screen comes
 * from GlobalData, and this class only refreshes the views from it.
 */
public class FighterList extends SensorsActivity {

	/**
	 * Counts down 40 s in 1 s ticks. onStart starts it from the full 40 s and onStop cancels it,
	 * so the interstitial appears only once the screen has stayed started for 40 s in one stretch.
	 */
	GameTimer timer = new GameTimer(40000, 1000);
	private AdView adView;
	private InterstitialAd interstitialAd;
	private ImageView laimagen;
	private Button fuego;
	private Button misil;
	private Button foto;
	AudioManager audioManager;
	private SoundPool soundPool;
	private SparseIntArray soundPoolMap;
	private Vibrator vibe;
	/**
	 * Rounds left in the magazine. Each fire tick takes one, and at 0 the tick plays the empty
	 * sound instead. Every aircraft branch starts it at 100, and storeStatistics counts rounds
	 * spent as 100 minus this value.
	 */
	private int patron = 0;
	/**
	 * Shown as the second number in the ammo text. Every branch sets it to 100, and nothing in
	 * this class changes it afterwards.
	 */
	private int boezapas = 0;
	private TextView infoAmmo;
	private Handler handler = new Handler();
	private ShakeListener mShaker;
	/**
	 * Keys into soundPoolMap, one per effect. playSound looks each sample up by these values, and
	 * onCreate stores the loaded sample ids under them.
	 */
	int MISIL = 1;
	int JETBY = 2;
	int GUN = 3;
	/**
	 * Has the same value as GUN. A branch that puts samples under both keys therefore keeps only
	 * the sample put last under that key.
	 */
	int GUN2 = 3;
	int EXPLOSION = 4;
	int SONIC = 5;
	int PHOTOSHOT = 6;
	int NOAMMO = 7;
	/**
	 * Effect switches read from preferences in onStart, each defaulting to true. The delayed
	 * runnables read them when they run, not when they are posted, so a change made in onStop
	 * affects effects that are still queued.
	 */
	boolean checkvibe, checkgun, checkmisil, checksonic, checksonicflash,
			checkanimation, checkscreen;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Static so that the static updateText can write the heading. Both fields are assigned in
	 * onCreate.
	 */
	private static TextView rumbo = null;
	private static View compassView = null;
	/**
	 * Index of the chosen aircraft, copied from SectionActivity.posicion. It selects one of the
	 * branches 0 to 13 in onCreate and names the per-aircraft statistics entry.
	 */
	private int pos;
	/**
	 * Decoded aircraft bitmap shown in laimagen, recycled in onDestroy.
	 */
	private Bitmap overlayImage;
	/**
	 * Screenshot of the root layout, scaled to the composition size. SavePhotoTask draws it over
	 * the camera photo.
	 */
	private Bitmap cameraImage;
	private RelativeLayout root;
	/**
	 * Single permit guarding the focus-mode switch in the photo button's press handler.
	 */
	private final Semaphore mutex = new Semaphore(1);
	protected static final String MODE_TORCH = Parameters.FLASH_MODE_TORCH;
	protected static final String MODE_OFF = Parameters.FLASH_MODE_OFF;
	/**
	 * Focus mode that was active before a press switched to continuous-picture focus. The release
	 * restores it, but only while focused is set.
	 */
	private String focusmode = "";
	private boolean focused = false;
	private SurfaceView preview = null;
	private SurfaceHolder previewHolder = null;
	private Camera camera = null;
	/**
	 * True while camera preview frames are running. onStop stops the preview only when this is
	 * set, makeFoto clears it, and photoCallback sets it again.
	 */
	private boolean inPreview = false;
	/**
	 * Set once initPreview has applied the preview and picture sizes. startPreview does nothing
	 * until then, and onStop clears it so the next surface change configures the camera again.
	 */
	private boolean cameraConfigured = false;
	/**
	 * Static counter that storeStatistics adds into the saved totals and then resets to zero.
	 */
	static int startgame = 0;
	boolean mExternalStorageAvailable = false;
	boolean mExternalStorageWriteable = false;
	private String shareText = "AR Jets: Battlefield Fighters free download - https://play.google.com/store/apps/details?id=com.meltator.battlefieldfighters";
	private String mScreenshotPath = Environment.getExternalStorageDirectory()
			+ "/AR Jets";
	/**
	 * Composition size for photos. getBestPreviewSize first sets it to the view size, then
	 * getMinXGAPictureSize replaces it with the chosen picture size, so the screenshot and the
	 * stretched photo both end up at that size.
	 */
	private int fotoScaleWidth = 1;
	private int fotoScaleHeight = 1;
	/**
	 * Holds epoch millis from onResume or from the last store. storeStatistics briefly reuses it
	 * for the elapsed seconds, then sets it back to the current millis.
	 */
	private long time = 0;
	/**
	 * shutter counts photos and missile counts launches since the last store. storeStatistics
	 * zeroes both.
	 */
	private int shutter = 0;
	private int missile = 0;
	/**
	 * Rounds of this screen already added to the statistics, so a later store adds only the rest.
	 */
	private int storedRounds = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The layout must be set before any of the findViewById lookups below, otherwise they find
		// nothing.
		setContentView(R.layout.main);

		adView = (AdView) findViewById(R.id.adView);
		// The banner loads right away. makeFoto hides it during a shot and shows it again 500 ms
		// later.
		adView.loadAd(new AdRequest());

		// The interstitial is loaded up front so that GameTimer.onFinish can show it as soon as
		// the 40 s run out.
		interstitialAd = new InterstitialAd(this,
				"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdRequest adRequest = new AdRequest();
		interstitialAd.loadAd(adRequest);

		root = (RelativeLayout) findViewById(R.id.root);

		// загружаем выбранный самолет
		pos = SectionActivity.posicion;

		// загружаем изображение либо камера
		laimagen = (ImageView) findViewById(R.id.laimagen);

		// Объект для отображения информации
		// о патронах в игровом интерфейсе
		infoAmmo = (TextView) findViewById(R.id.ammunition);

		// Создание интерфейса ShakeListener, потрясясь устройства
		mShaker = new ShakeListener(this);
		// Вибро контроль
		vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// Определение кнопок в игровом интерфейсе
		fuego = (Button) findViewById(R.id.fuego);
		misil = (Button) findViewById(R.id.misil);
		foto = (Button) findViewById(R.id.foto);

		// Fills preference keys that have no value yet with defaults from the preferences XML,
		// without overwriting values the user already chose.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		prefsEditor = prefs.edit();

		rumbo = (TextView) findViewById(R.id.rumbo);
		compassView = findViewById(R.id.compass);

		// Photo button works on raw touches: pressing sets focus and releasing takes the shot. It
		// returns false so the view's own touch handling still runs.
		foto.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent motion) {

				switch (motion.getAction()) {

				case MotionEvent.ACTION_DOWN:

					try {
						// Blocks until the permit is free. If the wait is interrupted, the focus
						// change is skipped entirely.
						mutex.acquire();
						try {
							Camera.Parameters params = camera.getParameters();
							final List<String> supportedFocusModes = params
									.getSupportedFocusModes();
							// Switches to continuous-picture focus only when the camera supports
							// it, and remembers the old mode so the release can put it back. Any
							// error while talking to the camera is swallowed, and focused then
							// stays false.
							if (supportedFocusModes
									.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
								focusmode = camera.getParameters().getFocusMode();
								Camera.Parameters focus = camera.getParameters();
								focus.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
								camera.setParameters(focus);
								supportedFocusModes.clear();
								focused = true;
							}
						} catch (Throwable t) {
						} finally {
							mutex.release();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					break;

				case MotionEvent.ACTION_UP:

					// Puts the remembered focus mode back, but only when the press actually
					// changed it.
					if (focused == true) {
						Camera.Parameters focus = camera.getParameters();
						focus.setFocusMode(focusmode);
						camera.setParameters(focus);
						focused = false;
					}

					// Touch coordinates are relative to the button, so adding left or top and
					// comparing with right, top or bottom checks that x is below the width and y
					// is between 0 and the height. A release dragged past the right, top or bottom
					// edge takes no photo; for example, a release at y = 250 on a 200 px tall
					// button is ignored.
					if (motion.getX() + foto.getLeft() < foto.getRight()
							&& motion.getY() + foto.getTop() > foto.getTop()
							&& motion.getY() + foto.getTop() < foto.getBottom()) {
						// Only a removed card blocks the shot. In any other storage state the shot
						// goes ahead, and SavePhotoTask checks the folder itself.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_REMOVED)) {
							Toast.makeText(FighterList.this,
									"Insert sd card, please.",
									Toast.LENGTH_SHORT).show();
						} else {
							playSound(PHOTOSHOT);

							// Hides the banner and disables the button. makeFoto shows the banner
							// again after 500 ms, and cameraon re-enables the button after 3000
							// ms, which limits shots to one every three seconds.
							adView.setVisibility(View.GONE);
							foto.setEnabled(false);
							makeFoto();
							handler.postDelayed(new Runnable() {

								public void run() {
									cameraon();
								}
							}, 3000);
						}
					}
					break;
				}

				return false;
			}

		});

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Прописываем, что нужно регулировать громкость именно от приложения.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// загружаем звук в приложение
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		// The pool on the line above plays at most 4 streams at once on the music stream. Three
		// samples shared by every aircraft are loaded here, and each branch adds MISIL, JETBY, GUN
		// and EXPLOSION.
		soundPoolMap = new SparseIntArray();
		// включаем звук сонного хлопка, для облета
		soundPoolMap.put(SONIC, soundPool.load(this, R.raw.sonic, 5));
		// включаем звук съемки фотки
		soundPoolMap.put(PHOTOSHOT, soundPool.load(this, R.raw.photo_shot, 6));
		soundPoolMap.put(NOAMMO, soundPool.load(this, R.raw.noammo, 7));

		// загружаем анимацию для пуска ракет
		final Animation misilaco = AnimationUtils.loadAnimation(this,
				R.anim.misilaco);
		// Each effect animates in two stages: misilaco then misilaco2 on the missile button, 400
		// ms apart, and jetsonic then jetsonic2 on the aircraft image, 550 ms apart.
		final Animation misilaco2 = AnimationUtils.loadAnimation(this,
				R.anim.misilaco2);
		final Animation jetsonic = AnimationUtils.loadAnimation(this,
				R.anim.jet_sonic);
		final Animation jetsonic2 = AnimationUtils.loadAnimation(this,
				R.anim.jet_sonic2);

		// Registers surfaceCallback, so initPreview runs once the surface reports its size. The
		// push-buffer type is the one camera previews use on older platform releases.
		preview = (SurfaceView) findViewById(R.id.preview);
		previewHolder = preview.getHolder();
		previewHolder.addCallback(surfaceCallback);
		previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Opens the default camera before the surface exists. startPreview does nothing here
		// because cameraConfigured is still false; the preview actually starts from
		// surfaceChanged.
		camera = Camera.open();
		startPreview();

		// Each branch below sets the aircraft's image and samples and wires the same three
		// handlers. Branches differ only in samples, fire interval, buzz per shot and fly-by
		// delay. A pos outside 0 to 13 leaves the fire and missile buttons and the shake without
		// handlers.
		if (pos == 0) {
			laimagen.setImageResource(R.drawable.j);
			// Decodes the drawable as a bitmap kept in overlayImage and shows that bitmap,
			// replacing the resource set on the line above.
			overlayImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.j);
			laimagen.setImageBitmap(overlayImage);
			soundPoolMap.put(MISIL,
					soundPool.load(this, R.raw.misil_flanker, 1));
			soundPoolMap.put(JETBY, soundPool.load(this, R.raw.chengduby, 2));
			soundPoolMap.put(GUN, soundPool.load(this, R.raw.gung, 3));
			soundPoolMap.put(EXPLOSION,
					soundPool.load(this, R.raw.explosion4, 4));

			// The magazine starts full, so the counter reads 100 / 100.
			patron = 100;
			boezapas = 100;
			infoAmmo.setText(Integer.toString(patron) + " / "
					+ Integer.toString(boezapas));

			// Fire loop: each run first reposts itself 90 ms ahead, so it keeps ticking until a
			// touch handler removes it. A tick spends one round, refreshes the counter, plays the
			// cannon, and optionally buzzes and flashes. With the magazine empty it plays the
			// empty click on every tick instead. At 90 ms per tick, 100 rounds last about 9 s of
			// held fire.
			Runnable mUpdateTask = new Runnable() {

				public void run() {
					handler.postAtTime(this, SystemClock.uptimeMillis() + 90);
					if (patron == 0) // если патронов нет
					{
						playSound(NOAMMO);
					} else {
						patron = patron - 1; // уменьшение
												// патронов
												// при
												// стрельбе
						infoAmmo.setText(Integer.toString(patron) + " / "
								+ Integer.toString(boezapas));

						playSound(GUN); // включаем звук
										// пулемета
						if (checkvibe) {
							// An 85 ms buzz is just shorter than the 90 ms tick, so the pulses
							// nearly join while the trigger is held.
							vibe.vibrate(85);
						} else {
							// When vibration is off, a zero-length request replaces the buzz.
							vibe.vibrate(0);
						}
						if (checkgun) {
							// Each round lights the torch for 25 ms. With gun flashes off, the
							// torch is switched off instead.
							luzgun();
						} else {
							ledoff();
						}
					}
				}
			};

			// A press removes any pending loop before posting it to run at once, so repeated
			// presses never stack two loops. A move stops the loop once the magazine is empty, and
			// release or cancel stops it. Returning false lets the button's own touch handling
			// run.
			fuego.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent motion) {
					switch (motion.getAction()) {
					case MotionEvent.ACTION_DOWN:
						handler.removeCallbacks(mUpdateTask);
						handler.postAtTime(mUpdateTask,
								SystemClock.uptimeMillis() + 0);
						break;
					case MotionEvent.ACTION_MOVE:
						if (patron == 0) // если патронов нет
						{
							handler.removeCallbacks(mUpdateTask);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						handler.removeCallbacks(mUpdateTask);
						break;
					}
					return false;
				}
			});

			// Plays the launch sound and optionally runs the two-stage button animation. misil()
			// then locks the button for 2.5 s and schedules the explosion. 80 ms after the click,
			// the phone buzzes for 200 ms and the torch flashes for 100 ms, each depending on its
			// switch.
			misil.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					playSound(MISIL);
					if (checkanimation) {
						misil.startAnimation(misilaco);
						handler.postDelayed(new Runnable() {
							public void run() {
								misil.startAnimation(misilaco2);
							}
						}, 400);
					}
					misil();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checkvibe) {
								vibe.vibrate(200);
							} else {
								vibe.vibrate(0);
							}
							if (checkmisil) {
								luzmisil();
							} else {
								ledoff();
							}
						}
					}, 80);
				}
			});

			// On a shake, plays the fly-by and optionally animates the aircraft in two stages.
			// 1000 ms later it plays the sonic boom with a 100 ms buzz if checksonic is set, and a
			// 200 ms torch flash if checksonicflash is set.
			mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
				public void onShake() {
					playSound(JETBY);
					if (checkanimation) {
						laimagen.startAnimation(jetsonic);
						handler.postDelayed(new Runnable() {
							public void run() {
								laimagen.startAnimation(jetsonic2);
							}
						}, 550);
					}
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checksonic) {
								playSound(SONIC);
								if (checkvibe) {
									vibe.vibrate(100);
								} else {
									vibe.vibrate(0);
								}
							} else {
								// With the boom switched off there is no buzz, even when vibration
								// is on.
								vibe.vibrate(0);
							}
							if (checksonicflash) {
								luzsonic();
							} else {
								ledoff();
							}
						}
					}, 1000);
				}
			});
		} else if (pos == 1) {

			// Same wiring as the first branch, but with a 75 ms fire interval (100 rounds in about
			// 7.5 s), a 74 ms buzz per shot, and the boom 900 ms after the shake.
			laimagen.setImageResource(R.drawable.typhoon);
			overlayImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.typhoon);
			laimagen.setImageBitmap(overlayImage);
			soundPoolMap.put(MISIL,
					soundPool.load(this, R.raw.misil_hornet, 1));
			soundPoolMap.put(JETBY, soundPool.load(this, R.raw.gripenby, 2));
			soundPoolMap.put(GUN,
					soundPool.load(this, R.raw.m61cannon_start, 3));
			// GUN2 equals GUN, so this stop sample replaces the start sample put just before it.
			// The fire loop plays it through the GUN2 key.
			soundPoolMap.put(GUN2,
					soundPool.load(this, R.raw.m61cannon_stop, 3));
			soundPoolMap.put(EXPLOSION,
					soundPool.load(this, R.raw.explosion4, 4));

			patron = 100;
			boezapas = 100;
			infoAmmo.setText(Integer.toString(patron) + " / "
					+ Integer.toString(boezapas));

			Runnable mUpdateTask = new Runnable() {

				public void run() {
					handler.postAtTime(this, SystemClock.uptimeMillis() + 75);
					if (patron == 0) // если патронов нет
					{
						playSound(NOAMMO);
					} else {
						patron = patron - 1; // это уменьшение
												// патронов
												// при
												// стрельбе
						infoAmmo.setText(Integer.toString(patron) + " / "
								+ Integer.toString(boezapas));

						// Plays whatever sample is stored under the shared GUN/GUN2 key, which
						// here is the one put last.
						playSound(GUN2); // включаем звук
											// пулемета
											// m61cannon_stop
						if (checkvibe) {
							vibe.vibrate(74);
						} else {
							vibe.vibrate(0);
						}
						if (checkgun) {
							luzgun();
						} else {
							ledoff();
						}
					}
				}
			};

			fuego.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent motion) {
					switch (motion.getAction()) {
					case MotionEvent.ACTION_DOWN:
						handler.removeCallbacks(mUpdateTask);
						handler.postAtTime(mUpdateTask,
								SystemClock.uptimeMillis() + 0);
						break;
					case MotionEvent.ACTION_MOVE:
						if (patron == 0) // если патронов нет
						{
							handler.removeCallbacks(mUpdateTask);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						handler.removeCallbacks(mUpdateTask);
						break;
					}
					return false;
				}
			});

			misil.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					playSound(MISIL);
					if (checkanimation) {
						misil.startAnimation(misilaco);
						handler.postDelayed(new Runnable() {
							public void run() {
								misil.startAnimation(misilaco2);
							}
						}, 400);
					}
					misil();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checkvibe) {
								vibe.vibrate(200);
							} else {
								vibe.vibrate(0);
							}
							if (checkmisil) {
								luzmisil();
							} else {
								ledoff();
							}
						}
					}, 80);
				}
			});

			mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
				public void onShake() {
					playSound(JETBY);
					if (checkanimation) {
						laimagen.startAnimation(jetsonic);
						handler.postDelayed(new Runnable() {
							public void run() {
								laimagen.startAnimation(jetsonic2);
							}
						}, 550);
					}
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checksonic) {
								playSound(SONIC);
								if (checkvibe) {
									vibe.vibrate(100);
								} else {
									vibe.vibrate(0);
								}
							} else {
								vibe.vibrate(0);
							}
							if (checksonicflash) {
								luzsonic();
							} else {
								ledoff();
							}
						}
					}, 900);
				}
			});
		} else if (pos == 2) {

			// Fires every 90 ms with an 89 ms buzz, and plays the boom 1420 ms after the shake.
			laimagen.setImageResource(R.drawable.mirage);
			overlayImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.mirage);
			laimagen.setImageBitmap(overlayImage);
			soundPoolMap.put(MISIL,
					soundPool.load(this, R.raw.misil_berkut, 1));
			soundPoolMap.put(JETBY, soundPool.load(this, R.raw.passed_berkut, 2));
			soundPoolMap.put(GUN, soundPool.load(this, R.raw.gunc, 3));
			soundPoolMap.put(EXPLOSION,
					soundPool.load(this, R.raw.explosion6, 4));

			patron = 100;
			boezapas = 100;
			infoAmmo.setText(Integer.toString(patron) + " / "
					+ Integer.toString(boezapas));

			Runnable mUpdateTask = new Runnable() {

				public void run() {
					// Tick length for this aircraft: 90 ms, so 100 rounds last about 9 s.
					handler.postAtTime(this, SystemClock.uptimeMillis() + 90);
					if (patron == 0) { // если патронов нет
						playSound(NOAMMO);
					} else {
						patron = patron - 1; // уменьшение
												// патронов
												// при
												// стрельбе
						infoAmmo.setText(Integer.toString(patron) + " / "
								+ Integer.toString(boezapas));

						playSound(GUN); // включаем звук
										// пулемета
						if (checkvibe) {
							vibe.vibrate(89);
						} else {
							vibe.vibrate(0);
						}
						if (checkgun) {
							luzgun();
						} else {
							ledoff();
						}
					}
				}
			};

			fuego.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent motion) {
					switch (motion.getAction()) {
					case MotionEvent.ACTION_DOWN:
						handler.removeCallbacks(mUpdateTask);
						handler.postAtTime(mUpdateTask,
								SystemClock.uptimeMillis() + 0);
						break;
					case MotionEvent.ACTION_MOVE:
						if (patron == 0) {
							// если патронов нет
							handler.removeCallbacks(mUpdateTask);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						handler.removeCallbacks(mUpdateTask);
						break;
					}
					return false;
				}
			});

			misil.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					playSound(MISIL);
					if (checkanimation) {
						misil.startAnimation(misilaco);
						handler.postDelayed(new Runnable() {
							public void run() {
								misil.startAnimation(misilaco2);
							}
						}, 400);
					}
					misil();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checkvibe) {
								vibe.vibrate(200);
							} else {
								vibe.vibrate(0);
							}
							if (checkmisil) {
								luzmisil();
							} else {
								ledoff();
							}
						}
					}, 80);
				}
			});

			mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
				public void onShake() {
					playSound(JETBY);
					if (checkanimation) {
						laimagen.startAnimation(jetsonic);
						handler.postDelayed(new Runnable() {
							public void run() {
								laimagen.startAnimation(jetsonic2);
							}
						}, 550);
					}
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checksonic) {
								playSound(SONIC);
								if (checkvibe) {
									vibe.vibrate(100);
								} else {
									vibe.vibrate(0);
								}
							} else {
								vibe.vibrate(0);
							}
							if (checksonicflash) {
								luzsonic();
							} else {
								ledoff();
							}
						}
					}, 1420);
				}
			});
		} else if (pos == 3) {

			// Same timings as the previous branch (90 ms fire, 89 ms buzz, 1420 ms boom), but with
			// different image and samples.
			laimagen.setImageResource(R.drawable.rafale);
			overlayImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.rafale);
			laimagen.setImageBitmap(overlayImage);
			soundPoolMap.put(MISIL, soundPool.load(this, R.raw.misil_lightning,
					1));
			soundPoolMap.put(JETBY, soundPool.load(this, R.raw.rafaleby, 2));
			soundPoolMap.put(GUN, soundPool.load(this, R.raw.gunc, 3));
			soundPoolMap.put(EXPLOSION,
					soundPool.load(this, R.raw.explosion2, 4));

			patron = 100;
			boezapas = 100;
			infoAmmo.setText(Integer.toString(patron) + " / "
					+ Integer.toString(boezapas));

			Runnable mUpdateTask = new Runnable() {

				public void run() {
					handler.postAtTime(this, SystemClock.uptimeMillis() + 90);
					if (patron == 0) // если патронов нет
					{
						playSound(NOAMMO);
					} else {
						patron = patron - 1; // уменьшение
												// патронов
												// при
												// стрельбе
						infoAmmo.setText(Integer.toString(patron) + " / "
								+ Integer.toString(boezapas));

						playSound(GUN); // включаем звук
										// пулемета
						if (checkvibe) {
							vibe.vibrate(89);
						} else {
							vibe.vibrate(0);
						}
						if (checkgun) {
							luzgun();
						} else {
							ledoff();
						}
					}
				}
			};

			fuego.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent motion) {
					switch (motion.getAction()) {
					case MotionEvent.ACTION_DOWN:
						handler.removeCallbacks(mUpdateTask);
						handler.postAtTime(mUpdateTask,
								SystemClock.uptimeMillis() + 0);
						break;
					case MotionEvent.ACTION_MOVE:
						if (patron == 0) // если патронов нет
						{
							handler.removeCallbacks(mUpdateTask);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						handler.removeCallbacks(mUpdateTask);
						break;
					}
					return false;
				}
			});

			misil.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					playSound(MISIL);
					if (checkanimation) {
						misil.startAnimation(misilaco);
						handler.postDelayed(new Runnable() {
							public void run() {
								misil.startAnimation(misilaco2);
							}
						}, 400);
					}
					misil();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checkvibe) {
								vibe.vibrate(200);
							} else {
								vibe.vibrate(0);
							}
							if (checkmisil) {
								luzmisil();
							} else {
								ledoff();
							}
						}
					}, 80);
				}
			});

			mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
				public void onShake() {
					playSound(JETBY);
					if (checkanimation) {
						laimagen.startAnimation(jetsonic);
						handler.postDelayed(new Runnable() {
							public void run() {
								laimagen.startAnimation(jetsonic2);
							}
						}, 550);
					}
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checksonic) {
								playSound(SONIC);
								if (checkvibe) {
									vibe.vibrate(100);
								} else {
									vibe.vibrate(0);
								}
							} else {
								vibe.vibrate(0);
							}
							if (checksonicflash) {
								luzsonic();
							} else {
								ledoff();
							}
						}
					}, 1420);
				}
			});
		} else if (pos == 4) {

			// Fires every 60 ms (100 rounds in about 6 s) with a 59 ms buzz, and plays the boom
			// 850 ms after the shake.
			laimagen.setImageResource(R.drawable.fulcrum);
			overlayImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.fulcrum);
			laimagen.setImageBitmap(overlayImage);
			soundPoolMap.put(MISIL,
					soundPool.load(this, R.raw.misil_hornet, 1));
			soundPoolMap.put(JETBY, soundPool.load(this, R.raw.passed_hornet, 2));
			soundPoolMap.put(GUN, soundPool.load(this, R.raw.gunb, 3));
			soundPoolMap.put(EXPLOSION,
					soundPool.load(this, R.raw.explosion2, 4));

			patron = 100;
			boezapas = 100;
			infoAmmo.setText(Integer.toString(patron) + " / "
					+ Integer.toString(boezapas));

			Runnable mUpdateTask = new Runnable() {
				public void run() {
					// A 60 ms repost gives roughly 16 shots a second while the trigger is held.
					handler.postAtTime(this, SystemClock.uptimeMillis() + 60);
					if (patron == 0) {
						// если патронов нет
						playSound(NOAMMO);
					} else {
						patron = patron - 1; // это уменьшение
												// патронов
												// при
												// стрельбе
						infoAmmo.setText(Integer.toString(patron) + " / "
								+ Integer.toString(boezapas));

						playSound(GUN); // включаем звук
										// пулемета
						if (checkvibe) {
							vibe.vibrate(59);
						} else {
							vibe.vibrate(0);
						}
						if (checkgun) {
							luzgun();
						} else {
							ledoff();
						}
					}
				}
			};

			fuego.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent motion) {
					switch (motion.getAction()) {
					case MotionEvent.ACTION_DOWN:
						handler.removeCallbacks(mUpdateTask);
						handler.postAtTime(mUpdateTask,
								SystemClock.uptimeMillis() + 0);
						break;
					case MotionEvent.ACTION_MOVE:
						if (patron == 0) // если патронов нет
						{
							handler.removeCallbacks(mUpdateTask);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						handler.removeCallbacks(mUpdateTask);
						break;
					}
					return false;
				}
			});

			misil.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					playSound(MISIL);
					if (checkanimation) {
						misil.startAnimation(misilaco);
						handler.postDelayed(new Runnable() {
							public void run() {
								misil.startAnimation(misilaco2);
							}
						}, 400);
					}
					misil();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checkvibe) {
								vibe.vibrate(200);
							} else {
								vibe.vibrate(0);
							}
							if (checkmisil) {
								luzmisil();
							} else {
								ledoff();
							}
						}
					}, 80);
				}
			});

			mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
				public void onShake() {
					playSound(JETBY);
					if (checkanimation) {
						laimagen.startAnimation(jetsonic);
						handler.postDelayed(new Runnable() {
							public void run() {
								laimagen.startAnimation(jetsonic2);
							}
						}, 550);
					}
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checksonic) {
								playSound(SONIC);
								if (checkvibe) {
									vibe.vibrate(100);
								} else {
									vibe.vibrate(0);
								}
							} else {
								vibe.vibrate(0);
							}
							if (checksonicflash) {
								luzsonic();
							} else {
								ledoff();
							}
						}
					}, 850);
				}
			});
		} else if (pos == 5) {

			// Fires every 80 ms (100 rounds in about 8 s) with a 79 ms buzz, and plays the boom
			// 800 ms after the shake.
			laimagen.setImageResource(R.drawable.flanker);
			overlayImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.flanker);
			laimagen.setImageBitmap(overlayImage);
			soundPoolMap.put(MISIL,
					soundPool.load(this, R.raw.misil_flanker, 1));
			soundPoolMap.put(JETBY, soundPool.load(this, R.raw.passed_flanker, 2));
			soundPoolMap.put(GUN, soundPool.load(this, R.raw.gund, 3));
			soundPoolMap.put(EXPLOSION,
					soundPool.load(this, R.raw.explosion4, 4));

			patron = 100;
			boezapas = 100;
			infoAmmo.setText(Integer.toString(patron) + " / "
					+ Integer.toString(boezapas));

			Runnable mUpdateTask = new Runnable() {
				public void run() {
					handler.postAtTime(this, SystemClock.uptimeMillis() + 80);
					if (patron == 0) { // если патронов нет
						playSound(NOAMMO);
					} else {
						patron = patron - 1; // уменьшение
												// патронов
												// при
												// стрельбе
						infoAmmo.setText(Integer.toString(patron) + " / "
								+ Integer.toString(boezapas));

						playSound(GUN); // включаем звук
										// пулемета
						if (checkvibe) {
							vibe.vibrate(79);
						} else {
							vibe.vibrate(0);
						}
						if (checkgun) {
							luzgun();
						} else {
							ledoff();
						}
					}
				}
			};

			fuego.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent motion) {
					switch (motion.getAction()) {
					case MotionEvent.ACTION_DOWN:
						handler.removeCallbacks(mUpdateTask);
						handler.postAtTime(mUpdateTask,
								SystemClock.uptimeMillis() + 0);
						break;
					case MotionEvent.ACTION_MOVE:
						if (patron == 0) // если патронов нет
						{
							handler.removeCallbacks(mUpdateTask);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						handler.removeCallbacks(mUpdateTask);
						break;
					}
					return false;
				}
			});

			misil.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					playSound(MISIL);
					if (checkanimation) {
						misil.startAnimation(misilaco);
						handler.postDelayed(new Runnable() {
							public void run() {
								misil.startAnimation(misilaco2);
							}
						}, 400);
					}
					misil();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checkvibe) {
								vibe.vibrate(200);
							} else {
								vibe.vibrate(0);
							}
							if (checkmisil) {
								luzmisil();
							} else {
								ledoff();
							}
						}
					}, 80);
				}
			});

			mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
				public void onShake() {
					playSound(JETBY);
					if (checkanimation) {
						laimagen.startAnimation(jetsonic);
						handler.postDelayed(new Runnable() {
							public void run() {
								laimagen.startAnimation(jetsonic2);
							}
						}, 550);
					}
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checksonic) {
								playSound(SONIC);
								if (checkvibe) {
									vibe.vibrate(100);
								} else {
									vibe.vibrate(0);
								}
							} else {
								vibe.vibrate(0);
							}
							if (checksonicflash) {
								luzsonic();
							} else {
								ledoff();
							}
						}
					}, 800);
				}
			});
		} else if (pos == 6) {

			// Fires every 70 ms (100 rounds in about 7 s) with a 69 ms buzz.
			laimagen.setImageResource(R.drawable.frogfoot);
			overlayImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.frogfoot);
			laimagen.setImageBitmap(overlayImage);
			soundPoolMap.put(MISIL, soundPool.load(this, R.raw.misil_frogfoot,
					1));
			soundPoolMap.put(JETBY,
					soundPool.load(this, R.raw.passed_frogfoot, 2));
			soundPoolMap.put(GUN, soundPool.load(this, R.raw.gune, 3));
			soundPoolMap.put(EXPLOSION,
					soundPool.load(this, R.raw.explosion1, 4));

			patron = 100;
			boezapas = 100;
			infoAmmo.setText(Integer.toString(patron) + " / "
					+ Integer.toString(boezapas));

			Runnable mUpdateTask = new Runnable() {
				public void run() {
					handler.postAtTime(this, SystemClock.uptimeMillis() + 70);
					if (patron == 0) // если патронов нет
					{
						playSound(NOAMMO);
					} else {
						patron = patron - 1; // уменьшение
												// патронов
												// при
												// стрельбе
						infoAmmo.setText(Integer.toString(patron) + " / "
								+ Integer.toString(boezapas));

						playSound(GUN); // включаем звук
										// пулемета
						if (checkvibe) {
							vibe.vibrate(69);
						} else {
							vibe.vibrate(0);
						}
						if (checkgun) {
							luzgun();
						} else {
							ledoff();
						}
					}
				}
			};

			fuego.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent motion) {
					switch (motion.getAction()) {
					case MotionEvent.ACTION_DOWN:
						handler.removeCallbacks(mUpdateTask);
						handler.postAtTime(mUpdateTask,
								SystemClock.uptimeMillis() + 0);
						break;
					case MotionEvent.ACTION_MOVE:
						if (patron == 0) // если патронов нет
						{
							handler.removeCallbacks(mUpdateTask);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						handler.removeCallbacks(mUpdateTask);
						break;
					}
					return false;
				}
			});

			misil.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					playSound(MISIL);
					if (checkanimation) {
						misil.startAnimation(misilaco);
						handler.postDelayed(new Runnable() {
							public void run() {
								misil.startAnimation(misilaco2);
							}
						}, 400);
					}
					misil();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checkvibe) {
								vibe.vibrate(200);
							} else {
								vibe.vibrate(0);
							}
							if (checkmisil) {
								luzmisil();
							} else {
								ledoff();
							}
						}
					}, 80);
				}
			});

			// Unlike most branches, this shake handler has no delayed step: it plays no boom and
			// gives no buzz or flash, only the fly-by and its animation.
			mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
				public void onShake() {
					playSound(JETBY);
					if (checkanimation) {
						laimagen.startAnimation(jetsonic);
						handler.postDelayed(new Runnable() {
							public void run() {
								laimagen.startAnimation(jetsonic2);
							}
						}, 550);
					}
				}
			});
		} else if (pos == 7) {

			// Fires every 70 ms with a 69 ms buzz, and plays the boom 1200 ms after the shake.
			laimagen.setImageResource(R.drawable.berkut);
			overlayImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.berkut);
			laimagen.setImageBitmap(overlayImage);
			soundPoolMap.put(MISIL,
					soundPool.load(this, R.raw.misil_berkut, 1));
			soundPoolMap.put(JETBY, soundPool.load(this, R.raw.passed_berkut, 2));
			soundPoolMap.put(GUN, soundPool.load(this, R.raw.gunf, 3));
			soundPoolMap.put(EXPLOSION,
					soundPool.load(this, R.raw.explosion6, 4));

			patron = 100;
			boezapas = 100;
			infoAmmo.setText(Integer.toString(patron) + " / "
					+ Integer.toString(boezapas));

			Runnable mUpdateTask = new Runnable() {
				public void run() {
					handler.postAtTime(this, SystemClock.uptimeMillis() + 70);
					if (patron == 0) { // если патронов нет
						playSound(NOAMMO);
					} else {
						patron = patron - 1; // уменьшение
												// патронов
												// при
												// стрельбе
						infoAmmo.setText(Integer.toString(patron) + " / "
								+ Integer.toString(boezapas));

						playSound(GUN); // включаем звук
										// пулемета
						if (checkvibe) {
							vibe.vibrate(69);
						} else {
							vibe.vibrate(0);
						}
						if (checkgun) {
							luzgun();
						} else {
							ledoff();
						}
					}
				}
			};

			fuego.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent motion) {
					switch (motion.getAction()) {
					case MotionEvent.ACTION_DOWN:
						handler.removeCallbacks(mUpdateTask);
						handler.postAtTime(mUpdateTask,
								SystemClock.uptimeMillis() + 0);
						break;
					case MotionEvent.ACTION_MOVE:
						if (patron == 0) // если патронов нет
						{
							handler.removeCallbacks(mUpdateTask);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						handler.removeCallbacks(mUpdateTask);
						break;
					}
					return false;
				}
			});

			misil.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					playSound(MISIL);
					if (checkanimation) {
						misil.startAnimation(misilaco);
						handler.postDelayed(new Runnable() {
							public void run() {
								misil.startAnimation(misilaco2);
							}
						}, 400);
					}
					misil();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checkvibe) {
								vibe.vibrate(200);
							} else {
								vibe.vibrate(0);
							}
							if (checkmisil) {
								luzmisil();
							} else {
								ledoff();
							}
						}
					}, 80);
				}
			});

			mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
				public void onShake() {
					playSound(JETBY);
					if (checkanimation) {
						laimagen.startAnimation(jetsonic);
						handler.postDelayed(new Runnable() {
							public void run() {
								laimagen.startAnimation(jetsonic2);
							}
						}, 550);
					}
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checksonic) {
								playSound(SONIC);
								if (checkvibe) {
									vibe.vibrate(100);
								} else {
									vibe.vibrate(0);
								}
							} else {
								vibe.vibrate(0);
							}
							if (checksonicflash) {
								luzsonic();
							} else {
								ledoff();
							}
						}
					}, 1200);
				}
			});
		} else if (pos == 8) {

			// Same timings as the first branch: 90 ms fire, 85 ms buzz, and the boom 1000 ms after
			// the shake.
			laimagen.setImageResource(R.drawable.pakfa);
			overlayImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.pakfa);
			laimagen.setImageBitmap(overlayImage);
			soundPoolMap.put(MISIL,
					soundPool.load(this, R.raw.misil_flanker, 1));
			soundPoolMap.put(JETBY, soundPool.load(this, R.raw.chengduby, 2));
			soundPoolMap.put(GUN, soundPool.load(this, R.raw.gung, 3));
			soundPoolMap.put(EXPLOSION,
					soundPool.load(this, R.raw.explosion4, 4));

			patron = 100;
			boezapas = 100;
			infoAmmo.setText(Integer.toString(patron) + " / "
					+ Integer.toString(boezapas));

			Runnable mUpdateTask = new Runnable() {
				public void run() {
					handler.postAtTime(this, SystemClock.uptimeMillis() + 90);
					if (patron == 0) // если патронов нет
					{
						playSound(NOAMMO);
					} else {
						patron = patron - 1; // уменьшение
												// патронов
												// при
												// стрельбе
						infoAmmo.setText(Integer.toString(patron) + " / "
								+ Integer.toString(boezapas));

						playSound(GUN); // включаем звук
										// пулемета
						if (checkvibe) {
							vibe.vibrate(89);
						} else {
							vibe.vibrate(0);
						}
						if (checkgun) {
							luzgun();
						} else {
							ledoff();
						}
					}
				}
			};

			fuego.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent motion) {
					switch (motion.getAction()) {
					case MotionEvent.ACTION_DOWN:
						handler.removeCallbacks(mUpdateTask);
						handler.postAtTime(mUpdateTask,
								SystemClock.uptimeMillis() + 0);
						break;
					case MotionEvent.ACTION_MOVE:
						if (patron == 0) // если патронов нет
						{
							handler.removeCallbacks(mUpdateTask);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						handler.removeCallbacks(mUpdateTask);
						break;
					}
					return false;
				}
			});

			misil.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					playSound(MISIL);
					if (checkanimation) {
						misil.startAnimation(misilaco);
						handler.postDelayed(new Runnable() {
							public void run() {
								misil.startAnimation(misilaco2);
							}
						}, 400);
					}
					misil();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checkvibe) {
								vibe.vibrate(200);
							} else {
								vibe.vibrate(0);
							}
							if (checkmisil) {
								luzmisil();
							} else {
								ledoff();
							}
						}
					}, 80);
				}
			});

			mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
				public void onShake() {
					playSound(JETBY);
					if (checkanimation) {
						laimagen.startAnimation(jetsonic);
						handler.postDelayed(new Runnable() {
							public void run() {
								laimagen.startAnimation(jetsonic2);
							}
						}, 550);
					}
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checksonic) {
								playSound(SONIC);
								if (checkvibe) {
									vibe.vibrate(100);
								} else {
									vibe.vibrate(0);
								}
							} else {
								vibe.vibrate(0);
							}
							if (checksonicflash) {
								luzsonic();
							} else {
								ledoff();
							}
						}
					}, 1000);
				}
			});
		} else if (pos == 9) {

			// Same timings as the pos 1 branch: 75 ms fire, 74 ms buzz, boom after 900 ms. GUN2
			// again replaces the start sample under the shared key.
			laimagen.setImageResource(R.drawable.gripen);
			overlayImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.gripen);
			laimagen.setImageBitmap(overlayImage);
			soundPoolMap.put(MISIL,
					soundPool.load(this, R.raw.misil_hornet, 1));
			soundPoolMap.put(JETBY, soundPool.load(this, R.raw.gripenby, 2));
			soundPoolMap.put(GUN,
					soundPool.load(this, R.raw.m61cannon_start, 3));
			soundPoolMap.put(GUN2,
					soundPool.load(this, R.raw.m61cannon_stop, 3));
			soundPoolMap.put(EXPLOSION,
					soundPool.load(this, R.raw.explosion4, 4));

			patron = 100;
			boezapas = 100;
			infoAmmo.setText(Integer.toString(patron) + " / "
					+ Integer.toString(boezapas));

			Runnable mUpdateTask = new Runnable() {
				// по типу таймера,
				// через 75
				// милисекунд будет
				// таск повторятся
				public void run() {
					handler.postAtTime(this, SystemClock.uptimeMillis() + 75);
					if (patron == 0) {
						// если патронов нет
						playSound(NOAMMO);
					} else {
						patron = patron - 1; // это уменьшение
												// патронов
												// при
												// стрельбе
						infoAmmo.setText(Integer.toString(patron) + " / "
								+ Integer.toString(boezapas));

						playSound(GUN2); // включаем звук
											// пулемета
											// m61cannon_stop
						if (checkvibe) {
							vibe.vibrate(74);
						} else {
							vibe.vibrate(0);
						}
						if (checkgun) {
							luzgun();
						} else {
							ledoff();
						}
					}
				}
			};

			fuego.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent motion) {
					switch (motion.getAction()) {
					case MotionEvent.ACTION_DOWN:
						handler.removeCallbacks(mUpdateTask);
						handler.postAtTime(mUpdateTask,
								SystemClock.uptimeMillis() + 0);
						break;
					case MotionEvent.ACTION_MOVE:
						if (patron == 0) // если патронов нет
						{
							handler.removeCallbacks(mUpdateTask);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						handler.removeCallbacks(mUpdateTask);
						break;
					}
					return false;
				}
			});

			misil.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					playSound(MISIL);
					if (checkanimation) {
						misil.startAnimation(misilaco);
						handler.postDelayed(new Runnable() {
							public void run() {
								misil.startAnimation(misilaco2);
							}
						}, 400);
					}
					misil();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checkvibe) {
								vibe.vibrate(200);
							} else {
								vibe.vibrate(0);
							}
							if (checkmisil) {
								luzmisil();
							} else {
								ledoff();
							}
						}
					}, 80);
				}
			});

			mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
				public void onShake() {
					playSound(JETBY);
					if (checkanimation) {
						laimagen.startAnimation(jetsonic);
						handler.postDelayed(new Runnable() {
							public void run() {
								laimagen.startAnimation(jetsonic2);
							}
						}, 550);
					}
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checksonic) {
								playSound(SONIC);
								if (checkvibe) {
									vibe.vibrate(100);
								} else {
									vibe.vibrate(0);
								}
							} else {
								vibe.vibrate(0);
							}
							if (checksonicflash) {
								luzsonic();
							} else {
								ledoff();
							}
						}
					}, 900);
				}
			});
		} else if (pos == 10) {
			// The second-fastest loop: every 38 ms with a 37 ms buzz, so 100 rounds last about 3.8
			// s.
			laimagen.setImageResource(R.drawable.thunderbolt);
			overlayImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.thunderbolt);
			laimagen.setImageBitmap(overlayImage);
			soundPoolMap.put(MISIL,
					soundPool.load(this, R.raw.misil_thunderbolt, 1));
			soundPoolMap.put(JETBY,
					soundPool.load(this, R.raw.passed_thunderbolt, 2));
			soundPoolMap.put(GUN, soundPool.load(this, R.raw.guna, 3));
			soundPoolMap.put(EXPLOSION,
					soundPool.load(this, R.raw.explosion1, 4));

			patron = 100;
			boezapas = 100;
			infoAmmo.setText(Integer.toString(patron) + " / "
					+ Integer.toString(boezapas));

			Runnable mUpdateTask = new Runnable() {
				public void run() {
					handler.postAtTime(this, SystemClock.uptimeMillis() + 38);
					if (patron == 0) // если патронов нет
					{
						playSound(NOAMMO);
					} else {
						patron = patron - 1; // уменьшение
												// патронов
												// при
												// стрельбе
						infoAmmo.setText(Integer.toString(patron) + " / "
								+ Integer.toString(boezapas));

						playSound(GUN); // включаем звук
										// пулемета
						if (checkvibe) {
							vibe.vibrate(37);
						} else {
							vibe.vibrate(0);
						}
						if (checkgun) {
							luzgun();
						} else {
							ledoff();
						}
					}
				}
			};

			fuego.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent motion) {
					switch (motion.getAction()) {
					case MotionEvent.ACTION_DOWN:
						handler.removeCallbacks(mUpdateTask);
						handler.postAtTime(mUpdateTask,
								SystemClock.uptimeMillis() + 0);
						break;
					case MotionEvent.ACTION_MOVE:
						if (patron == 0) // если патронов нет
						{
							handler.removeCallbacks(mUpdateTask);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						handler.removeCallbacks(mUpdateTask);
						break;
					}
					return false;
				}
			});

			misil.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					playSound(MISIL);
					if (checkanimation) {
						misil.startAnimation(misilaco);
						handler.postDelayed(new Runnable() {
							public void run() {
								misil.startAnimation(misilaco2);
							}
						}, 400);
					}
					misil();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checkvibe) {
								vibe.vibrate(200);
							} else {
								vibe.vibrate(0);
							}
							if (checkmisil) {
								luzmisil();
							} else {
								ledoff();
							}
						}
					}, 80);
				}
			});

			// Like the pos 6 branch, this shake has no delayed boom, buzz or flash.
			mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
				public void onShake() {
					playSound(JETBY);
					if (checkanimation) {
						laimagen.startAnimation(jetsonic);
						handler.postDelayed(new Runnable() {
							public void run() {
								laimagen.startAnimation(jetsonic2);
							}
						}, 550);
					}
				}
			});
		} else if (pos == 11) {
			// The fastest loop: every 30 ms with a 29 ms buzz, so 100 rounds last about 3 s. The
			// boom plays 850 ms after the shake.
			laimagen.setImageResource(R.drawable.falcon);
			overlayImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.falcon);
			laimagen.setImageBitmap(overlayImage);
			soundPoolMap.put(MISIL, soundPool.load(this, R.raw.misil_lightning,
					1));
			soundPoolMap.put(JETBY,
					soundPool.load(this, R.raw.passed_flanker, 2));
			soundPoolMap.put(GUN, soundPool.load(this, R.raw.falcon, 3));
			soundPoolMap.put(EXPLOSION,
					soundPool.load(this, R.raw.explosion3, 4));

			patron = 100;
			boezapas = 100;
			infoAmmo.setText(Integer.toString(patron) + " / "
					+ Integer.toString(boezapas));

			Runnable mUpdateTask = new Runnable() {
				public void run() {
					handler.postAtTime(this, SystemClock.uptimeMillis() + 30);
					if (patron == 0) // если патронов нет
					{
						playSound(NOAMMO);
					} else {
						patron = patron - 1; // уменьшение
												// патронов
												// при
												// стрельбе
						infoAmmo.setText(Integer.toString(patron) + " / "
								+ Integer.toString(boezapas));

						playSound(GUN); // включаем звук
										// пулемета
						if (checkvibe) {
							vibe.vibrate(29);
						} else {
							vibe.vibrate(0);
						}
						if (checkgun) {
							luzgun();
						} else {
							ledoff();
						}
					}
				}
			};

			fuego.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent motion) {
					switch (motion.getAction()) {
					case MotionEvent.ACTION_DOWN:
						handler.removeCallbacks(mUpdateTask);
						handler.postAtTime(mUpdateTask,
								SystemClock.uptimeMillis() + 0);
						break;
					case MotionEvent.ACTION_MOVE:
						if (patron == 0) // если патронов нет
						{
							handler.removeCallbacks(mUpdateTask);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						handler.removeCallbacks(mUpdateTask);
						break;
					}
					return false;
				}
			});

			misil.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					playSound(MISIL);
					if (checkanimation) {
						misil.startAnimation(misilaco);
						handler.postDelayed(new Runnable() {
							public void run() {
								misil.startAnimation(misilaco2);
							}
						}, 400);
					}
					misil();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checkvibe) {
								vibe.vibrate(200);
							} else {
								vibe.vibrate(0);
							}
							if (checkmisil) {
								luzmisil();
							} else {
								ledoff();
							}
						}
					}, 80);
				}
			});

			mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
				public void onShake() {
					playSound(JETBY);
					if (checkanimation) {
						laimagen.startAnimation(jetsonic);
						handler.postDelayed(new Runnable() {
							public void run() {
								laimagen.startAnimation(jetsonic2);
							}
						}, 550);
					}
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checksonic) {
								playSound(SONIC);
								if (checkvibe) {
									vibe.vibrate(100);
								} else {
									vibe.vibrate(0);
								}
							} else {
								vibe.vibrate(0);
							}
							if (checksonicflash) {
								luzsonic();
							} else {
								ledoff();
							}
						}
					}, 850);
				}
			});
		} else if (pos == 12) {

			// Fires every 60 ms with a 59 ms buzz, and plays the boom 850 ms after the shake.
			laimagen.setImageResource(R.drawable.hornet);
			overlayImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.hornet);
			laimagen.setImageBitmap(overlayImage);
			soundPoolMap.put(MISIL,
					soundPool.load(this, R.raw.misil_hornet, 1));
			soundPoolMap.put(JETBY, soundPool.load(this, R.raw.passed_hornet, 2));
			soundPoolMap.put(GUN, soundPool.load(this, R.raw.gunb, 3));
			soundPoolMap.put(EXPLOSION,
					soundPool.load(this, R.raw.explosion2, 4));

			patron = 100;
			boezapas = 100;
			infoAmmo.setText(Integer.toString(patron) + " / "
					+ Integer.toString(boezapas));

			Runnable mUpdateTask = new Runnable() {
				public void run() {
					handler.postAtTime(this, SystemClock.uptimeMillis() + 60);
					if (patron == 0) {
						// если патронов нет
						playSound(NOAMMO);
					} else {
						patron = patron - 1; // это уменьшение
												// патронов
												// при
												// стрельбе
						infoAmmo.setText(Integer.toString(patron) + " / "
								+ Integer.toString(boezapas));

						playSound(GUN); // включаем звук
										// пулемета
						if (checkvibe) {
							vibe.vibrate(59);
						} else {
							vibe.vibrate(0);
						}
						if (checkgun) {
							luzgun();
						} else {
							ledoff();
						}
					}
				}
			};

			fuego.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent motion) {
					switch (motion.getAction()) {
					case MotionEvent.ACTION_DOWN:
						handler.removeCallbacks(mUpdateTask);
						handler.postAtTime(mUpdateTask,
								SystemClock.uptimeMillis() + 0);
						break;
					case MotionEvent.ACTION_MOVE:
						if (patron == 0) // если патронов нет
						{
							handler.removeCallbacks(mUpdateTask);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						handler.removeCallbacks(mUpdateTask);
						break;
					}
					return false;
				}
			});

			misil.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					playSound(MISIL);
					if (checkanimation) {
						misil.startAnimation(misilaco);
						handler.postDelayed(new Runnable() {
							public void run() {
								misil.startAnimation(misilaco2);
							}
						}, 400);
					}
					misil();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checkvibe) {
								vibe.vibrate(200);
							} else {
								vibe.vibrate(0);
							}
							if (checkmisil) {
								luzmisil();
							} else {
								ledoff();
							}
						}
					}, 80);
				}
			});

			mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
				public void onShake() {
					playSound(JETBY);
					if (checkanimation) {
						laimagen.startAnimation(jetsonic);
						handler.postDelayed(new Runnable() {
							public void run() {
								laimagen.startAnimation(jetsonic2);
							}
						}, 550);
					}
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checksonic) {
								playSound(SONIC);
								if (checkvibe) {
									vibe.vibrate(100);
								} else {
									vibe.vibrate(0);
								}
							} else {
								vibe.vibrate(0);
							}
							if (checksonicflash) {
								luzsonic();
							} else {
								ledoff();
							}
						}
					}, 850);
				}
			});
		} else if (pos == 13) {
			// Fires every 80 ms with a 79 ms buzz, and plays the boom 1200 ms after the shake.
			laimagen.setImageResource(R.drawable.lightning);
			overlayImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.lightning);
			laimagen.setImageBitmap(overlayImage);
			soundPoolMap.put(MISIL, soundPool.load(this, R.raw.misil_lightning,
					1));
			soundPoolMap.put(JETBY,
					soundPool.load(this, R.raw.passed_lightning, 2));
			soundPoolMap.put(GUN, soundPool.load(this, R.raw.gunc, 3));
			soundPoolMap.put(EXPLOSION,
					soundPool.load(this, R.raw.explosion3, 4));

			patron = 100;
			boezapas = 100;
			infoAmmo.setText(Integer.toString(patron) + " / "
					+ Integer.toString(boezapas));

			Runnable mUpdateTask = new Runnable() {
				public void run() {
					handler.postAtTime(this, SystemClock.uptimeMillis() + 80);
					if (patron == 0) { // если патронов нет
						playSound(NOAMMO);
					} else {
						patron = patron - 1; // уменьшение
												// патронов
												// при
												// стрельбе
						infoAmmo.setText(Integer.toString(patron) + " / "
								+ Integer.toString(boezapas));

						playSound(GUN); // включаем звук
										// пулемета
						if (checkvibe) {
							vibe.vibrate(79);
						} else {
							vibe.vibrate(0);
						}
						if (checkgun) {
							luzgun();
						} else {
							ledoff();
						}
					}
				}
			};

			fuego.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent motion) {
					switch (motion.getAction()) {
					case MotionEvent.ACTION_DOWN:
						handler.removeCallbacks(mUpdateTask);
						handler.postAtTime(mUpdateTask,
								SystemClock.uptimeMillis() + 0);
						break;
					case MotionEvent.ACTION_MOVE:
						if (patron == 0) // если патронов нет
						{
							handler.removeCallbacks(mUpdateTask);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						handler.removeCallbacks(mUpdateTask);
						break;
					}
					return false;
				}
			});

			misil.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					playSound(MISIL);
					if (checkanimation) {
						misil.startAnimation(misilaco);
						handler.postDelayed(new Runnable() {
							public void run() {
								misil.startAnimation(misilaco2);
							}
						}, 400);
					}
					misil();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checkvibe) {
								vibe.vibrate(200);
							} else {
								vibe.vibrate(0);
							}
							if (checkmisil) {
								luzmisil();
							} else {
								ledoff();
							}
						}
					}, 80);
				}
			});

			mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
				public void onShake() {
					playSound(JETBY);
					if (checkanimation) {
						laimagen.startAnimation(jetsonic);
						handler.postDelayed(new Runnable() {
							public void run() {
								laimagen.startAnimation(jetsonic2);
							}
						}, 550);
					}
					handler.postDelayed(new Runnable() {
						public void run() {
							if (checksonic) {
								playSound(SONIC);
								if (checkvibe) {
									vibe.vibrate(100);
								} else {
									vibe.vibrate(0);
								}
							} else {
								vibe.vibrate(0);
							}
							if (checksonicflash) {
								luzsonic();
							} else {
								ledoff();
							}
						}
					}, 1200);
				}
			});
		}

	}

	/**
	 * Reloads every switch from preferences on each start, so settings changed on another screen
	 * take effect when this one returns. With checkscreen set, the preview callback is attached
	 * again if it was dropped, and the photo button is enabled. Otherwise the callback is removed,
	 * the holder references are cleared, and the photo button stays disabled.
	 */
	public void onStart() {
		// загружаем настройки вибро контроля и звука
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		checkvibe = prefs.getBoolean("checkvibe", true);
		checkgun = prefs.getBoolean("checkgun", true);
		checkmisil = prefs.getBoolean("checkmisil", true);
		checksonic = prefs.getBoolean("checksonic", true);
		checksonicflash = prefs.getBoolean("checksonicflash", true);
		checkscreen = prefs.getBoolean("checkscreen", true);
		checkanimation = prefs.getBoolean("checkanimation", true);
		if (checkscreen) {
			if (previewHolder == null) {
				preview = (SurfaceView) findViewById(R.id.preview);
				previewHolder = preview.getHolder();
				previewHolder.addCallback(surfaceCallback);
			}
			// Starts only if the camera is already configured. After a restart, the surface
			// callback starts the preview instead.
			startPreview();
			foto.setEnabled(true);
		} else {
			if (previewHolder != null) {
				previewHolder.removeCallback(surfaceCallback);
			}
			preview = null;
			previewHolder = null;
			foto.setEnabled(false);
		}
		// Each start begins a fresh 40 s countdown.
		timer.start();
		super.onStart();
	}

	/**
	 * Resumes paused sound streams and shake detection, and stamps the start of the session whose
	 * length storeStatistics measures.
	 */
	public void onResume() { // стартуем дополнительные задачи
		soundPool.autoResume();
		mShaker.resume();
		time = Calendar.getInstance().getTimeInMillis();
		super.onResume();
	}

	public void onPause() { // ставим на паузу другие задачи
		try {
			// Statistics are stored before anything is paused. Any failure there is dropped so
			// that pausing continues.
			storeStatistics();
		} catch (Exception e) {
		}
		mShaker.pause();
		soundPool.autoPause();
		super.onPause();
	}

	/**
	 * Releases the camera so other apps can use it. The preview is stopped before release, and the
	 * flags are reset so the next surface change configures and starts the camera again.
	 */
	public void onStop() {
		vibe.cancel();
		// Clears vibration until onStart reads the preference again, so runnables still queued
		// after the stop don't buzz.
		checkvibe = false;
		if (inPreview) {
			camera.stopPreview();
		}
		camera.release();
		camera = null;
		inPreview = false;
		cameraConfigured = false;
		// Cancelling here means the interstitial only appears after 40 s without the screen
		// stopping in between.
		timer.cancel();
		System.gc();
		super.onStop();
	}

	/**
	 * Reopens the camera released in onStop. startPreview waits for cameraConfigured, which
	 * initPreview sets again when the surface reports its size.
	 */
	public void onRestart() {
		camera = Camera.open();
		startPreview();
		mShaker.resume();
		super.onRestart();

	}

	/**
	 * Frees the sound pool, both bitmaps and the banner ad when the screen is destroyed.
	 */
	public void onDestroy() { // полностью закрываем приложение
		soundPool.unload(GUN);
		soundPool.unload(MISIL);
		soundPool.unload(EXPLOSION);
		soundPool.unload(JETBY);
		soundPool.unload(SONIC);
		soundPool.unload(PHOTOSHOT);
		soundPool.release();
		// overlayImage is set in every pos branch, so it is recycled without a null check.
		// cameraImage exists only after a photo, so it is checked.
		overlayImage.recycle();
		overlayImage = null;
		if (cameraImage != null) {
			cameraImage.recycle();
			cameraImage = null;
		}
		if (adView != null) {
			adView.removeAllViews();
			adView.destroy();
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * Back closes the screen with a slide transition. The key event still goes to the superclass
	 * afterwards.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { // регистрируем
															// кнопки
															// "назад"
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish(); // закрываем приложение
			System.gc();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Redraws the compass view on accelerometer or magnetic-field readings. The heading text is
	 * refreshed from GlobalData's bearing on every sensor event of any type.
	 */
	@Override
	public void onSensorChanged(SensorEvent evt) {
		super.onSensorChanged(evt);
		if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER
				|| evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			if (compassView != null) {
				// postInvalidate schedules the redraw rather than drawing inside the sensor
				// callback.
				compassView.postInvalidate();
			}
		}
		updateText(GlobalData.getBearing());
	}

	/**
	 * Splits the circle into 16 sectors of 22.5 degrees and maps pairs of sectors to eight labels.
	 * For example, 100 degrees gives range 4 and the label E, and 350 gives range 15 and the label
	 * N. A range outside 0 to 15, as at exactly 360, leaves the label empty.
	 */
	private static void updateText(float bearing) {
		int range = (int) (bearing / (360f / 16f));
		String dirTxt = "";

		if (range == 15 || range == 0)
			dirTxt = "N";
		if (range == 1 || range == 2)
			dirTxt = "NE";
		if (range == 3 || range == 4)
			dirTxt = "E";
		if (range == 5 || range == 6)
			dirTxt = "SE";
		if (range == 7 || range == 8)
			dirTxt = "S";
		if (range == 9 || range == 10)
			dirTxt = "SW";
		if (range == 11 || range == 12)
			dirTxt = "W";
		if (range == 13 || range == 14)
			dirTxt = "NW";

		// Shows whole degrees, a degree sign and the label, for example "100° E".
		rumbo.setText(((int) bearing) + "\u00B0 " + dirTxt);
	}

	/**
	 * Re-enables the photo button; runs 3 s after each shot.
	 */
	public void cameraon() {
		foto.setEnabled(true);
	}

	/**
	 * True when the screenshot folder exists or has just been created. SavePhotoTask saves nothing
	 * when this is false.
	 */
	private boolean ensureSDCardAccess() {
		File file = new File(mScreenshotPath);
		return file.exists() || file.mkdirs();
	}

	/**
	 * Copies the layout's drawing cache as the overlay layer, scaled to the composition size, then
	 * asks the camera for a JPEG that is delivered to photoCallback. The preview halts while a
	 * picture is taken, so inPreview stays false until the callback restarts it.
	 */
	private void makeFoto() {
		// делаем скрин экрана и сохраняем как изображения фона
		root.setDrawingCacheEnabled(true);
		System.gc();
		// The cache has to be copied before caching is turned off, because turning it off discards
		// the cache.
		cameraImage = Bitmap.createScaledBitmap(root.getDrawingCache(),
				fotoScaleWidth, fotoScaleHeight, true);
		root.setDrawingCacheEnabled(false); // Очищаем старый кэш
		camera.takePicture(null, null, photoCallback);
		inPreview = false;
		// 500 ms later this shows the confirmation toast, brings back the banner hidden by the
		// touch handler, and counts the shot for statistics.
		handler.postDelayed(new Runnable() {
			public void run() {
				Toast.makeText(FighterList.this, "Jet Fighter captured",
						Toast.LENGTH_SHORT).show();
				adView.setVisibility(View.VISIBLE);
				shutter++;
			}
		}, 500);
	}

	/**
	 * Locks the missile button for 2500 ms. misilon then plays the explosion and unlocks it. Every
	 * launch is counted for statistics.
	 */
	private void misil() {
		misil.setEnabled(false);
		handler.postDelayed(new Runnable() {
			public void run() {
				misilon();
			}
		}, 2500);
		missile++;
	}

	/**
	 * Explosion effects: a 1000 ms buzz, and a 1000 ms torch flash when missile flashes are on.
	 */
	private void misilon() {
		playSound(EXPLOSION);
		misil.setEnabled(true);
		if (checkvibe) {
			vibe.vibrate(1000);
		} else {
			vibe.vibrate(0);
		}
		if (checkmisil) {
			luzexplosion();
		} else {
			ledoff();
		}
	}

	/**
	 * Switches the flash mode by reading the camera parameters, changing them and writing them
	 * back. Does nothing once onStop has released the camera and set it to null.
	 */
	private void setCameraParameter(String flashMode) {
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			params.setFlashMode(flashMode);
			camera.setParameters(params);
		}
	}

	private void ledon() {
		setCameraParameter(MODE_TORCH);
	}

	private void ledoff() {
		setCameraParameter(MODE_OFF);
	}

	/**
	 * Posts the off step first, then turns the torch on at once. Both run on the main thread, so
	 * the torch always comes on before the off step runs 200 ms later. luzgun, luzmisil and
	 * luzexplosion work the same way with 25, 100 and 1000 ms.
	 */
	private void luzsonic() {
		handler.postDelayed(new Runnable() {
			public void run() {
				ledoff();
			}
		}, 200);
		ledon();
	}

	private void luzgun() {
		handler.postDelayed(new Runnable() {
			public void run() {
				ledoff();
			}
		}, 25);
		ledon();
	}

	private void luzmisil() {
		handler.postDelayed(new Runnable() {
			public void run() {
				ledoff();
			}
		}, 100);
		ledon();
	}

	private void luzexplosion() {
		handler.postDelayed(new Runnable() {
			public void run() {
				ledoff();
			}
		}, 1000);
		ledon();
	}

	/**
	 * Plays the sample stored under the given key, using the music stream's current volume level
	 * for both channels, with priority 1, no loop and normal speed.
	 */
	public void playSound(int sound) {
		int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Воспроизводим выбранный звуковой ресурс из SoundPool
		// с учетом выставленной пользователем громкостью
		soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1,
				0, 1.0f);
	}

	/**
	 * Each surface size change configures the camera if it isn't yet and starts the preview.
	 * Creating or destroying the surface needs no work here.
	 */
	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		public void surfaceCreated(SurfaceHolder holder) {
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			initPreview(width, height);
			startPreview();
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	};

	/**
	 * Binds the camera to the surface, and on the first successful call picks the preview and
	 * picture sizes. If binding fails, its message is shown as a toast. If no preview size fits
	 * the view, nothing is applied and cameraConfigured stays false, so the preview doesn't start.
	 */
	private void initPreview(int width, int height) {
		if (camera != null && previewHolder.getSurface() != null) {
			try {
				camera.setPreviewDisplay(previewHolder);
			} catch (Throwable t) {
				Toast.makeText(this, t.getMessage(), Toast.LENGTH_LONG).show();
			}
			if (!cameraConfigured) {

				Parameters parameters = camera.getParameters();
				Size size = getBestPreviewSize(width, height, parameters);
				// Must come after getBestPreviewSize, which stores the view size in
				// fotoScaleWidth/Height for this choice to compare against.
				Size pictureSize = getMinXGAPictureSize(parameters);

				if (size != null && pictureSize != null) {
					parameters.setPreviewSize(size.width, size.height);
					parameters.setPictureSize(pictureSize.width,
							pictureSize.height);
					parameters.setPictureFormat(ImageFormat.JPEG);
					camera.setParameters(parameters);
					cameraConfigured = true;
				}
			}
		}
	}

	/**
	 * Starts the preview only when the camera exists and has been configured; both callers rely on
	 * this guard instead of checking themselves.
	 */
	private void startPreview() {
		if (cameraConfigured && camera != null) {
			camera.startPreview();
			inPreview = true;
		}
	}

	/**
	 * Returns the supported preview size with the largest area that fits within the view, or null
	 * when none fits. For example, a 1280×720 view with 1920×1080, 1280×720 and 640×480 supported
	 * gives 1280×720. Also records the view size for getMinXGAPictureSize.
	 */
	private Size getBestPreviewSize(int width, int height,
			Camera.Parameters parameters) {
		Size result = null;
		fotoScaleWidth = width;
		fotoScaleHeight = height;

		for (Size size : parameters.getSupportedPreviewSizes()) {
			if (size.width <= width && size.height <= height) {
				if (result == null) {
					result = size;
				} else {
					int resultArea = result.width * result.height;
					int newArea = size.width * size.height;

					if (newArea > resultArea)
						result = size;
				}
			}
		}
		return (result);
	}

	/**
	 * Orders the supported picture sizes from tallest to shortest, then walks down the list,
	 * keeping the last size still at least as wide and as tall as fotoScaleWidth/Height. The first
	 * size is always kept, so the result is the smallest size covering the view, or the largest
	 * size if none covers it. That size then becomes the composition size.
	 */
	private Size getMinXGAPictureSize(Camera.Parameters parameters) {
		Size result = null;
		List<Size> size = parameters.getSupportedPictureSizes();

		if (size.size() > 0) {
			// Compares only the first and last heights to detect ascending order, and reverses the
			// list returned by the parameters in place.
			if (size.get(0).height < size.get(size.size() - 1).height) {
				Collections.reverse(size);
			}
		}

		for (Size s : size) {
			if (result == null) {
				result = s;
			} else if (s.width >= fotoScaleWidth && s.height >= fotoScaleHeight) {
				result = s;
			} else {
				// The first size that falls short ends the walk. For example, with a 1280×720 view
				// and sizes 3264×2448, 1920×1080, 1280×720, 640×480, it stops at 640×480 and keeps
				// 1280×720.
				break;
			}
		}
		fotoScaleWidth = result.width;
		fotoScaleHeight = result.height;
		return (result);
	}

	/**
	 * Restarts the preview stopped by the capture, then saves the JPEG bytes on a background
	 * thread.
	 */
	PictureCallback photoCallback = new PictureCallback() {
		public void onPictureTaken(final byte[] data, final Camera camera) {
			camera.startPreview();
			inPreview = true;
			new SavePhotoTask().execute(data);
		}
	};

	/**
	 * Decodes the captured JPEG at a reduced sample size and stretches it to the composition size.
	 * It then draws the layout screenshot on top and writes the result as a JPEG named by
	 * timestamp in the screenshot folder. Always returns null, and IO errors are dropped.
	 */
	class SavePhotoTask extends AsyncTask<byte[], String, String> {

		private Bitmap jet;

		@Override
		protected String doInBackground(byte[]... jpeg) {
			if (ensureSDCardAccess()) {
				try {
					// CONVERT BYTE ARRAY TO BITMAP
					final double IMAGE_MAX_SIZE = fotoScaleWidth;

					// определяем необходимый масштаб уменьшения
					BitmapFactory.Options options = new BitmapFactory.Options();
					// This bounds-only pass reads the image size without allocating pixels.
					options.inJustDecodeBounds = true;

					ByteArrayInputStream boundsStream = new ByteArrayInputStream(
							jpeg[0]);
					BitmapFactory.decodeStream(boundsStream, null, options);
					boundsStream.close();

					int scale = 1;
					// The sample size is a power of two close to the ratio of the larger side to
					// the target width: 2^round(log2(larger side / target)). For example, a 1280
					// target and a 2560×1920 JPEG give 2^1 = 2; a JPEG within the target keeps 1.
					if (options.outHeight > IMAGE_MAX_SIZE
							|| options.outWidth > IMAGE_MAX_SIZE) {
						scale = (int) Math
								.pow(2,
										(int) Math.round(Math.log(IMAGE_MAX_SIZE
												/ (double) Math.max(
														options.outHeight,
														options.outWidth))
												/ Math.log(0.5)));
					}

					// формируем опции декодирования
					BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
					scaledOptions.inSampleSize = scale;

					ByteArrayInputStream decodeStream = new ByteArrayInputStream(
							jpeg[0]);
					jet = BitmapFactory.decodeStream(decodeStream, null,
							scaledOptions);
					decodeStream.close();

					Matrix matrix = new Matrix();

					// These factors stretch the decoded bitmap exactly onto
					// fotoScaleWidth×fotoScaleHeight, even when the aspect ratios differ.
					float scaleWidth = ((float) fotoScaleWidth / jet.getWidth());
					float scaleHeight = ((float) fotoScaleHeight / jet
							.getHeight());

					// Изменяем размер
					matrix.postScale(scaleWidth, scaleHeight);

					Bitmap finalImage = Bitmap.createBitmap(fotoScaleWidth,
							fotoScaleHeight, Config.ARGB_8888);
					Canvas comboImage = new Canvas(finalImage);
					comboImage.drawBitmap(jet, matrix, null);
					// The screenshot has the same size, so drawing it at the origin lays the
					// aircraft and the on-screen controls over the photo.
					comboImage.drawBitmap(cameraImage, 0, 0, null);

					// Named by the current epoch millis, so shots taken in different milliseconds
					// get different files.
					File photo = new File(mScreenshotPath, Calendar
							.getInstance().getTimeInMillis() + ".jpg");

					OutputStream os = new FileOutputStream(photo.getPath());
					try {
						// JPEG at quality 100. The stream is closed even if compressing throws.
						finalImage.compress(Bitmap.CompressFormat.JPEG, 100, os);
					} finally {
						os.close();
					}
					matrix.reset();
					System.gc();
				} catch (IOException e) {
				}
			}
			return (null);
		}
	}

	/**
	 * Only the finish does anything: it shows the interstitial loaded in onCreate. The ticks are
	 * ignored.
	 */
	class GameTimer extends CountDownTimer {
		public GameTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			interstitialAd.show();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * Merges this session's counters into stats.dat, encrypted with a key kept in index.dat, then
	 * resets the counters. Exceptions reach the caller, and onPause swallows them.
	 */
	void storeStatistics() throws Exception {
		File index = new File(getFilesDir(), "index.dat");
		File stats = new File(getFilesDir(), "stats.dat");
		// Both files are rewritten on every store, so modification times more than 5 s apart mean
		// the files don't come from the same store. Both are then deleted and counting starts
		// over. A missing file reports 0, so having only one of the two files also triggers this.
		if (stats.lastModified() - 5000 > index.lastModified()
				|| index.lastModified() > stats.lastModified() + 5000) {
			index.delete();
			stats.delete();
		}
		JSONObject json = new JSONObject();
		byte[] jsonbyte;
		// Turns the resume stamp into elapsed whole seconds. For example, resuming at T and
		// pausing 95,400 ms later gives 95.
		time = Math.round((Calendar.getInstance().getTimeInMillis() - time) / 1000);
		// The key file decides whether to merge: stats.dat is read, decrypted with the stored key,
		// and each counter is added to.
		if (index.exists()) {
			jsonbyte = (byte[]) readFromFile("stats.dat");
			json = new JSONObject(decrypt(jsonbyte));
			json.put("time", json.getInt("time") + time);
			json.put("startgame", json.getInt("startgame") + startgame);
			json.put("shutter", json.getInt("shutter") + shutter);
			json.put("missile", json.getInt("missile") + missile);
			if (!json.has(Integer.toString(pos))) {
				json.put(Integer.toString(pos), 0);
			}
			// The per-aircraft entry is keyed by pos as a string and grows by the rounds spent
			// from the starting 100 since the last store.
			json.put(Integer.toString(pos), json.getInt(Integer.toString(pos))
					+ 100 - patron - storedRounds);
			// encrypt writes a new key to index.dat first, then the new ciphertext replaces
			// stats.dat.
			jsonbyte = encrypt(json.toString());
			writeToFile("stats.dat", jsonbyte);
		} else {
			// Without a key file, a fresh object starts from this session's counts alone.
			json.put("time", time);
			json.put("startgame", startgame);
			json.put("shutter", shutter);
			json.put("missile", missile);
			if (!json.has(Integer.toString(pos))) {
				json.put(Integer.toString(pos), 0);
			}
			json.put(Integer.toString(pos), 100 - patron - storedRounds);
			jsonbyte = encrypt(json.toString());
			writeToFile("stats.dat", jsonbyte);
		}
		// Resets the stamps so the next store adds only what happens after this one.
		time = Calendar.getInstance().getTimeInMillis();
		storedRounds = 100 - patron;
		startgame = 0;
		shutter = 0;
		missile = 0;
	}

	/**
	 * Generates a fresh DES key for every write and serializes it to index.dat before encrypting.
	 * The "DES" transformation uses the provider's default mode and padding, and the string is
	 * encoded with the platform default charset.
	 */
	private byte[] encrypt(String s) throws Exception {
		SecretKey key = KeyGenerator.getInstance("DES").generateKey();
		writeToFile("index.dat", key);
		Cipher des = Cipher.getInstance("DES");
		des.init(Cipher.ENCRYPT_MODE, key);
		return des.doFinal(s.getBytes());
	}

	/**
	 * Reverses encrypt using the key read back from index.dat, and decodes the plain text with the
	 * default charset.
	 */
	private String decrypt(byte[] b) throws Exception {
		SecretKey key = (SecretKey) readFromFile("index.dat");
		Cipher des = Cipher.getInstance("DES");
		des.init(Cipher.DECRYPT_MODE, key);
		return new String(des.doFinal(b));
	}

	/**
	 * Deserializes a single object from a private app file. Errors while opening or reading are
	 * printed and swallowed, and null is returned. Only a failure while closing reaches the
	 * caller.
	 */
	private Object readFromFile(String filename) throws Exception {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Object object = null;
		try {
			fis = openFileInput(filename);
			ois = new ObjectInputStream(fis);
			object = ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				ois.close();
			}
			if (fis != null) {
				fis.close();
			}
		}
		return (object);
	}

	/**
	 * Serializes a single object into a private app file, replacing what it held. Errors while
	 * writing are printed and swallowed, so callers cannot tell that a write failed.
	 */
	private void writeToFile(String filename, Object object) throws Exception {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = openFileOutput(filename, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(object);
			oos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				oos.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Opens the system chooser to share a plain-text subject and shareText.
	 */
	private void share() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"AR Jets: Battlefield Fighters");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		startActivity(Intent.createChooser(sharingIntent, "Share via:"));	
	}
	
	/**
	 * Shows the about dialog and makes the links in its message clickable. The message view can
	 * only be found after show() has built the dialog.
	 */
	private void about() {
		AlertDialog d = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setTitle("AR Jets")
			.setMessage(R.string.about)
			.create();
		d.show();
		((TextView) d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { // получаем ссылку на меню
		MenuInflater inflater = getMenuInflater();
		// Returning true makes the inflated menu visible.
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Sends each menu item to a store search, settings, statistics, gallery, about or share.
	 * Unknown ids go to the superclass. A store search with no app to handle it is silently
	 * ignored.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.more:
			Intent browser = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:%22ExampleStudio%22"));
			try {
				startActivity(browser);
			} catch (ActivityNotFoundException e) {
			}
			break;
		case R.id.settings:
			// Settings changed there take effect in onStart when this screen comes back.
			Intent settings = new Intent(this, Preferences.class);
			startActivity(settings);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			break;
		case R.id.stats:
			Intent stats = new Intent(this, Statistics.class);
			startActivity(stats);
			overridePendingTransition(R.anim.push_down_in,R.anim.push_up_out);
			break;
		case R.id.gallery:
			Intent gallery = new Intent(this, Gallery.class);
			startActivity(gallery);
			overridePendingTransition(R.anim.push_down_in,R.anim.push_up_out);
			break;
		case R.id.about:
			about();
			break;
		case R.id.share:
			share();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
