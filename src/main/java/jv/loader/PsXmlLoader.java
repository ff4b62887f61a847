package jv.loader;

import java.io.Reader;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import jv.object.PsDebug;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;
import jv.vecmath.PdVector;

/**
 * Reads XML text into a tree of PsXmlNode, using the XML parser of the Java runtime.
 * Each element becomes a node of the same type, its attributes are kept,
 * and its own text, trimmed, becomes the node content.
 */
public class PsXmlLoader {

	/**
	 * Parse XML text into a resource tree.
	 * External DTDs are not fetched, the document type only names the document.
	 * @param reader source of XML text
	 * @return XML source with root node, or null on error
	 */
	public static PsXmlSrc read(Reader reader) {
		try {
			return parse(reader);
		} catch (Exception e) {
			// Any failure, whether I/O, malformed XML or parser setup, ends here, so callers must
			// check for null.
			PsDebug.warning("XML parse error: "+e.getMessage());
			return null;
		}
	}

	/**
	 * Parse XML text into a resource tree.
	 * @exception Exception if the text is not well-formed XML
	 */
	static PsXmlSrc parse(Reader reader) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// setFeature throws ParserConfigurationException if the parser lacks this feature; read
		// then reports the exception and returns null.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Errors are thrown to the caller, not printed by the parser.
		builder.setErrorHandler(new DefaultHandler());
		Document doc = builder.parse(new InputSource(reader));
		Element elem = doc.getDocumentElement();
		PsXmlNode root = new PsXmlNode(elem.getTagName());
		fill(root, elem);
		PsXmlSrc src = new PsXmlSrc();
		src.setRootNode(root);
		DocumentType type = doc.getDoctype();
		if (type != null) {
			src.setDocName(type.getName());
			// getSystemId is null when the DOCTYPE names no system identifier, so the document
			// type may stay null.
			src.setDocType(type.getSystemId());
		}
		return src;
	}

	/** Copy attributes, text and child elements of a DOM element into a node. */
	private static void fill(PsXmlNode node, Element elem) {
		NamedNodeMap attr = elem.getAttributes();
		for (int i=0; i<attr.getLength(); i++)
			node.addAttribute(attr.item(i).getNodeName(), attr.item(i).getNodeValue());
		StringBuffer text = new StringBuffer();
		NodeList list = elem.getChildNodes();
		for (int i=0; i<list.getLength(); i++) {
			Node child = list.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				Element ce = (Element)child;
				// Recursion depth equals the nesting depth of the XML elements.
				fill(node.addChild(ce.getTagName()), ce);
			} else if (child.getNodeType() == Node.TEXT_NODE ||
						  child.getNodeType() == Node.CDATA_SECTION_NODE) {
				// All direct text pieces are concatenated, including text between child elements;
				// comments and processing instructions are skipped. For example, "<a> 1 <b/> 2
				// </a>" gives "1  2".
				text.append(child.getNodeValue());
			}
		}
		String content = text.toString().trim();
		// Text made only of whitespace, such as indentation between children, leaves the content
		// unset.
		if (content.length() > 0)
			node.setContent(content);
	}

	/**
	 * Parse a vector given as numbers separated by blanks or commas, e.g. "1. 0. 2.5".
	 * @return new vector, or null if the text holds no number or a malformed one
	 */
	public static PdVector parsePdVector(String str) {
		if (str == null)
			return null;
		StringTokenizer st = new StringTokenizer(str, " \t\n\r,");
		// Repeated delimiters count as one, so "1,,2" gives a vector of 2 components.
		int n = st.countTokens();
		if (n == 0)
			return null;
		PdVector vec = new PdVector(n);
		try {
			for (int i=0; i<n; i++)
				vec.m_data[i] = Double.parseDouble(st.nextToken());
		} catch (NumberFormatException e) {
			PsDebug.warning("wrong vector format = "+str);
			return null;
		}
		return vec;
	}
}
