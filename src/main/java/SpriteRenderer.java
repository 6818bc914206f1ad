// paint 用的绘制原语：图片、数字、牌、窗口框、光标和文字
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteRenderer {
	/**
	 * TL is the top-left anchor used by blit. WHITE and YELLOW are the text colour and the
	 * highlight colour.
	 */
	private static final int TL = Graphics.TOP | Graphics.LEFT, WHITE = 0xFFFFFF, YELLOW = 0xFFFF00;

	// 座位 0 下、1 右、2 上、3 左：牌的排列方向
	private static final int[] DX = { 1, 0, -1, 0 }, DY = { 0, -1, 0, 1 };

	// 风位标记、关卡地图、结算页玩家面板的位置
	private static final int[] WX = { 114, 146, 114, 82 }, WY = { 180, 150, 120, 150 };

	/**
	 * These are six map points, and the level pointer wraps through them by progress mod 6.
	 */
	private static final int[] SX = { 30, 80, 140, 190, 150, 70 }, SY = { 250, 210, 230, 170, 100, 80 };

	/**
	 * These panel positions are indexed by seat, and the result page draws each label at PX, PY
	 * with its icon 18 px to the left.
	 */
	private static final int[] PX = { 100, 170, 100, 30 }, PY = { 242, 180, 100, 180 };

	// 衣柜格子：7 列 3 行，每格 32；BOX_Y 为剧情对话框顶边
	private static final int GX = 8, GY = 216, BOX_Y = 216;

	/**
	 * The grid draw stores this image and the tab draw reads it, so the grid call has to come
	 * first for the cursor to appear.
	 */
	private Image gridCursor;

	/**
	 * place writes its result here, and callers read it straight after, so the last position
	 * survives a loop for later marking.
	 */
	private int px, py;

	// 最近画的窗口框左右边（翻页文字在框里折行）
	private static int frameLeft, frameRight = Screen.width;

	// ---- 共用小工具 ----

	private static Image at(Image[] a, int i) {
		// An out-of-range index or a null array gives null, which put then silently skips.
		return a != null && i >= 0 && i < a.length ? a[i] : null;
	}

	// 奖品 {类型, 数值} 的名称：0 无，1..3 装备，4 道具，5 金钱
	private static String prizeText(int[] p) {
		// Equipment names are looked up as itemNames[value][type], so the type selects the column.
		return p[0] == 0 ? "谢谢" : p[0] <= 3 ? ItemTable.itemNames[p[1]][p[0]] : p[0] == 4 ? "道具" : "金钱";
	}

	private static String str(String[] a, int i) {
		return a != null && i >= 0 && i < a.length && a[i] != null ? a[i] : "";
	}

	private static void put(Graphics g, Image img, int x, int y, int anchor) {
		if (img != null) {
			g.drawImage(img, x, y, anchor);
		}
	}

	private static void blit(Graphics g, Image img, int x, int y) {
		put(g, img, x, y, TL);
	}

	// cols×rows 等分网格中的一格
	private static void cell(Graphics g, Image img, int col, int cols, int row, int rows, int x, int y) {
		if (img != null) {
			// A cell's size is the image size divided evenly, and col and row wrap by modulo. For
			// example, on a 100 px strip with 10 columns, digit 7 is cut from x=70 with width 10.
			int w = img.getWidth() / cols, h = img.getHeight() / rows;
			g.drawRegion(img, col % cols * w, row % rows * h, w, h, 0, x, y, TL);
		}
	}

	private static void mark(Graphics g, int x, int y, int w, int h) {
		g.setColor(YELLOW);
		g.drawRect(x, y, w - 1, h - 1);
	}

	// 半透明黑色遮罩：带 alpha 的图片逐行画上（drawRGB 在 MicroEmulator 里不混合）
	private static void shade(Graphics g, int x, int y, int w, int h) {
		// The colour 0x80000000 is black at half alpha, and the 1-pixel-high mask image is stamped
		// once for each row of the area.
		int[] row = new int[w];
		for (int i = 0; i < w; i++) {
			row[i] = 0x80000000;
		}
		Image mask = Image.createRGBImage(row, w, 1, true);
		for (int j = 0; j < h; j++) {
			blit(g, mask, x, y + j);
		}
	}

	// 数字：strip 为 0-9 十格横条，或 set 为十张单字图；负数前画一格减号
	private static void number(Graphics g, Image strip, Image[] set, int value, int x, int y) {
		// A minus sign has a char value below '0', so d goes negative and a 2 px bar is drawn. For
		// example, -25 uses three cells: a bar, then 2 and 5.
		String s = String.valueOf(value);
		int w = set != null ? set[0].getWidth() : strip.getWidth() / 10;
		for (int i = 0; i < s.length(); i++) {
			int d = s.charAt(i) - '0';
			if (d < 0) {
				g.setColor(WHITE);
				// The bar is inset 1 px on each side and centred vertically on the digit height.
				g.fillRect(x + i * w + 1, y + (set != null ? set[0] : strip).getHeight() / 2 - 1, w - 2, 2);
			} else if (set != null) {
				blit(g, at(set, d), x + i * w, y);
			} else {
				cell(g, strip, d, 10, 0, 1, x + i * w, y);
			}
		}
	}

	// 九宫格窗口：图片 3×3 格，宽 cols 格，高 rows+2 格
	private static void frame(Graphics g, Image img, int x, int y, int rows, int cols) {
		// The first and last columns take the left and right edge cells, and the first and last
		// rows take the top and bottom edges. Everything between uses the middle cell.
		int cw = img.getWidth() / 3, ch = img.getHeight() / 3;
		frameLeft = x;
		frameRight = x + cols * cw;
		for (int r = 0; r < rows + 2; r++) {
			for (int c = 0; c < cols; c++) {
				cell(g, img, c == 0 ? 0 : c == cols - 1 ? 2 : 1, 3, r == 0 ? 0 : r == rows + 1 ? 2 : 1, 3, x + c * cw,
						y + r * ch);
			}
		}
	}

	// 按像素宽折行（\n 强制换行），返回下一行的 y
	private static int wrap(Graphics g, FontRenderer f, String s, int x, int y, int width, int colour) {
		if (s == null) {
			return y;
		}
		// This assumes a fixed character width. With a width of 200 and charWidth 12, each line
		// holds 16 characters, and at least 1 per line avoids an endless loop.
		int per = Math.max(1, width / f.charWidth()), start = 0, n = s.length();
		while (start < n) {
			int end = Math.min(n, start + per), nl = s.indexOf('\n', start);
			if (nl >= 0 && nl < end) {
				end = nl;
			}
			f.drawString(s.substring(start, end), x, y, colour, g);
			y += f.lineHeight();
			// A newline that ended the line is consumed. A line cut by width starts the next one
			// at the very next character.
			start = end < n && s.charAt(end) == '\n' ? end + 1 : end;
		}
		return y;
	}

	private static Image size(Image[] tiles) {
		// This returns the image used for measuring: slot 1 when there is a full set, or the only
		// image otherwise.
		return tiles[tiles.length == 1 ? 0 : 1];
	}

	// 牌：id>0 正面 tiles[id]（只有一张图时都用它，如牌背），id<0 背面 backs[0]，0 不画
	private static void tile(Graphics g, Image[] tiles, Image[] backs, int id, int x, int y) {
		blit(g, id < 0 ? at(backs, 0) : id == 0 ? null : at(tiles, tiles.length == 1 ? 0 : id), x, y);
	}

	// 第 k 张牌的位置：沿座位方向排列，每 per 张向外换一排，extra 为沿方向的额外间距
	private void place(Image s, int x, int y, int seat, int k, int per, int extra) {
		// For example, with seat 1, k=15 and per=14, c=1 and r=1, which gives px = x + w and py =
		// y - h. The tile sits one step up and one row to the right.
		int w = s.getWidth(), h = s.getHeight(), c = k % per, r = k / per;
		px = x + DX[seat] * (c * w + extra) - DY[seat] * r * w;
		py = y + DY[seat] * (c * h + extra) + DX[seat] * r * h;
	}

	// 一手牌按槽位画，第 13 槽（摸到的牌）前空 10
	private void hand(Graphics g, Image[] tiles, Image[] backs, int[] ids, int x, int y, int seat) {
		for (int k = 0; k < ids.length; k++) {
			if (ids[k] != 0) {
				// With per 14, a full hand of 14 slots stays on one row, and only slot 13 is
				// pushed 10 px further along.
				place(size(tiles), x, y, seat, k, 14, k == 13 ? 10 : 0);
				tile(g, tiles, backs, ids[k], px, py);
			}
		}
	}

	// 副露：每组之间空 4，0 画背面（暗杠 {0,t,t,0}）
	private void melds(Graphics g, Image[] tiles, Image[] backs, int[][] melds, int x, int y, int count, int seat) {
		int k = 0;
		for (int m = 0; m < count && m < melds.length; m++) {
			for (int t = 0; t < melds[m].length; t++) {
				// With per 99, melds never wrap. The extra m*4 adds 4 px for each earlier group,
				// so group 2 starts 8 px beyond its tiles.
				place(size(tiles), x, y, seat, k++, 99, m * 4);
				// A 0 inside a meld is turned into -1 so that tile draws a back for it.
				tile(g, tiles, backs, melds[m][t] == 0 ? -1 : melds[m][t], px, py);
			}
		}
	}

	// 翻页文字：text[page] 折行画在 x,y 起、在刚画的窗口框里左右边距相同的宽度内
	private static void page(Graphics g, FontRenderer font, String[] text, int page, int colour, int x, int y,
			boolean shown) {
		if (shown) {
			// The width keeps the right margin equal to the left one. For a frame spanning 0..200
			// with x=14, the width is 172, leaving 14 px on each side.
			wrap(g, font, str(text, page), x, y, frameRight + frameLeft - 2 * x, colour);
		}
	}

	// ---- draw ----

	// 图片铺满屏幕；null 时画半透明遮罩
	public void draw(Graphics g, Image img) {
		if (img != null) {
			blit(g, img, 0, 0);
		} else {
			// The shade covers the whole screen, darkening whatever was drawn before it.
			shade(g, 0, 0, Screen.width, Screen.height);
		}
	}

	// 骰子点数：diceImages[点数和-2]
	public void draw(Graphics g, Image[] dice, int sum) {
		// A sum from 2 to 12 maps to index 0 to 10, and any other sum draws nothing.
		put(g, at(dice, sum - 2), 120, 196, Graphics.TOP | Graphics.HCENTER);
	}

	public void draw(Graphics g, Image img, int x, int y) {
		blit(g, img, x, y);
	}

	// 菜单：第 i 项水平居中画在 y=positions[i]，选中项加框
	public void draw(Graphics g, Image[] imgs, int[] positions, int selected) {
		for (int i = 0; i < positions.length; i++) {
			Image im = at(imgs, i);
			if (im != null) {
				// Subtraction binds tighter than >>, so this computes (240 - w) / 2. For example,
				// a 100 px image starts at 70.
				int x = Screen.width - im.getWidth() >> 1;
				blit(g, im, x, positions[i]);
				if (i == selected) {
					mark(g, x - 2, positions[i] - 2, im.getWidth() + 4, im.getHeight() + 4);
				}
			}
		}
	}

	// 衣柜格子：拥有的（grid[i]!=0）画 parts[i]；光标图留给页签那次调用画
	public void draw(Graphics g, Image[] parts, int[] grid, Image cursor) {
		gridCursor = cursor;
		for (int i = 0; i < grid.length; i++) {
			if (grid[i] != 0) {
				// For example, cell 9 is column 2, row 1, and lands at (72, 248).
				blit(g, at(parts, i), GX + i % 7 * 32, GY + i / 7 * 32);
			}
		}
	}

	// 三类已装备部件：parts[slots[k]-1]
	public void draw(Graphics g, Image[] a, Image[] b, Image[] c, int[] slots) {
		// A slot value of 0 gives index -1, and at turns that into null, so nothing is drawn.
		blit(g, at(a, slots[0] - 1), 16, 44);
		blit(g, at(b, slots[1] - 1), 16, 78);
		blit(g, at(c, slots[2] - 1), 16, 112);
	}

	// 关卡地图上的当前关指针，随 tick 上下跳动
	public void draw(Graphics g, Image pointer, int progress, int tick, boolean shown) {
		if (shown) {
			int i = progress % SX.length;
			// tick >> 2 & 1 flips every 4 ticks, raising the pointer by 4 px on alternate phases.
			blit(g, pointer, SX[i], SY[i] - (tick >> 2 & 1) * 4);
		}
	}

	public void draw(Graphics g, Image[] digits, int x, int y, int value) {
		number(g, null, digits, value, x, y);
	}

	public void draw(Graphics g, Image strip, int x, int y, int value) {
		number(g, strip, null, value, x, y);
	}

	public void draw(Graphics g, FontRenderer font, String text, int x, int y) {
		wrap(g, font, text, x, y, Screen.width - 2 * x, WHITE);
	}

	// 以 x 为中心的数字；frame>=0 时随动画帧闪烁
	public void draw(Graphics g, Image strip, int value, int frame, int x, int y) {
		if (frame < 0 || (frame & 1) == 0) {
			// The start moves left by half the total width. For example, 123 on a 100 px strip
			// spans 30 px and starts at x-15.
			number(g, strip, null, value, x - String.valueOf(value).length() * (strip.getWidth() / 10) / 2, y);
		}
	}

	// 四家风位（imgs[风]）；或（牌组多于 9 张时）帮助页第 a 页示例牌的选中框，x=c、y=d
	public void draw(Graphics g, Image[] imgs, int a, int b, int c, int d) {
		// This overload switches role by array size, so the help-page branch is taken only when
		// more than 9 tile images are given.
		if (imgs.length > 9) {
			if (a >= 0 && a < 12) {
				Image s = size(imgs);
				mark(g, c - 2, d - 2, 14 * s.getWidth() + 4, s.getHeight() + 4);
			}
			return;
		}
		// Here a to d are the wind indices for seats 0 to 3 in order.
		int[] wind = { a, b, c, d };
		for (int i = 0; i < 4; i++) {
			blit(g, at(imgs, wind[i]), WX[i], WY[i]);
		}
	}

	public void draw(Graphics g, Image[] tiles, int[] ids, int x, int y, int seat) {
		hand(g, tiles, null, ids, x, y, seat);
	}

	// 动作选择：底板居中，可选动作（标签图 6 格：吃碰杠听胡过）排成一行，光标在 choice 上
	public void draw(Graphics g, Image img, Image bg, Image cursor, int choice, boolean[] available) {
		// cw is one label cell. The labels occupy the top row of a 6-by-2 sheet.
		int cw = img.getWidth() / 6, n = 0;
		for (int i = 0; i < 6; i++) {
			n += available[i] ? 1 : 0;
		}
		blit(g, bg, Screen.width - bg.getWidth() >> 1, 200);
		// Only available actions take space, so with 3 available the row is 3*(cw+4) wide and
		// centred.
		for (int i = 0, x = Screen.width - n * (cw + 4) >> 1; i < 6; i++) {
			if (available[i]) {
				cell(g, img, i, 6, 0, 2, x, 210);
				if (i == choice) {
					// The cursor is bottom-anchored at y 210, so it sits just above the label.
					put(g, cursor, x + cw / 2, 210, Graphics.BOTTOM | Graphics.HCENTER);
				}
				x += cw + 4;
			}
		}
	}

	// 听牌提示：能胡的牌用小牌画在手牌上方
	public void draw(Graphics g, Image[] small, Image[] handTiles, int[] wins, int[] hand, boolean ready) {
		if (!ready || wins == null) {
			return;
		}
		int k0 = 0;
		// The hint row starts over the first non-empty slot among the first 13. Its x uses the
		// hand tile width, matching hand's layout from x=24.
		while (k0 < 13 && hand[k0] == 0) {
			k0++;
		}
		Image s = size(small);
		int x = 24 + k0 * size(handTiles).getWidth(), y = 283 - s.getHeight();
		// The shade is padded by 2 px around the hint tiles so they stand out over the table.
		shade(g, x - 2, y - 2, wins.length * s.getWidth() + 4, s.getHeight() + 4);
		for (int i = 0; i < wins.length; i++) {
			tile(g, small, null, wins[i], x + i * s.getWidth(), y);
		}
	}

	// texts[index] 折行画在 x,y
	public void draw(Graphics g, FontRenderer font, String[] texts, int index, int x, int y) {
		wrap(g, font, str(texts, index), x, y, Screen.width - 2 * x, WHITE);
	}

	// 衣柜页签；选择中时在格子 index 上画光标
	public void draw(Graphics g, Image[] tabs, Image selected, int index, int category, boolean selecting) {
		for (int i = 0; i < tabs.length; i++) {
			blit(g, tabs[i], 8 + i * 76, 8);
		}
		// The selected-tab image is laid over the plain tab at the same 76 px pitch.
		blit(g, selected, 8 + category * 76, 8);
		if (selecting) {
			blit(g, gridCursor, GX + index % 7 * 32, GY + index / 7 * 32);
		}
	}

	// 装备名：info[v] = {套装名, 头, 身, 饰, 套装属性}；三件同套时加属性
	public void draw(Graphics g, FontRenderer font, String[][] info, int[] slots, int x, int y) {
		int lh = font.lineHeight();
		for (int k = 0; k < 3; k++) {
			// Column k+1 holds the name for part k in the set at slots[k].
			font.drawString(info[slots[k]][k + 1], x, y + k * lh, WHITE, g);
		}
		// The set bonus line goes below the three names, in red.
		if (slots[0] == slots[1] && slots[1] == slots[2]) {
			font.drawString(info[slots[0]][4], x, y + 3 * lh, 0xFF0000, g);
		}
	}

	// 弹窗及其中居中的名字图
	public void draw(Graphics g, Image popup, int x, int y, Image name, boolean shown) {
		if (shown) {
			blit(g, popup, x, y);
			put(g, name, x + popup.getWidth() / 2, y + popup.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	public void draw(Graphics g, Image[] tiles, Image[] backs, int[] ids, int x, int y) {
		if (ids != null) {
			for (int k = 0; k < ids.length; k++) {
				// The row runs along seat 0's direction and wraps every 14 tiles. A null ids array
				// draws nothing.
				place(size(tiles), x, y, 0, k, 14, 0);
				tile(g, tiles, backs, ids[k], px, py);
			}
		}
	}

	// 游戏菜单：各项从 y+18 起竖排（避开四家形象），光标项画 lit 中的高亮图，framed 时加框
	public void draw(Graphics g, Image[] imgs, Image[] lit, int x, int y, int index, boolean framed) {
		// h is the row height plus 2 px spacing, and it is taken from the first image, so all
		// items are assumed to be the same height.
		int h = imgs[0].getHeight() + 2;
		for (int i = 0; i < imgs.length; i++) {
			blit(g, i == index ? lit[i] : imgs[i], x, y + 18 + i * h);
		}
		if (framed) {
			// The box spans exactly one row pitch around the index row.
			mark(g, x - 1, y + 17 + index * h, imgs[0].getWidth() + 2, h);
		}
	}

	public void draw(Graphics g, Image img, int x, int y, int rows, int cols, boolean shown) {
		if (shown) {
			frame(g, img, x, y, rows, cols);
		}
	}

	// 指定摸牌：34 种牌 9 列，列距 17、行距 35；墙里没有的（counts[i]==0）用小牌
	public void draw(Graphics g, Image[] tiles, Image[] small, int[] counts, int x, int y, boolean shown) {
		if (shown) {
			// Index i shows tile id i+1. For example, i=10 falls in column 1, row 1, at (x+17,
			// y+35).
			for (int i = 0; i < counts.length && i < 34; i++) {
				blit(g, at(counts[i] > 0 ? tiles : small, i + 1), x + i % 9 * 17, y + i / 9 * 35);
			}
		}
	}

	// 信息条：标签栏居中，labels[index]（黄）后接说明（白）
	public void draw(Graphics g, FontRenderer font, String[] labels, Image bar, int y, String text, int index) {
		// The text is centred vertically within the bar height.
		int x = Screen.width - bar.getWidth() >> 1, ty = y + (bar.getHeight() - font.lineHeight()) / 2;
		String label = str(labels, index);
		blit(g, bar, x, y);
		font.drawString(label, x + 6, ty, YELLOW, g);
		if (text != null) {
			// The description starts 6 px past the end of the label, measured by character count
			// times charWidth.
			font.drawString(text, x + 12 + label.length() * font.charWidth(), ty, WHITE, g);
		}
	}

	// 对话头像：立在对话框上方，边框和附加层叠在头像上，名字牌在右侧；hidden 为 false（剧情标记已置）时画
	public void draw(Graphics g, Image[] portraits, Image[] names, Image border, Image extra, int speaker,
			boolean hidden) {
		if (!hidden) {
			Image p = at(portraits, speaker);
			// With bottom anchors at BOX_Y, the portrait and its overlays stand on the dialogue
			// box's top edge.
			put(g, p, 4, BOX_Y, Graphics.BOTTOM | Graphics.LEFT);
			put(g, border, 4, BOX_Y, Graphics.BOTTOM | Graphics.LEFT);
			put(g, extra, 4, BOX_Y, Graphics.BOTTOM | Graphics.LEFT);
			put(g, at(names, speaker), 8 + (p == null ? 0 : p.getWidth()), BOX_Y, Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	// 条目列表：行高 15，可见 7 行，scroll 为 0 或负的行偏移
	public void draw(Graphics g, FontRenderer font, String[] names, int page, int scroll, int x, int y) {
		for (int i = 0; names != null && i < names.length; i++) {
			// For example, with scroll -2, item 2 lands on row 0, and items outside rows 0 to 6
			// are skipped.
			int r = i + scroll;
			if (r >= 0 && r < 7) {
				font.drawString(names[i], x, y + r * 15, WHITE, g);
			}
		}
	}

	// 选框：图为方格帧横条，按 selectorFrame 轮换，随卡片动画横移 offset
	public void draw(Graphics g, Image img, int x, int y, int selectorFrame, int frame, int offset) {
		// Frames are treated as square, so the count is width divided by height. cell's modulo
		// wraps selectorFrame past the last frame.
		cell(g, img, selectorFrame, Math.max(1, img.getWidth() / img.getHeight()), 0, 1, x + offset, y);
	}

	// 属性条：每项一列 max 个点，自下而上前 stats[i] 个为实心（icons[1]，level 列用 icons[2]），其余 icons[0]
	public void draw(Graphics g, Image[] icons, int x, int y, int[] stats, int level, int max) {
		Image s = icons[0];
		for (int i = 0; i < stats.length; i++) {
			for (int j = 0; j < max; j++) {
				// j counts from the bottom. With stats[i]=3 and max=5, the bottom three dots are
				// filled and the top two use icons[0].
				blit(g, at(icons, j >= stats[i] ? 0 : i == level ? 2 : 1), x + i * (s.getWidth() + 4),
						y + (max - 1 - j) * (s.getHeight() + 2));
			}
		}
	}

	// 升级花费 value，右侧 48 处为等级
	public void draw(Graphics g, Image[] digits, int value, int x, int y, int role, int level) {
		// The level is drawn in a fixed column 48 px to the right of the cost.
		number(g, null, digits, value, x, y);
		number(g, null, digits, level, x + 48, y);
	}

	// 按槽位画一排牌（整手牌、换牌/鬼牌选中的牌），shown 为假时不画
	public void draw(Graphics g, Image[] tiles, Image[] backs, int x, int y, int[] ids, boolean shown) {
		if (shown) {
			hand(g, tiles, backs, ids, x, y, 0);
		}
	}

	public void draw(Graphics g, Image[] tiles, Image[] backs, int[][] melds, int x, int y, int count, int seat) {
		melds(g, tiles, backs, melds, x, y, count, seat);
	}

	// 软键：a/b>=0 时画左/右键，有图用 keys[a]/keys[b]，否则用文字
	public void draw(Graphics g, FontRenderer font, Image[] keys, int a, int b, String left, String right,
			int colour) {
		// Image keys are anchored 2 px above the bottom edge, and text keys have their top one
		// line height plus 4 px above it.
		int h = Screen.height, ty = h - 4 - font.lineHeight();
		if (a >= 0) {
			if (keys != null) {
				put(g, keys[a], 2, h - 2, Graphics.BOTTOM | Graphics.LEFT);
			} else {
				font.drawString(left, 4, ty, colour, g);
			}
		}
		if (b >= 0) {
			if (keys != null) {
				put(g, keys[b], Screen.width - 2, h - 2, Graphics.BOTTOM | Graphics.RIGHT);
			} else {
				// Right text is right-aligned by character count, which assumes fixed-width
				// glyphs.
				font.drawString(right, Screen.width - 4 - right.length() * font.charWidth(), ty, colour, g);
			}
		}
	}

	// 结算第 1 页：各家标签、图标和分数，放在各家面板下
	public void draw(Graphics g, FontRenderer font, Image[] imgs, Image digits, Image[] items, String[] labels,
			int[] scores, int page) {
		if (page == 1) {
			blit(g, at(imgs, 1), 8, 8);
			for (int i = 0; i < 4; i++) {
				blit(g, at(items, i), PX[i] - 18, PY[i]);
				font.drawString(str(labels, i), PX[i], PY[i], WHITE, g);
				// The score goes one text line below the label at the same x.
				number(g, digits, null, scores[i], PX[i], PY[i] + font.lineHeight());
			}
		}
	}

	public void draw(Graphics g, FontRenderer font, String[] text, int page, int colour, int x, int y,
			boolean shown) {
		page(g, font, text, page, colour, x, y, shown);
	}

	// 随卡片动画横移的图
	public void draw(Graphics g, Image[] imgs, int id, int x, int y, int selectorFrame, int frame, int offset) {
		blit(g, at(imgs, id), x + offset, y);
	}

	// 玩家操作层：出牌/听牌时在选中牌上方画箭头 panels[0] 并框出牌；右下画手牌状态 buttons[state]
	public void draw(Graphics g, Image[] panels, Image[] buttons, int[] hand, int sel, int raised, int scene,
			int state, boolean ready) {
		// The arrow appears only in scene 7 or 17, when ready is set and the raised slot holds a
		// tile.
		if (ready && (scene == 7 || scene == 17) && hand[raised] != 0) {
			// The hard-coded 14 px pitch and the extra 10 px for slot 13 match hand's gap before
			// the drawn tile.
			int x = 24 + sel * 14 + (sel == 13 ? 10 : 0);
			put(g, at(panels, 0), x + 7, 287, Graphics.BOTTOM | Graphics.HCENTER);
			mark(g, 24 + raised * 14 + (raised == 13 ? 10 : 0), 287, 14, 20);
		}
		blit(g, at(buttons, state), 200, 262);
	}

	// 吃牌面板 melds[0]：三张顺子，被吃的那张加框
	public void draw(Graphics g, Image[] tiles, Image[] melds, int last, int t0, int t1, int t2, int x, int y) {
		Image s = size(tiles);
		int[] t = { t0, t1, t2 };
		blit(g, at(melds, 0), x, y);
		for (int k = 0; k < 3; k++) {
			tile(g, tiles, null, t[k], x + 8 + k * s.getWidth(), y + 8);
			// Every tile equal to last gets framed, so a duplicate value would frame more than
			// one.
			if (t[k] == last) {
				mark(g, x + 8 + k * s.getWidth(), y + 8, s.getWidth(), s.getHeight());
			}
		}
	}

	// 抽奖：三张牌（imgs[k] 为第 k 个奖品的图），0 洗牌时按帧跳动，1 选择时框住 result，2 揭晓时全翻开并写奖品
	public void draw(Graphics g, FontRenderer font, Image[] imgs, Image[] digits, int result, int state, int frame,
			int[][] prizes, int scene) {
		for (int i = 0; i < 3; i++) {
			// While shuffling, (frame+i)%3*4 staggers the three cards by 0, 4 and 8 px, so they
			// bob out of step.
			int x = 30 + i * 64, y = 110 + (state == 0 ? (frame + i) % 3 * 4 : 0);
			g.setColor(state == 2 ? 0x405878 : 0x804020);
			g.fillRect(x, y, 56, 84);
			number(g, null, digits, i + 1, x + 20, y + 90);
			if (state == 2) {
				put(g, at(imgs, i), x + 28, y + 6, Graphics.TOP | Graphics.HCENTER);
				// On reveal, the chosen card's prize text is yellow and the others are white.
				font.drawString(prizeText(prizes[i]), x + 4, y + 60, i == result ? YELLOW : WHITE, g);
			}
			if (i == result && state > 0) {
				mark(g, x - 2, y - 2, 60, 88);
			}
		}
	}

	// 结算第 0 页番种：滚动量 scroll（0..-7）下移起始行，共 5 行，行底 tabs[2]、番名 cards[k]、番数（imgs[2] 数字条）
	public void draw(Graphics g, Image[] cards, Image[] imgs, Image[] tabs, int[] scores, int x, int y, int page,
			int scroll) {
		// A negative scroll shifts the window. With scroll -2, rows 0 to 4 show entries 2 to 6,
		// and the loop stops at the end of scores.
		for (int r = 0; page == 0 && scores != null && r < 5 && r - scroll < scores.length; r++) {
			blit(g, at(tabs, 2), x, y + r * 24);
			blit(g, at(cards, r - scroll), x + 4, y + r * 24 + 2);
			number(g, at(imgs, 2), null, scores[r - scroll], x + 150, y + r * 24 + 4);
		}
	}

	// 技能列表：count 行，选中行加框并画 level 个 pip 图
	public void draw(Graphics g, Image[] skills, Image pip, int index, int level, int count, int x, int y,
			boolean shown) {
		for (int i = 0; shown && i < count; i++) {
			// Rows are 20 px apart and start 10 px below y.
			int ry = y + 10 + i * 20;
			blit(g, at(skills, i), x + 10, ry);
			if (i == index) {
				mark(g, x + 6, ry - 2, 200, 20);
				for (int j = 0; j < level; j++) {
					blit(g, pip, x + 120 + j * 14, ry);
				}
			}
		}
	}

	// 帮助页头：页签 tabs[page]、页码、可上翻时的箭头
	public void draw(Graphics g, FontRenderer font, Image[] tabs, Image digits, Image extra, int page, int scroll,
			int x, int y) {
		blit(g, at(tabs, page), x, y);
		blit(g, extra, x, y);
		// The page number is shown 1-based.
		number(g, digits, null, page + 1, x + 170, y);
		if (scroll < 0) {
			font.drawString("▲", x + 180, y + 18, YELLOW, g);
		}
	}

	// 声音设置：第 0 行音乐、第 1 行音效（无音效设备时变暗），右侧开/关，row 行加框
	public void draw(Graphics g, int[] positions, Image[] imgs, Image on, Image off, int row, boolean music,
			boolean sound, boolean hasSound) {
		for (int i = 0; i < 2; i++) {
			int y = positions[i];
			blit(g, at(imgs, i), 40, y);
			// Row 0 reflects music and row 1 reflects sound.
			blit(g, (i == 0 ? music : sound) ? on : off, 170, y);
			if (i == row) {
				mark(g, 36, y - 4, 170, 32);
			}
			if (i == 1 && !hasSound) {
				// The dim overlay goes on after the highlight box, so it covers the box as well.
				shade(g, 36, y - 4, 170, 32);
			}
		}
	}

	// 结算第 0 页：标题 imgs[0]，赢家副露、手牌，下排为胡的牌
	public void draw(Graphics g, Image[] tiles, Image[] imgs, Image[] tabs, int[] wins, int[] hand, int[][] melds,
			int count, int page, Image[] backs) {
		if (page == 0) {
			put(g, at(imgs, 0), Screen.width / 2, 8, Graphics.TOP | Graphics.HCENTER);
			// The three bands sit at y 40, 64 and 92: melds, then hand, then the winning tiles
			// through the ids-row overload.
			melds(g, tiles, backs, melds, 10, 40, count, 0);
			hand(g, tiles, backs, hand, 10, 64, 0);
			draw(g, tiles, backs, wins, 10, 92);
		}
	}

	// 剧情对话框：lines[from..to) 每行按 width 个字折行，最多 count 行；hidden 为 false 时画
	public void draw(Graphics g, FontRenderer font, Image box, String[] lines, int width, int count, int colour,
			int from, int to, boolean hidden) {
		if (!hidden) {
			frame(g, box, 0, BOX_Y, 2, 10);
			// The loop stops once y reaches end. A line that starts before the limit is still
			// wrapped in full, so it can run past it.
			int y = BOX_Y + 12, end = y + count * font.lineHeight();
			for (int i = from; i < to && y < end; i++) {
				y = wrap(g, font, lines[i], 14, y, width * font.charWidth(), colour);
			}
		}
	}

	// 杠牌面板 melds[1]：四张（暗杠 type 0 两头背面，明杠 type 1 用 last），上方为可选的杠，index 加框
	public void draw(Graphics g, Image[] tiles, Image[] melds, Image[] backs, int kong, int last, int[] options,
			int index, int type, int x, int y) {
		Image s = size(tiles);
		// A concealed kong (type 0) shows kong with backs at both ends, and type 1 shows last on
		// all four tiles.
		int w = s.getWidth(), h = s.getHeight(), id = type == 1 ? last : kong;
		blit(g, at(melds, 1), x, y);
		for (int k = 0; k < 4; k++) {
			tile(g, tiles, backs, type == 0 && (k == 0 || k == 3) ? -1 : id, x + 8 + k * w, y + 8);
		}
		for (int i = 0; options != null && i < options.length; i++) {
			// The choices sit in a row one tile height plus 4 px above the panel, with 4 px gaps
			// between them.
			tile(g, tiles, backs, options[i], x + i * (w + 4), y - h - 4);
			if (i == index) {
				mark(g, x + i * (w + 4), y - h - 4, w, h);
			}
		}
	}

	// 开场文字：text[0..line] 折行，上移 scroll 像素，裁在 x,y,w,h 内；done 后不画
	public void draw(Graphics g, FontRenderer font, String[] text, int line, int scroll, int colour, int x, int y,
			int w, int h, boolean done) {
		if (!done) {
			// The clip cuts off text that scrolls outside the box, and the full-screen clip is
			// restored afterwards as Screen.prepare sets it.
			g.setClip(x, y, w, h);
			// Each entry starts where the previous wrapped entry ended, shifted up by scroll.
			for (int i = 0, ty = y - scroll; i <= line && i < text.length; i++) {
				ty = wrap(g, font, text[i], x, ty, w, colour);
			}
			g.setClip(0, 0, Screen.width, Screen.height);
		}
	}

	// 牌河：每排 9 张；effectFlags[4] 且 flags[seat] 时在最新一张上画特效（列=tick，行=type，上浮 rise 像素）；
	// effectSeat 那家的最新一张加框
	public void draw(Graphics g, Image[] tiles, int[] discards, int x, int y, int seat, Image effect,
			int effectSeat, int type, int rise, int tick, boolean[] flags) {
		Image s = size(tiles);
		int k = 0;
		// Discards end at the first 0. Afterwards px and py still hold the newest tile, which the
		// mark and effect below rely on.
		for (; k < discards.length && discards[k] != 0; k++) {
			place(s, x, y, seat, k, 9, 0);
			tile(g, tiles, null, discards[k], px, py);
		}
		if (k > 0) {
			if (seat == effectSeat) {
				mark(g, px, py, s.getWidth(), s.getHeight());
			}
			if (flags[4] && flags[seat] && effect != null) {
				// Effect frames are square with a side of a fifth of the width, and the row count
				// comes from height divided by that side. tick wraps across the 5 columns.
				int c = effect.getWidth() / 5;
				cell(g, effect, tick, 5, type, effect.getHeight() / c, px + s.getWidth() / 2 - c / 2,
						py + s.getHeight() / 2 - c / 2 - rise);
			}
		}
	}

	// 商店：底板 imgs[0]，金币图标 imgs[1] 和金币数，商品 4 列，各画持有数，光标在 index；
	// 套装已集齐（allSet）时最后一项变暗
	public void draw(Graphics g, GameScreen game, Image[] imgs, Image[] icons, Image digits, Image cursor,
			Image[] small, int index, int[] items, int x, int y, boolean allSet) {
		blit(g, at(imgs, 0), x - 12, y - 44);
		blit(g, at(imgs, 1), x, y - 38);
		// The coin count shown is the player's score, scores[0], in the game.
		number(g, digits, null, game.scores[0], x + 30, y - 34);
		for (int i = 0; i < icons.length; i++) {
			// The items are laid out in 4 columns 48 px apart, with rows 44 px apart.
			int ix = x + i % 4 * 48, iy = y + i / 4 * 44;
			blit(g, icons[i], ix, iy);
			if (i < items.length) {
				number(g, digits, null, items[i], ix + 30, iy + 28);
			}
			if (i == index) {
				blit(g, cursor, ix - 2, iy - 2);
			}
			if (allSet && i == icons.length - 1) {
				// Only the last icon is darkened, and only when allSet is true.
				shade(g, ix, iy, 40, 40);
			}
		}
	}

	// 自由对战选人页：第 page 组对手图、16 个面板动画、闪烁的翻页箭头 icons[0]/[1]、页码
	public void draw(Graphics g, Image[] sprites, Image[] effects, Image[] numbers, Image[] icons, int page,
			int tick, SpriteAnimation a1, SpriteAnimation a2, SpriteAnimation a3, SpriteAnimation a4,
			SpriteAnimation a5, SpriteAnimation a6, SpriteAnimation a7, SpriteAnimation a8, SpriteAnimation a9,
			SpriteAnimation a10, SpriteAnimation a11, SpriteAnimation a12, SpriteAnimation a13, SpriteAnimation a14,
			SpriteAnimation a15, SpriteAnimation a16) {
		put(g, at(sprites, page), Screen.width / 2, 36, Graphics.TOP | Graphics.HCENTER);
		SpriteAnimation[] all = { a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12, a13, a14, a15, a16 };
		for (int i = 0; i < all.length; i++) {
			// Each draw call also advances that animation's own timer.
			all[i].draw(g);
		}
		// Math.max keeps the modulo away from zero when effects is empty.
		blit(g, at(effects, tick % Math.max(1, effects.length)), 0, 36);
		if ((tick >> 2 & 1) == 0) {
			blit(g, at(icons, 0), 4, 140);
			put(g, at(icons, 1), Screen.width - 4, 140, Graphics.TOP | Graphics.RIGHT);
		}
		number(g, null, numbers, page + 1, 206, 8);
	}

	// ---- drawLayer ----

	// 掷骰：两颗骰子（图为 6 格横条），滚动时随帧换面并随动画横移，结束后停在 d1、d2
	public void drawLayer(Graphics g, Image dice, int d1, int d2, int frame, int offset, boolean finished) {
		// The pair starts w px left of 118, so the two dice sit near the centre of the screen.
		int w = dice.getWidth() / 6, x = 118 - w + offset;
		cell(g, dice, finished ? d1 : frame, 6, 0, 1, x, 140);
		// cell wraps frame+3 modulo 6, so while rolling the two dice show different faces. For
		// example, frame 4 gives faces 4 and 1.
		cell(g, dice, finished ? d2 : frame + 3, 6, 0, 1, x + w + 4, 140);
	}

	// 吃牌的几种组合，用小牌画在吃牌面板上方，index 加框
	public void drawLayer(Graphics g, Image[] small, int[][] options, int index) {
		Image s = size(small);
		int w = s.getWidth(), h = s.getHeight(), y = 243 - h;
		for (int i = 0; options != null && i < options.length; i++) {
			// Each option is spaced as three small tiles plus an 8 px gap.
			int x = 42 + i * (3 * w + 8);
			for (int k = 0; k < options[i].length; k++) {
				tile(g, small, null, options[i][k], x + k * w, y);
			}
			if (i == index) {
				// A null options array draws nothing, and the frame is 1 px larger than the option
				// on every side.
				mark(g, x - 1, y - 1, options[i].length * w + 2, h + 2);
			}
		}
	}

	// 十张数字图时画数字 c 于 a,b；否则画页签 imgs[a] 于 b,c
	public void drawLayer(Graphics g, Image[] imgs, int a, int b, int c) {
		// This overload switches role by size: 10 or more images are treated as digits, with a and
		// b as the position and c as the value.
		if (imgs.length >= 10) {
			number(g, null, imgs, c, a, b);
		} else {
			blit(g, at(imgs, a), b, c);
		}
	}

	public void drawLayer(Graphics g, Image[] imgs, int id, int x, int y, int selectorFrame, int frame, int offset) {
		blit(g, at(imgs, id), x + offset, y);
	}

	public void drawLayer(Graphics g, FontRenderer font, String[] text, int page, int colour, int x, int y,
			boolean shown) {
		page(g, font, text, page, colour, x, y, shown);
	}

	// ---- drawDetail ----

	// 等级槽：底 bars[0]，value 格 bars[1]
	public void drawDetail(Graphics g, Image[] bars, int x, int y, int value) {
		blit(g, at(bars, 0), x, y);
		// Each filled cell advances by its own width plus 1 px. A single-image bars array shows
		// only the base.
		for (int i = 0; i < value && bars.length > 1; i++) {
			blit(g, bars[1], x + 2 + i * (bars[1].getWidth() + 1), y + 2);
		}
	}

	public void drawDetail(Graphics g, FontRenderer font, String[] text, int page, int colour, int x, int y,
			boolean shown) {
		page(g, font, text, page, colour, x, y, shown);
	}
}
