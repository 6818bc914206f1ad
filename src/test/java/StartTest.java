import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameTestBase {
	@Test
	public void startReachesMainMenuWithMusicOn() {
		toMainMenu(SOFT_LEFT);
		assertTrue(game.musicOn);
		assertEquals(4, GameScreen.state);
	}
}
