// 牌墙：136 张按摸牌顺序，已摸的位置为 0；next 从头摸，last 从尾补杠
public class Wall {
	public int[] tiles = new int[136];
	int next, last = 135;

	Wall() {
		for (int i = 0; i < 136; i++)
			tiles[i] = i / 4 + 1;
		// Fisher–Yates shuffle: each i swaps with some j in 0..i, and Math.abs keeps the remainder
		// non-negative.
		for (int i = 135; i > 0; i--) {
			int j = Math.abs(RandomTables.random.nextInt() % (i + 1)), t = tiles[i];
			tiles[i] = tiles[j];
			tiles[j] = t;
		}
	}

	/**
	 * back draws from the tail for kong replacements; the drawn slot becomes 0, which left() then
	 * skips.
	 */
	int take(boolean back) {
		int i = back ? last-- : next++, t = tiles[i];
		tiles[i] = 0;
		return t;
	}

	// 牌值 1..34 在墙里各剩几张（下标 v-1）
	public int[] left() {
		int[] c = new int[34];
		for (int i = 0; i < 136; i++)
			if (tiles[i] != 0)
				c[tiles[i] - 1]++;
		return c;
	}
}
