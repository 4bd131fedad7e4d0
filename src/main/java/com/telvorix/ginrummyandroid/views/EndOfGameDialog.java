package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.view.View;

import com.telvorix.androidgamesdk.activities.CustomDialog;
import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.GinRummyGame;

/**
 * Dialog box to show the match was won or lost, with both totals.
 *
 */
public class EndOfGameDialog extends CustomDialog {

    /**
     * Creates an end of game dialog box.
     *
     * @param context   the context
     * @param gameBoard the game
     */
    public EndOfGameDialog(final Context context, final GinRummyGame gameBoard) {
        this(context, gameBoard, R.layout.end_of_game_dialog);
    }

    protected EndOfGameDialog(final Context context, final GinRummyGame gameBoard,
                              final int layoutId) {
        super(context, R.style.CustomDialog, layoutId);
        // Back reports the same new-game action as the new game button.
        setDialogId(1014);
        setButton(R.id.btnNewGame, null, new View.OnClickListener() {

            public void onClick(final View v) {
                gameBoard.queueAction(1014);
                dismiss();
            }
        });
        setButton(R.id.btnHome, null, new View.OnClickListener() {

            public void onClick(final View v) {
                // As in the end of tournament dialog, going home leaves the dialog to the pause.
                gameBoard.queueAction(1015);
            }
        });
        final String opponentName = gameBoard.getActiveOpponent().getName();
        final int playerTotal = gameBoard.getPlayerTotal();
        final int opponentTotal = gameBoard.getOpponentTotal();
        // A tie counts as the player's win, as in the rating update.
        if (playerTotal >= opponentTotal) {
            setHtmlText(R.id.txtGameOutcome, context.getString(R.string.you_beat_player, opponentName));
            setHtmlText(R.id.txtCongratulations, context.getString(R.string.congratulations));
        } else {
            setHtmlText(R.id.txtGameOutcome, context.getString(R.string.beat_you, opponentName));
            setHtmlText(R.id.txtCongratulations, context.getString(R.string.good_try));
        }
        setHtmlText(R.id.tableplayername, gameBoard.getPlayerName());
        setHtmlText(R.id.tableopponentname, opponentName);
        setHtmlText(R.id.playertotal, Integer.toString(playerTotal));
        setHtmlText(R.id.opponenttotal, Integer.toString(opponentTotal));
    }
}
