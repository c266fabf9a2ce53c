/*
 * Builds the launcher as it would start on a device and walks its list through the adapter, not
 * the screen, so every row is built even if it would not fit. It is a printer, not a check:
 * nothing is asserted.
 */
package com.meltator.battlefieldfighters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on its host, Robolectric: the launcher activity that the manifest names. Prints
 * the air forces and aircraft that its list shows and saves a screenshot in target/launch.png.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent resolves to the activity that the manifest marks as launcher, and the
		// class is loaded by that name.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();

		ListView list = (ListView) activity.findViewById(R.id.lsComposer);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row. Its header is visible only
			// on the first row of each section.
			View row = list.getAdapter().getView(i, null, list);
			TextView header = (TextView) row.findViewById(R.id.header);
			if (header.getVisibility() == View.VISIBLE) {
				System.out.println(header.getText().toString().trim());
			}
			System.out.println("\t" + ((TextView) row.findViewById(R.id.lName)).getText() + " - "
					+ ((TextView) row.findViewById(R.id.lYear)).getText());
		}

		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory, which under Maven is the project, so
		// target already exists.
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/launch.png");
	}
}
