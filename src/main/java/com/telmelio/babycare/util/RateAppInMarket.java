/*
 * Keeps its state in its own preferences file: a launch counter, the time of the first counted
 * launch and a flag that ends all prompting. app_launched must run once per launch; it bumps the
 * counter and shows the dialog when both limits are met. The editor it opens is handed to the
 * dialog, whose buttons later write their choice through it.
 */
package com.telmelio.babycare.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.telmelio.babycareplus.R;

/**
 * Counts the launches of the main screen and, once the app has been used for a few days and
 * launches, asks once whether the user wants to rate it in the market. "Later" starts the
 * count again, "No, thanks" and "Rate" stop asking.
 */
public class RateAppInMarket {

    private final static String PREFS_NAME = "rate_app_in_market";
    private final static String DONT_SHOW_AGAIN = "dont_show_again";
    private final static String LAUNCH_COUNT = "launch_count";
    private final static String DATE_FIRST_LAUNCH = "date_first_launch";

    /**
     * Both limits must be met: e.g. seven launches within two days give no prompt until a launch
     * on or after day three.
     */
    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        // Once set, the method returns before counting, so the counter stops too.
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();

        // Incremented before the check below, so the seventh call itself can prompt.
        long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        editor.putLong(LAUNCH_COUNT, launchCount);

        long dateFirstLaunch = prefs.getLong(DATE_FIRST_LAUNCH, 0);
        // 0 means no first launch is stored yet; the first call stamps the current time.
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong(DATE_FIRST_LAUNCH, dateFirstLaunch);
        }

        // 24L keeps the product in long arithmetic: 3 days is 259,200,000 ms. Until a button is
        // tapped, every later launch meets this again and shows the dialog again.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis()
                >= dateFirstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            // show() returns at once; the button handlers run later and commit through this same
            // editor.
            showRateDialog(context, editor);
        }
        // Writes the counter and first-launch time synchronously, before any button can be tapped.
        editor.commit();
    }

    private static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_app_title)
                .setMessage(R.string.rate_app_message)
                .setPositiveButton(R.string.rate_app_rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        editor.putBoolean(DONT_SHOW_AGAIN, true);
                        editor.commit();
                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (ActivityNotFoundException e) {
                            // Without an app for the market link the flag is already committed, so
                            // the prompt still stops.
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(R.string.rate_app_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Resets both counter and start time, so another seven launches and three
                        // days must pass.
                        editor.putLong(LAUNCH_COUNT, 0);
                        editor.putLong(DATE_FIRST_LAUNCH, System.currentTimeMillis());
                        editor.commit();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.rate_app_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        editor.putBoolean(DONT_SHOW_AGAIN, true);
                        editor.commit();
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
