/*
 * Opponent picker screen. It builds display data for the six AI opponents, lists them in a
 * horizontal RecyclerView, and shows the selected one's large image, name, level, rating and
 * style. A tap in the list only writes pref_opponent; the screen redraws through its
 * SharedPreferences listener, which is registered in onCreate and removed in onDestroy.
 */
package com.telvorix.ginrummyandroid.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.iab.BaseBannerActivity;

public class GinRummyAIChooser extends BaseBannerActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private AvatarData[] avatars;
    private ImageView avatarImage;

    /**
     * Builds entries for AI ids 0 to 5 in order, so each array index equals the opponent id.
     */
    public static AvatarData[] createAvatars(final Context context) {
        AvatarData[] avatars = new AvatarData[6];
        for (int i = 0; i < 6; i++) {
            avatars[i] = AvatarData.create(i, context);
        }
        return avatars;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        avatars = createAvatars(this);

        setContentView(R.layout.opponent_chooser);
        avatarImage = findViewById(R.id.ivAvatar);
        RecyclerView recyclerView =
                findViewById(R.id.rvAvatarChooser);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(new AvatarAdapter(avatars));
        // The saved opponent indexes straight into the six-entry array, so it must lie between 0
        // and 5.
        final int opponent = GameSettings.getOpponent(this);
        recyclerView.scrollToPosition(opponent);
        showAvatar(avatars[opponent]);
        GameSettings.registerPreferenceListener(this, this);
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences preferences, final String key) {
        if ("pref_opponent".equals(key)) {
            // Reads the new index from the changed preferences and redraws the details; other keys
            // are ignored.
            final int opponent = preferences.getInt(key, 0);
            showAvatar(avatars[opponent]);
        }
    }

    /**
     * Fills the detail panel, looking up the text views on every call and putting each value after
     * its localised label and a colon.
     */
    private void showAvatar(final AvatarData data) {
        avatarImage.setImageResource(data.imageRes);
        TextView txtAIName = findViewById(R.id.txtAIName);
        TextView txtAILevel = findViewById(R.id.txtAILevel);
        TextView txtAIRating = findViewById(R.id.txtAIRating);
        TextView txtAIPlay = findViewById(R.id.txtAIPlay);
        txtAIName.setText(data.name);
        txtAILevel.setText(getString(R.string.level) + ": " + data.level);
        txtAIRating.setText(getString(R.string.rating) + ": " + data.rating);
        txtAIPlay.setText(getString(R.string.style) + ": " + data.style);
    }

}
