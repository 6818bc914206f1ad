/*
 * Plays game audio through MMAPI with at most one music player and one effect player held at a
 * time. Each new request closes the previous player of its kind before starting another. Both
 * plays go through start, which returns null on any failure, so either field may be null
 * afterwards.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// MMAPI 声音：playMusic 循环播放 MIDI，playSound 播放一次 WAV，stop 停止
public class SoundPlayer {
	private Player music;

	private Player effect;

	public void playMusic(String path) {
		// Closing the old track first keeps just one music player alive.
		stop();
		music = start(path, "audio/midi", -1);
	}

	public void playSound(String path) {
		// The previous effect is closed even if it has not finished, so effects cut each other
		// off.
		if (effect != null) {
			effect.close();
		}
		effect = start(path, "audio/x-wav", 1);
	}

	public void stop() {
		if (music != null) {
			music.close();
			music = null;
		}
	}

	private Player start(String path, String type, int loops) {
		try {
			// The resource is looked up relative to this class, and a missing path surfaces as an
			// exception caught below.
			Player player = Manager.createPlayer(getClass().getResourceAsStream(path), type);
			player.realize();
			// A loop count of -1 repeats indefinitely, while 1 plays once.
			player.setLoopCount(loops);
			player.start();
			return player;
		} catch (Exception e) {
			System.out.println("声音播放失败 " + path + " " + e);
			return null;
		}
	}
}
