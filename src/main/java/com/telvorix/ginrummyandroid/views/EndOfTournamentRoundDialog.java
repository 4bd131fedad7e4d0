/*
 * Dialog for a won tournament round. It names the beaten opponent, and its OK button queues action
 * 1013, matching the dialog id, and then closes the dialog.
 */
package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.view.View;

import com.telvorix.androidgamesdk.activities.CustomDialog;
import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.GinRummyGame;

/**
 * Dialog box to show you won the tournament round.
 *
 */
public class EndOfTournamentRoundDialog extends CustomDialog {




    public EndOfTournamentRoundDialog(final Context context, final GinRummyGame gameBoard) {
        super(context, R.style.CustomDialog);
        setDialogId(1013);
        setButton(R.id.btnOK, null, new View.OnClickListener() {

            public void onClick(final View v) {
                gameBoard.queueAction(1013);
                dismiss();
            }
        });
        setHtmlText(R.id.txtWinInfo, context.getString(R.string.you_beat_player, gameBoard.getActiveOpponent().getName()));
    }

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.end_of_round_tournament_dialog;
    }
}
