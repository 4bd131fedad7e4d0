/*
 * RectF is not Serializable itself, so default serialization would skip its edge fields. The
 * custom writeObject and readObject here save and restore the four floats.
 */
package com.telvorix.androidgamesdk;

import android.graphics.RectF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A RectF that keeps its four edges when serialized.
 */
public class SerializableRectF extends RectF implements Serializable {

    public SerializableRectF(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

    /**
     * Writes the edges as four floats in the order left, top, right, bottom.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeFloat(left);
        out.writeFloat(top);
        out.writeFloat(right);
        out.writeFloat(bottom);
    }

    /**
     * Must read in the same order that writeObject wrote, or the edges come back swapped.
     */
    private void readObject(ObjectInputStream in) throws IOException {
        left = in.readFloat();
        top = in.readFloat();
        right = in.readFloat();
        bottom = in.readFloat();
    }
}
