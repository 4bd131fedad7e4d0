package com.telvorix.androidgamesdk;

/**
 * The size of the game's view and of its cards, built by the view for AndroidGame.setLayout.
 */
public class GameLayout {

    public int screenWidth;
    public int screenHeight;
    public int cardWidth;
    public int cardHeight;

    /**
     * No view builds a grid layout, so positionObjects always uses the list map.
     */
    public boolean isGridLayout() {
        return false;
    }
}
