/*
 * Turns the key bits in KeyState.pressed into moves of a screen state machine for a four-seat
 * mahjong game. handleState switches on the static GameScreen.state and changes the shared
 * GameScreen, its MahjongTable, and the static StageProgress and RandomTables data. It changes
 * screens by writing nextState, prevState and state. Most transitions copy the screen being left
 * into prevState before they overwrite state, and several screens later branch on prevState to
 * pick where Back leads. Screens that need loading are entered through state 3, with the real
 * destination held in nextState. The helpers below route animation and position calls to the four
 * side panels, grant lottery rewards, charge for items and hand a link to the platform.
 */
import javax.microedition.lcdui.Image;

public class StateController {
	// ==================================================================================================
	// 属性
	// ==================================================================================================
	GameScreen game;

	// ==================================================================================================
	// 构造方法
	// ==================================================================================================
	public StateController(GameScreen game) {
		// Holds the one GameScreen that every handler reads and writes; this class keeps no state
		// of its own beyond it.
		this.game = game;
	}

	// ==================================================================================================
	// 功能方法
	// ==================================================================================================
	// 按当前状态处理按键：0x8000 确定，0x10000 返回，0x404 上，0x900 下，0x1010 左，0x2040 右，0x4020 中间键
	public void handleState() {
		// Each case handles one screen. Within a case the key tests form an else-if chain, so when
		// several keys are set in one frame only the first matching mask acts. The mask 0xc020 is
		// 0x8000 | 0x4020, so it accepts either confirm or the middle key.
		switch (GameScreen.state) {
		// Both keys load the same slot-machine animation and go to state 54 with the start screen;
		// they differ only in the audio flags. Sound turns on with confirm only when hasVoice is
		// set.
		case 2: {
			if ((KeyState.pressed & 0x8000) != 0) {
				game.musicOn = true;
				if (game.hasVoice) {
					game.soundOn = true;
				}
				game.animation = new SpriteAnimation(game);
				game.animation.load(2, "/QT1.png", "/LHJ.png", null, null, null, null, null, null, null, null,
						"/data/lhj.ani", 0, 15, true, 32, 56);
				GameScreen.state = 54;
				game.view.loadStartScreen();
			}
			else if ((KeyState.pressed & 0x10000) != 0) {
				game.musicOn = false;
				game.soundOn = false;
				game.animation = new SpriteAnimation(game);
				game.animation.load(2, "/QT1.png", "/LHJ.png", null, null, null, null, null, null, null, null,
						"/data/lhj.ani", 0, 15, true, 32, 56);
				GameScreen.state = 54;
				game.view.loadStartScreen();
			}
		}
			break;
		case 4: {
			if ((KeyState.pressed & 0x404) != 0) {
				// menuIndex wraps over 0..8. For example, up at 0 gives 8 and down at 8 gives 0.
				game.menuIndex = game.menuIndex <= 0 ? 8 : --game.menuIndex;
			}
			else if ((KeyState.pressed & 0x900) != 0) {
				game.menuIndex = game.menuIndex >= 8 ? 0 : ++game.menuIndex;
			}
			else if ((KeyState.pressed & 0xc020) != 0) {
				// The game-mode entries 0–2 call prepareLoading, then enter state 3 with the
				// target in nextState. Entry 0 sets bonusMode, which state 18 checks before it
				// draws a win-streak reward, while entry 1 clears both mode flags. isReady
				// currently returns true, so these guards always pass.
				switch (game.menuIndex) {
				case 0: {
					if (isReady()) {
						game.survivalMode = false;
						game.bonusMode = true;
						game.view.prepareLoading();
						GameScreen.nextState = 24;
						GameScreen.prevState = GameScreen.state;
						GameScreen.state = 3;
					}
				}
					break;
				case 1: {
					if (isReady()) {
						game.bonusMode = false;
						game.survivalMode = false;
						game.view.prepareLoading();
						GameScreen.nextState = 23;
						GameScreen.prevState = GameScreen.state;
						GameScreen.state = 3;
					}
				}
					break;
				case 2: {
					if (isReady()) {
						game.view.prepareLoading();
						GameScreen.nextState = 26;
						GameScreen.prevState = GameScreen.state;
						GameScreen.state = 3;
					}
				}
					break;
				// The equip screen is reached through loading state 3, unlike records, sound and
				// help below, which set state straight to their target.
				case 3: {
					game.view.prepareLoading();
					GameScreen.nextState = 20;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 3;
				}
					break;
				// Records, sound settings and help open in place: nextState and state both become
				// the target, and prevState keeps 4 so each screen's Back can tell it came from
				// the main menu.
				case 4: {
					game.view.loadRecords();
					GameScreen.nextState = 33;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 33;
				}
					break;
				case 5: {
					// 启动浏览器,进入官方论坛
					openUrl("http://portal.example/forum");
				}
					break;
				case 6: {
					game.view.loadSoundSettings();
					GameScreen.nextState = 34;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 34;
				}
					break;
				// prevState is written as the literal 4 here; since this runs only in state 4,
				// that is the same value the other entries copy.
				case 7: {
					game.view.loadHelp();
					GameScreen.nextState = 35;
					GameScreen.prevState = 4;
					GameScreen.state = 35;
				}
					break;
				// State 10 is the exit prompt: its confirm returns to prevState (4), and its Back
				// leads on to the exit screen 48.
				case 8: {
					GameScreen.nextState = 10;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 10;
				}
					break;
				}
			}
		}
			break;
		case 7: {
			// The cursor wraps within 14 - handSize(player) through 13. The turn check and the
			// effect check return early, so input during an opponent's turn or a running action
			// effect is dropped.
			if ((KeyState.pressed & 0x1010) != 0) {
				if (game.table.current != game.table.player) {
					return;
				}
				if (!game.actionEffect.isFinished())
					return;
				game.table.cursor = game.table.cursor <= (14 - game.table.player.hand
						.handSize(game.table.player)) ? 13 : --game.table.cursor;
			}
			else if ((KeyState.pressed & 0x2040) != 0) {
				if (game.table.current != game.table.player) {
					return;
				}
				if (!game.actionEffect.isFinished())
					return;
				game.table.cursor = game.table.cursor >= 13 ? 14 - game.table.player.hand
						.handSize(game.table.player) : ++game.table.cursor;
			}
			else if ((KeyState.pressed & 0x4020) != 0) {
				// The middle key checks three conditions in order: the action effect must have
				// finished, the current hand must not be locked, and it must be the player's turn.
				// Failing any of them drops the key for this frame.
				if (!game.actionEffect.isFinished())
					return;
				if (game.table.current.hand.locked) {
					return;
				}
				if (game.table.current != game.table.player) {
					return;
				}
				// effectFlags is indexed by seatIndex() in state 17, so index 0 here matches the
				// player's seat. Index 4 is raised after the discard on every discard path in this
				// class.
				game.assets.effectFlags[0] = true;
				// One tile leaves the hand at the cursor. The cursor then returns to 13, the
				// position every claim and discard path resets to, and turnPhase 0 with state 12
				// passes control to the table's turn handling.
				game.table.discard(game.table.current, game.table.cursor, 1);
				game.table.cursor = 13;
				System.out.println("玩家打牌~游戏思考--人");
				game.assets.effectFlags[4] = true;
				game.table.turnPhase = 0;
				GameScreen.nextState = 12;
				GameScreen.prevState = GameScreen.state;
				GameScreen.state = 12;
			}
			else if ((KeyState.pressed & 0x8000) != 0) {
				if (game.table.current != game.table.player) {
					return;
				}
				if (!game.actionEffect.isFinished())
					return;
				game.view.loadGameMenu();
				GameScreen.nextState = 8;
				GameScreen.prevState = GameScreen.state;
				GameScreen.state = 8;
			}
			else if ((KeyState.pressed & 0x10000) != 0) {
				// The item menu opens only on the player's turn and only while playerActed is
				// false. Chi, pong, gang and the listening discard set playerActed to true, so
				// after a claim this key does nothing. shopIcons is replaced by a new array of 8
				// images that loadItemMenu fills.
				if (game.table.current == game.table.player && !game.table.playerActed) {
					game.table.cursor = 13;
					game.assets.shopIcons = new Image[8];
					game.view.loadItemMenu(game.assets.shopIcons);
					GameScreen.nextState = 22;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 22;
				}
			}
		}
			break;
		case 8: {
			if ((KeyState.pressed & 0x404) != 0) {
				// table.menuIndex is the in-game menu cursor, separate from game.menuIndex, and
				// wraps over 0..5.
				game.table.menuIndex = game.table.menuIndex <= 0 ? 5 : --game.table.menuIndex;
			}
			else if ((KeyState.pressed & 0x900) != 0) {
				game.table.menuIndex = game.table.menuIndex >= 5 ? 0 : ++game.table.menuIndex;
			}
			else if ((KeyState.pressed & 0xc020) != 0) {
				switch (game.table.menuIndex) {
				// Equip from the game menu resets and moves panel A, then fills three 21-image
				// arrays from gridA, gridB and gridC. prevState becomes 8, which state 20 uses
				// both to aim new outfit images at sidePanelA and to choose its Back route.
				case 0: {
					setSlotFlag(0, 0, 0, true);
					setSlot(0, 140, 60);
					game.assets.outfitPartsA = new Image[21];
					game.assets.outfitPartsB = new Image[21];
					game.assets.outfitPartsC = new Image[21];
					game.view.loadEquipImages(game.assets.outfitPartsA, game.gridA, "armet");
					game.view.loadEquipImages(game.assets.outfitPartsB, game.gridB, "armour");
					game.view.loadEquipImages(game.assets.outfitPartsC, game.gridC, "accessories");
					game.view.openEquip();
					GameScreen.nextState = 20;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 20;
				}
					break;
				case 1: {
					game.view.loadRecords();
					GameScreen.nextState = 33;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 33;
				}
					break;
				case 2: {
					game.view.loadSoundSettings();
					GameScreen.nextState = 34;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 34;
				}
					break;
				case 3: {
					game.view.loadHelp();
					GameScreen.nextState = 35;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 35;
				}
					break;
				// Entry 4 resumes play by closing the menu. Entry 5 opens the quit confirmation
				// 44, whose Back returns to prevState, that is, to this menu.
				case 4: {
					game.view.closeGameMenu();
					GameScreen.nextState = 7;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 7;
				}
					break;
				case 5: {
					GameScreen.nextState = 44;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 44;
				}
					break;
				}
			}
			else if ((KeyState.pressed & 0x10000) != 0) {
				// Back resumes like entry 4, but also resets turnPhase to 0 and drawPhase to 5
				// before returning to state 7.
				game.view.closeGameMenu();
				game.table.turnPhase = 0;
				game.table.drawPhase = 5;
				GameScreen.nextState = 7;
				GameScreen.prevState = GameScreen.state;
				GameScreen.state = 7;
			}
		}
			break;
		case 9:
		case 19: {
			if ((KeyState.pressed & 0x404) != 0) {
				// resultScroll stays within -7..0. Up moves it toward 0 and down toward -7, so -7
				// becomes -6 on up, and 0 stays 0.
				game.table.resultScroll = game.table.resultScroll >= 0 ? 0 : ++game.table.resultScroll;
			}
			else if ((KeyState.pressed & 0x900) != 0) {
				game.table.resultScroll = game.table.resultScroll <= -7 ? -7 : --game.table.resultScroll;
			}
			else if ((KeyState.pressed & 0x1010) != 0) {
				// Left and right pick result page 0 or 1 directly instead of stepping.
				game.table.resultPage = 0;
			}
			else if ((KeyState.pressed & 0x2040) != 0) {
				game.table.resultPage = 1;
			}
			else if ((KeyState.pressed & 0x8000) != 0) {
				if (isReady()) {
					game.view.clearResult();
					// In stage mode a result has three outcomes: the player at or below zero loses
					// the stage, all three opponents above zero means another hand, and otherwise
					// at least one opponent has reached zero and the stage is cleared.
					if (StageProgress.stageMode) {
						// 关卡模式
						if (game.scores[0] <= 0) {
							// Stage level k uses flags 3k-1 and 3k; level 2, for example, uses
							// flags 5 and 6. On a loss both are cleared, so the stage screen
							// treats the stage as neither in progress nor cleared. Levels outside
							// 1..5 change no flags.
							switch (StageProgress.stageLevel) {
							case 1:
								StageProgress.stageFlags[2] = false;
								StageProgress.stageFlags[3] = false;
								break;
							case 2:
								StageProgress.stageFlags[5] = false;
								StageProgress.stageFlags[6] = false;
								break;
							case 3:
								StageProgress.stageFlags[8] = false;
								StageProgress.stageFlags[9] = false;
								break;
							case 4:
								StageProgress.stageFlags[11] = false;
								StageProgress.stageFlags[12] = false;
								break;
							case 5:
								StageProgress.stageFlags[14] = false;
								StageProgress.stageFlags[15] = false;
								break;
							}

							// The player's score is refilled to 250 before returning through
							// loading state 3 to the stage screen 24.
							game.scores[0] = 250;
							GameScreen.nextState = 24;
							GameScreen.prevState = GameScreen.state;
							GameScreen.state = 3;
							return;
						}
						// While all three opponents still have points, a new table is built from
						// the current opponents' decks, so the same opponents continue. The hand
						// adds to playCount unless freePlay is set.
						if (game.scores[1] > 0 && game.scores[2] > 0 && game.scores[3] > 0) {
							// 继续游戏
							int[] c = game.table.opponent1.profile.deck;
							int[] d = game.table.opponent2.profile.deck;
							int[] e = game.table.opponent3.profile.deck;
							game.table = new MahjongTable(game, c, d, e);
							game.view.reloadTable();
							game.view.reloadHands();
							// 记录游戏次数
							if (!game.freePlay) {
								game.playCount++;
								game.savePlayCount();
							}
							GameScreen.nextState = 28;
							GameScreen.prevState = GameScreen.state;
							GameScreen.state = 28;
							return;
						}
						// Reached when the player is above zero and at least one opponent is at or
						// below zero. The level's flag 3k-1 is cleared and flag 3k set, and
						// StageProgress.cleared then blocks left and right on the stage screen
						// until Back resets it.
						switch (StageProgress.stageLevel) {
						case 1:
							StageProgress.stageFlags[2] = false;
							StageProgress.stageFlags[3] = true;
							break;
						case 2:
							StageProgress.stageFlags[5] = false;
							StageProgress.stageFlags[6] = true;
							break;
						case 3:
							StageProgress.stageFlags[8] = false;
							StageProgress.stageFlags[9] = true;
							break;
						case 4:
							StageProgress.stageFlags[11] = false;
							StageProgress.stageFlags[12] = true;
							break;
						case 5:
							StageProgress.stageFlags[14] = false;
							StageProgress.stageFlags[15] = true;
							break;
						}
						// 通关成功
						StageProgress.cleared = true;
						game.saveStage();

						GameScreen.nextState = 24;
						GameScreen.prevState = GameScreen.state;
						GameScreen.state = 3;
						return;
					}

					// In survival, the first seat found at or below zero ends the run. The
					// player's score is refilled if it is the one emptied, the streak, round
					// number, round wind and dealer seat are reset, messages 1 and 2 are blanked,
					// and loading leads to state 36. If no seat is empty, control falls through to
					// the new-hand code below.
					if (game.survivalMode) {
						for (int i = 0; i < game.scores.length; i++) {
							if (game.scores[i] <= 0) {
								if (game.scores[0] <= 0) {
									game.scores[0] = 250;
								}
								// 进入结算
								game.view.prepareLoading();
								game.winStreak = 0;
								game.bonusMode = true;
								game.survivalMode = true;
								game.showTips = false;
								GameScreen.roundNumber = 1;
								GameScreen.roundWind = 0;
								GameScreen.dealerSeat = 0;
								game.messages[1] = "";
								game.messages[2] = "";
								GameScreen.nextState = 36;
								GameScreen.prevState = GameScreen.state;
								GameScreen.state = 3;
								return;
							}
						}
					}
					else {
						// returnToSelect is raised in state 18 when any seat reaches zero outside
						// stage mode. It is cleared here so that it sends the player back to
						// opponent selection only once.
						if (game.returnToSelect) {
							game.view.prepareLoading();
							game.returnToSelect = false;
							GameScreen.nextState = 23;
							GameScreen.prevState = GameScreen.state;
							GameScreen.state = 3;
							return;
						}
						// A challenge ends once challengeRound reaches 5; state 18 adds one per
						// settled win. Success needs a score strictly above challengeTarget, so a
						// target of 1000 and a score of 1000 leads to the failure state 43.
						if (game.challengeMode) {
							if (game.challengeRound >= 5) {
								if (game.scores[0] > game.challengeTarget) {
									System.out.println("挑战成功");
									GameScreen.nextState = 50;
									GameScreen.prevState = GameScreen.state;
									GameScreen.state = 50;
									return;
								}
								System.out.println("挑战失败");
								GameScreen.nextState = 43;
								GameScreen.state = 43;
								return;
							}
						}
					}
					// This is the shared continue path: a new table with the same three opponent
					// decks, both views reloaded, and the hand-display state 28 entered directly,
					// without loading.
					int[] c = game.table.opponent1.profile.deck;
					int[] d = game.table.opponent2.profile.deck;
					int[] e = game.table.opponent3.profile.deck;
					game.table = new MahjongTable(game, c, d, e);
					game.view.reloadTable();
					game.view.reloadHands();
					GameScreen.nextState = 28;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 28;
				}
			}
			else if ((KeyState.pressed & 0x10000) != 0) {
				// Back repeats the stage-mode outcome of confirm but never starts another hand. A
				// loss resets the stage, an emptied opponent clears it, and with everyone still
				// above zero only the save below runs.
				if (StageProgress.stageMode) {
					// 关卡模式
					if (game.scores[0] <= 0) {
						switch (StageProgress.stageLevel) {
						case 1:
							StageProgress.stageFlags[2] = false;
							StageProgress.stageFlags[3] = false;
							break;
						case 2:
							StageProgress.stageFlags[5] = false;
							StageProgress.stageFlags[6] = false;
							break;
						case 3:
							StageProgress.stageFlags[8] = false;
							StageProgress.stageFlags[9] = false;
							break;
						case 4:
							StageProgress.stageFlags[11] = false;
							StageProgress.stageFlags[12] = false;
							break;
						case 5:
							StageProgress.stageFlags[14] = false;
							StageProgress.stageFlags[15] = false;
							break;
						}

						game.scores[0] = 250;
						GameScreen.nextState = 24;
						GameScreen.prevState = GameScreen.state;
						GameScreen.state = 3;
					}
					else if (game.scores[1] <= 0 || game.scores[2] <= 0
							|| game.scores[3] <= 0) {
						switch (StageProgress.stageLevel) {
						case 1:
							StageProgress.stageFlags[2] = false;
							StageProgress.stageFlags[3] = true;
							break;
						case 2:
							StageProgress.stageFlags[5] = false;
							StageProgress.stageFlags[6] = true;
							break;
						case 3:
							StageProgress.stageFlags[8] = false;
							StageProgress.stageFlags[9] = true;
							break;
						case 4:
							StageProgress.stageFlags[11] = false;
							StageProgress.stageFlags[12] = true;
							break;
						case 5:
							StageProgress.stageFlags[14] = false;
							StageProgress.stageFlags[15] = true;
							break;
						}
						// 通关成功
						StageProgress.cleared = true;
						game.saveStage();

						GameScreen.nextState = 24;
						GameScreen.prevState = GameScreen.state;
						GameScreen.state = 3;
					}
				}
				else if (game.survivalMode) {
					GameScreen.nextState = 36;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 3;
				}
				else if (game.challengeMode) {
					System.out.println("my:" + game.scores[0] + "   "
							+ game.challengeTarget);
					// A successful challenge needs both a score above target and at least 5
					// rounds. Any other Back stops the audio and goes to state 47, with nextState
					// left unchanged.
					if (game.scores[0] > game.challengeTarget
							&& game.challengeRound >= 5) {
						System.out.println("挑战成功");
						GameScreen.nextState = 50;
						GameScreen.prevState = GameScreen.state;
						GameScreen.state = 50;
					}
					else {
						game.audio.stop();
						GameScreen.prevState = GameScreen.state;
						GameScreen.state = 47;
					}
				}
				else {
					game.view.prepareLoading();
					game.returnToSelect = false;
					GameScreen.nextState = 23;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 3;
				}
				// Every Back path in this state ends by saving, including the stage-mode case
				// where nothing else changed.
				game.saveData();
			}
		}
			break;
		case 10: {
			if ((KeyState.pressed & 0x8000) != 0) {
				// Confirm cancels the exit prompt by restoring prevState, without touching
				// nextState.
				GameScreen.state = GameScreen.prevState;
			}
			else if ((KeyState.pressed & 0x10000) != 0) {
				// pageIndex starts at 1, the lowest page that the exit screen's left and right
				// keys cycle through.
				game.pageIndex = 1;
				game.view.loadExitScreen();
				GameScreen.nextState = 48;
				GameScreen.prevState = GameScreen.state;
				GameScreen.state = 48;
			}
		}
			break;
		case 13: {
			// Both the action effect and the cursor panel must finish before any key in the claim
			// menu is handled, so a claim cannot be chosen mid-animation.
			if (!game.actionEffect.isFinished() || !game.cursorPanel.isFinished())
				return;
			if ((KeyState.pressed & 0x1010) != 0) {
				// actionCount over the boolean flags from availableActions gives the number of
				// visible options. actionIndex wraps over 0..count-1, so with 3 options, right at
				// 2 gives 0.
				int count = game.table.actionCount(game.table.availableActions());
				game.table.actionIndex = game.table.actionIndex <= 0 ? count - 1
						: --game.table.actionIndex;
			}
			else if ((KeyState.pressed & 0x2040) != 0) {
				int count = game.table.actionCount(game.table.availableActions());
				game.table.actionIndex = game.table.actionIndex >= count - 1 ? 0
						: ++game.table.actionIndex;
			}
			else if ((KeyState.pressed & 0x4020) != 0) {
				// The lookup has two levels: actionSlots maps the visible index to a slot, and
				// actionTypes maps that slot to a type code 0–5. The printed labels name the
				// codes: chi, pong, kong, ready, win and pass.
				switch (game.table.actionTypes(game.table.availableActions())[game.table
						.actionSlots(game.table.availableActions())[game.table.actionIndex]]) {
				case 0: {
					System.out.println("吃---------------");
					// playerActed records whether the claiming seat is the player, which gates the
					// item menu in state 7.
					if (game.table.current == game.table.player) {
						game.table.playerActed = true;
					}
					else
						game.table.playerActed = false;
					GameScreen.nextState = 14;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 14;
				}
					break;
				case 1: {
					System.out.println("碰---------------");
					if (game.table.current == game.table.player) {
						game.table.playerActed = true;
					}
					else
						game.table.playerActed = false;
					GameScreen.nextState = 15;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 15;
				}
					break;
				case 2: {
					// For a kong with no recorded discarder, the seat before the current one is
					// recorded as discarder. The exposed-kong branch of state 16 reads its tile
					// from lastDiscarder.
					if (game.table.lastDiscarder() == null) {
						game.table.setLastDiscarder(game.table
								.previousSeat(game.table.current));
					}
					System.out.println("杠---------------");
					GameScreen.nextState = 16;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 16;
				}
					break;
				case 3: {
					System.out.println("听---------------");
					// Declaring ready marks the hand as listening, then sets listenIndex to the
					// last position of the listenTiles result. Sorting that array keeps its
					// length, so after the sort the cursor takes the last element, which is used
					// as a hand position.
					game.actionEffect.play(3, -1, true);
					setSlotFlag(0, 2, -1, true);// 关闭选中菜单效果
					game.table.current.hand.setListening(true);
					int[] tempTing = game.table.listenTiles(
							game.table.listenSource(), game.table.current);
					game.table.listenIndex = tempTing.length - 1;
					TileSorter.sort(tempTing, 1);
					game.table.cursor = tempTing[game.table.listenIndex];
					// These four positions put slot 0 lowest, slot 1 rightmost, slot 2 highest and
					// slot 3 leftmost. Every claim path below restores this same layout.
					setSlot(0, 100, 200);
					setSlot(1, 170, 120);
					setSlot(2, 100, 40);
					setSlot(3, 30, 120);
					GameScreen.nextState = 17;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 17;
				}
					break;
				case 4: {
					// m stays -1 for a self-drawn win and otherwise becomes the discarder's seat
					// index. It is then passed as the second argument of calcWinResult.
					int m = -1;
					game.actionEffect.play(4, 14, true);// 胡的效果
					setSlotFlag(0, 2, 0, true);// 关闭选中菜单效果
					// On a self-draw, panels 1–3 all play type 1. On a discard win, the seats that
					// neither won (seat 0) nor discarded play type 0, and the discarder's panel
					// plays type 1.
					if (game.table.player.hand.selfDrawn) {
						setSlotFlag(1, 1, 0, true);
						setSlotFlag(2, 1, 0, true);
						setSlotFlag(3, 1, 0, true);

						game.table.player.hand.winTiles = game.table
								.winningTiles();
					}
					else {
						for (int i = 0; i < 4; i++) {
							if (i == 0
									|| i == game.table.lastDiscarder().hand.seatIndex())
								continue;
							setSlotFlag(i, 0, 0, true);
						}
						m = game.table.lastDiscarder().hand.seatIndex();
						setSlotFlag(game.table.lastDiscarder().hand.seatIndex(), 1, 0, true);

						System.out.println("吃胡------------玩家--------------");
					}

					game.winResult = game.calcWinResult(0, m);

					// For a discard win, the discarded tile is written into hand slot 13 and
					// becomes winTile, so scanTiles sees the completed hand. For a self-draw,
					// whatever is already in slot 13 is taken as the winning tile.
					if (!game.table.current.hand.selfDrawn) {
						game.table.current.hand.tiles[13] = game.table
								.lastDiscarder().hand.lastDiscard;
						game.table.current.hand.winTile = game.table
								.lastDiscarder().hand.lastDiscard;
					}
					else {
						game.table.current.hand.winTile = game.table.current.hand.tiles[13];
					}
					game.table.current.hand.winType = game.table.scanTiles(
							game.table.current.hand.tiles, game.table.current.hand.melds);

					setSlot(0, 100, 200);
					setSlot(1, 170, 120);
					setSlot(2, 100, 40);
					setSlot(3, 30, 120);

					// The sound path is built as "/", then soundKey, then "/hu.wav", and is played
					// only when soundOn is set.
					if (game.soundOn)
						game.audio.playSound(new StringBuffer().append("/")
								.append(game.soundKey).append("/hu.wav")
								.toString());
					GameScreen.nextState = 18;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 18;
				}
					break;
				// Passing with neither win nor ready available: if pong or kong was possible,
				// turnPhase becomes 12 when current is the seat before turnIndex and 8 otherwise.
				// If only chi was possible, it becomes 12. Either way the turn moves to
				// seatAfter(turnIndex), with firstSeat as the fallback for null. When none of chi,
				// pong or kong is flagged, the break leaves the screen unchanged.
				case 5: {
					// 放弃
					if (!game.table.availableActions()[4]
							&& !game.table.availableActions()[3]) {
						if (!game.table.availableActions()[4]
								&& (game.table.availableActions()[1] || game.table.availableActions()[2])) {
							if (game.table.current == game.table.seatBefore(game.table.turnIndex)) {
								game.table.turnPhase = 12;
								System.out.println("直接摸牌00000000000");
							}
							else {
								game.table.turnPhase = 8;
								System.out.println("判断下家是否吃牌1111111~~~");
							}
							game.table.current = game.table
									.seatAfter(game.table.turnIndex);
							System.out.println("返回当前对象======" + game.table.current.hand);
							if (game.table.current == null) {
								game.table.current = game.table.firstSeat();// 补刷下个对象
							}
							game.table.refresh(true);
							GameScreen.nextState = 12;
							GameScreen.prevState = GameScreen.state;
							GameScreen.state = 12;
							return;
						}
						if (!game.table.availableActions()[4]
								&& !game.table.availableActions()[1]
								&& !game.table.availableActions()[2]
								&& game.table.availableActions()[0]) {
							game.table.turnPhase = 12;
							game.table.current = game.table
									.seatAfter(game.table.turnIndex);
							if (game.table.current == null) {
								game.table.current = game.table.firstSeat();// 补刷下个对象
							}
							game.table.refresh(true);
							GameScreen.nextState = 12;
							GameScreen.prevState = GameScreen.state;
							GameScreen.state = 12;
							return;
						}
						break;
					}
					// With win or ready available, passing depends on which screen opened this
					// menu. From 7, the player's own turn resumes with drawPhase 5. From 12, all
					// claims are passed for the current seat and play continues in state 12.
					if (GameScreen.prevState == 7) {
						game.table.turnPhase = 0;
						game.table.drawPhase = 5;
						game.table.refresh(true);
						GameScreen.nextState = 7;
						GameScreen.prevState = GameScreen.state;
						GameScreen.state = 7;
					}
					else if (GameScreen.prevState == 12) {
						game.table.turnPhase = 0;
						game.table.passActions(false, false, false, game.table.current);

						System.out.println("出牌对象下手家优先，只要存在胡牌可能，放弃则放弃所有可能,直接轮换到下个对像打牌");
						System.out.println("后弃后对象====" + game.table.current.hand
								+ " 放弃后记录上次出牌对象===" + game.table.lastDiscarder().hand);
						// Once the claim check has come back around to the seat that discarded,
						// turnPhase 12 is set and play moves on to the seat after turnIndex.
						if (game.table.current == game.table.lastDiscarder()) {
							game.table.turnPhase = 12;
							System.out.println("三家全判断完成");
							game.table.current = game.table
									.seatAfter(game.table.turnIndex);// 轮换到下个对象
						}
						if (game.table.current == null) {
							game.table.current = game.table.firstSeat();// 补刷下个对象
						}

						game.table.refresh(true);
						GameScreen.nextState = 12;
						GameScreen.prevState = GameScreen.state;
						GameScreen.state = 12;
					}
					return;
				}
				// Any type code outside 0–5 is only logged and leaves the state unchanged.
				default:
					System.out.println("负一为空---------------");
					break;
				}
			}
		}
			break;
		case 14: {
			if (game.table.current != game.table.player) {
				return;
			}
			if ((KeyState.pressed & 0x1010) != 0) {
				// chiIndex is clamped rather than wrapped: it stays within 0..chiCount()-1, so
				// with 2 options, right at index 1 stays at 1.
				game.table.chiIndex = game.table.chiIndex <= 0 ? 0
						: --game.table.chiIndex;
			}
			else if ((KeyState.pressed & 0x2040) != 0) {
				game.table.chiIndex = game.table.chiIndex >= game.table
						.chiCount() - 1 ? game.table
						.chiCount() - 1 : ++game.table.chiIndex;
			}
			else if ((KeyState.pressed & 0x4020) != 0) {
				// chiTile turns the chosen index into a tile choice m. chi takes its claimed tile
				// from the lastDiscard of the seat before current, and its return value is stored
				// back into chiIndex.
				int m = game.table.chiTile(game.table.chiIndex,
						game.table.chiOptions());// 可吃牌选择索引
				game.table.chiIndex = game.table.chi(game.table.current,
						game.table.previousSeat(game.table.current).hand.lastDiscard, m);

				// 吃牌后需要打出一张，索引为13号
				game.table.cursor = 13;
				// After chi, pending claims are cleared and turnPhase 0 with drawPhase 5 is set,
				// the same values pong uses. Kong sets drawPhase 0 instead.
				game.table.clearActions(false, false, false);
				game.table.turnPhase = 0;
				game.table.drawPhase = 5;
				game.turnPanelB.play(game.table.current.hand.seatIndex(), 0, true);
				game.actionEffect.play(0, -1, true);
				setSlotFlag(0, 2, -1, true);// 关闭选中菜单效果
				setSlot(0, 100, 200);
				setSlot(1, 170, 120);
				setSlot(2, 100, 40);
				setSlot(3, 30, 120);
				// This case returns earlier unless current is the player, so this branch always
				// sets playerActed to true.
				if (game.table.current == game.table.player) {
					game.table.playerActed = true;
				}
				else
					game.table.playerActed = false;
				GameScreen.nextState = 7;
				GameScreen.prevState = GameScreen.state;
				GameScreen.state = 7;
			}
		}
			break;
		case 15: // 碰
		{
			// Pong runs on the first call made in state 15, with no key test, and claims the
			// lastDiscard of lastDiscarder. Unlike chi and kong, it sends the panel flag to the
			// claiming seat's own panel rather than to slot 0.
			game.table.pong(game.table.current,
					game.table.lastDiscarder().hand.lastDiscard);

			game.table.cursor = 13;

			game.table.turnPhase = 0;
			game.table.drawPhase = 5;

			game.turnPanelB.play(game.table.current.hand.seatIndex(), 0, true);
			game.actionEffect.play(1, -1, true);
			setSlotFlag(game.table.current.hand.seatIndex(), 2, -1,
					true);// 关闭选中菜单效果

			setSlot(0, 100, 200);
			setSlot(1, 170, 120);
			setSlot(2, 100, 40);
			setSlot(3, 30, 120);
			// The sound uses the same path pattern as the win sound, ending in "/pong.wav".
			if (game.soundOn)
				game.audio.playSound(new StringBuffer().append("/")
						.append(game.soundKey).append("/pong.wav").toString());
			if (game.table.current == game.table.player) {
				game.table.playerActed = true;
			}
			else
				game.table.playerActed = false;
			GameScreen.nextState = 7;
			GameScreen.prevState = GameScreen.state;
			GameScreen.state = 7;
		}
			break;
		case 16: {
			// Only the player chooses a kong here. For any other seat the state waits without
			// reading keys.
			if (game.table.current != game.table.player) {
				return;
			}
			if ((KeyState.pressed & 0x1010) != 0) {
				game.table.gangIndex = game.table.gangIndex <= 0 ? 0
						: --game.table.gangIndex;
			}
			else if ((KeyState.pressed & 0x2040) != 0) {
				game.table.gangIndex = game.table.gangIndex >= game.table
						.gangCount() - 1 ? game.table.gangCount() - 1
						: ++game.table.gangIndex;
			}
			else if ((KeyState.pressed & 0x4020) != 0) {
				// Types 0 (concealed) and 2 (added) resolve the chosen option through gangTile.
				// Type 1 (exposed) ignores gangIndex and uses lastDiscarder's discard. Each result
				// is stored in gangIndex, and any other type skips the kong call but still runs
				// the steps below.
				switch (game.table.gangType()) {
				case 0: {
					int m = game.table.gangTile(game.table.gangIndex,
							game.table.gangOptions(),
							game.table.gangType(),
							game.table.gangCount(),
							game.table.gangKinds());
					game.table.gangIndex = game.table
							.concealedGang(game.table.current, m);
				}
					break;
				case 1:
					game.table.gangIndex = game.table.exposedGang(game.table.current,
							game.table.lastDiscarder().hand.lastDiscard);
					break;
				case 2: {
					int m = game.table.gangTile(game.table.gangIndex,
							game.table.gangOptions(),
							game.table.gangType(),
							game.table.gangCount(),
							game.table.gangKinds());
					game.table.gangIndex = game.table
							.addedGang(game.table.current, m);
				}
					break;
				}
				// 杠牌后需要打出一张，索引为13号
				game.table.cursor = 13;
				game.table.turnPhase = 0;
				// Kong sets drawPhase 0 where chi and pong set 5, and it calls afterGang(true)
				// before the panels are repositioned.
				game.table.drawPhase = 0;

				game.turnPanelB.play(game.table.current.hand.seatIndex(), 0, true);
				game.actionEffect.play(2, -1, true);
				setSlotFlag(0, 2, -1, true);// 关闭选中菜单效果
				game.table.afterGang(true);
				setSlot(0, 100, 200);
				setSlot(1, 170, 120);
				setSlot(2, 100, 40);
				setSlot(3, 30, 120);
				if (game.table.current == game.table.player) {
					game.table.playerActed = true;
				}
				else
					game.table.playerActed = false;
				GameScreen.nextState = 7;
				GameScreen.prevState = GameScreen.state;
				GameScreen.state = 7;
			}
		}
			break;
		case 17: {
			// For a computer seat in ready mode, the tile at the cursor is discarded automatically
			// once the effect ends. listenCount is computed from the tile at the cursor before
			// discard is called, so it uses the tile that is leaving the hand.
			if (game.table.current != game.table.player) {
				// 电脑听牌后自动打牌
				if (!game.actionEffect.isFinished())
					return;
				game.assets.effectFlags[game.table.current.hand.seatIndex()] = true;
				game.table.current.hand.listenCount = game.table.scanTiles(
						game.table.current.hand.tiles,
						game.table.current.hand.tiles[game.table.cursor]).length;

				game.table.discard(game.table.current, game.table.cursor,
						1);

				game.table.cursor = 13;

				game.assets.effectFlags[4] = true;

				game.table.turnPhase = 0;
				GameScreen.nextState = 12;
				GameScreen.prevState = GameScreen.state;
				GameScreen.state = 12;
				System.out.println("电脑听牌后打出去--------A--------");
			}
			else {
				// The player steps through the listenTiles result, which is recomputed and sorted
				// on every press. listenIndex is clamped to 0..length-1, and the cursor jumps to
				// the hand position stored there.
				if ((KeyState.pressed & 0x1010) != 0) {
					if (!game.actionEffect.isFinished())
						return;

					int[] tempTing = game.table.listenTiles(
							game.table.listenSource(),
							game.table.current);

					TileSorter.sort(tempTing, 1);
					game.table.listenIndex = game.table.listenIndex <= 0 ? 0
							: --game.table.listenIndex;
					game.table.cursor = tempTing[game.table.listenIndex];
				}
				else if ((KeyState.pressed & 0x2040) != 0) {
					if (!game.actionEffect.isFinished())
						return;

					int[] tempTing = game.table.listenTiles(
							game.table.listenSource(),
							game.table.current);

					TileSorter.sort(tempTing, 1);
					game.table.listenIndex = game.table.listenIndex >= tempTing.length - 1 ? tempTing.length - 1
							: ++game.table.listenIndex;
					game.table.cursor = tempTing[game.table.listenIndex];
				}
				else if ((KeyState.pressed & 0x4020) != 0) {
					// On confirm, listenCount is computed before the discard, and effect flags are
					// raised for the seat and for index 4. pickMode is also set, which only this
					// discard path does.
					if (!game.actionEffect.isFinished())
						return;
					game.assets.effectFlags[game.table.current.hand.seatIndex()] = true;
					game.table.player.hand.listenCount = game.table.scanTiles(
							game.table.current.hand.tiles,
							game.table.current.hand.tiles[game.table.cursor]).length;
					game.table.discard(game.table.current, game.table.cursor,
							1);
					if (game.table.current == game.table.player) {
						game.table.playerActed = true;
					}
					else
						game.table.playerActed = false;
					game.table.cursor = 13;
					game.table.turnPhase = 0;

					game.assets.effectFlags[4] = true;
					game.table.pickMode = true;
					GameScreen.nextState = 12;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 12;
				}
			}
		}
			break;
		// Settlement accepts the middle key only while actionEffect shows its last frame
		// (frameCount - 1), so the win animation plays in full first.
		case 18: {
			// 胡牌动画播放完后按键结算
			if (((KeyState.pressed & 0x4020) != 0)
					&& (game.actionEffect.currentFrame() == game.actionEffect.frameCount() - 1)) {
				game.table.resultPage = 0;
				// 牌池中已无此牌
				if (game.table.counter.count(game.table.wall.tiles)[(game.table.current.hand.winTile - 1) / 9][game.table.current.hand.winTile % 9 == 0 ? 9
						: game.table.current.hand.winTile % 9] == 0) {
					// The wall count table is indexed [row][col]: tile t maps to row (t-1)/9 and
					// to column t%9, or 9 when t%9 is 0. So t=18 gives [1][9] and t=19 gives
					// [2][1]. A count of zero means no copy of the winning tile remains in the
					// wall.
					game.table.current.hand.lastOfKind = true;
				}
				if (game.table.wallRemaining() <= 1) {
					game.table.current.hand.lastTileWin = true;
				}
				// fans is a two-row table: fans[0].length gives the number of fans, and fans[1][k]
				// identifies the image that loadFanImage loads for fan k.
				game.table.fans = game.table
						.calcFans(game.table.current);
				int fanTotal = game.table.fanTotal();
				game.assets.resultCards = new Image[game.table.fans[0].length];

				for (int k = 0; k < game.table.fans[0].length; k++) {
					game.view.loadFanImage(k, game.table.fans[1][k]);
				}

				// Seats used in settlement: the winner, the last discarder, and the winner's
				// previous, opposite and next seats.
				int _self = game.table.current.hand.seatIndex();
				int _c1 = game.table.lastDiscarder().hand.seatIndex();
				int _c2 = game.table.previousSeat(game.table.current).hand.seatIndex();
				int _c3 = game.table.oppositeSeat(game.table.current).hand.seatIndex();
				int _c4 = game.table.nextSeat(game.table.current).hand.seatIndex();

				// On a self-draw, each of the other three seats pays min(its score, fanTotal*10)
				// and cannot drop below zero. With fanTotal 8 the cap is 80: a seat holding 50
				// pays 50 and reaches 0, two seats holding 1000 pay 80 each, and the winner gains
				// 210. On a discard win only the discarder pays, and the amount is taken before
				// its score is reduced.
				if (game.table.current.hand.selfDrawn) {
					// 自摸，三家扣分
					int _k0;
					int _k1;
					int _k2;

					// 可扣分
					_k0 = game.scores[_c2] <= (fanTotal * 10) ? game.scores[_c2]
							: (fanTotal * 10);
					_k1 = game.scores[_c3] <= (fanTotal * 10) ? game.scores[_c3]
							: (fanTotal * 10);
					_k2 = game.scores[_c4] <= (fanTotal * 10) ? game.scores[_c4]
							: (fanTotal * 10);

					// 实扣分
					game.scores[_c2] = game.scores[_c2] <= (fanTotal * 10) ? 0
							: (game.scores[_c2] - (fanTotal * 10));
					game.scores[_c3] = game.scores[_c3] <= (fanTotal * 10) ? 0
							: (game.scores[_c3] - (fanTotal * 10));
					game.scores[_c4] = game.scores[_c4] <= (fanTotal * 10) ? 0
							: (game.scores[_c4] - (fanTotal * 10));

					// 合计加分
					game.scores[_self] = game.scores[_self] >= 99999 ? 99999
							: (game.scores[_self] + _k0 + _k1 + _k2);
				}
				else {
					// 点炮，仅1个人需要扣分
					int _k = game.scores[_c1] <= (fanTotal * 10) ? game.scores[_c1]
							: (fanTotal * 10);
					// 合计加分
					game.scores[_self] = game.scores[_self] >= 99999 ? 99999
							: (game.scores[_self] + _k);

					// 实扣分
					game.scores[_c1] = game.scores[_c1] <= (fanTotal * 10) ? 0
							: (game.scores[_c1] - (fanTotal * 10));
				}

				// The result screen puts the four panels at their own coordinates, different from
				// the play layout.
				setSlot(0, 100, 189);
				setSlot(1, 180, 122);
				setSlot(2, 100, 36);
				setSlot(3, 23, 122);

				// In survival, a player win adds to winStreak, while any opponent at or below zero
				// forces the streak to 3. A player on a streak of 4 who wins reaches 5, which
				// triggers the bonus draw below when bonusMode is on.
				if (game.survivalMode) {
					// 连胜次数
					if (game.table.current == game.table.player) {
						game.winStreak++;
					}
					for (int k = 1; k < game.scores.length; k++) {
						if (game.scores[k] <= 0) {
							game.winStreak = 3;
						}
					}
				}
				// challengeRound counts settled wins; the result screen ends the challenge once it
				// reaches 5.
				if (game.challengeMode) {
					game.challengeRound++;
				}

				if (game.bonusMode && game.winStreak >= 5) {
					// Math.abs of nextInt() % 20 gives 0..19, because the remainder lies in
					// -19..19 before abs is applied. Each chosen table row holds a [type, size]
					// pair, which applyReward later receives for the card the player picks.
					int first = Math.abs(RandomTables.random.nextInt() % 20);
					int second = Math.abs(RandomTables.random.nextInt() % 20);
					int third = Math.abs(RandomTables.random.nextInt() % 20);
					RandomTables.rewardDraw[0][0] = RandomTables.streakRewards1[first][0];
					RandomTables.rewardDraw[0][1] = RandomTables.streakRewards1[first][1];

					RandomTables.rewardDraw[1][0] = RandomTables.streakRewards2[second][0];
					RandomTables.rewardDraw[1][1] = RandomTables.streakRewards2[second][1];

					RandomTables.rewardDraw[2][0] = RandomTables.streakRewards3[third][0];
					RandomTables.rewardDraw[2][1] = RandomTables.streakRewards3[third][1];
					game.assets.lotteryImages = new Image[3];
					game.view.loadRewardImages(game.assets.lotteryImages,
							RandomTables.rewardDraw);
					game.view.startRewardDraw();

					game.winStreak = 0;

					GameScreen.nextState = 21;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 21;
					return;
				}
				// The stage reward is drawn when an opponent is emptied and flag 4 + 3*stageIndex
				// is still false: stageIndex 0 checks flag 4 and stageIndex 2 checks flag 10.
				// Those are the flags raised when a stage's closing story ends, so each stage
				// gives its reward only before its story is completed. The streak reward is tested
				// first and returns.
				if (StageProgress.stageMode
						&& (game.scores[1] <= 0 || game.scores[2] <= 0 || game.scores[3] <= 0)
						&& !StageProgress.stageFlags[4 + game.stageIndex * 3]) {
					int first = Math.abs(RandomTables.random.nextInt() % 20);
					int second = Math.abs(RandomTables.random.nextInt() % 20);
					int third = Math.abs(RandomTables.random.nextInt() % 20);
					RandomTables.rewardDraw[0][0] = RandomTables.stageRewards1[first][0];
					RandomTables.rewardDraw[0][1] = RandomTables.stageRewards1[first][1];

					RandomTables.rewardDraw[1][0] = RandomTables.stageRewards2[second][0];
					RandomTables.rewardDraw[1][1] = RandomTables.stageRewards2[second][1];

					RandomTables.rewardDraw[2][0] = RandomTables.stageRewards3[third][0];
					RandomTables.rewardDraw[2][1] = RandomTables.stageRewards3[third][1];
					game.assets.lotteryImages = new Image[3];
					game.view.loadRewardImages(game.assets.lotteryImages,
							RandomTables.rewardDraw);
					game.view.startRewardDraw();

					GameScreen.nextState = 21;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 21;
					return;
				}
				// Outside stage mode, returnToSelect collects whether any seat is empty. The
				// refill test is true exactly when the player's own score is at or below zero,
				// first met at i = 0.
				if (!StageProgress.stageMode) {
					for (int i = 0; i < game.scores.length; i++) {
						// 自由对战有一家分数归零：结算后回到大厅
						game.returnToSelect |= game.scores[i] <= 0;
						if (game.scores[i] <= 0 && game.scores[0] <= 0) {
							game.scores[0] = 250;
						}
					}
				}
				game.view.loadResult();
				GameScreen.nextState = 19;
				GameScreen.prevState = GameScreen.state;
				GameScreen.state = 19;
			}
		}
			break;
		case 20: {
			// While not selecting, up and down change category within 0..2. While selecting, they
			// move the index by 7 over a 21-cell grid of three rows, clamped to 0..20: 16 down
			// gives 20, and 3 up gives 0.
			if ((KeyState.pressed & 0x404) != 0) {
				if (!game.equipSelecting) {
					game.equipCategory = game.equipCategory > 0 ? --game.equipCategory
							: 0;
				}
				else {
					game.equipIndex -= 7;
					if (game.equipIndex <= 0)
						game.equipIndex = 0;
				}
			}
			else if ((KeyState.pressed & 0x900) != 0) {
				if (!game.equipSelecting) {
					game.equipCategory = game.equipCategory < 2 ? ++game.equipCategory
							: 2;
				}
				else {
					game.equipIndex += 7;
					if (game.equipIndex >= 20)
						game.equipIndex = 20;
				}
			}
			else if ((KeyState.pressed & 0x1010) != 0) {
				// Left and right only move within the grid while selecting; otherwise they are
				// ignored.
				if (!game.equipSelecting)
					return;
				game.equipIndex = game.equipIndex > 0 ? --game.equipIndex
						: 0;
			}
			else if ((KeyState.pressed & 0x2040) != 0) {
				if (!game.equipSelecting)
					return;
				game.equipIndex = game.equipIndex < 20 ? ++game.equipIndex
						: 20;
			}
			// 确定换装
			else if ((KeyState.pressed & 0xc020) != 0) {
				// The first confirm only switches on selection. Later confirms equip the cell when
				// its owned value is nonzero; a zero cell means the piece is not owned and the
				// press is ignored.
				if (game.equipSelecting) {
					// 判定是否拥有
					int[] owned;
					if (game.equipCategory == 0) {
						owned = game.gridA;
					}
					else if (game.equipCategory == 1) {
						owned = game.gridB;
					}
					else if (game.equipCategory == 2) {
						owned = game.gridC;
					}
					else
						owned = null;
					// owned is null only for a category outside 0..2, which the up and down clamps
					// do not produce.
					if (owned[game.equipIndex] == 0)
						return;

					game.playerData.equip(game.equipCategory, game.equipIndex,
							game.slots, game.gridA, game.gridB, game.gridC);
					// The image path is "/goods/" plus the category prefix, the owned value and
					// ".png". For example, category 1 with an owned value of 5 gives
					// "/goods/armour_b_5.png".
					String path = "/goods/";
					String tmp = new StringBuffer()
							.append(path)
							.append(game.equipCategory == 0 ? "armet_b_" : game.equipCategory == 1 ? "armour_b_"
									: game.equipCategory == 2 ? "accessories_b_" : null)
							.toString();

					path = new StringBuffer()
							.append(tmp)
							.append(owned[game.equipIndex])
							.append(".png")
							.toString();

					// The new image goes to the menu figure when equip was opened from the main
					// menu, and to panel A when opened from the game menu. Categories 0..2 map to
					// image slots 1..3.
					if (GameScreen.prevState == 4) {
						game.menuSlot.setImage(game.equipCategory + 1, path);
					}
					else if (GameScreen.prevState == 8) {
						game.sidePanelA.setImage(game.equipCategory + 1, path);
					}
				}

				game.equipSelecting = true;
			}
			else if ((KeyState.pressed & 0x10000) != 0) {
				// Back always saves and always ends selection. So the first Back while selecting
				// only leaves the grid, and a second Back leaves the screen.
				game.saveData();
				if (GameScreen.prevState == 4) {
					if (!game.equipSelecting) {
						game.view.prepareLoading();
						GameScreen.nextState = 25;
						GameScreen.prevState = GameScreen.state;
						GameScreen.state = 3;
					}
				}
				else if (GameScreen.prevState == 8) {
					if (!game.equipSelecting) {
						// Returning to the game menu resets panel A, moves it back to the play
						// position and drops the three outfit image arrays before closing the
						// screen.
						setSlotFlag(0, 0, -1, false);
						setSlot(0, 100, 200);
						game.assets.outfitPartsA = null;
						game.assets.outfitPartsB = null;
						game.assets.outfitPartsC = null;
						game.view.closeEquip();
						GameScreen.nextState = 8;
						GameScreen.prevState = GameScreen.state;
						GameScreen.state = 8;
					}
				}
				game.equipSelecting = false;
			}
		}
			break;
		case 21: // 奖励抽取
		{
			if ((KeyState.pressed & 0x4020) != 0) {
				// Each middle press moves rewardStep 0→1→2→0: start the animation, reveal and
				// grant, then return to the result screen.
				switch (game.table.rewardStep) {
				case 0: {
					game.table.rewardStep = 1;
					game.rewardEffect.play(1, 36, true);
				}
					break;
				case 1: {
					// The shuffle moves row j of rewardDraw to position order[j]; with order
					// {2,0,1}, row 0 lands at 2, row 1 at 0 and row 2 at 1. The reward granted is
					// the one at rewardChoice after the shuffle, and it is saved at once.
					int[][] draw = new int[3][2];
					// 洗牌
					int[] order = new int[] { 0, 1, 2 };
					game.view.shuffle(order);

					draw[order[0]][0] = RandomTables.rewardDraw[0][0];
					draw[order[0]][1] = RandomTables.rewardDraw[0][1];

					draw[order[1]][0] = RandomTables.rewardDraw[1][0];
					draw[order[1]][1] = RandomTables.rewardDraw[1][1];

					draw[order[2]][0] = RandomTables.rewardDraw[2][0];
					draw[order[2]][1] = RandomTables.rewardDraw[2][1];

					RandomTables.rewardDraw = draw;

					game.assets.lotteryImages = new Image[3];
					game.view.loadRewardImages(game.assets.lotteryImages, draw);

					game.table.rewardStep = 2;
					game.rewardEffect.play(2, 4, true);
					applyReward(draw[game.table.rewardChoice][0], draw[game.table.rewardChoice][1]);

					game.saveData();
				}
					break;
				case 2: {
					// 重置
					game.table.rewardStep = 0;
					game.view.stopRewardDraw();
					game.view.loadResult();

					GameScreen.nextState = 19;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 19;
				}
					break;
				}
			}
			else if ((KeyState.pressed & 0x1010) != 0) {
				// The choice can move only during step 1, and it wraps over the three cards 0..2.
				if (game.table.rewardStep != 1)
					return;
				game.table.rewardChoice = game.table.rewardChoice <= 0 ? 2 : --game.table.rewardChoice;
			}
			else if ((KeyState.pressed & 0x2040) != 0) {
				if (game.table.rewardStep != 1)
					return;
				game.table.rewardChoice = game.table.rewardChoice >= 2 ? 0 : ++game.table.rewardChoice;
			}
		}
			break;
		case 22: {
			if ((KeyState.pressed & 0xc020) != 0) {
				// Every handled key on the item menu sets needsRedraw.
				game.needsRedraw = true;
				switch (game.table.itemIndex) {
				case 2: {
					// The ghost-tile item needs at least 4 nonzero tiles. swapStart becomes the
					// index after the last zero found scanning from the end, which is the start of
					// the trailing run of real tiles: zeros at 0..2 give 3, and no zeros give 0.
					// State 31 uses it as the left bound of its cursor.
					game.table.player.hand.tileCount = 0;
					for (int i = 0; i < game.table.player.hand.tiles.length; i++) {
						if (game.table.player.hand.tiles[i] != 0) {
							game.table.player.hand.tileCount++;
						}
					}
					if (game.table.player.hand.tileCount < 4)
						return;
					game.swapStart = 0;
					for (int i = game.table.player.hand.tiles.length - 1; i >= 0; i--) {
						if (game.table.player.hand.tiles[i] == 0) {
							game.swapStart = i + 1;
							break;
						}
					}

					game.itemEffect.play(7, 0, true);
					game.table.ghostTile = 0;

					// Candidates are the tile values 34 down to 2 that still have at least 3
					// copies in the wall, using the same row and column mapping as settlement.
					// Value 1 is never examined because the loop stops at i > 1. The 3-copy
					// minimum lets state 31 find three wall positions for the ghost tile.
					int ii = 0;
					int tmp[] = new int[34];
					// 查找牌池中还剩3张以上的牌

					for (int i = 34; i > 1; i--) {
						int min = i % 9 == 0 ? 9 : i % 9;
						int row = (i - 1) / 9;

						if (game.table.counter.count(game.table.wall.tiles)[row][min] >= 3) {
							tmp[ii++] = i;
						}
					}

					game.table.ghostTile = ii > 0 ? tmp[Math.abs(RandomTables.random
							.nextInt()
							% ii)] : 0;

					// With no candidate, ghostTile stays 0 and play returns to state 7.
					if (game.table.ghostTile == 0) {
						GameScreen.nextState = 7;
						GameScreen.prevState = GameScreen.state;
						GameScreen.state = 7;
						return;
					}
					game.view.closeItemMenu();
					GameScreen.nextState = 31;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 31;
				}
					break;
				case 3: {
					game.itemEffect.play(8, 0, true);
					game.view.closeItemMenu();
					GameScreen.nextState = 30;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 30;
				}
					break;
				case 4: {
					// Peek is blocked once peekUsed is set. It uses one items[4] when any remain
					// and otherwise costs 100 points, and it saves before moving to state 32.
					if (game.table.peekUsed)
						return;
					game.table.itemUsed = true;
					game.itemEffect.play(4, -1, true);

					if (game.items[4] > 0) {
						game.items[4]--;
					}
					else {
						game.scores[0] = game.scores[0] - 100;
					}
					game.saveData();
					game.view.closeItemMenu();
					GameScreen.nextState = 32;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 32;
				}
					break;
				// Item 7 opens the activation flow at step 2 only when the game is not registered.
				// Items 0, 1, 5 and 6 do nothing on confirm.
				case 7: {
					if (!game.isRegistered()) {
						game.activationStep = 2;
						GameScreen.nextState = 110;
						GameScreen.prevState = GameScreen.state;
						GameScreen.state = 110;
					}
				}
					break;
				default:
					break;
				}
			}
			else if ((KeyState.pressed & 0x404) != 0) {
				game.needsRedraw = true;
				// The six items sit in a top row 0..3 and a bottom row 4..5. Up from 4 or 5 goes
				// to 0 or 1, down works only from 0 or 1, and left and right clamp to 0..5.
				if (game.table.itemIndex >= 4) {
					game.table.itemIndex -= 4;
				}
			}
			else if ((KeyState.pressed & 0x900) != 0) {
				game.needsRedraw = true;
				if (game.table.itemIndex <= 1) {
					game.table.itemIndex += 4;
				}
			}
			else if ((KeyState.pressed & 0x1010) != 0) {
				game.needsRedraw = true;
				game.table.itemIndex = game.table.itemIndex <= 0 ? 0 : --game.table.itemIndex;
			}
			else if ((KeyState.pressed & 0x2040) != 0) {
				game.needsRedraw = true;
				game.table.itemIndex = game.table.itemIndex >= 5 ? 5 : ++game.table.itemIndex;
			}
			else if ((KeyState.pressed & 0x10000) != 0) {
				game.needsRedraw = true;
				game.view.closeItemMenu();
				GameScreen.nextState = 7;
				GameScreen.prevState = GameScreen.state;
				GameScreen.state = 7;
			}
		}
			break;
		case 23: {
			if ((KeyState.pressed & 0xc020) != 0) {
				if (!isReady()) {
					return;
				}
				// j counts the flagged slots on the current page of four.
				int j = countInRange(game.opponentPage,
						GameScreen.selectedFlags);

				int carts[] = new int[3];
				// With 4 or more flagged slots, confirm only flips selectionToggle and starts no
				// match.
				if (j >= 4) {
					game.selectionToggle = !game.selectionToggle;
					return;
				}

				// For j=0, all three opponents are random picks from 0..19. For j=1, the last
				// slotValue that is not -1 fills seat one and two random picks from 0..15 fill the
				// rest. For j=2, the first two such values are used plus one random pick, and for
				// j=3 all three come from the page. The results index RandomTables.opponentDecks.
				switch (j) {
				case 0:
					carts[0] = Math.abs(RandomTables.random.nextInt() % 20);
					carts[1] = Math.abs(RandomTables.random.nextInt() % 20);
					carts[2] = Math.abs(RandomTables.random.nextInt() % 20);
					break;
				case 1:
					for (int i = game.opponentPage * 4; i < game.opponentPage * 4 + 4; i++) {
						if (GameScreen.slotValues[i] != -1) {
							carts[0] = GameScreen.slotValues[i];
						}
					}
					carts[1] = Math.abs(RandomTables.random.nextInt() % 16);
					carts[2] = Math.abs(RandomTables.random.nextInt() % 16);
					break;
				case 2:
					int[] tmp = new int[2];
					int cc = 0;
					for (int i = game.opponentPage * 4; i < game.opponentPage * 4 + 4; i++) {
						if (GameScreen.slotValues[i] != -1) {
							tmp[cc] = GameScreen.slotValues[i];
							cc++;
						}
					}
					carts[0] = tmp[0];
					carts[1] = tmp[1];
					carts[2] = Math.abs(RandomTables.random.nextInt() % 16);
					break;
				case 3:
					tmp = new int[3];
					cc = 0;
					for (int i = game.opponentPage * 4; i < game.opponentPage * 4 + 4; i++) {
						if (GameScreen.slotValues[i] != -1) {
							tmp[cc] = GameScreen.slotValues[i];
							cc++;
						}
					}
					carts[0] = tmp[0];
					carts[1] = tmp[1];
					carts[2] = tmp[2];
					break;
				}
				int[] c = RandomTables.opponentDecks[carts[0]];
				int[] d = RandomTables.opponentDecks[carts[1]];
				int[] e = RandomTables.opponentDecks[carts[2]];
				game.table = new MahjongTable(game, c,
						d, e);
				game.playerData.setOpponent(game.table.opponent1,
						RandomTables.opponentDecks[carts[0]]);
				game.playerData.setOpponent(game.table.opponent2,
						RandomTables.opponentDecks[carts[1]]);
				game.playerData.setOpponent(game.table.opponent3,
						RandomTables.opponentDecks[carts[2]]);
				// Each opponent starts with 1000 points. The match adds to playCount unless
				// freePlay is set and is entered through loading.
				game.playerData.setOpponentScores(1000, 1000, 1000);
				game.view.prepareLoading();

				// 记录游戏次数
				if (!game.freePlay) {
					game.playCount++;
					game.savePlayCount();
				}

				GameScreen.nextState = 28;
				GameScreen.prevState = GameScreen.state;
				GameScreen.state = 3;
			}
			else if ((KeyState.pressed & 0x1010) != 0) {
				game.selectionToggle = false;
				// The four pages form a 2×2 grid: left and right step by 1 within 0..3, up
				// subtracts 2 from pages 2 and 3, and down adds 2 to pages 0 and 1. Every move
				// clears selectionToggle.
				game.opponentPage = game.opponentPage > 0 ? --game.opponentPage
						: 0;
			}
			else if ((KeyState.pressed & 0x2040) != 0) {
				game.selectionToggle = false;
				game.opponentPage = game.opponentPage < 3 ? ++game.opponentPage
						: 3;
			}
			else if ((KeyState.pressed & 0x404) != 0) {
				game.selectionToggle = false;
				if (game.opponentPage >= 2) {
					game.opponentPage -= 2;
				}
			}
			else if ((KeyState.pressed & 0x900) != 0) {
				game.selectionToggle = false;
				if (game.opponentPage <= 1) {
					game.opponentPage += 2;
				}
			}
			else if ((KeyState.pressed & 0x10000) != 0) {
				game.view.prepareLoading();
				GameScreen.nextState = 25;
				GameScreen.prevState = GameScreen.state;
				GameScreen.state = 3;
			}
		}
			break;
		case 24: // 关卡模式
		{
			if ((KeyState.pressed & 0x404) != 0 || (KeyState.pressed & 0x900) != 0) {
				// 上下键不处理
			}
			else if ((KeyState.pressed & 0x1010) != 0) {
				// Stage browsing is blocked while a stage is cleared or its story is playing.
				// stageIndex stays within 0..4.
				if (StageProgress.cleared) {
					return;
				}
				if (StageProgress.storyPlaying) {
					return;
				}
				game.stageIndex = game.stageIndex > 0 ? --game.stageIndex
						: 0;
			}
			else if ((KeyState.pressed & 0x2040) != 0) {
				if (StageProgress.cleared) {
					return;
				}
				if (StageProgress.storyPlaying) {
					return;
				}
				game.stageIndex = game.stageIndex < 4 ? ++game.stageIndex
						: 4;
			}
			else if ((KeyState.pressed & 0x10000) != 0) {
				// Back clears storyPlaying and cleared. For each level it raises one more flag
				// when the paired flag listed below is already set, then returns through loading
				// to state 25.
				StageProgress.storyPlaying = false;
				StageProgress.cleared = false;
				switch (StageProgress.stageLevel) {
				case 0:
					if (StageProgress.stageFlags[3])
						StageProgress.stageFlags[4] = true;
					break;
				case 1:
					if (StageProgress.stageFlags[6])
						StageProgress.stageFlags[7] = true;
					break;
				case 2:
					if (StageProgress.stageFlags[9])
						StageProgress.stageFlags[10] = true;
					break;
				case 3:
					if (StageProgress.stageFlags[3])
						StageProgress.stageFlags[4] = true;
					break;
				case 4:
					if (StageProgress.stageFlags[15])
						StageProgress.stageFlags[13] = true;
					break;
				case 5:
					if (StageProgress.stageFlags[15])
						StageProgress.stageFlags[16] = true;
					break;
				}
				game.view.prepareLoading();
				GameScreen.nextState = 25;
				GameScreen.prevState = GameScreen.state;
				GameScreen.state = 3;
			}
			else if ((KeyState.pressed & 0xc020) != 0) {
				switch (StageProgress.stageLevel) {
				// For the prologue, the first confirm only sets storyDelay to 80. The second sets
				// flags 0 and 1 and starts the story. Later presses advance introPos by 2 until it
				// passes the end of introText, which resets the text and moves to level 1.
				case 0:
					if (StageProgress.stageFlags[0]) {
						StageProgress.introPos += 2;
						StageProgress.introTick++;
						if (StageProgress.introPos >= StageProgress.introText.length) {
							StageProgress.introPos = 0;
							StageProgress.introTick = 0;
							StageProgress.stageLevel = 1;
							StageProgress.storyPlaying = false;
						}
					}
					if (StageProgress.storyDelay != 80) {
						StageProgress.storyDelay = 80;
						break;
					}

					StageProgress.stageFlags[0] = true;
					StageProgress.stageFlags[1] = true;

					if (StageProgress.stageLevel == 0)
						StageProgress.storyPlaying = true;
					break;
				case 1:
					// 未通过之前关卡不可进入
					if (game.stageIndex > StageProgress.stageLevel - 1) {
						return;
					}
					else if (game.stageIndex == StageProgress.stageLevel - 1) {
						// Flag 4 is raised when the first stage's closing story ends, so
						// afterwards confirm replays the match at once with decks 0–2 and
						// stageScores[0].
						if (StageProgress.stageFlags[4]) {
							game.view.prepareLoading();
							int[] c = RandomTables.stageDecks[0];
							int[] d = RandomTables.stageDecks[1];
							int[] e = RandomTables.stageDecks[2];
							game.table = new MahjongTable(
									game, c, d, e);
							game.playerData.setOpponentScores(StageProgress.stageScores[0],
									StageProgress.stageScores[0], StageProgress.stageScores[0]);

							GameScreen.nextState = 28;
							GameScreen.prevState = GameScreen.state;
							GameScreen.state = 3;
							return;
						}

						// The opening story advances 2 per press. Once it passes its end, the
						// position resets and the match starts through loading.
						if (StageProgress.stageFlags[2]) {
							StageProgress.stage1IntroPos += 2;
							StageProgress.stage1IntroTick++;
							if (StageProgress.stage1IntroPos >= StageProgress.stage1Intro.length) {
								StageProgress.stage1IntroPos = 0;
								StageProgress.stage1IntroTick = 0;

								int[] c = RandomTables.stageDecks[0];
								int[] d = RandomTables.stageDecks[1];
								int[] e = RandomTables.stageDecks[2];
								game.table = new MahjongTable(
										game, c, d, e);
								game.playerData.setOpponentScores(StageProgress.stageScores[0],
										StageProgress.stageScores[0], StageProgress.stageScores[0]);

								game.view.prepareLoading();
								GameScreen.nextState = 28;
								GameScreen.prevState = GameScreen.state;
								GameScreen.state = 3;
							}
						}
						// After a clear, the closing story advances. When it ends, the level
						// becomes 2, flag 4 is set, stageIndex moves on and progress is saved.
						if (StageProgress.stageFlags[3]) {
							StageProgress.stage1OutroPos = StageProgress.stage1OutroPos >= StageProgress.stage1Outro.length ? StageProgress.stage1Outro.length
									: StageProgress.stage1OutroPos + 2;
							StageProgress.stage1OutroTick++;

							if (StageProgress.stage1OutroPos >= StageProgress.stage1Outro.length) {
								StageProgress.stage1OutroPos = 0;
								StageProgress.stage1OutroTick = 0;

								StageProgress.stageLevel = 2;

								StageProgress.stageFlags[4] = true;
								StageProgress.cleared = false;
								StageProgress.storyPlaying = false;
								game.stageIndex++;

								game.saveStage();
							}
						}

						// An uncleared stage sets its intro flag here. The intro test above
						// already ran on this press, so the text begins advancing on the next one.
						if (!StageProgress.stageFlags[3]) {
							// 未通过时播放剧情
							StageProgress.stageFlags[2] = true;
							StageProgress.storyPlaying = true;
						}
					}
					break;
				// Level 2 repeats the level 1 pattern with flags 5, 6 and 7, decks 3–5 and
				// stageScores[1]. In general level k uses decks 3(k-1) to 3(k-1)+2.
				case 2:
					if (game.stageIndex > StageProgress.stageLevel - 1) {
						return;
					}
					else if (game.stageIndex == StageProgress.stageLevel - 1) {
						if (StageProgress.stageFlags[7]) {
							game.view.prepareLoading();
							int[] c = RandomTables.stageDecks[3];
							int[] d = RandomTables.stageDecks[4];
							int[] e = RandomTables.stageDecks[5];
							game.table = new MahjongTable(
									game, c, d, e);
							game.playerData.setOpponentScores(StageProgress.stageScores[1],
									StageProgress.stageScores[1], StageProgress.stageScores[1]);

							GameScreen.nextState = 28;
							GameScreen.prevState = GameScreen.state;
							GameScreen.state = 3;
							return;
						}

						if (StageProgress.stageFlags[5]) {
							StageProgress.stage2IntroPos += 2;
							StageProgress.stage2IntroTick++;
							if (StageProgress.stage2IntroPos >= StageProgress.stage2Intro.length) {
								StageProgress.stage2IntroPos = 0;
								StageProgress.stage2IntroTick = 0;

								int[] c = RandomTables.stageDecks[3];
								int[] d = RandomTables.stageDecks[4];
								int[] e = RandomTables.stageDecks[5];
								game.table = new MahjongTable(
										game, c, d, e);
								game.playerData.setOpponentScores(StageProgress.stageScores[1],
										StageProgress.stageScores[1], StageProgress.stageScores[1]);

								game.view.prepareLoading();
								GameScreen.nextState = 28;
								GameScreen.prevState = GameScreen.state;
								GameScreen.state = 3;
							}
						}
						if (StageProgress.stageFlags[6]) {
							StageProgress.stage2OutroPos += 2;
							StageProgress.stage2OutroTick++;
							if (StageProgress.stage2OutroPos >= StageProgress.stage2Outro.length) {
								StageProgress.stage2OutroPos = 0;
								StageProgress.stage2OutroTick = 0;

								StageProgress.stageLevel = 3;

								StageProgress.stageFlags[7] = true;
								StageProgress.cleared = false;
								StageProgress.storyPlaying = false;
								game.stageIndex++;

								game.saveStage();
							}
						}

						if (!StageProgress.stageFlags[6]) {
							// 未通过时播放剧情
							StageProgress.stageFlags[5] = true;
							StageProgress.storyPlaying = true;
						}
					}
					break;
				// Level 3 uses flags 8, 9 and 10, decks 6–8 and stageScores[2].
				case 3:
					if (game.stageIndex > StageProgress.stageLevel - 1) {
						return;
					}
					else if (game.stageIndex == StageProgress.stageLevel - 1) {
						if (StageProgress.stageFlags[10]) {
							game.view.prepareLoading();
							int[] c = RandomTables.stageDecks[6];
							int[] d = RandomTables.stageDecks[7];
							int[] e = RandomTables.stageDecks[8];
							game.table = new MahjongTable(
									game, c, d, e);
							game.playerData.setOpponentScores(StageProgress.stageScores[2],
									StageProgress.stageScores[2], StageProgress.stageScores[2]);

							GameScreen.nextState = 28;
							GameScreen.prevState = GameScreen.state;
							GameScreen.state = 3;
							return;
						}

						if (StageProgress.stageFlags[8]) {
							StageProgress.stage3IntroPos += 2;
							StageProgress.stage3IntroTick++;
							if (StageProgress.stage3IntroPos >= StageProgress.stage3Intro.length) {
								StageProgress.stage3IntroPos = 0;
								StageProgress.stage3IntroTick = 0;

								int[] c = RandomTables.stageDecks[6];
								int[] d = RandomTables.stageDecks[7];
								int[] e = RandomTables.stageDecks[8];
								game.table = new MahjongTable(
										game, c, d, e);
								game.playerData.setOpponentScores(StageProgress.stageScores[2],
										StageProgress.stageScores[2], StageProgress.stageScores[2]);

								game.view.prepareLoading();
								GameScreen.nextState = 28;
								GameScreen.prevState = GameScreen.state;
								GameScreen.state = 3;
							}
						}
						if (StageProgress.stageFlags[9]) {
							StageProgress.stage3OutroPos += 2;
							StageProgress.stage3OutroTick++;
							if (StageProgress.stage3OutroPos >= StageProgress.stage3Outro.length) {
								StageProgress.stage3OutroPos = 0;
								StageProgress.stage3OutroTick = 0;

								StageProgress.stageLevel = 4;

								StageProgress.stageFlags[10] = true;
								StageProgress.cleared = false;
								StageProgress.storyPlaying = false;
								game.stageIndex++;

								game.saveStage();
							}
						}

						if (!StageProgress.stageFlags[9]) {
							// 未通过时播放剧情
							StageProgress.stageFlags[8] = true;
							StageProgress.storyPlaying = true;
						}
					}
					break;
				// Level 4 uses flags 11, 12 and 13, decks 9–11 and stageScores[3].
				case 4:
					if (game.stageIndex > StageProgress.stageLevel - 1) {
						return;
					}
					else if (game.stageIndex == StageProgress.stageLevel - 1) {
						if (StageProgress.stageFlags[13]) {
							game.view.prepareLoading();
							int[] c = RandomTables.stageDecks[9];
							int[] d = RandomTables.stageDecks[10];
							int[] e = RandomTables.stageDecks[11];
							game.table = new MahjongTable(
									game, c, d, e);
							game.playerData.setOpponentScores(StageProgress.stageScores[3],
									StageProgress.stageScores[3], StageProgress.stageScores[3]);

							GameScreen.nextState = 28;
							GameScreen.prevState = GameScreen.state;
							GameScreen.state = 3;
							return;
						}

						if (StageProgress.stageFlags[11]) {
							StageProgress.stage4IntroPos += 2;
							StageProgress.stage4IntroTick++;
							if (StageProgress.stage4IntroPos >= StageProgress.stage4Intro.length) {
								StageProgress.stage4IntroPos = 0;
								StageProgress.stage4IntroTick = 0;

								int[] c = RandomTables.stageDecks[9];
								int[] d = RandomTables.stageDecks[10];
								int[] e = RandomTables.stageDecks[11];
								game.table = new MahjongTable(
										game, c, d, e);
								game.playerData.setOpponentScores(StageProgress.stageScores[3],
										StageProgress.stageScores[3], StageProgress.stageScores[3]);

								game.view.prepareLoading();
								GameScreen.nextState = 28;
								GameScreen.prevState = GameScreen.state;
								GameScreen.state = 3;
							}
						}
						if (StageProgress.stageFlags[12]) {
							StageProgress.stage4OutroPos += 2;
							StageProgress.stage4OutroTick++;
							if (StageProgress.stage4OutroPos >= StageProgress.stage4Outro.length) {
								StageProgress.stage4OutroPos = 0;
								StageProgress.stage4OutroTick = 0;

								StageProgress.stageLevel = 5;

								StageProgress.stageFlags[13] = true;
								StageProgress.cleared = false;
								StageProgress.storyPlaying = false;
								game.stageIndex++;

								game.saveStage();
							}
						}

						if (!StageProgress.stageFlags[12]) {
							// 未通过时播放剧情
							StageProgress.stageFlags[11] = true;
							StageProgress.storyPlaying = true;
						}
					}
					break;
				// Level 5 uses flags 14, 15 and 16, decks 12–14 and stageScores[4]. When its
				// closing story ends, stageLevel stays at 5.
				case 5:
					if (game.stageIndex > StageProgress.stageLevel - 1) {
						return;
					}
					else if (game.stageIndex == StageProgress.stageLevel - 1) {
						if (StageProgress.stageFlags[16]) {
							game.view.prepareLoading();
							int[] c = RandomTables.stageDecks[12];
							int[] d = RandomTables.stageDecks[13];
							int[] e = RandomTables.stageDecks[14];
							game.table = new MahjongTable(
									game, c, d, e);
							game.playerData.setOpponentScores(StageProgress.stageScores[4],
									StageProgress.stageScores[4], StageProgress.stageScores[4]);

							GameScreen.nextState = 28;
							GameScreen.prevState = GameScreen.state;
							GameScreen.state = 3;
							return;
						}

						if (StageProgress.stageFlags[14]) {
							StageProgress.stage5IntroPos += 2;
							StageProgress.stage5IntroTick++;
							if (StageProgress.stage5IntroPos >= StageProgress.stage5Intro.length) {
								StageProgress.stage5IntroPos = 0;
								StageProgress.stage5IntroTick = 0;

								int[] c = RandomTables.stageDecks[12];
								int[] d = RandomTables.stageDecks[13];
								int[] e = RandomTables.stageDecks[14];
								game.table = new MahjongTable(
										game, c, d, e);
								game.playerData.setOpponentScores(StageProgress.stageScores[4],
										StageProgress.stageScores[4], StageProgress.stageScores[4]);

								game.view.prepareLoading();
								GameScreen.nextState = 28;
								GameScreen.prevState = GameScreen.state;
								GameScreen.state = 3;
							}
						}
						if (StageProgress.stageFlags[15]) {
							StageProgress.stage5OutroPos += 2;
							StageProgress.stage5OutroTick++;
							if (StageProgress.stage5OutroPos >= StageProgress.stage5Outro.length) {
								StageProgress.stage5OutroPos = 0;
								StageProgress.stage5OutroTick = 0;

								StageProgress.stageLevel = 5;

								StageProgress.stageFlags[16] = true;
								StageProgress.cleared = false;
								StageProgress.storyPlaying = false;
								game.stageIndex++;

								game.saveStage();
							}
						}

						if (!StageProgress.stageFlags[15]) {
							StageProgress.storyPlaying = true;
							StageProgress.stageFlags[14] = true;
						}
					}
					break;
				}
			}
		}
			break;
		case 26: // 对战模式
		{
			// Confirm saves, sets pkMode and loads the card screen 27. Back clears pkMode and
			// returns to 25, and left and right clamp pageIndex to 0..3.
			if ((KeyState.pressed & 0xc020) != 0) {
				game.saveData();
				StageProgress.pkMode = true;
				game.needsRedraw = true;
				game.view.prepareLoading();
				GameScreen.nextState = 27;
				GameScreen.prevState = GameScreen.state;
				GameScreen.state = 3;
			}
			else if ((KeyState.pressed & 0x10000) != 0) {
				game.needsRedraw = true;
				StageProgress.pkMode = false;
				game.view.prepareLoading();
				GameScreen.nextState = 25;
				GameScreen.prevState = GameScreen.state;
				GameScreen.state = 3;
			}
			else if ((KeyState.pressed & 0x1010) != 0) {
				game.pageIndex = game.pageIndex > 0 ? --game.pageIndex
						: 0;
			}
			else if ((KeyState.pressed & 0x2040) != 0) {
				game.pageIndex = game.pageIndex < 3 ? ++game.pageIndex
						: 3;
			}
		}
			break;
		case 27: // 卡牌选择
		{
			if ((KeyState.pressed & 0xc020) != 0) {
				// Confirm is checked in order: wait for the role card animation, then end a
				// reveal, then restart a finished game through loading; otherwise, in PK mode,
				// judge the answer.
				if (!game.roleCard.isFinished())
					return;
				if (game.cardCursor.revealing) {
					game.cardCursor.finished = true;
					game.cardCursor.revealing = false;
					return;
				}
				if (game.cardCursor.finished) {
					game.saveData();
					game.view.prepareLoading();
					GameScreen.nextState = 27;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 3;
					return;
				}

				if (StageProgress.pkMode) {
					// judge compares the chosen option with options[round][3], and a result of 3
					// plays effect 1, otherwise effect 2. Rounds run 0..4, so the answer given in
					// round 4 finishes the game.
					int k = game.cardCursor.judge(
							game.cardCursor.options[game.cardCursor.round][game.cardCursor.choice],
							game.cardCursor.options[game.cardCursor.round][3]);

					game.cardCursor.answered = true;

					game.guessEffect.play(k == 3 ? 1 : 2, -1, true);

					if (game.cardCursor.round >= 4) {
						game.cardCursor.finished = true;
						return;
					}
					game.cardCursor.round = game.cardCursor.round >= 4 ? 4
							: ++game.cardCursor.round;

					game.roleCard.play(1, 17, true);
				}
			}
			else if ((KeyState.pressed & 0x1010) != 0) {
				if (game.cardCursor.revealing || game.cardCursor.finished)
					return;
				// The choice wraps over three options 0..2 and is locked during a reveal or after
				// the game ends.
				game.cardCursor.choice = game.cardCursor.choice <= 0 ? 2
						: --game.cardCursor.choice;
			}
			else if ((KeyState.pressed & 0x2040) != 0) {
				if (game.cardCursor.revealing || game.cardCursor.finished)
					return;
				game.cardCursor.choice = game.cardCursor.choice >= 2 ? 0
						: ++game.cardCursor.choice;
			}
			else if ((KeyState.pressed & 0x10000) != 0) {
				game.saveData();
				game.view.prepareLoading();
				GameScreen.nextState = 26;
				GameScreen.prevState = GameScreen.state;
				GameScreen.state = 3;
			}
			else if ((KeyState.pressed & 0x20000) != 0) {
				// 延长时间
				if (game.cardCursor.timeLimit <= 120) {
					// The time limit grows by 30 while it is at most 120, so 90 becomes 120, then
					// 150, and stops there. Each extension uses one items[5] or costs 100 points.
					game.cardCursor.timeLimit += 30;

					if (game.items[5] > 0) {
						game.items[5]--;
					}
					else {
						game.scores[0] -= 100;
					}
				}
			}
			else if ((KeyState.pressed & 4) != 0) {
				// These single-bit keys are tested last, so they act only when none of the earlier
				// masks matched.
				game.guessEffect.play(1, -1, true);
			}
			else if ((KeyState.pressed & 0x100) != 0) {
				game.guessEffect.play(2, -1, true);
			}
			else if ((KeyState.pressed & 2) != 0) {
				game.guessEffect.play(5, -1, true);
			}
		}
			break;
		case 28: // 展示牌型
		{
			if ((KeyState.pressed & 0x8000) != 0) {
				// Hands can be revealed once per table. It uses one items[1] or costs 300 points,
				// and Back marks the item used without revealing.
				if (!game.table.itemUsed) {
					game.itemEffect.play(1, -1, true);

					game.table.itemUsed = true;
					game.needsRedraw = true;
					game.table.revealHands();
					// 使用道具
					if (game.items[1] > 0) {
						game.items[1]--;
					}
					else {
						game.scores[0] = game.scores[0] - 300;
					}
					game.saveData();
				}
			}
			else if ((KeyState.pressed & 0x10000) != 0) {
				game.table.itemUsed = true;
				game.needsRedraw = true;
			}
		}
			break;
		case 29: // 换牌
		{
			if ((KeyState.pressed & 0x8000) != 0) {
				// The second confirm sorts both arrays, then swaps the first exchangeCount chosen
				// tiles with wall positions 53 onward and writes the wall tiles into hand
				// positions 0 onward. With 2 chosen, wall 53 and 54 are swapped. This depends on
				// the sorts grouping the chosen tiles and the emptied hand slots at the front.
				if (game.table.exchanging) {
					game.itemEffect.play(10, -1, true);

					game.table.itemUsed = true;
					game.table.exchanging = false;
					game.table.pendingAction = -1;
					// 排序
					TileSorter.sort(game.table.exchangeTiles, 2);
					TileSorter.sort(game.table.player.hand.tiles, 1);
					int[] n = new int[game.table.exchangeCount];
					for (int i = 0; i < game.table.exchangeCount; i++) {
						n[i] = game.table.exchangeTiles[i];
						game.table.exchangeTiles[i] = game.table.wall.tiles[53 + i];
						game.table.wall.tiles[53 + i] = n[i];
						game.table.player.hand.tiles[i] = game.table.exchangeTiles[i];
					}
					// A charge of item 0, or 300 points, applies only when at least one tile was
					// exchanged.
					if (game.table.exchangeCount > 0)
						useItem(0, 300);

					TileSorter.sort(game.table.player.hand.tiles, 1);
				}
				else {
					// The first confirm starts exchanging with an empty buffer of 14 slots, one
					// per hand position.
					game.itemEffect.play(0, 27, true);
					game.table.exchanging = true;

					game.table.exchangeTiles = new int[14];
					game.table.exchangeCount = 0;
				}
			}
			else if ((KeyState.pressed & 0x10000) != 0) {
				if (game.table.exchanging)
					return;
				game.table.itemUsed = true;
				game.table.pendingAction = -1;
			}
			else if ((KeyState.pressed & 0x4020) != 0) {
				// The middle key moves the tile at the cursor between the hand and the buffer in
				// either direction, then recounts all 14 buffer slots.
				game.table.exchangeCount = 0;
				if (game.table.player.hand.tiles[game.table.exchangeCursor] == 0) {
					game.table.player.hand.tiles[game.table.exchangeCursor] = game.table.exchangeTiles[game.table.exchangeCursor];
					game.table.exchangeTiles[game.table.exchangeCursor] = 0;
				}
				else {
					game.table.exchangeTiles[game.table.exchangeCursor] = game.table.player.hand.tiles[game.table.exchangeCursor];
					game.table.player.hand.tiles[game.table.exchangeCursor] = 0;
				}

				for (int i = 0; i < 14; i++) {
					if (game.table.exchangeTiles[i] == 0)
						continue;
					game.table.exchangeCount++;
				}
			}
			else if ((KeyState.pressed & 0x1010) != 0) {
				// The exchange cursor wraps over hand positions 0..13.
				game.table.exchangeCursor = game.table.exchangeCursor <= 0 ? 13
						: --game.table.exchangeCursor;
			}
			else if ((KeyState.pressed & 0x2040) != 0) {
				game.table.exchangeCursor = game.table.exchangeCursor >= 13 ? 0
						: ++game.table.exchangeCursor;
			}
		}
			break;
		case 30: // 指定摸牌
		{
			// Confirm arms both pick flags. The middle key below acts only once both are set.
			if ((KeyState.pressed & 0x8000) != 0) {
				game.table.pickConfirmed = true;
				game.table.pickMode = true;
			}
			else if ((KeyState.pressed & 0x10000) != 0) {
				// Back cancels the pick: the cursor and flags reset, itemUsed is cleared so the
				// item counts as unused, and play returns to state 7.
				game.table.pickCursor = 0;
				game.table.pickMode = false;
				game.table.pickConfirmed = false;
				game.table.itemUsed = false;
				GameScreen.nextState = 7;
				GameScreen.prevState = GameScreen.state;
				GameScreen.state = 7;
			}
			else if ((KeyState.pressed & 0x1010) != 0) {
				// pickCursor covers the 34 tile values in rows of 9. Left and right wrap over
				// 0..33, up needs more than 8 and subtracts 9, and down needs at most 24 and adds
				// 9, so 30 up gives 21.
				game.table.pickCursor = game.table.pickCursor <= 0 ? 33
						: --game.table.pickCursor;
			}
			else if ((KeyState.pressed & 0x2040) != 0) {
				game.table.pickCursor = game.table.pickCursor >= 33 ? 0
						: ++game.table.pickCursor;
			}
			else if ((KeyState.pressed & 0x404) != 0) {
				if (game.table.pickCursor <= 8)
					return;// 不可点击
				game.table.pickCursor -= 9;
			}
			else if ((KeyState.pressed & 0x900) != 0) {
				if (game.table.pickCursor > 24)
					return;// 不可点击
				game.table.pickCursor += 9;
			}
			else if ((KeyState.pressed & 0x4020) != 0) {
				// The single & on two booleans acts as a logical AND here.
				if (!(game.table.pickConfirmed & game.table.pickMode))
					return;
				// 牌池中还有所选的牌才可换入
				if (game.table.counter.count(game.table.wall.tiles)[game.table.pickCursor / 9][game.table.pickCursor % 9 + 1] != 0) {
					// The picked value is pickCursor+1 and is looked up at
					// [pickCursor/9][pickCursor%9+1], so cursor 9 means tile 10 at [1][1]. The
					// first wall copy of that tile takes the old tile from hand slot 13, and slot
					// 13 receives the picked tile.
					int old = game.table.player.hand.tiles[13];
					for (int i = 0; i < game.table.wall.tiles.length; i++) {
						if (game.table.wall.tiles[i] == game.table.pickCursor + 1) {
							game.table.wall.tiles[i] = old;
							break;
						}
					}
					// The table is refreshed with drawPhase 0 before slot 13 is overwritten. The
					// item, or 300 points, is then charged.
					game.table.drawPhase = 0;
					game.table.refresh(false);
					game.table.player.hand.tiles[13] = game.table.pickCursor + 1;
					game.itemEffect.play(3, -1, true);
					game.table.itemUsed = true;
					game.table.pickConfirmed = false;
					useItem(3, 300);
				}
			}
		}
			break;
		case 31: // 鬼牌塞入
		{
			if ((KeyState.pressed & 0x8000) != 0) {
				// Confirming the swap needs exactly 3 chosen tiles, since the middle key below
				// refuses a fourth.
				if (game.table.swapping) {
					if (game.table.swapCount < 3)
						return;
					// 排序
					TileSorter.sort(game.table.swapTiles, 2);
					TileSorter.sort(game.table.player.hand.tiles, 1);
					// After sorting, the first swapCount hand slots receive the ghost tile. This
					// depends on the sort moving the emptied slots to the front.
					for (int i = 0; i < game.table.swapCount; i++) {
						game.table.player.hand.tiles[i] = game.table.ghostTile;
					}

					// n collects the wall positions holding the ghost tile. The candidate test in
					// the item menu guaranteed at least 3 copies, so n[0..2] are filled and each
					// receives one of the removed tiles.
					int[] n = new int[4];// 牌池中该牌的位置
					int t = 0;
					for (int i = 0; i < game.table.wall.tiles.length; i++) {
						if (game.table.wall.tiles[i] == game.table.ghostTile) {
							n[t++] = i;
						}
					}

					for (int i = 0; i < 3; i++) {
						game.table.wall.tiles[n[i]] = game.table.swapTiles[i];
					}

					TileSorter.sort(game.table.player.hand.tiles, 1);

					// The swap uses one items[2] or costs 500 points, saves, then refreshes the
					// table with drawPhase 0.
					if (game.items[2] > 0) {
						game.items[2]--;
					}
					else {
						game.scores[0] = game.scores[0] - 500;
					}
					game.saveData();

					// 刷新
					game.table.drawPhase = 0;
					game.table.swapCount = 0;
					game.table.refresh(false);
					game.itemEffect.play(10, -1, true);
					game.table.itemUsed = true;
					game.table.swapping = false;
				}
				else {
					game.table.swapping = true;
					game.table.swapTiles = new int[14];
					game.itemEffect.play(2, 28, true);
				}
			}
			else if ((KeyState.pressed & 0x10000) != 0) {
				// Back works only before swapping starts. It clears itemUsed so the item is not
				// spent and returns to state 7.
				if (game.table.swapping)
					return;
				game.table.swapCursor = 0;
				game.table.swapping = false;
				game.table.itemUsed = false;
				GameScreen.nextState = 7;
				GameScreen.prevState = GameScreen.state;
				GameScreen.state = 7;
			}
			else if ((KeyState.pressed & 0x1010) != 0) {
				// The swap cursor wraps within swapStart..13, skipping the empty slots at the
				// start of the hand.
				game.table.swapCursor = game.table.swapCursor <= game.swapStart ? 13
						: --game.table.swapCursor;
			}
			else if ((KeyState.pressed & 0x2040) != 0) {
				game.table.swapCursor = game.table.swapCursor >= 13 ? game.swapStart
						: ++game.table.swapCursor;
			}
			else if ((KeyState.pressed & 0x4020) != 0) {
				// Selection waits until the item effect, started with play(2, 28, ...), reaches
				// frame 27.
				if (game.itemEffect.currentFrame() < 27)
					return;// 动画未就绪不可操作
				// Selecting an empty slot returns its stored tile to the hand. Selecting a tile
				// moves it into the swap buffer, with at most 3 chosen.
				if (game.table.player.hand.tiles[game.table.swapCursor] == 0) {
					game.table.player.hand.tiles[game.table.swapCursor] = game.table.swapTiles[game.table.swapCursor];

					game.table.swapTiles[game.table.swapCursor] = 0;

					game.table.swapCount = game.table.swapCount <= 0 ? 0
							: --game.table.swapCount;
				}
				else {
					if (game.table.swapCount >= 3)
						return;// 最多选3张
					game.table.swapTiles[game.table.swapCursor] = game.table.player.hand.tiles[game.table.swapCursor];
					game.table.player.hand.tiles[game.table.swapCursor] = 0;
					game.table.swapCount++;
				}
			}
		}
			break;
		case 33: // 对局记录
		{
			if ((KeyState.pressed & 0x404) != 0) {
				// Up moves the scroll toward 0 and the selection down to 0, and the two move
				// independently of each other.
				game.recordScroll = game.recordScroll >= 0 ? 0
						: ++game.recordScroll;

				game.selectedItem = game.selectedItem <= 0 ? 0
						: --game.selectedItem;
			}
			else if ((KeyState.pressed & 0x900) != 0) {
				// The page shows 7 rows. With 10 entries, the scroll can go to -3 and no lower,
				// because 10 + -3 = 7. Pages with 7 or fewer entries keep the scroll at 0, and the
				// selection is clamped to the page size minus one.
				game.recordScroll--;
				int[] sizes = MahjongTable.TABS;

				if (sizes[game.page] <= 7) {
					game.recordScroll = 0;
				}
				else if (sizes[game.page] + game.recordScroll <= 7) {
					game.recordScroll = 7 - sizes[game.page];
				}
				game.selectedItem = game.selectedItem >= sizes[game.page] - 1 ? sizes[game.page] - 1
						: ++game.selectedItem;
			}
			else if ((KeyState.pressed & 0x1010) != 0) {
				// The record page wraps over 0..11, and each change resets the selection and
				// scroll.
				game.page = game.page <= 0 ? 11
						: --game.page;

				game.selectedItem = 0;
				game.recordScroll = 0;
			}
			else if ((KeyState.pressed & 0x2040) != 0) {
				game.page = game.page >= 11 ? 0
						: ++game.page;

				game.selectedItem = 0;
				game.recordScroll = 0;
			}
			else if ((KeyState.pressed & 0x10000) != 0) {
				game.selectedItem = 0;
				game.recordScroll = 0;

				// Back closes the records view toward the screen that opened them (4 main menu, 8
				// game menu) and returns to it.
				switch (GameScreen.prevState) {
				case 4:
					game.view.closeRecordsToMenu();
					break;
				case 8:
					game.view.closeRecordsToGame();
					break;
				}
				GameScreen.state = GameScreen.prevState;
			}
		}
			break;
		case 34: // 声音设置
		{
			// The up and down tests below use a single & with hasVoice, so the music/sound row can
			// change only when voice is available; voiceType stays within 0..1.
			if ((KeyState.pressed & 0x10000) != 0) {
				game.view.closeSoundSettings();
				GameScreen.state = GameScreen.prevState;
			}
			else if ((KeyState.pressed & 0x404) != 0 & game.hasVoice) {
				// 0 音乐，1 音效
				game.voiceType = game.voiceType > 0 ? --game.voiceType : 0;
				System.out.println("gm.voiceType===" + game.voiceType);
			}
			else if ((KeyState.pressed & 0x900) != 0 & game.hasVoice) {
				game.voiceType = game.voiceType < 1 ? ++game.voiceType : 1;
				System.out.println("gm.voiceType===" + game.voiceType);
			}
			else if ((KeyState.pressed & 0x4020) != 0) {
				// Turning music on picks the menu track when opened from the main menu and the
				// play track otherwise. Turning it off stops the audio.
				switch (game.voiceType) {
				case 0:
					if (game.musicOn) {
						game.musicOn = false;
						game.audio.stop();
					}
					else {
						game.musicOn = true;
						if (GameScreen.prevState == 4) {
							game.audio.playMusic("/music/menu.mid");
						}
						else {
							game.audio.playMusic("/music/playing.mid");
						}
					}
					break;
				case 1:
					game.soundOn = !game.soundOn;
					break;
				}
			}
		}
			break;
		case 35: // 游戏帮助
		{
			if ((KeyState.pressed & 0x10000) != 0) {
				game.view.closeHelp();
				// Help's Back sets nextState first, then assigns state from it, returning to 25
				// from the main menu or to 8 from the game menu without loading.
				GameScreen.nextState = GameScreen.prevState == 4 ? 25 : 8;
				GameScreen.prevState = GameScreen.state;
				GameScreen.state = GameScreen.nextState;
			}
			else if ((KeyState.pressed & 0x1010) != 0) {
				game.pageIndex = game.pageIndex > 0 ? --game.pageIndex
						: 0;
			}
			else if ((KeyState.pressed & 0x2040) != 0) {
				game.pageIndex = game.pageIndex < 3 ? ++game.pageIndex
						: 3;
			}
		}
			break;
		case 44: // 退出对局确认
		{
			// Quitting the match closes the menu, releases the table, player, effect and image
			// resources, saves, and loads state 25.
			if ((KeyState.pressed & 0x8000) != 0) {
				game.view.closeGameMenu();

				game.view.releaseTable();
				game.view.releasePlayers();
				game.view.releaseEffects();
				game.view.releaseImages();
				game.saveData();
				GameScreen.nextState = 25;
				GameScreen.prevState = GameScreen.state;
				GameScreen.state = 3;
			}
			else if ((KeyState.pressed & 0x10000) != 0) {
				GameScreen.state = GameScreen.prevState;
			}
		}
			break;
		case 45: {
			if ((KeyState.pressed & 0x10000) != 0) {
				game.view.prepareLoading();
				// This screen's Back returns through loading to 25 or 8, depending on where it was
				// opened from.
				GameScreen.nextState = GameScreen.prevState == 4 ? 25 : 8;
				GameScreen.prevState = GameScreen.state;
				GameScreen.state = 3;
			}
		}
			break;
		case 46: {
			if ((KeyState.pressed & 0xc020) != 0) {
				// Confirm enters the activation flow at step 2 in state 110.
				game.activationStep = 2;
				GameScreen.nextState = 110;
				GameScreen.prevState = GameScreen.state;
				GameScreen.state = 110;
			}
			else if ((KeyState.pressed & 0x404) != 0) {
				// inputCursor covers 0..19 in rows of 3. Up needs at least 3 and subtracts 3, down
				// needs at most 16 and adds 3, left clamps at 0, and right wraps 19 to 0. So 17
				// down does not move.
				if (game.inputCursor >= 3) {
					game.inputCursor -= 3;
				}
			}
			else if ((KeyState.pressed & 0x900) != 0) {
				if (game.inputCursor <= 16) {
					game.inputCursor += 3;
				}
			}
			else if ((KeyState.pressed & 0x1010) != 0) {
				game.inputCursor = game.inputCursor <= 0 ? 0
						: --game.inputCursor;
			}
			else if ((KeyState.pressed & 0x2040) != 0) {
				game.inputCursor = game.inputCursor >= 19 ? 0
						: ++game.inputCursor;
			}
			else if ((KeyState.pressed & 0x10000) != 0) {
				// Back drops the input images and returns to the item menu 22.
				game.assets.panelImages[5] = null;
				game.assets.inputImage = null;
				GameScreen.nextState = 22;
				GameScreen.prevState = GameScreen.state;
				GameScreen.state = 22;
			}
		}
			break;
		case 48: // 退出游戏
		{
			if ((KeyState.pressed & 0x8000) != 0) {
				// 启动浏览器,进入官方论坛
				openUrl("http://portal.example/forum");
				// openUrl already quits when the request succeeds; this call also quits when it
				// returns false.
				MidletApp.quit();
			}
			else if ((KeyState.pressed & 0x10000) != 0) {
				// Back from the exit screen reloads the main menu when it was opened from there;
				// from anywhere else, it quits.
				if (GameScreen.prevState == 4) {
					game.view.loadMainMenu();
					GameScreen.nextState = 4;
					GameScreen.prevState = GameScreen.state;
					GameScreen.state = 4;
				}
				else {
					MidletApp.quit();
				}
			}
			else if ((KeyState.pressed & 0x2040) != 0) {
				// pageIndex cycles over 1..3: right from 3 reaches 4 and becomes 1, and left from
				// 1 reaches 0 and becomes 3.
				game.pageIndex = ++game.pageIndex == 4 ? 1
						: game.pageIndex;
			}
			else if ((KeyState.pressed & 0x1010) != 0) {
				game.pageIndex = --game.pageIndex == 0 ? 3
						: game.pageIndex;
			}
		}
			break;
		case 49: {
			if ((KeyState.pressed & 0x8000) != 0) {
				// Resuming restores savedState and, with music on, restarts the menu track for
				// state 4 or the play track otherwise.
				GameScreen.state = GameScreen.savedState;

				if (game.musicOn) {
					if (GameScreen.state == 4)
						game.audio.playMusic("/music/menu.mid");
					else
						game.audio.playMusic("/music/playing.mid");
				}
			}
		}
			break;
		}
	}

	/**
	 * 统计指定座位的4个标记中值为1的个数
	 * 
	 * @param seat 座位
	 * @param array 标记数组
	 * @return 个数
	 */
	public int countInRange(int seat, int array[]) {
		// The four slots of a seat are indices seat*4 to seat*4+3, so seat 2 reads 8..11. Only
		// entries exactly equal to 1 are counted, and the array needs at least seat*4+4 entries.
		int num = 0;
		for (int i = seat * 4; i < seat * 4 + 4; i++) {
			if (array[i] == 1) {
				num++;
			}
		}
		return num;
	}

	// 换牌、摸牌卡：用掉一张道具 item，没有时扣 coins 金币，存档
	void useItem(int item, int coins) {
		// The coin charge is subtracted with no lower bound, so the player's score may go below
		// zero.
		if (game.items[item] > 0) {
			game.items[item]--;
		}
		else {
			game.scores[0] -= coins;
		}
		game.saveData();
	}

	/**
	 * Sends play(type, value, reset) to side panel A, B, C or D for index 0 to 3; any other index
	 * is ignored.
	 */
	public void setSlotFlag(int index, int type, int value, boolean reset) {
		switch (index) {
		case 0:
			game.sidePanelA.play(type, value, reset);
			break;
		case 1:
			game.sidePanelB.play(type, value, reset);
			break;
		case 2:
			game.sidePanelC.play(type, value, reset);
			break;
		case 3:
			game.sidePanelD.play(type, value, reset);
			break;
		}
	}

	/**
	 * Same routing for a slot's position; any other index is ignored.
	 */
	public void setSlot(int slotIndex, int x, int y) {
		switch (slotIndex) {
		case 0:
			game.sidePanelA.setPosition(x, y);
			break;
		case 1:
			game.sidePanelB.setPosition(x, y);
			break;
		case 2:
			game.sidePanelC.setPosition(x, y);
			break;
		case 3:
			game.sidePanelD.setPosition(x, y);
			break;
		}
	}

	/**
	 * Grants one reward given as a [type, size] pair: 0 nothing, 1–3 an outfit piece, 4 an item, 5
	 * money. It sets rewardText for the result display.
	 */
	public void applyReward(int type, int size) {
		String[] price = { "５０", "７５", "１００" };
		// 道具已满时什么也不给，显示的文字也不能留空或沿用上次的
		game.rewardText = "下次再努力吧！";
		switch (type) {
		case 0:
			System.out.println("谢谢你");
			game.rewardText = "下次再努力吧！";
			break;
		case 1:
			// size is the piece number counted from 1 and is stored at size-1, so size 5 gives
			// gridA[4] = 5. The equip screen later reads that nonzero value as owned and uses it
			// in the image path.
			game.gridA[size - 1] = size;
			// The text joins itemNames[size][0] and itemNames[size][type], separated by a space.
			game.rewardText = new StringBuffer().append(ItemTable.itemNames[size][0])
					.append(" ").append(ItemTable.itemNames[size][type])
					.toString();
			System.out.println(new StringBuffer().append("增加头件==")
					.append(size).toString());
			break;
		case 2:
			game.gridB[size - 1] = size;
			game.rewardText = new StringBuffer().append(ItemTable.itemNames[size][0])
					.append(" ").append(ItemTable.itemNames[size][type])
					.toString();
			System.out.println(new StringBuffer().append("增加身体==")
					.append(size).toString());
			break;
		case 3:
			game.gridC[size - 1] = size;
			game.rewardText = new StringBuffer().append(ItemTable.itemNames[size][0])
					.append(" ").append(ItemTable.itemNames[size][type])
					.toString();
			System.out.println(new StringBuffer().append("增加配件==")
					.append(size).toString());
			break;
		case 4:
			// Item counts are capped at 9. At the cap nothing is added and the default text stays.
			if (game.items[size] < 9) {
				game.items[size]++;
				game.rewardText = "道具";
				System.out.println("道具增加");
			}
			break;
		case 5:
			// Sizes 0, 1 and 2 add 50, 75 and 100 points, and the price label uses the same index.
			game.scores[0] = size == 0 ? game.scores[0] + 50
					: size == 1 ? game.scores[0] + 75
							: size == 2 ? game.scores[0] + 100
									: game.scores[0];
			game.rewardText = new StringBuffer().append(price[size])
					.append("金钱").toString();
			System.out.println("金钱增加");
			break;
		}
	}

	/**
	 * Hands the link to the platform, then quits and returns true. Any exception returns false
	 * without quitting.
	 */
	private boolean openUrl(String string) {
		try {
			MidletApp.instance.platformRequest(string);
			MidletApp.quit();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns true unconditionally, so every branch guarded by isReady runs.
	 */
	private boolean isReady() {
		return true;
	}

}
