/*
 * Shows the player's saved usage statistics and lets them share them. onCreate reads stats.dat,
 * decrypts it with the key object stored in index.dat, parses the result as JSON, fills the time,
 * start-game, shutter and missile fields, then builds one name row and one count row for each
 * remaining key, with the most-used first. Tapping a name row swaps the preview image, and the
 * share button builds its text from the views already on screen. A countdown started in onStart
 * shows the interstitial ad after ten seconds unless onStop cancels it first.
 */
package com.meltator.battlefieldfighters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.json.JSONObject;

public class Statistics extends Activity {

	private Typeface tfpixel;
	private ImageView statsGunPreview;
	private RelativeLayout statsRL;
	private InterstitialAd interstitialAd;
	private AdView adView;
	
	/**
	 * Counts down 10000 ms in 1000 ms steps; only onFinish does anything, so the interstitial
	 * shows once ten seconds of uninterrupted foreground time have passed.
	 */
	timer timer = new timer(10000, 1000); // 10 seconds
	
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
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.stats);
		
		// Load Admob
		adView = (AdView)this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
		
		// The interstitial is created and starts loading here so it can be ready by the time the
		// timer's onFinish calls show.
		interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_AD_UNIT_ID");
		// Create ad request.
		AdRequest adRequest = new AdRequest();

		// Begin loading your interstitial.
		interstitialAd.loadAd(adRequest);					
				
		statsGunPreview = (ImageView) findViewById(R.id.statsGunPreview);
		statsRL = (RelativeLayout) findViewById(R.id.statsRL);
		// Local holder pairing one JSON key with its integer count, used only for sorting before
		// the rows are built.
		class Stats {
			String gunname = "";
			int bullets = 0;
		}
		
		try {
			JSONObject json = getStatistics();
			// finish() does not return, so with an empty object the following getInt("time")
			// throws a JSONException and the catch below skips the rest of this block.
			if(json.length() == 0) {
				Toast.makeText(getApplicationContext(), "You don't have any statistics", Toast.LENGTH_SHORT).show();
				this.finish();
			}
			
			// Time
			int tiempo = json.getInt("time");
			// Seconds split into a display string, e.g. 3725 gives 1h:2m:5s and 90000 gives
			// 25h:0m:0s.
			int segundos = tiempo % 60;
			int minutos = (tiempo / 60) % 60;
			int horas = tiempo / 3600;
			((TextView)findViewById(R.id.statsTime)).setText(Integer.toString(horas)+ "h:"+
			Integer.toString(minutos)+"m:"+
			Integer.toString(segundos)+"s");
			
			((TextView)findViewById(R.id.statsStartGame)).setText(json.getString("startgame"));
			((TextView)findViewById(R.id.statsShutter)).setText(json.getString("shutter"));
			((TextView)findViewById(R.id.statsMissile)).setText(json.getString("missile"));
			
			// Remove the general stats so only the per-jet counts are left
			json.remove("time");
			json.remove("startgame");
			json.remove("shutter");
			json.remove("missile");
			
			List<Stats> list = new ArrayList<Stats>();
			// After the four removals, every remaining key is taken as a jet index whose value
			// must be an int, or getInt throws and ends the loop.
			for(int i = 0; i < json.length(); i++)
			{
				Stats x = new Stats();
				x.gunname = (String) json.names().get(i);
				x.bullets = json.getInt((String) json.names().get(i));
				list.add(x);
			}
			// Collections.sort is stable, so this name sort survives as the tiebreak for the count
			// sort that follows; note that string comparison puts "10" before "2".
			Collections.sort(list, new Comparator<Stats>() {
				
				@Override
				public int compare(Stats lhs, Stats rhs) {
					return lhs.gunname.compareToIgnoreCase(rhs.gunname);
				}
			});
			
			// This just sort first by more used
			Collections.sort(list, new Comparator<Stats>() {
				
				@Override
				public int compare(Stats lhs, Stats rhs) {
					if(lhs.bullets == rhs.bullets)
						return 0;
					else
						return lhs.bullets > rhs.bullets ? -1 : 1;
				}
			});
		
			for(int i = 0; i < list.size(); i++)
			{
				TextView gunName = new TextView(this);
				String gun = list.get(i).gunname;
				gunName.setText(convertGunNameToFriendlyRead(gun));
				// The tag carries the drawable name that the click listener resolves; a key that
				// is not a number throws here, keeping only the rows already added.
				gunName.setTag(getImageName(Integer.parseInt(gun)));
				gunName.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						statsGunPreview.setImageResource(getResources().getIdentifier((String)v.getTag(), "drawable", getApplicationContext().getPackageName()));
					}
				});
				gunName.setGravity(Gravity.RIGHT);
				((LinearLayout)findViewById(R.id.statsWeaponsNamesLL)).addView(gunName);
				
				TextView gunBullets = new TextView(this);
				gunBullets.setText(Integer.toString(list.get(i).bullets));
				gunBullets.setGravity(Gravity.LEFT);
				((LinearLayout)findViewById(R.id.statsWeaponsBulletsLL)).addView(gunBullets);
				// Row 0 is the most-used jet, so its image is the preview shown first.
				if(i == 0)
					statsGunPreview.setImageResource(getResources().getIdentifier((String)gunName.getTag(), "drawable", getApplicationContext().getPackageName()));
			}
			list.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}

		tfpixel = Typeface.createFromAsset(getAssets(), "fonts/distress.ttf"); 
		Log.d("fighterstats", Integer.toString(statsRL.getChildCount()));
		// Applies the asset font to every direct TextView child of both header layouts; nested
		// views are not visited.
		for(int i = 0; i < statsRL.getChildCount(); i++)
		{
			if(statsRL.getChildAt(i) instanceof TextView)
				((TextView)statsRL.getChildAt(i)).setTypeface(tfpixel);
		}
		for(int i = 0; i < ((RelativeLayout)findViewById(R.id.statsRL2)).getChildCount(); i++)
		{
			if(((RelativeLayout)findViewById(R.id.statsRL2)).getChildAt(i) instanceof TextView)
				((TextView)(((RelativeLayout)findViewById(R.id.statsRL2)).getChildAt(i))).setTypeface(tfpixel);
		}
		
		// Names and counts were added in pairs, so one index walks both columns; getChildAt past
		// the end returns null, which fails instanceof.
		for(int i = 0; i < ((LinearLayout)findViewById(R.id.statsWeaponsNamesLL)).getChildCount(); i++)
		{
			if(((LinearLayout)findViewById(R.id.statsWeaponsNamesLL)).getChildAt(i) instanceof TextView)
			{
				((TextView)(((LinearLayout)findViewById(R.id.statsWeaponsNamesLL)).getChildAt(i))).setTypeface(tfpixel);
				((TextView)(((LinearLayout)findViewById(R.id.statsWeaponsNamesLL)).getChildAt(i))).setShadowLayer(1.5f, -1, 1, Color.BLACK);	
			}	
			if(((LinearLayout)findViewById(R.id.statsWeaponsBulletsLL)).getChildAt(i) instanceof TextView)
			{	
				((TextView)(((LinearLayout)findViewById(R.id.statsWeaponsBulletsLL)).getChildAt(i))).setTypeface(tfpixel);
				((TextView)(((LinearLayout)findViewById(R.id.statsWeaponsBulletsLL)).getChildAt(i))).setShadowLayer(1.5f, -1, 1, Color.BLACK);
			}
		}		
		
		findViewById(R.id.statsShare).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View p) {
				String body = "";
				body += ((TextView)findViewById(R.id.textView0)).getText() + ": " + ((TextView)findViewById(R.id.statsTime)).getText()+"\n"
				+ ((TextView)findViewById(R.id.textView1)).getText() + ": " + ((TextView)findViewById(R.id.statsStartGame)).getText() + "\n"
				+ ((TextView)findViewById(R.id.textMissile)).getText() + ": " + ((TextView)findViewById(R.id.statsMissile)).getText() + "\n"
				+ ((TextView)findViewById(R.id.textView2)).getText() + ": " + ((TextView)findViewById(R.id.statsShutter)).getText() + "\n"
				+ "__________\n";
				// Pairs each name row with the count row at the same index, the same pairing the
				// building loop created.
				for(int i = 0; i < ((LinearLayout)findViewById(R.id.statsWeaponsNamesLL)).getChildCount(); i++)
				{
					body += "\n" + 
				((TextView)(((LinearLayout)findViewById(R.id.statsWeaponsNamesLL)).getChildAt(i))).getText() + " - " +
				((TextView)(((LinearLayout)findViewById(R.id.statsWeaponsBulletsLL)).getChildAt(i))).getText();
				}
				// A plain-text ACTION_SEND wrapped in a chooser, so the user picks the target app.
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out my usage statistics of AR Jets");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
						body+"\n__________\n\n" +
						getString(R.string.app_name) + " game available on \n"
						+"https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
				Intent chooser = Intent.createChooser(sharingIntent, "Share stats of " + getString(R.string.app_name) + " with:");
				startActivity(chooser);	
			}
		});
	}	
	
	/**
	 * Returns an empty object unless both files exist; the caller treats length 0 as having no
	 * statistics.
	 */
	private JSONObject getStatistics() throws Exception
	{
		// The folder that readFromFile opens the files in through openFileInput.
		File index = new File(getFilesDir(),"index.dat");
		File stats = new File(getFilesDir(),"stats.dat");
		JSONObject json = new JSONObject();
		if(index.exists() && stats.exists())
		{
			// stats.dat holds a serialized byte array that decrypt turns into the JSON text.
			byte[] jsonbyte = (byte[]) readFromFile("stats.dat");
			String jsonstring = decrypt(jsonbyte);
			json =  new JSONObject(jsonstring);
		}
		return json;
	}
	
	/**
	 * Maps the keys "0" to "13" to display names; any other key is returned unchanged.
	 */
	String convertGunNameToFriendlyRead(String jet)
	{
		if(jet.equals("0"))
			jet = "Chengdu J-10";
		else if(jet.equals("1"))
			jet = "Eurofighter Typhoon";
		else if(jet.equals("2"))
			jet = "Mirage 2000";			
		else if(jet.equals("3"))
			jet = "Rafale";						
		else if(jet.equals("4"))
			jet = "MiG-35 Fulcrum-F";						
		else if(jet.equals("5"))
			jet = "Su-35 Flanker";						
		else if(jet.equals("6"))
			jet = "Su-39 Frogfoot";									
		else if(jet.equals("7"))
			jet = "Su-47 Berkut";									
		else if(jet.equals("8"))
			jet = "PAK FA T-50";									
		else if(jet.equals("9"))
			jet = "JAS-39 Gripen";												
		else if(jet.equals("10"))
			jet = "A-10 Thunderbolt";												
		else if(jet.equals("11"))
			jet = "F-16 Fighting Falcon";												
		else if(jet.equals("12"))
			jet = "F/A-18 Hornet";												
		else if(jet.equals("13"))
			jet = "F-35 Lightning II";	
		return jet;
	}
	
	/**
	 * Uses the same indices as convertGunNameToFriendlyRead, returning drawable resource names;
	 * for any other index it returns the number as text.
	 */
	String getImageName(int i)
	{
		switch(i)
		{
		case 0:
			return "j";
		case 1:
			return "typhoon";
		case 2:
			return "mirage";
		case 3:
			return "rafale";
		case 4:
			return "fulcrum";
		case 5:
			return "flanker";
		case 6:
			return "frogfoot";
		case 7:
			return "berkut";
		case 8:
			return "pakfa";
		case 9:
			return "gripen";
		case 10:
			return "thunderbolt";
		case 11:
			return "falcon";
		case 12:
			return "hornet";
		case 13:
			return "lightning";
		default:
			return Integer.toString(i);
		}
	} 
	
	/**
	 * The key is read from index.dat as a serialized SecretKey object, and the decrypted bytes are
	 * turned into a string with the platform default charset.
	 */
	private String decrypt(byte[] textEncrypted) throws Exception {

		SecretKey key = (SecretKey)readFromFile("index.dat"); // The DES key

		Cipher des = Cipher.getInstance("DES");
		des.init(Cipher.DECRYPT_MODE, key);
		return new String(des.doFinal(textEncrypted));
	}
	
	/**
	 * Reads one serialized object from the app's private file folder; any failure while opening or
	 * reading is only printed, so the method then returns null.
	 */
	private Object readFromFile(String path) throws Exception {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Object obj = null;
		try {
			fis = openFileInput(path);
			ois = new ObjectInputStream(fis);
			obj = ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the ObjectInputStream also closes the file stream under it; the second close
			// then acts on a stream that is already closed.
			if (ois != null) {
				ois.close();
			}
			if (fis != null) {
				fis.close();
			}
		}
		return obj;
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// Each start restarts the full ten seconds, so leaving and returning resets the wait
		// before the ad.
		timer.start();
	}
		
	@Override
	public void onStop() {
		super.onStop();
		// Cancelling here keeps the interstitial from showing while the activity is not visible.
		timer.cancel();
	}
	
	@Override
	public void onDestroy() {		
		// The banner is released before super.onDestroy; the null check covers a failure before
		// the view was found.
		if(adView != null)
		{
			adView.removeAllViews();
			adView.destroy();
		}
		System.gc();
		super.onDestroy();
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		// The back key finishes with a fade transition, and the event is still passed on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			this.finish();
			System.gc();
			overridePendingTransition(R.anim.fadein, R.anim.fadeout) ;
		}
		return super.onKeyDown(keyCode, event);
	}
}
