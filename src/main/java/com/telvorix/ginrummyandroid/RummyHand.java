package com.telvorix.ginrummyandroid;

import com.telvorix.androidgamesdk.AndroidCard;
import com.telvorix.androidgamesdk.Card;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * RummyHand is a class that assigns Cards in a GinRummyHand to groups and
 * optimizes the meld assignments to ensure the smallest possible deadwood.
 *
 * RummyHand does not do actual scoring but can be used to help determine it.
 *
 */
public class RummyHand {

	/**
	 * Cards of this hand. optimizeMelds sorts this array in place, so card order changes after any
	 * deadwood or meld query.
	 */
	private Card[] cards;
	/**
	 * Next group bit to hand out. assignRankMelds restarts it at 1 and assignRunMelds at 16, so
	 * each meld found gets its own bit.
	 */
	private int nextMeldBit = 1;

	public RummyHand(){
		
	}
	
	/**
	 * Constructs a RummyHand from a GinRummyHand, copying all of the Cards so
	 * they can be modified without changing the original Cards.
	 * @param ginRummyHand The GinRummyHand to use
	 */
	public RummyHand(GinRummyHand ginRummyHand) {
		// iterate through the Cards in a GinRummyHand and copy each Card since
		// we don't want to affect those cards and RummyHand has special group
		// fields
		int numCards = ginRummyHand.cards.size();
		cards = new Card[numCards];
		for (int i = 0; i < numCards; i++) {
			cards[i] = ((AndroidCard) ginRummyHand.cards.get(i)).toCard();
		}
	}

	/**
	 * Return the deadwood of this hand after its melds are optimized.
	 * @return the deadwood count
	 */
	public int getDeadwood() {
		return deadwoodWithOptionalDiscard(false);
	}

	/**
	 * Returns the first single-bit group (1 to 64) of this hand whose cards plus aCard form a set
	 * or a run, or 0 if none does. Only cards whose group equals the bit exactly are counted.
	 * Since a meld needs three cards, the group must already hold at least two.
	 */
	private int findMeldBit(Card aCard) {
		// the original group bit is always 0 because the aCard is not in
		// any of the groups yet
		int oldGroupBit = 0;
		for (int tryGroupBit = 1; tryGroupBit <= 64; tryGroupBit *= 2) {
			// make a list of cards that are in the group and the card that
			// we are trying out.
			ArrayList<Card> testHand = new ArrayList<>();
			// go through the cards and find the ones that are in the test
			// group
			for (int i = 0; i < cards.length; i++) {
				// if the Card is in the test group add it to the list
				if (cards[i].group == tryGroupBit) {
					testHand.add(cards[i]);
				}
			}
			// add the aCard to the list because it's not in the group yet
			testHand.add(aCard);
			// if the group plus the card has no deadwood, the card fits
			// in this group
			if (deadwoodOf(testHand) == 0) {
				return tryGroupBit;
			}
		}

		// the card fits in no group
		return oldGroupBit;
	}

	/**
	 * Gives each set of three or four equal ranks its own bit, starting at 1. Bits are ORed in, so
	 * a card can also carry a run bit later.
	 */
	private void assignRankMelds(int numCards) {
		// make sure the next group is one
		nextMeldBit = 1;
		// turn the hand into an array of integers
		int[] ranks = new int[numCards];
		for (int i = 0; i < numCards; i++) {
			ranks[i] = cards[i].rank;
		}
		// sort the array so all matching ranks will be adjacent
		Arrays.sort(ranks);

		// iterate through the array looking for groups
		for (int smIndex = 0; smIndex < numCards - 2; smIndex++) {
			// The modulo keeps the fourth index inside the array when the triple ends the array.
			// For 10 cards and smIndex 7 it compares against ranks[0].
			int bigIndex = smIndex + 1;
			// see if the current card and the next two match, if they do,
			// we've found a set
			if (ranks[smIndex] == ranks[bigIndex]
					&& ranks[smIndex] == ranks[(smIndex + 2)]) {
				// if there are four then combine them all and skip to
				// the next sequence
				if (ranks[smIndex] == ranks[(smIndex + 3) % numCards]) {
					// initialze the groupValue to 0, this is the value that
					// we will assign to the group of cards
					int groupValue = 0;
					// iterate through all the cards looking for ones with
					// matching ranks
					for (int i = 0; i < numCards; i++) {
						// if the card at i matches the current rank
						if (cards[i].rank == ranks[smIndex]
								|| cards[i].rank == ranks[bigIndex]
								|| cards[i].rank == ranks[(smIndex + 2)]
								|| cards[i].rank == ranks[(smIndex + 3)]) {
							// if this is the first card of the group, grab a
							// new group value
							if (groupValue == 0) {
								cards[i].group |= nextMeldBit;
								groupValue = nextMeldBit;
								// set the nextGroup value
								nextMeldBit *= 2;
							} else {
								// otherwise use the group value as we build
								// this group
								cards[i].group |= groupValue;
							}
						}
					}
					// skip to the last of this group
					smIndex += 3;
				} else {
					// initialze the groupValue to 0, this is the value that
					// we will assign to the group of cards
					int groupValue = 0;
					// iterate through all the cards looking for ones with
					// matching ranks
					for (int i = 0; i < numCards; i++) {
						// if the card at i matches the current rank
						if (cards[i].rank == ranks[smIndex]
								|| cards[i].rank == ranks[bigIndex]
								|| cards[i].rank == ranks[(smIndex + 2)]) {
							// if this is the first card of the group, grab a
							// new group value
							if (groupValue == 0) {
								cards[i].group |= nextMeldBit;
								groupValue = nextMeldBit;
								// set the nextGroup value
								nextMeldBit *= 2;
							} else {
								cards[i].group |= groupValue;
							}
						}
					}
					// skip to the last of this group
					smIndex += 2;
				}

			}
		}

	}

	/**
	 * This method is used to get the cards that remain unmelded after the
	 * melds are optimized.
	 * @param numCards not used
	 * @return A Card array of the unmelded cards.
	 */
	public Card[] getUnmeldedCards(int numCards) {
		// Reads group after optimization, where 0 means unmelded. The returned array holds this
		// hand's own Card objects, not copies.
		optimizeMelds();

		int numShowCards = 0;
		for (int i = 0; i < cards.length; i++) {
			if (cards[i].group == 0) {
				numShowCards++;
			}
		}

		// declare showCards which will hold the Cards to be displayed
		Card[] showCards = new Card[numShowCards];

		// iterate through all the cards and look for ones that are
		// not in a group
		numShowCards = 0;
		for (int i = 0; i < cards.length; i++) {
			// if a card is not in a group add it to the show list
			if (cards[i].group == 0) {
				showCards[numShowCards] = cards[i];
				numShowCards++;
			}
		}

		// return the array of unmelded cards
		return showCards;
	}
	
	/**
	 * Optimizes first, because sumUnmeldedPoints trusts group 0 to mean unmelded.
	 */
	private int deadwoodUpTo(int handSize){
		// make sure the hand is optimized so we can use it to find
		// melded and unmelded cards
		optimizeMelds();

		int deadwood = sumUnmeldedPoints(handSize);

		return deadwood;
		
	}

	/**
	 * Counts only the first handSize cards. Ranks above 10 count as 10, so ranks 12 and 7 add 10 +
	 * 7 = 17.
	 */
	private int sumUnmeldedPoints(int handSize) {
		int points = 0;
		for (int i = 0; i < handSize; i++) {
			// if a card is not in a group, add it's rank to the deadwood
			if (cards[i].group == 0) {
				if (cards[i].rank > 10) {
					points += 10;
				} else {
					points += cards[i].rank;
				}
			}
		}
		return points;
	}

	/**
	 * This method is used to get the cards that have been assigned to groups so
	 * if we need to display those cards we know which ones to show.
	 * 
	 * @param numCards not used
	 * @return A Card array of the melded cards.
	 */
	public Card[] getMeldedCards(int numCards) {
		// Same counting as getUnmeldedCards, but keeps the cards whose group is not 0.
		optimizeMelds();

		int numShowCards = 0;
		for (int i = 0; i < cards.length; i++) {
			if (cards[i].group != 0) {
				numShowCards++;
			}
		}

		// declare showCards which will hold the Cards to be displayed
		Card[] showCards = new Card[numShowCards];

		// iterate through all the cards and look for ones that are
		// in a group
		numShowCards = 0;
		for (int i = 0; i < cards.length; i++) {
			// if a card is in a group add it to the show list
			if (cards[i].group != 0) {
				showCards[numShowCards] = cards[i];
				numShowCards++;
			}

		}

		// return the array of melded cards
		return showCards;
	}
	
	/**
	 * Needs three or more cards of one suit with strictly consecutive ranks. A repeated rank fails
	 * the step test. There is no wrap-around, so the ranks 12, 13, 1 sort to 1, 12, 13 and are not
	 * a run.
	 */
	private boolean isRun(ArrayList<Card> meldCards) {
		// if the groupSize is less than 3 it's not a run
		if (meldCards.size() < 3) {
			return false;
		}
		// define an array to be used for sorting
		int[] ranks = new int[meldCards.size()];
		// capture the suit of the first card in this group
		int suit = meldCards.get(0).suit;
		// index is the index of the rank array that we are traversing
		int index = 0;

		for (Card aCard : meldCards) {
			ranks[index] = aCard.rank;
			index++;
			// if this card's suit doesn't match the first card
			// in the group then the group can't be a run
			if (aCard.suit != suit) {
				return false;
			}
		}

		// sort the array so we can tell for certain if it is a run
		java.util.Arrays.sort(ranks);
		// scan though the ranks and if the currentValue equals the
		// previousValue plus one for all values then it's a run
		for (int i = 1; i < ranks.length; i++) {

			if (ranks[i - 1] != ranks[i] - 1) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Checks only rank and size, not suit.
	 */
	private boolean isSet(ArrayList<Card> meldCards) {
		// if the groupSize is less than 3 it's not a set
		if (meldCards.size() < 3) {
			return false;
		}
		// take the rank of the first card in the group
		int rank = meldCards.get(0).rank;
		// check all the cards in the group and see if they match
		for (Card aCard : meldCards) {
			if (aCard.rank != rank) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Returns 0 when the whole list is one run or one set, otherwise the points of every card in
	 * it. For example 3, 4 and 9 of mixed suits give 16. An empty list gives 0, so unused group
	 * bits add nothing to a score.
	 */
	private int deadwoodOf(ArrayList<Card> testHand) {
		int deadwood = 0;
		// count up the deadwood
		int numCards = testHand.size();
		// check to see of the hand is a run
		if (isRun(testHand)) {
			return 0;
		}
		// check to see of the hand is a set
		if (isSet(testHand)) {
			return 0;
		}

		// if they aren't melded then add up the deadwood
		if (numCards > 0) {
			for (int i = numCards - 1; i >= 0; i--) {
				if (testHand.get(i).rank > 10) {
					deadwood += 10;
				} else {
					deadwood += testHand.get(i).rank;
				}
			}
		}

		// return the deadwood
		return deadwood;
	}
	
	/**
	 * Run bits start at 16, above the rank bits 1, 2 and 4 that a hand of up to 11 cards can use.
	 * Runs are looked for in suits 0 to 3 separately.
	 */
	private void assignRunMelds(int numCards) {
		// make sure the next group starts higher than the rank melds so they
		// don't overlap
		nextMeldBit = 16;
		// winRun will be set to true if this is a winning run, 4 or more
		// long
		boolean winRun = false;
		for (int suit = 0; suit < 4; suit++) {
			// initialize the number of cards in each suit to 0
			int suitCount = 0;
			// count the number of cards in each suit
			for (int i = 0; i < numCards; i++) {
				if (cards[i].suit == suit) {
					suitCount++;
				}
			}
			// make a list of the rank values in the suit
			int[] ranks = new int[suitCount];
			// index through the ranks to find the cards in this suit
			int sortIndex = 0;
			// collect the values of the cards in this suit
			for (int i = 0; i < numCards; i++) {
				if (cards[i].suit == suit) {
					ranks[sortIndex] = cards[i].rank;
					sortIndex++;
				}
			}
			// sort the ranks for this suit
			java.util.Arrays.sort(ranks);
			// runLength tracks how many cards in the run and if it is more
			// than 2 add the run
			int runLength = 0;
			// defaultValue will be the group assigned if this group is a run
			int defaultValue = 0;
			// marks the index of the first card in the run
			int start = 0;
			// sentinel sets to true if we start a run
			boolean sentinel = false;
			// walk the sorted ranks counting consecutive values; when a run
			// ends and is long enough, assign a group to its cards, then
			// reset runLength and defaultValue to 0.
			for (int i = 0; i < suitCount; i++) {
				// winRun will be set to true if this is a winning run, 4 or
				// more long
				winRun = false;

				// if the next card filling the run position is one greater
				// than the one in the run position add the run.
				if (i < suitCount - 1 && ranks[i] + 1 == ranks[i + 1]) {
					// we have found a card that's one more than our current
					// run so we need to track this value so we know if there
					// is a run we need to assign when we hit the end
					if (!sentinel) {
						// runLength counts steps between neighbours, one less than the number of
						// cards. Ranks 4, 5, 6 give runLength 2, so "runLength > 1" means three or
						// more cards.
						sentinel = true;
						// when the sentinel first turns on capture the start
						// value
						start = i;
					}
					// increment the runLength
					runLength++;
				} else {
					// if this is adjacent to a run then add the run to the
					// list
					if (sentinel && runLength > 1) {
						// decrement i so that length and start will work
						i--;
						// runs of 4 or more also get the win run bit
						if (runLength > 3) {
							winRun = true;
						}
						// index along the run length and assign the values to a
						// group
						for (; runLength >= 0; runLength--) {
							// Indexes start + runLength down to start are the whole run, because
							// runLength is one less than the count. Cards are matched by rank and
							// suit.
							for (int j = 0; j < numCards; j++) {
								if (cards[j].rank == ranks[start + runLength]
										&& cards[j].suit == suit) {
									// if this is the first card in this group
									// then create a new group
									if (defaultValue == 0) {
										defaultValue = nextMeldBit;
										// update the nextMeldBit variable
										nextMeldBit *= 2;
									}
									// assign the group
									cards[j].group |= defaultValue;
									if (winRun) {
										// 0x40 is also the highest bit that the group loops in
										// optimizeMelds and findMeldBit scan.
										cards[j].group |= 0x40;
									}
								}
							}

						}
					}
					// set the default value to 0 since there is no run
					defaultValue = 0;
					// reset runLength so it can start counting again
					runLength = 0;
					// turn the sentinel off because we hit a gap
					sentinel = false;
				}

			}
		}

	}


	/**
	 * Finds every possible meld, then picks one group bit per card so that the total deadwood is
	 * the lowest. Cards that are in no valid meld end with group 0.
	 */
	private void optimizeMelds() {
		// assign any rank groups present in the hand
		assignRankMelds(cards.length);
		// assign any runs in the hand
		assignRunMelds(cards.length);

		// keep a copy of the assigned group bits in groupTwo
		for (int i = 0; i < cards.length; i++) {
			// record the current assigned optimal melds
			cards[i].groupTwo = cards[i].group;
		}

		// sort the cards by group count, fewest groups first
		boolean switched = true;
		// Fewest groups first puts the cards with several groups on the highest bits of
		// valueToScore. Counting down, each combination of their bits then forms one unbroken
		// block. That way the "differs from previous" test below scores each combination only
		// once.
		while (switched) {
			switched = false;
			for (int i = 0; i < cards.length - 1; i++) {
				// swap neighbours until no swap is needed anymore
				if (cards[i].groupCount() > cards[i + 1].groupCount()) {
					Card tempCard = cards[i];
					cards[i] = cards[i + 1];
					cards[i + 1] = tempCard;
					switched = true;
				}
			}
		}

		// combinations ends as two to the power of (number of cards + 1),
		// minus one, giving every card a bit
		int combinations = 1;
		// For 10 cards this gives 1 + 2 + ... + 1024 = 2047.
		int twoToThePowerOf = 2;
		for (int i = 0; i < cards.length; ++i) {
			combinations += twoToThePowerOf;
			twoToThePowerOf *= 2;

		}

		int compositeGroup = 0;
		int twoToI = 1;
		for (int i = 0; i < cards.length; i++) {
			// mark the bits of the cards that are in more than one group,
			// only those bits change which groups get chosen
			if (cards[i].groupCount() > 1) {
				compositeGroup += twoToI;
			}
			twoToI *= 2;
		}

		// the first value to score
		int defaultValue = combinations;
		// the bits of the multi-group cards from the previously scored value,
		// if they don't change the value doesn't need to be scored again
		int compositeGroupOld = compositeGroup;
		// the first value is always scored
		boolean firstPass = true;
		// used to keep track of which composite group has the lowest score
		int bestComposite = 0;
		// start by a score of 1000, which is higher than any hand,
		// so anything else will be lower
		int lowestDeadwood = 1000;
		// go down to half of the start value, only scoring values whose
		// bits for the multi-group cards differ from the previous one
		for (int valueToScore = defaultValue; valueToScore >= defaultValue / 2; valueToScore--) {
			// every first pass or with a new set of composite bits run a comp
			if (firstPass
					|| ((valueToScore & compositeGroup) != (compositeGroupOld & compositeGroup))) {
				// remember this value to compare with the next one
				compositeGroupOld = valueToScore;
				// each bit of valueToScore picks which group bit of the
				// matching card goes into groupThree
				int workingValue = 1;
				for (int p = 0; p < cards.length; p++) {
					if ((valueToScore & workingValue) == 0) {
						cards[p].groupThree = cards[p].groupBitAt(0);
					} else {
						cards[p].groupThree = cards[p].groupBitAt(1);
					}
					workingValue *= 2;
				}

				int groupDeadwood = 0;
				// check the deadwood
				for (int g = 1; g <= 64; g *= 2) {
					ArrayList<Card> groupCards = new ArrayList<>();
					// go through the hand and examine the groupThree values in
					// order to determine the score
					for (int d = 0; d < cards.length; d++) {
						// add the cards to the group
						if (cards[d].groupThree == g) {
							groupCards.add(cards[d]);
						}
					}
					// add the deadwood of this group
					groupDeadwood += deadwoodOf(groupCards);
				}

				// add the deadwood from the cards that are not grouped
				for (int i = 0; i < cards.length; i++) {
					if (cards[i].groupThree == 0) {
						// if this card is greater than 10 just count it
						// as 10 otherwise count the rank
						if (cards[i].rank > 10) {
							groupDeadwood += 10;
						} else {
							groupDeadwood += cards[i].rank;
						}
					}
				}

				// Strictly lower, so on a tie the earlier, larger value wins.
				if (groupDeadwood < lowestDeadwood) {
					// we've found the new lowest deadwood so far
					lowestDeadwood = groupDeadwood;
					// capture the composite group that resulted in the new
					// lowest score, it will be assigned to the group field
					// in the cards at the end of the calculation
					bestComposite = valueToScore;
				}
				// turn off first pass so it won't always run again
				firstPass = false;
			}
		}

		int workingValue = 1;
		// set the group values to the optimal value
		for (int p = 0; p < cards.length; p++) {
			// pick the group bit chosen by the best composite value
			if ((bestComposite & workingValue) == 0) {
				cards[p].groupThree = cards[p].groupBitAt(0);
			} else {
				cards[p].groupThree = cards[p].groupBitAt(1);
			}
			workingValue *= 2;
		}

		// set the group to the groupThree value for each card so we can use
		// the group field to tell us which cards are melded and which are not
		for (int i = 0; i < cards.length; i++) {
			// From here group holds one chosen bit or 0.
			cards[i].group = cards[i].groupThree;
		}

		// remove every group that is not a valid meld, its cards become
		// deadwood
		for (int g = 1; g <= 64; g *= 2) {
			ArrayList<Card> groupCards = new ArrayList<>();
			// collect the cards in this group
			for (int d = 0; d < cards.length; d++) {
				// add the cards to the group
				if (cards[d].groupThree == g) {
					groupCards.add(cards[d]);
				}
			}
			// a group with deadwood is not a meld
			if (deadwoodOf(groupCards) != 0) {
				for (Card aCard : groupCards) {
					aCard.group = 0;
				}
			}
		}
	}

	/**
	 * Works on a 20 card hand: the first ten cards and the last ten cards.
	 * The unmelded cards of the last ten that fit in a meld of the first ten
	 * are moved into that meld and marked with groupTwo -2.
	 *
	 * @return The remaining deadwood of the last ten cards minus the deadwood
	 *         of the first ten cards, or 11 if the hand does not hold 20 cards
	 */
	public int calculateCutDifference(){
		// 11 is returned for any hand that does not hold exactly 20 cards.
		if(cards.length != 20){
			return 11;
		}
		RummyHand topHand = new RummyHand();
		RummyHand bottomHand = new RummyHand();
		// Both halves share the Card objects of this hand. Changes to group and groupTwo made
		// below are therefore seen in cards[10..19], which markLayoffs relies on.
		topHand.cards = new Card[10];
		bottomHand.cards = new Card[10];
		for(int i = 0; i < 10; i++){
			topHand.cards[i] = cards[i];
			bottomHand.cards[i] = cards[i + 10];
		}

		// calculate the deadwood of the initial hand
		int oldDeadwood = topHand.deadwoodWithOptionalDiscard(false);

		// optimize the hand to ensure the cards are all in the right spots
		bottomHand.optimizeMelds();

		// These are bottomHand's own cards, so setting group here takes them out of the
		// newDeadwood sum.
		Card[] unmeldedCards = bottomHand.getUnmeldedCards(10);
		for(int i = 0; i < unmeldedCards.length; i++){
			Card aCard = unmeldedCards[i];
			aCard.group = topHand.findMeldBit(aCard);
			if(aCard.group != 0) {
				aCard.groupTwo = -2;
				// Groups above 8 can only come from run bits (16 and up). Same-suit neighbours one
				// rank apart are then pulled into the same run.
				if(aCard.group > 8){
					for(int runIndex = 0; runIndex < unmeldedCards.length; runIndex++){
						Card otherCard = unmeldedCards[runIndex];
						if(aCard.suit == otherCard.suit && Math.abs(aCard.rank - otherCard.rank) == 1){
							otherCard.group = aCard.group;
							otherCard.groupTwo = -2;
						}
					}
				}
			}
		}

		// spread run groups to the neighbouring cards of the same suit
		for(int i = 0; i < unmeldedCards.length; i++){
			if(unmeldedCards[i].group > 8){
				for(int j = 0; j < unmeldedCards.length; j++){
					if(unmeldedCards[i].suit == unmeldedCards[j].suit && Math.abs(unmeldedCards[i].rank - unmeldedCards[j].rank) == 1){
						// Cards joined here keep their groupTwo, so markLayoffs does not mark them
						// as laid off.
						unmeldedCards[j].group = unmeldedCards[i].group;
					}
				}
			}
		}

		int newDeadwood = bottomHand.sumUnmeldedPoints(bottomHand.cards.length);

		// Can be negative. For example a bottom deadwood of 4 and a top deadwood of 9 give -5.
		return newDeadwood - oldDeadwood;
	}

	/**
	 * Return the deadwood of this hand assuming a card will be discarded.
	 * If the hand holds 11 cards, every possible discard is tried and the
	 * smallest deadwood of the remaining 10 cards is returned.
	 *
	 * @return the deadwood count
	 */
	public int getDeadwoodAfterDiscard(){
		return deadwoodWithOptionalDiscard(true);
	}

	/*
	 * If hypotheticalDiscard is true and the RummyHand has 11 cards the
	 * method finds the discard that leaves the smallest deadwood and returns
	 * that deadwood. Otherwise it returns the deadwood of the optimized hand.
	 */
	private int deadwoodWithOptionalDiscard(boolean hypotheticalDiscard) {

		if (hypotheticalDiscard && cards.length == 11) {
			// used to test discards, record the deadwood and the card Id
			int discardDeadwood = Integer.MAX_VALUE;
			// used to query where the deadwood is lowest
			int cardIdOfMinimumDeadwood = 0;

			// cards is swapped for a 10-card array while testing, so optimizeMelds sorts the
			// temporary array and never saveHand.
			Card[] saveHand = cards;
			cards = new Card[10];
			for(int discarded = 0; discarded < saveHand.length; discarded++){
				int workingCardIndex = 0;
				for(int workingIndex = 0; workingIndex < saveHand.length; workingIndex++){
					// if this isn't the discard add it to the cards array, its group bits from the
					// previous trial cleared, since the assign steps OR into group
					if(workingIndex != discarded){
						saveHand[workingIndex].clearGroups();
						cards[workingCardIndex] = saveHand[workingIndex];
						workingCardIndex++;
					}
				}
				int deadwoodCalc = deadwoodUpTo(cards.length);
				// Strictly lower, so on a tie the earliest discard index is kept.
				if(deadwoodCalc < discardDeadwood){
					cardIdOfMinimumDeadwood = discarded;
					discardDeadwood = deadwoodCalc;
				}
			}

			int copyToIndex = 0;
			for(int i = 0; i < saveHand.length; i++){
				Card tempCard = saveHand[i];
				// The assign steps OR bits into group, so bits left from the last trial are
				// cleared first. The discarded card stays cleared and reads as unmelded.
				tempCard.clearGroups();
				if(i == cardIdOfMinimumDeadwood) continue;
				cards[copyToIndex] = tempCard;
				copyToIndex++;
			}
			discardDeadwood = deadwoodUpTo(cards.length);
			// Restores all 11 cards. Their group fields hold the result of the best 10-card
			// arrangement.
			cards = saveHand;
			return discardDeadwood;
		}

		return deadwoodUpTo(cards.length);
	}

	/**
	 * Marks the layoffs on a 20 card hand. The cards among the last ten that
	 * calculateCutDifference fits into the melds of the first ten are looked
	 * up in ginHand and the matching cards there are marked as laid off.
	 * Does nothing unless the hand holds 20 cards.
	 *
	 * @param ginHand The GinRummyHand whose cards get marked
	 */
	public void markLayoffs(GinRummyHand ginHand){
		if(size() != 20){
			return;
		}

		// fit the last ten cards into the melds of the first ten
		calculateCutDifference();

		// run through the extended cards to see which ones can be laid off
		for(int extendedIndex = 10; extendedIndex < 20; extendedIndex++){
			Card currentCard = cards[extendedIndex];
			if(currentCard.groupTwo == -2){
				// look for the card in the first ten cards of ginHand
				for(int handCardIndex = 0; handCardIndex < 10; handCardIndex++){
					// Only the first ten cards of ginHand are searched, so ginHand must hold at
					// least ten. Matching uses isSameCard, not position.
					AndroidCard handCard = (AndroidCard) ginHand.cards.get(handCardIndex);
					// if the handCard is the extended card mark it as laid off
					if(handCard.isSameCard(currentCard)){
						handCard.setLaidOff(true);
					}
				}
			}
		}

	}

	/**
	 * Adds A GinRummyHand to this RummyHand.
	 *
	 * @param ginHand The GinRummyHand to add
	 * @return This RummyHand instance to support chaining
	 */
	public RummyHand addCards(GinRummyHand ginHand){
		// cards must already be set, for example by the GinRummyHand constructor. Appended cards
		// are copied with toCard.
		Card[] copyCards = cards;
		cards = new Card[ copyCards.length + ginHand.size()];
		for(int i = 0; i < copyCards.length; i++){
			cards[i] = copyCards[i];
		}

		for(int i = copyCards.length; i < copyCards.length + ginHand.cards.size(); i++){
			cards[i] = ((AndroidCard)ginHand.cards.get(i - copyCards.length)).toCard();
		}

		return this;
	}

	public int size(){
		return cards.length;
	}

	/**
	 * This method will assign the correct melds to the AndroidCards in ginHand, based
	 * on the information available to this RummyHand. This allows the GinRummyHand to know which cards are
	 * melded and not.
	 *
	 * @param ginHand The GinRummyHand that will be updated.
	 */
	public void updateCardStates(GinRummyHand ginHand){

		// Cards of ginHand that match nothing below keep group 0.
		for (int i = 0; i < ginHand.size(); i++) {
			// clear the group of every card before the melds are assigned
			((AndroidCard) ginHand.cards.get(i)).setGroup(0);
		}

		// calculate the best meld combinations for the hand
		getDeadwoodAfterDiscard();

		// assign the newly captured melds
		for (int i = 0; i < ginHand.size(); ++i) {
			for (int j = 0; j < cards.length; ++j) {
				// Matched by isSameCard because optimizeMelds reorders cards. On an 11-card hand
				// the discarded card gets group 0.
				if (((AndroidCard) ginHand.cards.get(i)).isSameCard(cards[j])) {
					((AndroidCard) ginHand.cards.get(i)).setGroup(cards[j].group);
				}
			}
		}

	}


	}
