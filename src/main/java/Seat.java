// 牌桌上的一家：手牌与资料
public class Seat {
	public Hand hand;
	public Profile profile = new Profile();

	/**
	 * The deck array reference is stored as is, not copied.
	 */
	Seat(int index, int[] deck) {
		hand = new Hand(index);
		profile.deck = deck;
	}
}
