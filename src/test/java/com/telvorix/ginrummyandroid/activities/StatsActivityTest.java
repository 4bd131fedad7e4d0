/*
 * Robolectric tests of the stats screen. Most tests seed stored games and hands with
 * AndroidDataTest.seed at one fixed instant, open stats from the main menu, click tabs or filters,
 * and read the figure TextViews through figures(), which polls until no figure still reads "...".
 * Other tests put data in through the game screen or the settings screen, then check stats or the
 * database. The menu field keeps the menu activity, so a later stats click starts from the same
 * menu.
 */
package com.telvorix.ginrummyandroid.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvorix.ginrummy.AppHarness;
import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.AndroidData;
import com.telvorix.ginrummyandroid.AndroidDataTest;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.GinRummyScore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

import static com.telvorix.ginrummyandroid.AndroidDataTest.DAY;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {

    /**
     * Five figures each (played, won, percent, high, average) for all games, then traditional,
     * simple and tournament. The expected strings therefore come in four groups of five.
     */
    private static final int[] GAMES = {R.id.textAllPlayedNumber, R.id.textAllWonNumber,
            R.id.textAllPercentNumber, R.id.textAllHighNumber, R.id.textAllAverageNumber,
            R.id.textTradPlayedNumber, R.id.textTradWonNumber, R.id.textTradPercentNumber,
            R.id.textTradHighNumber, R.id.textTradAverageNumber, R.id.textSimpPlayedNumber,
            R.id.textSimpWonNumber, R.id.textSimpPercentNumber, R.id.textSimpHighNumber,
            R.id.textSimpAverageNumber, R.id.textTourPlayedNumber, R.id.textTourWonNumber,
            R.id.textTourPercentNumber, R.id.textTourHighNumber, R.id.textTourAverageNumber};
    /**
     * Knocked, underknocked and gin counts for the player, then the same three for the opponent.
     */
    private static final int[] HANDS = {R.id.textPlayerKnockedNumber,
            R.id.textPlayerUnderknockedNumber, R.id.textPlayerGinNumber,
            R.id.textOpponentKnockedNumber, R.id.textOpponentUnderknockedNumber,
            R.id.textOpponentGinNumber};
    private static final int[] RATINGS = {R.id.textRatingCurrentNumber,
            R.id.textRatingAverageNumber, R.id.textRatingHighNumber, R.id.textRatingLowNumber};

    /**
     * Taken once per test, so the seeded games, the picked dates and the database count are all
     * measured from the same instant.
     */
    private final long now = System.currentTimeMillis();
    private GinRummyActivity menu;

    @After
    public void tearDown() throws Exception {
        AppHarness.reset();
    }

    private StatsActivity openStats() {
        menu = AppHarness.startMenu();
        return AppHarness.click(menu, R.id.btnStats, StatsActivity.class).get();
    }

    /** Clicks a view on the stats screen and returns the figures once every one has arrived. */
    private static String figures(Activity stats, int clicked, int... ids) {
        if (clicked != 0) stats.findViewById(clicked).performClick();
        final StringBuilder out = new StringBuilder();
        AppHarness.waitUntil(() -> {
            out.setLength(0);
            for (int id : ids)
                out.append(((TextView) stats.findViewById(id)).getText()).append(' ');
            return !out.toString().contains("...");
        }, 5000);
        return out.toString().trim();
    }

    @Test
    public void eachTabShowsFiguresOfStoredGamesAndHands() {
        AndroidDataTest.seed(AppHarness.app(), now);
        GameSettings.setPlayerRating(AppHarness.app(), 355);
        final StatsActivity stats = openStats();
        // The average is over all games: (150 + 90 + 210) / 3 = 150. Two wins out of three show as
        // 66%, so the percentage is not rounded up.
        assertEquals("3 2 66% 210 150 1 1 100% 150 150 1 0 0% 0 90 1 1 100% 210 210",
                figures(stats, 0, GAMES));
        // The hand counts 5 1 2 4 0 3 add up to 15. Each percent is its share of 15, cut down to a
        // whole number: 1/15 gives 6%, 4/15 gives 26%.
        assertEquals("33% 6% 13% 26% 0% 20%", figures(stats, R.id.btnHands, HANDS));
        // The current rating is the 355 set above. Average, high and low come from the seeded
        // ratings.
        assertEquals("355 323 340 310", figures(stats, R.id.btnRating, RATINGS));
        // Clicking btnStats returns to the games tab.
        assertEquals("3 2", figures(stats, R.id.btnStats, R.id.textAllPlayedNumber,
                R.id.textAllWonNumber));
    }

    @Test
    public void numberOrPercentButtonSwitchesTheHandsTab() {
        AndroidDataTest.seed(AppHarness.app(), now);
        final StatsActivity stats = openStats();
        figures(stats, R.id.btnHands, HANDS);
        // Each click flips the hands tab between counts and percentages, so two clicks bring back
        // the first view.
        assertEquals("5 1 2 4 0 3", figures(stats, R.id.btnNumberOrPercent, HANDS));
        assertEquals("33% 6% 13% 26% 0% 20%", figures(stats, R.id.btnNumberOrPercent, HANDS));
    }

    @Test
    public void dateButtonsAndOpponentSpinnerNarrowTheFigures() {
        AndroidDataTest.seed(AppHarness.app(), now);
        final StatsActivity stats = openStats();
        final int[] played = {R.id.textAllPlayedNumber, R.id.textAllWonNumber,
                R.id.textSimpPlayedNumber};
        assertEquals("3 2 1", figures(stats, 0, played));
        assertEquals("1 1 0", figures(stats, R.id.btnDateRange1, played));
        // These expected counts follow from the dates that seed gives each game relative to now.
        assertEquals("2 1 1", figures(stats, R.id.btnDateRange2, played));
        assertEquals("3 2 1", figures(stats, R.id.btnDateRangeAll, played));

        // Custom: start and end dates through two pickers; the start moves back one day.
        stats.findViewById(R.id.btnDateRangeCustom).performClick();
        pickDate(now - 25 * DAY);
        pickDate(now - 10 * DAY);
        // No click is needed here, because the second picker's positive button has already applied
        // the custom range.
        assertEquals("1 0 1", figures(stats, 0, played));
        // The range is kept for the next tab.
        assertEquals("1 0 1", figures(stats, R.id.btnStats, played));

        // Resets to the full date range, so the spinner alone narrows the figures below.
        figures(stats, R.id.btnDateRangeAll, played);
        final Spinner spinner = stats.findViewById(R.id.SpinnerOpponentsStats);
        // Seven entries, the first being the all-opponents label. Selecting position 0 restores
        // the unfiltered figures.
        assertEquals(7, spinner.getCount());
        assertEquals(stats.getString(R.string.all_opponents), spinner.getItemAtPosition(0));
        spinner.setSelection(2);
        assertEquals("1 0 1", figures(stats, 0, played));
        spinner.setSelection(1);
        assertEquals("2 2 0", figures(stats, 0, played));
        spinner.setSelection(0);
        assertEquals("3 2 1", figures(stats, 0, played));
    }

    /**
     * Fills whichever date dialog is showing now: the start picker on the first call, the end
     * picker on the second. Calendar.MONTH counts from 0, as updateDate expects. idle() lets the
     * next dialog or the refresh run before the next call.
     */
    private static void pickDate(long millis) {
        final Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        final DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
    }

    @Test
    public void withNoGamesEveryFigureIsZero() {
        final StatsActivity stats = openStats();
        assertEquals("0 0 0% 0 0 0 0 0% 0 0 0 0 0% 0 0 0 0 0% 0 0", figures(stats, 0, GAMES));
        // With no hands stored, every share still shows as 0%.
        assertEquals("0% 0% 0% 0% 0% 0%", figures(stats, R.id.btnHands, HANDS));
        assertEquals("0 0 0 0 0 0", figures(stats, R.id.btnNumberOrPercent, HANDS));
        // The current rating is the player's rating setting, which starts at 300.
        assertEquals("300 0 0 0", figures(stats, R.id.btnRating, RATINGS));
    }

    @Test
    public void aHandAndGameFinishedOnTheGameScreenShowInStats() {
        menu = AppHarness.startMenu();
        final GinRummyGameActivity screen = AppHarness.play(menu).get();
        final GinRummyGame game = AppHarness.game(screen);
        // Waits until the game has a stored id before the hand is edited and the events are fired.
        AppHarness.waitUntil(() -> game.getGameId() != 0, 5000);
        // Changes the live score object of the current hand, so the events below act on 30 points
        // and outcome 2.
        final GinRummyScore hand = game.getPlayerScores().get(game.getRoundIndex())
                .get(game.getHandIndex());
        hand.points = 30;
        hand.outcome = 2;
        screen.onGameEvent(7);
        screen.onGameEvent(8);
        final StatsActivity stats = AppHarness.click(menu, R.id.btnStats, StatsActivity.class).get();
        assertEquals("1 1 100% 1", figures(stats, 0, R.id.textAllPlayedNumber,
                R.id.textAllWonNumber, R.id.textAllPercentNumber, R.id.textTradPlayedNumber));
        figures(stats, R.id.btnHands, HANDS);
        // The single hand is counted under the player's knocked figure, the first entry in HANDS.
        assertEquals("1 0 0 0 0 0", figures(stats, R.id.btnNumberOrPercent, HANDS));
    }

    /**
     * Opens settings from a new menu and waits, so the preference list is built. It then clicks
     * the item whose Preference key matches and waits again, so the dialog it opens can be found.
     */
    private void openSettingsAndClick(String key) {
        menu = AppHarness.startMenu();
        final GameSettings settings = AppHarness.click(menu, R.id.btnOptions, GameSettings.class).get();
        AppHarness.idle();
        final ListView list = settings.getListView();
        final ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof Preference
                    && key.equals(((Preference) adapter.getItem(i)).getKey()))
                list.performItemClick(null, i, adapter.getItemId(i));
        AppHarness.idle();
    }

    @Test
    public void settingsResetStatsEmptiesThem() {
        AndroidDataTest.seed(AppHarness.app(), now);
        GameSettings.setPlayerRating(AppHarness.app(), 355);
        openSettingsAndClick("pref_resetstats");
        // Presses the confirming button of the reset dialog, named btnNegitive in the layout.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegitive).performClick();
        final AndroidData db = new AndroidData(AppHarness.app());
        db.open();
        // Polls the database count instead of asserting once, so the stats screen opens only after
        // the reset has reached the stored games.
        AppHarness.waitUntil(() -> db.countCompletedGames(0, now, -1) == 0, 5000);
        final StatsActivity stats = AppHarness.click(menu, R.id.btnStats, StatsActivity.class).get();
        assertEquals("0 0 0%", figures(stats, 0, R.id.textAllPlayedNumber,
                R.id.textAllWonNumber, R.id.textAllPercentNumber));
        assertEquals("0% 0% 0% 0% 0% 0%", figures(stats, R.id.btnHands, HANDS));
        // The rating goes back to 300 even though 355 was set before the reset.
        assertEquals("300 0 0 0", figures(stats, R.id.btnRating, RATINGS));
    }

    @Test
    public void aNameChangeIsWrittenToThePlayersRow() throws Exception {
        openSettingsAndClick("pref_username");
        final Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtPlayerName)).setText("Ann");
        dialog.findViewById(R.id.btnOkay).performClick();
        final AndroidData db = new AndroidData(AppHarness.app());
        db.open();
        // AndroidData's private database field is read by reflection, so the players table can be
        // queried directly.
        final Field field = AndroidData.class.getDeclaredField("database");
        field.setAccessible(true);
        final SQLiteDatabase sql = (SQLiteDatabase) field.get(db);
        AppHarness.waitUntil(() -> {
            // Try-with-resources closes the cursor on every poll.
            try (Cursor c = sql.rawQuery("select PlayerName from PlayerTable where PlayerID = 1", null)) {
                return c.moveToFirst() && "Ann".equals(c.getString(0));
            }
        }, 5000);
        // After the database row, the stored username setting must also read the new name.
        assertEquals("Ann", GameSettings.getUsername(AppHarness.app()));
    }
}
