/*
 * Builds the computer opponent for an AI number, and seeds stored ratings for the six AI avatars
 * and the local player.
 */
package com.telvorix.ginrummyandroid.ai;

import android.content.Context;

import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.activities.AvatarData;
import com.telvorix.ginrummyandroid.activities.GameSettings;

public class AIFactory {
	/** This methods needs to be kept up to date with the possible number of AI's*/
	public static AiGinRummyOpponent createOpponent(int aiNumber, GinRummyGame game){
		// Numbers 0 to 5 each map to one opponent. The default label falls through into case 1, so
		// any other number yields Aiden.
		switch(aiNumber){
		case 0:
			return new AI_DonAiGinRummyOpponent(game);
		default:
		case 1:
			return new AI_AidenAiGinRummyOpponent(game);
		case 2:
			return new AI_YancyAiGinRummyOpponent(game);	
		case 3:
			return new AI_MercedesAiGinRummyOpponent(game);
		case 4:
			return new AI_CarterAiGinRummyOpponent(game);
		case 5:
			return new AI_FinnAiGinRummyOpponent(game);

		}
	}
	
	public static void initOpponentSettings(Context context){
		int defaultRating = 1000;
		// Avatars 0 to 5 get ratings of 1000, 1200 and so on up to 2000.
		for(int i = 0; i < 6; ++i){
			GameSettings.setPlayerRatingFor(context, AvatarData.create(i, context).name, defaultRating);
			defaultRating+=200;
		}
		
		// Setup local player
		GameSettings.setPlayerRatingFor(context, "Player", 300);
	}
}
