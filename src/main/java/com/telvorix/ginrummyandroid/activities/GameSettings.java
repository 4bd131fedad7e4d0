/*
 * Serves two roles: a preference screen activity, and a set of static getters and setters over the
 * app's default SharedPreferences that other screens use to read and write game settings, ratings,
 * stats ranges and the chosen opponent. The screen loads its preferences from XML. It sends clicks
 * on the username, reset-stats, rate and privacy entries to dialogs, background tasks or external
 * intents. It also keeps a banner area that appears only once in-app billing reports whether ads
 * were removed. Name changes and stats resets go to the AndroidData database on AsyncTasks, while
 * plain settings are written with apply().
 */
package com.telvorix.ginrummyandroid.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.telvorix.ads.banners.BannerManager;
import com.telvorix.androidgamesdk.activities.ConfigHolder;
import com.telvorix.androidgamesdk.activities.CustomDialog;
import com.telvorix.androidgamesdk.activities.GameApp;
import com.telvorix.androidgamesdk.activities.GameConfig;
import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.AndroidData;
import com.telvorix.ginrummyandroid.analytics.Analytics;
import com.telvorix.ginrummyandroid.iab.IabUtils;
import com.telvorix.ginrummyandroid.iab.InAppBilling;
import com.telvorix.ginrummyandroid.views.AdContainerLayout;

import org.koin.java.KoinJavaComponent;

public class GameSettings extends PreferenceActivity implements Preference.OnPreferenceClickListener, InAppBilling.Listener {

    /**
     * Billing service from the Koin container; it stays null unless ads are enabled in the game
     * config.
     */
    private InAppBilling billing;
    private AdContainerLayout adContainer;

    /**
     * Writes the name to preferences at once and also starts a background database update; when
     * that update returns a non-null name, the preference is overwritten with it.
     */
    public static void saveUsername(final String name, final Context context) {
        // UpdateNameTask is a non-static inner class, so a GameSettings instance is needed to
        // create it from this static method.
        new GameSettings().updateName(name, context);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_username", name).apply();
    }

    private void updateName(final String name, final Context context) {
        UpdateNameTask updateNameTask = new UpdateNameTask();
        updateNameTask.setContext(context);
        updateNameTask.execute(name);
    }

    public static boolean isDeadwoodEnabled(final Context context) {
        return (PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_deadwood", true));
    }

    /**
     * Single overall player rating, kept apart from the per-name ratings written by
     * setPlayerRatingFor.
     */
    public static final void setPlayerRating(final Context context, final int rating) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("pref_playerrating", rating).apply();
    }

    public static boolean isErrorReportingEnabled(final Context context) {
        return (PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_errorreporting", false));
    }

    public static int getMatchType(final Context context) {
        // The match type is kept as a string, so it is parsed here; a stored value that is not a
        // whole number makes parseInt throw NumberFormatException.
        return (Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_matchtype", "0")));
    }

    public static final int getOpponent(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_opponent", 0);
    }

    public static int getPlayerRating(final Context context) {
        // Both this getter and getPlayerRatingFor default to 300 when nothing has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_playerrating", 300);
    }

    public static boolean isSoundEnabled(final Context context) {
        return (PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_sound", true));
    }

    public static String getUsername(final Context context) {
        return (PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_username", "Player"));
    }

    public static final boolean areRatingsSet(final Context context) {
        // Flag that the main screen sets after it first initialises the AI opponents' settings.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_ratingsset_", false);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The findPreference calls below need each listed key to exist in the settings XML; a
        // missing key returns null and the listener call then throws.
        addPreferencesFromResource(R.xml.settings);
        setContentView(R.layout.game_settings);
        findPreference("pref_username").setOnPreferenceClickListener(this);
        findPreference("pref_resetstats").setOnPreferenceClickListener(this);
        findPreference("pref_rateus").setOnPreferenceClickListener(this);
        findPreference("pref_errorreporting").setOnPreferenceClickListener(this);
        findPreference("privacy").setOnPreferenceClickListener(this);
        adContainer = findViewById(R.id.adContainer);
        // Stays hidden until billing calls back. onAdsNotRemoved then shows a banner and
        // onAdsRemoved removes the container.
        adContainer.setVisibility(View.INVISIBLE);
        // billing stays null when ads are disabled, and that null is what onAdsNotRemoved
        // passes on.
        if (ConfigHolder.getConfig().isAdsEnabled()) {
            billing = KoinJavaComponent.get(InAppBilling.class);
            billing.setListener(this);
        }
        KoinJavaComponent.get(Analytics.class).logSettingsOpen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner listener held by the ad container when the screen is torn down.
        if (adContainer != null) {
            adContainer.removeBannerListener();
        }
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // Each handled key returns true after its action; any other key, including
        // pref_errorreporting, falls through to return false, so the click counts as not handled
        // here.
        final String prefKey = preference.getKey();
        if (prefKey.equals("pref_username")) {
            final CustomDialog dialog = new CustomDialog(this,
                    R.style.CustomDialog, R.layout.enter_name_dialog);
            ((EditText) dialog.findViewById(R.id.edtPlayerName)).setText(getUsername(this.getApplicationContext()));
            dialog.setButton(R.id.btnOkay, null, new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final EditText editText = dialog
                            .findViewById(R.id.edtPlayerName);
                    if (editText != null) {
                        // Saves with the application context, which the background name task keeps
                        // until it finishes.
                        saveUsername(editText.getText().toString(), GameSettings.this
                                .getApplicationContext());
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (prefKey.equals("pref_resetstats")) {
            final CustomDialog dialog = new CustomDialog(this,
                    R.style.CustomDialog, R.layout.confirm_reset_dialog);
            // The btnNegitive button is the one that clears stats: it closes the dialog and then
            // wipes saved games on a background task, while btnPositive only closes the dialog.
            dialog.setButton(R.id.btnNegitive, null, new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.cancel();
                    new ResetStatsTask().execute();
                }
            });
            dialog.setButton(R.id.btnPositive, null, new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.cancel();
                }
            });
            dialog.show();
        } else if (prefKey.equals("pref_rateus")) {
            try {
                // The package name is appended directly onto the store URL, so the configured URL
                // must end where the package id goes.
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getGameConfig(this)
                        .getStoreUrl() + GameApp.packageName));
                // NO_HISTORY keeps the store screen out of the back stack once the user leaves it,
                // and NEW_DOCUMENT opens it as its own recents entry.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                // If no app can open the link, the exception is caught and the click still returns
                // true with nothing shown.
                startActivity(intent);
            } catch (ActivityNotFoundException e) {

            }
        } else if (prefKey.equals("privacy")) {
            // The privacy link comes from a string resource and opens the same way; it is silently
            // ignored when no app can handle it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) getText(R.string.privacy_url)));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {

            }
        } else {
            return (false);
        }
        return (true);
    }

    /**
     * The key carries the player name: name "AI1" gives "pref_playerrating_AI1", read back by
     * getPlayerRatingFor.
     */
    public final static void setPlayerRatingFor(final Context context, final String
            playerName, final int rating) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("pref_playerrating" + "_" + playerName, rating).apply();
    }

    /**
     * Stored as a string like the match type and parsed the same way; it defaults to 750.
     */
    public final static int getDiscardDelay(final Context context) {
        return (Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_discarddelay", "750")));
    }

    public final static void setStatsDateRange(final Context context, final int range) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("pref_statsdaterange", range).apply();
    }

    /**
     * Read back by GinRummyAIChooser, which listens for this key to refresh its display.
     */
    public static final void setOpponent(final Context context, final int opponent) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("pref_opponent", opponent).apply();

    }

    @Override
    public void onAdsNotRemoved() {
        if (adContainer != null) {
            // BannerManager is fetched from the Koin container on each call rather than held in a
            // field.
            final BannerManager bannerManager = KoinJavaComponent.get(BannerManager.class);
            adContainer.showBanner(bannerManager, billing);
        }
    }

    @Override
    public void onAdsRemoved() {
        if (adContainer != null) {
            // GONE, unlike the INVISIBLE set in onCreate, also frees the space the container took
            // in the layout.
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(InAppBilling.ErrorType errorType) {
        // Billing errors are shown to the user through IabUtils, with this activity as the host.
        IabUtils.showError(this, errorType);
    }

    public static boolean isAvatarEnabled(final Context context) {
        return (PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_avatar", true));
    }

    public static final void setHighQuality(final Context context, final boolean highQuality) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_highquality", highQuality).apply();
    }

    public static final void setRatingsSet(final Context context, final boolean set) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_ratingsset_", set).apply();
    }

    public static final int getPlayerRatingFor(final Context context, final String playerName) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("pref_playerrating" + "_" + playerName, 300);
    }

    /**
     * Takes an int default but stores a long; a default of 0 becomes 0L when no start time is
     * saved.
     */
    public static long getStatsStartTime(final Context context, final int defaultTime) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("pref_statsstarttime", (long) defaultTime);
    }

    public static final void setStatsStartTime(final Context context, final long statsStartTime) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("pref_statsstarttime", statsStartTime).apply();
    }

    /**
     * Returns the stored flag, or defaultQuality when none is saved; the main screen passes false.
     */
    public static final boolean isHighQuality(final Context context, final boolean defaultQuality) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_highquality", defaultQuality);
    }

    public static final void setStatsEndTime(final Context context, final long statsEndTime) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("pref_statsendtime", statsEndTime).apply();
    }

    public static final int getStatsDateRange(final Context context, final int defaultRange) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("pref_statsdaterange", defaultRange);
    }

    /**
     * Requires the application object to be a GameApp, because the cast throws ClassCastException
     * otherwise.
     */
    protected static GameConfig getGameConfig(final Context context) {
        return ((GameApp) context.getApplicationContext()).getGameConfig();
    }

    public static final long getStatsEndTime(final Context context, final long defaultTime) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("pref_statsendtime", defaultTime);
    }

    /**
     * The generic setters write any key with apply(), so the change is visible in memory at once
     * and written to disk asynchronously.
     */
    public static void setIntPreference(final Context context, final String key, final int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(key, value).apply();
    }

    /**
     * Lets callers read any int setting by key. The two list-backed keys go to their
     * string-parsing getters and ignore defaultValue, so asking for pref_discarddelay with a
     * default of 0 still returns 750 when it is unset.
     */
    public static int getIntPreference(final Context context, final String key,
                                       final int defaultValue) {
        // these two settings are stored as strings
        if (key.equals("pref_matchtype")) {
            return getMatchType(context);
        } else if (key.equals("pref_discarddelay")) {
            return getDiscardDelay(context);
        }
        // For other keys, a value stored under a non-int type makes getInt throw
        // ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(key, defaultValue);
    }

    public static void setBooleanPreference(final Context context, final String key,
                                            final boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(key, value).apply();
    }

    public static String getStringPreference(final Context context, final String key,
                                             final String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(key, defaultValue);
    }

    public static boolean getBooleanPreference(final Context context, final String key,
                                               final boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(key, defaultValue);
    }

    /**
     * Registers on the default preferences; callers must unregister the same listener themselves,
     * as GinRummyAIChooser does in onDestroy.
     */
    public static void registerPreferenceListener(final Context context, final
        SharedPreferences.OnSharedPreferenceChangeListener listener) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Writes a new player name into the AndroidData database off the main thread and copies the
     * database's result back into preferences. setContext must be called before execute, since
     * doInBackground opens the database with that context.
     */
    private final class UpdateNameTask extends AsyncTask<String, Void, String> {

        private Context context;

        @Override
        protected void onPostExecute(final String name) {
            if (name != null) {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("pref_username", name).apply();
            }
            // Drops the context once the task is done, so the finished task holds no reference to
            // it.
            context = null;
            super.onPostExecute(name);
        }

        @Override
        protected String doInBackground(final String... names) {
            final AndroidData db = new AndroidData(context);
            String retName;
            // A database that fails to open gives null. A null input name also forces null, even
            // after setPlayerName has run, so onPostExecute then leaves the preference alone.
            if (db.open()) {
                retName = db.setPlayerName(names[0]);
                db.close();
            } else {
                retName = null;
            }
            if (names[0] == null) {
                retName = null;
            }
            return (retName);
        }

        public void setContext(final Context context) {
            this.context = context;
        }
    }

    /**
     * Clears the game records in the database on a background thread, using the enclosing activity
     * as the database context; it returns nothing and has no post-execute step.
     */
    private final class ResetStatsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(final Void... nothing) {
            final AndroidData db = new AndroidData(GameSettings.this);
            db.open();
            db.resetGames();
            db.close();
            return (null);
        }
    }
}
