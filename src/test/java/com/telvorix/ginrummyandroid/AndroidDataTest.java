/*
 * Tests AndroidData's statistics queries against a Robolectric database filled by seed. seed
 * writes four games through game(), closes its connection and returns two opponent ids. game()
 * stores each game as insertGame, then its hand rows, then updateGame unless the result is 0. Each
 * test then opens its own connection through open(). The expected values are worked from the
 * seeded numbers for date ranges, opponent filters, match types, hand result codes, ratings and
 * the reset.
 */
package com.telvorix.ginrummyandroid;

import android.content.Context;

import com.telvorix.ginrummy.AppHarness;
import com.telvorix.ginrummyandroid.activities.GameSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AndroidDataTest {

    /**
     * Milliseconds in a day, 86,400,000; seed dates each game as now minus whole days.
     */
    public static final long DAY = 24L * 60 * 60 * 1000;

    /** Stores one game the way the game screen does: insertGame, its hands, then updateGame. */
    public static long game(AndroidData db, int type, String opponent, int score, int result,
                            int rating, long date, int... handResults) {
        // The game row comes first because every hand row carries its id.
        final long id = db.insertGame();
        for (int i = 0; i < handResults.length; i++)
            db.insertHand(new Object[]{id, 10, 0, handResults[i], i});
        // With result 0 the game is never updated and stays unfinished, so the queries below leave
        // it and its hands out.
        if (result != 0)
            db.updateGame(id, type, "Player", opponent, score, 50, result, rating, 400, date);
        return id;
    }

    /**
     * Four games: a traditional win against opponent A a day ago, a simple loss against B 20 days
     * ago, a tournament win against A 300 days ago and one unfinished game; 15 finished hands with
     * result codes 2, 6, 1, 5, 3, 4 stored 5, 1, 2, 4, 0 and 3 times. Returns the ids of A and B.
     */
    public static int[] seed(Context context, long now) {
        final AndroidData db = new AndroidData(context);
        db.open();
        final List<String> names = db.getOpponentNames();
        // This game's codes and the next two give code 2 five times, 6 once, 1 twice, 5 four
        // times, 3 never and 4 three times, fifteen hands in all.
        game(db, 0, names.get(0), 150, 1, 320, now - DAY, 2, 2, 2, 1, 5, 5);
        game(db, 1, names.get(1), 90, 2, 310, now - 20 * DAY, 6, 5, 5, 4, 4, 4);
        game(db, 2, names.get(0), 210, 1, 340, now - 300 * DAY, 2, 2, 1);
        game(db, 0, names.get(1), 0, 0, 0, 0, 2);
        // The ids are read after the games are stored; index 0 and 1 are taken to match the names
        // used above.
        final int[] ids = {db.getOpponentIds().get(0), db.getOpponentIds().get(1)};
        db.close();
        return ids;
    }

    private AndroidData db;
    /**
     * Taken once, so seed's dates and every query's end use the same instant.
     */
    private final long now = System.currentTimeMillis();

    @After
    public void tearDown() throws Exception {
        AppHarness.reset();
    }

    private void open() {
        db = new AndroidData(AppHarness.app());
        db.open();
    }

    @Test
    public void gameQueriesCountCompletedGamesByRangeOpponentAndType() {
        final int[] opp = seed(AppHarness.app(), now);
        open();
        assertEquals(6, db.getOpponentIds().size());
        // The unfinished game (Result 0) counts nowhere.
        assertEquals(3, db.countCompletedGames(0, now, -1));
        assertEquals(2, db.countWins(0, now, -1));
        // 2 wins in 3 games is 66.7, truncated to 66.
        assertEquals(66, db.winPercent(0, now, -1));
        assertEquals(210, db.maxScore(0, now, -1));
        // (150 + 90 + 210) / 3 = 150.
        assertEquals(150, db.avgScore(0, now, -1));
        // Ranges are inclusive at both ends.
        final long g1 = now - DAY;
        assertEquals(1, db.countCompletedGames(g1, g1, -1));
        assertEquals(0, db.countCompletedGames(g1 + 1, now, -1));
        // 210 days back reaches the games 1 and 20 days old but not the 300-day one.
        assertEquals(2, db.countCompletedGames(now - 210 * DAY, now, -1));
        // Opponent filter.
        assertEquals(2, db.countCompletedGames(0, now, opp[0]));
        assertEquals(100, db.winPercent(0, now, opp[0]));
        assertEquals(0, db.winPercent(0, now, opp[1]));
        // A range with no games gives 0, not a division error.
        assertEquals(0, db.winPercent(now, now, -1));
        // Match types: 0 traditional, 1 simple, 2 tournament.
        assertEquals(1, db.countCompletedType0Games(0, now, -1));
        assertEquals(1, db.countType0Wins(0, now, -1));
        assertEquals(100, db.winPercentType0(0, now, -1));
        assertEquals(150, db.maxType0Score(0, now, -1));
        assertEquals(150, db.avgType0Score(0, now, -1));
        assertEquals(1, db.countCompletedType1Games(0, now, -1));
        assertEquals(0, db.countType1Wins(0, now, -1));
        assertEquals(0, db.winPercentType1(0, now, -1));
        // The simple-game high counts won games only.
        assertEquals(0, db.maxType1Score(0, now, -1));
        assertEquals(90, db.avgType1Score(0, now, -1));
        assertEquals(1, db.countCompletedType2Games(0, now, opp[0]));
        assertEquals(1, db.countType2Wins(0, now, -1));
        assertEquals(100, db.winPercentType2(0, now, -1));
        assertEquals(210, db.maxType2Score(0, now, -1));
        // The only tournament game is 300 days old, so this range holds none and the average is 0.
        assertEquals(0, db.avgType2Score(now - 210 * DAY, now, -1));
    }

    @Test
    public void handQueriesCountResultCodesOfCompletedGames() {
        final int[] opp = seed(AppHarness.app(), now);
        open();
        // 15 hands in completed games; the unfinished game's knock is not counted.
        assertEquals(5, db.countHandsWon(0, now, 2, false, -1));
        // Percentages are over the 15 counted hands: 5 / 15 = 33.3, truncated to 33; code 4 below
        // gives 3 / 15 = 20.
        assertEquals(33, db.countHandsWon(0, now, 2, true, -1));
        assertEquals(0, db.countHandsWon(0, now, 3, false, -1));
        assertEquals(20, db.countHandsWon(0, now, 4, true, -1));
        // Opponent B's finished game has six hands, one with code 6: 1 / 6 = 16.7, truncated to
        // 16.
        assertEquals(16, db.countHandsWon(0, now, 6, true, opp[1]));
        assertEquals(0, db.countHandsWon(0, now, 6, false, opp[0]));
        // Only the game a day old falls in the last week: one code 1 among its six hands, again
        // 16.
        assertEquals(16, db.countHandsWon(now - 7 * DAY, now, 1, true, -1));
        assertEquals(0, db.countHandsWon(now, now, 1, true, -1));
    }

    @Test
    public void ratingQueriesOverCompletedGames() {
        open();
        assertEquals(0, db.avgRating(0, now));
        assertEquals(0, db.currentRating());
        // seed writes through its own AndroidData, so this connection is closed first and reopened
        // afterwards.
        db.close();
        seed(AppHarness.app(), now);
        open();
        // (320 + 310 + 340) / 3 = 323.3, truncated to 323; without the 300-day game below, (320 +
        // 310) / 2 = 315.
        assertEquals(323, db.avgRating(0, now));
        assertEquals(340, db.maxRating(0, now));
        assertEquals(310, db.minRating(0, now));
        assertEquals(315, db.avgRating(now - 210 * DAY, now));
        // The latest game rated at least the average (and at least 301).
        assertEquals(340, db.currentRating());
        game(db, 0, "x", 10, 2, 290, now, 2);
        // 290 is below the new average, (320 + 310 + 340 + 290) / 4 = 315, so the rating stays
        // 340.
        assertEquals(340, db.currentRating());
        game(db, 0, "x", 10, 1, 400, now, 2);
        // 400 is above the average of all five, 332, and becomes the current rating.
        assertEquals(400, db.currentRating());
    }

    @Test
    public void resetGamesAndPlayerName() {
        seed(AppHarness.app(), now);
        open();
        assertEquals("Ann", db.setPlayerName("Ann"));
        assertEquals(0, db.getPlayerId("Ann"));
        assertEquals(db.getOpponentIds().get(1).intValue(), db.getPlayerId(db.getOpponentNames().get(1)));
        GameSettings.setPlayerRating(AppHarness.app(), 350);
        db.resetGames();
        // resetGames also puts the stored player rating back to 300 and removes every game and
        // hand.
        assertEquals(300, GameSettings.getPlayerRating(AppHarness.app()));
        assertEquals(0, db.countCompletedGames(0, now, -1));
        assertEquals(0, db.countHandsWon(0, now, 2, false, -1));
        // The opponents survive the reset.
        assertEquals(6, db.getOpponentNames().size());
    }
}
