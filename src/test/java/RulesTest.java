/*
 * Checks table rules by calling MahjongTable directly on tables the test builds; the game loop
 * never sees them. set() replaces a seat's hand and calls layout(); shape() sets the player's
 * tiles and returns the scanTiles verdict: 0 standard hand, 1 seven pairs, 2 thirteen orphans, -1
 * not complete. Tiles are values 1..34, three suits of nine followed by honours 28..34, with 0 as
 * an empty slot. The claim and kong cases chain on one table, so statement order carries state:
 * discards, melds, the current seat, and wall tail positions 135, 134, 133.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// 牌桌规则：和牌、听牌、吃碰杠、牌墙、番、排序（测试自建的牌桌，主循环不用它）
public class RulesTest extends GameTestBase {
	static MahjongTable table() {
		// The three null profiles still give a dealt table, as the wall test shows.
		return new MahjongTable(boot(), null, null, null);
	}

	// p 的手牌换成 v（13 张为等牌，14 张为待出牌，0 为副露空出的格）
	static Hand set(Seat p, int... v) {
		Hand h = p.hand;
		// A fresh 14-slot array, so shorter inputs leave the tail slots at 0.
		h.tiles = new int[14];
		System.arraycopy(v, 0, h.tiles, 0, v.length);
		MahjongTable.layout(h, v.length == 14 ? 13 : 12);
		return h;
	}

	static int shape(MahjongTable t, int... v) {
		Hand h = set(t.player, v);
		return t.scanTiles(h.tiles, h.melds);
	}

	static int[] values(Hand h, int[] slots) {
		int[] r = new int[slots.length];
		for (int i = 0; i < r.length; i++)
			r[i] = h.tiles[slots[i]];
		return r;
	}

	@Test
	public void completeHands() {
		MahjongTable t = table();
		assertEquals(0, shape(t, 1, 1, 1, 2, 3, 4, 12, 13, 14, 27, 27, 27, 30, 30));
		assertEquals(1, shape(t, 1, 1, 5, 5, 9, 9, 12, 12, 20, 20, 28, 28, 32, 32));
		assertEquals(2, shape(t, 1, 9, 10, 18, 19, 27, 28, 29, 30, 31, 32, 33, 34, 34));
		assertEquals(-1, shape(t, 1, 9, 10, 18, 19, 27, 28, 29, 30, 31, 32, 33, 2, 34));
		// 顺子不跨门、不用字牌
		assertEquals(-1, shape(t, 8, 9, 10, 2, 3, 4, 12, 13, 14, 22, 23, 24, 30, 30));
		// 9 ends suit row 0 and 10 starts row 1, so 8-9-10 is no run; 28 and above are honours
		// (row 3), so 28-29-30 is not a run either.
		assertEquals(-1, shape(t, 28, 29, 30, 2, 3, 4, 12, 13, 14, 22, 23, 24, 31, 31));
		// 两组副露加 8 张：四组一将能和，四个对子不算七对
		Hand h = t.player.hand;
		h.melds[0] = new int[] { 7, 8, 9 };
		// The 0-30-30-0 form is how a concealed kong is stored, as the kong case below shows.
		h.melds[1] = new int[] { 0, 30, 30, 0 };
		h.meldCount = 2;
		assertEquals(0, shape(t, 0, 0, 0, 0, 0, 0, 2, 3, 4, 20, 20, 20, 33, 33));
		// 2 2 5 5 20 20 33 33 is four pairs, not four sets and a pair, so -1.
		assertEquals(-1, shape(t, 0, 0, 0, 0, 0, 0, 2, 2, 5, 5, 20, 20, 33, 33));
	}

	@Test
	public void listening() {
		MahjongTable t = table();
		Seat p = t.current = t.player;
		Hand h = set(p, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 11, 20, 21, 21);
		// Either of two tiles can be dropped to leave a waiting hand: 20 or 21.
		assertArrayEquals(new int[] { 20, 21 }, values(h, t.listenTiles(t.listenSource(), p)));
		// scanTiles(tiles, x) treats x as discarded and returns the waits: dropping 20 leaves
		// 1..9, 11 11, 21 21, which waits on 11 or 21.
		assertArrayEquals(new int[] { 11, 21 }, t.scanTiles(h.tiles, 20));
		assertArrayEquals(new int[] { 19, 22 }, t.scanTiles(h.tiles, 21));
		// Dropping a 5 breaks the 1..9 run, so there is no wait.
		assertEquals(0, t.scanTiles(h.tiles, 5).length);
		assertTrue(t.checkTurn() && t.availableActions()[3] && !t.availableActions()[4]);
		// 九莲宝灯听九面
		set(p, 1, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 9, 9, 30);
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 }, t.scanTiles(h.tiles, 30));
	}

	@Test
	public void chiPongAndKongs() {
		MahjongTable t = table();
		Seat d = t.opponent3, p = t.player, q = t.opponent1, r = t.opponent2;
		// 上家打 5：下家（玩家）三种吃法，只有下家能吃
		set(d, 5, 9, 30, 1, 2, 12, 14, 17, 23, 24, 24, 26, 33, 34);
		set(p, 3, 4, 6, 7, 5, 5, 20, 21, 22, 31, 31, 32, 32);
		set(q, 4, 6, 9, 9, 10, 11, 12, 18, 19, 27, 28, 29, 33);
		set(r, 30, 30, 30, 1, 2, 10, 13, 16, 19, 25, 27, 28, 29);
		t.discard(d, slot(d, 5), 1);
		// Opponent 1 holds 4 and 6 yet cannot chi, because only the seat after the discarder may.
		assertFalse(t.checkClaim(q, true));
		assertTrue(t.checkClaim(p, true));
		boolean[] a = t.availableActions();
		assertTrue(a[0] && a[1] && !a[2] && !a[4] && a[5]);
		// Three runs, built from 3-4, 4-6 and 6-7.
		assertArrayEquals(new int[][] { { 3, 4, 5 }, { 4, 5, 6 }, { 5, 6, 7 } }, t.chiOptions());
		// chiTile(1, …) picks the middle option, 4-5-6.
		t.chi(p, 5, t.chiTile(1, t.chiOptions()));
		assertArrayEquals(new int[] { 4, 5, 6 }, p.hand.melds[0]);
		// The three slots used by the chi become 0, and the remaining tiles follow them in
		// ascending order.
		assertArrayEquals(new int[] { 0, 0, 0, 3, 5, 5, 7, 20, 21, 22, 31, 31, 32, 32 }, p.hand.tiles);
		assertSame(p, t.current);
		assertEquals(0, d.hand.discards.length);
		// 碰 9，再摸到 9 加杠（类型 2），补牌从墙尾
		t.discard(d, slot(d, 9), 1);
		assertTrue(t.checkClaim(q, true) && t.availableActions()[1] && !t.availableActions()[0]);
		t.pong(q, 9);
		assertArrayEquals(new int[] { 9, 9, 9 }, q.hand.melds[0]);
		t.discard(q, 3, 1);
		q.hand.tiles[13] = 9;
		t.current = q;
		assertTrue(t.checkTurn() && t.availableActions()[2]);
		// Adding a drawn tile to an existing pong is type 2.
		assertEquals(2, t.gangType());
		t.gang(q);
		assertArrayEquals(new int[] { 9, 9, 9, 9 }, q.hand.melds[0]);
		kongDraw(t, q, 135);
		// 对家有三张 30，上家打 30：明杠（类型 1）
		t.discard(d, slot(d, 30), 1);
		assertTrue(t.checkClaim(r, false) && t.availableActions()[2]);
		assertEquals(1, t.gangType());
		t.gang(r);
		assertArrayEquals(new int[] { 30, 30, 30, 30 }, r.hand.melds[0]);
		assertSame(r, t.current);
		kongDraw(t, r, 134);
		// 手里四张：暗杠（类型 0）
		t.discard(r, 13, 1);
		Hand h = set(d, 1, 1, 1, 1, 2, 12, 14, 17, 23, 24, 24, 26, 33, 34);
		t.current = d;
		assertTrue(t.checkTurn());
		assertEquals(0, t.gangType());
		t.gang(d);
		// A concealed kong is stored with its two outer tiles hidden as 0.
		assertArrayEquals(new int[] { 0, 1, 1, 0 }, h.melds[0]);
		kongDraw(t, d, 133);
	}

	// 杠后：等牌的 10 张，补一张墙尾 pos 的牌到 13 格，该位置变 0
	static void kongDraw(MahjongTable t, Seat p, int pos) {
		int n = t.wallRemaining(), v = t.wall.tiles[pos];
		assertEquals(0, p.hand.tiles[13]);
		// Four zero slots in total, slot 13 among them, before the replacement draw.
		assertEquals(4, count(p.hand.tiles, 0));
		// true draws from the wall tail, so the replacement tiles come from 135, then 134, then
		// 133.
		t.afterGang(true);
		assertEquals(v, t.drawTile());
		assertEquals(v, p.hand.tiles[13]);
		assertEquals(0, t.wall.tiles[pos]);
		assertEquals(n - 1, t.wallRemaining());
	}

	static int slot(Seat p, int v) {
		int i = 13;
		// Searches downward from slot 13; the value must be present.
		while (p.hand.tiles[i] != v)
			i--;
		return i;
	}

	static int count(int[] a, int v) {
		int n = 0;
		for (int i = 0; i < a.length; i++)
			n += a[i] == v ? 1 : 0;
		return n;
	}

	@Test
	public void wall() {
		MahjongTable t = table();
		int[] all = new int[35];
		for (int i = 0; i < 136; i++)
			all[t.wall.tiles[i]]++;
		for (int s = 0; s < 4; s++)
			for (int i = 0; i < 14; i++)
				all[t.seats[s].hand.tiles[i]]++;
		for (int v = 1; v < 35; v++)
			assertEquals(4, all[v]);
		// 发牌 13 张一家，庄家（玩家）多一张在 13 格，摸过的 53 个位置为 0
		assertEquals(0, count(t.player.hand.tiles, 0));
		assertEquals(0, t.opponent2.hand.tiles[13]);
		assertEquals(1, count(t.opponent2.hand.tiles, 0));
		// 53 drawn positions = 13 × 4 + 1 for the dealer's extra tile.
		assertEquals(53, count(t.wall.tiles, 0));
		// 136 − 53 = 83 tiles remain.
		assertEquals(83, t.wallRemaining());
		int v = t.wall.tiles[53];
		t.discard(t.player, 13, 1);
		t.nextTurn();
		assertEquals(v, t.drawTile());
		// After the player's discard the turn passes to opponent 1, who draws wall position 53.
		assertSame(t.opponent1, t.current);
		assertEquals(v, t.opponent1.hand.tiles[13]);
		assertEquals(0, t.wall.tiles[53]);
		assertEquals(82, t.wallRemaining());
		// TileCounter's row/column count must agree with a plain count of v in the wall.
		assertEquals(count(t.wall.tiles, v), t.counter.count(t.wall.tiles)[(v - 1) / 9][(v - 1) % 9 + 1]);
	}

	// 番：{番值, 番种编号} 与合计
	static void assertFans(MahjongTable t, Hand h, int win, boolean self, int total, int... ids) {
		h.winTile = win;
		h.selfDrawn = self;
		assertArrayEquals(ids, t.calcFans(t.player)[1]);
		// fanTotal sums the values of the fans that calcFans has just found.
		assertEquals(total, t.fanTotal());
	}

	@Test
	public void fans() {
		MahjongTable t = table();
		// 门前清 平和 喜相逢 连六（平和不计无字）
		Hand h = set(t.player, 1, 2, 3, 4, 5, 6, 12, 13, 14, 21, 22, 23, 26, 26);
		// The listed fan ids add up to 6 for a discard win on 23.
		assertFans(t, h, 23, false, 6, 60, 61, 66, 67);
		// 七对 断幺（不计门前清、单钓、无字）
		set(t.player, 2, 2, 4, 4, 6, 6, 13, 13, 15, 15, 22, 22, 24, 24);
		assertFans(t, h, 24, false, 26, 18, 64);
		// 十三幺 自摸
		set(t.player, 1, 9, 10, 18, 19, 27, 28, 29, 30, 31, 32, 33, 34, 1);
		assertFans(t, h, 1, true, 89, 6, 76);
		// 连七对要七个相连的数各一对：1111 33 44 55 66 77 只是七对 清一色
		set(t.player, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16, 17, 17);
		// 11..17 are seven consecutive pairs within one suit, which sets this case apart from the
		// next.
		assertFans(t, h, 17, true, 91, 5, 64, 76);
		set(t.player, 1, 1, 1, 1, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7);
		// The four 1s count as two pairs, but 1, 3, 4, 5, 6, 7 are not seven numbers in a row.
		assertFans(t, h, 7, true, 49, 18, 21, 76);
		// 两副碰出：碰碰和 五门齐 箭刻 双暗刻 单钓将
		h.melds[0] = new int[] { 2, 2, 2 };
		h.melds[1] = new int[] { 15, 15, 15 };
		h.meldCount = 2;
		set(t.player, 0, 0, 0, 0, 0, 0, 25, 25, 25, 32, 32, 32, 28, 28);
		assertFans(t, h, 28, false, 17, 47, 50, 57, 62, 75);
	}

	// 牌力：同一手牌、同一随机数，新手摸什么打什么、不碰，熟手打孤张、不碰，高手打孤张、碰
	@Test
	public void deckStrengthGuidesComputer() {
		// Every nextInt returns 1, so each deck strength sees the same random input.
		RandomTables.random = new java.util.Random() {
			public int nextInt() {
				return 1;
			}
		};
		MahjongTable t = table();
		Seat p = t.current = t.opponent1;
		set(p, 1, 2, 3, 12, 13, 14, 22, 23, 24, 5, 6, 31, 34).tiles[13] = 7;
		// Marks a pong as available for aiChoice.
		t.actions[1] = true;
		int[] discards = new int[3], choices = new int[3];
		for (int s = 0; s < 3; s++) {
			// The second entry is the strength under test: 0 beginner, 1 skilled, 2 expert.
			p.profile.deck = new int[] { 0, s };
			discards[s] = p.hand.tiles[t.aiDiscard(p)];
			choices[s] = t.aiChoice();
		}
		assertArrayEquals(new int[] { 7, 31, 31 }, discards);
		// Choice 5 passes and 1 pongs.
		assertArrayEquals(new int[] { 5, 5, 1 }, choices);
	}

	@Test
	public void sortModes() {
		int[] a = { 0, 5, 3, 0, 9, 1 };
		TileSorter.sort(a, 1);
		// Zeros sort first in mode 1 and last in mode 2.
		assertArrayEquals(new int[] { 0, 0, 1, 3, 5, 9 }, a);
		TileSorter.sort(a, 2);
		assertArrayEquals(new int[] { 9, 5, 3, 1, 0, 0 }, a);
	}
}
