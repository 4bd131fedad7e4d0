/*
 * Simplest computer opponent: it takes an offered card whenever it lands in a meld and discards
 * the first unmelded card with no later unmelded partner. It never knocks, since the base
 * shouldKnock returns false.
 */
package com.telvorix.ginrummyandroid.ai;

import com.telvorix.androidgamesdk.AndroidCard;
import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.androidgamesdk.Card;
import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.GinRummyHand;
import com.telvorix.ginrummyandroid.RummyHand;

class AI_DonAiGinRummyOpponent extends AiGinRummyOpponent {
    public AI_DonAiGinRummyOpponent(GinRummyGame game) {
		super(game);
		setName("Don");
		setLevel("1");
		setAvatar(R.drawable.avatar_don);
        setStyleRes(R.string.Don_Style);
	}

	/**
	 * Deadwood is not compared here; the new card only has to be part of a meld once added to a
	 * copy of the hand.
	 */
	@Override
	protected int findSwapIndex(AndroidGameObject newCard){
		  AndroidCard incomingCard = (AndroidCard)newCard;
		  GinRummyHand hand = playerHand.copy();
		  hand.cards.add(newCard);
		  RummyHand result = new RummyHand(hand);
		  Card[] melded = result.getMeldedCards(result.size());
		  for(int i = 0; i < melded.length;++i){
			  if(incomingCard.isSameCard(melded[i])){
				  return findDiscardIndex();
			  }
		  }
		  return -1;
	}
	
	

	@Override
	protected int findDiscardIndex(){
		RummyHand rummyHand = new RummyHand(playerHand);
		Card[] cards = rummyHand.getUnmeldedCards(playerHand.size());
		// With nothing unmelded, the first card whose removal leaves zero deadwood is chosen.
		if(cards.length == 0){
			for(AndroidGameObject card : this.playerHand.cards){
				int index = playerHand.cards.indexOf(card);
				if(handWithoutCard(index).getDeadwoodAfterDiscard() == 0){
					return index;
				}
			}
		}
		for(int i = 0; i < cards.length; ++i){
			int rank1 = cards[i].rank;
			int suit1 = cards[i].suit;
			boolean perfectSafe = true;
			// Only cards later in the array are checked, and only for equal rank or same-suit
			// neighbours, so a card whose partner comes earlier can still be picked.
			for(int j = i+1; j < cards.length; ++j){
				
				int rank2 = cards[j].rank;
				int suit2 = cards[j].suit;
							
				if(rank1 == rank2){
					perfectSafe= false;
					break;
				}
				if(suit1 == suit2 && Math.abs(rank1-rank2)==1){
					perfectSafe = false;
					break;
				}
			}
			if(perfectSafe){
                for(AndroidGameObject card : this.playerHand.cards){
                    if(((AndroidCard)card).isSameCard(cards[i])){
                        return playerHand.cards.indexOf(card);
                    }
                }
			}
		}

		// Reached when no card qualifies; the first card in the hand is discarded.
		return 0;
	}

    @Override
    public int getLargeAvatar() {
        return R.drawable.avatar_don_large;
    }
}
