/*
 * Computer opponent that takes an offered card whenever it lands in a meld and knocks under a
 * deadwood limit that eases down slowly as keptCards grows. It discards the unmelded card with the
 * lowest score, which favours pairs over suited draws and shrinks each bonus by the recorded cards
 * that would complete it. AI_FinnAiGinRummyOpponent extends this class and keeps only its
 * findSwapIndex.
 */
package com.telvorix.ginrummyandroid.ai;

import com.telvorix.androidgamesdk.AndroidCard;
import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.androidgamesdk.Card;
import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.GinRummyHand;
import com.telvorix.ginrummyandroid.RummyHand;

public class AI_MercedesAiGinRummyOpponent extends AiGinRummyOpponent {

	public AI_MercedesAiGinRummyOpponent(GinRummyGame game) {
		super(game);
		setName("Mercedes");
		setStyleRes(R.string.Mercedes_Style);
		setAvatar(R.drawable.avatar3);
		setLevel("4");
	}

	
	
	/**
	 * Deadwood is not compared; only whether the new card is melded in a copy of the hand with it
	 * added.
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
	
	
	/**
	 * The limit is 10 with up to 5 recorded cards, then 8, 7, 6 and 5 past 5, 10, 15 and 20; a
	 * zero-deadwood hand does not knock.
	 */
	@Override
	protected boolean shouldKnock(int i){
		RummyHand hand = handWithoutCard(i);
		int maxKnockDeadwood = 10;
		if(keptCards.size() > 5){
			maxKnockDeadwood = 8;
		}
		if(keptCards.size() > 10){
			maxKnockDeadwood = 7;
		}
		if(keptCards.size() > 15){
			maxKnockDeadwood = 6;
		}
		if(keptCards.size() > 20){
			maxKnockDeadwood = 5;
		}
		return (hand.getDeadwoodAfterDiscard() <= maxKnockDeadwood && hand.getDeadwoodAfterDiscard() > 0);
	}
	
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
					// With integer division, one recorded card of the rank gives 7, a bonus of 8;
					// two give 15, a bonus of 0.
					int count = (countOfRank(rank1)*15/2);
					rankings[i]+=(15-count);
					rankings[j]+=(15-count);
				}
				// Outs are recorded same-suit cards just beyond either end of the pair; one out
				// gives 5/2 = 2, a bonus of 3, and two give 5, cutting it to 0.
				if(suit1 == suit2 && Math.abs(rank1-rank2)==1){
					int outs = 0;
					if(rank1 - rank2 == -1){
						// rank 1 is lowest
						// check for outs below rank1 and above rank2
						outs += countOfRankAndSuit(rank1 - 1, suit1);
						outs += countOfRankAndSuit(rank2 + 1, suit1);
					}else{
						// rank2 is lowest
						// check for outs above rank1 and below rank2
						outs += countOfRankAndSuit(rank1 + 1, suit1);
						outs += countOfRankAndSuit(rank2 - 1, suit1);
					}
					// straight draw
					int count = (outs*5/2);
					rankings[i]+=(5-count);
					rankings[j]+=(5-count);
				}
				if(suit1 == suit2 && Math.abs(rank1-rank2)==2){
					// check for the single out card
					int outs = 0;
					if(rank1 - rank2 == -2){
						// rank 1 is lowest
						// check for out above rank1
						outs += countOfRankAndSuit(rank1 + 1, suit1);
					}else{
						// rank2 is lowest
						// check for out above rank2
						outs += countOfRankAndSuit(rank1 - 1, suit1);
					}
					
					// straight draw w/ 1 card
					int count = (outs*2)/2;
					// The count equals outs, so a recorded middle card cuts the bonus from 2 to 1.
					rankings[i]+=(2-count);
					rankings[j]+=(2-count);
				}
			}
		}
		
		// The lowest score wins, first on ties.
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
		return R.drawable.avatar3l;
	}
}
