/*
 * Plays a scripted comic strip in an applet: init reads numbered SOUND, IMAGE, BUBBLE and ACTION
 * parameters into arrays, and a worker thread then steps through the ACTION entries, drawing
 * images and bubbles into an offscreen buffer. The run thread blocks until the first paint has
 * created that buffer and notified it, so paint must happen before any drawing action runs. Each
 * action string holds delimiter-separated calls such as wait, goto, playaudio or drawbubble, whose
 * numeric argument indexes the matching array. drawBubble sizes and places speech, thought, stick
 * or caption shapes from the bubble's text, and mouseUp opens the URL parameter when one was
 * given.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Polygon;
import java.net.URL;
import java.util.StringTokenizer;

public final class ComicBook1ech extends Applet
implements Runnable
{
	boolean repaint = false;
	Color bgcolor, fgcolor;
	Font font;
	Graphics bufferG;
	Image bufferI;
	Image[] images;
	int index, width, height;
	MediaTracker mt;
	Point[] img_pts;
	String[] actions, bubbles;
	/**
	 * Separates the calls in an action and the fields of IMAGE and BUBBLE values; the DELIMITER
	 * parameter replaces it.
	 */
	String delim = "|";
	/**
	 * Splits bubble text into lines; the LINEBREAK parameter replaces it.
	 */
	String linebreak = "\\";
	String target = "_self";
	URL url;
	Thread runner;
	
	AppletUtil3 aut;
	AudioThread2[] sounds;
	
	
	public void init() {
		aut = new AppletUtil3(this);
		mt = new MediaTracker(this);
		width = size().width;
		height = size().height;
		
		// GET BG & FG COLORS
		bgcolor = aut.makeColor(getParameter("BGCOLOR"), Color.white);
		fgcolor = aut.makeColor(getParameter("FGCOLOR"), Color.black);
		
		// GET FONT
		font = aut.getFont();
		
		// GET DELIMITERS, TARGET & URL IF AVAIL
		String temp;
		if ((temp = getParameter("DELIMITER")) != null) delim = temp;
		if ((temp = getParameter("LINEBREAK")) != null) linebreak = temp;
		if ((temp = getParameter("TARGET")) != null) target = temp;
		if ((temp = getParameter("URL")) != null) {
			try {
				url = new URL(getDocumentBase(), temp);
			} catch (Exception e) {}
		}
		
		// GET SOUNDS IF ANY
		int i = 0;
		while (getParameter("SOUND." + i) != null) i++;
		sounds = new AudioThread2[i];
		for (i = 0; i < sounds.length; i++) {
			try {
				sounds[i] = new AudioThread2(this, new URL(getDocumentBase(),
						getParameter("SOUND." + i)));
			} catch (Exception e) {}
		}
		
		// GET IMAGES & THEIR LOCATIONS IF ANY
		i = 0;
		while (getParameter("IMAGE." + i) != null) i++;
		images = new Image[i];
		img_pts = new Point[i];
		for (i = 0; i < images.length; i++) {
			String img = getParameter("IMAGE." + i);
			StringTokenizer stk = new StringTokenizer(img, delim);
			try {
				images[i] = getImage(getDocumentBase(), stk.nextToken().trim());
				// The tracker ID equals the image index, which lets a drawimage action wait on
				// exactly the image it needs.
				mt.addImage(images[i], i);
			} catch (Exception e) {}
			// With no coordinates after the file name, the image is placed at the top-left corner
			// (0, 0).
			img_pts[i] = (stk.hasMoreTokens()) ? new Point(
				Integer.parseInt(stk.nextToken().trim()),
				Integer.parseInt(stk.nextToken().trim())) : new Point(0, 0);
		}
		
		// GET SPEECH BUBBLES IF ANY
		i = 0;
		while (getParameter("BUBBLE." + i) != null) i++;
		bubbles = new String[i];
		for (i = 0; i < bubbles.length; i++) {
			bubbles[i] = getParameter("BUBBLE." + i);
		}
		
		// GET ACTIONS IF ANY
		i = 0;
		while (getParameter("ACTION." + i) != null) i++;
		actions = new String[i];
		for (i = 0; i < actions.length; i++) {
			actions[i] = getParameter("ACTION." + i);
		}
	}
	
	
	public void run() {
		// Waits for the first paint to make the buffer that the actions draw into.
		synchronized (this) {
			while (bufferG == null) {
				try {
					wait();
				} catch (Exception e) {}
			}
		}
		while (index < actions.length) {
			StringTokenizer stk = new StringTokenizer(actions[index], delim);
			// Only draw actions set this flag, so an action made only of waits or audio calls
			// triggers no repaint.
			repaint = false;
			while (stk.hasMoreTokens()) {
				String function = stk.nextToken().trim();
				// Lower-casing the parsed name makes the action names case-insensitive.
				String action = aut.pre(function, "(").toLowerCase();
				String data = aut.pre(aut.post(function, "("), ")");
				
				if (action.equals("showdocument")) {
					StringTokenizer st1 = new StringTokenizer(data);
					String tempurl = st1.nextToken().trim();
					String temptarget = st1.hasMoreTokens() ?
						st1.nextToken().trim() : "_self";
					try {
						getAppletContext().showDocument(new URL(getDocumentBase(), tempurl),
							temptarget);
					} catch (Exception e) {}
				} else {
					int tempindex = Integer.parseInt(data);
					if (action.equals("wait")) {
						try {
							Thread.sleep(tempindex);
						} catch (Exception e) {}
					} else if (action.equals("goto")) {
						// Subtracting one offsets the index++ at the end of the loop, so the next
						// action run is tempindex itself; any later calls in the current action
						// still execute first.
						index = tempindex - 1;
					} else if (action.equals("playaudio")) {
						if (sounds[tempindex] != null)
							sounds[tempindex].playAudio();
					} else if (action.equals("loopaudio")) {
						if (sounds[tempindex] != null)
							sounds[tempindex].loopAudio();
					} else if (action.equals("stopaudio")) {
						if (sounds[tempindex] != null)
							sounds[tempindex].stopAudio();
					} else if (action.equals("drawimage")) {
						// Blocks this thread until the image has loaded, so drawing never uses a
						// partly loaded image.
						if (!mt.checkID(tempindex)) {
							try {
								mt.waitForID(tempindex);
							} catch (Exception e) {}
						}
						if (images[tempindex] != null)
							bufferG.drawImage(images[tempindex],
							img_pts[tempindex].x,
							img_pts[tempindex].y, this);
						repaint = true;
					} else if (action.equals("drawbubble")) {
						drawBubble(bubbles[tempindex]);
						repaint = true;
					}
				}
			}
			if (repaint) repaint();
			index++;
		}
	}
	
	
	// DRAW SPEECH BUBBLES
	public void drawBubble(String temp) {
		StringTokenizer stk = new StringTokenizer(temp, delim);
		String type = stk.nextToken().trim().toLowerCase();
		String dir = stk.nextToken().trim().toLowerCase();
		Point p = new Point(Integer.parseInt(stk.nextToken().trim()),
		Integer.parseInt(stk.nextToken().trim()));
		String text = stk.nextToken().trim();
		Font f = (stk.hasMoreTokens()) ? aut.makeFont(stk.nextToken().trim(),
			stk.nextToken().trim(), stk.nextToken().trim()) : font;
		Color c1 = (stk.hasMoreTokens()) ? aut.makeColor(stk.nextToken().trim()):fgcolor;
		Color c2 = (stk.hasMoreTokens()) ? aut.makeColor(stk.nextToken().trim()):bgcolor;
		
		// split text at LINEBREAK into lines
		// find width of longest line
		// adjust bubble size & offset
		bufferG.setFont(f);
		FontMetrics fm = bufferG.getFontMetrics();
		bufferG.setColor(c2);
		int w = 0;
		StringTokenizer stk2 = new StringTokenizer(text, linebreak);
		String[] lines = new String[stk2.countTokens()];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = stk2.nextToken();
			w = Math.max(w, fm.stringWidth(lines[i]));
		}
		int wide = fm.stringWidth("m") / 2;
		w += (wide + 1) * 2;
		int h = fm.getHeight() * lines.length + 2;
		int x = dir.endsWith("east") ? 0 : -w;
		int y = dir.startsWith("north") ? -h : 0;
		
		// draw speech, thought & stick bubbles
		if (type.equals("speech") || type.equals("thought")
		|| type.equals("stick")) {
			int x1[] = new int[3];
			int y1[] = new int[3];
			// Moves the box one more line height away from p, which leaves room for the tail or
			// the thought ovals; with y = -32 and height 15 it becomes -47.
			y = (y == 0) ? y + fm.getHeight() : y - fm.getHeight();
			
			if (type.equals("thought")) {
				// Draws three ovals of size wide, 2*wide and 3*wide, stepping away from p toward
				// the box. The box is redrawn after each oval, so the box ends up on top wherever
				// they overlap.
				for (int i = 0; i < 3; i++) {
					if (x == 0) x1[i] = p.x + wide * i;
					else x1[i] = p.x - (wide * 2) * i;
					if (y > 0) y1[i] = p.y + wide * (i-1);
					else y1[i] = p.y - (wide * 2) * i;
					bufferG.setColor(c2);
					bufferG.fillOval(x1[i], y1[i], wide * (i+1),wide*(i+1));
					bufferG.setColor(c1);
					bufferG.drawOval(x1[i], y1[i], wide * (i+1),wide*(i+1));
					
					bufferG.setColor(c2);
					bufferG.fillRoundRect(p.x+x,p.y+y,w,h,wide*2,wide*2);
					bufferG.setColor(c1);
					bufferG.drawRoundRect(p.x+x,p.y+y,w,h,wide*2,wide*2);
				}
			} else {
				if (x == 0) {
					// Point 1 is the tail's tip at p, and points 0 and 2 are its base on the box,
					// a quarter and a half of the box width away from p.
					x1[0] = p.x + (w / 4);
					x1[1] = p.x;
					x1[2] = p.x + (w / 2);
				} else {
					x1[0] = p.x - (w / 4);
					x1[1] = p.x;
					x1[2] = p.x - (w / 2);
				}
				if (y > 0) {
					y1[0] = p.y + y + 1;
					y1[1] = p.y;
					y1[2] = p.y + y + 1;
				} else {
					y1[0] = p.y - fm.getHeight();
					y1[1] = p.y;
					y1[2] = p.y - fm.getHeight();
				}
				
				if (type.equals("stick")) {
					bufferG.setColor(c1);
					bufferG.drawLine(x1[0], y1[0] - 1, x1[1], y1[1]);
				} else {
					bufferG.fillRoundRect(p.x + x, p.y + y, w, h,
						wide, wide);
					bufferG.setColor(c1);
					bufferG.drawRoundRect(p.x + x, p.y + y, w, h,
						wide, wide);
					bufferG.setColor(c2);
					// The filled triangle covers the box outline where the tail meets it; the two
					// lines then draw only the tail's sides.
					bufferG.fillPolygon(new Polygon(x1, y1, 3));
					bufferG.setColor(c1);
					bufferG.drawLine(x1[0], y1[0] - 1, x1[1], y1[1]);
					bufferG.drawLine(x1[2], y1[2] - 1, x1[1], y1[1]);
				}
			}
			
		} else {
			// draw caption boxes
			bufferG.fillRect(p.x + x, p.y + y, w, h);
			bufferG.setColor(c1);
			bufferG.drawRect(p.x + x, p.y + y, w, h);
		}
		
		// draw the strings
		for (int j = 0; j < lines.length; j++) {
			// The baseline for line j is (j + 1) font heights below the box top minus the maximum
			// descent, so descenders stay inside the box.
			bufferG.drawString(lines[j], p.x + x + wide + 1,
				p.y + y + 1 + (j + 1) * fm.getHeight() - fm.getMaxDescent());
		}
	}
	
	
	// create the offscreen buffer on first paint
	public void paint(Graphics g) {
		if (bufferG == null) {
			// Uses the width and height saved in init, so later resizing does not change the
			// buffer size.
			bufferI = createImage(width, height);
			bufferG = bufferI.getGraphics();
			synchronized (this) {
				notifyAll();
			}
		}
		g.drawImage(bufferI, 0, 0, this);
	}
	
	
	public void update(Graphics g) {
		// Skips the default background clear in update, so each repaint only copies the finished
		// buffer onto the screen.
		paint(g);
	}
	
	
	public void start() {
		if (runner == null) runner = new Thread(this);
		if ("Sample Author, http://www.author.example".equals(
		getParameter("AUTHOR")) &&
		    "ComicBook applet, Copyright 1999, Sample Author".equals(
		getParameter("COPYRIGHT"))) {
			runner.start();
		} else {
			System.out.println("AUTHOR & COPYRIGHT parameters are incorrect.");
		}
	}
	
	public void stop() {
		if (runner != null) {
			runner.stop();
			runner = null;
		}
		// Halts every loaded sound so audio does not keep playing after the applet stops.
		for (int i = 0; i < sounds.length; i++) {
			if (sounds[i] != null) sounds[i].stopAudio();
		}
	}
	
	public void destroy() {
		if (bufferG != null) bufferG.dispose();
	}
	
	public boolean mouseUp(Event event, int x, int y) {
		try {
			if (url != null) getAppletContext().showDocument(url, target);
		} catch (Exception e) {}
		return true;
	}
}
