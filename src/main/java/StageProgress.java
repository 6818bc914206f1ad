// 关卡模式的进度与剧情文字，以及卡牌、帮助、关于的文字页
public class StageProgress {
	// 已开放的关卡 0..5（0 为序章），由 saveStage 保存
	public static int stageLevel;

	// 关卡 L：3L-1 开场对话中，3L 结尾对话中，3L+1 已通过；0、1 为序章
	public static boolean[] stageFlags = new boolean[17];

	/**
	 * pkMode is true once card mode screen 27 opens, and false again after returning to the main
	 * menu, as CardModeTest checks.
	 */
	public static boolean cleared, storyPlaying, pkMode;

	// 本局从关卡界面开始（结算按关卡处理），自由对战时为 false
	public static boolean stageMode;

	// 序章文字上移的像素，每帧加一到 80；确定键直接设为 80
	public static int storyDelay;

	// 各关三位对手的初始分
	public static int[] stageScores = { 600, 800, 1000, 1200, 1500 };

	// 序章文字（paint 24 在 stageFlags[0] 设置前显示）
	public static String[] prologue = { "江南小镇，茶香满街。", "镇上人人爱打麻将，", "每年秋天都有雀王大会。", "你背着行囊来到这里，",
			"想凭一手好牌闯出名堂。", "五位高手守着五处牌桌，", "赢下他们，才能挑战雀王。", "听说第一位高手，", "就在街口的茶馆里。",
			"推开茶馆的门吧。" };

	// 序章画到的最后一行
	public static int introLine = prologue.length - 1;

	// 对话框每行字数、最多行数
	public static int lineWidth = 14, lineCount = 4;

	// 卡牌界面选框的帧 = 剩余时间格数 0..5，由 CardCursor.update 设
	public static int selectorFrame;

	/*
	 * 对话：linesN 为文字行；对话数组每页两项 {起行, 止行（不含）}，Pos 为当前页的下标（每页加 2），
	 * Tick 为页号，speakersN[Tick] 为说话人头像（0 主角，1..5 各关高手）。
	 * N=0 序章 introText；N=2L-1 第 L 关开场 stageLIntro；N=2L 第 L 关结尾 stageLOutro。
	 */
	public static int introPos, introTick, stage1IntroPos, stage1IntroTick, stage1OutroPos, stage1OutroTick,
			stage2IntroPos, stage2IntroTick, stage2OutroPos, stage2OutroTick, stage3IntroPos, stage3IntroTick,
			stage3OutroPos, stage3OutroTick, stage4IntroPos, stage4IntroTick, stage4OutroPos, stage4OutroTick,
			stage5IntroPos, stage5IntroTick, stage5OutroPos, stage5OutroTick;

	public static String[] lines0 = { "年轻人，来喝茶还是来打牌？", "我来打牌，想去雀王大会。", "好志气！先在地图上选第一关，", "按确定键开始吧。" };

	public static int[] introText = { 0, 1, 1, 2, 2, 4 }, speakers0 = { 1, 0, 1 };

	public static String[] lines1 = { "茶馆的规矩：输了付茶钱。", "赢了呢？", "赢了我给你指路。开局！" };

	public static int[] stage1Intro = { 0, 1, 1, 2, 2, 3 }, speakers1 = { 1, 0, 1 };

	public static String[] lines2 = { "后生可畏，这茶钱我认了。", "下一位在河边，渔家阿婆。", "多谢指点，我这就去。" };

	/**
	 * The stage 1 master speaks the first two pages and the hero speaks the last.
	 */
	public static int[] stage1Outro = { 0, 1, 1, 2, 2, 3 }, speakers2 = { 1, 1, 0 };

	public static String[] lines3 = { "小伙子，阿婆打牌可不手软。", "请阿婆赐教。" };

	/**
	 * Two-line dialogues use four entries and two speakers; the final end index 2 equals
	 * lines3.length.
	 */
	public static int[] stage2Intro = { 0, 1, 1, 2 }, speakers3 = { 2, 0 };

	public static String[] lines4 = { "好手气，好眼力。", "书院的先生算牌最精，去会会他。" };

	/**
	 * Both pages of stage 2's ending belong to master 2, so speakers4 repeats 2.
	 */
	public static int[] stage2Outro = { 0, 1, 1, 2 }, speakers4 = { 2, 2 };

	public static String[] lines5 = { "牌如棋局，步步都要算。", "那我就算给先生看。" };

	public static int[] stage3Intro = { 0, 1, 1, 2 }, speakers5 = { 3, 0 };

	public static String[] lines6 = { "算得好，也赌得巧。", "镖局的镖头下手最狠，小心。", "记住了。" };

	public static int[] stage3Outro = { 0, 1, 1, 2, 2, 3 }, speakers6 = { 3, 3, 0 };

	public static String[] lines7 = { "上了我的牌桌，就别想轻松下来。", "我可不是来轻松的。" };

	public static int[] stage4Intro = { 0, 1, 1, 2 }, speakers7 = { 4, 0 };

	public static String[] lines8 = { "服了！雀王在镇北的楼上等你。", "好，我这就去。" };

	public static int[] stage4Outro = { 0, 1, 1, 2 }, speakers8 = { 4, 0 };

	public static String[] lines9 = { "终于来了，我等你很久了。", "雀王，请出手。", "让我看看你的本事。" };

	/**
	 * The stage 5 master speaks first and last, with the hero's line in between.
	 */
	public static int[] stage5Intro = { 0, 1, 1, 2, 2, 3 }, speakers9 = { 5, 0, 5 };

	public static String[] lines10 = { "这一局，你赢得漂亮。", "从今天起，你就是新的雀王。", "多谢各位一路指教！" };

	/**
	 * The final end index 3 is lines10.length, and the hero (0) speaks the closing page.
	 */
	public static int[] stage5Outro = { 0, 1, 1, 2, 2, 3 }, speakers10 = { 5, 5, 0 };

	// 卡牌模式说明（26），四页
	public static String[] chapterSummary = {
			"卡牌模式\n每局五轮。每轮亮出一张指示牌，三张盖着的牌里藏着它的下一张牌，选出它。",
			"下一张牌\n数牌一到九，九之后回到一；风牌东南西北循环；箭牌中发白循环。",
			"计分\n猜中得3分，猜到同一门得1分。每轮限时，按*或#键延时，用一张延时卡或100金币。",
			"奖励\n一局结束按得分发金币。累计得分越多等级越高，每分的金币也越多。\n按确定键开始。" };

	// 帮助（35），四页
	public static String[] helpText = { "操作\n方向键移动，确定键出牌。左软键打开游戏菜单，右软键打开道具。",
			"吃碰杠听和\n有机会时弹出选择框，左右键选择，确定键执行，也可以选择过。",
			"模式\n关卡模式：挑战五位高手。自由对战：自选三名对手。卡牌模式：猜牌赢金币。",
			"道具与奖励\n没有道具时可花金币代替。连胜五局或关卡胜利可以抽奖，得到金币、道具或服装。" };

	/**
	 * The about lines carry no \n-separated title, unlike each chapterSummary and helpText page.
	 */
	public static String[] aboutText = { "单机麻将游戏，规则参照国标麻将。", "感谢游玩！" };
}
