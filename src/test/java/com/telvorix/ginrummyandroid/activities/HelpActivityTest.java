/*
 * Drives the app from its main menu through AppHarness to the help screen, then opens each of the
 * three help pages from that one help activity and checks that each page shows its text resource.
 * It then clicks the AI match button, reads the intent that click started, and opens the game
 * screen from it to check the game it holds. After each test, tearDown resets the harness.
 */
package com.telvorix.ginrummyandroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvorix.ginrummy.AppHarness;
import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.GinRummyGame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The help menu opens its three pages and a match between two AIs.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @After
    public void tearDown() {
        AppHarness.reset();
    }

    /** All the text a screen shows. */
    private static String text(final View view) {
        // Walks the view tree depth first, so a screen whose TextViews read "A" then "B" yields
        // "A\nB\n". A TextView ends the walk for its branch, and a view that is neither a TextView
        // nor a group adds nothing.
        if (view instanceof TextView)
            return ((TextView) view).getText() + "\n";
        final StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all.append(text(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    private static void assertShows(final Activity page, final int textRes) {
        // Reads from the content root, so only the activity's own layout is searched. The whole
        // text is the failure message, which prints what the screen held.
        final String shown = text(page.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains(page.getString(textRes)));
    }

    @Test
    public void helpOpensItsPagesAndTheAiMatch() {
        // The same help activity is kept and used as the starting point for all three page clicks.
        final Activity help = AppHarness.click(AppHarness.startMenu(), R.id.btnHelp, HelpActivity.class).get();
        assertShows(AppHarness.click(help, R.id.btnHelpBasics, HelpBasics.class).get(),
                R.string.help_basics_text);
        assertShows(AppHarness.click(help, R.id.btnGameTypes, HelpGameTypes.class).get(),
                R.string.help_game_types_text);
        assertShows(AppHarness.click(help, R.id.btnHelpStrategies, HelpStrategies.class).get(),
                R.string.help_strategies_text);

        help.findViewById(R.id.btnAIMatch).performClick();
        // The match screen is not opened through click(). Its intent is taken from Robolectric's
        // record of started activities so that its target class can be checked before openGame
        // builds the activity.
        final Intent match = shadowOf(help).getNextStartedActivity();
        assertEquals(GinRummyGameActivity.class.getName(), match.getComponent().getClassName());
        final GinRummyGame game = AppHarness.game(AppHarness.openGame(match).get());
        assertTrue(game.isLocalMode());
        assertEquals(3, game.getMatchType());
    }
}
