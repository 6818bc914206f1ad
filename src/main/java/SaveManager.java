/*
 * Builds the images and animations each screen draws, stores them in AssetStore or GameScreen
 * fields, and nulls them again when that screen is left. Startup runs initialize once, which
 * creates the shared title, loading and soft-key images. Each screen change goes through
 * loadScreen, which releases what GameScreen.prevState alone used and then loads what the next
 * state number needs. Most text images are made by copying a base PNG into a mutable image and
 * drawing text centred on it in one small system font. Sound settings are kept as a single record
 * in the "setData" record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// 视图：为下一个界面载入它要画的图片和动画，释放不再用的；读写声音设置
public class SaveManager {
	/**
	 * Anchor for drawing a base image at the origin of its copy; WHITE is the default label text
	 * colour.
	 */
	private static final int TL = Graphics.TOP | Graphics.LEFT, WHITE = 0xFFFFFF;

	/**
	 * Every label, strip and tile uses this font, and vertical centring is computed from its
	 * height.
	 */
	private static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Nine entries: menuPositions is sized from this array, while menuImages has 13 slots so that
	 * index 12 can hold a separate prompt.
	 */
	private static final String[] MENU = { "关卡模式", "自由对战", "卡牌模式", "换装", "对局记录", "官方论坛", "声音设置", "游戏帮助",
			"退出游戏" };

	/**
	 * Both gameMenuImages and gameMenuLit are sized from this array, so the two stay
	 * index-aligned.
	 */
	private static final String[] GAME_MENU = { "换装", "对局记录", "声音设置", "游戏帮助", "继续游戏", "返回菜单" };

	/**
	 * Indexed by item kind: loadItemMenu labels icons[i] with ITEMS[i], and reward type 4 uses
	 * ITEMS[size].
	 */
	private static final String[] ITEMS = { "换牌", "透视", "鬼牌", "摸牌", "偷看", "加时", "套装", "礼包" };

	// 动作效果 action.ani 的图：吃碰杠听胡、流局
	private static final String[] ACTIONS = { "吃", "碰", "杠", "听", "胡", "流局" };

	// 剧情说话人：0 主角，1..5 各关高手
	private static final String[] SPEAKERS = { "我", "掌柜", "阿婆", "先生", "镖头", "雀王" };

	/**
	 * Order matches slots[0..2] and reward types 1 to 3 (PARTS[type - 1]), and it is used to build
	 * the /goods file names.
	 */
	private static final String[] PARTS = { "armet", "armour", "accessories" };

	// 牌值 1..34：万、条、筒用彩色数字，字牌用汉字
	private static final String HONORS = "东南西北中发白";

	/**
	 * Text colour per suit, chosen by (id - 1) / 9: ids 1 to 9 use index 0, 10 to 18 index 1, 19
	 * to 27 index 2.
	 */
	private static final int[] SUIT = { 0xC00000, 0x008000, 0x0000C0 };

	GameScreen game;

	/**
	 * Taken from game at construction, so game.assets must already be set when this object is
	 * made.
	 */
	AssetStore assets;

	public SaveManager(GameScreen game) {
		this.game = game;
		assets = game.assets;
	}

	// ---- 启动 ----

	// 首次启动的初值，再读存档（角色、关卡、游戏次数）；标题和各界面共用的图
	public void initialize() {
		game.initArrays();
		game.loadRole();
		game.loadPlot();
		game.loadRegistry();
		// 声音提示写在 y 220 起的下部：标题画面 0 用黑带盖住，提示画面 2 露出
		Image title = png("title");
		// A mutable copy is needed because an image loaded from a resource cannot be drawn on; the
		// prompt is painted onto the copy once.
		assets.titleImage = Image.createImage(title.getWidth(), title.getHeight());
		Graphics g = assets.titleImage.getGraphics();
		g.drawImage(title, 0, 0, TL);
		g.setColor(WHITE);
		g.setFont(FONT);
		g.drawString("开启声音？", Screen.width / 2, 250, Graphics.TOP | Graphics.HCENTER);
		g.drawString("是", 4, Screen.height - 4, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("否", Screen.width - 4, Screen.height - 4, Graphics.BOTTOM | Graphics.RIGHT);
		assets.loadingImage = png("loading");
		// One row of ten cells on digits.png, with 0 to 9 drawn in order, so digit d sits in cell
		// d.
		assets.numberImage = strip("digits", "0123456789", 1, WHITE);
		assets.dialogFrame = png("frame");
		assets.softkeyImages = labels("key", new String[] { "确定", "选择", "返回" });
		// The loading animation is built once here and replayed by prepareLoading each time the
		// loading screen opens.
		game.battleBackdrop = anim("loading", "loading", 0, 90, 200);
	}

	public void loadSettings() {
		try {
			// Passing true creates the store if it is missing, so on a first run nothing is read
			// and the three fields keep their current values.
			RecordStore store = RecordStore.openRecordStore("setData", true);
			if (store.getNumRecords() > 0) {
				// Record 1 is the only record, because saveSettings adds a record only when the
				// store is empty; the read order must match the write order there.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				game.musicOn = in.readBoolean();
				game.soundOn = in.readBoolean();
				game.voiceType = in.readInt();
				in.close();
			}
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("设置读出错" + e);
		}
	}

	private void saveSettings() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBoolean(game.musicOn);
			out.writeBoolean(game.soundOn);
			out.writeInt(game.voiceType);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("setData", true);
			// Overwrites record 1 when it exists, otherwise adds it, so the store never grows past
			// one record.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("设置保存失败" + e);
		}
	}

	// 触屏菜单的开始/继续按钮
	public void initTouch() {
		Image base = png("label");
		// Each pressed variant is the same label with yellow text instead of white.
		assets.startButton = label(base, "开始游戏", WHITE);
		assets.startButtonPressed = label(base, "开始游戏", 0xFFFF00);
		assets.continueButton = label(base, "继续游戏", WHITE);
		assets.continueButtonPressed = label(base, "继续游戏", 0xFFFF00);
	}

	// 标题之后：标题图不再用，开场动画后的载入画面没有 prepareLoading，这里先备好
	public void loadStartScreen() {
		// Dropping the only reference held here lets the title copy be collected once the title
		// screen is gone.
		assets.titleImage = null;
		prepareLoading();
	}

	// ---- 载入画面 3 ----

	public void prepareLoading() {
		game.battleBackdrop.play(0, -1, true);
	}

	// 载入画面结束时由 BattleController 调用：释放离开的界面 prevState 独用的，再载入 next 要画的
	public void loadScreen(int next) {
		// Releasing first keeps the leaving screen's images from being held alongside the new
		// ones. For example, going from plot 24 to board 28 frees the portraits, then loads the
		// tiles and sets stageMode true.
		release(GameScreen.prevState);
		switch (next) {
		case 20:
			// Each part category has 21 slots; loadEquipImages reads gridA, gridB and gridC at
			// each of those 21 indices, so each grid needs at least 21 entries.
			assets.outfitPartsA = new Image[21];
			assets.outfitPartsB = new Image[21];
			assets.outfitPartsC = new Image[21];
			loadEquipImages(assets.outfitPartsA, game.gridA, PARTS[0]);
			loadEquipImages(assets.outfitPartsB, game.gridB, PARTS[1]);
			loadEquipImages(assets.outfitPartsC, game.gridC, PARTS[2]);
			openEquip();
			// Preview of the player wearing the current slots, built after the slot images exist.
			game.menuSlot = avatar(true, 140, 60);
			break;
		case 23:
			loadLobby();
			break;
		case 24:
			assets.plotBackground = png("plot");
			assets.pointerImage = png("pointer");
			assets.portraitBorder = png("portrait_border");
			// portraits and portraitNames share SPEAKERS' indexing, so speaker i uses entry i in
			// both.
			assets.portraits = new Image[SPEAKERS.length];
			assets.portraitNames = labels("key", SPEAKERS);
			for (int i = 0; i < SPEAKERS.length; i++) {
				assets.portraits[i] = label(png("portrait"), SPEAKERS[i], WHITE);
			}
			break;
		case 25:
			menuPanels();
			// Music starts only when it is switched on in the settings.
			music("/music/menu.mid");
			break;
		case 26:
			assets.battleBackground = png("lobby");
			hud();
			frames();
			menuLabels();
			// Resets paging so the screen opens on its first page.
			game.pageIndex = 0;
			break;
		case 27:
			loadCards();
			break;
		case 28:
			// 从关卡界面开局为关卡对局，从大厅开局为自由对战
			StageProgress.stageMode = GameScreen.prevState == 24;
			loadBoard();
			music("/music/playing.mid");
			break;
		}
	}

	// 离开界面 s 时释放只有它用的
	private void release(int s) {
		// States without a case free nothing. States 9 and 19 both tear down the whole board,
		// table included.
		switch (s) {
		case 4:
			// Nulling loadingPanel tells openMenu to rebuild the menu panels the next time it
			// runs.
			game.loadingPanel = null;
			game.introPanel = null;
			assets.menuBackground = null;
			assets.menuImages = null;
			assets.menuPositions = null;
			break;
		case 9:
		case 19:
			clearResult();
			releaseTable();
			releasePlayers();
			releaseEffects();
			releaseImages();
			break;
		case 20:
			assets.outfitPartsA = null;
			assets.outfitPartsB = null;
			assets.outfitPartsC = null;
			game.menuSlot = null;
			closeEquip();
			break;
		case 23:
			game.shopPanelA = game.shopPanelB = game.shopPanelC = game.shopPanelD = game.shopPanelE = null;
			game.questPanel = game.hudTopLeft = game.hudTopRight = game.hudBottomLeft = game.hudBottomRight = null;
			game.statusBarA = game.statusBarB = game.statusBarC = game.statusBarD = game.statusBarE = null;
			game.statusBarF = null;
			assets.battleTitle = null;
			assets.battleSprites = assets.battleEffects = assets.battleNumbers = assets.battleIcons = null;
			assets.battleLabelImage = null;
			// 与 26 共用的也释放
		case 26:
			game.battleHudA = game.battleHudB = game.battleHudC = game.battleHudD = game.battleHudE = null;
			assets.battleBackground = null;
			assets.frameImages = null;
			assets.menuImages = null;
			assets.menuPositions = null;
			break;
		case 24:
			assets.plotBackground = null;
			assets.pointerImage = null;
			assets.portraits = assets.portraitNames = null;
			assets.portraitBorder = null;
			break;
		case 27:
			game.cardCursor = null;
			game.backdrop = game.roleCard = game.guessEffect = null;
			assets.panelImages = assets.handTiles = assets.roleStats = assets.roleDigits = null;
			assets.roleSkills = assets.roleBars = assets.frameImages = null;
			assets.roleSelector = assets.rolePopup = null;
			break;
		}
	}

	private void music(String path) {
		if (game.musicOn) {
			game.audio.playMusic(path);
		}
	}

	// ---- 主菜单 4 与开场 25 ----

	public void openMenu() {
		// A non-null loadingPanel means the panels built for the opening screen are still present,
		// so they are reused instead of being loaded twice.
		if (game.loadingPanel == null) {
			menuPanels();
		}
		assets.menuBackground = png("menu");
		menuLabels();
	}

	public void loadMainMenu() {
		assets.aboutImage = null;
		openMenu();
	}

	private void menuPanels() {
		game.loadingPanel = anim("menu", "menu", 0, 0, 0);
		game.introPanel = anim("logo", "menu", 1, 40, 30);
	}

	// 菜单九项，[12] 是卡牌模式说明页下方的提示
	private void menuLabels() {
		Image base = png("label");
		assets.menuImages = new Image[13];
		assets.menuPositions = new int[MENU.length];
		for (int i = 0; i < MENU.length; i++) {
			assets.menuImages[i] = label(base, MENU[i], WHITE);
			// Rows are 24 px apart from y 86: item 0 at 86 and the ninth item at 278.
			assets.menuPositions[i] = 86 + i * 24;
		}
		// Indices 9 to 11 stay null.
		assets.menuImages[12] = label(base, "按确定开始", WHITE);
	}

	// ---- 对局记录 33、声音 34、帮助 35、退出 48 ----

	public void loadRecords() {
		String[] tabs = new String[12];
		for (int i = 0; i < 12; i++) {
			// MahjongTable.TIERS must hold at least 12 names; tab i reads tier i followed by "番".
			tabs[i] = MahjongTable.TIERS[i] + "番";
		}
		assets.helpTabs = labels("label", tabs);
		// Tiles are loaded only when no board is holding them. When records are opened from a
		// game, the board's tiles are reused, which is why closeRecordsToGame leaves them in
		// place.
		if (assets.tilesBottom == null) {
			assets.tilesBottom = tiles("tile_s");
			assets.faceImages = new Image[] { png("back") };
		}
	}

	public void closeRecordsToMenu() {
		assets.helpTabs = null;
		assets.tilesBottom = null;
		assets.faceImages = null;
	}

	public void closeRecordsToGame() {
		assets.helpTabs = null;
	}

	// 设置页借用 menuImages/menuPositions 放“音乐”“音效”两行
	public void loadSoundSettings() {
		Image base = png("label");
		assets.settingsTitle = label(base, "声音设置", WHITE);
		assets.menuImages = new Image[] { label(base, "音乐", WHITE), label(base, "音效", WHITE) };
		assets.menuPositions = new int[] { 100, 150 };
		assets.settingsOn = label(png("key"), "开", 0x00FF00);
		assets.settingsOff = label(png("key"), "关", 0xFF0000);
	}

	public void closeSoundSettings() {
		// Settings are saved every time the page closes, whether or not anything changed.
		saveSettings();
		assets.settingsTitle = assets.settingsOn = assets.settingsOff = null;
		// The settings page overwrote menuImages and menuPositions. Returning to main menu 4
		// rebuilds the menu labels; any other return just drops them.
		if (GameScreen.prevState == 4) {
			menuLabels();
		} else {
			assets.menuImages = null;
			assets.menuPositions = null;
		}
	}

	public void loadHelp() {
		frames();
		game.pageIndex = 0;
	}

	public void closeHelp() {
		assets.frameImages = null;
	}

	// 退出页三页，BattleController 按 pageIndex 换页
	public void loadExitScreen() {
		assets.aboutPages = labels("about", new String[] { "感谢您的游玩！", "更多游戏请访问官方论坛", "确定：访问论坛  返回：退出" });
		// The exit screen opens on page 0.
		assets.aboutImage = assets.aboutPages[0];
	}

	private void frames() {
		assets.frameImages = new Image[6];
		for (int i = 0; i < 6; i++) {
			// All six entries are the same dialogFrame object, so no new images are created.
			assets.frameImages[i] = assets.dialogFrame;
		}
	}

	// ---- 对局 ----

	private void loadBoard() {
		// Left and right bars share one image.
		assets.barLeft = assets.barRight = png("bar");
		Image dice = png("dice");
		assets.diceImages = new Image[11];
		for (int i = 0; i < 11; i++) {
			// Entry i shows total i + 2, covering two-dice totals from 2 to 12.
			assets.diceImages[i] = label(dice, String.valueOf(i + 2), 0);
		}
		assets.diceRollImage = strip("dice_strip", "123456", 1, 0);
		Image tile = png("tile_s");
		assets.windImages = new Image[4];
		for (int i = 0; i < 4; i++) {
			// The first four HONORS characters, 东南西北, are used, so the wind index runs 0 to 3.
			assets.windImages[i] = label(tile, HONORS.substring(i, i + 1), 0);
		}
		// The top row shares the bottom tile set, and left shares right; each set is a 35-entry
		// array from tiles().
		assets.tilesBottom = assets.tilesTop = tiles("tile_s");
		assets.tilesRight = assets.tilesLeft = tiles("tile_side");
		assets.handTiles = tiles("tile");
		assets.smallTiles = tiles("tile_xs");
		// Several fields point to the same one-element array, so changing one entry changes all of
		// them.
		assets.backsTop = assets.faceImages = new Image[] { png("back") };
		assets.backsRight = assets.backsLeft = assets.faceImagesRight = assets.faceImagesLeft = new Image[] {
				png("back_side") };
		assets.effectImage = png("effect");
		// Only slot 0 is filled here; the other five stay null.
		assets.panelImages = new Image[6];
		assets.panelImages[0] = png("arrow");
		assets.buttonImages = labels("key", new String[] { "等牌", "出牌", "听牌" });
		assets.choiceImage = strip("choice", "吃碰杠听胡过", 2, WHITE);
		assets.choiceBackground = png("choice_bg");
		assets.choiceCursor = png("cursor");
		Image meld = png("meld");
		assets.meldImages = new Image[] { meld, meld };
		assets.pickerCursor = png("picker");
		assets.pointerImage = png("pointer");
		game.backdrop = anim("table", "still", 0, 0, 0);
		reloadTable();
		reloadHands();
	}

	// 新牌桌：重建跟牌桌走的动画，清出牌特效
	public void reloadTable() {
		assets.effectFlags = new boolean[6];
		assets.effectTick = 0;
		assets.effectFrame = 0;
		game.battleBar = anim("dice", "dice", 0, 110, 158);
		game.turnPanelA = anim("back", "deal", 0, 114, 146);
		// The turn arrow starts from table.turnIndex, so game.table must be set before this runs.
		game.turnPanelB = anim("arrow", "turn", game.table.turnIndex, 116, 146);
		game.cursorPanel = anim("turnbar", "cursor", 0, 24, 283);
		// The action animation starts with type 5, the same one startRewardDraw switches back to.
		game.actionEffect = anim("act0", "action", 5, 88, 130);
		for (int i = 0; i < ACTIONS.length; i++) {
			// Image i becomes act<i>.png labelled ACTIONS[i], so image indices follow ACTIONS.
			game.actionEffect.images[i] = label(png("act" + i), ACTIONS[i], WHITE);
		}
		game.itemEffect = anim(2, "/img/item_panel.png", "/img/item_fx.png", null, null, null, "item", 5, -1, 10, 120);
	}

	// 新一局：四家形象回到牌桌上的位置，玩家穿着当前装备
	public void reloadHands() {
		// Only the bottom seat at (100, 200) is built from the equipped slots. The right, top and
		// left seats all use avatar2.
		game.sidePanelA = avatar(true, 100, 200);
		game.sidePanelB = avatar(false, 170, 120);
		game.sidePanelC = avatar(false, 100, 40);
		game.sidePanelD = avatar(false, 30, 120);
	}

	public void releaseTable() {
		game.table = null;
	}

	public void releasePlayers() {
		game.sidePanelA = game.sidePanelB = game.sidePanelC = game.sidePanelD = null;
	}

	public void releaseEffects() {
		game.backdrop = game.battleBar = game.turnPanelA = game.turnPanelB = null;
		game.cursorPanel = game.actionEffect = game.itemEffect = null;
		// effectFlags is replaced with six false flags rather than nulled, unlike the other effect
		// fields.
		assets.effectFlags = new boolean[6];
	}

	public void releaseImages() {
		assets.barLeft = assets.barRight = assets.diceRollImage = assets.effectImage = null;
		assets.choiceImage = assets.choiceBackground = assets.choiceCursor = assets.pickerCursor = null;
		assets.pointerImage = null;
		assets.diceImages = assets.windImages = assets.tilesBottom = assets.tilesTop = assets.tilesRight = null;
		assets.tilesLeft = assets.handTiles = assets.smallTiles = assets.backsTop = assets.backsRight = null;
		assets.backsLeft = assets.faceImages = assets.faceImagesRight = assets.faceImagesLeft = null;
		assets.panelImages = assets.buttonImages = assets.meldImages = null;
	}

	// 游戏菜单 8：gameMenuImages 六项，gameMenuLit 为同样六项的高亮图
	public void loadGameMenu() {
		assets.gameMenuImages = labels("game_menu", GAME_MENU);
		assets.gameMenuLit = new Image[GAME_MENU.length];
		for (int i = 0; i < GAME_MENU.length; i++) {
			// The highlighted set is the same labels drawn in yellow.
			assets.gameMenuLit[i] = label(png("game_menu"), GAME_MENU[i], 0xFFFF00);
		}
	}

	public void closeGameMenu() {
		assets.gameMenuImages = assets.gameMenuLit = null;
	}

	// 道具菜单 22：八个道具图标，底板和金币图，光标
	public void loadItemMenu(Image[] icons) {
		// Fills the caller's array in place; it may hold at most eight entries, because ITEMS has
		// eight names.
		Image base = png("item");
		for (int i = 0; i < icons.length; i++) {
			icons[i] = label(base, ITEMS[i], WHITE);
		}
		assets.shopImages = new Image[] { png("shop"), png("coin") };
		assets.shopCursor = png("item_cursor");
	}

	public void closeItemMenu() {
		assets.shopIcons = assets.shopImages = null;
		assets.shopCursor = null;
	}

	// ---- 结算 19、抽奖 21 ----

	public void loadResult() {
		Image base = png("label");
		assets.resultImages = new Image[] { label(base, "结算", WHITE), label(base, "各家得分", WHITE),
				assets.numberImage };
		Image key = png("key");
		assets.resultTabs = new Image[] { label(key, "番种", WHITE), label(key, "得分", WHITE), png("row") };
		Image coin = png("coin");
		// All four entries are the same coin image.
		assets.resultItems = new Image[] { coin, coin, coin, coin };
		game.tipPanel = anim("tip", "still", 0, 60, 276);
	}

	// 第 k 个番种的名字图；番种编号按记录界面十二页依次排列
	public void loadFanImage(int k, int id) {
		String[][] tabs = { ItemTable.entryNames0, ItemTable.entryNames1, ItemTable.entryNames2, ItemTable.entryNames3,
				ItemTable.entryNames4, ItemTable.entryNames5, ItemTable.entryNames6, ItemTable.entryNames7,
				ItemTable.entryNames8, ItemTable.entryNames9, ItemTable.entryNames10, ItemTable.entryNames11 };
		// id counts across all twelve name tables in order. The loop subtracts each table's length
		// until id fits. For example, if entryNames0 has 5 names, id 6 becomes table 1, index 1.
		// An id past the last table goes out of bounds on tabs.
		int t = 0;
		while (id >= tabs[t].length) {
			id -= tabs[t++].length;
		}
		// resultCards is not allocated here and must already hold more than k entries.
		assets.resultCards[k] = label(png("label"), tabs[t][id], WHITE);
	}

	public void clearResult() {
		assets.resultImages = assets.resultTabs = assets.resultCards = assets.resultItems = null;
		game.tipPanel = null;
		// Also clears the reward draw, so leaving the result screen frees both.
		stopRewardDraw();
	}

	public void startRewardDraw() {
		game.rewardEffect = anim("reward_bg", "reward", 0, 15, 100);
		assets.lotteryDigits = digits();
		// 和牌效果停在末帧会盖住奖品牌，换成不画东西的空闲效果
		game.actionEffect.play(5, -1, true);
	}

	public void stopRewardDraw() {
		game.rewardEffect = null;
		assets.lotteryImages = assets.lotteryDigits = null;
	}

	// 三张奖励各自的图：draw[k] = {种类, 大小}
	public void loadRewardImages(Image[] imgs, int[][] draw) {
		for (int k = 0; k < imgs.length; k++) {
			int type = draw[k][0], size = draw[k][1];
			// Types 1 to 3 load the large clothing image for part number size. Type 4 labels item
			// ITEMS[size], type 5 shows "金币", and any other type shows "谢谢". draw needs at least
			// imgs.length rows.
			imgs[k] = type >= 1 && type <= 3 ? image("/goods/" + PARTS[type - 1] + "_b_" + size + ".png")
					: label(png("item"), type == 4 ? ITEMS[size] : type == 5 ? "金币" : "谢谢", WHITE);
		}
	}

	// 随机打乱 order
	public void shuffle(int[] order) {
		for (int i = order.length - 1; i > 0; i--) {
			// Swaps each position with a random one at or below it. The remainder can be negative,
			// so abs brings it into 0..i: for i = 3 and nextInt = -7, -7 % 4 = -3, giving j = 3.
			// Arrays of length 0 or 1 are left unchanged.
			int j = Math.abs(RandomTables.random.nextInt() % (i + 1)), t = order[i];
			order[i] = order[j];
			order[j] = t;
		}
	}

	// ---- 换装 20 ----

	// 拥有的部件（owned[i] 为部件号，0 为没有）的小图
	public void loadEquipImages(Image[] parts, int[] owned, String name) {
		Image base = image("/goods/" + name + ".png");
		for (int i = 0; i < parts.length; i++) {
			// Slots with value 0 stay null, and owned slots show their part number on the category
			// image.
			if (owned[i] != 0) {
				parts[i] = label(base, String.valueOf(owned[i]), WHITE);
			}
		}
	}

	public void openEquip() {
		assets.wardrobeBackground = png("wardrobe");
		assets.outfitCursor = png("outfit_cursor");
		assets.tabImages = labels("tab", new String[] { "头饰", "服装", "配饰" });
		assets.tabSelected = png("tab_on");
	}

	public void closeEquip() {
		assets.wardrobeBackground = assets.outfitCursor = assets.tabSelected = null;
		assets.tabImages = null;
	}

	// ---- 对战大厅 23、卡牌 26/27 ----

	private void loadLobby() {
		assets.battleBackground = png("lobby");
		assets.battleTitle = label(png("label"), "自由对战", WHITE);
		assets.battleSprites = labels("label", new String[] { "第一桌", "第二桌", "第三桌", "第四桌" });
		assets.battleEffects = new Image[] { png("glow") };
		assets.battleNumbers = digits();
		assets.battleIcons = new Image[] { png("arrow"), png("arrow") };
		assets.battleLabelImage = png("bar_label");
		hud();
		game.shopPanelA = seat(0);
		game.shopPanelB = seat(1);
		game.shopPanelC = seat(2);
		game.shopPanelD = seat(3);
		game.shopPanelE = seat(4);
		game.questPanel = seat(5);
		game.hudTopLeft = seat(6);
		game.hudTopRight = seat(7);
		game.hudBottomLeft = seat(8);
		game.hudBottomRight = seat(9);
		game.statusBarA = seat(10);
		game.statusBarB = seat(11);
		game.statusBarC = seat(12);
		game.statusBarD = seat(13);
		game.statusBarE = seat(14);
		game.statusBarF = seat(15);
	}

	// 大厅第 i 个对手：4×4 排开，每排一桌
	private SpriteAnimation seat(int i) {
		// Column is i % 4 and row is i / 4. For example, i = 5 goes to x 22 + 52 = 74 and y 80 +
		// 46 = 126.
		return anim(2, "/img/seat.png", "/img/seat_on.png", null, null, null, "seat", 0, -1, 22 + i % 4 * 52,
				80 + i / 4 * 46);
	}

	private void hud() {
		// Five HUD panels along y 296, 47 px apart.
		game.battleHudA = anim("hud", "still", 0, 4, 296);
		game.battleHudB = anim("hud", "still", 0, 51, 296);
		game.battleHudC = anim("hud", "still", 0, 98, 296);
		game.battleHudD = anim("hud", "still", 0, 145, 296);
		game.battleHudE = anim("hud", "still", 0, 192, 296);
	}

	private void loadCards() {
		game.backdrop = anim("table", "still", 0, 0, 0);
		game.roleCard = anim(1, "/img/card.png", null, null, null, null, "card", 1, 17, 49, 96);
		game.guessEffect = anim(2, "/img/right.png", "/img/wrong.png", null, null, null, "guess", 0, -1, 96, 120);
		// 盖牌底板：0 全盖着（不画），k+1 翻开第 k 张
		Image base = png("cards");
		// Index 0 stays null. "答案" is centred at x 24, 78 and 132 for k = 0, 1 and 2, 54 px apart.
		assets.panelImages = new Image[4];
		for (int k = 0; k < 3; k++) {
			Image im = Image.createImage(base.getWidth(), base.getHeight());
			Graphics g = im.getGraphics();
			g.drawImage(base, 0, 0, TL);
			g.setColor(0xFFFF00);
			g.setFont(FONT);
			g.drawString("答案", k * 54 + 24, 24, Graphics.TOP | Graphics.HCENTER);
			assets.panelImages[k + 1] = im;
		}
		assets.handTiles = tiles("tile");
		assets.roleSelector = png("selector");
		assets.roleStats = new Image[] { png("stat0"), png("stat1"), png("stat2") };
		assets.roleDigits = digits();
		assets.roleBars = new Image[] { png("bar_base"), png("bar_seg") };
		frames();
		assets.roleSkills = labels("skill", new String[] { "神机妙算", "眼明手快", "还算不错", "再接再厉" });
		assets.rolePopup = png("popup");
		// The card cursor receives a yellow "卡牌模式" label.
		game.cardCursor = new CardCursor(game, label(png("label"), "卡牌模式", 0xFFFF00));
	}

	// ---- 图片与动画 ----

	private SpriteAnimation avatar(boolean player, int x, int y) {
		if (!player) {
			return anim("avatar2", "avatar", 0, x, y);
		}
		// Four layers: the body, then the head, clothing and accessory images named after
		// slots[0..2]. Each equipped value therefore needs a matching /goods file, or image()
		// throws.
		return anim(4, "/img/avatar.png", "/goods/armet_b_" + game.slots[0] + ".png", "/goods/armour_b_" + game.slots[1]
				+ ".png", "/goods/accessories_b_" + game.slots[2] + ".png", null, "avatar", 0, -1, x, y);
	}

	private SpriteAnimation anim(String name, String ani, int type, int x, int y) {
		// Single-image form, always with a stop value of -1.
		return anim(1, "/img/" + name + ".png", null, null, null, null, ani, type, -1, x, y);
	}

	private SpriteAnimation anim(int count, String p0, String p1, String p2, String p3, String p4, String ani,
			int type, int stop, int x, int y) {
		SpriteAnimation a = new SpriteAnimation(game);
		// The frame data comes from /data/<ani>.ani.
		a.load(count, p0, p1, p2, p3, p4, null, null, null, null, null, "/data/" + ani + ".ani", type, stop, true, x, y);
		return a;
	}

	private Image image(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			// A missing or unreadable resource becomes an unchecked exception carrying the path,
			// so callers never receive a null image.
			throw new RuntimeException(path + " " + e);
		}
	}

	private Image png(String name) {
		return image("/img/" + name + ".png");
	}

	// 占位底图上居中写字
	private Image label(Image base, String text, int colour) {
		Image im = Image.createImage(base.getWidth(), base.getHeight());
		Graphics g = im.getGraphics();
		g.drawImage(base, 0, 0, TL);
		g.setColor(colour);
		g.setFont(FONT);
		// Text is centred horizontally, and its top is set so the font sits mid-height. For
		// example, a 30 px base with a 14 px font draws at y 8.
		g.drawString(text, base.getWidth() / 2, (base.getHeight() - FONT.getHeight()) / 2, Graphics.TOP
				| Graphics.HCENTER);
		return im;
	}

	private Image[] labels(String name, String[] texts) {
		Image base = png(name);
		Image[] a = new Image[texts.length];
		for (int i = 0; i < a.length; i++) {
			a[i] = label(base, texts[i], WHITE);
		}
		return a;
	}

	private Image[] digits() {
		return labels("digit", new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" });
	}

	// 横条：每行等分成 chars 的字数格，一格一个字
	private Image strip(String name, String chars, int rows, int colour) {
		Image base = png(name);
		// Cell width is the integer division of the base width by the character count. For
		// example, a 100 px strip with ten characters has 10 px cells centred at x 5, 15 and so
		// on. Every row repeats the full character list.
		int n = chars.length(), w = base.getWidth() / n, h = base.getHeight() / rows;
		Image im = Image.createImage(base.getWidth(), base.getHeight());
		Graphics g = im.getGraphics();
		g.drawImage(base, 0, 0, TL);
		g.setColor(colour);
		g.setFont(FONT);
		for (int r = 0; r < rows; r++) {
			for (int i = 0; i < n; i++) {
				g.drawString(chars.substring(i, i + 1), i * w + w / 2, r * h + (h - FONT.getHeight()) / 2, Graphics.TOP
						| Graphics.HCENTER);
			}
		}
		return im;
	}

	// 一套牌面：下标为牌值 1..34
	private Image[] tiles(String name) {
		Image base = png(name);
		Image[] a = new Image[35];
		for (int id = 1; id < 35; id++) {
			// Ids 1 to 27 show (id - 1) % 9 + 1 in the suit colour, and 28 to 34 show an honour
			// character in black. For example, id 12 gives a green 3 and id 32 gives 发. Index 0
			// stays null.
			a[id] = id > 27 ? label(base, HONORS.substring(id - 28, id - 27), 0) : label(base, String
					.valueOf((id - 1) % 9 + 1), SUIT[(id - 1) / 9]);
		}
		return a;
	}
}
