// 一家的牌：手牌 14 格（副露占前面的格子，摸到的牌在 13 格）、副露、弃牌与和牌信息
public class Hand {
	public int[] tiles = new int[14];
	// 副露：顺子 {a,a+1,a+2}，碰 {t,t,t}，明杠 {t,t,t,t}，暗杠 {0,t,t,0}
	public int[][] melds = new int[4][];
	public int meldCount;
	/**
	 * Starts empty; each discard replaces it with a copy one element longer.
	 */
	public int[] discards = new int[0];
	public int[] winTiles;
	public int lastDiscard, wind, winTile, winType, listenCount, tileCount;
	public boolean locked, selfDrawn, lastOfKind, lastTileWin;
	int seat;

	Hand(int seat) {
		this.seat = seat;
	}

	public int seatIndex() {
		return seat;
	}

	// 出牌时手里的张数 14-3k
	public int handSize(Seat p) {
		// Reads p's meld count, not this hand's own: two melds give 14 - 6 = 8.
		return 14 - 3 * p.hand.meldCount;
	}

	// 听牌后手牌锁定，只能打摸到的牌
	public void setListening(boolean b) {
		locked = b;
	}

	// 0 等牌，1 已摸牌待出，2 已听牌
	public int getState() {
		// locked is tested first, so a listening hand reports 2 even while it holds a drawn tile.
		return locked ? 2 : tiles[13] != 0 ? 1 : 0;
	}
}
