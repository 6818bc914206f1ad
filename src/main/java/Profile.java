// 对手资料：所用牌组（下一局原样传给新牌桌）
public class Profile {
	/**
	 * setOpponent stores the caller's array itself here, not a copy.
	 */
	public int[] deck;
}
