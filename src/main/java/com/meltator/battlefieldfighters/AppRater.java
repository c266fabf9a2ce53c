/*
 * Decides on each app launch whether to ask the user to rate the app, and shows that prompt.
 * appLaunched must be called first because it stores the Context that the other methods use to
 * reach preferences and the package manager. It then loads the persisted counters, updates them
 * for this launch, and checks the timing and answer rules. Only if those pass does it probe the
 * network in the background and show the dialog. All state sits in static fields that mirror keys
 * in a private preferences file named after the package, and each change is written back through
 * saveSettings.
 */
package com.meltator.battlefieldfighters;

import android.app.AlertDialog;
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

public class AppRater {
    private final static boolean DEBUG = false;

    /**
     * Thresholds read by ratingConditionsHaveBeenMet: at least one day since first use, at least
     * two counted launches, and one more day of delay after a "Later" answer.
     */
    private final static int DAYS_UNTIL_PROMPT = 1;
    private final static int USES_UNTIL_PROMPT = 2;
    private final static int TIME_BEFORE_REMINDING = 1;

    /**
     * Preference keys; loadSettings reads and saveSettings writes the same names, so renaming one
     * loses the value stored under the old name.
     */
    private final static String APPIRATER_FIRST_USE_DATE = "APPIRATER_FIRST_USE_DATE";
    private final static String APPIRATER_USE_COUNT = "APPIRATER_USE_COUNT";
    private final static String APPIRATER_CURRENT_VERSION = "APPIRATER_CURRENT_VERSION";
    private final static String APPIRATER_RATED_CURRENT_VERSION = "APPIRATER_RATED_CURRENT_VERSION";
    private final static String APPIRATER_DECLINED_TO_RATE = "APPIRATER_DECLINED_TO_RATE";
    private final static String APPIRATER_REMINDER_REQUEST_DATE = "APPIRATER_REMINDER_REQUEST_DATE";

    /**
     * Process-wide state, filled from preferences by loadSettings and written back by saveSettings
     * after each change.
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

        // Must be set before the calls below, which all dereference it.
        mContext = context;
        loadSettings();
        // Runs before the check so this launch is counted: on the second launch of one version
        // mUseCount reaches 2 and meets USES_UNTIL_PROMPT. It also makes sure mFirstUseDate is
        // non-null before ratingConditionsHaveBeenMet reads it.
        incrementUseCount();

        // The network probe is second, so it only runs when every other condition already holds.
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
     * Counts launches per app version and persists the result. When the installed versionCode
     * differs from the stored one, all tracking resets, so a new version can be prompted again
     * even after a rating or a refusal.
     */
    private static void incrementUseCount() {

        // Stays -1 if the package lookup throws, and that value then takes part in the comparisons
        // below.
        int versionCode = -1;
        try {
            versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // A stored version of -1, recorded after a failed lookup, is replaced by the current code
        // without resetting the counters. On a first run with no stored key, mCurrentVersion is 0,
        // which differs from a real versionCode, so the else branch starts tracking with a count
        // of 1.
        if (mCurrentVersion == -1) {
            mCurrentVersion = versionCode;
        }

        if (mCurrentVersion == versionCode) {

            if (mFirstUseDate == null) {
                mFirstUseDate = new Date();
            }
            // Same version: keep the original first-use date and add one launch.
            mUseCount++;
        } else {
            // New version: start over as if first launched now, clearing any rated, declined or
            // reminder answer.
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
     * answered. Any status below 400 counts as connected; any exception, including no network,
     * returns false.
     */
    private static boolean connectedToNetwork() {
        try {
            HttpClient httpclient = new DefaultHttpClient();

            HttpGet request = new HttpGet("http://www.google.com/");
            HttpResponse result = httpclient.execute(request);
            // Releases the client's connections; the status is then read from the response object
            // already returned.
            httpclient.getConnectionManager().shutdown();
            if (result.getStatusLine().getStatusCode() < 400)
                return true;
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks run in order and the first one that fails returns false, so true means every rule
     * holds. Requires a non-null mFirstUseDate.
     */
    private static boolean ratingConditionsHaveBeenMet() {

        long timeSinceFirstLaunch = new Date().getTime() - mFirstUseDate.getTime();

        // The product is computed in int and then widened: one day is 86,400,000 ms, and the int
        // stays in range up to 24 days.
        long timeUntilRate = 1000 * 60 * 60 * 24 * DAYS_UNTIL_PROMPT;
        if (timeSinceFirstLaunch < timeUntilRate) {
            return false;
        }

        if (mUseCount < USES_UNTIL_PROMPT) {
            return false;
        }

        // Either answer blocks the prompt for this version until incrementUseCount sees a new
        // versionCode and clears it.
        if (mDeclinedToRate) {
            return false;
        }

        if (mRatedCurrentVersion) {
            return false;
        }

        // A "Later" answer delays the prompt by TIME_BEFORE_REMINDING days from the moment it was
        // given. For example, "Later" tapped on day 3 makes the prompt possible again from day 4.
        if (mReminderRequestDate != null) {
            long timeSinceReminderRequest = (new Date()).getTime() - mReminderRequestDate.getTime();
            long timeUntilReminder = 1000 * 60 * 60 * 24 * TIME_BEFORE_REMINDING;
            if (timeSinceReminderRequest < timeUntilReminder) {
                return false;

            }
        }

        return true;
    }

    /**
     * Builds and shows the three-button prompt. It must run on the UI thread, which is why
     * appLaunched calls it from onPostExecute. Each button sets one field, persists it with
     * saveSettings, then dismisses the dialog.
     */
    public static void showRatingAlert(Context mContext, SharedPreferences.Editor editor) {

        final AlertDialog rater = new AlertDialog.Builder(mContext).create();
        rater.setTitle("Do you like it?");

        rater.setMessage("If you like AR Jets: Battlefield Fighters, please take a moment to rate it.\n\nThanks for your support!");

        rater.setIcon(R.drawable.icon);

        rater.setButton(DialogInterface.BUTTON_POSITIVE, "Ok!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the store page for this package and marks the version as rated at once.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
                mRatedCurrentVersion = true;
                saveSettings();
                rater.dismiss();
            }
        });

        rater.setButton(DialogInterface.BUTTON_NEGATIVE, "No.", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Blocks the prompt only until the next version change.
                mDeclinedToRate = true;
                saveSettings();
                rater.dismiss();
            }
        });

        rater.setButton(DialogInterface.BUTTON_NEUTRAL, "Later...", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts the delay that ratingConditionsHaveBeenMet measures.
                mReminderRequestDate = new Date();
                saveSettings();
                rater.dismiss();
            }
        });

        rater.show();
    }

    /**
     * Reads stored state only if the first-use key exists, and saveSettings always writes that
     * key. The -1 defaults match the value saveSettings writes for a null date; reading -1 leaves
     * the date field as it was instead of setting it to null.
     */
    private static void loadSettings() {

        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        if (prefs.contains(APPIRATER_FIRST_USE_DATE)) {
            long dateValue;
            dateValue = prefs.getLong(APPIRATER_FIRST_USE_DATE, -1L);
            if (-1L != dateValue) {
                mFirstUseDate = new Date(dateValue);
            }
            dateValue = prefs.getLong(APPIRATER_REMINDER_REQUEST_DATE, -1L);
            if (-1L != dateValue) {
                mReminderRequestDate = new Date(dateValue);
            }

            mUseCount = prefs.getInt(APPIRATER_USE_COUNT, 0);
            // Defaults to 0, not -1, when the key is missing.
            mCurrentVersion = prefs.getInt(APPIRATER_CURRENT_VERSION, 0);
            mRatedCurrentVersion = prefs.getBoolean(APPIRATER_RATED_CURRENT_VERSION, false);
            mDeclinedToRate = prefs.getBoolean(APPIRATER_DECLINED_TO_RATE, false);
        }
    }

    /**
     * Writes all six fields in one commit, turning null dates into -1. commit writes synchronously
     * on the calling thread.
     */
    private static void saveSettings() {

        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        long dateValue = -1;
        if (mFirstUseDate != null) {
            dateValue = mFirstUseDate.getTime();
        }
        editor.putLong(APPIRATER_FIRST_USE_DATE, dateValue);

        dateValue = -1;
        if (mReminderRequestDate != null) {
            dateValue = mReminderRequestDate.getTime();
        }
        editor.putLong(APPIRATER_REMINDER_REQUEST_DATE, dateValue);

        editor.putInt(APPIRATER_USE_COUNT, mUseCount);
        editor.putInt(APPIRATER_CURRENT_VERSION, mCurrentVersion);
        editor.putBoolean(APPIRATER_RATED_CURRENT_VERSION, mRatedCurrentVersion);
        editor.putBoolean(APPIRATER_DECLINED_TO_RATE, mDeclinedToRate);

        editor.commit();
    }
}
