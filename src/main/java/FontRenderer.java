// 文字绘制：字形取自设备字体，/data/font.dat 给出度量（4 字节：格宽、行高、Font 尺寸、Font 风格）
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class FontRenderer {
	/**
	 * cell is the fixed width given to each character, and line is the height reported to callers.
	 */
	private int cell, line;

	private Font font;

	// fixed：每个字占一格 charWidth（调用方按 字数×charWidth 居中）
	private boolean fixed;

	public FontRenderer(String path, boolean fixed) {
		this.fixed = fixed;
		try {
			InputStream in = getClass().getResourceAsStream(path);
			cell = in.read();
			line = in.read();
			int size = in.read();
			// Bytes are read in file order; the third byte is passed as the size and the fourth as
			// the style.
			font = Font.getFont(Font.FACE_SYSTEM, in.read(), size);
			in.close();
		} catch (Exception e) {
			// Any failure, including a missing resource that leaves in null, surfaces as a
			// RuntimeException that names the path.
			throw new RuntimeException(path + " " + e);
		}
	}

	public void drawString(String text, int x, int y, int colour, Graphics g) {
		g.setFont(font);
		// Drops any alpha byte and keeps only RGB.
		g.setColor(colour & 0xFFFFFF);
		if (!fixed) {
			g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
			return;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Centres each glyph in its cell: a cell of 12 and a glyph width of 8 shift it 2
			// pixels right.
			g.drawChar(c, x + i * cell + (cell - font.charWidth(c)) / 2, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public int charWidth() {
		return cell;
	}

	public int lineHeight() {
		return line;
	}
}
