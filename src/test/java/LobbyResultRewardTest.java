/*
 * Plays the free-match lobby end to end against the real game and record store. startMatch() pages
 * the opponent list, seeds the shared random source, and forces bonusMode with a streak of 5
 * before dealing, so the next win goes to the reward draw. Test a checks the saved play count and
 * the seeded opponent decks; b keeps pressing keys until the reward screen, reseeding at the win
 * state so the three drawn cards are fixed; c sets every score to 1 to end the match; d calls
 * applyReward directly. NAME_ASCENDING lets a, b and c share one started hand.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// 自由对战大厅（23）开局、结算（19）与奖励抽取（21）；b 接着 a 开的这一局打下去
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LobbyResultRewardTest extends GameTestBase {
	/**
	 * Reads the first int of record 1; the store must already exist, because create is false.
	 */
	static int savedInt(String store) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		rs.closeRecordStore();
		return in.readInt();
	}

	// 主菜单第 1 项进大厅，翻页，不选对手确认开局；连胜 5 让这一局的和牌进入抽奖
	static void startMatch(long seed) {
		if (game == null) {
			toMainMenu(SOFT_RIGHT);
		}
		menu(1);
		press(FIRE);
		waitState(23);
		press(RIGHT);
		press(DOWN);
		// From page 0, RIGHT then DOWN lands on page 3, and LEFT then UP returns to 0.
		assertEquals(3, game.opponentPage);
		press(LEFT);
		press(UP);
		assertEquals(0, game.opponentPage);
		// The seed is set before FIRE so that the deck choices can be replayed below with new
		// Random(11).
		RandomTables.random.setSeed(seed);
		game.bonusMode = true;
		game.winStreak = 5;
		press(FIRE);
		waitState(28);
	}

	@Test
	public void a_freeMatchDealsRandomDecksAndSavesPlayCount() throws Exception {
		if (game == null) {
			toMainMenu(SOFT_RIGHT);
		}
		int plays = game.playCount;
		startMatch(11);
		assertEquals(plays + 1, game.playCount);
		assertEquals(game.playCount, savedInt("regData"));
		Random r = new Random(11);
		Seat[] seats = { game.table.opponent1, game.table.opponent2, game.table.opponent3 };
		for (int k = 0; k < 3; k++) {
			// Each computer seat takes deck index |nextInt() % 20| in seat order, using the first
			// three draws after the seed.
			assertSame(RandomTables.opponentDecks[Math.abs(r.nextInt() % 20)], seats[k].profile.deck);
			assertEquals(1000, game.scores[k + 1]);
		}
	}

	@Test
	public void b_rewardDrawAwardsChosenCardThenNextHand() throws Exception {
		if (GameScreen.state != 28) {
			startMatch(11);
		}
		long end = System.currentTimeMillis() + 150000;
		while (GameScreen.state != 21) {
			assertTrue("no win in time", System.currentTimeMillis() < end);
			int s = GameScreen.state;
			if (s == 18) {
				// Reseeding at 18, the win effect, fixes the three reward cards drawn next.
				RandomTables.random.setSeed(2);
			}
			// SOFT_RIGHT skips both opening item prompts, SOFT_LEFT leaves a drawn hand, and FIRE
			// handles every other state.
			press(s == 28 || s == 29 ? SOFT_RIGHT : s == 9 ? SOFT_LEFT : FIRE);
		}
		// 种子 2：抽到 {5,1} {4,4} {3,5}，洗成 {3,5} {5,1} {4,4}，选第 1 张得 75 金币
		assertEquals("[[5, 1], [4, 4], [3, 5]]", java.util.Arrays.deepToString(RandomTables.rewardDraw));
		press(FIRE);
		press(RIGHT);
		int coins = game.scores[0];
		press(FIRE);
		assertEquals("[[3, 5], [5, 1], [4, 4]]", java.util.Arrays.deepToString(RandomTables.rewardDraw));
		assertEquals(2, game.table.rewardStep);
		assertEquals(coins + 75, game.scores[0]);
		assertEquals("７５金钱", game.rewardText);
		// The payout is written to roleData at once, not when the match ends.
		assertEquals(game.scores[0], savedInt("roleData"));
		press(FIRE);
		waitState(19);
		press(RIGHT);
		assertEquals(1, game.table.resultPage);
		press(LEFT);
		press(DOWN);
		// DOWN from the top moves resultScroll to -1.
		assertEquals(-1, game.table.resultScroll);
		MahjongTable old = game.table;
		int top = game.scores[2];
		press(SOFT_LEFT);
		waitState(28);
		assertNotSame(old, game.table);
		// The next hand keeps the same opponent decks and scores.
		assertSame(old.opponent2.profile.deck, game.table.opponent2.profile.deck);
		assertEquals(top, game.scores[2]);
	}

	// 四家都只剩 1 分：付分的一家归零，结算后确认回到大厅
	@Test
	public void c_freeMatchReturnsToLobbyWhenASeatIsOut() {
		if (GameScreen.state != 28) {
			startMatch(11);
		}
		game.winStreak = 0;
		// With every score at 1, any payment empties a seat, so the match ends after this hand.
		java.util.Arrays.fill(game.scores, 1);
		long end = System.currentTimeMillis() + 150000;
		while (GameScreen.state != 19) {
			assertTrue("no win in time", System.currentTimeMillis() < end);
			int s = GameScreen.state;
			press(s == 28 || s == 29 ? SOFT_RIGHT : s == 9 ? SOFT_LEFT : FIRE);
		}
		press(SOFT_LEFT);
		// Leaving a finished match returns to lobby 23 instead of dealing the next hand in 28.
		waitState(23);
	}

	@Test
	public void d_applyRewardGivesEachTypeAndItsText() {
		StateController sc = boot().updater;
		int coins = game.scores[0];
		// Type 5 with value 2 pays 100 coins.
		sc.applyReward(5, 2);
		assertEquals(coins + 100, game.scores[0]);
		assertEquals("１００金钱", game.rewardText);
		game.items[3] = 8;
		sc.applyReward(4, 3);
		assertEquals(9, game.items[3]);
		assertEquals("道具", game.rewardText);
		// Item 3 already at 9 stays at 9, and the text switches to the try-again message.
		sc.applyReward(4, 3);
		assertEquals(9, game.items[3]);
		assertEquals("下次再努力吧！", game.rewardText);
		game.gridB[6] = 0;
		// Type 2 stores value 7 into gridB[6].
		sc.applyReward(2, 7);
		assertEquals(7, game.gridB[6]);
		assertEquals("赤焰套装 赤焰袍", game.rewardText);
	}
}
