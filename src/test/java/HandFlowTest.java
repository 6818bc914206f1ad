/*
 * Exercises whole-hand turn flow in two ways. Test a plays a free match purely through keys,
 * discarding on every turn and taking every claim except chi, until a win (19) or a drawn hand
 * (9). It then checks that the 4000 points are conserved and, on a win, what each seat paid. Later
 * tests call table(), which stops the game loop once and keeps its BattleController in battle, so
 * the test thread can step claims() and turn() on freshly built tables with hand-picked tiles.
 * NAME_ASCENDING order matters because a needs the loop still running.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// 一局的流程：按键从自由对战打到结算；不要牌时的轮转；和先于碰杠先于吃
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HandFlowTest extends GameTestBase {
	/**
	 * Held across tests; once it is set, the game loop no longer drives any table.
	 */
	static BattleController battle;

	// 主菜单第 1 项进大厅，确认选对手，两个开局提示跳过，到庄家（玩家）的回合
	static MahjongTable startHand() {
		toMainMenu(SOFT_RIGHT);
		menu(1);
		press(FIRE);
		waitState(23);
		press(SOFT_LEFT);
		waitState(28);
		press(SOFT_RIGHT);
		waitState(29);
		press(SOFT_RIGHT);
		waitState(7);
		return game.table;
	}

	@Test
	public void a_handByKeysToResult() {
		// A fixed seed makes the deal and the computer play repeatable, so the 120 s loop ends the
		// same way on every run.
		RandomTables.random = new Random(1);
		MahjongTable t = startHand();
		int discards = 0, menus = 0;
		long end = System.currentTimeMillis() + 120000;
		while (GameScreen.state != 19 && GameScreen.state != 9) {
			assertTrue("stuck in " + GameScreen.state, System.currentTimeMillis() < end);
			int s = GameScreen.state;
			boolean idle = game.actionEffect.isFinished();
			// drawPhase 5 with an unlocked hand is the moment the player may discard; FIRE throws
			// the selected tile.
			if (s == 7 && t.current == t.player && t.drawPhase == 5 && !t.player.hand.locked && idle) {
				press(FIRE);
				discards++;
			} else if (s == 13 && idle && game.cursorPanel.isFinished()) {
				// 和、杠、碰、听就要，吃放弃
				boolean[] a = t.availableActions();
				// Priority is win 4, kong 2, pong 1, listen 3, otherwise 5 (pass), which also
				// declines chi (0).
				int want = a[4] ? 4 : a[2] ? 2 : a[1] ? 1 : a[3] ? 3 : 5;
				while (t.actionSlots(a)[t.actionIndex] != want)
					press(RIGHT);
				press(FIRE);
				menus++;
			} else if ((s == 16 || s == 17) && idle
					|| s == 18 && game.actionEffect.currentFrame() == game.actionEffect.frameCount() - 1) {
				press(FIRE);
			} else
				sleep(20);
		}
		assertTrue(discards > 0 && menus > 0);
		int[] sc = game.scores.clone();
		// Four seats start at 1000 each, so payments only move points between them.
		assertEquals(4000, sc[0] + sc[1] + sc[2] + sc[3]);
		if (GameScreen.state == 19) {
			// 每家付 min(分数, 番*10)：自摸三家付，点炮只出牌者付
			Hand w = t.current.hand;
			assertTrue(w.winType >= 0);
			// Pay is capped at 1000. E.g. at 8 fan, pay is 80: a self-drawn winner ends on 1240
			// and every other seat on 920; on a discard win the winner ends on 1080, the discarder
			// on 920 and the rest on 1000.
			int pay = Math.min(1000, t.fanTotal() * 10), d = t.lastDiscarder().hand.seatIndex();
			assertTrue(pay > 0);
			for (int i = 0; i < 4; i++)
				assertEquals(1000 - (i == w.seatIndex() ? w.selfDrawn ? -3 * pay : -pay
						: w.selfDrawn || i == d ? pay : 0), sc[i]);
		}
		// 确认开下一局，分数带过去
		press(SOFT_LEFT);
		waitState(28);
		assertNotSame(t, game.table);
		assertArrayEquals(sc, game.scores);
	}

	// 停下主循环后测试线程独用一张自建的牌桌，直接调用 BattleController
	static MahjongTable table() {
		if (battle == null) {
			if (game == null || game.actionEffect == null)
				startHand();
			battle = game.battle;
			game.battle = null;
			// Gives the loop thread time to notice the null battle and stop before the test
			// touches a table.
			sleep(300);
		}
		game.table = null;
		// The new table also becomes game.table, so state handling and effects read the test's
		// tiles.
		return game.table = new MahjongTable(game, null, null, null);
	}

	@Test
	public void b_noClaimNextSeatDraws() {
		MahjongTable t = table();
		// All four seats get identical scattered hands that cannot claim 34, so the discard goes
		// round untaken.
		for (int i = 0; i < 4; i++)
			RulesTest.set(t.seats[i], 1, 4, 7, 10, 13, 16, 19, 22, 25, 28, 29, 30, 31);
		t.player.hand.tiles[13] = 34;
		int n = t.wall.next;
		// The next four wall tiles become 32, 33, 34, 32, so the seat drawing on step i gets 32 +
		// (i-1)%3.
		for (int i = 0; i < 4; i++)
			t.wall.tiles[n + i] = 32 + i % 3;
		t.discard(t.player, 13, 1);
		GameScreen.state = 12;
		for (int i = 1; i < 5; i++) {
			battle.claims(t);
			Seat p = t.current;
			assertEquals(7, GameScreen.state);
			assertEquals(i % 4, p.hand.seatIndex());
			assertEquals(32 + (i - 1) % 3, p.hand.tiles[13]);
			assertEquals(0, t.wall.tiles[n + i - 1]);
			// The wall starts at 83 after the deal, and each of the four draws removes one tile.
			assertEquals(83 - i, t.wallRemaining());
			if (i < 4) {
				battle.wait = BattleController.DELAY;
				battle.turn(t);
				assertEquals(12, GameScreen.state);
				assertSame(p, t.lastDiscarder());
			}
		}
	}

	// 上家（3）打 5：玩家（下家）能吃，1 能碰，2 能和
	static MahjongTable claimTable(boolean pong, boolean win) {
		MahjongTable t = table();
		RulesTest.set(t.opponent3, 5, 2, 8, 12, 14, 17, 23, 24, 24, 25, 26, 30, 33, 34);
		RulesTest.set(t.player, 6, 7, 1, 9, 10, 18, 19, 27, 28, 29, 31, 32, 34);
		RulesTest.set(t.opponent1, pong ? 5 : 2, 5, 1, 9, 10, 18, 19, 27, 28, 29, 31, 32, 33);
		RulesTest.set(t.opponent2, win ? new int[] { 11, 12, 13, 14, 15, 16, 20, 21, 22, 30, 30, 3, 4 }
				: new int[] { 1, 9, 10, 18, 19, 27, 28, 29, 31, 32, 33, 2, 8 });
		t.discard(t.opponent3, RulesTest.slot(t.opponent3, 5), 1);
		GameScreen.state = 12;
		battle.claims(t);
		return t;
	}

	@Test
	public void c_claimPriority() {
		// aiChoice 取 nextInt()&3：非 0 时电脑碰
		RandomTables.random = new Random() {
			// Every call returns 1, so any other use of the random source during these claims is
			// fixed as well.
			public int nextInt() {
				return 1;
			}
		};
		// With both a pong and a win waiting on the 5, the win goes to opponent 2 and state 18
		// plays it.
		MahjongTable t = claimTable(true, true);
		assertEquals(18, GameScreen.state);
		Hand w = t.opponent2.hand;
		assertSame(t.opponent2, t.current);
		assertTrue(!w.selfDrawn && w.winTile == 5 && w.winType == 0);
		assertSame(t.opponent3, t.lastDiscarder());

		t = claimTable(true, false);
		// Without the win, opponent 1's pong takes precedence over the player's chi; one more
		// handleState moves from 15 to 7.
		assertEquals(15, GameScreen.state);
		assertSame(t.opponent1, t.current);
		game.updater.handleState();
		assertEquals(7, GameScreen.state);
		assertArrayEquals(new int[] { 5, 5, 5 }, t.opponent1.hand.melds[0]);
		// The claimed 5 leaves opponent 3's discard pile.
		assertEquals(0, t.opponent3.hand.discards.length);

		t = claimTable(false, false);
		assertEquals(13, GameScreen.state);
		// Only chi is left, so the player is asked in menu 13, which remembers 12 as the state to
		// return to.
		assertEquals(12, GameScreen.prevState);
		assertSame(t.player, t.current);
		assertTrue(t.availableActions()[0] && !t.availableActions()[1]);
		assertArrayEquals(new int[] { 5, 6, 7 }, t.chiOptions()[0]);
	}

	// 自己回合只有暗杠可选：菜单 13 给出杠，放弃后回到出牌，手里仍是 14 张
	@Test
	public void d_ownTurnKongOfferedAndPassed() {
		MahjongTable t = table();
		RulesTest.set(t.player, 1, 1, 1, 1, 5, 9, 12, 16, 20, 24, 28, 30, 32, 34);
		t.current = t.player;
		t.drawPhase = 0;
		GameScreen.state = 7;
		battle.turn(t);
		assertEquals(13, GameScreen.state);
		boolean[] a = t.availableActions();
		assertTrue(a[2] && !a[3] && !a[4]);
		// The last slot is picked; after FIRE the player stays on turn without a kong.
		t.actionIndex = t.actionCount(a) - 1;
		while (!game.cursorPanel.isFinished())
			sleep(20);
		// 0x4000 is the fire bit, the same one TouchHandler sends for a centre tap.
		KeyState.pressed = 0x4000;
		game.updater.handleState();
		battle.update(0);
		assertEquals(7, GameScreen.state);
		assertSame(t.player, t.current);
		assertEquals(5, t.drawPhase);
		assertTrue(t.player.hand.tiles[13] != 0);
	}

	// 牌墙摸完：轮到的一家摸不到牌即流局（9），放流局效果
	@Test
	public void e_emptyWallEndsHandDrawn() {
		MahjongTable t = table();
		// Setting next past last leaves no tiles in the wall.
		t.wall.next = t.wall.last + 1;
		t.current = t.nextSeat(t.firstSeat());
		t.drawPhase = 0;
		GameScreen.state = 7;
		battle.turn(t);
		assertEquals(9, GameScreen.state);
		assertFalse(game.actionEffect.isFinished());
	}

	// 流局后庄家一律下移，不看哪一家摸不到牌
	@Test
	public void f_dealerMovesAfterDrawnHand() {
		for (int s = 0; s < 4; s++) {
			MahjongTable t = table();
			int dealer = GameScreen.dealerSeat;
			t.current = t.seats[s];
			// Building a table moves the dealer one seat, whichever seat is current.
			new MahjongTable(game, null, null, null);
			assertEquals((dealer + 1) % 4, GameScreen.dealerSeat);
		}
	}
}
