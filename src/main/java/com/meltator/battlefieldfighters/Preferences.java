/*
 * Settings screen built from the preferences XML resource, whose entries open the gallery or
 * statistics screen, share the app as text, open a store search, show an about dialog or open a
 * web page. onCreate finds each entry by key and gives it a click listener that runs the matching
 * action and returns true so the click counts as handled. An interstitial ad is loaded at creation
 * and shown by a countdown once the screen has stayed started for 10 seconds; onStop cancels the
 * count and onStart begins it again.
 */
package com.meltator.battlefieldfighters;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class Preferences extends PreferenceActivity {

	/**
	 * Runs 10 s with one-second ticks; onFinish shows the interstitial.
	 */
	timer timer = new timer(10000, 1000);
	private String shareText = "AR Jets: Battlefield Fighters free download - https://play.google.com/store/apps/details?id=com.meltator.battlefieldfighters";

	// Ads
	private InterstitialAd interstitialAd;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		addPreferencesFromResource(R.xml.preferences);

	    // Loaded at creation so it can be ready when the countdown ends.
	    interstitialAd = new InterstitialAd(this, "ca-app-pub-0000000000000000/0000000000");
	    AdRequest adRequest = new AdRequest();
	    interstitialAd.loadAd(adRequest);
	    
		// findPreference returns null for a key missing from the XML resource, so every key used
		// here must match an entry there.
		Preference airPref = findPreference("airGallery");
		airPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(Preferences.this, Gallery.class));
				// Opens the gallery with a push transition; the gallery's back key plays the
				// reverse pair.
				overridePendingTransition(R.anim.push_down_in, R.anim.push_up_out);
				return true;
			}

		});
		Preference statsPref = findPreference("statsPref");
		statsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(Preferences.this, Statistics.class));
				// The statistics screen opens with a fade.
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				return true;
			}

		});

		Preference sharePref = findPreference("sharePref");
		sharePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				share();
				return true;
			}

		});

		Preference morePref = findPreference("morePref");
		morePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				more();
				return true;
			}

		});

		Preference aboutPref = findPreference("aboutPref");
		aboutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				about();
				return true;
			}

		});
		
		Preference visitPref = findPreference("visitPref");
		visitPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				visit();
				return true;
			}

		});
	}

	@Override
	public void onStart() {
		super.onStart();
		timer.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stopping cancels the count, so leaving and returning starts the full 10 s again.
		timer.cancel();
	}

	private void share() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
				"AR Jets: Battlefield Fighters");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		// Shares a text message about the app, with a subject, through a chooser.
		startActivity(Intent.createChooser(sharingIntent, "Share via:"));
	}

	/**
	 * The about text's links work only once show() has created the message view, hence the order
	 * of these calls.
	 */
	private void about() {
		AlertDialog d;
		d = new AlertDialog.Builder(this).setIcon(R.drawable.icon)
				.setTitle("AR Jets").setMessage(R.string.about).create();
		d.show();
		((TextView) d.findViewById(android.R.id.message))
				.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void more() {
		// The market scheme needs a store app to handle it. If none is installed, startActivity
		// throws ActivityNotFoundException and the tap does nothing.
		Intent more = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=pub:%22Exampleworks%22"));
		try {
			startActivity(more);
		} catch (ActivityNotFoundException e) {
		}
	}
	private void visit() {
		// Opens the web page in whichever app handles the https link.
		Intent visit = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.facebook.com/Exampleworks"));
		startActivity(visit);
	}

	@Override
	public void onDestroy() {
		System.gc();
		super.onDestroy();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with a fade.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			System.gc();
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class timer extends CountDownTimer {
	    public timer(long millisInFuture, long countDownInterval) {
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
}
