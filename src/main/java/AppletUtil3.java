import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;

// Reads colours, fonts and name(data) calls from an applet's parameters.
public class AppletUtil3
{
	Applet applet;
	
	
	public AppletUtil3(Applet applet) {
		this.applet = applet;
	}
	
	
	// hex "RRGGBB", with or without a leading "#"
	public Color makeColor(String s) {
		return makeColor(s, null);
	}
	
	public Color makeColor(String s, Color def) {
		try {
			return new Color(Integer.parseInt(s.startsWith("#") ?
				s.substring(1) : s, 16));
		} catch (Exception e) {
			return def;
		}
	}
	
	
	// style is plain, bold, italic or bolditalic; size in points
	public Font makeFont(String name, String style, String size) {
		style = style.toLowerCase();
		int s = style.equals("bold") ? Font.BOLD : style.equals("italic") ?
			Font.ITALIC : style.equals("bolditalic") ? Font.BOLD | Font.ITALIC
			: Font.PLAIN;
		return new Font(name, s, Integer.parseInt(size));
	}
	
	// the FONTNAME, FONTSTYLE & FONTSIZE parameters
	public Font getFont() {
		String name = applet.getParameter("FONTNAME");
		String style = applet.getParameter("FONTSTYLE");
		String size = applet.getParameter("FONTSIZE");
		return makeFont((name != null) ? name : "SansSerif",
			(style != null) ? style : "plain", (size != null) ? size : "12");
	}
	
	
	// s before the first sep, or all of s
	public String pre(String s, String sep) {
		int i = s.indexOf(sep);
		return (i < 0) ? s : s.substring(0, i);
	}
	
	// s after the first sep, or ""
	public String post(String s, String sep) {
		int i = s.indexOf(sep);
		return (i < 0) ? "" : s.substring(i + sep.length());
	}
}
