// 麻将牌桌：牌墙、四家、出牌吃碰杠听和的规则、番种，以及对局界面的状态
public class MahjongTable {
	// 番种按记录界面十二页排列（编号 0..77），每页一个番值
	static final int[] TABS = { 7, 6, 2, 3, 9, 6, 5, 9, 7, 3, 8, 13 };
	/**
	 * The fan value of each page; the static block expands it so that FAN[i] is the value of fan
	 * id i, for example FAN[18] = 24.
	 */
	static final int[] TIERS = { 88, 64, 48, 32, 24, 16, 12, 8, 6, 4, 2, 1 };
	static final int[] FAN = new int[78];
	// 牌型检查 is(v,k) 的 k=3..10 对应的番种
	static final int[] ALL_FAN = { 64, 24, 25, 26, 35, 36, 2, 39 };
	// 不重复计番：成对列出，前者成立时后者不计
	static final int[] EXCL = { 0, 37, 0, 47, 0, 58, 0, 59, 0, 69, 1, 53, 1, 57, 2, 48, 3, 21, 3, 60, 3, 55, 3, 69,
			3, 72, 4, 16, 4, 47, 4, 75, 4, 52, 4, 63, 4, 70, 5, 21, 5, 18, 5, 60, 5, 75, 5, 55, 5, 72, 6, 50, 6, 60, 6,
			75, 6, 55, 6, 17, 7, 17, 7, 47, 7, 69, 7, 54, 7, 72, 8, 37, 8, 69, 9, 53, 9, 57, 10, 47, 10, 17, 10, 54, 10,
			69, 11, 47, 11, 55, 11, 60, 11, 32, 11, 62, 12, 61, 12, 21, 12, 65, 12, 68, 12, 72, 13, 22, 13, 65, 14, 23,
			14, 47, 15, 29, 16, 52, 16, 63, 16, 70, 17, 47, 17, 69, 17, 54, 18, 60, 18, 75, 18, 55, 20, 47, 20, 64, 21,
			72, 21, 71, 22, 65, 24, 35, 24, 72, 25, 64, 25, 72, 26, 36, 26, 72, 27, 67, 27, 68, 28, 66, 28, 68, 28, 61,
			28, 72, 30, 64, 32, 62, 35, 72, 36, 72, 37, 69, 39, 71, 43, 76, 45, 76, 51, 75, 52, 63, 52, 62, 53, 57, 55,
			76, 55, 60, 61, 72, 64, 72 };
	static {
		// TABS sums to 78, so k ends exactly at FAN.length: ids 0..6 get 88, ids 7..12 get 64, and
		// so on.
		for (int t = 0, k = 0; t < 12; t++)
			for (int i = 0; i < TABS[t]; i++)
				FAN[k++] = TIERS[t];
	}

	public Seat player, opponent1, opponent2, opponent3, current;
	public Wall wall = new Wall();
	public TileCounter counter = new TileCounter();
	public int[] dice = new int[2];
	/**
	 * Holds {values, ids} from the last calcFans call; it is empty until then, so fanTotal gives
	 * 0.
	 */
	public int[][] fans = new int[2][0];
	public int[] exchangeTiles = new int[14], swapTiles = new int[14];
	public boolean revealHands, playerActed, peekUsed, itemUsed, exchanging, swapping, pickMode, pickConfirmed;
	// pendingAction：还没处理的开局步骤（29 换牌），-1 为无
	public int cursor = 13, pendingAction = 29, turnIndex, turnPhase, drawPhase, actionIndex, chiIndex, gangIndex,
			listenIndex, effectSeat, effectType, exchangeCount, exchangeCursor, swapCount, swapCursor, ghostTile,
			pickCursor, menuIndex, itemIndex, rewardStep, rewardChoice, resultPage, resultScroll;
	/**
	 * Indexed by seat number 0..3; the constructor makes seat 0 the player.
	 */
	Seat[] seats = new Seat[4];
	/**
	 * discarder is the seat that made the latest discard (null before the first one); asked is the
	 * seat whose options open() last computed.
	 */
	Seat discarder, asked;
	boolean[] actions = new boolean[6];
	int[][] chiOpts = new int[0][];
	int[] gangOpts = new int[0], kinds = new int[0];
	/**
	 * drawPending means current must draw before acting; kongDraw means the pending or just-made
	 * draw replaces a kong; rating switches shape and sets into scoring mode.
	 */
	boolean drawPending, kongDraw, rating;
	/**
	 * passed is a bitmask of the seats that declined the latest discard, cleared by discard();
	 * dealer is the seat that opened this hand.
	 */
	int passed, dealer;
	// 拆牌结果：groupStart/groupKind 每组的起始牌和种类（低两位 0 顺 1 刻 2 杠，+4 为副露），
	// pair 将，base 副露数
	int[] groupStart = new int[4], groupKind = new int[4], all, best;
	int pair, base, bestTotal;
	Hand rated;

	public MahjongTable(GameScreen game, int[] deck1, int[] deck2, int[] deck3) {
		// 上一局的和牌者不是庄家、或流局（没有和牌者，winTile 为 0）则下家坐庄，庄转回 0 家时换圈风
		if (game.table != null) {
			GameScreen.roundNumber++;
			if ((game.table.current.hand.winTile == 0 || game.table.current.hand.seat != GameScreen.dealerSeat)
					&& (GameScreen.dealerSeat = (GameScreen.dealerSeat + 1) % 4) == 0)
				GameScreen.roundWind = (GameScreen.roundWind + 1) % 4;
		}
		dealer = GameScreen.dealerSeat;
		int[][] decks = { null, deck1, deck2, deck3 };
		for (int i = 0; i < 4; i++) {
			seats[i] = new Seat(i, decks[i]);
			// Winds are counted from the dealer: with dealer 2, seat 1 gets (1 - 2 + 4) % 4 = 3
			// and the dealer gets 0.
			seats[i].hand.wind = (i - dealer + 4) % 4;
		}
		player = seats[0];
		opponent1 = seats[1];
		opponent2 = seats[2];
		opponent3 = seats[3];
		for (int i = 0; i < 2; i++)
			dice[i] = 1 + Math.abs(RandomTables.random.nextInt() % 6);
		// 牌墙 0..51 轮流发给四家，52 是庄家的第 14 张，下一张从 53 摸
		for (int i = 0; i < 52; i++)
			seats[(dealer + i) % 4].hand.tiles[i / 4] = wall.take(false);
		for (int i = 0; i < 4; i++)
			layout(seats[i].hand, 12);
		current = asked = seats[dealer];
		turnIndex = dealer;
		// Only the dealer starts with a tile in slot 13, and drawPending starts false, so the
		// dealer's first turn needs no draw.
		current.hand.tiles[13] = wall.take(false);
	}

	// ---- 座位 ----
	public Seat firstSeat() {
		return seats[dealer];
	}

	public Seat seatAfter(int i) {
		return seats[(i + 1) % 4];
	}

	public Seat seatBefore(int i) {
		return seats[(i + 3) % 4];
	}

	public Seat nextSeat(Seat p) {
		return seatAfter(p.hand.seat);
	}

	public Seat previousSeat(Seat p) {
		return seatBefore(p.hand.seat);
	}

	public Seat oppositeSeat(Seat p) {
		return seats[(p.hand.seat + 2) % 4];
	}

	public Seat lastDiscarder() {
		return discarder;
	}

	public void setLastDiscarder(Seat p) {
		discarder = p;
	}

	public int wallRemaining() {
		// next and last bound the remaining tiles inclusively, so next == last still leaves one
		// tile.
		return wall.last - wall.next + 1;
	}

	public void revealHands() {
		revealHands = true;
	}

	// ---- 手牌整理 ----
	// 非零的牌升序靠右放，最后一张在 end 格（12 等牌，13 待出牌）
	static void layout(Hand h, int end) {
		TileSorter.sort(h.tiles, 1);
		if (end == 12) {
			// With end 12 the sorted row shifts one slot left and slot 13 is cleared for the next
			// draw; end 13 keeps the last tile in slot 13 for discarding.
			System.arraycopy(h.tiles, 1, h.tiles, 0, 13);
			h.tiles[13] = 0;
		}
	}

	static int[] count(int[] tiles) {
		// c[0] counts empty slots; scanTiles uses 14 - c[0] as the tile count.
		int[] c = new int[35];
		for (int i = 0; i < tiles.length; i++)
			c[tiles[i]]++;
		return c;
	}

	static int[] trim(int[] a, int n) {
		int[] r = new int[n];
		System.arraycopy(a, 0, r, 0, n);
		return r;
	}

	static void remove(Hand h, int t, int n) {
		// Clears up to n matches, scanning down from slot 13; if there are fewer matches, the rest
		// of the hand is left unchanged.
		for (int i = 13; i >= 0 && n > 0; i--)
			if (h.tiles[i] == t) {
				h.tiles[i] = 0;
				n--;
			}
	}

	void meld(Seat p, int[] m, int end) {
		// Making the claimer current and moving turnIndex to it means play continues from that
		// seat.
		p.hand.melds[p.hand.meldCount++] = m;
		layout(p.hand, end);
		current = p;
		turnIndex = p.hand.seat;
	}

	// 被吃碰杠的牌从出牌者的弃牌堆拿走
	void claimed() {
		Hand d = discarder.hand;
		// Drops the last element, which is the claimed tile because claims always follow the
		// latest discard.
		d.discards = trim(d.discards, d.discards.length - 1);
		effectSeat = -1;
	}

	// ---- 出牌与轮转 ----
	// 打出 slot 格的牌，n 为弃牌特效种类
	public void discard(Seat p, int slot, int n) {
		Hand h = p.hand;
		h.lastDiscard = h.tiles[slot];
		h.tiles[slot] = 0;
		layout(h, 12);
		// Appends by copying into an array one element longer.
		int[] a = new int[h.discards.length + 1];
		System.arraycopy(h.discards, 0, a, 0, a.length - 1);
		a[a.length - 1] = h.lastDiscard;
		h.discards = a;
		discarder = p;
		turnIndex = effectSeat = h.seat;
		effectType = n;
		// Clearing kongDraw at the discard means a later self-draw no longer counts as a win on a
		// kong replacement; selfDrawn is reset as well.
		kongDraw = h.selfDrawn = false;
		// Clearing passed lets every seat be asked about the new discard.
		passed = 0;
	}

	// 轮到 turnIndex 的下家，待摸一张
	public void nextTurn() {
		current = seatAfter(turnIndex);
		turnIndex = current.hand.seat;
		drawPending = true;
	}

	// 待摸时摸一张到 current 的 13 格（杠后从墙尾补），返回该牌；不需摸或墙空返回 0
	public int drawTile() {
		// Both cases return 0; callers tell an empty wall apart by checking slot 13.
		if (!drawPending || wallRemaining() == 0)
			return 0;
		drawPending = false;
		// Sorts first so that slot 13 is free to receive the draw.
		layout(current.hand, 12);
		return current.hand.tiles[13] = wall.take(kongDraw);
	}

	// 杠后要补一张（也记下杠上开花）
	public void afterGang(boolean b) {
		kongDraw = drawPending = b;
	}

	// ---- 可选动作：0 吃 1 碰 2 杠 3 听 4 和 5 放弃 ----
	// current 自己回合（已摸牌）能否和、杠、听；有可选项返回 true
	public boolean checkTurn() {
		Seat p = current;
		Hand h = p.hand;
		if (discarder == null)
			discarder = previousSeat(p);
		boolean[] a = actions = new boolean[6];
		// Scans the full hand: a result of shape 0, 1 or 2 means the drawn tile already wins.
		h.selfDrawn = a[4] = scanTiles(h.tiles, h.melds) >= 0;
		int[] c = count(h.tiles), o = new int[4], k = new int[4];
		int n = 0;
		// Kongs are skipped while listening or when the wall has no replacement tile. Four copies
		// in hand offer a concealed kong (kind 0); a pung meld plus a matching tile in hand offers
		// an added kong (kind 2).
		for (int v = 1; v < 35 && !h.locked && wallRemaining() > 0; v++) {
			if (c[v] == 4) {
				o[n] = v;
				k[n++] = 0;
			}
			for (int i = 0; i < h.meldCount; i++)
				if (h.melds[i].length == 3 && h.melds[i][0] == v && h.melds[i][1] == v && c[v] > 0) {
					o[n] = v;
					k[n++] = 2;
				}
		}
		gangOpts = trim(o, n);
		kinds = trim(k, n);
		// Listening is offered when discarding some tile would leave a waiting hand.
		a[3] = !h.locked && listenTiles(listenSource(), p).length > 0;
		a[2] = n > 0;
		return open(p);
	}

	// p 对 lastDiscarder() 刚打的牌能否和、杠、碰，chi 为 true 且 p 是下家时也看吃；放弃过的不再问
	public boolean checkClaim(Seat p, boolean chi) {
		Hand h = p.hand;
		int t = discarder.hand.lastDiscard;
		boolean[] a = actions = new boolean[6];
		// A bit test: with passed 0b0100, seat 2 is not asked again.
		if (p == discarder || (passed >> h.seat & 1) != 0)
			return false;
		layout(h, 12);
		h.selfDrawn = false;
		// The discard sits in slot 13 only for the win test and is removed before counting, so c
		// is the number of copies already in hand.
		h.tiles[13] = t;
		a[4] = scanTiles(h.tiles, h.melds) >= 0;
		h.tiles[13] = 0;
		int c = count(h.tiles)[t];
		if (!h.locked) {
			a[1] = c >= 2;
			// A pong needs two copies; a kong needs three plus a wall tile for the replacement.
			// Only kind 1, the claimed kong, is offered here.
			a[2] = c == 3 && wallRemaining() > 0;
			gangOpts = new int[] { t };
			kinds = new int[] { 1 };
			// Chi is offered only to the discarder's next seat, and only when the caller asks for
			// it.
			chiOpts = chi && p == nextSeat(discarder) ? runs(h, t) : new int[0][];
			a[0] = chiOpts.length > 0;
		}
		return open(p);
	}

	boolean open(Seat p) {
		boolean[] a = actions;
		asked = p;
		actionIndex = chiIndex = gangIndex = 0;
		// a[5] (pass) is set whenever any real option exists, and that value is what callers get
		// back.
		return a[5] = a[0] | a[1] | a[2] | a[3] | a[4];
	}

	public boolean[] availableActions() {
		return actions;
	}

	public int actionCount(boolean[] a) {
		return actionSlots(a).length;
	}

	// 菜单六格各是哪种动作，没有的为 -1
	public int[] actionTypes(boolean[] a) {
		int[] t = new int[6];
		for (int i = 0; i < 6; i++)
			t[i] = a[i] ? i : -1;
		return t;
	}

	// 可选的格，按菜单顺序
	public int[] actionSlots(boolean[] a) {
		int[] s = new int[6];
		int n = 0;
		for (int i = 0; i < 6; i++)
			if (a[i])
				s[n++] = i;
		return trim(s, n);
	}

	// 只留下给定的吃碰杠
	public void clearActions(boolean chi, boolean pong, boolean kong) {
		// Turns off listening and winning; pass stays available only if some claim is kept.
		actions = new boolean[] { chi, pong, kong, false, false, chi | pong | kong };
	}

	// p 放弃这张牌的所有可能，轮到下一家判断
	public void passActions(boolean chi, boolean pong, boolean kong, Seat p) {
		clearActions(chi, pong, kong);
		// Marks p as having declined and hands the question to the next seat.
		passed |= 1 << p.hand.seat;
		current = nextSeat(p);
	}

	// 作废已算好的选项；true 时关菜单（被问的一家算放弃这张牌）
	public void refresh(boolean close) {
		actions = new boolean[6];
		if (close) {
			passed |= 1 << asked.hand.seat;
			actionIndex = chiIndex = gangIndex = 0;
		}
	}

	// ---- 吃 ----
	int[][] runs(Hand h, int t) {
		int[] c = count(h.tiles);
		int[][] r = new int[3][];
		int n = 0;
		// Honours (28 and up) never form runs; d is the position of t in the run, tried from last
		// to first.
		for (int d = 2; d >= 0 && t < 28; d--) {
			// ln is the run's start within its suit, counted from 0, and must be 0..6. For the
			// tile of rank 3 in a suit, d 2 gives 1-2-3, d 1 gives 2-3-4 and d 0 gives 3-4-5, each
			// when the other two tiles are in hand; for rank 1 only d 0 qualifies.
			int lo = t - d, ln = (t - 1) % 9 - d;
			if (ln >= 0 && ln <= 6 && (lo == t || c[lo] > 0) && (lo + 1 == t || c[lo + 1] > 0)
					&& (lo + 2 == t || c[lo + 2] > 0))
				r[n++] = new int[] { lo, lo + 1, lo + 2 };
		}
		int[][] o = new int[n][];
		System.arraycopy(r, 0, o, 0, n);
		return o;
	}

	public int[][] chiOptions() {
		return chiOpts;
	}

	public int chiCount() {
		return chiOpts.length;
	}

	// 选中的顺子的第一张
	public int chiTile(int index, int[][] options) {
		return options[index][0];
	}

	// p 吃 t，组成 low..low+2
	public int chi(Seat p, int t, int low) {
		// Removes the two tiles from hand; the claimed tile comes off the discarder's pile through
		// claimed().
		for (int v = low; v < low + 3; v++)
			if (v != t)
				remove(p.hand, v, 1);
		claimed();
		// End 13 keeps a tile in slot 13 so the claimer discards next; the kong methods use 12
		// because a replacement draw follows.
		meld(p, new int[] { low, low + 1, low + 2 }, 13);
		return 0;
	}

	public void pong(Seat p, int t) {
		remove(p.hand, t, 2);
		claimed();
		meld(p, new int[] { t, t, t }, 13);
	}

	// ---- 杠：0 暗杠，1 杠别人打的牌，2 碰后加杠 ----
	public int gangType() {
		return kinds[gangIndex];
	}

	public int gangCount() {
		return gangOpts.length;
	}

	public int[] gangOptions() {
		return gangOpts;
	}

	public int[] gangKinds() {
		return kinds;
	}

	// 从 index 起第一个 type 种的可杠牌
	public int gangTile(int index, int[] options, int type, int count, int[] kinds) {
		// A circular search from index: with count 3 and index 2 it checks 2, 0, 1, and it returns
		// 0 when no option has that kind.
		for (int j = 0; j < count; j++)
			if (kinds[(index + j) % count] == type)
				return options[(index + j) % count];
		return 0;
	}

	public int concealedGang(Seat p, int t) {
		remove(p.hand, t, 4);
		// The zero ends mark the kong as concealed, since scanTiles reads m[0] != 0 as an open
		// meld.
		meld(p, new int[] { 0, t, t, 0 }, 12);
		return 0;
	}

	public int exposedGang(Seat p, int t) {
		remove(p.hand, t, 3);
		claimed();
		meld(p, new int[] { t, t, t, t }, 12);
		return 0;
	}

	public int addedGang(Seat p, int t) {
		Hand h = p.hand;
		remove(h, t, 1);
		// Upgrades the matching pung in place, so meldCount stays the same.
		for (int i = 0; i < h.meldCount; i++)
			if (h.melds[i].length == 3 && h.melds[i][0] == t && h.melds[i][1] == t)
				h.melds[i] = new int[] { t, t, t, t };
		layout(h, 12);
		return 0;
	}

	// 按 gangIndex 选中的杠（电脑直接调用）
	public int gang(Seat p) {
		// type comes from kinds[gangIndex], and the tile search starts at that same index, so the
		// selected option is the one used.
		int type = gangType(), t = gangTile(gangIndex, gangOpts, type, gangOpts.length, kinds);
		return type == 0 ? concealedGang(p, t) : type == 1 ? exposedGang(p, t) : addedGang(p, t);
	}

	// ---- 听牌 ----
	// current 可打出的格，每种牌取一格
	public int[] listenSource() {
		int[] t = current.hand.tiles, s = new int[14];
		int n = 0;
		for (int i = 0; i < 14; i++) {
			int j = 0;
			// Compares against the tiles already kept, so each distinct value yields only its
			// first slot: 2, 2, 5 gives the slots of the first 2 and the 5.
			while (j < n && t[s[j]] != t[i])
				j++;
			if (t[i] != 0 && j == n)
				s[n++] = i;
		}
		return trim(s, n);
	}

	// source 里打出后 p 能听牌的格
	public int[] listenTiles(int[] source, Seat p) {
		int[] s = new int[source.length];
		int n = 0;
		for (int i = 0; i < source.length; i++)
			if (scanTiles(p.hand.tiles, p.hand.tiles[source[i]]).length > 0)
				s[n++] = source[i];
		return trim(s, n);
	}

	// 打出一张 discardTile 后所听的牌
	public int[] scanTiles(int[] tiles, int discardTile) {
		int[] c = count(tiles), w = new int[34];
		// k is the number of tiles left after the discard: 14 filled slots give 13, and one meld
		// with 11 tiles gives 10.
		int n = 0, k = 13 - c[0];
		c[discardTile]--;
		// Derives the meld count from k: 13 gives 0 and 10 gives 1, so sets() fills the groups
		// that come after the melds.
		base = 4 - (k - 1) / 3;
		for (int v = 1; v < 35; v++)
			if (c[v] < 4) {
				c[v]++;
				if (shape(c, k + 1) >= 0)
					w[n++] = v;
				c[v]--;
			}
		return trim(w, n);
	}

	// ---- 和牌 ----
	// 和牌牌型：0 四组一将，1 七对，2 十三幺，-1 未和
	public int scanTiles(int[] tiles, int[][] melds) {
		// Also sets base to the meld count. Kinds: a chow {a,a+1,a+2} gives 0 + 4, a pung 1 + 4,
		// an open kong 2 + 4, and a concealed kong {0,t,t,0} gives 2.
		for (base = 0; base < 4 && melds[base] != null; base++) {
			int[] m = melds[base];
			groupStart[base] = m[1] == m[2] ? m[1] : m[0];
			groupKind[base] = (m[1] != m[2] ? 0 : m.length - 2) + (m[0] != 0 ? 4 : 0);
		}
		int[] c = count(tiles);
		// n is the number of non-empty slots.
		return shape(c, 14 - c[0]);
	}

	int shape(int[] c, int n) {
		// Only 14, 11, 8, 5 or 2 tiles can complete a hand.
		if (n % 3 != 2)
			return -1;
		// Tries each possible pair, smallest first, and pair keeps the value that succeeds. In
		// rating mode sets() always fails, so every pair and every split gets scored.
		for (pair = 1; pair < 35; pair++)
			if (c[pair] >= 2) {
				c[pair] -= 2;
				boolean ok = sets(c, base);
				c[pair] += 2;
				if (ok)
					return 0;
			}
		int pairs = 0, o = 0, k = 0;
		for (int v = 1; v < 35; v++) {
			pairs += c[v] / 2;
			if (is(v, 2)) {
				o += c[v] > 0 ? 1 : 0;
				k += c[v];
			}
		}
		// Seven pairs and thirteen orphans need all 14 tiles in hand. pairs adds c / 2, so four of
		// a kind counts as two pairs; thirteen orphans needs all 13 terminal and honour values
		// present with all 14 tiles among them.
		int r = n < 14 ? -1 : pairs == 7 ? 1 : o == 13 && k == 14 ? 2 : -1;
		// Standard splits are scored inside sets(); only the special shapes are scored here.
		if (rating && r > 0)
			rate(r);
		return r;
	}

	// 从最小的牌起拆刻子或顺子；计番时走遍所有拆法
	boolean sets(int[] c, int d) {
		int v = 1;
		while (v < 35 && c[v] == 0)
			v++;
		// With everything consumed the split is complete; in rating mode it is scored and false
		// keeps the search going.
		if (v == 35) {
			if (rating)
				rate(0);
			return !rating;
		}
		groupStart[d] = v;
		// Tries a pung before a chow on the lowest tile; in rating mode both branches run.
		if (c[v] >= 3) {
			c[v] -= 3;
			groupKind[d] = 1;
			boolean ok = sets(c, d + 1);
			c[v] += 3;
			if (ok)
				return true;
		}
		// A chow needs a suited start of rank 7 or lower: v 8 gives (8 - 1) % 9 = 7 and is
		// refused.
		if (v < 28 && (v - 1) % 9 < 7 && c[v + 1] > 0 && c[v + 2] > 0) {
			c[v]--;
			c[v + 1]--;
			c[v + 2]--;
			groupKind[d] = 0;
			boolean ok = sets(c, d + 1);
			c[v]++;
			c[v + 1]++;
			c[v + 2]++;
			return ok;
		}
		return false;
	}

	// current 的和牌按拆出的面子和将排好（七对、十三幺按大小）
	public int[] winningTiles() {
		Hand h = current.hand;
		int[] r = new int[14];
		int k = 0;
		// Melds are not rebuilt; from base on, a chow adds start, start + 1 and start + 2, and a
		// pung adds three copies of start.
		if (scanTiles(h.tiles, h.melds) == 0) {
			for (int d = base; d < 4; d++)
				for (int i = 0; i < 3; i++)
					r[k++] = groupStart[d] + (groupKind[d] == 0 ? i : 0);
			r[k++] = pair;
			r[k++] = pair;
		} else {
			// Seven pairs and thirteen orphans list their tiles in ascending order.
			int[] c = count(h.tiles);
			for (int v = 1; v < 35; v++)
				while (c[v]-- > 0)
					r[k++] = v;
		}
		return trim(r, k);
	}

	// 和牌者的设置（电脑和牌时由流程调用；玩家和牌由状态 13 自己做）
	public void setWinner(Seat p) {
		Hand h = p.hand;
		current = p;
		if (discarder == null)
			discarder = previousSeat(p);
		// A tile in slot 13 means the win is self-drawn; otherwise the discard is placed there so
		// the hand has 14 tiles.
		h.selfDrawn = h.tiles[13] != 0;
		if (!h.selfDrawn)
			h.tiles[13] = discarder.hand.lastDiscard;
		h.winTile = h.tiles[13];
		h.winType = scanTiles(h.tiles, h.melds);
		h.winTiles = winningTiles();
	}

	// ---- 电脑 ----
	// 听牌后打摸到的牌；牌力弱的有时摸什么打什么（新手一半、熟手四分之一）；否则打出后听得最多的，都不听就打最孤立的
	public int aiDiscard(Seat p) {
		Hand h = p.hand;
		// Locked and still waiting after the drawn tile, so slot 13 is discarded.
		if (h.locked && scanTiles(h.tiles, h.tiles[13]).length > 0)
			return 13;
		if (strength(p) < 2 && h.tiles[13] != 0 && (RandomTables.random.nextInt() & 3) < 2 - strength(p))
			return 13;
		int[] c = count(h.tiles);
		int best = 13, low = 999;
		for (int i = 0; i < 14; i++) {
			// The lowest score is discarded. Discards that leave waits score -10 per waiting tile,
			// and empty slots score 999.
			int v = h.tiles[i], s = v == 0 ? 999 : -10 * scanTiles(h.tiles, v).length;
			if (s == 0) {
				// With no wait, the score measures isolation: 3 per copy, plus 1 for a suited
				// tile, plus 2 per same-suit tile one rank away and 1 per tile two ranks away. A
				// lone 9 with one 7 scores 3 + 1 + 1 = 5, and a lone honour scores 3, so the
				// honour goes first.
				s = 3 * c[v] + (v < 28 ? 1 : 0);
				for (int d = 1; d < 3 && v < 28; d++) {
					if ((v - 1) % 9 >= d)
						s += (3 - d) * c[v - d];
					if ((v - 1) % 9 + d < 9)
						s += (3 - d) * c[v + d];
				}
			}
			// The strict comparison keeps the earliest slot on ties.
			if (s < low) {
				low = s;
				best = i;
			}
		}
		return best;
	}

	// 电脑（current）对 availableActions() 的决定：和 > 杠 > 听 > 碰 > 吃，5 放弃；碰吃随机取舍，
	// 牌力越弱越常放过：碰的机会高手 3/4、熟手 1/2、新手 1/4，新手不吃
	public int aiChoice() {
		boolean[] a = actions;
		int r = RandomTables.random.nextInt() & 3, s = strength(current);
		// Chi also needs r to be 0, which happens a quarter of the time, and a strength above 0.
		return a[4] ? 4 : a[2] ? 2 : a[3] ? 3 : a[1] && r > 2 - s ? 1 : a[0] && r == 0 && s > 0 ? 0 : 5;
	}

	// 牌组的牌力 0..2（RandomTables）；没有牌组的座位（玩家、测试牌桌）按最强
	static int strength(Seat p) {
		return p.profile.deck == null ? 2 : p.profile.deck[1];
	}

	// ---- 番 ----
	// {番值[], 番种编号[]}，取番数最多的拆法
	public int[][] calcFans(Seat p) {
		Hand h = rated = p.hand;
		// Removing the winning tile and counting the waits gives listenCount, which the
		// single-wait fans use.
		h.listenCount = scanTiles(h.tiles, h.winTile).length;
		all = count(h.tiles);
		for (int i = 0; i < h.meldCount; i++)
			for (int j = 0; j < h.melds[i].length; j++)
				all[h.melds[i][j] == 0 ? h.melds[i][1] : h.melds[i][j]]++;
		// Index 0 counted empty slots and is not a tile.
		all[0] = 0;
		best = new int[78];
		bestTotal = -1;
		rating = true;
		// In rating mode the scan calls rate() for every split, and best keeps the top one.
		scanTiles(h.tiles, h.melds);
		rating = false;
		int n = 0;
		for (int i = 0; i < 78; i++)
			n += best[i];
		fans = new int[2][n];
		for (int i = 0, k = 0; i < 78; i++)
			for (int j = 0; j < best[i]; j++) {
				fans[0][k] = FAN[i];
				fans[1][k++] = i;
			}
		return fans;
	}

	public int fanTotal() {
		int t = 0;
		for (int i = 0; i < fans[0].length; i++)
			t += fans[0][i];
		return t;
	}

	// 牌值 v 是否属于第 k 类
	static boolean is(int v, int k) {
		// n is the rank 1..9 within a suit; for honours it is still computed, but s is false.
		int n = (v - 1) % 9 + 1;
		boolean s = v < 28;
		switch (k) {
		case 0: return !s; // 字
		case 1: return s && (n == 1 || n == 9); // 幺九
		case 2: return !s || n == 1 || n == 9; // 幺九字
		case 3: return s && n > 1 && n < 9; // 断幺
		case 4: return s && n > 6; // 全大
		case 5: return s && n > 3 && n < 7; // 全中
		case 6: return s && n < 4; // 全小
		case 7: return s && n > 5; // 大于五
		case 8: return s && n < 5; // 小于五
		case 9: return v == 33 || v > 9 && v < 19 && n != 1 && n != 5 && n != 7 && n != 9; // 绿：条23468、发
		case 10: return v == 34 || v > 18 && v < 28 && n != 6 && n != 7 || v > 9 && v < 19 && n != 1 && n != 3 && n != 7; // 推不倒
		default: return s && n % 2 == 0; // 双数
		}
	}

	boolean every(int k) {
		for (int v = 1; v < 35; v++)
			if (all[v] > 0 && !is(v, k))
				return false;
		return true;
	}

	// 顺子/刻子表中第 s 门数字 n 的个数
	static int countAt(int[] at, int s, int n) {
		// An out-of-range suit or rank gives 0, so lookups such as n + 3 past rank 9 stay inside
		// the array.
		return s < 0 || s > 2 || n < 1 || n > 9 ? 0 : at[s * 9 + n];
	}

	// 给一种拆法（shape 0）或七对、十三幺计番，留下最大的
	void rate(int shape) {
		Hand h = rated;
		int[] f = new int[78], ca = new int[35], pa = new int[35];
		int w = h.winTile, suits = 0, wp = 0, dp = 0, chis = 0, pungs = 0, kongs = 0, ck = 0, ek = 0, cp = 0, open = 0;
		// yao and five start from the pair, and each group may clear them.
		boolean yao = is(pair, 2), five = pair < 28 && pair % 9 == 5, sd = h.selfDrawn;
		// Only a standard split (shape 0) has groups; seven pairs and thirteen orphans skip this
		// loop.
		for (int d = 0; d < (shape == 0 ? 4 : 0); d++) {
			int v = groupStart[d], k = groupKind[d] & 3, n = (v - 1) % 9 + 1;
			if (groupKind[d] > 3)
				open++;
			if (k == 0) {
				chis++;
				ca[v]++;
				// A chow starting at 1 or 7 contains a 1 or a 9.
				yao &= n == 1 || n == 7;
				five &= n > 2 && n < 6;
				continue;
			}
			pungs++;
			pa[v]++;
			yao &= is(v, 2);
			five &= v < 28 && n == 5;
			if (k == 2) {
				kongs++;
				if (groupKind[d] > 3)
					ek++;
				else
					ck++;
			}
			// A concealed group counts as a concealed pung unless the hand won on a discard of
			// that very tile; a kong always counts.
			if (groupKind[d] < 4 && (sd || v != w || k == 2))
				cp++;
			if (v > 31) {
				dp++;
				f[57]++;
			} else if (v > 27) {
				wp++;
				// Winds are 28 plus the wind index, compared here with the round wind and this
				// hand's seat wind.
				boolean r = v == 28 + GameScreen.roundWind, m = v == 28 + h.wind;
				f[58] |= r ? 1 : 0;
				f[59] |= m ? 1 : 0;
				// Other wind pungs and suited terminal pungs each add one 幺九刻 (id 69).
				f[69] += r || m ? 0 : 1;
			} else if (n == 1 || n == 9)
				f[69]++;
		}
		// 同一门的顺子、刻子关系
		for (int s = 0; s < 3; s++) {
			if (countAt(ca, s, 1) > 0 && countAt(ca, s, 4) > 0 && countAt(ca, s, 7) > 0)
				f[27] = 1;
			if (countAt(ca, s, 1) > 0 && countAt(ca, s, 7) > 0)
				f[68] = 1;
			if (countAt(ca, s, 1) == 2 && countAt(ca, s, 7) == 2 && pair == s * 9 + 5)
				f[12] = 1;
			for (int n = 1; n < 10; n++) {
				int c = countAt(ca, s, n);
				// The same chow repeated: twice gives 65, three times 22, four times 13.
				if (c > 1)
					f[c == 4 ? 13 : c == 3 ? 22 : 65] = 1;
				// Two chows three ranks apart in one suit, such as those starting at 1 and 4, give
				// 67.
				if (c > 0 && countAt(ca, s, n + 3) > 0)
					f[67] = 1;
				for (int j = 1; j < 3; j++)
					if (c > 0 && countAt(ca, s, n + j) > 0 && countAt(ca, s, n + 2 * j) > 0)
						f[countAt(ca, s, n + 3 * j) > 0 ? 15 : 29] = 1;
				if (countAt(pa, s, n) > 0 && countAt(pa, s, n + 1) > 0 && countAt(pa, s, n + 2) > 0)
					f[countAt(pa, s, n + 3) > 0 ? 14 : 23] = 1;
			}
		}
		// 三门之间
		for (int n = 1; n < 10; n++)
			for (int a = 0; a < 3; a++)
				for (int b = 0; b < 3; b++) {
					// c is the third suit: a 0 and b 2 give 1, and since a and b differ the three
					// suits are always distinct.
					int c = 3 - a - b;
					if (a == b)
						continue;
					if (countAt(ca, a, n) > 0 && countAt(ca, b, n) > 0)
						f[countAt(ca, c, n) > 0 ? 40 : 66] = 1;
					if (countAt(ca, a, n) > 0 && countAt(ca, b, n + 1) > 0 && countAt(ca, c, n + 2) > 0)
						f[49] = 1;
					if (countAt(pa, a, n) > 0 && countAt(pa, b, n + 1) > 0 && countAt(pa, c, n + 2) > 0)
						f[41] = 1;
					if (countAt(pa, a, n) > 0 && countAt(pa, b, n) > 0 && countAt(pa, c, n) > 0)
						f[31] = 1;
					if (n == 1 && countAt(ca, a, 1) > 0 && countAt(ca, b, 4) > 0 && countAt(ca, c, 7) > 0)
						f[38] = 1;
					if (n == 1 && countAt(ca, a, 1) > 0 && countAt(ca, a, 7) > 0 && countAt(ca, b, 1) > 0
							&& countAt(ca, b, 7) > 0 && pair == c * 9 + 5)
						f[28] = 1;
				}
		// 整手牌
		for (int v = 1; v < 35; v++)
			if (all[v] > 0)
				suits |= v > 31 ? 16 : 1 << (v - 1) / 9;
		int ns = (suits & 1) + (suits >> 1 & 1) + (suits >> 2 & 1);
		boolean hon = (suits & 24) != 0;
		f[10] = every(0) ? 1 : 0;
		f[7] = every(1) ? 1 : 0;
		f[17] = every(2) ? 1 : 0;
		if (ns == 1)
			f[hon ? 48 : 21] = 1;
		f[71] = ns == 2 ? 1 : 0;
		f[72] = hon ? 0 : 1;
		f[50] = suits == 31 ? 1 : 0;
		// Each class k from 3 to 10 sets its ALL_FAN id when every tile of the hand belongs to
		// that class.
		for (int k = 3; k < 11; k++)
			f[ALL_FAN[k - 3]] = every(k) ? 1 : 0;
		if (pungs == 4) {
			f[47] = 1;
			f[20] = every(11) ? 1 : 0;
		}
		if (chis == 4 && pair < 28)
			f[61] = 1;
		if (shape == 0 && yao)
			f[54] = 1;
		if (shape == 0 && five)
			f[30] = 1;
		if (wp == 4)
			f[0] = 1;
		if (wp == 3)
			f[pair > 27 && pair < 32 ? 8 : 37] = 1;
		if (dp == 3)
			f[1] = 1;
		if (dp == 2)
			f[pair > 31 ? 9 : 53] = 1;
		if (kongs > 2)
			f[kongs == 4 ? 4 : 16] = 1;
		if (ck > 0)
			f[ck > 1 ? 52 : 63] = 1;
		if (ek > 0)
			f[70] = 1;
		if (cp > 1)
			f[cp == 4 ? 11 : cp == 3 ? 32 : 62] = 1;
		if (shape == 0 && h.meldCount == 0 && ns == 1 && !hon) {
			// Nine gates: after removing the winning tile, the suit must hold three each of 1 and
			// 9 and one each of 2..8; b is the suit's offset.
			int b = (w - 1) / 9 * 9, ok = 1;
			all[w]--;
			for (int n = 1; n < 10; n++)
				ok &= all[b + n] == (n == 1 || n == 9 ? 3 : 1) ? 1 : 0;
			all[w]++;
			f[3] = ok;
		}
		// 连七对：同一门相连的七个数各一对
		if (shape == 1) {
			int lo = 1, ok = 1;
			// Seven consecutive pairs: starts at the lowest tile and requires two each of seven
			// consecutive ranks in one suit.
			while (all[lo] == 0)
				lo++;
			for (int n = 0; n < 7; n++)
				ok &= lo < 28 && (lo - 1) % 9 + n < 9 && all[lo + n] == 2 ? 1 : 0;
			f[5] = ok;
		}
		f[6] = shape == 2 ? 1 : 0;
		f[18] = shape == 1 ? 1 : 0;
		// 和牌方式
		if (h.lastTileWin)
			f[sd ? 43 : 44] = 1;
		// kongDraw is still set when the win comes on the kong replacement.
		f[45] = sd && kongDraw ? 1 : 0;
		f[56] = h.lastOfKind ? 1 : 0;
		f[76] = sd ? 1 : 0;
		// With no open melds, a self-drawn win gives 55 and a win on a discard gives 60.
		if (open == 0)
			f[sd ? 55 : 60] = 1;
		f[51] = open == 4 && !sd ? 1 : 0;
		if (h.listenCount == 1) {
			// With one wait, a pair wait or a special shape gives 75. Otherwise a middle wait
			// gives 74, and a wait on the 3 of 1-2-3 or the 7 of 7-8-9 gives 73.
			if (shape != 0 || pair == w)
				f[75] = 1;
			else
				for (int d = base; d < 4; d++)
					if (groupKind[d] == 0 && w == groupStart[d] + 1)
						f[74] = 1;
					else if (groupKind[d] == 0
							&& (w == groupStart[d] + 2 && groupStart[d] % 9 == 1 || w == groupStart[d] && groupStart[d] % 9 == 7))
						f[73] = 1;
		}
		int total = 0;
		// The pairs run in list order, so a fan cleared by an earlier pair no longer clears the
		// fans that follow it.
		for (int i = 0; i < EXCL.length; i += 2)
			if (f[EXCL[i]] > 0)
				f[EXCL[i + 1]] = 0;
		for (int i = 0; i < 78; i++)
			total += f[i] * FAN[i];
		// A win worth nothing scores 无番和 (id 42, 8 fan).
		if (total == 0) {
			f[42] = 1;
			total = 8;
		}
		// The strict comparison keeps the first split found among equal totals.
		if (total > bestTotal) {
			bestTotal = total;
			best = f;
		}
	}
}
