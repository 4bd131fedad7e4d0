/*
 * Builds the end-of-hand summary for the hand just played. It finds the winner by checking whether
 * the player's score for the current round and hand is positive, and otherwise takes the
 * opponent's score for that slot. It then works out deadwood laid off, picks the result text by
 * outcome code 1, 2 or 3, and fills the text views. Finally it adds one score-table row for each
 * hand so far in the round. The OK and examine buttons dismiss the dialog before queueing their
 * action on the game, and the score card button only reveals the table already built here.
 */
package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.view.View;

import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.GinRummyHand;
import com.telvorix.ginrummyandroid.GinRummyScore;
import com.telvorix.ginrummyandroid.RummyHand;

import java.util.ArrayList;

/**
 * Dialog Box to show the results at the end of a hand.
 *
 */
public class EndOfHandDialog extends BaseEndOfHandDialog {


	/**
	 * Create an End of hand dialog box.
	 *
     * @param context the context
     * @param gameBoard the game
	 */
	public EndOfHandDialog(final Context context,
                           final GinRummyGame gameBoard) {

		super(context, R.layout.end_of_hand_dialog_2);


		cancelDialog();
		setDialogId(1018);
		setButton(R.id.btnOK, null, new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
				gameBoard.queueAction(1018);
			}
		});
		setButton(R.id.btnExamineHand, null, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				gameBoard.queueAction(1020);
			}
		});
		setButton(R.id.score_card, null, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The score rows are added when the dialog is built, so this only makes the
				// finished table visible.
				findViewById(R.id.score_card_layout).setVisibility(View.VISIBLE);
			}
		});
		final int hindex = gameBoard.getHandIndex();
		final int rindex = gameBoard.getRoundIndex();
		// Both score lists are indexed by round and then by hand, so the current hand's entry must
		// already be recorded when this dialog is created.
		GinRummyScore winnerScore = gameBoard.getPlayerScores().get(rindex).get(hindex);
		String winnerName, loserName;
		int layoffpoints = 0;
		final GinRummyHand playerhand = gameBoard.getPlayerHand();
		// Each hand's deadwood is measured once, before any layoff, and both branches below derive
		// the layoff amount from these two figures.
		final int playerdeadwood = new RummyHand(playerhand).getDeadwoodAfterDiscard();
		final GinRummyHand opponentHand = gameBoard.getActiveOpponent().getHand();
		final int opponentdeadwood = new RummyHand(opponentHand).getDeadwoodAfterDiscard();
		final ArrayList<ArrayList<GinRummyScore>> opponentScores = gameBoard.getOpponentScores();
		// A score of zero or less counts as a loss for the player, so the opponent's entry for the
		// same hand is read instead.
		if(winnerScore.points > 0) {
			winnerName = gameBoard.getPlayerName();
			loserName = gameBoard.getActiveOpponent().getName();
			switch (winnerScore.outcome) {
				case 2: {
					// knock: deadwood the loser laid off
					layoffpoints = opponentdeadwood - (winnerScore.points + playerdeadwood);
					break;
				}
				case 3: {
					// undercut: deadwood the winner laid off
					layoffpoints = playerdeadwood - (opponentdeadwood - (winnerScore.points - 25));
					break;
				}
			}
		} else {
			winnerScore = opponentScores.get(rindex).get(hindex);
			winnerName = gameBoard.getActiveOpponent().getName();
			loserName = gameBoard.getPlayerName();
			switch (winnerScore.outcome) {
				case 2: {
					// knock: deadwood the loser laid off
					layoffpoints = playerdeadwood - (winnerScore.points + opponentdeadwood);
					break;
				}
				case 3: {
					// undercut: deadwood the winner laid off
					layoffpoints = opponentdeadwood - (playerdeadwood - (winnerScore.points - 25));
					break;
				}
			}
		}
		String htmlHandResult = "";
		int pointsWon = 0;
		String bonus = "";
		String layoffs = "";
		final Integer bigbonus = 25;
		// Any outcome other than 1, 2 or 3 leaves the result text, bonus and layoff line empty and
		// the points at zero.
		switch(winnerScore.outcome) {
			case 1: {

				htmlHandResult = context.getString(R.string.got_gin, winnerName);
				// The 25 bonus is taken out so the base points and the bonus line show separately;
				// for example, 40 shows as 15 + 25.
				pointsWon = winnerScore.points - 25;

                    bonus = "+ " + context.getString(R.string.gin_bonus, bigbonus);

				break;
			}
			case 2: {

				htmlHandResult = context.getString(R.string.winner_knocked, winnerName);
				pointsWon = winnerScore.points;
				// A layoff line only appears when something was laid off, and gin never sets a
				// layoff amount.
				if(layoffpoints != 0){
					layoffs = context.getString(R.string.layoff_points, loserName, layoffpoints) + "<br />";
				}

				break;
			}
			case 3: {

					htmlHandResult = context.getString(R.string.underknock_result, winnerName, loserName);
					pointsWon = winnerScore.points - 25;
					bonus = "+ " + context.getString(R.string.underknock_bonus, bigbonus);
					if(layoffpoints != 0 ){
						layoffs = context.getString(R.string.layoff_points, winnerName, layoffpoints) + "<br />";

					}

				break;


			}
		}
		/* Build table style string for deadwood and other info */
		final String handinfo = layoffs + context.getString(R.string.score_bonus_info, pointsWon, bonus, winnerName);

		final String playerDeadwoodString = context.getString(R.string.player_deadwood, gameBoard.getPlayerName(), playerdeadwood);
		final String opponentDeadwoodString = context.getString(R.string.player_deadwood, gameBoard.getActiveOpponent().getName(),opponentdeadwood);

		// Hand indexes start at zero, so the label shows them counting from one.
		setHtmlText(R.id.txtHandNumber, context.getString(R.string.hand_number, hindex + 1));
		setHtmlText(R.id.txtHandResult, htmlHandResult);
		setHtmlText(R.id.txtPlayersDeadwood, playerDeadwoodString);
		setHtmlText(R.id.txtOpponentsDeadwood, opponentDeadwoodString);
		setHtmlText(R.id.txtHandScoreData, handinfo);
        setHtmlText(R.id.tableplayername, gameBoard.getPlayerName());
        setHtmlText(R.id.tableopponentname, gameBoard.getActiveOpponent().getName());
        setHtmlText(R.id.playertotal, Integer.toString(gameBoard.getPlayerMatchScore()));
        setHtmlText(R.id.opponenttotal, Integer.toString(gameBoard.getOpponentMatchScore()));
        // The loop includes the current hand, so both score lists need at least hand index + 1
        // entries for this round.
        for(int i = 0; i <= gameBoard.getHandIndex(); ++i){
          addScoreRow(i + 1,
				  gameBoard.getPlayerScores().get(rindex).get(i).points,
				  opponentScores.get(rindex).get(i).points,
				  R.layout.score_table_row);
        }

	}


}
