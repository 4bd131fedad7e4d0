package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.view.View;

import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.GinRummyBitmapManager;
import com.telvorix.ginrummyandroid.GinRummyGame;

/**
 * Dialog Box with the scorecard in it.
 * This is displayed when while playing a game when you want to view the scorecard.
 * Once displayed you click ok and it dismisses.
 *
 */
public class ScoreCardDialog extends BaseEndOfHandDialog {

	/**
	 * Create a ScoreCard dialog box.
	 *
	 * @param context   the context
	 * @param gameBoard the object that encapsulates game logic.
	 */
	public ScoreCardDialog(final Context context,
                           final GinRummyGame gameBoard) {
		super(context, R.layout.score_card_dialog);

		// -1 gives this dialog an id distinct from the end-of-hand ids.
		setDialogId(-1);
		setButton(R.id.btnOK, null, new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});

		// With no game only the OK button is wired, and the table and hand stay empty.
		if (gameBoard == null) {
			return;
		}

        // The label text is fixed here rather than taken from a string resource. The hand number
        // is shown one-based.
        setHtmlText(R.id.txtHandNumber, "Hand: " + Integer.toString(gameBoard.getHandIndex() + 1));
        setHtmlText(R.id.tableplayername, gameBoard.getPlayerName());
        setHtmlText(R.id.tableopponentname,gameBoard.getActiveOpponent().getName());
        setHtmlText(R.id.playertotal, Integer.toString(gameBoard.getPlayerMatchScore()));
        setHtmlText(R.id.opponenttotal, Integer.toString(gameBoard.getOpponentMatchScore()));

        // Rows cover the current round up to and including the current hand. Both score lists need
        // that many entries.
        for(int i = 0; i <= gameBoard.getHandIndex(); ++i){
			addScoreRow(i + 1,
					gameBoard.getPlayerScores().get(gameBoard.getRoundIndex()).get(i).points,
					gameBoard.getOpponentScores().get(gameBoard.getRoundIndex()).get(i).points,
					R.layout.score_table_row);
        }


		/* Update the mini hand with the card images */
		updateHand(gameBoard.getActiveOpponent().getHand(), GinRummyBitmapManager.getInstance());


	}


}
