import java.applet.Applet;
import java.applet.AudioClip;
import java.net.URL;

// Fetches one sound from the applet's host in its own thread, so init does not wait for it.
public class AudioThread2 extends Thread
{
	Applet applet;
	URL url;
	volatile AudioClip clip;
	
	
	public AudioThread2(Applet applet, URL url) {
		this.applet = applet;
		this.url = url;
		start();
	}
	
	public void run() {
		clip = applet.getAudioClip(url);
	}
	
	
	// waits for a clip that is still loading
	AudioClip loaded() {
		try {
			join();
		} catch (Exception e) {}
		return clip;
	}
	
	public void playAudio() {
		if (loaded() != null) clip.play();
	}
	
	public void loopAudio() {
		if (loaded() != null) clip.loop();
	}
	
	// stops nothing before the clip has loaded
	public void stopAudio() {
		if (clip != null) clip.stop();
	}
}
