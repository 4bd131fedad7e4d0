/*
 * Opens the opponent chooser from the main menu and checks its list and its detail panel. It then
 * picks an opponent from the list and confirms that the next game started from the menu is played
 * against that opponent. assertShown checks the large avatar by the drawable resource it was
 * created from. It checks each label as its localized prefix joined to the value by ": ".
 */
package com.telvorix.ginrummyandroid.activities;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvorix.ginrummy.AppHarness;
import com.telvorix.ginrummy.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The opponent chooser lists the six opponents; the one tapped is shown and played next.
 */
@RunWith(RobolectricTestRunner.class)
public class GinRummyAIChooserTest {

    @After
    public void tearDown() {
        AppHarness.reset();
    }

    private static String text(final GinRummyAIChooser chooser, final int id) {
        return ((TextView) chooser.findViewById(id)).getText().toString();
    }

    private static void assertShown(final GinRummyAIChooser chooser, final int avatar,
                                    final String name, final String level, final int rating,
                                    final int style) {
        final ImageView big = chooser.findViewById(R.id.ivAvatar);
        assertEquals(avatar, shadowOf(big.getDrawable()).getCreatedFromResId());
        assertEquals(name, text(chooser, R.id.txtAIName));
        assertEquals(chooser.getString(R.string.level) + ": " + level, text(chooser, R.id.txtAILevel));
        assertEquals(chooser.getString(R.string.rating) + ": " + rating, text(chooser, R.id.txtAIRating));
        assertEquals(chooser.getString(R.string.style) + ": " + chooser.getString(style),
                text(chooser, R.id.txtAIPlay));
    }

    @Test
    public void tappedOpponentIsShownAndPlayedNext() {
        final GinRummyActivity menu = AppHarness.startMenu();
        final GinRummyAIChooser chooser =
                AppHarness.click(menu, R.id.btnChooseOpponent, GinRummyAIChooser.class).get();
        final RecyclerView list = chooser.findViewById(R.id.rvAvatarChooser);
        // There are six rows, and the first opponent is shown before any tap. Its rating of 1000
        // is the first of the seeded ratings 1000 + 200 × index.
        assertEquals(6, list.getAdapter().getItemCount());
        assertShown(chooser, R.drawable.avatar_don_large, "Don", "1", 1000, R.string.Don_Style);

        // Row 4 may lie outside the laid-out part of the list. Scrolling and idling create its
        // view holder so it can be clicked. Index 4 gives 1000 + 200 × 4 = 1800, the rating
        // checked next.
        list.scrollToPosition(4);
        AppHarness.idle();
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertShown(chooser, R.drawable.avatar4l, "Carter", "5", 1800, R.string.Carter_Style);

        // The choice outlasts the chooser: a game started later from the menu plays against it.
        assertEquals("Carter", AppHarness.game(AppHarness.play(menu).get()).getActiveOpponent().getName());
    }
}
