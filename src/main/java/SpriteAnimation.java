// 帧动画：图片槽 + .ani 动作表，按真实时间推进
//
// .ani 格式（文本，空白分隔的整数，# 到行尾为注释）：
//   T                      动作类型数
//   每个类型：N L          帧数，L=1 时以 stop=-1 播放到末帧后回到第 0 帧（循环，永不结束）
//     每帧：D P (I X Y)*P  持续毫秒(>=1)，图层数，每层：图片槽、相对锚点的 x、y
// 帧号从 0 起，各类型各自计数。play(type, stop, reset) 播到 stop 帧（-1 为末帧），
// 该帧持续时间过后 isFinished() 为真并停在此帧。getOffset() 是当前帧第一层的 x。
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteAnimation {
	private GameScreen game;

	/**
	 * Ten image slots are referenced by index from .ani layers, and a layer whose slot is null is
	 * skipped when drawing.
	 */
	Image[] images = new Image[10];

	/**
	 * The layout is frames[type][frame] = {duration ms, layer count P, then P triples of slot, x,
	 * y}.
	 */
	private int[][][] frames;

	private boolean[] loops;

	private int type, frame, stop, x, y;

	private boolean done;

	/**
	 * This is the time at which the current frame began. step advances it by frame durations
	 * rather than resetting it to now, so a late draw catches up through several frames.
	 */
	private long start;

	public SpriteAnimation(GameScreen game) {
		this.game = game;
	}

	// 载入前 count 张图片（最多 10 槽）和动作表，锚点 x,y，并开始 play(type, stop, reset)
	public void load(int count, String p0, String p1, String p2, String p3, String p4, String p5, String p6,
			String p7, String p8, String p9, String ani, int type, int stop, boolean reset, int x, int y) {
		// Only the first count paths are loaded, and the remaining slots keep any image they
		// already hold.
		String[] paths = { p0, p1, p2, p3, p4, p5, p6, p7, p8, p9 };
		for (int i = 0; i < count; i++) {
			setImage(i, paths[i]);
		}
		int[] v = read(ani);
		// Parsing starts at index 1 because v[0] is the type count T.
		int p = 1;
		frames = new int[v[0]][][];
		loops = new boolean[v[0]];
		for (int t = 0; t < frames.length; t++) {
			frames[t] = new int[v[p++]][];
			loops[t] = v[p++] != 0;
			for (int f = 0; f < frames[t].length; f++) {
				// Each frame is copied with its own length of 2 + 3*P. For example, D=100 and P=2
				// gives 8 ints, and p then moves past them to the next frame.
				int[] fr = new int[2 + 3 * v[p + 1]];
				System.arraycopy(v, p, fr, 0, fr.length);
				frames[t][f] = fr;
				p += fr.length;
			}
		}
		setPosition(x, y);
		play(type, stop, reset);
	}

	// reset 为假时保留当前帧号（超出新类型帧数则回到 0）
	public void play(int type, int stop, boolean reset) {
		this.type = type;
		this.stop = stop;
		// A kept frame number that is out of range for the new type would index past its array, so
		// it falls back to 0.
		if (reset || frame >= frames[type].length) {
			frame = 0;
		}
		done = false;
		// The timer restarts, so the current frame gets its full duration again.
		start = System.currentTimeMillis();
	}

	// 设置锚点（StateController 以 setSlot 传入各座位面板的位置）
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setImage(int i, String path) {
		try {
			images[i] = Image.createImage(path);
		} catch (Exception e) {
			throw new RuntimeException(path + " " + e);
		}
	}

	public void draw(Graphics g) {
		step();
		int[] f = frames[type][frame];
		for (int i = 2; i < f.length; i += 3) {
			if (images[f[i]] != null) {
				g.drawImage(images[f[i]], x + f[i + 1], y + f[i + 2], Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	public boolean isFinished() {
		step();
		return done;
	}

	public int getFrame() {
		step();
		return frame;
	}

	public int currentFrame() {
		return getFrame();
	}

	public int frameCount() {
		return frames[type].length;
	}

	public int getOffset() {
		int[] f = frames[type][getFrame()];
		// f[3] is the x of the first layer, and a frame with no layers reports 0.
		return f.length > 2 ? f[3] : 0;
	}

	// 按经过的时间推进帧
	private void step() {
		int[][] f = frames[type];
		// A stop of -1 or one past the last frame resolves to the last frame. For example, with 5
		// frames and stop 9, end is 4.
		int end = stop < 0 || stop >= f.length ? f.length - 1 : stop;
		long now = System.currentTimeMillis();
		// This loop relies on every duration being at least 1, because each pass must consume
		// time.
		while (!done && now - start >= f[frame][0]) {
			start += f[frame][0];
			if (frame < end) {
				frame++;
			} else if (stop < 0 && loops[type]) {
				frame = 0;
			} else {
				done = true;
			}
		}
	}

	private int[] read(String path) {
		int[] v = new int[64];
		int n = 0;
		try {
			InputStream in = game.getClass().getResourceAsStream(path);
			// The reader is a small state machine in which sign 0 means no number is in progress.
			// Any non-digit ends the current number, so "-12 " yields -12.
			for (int c = in.read(), val = 0, sign = 0;; c = in.read()) {
				if (c == '#') {
					// After a comment is skipped, c is the newline or -1, which the else branch
					// below treats as a separator.
					while (c >= 0 && c != '\n') {
						c = in.read();
					}
				}
				if (c == '-') {
					sign = -1;
				} else if (c >= '0' && c <= '9') {
					sign = sign == 0 ? 1 : sign;
					val = val * 10 + c - '0';
				} else {
					if (sign != 0) {
						// A full buffer doubles, for example 64 to 128. Unused trailing entries
						// stay 0 because load consumes values by the counts it reads.
						if (n == v.length) {
							int[] w = new int[n * 2];
							System.arraycopy(v, 0, w, 0, n);
							v = w;
						}
						v[n++] = sign * val;
					}
					sign = 0;
					val = 0;
					if (c < 0) {
						break;
					}
				}
			}
			in.close();
		} catch (Exception e) {
			throw new RuntimeException(path + " " + e);
		}
		// The returned array may be longer than the number of values read.
		return v;
	}
}
