/*
 * Plays the game screen end to end through real touches, button clicks and menu items. It checks
 * what the screen shows: the drawn table, the status and score labels, toasts, and each
 * end-of-hand, end-of-game and tournament dialog. A test starts the menu and plays from it; when
 * it needs known cards, it stacks the deal while the screen is away. Because cards move and
 * actions run over time, tests wait on the game's mode, a label's text or a dialog rather than
 * asserting at once. Holders are addressed by index: 0 is the knock pile, 1 the stock, 2 the
 * discard pile and 4 the player's hand.
 */
package com.telvorix.ginrummyandroid.activities;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.androidgamesdk.AndroidGameObjectHolder;
import com.telvorix.androidgamesdk.activities.CustomDialog;
import com.telvorix.ginrummy.AppHarness;
import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.views.EndOfGameBonusDialog;
import com.telvorix.ginrummyandroid.views.EndOfGameDialog;
import com.telvorix.ginrummyandroid.views.EndOfHandDialog;
import com.telvorix.ginrummyandroid.views.EndOfTournamentDialog;
import com.telvorix.ginrummyandroid.views.EndOfTournamentLostDialog;
import com.telvorix.ginrummyandroid.views.EndOfTournamentRematchDialog;
import com.telvorix.ginrummyandroid.views.EndOfTournamentRoundDialog;
import com.telvorix.ginrummyandroid.views.ScoreCardDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.telvorix.ginrummy.AppHarness.waitForDialog;
import static com.telvorix.ginrummy.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game screen, opened from the main menu's Play button and played by touches on the game view.
 * Where a hand needs known cards the deal is stacked through the game's own holders while the
 * screen is away (AppHarness.stackDeal); the opponent, on turn first, gets the first stock card.
 */
@RunWith(RobolectricTestRunner.class)
public class GinRummyGameActivityTest {

    /**
     * Holds two runs and a set (Ac-3c, 7s-9s and the three fours) with Kd left over. Drawing Ts
     * lengthens the spade run, and Kd dropped on the knock pile gives gin.
     */
    private static final String MELDS = "Ac 2c 3c 4h 4d 4s 7s 8s 9s Kd";
    /** Gin on drawing Ts: 25 + the opponent's 70 (5h 6h 7h melded, a ten-valued card thrown). */
    private static final String[] GIN = {MELDS, "5h 6h 7h Th Jh Td Jd Qs Ks Qc", "Kc Ts"};

    /**
     * Set by each test through play or deal(). The game and its holders are looked up through it,
     * because the game object can be replaced, as after a new game.
     */
    private ActivityController<GinRummyGameActivity> screen;

    @After
    public void tearDown() {
        AppHarness.reset();
    }

    /**
     * Maps names such as Kd to the card ids the game uses: the suit's index in cdhs times 13, plus
     * the rank's index in A23456789TJQK. So Kd is 1 × 13 + 12 = 25 and Ac is 0. Names may be
     * separated by any number of spaces.
     */
    private static int[] ids(final String cards) {
        final String[] names = cards.trim().split(" +");
        final int[] ids = new int[names.length];
        for (int i = 0; i < names.length; i++)
            ids[i] = "cdhs".indexOf(names[i].charAt(1)) * 13 + "A23456789TJQK".indexOf(names[i].charAt(0));
        return ids;
    }

    /**
     * Looked up on each call, so a test sees the game the screen holds at that moment.
     */
    private GinRummyGame game() {
        return AppHarness.game(screen.get());
    }

    private AndroidGameObjectHolder holder(final int index) {
        return game().getObjectHolders().get(index);
    }

    private String text(final int id) {
        return text(screen.get().findViewById(id));
    }

    private static String text(final View view) {
        return ((TextView) view).getText().toString();
    }

    private static String text(final Dialog dialog, final int id) {
        return text(dialog.findViewById(id));
    }

    /**
     * ShadowToast reports only the most recent toast, so tests poll for the expected text rather
     * than asserting once.
     */
    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private void waitText(final int id, final String expected) {
        // Polls for up to 5 seconds; waitMode below allows 8, leaving room for moves that play out
        // over time.
        waitUntil(() -> expected.equals(text(id)), 5000);
    }

    private void waitMode(final int mode) {
        waitUntil(() -> game().getMode() == mode, 8000);
    }

    private void pref(final String key, final String value) {
        // commit writes synchronously, so a screen started after this call reads the value. The
        // preference is stored as a string.
        PreferenceManager.getDefaultSharedPreferences(AppHarness.app()).edit().putString(key, value).commit();
    }

    /** Plays from the menu with the deal stacked and waits for the player's draw. */
    private void deal(final String player, final String opponent, final String stock) {
        screen = AppHarness.play(AppHarness.startMenu());
        AppHarness.awayAndBack(screen, g -> {
            g.setOpponentLevel(100);
            AppHarness.stackDeal(g, ids(player), ids(opponent), ids(stock));
        });
        waitMode(5);
    }

    private int[] hand() {
        // Returned in the hand's current order, so it can be compared with ids() of an expected
        // order.
        final ArrayList<AndroidGameObject> cards = game().getPlayerHand().cards;
        final int[] ids = new int[cards.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = cards.get(i).getBitmapId();
        return ids;
    }

    /**
     * Waits until no card moves, then drags a card (null: the top one) from one holder onto
     * another: into the player's hand at its middle card, else onto the pile's place. The finger
     * rests for the pause (ms) after it lifts the card.
     */
    private void drag(final int from, final String card, final int to, final long pause) {
        // Waiting first matters: a card still moving has bounds that are not yet its resting
        // place, so the touch point worked out below could miss it.
        waitUntil(() -> {
            for (final AndroidGameObjectHolder h : game().getObjectHolders())
                for (final AndroidGameObject o : h.objects)
                    if (o.getVelocityX() != 0 || o.getVelocityY() != 0)
                        return false;
            return true;
        }, 5000);
        final AndroidGameObjectHolder source = holder(from);
        // With no name the last object, the top card, is used; with a name the matching card
        // replaces it.
        AndroidGameObject c = source.objects.get(source.objects.size() - 1);
        for (final AndroidGameObject o : source.objects)
            if (card != null && o.getBitmapId() == ids(card)[0])
                c = o;
        int x = 0, y = 0;
        // The first check is at (0, 0). After that the point starts at the card's centre and steps
        // 10 % of the card's size toward its top-left corner, until the holder reports this card
        // at the point. This handles overlapping cards that cover the centre.
        for (float f = .5f; source.findObjectAt(x, y) != c; f -= .1f) {
            x = (int) (c.bounds.left + c.bounds.width() * f);
            y = (int) (c.bounds.top + c.bounds.height() * f);
        }
        final AndroidGameObjectHolder target = holder(to);
        // A drop into the hand aims at object 5, the middle of a ten- or eleven-card hand. Any
        // other target is aimed half its width in from its x and one and a half of its heights
        // down from its y.
        final AndroidGameObject middle = to == 4 ? target.objects.get(5) : null;
        final float tx = to == 4 ? middle.bounds.centerX() : target.x + target.getWidth() / 2f;
        final float ty = to == 4 ? middle.bounds.centerY() : target.y + target.getHeight() * 1.5f;
        final View view = AppHarness.gameView(screen.get());
        // DOWN and then a MOVE in place pick the card up. The pause holds it there before the MOVE
        // and UP at the target; the passing test uses this to lay a card back after a moment.
        AppHarness.touch(view, MotionEvent.ACTION_DOWN, x, y);
        AppHarness.touch(view, MotionEvent.ACTION_MOVE, x, y);
        sleep(pause);
        AppHarness.touch(view, MotionEvent.ACTION_MOVE, tx, ty);
        AppHarness.touch(view, MotionEvent.ACTION_UP, tx, ty);
    }

    private static void sleep(final long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test instead of cutting the pause short unnoticed.
            throw new AssertionError(e);
        }
    }

    /** What the legacy canvas was asked to draw of the game view, one bitmap a line. */
    private String drawnGame() {
        final View view = AppHarness.gameView(screen.get());
        // Robolectric's legacy graphics record what each draw call was given rather than pixels,
        // and the bitmap's description lists those calls.
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return shadowOf(bitmap).getDescription();
    }

    private static int count(final String text, final String part) {
        // A limit of -1 keeps trailing empty pieces, so the piece count less one is the number of
        // matches. For example, "a x b x" split on "x" gives 3 - 1 = 2. The part is a regular
        // expression.
        return text.split(part, -1).length - 1;
    }

    private static <T extends Dialog> T click(final T dialog, final int buttonId) {
        // Idles after the click so the handler's effects are in place. It returns the same dialog
        // so calls can chain.
        dialog.findViewById(buttonId).performClick();
        AppHarness.idle();
        return dialog;
    }

    @Test
    public void opensWithTheGameDrawnAndItsStatusFollowingThePlay() {
        screen = AppHarness.play(AppHarness.startMenu());
        // The label's first text is recorded before the watcher is added. The watcher then adds
        // each change that differs from the last entry, so the list holds the sequence of distinct
        // states.
        final List<String> states = new ArrayList<>();
        final TextView state = screen.get().findViewById(R.id.txtGameState);
        states.add(text(state));
        state.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(final CharSequence s, final int a, final int b, final int c) {
            }

            public void onTextChanged(final CharSequence s, final int a, final int b, final int c) {
            }

            public void afterTextChanged(final Editable s) {
                if (!s.toString().equals(states.get(states.size() - 1)))
                    states.add(s.toString());
            }
        });
        // The defaults before any change: the menu's player and the first opponent, each with a
        // seeded rating.
        assertEquals("Player", text(R.id.TextPlayerName));
        assertEquals("Rating: 300", text(R.id.TextPlayerRating));
        assertEquals("Hand: 1", text(R.id.TextHandNumber));
        assertEquals("Score: 0", text(R.id.TextPlayerScore));
        assertEquals("Don", text(R.id.TextOpponentName));
        assertEquals("Level: 1", text(R.id.TextOpponentLevel));
        assertEquals("Rating: 1000", text(R.id.TextOpponentRating));
        assertEquals("Score: 0", text(R.id.TextOpponentScore));

        AppHarness.awayAndBack(screen, g -> {
            g.setOpponentLevel(100);
            AppHarness.stackDeal(g, ids(GIN[0]), ids(GIN[1]), ids(GIN[2]));
        });
        waitMode(5);
        // The table, the empty knock pile, the backs of the stock (31) and of the opponent's hand
        // (10), the player's ten cards face up and the opponent's discard.
        final String drawn = drawnGame();
        assertTrue(drawn, drawn.contains("drawable/game_table scaled to " + AppHarness.gameView(screen.get()).getWidth()));
        assertTrue(drawn, drawn.contains("drawable/pile_open_empty"));
        // 31 of these backs are the stock: 52 cards less the 20 dealt and the one the opponent
        // drew.
        assertEquals(drawn, 41, count(drawn, "drawable/card_back"));
        // The regex card\d matches face-up card art and not card_back.
        assertEquals(drawn, 11, count(drawn, "drawable/card\\d"));
        // The hand's ten ids plus the one on the discard pile. Art names are "card", the rank
        // number, the suit letter and "l". For Kd, id 25 gives 25 % 13 + 1 = 13 and 'd', so
        // card13dl.
        final int[] faceUp = Arrays.copyOf(hand(), 11);
        faceUp[10] = holder(2).objects.get(0).getBitmapId();
        for (int id : faceUp)
            assertTrue(drawn, drawn.contains("drawable/card" + (id % 13 + 1) + "cdhs".charAt(id / 13) + "l "));

        // Ts comes from the stock; then Kd goes onto the knock pile.
        drag(1, null, 4, 0);
        waitMode(6);
        drag(4, "Kd", 0, 0);
        waitMode(9);
        waitText(R.id.TextPlayerScore, "Score: 95");
        assertEquals(Arrays.asList("Dealing", "Opponent's turn", "Draw a card", "Discard a card",
                "Player knocks", "Hand over"), states);
    }

    @Test
    public void sortButtonStepsThroughItsOptionsAndResortsTheHand() {
        deal(GIN[0], GIN[1], GIN[2]);
        final View button = screen.get().findViewById(R.id.sortButton);
        final String[] toasts = {"Meld (reversed)", "Rank", "Rank (reversed)", "Suit", "Suit (reversed)",
                "Manual", "Meld"};
        final String[] hands = {"Kd 9s 8s 7s 3c 2c Ac 4s 4h 4d", "Ac 2c 3c 4d 4h 4s 7s 8s 9s Kd",
                "Kd 9s 8s 7s 4s 4h 4d 3c 2c Ac", "Ac 2c 3c 4d Kd 4h 4s 7s 8s 9s", "9s 8s 7s 4s 4h Kd 4d 3c 2c Ac",
                "9s 8s 7s 4s 4h Kd 4d 3c 2c Ac", "4d 4h 4s Ac 2c 3c 7s 8s 9s Kd"};
        final int[] art = {R.drawable.btn_sort_meld, R.drawable.btn_sort_rank, R.drawable.btn_sort_rank_reverse,
                R.drawable.btn_sort_suit, R.drawable.btn_sort_suit_reverse, R.drawable.btn_sort_manual,
                R.drawable.btn_sort_meld};
        // Each click moves to the next of seven options, shows a toast and re-sorts the hand.
        // pref_sort holds the index of the option now in force, with Meld as 0: the first click
        // gives 1 and the seventh wraps back to 0. Manual keeps the order left by the option
        // before it, so its expected hand equals the fifth.
        for (int i = 0; i < 7; i++) {
            button.performClick();
            assertEquals("Sort by " + toasts[i], toast());
            final int[] expected = ids(hands[i]);
            // The re-sort takes time, so the order is polled for up to 3 seconds.
            waitUntil(() -> Arrays.equals(expected, hand()), 3000);
            assertEquals(art[i], shadowOf(button.getBackground()).getCreatedFromResId());
            assertEquals((i + 1) % 7, GameSettings.getIntPreference(screen.get(), "pref_sort", -1));
            // Only the manual option turns auto-sort off.
            assertEquals(i != 5, GameSettings.getBooleanPreference(screen.get(), "pref_autosort", false));
        }
    }

    @Test
    public void eachToastTheGameAsksForAppears() {
        // No melds on either side: nobody can knock; the opponent throws one of its eleven.
        deal("Kc Qd Jh 9s 7c 5d 3h Ks Qh Jc", "2s 3s 5c 6d 8h Th Qs Ad 9c 8d", "Kh 6c");
        // The first object on the discard pile is the opponent's throw, which is the card the
        // player takes below.
        final int thrown = holder(2).objects.get(0).getBitmapId();
        // Taken from the discard pile and laid back after a moment: passing isn't allowed.
        drag(2, null, 2, 250);
        waitUntil(() -> "Passing is not allowed: take a card from the stock or the discard pile.".equals(toast()), 3000);
        // The refused move leaves the game waiting for a draw.
        assertEquals(5, game().getMode());
        drag(2, null, 4, 0);
        waitMode(6);
        // A touch on the knock pile tells how to knock.
        final AndroidGameObjectHolder knock = holder(0);
        // A touch just inside the pile's corner, down and up with no movement.
        AppHarness.touch(AppHarness.gameView(screen.get()), MotionEvent.ACTION_DOWN, knock.x + 2, knock.y + 2);
        AppHarness.touch(AppHarness.gameView(screen.get()), MotionEvent.ACTION_UP, knock.x + 2, knock.y + 2);
        waitUntil(() -> "Drop a card on this pile to knock.".equals(toast()), 3000);
        // The card just taken can't be thrown back.
        drag(4, "A23456789TJQK".charAt(thrown % 13) + "" + "cdhs".charAt(thrown / 13), 2, 0);
        waitUntil(() -> "You can't discard the card you just took from the discard pile.".equals(toast()), 3000);
        // A knock with more than 10 deadwood is refused and the card comes back.
        drag(4, "Kc", 0, 0);
        waitUntil(() -> "You can only knock with 10 or less deadwood.".equals(toast()), 3000);
        // The hand still holds eleven cards and the mode is still 6, because the refused knock
        // returned Kc to the hand.
        assertEquals(11, game().getPlayerHand().size());
        assertEquals(6, game().getMode());
        // Late in a hand: all but two stock cards have been played (moved to the discard pile
        // while the screen is away), so the hand ends on the opponent's turn.
        AppHarness.awayAndBack(screen, g -> {
            final AndroidGameObjectHolder stock = g.getObjectHolders().get(1);
            // Cards move from the front of the stock onto the discard pile until two remain, so
            // the player's discard of Kc reaches the two-card end.
            while (stock.size() > 2)
                g.getObjectHolders().get(2).addObject(stock.removeObject(stock.objects.get(0)), null);
        });
        drag(4, "Kc", 2, 0);
        waitUntil(() -> toast().startsWith("Only two cards are left"), 5000);
        waitMode(8);
    }

    @Test
    public void endOfHandDialogShowsTheHandAndItsButtonsAct() {
        deal(GIN[0], GIN[1], GIN[2]);
        drag(1, null, 4, 0);
        waitMode(6);
        drag(4, "Kd", 0, 0);
        EndOfHandDialog dialog = waitForDialog(EndOfHandDialog.class, 5000);
        assertEquals("Hand 1", text(dialog, R.id.txtHandNumber));
        assertEquals("Player got gin!", text(dialog, R.id.txtHandResult));
        assertEquals("Player's deadwood: 0", text(dialog, R.id.txtPlayersDeadwood));
        assertEquals("Don's deadwood: 70", text(dialog, R.id.txtOpponentsDeadwood));
        // Worked: the opponent's 70 deadwood plus the 25 gin bonus gives the 95 shown as the
        // player's total.
        assertEquals("70 points + 25 gin bonus for Player", text(dialog, R.id.txtHandScoreData));
        assertEquals("95", text(dialog, R.id.playertotal));
        // The score card section starts hidden and the score_card button shows it. Its last row
        // holds hand 1, with 95 for the player and 0 for the opponent.
        assertEquals(View.GONE, dialog.findViewById(R.id.score_card_layout).getVisibility());
        click(dialog, R.id.score_card);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.score_card_layout).getVisibility());
        final ViewGroup table = dialog.findViewById(R.id.score_table);
        final View row = table.getChildAt(table.getChildCount() - 1);
        assertEquals("1 95 0", text(row.findViewById(R.id.txtRowHand)) + " " + text(row.findViewById(R.id.txtRowPlayer))
                + " " + text(row.findViewById(R.id.txtRowOpponent)));

        // Examine: the hands are laid open, the exit button takes the sort button's place.
        click(dialog, R.id.btnExamineHand);
        assertFalse(dialog.isShowing());
        // The dialog closes at once, but the game reaches mode 12 and the exit button appears only
        // later, so both are waited for.
        waitMode(12);
        waitText(R.id.txtGameState, "Examining the hands");
        final View exit = screen.get().findViewById(R.id.exitExamButton);
        waitUntil(() -> exit.getVisibility() == View.VISIBLE, 3000);
        assertEquals(View.GONE, screen.get().findViewById(R.id.sortButton).getVisibility());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.txtOpponentDeadwoodCount).getVisibility());
        // Exiting swaps the buttons back and hides the opponent's deadwood count again, as
        // INVISIBLE rather than GONE.
        exit.performClick();
        assertEquals(View.GONE, exit.getVisibility());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.sortButton).getVisibility());
        assertEquals(View.INVISIBLE, screen.get().findViewById(R.id.txtOpponentDeadwoodCount).getVisibility());
        // The hand is over again, with its dialog.
        final EndOfHandDialog again = waitForDialog(EndOfHandDialog.class, 5000);
        // A new dialog instance is shown rather than the old one reopened.
        assertNotSame(dialog, again);

        // Back reports the dialog's action as OK does: the next hand is dealt.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(again.isShowing());
        waitText(R.id.TextHandNumber, "Hand: 2");
        waitMode(8);
    }

    @Test
    public void scoreCardOpensFromTheScoreAreas() {
        deal(GIN[0], GIN[1], GIN[2]);
        for (int area : new int[]{R.id.LinearLayoutGameData, R.id.LinearLayoutOpponent}) {
            // The player's data area and the opponent's area both open the same score card. The
            // first is closed with OK and the second with Back.
            screen.get().findViewById(area).performClick();
            final ScoreCardDialog card = waitForDialog(ScoreCardDialog.class, 3000);
            assertEquals("Hand: 1", text(card, R.id.txtHandNumber));
            assertEquals("Player", text(card, R.id.tableplayername));
            assertEquals("Don", text(card, R.id.tableopponentname));
            assertEquals("0", text(card, R.id.playertotal));
            // There is one row so far, for hand 1, with no points scored.
            assertEquals(1, ((ViewGroup) card.findViewById(R.id.score_table)).getChildCount());
            // The opponent's hand, small.
            assertEquals(10, ((ViewGroup) card.findViewById(R.id.mini_hand)).getChildCount());
            if (area == R.id.LinearLayoutGameData)
                click(card, R.id.btnOK);
            else
                card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertFalse(card.isShowing());
        }
        // The game goes on where it was.
        AppHarness.idle();
        // Mode 5 again: the player's draw is still pending.
        assertEquals(5, game().getMode());
    }

    @Test
    public void endOfGameDialogsShowTheTotalsAndTheirButtonsAct() {
        // Gin against eleven unmatched high cards: 25 + at least 96 ends the game in one hand.
        deal(MELDS, "9c 9d Tc Td Jh Js Qc Qd Kh Ks", "8h Ts");
        drag(1, null, 4, 0);
        waitMode(6);
        drag(4, "Kd", 0, 0);
        // The bonus variant of the end-of-game dialog comes up, since the hand's points already
        // exceed 100.
        final EndOfGameBonusDialog bonus = waitForDialog(EndOfGameBonusDialog.class, 5000);
        final GinRummyGame first = game();
        final int points = first.getPlayerMatchScore();
        assertTrue(points > 120);
        assertEquals("You beat Don!", text(bonus, R.id.txtGameOutcome));
        assertEquals("Congratulations!", text(bonus, R.id.txtCongratulations));
        // The labels come in pairs, player then opponent: points, game bonus, box bonus and
        // shutout bonus, then the totals.
        final int[] fields = {R.id.txtPlayerPoints, R.id.txtOpponentPoints, R.id.txtPlayerGameBonus,
                R.id.txtOpponentGameBonus, R.id.txtPlayerBoxBonus, R.id.txtOpponentBoxBonus,
                R.id.txtPlayerShutoutBonus, R.id.txtOpponentShutoutBonus, R.id.playertotal, R.id.opponenttotal};
        final StringBuilder shown = new StringBuilder();
        for (int id : fields)
            shown.append(text(bonus, id)).append(' ');
        // Worked: 100 for the game, 25 for the one hand won and 100 because the opponent scored
        // nothing. So the total is points + 225, the same rule the scoring test applies.
        assertEquals(points + " 0 100 0 25 0 100 0 " + first.getPlayerTotal() + " 0 ", shown.toString());
        assertEquals(points + 225, first.getPlayerTotal());

        // New game replaces the game object, so the wait compares it by identity with the first
        // one; the screen stays open.
        click(bonus, R.id.btnNewGame);
        assertFalse(bonus.isShowing());
        waitUntil(() -> game() != first, 5000);
        waitMode(8);
        waitText(R.id.TextPlayerScore, "Score: 0");
        assertFalse(screen.get().isFinishing());

        // A simple match's end, brought about by the action the game queues for it.
        game().queueAction(104);
        final EndOfGameDialog simple = waitForDialog(EndOfGameDialog.class, 3000);
        // Rules out the bonus variant for a simple match.
        assertFalse(simple instanceof EndOfGameBonusDialog);
        assertEquals("Player", text(simple, R.id.tableplayername));
        assertEquals(game().getPlayerTotal() + " " + game().getOpponentTotal(),
                text(simple, R.id.playertotal) + " " + text(simple, R.id.opponenttotal));
        // Home finishes the game screen.
        click(simple, R.id.btnHome);
        waitUntil(() -> screen.get().isFinishing(), 3000);
    }

    @Test
    public void tournamentDialogsShowTheOutcomeAndTheirButtonsAct() {
        // Stored before the menu starts, so the game it plays is set up as a tournament.
        pref("pref_matchtype", "2");
        screen = AppHarness.play(AppHarness.startMenu());
        // The ends of the tournament's games, brought about by the actions the game queues there.
        game().queueAction(101);
        final EndOfTournamentRoundDialog round = waitForDialog(EndOfTournamentRoundDialog.class, 3000);
        assertEquals("You beat Don!", text(round, R.id.txtWinInfo));
        click(round, R.id.btnOK);
        assertFalse(round.isShowing());
        // Winning a round moves on to the next opponent in chooser order.
        waitText(R.id.TextOpponentName, "Aiden");

        game().queueAction(100);
        final EndOfTournamentDialog won = waitForDialog(EndOfTournamentDialog.class, 3000);
        assertEquals("You beat Aiden! Congratulations! You won the tournament!", text(won, R.id.txtGameOutcome)
                + " " + text(won, R.id.txtCongratulations) + " " + text(won, R.id.txtTournamentOutcome));
        click(won, R.id.btnNewTournament);
        assertFalse(won.isShowing());
        // A new tournament starts again from the first opponent.
        waitText(R.id.TextOpponentName, "Don");

        game().queueAction(102);
        final EndOfTournamentRematchDialog rematch = waitForDialog(EndOfTournamentRematchDialog.class, 3000);
        assertEquals("Don beat you. Good try! You lost the tournament.", text(rematch, R.id.txtGameOutcome)
                + " " + text(rematch, R.id.txtCongratulations) + " " + text(rematch, R.id.txtTournamentOutcome));
        // The round index is read before the rematch; the rematch must raise it by one and keep
        // the same opponent.
        final int roundIndex = game().getRoundIndex();
        click(rematch, R.id.btnRematch);
        assertFalse(rematch.isShowing());
        waitUntil(() -> game().getRoundIndex() == roundIndex + 1, 3000);
        assertEquals("Don", text(R.id.TextOpponentName));

        // After a rematch a lost tournament offers none.
        game().queueAction(102);
        final EndOfTournamentLostDialog lost = waitForDialog(EndOfTournamentLostDialog.class, 3000);
        // After the rematch only the plain lost dialog appears, and its Home button finishes the
        // screen.
        assertFalse(lost instanceof EndOfTournamentRematchDialog);
        assertEquals("Don beat you.", text(lost, R.id.txtGameOutcome));
        click(lost, R.id.btnHome);
        waitUntil(() -> screen.get().isFinishing(), 3000);
    }

    @Test
    public void nameAndAvatarTapsRenameThePlayerAndChooseTheOpponent() {
        deal(GIN[0], GIN[1], GIN[2]);
        // The rename dialog's change must reach the stored username, the on-screen label and the
        // running game.
        screen.get().findViewById(R.id.TextPlayerName).performClick();
        final Dialog named = ShadowDialog.getLatestDialog();
        final EditText name = named.findViewById(R.id.edtPlayerName);
        assertEquals("Player", name.getText().toString());
        name.setText("Zed");
        click(named, R.id.btnOkay);
        assertFalse(named.isShowing());
        assertEquals("Zed", GameSettings.getUsername(screen.get()));
        waitText(R.id.TextPlayerName, "Zed");
        assertEquals("Zed", game().getPlayerName());

        // Both the opponent's name and the avatar start the chooser. The first intent is taken off
        // the queue here, and the avatar's intent is used below to build the chooser.
        screen.get().findViewById(R.id.TextOpponentName).performClick();
        assertEquals(GinRummyAIChooser.class.getName(),
                shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        screen.get().findViewById(R.id.ImageAvatar).performClick();
        final GinRummyGame before = game();
        // The chooser opens over the game; a tap there picks Yancy.
        AppHarness.awayAndBack(screen, g -> {
            // The chooser is built from the exact intent the avatar tap started.
            final GinRummyAIChooser chooser = Robolectric.buildActivity(GinRummyAIChooser.class,
                    shadowOf(screen.get()).getNextStartedActivity()).setup().get();
            final RecyclerView list = chooser.findViewById(R.id.rvAvatarChooser);
            list.findViewHolderForAdapterPosition(2).itemView.performClick();
        });
        // Back at the game: the prompt offers a new game, which Yancy plays.
        final CustomDialog prompt = waitForDialog(CustomDialog.class, 3000);
        click(prompt, R.id.btnPositive);
        assertFalse(prompt.isShowing());
        // Accepting the prompt replaces the game, and the new game plays the chosen opponent.
        waitUntil(() -> game() != before, 3000);
        waitText(R.id.TextOpponentName, "Yancy");
    }

    @Test
    public void optionsMenuOpensHelpSettingsHomeAndScoreCard() {
        screen = AppHarness.play(AppHarness.startMenu());
        final GinRummyGameActivity activity = screen.get();
        // Each clickMenuItem goes through the activity's options-menu handling. Help and settings
        // start their screens, and the score card is a dialog closed with OK. Of these four items,
        // only Home finishes the screen.
        shadowOf(activity).clickMenuItem(R.id.optHelp);
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.optOptions);
        assertEquals(GameSettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.optScoreCard);
        click(waitForDialog(ScoreCardDialog.class, 3000), R.id.btnOK);
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(R.id.optHome);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingDismissesTheDialogsAndPausesTheGameAndBannerTillItComesBack() {
        deal(GIN[0], GIN[1], GIN[2]);
        // With the screen up, the banner frame holds one ad view.
        final View ads = screen.get().findViewById(R.id.adContainer);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(1, ((ViewGroup) ads.findViewById(R.id.bannerFrame)).getChildCount());
        drag(1, null, 4, 0);
        waitMode(6);
        drag(4, "Kd", 0, 0);
        final EndOfHandDialog dialog = waitForDialog(EndOfHandDialog.class, 5000);
        final GinRummyGame[] held = new GinRummyGame[1];
        // While the screen is away, the end-of-hand dialog is dismissed, the banner is hidden and
        // the game view no longer holds the game.
        AppHarness.awayAndBack(screen, g -> {
            held[0] = g;
            assertFalse(dialog.isShowing());
            assertEquals(View.GONE, ads.getVisibility());
            assertNull(AppHarness.gameView(screen.get()).getAndroidGame());
            // The dialog's action (next hand) waits for the game, which stands still meanwhile.
            sleep(500);
            AppHarness.idle();
            // Even after half a second and an idle the game is still at hand index 0 in mode 9, so
            // nothing advanced while away.
            assertEquals(0, g.getHandIndex());
            assertEquals(9, g.getMode());
        });
        // On return the same game object is bound again and resumes, and the next hand is dealt.
        assertSame(held[0], game());
        assertEquals(View.VISIBLE, ads.getVisibility());
        waitText(R.id.TextHandNumber, "Hand: 2");
        waitText(R.id.txtGameState, "Dealing");
        final int dealt = game().getPlayerHand().size();
        // Dealing is under way: the hand grows past the size read when the Dealing status showed.
        waitUntil(() -> game().getPlayerHand().size() > dealt, 3000);
    }
}
