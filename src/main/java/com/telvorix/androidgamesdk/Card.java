/*
 * Holds a card's rank and suit plus three group fields; group is used as a bit set that can be
 * counted and indexed.
 */
package com.telvorix.androidgamesdk;

public class Card {

    public int group;
    public int groupTwo;
    public int groupThree;
    public int suit;
    public int rank;

    public Card(int rank, int suit) {
        this.rank = rank;
        this.suit = suit;
    }

    /**
     * Walks bits 1, 2, 4 up to 64 and returns the value of the index-th set bit; for example,
     * group 0b1010 with index 1 returns 8. If index is past the last set bit, it returns the
     * highest set bit seen, and it returns 0 when none is set.
     */
    public int groupBitAt(int index) {
        int i = 1;
        int prev = 0;
        int count = 0;
        while (i <= 64) {
            if ((group & i) == i) {
                if (count == index) return i;
                prev = i;
                count++;
            }
            i *= 2;
        }
        return prev;
    }

    public void clearGroups() {
        group = 0;
        groupTwo = 0;
        groupThree = 0;
    }

    @Override
    public String toString() {
        return "Rank " + Integer.toString(rank) + " Suit " + Integer.toString(suit) + " Group " + Integer.toBinaryString(group) + " Group count " + Integer.toString(groupCount());
    }

    public int groupCount() {
        int bits = group;
        int c = 0; // c accumulates the total bits set in bits
        for (c = 0; bits != 0; c++) {
            bits &= bits - 1; // clear the least significant bit set
        }
        return c;
    }
}
