/*
 * Computer opponent that takes an offered card only if it keeps deadwood level or lower and ends
 * up melded. It discards by a pair-and-draw score, and knocks under a limit that shrinks as
 * keptCards grows.
 */
package com.telvorix.ginrummyandroid.ai;

import com.telvorix.androidgamesdk.AndroidCard;
import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.androidgamesdk.Card;
import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.GinRummyHand;
import com.telvorix.ginrummyandroid.RummyHand;

public class AI_CarterAiGinRummyOpponent extends AiGinRummyOpponent {

	public AI_CarterAiGinRummyOpponent(GinRummyGame game) {
		super(game);
		setName("Carter");
		setStyleRes(R.string.Carter_Style);
		setAvatar(R.drawable.avatar4);
		setLevel("5");
	}

	/**
	 * Returns findDiscardIndex when the hand plus the new card has no more deadwood than now and
	 * the new card is melded. Otherwise it returns -1, which makes takeTurn draw from stock.
	 */
	@Override
	protected int findSwapIndex(AndroidGameObject newCard){
		  int minDeadwood = new RummyHand(playerHand).getDeadwoodAfterDiscard();
		  AndroidCard incomingCard = (AndroidCard)newCard;
		  GinRummyHand hand = playerHand.copy();
		  hand.getCards().add(newCard);
		  RummyHand result = new RummyHand(hand);
		  if(result.getDeadwoodAfterDiscard() <= minDeadwood){
			  Card[] melded = result.getMeldedCards(result.size());
			  for(int i = 0; i < melded.length;++i){
				  if(incomingCard.isSameCard(melded[i])){
					  return findDiscardIndex();
				  }
			  }
		  }
		  return -1;
	}
	
	
	/**
	 * The limit is 10 with up to 5 recorded cards, then 7, 5, 2 and 1 once more than 5, 10, 15 and
	 * 20 are recorded. With 12 recorded, deadwood 4 knocks and 6 does not; zero deadwood never
	 * knocks here.
	 */
	@Override
	protected boolean shouldKnock(int i){
		RummyHand hand = handWithoutCard(i);
		int maxKnockDeadwood = 10;
		if(keptCards.size() > 5){
			maxKnockDeadwood = 7;
		}
		if(keptCards.size() > 10){
			maxKnockDeadwood = 5;
		}
		if(keptCards.size() > 15){
			maxKnockDeadwood = 2;
		}
		if(keptCards.size() > 20){
			maxKnockDeadwood = 1;
		}
		return (hand.getDeadwoodAfterDiscard() <= maxKnockDeadwood && hand.getDeadwoodAfterDiscard() > 0);
	}
	
	/**
	 * Each unmelded card scores minus its rank, plus 10 per same-rank partner, 10 per same-suit
	 * neighbour and 5 per same-suit card two apart. The lowest score, first on ties, is discarded.
	 * With ranks 5 and 6 of one suit plus a 12, the scores are 5, 4 and -12, so the 12 goes.
	 */
	@Override
	protected int findDiscardIndex() {
		RummyHand rummyHand = new RummyHand(playerHand);
		Card[] cards = rummyHand.getUnmeldedCards(playerHand.size());
		int[] rankings = new int[cards.length];
		for(int i = 0; i < cards.length; ++i){
			int rank1 = cards[i].rank;
			int suit1 = cards[i].suit;
			
			rankings[i]-=rank1;
			
			for(int j = i+1; j < cards.length; ++j){
				
				int rank2 = cards[j].rank;
				int suit2 = cards[j].suit;
				
				
				if(rank1 == rank2){
					rankings[i]+=10;
					rankings[j]+=10;
				}
				if(suit1 == suit2 && Math.abs(rank1-rank2)==1){
					// straight draw
					rankings[i]+=10;
					rankings[j]+=10;
				}
				if(suit1 == suit2 && Math.abs(rank1-rank2)==2){
					// straight draw w/ 1 card
					rankings[i]+=5;
					rankings[j]+=5;
				}
			}
		}
		
		int cardIndex = 0;
		for(int i = 1; i < rankings.length; ++i){
			if(rankings[i]<rankings[cardIndex]){
				cardIndex = i;
			}
		}
		
		// need to convert to card index to card in hand
		if(cards.length > 0){
			for(AndroidGameObject card : this.playerHand.cards){
				if(((AndroidCard)card).isSameCard(cards[cardIndex])){
					return playerHand.cards.indexOf(card);
				}
			}
	
		}else{
			// With nothing unmelded, the first card whose removal leaves zero deadwood is
			// discarded, else index 0.
			for(AndroidGameObject card : this.playerHand.cards){
				int index = playerHand.cards.indexOf(card);
				if(handWithoutCard(index).getDeadwoodAfterDiscard() == 0){
					return index;
				}
			}
		}

		return 0;
	}

	@Override
	public int getLargeAvatar() {
		return R.drawable.avatar4l;
	}
}
