package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvorix.androidgamesdk.AndroidBitmapManager;
import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.androidgamesdk.activities.CustomDialog;
import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.GinRummyHand;

/**
 * Dialog with a score table: one row per hand, and a mini hand of small card images.
 */
public class BaseEndOfHandDialog extends CustomDialog {

    /** Width of one card in the mini hand, in dp. */
    private static final int MINI_CARD_WIDTH_DP = 24;

    public BaseEndOfHandDialog(final Context context, final int layoutId) {
        super(context, R.style.CustomDialog, layoutId);
    }

    /**
     * Inflates rowLayout and appends it to the score table with the hand number and both sides'
     * points.
     */
    protected void addScoreRow(final int handNumber, final int playerPoints,
                               final int opponentPoints, final int rowLayout) {
        final ViewGroup table = findViewById(R.id.score_table);
        final View row = getLayoutInflater().inflate(rowLayout, table, false);
        ((TextView) row.findViewById(R.id.txtRowHand)).setText(Integer.toString(handNumber));
        ((TextView) row.findViewById(R.id.txtRowPlayer)).setText(Integer.toString(playerPoints));
        ((TextView) row.findViewById(R.id.txtRowOpponent)).setText(Integer.toString(opponentPoints));
        table.addView(row);
    }

    /**
     * Shows the cards of the hand, in hand order, as small images from the bitmap manager.
     */
    protected void updateHand(final GinRummyHand hand, final AndroidBitmapManager bitmaps) {
        final LinearLayout miniHand = findViewById(R.id.mini_hand);
        miniHand.removeAllViews();
        final int width = (int) (MINI_CARD_WIDTH_DP
                * getContext().getResources().getDisplayMetrics().density);
        // The game thread adds and removes cards under the hand's lock.
        synchronized (hand) {
            for (final AndroidGameObject card : hand.objects) {
                final Bitmap bitmap = bitmaps.getBitmap(card.getBitmapId());
                final ImageView image = new ImageView(getContext());
                image.setImageBitmap(bitmap);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                miniHand.addView(image, new LinearLayout.LayoutParams(width,
                        width * bitmap.getHeight() / bitmap.getWidth()));
            }
        }
    }
}
