import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MenuScreensTest extends GameTestBase {
	// 主菜单移到第 i 项（向上走，测试环绕）
	static void menu(int i) {
		while (game.menuIndex != i) {
			press(UP);
		}
	}

	static void paints() {
		game.paint(Image.createImage(240, 320).getGraphics());
	}

	@Test
	public void records() {
		toMainMenu(SOFT_RIGHT);
		menu(4);
		press(FIRE);
		waitState(33);
		paints();
		press(LEFT);
		assertEquals(11, game.page);
		for (int i = 0; i < 14; i++) {
			press(DOWN);
		}
		assertEquals(12, game.selectedItem);
		assertEquals(-6, game.recordScroll);
		paints();
		press(SOFT_RIGHT);
		waitState(4);
		paints();
	}

	@Test
	public void soundSettings() {
		toMainMenu(SOFT_LEFT);
		menu(6);
		press(FIRE);
		waitState(34);
		paints();
		press(FIRE);
		assertFalse(game.musicOn);
		press(DOWN);
		press(FIRE);
		assertFalse(game.soundOn);
		paints();
		press(SOFT_RIGHT);
		waitState(4);
		paints();
		restart();
		assertFalse(game.musicOn);
		assertFalse(game.soundOn);
		assertEquals(1, game.voiceType);
	}

	@Test
	public void help() {
		toMainMenu(SOFT_LEFT);
		menu(7);
		press(FIRE);
		waitState(35);
		paints();
		for (int i = 0; i < 4; i++) {
			press(RIGHT);
		}
		assertEquals(3, game.pageIndex);
		paints();
		press(SOFT_RIGHT);
		waitState(4);
	}

	@Test
	public void wardrobe() {
		toMainMenu(SOFT_LEFT);
		menu(3);
		press(FIRE);
		waitState(20);
		paints();
		press(DOWN);
		press(FIRE);
		press(RIGHT);
		press(RIGHT);
		press(FIRE);
		assertEquals(3, game.slots[1]);
		paints();
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		waitState(4);
		restart();
		assertEquals(3, game.slots[1]);
	}

	@Test
	public void gameMenu() {
		RandomTables.random = new Random(1);
		toMainMenu(SOFT_RIGHT);
		menu(1);
		press(FIRE);
		waitState(23);
		press(FIRE);
		waitState(28);
		press(SOFT_RIGHT);
		waitState(29);
		press(SOFT_RIGHT);
		long end = System.currentTimeMillis() + 60000;
		while (!(GameScreen.state == 7 && game.table.current == game.table.player && game.actionEffect.isFinished())) {
			if (GameScreen.state == 13) {
				press(SOFT_RIGHT);
			}
			assertTrue("state " + GameScreen.state, System.currentTimeMillis() < end);
			sleep(20);
		}
		press(SOFT_LEFT);
		waitState(8);
		paints();
		press(FIRE);
		waitState(20);
		paints();
		press(SOFT_RIGHT);
		waitState(8);
		press(DOWN);
		press(FIRE);
		waitState(33);
		paints();
		press(SOFT_RIGHT);
		waitState(8);
		press(DOWN);
		press(FIRE);
		waitState(34);
		paints();
		press(SOFT_RIGHT);
		waitState(8);
		press(DOWN);
		press(FIRE);
		waitState(35);
		paints();
		press(SOFT_RIGHT);
		waitState(8);
		press(DOWN);
		press(FIRE);
		waitState(7);
		press(SOFT_LEFT);
		waitState(8);
		press(UP);
		press(FIRE);
		waitState(44);
		paints();
		press(SOFT_LEFT);
		waitState(4);
		paints();
	}

	@Test
	public void exit() {
		toMainMenu(SOFT_LEFT);
		menu(8);
		press(FIRE);
		waitState(10);
		paints();
		press(SOFT_LEFT);
		waitState(4);
		press(FIRE);
		waitState(10);
		press(SOFT_RIGHT);
		waitState(48);
		paints();
		press(RIGHT);
		press(RIGHT);
		press(RIGHT);
		assertEquals(1, game.pageIndex);
		press(LEFT);
		assertEquals(3, game.pageIndex);
		press(SOFT_RIGHT);
		sleep(1000);
		System.out.println("CUR " + org.microemu.MIDletBridge.getCurrentMIDlet());
	}
}
