package com.telvorix.ginrummyandroid;

/**
 * Elo rating change for one game. For example, 1000 against 1200 with K 32 and a win gives
 * 1000 + 32 * (1 - 0.24) = 1024.
 */
public class RatingCalc {

    private float kFactor;
    private int rating;
    private int opponentRating;
    private float score;

    public void setKFactor(float kFactor) {
        this.kFactor = kFactor;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setOpponentRating(int opponentRating) {
        this.opponentRating = opponentRating;
    }

    /** 1 for a win, 0 for a loss. */
    public void setScore(float score) {
        this.score = score;
    }

    public int getNewRating() {
        double expected = 1 / (1 + Math.pow(10, (opponentRating - rating) / 400.0));
        return (int) Math.round(rating + kFactor * (score - expected));
    }
}
