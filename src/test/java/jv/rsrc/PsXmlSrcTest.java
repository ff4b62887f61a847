/*
 * Tests that build one small node tree and check its text output and its path lookups. The write
 * test compares the whole output string exactly, first without and then with a document name and
 * type. The getParameter test checks slash-separated paths, the node getters and assureChild on
 * the same tree. Each test calls makeSource afresh, so the child that assureChild adds stays
 * within that test.
 */
package jv.rsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.junit.Test;

/**
 * Writing and querying an XML source built from PsXmlNode trees.
 */
public class PsXmlSrcTest {
	/**
	 * The root jvx gets three children in this order: geometry, empty and title. Geometry carries
	 * two attributes and two points children with text. The exact expected text in write and the
	 * child count of 4 in getParameter both depend on this shape and order.
	 */
	private static PsXmlSrc makeSource() {
		PsXmlNode root = new PsXmlNode("jvx");
		PsXmlNode geom = root.addChild("geometry");
		geom.addAttribute("name", "Cube");
		geom.addAttribute("type", "elementSet");
		geom.addChild("points", "0 0 0");
		geom.addChild("points", "1 1 1");
		root.addChild("empty");
		root.addChild("title", "Unit cube");
		PsXmlSrc src = new PsXmlSrc();
		src.setRootNode(root);
		return src;
	}

	@Test
	public void write() throws Exception {
		PsXmlSrc src = makeSource();
		String body =
			"<jvx>\n"+
			"\t<geometry name=\"Cube\" type=\"elementSet\">\n"+
			"\t\t<points>0 0 0</points>\n"+
			"\t\t<points>1 1 1</points>\n"+
			"\t</geometry>\n"+
			"\t<empty/>\n"+
			"\t<title>Unit cube</title>\n"+
			"</jvx>\n";
		// Without a document name and type, the declaration says standalone yes and no DOCTYPE
		// line follows. Tags are indented by one tab per level, and a node with neither children
		// nor text is written as a self-closing tag.
		assertEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>\n"+body,
			PsXmlSrc.write(src));

		// With name and type of the document a DOCTYPE is written, also by the Writer variant.
		src.setDocName("jvx-model");
		src.setDocType("http://example.org/jvx.dtd");
		StringWriter w = new StringWriter();
		assertTrue(PsXmlSrc.write(w, src));
		assertEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"no\"?>\n"+
			"<!DOCTYPE jvx-model SYSTEM \"http://example.org/jvx.dtd\">\n"+body, w.toString());
		// The String variant must give the same text as the Writer variant.
		assertEquals(w.toString(), PsXmlSrc.write(src));

		// A source without a root node is expected to give null, not an empty document.
		assertNull(PsXmlSrc.write(new PsXmlSrc()));
	}

	@Test
	public void getParameter() {
		PsXmlSrc src = makeSource();
		// There are two points children, and the text of the first one is returned.
		assertEquals("0 0 0", src.getParameter("jvx/geometry/points"));
		assertEquals("Unit cube", src.getParameter("jvx/title"));
		// The path may start below the root.
		assertEquals("Unit cube", src.getParameter("title"));
		assertNull(src.getParameter("jvx/geometry/lines"));
		// A node without text gives null, the same as a missing node.
		assertNull(src.getParameter("jvx/empty"));

		PsXmlNode root = src.getRootNode();
		assertEquals(2, PsXmlSrc.getRsrcNodes(PsXmlSrc.getRsrcNode(root, "geometry"), "points").length);
		// Root has no points child of its own, only grandchildren, so the lookup gives null rather
		// than an empty array.
		assertNull(PsXmlSrc.getRsrcNodes(root, "points"));
		// assureChild adds a missing child once.
		PsXmlNode lines = PsXmlSrc.assureChild(root, "lines");
		assertTrue(lines == PsXmlSrc.assureChild(root, "lines"));
		// The three children from makeSource plus the added lines make 4, which shows assureChild
		// did not add a second lines node.
		assertEquals(4, PsXmlSrc.getRsrcNodes(root).length);
	}
}
