package jv.loader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.List;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;

import jv.anim.PsAnimation;
import jv.anim.PsKeyframe;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Loader and saver of geometries, images, PostScript text and display settings.
 * The format of a file is given by its extension:
 * <ul>
 * <li>jvx: own XML format, with vertices, polygons, elements, their colours and normals,
 *     and optional display settings,</li>
 * <li>byu: Movie.BYU, vertices and polygons,</li>
 * <li>obj: Wavefront, vertices (v), faces (f), lines (l) and objects (o),</li>
 * <li>off: Geomview OFF, vertices and faces with optional colours,</li>
 * <li>mgs: Mathematica Graphics3D with Polygon, Line and Point,</li>
 * <li>mpl: Maple PLOT3D with POLYGONS, CURVES and POINTS,</li>
 * <li>wrl or vrml: VRML 1.0 or 2.0 with IndexedFaceSet, IndexedLineSet and PointSet,</li>
 * <li>fe: Surface Evolver, vertices, edges and faces.</li>
 * </ul>
 * Each format writes what it can hold of point sets, polygons, polygon sets and element sets.
 * Images are saved as gif or ppm, display settings as jvd, and html writes a page
 * showing the geometries in an applet with the model and display files beside it.
 */
public class PgLoader {

	/** Display settings found by the last load, or handed to the next save. */
	protected static PvDisplayOption	m_displayOption;
	/** Write compact jvx files. */
	protected static boolean			m_bSmallSize;
	/** Return loaded geometries as keys of a keyframe animation. */
	protected static boolean			m_bAnimation;

	/** Number of decimals written for coordinates, and in compact jvx. */
	private static final int			DECIMALS = 6;
	private static final int			SMALL_DECIMALS = 4;

	/**
	 * Get display settings which the last load found in its file, e.g. in a jvx file.
	 * @return display settings or null
	 */
	public static PvDisplayOption getDisplayOption() {
		return m_displayOption;
	}
	/**
	 * Set display settings to be written by the next save, e.g. into jvx or html.
	 * @param option display settings or null
	 */
	public static void setDisplayOption(PvDisplayOption option) {
		m_displayOption = option;
	}
	/** Enable writing of compact jvx files, without colours and normals and with fewer digits. */
	public static void setEnabledSmallSize(boolean flag) {
		m_bSmallSize = flag;
	}
	/**
	 * Enable animation mode: the next loads return a dynamic geometry whose
	 * father is a keyframe holding all geometries of the file as keys.
	 */
	public static void setAnimation(boolean flag) {
		m_bAnimation = flag;
	}

	/**
	 * Parse a double, 0 on error.
	 */
	public static double parseDouble(String str) {
		// Any exception, including the NullPointerException of a null argument, gives 0.
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			PsDebug.warning("wrong number format = "+str);
			return 0.;
		}
	}

	/**
	 * Load geometries from file or URL, format given by the extension of the file name.
	 * A relative file name which cannot be opened is tried relative to the code base.
	 * @param reuse geometries to be filled if of the same class as the loaded ones, may be null
	 * @param file name of file
	 * @return loaded geometries, null on error
	 */
	public static PgGeometry[] load(PgGeometry[] reuse, String file) {
		// The settings are cleared first so that a format without display settings, or a failed
		// open, does not leave the settings of an earlier load behind.
		m_displayOption = null;
		BufferedReader reader = PsUtil.open(file);
		// Only a name without ':' and not starting with '/' counts as relative; "models/cube.obj"
		// is retried as code base plus "models/cube.obj".
		if (reader == null && file.indexOf(':') == -1 && !file.startsWith("/"))
			reader = PsUtil.open(PsConfig.getCodeBase()+file);
		if (reader == null) {
			PsDebug.warning("could not open file = "+file);
			return null;
		}
		try {
			// The base name names the geometries, so "data/torus.obj" gives "torus"; the extension
			// alone chooses the parser.
			return load(reuse, reader, getExtension(file), getBaseName(file));
		} finally {
			try {
				reader.close();
			} catch (IOException e) {}
		}
	}

	/**
	 * Load geometries from a stream.
	 * @param reuse geometries to be filled if of the same class as the loaded ones, may be null
	 * @param reader stream to read
	 * @param format name of format, e.g. "mgs", "mpl" or "jvx"
	 * @return loaded geometries, null on error
	 */
	public static PgGeometry[] load(PgGeometry[] reuse, BufferedReader reader, String format) {
		// Here the format also serves as the name, so unnamed geometries are called e.g. "obj" or
		// "obj_2".
		m_displayOption = null;
		return load(reuse, reader, format, format);
	}

	/** Parse stream and build geometries named after the file where the format has no names. */
	private static PgGeometry[] load(PgGeometry[] reuse, BufferedReader reader, String format, String name) {
		// The format comparison ignores case, so "OBJ" equals "obj".
		format = format.toLowerCase();
		Vector parts;
		try {
			// The whole stream is read into memory before parsing; every parser works on one
			// string.
			String text = readText(reader);
			if (format.equals("jvx"))
				parts = readJvx(text);
			else if (format.equals("byu"))
				parts = readByu(text);
			else if (format.equals("obj"))
				parts = readObj(text);
			else if (format.equals("off"))
				parts = readOff(text);
			else if (format.equals("mgs"))
				parts = readMgs(text);
			else if (format.equals("mpl"))
				parts = readMpl(text);
			else if (format.equals("wrl") || format.equals("vrml"))
				parts = readWrl(text);
			else if (format.equals("fe"))
				parts = readFe(text);
			else {
				PsDebug.warning("unknown format = "+format);
				return null;
			}
			// Every part is checked before any geometry is built, so one bad index rejects the
			// whole file rather than returning a partial set.
			for (int i=0; i<parts.size(); i++)
				((Part)parts.elementAt(i)).check();
		} catch (Exception e) {
			// Parsers signal bad data through any exception, e.g. NumberFormatException or
			// ArrayIndexOutOfBoundsException on short lines, and all of them end here as a null
			// result.
			PsDebug.warning("failed parsing "+format+" data of "+name+": "+e);
			// readJvx may have set display settings before a later step failed; they are dropped
			// along with the geometries.
			m_displayOption = null;
			return null;
		}
		Vector geoms = new Vector();
		for (int i=0; i<parts.size(); i++) {
			Part p = (Part)parts.elementAt(i);
			// Names are numbered by part, not by geometry, so a part with faces and lines yields
			// two geometries of the same name. One part uses the plain base name, e.g. "torus";
			// three parts give "torus_1" to "torus_3".
			if (p.name == null)
				p.name = parts.size() == 1 ? name : name+"_"+(i+1);
			// geoms.size() at each call is the index into reuse, so reuse is matched by position
			// in the overall result.
			p.toGeometries(geoms, reuse);
		}
		// Parts without vertices yield nothing, so input holding only empty objects ends here.
		if (geoms.size() == 0) {
			PsDebug.warning("no geometry found in "+format+" data of "+name);
			return null;
		}
		PgGeometry[] res = new PgGeometry[geoms.size()];
		geoms.copyInto(res);
		// The result array has at least one entry after the check above, which makeKeyframe needs
		// for keys[0].
		if (m_bAnimation)
			return new PgGeometry[] {makeKeyframe(res, name).getDynamic()};
		return res;
	}

	/**
	 * Keyframe with the given geometries as keys at times 0, 1, 2..., attached to
	 * a new animation. Its dynamic geometry is a copy of the first key.
	 */
	private static PsKeyframe makeKeyframe(PgGeometry[] keys, String name) {
		PsKeyframe keyframe = new PsKeyframe();
		// Key times equal the position in the file: 0 for the first geometry, 1 for the second,
		// and so on.
		for (int i=0; i<keys.length; i++)
			keyframe.addKey(keys[i], i);
		// A clone is used, so animating the dynamic geometry leaves the first key unchanged.
		keyframe.setDynamic((PgGeometry)keys[0].clone());
		PsAnimation anim = new PsAnimation();
		anim.setName(name);
		anim.addTimeListener(keyframe);
		return keyframe;
	}

	/**
	 * Load a sequence of files name.first.ext ... name.last.ext, given as "name.*.ext".
	 * Each geometry of the first file becomes the dynamic geometry of a keyframe
	 * whose keys are the geometries of same index in all files, keyed by file number.
	 * @param reuse not used, new keyframes are created
	 * @param first number of first file
	 * @param last number of last file
	 * @param fileName name with '*' in place of the number
	 * @return keyframes, null on error
	 */
	public static PsKeyframe[] readAnimation(PsKeyframe[] reuse, int first, int last, String fileName) {
		// Only the first '*' is replaced: "bird.*.jvx" with first 1 and last 3 loads bird.1.jvx,
		// bird.2.jvx and bird.3.jvx.
		int star = fileName == null ? -1 : fileName.indexOf('*');
		if (star == -1 || first > last) {
			PsDebug.warning("wrong animation file name or keys = "+fileName);
			return null;
		}
		boolean anim = m_bAnimation;
		// Animation is turned off so that each load returns plain geometries rather than a single
		// keyframe; the flag is restored after the loop.
		m_bAnimation = false;
		PsKeyframe[] keyframe = null;
		for (int k=first; k<=last; k++) {
			String name = fileName.substring(0, star)+k+fileName.substring(star+1);
			PgGeometry[] geom = load(null, name);
			// A missing or unreadable file is skipped, and its number is simply absent from the
			// keys.
			if (geom == null)
				continue;
			// The first file that loads fixes the number of keyframes, and its geometries, cloned,
			// become the dynamic geometries.
			if (keyframe == null) {
				keyframe = new PsKeyframe[geom.length];
				for (int i=0; i<geom.length; i++) {
					keyframe[i] = new PsKeyframe();
					keyframe[i].setDynamic((PgGeometry)geom[i].clone());
				}
			}
			// Key times are file numbers, e.g. 1, 2, 3. Geometries beyond the keyframe count in
			// later files are dropped, and a file with fewer geometries adds no key to the
			// remaining keyframes.
			for (int i=0; i<geom.length && i<keyframe.length; i++)
				keyframe[i].addKey(geom[i], k);
		}
		m_bAnimation = anim;
		if (keyframe == null)
			PsDebug.warning("failed loading any file of animation = "+fileName);
		return keyframe;
	}

	/**
	 * Read display settings from a stream.
	 * @param reader stream
	 * @param format must be "jvd"
	 * @return settings of each display, null on error
	 */
	public static PvDisplayOption[] loadDisplay(BufferedReader reader, String format) {
		// Only jvd is accepted, ignoring case.
		if (!"jvd".equalsIgnoreCase(format)) {
			PsDebug.warning("unknown display format = "+format);
			return null;
		}
		return PvDisplayLoader.read(reader);
	}

	/**
	 * Save display settings into a jvd file.
	 * @return true on success
	 */
	public static boolean saveDisplay(PvDisplayOption[] option, String file) {
		PsXmlSrc src = new PsXmlSrc();
		src.setRootNode(new PsXmlNode("jvd"));
		// Every display becomes a child of the single root "jvd".
		for (int i=0; i<option.length; i++)
			PvDisplayLoader.write(src.getRootNode(), option[i]);
		return save(PsXmlSrc.write(src), file);
	}

	/**
	 * Save geometries, format given by the extension of the file name.
	 * The extension html writes an html page with an applet, and beside it
	 * the geometries as jvx file and, if display settings were set, a jvd file.
	 * @return true on success
	 */
	public static boolean save(PgGeometryIf[] geom, String file) {
		String ext = getExtension(file).toLowerCase();
		if (!ext.equals("html"))
			return save(saveToString(geom, ext), file);
		// The extension is stripped but the directory kept: "out/page.html" gives base "out/page"
		// and the sibling files "out/page.jvx" and "out/page.jvd".
		String base = file.substring(0, file.length()-ext.length()-1);
		// The page refers to the model by file name only, so the model must sit in the same
		// directory as the page.
		String geomName = new File(base+".jvx").getName();
		String dispName = null;
		PvDisplayOption option = m_displayOption;
		// The applet size defaults to 400 by 400 pixels unless the display settings carry a window
		// size.
		int width = 400, height = 400;
		if (option != null) {
			dispName = new File(base+".jvd").getName();
			// The display file is written first; if writing it fails, neither the model nor the
			// page is written.
			if (!saveDisplay(new PvDisplayOption[] {option}, base+".jvd"))
				return false;
			Dimension size = option.getWindowSize();
			if (size != null) {
				width = size.width;
				height = size.height;
			}
		}
		// The settings are cleared while the jvx file is written, so they land only in the jvd
		// file and not also inside the model; they are restored afterwards.
		m_displayOption = null;
		boolean ok = save(geom, base+".jvx");
		m_displayOption = option;
		if (!ok)
			return false;
		Writer w = null;
		try {
			// The page is written last, after both files it points to exist.
			w = openWriter(file);
			ok = PgHtmlLoader.write(w, geomName, dispName, width, height);
			w.close();
			return ok;
		} catch (IOException e) {
			PsDebug.warning("failed writing file = "+file+": "+e);
			return false;
		}
	}

	/**
	 * Write geometries into a string in the given format.
	 * @param geom geometries
	 * @param format one of jvx, byu, obj, off, mgs, mpl, wrl, fe
	 * @return text of file, null on error
	 */
	public static String saveToString(PgGeometryIf[] geom, String format) {
		Vector list = new Vector();
		for (int i=0; i<geom.length; i++) {
			// Null entries and geometries without a jvx source are skipped, so the output may hold
			// fewer geometries than given; an empty array gives a file with headers only.
			PgJvxSrc jvx = geom[i] == null ? null : geom[i].getJvx();
			if (jvx != null)
				list.addElement(jvx);
		}
		PgJvxSrc[] src = new PgJvxSrc[list.size()];
		list.copyInto(src);
		format = format.toLowerCase();
		StringBuffer sb = new StringBuffer();
		// jvx builds its text through the XML writer; all other formats append to sb.
		if (format.equals("jvx"))
			return writeJvx(src);
		else if (format.equals("byu"))
			writeByu(sb, src);
		else if (format.equals("obj"))
			writeObj(sb, src);
		else if (format.equals("off"))
			writeOff(sb, src);
		else if (format.equals("mgs"))
			writeMgs(sb, src);
		else if (format.equals("mpl"))
			writeMpl(sb, src);
		else if (format.equals("wrl") || format.equals("vrml"))
			writeWrl(sb, src);
		else if (format.equals("fe"))
			writeFe(sb, src);
		else {
			PsDebug.warning("unknown format = "+format);
			return null;
		}
		return sb.toString();
	}

	/**
	 * Save image as gif (through ImageIO) or as binary ppm, format given by the extension.
	 * @return true on success
	 */
	public static boolean save(Image image, String file) {
		if (image == null || file == null) {
			PsDebug.warning("missing image or file name");
			return false;
		}
		String ext = getExtension(file).toLowerCase();
		if (!ext.equals("gif") && !ext.equals("ppm")) {
			PsDebug.warning("unknown image format = "+ext);
			return false;
		}
		// The image is drawn onto an opaque RGB buffer, so transparent pixels come out black, the
		// buffer's initial colour.
		BufferedImage img = new BufferedImage(image.getWidth(null), image.getHeight(null),
														  BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		try {
			// ImageIO.write returns false when no writer for the format is installed, and that is
			// passed on as failure.
			if (ext.equals("gif"))
				return ImageIO.write(img, "gif", new File(file));
			int w = img.getWidth(), h = img.getHeight();
			OutputStream os = new FileOutputStream(file);
			// Binary ppm header: the magic P6, a comment with the program name, the width and
			// height, and the maximum sample 255. Three bytes per pixel follow, row by row.
			os.write(("P6\n# "+PsConfig.getProgram()+"\n"+w+" "+h+"\n255\n").getBytes("ISO-8859-1"));
			byte[] row = new byte[3*w];
			for (int j=0; j<h; j++) {
				for (int i=0; i<w; i++) {
					// getRGB packs 0xAARRGGBB; the shifts and byte casts keep red, green and blue,
					// so 0xFF336699 gives the bytes 0x33, 0x66 and 0x99.
					int p = img.getRGB(i, j);
					row[3*i]   = (byte)(p>>16);
					row[3*i+1] = (byte)(p>>8);
					row[3*i+2] = (byte)p;
				}
				os.write(row);
			}
			os.close();
			return true;
		} catch (IOException e) {
			PsDebug.warning("failed writing image = "+file+": "+e);
			return false;
		}
	}

	/**
	 * Save text, e.g. PostScript, into a file.
	 * @return true on success
	 */
	public static boolean save(String text, String file) {
		// Null text, e.g. from an unknown format in saveToString, fails without creating the file.
		if (text == null)
			return false;
		try {
			// The text is written as ISO-8859-1; the encoder replaces characters outside that set.
			Writer w = openWriter(file);
			w.write(text);
			w.close();
			return true;
		} catch (IOException e) {
			PsDebug.warning("failed writing file = "+file+": "+e);
			return false;
		}
	}

	/**
	 * Fill a list with the names of sub-directories in a model list file, see PjImportModel.DIR_LIST.
	 * @return true on success
	 * @exception IOException if the file cannot be read
	 */
	public static boolean readDirs(List list, String file) throws IOException {
		// The method returns true whenever it returns normally; failures arrive as IOException.
		String[] dirs = readDirs(file);
		// The list is cleared only after the file has been read, so a failing read leaves it
		// unchanged.
		list.removeAll();
		for (int i=0; i<dirs.length; i++)
			list.add(dirs[i]);
		return true;
	}

	/**
	 * Get names of sub-directories in a model list file.
	 * @exception IOException if the file cannot be read
	 */
	public static String[] readDirs(String file) throws IOException {
		return readModelList(file, "dir");
	}

	/**
	 * Fill a list with the names of sub-directories and model files of a model list file.
	 * @return true on success
	 * @exception IOException if the file cannot be read
	 */
	public static boolean readAll(List list, String file) throws IOException {
		String[] dirs = readModelList(file, "dir");
		String[] files = readModelList(file, "file");
		list.removeAll();
		for (int i=0; i<dirs.length; i++)
			list.add(dirs[i]);
		for (int i=0; i<files.length; i++)
			list.add(files[i]);
		return true;
	}

	/**
	 * Entries of given type in a model list, an XML file with root "modelList"
	 * and children &lt;dir&gt;name&lt;/dir&gt; and &lt;file&gt;name&lt;/file&gt;.
	 */
	private static String[] readModelList(String file, String type) throws IOException {
		BufferedReader reader = PsUtil.open(file);
		if (reader == null)
			throw new IOException("could not open file = "+file);
		PsXmlSrc src = PsXmlLoader.read(reader);
		reader.close();
		if (src == null)
			throw new IOException("failed parsing file = "+file);
		// Without matching entries the result is an empty array, never null.
		PsXmlNode[] node = PsXmlSrc.getRsrcNodes(src.getRootNode(), type);
		String[] names = new String[node == null ? 0 : node.length];
		for (int i=0; i<names.length; i++)
			names[i] = node[i].getContent();
		return names;
	}

	//======================================================================
	// Helpers
	//======================================================================

	private static String getExtension(String file) {
		// The extension is the text after the last dot, or "" without a dot; a dot in a directory
		// name counts too, so "dir.v2/model" gives "v2/model".
		int dot = file.lastIndexOf('.');
		return dot == -1 ? "" : file.substring(dot+1);
	}
	private static String getBaseName(String file) {
		// The name is cut at the last '/' or '\\', so "data/a.b.obj" gives "a.b"; a leading dot,
		// as in ".model", is kept as part of the name.
		String name = file.substring(Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\'))+1);
		int dot = name.lastIndexOf('.');
		return dot <= 0 ? name : name.substring(0, dot);
	}
	private static Writer openWriter(String file) throws IOException {
		return new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");
	}
	private static String readText(BufferedReader reader) throws IOException {
		StringBuffer sb = new StringBuffer();
		char[] buf = new char[8192];
		int n;
		while ((n = reader.read(buf)) != -1)
			sb.append(buf, 0, n);
		return sb.toString();
	}
	/** Number with at most dec decimals, without exponent. */
	private static String num(double d, int dec) {
		// Rounds to dec decimals, drops trailing zeros and never uses an exponent: 1.23456789
		// gives "1.234568", 2.5 gives "2.5", and 100 gives "100" rather than "1E+2". Math.round
		// saturates at the long range, so with 6 decimals, magnitudes beyond about 9.2e12 are
		// clamped.
		return BigDecimal.valueOf(Math.round(d*Math.pow(10, dec)), dec).stripTrailingZeros().toPlainString();
	}
	private static String num(double d) {
		return num(d, DECIMALS);
	}
	/** XML text with markup characters replaced. */
	static String escape(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&')		sb.append("&amp;");
			else if (c == '<')	sb.append("&lt;");
			else if (c == '>')	sb.append("&gt;");
			else				sb.append(c);
		}
		return sb.toString();
	}
	/** Coordinates of vertex i padded or cut to dim entries. */
	private static double[] coords(PgJvxSrc g, int i, int dim) {
		PdVector v = g.getVertex(i);
		double[] c = new double[dim];
		// Missing coordinates stay 0 and extra ones are dropped, so vertex (1, 2) with dim 3 gives
		// (1, 2, 0).
		for (int k=0; k<dim && k<v.getSize(); k++)
			c[k] = v.m_data[k];
		return c;
	}
	/** Blank separated coordinates of vertex i padded or cut to dim entries. */
	private static String point(PgJvxSrc g, int i, int dim, String sep) {
		double[] c = coords(g, i, dim);
		StringBuffer sb = new StringBuffer();
		for (int k=0; k<dim; k++) {
			if (k > 0)
				sb.append(sep);
			sb.append(num(c[k]));
		}
		return sb.toString();
	}
	/** Numbers of a text, separated by blanks or commas. */
	private static double[] numbers(String s) {
		// Blanks, tabs, line ends and commas all separate, so "1,2 3" gives three numbers; any
		// other token throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(s, " \t\r\n,");
		double[] d = new double[st.countTokens()];
		for (int i=0; i<d.length; i++)
			d[i] = Double.parseDouble(st.nextToken());
		return d;
	}
	private static int[] toInts(double[] d) {
		int[] v = new int[d.length];
		// The cast truncates toward zero: 2.9 gives 2 and -1.5 gives -1.
		for (int i=0; i<d.length; i++)
			v[i] = (int)d[i];
		return v;
	}
	private static boolean isNumber(String s) {
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * A geometry as read from a file: vertices with optional colours and normals,
	 * faces and lines as vertex indices, with optional colours and face normals.
	 * Becomes an element set if it has faces, a polygon set (or a polygon) if it has lines,
	 * or both, and a point set otherwise.
	 */
	private static final class Part {
		String	name;
		/** Type of geometry written in a jvx file, 0 if not known. */
		int		type;
		/**
		 * dim starts at 3 and addVertex only raises it, so 2D input still builds 3D geometries
		 * with 0 as the third coordinate; readOff and readFe set it beforehand.
		 */
		int		dim = 3;
		Vector	vertex = new Vector(), vertexColor = new Vector(), vertexNormal = new Vector();
		Vector	face = new Vector(), faceColor = new Vector(), faceNormal = new Vector();
		Vector	line = new Vector(), lineColor = new Vector();
		/** Indices of vertices by coordinates, for formats listing coordinates per primitive. */
		Hashtable	index;

		int addVertex(double[] c) {
			vertex.addElement(c);
			// The dimension is the largest vertex length seen, so vertices of length 3 and 4 give
			// 4.
			dim = Math.max(dim, c.length);
			return vertex.size()-1;
		}
		/** Index of vertex with given coordinates, added if new. */
		int mergeVertex(double[] c) {
			if (index == null)
				index = new Hashtable();
			// The key is the text of each coordinate, so vertices merge only on exactly equal
			// doubles, and 0.0 and -0.0 give different keys. An example key is "1.0 0.0 2.0 ".
			StringBuffer key = new StringBuffer();
			for (int i=0; i<c.length; i++)
				key.append(c[i]).append(' ');
			Integer ind = (Integer)index.get(key.toString());
			if (ind == null) {
				ind = new Integer(addVertex(c));
				index.put(key.toString(), ind);
			}
			return ind.intValue();
		}
		/** Verify that indices address vertices and attributes match in number. */
		void check() throws IOException {
			int nv = vertex.size();
			// Faces and lines are checked alike; readers mark unresolvable indices as -1, which
			// fails here.
			for (int k=0; k<2; k++) {
				Vector list = k == 0 ? face : line;
				for (int i=0; i<list.size(); i++) {
					int[] f = (int[])list.elementAt(i);
					for (int j=0; j<f.length; j++)
						if (f[j] < 0 || f[j] >= nv)
							throw new IOException("vertex index out of range = "+f[j]);
				}
			}
			// Each attribute list is either empty or holds exactly one entry per item, so
			// toGeometry can hand whole lists to the setters.
			if (vertexColor.size() != 0 && vertexColor.size() != nv ||
				 vertexNormal.size() != 0 && vertexNormal.size() != nv ||
				 faceColor.size() != 0 && faceColor.size() != face.size() ||
				 faceNormal.size() != 0 && faceNormal.size() != face.size() ||
				 lineColor.size() != 0 && lineColor.size() != line.size())
				throw new IOException("number of colours or normals differs from number of items");
		}
		/** Add geometries built from this part, reusing a given geometry of the same class. */
		void toGeometries(Vector geoms, PgGeometry[] reuse) {
			if (vertex.size() == 0)
				return;
			// A part with both faces and lines yields two geometries sharing all vertices: an
			// element set without lines and a polygon set without faces.
			boolean faces = face.size() > 0, lines = line.size() > 0;
			if (faces)
				geoms.addElement(toGeometry(33, true, false, reuse, geoms.size()));
			// Type 31, from a jvx "polygon", keeps lines as a single polygon geometry; otherwise
			// lines become a polygon set.
			if (lines)
				geoms.addElement(toGeometry(type == 31 ? 31 : 32, false, true, reuse, geoms.size()));
			if (!faces && !lines)
				geoms.addElement(toGeometry(type == 31 ? 31 : 30, false, false, reuse, geoms.size()));
		}
		/**
		 * geomType 33 is an element set, 32 a polygon set, 31 a polygon, and anything else a point
		 * set. ind is the position in the result and picks the reuse entry.
		 */
		private PgGeometry toGeometry(int geomType, boolean faces, boolean lines, PgGeometry[] reuse, int ind) {
			PgJvxSrc jvx = new PgJvxSrc(dim);
			jvx.setName(name);
			jvx.setType(geomType);
			int nv = vertex.size();
			jvx.setNumVertices(nv);
			for (int i=0; i<nv; i++)
				jvx.setVertex(i, vector((double[])vertex.elementAt(i), dim));
			if (vertexColor.size() > 0)
				jvx.setVertexColors(colors(vertexColor));
			if (vertexNormal.size() > 0)
				jvx.setVertexNormals(vectors(vertexNormal));
			if (faces) {
				// The element dimension is the longest face, so mixed triangles and quads give 4.
				int max = 0;
				for (int i=0; i<face.size(); i++)
					max = Math.max(max, ((int[])face.elementAt(i)).length);
				jvx.setDimOfElements(max);
				jvx.setNumElements(face.size());
				for (int i=0; i<face.size(); i++)
					jvx.setElement(i, piVector((int[])face.elementAt(i)));
				if (faceColor.size() > 0) {
					jvx.setElementColors(colors(faceColor));
					jvx.showElementColors(true);
				}
				if (faceNormal.size() > 0)
					jvx.setElementNormals(vectors(faceNormal));
			}
			if (lines) {
				jvx.setNumPolygons(line.size());
				for (int i=0; i<line.size(); i++)
					jvx.setPolygon(i, piVector((int[])line.elementAt(i)));
				if (lineColor.size() > 0) {
					jvx.setPolygonColors(colors(lineColor));
					jvx.showPolygonColors(true);
				}
			}
			if (vertexColor.size() > 0)
				jvx.showVertexColors(true);
			PgGeometry geom = null;
			// Reuse requires an exact class match; an instance of a subclass is not reused.
			Class cl = geomType == 33 ? PgElementSet.class : geomType == 32 ? PgPolygonSet.class :
				geomType == 31 ? PgPolygon.class : PgPointSet.class;
			if (reuse != null && ind < reuse.length && reuse[ind] != null && reuse[ind].getClass() == cl)
				geom = reuse[ind];
			else if (geomType == 33)
				geom = new PgElementSet(dim);
			else if (geomType == 32)
				geom = new PgPolygonSet(dim);
			else if (geomType == 31)
				geom = new PgPolygon(dim);
			else
				geom = new PgPointSet(dim);
			// The filled jvx source replaces the content of a reused geometry.
			geom.setJvx(jvx);
			return geom;
		}
		private static PiVector piVector(int[] ind) {
			PiVector v = new PiVector(ind.length);
			System.arraycopy(ind, 0, v.m_data, 0, ind.length);
			return v;
		}
		private static PdVector vector(double[] c, int dim) {
			PdVector v = new PdVector(dim);
			for (int k=0; k<c.length && k<dim; k++)
				v.m_data[k] = c[k];
			return v;
		}
		private PdVector[] vectors(Vector list) {
			// Normals keep their own length, independent of dim.
			PdVector[] v = new PdVector[list.size()];
			for (int i=0; i<v.length; i++)
				v[i] = vector((double[])list.elementAt(i), ((double[])list.elementAt(i)).length);
			return v;
		}
		private static Color[] colors(Vector list) {
			Color[] c = new Color[list.size()];
			list.copyInto(c);
			return c;
		}
	}

	/** Colour from three or four numbers at offset, as 0..1 floats if none exceeds 1, else 0..255. */
	private static Color color(double[] d, int off) {
		// Only the first three numbers decide the scale, and a fourth, alpha, is ignored. (0.5, 1,
		// 0.2) is read as floats, and (128, 64, 0) as bytes, giving about (0.5, 0.25, 0). Values
		// above the range are clamped to 1; negative values make Color throw, which fails the
		// load.
		boolean floats = true;
		for (int i=off; i<off+3; i++)
			if (d[i] > 1.)
				floats = false;
		float f = floats ? 1.f : 255.f;
		return new Color((float)Math.min(1., d[off]/f), (float)Math.min(1., d[off+1]/f),
							  (float)Math.min(1., d[off+2]/f));
	}

	//======================================================================
	// jvx
	//======================================================================

	/**
	 * Read jvx: root "jvx-model" with a node "geometries" holding "geometry" nodes,
	 * each with "name", "type" (pointSet, polygon, polygonSet, elementSet) and blocks
	 * "pointSet" (points, colors, normals), "lineSet" (lines, colors) and "faceSet"
	 * (faces, colors, normals). A block holds one child per item, e.g. &lt;p&gt;1 0 0&lt;/p&gt;,
	 * or in compact form one item per line of its content. The root may hold "display" nodes.
	 */
	private static Vector readJvx(String text) throws Exception {
		PsXmlSrc src = PsXmlLoader.parse(new StringReader(text));
		if (!"jvx-model".equals(src.getRootNode().getType()))
			throw new IOException("missing root node jvx-model");
		PsXmlNode root = src.getRootNode();
		PsXmlNode disp = root.getChild("display");
		if (disp != null)
			m_displayOption = PvDisplayLoader.read(disp);
		PsXmlNode geoms = root.getChild("geometries");
		PsXmlNode[] geom = geoms == null ? null : geoms.getChildren("geometry");
		Vector parts = new Vector();
		for (int g=0; geom!=null && g<geom.length; g++) {
			Part p = new Part();
			p.name = PsXmlSrc.getRsrc(geom[g], "name");
			String type = PsXmlSrc.getRsrc(geom[g], "type");
			// Only "polygon" is kept as a type; the other types follow from the blocks present.
			p.type = "polygon".equals(type) ? 31 : 0;
			PsXmlNode ps = geom[g].getChild("pointSet");
			if (ps != null) {
				// Vertices may differ in length; dim becomes the largest.
				double[][] v = items(ps.getChild("points"), "p");
				for (int i=0; i<v.length; i++)
					p.addVertex(v[i]);
				// Colour and normal counts must match the vertex count, or check rejects the whole
				// file.
				addColors(p.vertexColor, items(ps.getChild("colors"), "c"));
				addVectors(p.vertexNormal, items(ps.getChild("normals"), "n"));
			}
			PsXmlNode ls = geom[g].getChild("lineSet");
			if (ls != null) {
				double[][] l = items(ls.getChild("lines"), "l");
				for (int i=0; i<l.length; i++)
					p.line.addElement(toInts(l[i]));
				addColors(p.lineColor, items(ls.getChild("colors"), "c"));
			}
			PsXmlNode fs = geom[g].getChild("faceSet");
			if (fs != null) {
				double[][] f = items(fs.getChild("faces"), "f");
				for (int i=0; i<f.length; i++)
					p.face.addElement(toInts(f[i]));
				addColors(p.faceColor, items(fs.getChild("colors"), "c"));
				addVectors(p.faceNormal, items(fs.getChild("normals"), "n"));
			}
			parts.addElement(p);
		}
		return parts;
	}
	/** Numbers of each item of a block: its children of given type, or else the lines of its content. */
	private static double[][] items(PsXmlNode block, String type) {
		if (block == null)
			return new double[0][];
		PsXmlNode[] child = block.getChildren(type);
		String[] text;
		// Child nodes take precedence; only a block without any child of the type is read line by
		// line, so content "0 0 0\n1 0 0" gives two points.
		if (child != null && child.length > 0) {
			text = new String[child.length];
			// An empty child gives an item with no numbers.
			for (int i=0; i<child.length; i++)
				text[i] = child[i].getContent() == null ? "" : child[i].getContent();
		} else {
			Vector lines = new Vector();
			StringTokenizer st = new StringTokenizer(block.getContent() == null ? "" : block.getContent(), "\r\n");
			while (st.hasMoreTokens()) {
				String s = st.nextToken().trim();
				if (s.length() > 0)
					lines.addElement(s);
			}
			text = new String[lines.size()];
			lines.copyInto(text);
		}
		double[][] d = new double[text.length][];
		for (int i=0; i<text.length; i++)
			d[i] = numbers(text[i]);
		return d;
	}
	private static void addColors(Vector list, double[][] d) {
		// jvx colours are three numbers cast to int as red, green and blue on 0..255; values
		// outside that range make Color throw, which fails the load.
		for (int i=0; i<d.length; i++)
			list.addElement(new Color((int)d[i][0], (int)d[i][1], (int)d[i][2]));
	}
	private static void addVectors(Vector list, double[][] d) {
		for (int i=0; i<d.length; i++)
			list.addElement(d[i]);
	}

	private static String writeJvx(PgJvxSrc[] geom) {
		// The compact form writes items as lines of content, writes vertices with 4 decimals at
		// their own length, and omits all colours and normals.
		boolean small = m_bSmallSize;
		PsXmlSrc src = new PsXmlSrc();
		PsXmlNode root = new PsXmlNode("jvx-model");
		src.setRootNode(root);
		PsXmlNode geoms = root.addChild("geometries");
		for (int g=0; g<geom.length; g++) {
			PgJvxSrc jvx = geom[g];
			PsXmlNode node = geoms.addChild("geometry");
			if (jvx.getName() != null)
				node.addChild("name", escape(jvx.getName()));
			int type = jvx.getType();
			node.addChild("type", type == 31 ? "polygon" : type == 32 ? "polygonSet" :
							  type == 33 ? "elementSet" : "pointSet");
			int dim = jvx.getDimOfVertices();
			int nv = jvx.getNumVertices();
			PsXmlNode ps = node.addChild("pointSet");
			String[] item = new String[nv];
			// Compact vertices are not padded to dim.
			for (int i=0; i<nv; i++)
				item[i] = small ? vec(jvx.getVertex(i), SMALL_DECIMALS) : point(jvx, i, dim, " ");
			addBlock(ps, "points", "p", item, small);
			if (!small) {
				// colorItems gives null when there are fewer colours than items, and addBlock then
				// writes no block, keeping reader counts consistent.
				addBlock(ps, "colors", "c", colorItems(jvx.getVertexColors(), nv), false);
				addBlock(ps, "normals", "n", vectorItems(jvx.getVertexNormals(), nv), false);
			}
			int np = jvx.getNumPolygons();
			if (np > 0) {
				PsXmlNode ls = node.addChild("lineSet");
				addBlock(ls, "lines", "l", indexItems(jvx, np, false), small);
				if (!small)
					addBlock(ls, "colors", "c", colorItems(jvx.getPolygonColors(), np), false);
			}
			int ne = jvx.getNumElements();
			if (ne > 0) {
				PsXmlNode fs = node.addChild("faceSet");
				addBlock(fs, "faces", "f", indexItems(jvx, ne, true), small);
				if (!small) {
					addBlock(fs, "colors", "c", colorItems(jvx.getElementColors(), ne), false);
					addBlock(fs, "normals", "n", vectorItems(jvx.getElementNormals(), ne), false);
				}
			}
		}
		if (m_displayOption != null)
			PvDisplayLoader.write(root, m_displayOption);
		return PsXmlSrc.write(src);
	}
	/** Add block node with items as children, or in compact form as lines of its content. */
	private static void addBlock(PsXmlNode parent, String block, String type, String[] item, boolean small) {
		if (item == null)
			return;
		if (small) {
			// The leading newline puts the first item on its own line.
			StringBuffer sb = new StringBuffer("\n");
			for (int i=0; i<item.length; i++)
				sb.append(item[i]).append('\n');
			parent.addChild(block, sb.toString());
		} else {
			PsXmlNode node = parent.addChild(block);
			for (int i=0; i<item.length; i++)
				node.addChild(type, item[i]);
		}
	}
	private static String vec(PdVector v, int dec) {
		StringBuffer sb = new StringBuffer();
		for (int k=0; k<v.getSize(); k++)
			sb.append(k == 0 ? "" : " ").append(num(v.m_data[k], dec));
		return sb.toString();
	}
	private static String[] indexItems(PgJvxSrc jvx, int n, boolean faces) {
		String[] item = new String[n];
		for (int i=0; i<n; i++) {
			PiVector v = faces ? jvx.getElement(i) : jvx.getPolygon(i);
			StringBuffer sb = new StringBuffer();
			for (int k=0; k<v.getSize(); k++)
				sb.append(k == 0 ? "" : " ").append(v.m_data[k]);
			item[i] = sb.toString();
		}
		return item;
	}
	private static String[] colorItems(Color[] c, int n) {
		if (c == null || c.length < n)
			return null;
		String[] item = new String[n];
		for (int i=0; i<n; i++)
			item[i] = PvDisplayOption.toString(c[i]);
		return item;
	}
	private static String[] vectorItems(PdVector[] v, int n) {
		if (v == null || v.length < n)
			return null;
		String[] item = new String[n];
		for (int i=0; i<n; i++)
			item[i] = vec(v[i], DECIMALS);
		return item;
	}

	//======================================================================
	// byu
	//======================================================================

	/**
	 * Read Movie.BYU: counts of parts, vertices, polygons and connectivity entries,
	 * first and last polygon of each part, coordinates, and the connectivity list with
	 * 1-based indices where a negative index ends a polygon. Numbers may run together
	 * as in fixed Fortran columns. Each part with polygons becomes an element set.
	 */
	private static Vector readByu(String text) throws IOException {
		Vector tok = new Vector();
		StringTokenizer st = new StringTokenizer(text);
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			// Split "1.0E+00-2.0E+00" before a sign that does not follow an exponent mark.
			int start = 0;
			// The loop starts at 1 so that a leading sign stays with its number. "-1.5" stays
			// whole, "1.5-2.5" becomes "1.5" and "-2.5", and "1.0E-03" is kept because its '-'
			// follows 'E'.
			for (int i=1; i<s.length(); i++) {
				char c = s.charAt(i), b = s.charAt(i-1);
				if ((c == '-' || c == '+') && b != 'e' && b != 'E') {
					tok.addElement(s.substring(start, i));
					start = i;
				}
			}
			tok.addElement(s.substring(start));
		}
		int[] pos = {0};
		// The header gives the counts of parts, vertices, polygons and connectivity entries.
		int nParts = byuInt(tok, pos), nv = byuInt(tok, pos), np = byuInt(tok, pos), ne = byuInt(tok, pos);
		int[][] range = new int[nParts][2];
		for (int i=0; i<nParts; i++) {
			range[i][0] = byuInt(tok, pos);
			range[i][1] = byuInt(tok, pos);
		}
		double[][] vert = new double[nv][3];
		for (int i=0; i<nv; i++)
			for (int k=0; k<3; k++)
				vert[i][k] = Double.parseDouble(byuTok(tok, pos));
		int[][] poly = new int[np][];
		Vector cur = new Vector();
		// The counter read tracks connectivity entries consumed; all np polygons must end within
		// the ne entries of the header.
		for (int i=0, read=0; i<np; read++) {
			if (read >= ne)
				throw new IOException("connectivity shorter than number of polygons");
			int v = byuInt(tok, pos);
			// Indices are 1-based and the last index of a polygon is negative. For example, "1 2
			// -3 4 3 -2" gives {0,1,2} and {3,2,1}.
			cur.addElement(new Integer(Math.abs(v)-1));
			if (v < 0) {
				poly[i] = new int[cur.size()];
				for (int k=0; k<poly[i].length; k++)
					poly[i][k] = ((Integer)cur.elementAt(k)).intValue();
				cur.removeAllElements();
				i++;
			}
		}
		Vector parts = new Vector();
		// Without polygons, or with at most one part, everything goes into a single part and the
		// part ranges are ignored.
		if (np == 0 || nParts <= 1) {
			Part p = new Part();
			for (int i=0; i<nv; i++)
				p.addVertex(vert[i]);
			for (int i=0; i<np; i++)
				p.face.addElement(poly[i]);
			parts.addElement(p);
			return parts;
		}
		for (int j=0; j<nParts; j++) {
			// Vertices of a part are those its polygons use, in their order in the file.
			Part p = new Part();
			// Part ranges are 1-based and inclusive, clamped to the polygons present. An empty or
			// inverted range gives a part without vertices, which is dropped later.
			int first = Math.max(1, range[j][0]), last = Math.min(np, range[j][1]);
			int[] local = new int[nv];
			for (int i=first-1; i<last; i++)
				for (int k=0; k<poly[i].length; k++)
					if (poly[i][k] >= 0 && poly[i][k] < nv)
						local[poly[i][k]] = 1;
			// After this loop, local maps a file vertex to its part vertex, or to -1 for vertices
			// the part does not use.
			for (int i=0; i<nv; i++)
				local[i] = local[i] == 1 ? p.addVertex(vert[i]) : -1;
			for (int i=first-1; i<last; i++) {
				int[] f = new int[poly[i].length];
				// Out-of-range indices become -1 so that check rejects them.
				for (int k=0; k<f.length; k++)
					f[k] = poly[i][k] >= 0 && poly[i][k] < nv ? local[poly[i][k]] : -1;
				p.face.addElement(f);
			}
			parts.addElement(p);
		}
		return parts;
	}
	private static String byuTok(Vector tok, int[] pos) throws IOException {
		if (pos[0] >= tok.size())
			throw new IOException("unexpected end of data");
		return (String)tok.elementAt(pos[0]++);
	}
	private static int byuInt(Vector tok, int[] pos) throws IOException {
		return Integer.parseInt(byuTok(tok, pos));
	}

	/** Write Movie.BYU: one part per geometry, polygons are its elements; other geometries give vertices only. */
	private static void writeByu(StringBuffer sb, PgJvxSrc[] geom) {
		// All geometries share one vertex list; ne counts connectivity entries, one per element
		// vertex.
		int nv = 0, np = 0, ne = 0;
		for (int g=0; g<geom.length; g++) {
			nv += geom[g].getNumVertices();
			np += geom[g].getNumElements();
			for (int i=0; i<geom[g].getNumElements(); i++)
				ne += geom[g].getElement(i).getSize();
		}
		sb.append(geom.length+" "+nv+" "+np+" "+ne+"\n");
		for (int g=0, first=1; g<geom.length; g++) {
			// Part ranges are 1-based and inclusive: a geometry with 3 elements following one with
			// 2 gives "3 5".
			sb.append(first+" "+(first+geom[g].getNumElements()-1)+"\n");
			first += geom[g].getNumElements();
		}
		int count = 0;
		// Two vertices go on each line, six numbers in all.
		for (int g=0; g<geom.length; g++)
			for (int i=0; i<geom[g].getNumVertices(); i++, count++)
				sb.append(point(geom[g], i, 3, " ")).append(count%2 == 1 ? "\n" : " ");
		if (count%2 == 1)
			sb.append('\n');
		count = 0;
		for (int g=0, off=1; g<geom.length; g++) {
			for (int i=0; i<geom[g].getNumElements(); i++) {
				PiVector e = geom[g].getElement(i);
				for (int k=0; k<e.getSize(); k++) {
					// off shifts to the shared 1-based numbering. In the second geometry, after 4
					// vertices, element {0,1,2} is written "5 6 -7".
					int v = e.m_data[k]+off;
					// Ten entries go on each line, and the last index of each element is negated
					// to end the polygon.
					sb.append(k == e.getSize()-1 ? -v : v).append(++count%10 == 0 ? "\n" : " ");
				}
			}
			off += geom[g].getNumVertices();
		}
		if (count%10 != 0)
			sb.append('\n');
	}

	//======================================================================
	// obj
	//======================================================================

	/**
	 * Read Wavefront obj: "v x y z", faces "f a b c" where an entry may be "v/t/n" and
	 * negative indices count back, lines "l a b c", and "o name" starting a new geometry.
	 * A geometry holds the vertices given after its "o" and those its faces use from elsewhere.
	 */
	private static Vector readObj(String text) throws IOException {
		Vector parts = new Vector();
		Vector vert = new Vector();
		Part p = new Part();
		int firstVertex = 0;
		StringTokenizer lines = new StringTokenizer(text, "\r\n");
		while (true) {
			// After the last line, line is null and is handled as a final "o", which closes the
			// current object.
			String line = lines.hasMoreTokens() ? lines.nextToken().trim() : null;
			StringTokenizer st = line == null ? null : new StringTokenizer(line);
			String key = st == null ? "o" : st.hasMoreTokens() ? st.nextToken() : "";
			// A part is closed when it has a name, has primitives, or data has ended. A nameless
			// empty part before the first "o" is not closed, so vertices listed before it reach
			// objects only through their faces. For example, "v v v / o a / f 1 2 3" gives object
			// a with those three vertices.
			if (key.equals("o")) {
				// Vertices before the first object belong to the objects using them.
				if (p.name != null || line == null || p.face.size()+p.line.size() > 0)
					objFinish(p, vert, firstVertex, parts);
				else
					firstVertex = vert.size();
				if (line == null)
					break;
				p = new Part();
				// The name is the rest of the line after "o", so "o cube 1" gives "cube 1".
				p.name = line.substring(1).trim();
				firstVertex = vert.size();
			} else if (key.equals("v")) {
				// At most three coordinates are kept; a fourth, the weight, is ignored.
				double[] c = new double[Math.min(3, st.countTokens())];
				for (int k=0; k<c.length; k++)
					c[k] = Double.parseDouble(st.nextToken());
				vert.addElement(c);
			} else if (key.equals("f") || key.equals("l")) {
				int[] f = new int[st.countTokens()];
				for (int k=0; k<f.length; k++) {
					String s = st.nextToken();
					int slash = s.indexOf('/');
					// Only the vertex index before '/' counts; texture and normal indices are
					// ignored.
					int v = Integer.parseInt(slash == -1 ? s : s.substring(0, slash));
					// Indices are stored as 0-based global indices. Positive 1-based values drop
					// by one, and negative values count back from the vertices read so far: with
					// 10 vertices, "-1" gives 9. An index of 0 becomes -1 and fails the check.
					f[k] = v < 0 ? vert.size()+v : v-1;
				}
				(key.equals("f") ? p.face : p.line).addElement(f);
			}
		}
		return parts;
	}
	/** Renumber global indices of a finished obj object to its own vertices. */
	private static void objFinish(Part p, Vector vert, int firstVertex, Vector parts) {
		int nv = vert.size();
		Hashtable map = new Hashtable();
		// The object's own vertices come first, in file order, so their local index is their
		// offset from firstVertex.
		for (int i=firstVertex; i<nv; i++)
			map.put(new Integer(i), new Integer(p.addVertex((double[])vert.elementAt(i))));
		for (int k=0; k<2; k++) {
			Vector list = k == 0 ? p.face : p.line;
			for (int i=0; i<list.size(); i++) {
				int[] f = (int[])list.elementAt(i);
				for (int j=0; j<f.length; j++) {
					Integer local = (Integer)map.get(new Integer(f[j]));
					// A vertex outside the object but used by it is copied in on first use, e.g.
					// shared vertices listed before the first "o".
					if (local == null && f[j] >= 0 && f[j] < nv) {
						local = new Integer(p.addVertex((double[])vert.elementAt(f[j])));
						map.put(new Integer(f[j]), local);
					}
					// Indices outside all vertices become -1 and fail the check.
					f[j] = local == null ? -1 : local.intValue();
				}
			}
		}
		// An object without any vertex is dropped, not merely left without faces.
		if (p.vertex.size() > 0)
			parts.addElement(p);
	}

	/** Write Wavefront obj: one object per geometry with vertices, elements as faces and polygons as lines. */
	private static void writeObj(StringBuffer sb, PgJvxSrc[] geom) {
		sb.append("# "+PsConfig.getProgram()+" "+PsConfig.getVersion()+"\n");
		// obj indices are global over the file and 1-based, so off counts the vertices of earlier
		// objects plus one.
		for (int g=0, off=1; g<geom.length; g++) {
			sb.append("o "+(geom[g].getName() == null ? "geometry" : geom[g].getName())+"\n");
			for (int i=0; i<geom[g].getNumVertices(); i++)
				sb.append("v ").append(point(geom[g], i, 3, " ")).append('\n');
			for (int i=0; i<geom[g].getNumElements(); i++)
				indexLine(sb.append('f'), geom[g].getElement(i), off, " ", "\n");
			for (int i=0; i<geom[g].getNumPolygons(); i++)
				indexLine(sb.append('l'), geom[g].getPolygon(i), off, " ", "\n");
			off += geom[g].getNumVertices();
		}
	}
	private static void indexLine(StringBuffer sb, PiVector v, int off, String sep, String end) {
		for (int k=0; k<v.getSize(); k++)
			sb.append(sep).append(v.m_data[k]+off);
		sb.append(end);
	}

	//======================================================================
	// off
	//======================================================================

	/**
	 * Read Geomview OFF: header [C][N][4][n]OFF (nOFF followed by the dimension),
	 * counts of vertices, faces and edges, vertex lines with optional normal and colour,
	 * and face lines "n i1 ... in" with an optional colour. Comments start with '#'.
	 */
	private static Vector readOff(String text) throws IOException {
		Vector lines = new Vector();
		StringTokenizer st = new StringTokenizer(text, "\r\n");
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			if (s.indexOf('#') != -1)
				s = s.substring(0, s.indexOf('#'));
			if (s.trim().length() > 0)
				lines.addElement(s.trim());
		}
		if (lines.size() == 0)
			throw new IOException("empty file");
		StringTokenizer head = new StringTokenizer((String)lines.elementAt(0));
		String key = head.nextToken();
		if (!key.endsWith("OFF"))
			throw new IOException("missing OFF header");
		// Prefix letters: C means vertex colours, N vertex normals, and 4 one extra coordinate, as
		// in "CNOFF".
		boolean color = key.indexOf('C') != -1, normal = key.indexOf('N') != -1;
		int dim = key.indexOf('4') != -1 ? 4 : 3;
		int ln = 1;
		String rest = "";
		while (head.hasMoreTokens())
			rest += " "+head.nextToken();
		// nOFF gives the dimension on the header line or the next one, and 4nOFF adds one, so
		// "4nOFF 3" gives 4 coordinates.
		if (key.indexOf("nOFF") != -1) {
			if (rest.length() == 0)
				rest = (String)lines.elementAt(ln++);
			StringTokenizer r = new StringTokenizer(rest);
			dim = Integer.parseInt(r.nextToken()) + (key.indexOf('4') != -1 ? 1 : 0);
			rest = "";
			while (r.hasMoreTokens())
				rest += " "+r.nextToken();
		}
		// The counts may follow on the header line; the edge count is read but not used.
		double[] count = numbers(rest.length() > 0 ? rest : (String)lines.elementAt(ln++));
		int nv = (int)count[0], nf = (int)count[1];
		Part p = new Part();
		p.dim = dim;
		for (int i=0; i<nv; i++) {
			double[] d = numbers((String)lines.elementAt(ln++));
			// Exactly dim coordinates are taken; a shorter line throws.
			double[] c = new double[dim];
			System.arraycopy(d, 0, c, 0, dim);
			p.addVertex(c);
			// The normal follows the coordinates and the colour follows the normal, matching the
			// header letters.
			int off = dim;
			if (normal) {
				double[] n = new double[dim];
				System.arraycopy(d, off, n, 0, dim);
				p.vertexNormal.addElement(n);
				off += dim;
			}
			if (color)
				p.vertexColor.addElement(color(d, off));
		}
		for (int i=0; i<nf; i++) {
			double[] d = numbers((String)lines.elementAt(ln++));
			int n = (int)d[0];
			int[] f = new int[n];
			for (int k=0; k<n; k++)
				f[k] = (int)d[k+1];
			p.face.addElement(f);
			// A face colour needs three numbers after the n indices, hence n+4; a fourth number,
			// alpha, is ignored.
			if (d.length >= n+4)
				p.faceColor.addElement(color(d, n+1));
		}
		// Face colours are kept only when every face has one, since check requires equal counts.
		if (p.faceColor.size() != p.face.size())
			p.faceColor.removeAllElements();
		Vector parts = new Vector();
		parts.addElement(p);
		return parts;
	}

	/** Write OFF: all geometries as one object, with its faces the elements and their colours. */
	private static void writeOff(StringBuffer sb, PgJvxSrc[] geom) {
		int nv = 0, nf = 0, dim = 3;
		for (int g=0; g<geom.length; g++) {
			nv += geom[g].getNumVertices();
			nf += geom[g].getNumElements();
			// All geometries share one header dimension, the largest; shorter vertices are padded
			// with 0.
			dim = Math.max(dim, geom[g].getDimOfVertices());
		}
		Hashtable edges = new Hashtable();
		for (int g=0, off=0; g<geom.length; g++) {
			for (int i=0; i<geom[g].getNumElements(); i++) {
				PiVector e = geom[g].getElement(i);
				for (int k=0; k<e.getSize(); k++) {
					int a = e.m_data[k]+off, b = e.m_data[(k+1)%e.getSize()]+off;
					// The undirected key, smaller index first, counts each shared edge once, and
					// the stored value is only a non-null placeholder. Two triangles sharing an
					// edge give 5.
					edges.put(Math.min(a, b)+" "+Math.max(a, b), edges);
				}
			}
			off += geom[g].getNumVertices();
		}
		// Dimension 3 gives "OFF", 4 gives "4OFF", and larger ones give "nOFF" with the dimension
		// on the next line, as readOff expects.
		sb.append(dim == 3 ? "OFF\n" : dim == 4 ? "4OFF\n" : "nOFF\n"+dim+"\n");
		sb.append(nv+" "+nf+" "+edges.size()+"\n");
		for (int g=0; g<geom.length; g++)
			for (int i=0; i<geom[g].getNumVertices(); i++)
				sb.append(point(geom[g], i, dim, " ")).append('\n');
		for (int g=0, off=0; g<geom.length; g++) {
			Color[] col = geom[g].getElementColors();
			for (int i=0; i<geom[g].getNumElements(); i++) {
				PiVector e = geom[g].getElement(i);
				sb.append(e.getSize());
				// Indices are shifted by the vertices of earlier geometries and are 0-based,
				// unlike obj and byu.
				indexLine(sb, e, off, " ", "");
				// Colours are written as 0..1 with three decimals, so (255, 128, 0) gives "1 0.502
				// 0"; faces without a colour end after their indices.
				if (col != null && i < col.length && col[i] != null)
					sb.append(" "+num(col[i].getRed()/255., 3)+" "+num(col[i].getGreen()/255., 3)+" "+
								 num(col[i].getBlue()/255., 3));
				sb.append('\n');
			}
			off += geom[g].getNumVertices();
		}
	}

	//======================================================================
	// Mathematica and Maple expressions
	//======================================================================

	/** Parsed expression: a number, or a head with arguments; lists have head "List". */
	private static final class Expr {
		String	head;
		Vector	args = new Vector();
		double	num;
		boolean	isNum;
		Expr arg(int i) {
			return (Expr)args.elementAt(i);
		}
		boolean isList() {
			return "List".equals(head);
		}
		/** Nesting depth of lists: 0 for a number, 1 for a list of numbers, ... */
		int depth() {
			// Depth follows the first element only: {{1,2,3},{4,5,6}} gives 2 and {} gives 1.
			return isList() && args.size() > 0 ? 1+arg(0).depth() : isList() ? 1 : 0;
		}
		/** Numbers of a list. */
		double[] numbers() throws IOException {
			double[] d = new double[args.size()];
			for (int i=0; i<d.length; i++) {
				// An expression such as 1/2 is an operator node, not a number, so it throws here.
				if (!arg(i).isNum)
					throw new IOException("number expected in list");
				d[i] = arg(i).num;
			}
			return d;
		}
	}

	/** Parser of Mathematica and Maple input: calls f[..] or f(..), lists {..} or [..], numbers, operators. */
	private static final class ExprParser {
		String	s;
		int		pos;
		String	tok;
		int		tokType;
		static final int EOF = 0, NUM = 1, IDENT = 2, STRING = 3, PUNCT = 4;

		ExprParser(String text) throws IOException {
			s = text;
			next();
		}
		/** All expressions, separated by ';' or ':'. */
		Vector parseAll() throws IOException {
			Vector list = new Vector();
			while (tokType != EOF) {
				// Separators between top-level statements are skipped, so "a; b;" gives two
				// expressions.
				if (tokType == PUNCT && (tok.equals(";") || tok.equals(":"))) {
					next();
					continue;
				}
				list.addElement(parseExpr());
			}
			return list;
		}
		Expr parseExpr() throws IOException {
			Expr e = parseUnary();
			// Binary operators chain left to right without precedence, and the operator text
			// becomes the head. For example, "p := Graphics3D[..]" gives ":=" with the arguments p
			// and the Graphics3D call; nothing is evaluated.
			while (tokType == PUNCT && !tok.equals(",") && !tok.equals(";") && !tok.equals(":") &&
					 "]})".indexOf(tok) == -1) {
				Expr op = new Expr();
				op.head = tok;
				next();
				op.args.addElement(e);
				op.args.addElement(parseUnary());
				e = op;
			}
			return e;
		}
		Expr parseUnary() throws IOException {
			if (tokType == PUNCT && (tok.equals("-") || tok.equals("+"))) {
				boolean neg = tok.equals("-");
				next();
				Expr e = parseUnary();
				if (neg && e.isNum)
					e.num = -e.num;
				return e;
			}
			return parsePrimary();
		}
		Expr parsePrimary() throws IOException {
			Expr e = new Expr();
			String t = tok;
			int type = tokType;
			next();
			if (type == NUM) {
				e.isNum = true;
				e.num = Double.parseDouble(t);
			} else if (type == STRING) {
				e.head = "String";
			} else if (type == IDENT) {
				e.head = t;
				// Several bracket groups after one identifier all add arguments, so f[a][b] has
				// the arguments a and b.
				while (tokType == PUNCT && (tok.equals("[") || tok.equals("("))) {
					String close = tok.equals("[") ? "]" : ")";
					next();
					parseArgs(e, close);
				}
			} else if (type == PUNCT && (t.equals("{") || t.equals("["))) {
				// '[' opens a list only where no identifier precedes it, as in Maple lists.
				e.head = "List";
				parseArgs(e, t.equals("{") ? "}" : "]");
			} else if (type == PUNCT && t.equals("(")) {
				e = parseExpr();
				expect(")");
			} else
				throw new IOException("unexpected "+(type == EOF ? "end of data" : "'"+t+"'")+" at "+pos);
			return e;
		}
		void parseArgs(Expr e, String close) throws IOException {
			if (tokType == PUNCT && tok.equals(close)) {
				next();
				return;
			}
			while (true) {
				e.args.addElement(parseExpr());
				if (tokType == PUNCT && tok.equals(","))
					next();
				else {
					expect(close);
					return;
				}
			}
		}
		void expect(String t) throws IOException {
			if (tokType != PUNCT || !tok.equals(t))
				throw new IOException("'"+t+"' expected at "+pos);
			next();
		}
		/** Read next token, skipping blanks and comments (* .. *) and # to end of line. */
		void next() throws IOException {
			int n = s.length();
			while (pos < n) {
				char c = s.charAt(pos);
				// Backslashes count as blanks, so line continuation marks vanish.
				if (Character.isWhitespace(c) || c == '\\')
					pos++;
				else if (c == '(' && pos+1 < n && s.charAt(pos+1) == '*') {
					int end = s.indexOf("*)", pos+2);
					if (end == -1)
						throw new IOException("unterminated comment");
					pos = end+2;
				} else if (c == '#') {
					while (pos < n && s.charAt(pos) != '\n')
						pos++;
				} else
					break;
			}
			if (pos >= n) {
				tokType = EOF;
				tok = null;
				return;
			}
			int start = pos;
			char c = s.charAt(pos);
			// A number may start with a dot, as in ".5"; a lone dot is punctuation.
			if (Character.isDigit(c) || c == '.' && pos+1 < n && Character.isDigit(s.charAt(pos+1))) {
				while (pos < n && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.'))
					pos++;
				String mant = s.substring(start, pos);
				// Mathematica precision mark 1.5`16
				if (pos < n && s.charAt(pos) == '`') {
					pos++;
					// The precision mark and its digits are skipped, so "1.5`16" gives 1.5.
					while (pos < n && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.' || s.charAt(pos) == '`'))
						pos++;
				}
				String exp = "";
				int e = -1;
				// The exponent is written as e, E or the *^ mark. Both "2.*^-3" and "2e-3" give
				// "2.E-3", which Double.parseDouble reads.
				if (pos < n && (s.charAt(pos) == 'e' || s.charAt(pos) == 'E'))
					e = pos+1;
				else if (s.startsWith("*^", pos))
					e = pos+2;
				if (e != -1) {
					int k = e;
					if (k < n && (s.charAt(k) == '-' || s.charAt(k) == '+'))
						k++;
					// Without digits after the mark the exponent is not consumed, so "2e" gives
					// the number 2 followed by the identifier e.
					if (k < n && Character.isDigit(s.charAt(k))) {
						while (k < n && Character.isDigit(s.charAt(k)))
							k++;
						exp = "E"+s.substring(e, k);
						pos = k;
					}
				}
				tok = mant+exp;
				tokType = NUM;
			} else if (Character.isLetter(c) || c == '$' || c == '`' || c == '_') {
				// Identifiers may contain $, ` and _, so a context name stays a single token.
				while (pos < n && (Character.isLetterOrDigit(s.charAt(pos)) || "$`_".indexOf(s.charAt(pos)) != -1))
					pos++;
				tok = s.substring(start, pos);
				tokType = IDENT;
			} else if (c == '"') {
				pos++;
				while (pos < n && s.charAt(pos) != '"')
					pos += s.charAt(pos) == '\\' ? 2 : 1;
				// The closing quote is included in the token, and an unterminated string runs to
				// the end of the text. The content is not kept.
				pos++;
				tok = s.substring(start, Math.min(pos, n));
				tokType = STRING;
			} else {
				String[] ops = {"->", ":=", ":>", "==", "<=", ">=", "&&", "||", "..", "/."};
				tok = String.valueOf(c);
				// Two-character operators are tried before falling back to the single character,
				// so "->" is one token and a lone "-" another.
				for (int i=0; i<ops.length; i++)
					if (s.startsWith(ops[i], pos))
						tok = ops[i];
				pos += tok.length();
				tokType = PUNCT;
			}
		}
	}

	//======================================================================
	// mgs
	//======================================================================

	/**
	 * Read Mathematica Graphics3D: primitives Polygon, Line and Point with lists of
	 * coordinates, or with 1-based indices inside GraphicsComplex. Each sub-list of the
	 * primitives of Graphics3D becomes its own geometry. Vertices with equal coordinates
	 * of polygons and lines are merged.
	 */
	private static Vector readMgs(String text) throws IOException {
		Vector exprs = new ExprParser(text).parseAll();
		Vector parts = new Vector();
		for (int i=0; i<exprs.size(); i++)
			mgsVisit((Expr)exprs.elementAt(i), parts, null, null);
		return parts;
	}
	/**
	 * Visit expression, adding primitives to the current part, which is created when needed.
	 * @param complex vertex indices of the GraphicsComplex being visited, or null
	 * @return current part after the visit
	 */
	private static Part mgsVisit(Expr e, Vector parts, Part part, int[] complex) throws IOException {
		if (e.isNum || e.head == null)
			return part;
		String h = e.head;
		if (h.equals("Polygon") || h.equals("Line") || h.equals("Point")) {
			// An empty primitive is ignored.
			if (e.args.size() == 0)
				return part;
			if (part == null) {
				part = new Part();
				parts.addElement(part);
			}
			Expr a = e.arg(0);
			int depth = a.depth();
			if (h.equals("Point")) {
				// A point, or a list of points.
				Expr[] pts = depth == (complex == null ? 1 : 0) ? new Expr[] {a} : list(a);
				for (int i=0; i<pts.length; i++) {
					if (complex == null)
						part.addVertex(pts[i].numbers());
					// Points of a complex are its vertices already.
				}
			} else {
				// One polygon or line, or a list of them.
				Expr[] prim = depth == (complex == null ? 2 : 1) ? new Expr[] {a} : list(a);
				for (int i=0; i<prim.length; i++) {
					int[] f = new int[prim[i].args.size()];
					for (int k=0; k<f.length; k++) {
						if (complex == null)
							f[k] = part.mergeVertex(prim[i].arg(k).numbers());
						else {
							// Complex indices are 1-based; an index outside the complex becomes -1
							// and fails the check.
							int ind = (int)prim[i].arg(k).num-1;
							f[k] = ind >= 0 && ind < complex.length ? complex[ind] : -1;
						}
					}
					(h.equals("Polygon") ? part.face : part.line).addElement(f);
				}
			}
			return part;
		}
		// The complex coordinates become vertices of the current part; the primitives in its
		// second argument use them through ind.
		if (h.equals("GraphicsComplex") && e.args.size() >= 2) {
			if (part == null) {
				part = new Part();
				parts.addElement(part);
			}
			Expr[] pts = list(e.arg(0));
			int[] ind = new int[pts.length];
			for (int i=0; i<pts.length; i++)
				ind[i] = part.addVertex(pts[i].numbers());
			return mgsVisit(e.arg(1), parts, part, ind);
		}
		if (h.equals("Graphics3D") && e.args.size() > 0) {
			Expr prim = e.arg(0);
			if (!prim.isList())
				return mgsVisit(prim, parts, part, complex);
			// Each sub-list of the primitive list gets a fresh part, while primitives placed
			// directly in the list share one. For example, {Polygon[..], {Line[..]}} gives two
			// geometries.
			for (int i=0; i<prim.args.size(); i++) {
				if (prim.arg(i).isList())
					mgsVisit(prim.arg(i), parts, null, complex);
				else
					part = mgsVisit(prim.arg(i), parts, part, complex);
			}
			return part;
		}
		// Option rules are not searched for primitives.
		if (h.equals("Rule") || h.equals("->"))
			return part;
		// Any other head, e.g. Show or Style, is searched for primitives in its arguments, in
		// order.
		for (int i=0; i<e.args.size(); i++)
			part = mgsVisit(e.arg(i), parts, part, complex);
		return part;
	}
	private static Expr[] list(Expr e) throws IOException {
		if (!e.isList())
			throw new IOException("list expected");
		Expr[] a = new Expr[e.args.size()];
		e.args.copyInto(a);
		return a;
	}

	/** Write Mathematica Graphics3D, one sub-list per geometry: polygons of elements, lines of polygons, points. */
	private static void writeMgs(StringBuffer sb, PgJvxSrc[] geom) {
		sb.append("Graphics3D[{");
		// Each geometry gets its own sub-list, so readMgs returns one geometry per written
		// geometry.
		for (int g=0; g<geom.length; g++) {
			sb.append(g == 0 ? "\n" : ",\n");
			// '*' is replaced so that a name cannot close the comment early with "*)".
			if (geom[g].getName() != null)
				sb.append("(* "+geom[g].getName().replace('*', ' ')+" *)\n");
			sb.append("{");
			int ne = geom[g].getNumElements(), np = geom[g].getNumPolygons();
			// Only one kind of primitive is written per geometry: elements if any, else polygons,
			// else points.
			if (ne > 0) {
				for (int i=0; i<ne; i++)
					primitive(sb, geom[g], geom[g].getElement(i), "Polygon[{", "}]", "{", "}", i==0);
			} else if (np > 0) {
				for (int i=0; i<np; i++)
					primitive(sb, geom[g], geom[g].getPolygon(i), "Line[{", "}]", "{", "}", i==0);
			} else {
				for (int i=0; i<geom[g].getNumVertices(); i++)
					sb.append(i == 0 ? "" : ",\n").append("Point[{"+point(geom[g], i, 3, ",")+"}]");
			}
			sb.append("}");
		}
		sb.append("\n}]\n");
	}
	/** Primitive with list of vertex coordinates. */
	private static void primitive(StringBuffer sb, PgJvxSrc g, PiVector v, String head, String tail,
											String open, String close, boolean first) {
		sb.append(first ? "" : ",\n").append(head);
		for (int k=0; k<v.getSize(); k++)
			sb.append(k == 0 ? "" : ",").append(open).append(point(g, v.m_data[k], 3, ",")).append(close);
		sb.append(tail);
	}

	//======================================================================
	// mpl
	//======================================================================

	/**
	 * Read Maple PLOT3D: each POLYGONS, CURVES and POINTS call becomes a geometry;
	 * its list arguments are polygons, curves or points, options as COLOR(..) are skipped.
	 * Vertices with equal coordinates of polygons and curves are merged.
	 */
	private static Vector readMpl(String text) throws IOException {
		Vector exprs = new ExprParser(text).parseAll();
		Vector parts = new Vector();
		for (int i=0; i<exprs.size(); i++)
			mplVisit((Expr)exprs.elementAt(i), parts);
		return parts;
	}
	private static void mplVisit(Expr e, Vector parts) throws IOException {
		if (e.isNum || e.head == null)
			return;
		String h = e.head;
		if (h.equals("POLYGONS") || h.equals("CURVES") || h.equals("POINTS")) {
			// Each call gets a new part, so two POLYGONS calls give two geometries.
			Part part = new Part();
			parts.addElement(part);
			// This is the depth of a single primitive: a point [x,y,z] has depth 1, and a polygon
			// or curve [[..],[..]] has depth 2.
			int single = h.equals("POINTS") ? 1 : 2;
			for (int i=0; i<e.args.size(); i++) {
				Expr a = e.arg(i);
				// Non-list arguments, e.g. COLOR(..) or STYLE(..), are skipped.
				if (!a.isList())
					continue;
				Expr[] prim = a.depth() == single ? new Expr[] {a} : list(a);
				for (int j=0; j<prim.length; j++) {
					if (single == 1) {
						part.addVertex(prim[j].numbers());
						continue;
					}
					int[] f = new int[prim[j].args.size()];
					// Equal coordinates merge into one vertex, so adjacent polygons share
					// vertices.
					for (int k=0; k<f.length; k++)
						f[k] = part.mergeVertex(prim[j].arg(k).numbers());
					(h.equals("POLYGONS") ? part.face : part.line).addElement(f);
				}
			}
			return;
		}
		for (int i=0; i<e.args.size(); i++)
			mplVisit(e.arg(i), parts);
	}

	/** Write Maple PLOT3D with POLYGONS of elements, CURVES of polygons, or POINTS, per geometry. */
	private static void writeMpl(StringBuffer sb, PgJvxSrc[] geom) {
		sb.append("PLOT3D(");
		for (int g=0; g<geom.length; g++) {
			// Names are not written; when loaded back, the geometries take the file name.
			sb.append(g == 0 ? "\n" : ",\n");
			int ne = geom[g].getNumElements(), np = geom[g].getNumPolygons();
			if (ne > 0) {
				sb.append("POLYGONS(");
				for (int i=0; i<ne; i++)
					primitive(sb, geom[g], geom[g].getElement(i), "[", "]", "[", "]", i==0);
			} else if (np > 0) {
				sb.append("CURVES(");
				for (int i=0; i<np; i++)
					primitive(sb, geom[g], geom[g].getPolygon(i), "[", "]", "[", "]", i==0);
			} else {
				sb.append("POINTS(");
				for (int i=0; i<geom[g].getNumVertices(); i++)
					sb.append(i == 0 ? "" : ",\n").append("["+point(geom[g], i, 3, ",")+"]");
			}
			sb.append(")");
		}
		sb.append(");\n");
	}

	//======================================================================
	// wrl
	//======================================================================

	/** VRML node: type, DEF name, fields by name (token list, node or list of both) and child nodes. */
	private static final class VNode {
		String		type, def;
		Hashtable	field = new Hashtable();
		Vector		child = new Vector();
	}

	/**
	 * Read VRML 1.0 or 2.0: every IndexedFaceSet, IndexedLineSet and PointSet becomes a geometry,
	 * with the points of its coord field (VRML 2.0) or of the last Coordinate3 (VRML 1.0).
	 * The nearest DEF name above it names the geometry. Transformations are not applied.
	 */
	private static Vector readWrl(String text) throws IOException {
		Vector tok = new Vector();
		int n = text.length();
		for (int i=0; i<n; ) {
			char c = text.charAt(i);
			// Commas count as blanks, as in VRML.
			if (Character.isWhitespace(c) || c == ',')
				i++;
			else if (c == '#') {
				while (i < n && text.charAt(i) != '\n')
					i++;
			} else if ("{}[]".indexOf(c) != -1) {
				tok.addElement(String.valueOf(c));
				i++;
			} else if (c == '"') {
				int start = i++;
				// Escaped characters are skipped so that \" does not end the string; the token
				// keeps its quotes.
				while (i < n && text.charAt(i) != '"')
					i += text.charAt(i) == '\\' ? 2 : 1;
				tok.addElement(text.substring(start, Math.min(++i, n)));
			} else {
				int start = i;
				while (i < n && !Character.isWhitespace(text.charAt(i)) && "{}[],#\"".indexOf(text.charAt(i)) == -1)
					i++;
				tok.addElement(text.substring(start, i));
			}
		}
		int[] pos = {0};
		Hashtable defs = new Hashtable();
		Vector parts = new Vector();
		Vector[] coords = {null};
		while (pos[0] < tok.size()) {
			String t = (String)tok.elementAt(pos[0]);
			// ROUTE a.b TO c.d is four tokens.
			if (t.equals("ROUTE"))
				pos[0] += 4;
			else if (t.equals("PROTO") || t.equals("EXTERNPROTO")) {
				// This skips the keyword and name, then the interface block and the body; for
				// EXTERNPROTO the second skip takes the URL token or URL list.
				pos[0] += 2;
				vrmlSkip(tok, pos);
				vrmlSkip(tok, pos);
			} else
				vrmlWalk(vrmlNode(tok, pos, defs), null, coords, parts);
		}
		return parts;
	}
	private static String vrmlTok(Vector tok, int[] pos) throws IOException {
		if (pos[0] >= tok.size())
			throw new IOException("unexpected end of data");
		return (String)tok.elementAt(pos[0]++);
	}
	private static String vrmlPeek(Vector tok, int ahead) {
		return ahead < tok.size() ? (String)tok.elementAt(ahead) : "";
	}
	/** Skip a balanced bracket block, or a single token. */
	private static void vrmlSkip(Vector tok, int[] pos) throws IOException {
		String t = vrmlTok(tok, pos);
		if (!t.equals("[") && !t.equals("{"))
			return;
		for (int depth=1; depth>0; ) {
			t = vrmlTok(tok, pos);
			depth += t.equals("[") || t.equals("{") ? 1 : t.equals("]") || t.equals("}") ? -1 : 0;
		}
	}
	/** True if a node starts at the token. */
	private static boolean vrmlIsNode(Vector tok, int p) {
		String t = vrmlPeek(tok, p);
		// A node starts with DEF, USE, or a word followed by '{'.
		return t.equals("DEF") || t.equals("USE") || vrmlPeek(tok, p+1).equals("{");
	}
	private static VNode vrmlNode(Vector tok, int[] pos, Hashtable defs) throws IOException {
		String t = vrmlTok(tok, pos);
		// USE of an unknown name gives null, which the caller drops.
		if (t.equals("USE"))
			return (VNode)defs.get(vrmlTok(tok, pos));
		VNode node = new VNode();
		if (t.equals("DEF")) {
			node.def = vrmlTok(tok, pos);
			t = vrmlTok(tok, pos);
		}
		node.type = t;
		if (!vrmlTok(tok, pos).equals("{"))
			throw new IOException("'{' expected after "+t);
		// Fields and child nodes may come in any order until the closing brace.
		while (!vrmlPeek(tok, pos[0]).equals("}")) {
			if (pos[0] >= tok.size())
				throw new IOException("unexpected end of data in "+t);
			if (vrmlIsNode(tok, pos[0])) {
				node.child.addElement(vrmlNode(tok, pos, defs));
				continue;
			}
			String name = vrmlTok(tok, pos);
			Object value;
			if (vrmlPeek(tok, pos[0]).equals("[")) {
				pos[0]++;
				Vector list = new Vector();
				while (!vrmlPeek(tok, pos[0]).equals("]")) {
					if (vrmlIsNode(tok, pos[0]))
						list.addElement(vrmlNode(tok, pos, defs));
					else
						list.addElement(vrmlTok(tok, pos));
				}
				pos[0]++;
				value = list;
			} else if (vrmlIsNode(tok, pos[0]))
				value = vrmlNode(tok, pos, defs);
			else {
				// A single-valued field takes the following numbers, strings, and TRUE, FALSE or
				// NULL tokens, so "translation 1 2 3" gives three tokens. A keyword value, as in
				// "vertexOrdering CLOCKWISE", gives an empty list, and the keyword is read next as
				// a field name.
				Vector list = new Vector();
				while (true) {
					String v = vrmlPeek(tok, pos[0]);
					if (!isNumber(v) && !v.startsWith("\"") && !v.equals("TRUE") &&
						 !v.equals("FALSE") && !v.equals("NULL"))
						break;
					list.addElement(vrmlTok(tok, pos));
				}
				value = list;
			}
			// value is null only from USE of an undefined name.
			if (value != null)
				node.field.put(name, value);
		}
		pos[0]++;
		// A later DEF with the same name replaces the earlier one for the USEs that follow.
		if (node.def != null)
			defs.put(node.def, node);
		return node;
	}
	/** Numbers of a field given as list of tokens. */
	private static double[] vrmlNumbers(Object value) {
		// A missing field gives no numbers; parseDouble throws on non-numeric tokens.
		if (!(value instanceof Vector))
			return new double[0];
		Vector list = (Vector)value;
		double[] d = new double[list.size()];
		for (int i=0; i<d.length; i++)
			d[i] = Double.parseDouble((String)list.elementAt(i));
		return d;
	}
	private static void vrmlWalk(VNode node, String name, Vector[] coords, Vector parts) throws IOException {
		if (node == null)
			return;
		// The nearest DEF above names the geometry, and nodes without DEF inherit it; a Shape
		// defined as "Wing" names its IndexedFaceSet.
		if (node.def != null)
			name = node.def;
		String type = node.type;
		if (type.equals("Coordinate3")) {
			// VRML 1.0 coordinates apply to the following siblings until the enclosing separator
			// ends.
			coords[0] = vrmlPoints(node);
		} else if (type.equals("IndexedFaceSet") || type.equals("IndexedLineSet") || type.equals("PointSet")) {
			Vector pts = coords[0];
			// A coord field (VRML 2.0) overrides the inherited coordinates.
			Object coord = node.field.get("coord");
			if (coord instanceof VNode)
				pts = vrmlPoints((VNode)coord);
			if (pts == null)
				throw new IOException("missing coordinates of "+type);
			Part p = new Part();
			p.name = name;
			// startIndex and numPoints (VRML 1.0) apply to PointSet only. With 10 points,
			// startIndex 2 and numPoints 3 give points 2, 3 and 4; a negative numPoints takes all
			// points from startIndex.
			int first = 0, num = pts.size();
			if (node.field.get("startIndex") != null)
				first = (int)vrmlNumbers(node.field.get("startIndex"))[0];
			if (node.field.get("numPoints") != null && (int)vrmlNumbers(node.field.get("numPoints"))[0] >= 0)
				num = Math.min(num, first+(int)vrmlNumbers(node.field.get("numPoints"))[0]);
			// Face and line sets keep all points, so coordIndex addresses them directly.
			for (int i=type.equals("PointSet") ? first : 0; i<(type.equals("PointSet") ? num : pts.size()); i++)
				p.addVertex((double[])pts.elementAt(i));
			double[] ind = vrmlNumbers(node.field.get("coordIndex"));
			Vector cur = new Vector();
			// -1 ends a face or line. The extra pass at i == ind.length keeps a last group without
			// -1, and empty groups from repeated -1 are dropped.
			for (int i=0; i<=ind.length; i++) {
				if (i == ind.length || ind[i] < 0) {
					if (cur.size() > 0) {
						int[] f = new int[cur.size()];
						for (int k=0; k<f.length; k++)
							f[k] = ((Integer)cur.elementAt(k)).intValue();
						(type.equals("IndexedFaceSet") ? p.face : p.line).addElement(f);
					}
					cur.removeAllElements();
				} else
					cur.addElement(new Integer((int)ind[i]));
			}
			// Even without coordIndex, a face or line set gives a part, which then becomes a point
			// set of its coordinates.
			parts.addElement(p);
			return;
		}
		boolean separator = type.equals("Separator") || type.equals("TransformSeparator");
		Vector saved = coords[0];
		// Hashtable order is unspecified, so geometries in different fields of one node come in no
		// fixed order; within one list they keep file order.
		for (java.util.Enumeration en=node.field.elements(); en.hasMoreElements(); ) {
			Object value = en.nextElement();
			if (value instanceof VNode)
				vrmlWalk((VNode)value, name, coords, parts);
			else
				for (int i=0; i<((Vector)value).size(); i++)
					if (((Vector)value).elementAt(i) instanceof VNode)
						vrmlWalk((VNode)((Vector)value).elementAt(i), name, coords, parts);
		}
		for (int i=0; i<node.child.size(); i++)
			vrmlWalk((VNode)node.child.elementAt(i), name, coords, parts);
		// Separators restore the coordinates that held before them; other grouping nodes pass
		// theirs on.
		if (separator)
			coords[0] = saved;
	}
	/** Points of a Coordinate or Coordinate3 node as vectors of 3 coordinates. */
	private static Vector vrmlPoints(VNode node) {
		double[] d = vrmlNumbers(node.field.get("point"));
		// Points are taken in groups of three; a trailing one or two numbers are ignored.
		Vector pts = new Vector();
		for (int i=0; i+2<d.length; i+=3)
			pts.addElement(new double[] {d[i], d[i+1], d[i+2]});
		return pts;
	}

	/** Write VRML 2.0: one Shape per geometry with IndexedFaceSet, IndexedLineSet or PointSet. */
	private static void writeWrl(StringBuffer sb, PgJvxSrc[] geom) {
		sb.append("#VRML V2.0 utf8\n# "+PsConfig.getProgram()+" "+PsConfig.getVersion()+"\n");
		for (int g=0; g<geom.length; g++) {
			int ne = geom[g].getNumElements(), np = geom[g].getNumPolygons();
			sb.append("DEF "+vrmlName(geom[g].getName(), g)+" Shape {\n");
			sb.append("\tgeometry "+(ne > 0 ? "IndexedFaceSet" : np > 0 ? "IndexedLineSet" : "PointSet")+" {\n");
			// solid FALSE makes viewers draw both sides of faces.
			if (ne > 0)
				sb.append("\t\tsolid FALSE\n");
			sb.append("\t\tcoord Coordinate {\n\t\t\tpoint [\n");
			for (int i=0; i<geom[g].getNumVertices(); i++)
				sb.append("\t\t\t\t").append(point(geom[g], i, 3, " ")).append(",\n");
			sb.append("\t\t\t]\n\t\t}\n");
			if (ne > 0 || np > 0) {
				sb.append("\t\tcoordIndex [\n");
				// Indices are 0-based into this shape's own points, so no offset is added; commas
				// and " -1," follow VRML syntax and readWrl treats commas as blanks.
				for (int i=0; i<(ne > 0 ? ne : np); i++)
					indexLine(sb.append("\t\t\t"), ne > 0 ? geom[g].getElement(i) : geom[g].getPolygon(i), 0, " ", " -1,\n");
				sb.append("\t\t]\n");
			}
			sb.append("\t}\n}\n");
		}
	}
	/** Name usable after DEF. */
	private static String vrmlName(String name, int g) {
		if (name == null || name.length() == 0)
			name = "geometry"+g;
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<name.length(); i++) {
			char c = name.charAt(i);
			sb.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
		}
		// DEF names may not start with a digit, so "3d box" gives "_3d_box".
		if (Character.isDigit(sb.charAt(0)))
			sb.insert(0, '_');
		return sb.toString();
	}

	//======================================================================
	// fe
	//======================================================================

	/**
	 * Read Surface Evolver: sections "vertices" (id and coordinates), "edges" (id, tail, head)
	 * and "faces" or "facets" (id and signed edge ids); attributes after the numbers and other
	 * sections are skipped; comments are // and /* *&#47;. Faces become an element set,
	 * edges of no face polygons joined in order where consecutive edges meet,
	 * and without edges the vertices a point set.
	 */
	private static Vector readFe(String text) throws IOException {
		StringBuffer clean = new StringBuffer();
		// Comments are removed before the text is split into lines, so a block comment may span
		// lines; an unterminated one runs to the end.
		for (int i=0, n=text.length(); i<n; ) {
			if (text.startsWith("/*", i)) {
				int end = text.indexOf("*/", i+2);
				i = end == -1 ? n : end+2;
			} else if (text.startsWith("//", i)) {
				while (i < n && text.charAt(i) != '\n')
					i++;
			} else
				clean.append(text.charAt(i++));
		}
		Hashtable vId = new Hashtable(), eId = new Hashtable();
		Vector edges = new Vector(), faces = new Vector();
		Part p = new Part();
		// dim starts at 0 so that the vertex length in the file alone decides it, e.g. 2 for a
		// planar file.
		p.dim = 0;
		String section = "";
		StringTokenizer lines = new StringTokenizer(clean.toString(), "\r\n");
		while (lines.hasMoreTokens()) {
			StringTokenizer st = new StringTokenizer(lines.nextToken());
			if (!st.hasMoreTokens())
				continue;
			String first = st.nextToken();
			// Lines starting with a word are keywords. bodies and read switch to sections whose
			// rows are ignored; other words leave the section unchanged.
			if (!isNumber(first)) {
				String key = first.toLowerCase();
				if (key.equals("vertices") || key.equals("edges") || key.equals("faces") ||
					 key.equals("facets") || key.equals("bodies") || key.equals("read"))
					section = key;
				continue;
			}
			Vector num = new Vector();
			while (st.hasMoreTokens()) {
				String t = st.nextToken();
				// Numbers end at the first non-number, so attributes such as "fixed", and
				// everything after them, are skipped.
				if (!isNumber(t))
					break;
				num.addElement(t);
			}
			// Ids are element labels, not positions; vId and eId map them to indices.
			Integer id = new Integer((int)Double.parseDouble(first));
			if (section.equals("vertices")) {
				double[] c = new double[num.size()];
				for (int i=0; i<c.length; i++)
					c[i] = Double.parseDouble((String)num.elementAt(i));
				vId.put(id, new Integer(p.addVertex(c)));
			} else if (section.equals("edges")) {
				if (num.size() < 2)
					throw new IOException("edge "+id+" needs two vertices");
				int[] e = new int[2];
				for (int k=0; k<2; k++) {
					Integer v = (Integer)vId.get(new Integer(Integer.parseInt((String)num.elementAt(k))));
					if (v == null)
						throw new IOException("edge "+id+" has unknown vertex");
					e[k] = v.intValue();
				}
				eId.put(id, new Integer(edges.size()));
				edges.addElement(e);
			} else if (section.equals("faces") || section.equals("facets")) {
				int[] f = new int[num.size()];
				for (int k=0; k<f.length; k++)
					f[k] = Integer.parseInt((String)num.elementAt(k));
				faces.addElement(f);
			}
		}
		boolean[] used = new boolean[edges.size()];
		for (int i=0; i<faces.size(); i++) {
			int[] f = (int[])faces.elementAt(i);
			int[] v = new int[f.length];
			for (int k=0; k<f.length; k++) {
				// The sign of an edge id gives the direction it is walked. For edge 5 from a to b,
				// +5 contributes a and -5 contributes b, the start of the edge as walked.
				Integer e = (Integer)eId.get(new Integer(Math.abs(f[k])));
				if (e == null)
					throw new IOException("face "+(i+1)+" has unknown edge "+f[k]);
				used[e.intValue()] = true;
				int[] ev = (int[])edges.elementAt(e.intValue());
				v[k] = f[k] > 0 ? ev[0] : ev[1];
			}
			p.face.addElement(v);
		}
		Vector poly = null;
		for (int i=0; i<edges.size(); i++) {
			if (used[i])
				continue;
			int[] e = (int[])edges.elementAt(i);
			if (poly == null || ((Integer)poly.lastElement()).intValue() != e[0] ||
				 i > 0 && used[i-1]) {
				if (poly != null)
					p.line.addElement(ints(poly));
				poly = new Vector();
				poly.addElement(new Integer(e[0]));
			}
			poly.addElement(new Integer(e[1]));
		}
		if (poly != null)
			p.line.addElement(ints(poly));
		Vector parts = new Vector();
		parts.addElement(p);
		return parts;
	}
	private static int[] ints(Vector list) {
		int[] v = new int[list.size()];
		for (int i=0; i<v.length; i++)
			v[i] = ((Integer)list.elementAt(i)).intValue();
		return v;
	}

	/**
	 * Write Surface Evolver: all vertices, the edges of elements once each and the edges
	 * of polygons in their order, and faces as signed edge lists.
	 */
	private static void writeFe(StringBuffer sb, PgJvxSrc[] geom) {
		sb.append("// "+PsConfig.getProgram()+" "+PsConfig.getVersion()+"\n");
		for (int g=0; g<geom.length; g++)
			if (geom[g].getName() != null)
				sb.append("// "+geom[g].getName()+"\n");
		sb.append("\nvertices\n");
		int count = 0;
		// Vertex ids run from 1 over all geometries, and each vertex keeps its own dimension.
		for (int g=0; g<geom.length; g++)
			for (int i=0; i<geom[g].getNumVertices(); i++)
				sb.append(++count).append(' ').append(point(geom[g], i, geom[g].getDimOfVertices(), " ")).append('\n');
		StringBuffer edges = new StringBuffer(), faces = new StringBuffer();
		Hashtable edgeId = new Hashtable();
		int ne = 0, nf = 0;
		// off turns local indices into those global 1-based ids.
		for (int g=0, off=1; g<geom.length; g++) {
			for (int i=0; i<geom[g].getNumElements(); i++) {
				PiVector e = geom[g].getElement(i);
				faces.append(++nf);
				for (int k=0; k<e.getSize(); k++) {
					// Edges are keyed by direction, and a face that walks an existing edge
					// backwards refers to it with a minus sign. For example, faces 1 2 3 and 3 2 4
					// give edges 1:(1,2), 2:(2,3), 3:(3,1), 4:(2,4) and 5:(4,3), and the face
					// lines "1 1 2 3" and "2 -2 4 5".
					int a = e.m_data[k]+off, b = e.m_data[(k+1)%e.getSize()]+off;
					Integer id = (Integer)edgeId.get(a+" "+b);
					int sign = 1;
					if (id == null) {
						id = (Integer)edgeId.get(b+" "+a);
						sign = -1;
					}
					if (id == null) {
						id = new Integer(++ne);
						edgeId.put(a+" "+b, id);
						edges.append(ne+" "+a+" "+b+"\n");
						sign = 1;
					}
					faces.append(' ').append(sign*id.intValue());
				}
				faces.append('\n');
			}
			for (int i=0; i<geom[g].getNumPolygons(); i++) {
				PiVector e = geom[g].getPolygon(i);
				// Polygon edges always get new ids, even where a face already has the same edge; a
				// polygon of n vertices gives n-1 edges.
				for (int k=0; k+1<e.getSize(); k++)
					edges.append(++ne+" "+(e.m_data[k]+off)+" "+(e.m_data[k+1]+off)+"\n");
			}
			off += geom[g].getNumVertices();
		}
		// Empty sections are left out.
		if (ne > 0)
			sb.append("\nedges\n").append(edges);
		if (nf > 0)
			sb.append("\nfaces\n").append(faces);
	}
}
