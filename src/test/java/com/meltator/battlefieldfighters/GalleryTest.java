/*
 * Checks the photo grid of Gallery, which shows the files of the AR Jets folder on external
 * storage. The tests write files there first and then make AsyncTask work run inline. Each test
 * then builds the screen, runs the looper once and drives the grid, its menus and dialogs. Native
 * graphics make the written JPEGs real images.
 */
package com.meltator.battlefieldfighters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

	/**
	 * Presses OK on the latest dialog, then runs the looper so the result shows.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		FighterListTest.idle(0);
	}

	/**
	 * Two written JPEGs give two cells. A tap on the first cell shows the context menu, and delete
	 * plus OK leaves one file and one cell and hides the menu. Options item 0, once confirmed,
	 * removes the rest.
	 */
	@Test
	public void photosShowAsThumbnailsToShareAndDelete() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "AR Jets");
		folder.mkdirs();
		for (String name : new String[] {"1.jpg", "2.jpg"}) {
			try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
				Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
			}
		}
		// With Runnable::run, background work runs on the calling thread, and its result reaches
		// the UI only through idle(0).
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
		FighterListTest.idle(0);
		GridView grid = (GridView) gallery.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());

		View menu = gallery.findViewById(R.id.galleryContextMenu);
		shadowOf(grid).performItemClick(0);
		assertEquals(View.VISIBLE, menu.getVisibility());
		ShadowActivity screen = shadowOf(gallery);
		gallery.findViewById(R.id.p_share).performClick();
		Intent share = screen.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The first cell must be the first file that listFiles gives.
		assertEquals(Uri.fromFile(folder.listFiles()[0]), share.getParcelableExtra(Intent.EXTRA_STREAM));

		gallery.findViewById(R.id.p_delete).performClick();
		confirm();
		assertEquals("Done!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, folder.list().length);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(View.GONE, menu.getVisibility());

		screen.clickMenuItem(0);
		confirm();
		assertEquals(0, folder.list().length);
		assertEquals(0, grid.getAdapter().getCount());

		String[] started = {Intent.ACTION_CHOOSER, Intent.ACTION_VIEW};
		for (int item = 1; item <= 2; item++) {
			screen.clickMenuItem(item);
			assertEquals(started[item - 1], screen.getNextStartedActivity().getAction());
		}
		screen.clickMenuItem(3);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/**
	 * A file that cannot be decoded still counts as a cell.
	 */
	@Test
	public void aFileThatIsNoPictureTakesAnEmptyPlace() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "AR Jets");
		folder.mkdirs();
		Files.write(new File(folder, "notes.txt").toPath(), "no picture".getBytes());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
		FighterListTest.idle(0);
		assertEquals(1, ((GridView) gallery.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	@Test
	public void aFolderThatCannotBeMadeIsToldAndTheScreenStays() throws Exception {
		// A path below a regular file can never become a folder, so making the photo folder fails.
		File notAFolder = File.createTempFile("storage", null);
		ShadowEnvironment.setExternalStorageDirectory(new File(notAFolder, "card").toPath());
		Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
		assertEquals("No SD-card mounted", ShadowToast.getTextOfLatestToast());
		assertFalse(gallery.isFinishing());
	}
}
