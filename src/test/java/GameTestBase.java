/*
 * Shared harness that boots the game once per JVM in a headless emulator, so tests act only
 * through key events and by polling static state. boot() starts the host on first use and waits
 * for MidletApp.instance.screen. press() sends a press/release pair and then pauses; waitState()
 * polls GameScreen.state with a timeout. restart() swaps in a new GameScreen while the record
 * store survives, which is how tests check saved data. myTurn() and toMainMenu() combine these
 * into longer walks.
 */
import org.microemu.app.Headless;

// 测试辅助：在 MicroEmulator 无界面模式中启动真实的 MIDlet，按键并等待画面状态
public abstract class GameTestBase {
	static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static GameScreen game;

	static synchronized GameScreen boot() {
		if (MidletApp.instance == null) {
			// The 240×320 size matches what the screenshot helpers read, and the in-memory record
			// store keeps saves only for this JVM run.
			Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader", "system", "MidletApp" });
		}
		long end = System.currentTimeMillis() + 20000;
		// Polls every 50 ms for at most 20 s.
		while ((MidletApp.instance == null || MidletApp.instance.screen == null) && System.currentTimeMillis() < end) {
			sleep(50);
		}
		game = MidletApp.instance.screen;
		return game;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	// 按下并松开一个键，等两帧让状态处理完
	static void press(int keyCode) {
		game.keyPressed(keyCode);
		game.keyReleased(keyCode);
		sleep(130);
	}

	static void waitState(int state) {
		long end = System.currentTimeMillis() + 30000;
		// After 30 s it throws an AssertionError naming the actual and expected states.
		while (GameScreen.state != state) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("state " + GameScreen.state + " not " + state);
			}
			sleep(20);
		}
		// The extra 100 ms gives the new state time to run before the caller acts.
		sleep(100);
	}

	// 模拟重启：结束旧画布的主循环，清掉内存中的进度，再建新的 GameScreen（记录仓库保留）
	static void restart() {
		game.battle = null;
		sleep(200);
		// Progress lives in static fields, so it is reset by hand; a new GameScreen alone would
		// keep it.
		StageProgress.stageLevel = 0;
		StageProgress.stageFlags = new boolean[17];
		GameScreen.state = 0;
		game = new GameScreen(MidletApp.instance);
		MidletApp.instance.screen = game;
		// The new canvas must be made current, or it receives no key or paint calls.
		javax.microedition.lcdui.Display.getDisplay(MidletApp.instance).setCurrent(game);
	}

	// 主菜单光标移到第 i 项
	static void menu(int i) {
		while (game.menuIndex != i) {
			press(DOWN);
		}
	}

	// 等到玩家回合（7）；其间出现选择菜单就选“过”
	static void myTurn() {
		MahjongTable t = game.table;
		long end = System.currentTimeMillis() + 60000;
		// Finishes only when it is the player's turn in state 7 and the action animation has
		// stopped.
		while (!(GameScreen.state == 7 && t.current == t.player && game.actionEffect.isFinished())) {
			if (GameScreen.state == 13 && game.cursorPanel.isFinished() && game.actionEffect.isFinished()) {
				// Slot value 5 is pass, so RIGHT is pressed until the cursor sits on it.
				while (t.actionSlots(t.availableActions())[t.actionIndex] != 5) {
					press(RIGHT);
				}
				press(FIRE);
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("state " + GameScreen.state);
			}
			sleep(20);
		}
	}

	// 从标题一路进入主菜单（声音选择按 soundKey）
	static void toMainMenu(int soundKey) {
		boot();
		waitState(2);
		press(soundKey);
		waitState(4);
	}
}
