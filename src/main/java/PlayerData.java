// 玩家数据操作：穿戴装备、设置对手的牌组和分数
public class PlayerData {
	GameScreen game;

	public PlayerData(GameScreen game) {
		this.game = game;
	}

	// 把所选类别中拥有的第 index 件放入 slots[category]
	public void equip(int category, int index, int[] slots, int[] gridA, int[] gridB, int[] gridC) {
		// Category 0 reads gridA, 1 reads gridB and any other value reads gridC, so index must lie
		// inside the chosen grid.
		int[] owned = category == 0 ? gridA : category == 1 ? gridB : gridC;
		slots[category] = owned[index];
	}

	public void setOpponent(Seat seat, int[] deck) {
		seat.profile.deck = deck;
	}

	/**
	 * Only seats 1 to 3 are written, so scores[0] keeps its value.
	 */
	public void setOpponentScores(int a, int b, int c) {
		game.scores[1] = a;
		game.scores[2] = b;
		game.scores[3] = c;
	}
}
