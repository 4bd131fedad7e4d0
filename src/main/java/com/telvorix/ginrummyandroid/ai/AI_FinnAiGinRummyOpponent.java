/*
 * Extends the Mercedes opponent and reuses its meld-only findSwapIndex. It knocks under the same
 * shrinking limits as Carter, and scores discards with larger weights that drop as matching cards
 * pile up in keptCards.
 */
package com.telvorix.ginrummyandroid.ai;

import com.telvorix.androidgamesdk.AndroidCard;
import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.androidgamesdk.Card;
import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.RummyHand;

public class AI_FinnAiGinRummyOpponent extends AI_MercedesAiGinRummyOpponent {

	public AI_FinnAiGinRummyOpponent(GinRummyGame game) {
		super(game);
		setName("Finn");
		setStyleRes(R.string.Finn_Style);
		setAvatar(R.drawable.avatar5);
		setLevel("6");
	}
	
	/**
	 * The limit is 10, then 7, 5, 2 and 1 once more than 5, 10, 15 and 20 cards are recorded; zero
	 * deadwood does not knock.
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
	
	@Override
	protected int findDiscardIndex() {
		RummyHand rummyHand = new RummyHand(playerHand);
		Card[] cards = rummyHand.getUnmeldedCards(playerHand.size());
		int[] rankings = new int[cards.length];
		for(int i = 0; i < cards.length; ++i){
			int rank1 = cards[i].rank;
			int suit1 = cards[i].suit;
			
			// Higher ranks start lower, so they are discarded first when no partner lifts them.
			rankings[i]-=rank1;
			
			for(int j = i+1; j < cards.length; ++j){
				
				int rank2 = cards[j].rank;
				int suit2 = cards[j].suit;
				
				
				if(rank1 == rank2){
					// Each recorded card of this rank cuts the pair bonus by 5: none gives +10,
					// one +5, two 0.
					int count = countOfRank(rank1)*5;
					rankings[i]+=(10-count);
					rankings[j]+=(10-count);
				}
				// Outs are recorded cards of the same suit at the ranks just beyond each end of
				// the pair; one recorded out drops the bonus to 5, two to 0.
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
					int count = outs*5;
					rankings[i]+=(10-count);
					rankings[j]+=(10-count);
				}
				// Both branches check the rank between the two cards; if it is recorded, the bonus
				// of 5 drops to 0.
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
					int count = outs*5;
					rankings[i]+=(5-count);
					rankings[j]+=(5-count);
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
			// With every card melded, the first card whose removal leaves zero deadwood is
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
		return R.drawable.avatar5l;
	}
}
