// 牌数组排序：1 升序（空位 0 在前），2 降序（非零在前）
public class TileSorter {
	/**
	 * Insertion sort in place, and stable; e.g. {0,5,3} becomes {0,3,5} in mode 1, and {5,3,0} in
	 * any other mode.
	 */
	public static void sort(int[] a, int mode) {
		for (int i = 1; i < a.length; i++) {
			int v = a[i], j = i;
			for (; j > 0 && (mode == 1 ? a[j - 1] > v : a[j - 1] < v); j--)
				a[j] = a[j - 1];
			a[j] = v;
		}
	}
}
