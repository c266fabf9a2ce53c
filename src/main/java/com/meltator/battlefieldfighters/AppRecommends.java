/*
 * Decides on each launch whether to invite the user to view the publisher's other apps, and shows
 * that invitation. appLaunched stores the Context, loads counters from the package-named
 * preferences file, and counts the launch. It then applies the timing and answer checks, probes
 * the network off the UI thread, and shows the dialog on it. The keys carry their own prefix, so
 * this state can share the preferences file with other key sets without overwriting them. Here
 * mRatedCurrentVersion records a "Yes" to the invitation rather than a rating.
 */
package com.meltator.battlefieldfighters;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppRecommends {
    private final static boolean DEBUG = false;

    /**
     * One day since first use and three counted launches are needed; a "Later" answer holds the
     * invitation off for two days.
     */
    private final static int APDAYS_UNTIL_PROMPT = 1;
    private final static int APUSES_UNTIL_PROMPT = 3;
    private final static int APTIME_BEFORE_REMINDING = 2;

    /**
     * Keys written by saveSettings and read back by loadSettings; both must use the same names.
     */
    private final static String APPRECOMMENDS_FIRST_USE_DATE = "APPRECOMMENDS_FIRST_USE_DATE";
    private final static String APPRECOMMENDS_USE_COUNT = "APPRECOMMENDS_USE_COUNT";
    private final static String APPRECOMMENDS_CURRENT_VERSION = "APPRECOMMENDS_CURRENT_VERSION";
    private final static String APPRECOMMENDS_RATED_CURRENT_VERSION = "APPRECOMMENDS_RATED_CURRENT_VERSION";
    private final static String APPRECOMMENDS_DECLINED_TO_RATE = "APPRECOMMENDS_DECLINED_TO_RATE";
    private final static String APPRECOMMENDS_REMINDER_REQUEST_DATE = "APPRECOMMENDS_REMINDER_REQUEST_DATE";

    /**
     * Process-wide copies of the stored values, filled by loadSettings and persisted by
     * saveSettings after every change.
     */
    private static Context mContext;
    private static Date mFirstUseDate;
    private static int mUseCount;
    private static int mCurrentVersion;
    private static boolean mRatedCurrentVersion;
    private static boolean mDeclinedToRate;
    private static Date mReminderRequestDate;
    static SharedPreferences prefs;
    static SharedPreferences.Editor editor;

    public static void appLaunched(Context context) {

        // Needed by every method below to reach preferences and the package manager.
        mContext = context;
        loadSettings();
        // Counts this launch before checking, so the third launch of one version meets
        // APUSES_UNTIL_PROMPT. It also guarantees that mFirstUseDate is set.
        incrementUseCount();

        // The network probe only runs once the cheaper checks pass.
        // It runs off the UI thread, and the dialog is shown back on it.
        if (ratingConditionsHaveBeenMet()) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    return connectedToNetwork();
                }

                @Override
                protected void onPostExecute(Boolean connected) {
                    if (connected) {
                        showRatingAlert(mContext, editor);
                    }
                }
            }.execute();
        }
    }

    /**
     * Tracks launches per installed versionCode. A version change clears every answer, so the
     * invitation can appear again after an update. The result is saved before returning.
     */
    private static void incrementUseCount() {

        // Left at -1 if the lookup throws.
        int versionCode = -1;
        try {
            versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // A stored -1 from an earlier failed lookup is replaced without resetting. With no stored
        // key the field is 0, so a real versionCode takes the else branch and starts counting at
        // 1.
        if (mCurrentVersion == -1) {
            mCurrentVersion = versionCode;
        }

        if (mCurrentVersion == versionCode) {

            if (mFirstUseDate == null) {
                mFirstUseDate = new Date();
            }
            // The first-use date is kept for the whole life of one version.
            mUseCount++;
        } else {
            // The new version restarts all counters from now.
            mCurrentVersion = versionCode;
            mFirstUseDate = new Date();
            mUseCount = 1;
            mRatedCurrentVersion = false;
            mDeclinedToRate = false;
            mReminderRequestDate = null;
        }

        saveSettings();
    }

    /**
     * Blocking HTTP request, so appLaunched makes it off the UI thread; the connection closes once
     * answered. A status below 400 means connected, any exception means not.
     */
    private static boolean connectedToNetwork() {
        try {
            HttpClient httpclient = new DefaultHttpClient();

            HttpGet request = new HttpGet("http://www.google.com/");
            HttpResponse result = httpclient.execute(request);
            httpclient.getConnectionManager().shutdown();
            if (result.getStatusLine().getStatusCode() < 400)
                return true;
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Gates are evaluated in order and the first failure returns false. This needs mFirstUseDate
     * to be non-null, which incrementUseCount ensures.
     */
    private static boolean ratingConditionsHaveBeenMet() {

        long timeSinceFirstLaunch = new Date().getTime() - mFirstUseDate.getTime();

        // int arithmetic widened to long: one day is 86,400,000 ms.
        long timeUntilRate = 1000 * 60 * 60 * 24 * APDAYS_UNTIL_PROMPT;
        if (timeSinceFirstLaunch < timeUntilRate) {
            return false;
        }

        if (mUseCount < APUSES_UNTIL_PROMPT) {
            return false;
        }

        // A "Yes" or "No" answer silences the invitation until a version change resets both flags.
        if (mDeclinedToRate) {
            return false;
        }

        if (mRatedCurrentVersion) {
            return false;
        }

        // With APTIME_BEFORE_REMINDING at 2 the delay is 172,800,000 ms. For example, "Later" on
        // day 5 allows the invitation again from day 7.
        if (mReminderRequestDate != null) {
            long timeSinceReminderRequest = (new Date()).getTime() - mReminderRequestDate.getTime();
            long timeUntilReminder = 1000 * 60 * 60 * 24 * APTIME_BEFORE_REMINDING;
            if (timeSinceReminderRequest < timeUntilReminder) {
                return false;

            }
        }

        return true;
    }

    /**
     * Shows the three-button invitation and must run on the UI thread. Each button updates one
     * field, saves all state, and dismisses the dialog.
     */
    public static void showRatingAlert(Context mContext, SharedPreferences.Editor editor) {

        final AlertDialog rater = new AlertDialog.Builder(mContext).create();
        rater.setTitle("Do you want more ?!?");

        rater.setMessage("If you like AR Jets: Battlefield Fighters, check out our other apps!!\n\nAll apps are FREE !");

        rater.setIcon(R.drawable.icon);

        rater.setButton(DialogInterface.BUTTON_POSITIVE, "Yes!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Uses a market: search URI, which needs an app that handles that scheme.
                    // Without one, ActivityNotFoundException is caught, so the tap still records
                    // the answer below.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:%22ExamplePublisher%22")));
                } catch (ActivityNotFoundException e) {
                }
                // Marks the invitation as accepted whether or not the search opened.
                mRatedCurrentVersion = true;
                saveSettings();
                rater.dismiss();
            }
        });

        rater.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Records the refusal for this version only.
                mDeclinedToRate = true;
                saveSettings();
                rater.dismiss();
            }
        });

        rater.setButton(DialogInterface.BUTTON_NEUTRAL, "Later...", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts the two-day delay checked by ratingConditionsHaveBeenMet.
                mReminderRequestDate = new Date();
                saveSettings();
                rater.dismiss();
            }
        });

        rater.show();
    }

    /**
     * Restores state only when the first-use key is present, which is true after any saveSettings.
     * A stored -1 date leaves the field unchanged.
     */
    private static void loadSettings() {

        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        if (prefs.contains(APPRECOMMENDS_FIRST_USE_DATE)) {
            long dateValue;
            dateValue = prefs.getLong(APPRECOMMENDS_FIRST_USE_DATE, -1L);
            if (-1L != dateValue) {
                mFirstUseDate = new Date(dateValue);
            }
            dateValue = prefs.getLong(APPRECOMMENDS_REMINDER_REQUEST_DATE, -1L);
            if (-1L != dateValue) {
                mReminderRequestDate = new Date(dateValue);
            }

            mUseCount = prefs.getInt(APPRECOMMENDS_USE_COUNT, 0);
            // Missing key yields 0, so a first run goes through the reset branch in
            // incrementUseCount.
            mCurrentVersion = prefs.getInt(APPRECOMMENDS_CURRENT_VERSION, 0);
            mRatedCurrentVersion = prefs.getBoolean(APPRECOMMENDS_RATED_CURRENT_VERSION, false);
            mDeclinedToRate = prefs.getBoolean(APPRECOMMENDS_DECLINED_TO_RATE, false);
        }
    }

    /**
     * Persists every field in one synchronous commit, storing -1 for a null date so that
     * loadSettings can tell it apart.
     */
    private static void saveSettings() {

        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        long dateValue = -1;
        if (mFirstUseDate != null) {
            dateValue = mFirstUseDate.getTime();
        }
        editor.putLong(APPRECOMMENDS_FIRST_USE_DATE, dateValue);

        dateValue = -1;
        if (mReminderRequestDate != null) {
            dateValue = mReminderRequestDate.getTime();
        }
        editor.putLong(APPRECOMMENDS_REMINDER_REQUEST_DATE, dateValue);

        editor.putInt(APPRECOMMENDS_USE_COUNT, mUseCount);
        editor.putInt(APPRECOMMENDS_CURRENT_VERSION, mCurrentVersion);
        editor.putBoolean(APPRECOMMENDS_RATED_CURRENT_VERSION, mRatedCurrentVersion);
        editor.putBoolean(APPRECOMMENDS_DECLINED_TO_RATE, mDeclinedToRate);

        editor.commit();
    }
}
