/*
 * Shows the tournament-won dialog. It builds the buttons and the outcome text from the
 * constructor. The outcome text comes from showOutcome, which subclasses override to show a loss
 * instead.
 */
package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.view.View;

import com.telvorix.androidgamesdk.activities.CustomDialog;
import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.GinRummyGame;

/**
 * Dialog box to show you won the tournament.
 *
 */
public class EndOfTournamentDialog extends CustomDialog {


    /**
     * Creates an end of tournament dialog box.
     *
     * @param context context
     */
    public EndOfTournamentDialog(final Context context, final GinRummyGame gameBoard) {
        super(context, R.style.CustomDialog);
        setDialogId(1017);
        // showOutcome is reached from the constructor, so an override runs before any subclass
        // fields are set and may rely only on its argument and getContext().
        initButtons(gameBoard);

    }

    private void initButtons(final GinRummyGame game){
        setButton(R.id.btnNewTournament, null, new View.OnClickListener() {

            public void onClick(final View v) {
                game.queueAction(1017);
                // The action is queued before the dialog is dismissed.
                dismiss();
            }
        });
        setButton(R.id.btnHome, null, new View.OnClickListener() {

            public void onClick(final View v) {
                // The Home button queues its action without dismissing the dialog.
                game.queueAction(1015);
            }
        });

        showOutcome(game);
    }

    protected void showOutcome(final GinRummyGame game){
        final Context context = getContext();
        setHtmlText(R.id.txtGameOutcome, context.getString(R.string.you_beat_player, game.getActiveOpponent().getName()));
        setHtmlText(R.id.txtCongratulations, context.getString(R.string.congratulations));
        setHtmlText(R.id.txtTournamentOutcome, context.getString(R.string.you_won_the_tournament));
    }

    @Override
    protected int getDefaultLayoutId() {
        // Subclasses can return a different layout while keeping these buttons and ids.
        return R.layout.end_of_tournament_dialog;
    }
}
