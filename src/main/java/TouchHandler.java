// 触屏：把点击位置转换成与按键相同的动作位
public class TouchHandler {
	GameScreen game;

	/**
	 * Kept so that onRelease releases the same bit that onPress set.
	 */
	private int action;

	public TouchHandler(GameScreen game) {
		this.game = game;
	}

	/**
	 * The bottom 30 px splits into thirds: left 0x8000, right 0x10000, middle 0x4000. Elsewhere, a
	 * tap within 30 px of the centre is 0x4000; otherwise the longer axis picks one of four
	 * directions.
	 */
	public void onPress(int scene, int x, int y) {
		int w = game.getWidth(), h = game.getHeight();
		if (y > h - 30) {
			action = x < w / 3 ? 0x8000 : x > w * 2 / 3 ? 0x10000 : 0x4000;
		} else if (scene == 4 && y > h / 2) {
			action = 0x4000;
			game.altButtonX = x < w / 2;
			game.altButtonZ = x >= w / 2;
		} else {
			int dx = x - w / 2, dy = y - h / 2;
			action = Math.abs(dx) < 30 && Math.abs(dy) < 30 ? 0x4000
					: Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 0x1000 : 0x2000) : (dy < 0 ? 0x400 : 0x800);
		}
		KeyState.press(action);
	}

	public void onRelease(int scene, int x, int y) {
		game.altButtonX = false;
		game.altButtonZ = false;
		KeyState.release(action);
	}
}
