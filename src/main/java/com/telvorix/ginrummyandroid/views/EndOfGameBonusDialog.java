package com.telvorix.ginrummyandroid.views;

import android.content.Context;

import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.GinRummyGame;

/**
 * Dialog box to show the end of the game with each side's points, bonuses and total.
 *
 */
public class EndOfGameBonusDialog extends EndOfGameDialog {

    /**
     * Creates an end of game dialog box with the bonuses.
     *
     * @param context   the context
     * @param gameBoard the game
     */
    public EndOfGameBonusDialog(final Context context, final GinRummyGame gameBoard) {
        super(context, gameBoard, R.layout.end_of_game_bonus_dialog);
        final int playerPoints = gameBoard.getPlayerMatchScore();
        final int opponentPoints = gameBoard.getOpponentMatchScore();
        // The parts that getPlayerTotal and getOpponentTotal add: 100 for reaching 100, 25 for
        // each hand won and 100 when the other side scored nothing.
        setHtmlText(R.id.txtPlayerPoints, Integer.toString(playerPoints));
        setHtmlText(R.id.txtOpponentPoints, Integer.toString(opponentPoints));
        setHtmlText(R.id.txtPlayerGameBonus, Integer.toString(playerPoints >= 100 ? 100 : 0));
        setHtmlText(R.id.txtOpponentGameBonus, Integer.toString(opponentPoints >= 100 ? 100 : 0));
        setHtmlText(R.id.txtPlayerBoxBonus,
                Integer.toString(gameBoard.getBonusTotal(gameBoard.getPlayerScores())));
        setHtmlText(R.id.txtOpponentBoxBonus,
                Integer.toString(gameBoard.getBonusTotal(gameBoard.getOpponentScores())));
        setHtmlText(R.id.txtPlayerShutoutBonus, Integer.toString(opponentPoints == 0 ? 100 : 0));
        setHtmlText(R.id.txtOpponentShutoutBonus, Integer.toString(playerPoints == 0 ? 100 : 0));
    }
}
