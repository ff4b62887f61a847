package jv.rsrc;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.StringTokenizer;

import jv.object.PsDebug;

/**
 * This class implements XML source whose content can be queried with respect 
 * to resources identified by names.
 * 
 */
public class PsXmlSrc implements Serializable {
// Instance variables
	/** Name of the document. */
	protected String	m_docName	= null;
	/** Type of the document. */
	protected String	m_docType	= null;
	/** Root of the resource hierarchy. */
	protected PsXmlNode m_root	= null;
	/** Resource file. */
	protected String	m_rsrcFile	= null;
	
	/**
	 * Default constructor.
	 */
	public PsXmlSrc() {
	}
	
	/**
	 * Assure the child node with given name.
	 * The child will be created and returned if not existing.
	 *@param parent parent to contain node
	 *@param childName name of node to check
	 *@return node
	 */
	public static PsXmlNode assureChild(PsXmlNode parent, String childName)	{
		// The node itself is returned when its own type matches childName, so no child is added in
		// that case.
		PsXmlNode child = getRsrcNode(parent, childName);
		if (child == null) {
			// If parent is null, getRsrcNode returns null after a warning and this call then
			// throws NullPointerException.
			child = parent.addChild(childName);
		}
		return child;
	}
	 
	 /**
	 * get resource within a node node as boolean.
	 */
	public static boolean getRsrcAsBoolean(PsXmlNode node, String rsrcName) {
		String content = getRsrc(node, rsrcName);
		// A missing or empty resource reads as false, and so does any text other than "true" in
		// any letter case.
		if (content != null && content.equals("") == false)
			return content.equalsIgnoreCase("true");
		else
			return false;
	}
	 
	/**
	 * get resource within a node node.
	 */
	public static String getRsrc(PsXmlNode node, String rsrcName) {
		if (node == null) {
			PsDebug.warning("missing node argument.");
			return null;
		}
		// check type of node itself
		String type = node.getType();
		// The node's own type is checked before its children, so a node named like the resource
		// returns its own content.
		if (type != null && type.equals(rsrcName))
			return node.getContent();
		
		// get child resource and return content
		PsXmlNode rsrcNode = node.getChild(rsrcName);
		// A null result means no match was found; it is kept apart from an existing node whose
		// content is empty.
		if (rsrcNode == null)
			return null;
		else
			return rsrcNode.getContent();
	}
	/** 
	 * Get root node of XML source.
	 *@return root node of XML source.
	 */
	public PsXmlNode getRootNode()	{
		return m_root;
	}
	
	/** 
	 * Set root node of XML source.
	 *@param root root node of XML source.
	 */
	public void setRootNode(PsXmlNode root)	{
		m_root = root;
	}
	

	/**
	 * get resource within a node node.
	 */
	public static PsXmlNode getRsrcNode(PsXmlNode node, String rsrcName) {
		if (node == null) {
			PsDebug.warning("missing node argument.");
			return null;
		}
		// check type of node itself
		String type = node.getType();
		// The node itself is returned when its type matches, so getParameter stays on the same
		// node when a path step equals the current node's type.
		if (type != null && type.equals(rsrcName))
			return node;

		// get child resource
		return node.getChild(rsrcName);
	}
	
	 /** 
	 * Get name of XML document.
	 *@return Name of XML document.
	 */
	public String getDocName()	{
		return m_docName;
	}
	
	/** 
	 * Set name of XML document.
	 */
	public void setDocName(String name)	{
		m_docName = name;
	}
	
	/** 
	 * Get doc type.
	 *@return Doc type.
	 */
	public String getDocType()	{
		return m_docType;
	}
	
	/** 
	 * Set doc type.
	 */
	public void setDocType(String type)	{
		m_docType = type;
	}
	
	/** 
	 * Get double value for given resource.
	 */
	public static double getRsrcAsDouble(PsXmlNode node, String rsrcName)	{
		String content = getRsrc(node, rsrcName);
		// A missing or empty resource gives 0 without a warning, so it cannot be told apart from a
		// stored "0".
		if (content == null || content.equals(""))
			return 0.;
		double value = 0;
		
		try {
			value = new Double(content).doubleValue();
		}
		catch (NumberFormatException e) {
			// Text that does not parse gives a warning and falls back to 0.
			PsDebug.warning("wrong format, rsrc = "+content);
		}
		return value;
	}
	
	/** 
	 * Get integer value for given resource.
	 */
	public static int getRsrcAsInteger(PsXmlNode node, String rsrcName)	{
		String content = getRsrc(node, rsrcName);
		// A missing or empty resource gives 0, the same result as a stored "0".
		if (content == null || content.equals(""))
			return 0;
		int value = 0;
		
		try {
			// A decimal such as "1.5" or a value outside int range throws here, so the result
			// falls back to 0.
			value = Integer.parseInt(content);
		}
		catch (NumberFormatException e) {
			PsDebug.warning("wrong format, rsrc = "+content);
		}
		return value;
	}
	
	/** Dump string content of XML tree structure.
	 */
	public static String write(PsXmlSrc xmlSrc)	{	
		// check parameter
		if (xmlSrc == null) {
			PsDebug.warning("missing XML source.");
			return null;
		}

		// get root node
		PsXmlNode root = xmlSrc.getRootNode();
		if (root == null) {
			PsDebug.warning("missing root node in XML source.");
			return null;
		}

		// get info about document
		String doc 	= xmlSrc.getDocName();
		String type = xmlSrc.getDocType();

		// create string with document info
		StringBuffer info = new StringBuffer("");
		// A DOCTYPE line is written only when both name and type are set, and in that case
		// standalone is "no".
		if (doc != null && type != null) {
			info.append( "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"no\"?>\n");
			info.append( "<!DOCTYPE "+doc+" SYSTEM " + "\""+type+"\"" + ">"+ "\n");
		}
		else {
			// Without a full doctype the document declares itself standalone.
			info.append( "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>\n");	
		}
		
		// create new string by rewriting root node adding doc info
		info = PsXmlNode.writeNode(info, root, "");

		return info.toString();
	}

	/** Dump string content of XML tree structure.
	 */
	public static boolean write(Writer w, PsXmlSrc xmlSrc) throws IOException	{
		// check parameter
		if (xmlSrc == null) {
			PsDebug.warning("missing XML source.");
			return false;
		}

		// get root node
		PsXmlNode root = xmlSrc.getRootNode();
		if (root == null) {
			PsDebug.warning("missing root node in XML source.");
			return false;
		}
		
		// get info about document
		String doc 	= xmlSrc.getDocName();
		String type = xmlSrc.getDocType();
		
		// create string with document info
		if (doc != null && type != null) {
			// The header matches the one the String version of write builds, so both outputs start
			// the same way.
			w.write( "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"no\"?>\n");
			w.write( "<!DOCTYPE "+doc+" SYSTEM " + "\""+type+"\"" + ">"+"\n");
		}
		else {
			w.write( "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>\n");	
		}
		
		// create new string by rewriting root node adding doc info
		return PsXmlNode.writeNode(w, root, "");
	}
	
	/**
	 * get resources within a node node.
	 */
	public static PsXmlNode[] getRsrcNodes(PsXmlNode node, String rsrcName) {
		if (node == null) {
			PsDebug.warning("missing node argument.");
			return null;
		}

		// get child resources
		return node.getChildren(rsrcName);
	}
		 
	/**
	 * get all resources within a node node.
	 */
	public static PsXmlNode[] getRsrcNodes(PsXmlNode node) {
		if (node == null) {
			PsDebug.warning("missing node argument.");
			return null;
		}

		// get child resources
		return node.getChildren();
	}
	/**
	 * get value of resource identified by path 
	 * parameter = root/child1/...
	 *@param rsrcName path of resource to extract, e.g. root/child1/...
	 *@return ret_value value of resource identified by path.
	 */
	public String getParameter(String rsrcName) {
		if (m_root == null) {
			PsDebug.warning("missing resource tree.");
			return null;
		}
		if (rsrcName == null || rsrcName.equals("")) {
			PsDebug.warning("missing argument = "+rsrcName);
			return null;
		}

		// decompose path
		int i = -1;
		PsXmlNode node;
		try {
			node = getRootNode();
			String element;
			// Empty segments are skipped by the tokenizer, so "a//b" is read as "a/b".
			StringTokenizer st = new StringTokenizer(rsrcName, "/");
			// The loop makes one step per '/' plus one, so "a/b/c" takes three steps; each step
			// starts from the node found by the step before.
			do {
				// A trailing or doubled '/' means more loop steps than tokens, so nextToken throws
				// and the catch below returns null.
				element = st.nextToken();
				node = getRsrcNode(node, element);
				if (node == null) {
					PsDebug.warning("failed to find node = "+element+" while parsing = "+rsrcName);
					return null; 
				}
			} while((i = rsrcName.indexOf('/', i+1)) != -1);
		}
		catch (Exception e) {
			// The position logged is the index of the last '/' found, or -1 if the failure came
			// before any '/'.
			PsDebug.warning("Exception thrown at position="+i+" while parsing = "+rsrcName);
			return null; 
		}

		// return value -> should not be null but lets be controlled
		if (node == null)	{
			PsDebug.warning("failure during parsing = "+rsrcName);
			return null;
		} else {
			return node.getContent();
		}
	}
	
	 
	/** 
	 * Get resource name.
	 *@return Name of resource file.
	 */
	public String getRsrcFile()	{
		return m_rsrcFile;
	}

	/** 
	 * Set resource name.
	 */
	public void setRsrcFile(String filename)	{
		m_rsrcFile = filename;
	}
	
}
