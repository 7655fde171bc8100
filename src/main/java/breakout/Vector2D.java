/*
 * Holds a 2D vector of doubles and provides its length, dot product and in-place scaling to unit
 * length.
 */
package breakout;

class Vector2D {
	double x, y;

	Vector2D() {
	}

	Vector2D(double x, double y) {
		this.x = x;
		this.y = y;
	}

	// ベクトルの長さ
	double norm() {
		return Math.sqrt(x * x + y * y);
	}

	// 内積
	double dot(Vector2D v) {
		return x * v.x + y * v.y;
	}

	// 長さ1に正規化する
	void normalize() {
		double l = norm();
		x /= l;
		y /= l;
	}
}
