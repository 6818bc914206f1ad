import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameTestBase {
	@Test
	public void a_startReachesMainMenuWithMusicOn() {
		toMainMenu(SOFT_LEFT);
		assertTrue(game.musicOn);
		assertEquals(4, GameScreen.state);
	}

	@Test
	public void b_hidingPausesAndConfirmResumes() {
		if (MidletApp.instance == null) {
			toMainMenu(SOFT_LEFT);
		}
		// hideNotify stores the current state 4 in savedState and switches to state 49; FIRE keeps
		// the game paused, and only SOFT_LEFT returns to 4.
		game.hideNotify();
		assertEquals(49, GameScreen.state);
		assertEquals(4, GameScreen.savedState);
		press(FIRE);
		assertEquals(49, GameScreen.state);
		press(SOFT_LEFT);
		waitState(4);
	}

	// 主循环把整帧时长（含休眠，约 50 毫秒）交给每帧的更新
	@Test
	public void c_updatesGetTheWholeFrameTime() {
		if (MidletApp.instance == null) {
			toMainMenu(SOFT_LEFT);
		}
		final long[] seen = new long[10];
		// A one-element array lets the anonymous subclass increment the counter.
		final int[] n = { 0 };
		final BattleController old = game.battle;
		// Records the elapsed value of the first ten updates, then delegates to the original
		// controller, which is put back after one second.
		game.battle = new BattleController(game) {
			public void update(long elapsed) {
				if (n[0] < seen.length) {
					seen[n[0]++] = elapsed;
				}
				old.update(elapsed);
			}
		};
		sleep(1000);
		game.battle = old;
		assertEquals(seen.length, n[0]);
		for (int i = 0; i < seen.length; i++) {
			assertTrue("frame " + i + ": " + seen[i], seen[i] >= 40);
		}
	}
}
