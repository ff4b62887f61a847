package jv.loader;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.vecmath.PiVector;

/**
 * Geometry formats of PgLoader: hand-written files of each format, inline text as the
 * applet parameters pass it, broken files, and save-and-load of the Snail, a polygon and
 * a polygon set in each format, compact jvx and the html page.
 */
public class PgLoaderTest {

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/** Write text into a file of the temp folder, return its path. */
	String write(String name, String text) throws IOException {
		File f = new File(m_tmp.getRoot(), name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f.getPath();
	}

	/** Coordinates of the vertices of item i: element, polygon, or the whole point set or polygon. */
	static double[][] item(PgGeometry g, int i) {
		// Every geometry read here is a point set or a subclass of it.
		PgPointSet ps = (PgPointSet)g;
		PiVector ind;
		if (g instanceof PgElementSet)
			ind = ((PgElementSet)g).getElement(i);
		else if (g instanceof PgPolygonSet)
			ind = ((PgPolygonSet)g).getPolygon(i);
		else {
			ind = new PiVector(ps.getNumVertices());
			for (int k=0; k<ind.getSize(); k++)
				ind.m_data[k] = k;
		}
		double[][] c = new double[ind.getSize()][];
		for (int k=0; k<c.length; k++)
			c[k] = ps.getVertex(ind.m_data[k]).m_data.clone();
		return c;
	}

	static void assertCoords(double[][] expected, double[][] actual, double eps) {
		assertEquals(expected.length, actual.length);
		for (int i=0; i<expected.length; i++)
			for (int k=0; k<expected[i].length; k++)
				assertEquals(expected[i][k], actual[i][k], eps);
	}

	static int numVertices(PgGeometry g) {
		return ((PgPointSet)g).getNumVertices();
	}

	/** Each format read from a file written by hand in its usual form. */
	@Test
	public void readHandWrittenFiles() throws IOException {
		// Movie.BYU with two parts and numbers run together as in Fortran columns.
		PgGeometry[] g = PgLoader.load(null, write("two.byu",
			"    2    5    3    9\n    1    2    3    3\n" +
			" 0.00000E+00 0.00000E+00 0.00000E+00 1.00000E+00 0.00000E+00 0.00000E+00\n" +
			" 1.00000E+00 1.00000E+00 0.00000E+00 0.00000E+00 1.00000E+00 0.00000E+00\n" +
			" 5.00000E-01-5.00000E-01 1.00000E+00\n" +
			"    1    2   -3    1    3   -4    1    2   -5\n"));
		// Header 2 5 3 9: 2 parts, 5 vertices, 3 polygons, 9 indices. Parts cover polygons 1-2 and
		// 3-3, and a negative index ends a polygon. Part 1 uses vertices 1..4; part 2 uses 1, 2
		// and 5, which become 3 vertices of its own.
		assertEquals(2, g.length);
		assertEquals(4, numVertices(g[0]));
		assertEquals(2, ((PgElementSet)g[0]).getNumElements());
		assertEquals(3, numVertices(g[1]));
		assertCoords(new double[][] {{0,0,0}, {1,0,0}, {.5,-.5,1}}, item(g[1], 0), 1e-9);

		// Wavefront with v/vt/vn entries, negative indices, groups and a second object of lines.
		StringBuffer obj = new StringBuffer("# cube\nmtllib cube.mtl\no Cube\n");
		for (int i=0; i<8; i++)
			obj.append("v "+(i&1)+" "+(i>>1&1)+" "+(i>>2&1)+"\n");
		obj.append("vt 0 0\nvn 0 0 1\ng front\nusemtl red\ns off\n");
		obj.append("f 1/1/1 2/1/1 4/1/1 3/1/1\nf -4//1 -3//1 -1//1 -2//1\nf 1 5 6 2\nf 3 4 8 7\nf 1 3 7 5\nf 2 6 8 4\n");
		obj.append("o Curve\nv 2 0 0\nv 3 0 0\nv 3 1 0\nl 9 10 11\n");
		g = PgLoader.load(null, write("cube.obj", obj.toString()));
		assertEquals(2, g.length);
		assertEquals("Cube", g[0].getName());
		assertEquals(8, numVertices(g[0]));
		assertEquals(6, ((PgElementSet)g[0]).getNumElements());
		// Negative indices count back from the last vertex: -4..-1 are vertices 5..8, which lie at
		// z=1.
		assertCoords(new double[][] {{0,0,1}, {1,0,1}, {1,1,1}, {0,1,1}}, item(g[0], 1), 1e-9);
		assertTrue(g[1] instanceof PgPolygonSet);
		// Curve indices 9..11 count on from the cube's vertices, yet the curve gets only its own
		// three.
		assertCoords(new double[][] {{2,0,0}, {3,0,0}, {3,1,0}}, item(g[1], 0), 1e-9);

		// OFF with comments and face colours as floats and as integers.
		g = PgLoader.load(null, write("tetra.off",
			"OFF\n# tetrahedron\n4 4 6\n0 0 0\n1 0 0\n0 1 0\n0 0 1\n" +
			"3 0 2 1 1.0 0.0 0.0\n3 0 1 3 0 255 0\n3 0 3 2 0 0 1\n3 1 2 3 1 1 0\n"));
		assertEquals(1, g.length);
		assertEquals(4, ((PgElementSet)g[0]).getNumElements());
		// Header 4 4 6: vertices, faces, edges. Face 1 is 0 1 3. Its color 0 255 0 is given as
		// integers, the first face's as floats.
		assertCoords(new double[][] {{0,0,0}, {1,0,0}, {0,0,1}}, item(g[0], 1), 1e-9);
		assertEquals(Color.green, g[0].getJvx().getElementColors()[1]);

		// Mathematica: directives, shared vertices of polygons, grouped lines and points, options.
		g = PgLoader.load(null, write("shape.mgs",
			"Graphics3D[{EdgeForm[Thickness[0.01]], SurfaceColor[RGBColor[1, 0, 0]],\n" +
			"  Polygon[{{0, 0, 0}, {1, 0, 0}, {1, 1, 0}}],\n" +
			"  Polygon[{{0, 0, 0}, {1, 1, 0}, {0, 1, 0.5*^-1}}], (* second face *)\n" +
			"  {Thickness[0.02], Line[{{0,0,1},{1,0,1},{1,1,1}}]},\n" +
			"  {PointSize[0.03], Point[{2, 2, 2}], Point[{-1.5, 3, 0}]}\n" +
			"}, Boxed -> False, PlotRange -> All]\n"));
		assertEquals(3, g.length);
		assertEquals(4, numVertices(g[0]));
		// The polygons share (0,0,0) and (1,1,0), so 6 corners give 4 vertices. 0.5*^-1 is 0.05.
		assertCoords(new double[][] {{0,0,0}, {1,1,0}, {0,1,.05}}, item(g[0], 1), 1e-12);
		assertEquals(1, ((PgPolygonSet)g[1]).getNumPolygons());
		// Both points of one group go into a single point set.
		assertCoords(new double[][] {{2,2,2}, {-1.5,3,0}}, item(g[2], 0), 1e-12);

		// Maple: POLYGONS with options, CURVES, POINTS and plot options.
		g = PgLoader.load(null, write("shape.mpl",
			"PLOT3D(POLYGONS([[0,0,0],[1,0,0],[1,1,0]],[[0,0,0],[1,1,0],[0,1,0]], COLOR(RGB,1.0,0.,0.)),\n" +
			"  CURVES([[0,0,1],[1,0,1],[1,1,1]]), POINTS([2,2,2],[-.5e1,3,0]), STYLE(PATCH), AXESSTYLE(BOX));\n"));
		assertEquals(3, g.length);
		assertEquals(2, ((PgElementSet)g[0]).getNumElements());
		assertEquals(4, numVertices(g[0]));
		assertCoords(new double[][] {{0,0,1}, {1,0,1}, {1,1,1}}, item(g[1], 0), 1e-12);
		// -.5e1 is -5.
		assertCoords(new double[][] {{2,2,2}, {-5,3,0}}, item(g[2], 0), 1e-12);

		// VRML 2.0 with DEF and USE inside a transform, and VRML 1.0 with Coordinate3.
		g = PgLoader.load(null, write("house.wrl",
			"#VRML V2.0 utf8\nTransform {\n  translation 1 0 0\n  children [\n" +
			"    DEF Roof Shape {\n      appearance Appearance { material Material { diffuseColor 1 0 0 } }\n" +
			"      geometry IndexedFaceSet {\n        coord DEF C Coordinate { point [ 0 0 0, 1 0 0, 1 1 0, 0 1 0 ] }\n" +
			"        coordIndex [ 0, 1, 2, -1, 0, 2, 3, -1 ]\n        solid FALSE\n      }\n    }\n" +
			"    Shape { geometry IndexedLineSet { coord USE C coordIndex [ 0 1 2 3 0 -1 ] } }\n" +
			"    Shape { geometry PointSet { coord Coordinate { point [ 5 5 5 ] } } }\n  ]\n}\n"));
		assertEquals(3, g.length);
		assertEquals("Roof", g[0].getName());
		assertEquals(2, ((PgElementSet)g[0]).getNumElements());
		assertEquals(5, item(g[1], 0).length);
		assertCoords(new double[][] {{5,5,5}}, item(g[2], 0), 0);
		g = PgLoader.load(null, write("tetra.vrml",
			"#VRML V1.0 ascii\nSeparator {\n  Coordinate3 { point [ 0 0 0, 1 0 0, 0 1 0, 0 0 1 ] }\n" +
			"  IndexedFaceSet { coordIndex [ 0, 2, 1, -1, 0, 1, 3, -1, 0, 3, 2, -1, 1, 2, 3, -1 ] }\n}\n"));
		assertEquals(4, ((PgElementSet)g[0]).getNumElements());
		assertCoords(new double[][] {{0,0,0}, {0,1,0}, {1,0,0}}, item(g[0], 0), 0);

		// Surface Evolver with comments, attributes, signed edges and a bodies section.
		g = PgLoader.load(null, write("tetra.fe",
			"// tetra.fe\nSPACE_DIMENSION 3\n\nvertices\n1  0.0 0.0 0.0  fixed\n2  1.0 0.0 0.0\n" +
			"3  0.0 1.0 0.0\n4  0.0 0.0 1.0\n\nedges  /* six edges */\n1  1 2\n2  2 3\n3  3 1\n" +
			"4  1 4\n5  2 4\n6  3 4\n\nfaces\n1  1 2 3\n2  1 5 -4\n3  2 6 -5\n4  3 4 -6 color red\n\n" +
			"bodies\n1  1 2 3 4  volume 0.1667\n"));
		assertEquals(1, g.length);
		assertEquals(4, ((PgElementSet)g[0]).getNumElements());
		// Faces list signed edges: 1, 5, -4 run 1→2, 2→4, 4→1, which gives vertices 1, 2, 4.
		assertCoords(new double[][] {{0,0,0}, {1,0,0}, {0,0,1}}, item(g[0], 1), 0);

		// Own XML format.
		g = PgLoader.load(null, write("square.jvx",
			"<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<jvx-model>\n <geometries>\n  <geometry>\n" +
			"   <name>Square</name>\n   <pointSet><points><p>0 0 0</p><p>1 0 0</p><p>1 1 0</p><p>0 1 0</p></points></pointSet>\n" +
			"   <faceSet><faces><f>0 1 2 3</f></faces><colors><c>255 0 0</c></colors></faceSet>\n" +
			"  </geometry>\n </geometries>\n</jvx-model>\n"));
		assertEquals("Square", g[0].getName());
		assertCoords(new double[][] {{0,0,0}, {1,0,0}, {1,1,0}, {0,1,0}}, item(g[0], 0), 0);
		assertEquals(Color.red, g[0].getJvx().getElementColors()[0]);
	}

	/** Inline mgs, mpl and jvx text read as javaview reads its applet parameters; jvx brings display settings. */
	@Test
	public void readInlineText() {
		PgGeometry[] g = PgLoader.load(null, new BufferedReader(new StringReader(
			"Graphics3D[Polygon[{{0,0,0},{1,0,0},{0,1,0}}]]")), "mgs");
		assertEquals(3, numVertices(g[0]));
		assertNull(PgLoader.getDisplayOption());
		g = PgLoader.load(null, new BufferedReader(new StringReader(
			"PLOT3D(CURVES([[0,0,0],[1,0,0],[1,1,0],[0,0,0]]))")), "mpl");
		PiVector p = ((PgPolygonSet)g[0]).getPolygon(0);
		assertEquals(4, p.getSize());
		// The curve returns to its start, and the repeated point comes back as the same index.
		assertEquals(p.m_data[0], p.m_data[3]);
		g = PgLoader.load(null, new BufferedReader(new StringReader(
			"<jvx-model><geometries><geometry><pointSet><points>\n1 2 3\n4 5 6\n</points></pointSet>" +
			"</geometry></geometries><display><showAxes>true</showAxes>" +
			"<backgroundColor>10 20 30</backgroundColor></display></jvx-model>")), "jvx");
		assertCoords(new double[][] {{1,2,3}, {4,5,6}}, item(g[0], 0), 0);
		assertNotNull(PgLoader.getDisplayOption());
		assertEquals("10 20 30", PgLoader.getDisplayOption().get("backgroundColor"));
	}

	/** Files which don't parse give null and exactly one warning. */
	@Test
	public void brokenFilesWarnOnce() throws IOException {
		String[][] bad = {
			{"bad.obj", "v 0 0 0\nv 1 0 0\nf 1 2 7\n"},			// index out of range
			{"bad.byu", "1 3 1 3\n1 1\n0 0 0 1 0\n"},				// coordinates end early
			{"bad.mgs", "Graphics3D[{Polygon[{{0,0,0},{1,0}}"},	// unclosed
			{"bad.jvx", "<jvx-model><geometries></jvx-model>"},	// not well-formed
			{"bad.wrl", "#VRML V2.0 utf8\nShape { geometry IndexedFaceSet { coordIndex [0 1 2 -1] } }"},
		};
		PrintStream out = System.out;
		for (int i=0; i<bad.length; i++) {
			String file = write(bad[i][0], bad[i][1]);
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			// Warnings are captured from System.out, which is restored in the finally even if load
			// throws.
			System.setOut(new PrintStream(buf, true));
			PgGeometry[] g;
			try {
				g = PgLoader.load(null, file);
			} finally {
				System.setOut(out);
			}
			assertNull(bad[i][0], g);
			// With limit -1, split gives one more piece than there are occurrences of "Warning:".
			assertEquals(bad[i][0]+": "+buf, 1, buf.toString().split("Warning:", -1).length-1);
		}
	}

	/** Geometries for saving: the Snail, a closed polygon and a polygon set. */
	static PgGeometry[] samples() {
		PgElementSet snail = new PgElementSet(3);
		snail.setName("Snail");
		snail.computeSnail(20, 15, 2.);
		snail.makeElementColorsFromXYZ();
		PgPolygon poly = new PgPolygon(3);
		poly.setName("Polygon");
		poly.setNumVertices(5);
		for (int i=0; i<5; i++)
			poly.getVertex(i).set(Math.cos(i*1.2), Math.sin(i*1.2), .1*i);
		PgPolygonSet set = new PgPolygonSet(3);
		set.setName("Polygon Set");
		set.setNumVertices(6);
		for (int i=0; i<6; i++)
			set.getVertex(i).set(i, i*i*.25, -1.5);
		PiVector p0 = new PiVector(3), p1 = new PiVector(4);
		p0.set(0, 1, 2);
		// The second polygon repeats index 3 and so is closed.
		p1.set(3, 4, 5, 3);
		set.addPolygon(p0);
		set.addPolygon(p1);
		return new PgGeometry[] {snail, poly, set};
	}

	/**
	 * Snail, polygon and polygon set saved in each format and loaded back: elements, polygons
	 * and their coordinates come back; byu and off hold the vertices of curves only.
	 */
	@Test
	public void saveAndLoadEachFormat() {
		PgGeometry[] geom = samples();
		String[] formats = {"jvx", "byu", "obj", "off", "mgs", "mpl", "wrl", "fe"};
		for (int f=0; f<formats.length; f++) {
			// byu and off keep no curves: polygons come back as plain point sets.
			boolean curves = !formats[f].equals("byu") && !formats[f].equals("off");
			// mgs and mpl write coordinates per item, so vertex counts may change. The polygon,
			// whose vertices each appear once, keeps its count.
			boolean indexed = !formats[f].equals("mgs") && !formats[f].equals("mpl");
			for (int i=0; i<geom.length; i++) {
				String msg = formats[f]+" "+geom[i].getName();
				String file = new File(m_tmp.getRoot(), "g"+i+"."+formats[f]).getPath();
				assertTrue(msg, PgLoader.save(new PgGeometryIf[] {geom[i]}, file));
				PgGeometry[] back = PgLoader.load(null, file);
				assertNotNull(msg, back);
				assertEquals(msg, 1, back.length);
				if (indexed || i == 1)
					assertEquals(msg, numVertices(geom[i]), numVertices(back[0]));
				if (i == 0) {
					PgElementSet snail = (PgElementSet)geom[0];
					assertEquals(msg, snail.getNumElements(), ((PgElementSet)back[0]).getNumElements());
					// Only every 37th element is compared.
					for (int e=0; e<snail.getNumElements(); e+=37)
						assertCoords(item(snail, e), item(back[0], e), 1e-6);
				} else if (!curves) {
					assertSame(msg, PgPointSet.class, back[0].getClass());
				} else if (i == 1) {
					assertCoords(item(geom[1], 0), item(back[0], 0), 1e-6);
				} else {
					assertEquals(msg, 2, ((PgPolygonSet)back[0]).getNumPolygons());
					assertCoords(item(geom[2], 1), item(back[0], 1), 1e-6);
				}
			}
		}
		// Several geometries in one file, as a display saves them.
		assertEquals(3, PgLoader.load(null, new BufferedReader(new StringReader(
			PgLoader.saveToString(geom, "jvx"))), "jvx").length);
		assertEquals(3, PgLoader.load(null, new BufferedReader(new StringReader(
			PgLoader.saveToString(geom, "mgs"))), "mgs").length);
	}

	/** Compact jvx is smaller, still loads, and keeps the structure. */
	@Test
	public void compactJvx() throws IOException {
		PgGeometry[] geom = samples();
		String normal = PgLoader.saveToString(geom, "jvx");
		PgLoader.setEnabledSmallSize(true);
		String small;
		try {
			small = PgLoader.saveToString(geom, "jvx");
		} finally {
			// The small size setting is static; it is reset even on failure so that other tests
			// write normal jvx.
			PgLoader.setEnabledSmallSize(false);
		}
		// Compact output must be less than half the size.
		assertTrue(small.length()*2 < normal.length());
		PgGeometry[] back = PgLoader.load(null, write("small.jvx", small));
		assertEquals(3, back.length);
		assertEquals(((PgElementSet)geom[0]).getNumElements(), ((PgElementSet)back[0]).getNumElements());
		// Coordinates are compared only to 1e-4.
		assertCoords(item(geom[0], 5), item(back[0], 5), 1e-4);
		assertEquals(2, ((PgPolygonSet)back[2]).getNumPolygons());
	}

	/** Html page with the applet, and beside it the jvx and jvd files it names. */
	@Test
	public void htmlPage() throws IOException {
		PvDisplayOption opt = new PvDisplayOption();
		opt.setWindowSize(320, 240);
		opt.set("showAxes", "true");
		PgLoader.setDisplayOption(opt);
		// A name with a space, as is common on Windows, stays whole in the quoted parameters.
		String page = new File(m_tmp.getRoot(), "my page.html").getPath();
		try {
			assertTrue(PgLoader.save(samples(), page));
		} finally {
			// The display option is static and is reset for the other tests.
			PgLoader.setDisplayOption(null);
		}
		String html = new String(Files.readAllBytes(new File(page).toPath()), "ISO-8859-1");
		assertTrue(html, html.indexOf("<applet code=\"javaview.class\" width=\"320\" height=\"240\"") != -1);
		assertTrue(html.indexOf("<param name=model value=\"my page.jvx\">") != -1);
		assertTrue(html.indexOf("<param name=displayFile value=\"my page.jvd\">") != -1);
		// The page names its model and display file after itself, with .jvx and .jvd.
		assertEquals(3, PgLoader.load(null, new File(m_tmp.getRoot(), "my page.jvx").getPath()).length);
		PvDisplayOption[] disp = PvDisplayLoader.read(new File(m_tmp.getRoot(), "my page.jvd").getPath());
		assertEquals("true", disp[0].get("showAxes"));
		assertEquals(new java.awt.Dimension(320, 240), disp[0].getWindowSize());
	}
}
