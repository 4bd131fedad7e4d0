package com.telvorix.ginrummyandroid;

import com.telvorix.androidgamesdk.AndroidCard;
import com.telvorix.ginrummy.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** The rules the game's scoring rests on: deadwood and layoffs, totals and bonuses, Elo. */
@RunWith(RobolectricTestRunner.class)
public class GinRummyRulesTest {

    @After
    public void tearDown() {
        AppHarness.reset();
    }

    static GinRummyHand hand(final String cards) {
        final GinRummyHand hand = new GinRummyHand(4);
        for (final int id : GinRummyGameTest.ids(cards))
            hand.cards.add(new AndroidCard(0, 0, id, GinRummyBitmapManager.getInstance()));
        return hand;
    }

    static int deadwood(final String cards) {
        return new RummyHand(hand(cards)).getDeadwoodAfterDiscard();
    }

    @Test
    public void deadwoodCountsTheBestMeldsAndDiscard() {
        assertEquals(0, deadwood("Ac 2c 3c 4h 4d 4s 7s 8s 9s Ts"));
        // Face cards count 10, aces 1; a king and an ace do not join a run.
        assertEquals(21, deadwood("Qs Ks As 4h 4d 4s 7s 8s 9s Ts"));
        // A card in a set and a run goes where the deadwood is least: 6h to the sixes, 4h 5h loose.
        assertEquals(29, deadwood("4h 5h 6h 6c 6s 9c 9d 9s Kd Qd"));
        // Eleven cards: the best discard is taken out first (a king, leaving 30).
        assertEquals(30, deadwood("2c 3c 4c 5c 6h 6s 6d Kh Ks Qd Jd"));
        // Each discard is tried afresh: without Qh, three runs 7-9c, 7-9h, 8d-Td leave 4c.
        assertEquals(4, deadwood("Td 7c 7h 9d 9h 4c 8d Qh 8h 8c 9c"));
    }

    @Test
    public void knockDifferenceLaysOffOnBothEndsSetsAndChains() {
        // Knocker 2 deadwood; the defender lays off 3h and 7h 8h on 4h-6h, Tc on J-Kc, 9d on the
        // nines, keeping 5d and Kd: 15 - 2.
        final RummyHand knock = new RummyHand(hand("4h 5h 6h 9c 9h 9s Jc Qc Kc 2d"))
                .addCards(hand("As 2s 3s 3h 7h 8h Tc 9d 5d Kd"));
        assertEquals(13, knock.calculateCutDifference());
        // Defender lower than the knocker after layoffs: zero or less is an undercut.
        final RummyHand undercut = new RummyHand(hand("4h 5h 6h 9c 9h 9s Jc Qc Kc 8d"))
                .addCards(hand("As 2s 3s 4s 5s 6s 7s 8s 2d 3h"));
        assertEquals(2 - 8, undercut.calculateCutDifference());
    }

    static void scores(final ArrayList<GinRummyScore> round, final int... points) {
        round.clear();
        for (final int p : points) {
            final GinRummyScore s = new GinRummyScore();
            s.points = p;
            round.add(s);
        }
    }

    @Test
    public void totalsAddGameHandAndShutoutBonuses() {
        final GinRummyGame game = new GinRummyGame();
        scores(game.getPlayerScores().get(0), 0, 60, 45);
        scores(game.getOpponentScores().get(0), 20, 0, 0);
        // 105 + 100 for the game + 2 hands x 25 against 20 + 25.
        assertEquals(255, game.getPlayerTotal());
        assertEquals(45, game.getOpponentTotal());
        scores(game.getOpponentScores().get(0), 0, 0, 0);
        // The opponent scored nothing: 100 more.
        assertEquals(355, game.getPlayerTotal());
        assertEquals(0, game.getOpponentTotal());
        // Below 100 no game bonus.
        scores(game.getPlayerScores().get(0), 30, 0, 45);
        assertEquals(75 + 50 + 100, game.getPlayerTotal());
        // The simple match counts points alone.
        game.setMatchType(1);
        assertEquals(75, game.getPlayerTotal());
    }

    static int elo(final int rating, final int other, final float score) {
        final RatingCalc calc = new RatingCalc();
        calc.setKFactor(32);
        calc.setRating(rating);
        calc.setOpponentRating(other);
        calc.setScore(score);
        return calc.getNewRating();
    }

    @Test
    public void ratingsFollowElo() {
        // Expected score of 1000 against 1200: 0.24.
        assertEquals(1024, elo(1000, 1200, 1));
        assertEquals(992, elo(1000, 1200, 0));
        assertEquals(1176, elo(1200, 1000, 0));
        assertEquals(1516, elo(1500, 1500, 1));
    }
}
