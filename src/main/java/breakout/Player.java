package breakout;

class Player {
	int x, y, w;// 位置・幅
	int hp;// 残機
	int speed;// 移動速度
	/**
	 * Segment ends: index 0 is the right end, index 1 the left end.
	 */
	Vector2D v[] = new Vector2D[2];
}
