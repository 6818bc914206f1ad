// 对局流程：每帧推进没有按键处理的界面（标题、载入、开局、轮到谁、电脑出牌与吃碰杠和、流局、偷看）
public class BattleController {
	// 电脑出牌、问吃碰之前停顿的帧数（每帧约 50 毫秒）
	static final int DELAY = 8;

	/**
	 * Indexed by an opponent deck's strength value deck[1], 0..2, which is the same field
	 * MahjongTable.strength reads.
	 */
	static final String[] RANKS = { "牌力：新手", "牌力：熟手", "牌力：高手" };

	GameScreen game;

	// 帧计数：大厅和关卡界面的动画也用它
	public int frameCount;

	/**
	 * wait counts the frames spent in the current state and restarts at 0 on every change;
	 * lastState starts at -1 so the very first update counts as a change.
	 */
	int wait, lastState = -1;

	public BattleController(GameScreen game) {
		this.game = game;
	}

	public void update(long elapsed) {
		frameCount++;
		wait = GameScreen.state == lastState ? wait + 1 : 0;
		// Leaving menu 13 puts the four portraits back, because offer() moved seat 0 to the table
		// centre while the menu was open.
		if (lastState == 13 && GameScreen.state != 13) {
			placeSeatPanels();
		}
		MahjongTable t = game.table;
		switch (GameScreen.state) {
		case 0:
			// The title holds for 20 frames, about a second at 50 ms a frame, before switching to
			// state 2.
			if (frameCount >= 20) {
				go(2);
			}
			break;
		case 3:
			// 载入动画放完再进下一界面；prevState 不动（20/33/34/35 靠它返回）
			if (game.battleBackdrop.isFinished()) {
				game.view.loadScreen(GameScreen.nextState);
				GameScreen.state = GameScreen.nextState;
			}
			break;
		case 28:
			// 展示牌型：按键定下 itemUsed，效果放完后掷骰
			if (t.itemUsed && game.itemEffect.isFinished()) {
				t.itemUsed = false;
				game.battleBar.play(0, -1, true);
				go(5);
			}
			break;
		case 5:
			if (game.battleBar.isFinished()) {
				game.turnPanelA.play(0, -1, true);
				go(6);
			}
			break;
		case 6:
			if (game.turnPanelA.isFinished()) {
				go(29);
			}
			break;
		case 29:
			// 换牌：按键把 pendingAction 置 -1，效果放完后庄家先出牌
			if (t.pendingAction == -1 && game.itemEffect.isFinished()) {
				t.itemUsed = false;
				t.drawPhase = 0;
				if (t.current != t.player) {
					// 闲家 13 张：换牌排序后空位回到 13 格
					MahjongTable.layout(t.player.hand, 12);
				}
				go(7);
				turn(t);
			}
			break;
		case 7:
			turn(t);
			break;
		case 12:
			if (t.player.hand.tiles[13] != 0) {
				// 玩家在自己回合放弃杠：回到出牌
				t.current = t.player;
				t.drawPhase = 5;
				go(7);
			} else if (wait >= DELAY) {
				claims(t);
			}
			break;
		case 23:
			// 大厅：两行对手信息每两秒换两位，底部提示每三秒换一条
			game.rowY = 30;
			game.rowY2 = 52;
			// Steps by two labels every 40 frames and wraps over the 20 names. At frameCount 85,
			// 85 / 40 * 2 = 4, so the rows show labels 4 and 5; the index is always even, so the
			// second row never passes 19.
			game.rowIndex = frameCount / 40 * 2 % ItemTable.battleLabels.length;
			game.rowIndex2 = game.rowIndex + 1;
			// One hint every 60 frames; with four hints the cycle repeats every 240 frames.
			game.rowX = frameCount / 60 % ItemTable.battleHints.length;
			game.rowY3 = 8;
			break;
		case 24:
			// 序章文字每帧上移一像素，到 80 为止
			if (StageProgress.storyDelay < 80) {
				StageProgress.storyDelay++;
			}
			break;
		case 27:
			game.cardCursor.update();
			break;
		case 48:
			game.assets.aboutImage = game.assets.aboutPages[game.pageIndex - 1];
			break;
		case 30:
		case 31:
		case 32:
			// 摸牌、鬼牌用成或偷看后，效果放完回到玩家回合（留在 31 再换会动到已换走的鬼牌）
			if (t.itemUsed && game.itemEffect.isFinished()) {
				t.peekUsed |= GameScreen.state == 32;
				t.itemUsed = false;
				go(7);
			}
			break;
		}
		lastState = GameScreen.state;
	}

	// 大厅信息行：第 i 号对手（ItemTable.battleLabels[i]）的牌力
	public String describe(int i) {
		// deck[1] must be 0..2 for the lookup to stay inside RANKS.
		return RANKS[RandomTables.opponentDecks[i][1]];
	}

	/**
	 * Every switch made through here saves the state being left in prevState; the loader in state
	 * 3 is the exception, because it assigns state directly.
	 */
	void go(int s) {
		GameScreen.nextState = s;
		GameScreen.prevState = GameScreen.state;
		GameScreen.state = s;
	}

	// 7：current 待摸则摸一张（杠后补牌），玩家可和、杠、听时开菜单 13；电脑停顿后自己决定，听牌的玩家自动打摸到的牌
	void turn(MahjongTable t) {
		// Works in two phases: with drawPhase 0 it draws for current and returns; later frames
		// decide the move once the pause has passed.
		Seat p = t.current;
		if (t.drawPhase == 0) {
			t.drawPhase = 5;
			wait = 0;
			// drawTile returns 0 both when the wall is empty and when no draw was pending. A seat
			// that has just taken a chi or pong still keeps a tile in slot 13, so only an empty
			// wall together with an empty slot 13 ends the hand as a draw.
			if (t.drawTile() == 0 && p.hand.tiles[13] == 0) {
				// 牌墙摸完，流局
				game.actionEffect.play(6, -1, true);
				go(9);
				return;
			}
			// Only the player gets a menu here; a computer seat waits for the pause and decides
			// below.
			if (p == t.player && t.checkTurn()) {
				offer();
			}
			return;
		}
		// 吃碰杠听的效果放完再停顿一下
		if (!game.actionEffect.isFinished()) {
			// Holding wait at 0 while the effect plays makes DELAY count from the moment the
			// effect ends.
			wait = 0;
		}
		// An unlocked player acts through key input, so this returns. A locked (listening) player
		// falls through with c set to 5 and discards through aiDiscard.
		if (p == t.player && !p.hand.locked || wait < DELAY) {
			return;
		}
		// checkTurn is only called for computer seats; c 5 means no special action, just a
		// discard.
		int c = p != t.player && t.checkTurn() ? t.aiChoice() : 5;
		if (c == 4) {
			win(t, p);
		} else if (c == 2) {
			t.gang(p);
			melded(t, p, 2);
		} else if (c == 3) {
			p.hand.setListening(true);
			game.actionEffect.play(3, -1, true);
			game.updater.setSlotFlag(p.hand.seatIndex(), 2, -1, true);
			placeSeatPanels();
			// Keeps the slot chosen by aiDiscard in cursor before moving to state 17.
			t.cursor = t.aiDiscard(p);
			go(17);
		} else {
			// effectFlags[seat] marks who discarded and effectFlags[4] starts the shared effect;
			// cursor 13 and turnPhase 0 reset the selection before state 12 asks for claims.
			game.assets.effectFlags[p.hand.seatIndex()] = true;
			t.discard(p, t.aiDiscard(p), 1);
			t.cursor = 13;
			game.assets.effectFlags[4] = true;
			t.turnPhase = 0;
			go(12);
		}
	}

	// 12：刚打出的牌从下家起问另三家，和 > 碰杠 > 吃（只问下家）；放弃过的不再问；都不要则下家摸牌
	void claims(MahjongTable t) {
		Seat d = t.lastDiscarder();
		// Three passes in priority order: k 0 looks for wins, k 1 for pong or kong, k 2 for chi.
		// Each pass walks the seats starting from the discarder's next seat, and only pass 2 asks
		// checkClaim to compute chi.
		for (int k = 0; k < 3; k++) {
			for (Seat p = t.nextSeat(d); p != d; p = t.nextSeat(p)) {
				if (!t.checkClaim(p, k == 2)) {
					continue;
				}
				boolean[] a = t.availableActions();
				// A seat whose options belong to a different class is skipped in this pass and is
				// seen again in its own pass.
				if (!(k == 0 ? a[4] : k == 1 ? a[1] || a[2] : a[0])) {
					continue;
				}
				t.current = p;
				if (p == t.player) {
					// Recomputed with chi turned on, so the player's menu lists every option and
					// not only those of the current pass.
					t.checkClaim(p, true);
					offer();
					return;
				}
				int c = t.aiChoice();
				if (c == 4) {
					win(t, p);
					return;
				}
				if (c == 1) {
					// 碰由状态 15 在本帧完成
					go(15);
					return;
				}
				if (c == 2 || c == 0) {
					if (c == 2) {
						t.gang(p);
					} else {
						// The computer always takes the first chi option; clearActions then leaves
						// only chi flagged.
						t.chiIndex = t.chi(p, t.previousSeat(p).hand.lastDiscard, t.chiTile(0, t.chiOptions()));
						t.clearActions(false, false, false);
					}
					melded(t, p, c);
					go(7);
					return;
				}
				// The computer declines: refresh(true) marks this seat as passed, so checkClaim
				// rejects it in the later passes.
				t.refresh(true);
			}
		}
		// Nobody claimed, so the next seat draws, and turn runs at once in this same frame.
		t.nextTurn();
		t.drawPhase = 0;
		game.turnPanelB.play(t.turnIndex, 0, true);
		go(7);
		turn(t);
	}

	// 玩家的选择菜单 13（prevState 为 7 或 12），先闪一下回合条，按键要等它放完
	void offer() {
		game.cursorPanel.play(1, -1, true);
		// 菜单开着时玩家形象让到牌桌中间，不挡住菜单
		game.updater.setSlot(0, 100, 140);
		go(13);
	}

	// 电脑吃碰杠之后，同状态 14/16 对玩家所做
	void melded(MahjongTable t, Seat p, int type) {
		t.cursor = 13;
		t.turnPhase = 0;
		// After a kong, drawPhase 0 makes turn() draw a replacement, which afterGang(true) marks
		// as a kong draw. After a chi or pong the seat already holds its tile in slot 13 and only
		// discards.
		t.drawPhase = type == 2 ? 0 : 5;
		game.turnPanelB.play(p.hand.seatIndex(), 0, true);
		game.actionEffect.play(type, -1, true);
		game.updater.setSlotFlag(p.hand.seatIndex(), 2, -1, true);
		if (type == 2) {
			t.afterGang(true);
		}
		placeSeatPanels();
		t.playerActed = false;
	}

	// 电脑和牌，同状态 13 的 case 4 对玩家所做
	void win(MahjongTable t, Seat p) {
		t.setWinner(p);
		int w = p.hand.seatIndex(), d = t.lastDiscarder().hand.seatIndex();
		game.actionEffect.play(4, 14, true);
		for (int i = 0; i < 4; i++) {
			// Flag 2 marks the winner. Flag 1 marks the discarder, or every other seat when the
			// win was self-drawn. All remaining seats get 0.
			game.updater.setSlotFlag(i, i == w ? 2 : p.hand.selfDrawn || i == d ? 1 : 0, 0, true);
		}
		// -1 stands for no discarder and is used for a self-drawn win.
		game.winResult = game.calcWinResult(w, p.hand.selfDrawn ? -1 : d);
		placeSeatPanels();
		if (game.soundOn) {
			game.audio.playSound("/" + game.soundKey + "/hu.wav");
		}
		go(18);
	}

	// 四家形象回到牌桌位置
	void placeSeatPanels() {
		game.updater.setSlot(0, 100, 200);
		game.updater.setSlot(1, 170, 120);
		game.updater.setSlot(2, 100, 40);
		game.updater.setSlot(3, 30, 120);
	}
}
