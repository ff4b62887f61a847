package jv.loader;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.text.AttributedCharacterIterator;
import java.util.Date;

import jv.object.PsConfig;
import jv.object.PsDebug;

/**
 * Graphics context which records everything drawn on it as Encapsulated PostScript.
 * Coordinates are those of the AWT, with origin at the upper left corner of the
 * picture of given width and height. After setZoom(z) all coordinates are divided by z,
 * which lets a caller draw with z times finer integer coordinates.
 * The document is returned by toString(), without a final showpage.
 */
public class PSGr extends Graphics {

	/** Graphics used for font metrics, may be null. */
	protected Graphics		m_g;
	/** Name of print job, title of document. */
	protected String		m_jobName;
	/** Size of picture in points. */
	protected int			m_width, m_height;
	/** Body of document, shared by all copies made with create(). */
	protected StringBuffer	m_body;
	/** Graphics which holds the state already written to the document. */
	protected PSGr			m_root;
	/** Colour and font last written to the document. */
	protected Color			m_psColor;
	/**
	 * Only m_root's copies of these fields are read or written, so all graphics sharing one body
	 * agree on what the document's current state is.
	 */
	protected Font			m_psFont;

	/** Divisor of all coordinates. */
	protected float			m_zoom = 1.f;
	/** Translation of origin. */
	protected int			m_transX, m_transY;
	protected Color			m_color = Color.black;
	protected Font			m_font = new Font("SansSerif", Font.PLAIN, 12);
	protected Rectangle		m_clip;

	/**
	 * Create a PostScript recorder.
	 * @param g graphics of the drawing component, used for font metrics, may be null
	 * @param jobName title of document
	 * @param width width of picture
	 * @param height height of picture
	 */
	public PSGr(Graphics g, String jobName, int width, int height) {
		m_g			= g;
		m_jobName	= jobName;
		m_width		= width;
		m_height	= height;
		m_body		= new StringBuffer();
		// A recorder is its own root. Copies from create() keep this root and the same body.
		m_root		= this;
	}

	/**
	 * Set zoom factor, all following coordinates are divided by it.
	 * @param zoom zoom factor, 1 for no zoom
	 */
	public void setZoom(float zoom) {
		m_zoom = zoom;
	}

	/**
	 * Get PostScript document of all drawing so far, without final showpage.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(m_body.length()+1024);
		sb.append("%!PS-Adobe-3.0 EPSF-3.0\n");
		sb.append("%%Creator: "+PsConfig.getProgram()+" "+PsConfig.getVersion()+"\n");
		sb.append("%%Title: "+m_jobName+"\n");
		sb.append("%%CreationDate: "+new Date()+"\n");
		sb.append("%%BoundingBox: 0 0 "+m_width+" "+m_height+"\n");
		sb.append("%%EndComments\n");
		sb.append("%%BeginProlog\n");
		sb.append("/M {moveto} bind def\n/L {lineto} bind def\n");
		sb.append("/S {stroke} bind def\n/F {fill} bind def\n/EF {eofill} bind def\n");
		sb.append("/NP {newpath} bind def\n/CP {closepath} bind def\n/C {setrgbcolor} bind def\n");
		// R: x y w h -> path of a rectangle with corner x y.
		sb.append("/R {4 2 roll M 1 index 0 rlineto 0 exch rlineto neg 0 rlineto CP} bind def\n");
		// x y rx ry a1 a2 AR: clockwise elliptic arc about x y from angle a1 to a2.
		sb.append("/AR {matrix currentmatrix 7 1 roll 6 4 roll translate 4 2 roll scale");
		sb.append(" 0 0 1 5 3 roll arcn setmatrix} bind def\n");
		// Text is flipped back inside the y-flipped page so glyphs stand upright.
		sb.append("/T {gsave translate 1 -1 scale 0 0 M show grestore} bind def\n");
		sb.append("%%EndProlog\n");
		// Flips the page so AWT coordinates, with y growing downward from the upper left corner,
		// map onto PostScript's lower-left origin.
		sb.append("gsave\n0 "+m_height+" translate 1 -1 scale\n1 setlinewidth\n");
		sb.append(m_body);
		sb.append("grestore\n");
		return sb.toString();
	}

	/** Coordinate in points. */
	private String x(double x) {
		// The translation is added before dividing by the zoom. Example: zoom 10, translation 50,
		// x 200 gives 25.
		return num((x+m_transX)/m_zoom);
	}
	private String y(double y) {
		return num((y+m_transY)/m_zoom);
	}
	private String len(double d) {
		return num(d/m_zoom);
	}
	/** Number with at most two decimals. */
	private static String num(double d) {
		// Rounds to hundredths. Example: 12.345 gives 1235, so "12.35"; 3.0 gives 300, so "3".
		long l = Math.round(d*100.);
		if (l%100 == 0)
			return String.valueOf(l/100);
		return String.valueOf(l/100.);
	}
	/** Append text to document after writing current colour if it changed. */
	private void out(String s) {
		// Compared against the root, because a colour written by any copy is current for the whole
		// shared document.
		if (!m_color.equals(m_root.m_psColor)) {
			m_root.m_psColor = m_color;
			m_body.append(num(m_color.getRed()/255.)+" "+num(m_color.getGreen()/255.)+" "+
							  num(m_color.getBlue()/255.)+" C\n");
		}
		m_body.append(s);
	}
	/** Path of polygon or polyline. */
	private String path(int[] xp, int[] yp, int n, boolean close) {
		StringBuffer sb = new StringBuffer("NP");
		for (int i=0; i<n; i++)
			sb.append(' ').append(x(xp[i])).append(' ').append(y(yp[i])).append(i==0 ? " M" : " L");
		if (close)
			sb.append(" CP");
		return sb.toString();
	}
	/** Path of elliptic arc in bounds, AWT angles in degrees counterclockwise. */
	private String arc(int x, int y, int w, int h, int start, int extent, boolean pie) {
		// A negative extent is turned into the same arc drawn forward. Example: start 90, extent
		// -45 gives start 45, extent 45.
		if (extent < 0) {
			start += extent;
			extent = -extent;
		}
		// In the flipped page a clockwise arc of negated angles runs counterclockwise on screen.
		String cx = x(x+w/2.), cy = y(y+h/2.);
		// A pie starts at the centre, so CP closes it through the centre.
		return "NP"+(pie ? " "+cx+" "+cy+" M " : " ")+cx+" "+cy+" "+len(w/2.)+" "+len(h/2.)+
			" "+(-start)+" "+(-start-extent)+" AR"+(pie ? " CP" : "");
	}

	public Graphics create() {
		PSGr gr			= new PSGr(m_g, m_jobName, m_width, m_height);
		gr.m_body		= m_body;
		gr.m_root		= m_root;
		gr.m_zoom		= m_zoom;
		gr.m_transX		= m_transX;
		gr.m_transY		= m_transY;
		gr.m_color		= m_color;
		gr.m_font		= m_font;
		// The clip is copied so that translate() on the copy leaves the original's rectangle
		// unchanged.
		gr.m_clip		= m_clip == null ? null : new Rectangle(m_clip);
		return gr;
	}
	public void translate(int x, int y) {
		m_transX += x;
		m_transY += y;
		// The clip stays in user coordinates, so it moves opposite to the origin.
		if (m_clip != null)
			m_clip.translate(-x, -y);
	}
	public Color getColor() {
		return m_color;
	}
	public void setColor(Color c) {
		if (c != null)
			m_color = c;
	}
	/** Only paint mode exists in PostScript. */
	public void setPaintMode() {
	}
	/** Only paint mode exists in PostScript, drawing stays in paint mode. */
	public void setXORMode(Color c) {
	}
	public Font getFont() {
		return m_font;
	}
	public void setFont(Font font) {
		if (font != null)
			m_font = font;
	}
	public FontMetrics getFontMetrics(Font f) {
		if (m_g != null)
			return m_g.getFontMetrics(f);
		return Toolkit.getDefaultToolkit().getFontMetrics(f);
	}
	/** Clip is kept as state for callers; the document is not clipped. */
	public Rectangle getClipBounds() {
		return m_clip == null ? null : new Rectangle(m_clip);
	}
	public void clipRect(int x, int y, int width, int height) {
		Rectangle r = new Rectangle(x, y, width, height);
		m_clip = m_clip == null ? r : m_clip.intersection(r);
	}
	public void setClip(int x, int y, int width, int height) {
		m_clip = new Rectangle(x, y, width, height);
	}
	public Shape getClip() {
		return getClipBounds();
	}
	public void setClip(Shape clip) {
		m_clip = clip == null ? null : clip.getBounds();
	}
	/** Pixels cannot be copied in a recorded document. */
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
	}
	public void drawLine(int x1, int y1, int x2, int y2) {
		out("NP "+x(x1)+" "+y(y1)+" M "+x(x2)+" "+y(y2)+" L S\n");
	}
	public void fillRect(int x, int y, int width, int height) {
		out("NP "+x(x)+" "+y(y)+" "+len(width)+" "+len(height)+" R F\n");
	}
	public void drawRect(int x, int y, int width, int height) {
		out("NP "+x(x)+" "+y(y)+" "+len(width)+" "+len(height)+" R S\n");
	}
	/** Clear with white, the paper colour. */
	public void clearRect(int x, int y, int width, int height) {
		Color c = m_color;
		m_color = Color.white;
		fillRect(x, y, width, height);
		// The caller's colour is restored, so clearing does not change the current colour.
		m_color = c;
	}
	/** Drawn with square corners. */
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		drawRect(x, y, width, height);
	}
	/** Filled with square corners. */
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		fillRect(x, y, width, height);
	}
	public void drawOval(int x, int y, int width, int height) {
		out(arc(x, y, width, height, 0, 360, false)+" CP S\n");
	}
	public void fillOval(int x, int y, int width, int height) {
		out(arc(x, y, width, height, 0, 360, false)+" CP F\n");
	}
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		out(arc(x, y, width, height, startAngle, arcAngle, false)+" S\n");
	}
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		out(arc(x, y, width, height, startAngle, arcAngle, true)+" F\n");
	}
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		if (nPoints > 0)
			out(path(xPoints, yPoints, nPoints, false)+" S\n");
	}
	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		if (nPoints > 0)
			out(path(xPoints, yPoints, nPoints, true)+" S\n");
	}
	/** Filled with the even-odd rule of the AWT. */
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		if (nPoints > 0)
			out(path(xPoints, yPoints, nPoints, true)+" EF\n");
	}
	public void drawString(String str, int x, int y) {
		if (str == null || str.length() == 0)
			return;
		if (!m_font.equals(m_root.m_psFont)) {
			m_root.m_psFont = m_font;
			m_body.append("/"+psFontName(m_font)+" findfont "+m_font.getSize()+" scalefont setfont\n");
		}
		StringBuffer sb = new StringBuffer("(");
		for (int i=0; i<str.length(); i++) {
			char c = str.charAt(i);
			if (c == '(' || c == ')' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 32 || c > 126)
				sb.append('\\').append(Integer.toOctalString(0x200 | (c & 0xFF)).substring(1));
			else
				sb.append(c);
		}
		out(sb.append(") "+x(x)+" "+y(y)+" T\n").toString());
	}
	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		StringBuffer sb = new StringBuffer();
		for (char c=iterator.first(); c!=AttributedCharacterIterator.DONE; c=iterator.next())
			sb.append(c);
		drawString(sb.toString(), x, y);
	}
	/** Standard PostScript font for a Java font. */
	private static String psFontName(Font font) {
		String name = font.getName().toLowerCase();
		String base;
		boolean times = false;
		if (name.startsWith("serif") || name.startsWith("times")) {
			base = "Times";
			times = true;
		} else if (name.startsWith("mono") || name.startsWith("courier") || name.startsWith("dialoginput"))
			base = "Courier";
		else
			base = "Helvetica";
		if (font.isBold() && font.isItalic())
			return base+(times ? "-BoldItalic" : "-BoldOblique");
		if (font.isBold())
			return base+"-Bold";
		if (font.isItalic())
			return base+(times ? "-Italic" : "-Oblique");
		// Plain Times is called Times-Roman in PostScript.
		return times ? "Times-Roman" : base;
	}

	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		return drawImage(img, x, y, -1, -1, null, observer);
	}
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		return drawImage(img, x, y, width, height, null, observer);
	}
	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		return drawImage(img, x, y, -1, -1, bgcolor, observer);
	}
	public boolean drawImage(Image img, int x, int y, int width, int height,
									 Color bgcolor, ImageObserver observer) {
		return drawImage(img, x, y, x+width, y+height, 0, 0, -1, -1, bgcolor, observer);
	}
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
									 int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
		return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, observer);
	}
	/**
	 * Write the source rectangle of an image into the destination rectangle as colour image.
	 * Negative source corner sx2 or sy2 means the full image, and then a negative size of
	 * the destination means the size of the image. Transparent pixels take the background
	 * colour, or white.
	 */
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
									 int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) {
		if (img == null)
			return true;
		PixelGrabber pg;
		if (sx2 < 0 || sy2 < 0)
			pg = new PixelGrabber(img, 0, 0, -1, -1, true);
		else
			pg = new PixelGrabber(img, sx1, sy1, sx2-sx1, sy2-sy1, true);
		try {
			// grabPixels() blocks until the pixels are delivered or grabbing fails.
			if (!pg.grabPixels()) {
				PsDebug.warning("failed grabbing image pixels");
				return false;
			}
		} catch (InterruptedException e) {
			return false;
		}
		int w = pg.getWidth(), h = pg.getHeight();
		if (w <= 0 || h <= 0)
			return false;
		// Only with the full image, a negative destination size takes the image size. Example:
		// width -1 at dx1=10 and image width 64 gives dx2=74.
		if (sx2 < 0 && dx2 < dx1)
			dx2 = dx1+w;
		if (sy2 < 0 && dy2 < dy1)
			dy2 = dy1+h;
		int[] pix = (int[])pg.getPixels();
		int bg = bgcolor == null ? 0xFFFFFF : bgcolor.getRGB();
		// Six hex digits per pixel plus one newline per row.
		StringBuffer sb = new StringBuffer(w*h*6+h+200);
		sb.append("gsave "+x(dx1)+" "+y(dy1)+" translate "+len(dx2-dx1)+" "+len(dy2-dy1)+" scale\n");
		sb.append("/pix "+(3*w)+" string def\n");
		// The matrix maps the unit square onto the image, so after the scale, row 0 lands at dy1,
		// the top on screen.
		sb.append(w+" "+h+" 8 ["+w+" 0 0 "+h+" 0 0] {currentfile pix readhexstring pop} false 3 colorimage\n");
		char[] hex = "0123456789abcdef".toCharArray();
		for (int j=0; j<h; j++) {
			for (int i=0; i<w; i++) {
				int p = pix[j*w+i];
				// Pixels with alpha below 128 take the background. Other pixels are written
				// opaque.
				if ((p>>>24) < 128)
					p = bg;
				// Red, green, then blue as two hex digits each, matching colorimage with one
				// source and 3 components.
				for (int s=16; s>=0; s-=8) {
					int b = (p>>s) & 0xFF;
					sb.append(hex[b>>4]).append(hex[b&15]);
				}
			}
			sb.append('\n');
		}
		sb.append("grestore\n");
		out(sb.toString());
		return true;
	}
	/** Nothing to release, the document stays readable. */
	public void dispose() {
	}
}
