package com.telvorix.ginrummyandroid.ai;

import com.telvorix.androidgamesdk.AndroidCard;
import com.telvorix.ginrummy.AppHarness;
import com.telvorix.ginrummyandroid.GinRummyBitmapManager;
import com.telvorix.ginrummyandroid.GinRummyHand;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The six opponents' choices: which card to discard, whether to knock, to take an offered card. */
@RunWith(RobolectricTestRunner.class)
public class AiOpponentTest {

    private static final String[] NAMES = {"Don", "Aiden", "Yancy", "Mercedes", "Carter", "Finn"};

    @After
    public void tearDown() {
        AppHarness.reset();
    }

    /** A card from "Kh": rank A23456789TJQK, suit cdhs. */
    static AndroidCard card(final String name) {
        final int id = "cdhs".indexOf(name.charAt(1)) * 13 + "A23456789TJQK".indexOf(name.charAt(0));
        return new AndroidCard(0, 0, id, GinRummyBitmapManager.getInstance());
    }

    static AiGinRummyOpponent opponent(final int level, final String hand, final String kept) {
        final AiGinRummyOpponent ai = AIFactory.createOpponent(level, null);
        assertEquals(NAMES[level], ai.getName());
        final GinRummyHand cards = new GinRummyHand(6);
        for (final String c : hand.split(" "))
            cards.cards.add(card(c));
        ai.setHand(cards);
        for (final String c : kept.split(" "))
            if (!c.isEmpty())
                ai.keptCards.add(card(c));
        return ai;
    }

    static String discard(final AiGinRummyOpponent ai) {
        final AndroidCard c = (AndroidCard) ai.getHand().cards.get(ai.findDiscardIndex());
        return "A23456789TJQK".charAt(c.getRank() - 1) + "" + "cdhs".charAt(c.getSuit());
    }

    @Test
    public void eachAiDiscardsByItsOwnRule() {
        // Melds 2-5c and 6s; loose: a pair of kings and Qd Jd, a run draw.
        final String hand = "2c 3c 4c 5c 6h 6s 6d Kh Ks Qd Jd";
        // Don: the first loose card without a later partner. Aiden: the least deadwood left, the
        // earliest on a tie. Yancy weighs runs, Mercedes pairs, Carter both, Finn both less the
        // cards seen gone: with Kd and Td gone the run draw is dead for the three that count them.
        final String[] fresh = {"Ks", "Kh", "Kh", "Qd", "Kh", "Kh"};
        final String[] seen = {"Ks", "Kh", "Qd", "Qd", "Kh", "Qd"};
        for (int level = 0; level < 6; level++) {
            assertEquals(NAMES[level], fresh[level], discard(opponent(level, hand, "")));
            assertEquals(NAMES[level], seen[level], discard(opponent(level, hand, "Kd Td")));
        }
    }

    @Test
    public void knockingDependsOnDeadwoodAndOnCardsSeen() {
        // Without Kh (index 7) the hand keeps 6 deadwood; without 9h it is gin.
        final String six = "2c 3c 4c 5c 6h 6s 6d Kh Ah 2d 3s", gin = "2c 3c 4c 5c 6h 6s 6d Kh Kd Ks 9h";
        final String elevenSeen = "Ac Ad As 2h 2s 3d 3h 5d 5h 5s 7c";
        final boolean[] knocks = {false, false, false, true, true, true};
        final boolean[] knocksLate = {false, false, false, true, false, false};
        for (int level = 0; level < 6; level++) {
            assertEquals(NAMES[level], knocks[level], opponent(level, six, "").shouldKnock(7));
            // Over ten cards seen: Carter and Finn knock on 5 at most, Mercedes on 7.
            assertEquals(NAMES[level], knocksLate[level], opponent(level, six, elevenSeen).shouldKnock(7));
            assertEquals(NAMES[level], false, opponent(level, gin, "").shouldKnock(10));
        }
    }

    @Test
    public void eachAiTakesOrPassesTheOfferedCard() {
        final String hand = "2c 3c 4c 5c 6h 6s 6d Kh Ks Qd";
        for (int level = 0; level < 6; level++) {
            // 6c melds, and all take it.
            assertEquals(NAMES[level], true, opponent(level, hand, "").findSwapIndex(card("6c")) != -1);
            // 9h melds nowhere: only Aiden takes a card that merely lowers the deadwood (9 for a K).
            assertEquals(NAMES[level], level == 1, opponent(level, hand, "").findSwapIndex(card("9h")) != -1);
        }
    }
}
