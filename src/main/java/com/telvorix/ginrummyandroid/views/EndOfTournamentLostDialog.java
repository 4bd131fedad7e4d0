/*
 * Shows the same tournament dialog as the parent, but its outcome text tells the player they lost.
 */
package com.telvorix.ginrummyandroid.views;

import android.content.Context;

import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.GinRummyGame;

/**
 * Dialog box to show you lost the tournament.
 *
 */
public class EndOfTournamentLostDialog extends EndOfTournamentDialog {


    /**
     * Creates an end of tournament dialog box.
     *
     * @param context context
     */
    public EndOfTournamentLostDialog(final Context context, final GinRummyGame gameBoard) {
        super(context, gameBoard);

    }

    /**
     * This runs inside the parent constructor, so it reads only its argument and getContext().
     */
    @Override
    protected void showOutcome(final GinRummyGame game) {
        final Context context = getContext();
        final String opponentName = game.getActiveOpponent().getName();
        // The opponent is named as the one who won.
        setHtmlText(R.id.txtGameOutcome, context.getString(R.string.beat_you,opponentName));
        setHtmlText(R.id.txtCongratulations, context.getString(R.string.good_try));
        setHtmlText(R.id.txtTournamentOutcome, context.getString(R.string.you_lost_the_tournament));
    }

}
