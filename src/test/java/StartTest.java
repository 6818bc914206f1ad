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
		game.hideNotify();
		assertEquals(49, GameScreen.state);
		assertEquals(4, GameScreen.savedState);
		press(FIRE);
		assertEquals(49, GameScreen.state);
		press(SOFT_LEFT);
		waitState(4);
	}
}
