/*
 * Shows the pictures saved in the "AR Jets" folder on external storage as a grid of thumbnails,
 * with a panel for previewing, full-screen viewing, sharing or deleting one picture. onCreate
 * binds the views only when that folder exists or can be created. onResume then starts LoadImages
 * while the adapter is empty. That task lists the folder into contents, decodes each file to a
 * thumbnail through decodeFile on a background thread, and appends each thumbnail to
 * GalleryAdapter on the UI thread. The click handlers rely on grid position, index in contents and
 * index in the adapter's photos naming the same file, and read the selected index from pos. A
 * countdown started in onStart and cancelled in onStop shows an interstitial ad after 30 seconds.
 */
package com.meltator.battlefieldfighters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Gallery extends Activity implements View.OnClickListener {

	private GalleryAdapter gad;
	/**
	 * Files of the picture folder as last listed by doInBackground or by a delete; entry i is the
	 * file shown at grid position i.
	 */
	private File[] contents;
	private GridView gridview;
	/**
	 * Screen size in pixels, read in onCreate, used for the column width and for full-size
	 * decoding.
	 */
	private int width;
	private int height;
	private ImageButton p_PreviewMax;
	private ImageButton p_previewMini;
	private ImageButton p_fullscreen;
	private ImageButton p_delete;
	private ImageButton p_share;
	/**
	 * Number of files decoded in the current load; decodeFile raises it by one per thumbnail and
	 * the loading bar shows it.
	 */
	private int progress = 0;
	/**
	 * Grid index of the last tapped picture, -1 until an item is tapped; share and delete act on
	 * this index.
	 */
	private int pos = -1;
	private ProgressBar pb;
	private TextView gloadinginfo;
	private LinearLayout llprogress;
	private RelativeLayout gcm;

	/**
	 * Item ids for the options menu, matched in onOptionsItemSelected.
	 */
	private static final int DELETEALL = 0;
	private static final int SHARE = 1;
	private static final int MORE = 2;
	private static final int ABOUT = 3;

	private LoadImages li;

	/**
	 * Runs 30 s with one-second ticks; only onFinish does anything, showing the interstitial.
	 */
	timer timer = new timer(30000, 1000);
	private String shareText = "AR Jets: Battlefield Fighters free download - https://play.google.com/store/apps/details?id=com.meltator.battlefieldfighters";
	
	// Ads
	private AdView adView;
	private InterstitialAd interstitialAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.gallery);

		// Ads
		adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
		
	    // Loaded here so the ad can be ready by the time the timer finishes.
	    interstitialAd = new InterstitialAd(this, "ca-app-pub-0000000000000000/0000000000");
	    AdRequest adRequest = new AdRequest();
	    interstitialAd.loadAd(adRequest);
	    
		final File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File(sdCard.getAbsolutePath() + "/AR Jets");
		// If the folder is missing and cannot be created, nothing below runs, so the grid, the
		// adapter and the buttons are never bound, and onResume loads nothing.
		if (!dir.exists() && !dir.mkdirs()) {
			Log.d("GalleryLog ::", "failed to create directory");
			Toast.makeText(this, "No SD-card mounted", Toast.LENGTH_SHORT)
					.show();
		} else {

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			height = dm.heightPixels;
			width = dm.widthPixels;

			gridview = (GridView) findViewById(R.id.gridview);
			pb = (ProgressBar) findViewById(R.id.progressbar);
			gloadinginfo = (TextView) findViewById(R.id.gLoadingInfo);
			gloadinginfo.setText(R.string.loadingPhotos);
			llprogress = (LinearLayout) findViewById(R.id.llprogress);

			gcm = (RelativeLayout) findViewById(R.id.galleryContextMenu);
			p_fullscreen = (ImageButton) findViewById(R.id.p_fullscreen);
			p_delete = (ImageButton) findViewById(R.id.p_delete);
			p_share = (ImageButton) findViewById(R.id.p_share);
			p_previewMini = (ImageButton) findViewById(R.id.photoPreviewMini);
			p_PreviewMax = (ImageButton) findViewById(R.id.photoPreviewMax);

			p_PreviewMax.setOnClickListener(this);
			p_fullscreen.setOnClickListener(this);
			p_delete.setOnClickListener(this);
			p_share.setOnClickListener(this);
			p_previewMini.setOnClickListener(this);

			gad = new GalleryAdapter(getApplicationContext());
			// A little over four columns across the screen, e.g. a 1080 px width gives round(1080
			// / 4.2) = 257 px per column.
			gridview.setColumnWidth((int) Math.round(width / 4.2));
			gridview.setAdapter(gad);

			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position,
						long id) {
					Log.d("exampleworksGallery", Integer.toString(position));

					// The small preview reuses the thumbnail already held by the adapter, while
					// the large one is decoded again from the file at screen size.
					p_previewMini.setImageBitmap(gad.photos.get(position)
							.getBitmap());
					p_PreviewMax.setImageBitmap(decodeFile(contents[position], 1));
					pos = position;
					gcm.setVisibility(View.VISIBLE);
				}

			});

			// A touch-down anywhere on the grid hides the panel; returning false lets the grid
			// still handle the tap, so onItemClick can show the panel again for the tapped item.
			gridview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						gcm.setVisibility(View.GONE);
						break;
					}
					return false;
				}
			});
		}
	}

	/**
	 * Mode 0 makes a 123 x 92 thumbnail and advances the loading bar by one file. Mode 1 makes a
	 * screen-sized image. Returns null if the file cannot be read or is no picture.
	 */
	private Bitmap decodeFile(File f, int f_mode) {
		// f_mode = 0 - if mini, 1 - if maximum
		Bitmap b = null;
		int step = 0;
		try {
			if (f_mode == 0) {
				// Secondary progress moves in steps inside one file, each a fifth of the files
				// still left, e.g. max 20 and progress 5 give 15 / 5 = 3, so the marks go 8, 11,
				// 14, 17. The division is done on ints before Math.round sees it.
				step = Math.round((pb.getMax() - progress) / 5);
			} else {
				step = 0;
			}

			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only width and height, without allocating pixels, so the sample
			// size can be chosen before the real decode.
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			if (f_mode == 0) {
				pb.setSecondaryProgress(progress + step);
			}
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			double IMAGE_MAX_SIZE = 150;
			if (f_mode == 1) {
				IMAGE_MAX_SIZE = width;
			}
			int scale = 1;
			if (f_mode == 0) {
				pb.setSecondaryProgress(progress + step * 2);
			}
			if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
				// Sample size is 2 to the power of the rounded log2 of longest side over limit,
				// e.g. a 1000 px side with limit 150 gives log2(6.67) ≈ 2.74, rounded to 3, so
				// every 8th pixel is kept.
				scale = (int) Math.pow(
						2,
						(int) Math.round(Math.log(IMAGE_MAX_SIZE
								/ (double) Math.max(o.outHeight, o.outWidth))
								/ Math.log(0.5)));
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// The second pass decodes the pixels at that sample size, so a large photo is never
			// held in memory at full resolution.
			o2.inSampleSize = scale;
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
			if (f_mode == 0) {
				pb.setSecondaryProgress(progress + step * 3);
			}

			// SCALE IMAGE
			Matrix m = new Matrix();
			float newW = 123;
			float newH = 92;
			if (f_mode == 1) {
				newW = width;
				newH = height;
			}

			// Stretches to the exact target size, so the aspect ratio is not kept. A file that is
			// no picture decodes to null and stays null.
			if (b != null) {
				// E.g. a 150 x 112 sample is scaled by 0.82 across and about 0.82 down to reach
				// 123 x 92.
				m.postScale(newW / b.getWidth(), newH / b.getHeight());

				b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m,
						true);
			}
		} catch (IOException e) {
		}
		if (f_mode == 0) {
			pb.setSecondaryProgress(progress + step * 4);
			progress++;
			pb.setProgress(progress);
		}
		return b;
	}

	/**
	 * One decoded thumbnail as handed from the loading task to the adapter; the bitmap is null
	 * when the file could not be decoded.
	 */
	private static class LoadedImage {
		Bitmap mBitmap;

		LoadedImage(Bitmap bitmap) {
			mBitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return mBitmap;
		}
	}

	/**
	 * Holds the thumbnails in the order they were loaded, and uses each item's index in photos as
	 * its position and id.
	 */
	public class GalleryAdapter extends BaseAdapter {
		private Context mContext;

		private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();

		public GalleryAdapter(Context c) {
			mContext = c;
		}

		public void addPhoto(LoadedImage photo) {
			photos.add(photo);
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// create a new ImageView for each item referenced by the Adapter
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// Recycled cells keep their size, stretch mode and padding, so only new cells set
			// them; each cell then shows the bitmap for its position.
			if (convertView == null) { // if it's not recycled, initialize some
										// attributes
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new GridView.LayoutParams(
						GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setPadding(2, 2, 2, 2);
			} else {
				imageView = (ImageView) convertView;
			}

			imageView.setImageBitmap(photos.get(position).getBitmap());
			return imageView;
		}

	}

	/**
	 * onPreExecute sizes and shows the loading bar on the UI thread, doInBackground decodes each
	 * file, and every published thumbnail is added to the grid back on the UI thread.
	 */
	class LoadImages extends AsyncTask<Object, LoadedImage, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			File dir = new File(Environment.getExternalStorageDirectory()
					+ "/AR Jets");

			// This listing only sizes the loading bar; the field is filled in doInBackground.
			File[] contents = dir.listFiles();
			if (contents != null) {
				if (contents.length > 0) {
					llprogress.setVisibility(View.VISIBLE);
					pb.setMax(contents.length);
					pb.setProgress(0);
					progress = 0;
				} else {
					Toast.makeText(Gallery.this, "You have no photos !!",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected Void doInBackground(Object... params) {

			File dir = new File(Environment.getExternalStorageDirectory()
					+ "/AR Jets");
			// Sets the field the click handlers read, so taps are matched against this listing.
			contents = dir.listFiles();
			if (contents != null) {
				for (int i = 0; i < contents.length; i++) {

					Bitmap b = decodeFile(contents[i], 0);
					// Published even when b is null, so each file still takes a grid position and
					// indexes stay in step with contents.
					publishProgress(new LoadedImage(b));
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(LoadedImage... value) {
			addImage(value);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			llprogress.setVisibility(View.GONE);
		}

	}

	/**
	 * Called from onProgressUpdate on the UI thread; the adapter is refreshed after each image, so
	 * thumbnails appear one by one.
	 */
	private void addImage(LoadedImage... value) {
		for (LoadedImage image : value) {
			gad.addPhoto(image);
			gad.notifyDataSetChanged();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		timer.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads only when the grid was bound and is still empty, so returning to the screen does
		// not add the pictures a second time. Posting to the grid runs the start on the UI thread
		// after onResume returns.
		if (gad != null && gad.isEmpty()) {
			gridview.post(new Runnable() {
				@Override
				public void run() {
					li = new LoadImages();
					li.execute();
				}
			});
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Because stop cancels and start restarts the full count, the ad shows only after 30 s of
		// uninterrupted visibility.
		timer.cancel();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			// Releases the banner before the activity goes away.
			adView.removeAllViews();
			adView.destroy();
		}
		System.gc();
		super.onDestroy();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key closes the gallery with a push animation.
			this.finish();
			System.gc();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.p_share:
			
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			// Sends the selected file as an image stream, with a subject and text for the
			// receiving app.
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(contents[pos]));
			shareIntent.putExtra(Intent.EXTRA_SUBJECT,
					"AR Jets: Battlefield Fighters");
			shareIntent.putExtra(Intent.EXTRA_TEXT,
					"I made this photo with Exampleworks' AR Jets!\nYou can download it for free here: \nhttps://play.google.com/store/apps/details?id=com.meltator.battlefieldfighters");
			shareIntent.setType("image/*");
			startActivity(Intent.createChooser(shareIntent,
					"Send photo to a friend:"));
			break;

		case R.id.p_fullscreen:
			// Shows the screen-sized image decoded on the last item tap; tapping that image hides
			// it again.
			p_PreviewMax.setVisibility(View.VISIBLE);
			break;
		case R.id.p_delete:
			new AlertDialog.Builder(this)
					.setTitle("Delete this photo?")
					.setMessage("Press OK to delete")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Once the file is gone, the folder is listed again and the
									// thumbnail at pos removed, so both lists shrink at the same
									// index.
									File f = new File(contents[pos].toString());
									if (f.delete() == true) {
										gcm.setVisibility(View.GONE);
										File dir = new File(
												Environment
														.getExternalStorageDirectory()
														+ "/AR Jets");
										contents = dir.listFiles();
										gad.photos.remove(pos);
										gad.notifyDataSetChanged();
										Toast.makeText(Gallery.this, "Done!",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(Gallery.this,
												"Fail to delete!",
												Toast.LENGTH_SHORT).show();
									}
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
			break;
		case R.id.photoPreviewMini:
			gcm.setVisibility(View.GONE);
			break;
		case R.id.photoPreviewMax:
			p_PreviewMax.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Shares a text message about the app through a chooser, with no photo attached.
	 */
	private void share() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
				"AR Jets: Battlefield Fighters");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		startActivity(Intent.createChooser(sharingIntent, "Share app via:"));
	}

	/**
	 * The dialog's message view exists only after show(), so the links in the about text are made
	 * clickable after that call.
	 */
	private void about() {
		AlertDialog d;
		d = new AlertDialog.Builder(this).setIcon(R.drawable.icon)
				.setTitle("AR Jets").setMessage(R.string.about).create();
		d.show();
		((TextView) d.findViewById(android.R.id.message))
				.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Each item has its own group and order value, so the menu shows them in the order they are
	 * added.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, DELETEALL, 0, "Delete all").setIcon(
				android.R.drawable.ic_menu_delete);
		menu.add(1, SHARE, 1, "Share app").setIcon(
				android.R.drawable.ic_menu_share);
		menu.add(2, MORE, 2, "More apps").setIcon(
				android.R.drawable.ic_menu_search);
		menu.add(3, ABOUT, 3, "About").setIcon(
				android.R.drawable.ic_menu_info_details);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case DELETEALL:
			new AlertDialog.Builder(this)
					.setTitle("All photos will be deleted!")
					.setMessage("Press OK to delete all")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Deletes each file of the last listing on the UI thread and
									// shows a toast with the path of each one that fails, then
									// empties the grid.
									if (contents != null) {
										gcm.setVisibility(View.GONE);
										p_PreviewMax.setVisibility(View.GONE);
										gloadinginfo.setText("Deleting:");
										pb.setMax(contents.length);
										pb.setProgress(0);
										llprogress.setVisibility(View.VISIBLE);
										for (int i = 0; i < contents.length; i++) {
											if (contents[i].delete() == true) {
												pb.setProgress(i);
											} else {
												Toast.makeText(
														Gallery.this,
														"Fail to delete:\n"
																+ contents[i]
																		.toString(),
														Toast.LENGTH_SHORT)
														.show();
											}
										}
										gad.photos.clear();
										gad.notifyDataSetChanged();
										llprogress.setVisibility(View.GONE);
										Toast.makeText(Gallery.this,
												"Gallery was cleaned!",
												Toast.LENGTH_SHORT).show();
									}
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
			break;

		case SHARE:
			share();
			break;
		case MORE:
			Intent more = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:%22Exampleworks%22"));
			try {
				startActivity(more);
			} catch (ActivityNotFoundException e) {
			}
			break;
		case ABOUT:
			about();
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Only the end of the count matters here, so onTick is left empty.
	 */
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
