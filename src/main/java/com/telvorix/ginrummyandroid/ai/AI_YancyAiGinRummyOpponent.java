package com.telvorix.ginrummyandroid.ai;

import com.telvorix.androidgamesdk.AndroidCard;
import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.androidgamesdk.Card;
import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.GinRummyHand;
import com.telvorix.ginrummyandroid.RummyHand;

/**
 * Never knocks, since shouldKnock always returns false, so every turn ends with a plain discard.
 * Takes an offered card only when it lands in a meld.
 */
public class AI_YancyAiGinRummyOpponent extends AiGinRummyOpponent {

	public AI_YancyAiGinRummyOpponent(GinRummyGame game) {
		super(game);
		setName("Yancy");
		setStyleRes(R.string.Yancy_Style);
		setAvatar(R.drawable.avatar2);
		setLevel("3");
	}
	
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
	protected boolean shouldKnock(int i){
		return false;
	}
	
	@Override
	protected int findDiscardIndex() {
		RummyHand rummyHand = new RummyHand(playerHand);
		Card[] cards = rummyHand.getUnmeldedCards(playerHand.size());
		int[] rankings = new int[cards.length];
		for(int i = 0; i < cards.length; ++i){
			int rank1 = cards[i].rank;
			int suit1 = cards[i].suit;
			
			// Scores start at minus the rank, so high cards without partners are discarded first.
			rankings[i]-=rank1;
			
			for(int j = i+1; j < cards.length; ++j){
				
				int rank2 = cards[j].rank;
				int suit2 = cards[j].suit;
				
				
				if(rank1 == rank2){
					// Pairs weigh least here: one matching rank seen gives 5/2 = 2, so +3; two
					// give 5, so 0.
					int count = (countOfRank(rank1)*5/2);
					rankings[i]+=(5-count);
					rankings[j]+=(5-count);
				}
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
					int count = (outs*15/2);
					// Runs weigh most here: one out gives 15/2 = 7, so +8; two give 15, so 0.
					rankings[i]+=(15-count);
					rankings[j]+=(15-count);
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
					int count = (outs*8)/2;
					// The bonus drops by 4 per out seen: 8, then 4, then 0.
					rankings[i]+=(8-count);
					rankings[j]+=(8-count);
				}
			}
		}
		
		// The lowest score is discarded; ties keep the earlier card.
		int cardIndex = 0;
		for(int i = 1; i < rankings.length; ++i){
			if(rankings[i]<rankings[cardIndex]){
				cardIndex = i;
			}
		}
		
		// With every card melded, discard the first card whose removal leaves zero deadwood.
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
		return R.drawable.avatar2l;
	}


}
