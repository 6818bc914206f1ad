import static org.junit.Assert.*;

import org.junit.Test;

public class StageModeTest extends GameTestBase {
	@Test
	public void explore() {
		toMainMenu(SOFT_RIGHT);
		press(FIRE);
		waitState(24);
		System.out.println("XX lvl=" + StageProgress.stageLevel + " delay=" + StageProgress.storyDelay);
		for (int i = 0; i < 8 && StageProgress.stageLevel == 0; i++) {
			press(FIRE);
			System.out.println("XX fire lvl=" + StageProgress.stageLevel + " f0=" + StageProgress.stageFlags[0] + " pos=" + StageProgress.introPos + " delay=" + StageProgress.storyDelay);
		}
		for (int i = 0; i < 4; i++) {
			press(FIRE);
			System.out.println("XX fire state=" + GameScreen.state + " f2=" + StageProgress.stageFlags[2] + " pos=" + StageProgress.stage1IntroPos);
		}
		waitState(28);
		System.out.println("XX 28 mode=" + StageProgress.stageMode + " scores=" + game.scores[1] + "," + game.scores[2] + "," + game.scores[3] + " deck=" + game.table.opponent1.profile.deck[0]);
	}
}
