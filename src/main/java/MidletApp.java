/*
 * Starts the game. The constructor records the running instance for quit(). startApp creates one
 * GameScreen on the first start, and shows it again on later starts. destroyApp stops that
 * screen's audio.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// 程序入口 MIDlet：创建并显示 GameScreen，quit() 通过宿主结束程序
public class MidletApp extends MIDlet {
	public static MidletApp instance;

	public GameScreen screen;

	public MidletApp() {
		instance = this;
	}

	protected void startApp() {
		if (screen == null) {
			screen = new GameScreen(this);
		}
		Display.getDisplay(this).setCurrent(screen);
	}

	// 宿主暂停程序时与隐藏画布一样进入暂停界面
	protected void pauseApp() {
		screen.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
		if (screen != null) {
			screen.audio.stop();
		}
	}

	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
