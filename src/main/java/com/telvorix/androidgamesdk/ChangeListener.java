package com.telvorix.androidgamesdk;

import java.io.Serializable;

/**
 * Told when the holder of an object changes its position or size.
 */
public interface ChangeListener extends Serializable {
    void onWidthChanged(int oldValue, int newValue);

    void onHeightChanged(int oldValue, int newValue);

    void onXChanged(int oldValue, int newValue);

    void onYChanged(int oldValue, int newValue);
}
