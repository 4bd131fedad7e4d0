package com.telvorix.ginrummyandroid.ai;

import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.GinRummyGame;

/**
 * Uses the base discard and swap rules and never knocks, since shouldKnock is not overridden.
 */
public class AI_AidenAiGinRummyOpponent extends AiGinRummyOpponent {

	public AI_AidenAiGinRummyOpponent(GinRummyGame game) {
		super(game);
		setName("Aiden");
		setAvatar(R.drawable.avatar);
		setLevel("2");
		setStyleRes(R.string.Aidan_Style);
	}

	@Override
	public int getLargeAvatar() {
		return R.drawable.avatarl;
	}
}
