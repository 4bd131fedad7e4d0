package com.telvorix.androidgamesdk;

import android.graphics.Matrix;
import android.graphics.RectF;

public class Polygon {

	private final int vertexCount = 4;

	private final RectF bounds;
	private final float[] coords;
	private final Matrix matrix;
	private final int xCoords[];
	private final int yCoords[];

	public Polygon(RectF rect, float angle) {
		// We assume the object is compatible with rectangular bounding box
		bounds = new RectF(rect);
		coords = new float[vertexCount * 2];
		matrix = new Matrix();
		xCoords = new int[vertexCount];
		yCoords = new int[vertexCount];
		update(rect, angle);
	}

	protected void update(RectF rect, float angle) {
		// A negative angle is shifted once, so -30 becomes 330.
		if (angle < 0) {
			angle += 360;
		}
		float right = rect.right;
		float left = rect.left;
		float up = rect.top;
		float down = rect.bottom;

		// Turns around the centre of the rect, the same pivot BaseObjectArtist uses when drawing.
		matrix.setRotate(angle, rect.width() / 2 + left, rect.height() / 2 + up);
		// The corners go in order: top-right, top-left, bottom-left, bottom-right.
		coords[0] = right;// x1
		coords[1] = up;// y1
		coords[2] = left;// x2
		coords[3] = up;// y2
		coords[4] = left;// x3
		coords[5] = down;// y3
		coords[6] = right;// x4
		coords[7] = down;// y4
		// map to new polygon coords
		matrix.mapPoints(coords);


		// Cutting to int drops the fractions, so contains and computeBounds work on whole pixels.
		xCoords[0] = (int) coords[0];
		xCoords[1] = (int) coords[2];
		xCoords[2] = (int) coords[4];
		xCoords[3] = (int) coords[6];
		yCoords[0] = (int) coords[1];
		yCoords[1] = (int) coords[3];
		yCoords[2] = (int) coords[5];
		yCoords[3] = (int) coords[7];

	}

	/** Reuse the polygon for another rect and angle
	 * @param bounds
	 * @param angle
	 * @return this Polygon
	 */
	public Polygon reuse(RectF bounds, float angle) {
		update(bounds, angle);
		return this;
	}

	/**
	 * Even-odd ray test, where each edge the ray crosses flips inside. Horizontal edges never pass
	 * the first check, so the division below never divides by 0.
	 */
	public boolean contains(float testx, float testy) {

		boolean inside = false;
		for (int i = 0, j = vertexCount - 1; i < vertexCount; j = i++) {
			if (((yCoords[i] < testy) && (yCoords[j] >= testy))
					|| ((yCoords[j] < testy) && (yCoords[i] >= testy))) {
				if (xCoords[i] + (testy - yCoords[i])
						/ (yCoords[j] - yCoords[i]) * (xCoords[j] - xCoords[i]) < testx) {
					inside = !inside;
				}
			}
		}
		return inside;

	}
	
	/**
	 * The same RectF is returned on every call, so the next call overwrites it.
	 */
	public RectF computeBounds(){
		bounds.set(xCoords[0], yCoords[0], xCoords[0], yCoords[0]);
		for (int i = 1; i < vertexCount; ++i) {
			bounds.union(xCoords[i], yCoords[i]);			
		}
		return bounds;
	}

}
