/*
 * Drives a computer player through a turn as a small state machine: onCardOffered sets state 2,
 * onOwnTurn sets 1, onTurnEnded sets 0, and takeTurn acts on the current state. In state 2 it
 * chooses between the offered card and the stock through findSwapIndex. In state 1, once the hand
 * holds more than 10 cards, it picks a card with findDiscardIndex and either knocks with it, as
 * shouldKnock decides, or discards it. Subclasses override these hooks and read keptCards, which
 * records each discard and passed offer, through the count helpers.
 */
package com.telvorix.ginrummyandroid.ai;

import com.telvorix.androidgamesdk.AndroidCard;
import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.GinRummyHand;
import com.telvorix.ginrummyandroid.RummyHand;

import java.util.ArrayList;
import java.util.Random;

/**
 * Base class for computer controlled gin rummy opponents
 * 
 */
public abstract class AiGinRummyOpponent extends GinRummyOpponent {

    /**
     * Delay in milliseconds before acting: 750 by default, and state 2 waits half of it.
     */
    private int thinkTime;
	private int styleResId;
	private final Random random = new Random();
	/** Cards the AI has discarded or passed on */
    protected final ArrayList<AndroidCard> keptCards;
    /** An array containing offered cards */
    protected final ArrayList<AndroidCard> offeredCards;
    /** The current state of the AI */
    private int state;
    /** The offered card that was taken */
    private AndroidCard pendingCard;

	public AiGinRummyOpponent(GinRummyGame game) {
		super(game);
		setThinkTime(750);
		
		keptCards = new ArrayList<>();
		offeredCards = new ArrayList<>();
	}

    /**
     * @param thinkTime the thinkTime to set
     */
    public final void setThinkTime(int thinkTime) {
        this.thinkTime = thinkTime;
    }
	
    /**
     * @param style_res the style_res to set
     */
    public final void setStyleRes(int style_res) {
        this.styleResId = style_res;
    }
	
	/**
	 * Blocks the calling thread; an interrupt ends the wait early and is only printed.
	 */
	private void sleepFor(int time){
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private void setState(int state) {
        this.state = state;
    }

    private int getTurnState() {
		return state;
	}
	
	public int getStyleRes(){
		return styleResId;
	}
	
	protected boolean shouldKnock(int i){
		return false;
	}
	
	/**
	 * Tries removing each card from a copy and keeps the first index with the lowest deadwood.
	 * Each card goes back at the same position, so later indices still match playerHand.
	 */
	protected int findDiscardIndex(){
		GinRummyHand hand = playerHand.copy();
		int minIndex = 0;
		int minDeadwood = 100;
		for(int i = 0; i < hand.cards.size(); ++i){
			AndroidGameObject card = hand.cards.remove(i);
			RummyHand result = new RummyHand(hand);
			int deadwood = result.getDeadwoodAfterDiscard();
			if(deadwood < minDeadwood){
				minDeadwood = deadwood;
				minIndex = i;
			}
			hand.cards.add(i, card);
		}
		return minIndex;
	}
	
	@Override
	public void onCardOffered(AndroidGameObject offeredCard) {
		offeredCards.add((AndroidCard)offeredCard);
		setState(2);
	}
	
	/**
	 * Puts the new card in each slot of a copy in turn and returns the slot that lowers deadwood
	 * most below the current hand's, first on ties. It returns -1 when no swap lowers it.
	 */
	protected int findSwapIndex(AndroidGameObject newCard){
		  int minDeadwood = new RummyHand(playerHand).getDeadwoodAfterDiscard();
		  int minIndex = -1;
		  GinRummyHand hand = playerHand.copy();
		  for(int i = 0; i < hand.cards.size();++i){
			  AndroidGameObject card = hand.cards.get(i);
			  hand.cards.set(i, newCard);
			  RummyHand result = new RummyHand(hand);
			  int deadwood = result.getDeadwoodAfterDiscard();
			  if(deadwood < minDeadwood){
				  minDeadwood = deadwood;
				  minIndex = i;
			  }
			  hand.cards.set(i, card);
		  }
		  return minIndex;
	}
	
	/**
	 * Counts recorded discards and passed offers of a rank, so subclasses can shrink bonuses for
	 * draws that need those cards.
	 */
	protected int countOfRank(int rank){
		int count = 0;
		for(AndroidCard card : keptCards){
			if(card.getRank() == rank){
				++count;
			}
		}
		return count;
	}
	
	protected int countOfRankAndSuit(int rank, int suit){
		int count = 0;
		for(AndroidCard card : keptCards){
			if(card.getRank() == rank && card.getSuit() == suit){
				++count;
			}
		}
		return count;
	}
	
	@Override
	protected final void takeTurn() {
        switch (getTurnState()) {
            case 1:
                sleepFor(thinkTime);
                // Until the draw brings the hand above 10 cards, the state stays 1 and nothing
                // happens.
                if (playerHand.size() > 10) {
                    // The state changes before acting, so a further call cannot discard again this
                    // turn.
                    setState(3);
                    // If the chosen card is the one just taken from the open pile, a neighbour
                    // goes instead: for index 7 the card at 6, for index 3 the card at 4.
                    int index = findDiscardIndex();
                    // if we are discarding the offered card, take the next one
                    if(index == playerHand.cards.indexOf(pendingCard)){
                        // if index is high enough, jump back 1
                        // otherwise, jump forward 1
                        if(index > 5){
                            index -= 1;
                        }else{
                            index += 1;
                        }
                    }
                    AndroidCard card = (AndroidCard) playerHand.cards.get(index);
                    if (shouldKnock(index)) {
                        game.knock(card);
                    } else {
                        // remember the discarded card
                        keptCards.add(card);
                        game.onCardSelected(card);
                    }
                }
                break;
            case 2:
                // Cleared first so the draw decision is made once per offer; only the latest offer
                // is considered.
                setState(0);
                sleepFor(thinkTime / 2);
                int offeredCardSize = offeredCards.size();
                if (offeredCardSize > 0) {
                    AndroidCard card = offeredCards.get(offeredCardSize - 1);
                    int index = findSwapIndex(card);
                    if (index != -1) {
                        pendingCard = card;
                        game.drawFromOpen();
                    } else {
                        keptCards.add(card);
                        game.drawFromStock();
                    }
                } else {
                    game.drawFromStock();
                }
                break;
            case 3:
                // if not in local mode, 1 in 200 chance of swapping two random cards
                if(!game.isLocalMode()){
                    int size = playerHand.size();
                    if (size == 10){
                        // nextInt may be negative, but any multiple of 200 matches, about 1 in
                        // 200. The two positions may be equal.
                        if((this.random.nextInt()%200)==0){
                            int firstNum = this.random.nextInt(size);
                            int secondNum = this.random.nextInt(size);
                            playerHand.swapCards(firstNum,secondNum);
                            setState(0);
                        }
                    }
                }else{
                    setState(0);
                }
                break;
        }
	}

	
	/**
	 * A new hand where the card at "i" has been removed
	 * @param i
	 * @return the new hand
	 */
	protected final RummyHand handWithoutCard(int i) {
		// Works on a copy, so playerHand is left untouched.
		GinRummyHand hand = playerHand.copy();
		hand.cards.remove(i);
		return new RummyHand(hand);
	}

	@Override
	public void reset() {
        // State and pendingCard are not reset here.
        keptCards.clear();
        offeredCards.clear();
    }

    @Override
    public void onOwnTurn() {
        setState(1);
    }
    
    @Override
    public void onTurnEnded() {
        setState(0);
    }

    public abstract int getLargeAvatar();

}
