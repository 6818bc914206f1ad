/*
 * Drives the card-guessing game through real key presses on the running emulator. enter() walks
 * from the main menu through the rules pages (26) into the game (27) and returns the live
 * CardCursor, whose fields the tests read and sometimes write. One test plays five rounds, picking
 * the answer on even rounds and its right-hand neighbour on odd ones, then checks per-round
 * points, the coin payout, the saved totals after a restart, and that a fresh cursor replaces the
 * old one. The other test covers the paid time extension and the timeout reveal.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// 卡牌模式（26 → 27）：翻页、五轮猜牌判分结算、加时的花费、超时亮出答案、返回
public class CardModeTest extends GameTestBase {
	static final int STAR = 42;

	// 从主菜单第 2 项进入 26，翻页后确认进入 27
	static CardCursor enter() {
		// A later test in the same JVM finds the screen already booted, so it restarts first to
		// reset progress before navigating.
		if (game != null) {
			restart();
		}
		toMainMenu(SOFT_RIGHT);
		menu(2);
		press(FIRE);
		waitState(26);
		press(RIGHT);
		assertEquals(1, game.pageIndex);
		press(LEFT);
		assertEquals(0, game.pageIndex);
		press(SOFT_LEFT);
		waitState(27);
		assertTrue(StageProgress.pkMode);
		return game.cardCursor;
	}

	static void until(java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	static void cardsDealt() {
		until(() -> game.roleCard.isFinished());
	}

	static int answerSlot(CardCursor c) {
		for (int k = 0;; k++) {
			// Returns the first of slots 0..2 whose value equals slot 3, which holds the answer.
			if (c.options[c.round][k] == c.options[c.round][3]) {
				return k;
			}
		}
	}

	@Test
	public void fiveRoundsAreJudgedSettledAndSaved() {
		CardCursor c = enter();
		int coins = game.scores[0], total = game.roleB, level = game.roleC;
		int[] want = new int[5];
		for (int r = 0; r < 5; r++) {
			assertEquals(r, c.round);
			cardsDealt();
			// 偶数轮选答案，奇数轮选答案右边那张
			int target = (answerSlot(c) + r % 2) % 3;
			// E.g. with the answer in slot 2, round 0 targets slot 2 and round 1 targets (2+1)%3 =
			// 0, so odd rounds exercise the same-suit and zero cases.
			while (c.choice != target) {
				press(RIGHT);
			}
			int a = c.options[r][target], b = c.options[r][3];
			// 3 for the exact tile, 1 for the same row, e.g. 12 and 17 both give (v-1)/9 = 1, else
			// 0.
			want[r] = a == b ? 3 : (a - 1) / 9 == (b - 1) / 9 ? 1 : 0;
			press(FIRE);
		}
		assertTrue(c.finished);
		assertArrayEquals(want, c.stats);
		int points = want[0] + want[1] + want[2] + want[3] + want[4];
		// 结算：按得分发金币，累计分增加，猜中 3 轮
		assertTrue(c.skillsShown);
		assertEquals(3, c.skillLevel);
		assertEquals(total + points, game.roleB);
		// Coins per point are 10 + 5 × level, taken from the level and total before this game;
		// e.g. 4 points at level 2 pay 4 × 20 = 80.
		assertEquals(coins + points * (10 + 5 * c.levelOf(level, total)), game.scores[0]);
		coins = game.scores[0];
		// 结束后方向键不动，确认保存并重开一局
		int choice = c.choice;
		press(RIGHT);
		assertEquals(choice, c.choice);
		press(FIRE);
		// FIRE after the summary must build a new CardCursor; comparing it with c tells it apart
		// from the finished one.
		until(() -> GameScreen.state == 27 && game.cardCursor != null && game.cardCursor != c);
		assertEquals(0, game.cardCursor.round);
		// 重启后结算还在
		restart();
		toMainMenu(SOFT_RIGHT);
		assertEquals(total + points, game.roleB);
		assertEquals(coins, game.scores[0]);
	}

	@Test
	public void extensionCostsItemOrCoinsAndTimeoutRevealsAnswer() {
		CardCursor c = enter();
		cardsDealt();
		game.items[5] = 1;
		int coins = game.scores[0], t = c.timeLimit;
		press(STAR);
		assertEquals(0, game.items[5]);
		assertEquals(coins, game.scores[0]);
		// An extension adds more than 20 ticks, caps at 150, and spends the item before any coins.
		assertTrue(c.timeLimit > t + 20 && c.timeLimit <= 150);
		sleep(100);
		// The selector frame shows the full five steps right after the extension.
		assertEquals(5, StageProgress.selectorFrame);
		// 超过 120 时不能再加
		t = c.timeLimit;
		press(STAR);
		assertTrue(c.timeLimit < t);
		// 没有道具时扣 100 金币
		c.timeLimit = 20;
		// Lowering timeLimit to 20 brings it back under the limit, so this press is allowed and
		// has to be paid in coins.
		press(STAR);
		assertEquals(coins - 100, game.scores[0]);
		assertTrue(c.timeLimit > 40);
		// 时间到：亮出答案所在的牌，选择冻结，确认后本局结束
		until(() -> c.revealing);
		// The revealed card id is the answer slot plus one.
		assertEquals(answerSlot(c) + 1, c.portraitIds[0]);
		sleep(100);
		assertEquals(0, StageProgress.selectorFrame);
		// 时间到后不能再加时，也不收钱
		press(STAR);
		assertEquals(coins - 100, game.scores[0]);
		int choice = c.choice;
		press(LEFT);
		assertEquals(choice, c.choice);
		press(FIRE);
		assertTrue(c.finished);
		assertFalse(c.revealing);
		assertEquals(0, c.round);
		// A timeout ends the game with round and stats left at zero.
		assertArrayEquals(new int[5], c.stats);
		// 返回：27 → 26 → 菜单
		press(SOFT_RIGHT);
		waitState(26);
		press(SOFT_RIGHT);
		waitState(4);
		assertFalse(StageProgress.pkMode);
	}
}
