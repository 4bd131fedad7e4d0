/*
 * Plays Gin Rummy on the game screen by dragging cards between the game's holders, and checks
 * scores, outcomes, dialogs, ratings, saving, refused moves, the AI match and a sound. Card names
 * become bitmap ids through ids and turn back through cardName; find, idsIn and points read the
 * holders at the indices OPEN to PLAYER. Each drag first waits in settle until no card moves, and
 * drawAndKnock then waits on game modes in order: 5 before drawing, 6 before dropping, 9 once the
 * hand is scored. Each screen a test opens goes into SCREENS, so tearDown can close those still
 * alive before the harness is reset.
 */
package com.telvorix.ginrummyandroid;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvorix.androidgamesdk.AndroidCard;
import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.androidgamesdk.AndroidGameObjectHolder;
import com.telvorix.androidgamesdk.activities.CustomDialog;
import com.telvorix.ginrummy.AppHarness;
import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.activities.GinRummyActivity;
import com.telvorix.ginrummyandroid.activities.GinRummyGameActivity;
import com.telvorix.ginrummyandroid.activities.HelpActivity;
import com.telvorix.ginrummyandroid.views.EndOfGameBonusDialog;
import com.telvorix.ginrummyandroid.views.EndOfGameDialog;
import com.telvorix.ginrummyandroid.views.EndOfHandDialog;
import com.telvorix.ginrummyandroid.views.EndOfTournamentRematchDialog;
import com.telvorix.ginrummyandroid.views.EndOfTournamentRoundDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.HashSet;
import java.util.Set;

import static com.telvorix.ginrummy.AppHarness.app;
import static com.telvorix.ginrummy.AppHarness.game;
import static com.telvorix.ginrummy.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game played from the app's start by touches on the game view. Where a hand needs known
 * cards, the test leaves the screen while the game deals and stacks the deck through the game's own
 * holders (AppHarness.stackDeal): each hand gets ten, the 21st card goes to the side on turn. The
 * opponent level is set to 100, the think time 0.
 */
@RunWith(RobolectricTestRunner.class)
public class GinRummyGameTest {

    /**
     * Three melds in nine cards: a club run, a set of fours and a spade run; the trailing space
     * lets a tenth card be appended directly.
     */
    private static final String MELDS = "Ac 2c 3c 4h 4d 4s 7s 8s 9s ";
    /** Ten cards without a meld, 97 points; with 8h as the 21st card any discard leaves over 94. */
    private static final String HIGH = "Th Jh Td Jd Qs Ks Qc Kc 9c 8d";
    /**
     * Indices into getObjectHolders; the deal test below reads six holders, so index 5 also exists
     * without a name here.
     */
    private static final int OPEN = 0, STOCK = 1, DISCARD = 2, OPPONENT = 3, PLAYER = 4;

    /** Screens opened by the test; their game threads stop when they pause. */
    private static final java.util.List<ActivityController<GinRummyGameActivity>> SCREENS = new java.util.ArrayList<>();

    @After
    public void tearDown() {
        // Tests that already destroyed their screen are skipped, so no controller is taken down
        // twice.
        for (final ActivityController<GinRummyGameActivity> screen : SCREENS)
            if (!screen.get().isDestroyed())
                screen.pause().stop().destroy();
        SCREENS.clear();
        AppHarness.reset();
    }

    /** Card ids from "Ac 2c Td": rank A23456789TJQK, suit cdhs. */
    static int[] ids(final String cards) {
        // trim drops a trailing space such as MELDS's, and splitting on " +" tolerates runs of
        // spaces.
        final String[] names = cards.trim().split(" +");
        final int[] ids = new int[names.length];
        for (int i = 0; i < names.length; i++)
            ids[i] = "cdhs".indexOf(names[i].charAt(1)) * 13 + "A23456789TJQK".indexOf(names[i].charAt(0));
        return ids;
    }

    static AndroidGameObjectHolder holder(final GinRummyGame game, final int index) {
        return game.getObjectHolders().get(index);
    }

    /**
     * Returns the first object whose bitmap id matches; failing with the card and holder named
     * makes a mistaken deal easy to spot.
     */
    static AndroidCard find(final GinRummyGame game, final int holder, final String card) {
        for (final AndroidGameObject o : holder(game, holder).objects)
            if (o.getBitmapId() == ids(card)[0])
                return (AndroidCard) o;
        throw new AssertionError(card + " not in holder " + holder);
    }

    static Set<Integer> idsIn(final GinRummyGame game, final int holder) {
        final Set<Integer> ids = new HashSet<>();
        for (final AndroidGameObject o : holder(game, holder).objects)
            ids.add(o.getBitmapId());
        return ids;
    }

    /** Deadwood points of cards without melds: ranks over 10 count 10. */
    static int points(final GinRummyGame game, final int holder) {
        int sum = 0;
        for (final int id : idsIn(game, holder))
            sum += Math.min(id % 13 + 1, 10);
        return sum;
    }

    static int elo(final int rating, final int other, final int score) {
        // Elo with factor 32, where the expected score is 1 / (1 + 10^((other − rating) / 400)).
        // For elo(300, 1200, 1), 10^2.25 ≈ 177.8 gives an expectation of about 0.0056, and 300 +
        // 32 × 0.9944 rounds to 332.
        return (int) Math.round(rating + 32 * (score - 1 / (1 + Math.pow(10, (other - rating) / 400.0))));
    }

    static void prefs(final String matchType, final int opponent) {
        // commit writes synchronously, so the screen started next already reads the match type and
        // opponent.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("pref_matchtype", matchType)
                .putInt("pref_opponent", opponent).commit();
    }

    /** Waits until no card moves any more. */
    static void settle(final GinRummyGame game) {
        // Every object of every holder must have zero velocity; the limit passed to waitUntil is
        // 5000.
        waitUntil(() -> {
            for (final AndroidGameObjectHolder h : game.getObjectHolders())
                for (final AndroidGameObject o : h.objects)
                    if (o.getVelocityX() != 0 || o.getVelocityY() != 0)
                        return false;
            return true;
        }, 5000);
    }

    /** Drags a card of the player's hand so that it is dropped on the pile. */
    static void dropOn(final ActivityController<GinRummyGameActivity> screen, final String card, final int pile) {
        final GinRummyGame game = game(screen.get());
        settle(game);
        final AndroidGameObject c = find(game, PLAYER, card);
        final AndroidGameObjectHolder hand = holder(game, PLAYER), target = holder(game, pile);
        // A point of the card that no later card of the fan covers.
        for (float f = .5f; f > 0; f -= .05f) {
            final int x = (int) (c.bounds.left + c.bounds.width() * f), y = (int) c.bounds.centerY();
            if (hand.findObjectAt(x, y) == c) {
                AppHarness.drag(AppHarness.gameView(screen.get()), x, y,
                        target.x + target.getWidth() / 2f, target.y + target.getHeight() * 1.5f);
                return;
            }
        }
        throw new AssertionError(card + " is covered");
    }

    /** Drags the top card of the stock or the discard pile into the player's hand. */
    static void drawFrom(final ActivityController<GinRummyGameActivity> screen, final int pile) {
        final GinRummyGame game = game(screen.get());
        settle(game);
        final AndroidGameObjectHolder source = holder(game, pile);
        // The top card is the last object of the holder's list.
        final AndroidGameObject top = source.objects.get(source.objects.size() - 1);
        // The drop point is the hand's sixth card, so the hand must hold at least six.
        final AndroidGameObject middle = holder(game, PLAYER).objects.get(5);
        AppHarness.drag(AppHarness.gameView(screen.get()), top.bounds.centerX(), top.bounds.centerY(),
                middle.bounds.centerX(), middle.bounds.centerY());
    }

    /** Draws from the pile and knocks (drops the card on the open pile); the hand ends. */
    static void drawAndKnock(final ActivityController<GinRummyGameActivity> screen, final int pile,
                             final String card) {
        final GinRummyGame game = game(screen.get());
        waitUntil(() -> game.getMode() == 5, 5000);
        drawFrom(screen, pile);
        waitUntil(() -> game.getMode() == 6, 5000);
        dropOn(screen, card, OPEN);
        waitUntil(() -> game.getMode() == 9, 5000);
    }

    static void stack(final ActivityController<GinRummyGameActivity> screen, final String player,
                      final String opponent, final String stock) {
        // The opponent level is set before the deal is stacked.
        AppHarness.awayAndBack(screen, g -> {
            g.setOpponentLevel(100);
            AppHarness.stackDeal(g, ids(player), ids(opponent), ids(stock));
        });
    }

    static ActivityController<GinRummyGameActivity> stackedGame(final String player,
                                                                final String opponent, final String stock) {
        // Registered at once, so tearDown still closes the screen when a later step fails.
        final ActivityController<GinRummyGameActivity> screen = AppHarness.play(AppHarness.startMenu());
        SCREENS.add(screen);
        stack(screen, player, opponent, stock);
        return screen;
    }

    static String text(final Dialog dialog, final int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void click(final Dialog dialog, final int id) {
        dialog.findViewById(id).performClick();
        AppHarness.idle();
    }

    static boolean laidOff(final AndroidCard card) throws Exception {
        // laidOff is a private field, read by reflection; getDeclaredField throws if AndroidCard
        // has no field of that name.
        final Field f = AndroidCard.class.getDeclaredField("laidOff");
        f.setAccessible(true);
        return f.getBoolean(card);
    }

    @Test
    public void aHandAgainstEachAiEndsScoredAndShown() throws Exception {
        // {player's ten, opponent's ten, stock top (the opponent's 21st card first)}
        final String o70 = "5h 6h 7h Th Jh Td Jd Qs Ks Qc", layoff = "5h 6h 7h 6s Kh Td Jd Qs Js Tc";
        // Gin: Ts, drawn after the opponent's Kc, extends the spade run and Kd is discarded, 25 +
        // the opponent's 70 = 95. Undercut: Kd is drawn and knocked, leaving 5d, while the
        // opponent melds all but Ad, so 5 − 1 + 25 = 29.
        final String[][] deals = {
                {MELDS + "Kd", o70, "Kc Ts"},                                   // gin: 25 + 70
                {MELDS + "5d", "5h 6h 7h 8d 8h 8c Jc Qc Kc Ad", "Kh Kd"},   // undercut: 5 - 1 + 25
                {MELDS + "2d", o70, "Kc 9d"},                                   // knock on 10: 70 - 10
                {MELDS + "2d", layoff, "Qc Kd"},                                // 6s laid off: 60 - 2
                {MELDS + "Kd", o70, "Kc Ts"},
                {MELDS + "2d", o70, "Kc 9d"}};
        final String[] names = {"Don", "Aiden", "Yancy", "Mercedes", "Carter", "Finn"};
        // Worked for each deal in the comments above: gin 95, undercut 29, knock on ten 60,
        // lay-off 58.
        final int[] points = {95, 29, 60, 58, 95, 60};
        // Outcome codes as the dialog text below shows them: 1 gin, 2 a knock won, 3 an undercut.
        final int[] outcomes = {1, 3, 2, 2, 1, 2};
        for (int ai = 0; ai < 6; ai++) {
            // Deleting the save makes the new screen deal a new game instead of restoring one.
            app().deleteFile("savedgingame");  // a new game, not the last one continued
            prefs("0", ai);
            final ActivityController<GinRummyGameActivity> screen = stackedGame(deals[ai][0], deals[ai][1], deals[ai][2]);
            final GinRummyGame game = game(screen.get());
            final String name = names[ai];
            assertEquals(name, game.getActiveOpponent().getName());
            // The knock on 10 takes the opponent's (ten-valued) discard and knocks with 2d.
            final boolean onTen = deals[ai][2].endsWith("9d");
            drawAndKnock(screen, onTen ? DISCARD : STOCK, onTen ? "2d" : "Kd");
            final boolean undercut = outcomes[ai] == 3;
            // The undercut's points are recorded on the opponent's side; the first list's first
            // entry is the hand just played.
            final GinRummyScore score = (undercut ? game.getOpponentScores() : game.getPlayerScores()).get(0).get(0);
            assertEquals(name, points[ai], score.points);
            assertEquals(name, outcomes[ai], score.outcome);
            // Only the hand's winner scores; the other side stays at 0.
            assertEquals(name, undercut ? 0 : points[ai], game.getPlayerMatchScore());
            assertEquals(name, undercut ? points[ai] : 0, game.getOpponentMatchScore());

            EndOfHandDialog dialog = AppHarness.waitForDialog(EndOfHandDialog.class, 5000);
            assertEquals(name, undercut ? name + " undercut Player!" : outcomes[ai] == 1 ? "Player got gin!"
                    : "Player knocked and won the hand.", text(dialog, R.id.txtHandResult));
            assertEquals(name, Integer.toString(game.getPlayerMatchScore()), text(dialog, R.id.playertotal));
            assertEquals(name, Integer.toString(game.getOpponentMatchScore()), text(dialog, R.id.opponenttotal));
            if (ai == 3) {
                assertTrue(text(dialog, R.id.txtHandScoreData).startsWith("Mercedes laid off 6 points."));
                // Examine: the hands show their melds, and the 6s the opponent laid off on 7s 8s 9s.
                click(dialog, R.id.btnExamineHand);
                // Mode 12 together with the visible exit button marks the examine view as ready.
                waitUntil(() -> game.getMode() == 12
                        && screen.get().findViewById(R.id.exitExamButton).getVisibility() == View.VISIBLE, 5000);
                for (final String c : MELDS.trim().split(" "))
                    assertTrue(c, find(game, PLAYER, c).getGroup() != 0);
                // 2d belongs to no meld, so its group is 0.
                assertEquals(0, find(game, PLAYER, "2d").getGroup());
                for (final String c : new String[]{"5h", "6h", "7h"})
                    assertTrue(c, find(game, OPPONENT, c).getGroup() != 0);
                // The laid-off 6s has no group in the opponent's own hand but carries the laidOff
                // flag; Td has neither.
                assertEquals(0, find(game, OPPONENT, "6s").getGroup());
                assertTrue(laidOff(find(game, OPPONENT, "6s")));
                assertFalse(laidOff(find(game, OPPONENT, "Td")));
                screen.get().findViewById(R.id.exitExamButton).performClick();
                dialog = AppHarness.waitForDialog(EndOfHandDialog.class, 5000);
            }
            // OK deals the next hand.
            click(dialog, R.id.btnOK);
            // Hand index 1 in mode 8 with cards in the player's holder means the next deal has
            // begun.
            waitUntil(() -> game.getHandIndex() == 1 && game.getMode() == 8 && holder(game, PLAYER).size() > 0, 5000);
            assertEquals(2, game.getPlayerScores().get(0).size());
            // Each opponent gets a screen of its own, so this one is closed before the next pass
            // of the loop.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void traditionalGameReaches100WithBonusesRatingsAndANewGame() {
        prefs("0", 1);
        // Hand 1: Aiden gins on his 21st card (Kd goes), 25 + the player's 5.
        final ActivityController<GinRummyGameActivity> screen =
                stackedGame(MELDS + "5d", "5h 6h 7h 8h Ts Th Td Jc Qc Kc", "Kd");
        final GinRummyGame game = game(screen.get());
        waitUntil(() -> game.getMode() == 9, 5000);
        assertEquals(30, game.getOpponentMatchScore());
        assertEquals(1, game.getOpponentScores().get(0).get(0).outcome);
        click(AppHarness.waitForDialog(EndOfHandDialog.class, 5000), R.id.btnOK);
        waitUntil(() -> game.getMode() == 8, 5000);
        // Hand 2: the player draws Ts and gins, 25 + the opponent's deadwood: over 100.
        stack(screen, MELDS + "Kd", HIGH, "8h Ts");
        final GinRummyGame game2 = game(screen.get());  // the game came back from the service
        drawAndKnock(screen, STOCK, "Kd");
        // The opponent holds HIGH plus 8h minus one discard, so gin is 25 plus more than 94.
        final int gin = 25 + points(game2, OPPONENT);
        assertEquals(gin, game2.getPlayerMatchScore());
        // 100 for the game, 25 a hand won; no shutout.
        assertEquals(gin + 100 + 25, game2.getPlayerTotal());
        assertEquals(30 + 25, game2.getOpponentTotal());
        final EndOfGameBonusDialog end = AppHarness.waitForDialog(EndOfGameBonusDialog.class, 5000);
        assertEquals(Integer.toString(gin + 125), text(end, R.id.playertotal));
        assertEquals("55", text(end, R.id.opponenttotal));
        assertEquals("100", text(end, R.id.txtPlayerGameBonus));
        assertEquals("0", text(end, R.id.txtOpponentGameBonus));
        assertEquals("25", text(end, R.id.txtOpponentBoxBonus));
        assertEquals("0", text(end, R.id.txtPlayerShutoutBonus));
        // elo(300, 1200, 1) = 332 and elo(1200, 300, 0) = 1168.
        assertEquals(elo(300, 1200, 1), game2.getPlayerRating());
        assertEquals(elo(1200, 300, 0), game2.getActiveOpponent().getRating());
        // New game: a fresh game is dealt on the same screen.
        click(end, R.id.btnNewGame);
        // The new game is a new object, so the wait compares references and then looks for a fresh
        // deal in mode 8.
        waitUntil(() -> game(screen.get()) != game2 && game(screen.get()).getMode() == 8, 5000);
        assertEquals(0, game(screen.get()).getPlayerMatchScore());
        // The rating won in the finished game carries over.
        assertEquals(elo(300, 1200, 1), game(screen.get()).getPlayerRating());
    }

    @Test
    public void simpleGameReaches100AndGoesHome() {
        prefs("1", 1);
        final ActivityController<GinRummyGameActivity> screen = stackedGame(MELDS + "Kd", HIGH, "8h Ts");
        final GinRummyGame game = game(screen.get());
        drawAndKnock(screen, STOCK, "Kd");
        final int gin = 25 + points(game, OPPONENT);
        // The simple match counts the points alone.
        assertEquals(gin, game.getPlayerTotal());
        assertEquals(0, game.getOpponentTotal());
        final EndOfGameDialog end = AppHarness.waitForDialog(EndOfGameDialog.class, 5000);
        // The exact class is checked, so a subclass of EndOfGameDialog would fail here.
        assertSame(EndOfGameDialog.class, end.getClass());
        assertEquals("You beat Aiden!", text(end, R.id.txtGameOutcome));
        assertEquals(Integer.toString(gin), text(end, R.id.playertotal));
        // The ratings are persisted in default preferences, the opponent's under a key ending in
        // the name.
        assertEquals(elo(300, 1200, 1), PreferenceManager.getDefaultSharedPreferences(app()).getInt("pref_playerrating", 0));
        assertEquals(elo(1200, 300, 0), PreferenceManager.getDefaultSharedPreferences(app()).getInt("pref_playerrating_Aiden", 0));
        click(end, R.id.btnHome);
        waitUntil(() -> screen.get().isFinishing(), 5000);
    }

    @Test
    public void tournamentLossOffersARematchAndAWinTheNextOpponent() {
        prefs("2", 4);
        // Round 1 against the first rung, Don: he gins on Kd, 25 + the player's 97.
        final ActivityController<GinRummyGameActivity> screen =
                stackedGame(HIGH, "Ah 2h 3h 4h 5s 6s 7s 9d 9h 9s", "Kd");
        final GinRummyGame game = game(screen.get());
        assertEquals("Don", game.getActiveOpponent().getName());
        final EndOfTournamentRematchDialog lost = AppHarness.waitForDialog(EndOfTournamentRematchDialog.class, 5000);
        assertEquals(122, game.getOpponentMatchScore());
        assertEquals("Don beat you.", text(lost, R.id.txtGameOutcome));
        // elo(300, 1000, 0) = 299.
        assertEquals(elo(300, 1000, 0), game.getPlayerRating());
        click(lost, R.id.btnRematch);
        waitUntil(() -> game.getRoundIndex() == 1 && game.getMode() == 8, 5000);
        assertEquals(0, game.getOpponentMatchScore());
        // The rematch: the player gins over 100 and goes on to the next rung, Aiden.
        stack(screen, MELDS + "Kd", HIGH, "8h Ts");
        final GinRummyGame game2 = game(screen.get());
        drawAndKnock(screen, STOCK, "Kd");
        final EndOfTournamentRoundDialog won = AppHarness.waitForDialog(EndOfTournamentRoundDialog.class, 5000);
        assertEquals("You beat Don!", text(won, R.id.txtWinInfo));
        // Don rose to elo(1000, 300, 1) = 1001, and winning against him takes the player from 299
        // to 330.
        assertEquals(elo(elo(300, 1000, 0), elo(1000, 300, 1), 1), game2.getPlayerRating());
        click(won, R.id.btnOK);
        waitUntil(() -> game2.getRoundIndex() == 2 && game2.getMode() == 8, 5000);
        // The second rung plays at difficulty 1.
        assertEquals(1, game2.getDifficulty());
        assertEquals("Aiden", game2.getActiveOpponent().getName());
        assertEquals(0, game2.getPlayerMatchScore());
    }

    @Test
    public void knockOver10AndPassingBackAreRefused() {
        // The player's hand melds all but 7s, 8s, 5d and 6d: 7 + 8 + 5 + 6 = 26 deadwood.
        final ActivityController<GinRummyGameActivity> screen =
                stackedGame("Ac 2c 3c 4h 4d 4s 7s 8s 5d 6d", "5h 6h 7h Th Jh Td Jd Qs Ks Qc", "Kc");
        final GinRummyGame game = game(screen.get());
        waitUntil(() -> game.getMode() == 5, 5000);
        // The discard pile holds only the opponent's discard at this point, so the first id is the
        // card about to be taken.
        final String taken = cardName(idsIn(game, DISCARD).iterator().next());
        drawFrom(screen, DISCARD);
        waitUntil(() -> game.getMode() == 6, 5000);
        // The card just taken from the discard pile can't go straight back.
        dropOn(screen, taken, DISCARD);
        waitUntil(() -> app().getString(R.string.no_passing_discard).equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The refused drop leaves all eleven cards in the hand.
        assertEquals(11, holder(game, PLAYER).size());
        // A knock leaving 26 deadwood: the card comes back and the player still discards.
        dropOn(screen, taken, OPEN);
        waitUntil(() -> app().getString(R.string.knock_less_10).equals(ShadowToast.getTextOfLatestToast()), 5000);
        waitUntil(() -> game.getMode() == 6, 5000);
        // The refused knock leaves the open pile empty and the match score unchanged.
        assertEquals(0, holder(game, OPEN).size());
        assertEquals(11, holder(game, PLAYER).size());
        assertEquals(0, game.getPlayerMatchScore());
        // A plain discard ends the turn; the opponent plays and it is the player's turn again.
        dropOn(screen, "8s", DISCARD);
        // Mode 11 while the opponent plays, then 5 when the player is to draw again.
        waitUntil(() -> game.getMode() == 11, 5000);
        waitUntil(() -> game.getMode() == 5, 5000);
        assertEquals(10, holder(game, OPPONENT).size());
        assertEquals(10, holder(game, PLAYER).size());
    }

    @Test
    public void leavingAndComingBackRestoresTheGameAndNewGameStartsAFreshOne() {
        ActivityController<GinRummyGameActivity> screen = AppHarness.play(AppHarness.startMenu());
        SCREENS.add(screen);
        final GinRummyGame game = game(screen.get());
        // The deal: ten each, the 21st to the opponent, who discards; 52 different cards.
        waitUntil(() -> game.getMode() == 5, 15000);
        assertEquals(10, holder(game, PLAYER).size());
        assertEquals(10, holder(game, OPPONENT).size());
        assertEquals(1, holder(game, DISCARD).size());
        // 52 cards minus 21 dealt: 31 remain in the stock.
        assertEquals(31, holder(game, STOCK).size());
        final Set<Integer> all = new HashSet<>();
        // 52 distinct ids across all six holders show that no card is duplicated or lost.
        for (int h = 0; h < 6; h++)
            all.addAll(idsIn(game, h));
        assertEquals(52, all.size());
        drawFrom(screen, STOCK);
        waitUntil(() -> game.getMode() == 6, 5000);
        final Set<Integer> player = idsIn(game, PLAYER), opponent = idsIn(game, OPPONENT);
        // Destroying the screen writes savedgingame.
        screen.pause().stop().destroy();
        assertTrue(new File(app().getFilesDir(), "savedgingame").exists());

        // Back from the menu: a new service reads the saved game.
        screen = AppHarness.play(AppHarness.startMenu());
        SCREENS.add(screen);
        final GinRummyGame restored = game(screen.get());
        assertNotSame(game, restored);
        // Mode 6 is restored: the player still has a card to discard.
        assertEquals(6, restored.getMode());
        assertEquals(player, idsIn(restored, PLAYER));
        assertEquals(opponent, idsIn(restored, OPPONENT));
        assertEquals("Don", restored.getActiveOpponent().getName());
        click(AppHarness.waitForDialog(CustomDialog.class, 5000), R.id.btnNegitive);  // continue
        // The restored game is a new object, so the opponent level set by stacking no longer
        // applies and is set again.
        restored.setOpponentLevel(100);
        // Any card of the hand will do; the set's iteration order decides which one.
        final int discarded = player.iterator().next();
        dropOn(screen, cardName(discarded), DISCARD);
        waitUntil(() -> restored.getMode() == 5, 5000);  // the restored opponent played
        final AndroidGameObjectHolder pile = holder(restored, DISCARD);
        // The top card is no longer the player's discard, so the opponent has taken its turn.
        assertTrue(pile.objects.get(pile.size() - 1).getBitmapId() != discarded);
        assertEquals(10, holder(restored, OPPONENT).size());
        screen.pause().stop().destroy();

        screen = AppHarness.play(AppHarness.startMenu());
        SCREENS.add(screen);
        // screen is reassigned, so the lambdas below capture this final copy.
        final ActivityController<GinRummyGameActivity> last = screen;
        final GinRummyGame continued = game(last.get());
        // The game saved after the opponent's turn comes back in mode 5.
        assertEquals(5, continued.getMode());
        click(AppHarness.waitForDialog(CustomDialog.class, 5000), R.id.btnPositive);  // new game
        waitUntil(() -> game(last.get()) != continued && game(last.get()).getMode() == 8, 5000);
        // A fresh deal in mode 8 has nothing on the discard pile yet.
        assertEquals(0, holder(game(last.get()), DISCARD).size());
    }

    static String cardName(final int id) {
        // Inverse of ids: 22 gives rank index 9 ('T') and suit index 1 ('d'), "Td"; the empty
        // string makes the two chars join as text.
        return "A23456789TJQK".charAt(id % 13) + "" + "cdhs".charAt(id / 13);
    }

    @Test
    public void aiMatchPlaysByItselfAtTheSliderSpeed() {
        final GinRummyActivity menu = AppHarness.startMenu();
        final HelpActivity help = AppHarness.click(menu, R.id.btnHelp, HelpActivity.class).get();
        help.findViewById(R.id.btnAIMatch).performClick();
        final ActivityController<GinRummyGameActivity> screen =
                AppHarness.openGame(shadowOf(help).getNextStartedActivity());
        SCREENS.add(screen);
        final GinRummyGame game = game(screen.get());
        assertTrue(game.isLocalMode());
        screen.get().findViewById(R.id.sortButton).performClick();
        final SeekBar speed = screen.get().findViewById(R.id.seekBar1);
        assertEquals(View.VISIBLE, speed.getVisibility());
        // Progress 100 sets the think time to 0, so two hands finish within the 20000 limit below.
        speed.setProgress(100);  // think time 0
        waitUntil(() -> game.getHandIndex() >= 2, 20000);
        assertTrue(game.getPlayerMatchScore() + game.getOpponentMatchScore() > 0);
        screen.pause().stop().destroy();
        // An AI match is never saved over the player's game.
        assertFalse(new File(app().getFilesDir(), "savedgingame").exists());
    }

    @Test
    public void theFanSoundReleasesItsPlayerOnceItHasPlayed() {
        // Every media source reports a 400 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Sound 7 must create exactly one player and start it.
        SoundManager.getInstance().playSound(7);
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        // Advancing the main looper by 500 ms passes the 400 ms duration; the player then reaches
        // END, the state MediaPlayer enters once released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }
}
