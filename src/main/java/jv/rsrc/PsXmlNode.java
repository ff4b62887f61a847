package jv.rsrc;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Vector;

/**
 * Node of an XML tree with a type, attributes, text content and child nodes.
 */
public class PsXmlNode implements Serializable {
	/** Type of the node, i.e. the name of the XML element. */
	protected String	m_type;
	/** Text content, written as is, or null. */
	protected String	m_content;
	/** Names and values of the attributes in the order of adding. */
	protected Vector	m_attrName	= new Vector();
	/**
	 * This list runs parallel to m_attrName, and entry i of both is one attribute. Duplicate names
	 * are all kept and all written.
	 */
	protected Vector	m_attrValue	= new Vector();
	/** Child nodes in the order of adding. */
	protected Vector	m_children	= new Vector();

	/**
	 * Constructor of a node with given type.
	 */
	public PsXmlNode(String type) {
		m_type = type;
	}
	/**
	 * Get the type of the node.
	 */
	public String getType() {
		return m_type;
	}
	/**
	 * Get the text content, or null.
	 */
	public String getContent() {
		return m_content;
	}
	/**
	 * Set the text content. It is written as is, so it may contain markup.
	 */
	public void setContent(String content) {
		m_content = content;
	}
	/**
	 * Add an attribute.
	 */
	public void addAttribute(String name, String value) {
		m_attrName.addElement(name);
		m_attrValue.addElement(value);
	}
	/**
	 * Add a new child node of given type.
	 * @return the new child.
	 */
	public PsXmlNode addChild(String type) {
		PsXmlNode child = new PsXmlNode(type);
		m_children.addElement(child);
		return child;
	}
	/**
	 * Add a new child node of given type and content.
	 * @return the new child.
	 */
	public PsXmlNode addChild(String type, String content) {
		PsXmlNode child = addChild(type);
		child.setContent(content);
		return child;
	}
	/**
	 * Get the first child of given type, or null.
	 */
	public PsXmlNode getChild(String type) {
		for (int i=0; i<m_children.size(); i++) {
			PsXmlNode child = (PsXmlNode)m_children.elementAt(i);
			// The type must not be null. Children of a null type never match.
			if (type.equals(child.m_type))
				return child;
		}
		return null;
	}
	/**
	 * Get all children, or null if the node has no children.
	 */
	public PsXmlNode[] getChildren() {
		// Returns null rather than an empty array, so callers must check before iterating.
		if (m_children.size() == 0)
			return null;
		PsXmlNode[] children = new PsXmlNode[m_children.size()];
		m_children.copyInto(children);
		return children;
	}
	/**
	 * Get all children of given type, or null if there are none.
	 */
	public PsXmlNode[] getChildren(String type) {
		Vector list = new Vector();
		for (int i=0; i<m_children.size(); i++) {
			PsXmlNode child = (PsXmlNode)m_children.elementAt(i);
			if (type.equals(child.m_type))
				list.addElement(child);
		}
		if (list.size() == 0)
			return null;
		PsXmlNode[] children = new PsXmlNode[list.size()];
		list.copyInto(children);
		return children;
	}
	/**
	 * Append the node and its children as XML text, one element per line,
	 * children indented by a tab more than their parent.
	 * @param sb buffer to append to.
	 * @param node node to write.
	 * @param indent indentation of the node.
	 * @return the buffer.
	 */
	public static StringBuffer writeNode(StringBuffer sb, PsXmlNode node, String indent) {
		// Attribute values and content are written without escaping, so they must not contain
		// quotes or markup they do not intend.
		sb.append(indent).append('<').append(node.m_type);
		for (int i=0; i<node.m_attrName.size(); i++)
			sb.append(' ').append(node.m_attrName.elementAt(i)).append("=\"")
				.append(node.m_attrValue.elementAt(i)).append('"');
		// A leaf is written on one line. With indent "\t" and content "5 5 370 730", a node of
		// type control gives "\t<control>5 5 370 730</control>\n", and without content
		// "\t<control/>\n".
		if (node.m_children.size() == 0) {
			if (node.m_content == null)
				sb.append("/>\n");
			else
				sb.append('>').append(node.m_content).append("</").append(node.m_type).append(">\n");
			return sb;
		}
		sb.append(">\n");
		// Content of a node with children goes on its own line before all children. Any
		// interleaving of text and children is not kept.
		if (node.m_content != null)
			sb.append(indent).append('\t').append(node.m_content).append('\n');
		for (int i=0; i<node.m_children.size(); i++)
			writeNode(sb, (PsXmlNode)node.m_children.elementAt(i), indent+"\t");
		sb.append(indent).append("</").append(node.m_type).append(">\n");
		return sb;
	}
	/**
	 * Write the node and its children as XML text, see writeNode(StringBuffer, PsXmlNode, String).
	 * @return true on success.
	 */
	public static boolean writeNode(Writer w, PsXmlNode node, String indent) throws IOException {
		// The whole text is built in memory and written at once. The result is always true, and
		// write errors come only as IOException.
		w.write(writeNode(new StringBuffer(), node, indent).toString());
		return true;
	}
}
