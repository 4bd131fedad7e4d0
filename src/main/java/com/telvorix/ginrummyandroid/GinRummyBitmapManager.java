/*
 * A shared bitmap supplier. init builds the one instance from the application's resources, and
 * getInstance returns null until init has run. getBitmap decodes and scales a bitmap on its first
 * request and reuses it until the screen width or height changes. getBitmap and the two size
 * setters lock the same instance, so a size change cannot clear the cache while a bitmap is being
 * stored. load works out the card size from the current screen size on every call, so bitmaps
 * loaded after a change match the new size.
 */
package com.telvorix.ginrummyandroid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.telvorix.androidgamesdk.AndroidBitmapManager;
import com.telvorix.cardslarge.R;

/**
 * The game's bitmaps, decoded on first use and scaled for the screen it was given: 0 to 51 the
 * cards (suit * 13 + rank - 1, suits clubs, diamonds, hearts, spades), 53 the table, 54 the card
 * back, 55 and 56 the empty discard and open piles. A new screen size drops the cached bitmaps.
 */
public class GinRummyBitmapManager extends AndroidBitmapManager {

    /**
     * Indexed by card id: 13 ranks per suit, suits in the order clubs, diamonds, hearts, spades.
     * CARDS_HDPI and CARDS_XL share this layout, so one id picks the same card in each set.
     */
    private static final int[] CARDS = {
            R.drawable.card1cl, R.drawable.card2cl, R.drawable.card3cl, R.drawable.card4cl,
            R.drawable.card5cl, R.drawable.card6cl, R.drawable.card7cl, R.drawable.card8cl,
            R.drawable.card9cl, R.drawable.card10cl, R.drawable.card11cl, R.drawable.card12cl,
            R.drawable.card13cl,
            R.drawable.card1dl, R.drawable.card2dl, R.drawable.card3dl, R.drawable.card4dl,
            R.drawable.card5dl, R.drawable.card6dl, R.drawable.card7dl, R.drawable.card8dl,
            R.drawable.card9dl, R.drawable.card10dl, R.drawable.card11dl, R.drawable.card12dl,
            R.drawable.card13dl,
            R.drawable.card1hl, R.drawable.card2hl, R.drawable.card3hl, R.drawable.card4hl,
            R.drawable.card5hl, R.drawable.card6hl, R.drawable.card7hl, R.drawable.card8hl,
            R.drawable.card9hl, R.drawable.card10hl, R.drawable.card11hl, R.drawable.card12hl,
            R.drawable.card13hl,
            R.drawable.card1sl, R.drawable.card2sl, R.drawable.card3sl, R.drawable.card4sl,
            R.drawable.card5sl, R.drawable.card6sl, R.drawable.card7sl, R.drawable.card8sl,
            R.drawable.card9sl, R.drawable.card10sl, R.drawable.card11sl, R.drawable.card12sl,
            R.drawable.card13sl
    };

    /**
     * Used when the card is 41 to 60 pixels wide.
     */
    private static final int[] CARDS_HDPI = {
            R.drawable.card1cl_hdpi, R.drawable.card2cl_hdpi, R.drawable.card3cl_hdpi,
            R.drawable.card4cl_hdpi, R.drawable.card5cl_hdpi, R.drawable.card6cl_hdpi,
            R.drawable.card7cl_hdpi, R.drawable.card8cl_hdpi, R.drawable.card9cl_hdpi,
            R.drawable.card10cl_hdpi, R.drawable.card11cl_hdpi, R.drawable.card12cl_hdpi,
            R.drawable.card13cl_hdpi,
            R.drawable.card1dl_hdpi, R.drawable.card2dl_hdpi, R.drawable.card3dl_hdpi,
            R.drawable.card4dl_hdpi, R.drawable.card5dl_hdpi, R.drawable.card6dl_hdpi,
            R.drawable.card7dl_hdpi, R.drawable.card8dl_hdpi, R.drawable.card9dl_hdpi,
            R.drawable.card10dl_hdpi, R.drawable.card11dl_hdpi, R.drawable.card12dl_hdpi,
            R.drawable.card13dl_hdpi,
            R.drawable.card1hl_hdpi, R.drawable.card2hl_hdpi, R.drawable.card3hl_hdpi,
            R.drawable.card4hl_hdpi, R.drawable.card5hl_hdpi, R.drawable.card6hl_hdpi,
            R.drawable.card7hl_hdpi, R.drawable.card8hl_hdpi, R.drawable.card9hl_hdpi,
            R.drawable.card10hl_hdpi, R.drawable.card11hl_hdpi, R.drawable.card12hl_hdpi,
            R.drawable.card13hl_hdpi,
            R.drawable.card1sl_hdpi, R.drawable.card2sl_hdpi, R.drawable.card3sl_hdpi,
            R.drawable.card4sl_hdpi, R.drawable.card5sl_hdpi, R.drawable.card6sl_hdpi,
            R.drawable.card7sl_hdpi, R.drawable.card8sl_hdpi, R.drawable.card9sl_hdpi,
            R.drawable.card10sl_hdpi, R.drawable.card11sl_hdpi, R.drawable.card12sl_hdpi,
            R.drawable.card13sl_hdpi
    };

    /**
     * Used when the card is wider than 60 pixels.
     */
    private static final int[] CARDS_XL = {
            R.drawable.card1cl_xl, R.drawable.card2cl_xl, R.drawable.card3cl_xl,
            R.drawable.card4cl_xl, R.drawable.card5cl_xl, R.drawable.card6cl_xl,
            R.drawable.card7cl_xl, R.drawable.card8cl_xl, R.drawable.card9cl_xl,
            R.drawable.card10cl_xl, R.drawable.card11cl_xl, R.drawable.card12cl_xl,
            R.drawable.card13cl_xl,
            R.drawable.card1dl_xl, R.drawable.card2dl_xl, R.drawable.card3dl_xl,
            R.drawable.card4dl_xl, R.drawable.card5dl_xl, R.drawable.card6dl_xl,
            R.drawable.card7dl_xl, R.drawable.card8dl_xl, R.drawable.card9dl_xl,
            R.drawable.card10dl_xl, R.drawable.card11dl_xl, R.drawable.card12dl_xl,
            R.drawable.card13dl_xl,
            R.drawable.card1hl_xl, R.drawable.card2hl_xl, R.drawable.card3hl_xl,
            R.drawable.card4hl_xl, R.drawable.card5hl_xl, R.drawable.card6hl_xl,
            R.drawable.card7hl_xl, R.drawable.card8hl_xl, R.drawable.card9hl_xl,
            R.drawable.card10hl_xl, R.drawable.card11hl_xl, R.drawable.card12hl_xl,
            R.drawable.card13hl_xl,
            R.drawable.card1sl_xl, R.drawable.card2sl_xl, R.drawable.card3sl_xl,
            R.drawable.card4sl_xl, R.drawable.card5sl_xl, R.drawable.card6sl_xl,
            R.drawable.card7sl_xl, R.drawable.card8sl_xl, R.drawable.card9sl_xl,
            R.drawable.card10sl_xl, R.drawable.card11sl_xl, R.drawable.card12sl_xl,
            R.drawable.card13sl_xl
    };

    /**
     * Set by init, and null before it runs.
     */
    private static GinRummyBitmapManager instance;

    private final Resources resources;
    /**
     * One slot for each id from 0 to 56. A null slot means the bitmap is not loaded yet, or was
     * dropped by a size change.
     */
    private final Bitmap[] bitmaps = new Bitmap[57];

    /**
     * Writes the inherited fields directly instead of calling the overridden setters, which would
     * only clear an array that is still empty.
     */
    private GinRummyBitmapManager(Resources resources) {
        this.resources = resources;
        DisplayMetrics metrics = resources.getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /** Sets up the shared manager, sized for the device's screen until a view gives its size. */
    public static void init(Context context) {
        // Each call builds a new manager with an empty cache. Using the application context's
        // resources keeps the manager from holding an activity.
        instance = new GinRummyBitmapManager(context.getApplicationContext().getResources());
    }

    public static GinRummyBitmapManager getInstance() {
        return instance;
    }

    @Override
    public synchronized void setScreenWidth(int screenWidth) {
        // Only a real change drops the cache, so repeating the same width keeps the decoded
        // bitmaps. Clearing the array only removes the references; it does not free the bitmaps
        // themselves.
        if (screenWidth != this.screenWidth) {
            super.setScreenWidth(screenWidth);
            java.util.Arrays.fill(bitmaps, null);
        }
    }

    @Override
    public synchronized void setScreenHeight(int screenHeight) {
        // Same rule as for the width.
        if (screenHeight != this.screenHeight) {
            super.setScreenHeight(screenHeight);
            java.util.Arrays.fill(bitmaps, null);
        }
    }

    @Override
    public synchronized Bitmap getBitmap(int id) {
        // A cached bitmap is returned as it is. For example, a second request for 54 returns the
        // bitmap that the first request decoded.
        Bitmap bitmap = bitmaps[id];
        if (bitmap == null) {
            bitmap = load(id);
            bitmaps[id] = bitmap;
        }
        return bitmap;
    }

    /**
     * Cards are as tall as a quarter of the screen and 5/7 as wide, but no wider than a seventh of
     * it, so three rows of cards and a fan of eleven fit. The table fills the screen.
     */
    private Bitmap load(int id) {
        // Integer division rounds down at each step. On a 1280 x 720 screen, 1280 / 7 = 182 and
        // 720 * 5 / 28 = 128, so the card is 128 wide and 128 * 7 / 5 = 179 tall. On a 720 x 1280
        // screen it is 102 by 142.
        int cardWidth = Math.min(screenWidth / 7, screenHeight * 5 / 28);
        int cardHeight = cardWidth * 7 / 5;
        switch (id) {
            case 53:
                // The table is stretched to the exact screen size, whatever its own aspect ratio.
                return decode(com.telvorix.ginrummy.R.drawable.game_table, screenWidth, screenHeight);
            case 54:
                return decode(com.telvorix.ginrummy.R.drawable.card_back, cardWidth, cardHeight);
            case 55:
                return decode(com.telvorix.ginrummy.R.drawable.pile_discard_empty, cardWidth, cardHeight);
            case 56:
                return decode(com.telvorix.ginrummy.R.drawable.pile_open_empty, cardWidth, cardHeight);
            default:
                // The smallest drawable set at least as wide as the card: 40, 60 or 80 pixels.
                int[] cards = cardWidth <= 40 ? CARDS : cardWidth <= 60 ? CARDS_HDPI : CARDS_XL;
                // The id indexes the chosen set directly. For example, id 14 with a 128-wide card
                // picks the 2 of diamonds from CARDS_XL.
                return decode(cards[id], cardWidth, cardHeight);
        }
    }

    private Bitmap decode(int resId, int width, int height) {
        // The resource is decoded at its density-adjusted size and then stretched to exactly width
        // by height. The filter flag smooths the bitmap as it is scaled.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
