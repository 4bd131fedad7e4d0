package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.view.View;

import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.GinRummyGame;

/**
 * Dialog box to show you lost the tournament and offer a rematch.
 *
 */
public class EndOfTournamentRematchDialog extends EndOfTournamentLostDialog {


    /**
     * Creates an end of tournament dialog box.
     *
     * @param context context
     */
    @SuppressWarnings("ConstantConditions")
    public EndOfTournamentRematchDialog(final Context context, final GinRummyGame game) {
        super(context, game);
        // Overrides the 1017 set by the base class. The rematch button reports 1016, while the
        // base buttons stay wired.
        setDialogId(1016);
        setButton(R.id.btnRematch, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game.queueAction(1016);
                dismiss();
            }
        });

    }

    @Override
    protected int getDefaultLayoutId() {
        // The base class buttons and text are looked up in this layout.
        return R.layout.rematch_dialog;
    }
}
