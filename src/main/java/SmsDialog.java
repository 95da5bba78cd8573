import javax.microedition.lcdui.Graphics;

/**
 * The purchase dialog that GameCanvas draws and keys while inDialog is set. state: 0 offer,
 * 1 sent, 2 failed, 3 sending. run() sends the product's messages through SmsBilling, one per
 * run; a product that needs two comes back to the offer with halfSent set after the first, and
 * one paid in full is granted.
 */
final class SmsDialog implements Runnable {
	/** 0 unlock all stages, 1 coins, 2 and 3 stat boosts. */
	static int product;
	static String status = "";

	int state;
	/** 0 shows the message count on the offer page. */
	int mode;
	boolean halfSent;
	int width = 240;
	int height = 320;
	int lineHeight = 16;
	String[] titles = { "开启全部关卡", "购买游戏币", "特殊道具", "特殊技能" };
	String[] descriptions = { "开启游戏的全部关卡。", "获得游戏币50000。", "增加全体人物的力量、灵巧、智力与技力。",
			"增加全体人物的幸运、速度、防御力与魔防。" };
	/** Twice the number of messages each product needs. */
	int[] smsTotal = { 4, 2, 2, 2 };
	int[] smsSent = new int[4];
	/** How often each product was bought. */
	int[] purchaseCounts = new int[4];
	/** Whether a new game starts with the bought stat boosts. */
	boolean useBonus;
	/** What one purchase of product 2 adds to the strength, intellect, dexterity and willpower of every unit. */
	int strengthScale = 10, intellectScale = 10, dexterityScale = 10, willpowerScale = 10;
	/** What one purchase of product 3 adds to the vitality, speed, guard and recovery of every unit. */
	int vitalityScale = 10, speedScale = 10, guardScale = 10, recoveryScale = 10;

	static void drawBackground(Graphics g, int w, int h) {
		g.setColor(0x102040);
		g.fillRect(0, 0, w, h);
	}

	/**
	 * Draws text in lines of perLine characters from x, y.
	 */
	final void drawWrapped(Graphics g, String text, int perLine, int x, int y) {
		for (int i = 0; i < text.length(); i += perLine) {
			g.drawString(text.substring(i, Math.min(text.length(), i + perLine)), x, y, Graphics.TOP | Graphics.LEFT);
			y += this.lineHeight;
		}
	}

	public final void run() {
		int p = product;
		if (!SmsBilling.instance.send(p)) {
			status = "failed";
			this.state = 2;
			return;
		}
		this.smsSent[p]++;
		if (this.smsSent[p] < this.smsTotal[p] / 2) {
			this.halfSent = true;
			this.state = 0;
			return;
		}
		this.smsSent[p] = 0;
		status = "sent";
		this.grant(p);
		this.state = 1;
	}

	/**
	 * What a paid product gives: 0 every stage open, 1 50000 coins, 2 and 3 one more step of their
	 * stat boosts (purchaseCounts); the settings are saved.
	 */
	private void grant(int p) {
		if (p == 0) {
			GameSaveManager.settings.unlockedAll = true;
		} else if (p == 1) {
			Bag.coins += 50000;
		}
		this.purchaseCounts[p]++;
		GameSaveManager.instance.saveGame();
	}
}
