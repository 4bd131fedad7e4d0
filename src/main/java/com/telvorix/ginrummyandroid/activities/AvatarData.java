/*
 * Display record for one AI opponent, built by asking AIFactory for the opponent with the given id
 * and copying its name, level, style text and avatar images, plus the rating saved for that name.
 */
package com.telvorix.ginrummyandroid.activities;

import android.content.Context;

import com.telvorix.ginrummyandroid.ai.AIFactory;
import com.telvorix.ginrummyandroid.ai.AiGinRummyOpponent;

public class AvatarData {

    public String name;
    public String level;
    public int rating;
    public String style;
    public int backgroundRes;
    public int imageRes;

    public static AvatarData create(final int id, final Context context) {
        AvatarData data = new AvatarData();
        AiGinRummyOpponent aiGinRummyOpponent = AIFactory.createOpponent(id, null);
        data.name = aiGinRummyOpponent.getName();
        data.level = aiGinRummyOpponent.getLevel();
        // The rating is looked up by the opponent's name, so it falls back to 300 until a rating
        // is stored for that name.
        data.rating = GameSettings.getPlayerRatingFor(context, aiGinRummyOpponent.getName());
        data.style = context.getResources().getString(aiGinRummyOpponent.getStyleRes());
        data.backgroundRes = aiGinRummyOpponent.getAvatarResource();
        data.imageRes = aiGinRummyOpponent.getLargeAvatar();
        return data;
    }
}
