/*
 * Runs the whole game screen for a full-screen MIDP canvas: the constructor builds the helper
 * objects, loads saved settings and starts one thread that never leaves its loop unless an
 * exception escapes. Each pass of that loop updates key state, then the battle controller, then
 * the state controller, and then forces a synchronous repaint. paint draws whichever scene the
 * static state field selects, and a few scenes also switch state from inside paint. The static
 * state, prevState, nextState and savedState fields form the scene machine that the helper classes
 * share with this canvas. The remaining methods store story progress, role data and registration
 * data in three separate RecordStores, each holding a single record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// 游戏核心画布，负责渲染和更新循环
public class GameScreen extends Canvas implements Runnable {
	/**
	 * Four entries; only index 0 is saved by saveData, restored by loadRole and drawn on the role
	 * screen, and the whole array is passed to the result renderer in scene 19.
	 */
	public int[] scores = new int[4];

	/**
	 * Three entries, written and read in order by saveData and loadRole; the wardrobe scene passes
	 * them along with all three outfit part sets.
	 */
	public int[] slots = new int[3];

	/**
	 * Has 21 entries, but initArrays and allValuesSet only touch indices 0 to 19, while saveData
	 * and loadRole carry all 21. The wardrobe scene draws this grid when equipCategory is 0.
	 */
	public int[] gridA = new int[21];

	/**
	 * Same shape as gridA; drawn in the wardrobe when equipCategory is 1.
	 */
	public int[] gridB = new int[21];

	/**
	 * Same shape as gridA; drawn in the wardrobe when equipCategory is 2.
	 */
	public int[] gridC = new int[21];

	/**
	 * Six entries, saved after the grids and passed to the shop renderer in scene 22.
	 */
	public int[] items = new int[6];

	/**
	 * When true, scene 4 draws the pressed image of the start button instead of the normal one.
	 */
	public boolean altButtonX;

	/**
	 * When true, scene 4 draws the pressed image of the continue button and skips the normal one.
	 */
	public boolean altButtonZ;

	public boolean canAdvance;

	public boolean canBack;

	public boolean canRetry;

	/**
	 * False at construction until view.loadSettings runs; the constructor calls view.initTouch
	 * only if it is true after that. While it is false, pointer events are ignored and scene 4
	 * draws neither menu button.
	 */
	public boolean started;

	/**
	 * Set true in the constructor and passed to the settings renderer in scene 34.
	 */
	public boolean hasVoice;

	public boolean soundOn;

	/**
	 * Selects the animated intro panels over the static menu background in scenes 4 and 25, and
	 * decides whether hideNotify stops the audio.
	 */
	public boolean musicOn;

	/**
	 * Drawn as digits on the role screen and saved second in the role record.
	 */
	public int roleA;

	/**
	 * On the role screen this value is passed to cardCursor.levelOf together with roleC, and both
	 * are used to get a cost from cardCursor.costOf.
	 */
	public int roleB;

	/**
	 * Passed to cardCursor.levelOf and drawn by renderer.drawDetail on the role screen.
	 */
	public int roleC;

	public int rowCount;

	MidletApp midlet;

	public String messages[] = new String[3];

	public int[] tableA, tableB, tableC;

	public boolean paused;

	/**
	 * Stopped by hideNotify, but only when musicOn is true.
	 */
	public SoundPlayer audio;

	/**
	 * Board model that every table scene reads (dice, seats, hands, wall, cursors); it must be set
	 * before states 5 to 32 are painted, because those branches use it without a null check.
	 */
	public MahjongTable table;

	public AssetStore assets;

	SpriteRenderer renderer;

	FontRenderer font;

	/**
	 * Its handleState runs once per frame, after the battle update and before the repaint.
	 */
	public StateController updater;

	/**
	 * Receives every pointer press and release together with the current state, but only once
	 * started is true.
	 */
	public TouchHandler touch;

	public BattleController battle;

	public CardCursor cardCursor;

	/**
	 * Named view, yet it is the SaveManager: the constructor calls its initialize, then its
	 * loadSettings, and scene 25 calls its openMenu.
	 */
	public SaveManager view;

	/**
	 * Sprite animations drawn per scene; loadingPanel and animation are polled with isFinished to
	 * leave scenes 25 and 54, and cursorPanel holds back the choice overlay in scene 13.
	 */
	public SpriteAnimation roleCard, introPanel, animation, loadingPanel, shopPanelA, shopPanelB, shopPanelC,
			shopPanelD, shopPanelE, questPanel, hudTopLeft, hudTopRight, hudBottomLeft, hudBottomRight, statusBarA,
			statusBarB, statusBarC, statusBarD, statusBarE, statusBarF, backdrop, hintPanel, infoPanel, stagePanel,
			resultPanelA, resultPanelB, battleBackdrop, battleBar, turnPanelA, turnPanelB, actionEffect, cursorPanel,
			rewardEffect, itemEffect, sidePanelA, sidePanelB, sidePanelC, sidePanelD, guessEffect, menuSlot, tipPanel;

	Thread thread;

	/**
	 * Drawn in scenes 23 and 26, always in the order A to E.
	 */
	public SpriteAnimation battleHudA, battleHudB, battleHudC, battleHudD, battleHudE;

	/**
	 * Shared scene machine: state picks the paint branch, prevState records the scene that was
	 * left, nextState is the target that scene 54 hands to scene 3, and savedState keeps the scene
	 * that hideNotify replaced with pause scene 49.
	 */
	public static int state, prevState, nextState, savedState;

	public int opponentPage;

	/**
	 * Saved last in the plot record and used as the pointer position on the story map when stage
	 * flag 1 is set.
	 */
	public int stageIndex;

	/**
	 * Page shown in the text scenes 26, 35 and 45.
	 */
	public int pageIndex;

	public int equipIndex;

	/**
	 * Chooses which grid the wardrobe draws: 0, 1 or 2; any other value draws no grid but still
	 * draws tabs and slots.
	 */
	public int equipCategory;

	/**
	 * Help page from 0 to 11; scene 33 passes null for names, tiles and descriptions on any other
	 * page.
	 */
	public int page;

	/**
	 * Scroll offset added to selectedItem when the highlight box is placed in scene 33.
	 */
	public int recordScroll;

	/**
	 * Row index into the current help page's tile and description tables, so it must stay within
	 * that page's length.
	 */
	public int selectedItem;

	/**
	 * Starts at 1 and is passed to the main menu renderer with the menu images and positions.
	 */
	public int menuIndex = 1;

	/**
	 * Outfit index 0 to 19 in scene 46; names and attributes are read at inputCursor + 1, so row 0
	 * of outfitInfo is never listed there.
	 */
	public int inputCursor;

	/**
	 * Written first in the regData record, followed by freePlay and activationStep.
	 */
	public int playCount;

	/**
	 * Returned by isRegistered after the registry record has been reloaded.
	 */
	public boolean freePlay;

	public int activationStep;

	public int winResult;

	/**
	 * When true, scene 23 draws the battle message inside a dialog frame that is centred on the
	 * text.
	 */
	public boolean selectionToggle;

	/**
	 * Starts false; when true, scene 19 overlays a dialog with the two notice lines.
	 */
	public boolean showTips;

	public int tickCount;

	public static int roundNumber;

	public static int roundWind;

	public static int dealerSeat;

	public boolean equipSelecting;

	public long lastFrameTime;

	/**
	 * This and the next four fields place the two battle label rows and the hint row in scene 23.
	 */
	public int rowY;

	public int rowY2;

	public int rowX;

	public int rowY3;

	/**
	 * Passed to battle.describe and to the label renderer for the first row; rowIndex2 does the
	 * same for the second row.
	 */
	public int rowIndex;

	public int rowIndex2;

	/**
	 * Sixteen entries in which the second eight repeat the first eight.
	 */
	public static int[] frameTable = { 0, 1, 2, 5, 6, 7, 8, 9, 0, 1, 2, 5, 6, 7, 8, 9 };

	public static int[] flipTable = { 0, 1, 1, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1 };

	/**
	 * Sixteen entries, all -1.
	 */
	public static int[] slotValues = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

	/**
	 * Maps each of its 20 indices to the same number.
	 */
	public static int[] roleLayerTable = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 };

	public String soundKey;

	/**
	 * Passed to the settings renderer with the on and off images.
	 */
	public int voiceType;

	public boolean soundEnabled;

	public boolean musicEnabled;

	public boolean soundPaused;

	public int cursor;

	/**
	 * Scene 21 calls equals on this once rewardStep reaches 2, so it must be non-null by then; the
	 * consolation string is drawn alone, and any other text gets the congratulation prefix.
	 */
	public String rewardText;

	public boolean showBorderFlag;

	public boolean dialogShownFlag;

	public int delayA;

	public int delayB;

	/**
	 * Starts true. In the shop scene a false value shows the coin cap notice; in scene 28 it shows
	 * the not enough coins line.
	 */
	public boolean hasEnoughCoins;

	/**
	 * Vertical shift of the two bottom bars in the board scenes.
	 */
	public int offsetY1;

	/**
	 * Vertical shift shared by the result, wardrobe, role and about scenes.
	 */
	public int offsetY2;

	/**
	 * Vertical shift of the player's hand and melds in the board scenes.
	 */
	public int offsetY3;

	public boolean bonusMode, survivalMode, challengeMode, returnToSelect, needsRedraw;

	public int challengeRound, challengeTarget, winStreak, swapStart;

	// 对战选择界面 16 个对手位置的选中标记（1 为选中）
	public static int[] selectedFlags = new int[16];

	/**
	 * Field initializers run before the constructor body, so PlayerData receives this while
	 * midlet, font and every helper are still null.
	 */
	public PlayerData playerData = new PlayerData(this);

	/**
	 * Writes default values: slots and items become 1, and each grid gets 1 to 20 at indices 0 to
	 * 19 (gridA[4] becomes 5, for example), while index 20 keeps its old value. After this call
	 * allValuesSet returns true.
	 */
	public void initArrays() {
		// Only scores[0] gets a start value; the other three stay 0.
		scores[0] = 1000;
		for (int i = 0; i < 3; i++) {
			slots[i] = 1;
		}
		for (int i = 0; i < 20; i++) {
			gridA[i] = 1 + i;
			gridB[i] = 1 + i;
			gridC[i] = 1 + i;
		}
		for (int i = 0; i < items.length; i++) {
			items[i] = 1;
		}
	}

	// 检查三组数据的前20项是否都不为0
	public boolean allValuesSet() {
		// Index 20 is never checked. A single 0 in any of the three grids, such as gridB[7] == 0,
		// returns false at once; the shop scene passes the result to its renderer.
		for (int i = 0; i < 20; i++) {
			if (gridA[i] == 0 || gridB[i] == 0 || gridC[i] == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The order matters: font and helpers come first, then view.initialize, then the default audio
	 * flags, then view.loadSettings, which may replace those flags. The thread starts only after
	 * state is reset to 0, so the first frame already sees every field set.
	 */
	public GameScreen(MidletApp midletApp) {
		midlet = midletApp;
		// Full-screen mode hides the system softkey bar; the scenes draw their own softkey labels.
		setFullScreenMode(true);
		font = new FontRenderer("/data/font.dat", true);
		offsetY1 = 0;
		offsetY2 = 0;
		offsetY3 = 0;
		started = false;
		hasVoice = true;
		audio = new SoundPlayer();
		assets = new AssetStore();
		renderer = new SpriteRenderer();
		updater = new StateController(this);
		touch = new TouchHandler(this);
		view = new SaveManager(this);
		battle = new BattleController(this);
		view.initialize();
		// Music and sound start on; loadSettings replaces them with the saved settings.
		soundEnabled = false;
		musicEnabled = false;
		soundOn = true;
		musicOn = true;
		view.loadSettings();
		soundKey = "wowenSound";
		hasEnoughCoins = true;
		showTips = false;
		if (started) {
			view.initTouch();
		}
		// state is static, so making a new GameScreen also resets the scene for any code that
		// reads GameScreen.state.
		state = 0;
		// thread is still null during construction, so this always starts exactly one loop thread
		// for this canvas.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	// 游戏主循环，按固定帧率调用逻辑和渲染，并把上一帧耗时传给更新
	public void run() {
		// Zero for the first pass, because no frame has been measured yet.
		long elapsed = 0L;
		try {
			while (true) {
				long startTime = System.currentTimeMillis();
				// Input comes first, then the battle update, then the scene logic, so paint sees
				// the results of this frame. serviceRepaints blocks until paint has finished,
				// which keeps paint from running at the same time as the next frame's updates.
				update(elapsed);
				updateBattle(elapsed);
				updateLogic();
				repaint();
				serviceRepaints();

				// Work time decides the sleep; the next update then gets the whole frame, sleep
				// included. A frame that works 12 ms sleeps 38 ms and passes about 50.
				elapsed = System.currentTimeMillis() - startTime;
				final long TARGET_FRAME_TIME = 50; // 固定20FPS

				if (TARGET_FRAME_TIME > elapsed) {
					Thread.sleep(TARGET_FRAME_TIME - elapsed);
					// Measured again after the sleep, so a frame that works 12 ms passes about 50
					// ms, not 12, to the next update.
					elapsed = System.currentTimeMillis() - startTime;
				} else {
					// 超时的帧按目标帧长计
					elapsed = TARGET_FRAME_TIME;
				}
			}
		} catch (Exception e) {
			// Any exception from an update, from paint or from the sleep ends the loop, and after
			// that nothing updates or repaints; the message includes the state at that moment.
			System.out.println("线程出错===" + e + " 状态==" + state);
		}
	}

	/**
	 * KeyState receives the same capped frame time as the battle update.
	 */
	protected void update(long deltaTime) {
		KeyState.update(deltaTime);
	}

	protected void keyPressed(int keyCode) {
		// KeyState works with actions, not raw codes: every key code goes through
		// KeyState.toAction with this canvas before it is pressed or released.
		KeyState.press(KeyState.toAction(this, keyCode));
	}

	protected void keyReleased(int keyCode) {
		KeyState.release(KeyState.toAction(this, keyCode));
	}

	private void updateBattle(long deltaTime) {
		// Runs on every frame whatever the scene, with the same elapsed time that KeyState
		// receives.
		battle.update(deltaTime);
	}

	private void updateLogic() {
		// All scene transitions except the ones made inside paint go through this call.
		updater.handleState();
	}

	// 切到后台时进入暂停场景
	public void hideNotify() {
		// States 0 to 3 (title, loading) are never paused, and state 49 is skipped so that hiding
		// twice does not overwrite savedState with 49. Nothing here or in showNotify leaves state
		// 49 again.
		if ((state > 3) & (state != 49)) {
			savedState = state;
			state = 49;
			if (musicOn) {
				audio.stop();
			}
		}
	}

	public void showNotify() {
	}

	protected void pointerPressed(int x, int y) {
		if (started) {
			// The current state is passed along so the touch handler can act per scene.
			touch.onPress(state, x, y);
		}
	}

	protected void pointerReleased(int x, int y) {
		if (started) {
			touch.onRelease(state, x, y);
		}
	}

	protected void paint(Graphics graphics) {
		// Screen.prepare runs before every scene; states without a case below, and the default
		// branch, draw nothing more.
		Screen.prepare(graphics);
		switch (state) {
			default:
				break;
			case 0:
			case 2:
				// The title scenes fill the screen with black and draw the title image at the
				// origin; state 0 adds a black band from y 220, 100 pixels tall, using the colour
				// still set above.
				graphics.setColor(0);
				graphics.fillRect(0, 0, Screen.width, Screen.height);
				graphics.drawImage(assets.titleImage, 0, 0, 0);
				if (state == 0) {
					graphics.fillRect(0, 220, Screen.width, 100);
				}
				break;
			case 3:
				graphics.setColor(22865);
				graphics.fillRect(0, 0, Screen.width, Screen.height);
				battleBackdrop.draw(graphics);
				break;
			case 4:
				// 背景
				if (musicOn) {
					loadingPanel.draw(graphics);
					introPanel.draw(graphics);
				} else {
					renderer.draw(graphics, assets.menuBackground, 0, 0);
				}
				renderer.draw(graphics, assets.menuImages, assets.menuPositions, menuIndex);
				if (started) {
					if (altButtonX) {
						// Subtraction binds tighter than shift, so this is (240 - width) >> 1: a
						// 100 pixel button lands at x 70, centred on a 240 pixel width.
						renderer.draw(graphics, assets.startButtonPressed,
								240 - assets.startButtonPressed.getWidth() >> 1, 188);
					} else {
						renderer.draw(graphics, assets.startButton, 240 - assets.startButton.getWidth() >> 1, 188);
					}
					if (altButtonZ) {
						renderer.draw(graphics, assets.continueButtonPressed,
								240 - assets.continueButtonPressed.getWidth() >> 1, 294);
						// The break skips the normal continue image, so only one of the two
						// versions is drawn.
						break;
					}
					renderer.draw(graphics, assets.continueButton, 240 - assets.continueButton.getWidth() >> 1, 294);
				}
				break;
			case 5:
				backdrop.draw(graphics);
				battleBar.draw(graphics);
				// Dice values start at 1, so one is subtracted to get image indices: dice 3 and 5
				// pick rows 2 and 4 of the roll image.
				renderer.drawLayer(graphics, assets.diceRollImage, table.dice[0] - 1,
						table.dice[1] - 1, battleBar.getFrame(), battleBar.getOffset(),
						battleBar.isFinished());
				break;
			case 6:
				backdrop.draw(graphics);
				// The sum of the two dice indexes the dice images, e.g. 3 + 5 uses entry 8.
				renderer.draw(graphics, assets.diceImages, table.dice[0] + table.dice[1]);
				turnPanelB.draw(graphics);
				turnPanelA.draw(graphics);
				sidePanelA.draw(graphics);
				sidePanelB.draw(graphics);
				sidePanelC.draw(graphics);
				sidePanelD.draw(graphics);
				// The remaining wall count is drawn with the frame of turnPanelA; the board scenes
				// below pass -1 for that frame.
				renderer.draw(graphics, assets.numberImage, table.wallRemaining(), turnPanelA.getFrame(), 120, 154);
				break;
			case 7:
			case 8:
			case 9:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 21:
			case 22:
			case 30:
			case 32:
				// All of these states share one board drawing: bars, dice, winds, melds, discards
				// and hands. Each state then adds its own overlay in the inner switch.
				backdrop.draw(graphics);
				renderer.draw(graphics, assets.barLeft, 0, 288 + offsetY1);
				renderer.draw(graphics, assets.barRight, 231, 288 + offsetY1);
				renderer.draw(graphics, assets.diceImages, table.dice[0] + table.dice[1]);
				renderer.draw(graphics, assets.windImages, table.player.hand.wind, table.opponent1.hand.wind,
						table.opponent2.hand.wind, table.opponent3.hand.wind);
				turnPanelB.draw(graphics);
				renderer.draw(graphics, assets.numberImage, table.wallRemaining(), -1, 120, 154);
				// The cursor panel appears only while the player seat has the turn.
				if (table.current == table.player) {
					cursorPanel.draw(graphics);
				}
				// The last argument is the seat, 0 to 3, and each seat gets its own tile image set
				// and anchor: player, then opponents one, two and three.
				renderer.draw(graphics, assets.tilesBottom, assets.faceImages, table.player.hand.melds, 10,
						289 + offsetY3, table.player.hand.meldCount, 0);
				renderer.draw(graphics, assets.tilesRight, assets.faceImagesRight, table.opponent1.hand.melds, 216,
						266, table.opponent1.hand.meldCount, 1);
				renderer.draw(graphics, assets.tilesTop, assets.faceImages, table.opponent2.hand.melds, 230, 5,
						table.opponent2.hand.meldCount, 2);
				renderer.draw(graphics, assets.tilesLeft, assets.faceImagesLeft, table.opponent3.hand.melds, 23, 48,
						table.opponent3.hand.meldCount, 3);
				// All four discard piles receive the same effect image and counters, together with
				// the seat and type of the current effect, so the renderer can pick which pile
				// shows it.
				renderer.draw(graphics, assets.tilesBottom, table.player.hand.discards, 43, 234, 0,
						assets.effectImage, table.effectSeat, table.effectType, assets.effectFrame,
						assets.effectTick / 2, assets.effectFlags);
				renderer.draw(graphics, assets.tilesRight, table.opponent1.hand.discards, 170, 227, 1,
						assets.effectImage, table.effectSeat, table.effectType, assets.effectFrame,
						assets.effectTick / 2, assets.effectFlags);
				renderer.draw(graphics, assets.tilesTop, table.opponent2.hand.discards, 194, 58, 2, assets.effectImage,
						table.effectSeat, table.effectType, assets.effectFrame, assets.effectTick / 2,
						assets.effectFlags);
				renderer.draw(graphics, assets.tilesLeft, table.opponent3.hand.discards, 68, 86, 3,
						assets.effectImage, table.effectSeat, table.effectType, assets.effectFrame,
						assets.effectTick / 2, assets.effectFlags);
				// In states 18, 9 and 21 all four hands are drawn face up, the player's with the
				// table tile images. In any other state opponents are face up only when
				// revealHands is true or in state 32; otherwise their backs are drawn, at slightly
				// different y positions.
				if (state != 18 && state != 9 && state != 21) {
					renderer.draw(graphics, assets.handTiles, table.player.hand.tiles, 24, 287 + offsetY3, 0);
					if (table.revealHands || state == 32) {
						renderer.draw(graphics, assets.tilesRight, table.opponent1.hand.tiles, 214, 241, 1);
						renderer.draw(graphics, assets.tilesTop, table.opponent2.hand.tiles, 214, 7, 2);
						renderer.draw(graphics, assets.tilesLeft, table.opponent3.hand.tiles, 25, 73, 3);
					} else {
						renderer.draw(graphics, assets.backsRight, table.opponent1.hand.tiles, 214, 235, 1);
						renderer.draw(graphics, assets.backsTop, table.opponent2.hand.tiles, 214, 7, 2);
						renderer.draw(graphics, assets.backsLeft, table.opponent3.hand.tiles, 25, 79, 3);
					}
				} else {
					renderer.draw(graphics, assets.tilesBottom, table.player.hand.tiles, 24, 287 + offsetY3, 0);
					renderer.draw(graphics, assets.tilesRight, table.opponent1.hand.tiles, 214, 241, 1);
					renderer.draw(graphics, assets.tilesTop, table.opponent2.hand.tiles, 214, 7, 2);
					renderer.draw(graphics, assets.tilesLeft, table.opponent3.hand.tiles, 25, 73, 3);
				}
				// The player's hand, the cursor, the scene number and the current seat's hand
				// state select the action panel and buttons to draw.
				renderer.draw(graphics, assets.panelImages, assets.buttonImages, table.player.hand.tiles,
						table.cursor, table.cursor, state, table.current.hand.getState(),
						actionEffect.isFinished());
				// 特效动画计数
				if (assets.effectFlags[4]) {
					assets.effectTick++;
					if (assets.effectTick >= 6) {
						assets.effectFrame += 3;
						assets.effectFlags[5] = true;
					}
					if (assets.effectFrame > 9) {
						for (int blockIndex = 0; blockIndex < 6; blockIndex++) {
							assets.effectFlags[blockIndex] = false;
						}
						assets.effectFrame = 0;
						assets.effectTick = 0;
					}
				}
				switch (state) {
					case 8: {
						// The in-game menu is drawn at 80, 73 with table.menuIndex as its lit
						// entry.
						renderer.draw(graphics, assets.gameMenuImages, assets.gameMenuLit, 80, 73, table.menuIndex, true);
						break;
					}
					case 9:
						actionEffect.draw(graphics);
						break;
					case 13:
						// Returning here also skips the side panels and actionEffect until the
						// cursor panel finishes.
						if (!cursorPanel.isFinished()) {
							return;
						}
						// Only the player gets the choice box; actionSlots maps the available
						// actions to slots, and actionIndex picks the highlighted one.
						if (table.current == table.player) {
							renderer.draw(graphics, null);
							renderer.draw(graphics, assets.choiceImage, assets.choiceBackground, assets.choiceCursor,
									table.actionSlots(table.availableActions())[table.actionIndex], table.availableActions());
						}
						break;
					case 14:
						if (table.current == table.player) {
							// The chi preview shows the last discard of the previous seat together
							// with the three values of the chi option at chiIndex.
							renderer.draw(graphics, assets.handTiles, assets.meldImages,
									table.previousSeat(table.current).hand.lastDiscard, table.chiOptions()[table.chiIndex][0],
									table.chiOptions()[table.chiIndex][1], table.chiOptions()[table.chiIndex][2], 42, 247);
							renderer.drawLayer(graphics, assets.smallTiles, table.chiOptions(), table.chiIndex);
						}
						break;
					case 16:
						if (table.current == table.player) {
							// The gang preview needs the discard of the last discarder as well as
							// the chosen gang tile.
							renderer.draw(graphics, assets.tilesBottom, assets.meldImages, assets.faceImages,
									table.gangTile(table.gangIndex, table.gangOptions(), table.gangType(), table.gangCount(),
											table.gangKinds()), table.lastDiscarder().hand.lastDiscard, table.gangOptions(),
									table.gangIndex, table.gangType(), 42, 247);
						}
						break;
					case 17:
						if (table.current == table.player) {
							// Highlights the tiles that scanTiles finds for the tile under the
							// player's cursor.
							renderer.draw(graphics, assets.smallTiles, assets.handTiles,
									table.scanTiles(table.current.hand.tiles, table.current.hand.tiles[table.cursor]),
									table.player.hand.tiles, actionEffect.isFinished());
						}
						break;
					case 21:
						rewardEffect.draw(graphics);
						renderer.draw(graphics, font, assets.lotteryImages, assets.lotteryDigits, table.rewardChoice,
								table.rewardStep, rewardEffect.getFrame(), RandomTables.rewardDraw, state);
						// At reward step 2 a dialog shows the result text.
						if (table.rewardStep == 2) {
							renderer.draw(graphics, assets.dialogFrame, 20, 200, 1, 8, true);
							if (rewardText.equals("下次再努力吧！")) {
								font.drawString(rewardText, 34, 222, 16777215, graphics);
								break;
							}
							font.drawString("恭喜你获得：" + rewardText, 34, 222, 16777215, graphics);
						}
						break;
					case 22:
						renderer.draw(graphics, this, assets.shopImages, assets.shopIcons, assets.numberImage,
								assets.shopCursor, assets.smallTiles, table.itemIndex, items, 24, 130, allValuesSet());
						renderer.draw(graphics, font, ItemTable.shopDescriptions, table.itemIndex, 35, 225);
						// 金币超限提示
						if (hasEnoughCoins == false) {
							// Centred vertically: (height - 28) >> 1, so a 320 pixel screen puts
							// the frame at y 146.
							renderer.draw(graphics, assets.dialogFrame, 20, Screen.height - 28 >> 1, 1, 8, true);
							font.drawString("您的金币已超过８９９９９，不", 36, Screen.height >> 1, 16777215, graphics);
							font.drawString("能再购买金币大礼包啦！", 36, (Screen.height >> 1) + font.lineHeight() + 5,
									16777215, graphics);
						}
						break;
					case 30:
						// Picking from the wall: the tiles left are drawn in rows of 9 from 45,
						// 95.
						renderer.draw(graphics, assets.dialogFrame, 30, 80, 6, 7, table.pickConfirmed);
						renderer.draw(graphics, assets.tilesBottom, assets.smallTiles,
								table.wall.left(), 45, 95, table.pickConfirmed);
						// While an item is in use, or before the pick is confirmed, the item
						// effect is drawn instead of the pick cursor.
						if (table.itemUsed || !table.pickConfirmed) {
							itemEffect.draw(graphics);
						} else {
							// The cursor grid has 9 columns 17 pixels apart and rows 35 pixels
							// apart: pickCursor 11 is column 2 of row 1, at x 77, y 128.
							renderer.draw(graphics, assets.pickerCursor, 43 + (table.pickCursor % 9 * 17),
									93 + (table.pickCursor / 9 * 35));
						}
						break;
					case 32:
						itemEffect.draw(graphics);
						break;
				}
				// Scene 21 leaves out the side panels. actionEffect is drawn in every board scene.
				if (state != 21) {
					sidePanelA.draw(graphics);
					sidePanelB.draw(graphics);
					sidePanelC.draw(graphics);
					sidePanelD.draw(graphics);
				}
				actionEffect.draw(graphics);
				break;
			case 10:
				graphics.setColor(0);
				graphics.fillRect(0, 0, Screen.width, Screen.height);
				// Exit confirmation; the labels are passed in the order no, then yes.
				font.drawString("确认退出？", 92, 160, -1, graphics);
				renderer.draw(graphics, font, null, 1, 2, "否", "是", -1);
				break;
			case 19:
				backdrop.draw(graphics);
				// The result page draws the winning tiles with the hand and melds of the seat that
				// has the turn.
				renderer.draw(graphics, assets.tilesBottom, assets.resultImages, assets.resultTabs,
						table.winningTiles(), table.current.hand.tiles, table.current.hand.melds,
						table.current.hand.meldCount, table.resultPage, assets.faceImages);
				renderer.draw(graphics, font, assets.resultImages, assets.numberImage, assets.resultItems,
						ItemTable.resultLabels, scores, table.resultPage);
				// The side panels and the tip panel appear only on result page 1.
				if (table.resultPage == 1) {
					sidePanelA.draw(graphics);
					sidePanelB.draw(graphics);
					sidePanelC.draw(graphics);
					sidePanelD.draw(graphics);
					tipPanel.draw(graphics);
				}
				renderer.draw(graphics, font, assets.softkeyImages, 0, 2, null, null, 0);
				renderer.drawLayer(graphics, assets.resultTabs, table.resultPage, 100, 300 + offsetY2);
				renderer.draw(graphics, assets.resultCards, assets.resultImages, assets.resultTabs,
						table.fans[0], 25, 120 + offsetY2, table.resultPage, table.resultScroll);
				if (showTips) {
					renderer.draw(graphics, assets.dialogFrame, 20, Screen.height - 28 >> 1, 1, 8, true);
					for (int index = 0; index < 2; index++) {
						font.drawString(ItemTable.noticeLines[index], 36, 160 + index * 15, 16777215, graphics);
					}
				}
				break;
			case 20:
				// The wardrobe backdrop scrolls with offsetY2.
				renderer.draw(graphics, assets.wardrobeBackground, 0, offsetY2);
				if (equipCategory == 0) {
					renderer.draw(graphics, assets.outfitPartsA, gridA, assets.outfitCursor);
				} else if (equipCategory == 1) {
					renderer.draw(graphics, assets.outfitPartsB, gridB, assets.outfitCursor);
				} else if (equipCategory == 2) {
					renderer.draw(graphics, assets.outfitPartsC, gridC, assets.outfitCursor);
				}
				// prevState tells where the wardrobe was opened from: 8 is the in-game menu, 4 is
				// the main menu, and any other value draws neither sprite.
				if (prevState == 8) {
					sidePanelA.draw(graphics);
				} else if (prevState == 4) {
					menuSlot.draw(graphics);
				}
				renderer.draw(graphics, assets.tabImages, assets.tabSelected, equipIndex, equipCategory, equipSelecting);
				renderer.draw(graphics, assets.outfitPartsA, assets.outfitPartsB, assets.outfitPartsC, slots);
				renderer.draw(graphics, font, ItemTable.outfitInfo, slots, 105, 150 + offsetY2);
				break;
			case 23:
				// Battle scene: background, five HUD sprites, a centred title, the sprite and
				// status panels, two label rows and a hint row.
				renderer.draw(graphics, assets.battleBackground, 0, 0);
				battleHudA.draw(graphics);
				battleHudB.draw(graphics);
				battleHudC.draw(graphics);
				battleHudD.draw(graphics);
				battleHudE.draw(graphics);
				renderer.draw(graphics, assets.battleTitle, 240 - assets.battleTitle.getWidth() >> 1, 4);
				renderer.draw(graphics, assets.battleSprites, assets.battleEffects, assets.battleNumbers,
						assets.battleIcons, opponentPage, battle.frameCount, shopPanelA, shopPanelB, shopPanelC, shopPanelD,
						shopPanelE, questPanel, hudTopLeft, hudTopRight, hudBottomLeft, hudBottomRight, statusBarA,
						statusBarB, statusBarC, statusBarD, statusBarE, statusBarF);
				renderer.draw(graphics, font, ItemTable.battleLabels, assets.battleLabelImage, rowY,
						battle.describe(rowIndex), rowIndex);
				renderer.draw(graphics, font, ItemTable.battleLabels, assets.battleLabelImage, rowY2,
						battle.describe(rowIndex2), rowIndex2);
				renderer.draw(graphics, font, ItemTable.battleHints, rowX, rowY3, Screen.height - 16);
				renderer.draw(graphics, font, assets.softkeyImages, 1, 2, null, null, 0);
				// The message is centred from its length: 10 characters of width 12 give x (240 -
				// 120) >> 1 = 60, and the frame starts 15 pixels further left.
				if (selectionToggle) {
					renderer.draw(graphics, assets.dialogFrame,
							(240 - (ItemTable.battleMessage.length() * font.charWidth()) >> 1) - 15, 146, 0, 8, true);
					font.drawString(ItemTable.battleMessage,
							240 - ItemTable.battleMessage.length() * font.charWidth() >> 1, 160, 16777215, graphics);
				}
				break;
			case 24:
				renderer.draw(graphics, assets.plotBackground, 0, 0);
				// Stage flag 1 shows the map pointer at stageIndex.
				if (StageProgress.stageFlags[1]) {
					renderer.draw(graphics, assets.pointerImage, stageIndex, battle.frameCount, true);
				}
				// For levels 1 to 5, flag 3n+1 ends paint early (which also skips the softkeys),
				// while flags 3n-1 and 3n hide the intro and outro dialogs; level 2 uses flags 7,
				// 5 and 6. Each dialog reads text at Pos and Pos + 1, so a position must stay at
				// least two below its array's length.
				switch (StageProgress.stageLevel) {
					case 0:
						// Level 0 is the prologue: flag 0 hides the frame and scrolling text, and
						// flag 1 hides the first dialog.
						renderer.draw(graphics, assets.dialogFrame, 0, 50, 6, 10, !StageProgress.stageFlags[0]);
						renderer.draw(graphics, font, StageProgress.prologue, StageProgress.introLine,
								StageProgress.storyDelay, 16711295, 18, 80, 222, 180, StageProgress.stageFlags[0]);
						renderer.draw(graphics, assets.portraits, assets.portraitNames, assets.portraitBorder, null,
								StageProgress.speakers0[StageProgress.introTick], !StageProgress.stageFlags[1]);
						renderer.draw(graphics, font, assets.dialogFrame, StageProgress.lines0,
								StageProgress.lineWidth, StageProgress.lineCount, 16777215,
								StageProgress.introText[StageProgress.introPos],
								StageProgress.introText[StageProgress.introPos + 1], !StageProgress.stageFlags[1]);
						break;
					case 1:
						if (StageProgress.stageFlags[4]) {
							return;
						}
						renderer.draw(graphics, assets.portraits, assets.portraitNames, assets.portraitBorder, null,
								StageProgress.speakers1[StageProgress.stage1IntroTick], !StageProgress.stageFlags[2]);
						renderer.draw(graphics, font, assets.dialogFrame, StageProgress.lines1,
								StageProgress.lineWidth, StageProgress.lineCount, 16777215,
								StageProgress.stage1Intro[StageProgress.stage1IntroPos],
								StageProgress.stage1Intro[StageProgress.stage1IntroPos + 1], !StageProgress.stageFlags[2]);
						renderer.draw(graphics, assets.portraits, assets.portraitNames, assets.portraitBorder, null,
								StageProgress.speakers2[StageProgress.stage1OutroTick], !StageProgress.stageFlags[3]);
						renderer.draw(graphics, font, assets.dialogFrame, StageProgress.lines2,
								StageProgress.lineWidth, StageProgress.lineCount, 16777215,
								StageProgress.stage1Outro[StageProgress.stage1OutroPos],
								StageProgress.stage1Outro[StageProgress.stage1OutroPos + 1], !StageProgress.stageFlags[3]);
						break;
					case 2:
						if (StageProgress.stageFlags[7]) {
							return;
						}
						renderer.draw(graphics, assets.portraits, assets.portraitNames, assets.portraitBorder, null,
								StageProgress.speakers3[StageProgress.stage2IntroTick], !StageProgress.stageFlags[5]);
						renderer.draw(graphics, font, assets.dialogFrame, StageProgress.lines3,
								StageProgress.lineWidth, StageProgress.lineCount, 16777215,
								StageProgress.stage2Intro[StageProgress.stage2IntroPos],
								StageProgress.stage2Intro[StageProgress.stage2IntroPos + 1], !StageProgress.stageFlags[5]);
						renderer.draw(graphics, assets.portraits, assets.portraitNames, assets.portraitBorder, null,
								StageProgress.speakers4[StageProgress.stage2OutroTick], !StageProgress.stageFlags[6]);
						renderer.draw(graphics, font, assets.dialogFrame, StageProgress.lines4,
								StageProgress.lineWidth, StageProgress.lineCount, 16777215,
								StageProgress.stage2Outro[StageProgress.stage2OutroPos],
								StageProgress.stage2Outro[StageProgress.stage2OutroPos + 1], !StageProgress.stageFlags[6]);
						break;
					case 3:
						if (StageProgress.stageFlags[10]) {
							return;
						}
						renderer.draw(graphics, assets.portraits, assets.portraitNames, assets.portraitBorder, null,
								StageProgress.speakers5[StageProgress.stage3IntroTick], !StageProgress.stageFlags[8]);
						renderer.draw(graphics, font, assets.dialogFrame, StageProgress.lines5,
								StageProgress.lineWidth, StageProgress.lineCount, 16777215,
								StageProgress.stage3Intro[StageProgress.stage3IntroPos],
								StageProgress.stage3Intro[StageProgress.stage3IntroPos + 1], !StageProgress.stageFlags[8]);
						renderer.draw(graphics, assets.portraits, assets.portraitNames, assets.portraitBorder, null,
								StageProgress.speakers6[StageProgress.stage3OutroTick], !StageProgress.stageFlags[9]);
						renderer.draw(graphics, font, assets.dialogFrame, StageProgress.lines6,
								StageProgress.lineWidth, StageProgress.lineCount, 16777215,
								StageProgress.stage3Outro[StageProgress.stage3OutroPos],
								StageProgress.stage3Outro[StageProgress.stage3OutroPos + 1], !StageProgress.stageFlags[9]);
						break;
					case 4:
						if (StageProgress.stageFlags[13]) {
							return;
						}
						renderer.draw(graphics, assets.portraits, assets.portraitNames, assets.portraitBorder, null,
								StageProgress.speakers7[StageProgress.stage4IntroTick], !StageProgress.stageFlags[11]);
						renderer.draw(graphics, font, assets.dialogFrame, StageProgress.lines7,
								StageProgress.lineWidth, StageProgress.lineCount, 16777215,
								StageProgress.stage4Intro[StageProgress.stage4IntroPos],
								StageProgress.stage4Intro[StageProgress.stage4IntroPos + 1], !StageProgress.stageFlags[11]);
						renderer.draw(graphics, assets.portraits, assets.portraitNames, assets.portraitBorder, null,
								StageProgress.speakers8[StageProgress.stage4OutroTick], !StageProgress.stageFlags[12]);
						renderer.draw(graphics, font, assets.dialogFrame, StageProgress.lines8,
								StageProgress.lineWidth, StageProgress.lineCount, 16777215,
								StageProgress.stage4Outro[StageProgress.stage4OutroPos],
								StageProgress.stage4Outro[StageProgress.stage4OutroPos + 1], !StageProgress.stageFlags[12]);
						break;
					case 5:
						if (StageProgress.stageFlags[16]) {
							return;
						}
						renderer.draw(graphics, assets.portraits, assets.portraitNames, assets.portraitBorder, null,
								StageProgress.speakers9[StageProgress.stage5IntroTick], !StageProgress.stageFlags[14]);
						renderer.draw(graphics, font, assets.dialogFrame, StageProgress.lines9,
								StageProgress.lineWidth, StageProgress.lineCount, 16777215,
								StageProgress.stage5Intro[StageProgress.stage5IntroPos],
								StageProgress.stage5Intro[StageProgress.stage5IntroPos + 1], !StageProgress.stageFlags[14]);
						renderer.draw(graphics, assets.portraits, assets.portraitNames, assets.portraitBorder, null,
								StageProgress.speakers10[StageProgress.stage5OutroTick], !StageProgress.stageFlags[15]);
						renderer.draw(graphics, font, assets.dialogFrame, StageProgress.lines10,
								StageProgress.lineWidth, StageProgress.lineCount, 16777215,
								StageProgress.stage5Outro[StageProgress.stage5OutroPos],
								StageProgress.stage5Outro[StageProgress.stage5OutroPos + 1], !StageProgress.stageFlags[15]);
						break;
				}
				renderer.draw(graphics, font, assets.softkeyImages, 0, 2, null, null, 0);
				break;
			case 25:
				// 开场动画结束后进入主菜单
				if (musicOn) {
					loadingPanel.draw(graphics);
					introPanel.draw(graphics);

					if (loadingPanel.isFinished()) {
						view.openMenu();
						prevState = state;
						nextState = 4;
						state = 4;
					}
				} else {
					view.openMenu();
					prevState = state;
					nextState = 4;
					state = 4;
				}
				break;
			case 26:
				// Chapter summary over the battle background, showing the text page at pageIndex.
				renderer.draw(graphics, assets.battleBackground, 0, 0);
				renderer.draw(graphics, assets.menuImages[12], 240 - assets.menuImages[12].getWidth() >> 1, 270);
				battleHudA.draw(graphics);
				battleHudB.draw(graphics);
				battleHudC.draw(graphics);
				battleHudD.draw(graphics);
				battleHudE.draw(graphics);
				renderer.draw(graphics, assets.frameImages[5], 18, 8, 10, 8, true);
				renderer.draw(graphics, font, StageProgress.chapterSummary, pageIndex, 16711295, 32, 20, true);
				break;
			case 27: // 角色选择界面
				// Role selection; most parts move with offsetY2 and take the role card's frame and
				// offset so they animate together.
				backdrop.draw(graphics);
				roleCard.draw(graphics);
				renderer.drawLayer(graphics, assets.panelImages, cardCursor.portraitIds[cardCursor.round], 54,
						101 + offsetY2, StageProgress.selectorFrame, roleCard.getFrame(), roleCard.getOffset());
				renderer.draw(graphics, assets.handTiles, cardCursor.nameIds[cardCursor.round], 23, 190 + offsetY2,
						StageProgress.selectorFrame, roleCard.getFrame(), roleCard.getOffset());
				// Selector x is 49 + 54 × choice: choice 2 gives 157.
				renderer.draw(graphics, assets.roleSelector, 49 + 54 * cardCursor.choice, 96 + offsetY2,
						StageProgress.selectorFrame, roleCard.getFrame(), roleCard.getOffset());
				renderer.draw(graphics, assets.roleStats, 114, 65 + offsetY2, cardCursor.stats, cardCursor.statLevel,
						cardCursor.statMax);
				// The cost depends on roleB and on the level that levelOf returns for roleC and
				// roleB; both are passed again for the digits.
				renderer.draw(graphics, assets.roleDigits, cardCursor.costOf(roleB, cardCursor.levelOf(roleC, roleB)), 123,
						282 + offsetY2, roleB, cardCursor.levelOf(roleC, roleB));
				renderer.draw(graphics, assets.roleDigits, 140, 253 + offsetY2, roleA);
				renderer.drawLayer(graphics, assets.roleDigits, 60, 160 + offsetY2, cardCursor.round + 1);
				renderer.draw(graphics, cardCursor.nameImage, 75, 38 + offsetY2);
				font.drawString(ItemTable.roleTitle, 75, 16, -1, graphics);
				renderer.drawDetail(graphics, assets.roleBars, 140, 230 + offsetY2, roleC);
				guessEffect.draw(graphics);
				renderer.draw(graphics, assets.frameImages[5], 11, 85 + offsetY2, 5, 9, cardCursor.skillsShown);
				renderer.draw(graphics, assets.frameImages[5], 11, 85 + offsetY2, 5, 9, cardCursor.skillsShown);
				renderer.draw(graphics, assets.roleSkills, assets.roleDigits[1], cardCursor.skillIndex,
						cardCursor.skillLevel, cardCursor.skillCount, 11, 85 + offsetY2, cardCursor.skillsShown);
				renderer.draw(graphics, assets.rolePopup, Screen.width - assets.rolePopup.getWidth() >> 1,
						(Screen.height - assets.rolePopup.getHeight() >> 1) + offsetY2, cardCursor.nameImage,
						cardCursor.popupShown);
				// scores[0] is shown as the coin count on this screen.
				renderer.draw(graphics, assets.numberImage, 104, 303 + offsetY2, scores[0]);
				break;
			case 28:
				backdrop.draw(graphics);
				itemEffect.draw(graphics);
				// Item prompt: two text lines from row 1 of promptLines, 15 pixels apart, starting
				// at y 247.
				renderer.draw(graphics, assets.dialogFrame, 20, 230, 1, 8, true);
				for (int index = 0; index < 2; index++) {
					font.drawString(ItemTable.promptLines[1][index], 34, 232 + (index + 1) * 15, 16777215,
							graphics);
				}
				if (!hasEnoughCoins) {
					// Centred for 11 characters: (width - 11 × charWidth) >> 1.
					font.drawString("您的金币不足，请按“否”", Screen.width - font.charWidth() * 11 >> 1, 291, 16777215,
							graphics);
				}
				break;
			case 29:
			case 31:
				// States 29 (exchange) and 31 (swap) share the dice, winds, discards and opponent
				// hands; revealHands also hides the wall count.
				backdrop.draw(graphics);
				renderer.draw(graphics, assets.diceImages, table.dice[0] + table.dice[1]);
				renderer.draw(graphics, assets.windImages, table.player.hand.wind, table.opponent1.hand.wind,
						table.opponent2.hand.wind, table.opponent3.hand.wind);
				renderer.draw(graphics, assets.tilesBottom, table.player.hand.discards, 43, 234, 0,
						assets.effectImage, table.effectSeat, table.effectType, assets.effectFrame,
						assets.effectTick / 2, assets.effectFlags);
				renderer.draw(graphics, assets.tilesRight, table.opponent1.hand.discards, 170, 227, 1,
						assets.effectImage, table.effectSeat, table.effectType, assets.effectFrame,
						assets.effectTick / 2, assets.effectFlags);
				renderer.draw(graphics, assets.tilesTop, table.opponent2.hand.discards, 194, 58, 2, assets.effectImage,
						table.effectSeat, table.effectType, assets.effectFrame, assets.effectTick / 2,
						assets.effectFlags);
				renderer.draw(graphics, assets.tilesLeft, table.opponent3.hand.discards, 68, 86, 3,
						assets.effectImage, table.effectSeat, table.effectType, assets.effectFrame,
						assets.effectTick / 2, assets.effectFlags);
				turnPanelB.draw(graphics);
				if (table.revealHands) {
					renderer.draw(graphics, assets.tilesRight, table.opponent1.hand.tiles, 214, 241, 1);
					renderer.draw(graphics, assets.tilesTop, table.opponent2.hand.tiles, 214, 7, 2);
					renderer.draw(graphics, assets.tilesLeft, table.opponent3.hand.tiles, 25, 73, 3);
				} else {
					renderer.draw(graphics, assets.numberImage, table.wallRemaining(), -1, 120, 154);
					renderer.draw(graphics, assets.backsRight, table.opponent1.hand.tiles, 214, 235, 1);
					renderer.draw(graphics, assets.backsTop, table.opponent2.hand.tiles, 214, 7, 2);
					renderer.draw(graphics, assets.backsLeft, table.opponent3.hand.tiles, 25, 79, 3);
				}
				itemEffect.draw(graphics);
				// State 29 draws its prompt and exchange view and then breaks, so it never reaches
				// the opponent melds or the swap view below.
				if (state == 29) {
					renderer.draw(graphics, assets.dialogFrame, 20, 230, 1, 8, true);
					for (int index = 0; index < 2; index++) {
						font.drawString(ItemTable.promptLines[0][index], 34, 232 + (index + 1) * 15, 16777215,
								graphics);
					}
					if (table.exchanging | table.itemUsed) {
						// The hand and cursor appear only from item effect frame 27 onward.
						if (itemEffect.getFrame() >= 27) {
							renderer.draw(graphics, assets.handTiles, assets.faceImages, 16, 165,
									table.player.hand.tiles, true);
							// From the 14th tile on, the cursor moves 10 pixels further right:
							// index 12 is at 182, index 13 at 206.
							if (table.exchangeCursor < 13) {
								renderer.draw(graphics, assets.pointerImage, 14 + table.exchangeCursor * 14, 135);
							} else {
								renderer.draw(graphics, assets.pointerImage, 24 + table.exchangeCursor * 14, 135);
							}
						}
						renderer.draw(graphics, assets.handTiles, assets.faceImages, 24, 287, table.exchangeTiles, table.exchanging);
					} else {
						renderer.draw(graphics, assets.handTiles, table.player.hand.tiles, 24, 287, 0);
					}
					break;
				}
				renderer.draw(graphics, assets.tilesRight, assets.faceImagesRight, table.opponent1.hand.melds, 216,
						266, table.opponent1.hand.meldCount, 1);
				renderer.draw(graphics, assets.tilesTop, assets.faceImages, table.opponent2.hand.melds, 230, 5,
						table.opponent2.hand.meldCount, 2);
				renderer.draw(graphics, assets.tilesLeft, assets.faceImagesLeft, table.opponent3.hand.melds, 23, 48,
						table.opponent3.hand.meldCount, 3);
				// While swapping or using an item, the board is blacked out and three copies of
				// the ghost tile are drawn at x 60, 110 and 160 above the hand.
				if (table.swapping | table.itemUsed) {
					graphics.setColor(0);
					graphics.fillRect(0, 0, Screen.width, Screen.height);
					if (itemEffect.getFrame() >= 27) {
						renderer.draw(graphics, assets.handTiles, assets.faceImages, 16, 165,
								table.player.hand.tiles, true);
						for (int blockIndex = 0; blockIndex < 3; blockIndex++) {
							renderer.draw(graphics, assets.handTiles[table.ghostTile], 60 + blockIndex * 50, 133);
						}
						if (table.swapCursor < 13) {
							renderer.draw(graphics, assets.pointerImage, 14 + table.swapCursor * 14, 135);
						} else {
							renderer.draw(graphics, assets.pointerImage, 24 + table.swapCursor * 14, 135);
						}
					}
				} else {
					renderer.draw(graphics, assets.handTiles, table.player.hand.tiles, 24, 287, 0);
					renderer.draw(graphics, assets.tilesBottom, assets.faceImages, table.player.hand.melds, 10,
							289, table.player.hand.meldCount, 0);
				}
				// Drawn in state 31 whether or not a swap is running; the last flag tells the
				// renderer whether a swap is under way.
				renderer.draw(graphics, assets.handTiles, assets.faceImages, 24, 287, table.swapTiles, table.swapping);
				break;
			case 33:
				// Help scene: names, tiles and descriptions come from the table for the current
				// page, 0 to 11.
				graphics.setColor(2591433);
				graphics.fillRect(0, 0, Screen.width, Screen.height);
				renderer.draw(graphics, assets.dialogFrame, 10, 52, 6, 9, true);
				renderer.draw(graphics, assets.dialogFrame, 10, 215, 3, 9, true);
				renderer.draw(graphics, font, assets.helpTabs, assets.numberImage, null, page, recordScroll, 25, 65);
				renderer.draw(graphics, font,
						page == 0 ? ItemTable.entryNames0
						: page == 1 ? ItemTable.entryNames1
						: page == 2 ? ItemTable.entryNames2
						: page == 3 ? ItemTable.entryNames3
						: page == 4 ? ItemTable.entryNames4
						: page == 5 ? ItemTable.entryNames5
						: page == 6 ? ItemTable.entryNames6
						: page == 7 ? ItemTable.entryNames7
						: page == 8 ? ItemTable.entryNames8
						: page == 9 ? ItemTable.entryNames9
						: page == 10 ? ItemTable.entryNames10
						: page == 11 ? ItemTable.entryNames11 : null,
						page, recordScroll, 100, 95);
				renderer.draw(graphics, font, assets.softkeyImages, 1, 2, null, null, 0);
				renderer.draw(graphics, assets.tilesBottom, assets.faceImages,
						page == 0 ? RandomTables.entryTiles0[selectedItem]
						: page == 1 ? RandomTables.entryTiles1[selectedItem]
						: page == 2 ? RandomTables.entryTiles2[selectedItem]
						: page == 3 ? RandomTables.entryTiles3[selectedItem]
						: page == 4 ? RandomTables.entryTiles4[selectedItem]
						: page == 5 ? RandomTables.entryTiles5[selectedItem]
						: page == 6 ? RandomTables.entryTiles6[selectedItem]
						: page == 7 ? RandomTables.entryTiles7[selectedItem]
						: page == 8 ? RandomTables.entryTiles8[selectedItem]
						: page == 9 ? RandomTables.entryTiles9[selectedItem]
						: page == 10 ? RandomTables.entryTiles10[selectedItem]
						: page == 11 ? RandomTables.entryTiles11[selectedItem] : null,
						22, 230);
				renderer.draw(graphics, assets.tilesBottom, page, selectedItem, 22, 230);
				renderer.draw(graphics, font,
						page == 0 ? ItemTable.entryDescriptions0[selectedItem]
						: page == 1 ? ItemTable.entryDescriptions1[selectedItem]
						: page == 2 ? ItemTable.entryDescriptions2[selectedItem]
						: page == 3 ? ItemTable.entryDescriptions3[selectedItem]
						: page == 4 ? ItemTable.entryDescriptions4[selectedItem]
						: page == 5 ? ItemTable.entryDescriptions5[selectedItem]
						: page == 6 ? ItemTable.entryDescriptions6[selectedItem]
						: page == 7 ? ItemTable.entryDescriptions7[selectedItem]
						: page == 8 ? ItemTable.entryDescriptions8[selectedItem]
						: page == 9 ? ItemTable.entryDescriptions9[selectedItem]
						: page == 10 ? ItemTable.entryDescriptions10[selectedItem]
						: page == 11 ? ItemTable.entryDescriptions11[selectedItem] : null,
						20, 260);
				graphics.setColor(16776960);
				// The highlight row is at 92 + (selectedItem + recordScroll) × 15: item 2 with
				// scroll 1 puts it at y 137.
				graphics.drawRect(20, 92 + (selectedItem + recordScroll) * 15, 200, 15);
				break;
			case 34:
				graphics.setColor(2591433);
				graphics.fillRect(0, 0, Screen.width, Screen.height);
				renderer.draw(graphics, assets.settingsTitle, 240 - assets.settingsTitle.getWidth() >> 1, 5);
				// Settings take musicOn, soundOn, hasVoice and voiceType together with the on and
				// off images.
				renderer.draw(graphics, assets.menuPositions, assets.menuImages, assets.settingsOn,
						assets.settingsOff, voiceType, musicOn, soundOn, hasVoice);
				renderer.draw(graphics, font, assets.softkeyImages, -1, 2, null, null, 0);
				break;
			case 35:
				graphics.setColor(2591433);
				graphics.fillRect(0, 0, Screen.width, Screen.height);
				renderer.draw(graphics, assets.frameImages[5], 18, 8, 12, 8, true);
				renderer.drawLayer(graphics, font, StageProgress.helpText, pageIndex, 16711295, 32, 20, true);
				renderer.draw(graphics, font, assets.softkeyImages, -1, 2, null, null, 0);
				break;
			case 37:
			case 41:
			case 51:
				// Loading scenes 37, 41 and 51 show one centred image.
				graphics.setColor(22865);
				graphics.fillRect(0, 0, Screen.width, Screen.height);
				graphics.drawImage(assets.loadingImage, Screen.width - assets.loadingImage.getWidth() >> 1,
						Screen.height >> 1, 0);
				break;
			case 44:
				graphics.setColor(0);
				graphics.fillRect(0, 0, Screen.width, Screen.height);
				// Return-to-menu prompt; its labels are yes, then no, the reverse of the exit
				// prompt, so the same softkey means the opposite.
				font.drawString("是否返回菜单？", 240 - font.charWidth() * 7 >> 1, 160, -1, graphics);
				renderer.draw(graphics, font, null, 1, 2, "是", "否", -1);
				break;
			case 45:
				graphics.setColor(2591433);
				graphics.fillRect(0, 0, Screen.width, Screen.height);
				renderer.draw(graphics, assets.frameImages[5], 20, 10, 11, 8, true);
				renderer.drawDetail(graphics, font, StageProgress.aboutText, pageIndex, 16711295, 32, 20, true);
				renderer.draw(graphics, font, assets.softkeyImages, -1, 2, null, null, 0);
				break;
			case 46:
				// Outfit list: 20 names in 3 columns 57 pixels apart and rows 20 pixels apart.
				graphics.setColor(2591433);
				graphics.fillRect(0, 0, Screen.width, Screen.height);
				renderer.draw(graphics, assets.frameImages[5], 18, 8, 8, 8, true);
				renderer.draw(graphics, assets.frameImages[5], 18, 216, 2, 8, true);
				font.drawString("套装", 107, 27, -666589, graphics);
				// 选中的套装名高亮显示
				for (int index = 0; index < 20; index++) {
					// The name at inputCursor uses a highlight colour: index 7 is column 1 of row
					// 2, at x 92, y 90.
					if (index == inputCursor) {
						font.drawString(ItemTable.outfitInfo[index + 1][0], 35 + 57 * (index % 3),
								50 + 20 * (index / 3), -5056450, graphics);
					} else {
						font.drawString(ItemTable.outfitInfo[index + 1][0], 35 + 57 * (index % 3),
								50 + 20 * (index / 3), -1, graphics);
					}
				}
				font.drawString("属性", 107, 236, -1, graphics);
				// Column 4 of the chosen outfit row is drawn as its attributes.
				font.drawString(ItemTable.outfitInfo[inputCursor + 1][4], 58, 256, -65536, graphics);
				renderer.draw(graphics, font, assets.softkeyImages, 1, 2, null, null, 0);
				break;
			case 48:
				graphics.setColor(0);
				graphics.fillRect(0, 0, Screen.width, Screen.height);
				// The about image scrolls vertically with offsetY2.
				graphics.drawImage(assets.aboutImage, 0, offsetY2, 0);
				break;
			case 49:
				graphics.setColor(0);
				graphics.fillRect(0, 0, Screen.width, Screen.height);
				// Pause scene, the one hideNotify switches to; the text is centred from its
				// length.
				font.drawString(ItemTable.pauseText, 240 - font.charWidth() * ItemTable.pauseText.length() >> 1, 160,
						-1, graphics);
				font.drawString(ItemTable.pauseHint, 5, 303, -1, graphics);
				break;
			case 50:
				graphics.setColor(0);
				graphics.fillRect(0, 0, Screen.width, Screen.height);
				// Centred for the 12 characters of the message.
				font.drawString("挑战成功，是否上传积分？", Screen.width - font.charWidth() * 12 >> 1, Screen.height >> 1,
						-1, graphics);
				renderer.draw(graphics, font, null, 1, 2, "是", "否", -1);
				break;
			case 52:
				graphics.setColor(0);
				graphics.fillRect(0, 0, Screen.width, Screen.height);
				font.drawString("挑战失败！", Screen.width - font.charWidth() * 5 >> 1, Screen.height >> 1, -1, graphics);
				font.drawString("挑战中心", 5, Screen.height - 5 - font.lineHeight(), -1, graphics);
				font.drawString("返回游戏", Screen.width - 5 - font.charWidth() * 4, Screen.height - 16, -1, graphics);
				break;
			case 54:
				// When the animation ends, it is released and state moves to loading scene 3 with
				// nextState 25.
				animation.draw(graphics);
				if (animation.isFinished()) {
					animation = null;
					nextState = 25;
					prevState = state;
					state = 3;
				}
				break;
		}
	}

	/**
	 * Writes the plot record as an int stage level, one boolean per stage flag, then stageIndex.
	 * loadPlot reads the same order, so the flag array must have the same length on both sides. A
	 * failure closes the store through closeAfterFailure.
	 */
	public void saveStage() {
		RecordStore recordStore = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		DataOutputStream dataOutputStream = null;
		try {
			recordStore = RecordStore.openRecordStore("plotData", true);
			byteArrayOutputStream = new ByteArrayOutputStream();
			dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			dataOutputStream.writeInt(StageProgress.stageLevel);
			for (int blockIndex = 0; blockIndex < StageProgress.stageFlags.length; blockIndex++) {
				dataOutputStream.writeBoolean(StageProgress.stageFlags[blockIndex]);
			}
			dataOutputStream.writeInt(stageIndex);
			// Record IDs start at 1, so an existing record 1 is overwritten and the store never
			// grows past one record.
			if (recordStore.getNumRecords() > 0) {
				recordStore.setRecord(1, byteArrayOutputStream.toByteArray(), 0,
						byteArrayOutputStream.toByteArray().length);
			} else {
				recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0,
						byteArrayOutputStream.toByteArray().length);
			}
			dataOutputStream.close();
			recordStore.closeRecordStore();
			System.out.println("plot数据保存成功");
		} catch (Exception exception) {
			System.out.println("保存失败");
			closeAfterFailure(recordStore);
		}
	}

	/**
	 * An empty store, or a record with no bytes, leaves StageProgress and stageIndex as they are.
	 * Values are assigned as they are read, so a short record keeps the fields read before the
	 * exception.
	 */
	public void loadPlot() {
		RecordStore recordStore = null;
		ByteArrayInputStream byteArrayInputStream = null;
		DataInputStream dataInputStream = null;
		try {
			recordStore = RecordStore.openRecordStore("plotData", true);
			if (recordStore.getNumRecords() > 0) {
				byte[] plotValue = recordStore.getRecord(1);
				if (plotValue.length == 0) {
					recordStore.closeRecordStore();
				} else {
					byteArrayInputStream = new ByteArrayInputStream(plotValue);
					dataInputStream = new DataInputStream(byteArrayInputStream);
					StageProgress.stageLevel = dataInputStream.readInt();
					for (int blockIndex = 0; blockIndex < StageProgress.stageFlags.length; blockIndex++) {
						StageProgress.stageFlags[blockIndex] = dataInputStream.readBoolean();
					}
					stageIndex = dataInputStream.readInt();
					dataInputStream.close();
					byteArrayInputStream = null;
					dataInputStream = null;
					recordStore.closeRecordStore();
				}
			} else {
				recordStore.closeRecordStore();
			}
			System.out.println("Plot数据读成功-----------------");
		} catch (Exception exception) {
			System.out.println("数据读出错-----------------" + exception);
		}
	}

	public void saveData() {
		RecordStore recordStore = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		DataOutputStream dataOutputStream = null;
		try {
			// The true flag creates the store on first use, so a first save adds the record
			// instead of failing.
			recordStore = RecordStore.openRecordStore("roleData", true);
			byteArrayOutputStream = new ByteArrayOutputStream();
			dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			// The layout is 76 ints, 304 bytes: scores[0], roleA, roleB, roleC and three slots.
			// Then come gridA, gridB, gridC interleaved for each of 21 indices, then six items.
			// loadRole must read in exactly this order.
			dataOutputStream.writeInt(scores[0]);
			dataOutputStream.writeInt(roleA);
			dataOutputStream.writeInt(roleB);
			dataOutputStream.writeInt(roleC);
			for (int blockIndex = 0; blockIndex < 3; blockIndex++) {
				dataOutputStream.writeInt(slots[blockIndex]);
			}
			for (int blockIndex = 0; blockIndex < 21; blockIndex++) {
				dataOutputStream.writeInt(gridA[blockIndex]);
				dataOutputStream.writeInt(gridB[blockIndex]);
				dataOutputStream.writeInt(gridC[blockIndex]);
			}
			for (int blockIndex = 0; blockIndex < 6; blockIndex++) {
				dataOutputStream.writeInt(items[blockIndex]);
			}
			// Replaces record 1 when the store already holds a record, otherwise adds it; either
			// way loadRole reads record 1.
			if (recordStore.getNumRecords() > 0) {
				recordStore.setRecord(1, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
			} else {
				recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0,
						byteArrayOutputStream.toByteArray().length);
			}
			dataOutputStream.close();
			byteArrayOutputStream = null;
			dataOutputStream = null;
			recordStore.closeRecordStore();
			System.out.println("数据保存成功");
		} catch (Exception exception) {
			System.out.println("保存失败");
			closeAfterFailure(recordStore);
		}
	}

	// 写入失败时关掉已经打开的记录库
	private static void closeAfterFailure(RecordStore recordStore) {
		if (recordStore != null) {
			try {
				recordStore.closeRecordStore();
			} catch (Exception closeException) {
				System.out.println("关闭失败" + closeException);
			}
		}
	}

	/**
	 * Fills the same fields saveData wrote; an empty store or a zero-length record keeps the
	 * values already in memory.
	 */
	public void loadRole() {
		RecordStore recordStore = null;
		ByteArrayInputStream byteArrayInputStream = null;
		DataInputStream dataInputStream = null;
		try {
			recordStore = RecordStore.openRecordStore("roleData", true);
			if (recordStore.getNumRecords() > 0) {
				byte[] roleValue = recordStore.getRecord(1);
				if (roleValue.length == 0) {
					recordStore.closeRecordStore();
				} else {
					byteArrayInputStream = new ByteArrayInputStream(roleValue);
					dataInputStream = new DataInputStream(byteArrayInputStream);
					// This mirrors saveData field for field. A shorter record throws partway and
					// keeps whatever was read before the end.
					scores[0] = dataInputStream.readInt();
					roleA = dataInputStream.readInt();
					roleB = dataInputStream.readInt();
					roleC = dataInputStream.readInt();
					for (int blockIndex = 0; blockIndex < 3; blockIndex++) {
						slots[blockIndex] = dataInputStream.readInt();
					}
					for (int blockIndex = 0; blockIndex < 21; blockIndex++) {
						gridA[blockIndex] = dataInputStream.readInt();
						gridB[blockIndex] = dataInputStream.readInt();
						gridC[blockIndex] = dataInputStream.readInt();
					}
					for (int blockIndex = 0; blockIndex < 6; blockIndex++) {
						items[blockIndex] = dataInputStream.readInt();
					}
					dataInputStream.close();
					byteArrayInputStream = null;
					dataInputStream = null;
					recordStore.closeRecordStore();
				}
			} else {
				recordStore.closeRecordStore();
			}
			System.out.println("数据读成功-----------------");
		} catch (Exception exception) {
			System.out.println("数据读出错-----------------" + exception);
		}
	}

	/**
	 * The registration record is 9 bytes: playCount as an int, freePlay as one boolean byte, then
	 * activationStep as an int.
	 */
	public void savePlayCount() {
		RecordStore recordStore = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		DataOutputStream dataOutputStream = null;
		try {
			recordStore = RecordStore.openRecordStore("regData", true);
			byteArrayOutputStream = new ByteArrayOutputStream();
			dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			dataOutputStream.writeInt(playCount);
			dataOutputStream.writeBoolean(freePlay);
			dataOutputStream.writeInt(activationStep);
			if (recordStore.getNumRecords() > 0) {
				recordStore.setRecord(1, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
			} else {
				recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0,
						byteArrayOutputStream.toByteArray().length);
			}
			dataOutputStream.close();
			byteArrayOutputStream = null;
			dataOutputStream = null;
			recordStore.closeRecordStore();
			System.out.println("数据保存成功");
		} catch (Exception exception) {
			System.out.println("保存失败");
		}
	}

	/**
	 * Without a record, playCount, freePlay and activationStep keep their values; with one, they
	 * are read in the order savePlayCount writes.
	 */
	public void loadRegistry() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("regData", true);
			if (recordStore.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
				playCount = in.readInt();
				freePlay = in.readBoolean();
				activationStep = in.readInt();
				in.close();
			}
			recordStore.closeRecordStore();
		} catch (Exception exception) {
			System.out.println("注册数据读出错" + exception);
		}
	}

	// 注册状态只来自已保存的注册记录
	public boolean isRegistered() {
		// Storage is read again on every call, so an in-memory freePlay is replaced whenever a
		// record exists.
		loadRegistry();
		return freePlay;
	}

	/**
	 * Each booth owns the four results booth × 4 to booth × 4 + 3, with baseValue fixed at 0.
	 * winType -1 gives the last one: booth 2 gives 11. Otherwise the seat distance (winType -
	 * booth) mod 4, minus 1, is the offset: booth 2 with winType 0 gives distance 2 and result 9,
	 * and booth 1 with winType 3 gives 5.
	 */
	public int calcWinResult(int booth, int winType) {
		int baseValue = 0;
		int result = 0;
		if (winType == -1) {
			result = baseValue + booth * 4 + 3;
		} else {
			int diff = winType - booth;
			if (diff < 0) {
				diff += 4;
			}
			result = baseValue + booth * 4 + diff - 1;
		}
		return result;
	}
}
