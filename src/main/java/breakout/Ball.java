package breakout;

/**
 * Position is integer, so fractional velocity components are truncated when added each frame.
 */
class Ball {
	int x, y, r;// 位置・半径
	Vector2D v; // 速度ベクトル
}
