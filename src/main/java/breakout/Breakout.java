/*
 * Runs a brick-breaking game in a Swing window. The constructor builds the window and an
 * off-screen image, then loops forever every 10 ms: it counts broken blocks, moves the ball,
 * bounces it off walls, blocks and paddle, and copies the frame to the canvas. Key presses arrive
 * through the KeyListener methods and change the same fields the loop reads. init rebuilds lives
 * and the 5 by 8 grid, while restart only puts paddle and ball back. Both leave the game paused
 * with a still ball.
 */
package breakout;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

/*
 ブロック崩し
 */

public class Breakout implements KeyListener {
	final int screenW = 600;// スクリーンの幅・高さ
	final int screenH = 400;
	Vector2D prev = new Vector2D();// ボールの前の位置

	int blockCnt = 5 * 8;
	/**
	 * While true the ball's velocity is zero and the arrow keys are ignored; only space clears it.
	 */
	boolean pause = true;
	Ball ball = new Ball();
	Block[][] block = new Block[5][8];// ブロック情報の２次元配列
	Player player = new Player(); // プレイヤの情報

	public Breakout() {
		JFrame f = new JFrame();
		f.setTitle("Breakout");
		f.setSize(screenW, screenH);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.addKeyListener(this);
		// The frame is made visible before createImage, because createImage returns null for a
		// component that is not yet displayable.
		f.setVisible(true);

		Canvas canvas = new Canvas();
		canvas.setSize(screenW, screenH);
		f.add(canvas);// ウィンドウに貼り付け

		// ダブルバッファリング機構
		BufferedImage buffer = (BufferedImage) f.createImage(screenW, screenH);// オフスクリーンイメージ
		Graphics fg = canvas.getGraphics();// フォアグランドのグラフィック
		Graphics bg = buffer.getGraphics();// バックグランドのグラフィック

		init();// 初期化

		// Each pass draws one frame, and the loop never ends, so the constructor never returns to
		// main.
		while (true) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			int brk = 0;// 壊れたブロックの数
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 8; j++) {
					if (block[i][j].hp <= 0) {// ブロックが壊れていればカウントを増やす
						brk++;
					}
				}
			}
			// The count is rebuilt from hp every frame rather than decremented on hits, e.g. 3
			// broken blocks give 37.
			blockCnt = 40 - brk;// ブロックカウントを壊したブロックの差で

			if (blockCnt <= 0) {// ブロックが０以下ならクリア
				bg.drawString("Game Clear", 300, 200);
				fg.drawImage(buffer, 0, 0, null);// 次のclearRectの前に表示して少し待つ
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				init();
			}

			bg.clearRect(0, 0, screenW, screenH);
			// プレーヤを表示
			bg.setColor(Color.black);
			bg.drawLine((int) player.v[0].x, (int) player.v[0].y,
					(int) player.v[1].x, (int) player.v[1].y);

			// ボールの位置を前に進める
			prev.x = ball.x;// 前の状態の位置を取っておく
			// prev keeps the position from before this frame's step, so the paddle bounce can use
			// the real frame displacement.
			prev.y = ball.y;
			ball.x += ball.v.x;
			ball.y += ball.v.y;

			// 右端に来たら速度を反転
			if (ball.x >= screenW) {
				ball.v.x = -ball.v.x;
			}
			// 左端に来たら速度を反転
			if (ball.x <= 0) {
				ball.v.x = -ball.v.x;
			}
			// 上端に来たら速度を反転
			if (ball.y <= 0) {
				ball.v.y = -ball.v.y;
			}
			// 下端に来たらリトライか終了
			if (ball.y >= screenH) {
				// restart runs before the life is taken, so a lost ball always resets the paddle
				// and ball, and init then also restores lives and blocks at zero.
				restart();
				player.hp--;
				if (player.hp <= 0) {
					bg.drawString("Game Over", 300, 200);
					init();
				}
			}

			// ブロックの表示処理と衝突判定
			for (int k = 0; k < 5; k++) {// Y軸
				for (int j = 0; j < 8; j++) {// X軸
					if (block[k][j].hp > 0) {
						// Edge i runs from corner i to corner (i+1)%4, so even i are top and
						// bottom.
						for (int i = 0; i < 4; i++) {
							// ブロックの壁とボールの衝突判定・反射処理
							bg.setColor(Color.red);
							Vector2D v1 = new Vector2D(block[k][j].v[(i + 1) % 4].x - block[k][j].v[i].x, block[k][j].v[(i + 1) % 4].y - block[k][j].v[i].y);// ブロックの辺ベクトル
							Vector2D v2 = new Vector2D(ball.x - block[k][j].v[i].x, ball.y - block[k][j].v[i].y);// 辺の始まりとボールの現在位置のベクトル
							double l1 = v1.norm();
							double l2 = v2.norm();
							double dot = v1.dot(v2);
							// |v1||v2| minus the dot product is small only when the ball lies
							// almost along the edge. l1 >= l2 keeps it within the edge's length.
							// Example: top edge (50,0), ball at (30,-3) from its corner: 50·30.15
							// − 1500 ≈ 7.5 < 20, a hit.
							if (l1 * l2 - dot < 20 && l1 >= l2) {
								bg.setColor(Color.red);
								if (i % 2 == 0) {// 上辺・下辺なら縦方向に反射
									ball.v.y = -ball.v.y;
								} else {
									ball.v.x = -ball.v.x;
								}
								// Blocks start with hp 1, so one hit breaks them, though the block
								// is still drawn this frame.
								block[k][j].hp--;// 衝突していれば壊す
							}
						}
						bg.fillRect(block[k][j].x, block[k][j].y, block[k][j].w,
								block[k][j].h);
					}
				}
			}

			// プレーヤの線分ベクトル
			Vector2D v1 = new Vector2D(player.v[1].x - player.v[0].x, player.v[1].y - player.v[0].y);
			// プレーヤーとボールの位置の差のベクトル
			Vector2D v2 = new Vector2D(ball.x - player.v[0].x, ball.y - player.v[0].y);

			// ベクトル同士の距離を調べる
			double l1 = v1.norm();
			double l2 = v2.norm();
			double dot = v1.dot(v2);// ラインとボールの位置の内積
			// v1とv2の点との距離を調べる
			// 一定距離以内なら衝突があったことにする
			if (l1 * l2 - dot < 20 && l1 >= l2) {
				// 面法線を使ったベクトルの向きを考慮して跳ね返りを作る方法
				Vector2D fv = new Vector2D(ball.x - prev.x, ball.y - prev.y);// フレーム間の位置ベクトル
				// v[0] is the right end, so v1 points left and this normal, e.g. (0,-1), points up
				// the screen.
				Vector2D n = new Vector2D(-v1.y, v1.x);// プレーヤの線分ベクトルの法線ベクトル
				n.normalize();// 単位ベクトルに

				// 速度更新
				ball.v.x = fv.x + 2 * n.x;
				ball.v.y = fv.y + 2 * n.y;

				// ボールの速度の上限を2にする
				if (ball.v.x > 2) {
					// Only positive components are capped, so a negative component keeps the value
					// the update gave it.
					ball.v.x = 2;
				}
				if (ball.v.y > 2) {
					ball.v.y = 2;
				}
			}
			// ボールの表示
			bg.setColor(Color.orange);
			// Offsetting by half of r centres the oval of width r on the ball's position.
			bg.fillOval(ball.x - ball.r / 2, ball.y - ball.r / 2, ball.r, ball.r);

			bg.setColor(Color.black);// テキストの色
			bg.drawString("balls=" + player.hp, 10, 10);
			bg.drawString("blocks=" + blockCnt, 100, 10);

			fg.drawImage(buffer, 0, 0, null);
		}
	}

	public static void main(String[] args) {
		new Breakout();
	}

	// プレイヤ・ボール・ブロックの初期化
	public void init() {
		player.x = 250;
		player.y = 350;
		player.w = 100;
		// v[0] is the right end and v[1] the left; the arrow-key bounds checks rely on this order.
		player.v[0] = new Vector2D(player.x + player.w, player.y);
		player.v[1] = new Vector2D(player.x, player.y);
		player.speed = 20;
		player.hp = 3;
		ball.x = 300;
		ball.y = 340;
		ball.r = 20;
		ball.v = new Vector2D(0, 0);
		for (int i = 0; i < block.length; i++) {
			for (int j = 0; j < block[i].length; j++) {
				// This local shadows the field, hence this.block below.
				Block block = new Block();
				block.x = 50 + 60 * j;
				block.y = 50 + 35 * i;
				block.w = 50;
				block.h = 25;
				block.hp = 1;
				block.v[0] = new Vector2D(block.x, block.y);
				block.v[1] = new Vector2D(block.x + block.w, block.y);
				block.v[2] = new Vector2D(block.x + block.w, block.y + block.h);
				block.v[3] = new Vector2D(block.x, block.y + block.h);
				this.block[i][j] = block;
			}
		}
		pause = true;
	}

	/**
	 * Keeps lives and blocks, and only rewinds paddle and ball after a lost ball.
	 */
	public void restart() {
		player.x = 250;
		player.y = 350;
		player.v[0] = new Vector2D(player.x + player.w, player.y);
		player.v[1] = new Vector2D(player.x, player.y);
		ball.x = 300;
		ball.y = 340;
		ball.v = new Vector2D(0, 0);
		pause = true;
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_ESCAPE: // ESCキーが押されたとき
			init();
			break;
		case KeyEvent.VK_SPACE:
			if (pause == true) {
				pause = false;
				ball.v.x = -2;
				ball.v.y = -2;
			}
			break;
		case KeyEvent.VK_LEFT:
			// The bound is checked before the 20-pixel step, so a left end at 10 can move to -10.
			if (pause == false && player.v[1].x > 0) {
				player.v[0].x -= player.speed;
				player.v[1].x -= player.speed;
			}
			break;
		case KeyEvent.VK_RIGHT:
			if (pause == false && player.v[0].x < screenW) {
				player.v[0].x += player.speed;
				player.v[1].x += player.speed;
			}
			break;
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}
}
