/*
 * Starts the game once on a background thread and finds its showing "Breakout" frame. Tests drive
 * the game by calling its key listener directly and by writing ball, player and block fields.
 * Before each test, Escape resets the game, and the test waits until blockCnt is 40 again. Because
 * the game loop runs on its own thread, assertions about movement poll with waitFor.
 */
package breakout;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BreakoutTest {
	static Frame frame;
	static Breakout game;

	@BeforeClass
	public static void startGame() throws Exception {
		// main runs off the test thread so the tests are not blocked, and as a daemon thread it
		// cannot keep the JVM alive.
		Thread t = new Thread(() -> Breakout.main(new String[0]));
		t.setDaemon(true);
		t.start();
		waitFor(() -> findFrame() != null);
		frame = findFrame();
		// This relies on the game being the frame's first registered key listener.
		game = (Breakout) frame.getKeyListeners()[0];
	}

	static Frame findFrame() {
		for (Frame f : Frame.getFrames())
			if ("Breakout".equals(f.getTitle()) && f.isShowing())
				return f;
		return null;
	}

	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// Polls every 5 ms and fails with "timed out" after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	static void press(int key) {
		// Calling keyPressed directly handles the key on the test thread before the next assertion
		// runs.
		game.keyPressed(new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
	}

	// ボールを置いて速度を与える
	static void throwBall(int x, int y, double vx, double vy) {
		game.ball.x = x;
		game.ball.y = y;
		game.ball.v = new Vector2D(vx, vy);
	}

	@Before
	public void newGame() throws InterruptedException {
		press(KeyEvent.VK_ESCAPE);
		// The loop can never leave the count at -1, so the wait cannot pass on a count from before
		// the reset.
		game.blockCnt = -1;// ループが一周するまで待つ
		waitFor(() -> game.blockCnt == 40);
	}

	/**
	 * A fresh game has 3 lives, the ball at (300, 340), play paused and every block at hp 1.
	 */
	void assertNewGame() {
		assertEquals(3, game.player.hp);
		assertEquals(300, game.ball.x);
		assertEquals(340, game.ball.y);
		assertTrue(game.pause);
		for (Block[] row : game.block)
			for (Block b : row)
				assertEquals(1, b.hp);
	}

	@Test
	public void startShowsTheGame() throws Exception {
		assertEquals(600, frame.getWidth());
		assertEquals(400, frame.getHeight());
		assertNewGame();
		// Robot reads real screen pixels, so this test needs a visible display.
		Point p = ((JFrame) frame).getContentPane().getComponent(0).getLocationOnScreen();
		Robot robot = new Robot();
		waitFor(() -> robot.getPixelColor(p.x + 75, p.y + 62).equals(Color.red));
	}

	@Test
	public void spaceLaunchesTheBallOnce() throws Exception {
		press(KeyEvent.VK_SPACE);
		assertFalse(game.pause);
		// Space launches the ball at (-2, -2). Once the ball is in flight, a second Space leaves
		// the velocity set by throwBall unchanged.
		assertEquals(-2, game.ball.v.x, 0);
		assertEquals(-2, game.ball.v.y, 0);
		waitFor(() -> game.ball.y < 330);
		throwBall(300, 300, 1, -1);
		press(KeyEvent.VK_SPACE);
		assertEquals(1, game.ball.v.x, 0);
		assertEquals(-1, game.ball.v.y, 0);
	}

	@Test
	public void arrowsMoveThePaddleInPlay() {
		// The paddle's left end is ends[1]. While paused, Left leaves it at 250. In play each
		// press moves both ends by 20, so 250 becomes 270 and 350 becomes 370.
		Vector2D[] ends = game.player.v;
		press(KeyEvent.VK_LEFT);
		assertEquals(250, ends[1].x, 0);
		press(KeyEvent.VK_SPACE);
		press(KeyEvent.VK_RIGHT);
		assertEquals(370, ends[0].x, 0);
		assertEquals(270, ends[1].x, 0);
		press(KeyEvent.VK_LEFT);
		assertEquals(350, ends[0].x, 0);
		assertEquals(250, ends[1].x, 0);
		// Once the left end reaches 0 or less, another Left press must not move it. The ends stay
		// 100 apart.
		while (ends[1].x > 0)
			press(KeyEvent.VK_LEFT);
		double left = ends[1].x;
		press(KeyEvent.VK_LEFT);
		assertEquals(left, ends[1].x, 0);
		assertEquals(left + 100, ends[0].x, 0);
	}

	@Test
	public void ballBreaksABlockAndTurnsDown() throws Exception {
		press(KeyEvent.VK_SPACE);
		waitFor(() -> game.blockCnt < 40);
		assertTrue(game.ball.v.y > 0);
		int broken = 0;
		for (Block[] row : game.block)
			for (Block b : row)
				if (b.hp <= 0)
					broken++;
		// blockCnt must equal 40 minus the number of blocks with hp at or below 0.
		assertEquals(40 - game.blockCnt, broken);
	}

	@Test
	public void paddleSendsTheBallBackUp() throws Exception {
		// Dropped onto the paddle, the ball must rise above 330 without costing a life.
		throwBall(300, 344, 0, 2);
		waitFor(() -> game.ball.y < 330);
		assertEquals(3, game.player.hp);
	}

	@Test
	public void wallsTurnTheBallBack() throws Exception {
		// Each throw starts the ball 4 px from a wall and moves it toward that wall.
		throwBall(4, 300, -2, 0);
		waitFor(() -> game.ball.v.x > 0);
		throwBall(596, 300, 2, 0);
		waitFor(() -> game.ball.v.x < 0);
		throwBall(300, 4, 0, -2);
		waitFor(() -> game.ball.v.y > 0);
	}

	@Test
	public void losingTheBallCostsOneAndTheLastStartsOver() throws Exception {
		press(KeyEvent.VK_SPACE);
		press(KeyEvent.VK_RIGHT);
		// At x 100 the ball falls past the paddle, which Right has moved to 270–370. After the
		// loss, the paddle returns to a left end of 250.
		throwBall(100, 398, 0, 2);
		waitFor(() -> game.player.hp == 2);
		assertEquals(300, game.ball.x);
		assertEquals(340, game.ball.y);
		assertEquals(0, game.ball.v.norm(), 0);
		assertEquals(250, game.player.v[1].x, 0);
		assertTrue(game.pause);

		// Losing the last life must restore the broken block and reset the lives to 3.
		game.block[0][0].hp = 0;
		game.player.hp = 1;
		throwBall(100, 398, 0, 2);
		waitFor(() -> game.player.hp == 3);
		assertNewGame();
	}

	@Test
	public void clearingAllBlocksStartsOver() throws Exception {
		// Lives start at 2, so reaching 3 shows that the game restarted.
		game.player.hp = 2;
		for (Block[] row : game.block)
			for (Block b : row)
				b.hp = 0;
		waitFor(() -> game.player.hp == 3);
		assertNewGame();
	}

	@Test
	public void escapeStartsOver() {
		press(KeyEvent.VK_SPACE);
		press(KeyEvent.VK_RIGHT);
		// Escape in mid-play must undo the move, the broken block and the lost lives.
		game.block[2][3].hp = 0;
		game.player.hp = 1;
		press(KeyEvent.VK_ESCAPE);
		assertNewGame();
		assertEquals(250, game.player.v[1].x, 0);
	}
}
