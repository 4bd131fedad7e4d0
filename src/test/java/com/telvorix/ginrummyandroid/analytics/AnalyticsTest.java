/*
 * Checks which analytics events the app logs, and when. It reads the events FirebaseAnalytics
 * records through getLoggedEvents. The first test walks menu, settings, one hand and one game and
 * checks each event's parameters. The second test checks that crash reporting and event logging
 * start only once the error-reporting preference is on and the app starts again.
 */
package com.telvorix.ginrummyandroid.analytics;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telvorix.ginrummy.AppHarness;
import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.activities.GameSettings;
import com.telvorix.ginrummyandroid.activities.GinRummyActivity;
import com.telvorix.ginrummyandroid.activities.TrackingReporter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextExtKt;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.fabric.sdk.android.Fabric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * AppHarness.reset runs after every test, so the logged events and app state of one test do
     * not carry into the next.
     */
    @After
    public void tearDown() {
        AppHarness.reset();
    }

    private static List<Pair<String, Bundle>> events() {
        return FirebaseAnalytics.getInstance(AppHarness.app()).getLoggedEvents();
    }

    private static List<Bundle> logged(final String event) {
        final List<Bundle> found = new ArrayList<>();
        // Loops over a copy, so it never walks the live view of the record while the game may
        // still be adding events during waitUntil polling.
        for (Pair<String, Bundle> logged : new ArrayList<>(events()))
            if (logged.first.equals(event))
                found.add(logged.second);
        return found;
    }

    private static void assertGameParams(final Bundle params, final GinRummyGame game) {
        // Every game event must name the opponent actually in play and carry the fixed game_type
        // "traditional".
        assertEquals(game.getActiveOpponent().getName(), params.getString("opponent"));
        assertEquals("traditional", params.getString("game_type"));
    }

    @Test
    public void settingsHandsAndGamesLogTheirEvents() {
        final GinRummyActivity menu = AppHarness.startMenu();
        AppHarness.click(menu, R.id.btnOptions, GameSettings.class);
        assertEquals(1, logged("settings_open").size());
        // Opening settings logs its event with no parameter Bundle at all.
        assertNull(logged("settings_open").get(0));

        final GinRummyGame game = AppHarness.game(AppHarness.play(menu).get());
        // The end-of-hand dialog's OK.
        game.queueAction(1018);
        // Both events must appear within the 5000 limit passed to waitUntil, otherwise the test
        // fails.
        AppHarness.waitUntil(() -> !logged("new_hand").isEmpty() && !logged("end_hand").isEmpty(), 5000);
        assertGameParams(logged("new_hand").get(0), game);
        final Bundle endHand = logged("end_hand").get(0);
        assertGameParams(endHand, game);
        // The elapsed time is sent as a string; a non-numeric value would make parseLong throw,
        // and a negative one fails the check.
        assertTrue(Long.parseLong(endHand.getString("time")) >= 0);
        // The end-of-game dialog's new game button.
        game.queueAction(1014);
        AppHarness.waitUntil(() -> !logged("end_game").isEmpty(), 5000);
        final Bundle endGame = logged("end_game").get(0);
        assertGameParams(endGame, game);
        assertTrue(Long.parseLong(endGame.getString("time")) >= 0);
    }

    @Test
    public void crashReportingAndAnalyticsFollowTheErrorReportingSetting() throws Exception {
        // Fabric's private static "singleton" field is cleared by reflection, so a Fabric start
        // left over from an earlier test does not count here.
        final Field started = Fabric.class.getDeclaredField("singleton");
        started.setAccessible(true);
        started.set(null, null);
        // Off until the player turns it on.
        AppHarness.startMenu();
        assertFalse(Fabric.isInitialized());
        // With reporting off, logEvent must drop the event rather than record it.
        TrackingReporter.getInstance().logEvent("dropped");
        assertTrue(logged("dropped").isEmpty());

        // The player turns it on; it holds from the app's next start.
        PreferenceManager.getDefaultSharedPreferences(AppHarness.app()).edit()
                .putBoolean("pref_errorreporting", true).commit();
        // Koin's global context is stopped first, because Koin refuses a second start while one is
        // running; only then can onCreate run again as a fresh app start.
        GlobalContextExtKt.stopKoin();
        AppHarness.app().onCreate();
        assertTrue(Fabric.isInitialized());
        TrackingReporter.getInstance().logEvent("reported");
        assertEquals(1, logged("reported").size());
    }
}
