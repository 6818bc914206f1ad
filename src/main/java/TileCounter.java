// 按行列统计牌值：[(v-1)/9][(v-1)%9+1]，0 不计
public class TileCounter {
	/**
	 * Row is the suit group 0..3 and column is 1..9, with column 0 left unused; e.g. 28 gives row
	 * 3, column 1.
	 */
	public int[][] count(int[] tiles) {
		int[][] c = new int[4][10];
		for (int i = 0; i < tiles.length; i++)
			if (tiles[i] != 0)
				c[(tiles[i] - 1) / 9][(tiles[i] - 1) % 9 + 1]++;
		return c;
	}
}
