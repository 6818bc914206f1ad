/*
 * Turns device key codes into action bits and tracks them frame by frame. press and release, fed
 * by key events, set bits in pending and held. update, called once at the start of each frame,
 * hands pending over to pressed and clears it, so a press shows in pressed for exactly one frame,
 * while held keeps the bit until release.
 */
import javax.microedition.lcdui.Canvas;

// 按键状态：按键码转成动作位，pressed 为本帧新按下的动作
public class KeyState {
	// 位 n = 数字键 n；0x400 上，0x800 下，0x1000 左，0x2000 右，0x4000 中间键，0x8000 左软键，0x10000 右软键，0x20000 * 或 #
	public static int pressed;

	public static int held;

	private static int pending;

	public static int toAction(Canvas canvas, int keyCode) {
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			// Digits map to bits 0..9: KEY_NUM3 gives 1 << 3 = 8.
			return 1 << (keyCode - Canvas.KEY_NUM0);
		}
		if (keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {
			return 0x20000;
		}
		if (keyCode == -6 || keyCode == -21) {
			return 0x8000;
		}
		if (keyCode == -7 || keyCode == -22) {
			return 0x10000;
		}
		try {
			switch (canvas.getGameAction(keyCode)) {
			case Canvas.UP:
				return 0x400;
			case Canvas.DOWN:
				return 0x800;
			case Canvas.LEFT:
				return 0x1000;
			case Canvas.RIGHT:
				return 0x2000;
			case Canvas.FIRE:
				return 0x4000;
			}
		} catch (IllegalArgumentException e) {
			return 0; // 不是本设备的按键码
		}
		return 0;
	}

	public static synchronized void press(int action) {
		// Shares one lock with update, so a press arriving between the read and the clearing of
		// pending is not lost.
		pending |= action;
		held |= action;
	}

	public static synchronized void release(int action) {
		held &= ~action;
	}

	// 每帧开始时调用：把上一帧以来按下的动作交给本帧
	public static synchronized void update(long elapsed) {
		pressed = pending;
		pending = 0;
	}
}
