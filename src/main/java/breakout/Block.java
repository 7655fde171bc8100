/*
 * Holds one block's rectangle, remaining hits and four corner points.
 */
package breakout;

class Block {
	int x, y, w, h;

	int hp;
	/**
	 * Corners are filled by init clockwise from top-left, so edges 0 and 2 are horizontal.
	 */
	Vector2D v[] = new Vector2D[4];
}
