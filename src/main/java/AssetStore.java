/*
 * Holds the images each screen draws, as public fields that other classes fill and clear; an image
 * field stays null until something assigns it. It also keeps the discard-effect state:
 * effectFlags, which BattleController raises when a seat discards, and the counters effectTick and
 * effectFrame.
 */
import javax.microedition.lcdui.Image;

// 图片资源仓库：各界面绘制用的图片，由 SaveManager 按界面载入和释放；另有出牌特效计数
public class AssetStore {
	// 标题、菜单
	public Image titleImage, menuBackground, startButton, startButtonPressed, continueButton, continueButtonPressed;

	public Image[] menuImages;

	public int[] menuPositions;

	// 牌桌
	public Image barLeft, barRight, diceRollImage, effectImage, choiceImage, choiceBackground, choiceCursor,
			pickerCursor, pointerImage;

	/**
	 * handTiles is indexed by tile value 1..34, because CardCursor's nameIds hold tile values as
	 * indices into it.
	 */
	public Image[] diceImages, windImages, tilesBottom, tilesRight, tilesTop, tilesLeft, handTiles, smallTiles,
			backsRight, backsTop, backsLeft, faceImages, faceImagesRight, faceImagesLeft, meldImages, panelImages,
			buttonImages;

	// 出牌特效：[0..3] 各座位刚出牌，[4] 特效进行中，[5] 第二阶段
	public boolean[] effectFlags = new boolean[6];

	public int effectTick, effectFrame;

	// 通用
	public Image numberImage, dialogFrame;

	public Image[] frameImages, softkeyImages;

	// 游戏菜单、道具、抽奖、结算
	public Image[] gameMenuImages, gameMenuLit, shopImages, shopIcons, lotteryImages, lotteryDigits, resultImages,
			resultTabs, resultCards, resultItems;

	public Image shopCursor;

	// 换装
	public Image wardrobeBackground, outfitCursor, tabSelected;

	public Image[] outfitPartsA, outfitPartsB, outfitPartsC, tabImages;

	// 对战大厅、关卡
	public Image battleBackground, battleTitle, battleLabelImage, plotBackground, portraitBorder;

	public Image[] battleSprites, battleEffects, battleNumbers, battleIcons, portraits, portraitNames;

	// 卡牌模式
	public Image roleSelector, rolePopup;

	public Image[] roleStats, roleDigits, roleSkills, roleBars;

	// 对局记录、声音设置、退出、等待、输入
	public Image settingsTitle, settingsOn, settingsOff, aboutImage, loadingImage, inputImage;

	/**
	 * aboutPages is read with a 1-based page number: while state 48 is active, BattleController
	 * copies aboutPages[pageIndex - 1] into aboutImage every frame.
	 */
	public Image[] helpTabs, aboutPages;
}
