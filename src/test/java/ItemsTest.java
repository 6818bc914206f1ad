/*
 * Uses every in-game item within one free-match hand and checks each use by bookkeeping. match()
 * restarts if needed, seeds the random source, opens a hand, and snapshots the item counts and
 * coins. charged() applies the expected deduction to that snapshot and compares it with the game,
 * so it must follow each spend in order. fours() checks that across the wall, the hands and the
 * discards every tile value 1..34 still appears four times, which catches lost or duplicated tiles
 * after swaps. menuItem() and pick() walk the item menu by keys.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

// 对局中的道具（透视 28、换牌 29、道具菜单 22、摸牌 30、鬼牌 31、偷看 32）
public class ItemsTest extends GameTestBase {
	static int[] items;

	static int coins;

	// 自由对战开一局，停在开局透视提示 28
	static void match() {
		if (game != null) {
			restart();
		}
		RandomTables.random = new Random(1);
		toMainMenu(SOFT_RIGHT);
		menu(1);
		press(FIRE);
		waitState(23);
		press(FIRE);
		waitState(28);
		items = game.items.clone();
		coins = game.scores[0];
	}

	// 道具 k 少一张（k < 0 不扣），金币少 cost
	static void charged(int k, int cost) {
		if (k >= 0) {
			items[k]--;
		}
		coins -= cost;
		assertArrayEquals(items, game.items);
		assertEquals(coins, game.scores[0]);
	}

	static int[] count(int[] a) {
		int[] c = new int[35];
		for (int i = 0; i < a.length; i++) {
			// Index 0 counts empty slots, so arrays with 0 gaps can be counted too.
			c[a[i]]++;
		}
		return c;
	}

	// 牌墙、四家手牌和弃牌里每种牌正好四张
	static void fours() {
		MahjongTable t = game.table;
		int[] c = count(t.wall.tiles);
		Seat[] s = { t.player, t.opponent1, t.opponent2, t.opponent3 };
		for (int i = 0; i < 4; i++) {
			int[] h = count(s[i].hand.tiles), d = count(s[i].hand.discards);
			for (int v = 1; v < 35; v++) {
				c[v] += h[v] + d[v];
			}
		}
		for (int v = 1; v < 35; v++) {
			assertEquals("tile " + v, 4, c[v]);
		}
	}

	static int[] hand() {
		return game.table.player.hand.tiles.clone();
	}

	static void panel() {
		while (game.itemEffect.currentFrame() < 27) {
			sleep(20);
		}
	}

	// 道具菜单中移到第 k 项并确定
	static void menuItem(int k, int state) {
		myTurn();
		press(SOFT_RIGHT);
		waitState(22);
		while (game.table.itemIndex != k) {
			press(game.table.itemIndex < k ? RIGHT : LEFT);
		}
		press(FIRE);
		waitState(state);
	}

	// 摸牌卡：把 13 格换成墙里还有的一种牌，效果放完自动回到 7
	static void pick(int k, int cost) {
		menuItem(3, 30);
		press(SOFT_LEFT);
		int[] left = game.table.wall.left();
		// Skips kinds with none left in the wall and the kind already in slot 13, so the pick
		// always changes the tile.
		while (left[game.table.pickCursor] == 0 || game.table.pickCursor + 1 == game.table.player.hand.tiles[13]) {
			press(RIGHT);
		}
		press(FIRE);
		assertEquals(game.table.pickCursor + 1, game.table.player.hand.tiles[13]);
		charged(k, cost);
		fours();
		waitState(7);
	}

	@Test
	public void everyItemInOneHand() {
		match();
		press(SOFT_LEFT);
		assertTrue(game.table.revealHands);
		charged(1, 0);
		waitState(29);
		int rem = game.table.wallRemaining();
		// 换牌：选前两张，换成墙里 53、54 的牌
		press(SOFT_LEFT);
		panel();
		int[] c = count(hand());
		// Builds the expected hand after the exchange: the first two tiles leave, and the tiles at
		// wall positions 53 and 54 come in.
		c[hand()[0]]--;
		c[hand()[1]]--;
		c[game.table.wall.tiles[53]]++;
		c[game.table.wall.tiles[54]]++;
		press(FIRE);
		press(RIGHT);
		press(FIRE);
		press(SOFT_LEFT);
		assertArrayEquals(c, count(hand()));
		charged(0, 0);
		fours();
		waitState(7);

		// 偷看：一局一次，第二次留在菜单不扣
		menuItem(4, 32);
		charged(4, 0);
		waitState(7);
		assertTrue(game.table.peekUsed);
		// A second peek stays in menu 22 and charges nothing.
		menuItem(4, 22);
		charged(-1, 0);
		press(SOFT_RIGHT);

		// 摸牌两次：先用卡，卡用完扣 300 金币
		pick(3, 0);
		// The card count is now 0, so the second pick costs 300 coins instead.
		pick(-1, 300);

		// 鬼牌：选两张确定不换，第三张后换成三张鬼牌，墙里换回所选的牌
		menuItem(2, 31);
		int[] wall = game.table.wall.tiles.clone();
		press(SOFT_LEFT);
		panel();
		press(FIRE);
		press(RIGHT);
		press(FIRE);
		press(SOFT_LEFT);
		assertTrue(game.table.swapping);
		// Before the third tile is chosen, the wall is untouched and nothing has been charged.
		assertArrayEquals(wall, game.table.wall.tiles);
		charged(-1, 0);
		press(RIGHT);
		press(FIRE);
		c = count(hand());
		c[0] -= 3;
		c[game.table.ghostTile] += 3;
		press(SOFT_LEFT);
		assertArrayEquals(c, count(hand()));
		charged(2, 0);
		fours();
		waitState(7);
		// None of the swaps changes how many tiles the wall holds.
		assertEquals(rem, game.table.wallRemaining());
	}

	@Test
	public void declinedAndEmptyExchangeChangeNothing() {
		match();
		press(SOFT_RIGHT);
		waitState(29);
		assertFalse(game.table.revealHands);
		// Snapshots the hand and the wall so that a declined exchange can be compared exactly.
		int[] h = hand(), wall = game.table.wall.tiles.clone();
		press(SOFT_LEFT);
		panel();
		press(SOFT_LEFT);
		// Compared by tile counts, so a reordering within the hand does not fail the check.
		assertArrayEquals(count(h), count(hand()));
		assertArrayEquals(wall, game.table.wall.tiles);
		charged(-1, 0);
		waitState(7);
	}
}
