/*
 * Drives the settings screen the way a user would. Before each test the main menu is started and
 * its options button opens the settings; tests then tap preference rows by key and answer the
 * dialogs those rows open. Results are checked where the rest of the app reads them: in a game
 * started afterwards from the menu, in the stored name and rating, in the game database, and in
 * the intents the screen starts. AppHarness.reset runs after each test, so no test inherits
 * another's state.
 */
package com.telvorix.ginrummyandroid.activities;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telvorix.ginrummy.AppHarness;
import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.AndroidData;
import com.telvorix.ginrummyandroid.AndroidDataTest;
import com.telvorix.ginrummyandroid.GinRummyGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen, opened from the main menu, and what its preferences change.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSettingsTest {

    /**
     * Both are set afresh before each test. The menu is kept so that a test can also start a game
     * from it once the settings are changed.
     */
    private GinRummyActivity menu;
    private GameSettings settings;

    @Before
    public void setUp() throws Exception {
        // The settings' database tasks run as soon as they are started, so the test sees their end.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        menu = AppHarness.startMenu();
        // AppHarness.click presses the menu's options button and yields the settings screen it
        // started; most tests then work through tap().
        settings = AppHarness.click(menu, R.id.btnOptions, GameSettings.class).get();
    }

    @After
    public void tearDown() {
        AppHarness.reset();
    }

    /** Taps the preference's row in the settings list. */
    private void tap(final String key) {
        final ListView list = settings.getListView();
        final ListAdapter rows = list.getAdapter();
        // Walks the list adapter's rows, reading each as a Preference, and clicks the first row
        // whose key matches. The view argument can be null because the click is routed by position
        // and item id. AppHarness.idle then lets the click handler, and any dialog it opens, run
        // before the caller looks. An unknown key fails the test rather than passing silently.
        for (int i = 0; i < rows.getCount(); i++) {
            if (key.equals(((Preference) rows.getItem(i)).getKey())) {
                list.performItemClick(null, i, rows.getItemId(i));
                AppHarness.idle();
                return;
            }
        }
        fail("no row " + key);
    }

    @Test
    public void settingsOpenWithEveryPreferenceAndTheBanner() {
        // The key is passed as the assertion message, so a missing preference is named in the
        // failure.
        for (String key : new String[]{"pref_username", "pref_matchtype", "pref_passing",
                "pref_autosort", "pref_discarddelay", "pref_sound", "pref_deadwood", "pref_avatar",
                "pref_highquality", "pref_resetstats", "pref_rateus", "pref_errorreporting",
                "privacy"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        // Ads are not removed (no purchase), so the banner is shown.
        AppHarness.idle();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.adContainer).getVisibility());
    }

    @Test
    public void soundMatchTypeAndPassingChangeTheGame() throws Exception {
        // One tap each leaves sound off and passing on, as asserted below. The match type row
        // opens a list dialog, and its second item (index 1) sets match type 1, which the scoring
        // test treats as points only.
        tap("pref_sound");
        tap("pref_passing");
        tap("pref_matchtype");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The game comes from a screen started after the taps, so it reflects what the settings
        // stored.
        final GinRummyGame game = AppHarness.game(AppHarness.play(menu).get());
        assertFalse(game.getSoundManager().isEnabled());
        assertEquals(1, game.getMatchType());
        // Read by the game's touch handling only, which has no getter.
        final Field passing = GinRummyGame.class.getDeclaredField("passingAllowed");
        // setAccessible lets the reflective read get past the field's declared access.
        passing.setAccessible(true);
        assertTrue(passing.getBoolean(game));
    }

    @Test
    public void nameDialogRenamesThePlayer() {
        tap("pref_username");
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final EditText name = dialog.findViewById(R.id.edtPlayerName);
        // The dialog opens holding the current name, which here is the default.
        assertEquals("Player", name.getText().toString());
        name.setText("Zoe");
        dialog.findViewById(R.id.btnOkay).performClick();
        AppHarness.idle();
        assertFalse(dialog.isShowing());
        assertEquals("Zoe", GameSettings.getUsername(settings));
        // The new name must also reach the player's row in the app's database. That database is
        // opened read-only at the path the app uses, and try-with-resources closes the cursor and
        // then the database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(settings.getDatabasePath("gamedata.db")
                .getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT PlayerName FROM PlayerTable WHERE PlayerID = 1", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Zoe", c.getString(0));
        }
    }

    @Test
    public void resetAsksThenEmptiesTheStatistics() {
        // A separate data handle records one completed game and stores a rating of 450, so the
        // reset has something to clear.
        final AndroidData db = new AndroidData(settings);
        db.open();
        db.updateGame(db.insertGame(), 0, "Player", "Don", 100, 50, 1, 450, 1000, 1L);
        GameSettings.setPlayerRating(settings, 450);

        tap("pref_resetstats");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button closes the dialog and leaves the completed game and the 450 rating
        // as they were.
        dialog.findViewById(R.id.btnPositive).performClick();
        AppHarness.idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, db.countCompletedGames(0, Long.MAX_VALUE, -1));
        assertEquals(450, GameSettings.getPlayerRating(settings));

        tap("pref_resetstats");
        dialog = ShadowDialog.getLatestDialog();
        // The button with id btnNegitive is the one that clears. Afterwards no completed games
        // remain over the whole time range, and the rating falls to 300, the value a new player
        // starts with in the menu tests.
        dialog.findViewById(R.id.btnNegitive).performClick();
        AppHarness.idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, db.countCompletedGames(0, Long.MAX_VALUE, -1));
        assertEquals(300, GameSettings.getPlayerRating(settings));
        db.close();
    }

    @Test
    public void rateUsAndPrivacyStartTheirIntents() {
        tap("pref_rateus");
        // getNextStartedActivity takes the oldest started intent off the queue, so each check sees
        // only the intent its own tap started.
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The store link is built from the app's own package name.
        assertEquals("market://details?id=" + settings.getPackageName(), started.getDataString());
        tap("privacy");
        started = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(settings.getString(R.string.privacy_url), started.getDataString());
    }
}
