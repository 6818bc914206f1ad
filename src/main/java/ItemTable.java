// 道具名称与界面文字
public class ItemTable {
	// 套装：[v] = {套装名, 头, 身, 饰, 集齐时的属性}，v 1..20 与 gridA..C、slots 的值相同，0 为未装备
	public static String[][] outfitInfo = new String[21][];

	// 奖励文字 itemNames[size][0] + itemNames[size][type]（type 1..3）与 outfitInfo 是同一份数据
	public static String[][] itemNames = outfitInfo;

	static {
		// Twenty set names; set i is stored at outfitInfo[i + 1], which leaves index 0 for the
		// unequipped entry.
		String[] sets = { "青竹", "红梅", "白鹤", "金龙", "紫霞", "碧海", "赤焰", "银月", "墨兰", "翠玉", "流云", "星辰",
				"雷霆", "飞雪", "秋枫", "春樱", "夜影", "晨曦", "琉璃", "麒麟" };
		// Entry 0 has a blank set name and blank bonus text, so the unequipped state shows only
		// the three part labels.
		outfitInfo[0] = new String[] { "", "未装备", "未装备", "未装备", "" };
		for (int i = 0; i < 20; i++) {
			String n = sets[i];
			outfitInfo[i + 1] = new String[] { n + "套装", n + "冠", n + "袍", n + "佩", "集齐" + n + "套装，风采出众" };
		}
	}

	// 道具 0..5 的说明（道具菜单 22，下标同 items）
	public static String[] shopDescriptions = { "换牌卡：开局时把不要的牌换成牌墙里的牌。", "透视卡：开局时亮出对手的手牌。",
			"鬼牌卡：选三张手牌，换成同一种牌。", "摸牌卡：从牌墙里指定下一张要摸的牌。", "偷看卡：偷看对手的手牌。",
			"延时卡：卡牌模式里延长答题时间。" };

	// 自由对战的对手名，下标同 RandomTables.opponentDecks
	public static String[] battleLabels = { "阿福", "小芳", "老周", "胖虎", "秀才", "阿珍", "铁牛", "小六", "王婶", "李叔",
			"阿强", "莲妹", "赵老板", "孙大嫂", "钱先生", "吴师傅", "郑小姐", "冯掌柜", "陈阿公", "何大侠" };

	/**
	 * BattleController state 23 shows one of these four hints every 60 frames, in a cycle.
	 */
	public static String[] battleHints = { "方向键翻页，确定键开始对局", "未选的对手由电脑随机安排", "每位对手初始 1000 分",
			"右软键返回" };

	public static String battleMessage = "最多只能选三名对手";

	// 结算页四家的标签
	public static String[] resultLabels = { "自己", "下家", "对家", "上家" };

	public static String[] noticeLines = { "连胜五局可以抽奖，", "关卡胜利也能抽奖。" };

	// [0] 换牌卡提示（29），[1] 透视卡提示（28）
	public static String[][] promptLines = { { "使用换牌卡换掉不要的牌吗？", "没有卡时花费300金币。" }, { "使用透视卡看对手的牌吗？", "没有卡时花费300金币。" } };

	public static String roleTitle = "猜牌挑战";

	public static String pauseText = "游戏暂停";

	public static String pauseHint = "按确定键继续";
	// 记录界面十二页的番种（顺序即 MahjongTable 的番种编号）
	public static String[] entryNames0 = { "大四喜", "大三元", "绿一色", "九莲宝灯", "四杠", "连七对", "十三幺" };
	/**
	 * Ids 7..12, worth 64 fan each.
	 */
	public static String[] entryNames1 = { "清幺九", "小四喜", "小三元", "字一色", "四暗刻", "一色双龙会" };
	/**
	 * Ids 13..14, worth 48 fan each.
	 */
	public static String[] entryNames2 = { "一色四同顺", "一色四节高" };
	/**
	 * Ids 15..17, worth 32 fan each.
	 */
	public static String[] entryNames3 = { "一色四步高", "三杠", "混幺九" };
	/**
	 * Ids 18..26, worth 24 fan each.
	 */
	public static String[] entryNames4 = { "七对", "七星不靠", "全双刻", "清一色", "一色三同顺", "一色三节高", "全大", "全中", "全小" };
	/**
	 * Ids 27..32, worth 16 fan each.
	 */
	public static String[] entryNames5 = { "清龙", "三色双龙会", "一色三步高", "全带五", "三同刻", "三暗刻" };
	/**
	 * Ids 33..37, worth 12 fan each.
	 */
	public static String[] entryNames6 = { "全不靠", "组合龙", "大于五", "小于五", "三风刻" };
	/**
	 * Ids 38..46, worth 8 fan each; 无番和 at id 42 is what rate() awards when nothing else scores.
	 */
	public static String[] entryNames7 = { "花龙", "推不倒", "三色三同顺", "三色三节高", "无番和", "妙手回春", "海底捞月", "杠上开花", "抢杠和" };
	/**
	 * Ids 47..53, worth 6 fan each.
	 */
	public static String[] entryNames8 = { "碰碰和", "混一色", "三色三步高", "五门齐", "全求人", "双暗杠", "双箭刻" };
	/**
	 * Ids 54..56, worth 4 fan each.
	 */
	public static String[] entryNames9 = { "全带幺", "不求人", "和绝张" };
	/**
	 * Ids 57..64, worth 2 fan each.
	 */
	public static String[] entryNames10 = { "箭刻", "圈风刻", "门风刻", "门前清", "平和", "双暗刻", "暗杠", "断幺" };
	/**
	 * Ids 65..77, worth 1 fan each.
	 */
	public static String[] entryNames11 = { "一般高", "喜相逢", "连六", "老少副", "幺九刻", "明杠", "缺一门", "无字", "边张", "坎张", "单钓将", "自摸", "花牌" };
	/**
	 * The descriptions run parallel to the names: entryDescriptionsN[i] explains entryNamesN[i].
	 */
	public static String[] entryDescriptions0 = { "四副风刻（杠）", "中发白三副刻子", "只由二三四六八条和发财组成", "同一门1112345678999听九面，门前清", "四副杠", "同一门相连的七个对子", "一九牌和七种字牌各一张，其中一种成对" };
	public static String[] entryDescriptions1 = { "只由一九牌的刻子和将组成", "三副风刻，另一种风牌作将", "两副箭刻，另一种箭牌作将", "全由字牌组成", "四副暗刻（含暗杠）", "同一门两副123、两副789，5作将" };
	public static String[] entryDescriptions2 = { "同一门四副相同的顺子", "同一门四副依次递增一的刻子" };
	public static String[] entryDescriptions3 = { "同一门四副依次递增一或二的顺子", "三副杠", "只由一九牌和字牌组成" };
	public static String[] entryDescriptions4 = { "七个对子", "七种字牌加三门错开的147、258、369中七张（本游戏不和此牌型）", "只由二四六八的刻子和将组成", "只由一门数牌组成", "同一门三副相同的顺子", "同一门三副依次递增一的刻子", "只由七八九数牌组成", "只由四五六数牌组成", "只由一二三数牌组成" };
	public static String[] entryDescriptions5 = { "同一门123、456、789", "两门各有123和789，第三门5作将", "同一门三副依次递增一或二的顺子", "每副面子和将都带5", "三门数字相同的刻子", "三副暗刻" };
	public static String[] entryDescriptions6 = { "三门错开的147、258、369与字牌各一张（本游戏不和此牌型）", "三门的147、258、369组成九张（本游戏不和此牌型）", "只由六至九数牌组成", "只由一至四数牌组成", "三副风刻" };
	public static String[] entryDescriptions7 = { "三门分别组成123、456、789", "只由筒1234589、条245689和白板组成", "三门数字相同的顺子", "三门依次递增一的刻子", "和牌后数不出任何番", "自摸牌墙最后一张和牌", "和别人打出的最后一张牌", "杠后补牌自摸和", "和别人加杠的牌（本游戏没有）" };
	public static String[] entryDescriptions8 = { "四副刻子（杠）加将", "一门数牌加字牌", "三门依次递增一的顺子", "万条筒风箭五门都有", "四副都是吃碰明杠，单钓别人打的牌", "两副暗杠", "两副箭刻" };
	public static String[] entryDescriptions9 = { "每副面子和将都带一九或字牌", "没有吃碰明杠，自摸和", "和牌墙里已没有的牌" };
	public static String[] entryDescriptions10 = { "中发白的刻子", "与圈风相同的风刻", "与本家门风相同的风刻", "没有吃碰明杠，和别人打的牌", "四副顺子，数牌作将", "两副暗刻", "一副暗杠", "没有一九牌和字牌" };
	public static String[] entryDescriptions11 = { "同一门两副相同的顺子", "两门数字相同的顺子", "同一门相接的两副顺子", "同一门123和789", "一九牌或非圈风门风的风刻", "一副明杠", "只有两门数牌", "没有字牌", "只听123的3或789的7", "只听顺子中间的一张", "只听将牌", "自己摸到和牌", "补花（本游戏没有花牌）" };
}
