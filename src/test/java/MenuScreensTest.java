/*
 * Walks each main-menu page by keys and checks indices, saved settings and screen state, painting
 * frames with shot() so that every screen is drawn at least once. begin() brings the game back to
 * the main menu, relaunching it if an earlier test ended the MIDlet. The static block registers an
 * emulator message listener that captures any requested URL into urls. quits() waits until the
 * MIDlet has been replaced and then takes the first captured URL. Tests run in name order, so
 * gameMenu has to relaunch after exitScreen ends the MIDlet.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuScreensTest extends GameTestBase {
	/**
	 * Filled from the emulator's message callback and drained by quits().
	 */
	static Vector urls = new Vector();

	// 到主菜单：MIDlet 退出过则重新启动，重启后经过声音提示
	static void begin() {
		// A MIDlet that is no longer current has been ended; stopping the old loop and clearing
		// instance makes boot() launch a new one.
		if (MidletApp.instance != null && MIDletBridge.getCurrentMIDlet() != MidletApp.instance) {
			game.battle = null;
			MidletApp.instance = null;
		}
		boot();
		// Only a fresh launch shows the sound prompt; later calls are already past it.
		if (GameScreen.state < 3) {
			waitState(2);
			press(SOFT_LEFT);
		}
		waitState(4);
	}

	// 画一帧，返回全部像素
	static int[] shot() {
		Image im = Image.createImage(240, 320);
		game.paint(im.getGraphics());
		int[] p = new int[240 * 320];
		// getRGB fills the 240×320 pixels row by row, so pixel (x, y) sits at y*240+x.
		im.getRGB(p, 0, 240, 0, 0, 240, 320);
		return p;
	}

	static void quits(String url) {
		// Waits up to 5 s for the MIDlet to change or a URL to arrive.
		for (int i = 0; i < 50 && (MIDletBridge.getCurrentMIDlet() == MidletApp.instance || urls.size() == 0); i++) {
			sleep(100);
		}
		// 宿主结束了 MIDlet，换回启动器
		assertNotSame(MidletApp.instance, MIDletBridge.getCurrentMIDlet());
		assertEquals(url, urls.size() > 0 ? urls.remove(0) : null);
	}

	static {
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				// Keeps the text that follows the URL marker.
				if (text.indexOf("URL: ") > 0) {
					urls.addElement(text.substring(text.indexOf("URL: ") + 5));
				}
			}
		});
	}

	@Test
	public void exitScreen() {
		begin();
		menu(8);
		press(FIRE);
		waitState(10);
		shot();
		press(SOFT_LEFT);
		waitState(4);
		press(FIRE);
		waitState(10);
		press(SOFT_RIGHT);
		waitState(48);
		int[] page1 = shot();
		press(RIGHT);
		// Pages run 1..3 here and wrap: two more RIGHTs from 2 reach 1, and LEFT from 1 reaches 3.
		assertEquals(2, game.pageIndex);
		assertFalse(Arrays.equals(page1, shot()));
		press(RIGHT);
		press(RIGHT);
		assertEquals(1, game.pageIndex);
		press(LEFT);
		assertEquals(3, game.pageIndex);
		press(SOFT_LEFT);
		quits("http://portal.example/forum");
	}

	@Test
	public void gameMenu() {
		RandomTables.random = new Random(1);
		begin();
		menu(1);
		press(FIRE);
		waitState(23);
		press(FIRE);
		waitState(28);
		press(SOFT_RIGHT);
		waitState(29);
		press(SOFT_RIGHT);
		myTurn();
		press(SOFT_LEFT);
		waitState(8);
		shot();
		// Menu entries 0..3 open screens 20, 33, 34 and 35, and SOFT_RIGHT returns from each to 8.
		int[] to = { 20, 33, 34, 35 };
		for (int i = 0; i < 4; i++) {
			press(FIRE);
			waitState(to[i]);
			shot();
			if (i == 0) {
				press(DOWN);
				press(FIRE);
				press(FIRE);
				// Confirming the second entry sets slots[1] to 1.
				assertEquals(1, game.slots[1]);
				press(SOFT_RIGHT);
			}
			press(SOFT_RIGHT);
			waitState(8);
			shot();
			press(DOWN);
		}
		press(FIRE);
		waitState(7);
		press(SOFT_LEFT);
		waitState(8);
		press(DOWN);
		press(FIRE);
		waitState(44);
		shot();
		press(SOFT_RIGHT);
		waitState(8);
		press(FIRE);
		waitState(44);
		press(SOFT_LEFT);
		waitState(4);
		// Quitting the hand from 44 to the main menu drops the table.
		assertNull(game.table);
		shot();
	}

	@Test
	public void help() {
		begin();
		menu(7);
		press(FIRE);
		waitState(35);
		shot();
		for (int i = 0; i < 4; i++) {
			press(RIGHT);
		}
		assertEquals(3, game.pageIndex);
		press(LEFT);
		assertEquals(2, game.pageIndex);
		shot();
		press(SOFT_RIGHT);
		waitState(4);
	}

	@Test
	public void mainMenuForumLink() {
		begin();
		menu(0);
		press(UP);
		// The menu wraps both ways across its nine entries 0..8.
		assertEquals(8, game.menuIndex);
		press(DOWN);
		assertEquals(0, game.menuIndex);
		menu(5);
		press(FIRE);
		quits("http://portal.example/forum");
	}

	@Test
	public void records() {
		begin();
		menu(4);
		press(FIRE);
		waitState(33);
		press(LEFT);
		// LEFT from page 0 wraps to the last page, 11.
		assertEquals(11, game.page);
		for (int i = 0; i < 14; i++) {
			press(DOWN);
		}
		assertEquals(12, game.selectedItem);
		// Fourteen DOWNs stop at item 12, with the list scrolled to -6.
		assertEquals(-6, game.recordScroll);
		shot();
		// 十二页各自的最后一条都能画出
		for (int t = 0; t < 12; t++) {
			game.page = t;
			// TABS[t] is used as each page's item count, so this selects the last entry.
			game.selectedItem = MahjongTable.TABS[t] - 1;
			shot();
		}
		press(SOFT_RIGHT);
		waitState(4);
		shot();
	}

	@Test
	public void soundSettings() {
		begin();
		menu(6);
		press(FIRE);
		waitState(34);
		boolean music = game.musicOn, sound = game.soundOn;
		press(FIRE);
		assertEquals(!music, game.musicOn);
		press(DOWN);
		press(FIRE);
		assertEquals(!sound, game.soundOn);
		shot();
		press(SOFT_RIGHT);
		waitState(4);
		shot();
		restart();
		// The sound choices survive a restart, so they are read back from the record store.
		assertEquals(!music, game.musicOn);
		assertEquals(!sound, game.soundOn);
		assertEquals(1, game.voiceType);
	}

	@Test
	public void wardrobe() {
		begin();
		menu(3);
		press(FIRE);
		waitState(20);
		press(DOWN);
		press(FIRE);
		press(FIRE);
		// Pixel (150, 88) of the outfit preview must change with the selected item.
		int before = shot()[88 * 240 + 150];
		press(RIGHT);
		press(FIRE);
		assertEquals(2, game.slots[1]);
		assertTrue(before != shot()[88 * 240 + 150]);
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		waitState(4);
		restart();
		assertEquals(2, game.slots[1]);
	}
}
