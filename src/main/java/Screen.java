// 屏幕尺寸，以及每帧绘制前的复位和清屏
import javax.microedition.lcdui.Graphics;

public class Screen {
	public static int width = 240, height = 320;

	public static void prepare(Graphics g) {
		// This undoes any leftover translation so that later drawing uses absolute screen
		// coordinates.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, width, height);
		// The colour 0 is black, and the whole screen gets cleared.
		g.setColor(0);
		g.fillRect(0, 0, width, height);
	}
}
