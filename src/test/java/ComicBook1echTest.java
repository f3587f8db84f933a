/*
 * Tests the comic applet by acting as its host: the class is both its stub and its context.
 * Parameters come from the params map, and relative files resolve against a temporary folder. Page
 * requests and clip calls are appended to log in call order. Each test fills params, then play
 * adds the ACTION entries, runs init and start, shows the frame and joins the applet's runner
 * thread. Assertions then read pixels of the applet's off-screen image or compare the whole log
 * list.
 */
import static org.junit.Assert.*;

import java.applet.*;
import java.awt.*;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.URL;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.*;

// Plays the host's part: parameters from a map, images from a temporary folder, and clips and
// pages that record what the applet asks of them.
public class ComicBook1echTest
implements AppletStub, AppletContext
{
	/**
	 * Returned by getParameter, so each test must fill it before play starts the applet.
	 */
	Map<String, String> params = new HashMap<String, String>();
	/**
	 * Holds "file target" for pages and "file play", "file loop" or "file stop" for clips; tests
	 * compare the whole list, so any extra or missing entry fails.
	 */
	List<String> log = new ArrayList<String>();
	/**
	 * A new folder for each test; the document base is a page inside it, so names such as red.png
	 * resolve here.
	 */
	File dir;
	Frame frame = new Frame();
	ComicBook1ech applet = new ComicBook1ech();
	
	@Before
	public void setUp() throws Exception {
		dir = java.nio.file.Files.createTempDirectory("comic").toFile();
		image("red.png", 0xFF0000);
		image("blue.png", 0x0000FF);
		// wrongAuthor shows that a different AUTHOR value stops the actions and prints a message,
		// so the other tests rely on these two values.
		params.put("AUTHOR", "Sample Author, http://www.author.example");
		params.put("COPYRIGHT", "ComicBook applet, Copyright 1999, Sample Author");
	}
	
	@After
	public void tearDown() {
		frame.dispose();
	}
	
	/**
	 * Every test image is 10 by 10 pixels of one colour, which sets the edges drawImage checks.
	 */
	void image(String name, int rgb) throws IOException {
		BufferedImage b = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		Graphics g = b.getGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 10, 10);
		ImageIO.write(b, "png", new File(dir, name));
	}
	
	// Calls init and start as a host does, shows the applet, and waits for the actions to end.
	BufferedImage play(String... actions) throws Exception {
		// Each array element becomes ACTION.0, ACTION.1 and so on; an element may hold several
		// calls joined by "|".
		for (int i = 0; i < actions.length; i++) params.put("ACTION." + i, actions[i]);
		applet.setStub(this);
		frame.setLayout(null);
		frame.add(applet);
		applet.setBounds(0, 0, 300, 200);
		frame.setSize(320, 240);
		applet.init();
		applet.start();
		// shown after start, so the actions begin before the first paint
		frame.setVisible(true);
		// Waits at most ten seconds, then reads the image even if the actions are still running; a
		// null runner means there is nothing to wait for.
		if (applet.runner != null) applet.runner.join(10000);
		return (BufferedImage) applet.bufferI;
	}
	
	@Test
	public void drawImage() throws Exception {
		params.put("IMAGE.0", "red.png|20|30");
		params.put("IMAGE.1", "blue.png");
		BufferedImage b = play("drawimage(0)", "drawimage(1)");
		// Red placed at 20,30 covers 20..29 by 30..39, so 29,39 is red and 30,40 is not; blue,
		// given no position, lies at 0,0.
		assertEquals(0xFF0000, b.getRGB(20, 30) & 0xFFFFFF);
		assertEquals(0xFF0000, b.getRGB(29, 39) & 0xFFFFFF);
		assertNotEquals(0xFF0000, b.getRGB(30, 40) & 0xFFFFFF);
		assertEquals(0x0000FF, b.getRGB(0, 0) & 0xFFFFFF);
		assertNotEquals(0x0000FF, b.getRGB(10, 10) & 0xFFFFFF);
	}
	
	// the bounds of the pixels of one colour
	static Rectangle find(BufferedImage b, int rgb) {
		// Stays null when no pixel has the colour; otherwise each match is added, so r grows to
		// their union.
		Rectangle r = null;
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				if ((b.getRGB(x, y) & 0xFFFFFF) != rgb) continue;
				if (r == null) r = new Rectangle(x, y, 1, 1);
				else r.add(new Rectangle(x, y, 1, 1));
			}
		}
		return r;
	}
	
	@Test
	public void drawBubble() throws Exception {
		params.put("LINEBREAK", "/");
		String font = "|Dialog|plain|12|";
		params.put("BUBBLE.0", "speech|southeast|20|20|one/two" + font + "FF0000|00FF00");
		params.put("BUBBLE.1", "thought|northwest|280|180|one/two" + font + "0000FF|FFFF00");
		params.put("BUBBLE.2", "stick|northeast|20|180|one/two" + font + "FF00FF|00FFFF");
		params.put("BUBBLE.3", "caption|southwest|280|20|one/two" + font + "800000|008000");
		BufferedImage b = play("drawbubble(0)|drawbubble(1)", "drawbubble(2)|drawbubble(3)");
		// The bubble assertions are in multiples of this line height.
		int fh = applet.bufferG.getFontMetrics().getHeight();
		// speech: the tail tip at the point, the box of two lines a line below it
		Rectangle r = find(b, 0xFF0000);
		// The width comes from r itself, so only the position and height are checked.
		assertEquals(new Rectangle(20, 20, r.width, 3 * fh + 3), r);
		// thought: the box above the point, the bubbles at it
		r = find(b, 0x0000FF);
		assertEquals(180 - 3 * fh - 2, r.y);
		assertTrue(r.contains(280, 180));
		// stick: a line to the point and no box
		assertNull(find(b, 0x00FFFF));
		r = find(b, 0xFF00FF);
		assertEquals(20, r.x);
		// The bottom edge is exclusive, so 181 means the lowest stick pixel is on row 180, the
		// point's y.
		assertEquals(181, r.y + r.height);
		// caption: the box to the left of the point, no tail
		r = find(b, 0x008000);
		// With an exclusive right edge of 280, the last green column is 279, just left of the
		// point.
		assertEquals(280, r.x + r.width);
		assertEquals(21, r.y);
		assertEquals(2 * fh + 1, r.height);
	}
	
	@Test
	public void waitAndGoto() throws Exception {
		// wait(300) must hold the next action for at least 300 ms, and goto(2) must skip action 1,
		// so only end.html is logged.
		long t = System.currentTimeMillis();
		play("wait(300)|goto(2)", "showdocument(skipped.html)", "showdocument(end.html)");
		assertTrue(System.currentTimeMillis() - t >= 300);
		assertEquals(Arrays.asList("end.html _self"), log);
	}
	
	@Test
	public void showDocument() throws Exception {
		play("showdocument(a.html)|showdocument(b.html _blank)");
		assertEquals(Arrays.asList("a.html _self", "b.html _blank"), log);
	}
	
	@Test
	public void audio() throws Exception {
		params.put("SOUND.0", "a.wav");
		params.put("SOUND.1", "b.wav");
		play("playaudio(1)|loopaudio(0)|stopaudio(1)");
		applet.stop();
		// The last two entries come from applet.stop, which stops both clips after the actions.
		assertEquals(Arrays.asList("b.wav play", "a.wav loop", "b.wav stop",
			"a.wav stop", "b.wav stop"), log);
	}
	
	@Test
	public void click() throws Exception {
		params.put("URL", "next.html");
		params.put("TARGET", "comic");
		play();
		// A button-1 release at 5,5 must open URL in the TARGET frame.
		applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_RELEASED,
			0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		assertEquals(Arrays.asList("next.html comic"), log);
	}
	
	@Test
	public void wrongAuthor() throws Exception {
		params.put("AUTHOR", "Someone Else");
		PrintStream out = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// Captures what the applet prints; the finally block restores System.out even if play
		// throws.
		System.setOut(new PrintStream(text, true));
		try {
			play("showdocument(a.html)");
		} finally {
			System.setOut(out);
		}
		assertTrue(log.isEmpty());
		assertTrue(text.toString().contains("AUTHOR & COPYRIGHT parameters are incorrect."));
	}
	
	@Test
	public void util() {
		AppletUtil3 u = new AppletUtil3(applet);
		assertEquals(new Color(0x12AB34), u.makeColor("#12ab34"));
		assertEquals(new Color(0x12AB34), u.makeColor("12AB34"));
		assertEquals(Color.red, u.makeColor("nocolor", Color.red));
		// A null string makes startsWith throw, and makeColor's catch returns the default.
		assertEquals(Color.red, u.makeColor(null, Color.red));
		// makeFont lowercases the style, so any letter case matches.
		assertEquals(Font.PLAIN, u.makeFont("Serif", "Plain", "10").getStyle());
		assertEquals(Font.BOLD, u.makeFont("Serif", "BOLD", "10").getStyle());
		assertEquals(Font.ITALIC, u.makeFont("Serif", "italic", "10").getStyle());
		assertEquals(Font.BOLD | Font.ITALIC, u.makeFont("Serif", "boldItalic", "14").getStyle());
		assertEquals(14, u.makeFont("Serif", "plain", "14").getSize());
		assertEquals("drawimage", u.pre("drawimage(2)", "("));
		assertEquals("2)", u.post("drawimage(2)", "("));
		assertEquals("2", u.pre("2", ")"));
		assertEquals("", u.post("wait", "("));
	}
	
	// AppletStub
	public boolean isActive() { return true; }
	public URL getDocumentBase() {
		try {
			// The code base is this same page, so images and sounds load from dir.
			return new File(dir, "page.html").toURI().toURL();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	public URL getCodeBase() { return getDocumentBase(); }
	public String getParameter(String name) { return params.get(name); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) {}
	
	// AppletContext
	public AudioClip getAudioClip(final URL url) {
		// Only the file name is kept, so log entries read like "a.wav play".
		final String name = new File(url.getPath()).getName();
		return new AudioClip() {
			public void play() { log.add(name + " play"); }
			public void loop() { log.add(name + " loop"); }
			public void stop() { log.add(name + " stop"); }
		};
	}
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return null; }
	/**
	 * The one-argument form logs the target as "_self", which waitAndGoto expects.
	 */
	public void showDocument(URL url) { showDocument(url, "_self"); }
	public void showDocument(URL url, String target) {
		log.add(new File(url.getPath()).getName() + " " + target);
	}
	public void showStatus(String status) {}
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return null; }
}
