/*
 * JUnit tests for stage mode (state 24) that drive the game only through simulated key presses and
 * waits from GameTestBase. They check the results in the static StageProgress fields and in
 * game.table, game.scores and game.stageIndex. The tests cover the story intro, the stage match
 * setup, win and loss settlement, and whether progress survives a restart. Each test first calls
 * toMenu so it starts from a freshly launched main menu, then uses toStage to enter state 24.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// 关卡模式（24）：剧情按确定推进、关卡对局、输和通关的结算、进度存档
public class StageModeTest extends GameTestBase {
	// 每个测试从新启动的主菜单开始（同一 JVM 里已启动过就重启）
	static void toMenu() {
		if (game != null) {
			restart();
		}
		toMainMenu(SOFT_RIGHT);
	}

	/**
	 * Picks main menu item 0, confirms it, and blocks until state 24 is reached.
	 */
	static void toStage() {
		menu(0);
		press(FIRE);
		waitState(24);
	}

	@Test
	public void storyStageHandClearOutroAndRestart() {
		toMenu();
		toStage();
		assertEquals(0, StageProgress.stageLevel);
		// 序章：第一次确定让文字到底，第二次开始对话，再三页后进入第一关
		press(FIRE);
		press(FIRE);
		assertTrue(StageProgress.stageFlags[0]);
		press(FIRE);
		assertEquals(1, StageProgress.introTick);
		press(FIRE);
		press(FIRE);
		assertEquals(1, StageProgress.stageLevel);
		// 第一关开场对话三页，读完用本关的牌组和分数开局
		press(FIRE);
		assertTrue(StageProgress.stageFlags[2]);
		press(FIRE);
		assertEquals(1, StageProgress.stage1IntroTick);
		press(FIRE);
		press(FIRE);
		waitState(28);
		MahjongTable t = game.table;
		assertTrue(StageProgress.stageMode);
		// Decks are taken from RandomTables.stageDecks by seat: opponent1 gets entry 0 and
		// opponent3 gets entry 2.
		assertSame(RandomTables.stageDecks[0], t.opponent1.profile.deck);
		assertSame(RandomTables.stageDecks[2], t.opponent3.profile.deck);
		assertEquals(StageProgress.stageScores[0], game.scores[2]);
		// 玩家（庄家）起手就和，下家只剩 1 分：和牌后下家到 0，关卡抽奖
		press(SOFT_RIGHT);
		waitState(29);
		// A fixed 14-tile hand lets the player declare a win at once, and score 1 means a single
		// payout drops seat 1 to 0.
		t.player.hand.tiles = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 13 };
		game.scores[1] = 1;
		press(SOFT_RIGHT);
		waitState(13);
		while (GameScreen.state == 13) {
			// Moves RIGHT until the highlighted slot's action code is 4, then presses FIRE on it;
			// the loop ends once state leaves 13.
			press(t.actionSlots(t.availableActions())[t.actionIndex] == 4 ? FIRE : RIGHT);
		}
		waitState(18);
		while (GameScreen.state == 18) {
			press(FIRE);
		}
		assertEquals(0, game.scores[1]);
		waitState(21);
		while (GameScreen.state == 21) {
			press(FIRE);
		}
		waitState(19);
		press(SOFT_LEFT);
		waitState(24);
		assertTrue(StageProgress.cleared);
		// Clearing the stage turns flag 2 off and flag 3 on.
		assertFalse(StageProgress.stageFlags[2]);
		assertTrue(StageProgress.stageFlags[3]);
		// 结尾对话三页，读完开第二关
		press(FIRE);
		press(FIRE);
		assertEquals(1, StageProgress.stageLevel);
		press(FIRE);
		assertEquals(2, StageProgress.stageLevel);
		assertTrue(StageProgress.stageFlags[4]);
		assertEquals(1, game.stageIndex);
		// After a relaunch, level 2, flag 4 and stageIndex 1 must still be there, so they were
		// saved.
		restart();
		toMainMenu(SOFT_RIGHT);
		assertEquals(2, StageProgress.stageLevel);
		assertTrue(StageProgress.stageFlags[4]);
		assertEquals(1, game.stageIndex);
	}

	@Test
	public void lostStageHandClearsFlagsAndFreeMatchIsNoStage() {
		toMenu();
		StageProgress.stageLevel = 1;
		// A fresh 17-entry flag array at level 1 means the four FIRE presses below only page
		// through the level 1 intro into the match.
		StageProgress.stageFlags = new boolean[17];
		game.stageIndex = 0;
		toStage();
		for (int i = 0; i < 4; i++) {
			press(FIRE);
		}
		waitState(28);
		assertTrue(StageProgress.stageFlags[2]);
		// 像流程摸完牌墙那样进 9，玩家分数为 0：输
		game.scores[0] = 0;
		// State 28 goes into prevState so the forced jump to 9 looks like the match ending on an
		// exhausted wall.
		GameScreen.prevState = 28;
		GameScreen.state = 9;
		press(SOFT_LEFT);
		waitState(24);
		assertFalse(StageProgress.stageFlags[2]);
		assertFalse(StageProgress.stageFlags[3]);
		// The loss clears both level 1 flags and puts the player's score back at 250.
		assertEquals(250, game.scores[0]);
		press(SOFT_RIGHT);
		waitState(4);
		// From the main menu, the item below is chosen to reach state 23, and the match started
		// from there must leave stageMode false.
		press(DOWN);
		press(FIRE);
		waitState(23);
		press(SOFT_LEFT);
		waitState(28);
		assertFalse(StageProgress.stageMode);
	}

	// 第四关通关后按返回，回来仍能读结尾对话并开第五关
	@Test
	public void backOnLevel4OutroStillOpensLevel5() {
		toMenu();
		StageProgress.stageLevel = 4;
		// Sets up the level 4 outro with flag 12 and stageIndex 3, then leaves with SOFT_RIGHT and
		// re-enters before reading.
		StageProgress.stageFlags[12] = true;
		game.stageIndex = 3;
		toStage();
		press(SOFT_RIGHT);
		waitState(4);
		toStage();
		press(FIRE);
		press(FIRE);
		assertEquals(5, StageProgress.stageLevel);
	}
}
