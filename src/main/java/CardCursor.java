// 卡牌模式（27）：五轮猜牌，每轮亮出指示牌，从三张盖着的牌里找出它的下一张
import javax.microedition.lcdui.Image;

public class CardCursor {
	// 每轮的限时帧数；延时键每次加 30，最多到 150
	static final int TIME = 120;

	GameScreen game;

	// options[轮][0..2] 三张盖牌，[3] 答案（指示牌的下一张）
	public int[][] options = new int[5][4];

	// 当前轮 0..4、选中的盖牌 0..2
	public int round, choice;

	public int timeLimit = TIME;

	// answered：刚判过一轮（update 据此重新计时）；revealing：超时亮出答案；finished：本局结束
	public boolean answered, revealing, finished;

	// nameIds[轮] 指示牌（handTiles 下标）；portraitIds[轮] 盖牌底板：0 全盖，k+1 翻开第 k 张（答案）
	public int[] nameIds = new int[5], portraitIds = new int[5];

	// stats[轮] 该轮得分（0、1、3）；statLevel 刚判的轮（-1 无）；statMax 每轮满分
	public int[] stats = new int[5];

	public int statLevel = -1, statMax = 3;

	// 本局标题图，新纪录时也放进弹窗
	public Image nameImage;

	// 结算框（skillsShown）：skillCount 行评语，skillIndex 所得评语，skillLevel 猜中的轮数；popupShown 新纪录
	public boolean skillsShown, popupShown;

	public int skillIndex, skillLevel, skillCount;

	// 由 27 的载入创建：出好五轮的牌；nameImage 为卡牌模式的标题图
	public CardCursor(GameScreen game, Image nameImage) {
		this.game = game;
		this.nameImage = nameImage;
		for (int r = 0; r < 5; r++) {
			// t is a random tile 1..34 and a, the answer, is the tile after it; p picks which of
			// the three face-down slots holds the answer.
			int t = 1 + rand(34), a = next(t), row = (a - 1) / 9, near = a, other = a, p = rand(3);
			// 一张同门的干扰牌、一张任意的干扰牌
			while (near == a) {
				// Same-suit decoy: for honours row is 3, so row * 9 + 1 + rand(7) gives 28..34. It
				// loops until the decoy differs from the answer.
				near = row * 9 + 1 + rand(row == 3 ? 7 : 9);
			}
			// Loops until the tile matches neither the answer nor the first decoy, so the three
			// cards are always distinct.
			while (other == a || other == near) {
				other = 1 + rand(34);
			}
			nameIds[r] = t;
			options[r][p] = a;
			options[r][(p + 1) % 3] = near;
			options[r][(p + 2) % 3] = other;
			options[r][3] = a;
		}
	}

	private static int rand(int n) {
		// The remainder lies in -(n-1)..n-1, so its absolute value falls in 0..n-1.
		return Math.abs(RandomTables.random.nextInt() % n);
	}

	// 下一张：数牌 9 之后回到 1，风牌东南西北循环，箭牌中发白循环
	private static int next(int t) {
		// Worked values: t 5 gives 6; t 9 gives 8 / 9 * 9 + 0 + 1 = 1; t 31 gives 4 % 4 + 28 = 28;
		// t 34 gives 3 % 3 + 32 = 32.
		return t <= 27 ? (t - 1) / 9 * 9 + t % 9 + 1 : t <= 31 ? (t - 27) % 4 + 28 : (t - 31) % 3 + 32;
	}

	// 翻开本轮答案所在的盖牌
	private void show() {
		for (int k = 0; k < 3; k++) {
			if (options[round][k] == options[round][3]) {
				portraitIds[round] = k + 1;
			}
		}
	}

	// 判本轮：同一张 3 分，同一门 1 分，否则 0；记入 stats[round]
	public int judge(int a, int b) {
		// (x - 1) / 9 splits values into 1..9, 10..18, 19..27 and 28..34, so all honours count as
		// one suit: a 28 against b 34 scores 1.
		int k = a == b ? 3 : (a - 1) / 9 == (b - 1) / 9 ? 1 : 0;
		stats[round] = k;
		statLevel = round;
		show();
		return k;
	}

	// 等级：累计得分每 30 分升一级，最高 9 级，不降级
	public int levelOf(int level, int points) {
		// Example: 95 points give level 3, but a stored level of 5 is kept.
		return Math.max(level, Math.min(9, points / 30));
	}

	// 升到下一级还差的分数（满级为 0）
	public int costOf(int points, int level) {
		// Example: level 3 with 95 points needs 120 - 95 = 25 more.
		return level >= 9 ? 0 : (level + 1) * 30 - points;
	}

	// 每帧由 27 的流程调用：倒计时（到 0 亮出答案）、结束后结算一次；选框显示剩余时间（每 30 帧一格）
	public void update() {
		if (finished && !skillsShown) {
			settle();
		}
		if (answered) {
			answered = false;
			timeLimit = TIME;
		}
		// The decrement comes before the test, so a fresh 120 reveals the answer on the 120th
		// call.
		if (!revealing && !finished && --timeLimit <= 0) {
			revealing = true;
			show();
		}
		// 亮答案后和结束后停表：记满 150，StateController 就不再为加时收道具或金币
		if (revealing || finished) {
			timeLimit = 150;
		}
		// Rounds up: 120 gives 4 segments, 31 gives 2 and 1 gives 1; the value is 0 while the
		// clock is stopped.
		StageProgress.selectorFrame = revealing || finished ? 0 : (timeLimit + 29) / 30;
	}

	// 按得分发金币（每分 10 + 5×等级），记最高分 roleA、累计分 roleB、等级 roleC；由 StateController 随后保存
	private void settle() {
		int points = 0, right = 0;
		for (int r = 0; r < 5; r++) {
			points += stats[r];
			if (stats[r] == 3) {
				right++;
			}
		}
		// Uses the level from before this game's points are added: 9 points with roleC 2 and roleB
		// 40 pay 9 * (10 + 5 * 2) = 180.
		game.scores[0] += points * (10 + 5 * levelOf(game.roleC, game.roleB));
		popupShown = points > game.roleA;
		if (popupShown) {
			game.roleA = points;
		}
		game.roleB += points;
		game.roleC = levelOf(game.roleC, game.roleB);
		skillCount = 4;
		// points run 0..15, so (15 - points) / 4 maps 15 to 0 and 0 to 3, which stays within the
		// four comment lines.
		skillIndex = (15 - points) / 4;
		skillLevel = right;
		skillsShown = true;
	}
}
