package jv.loader;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;

/**
 * Simple generator for html files which show a given geometry file in an applet.
 */
public class PgHtmlLoader {

	/**
	 * Write HTML file, generate java code.
	 * @param writer output stream to write
	 * @param geomFileName full file name of geometry file
	 * @param dispFileName full file name of dispay file
	 * @param width width of applet, in pixels
	 * @param height height of applet, in pixels
	 * @return true on success
	 * @exception java.io.IOException on error writing to writer
	 */
	static public boolean write(Writer writer, String geomFileName,
	                     String dispFileName, int width, int height) throws IOException {
		// A missing display file name is allowed and is written as the text "null".
		if(geomFileName == null) {
			PsDebug.warning("missing geometry file name");
			return false;
		}
		PsXmlSrc htmlXml = write(geomFileName, dispFileName, width, height);
		if(htmlXml == null) {
			PsDebug.warning("failed to generate HTML tree");
			return false;
		}
		return PsXmlSrc.write(writer, htmlXml);
	}

	/**
	 * Write HTML file, generate java code.
	 * @param geomFileName full file name of geometry file
	 * @param dispFileName full file name of display file
	 * @param width width of applet, in pixels
	 * @param height height of applet, in pixels
	 * @return PsXmlSrc object null on error
	 */
	static public PsXmlSrc write(String geomFileName,
                                 String dispFileName,
                                 int	 width,
                                 int	 height) {
		if(geomFileName == null) {
			PsDebug.warning("missing geometry file name");
			return null;
		}
		PsXmlSrc htmlXml = new PsXmlSrc();
		PsXmlNode root = htmlXml.getRootNode();
		if(root == null) {
			root = new PsXmlNode("html");
			htmlXml.setRootNode(root);
		}
		PsXmlNode head = root.addChild("head");
		PsXmlNode m0 = head.addChild("meta");
		m0.addAttribute("generator", PsConfig.getProgram()+" v."+PsConfig.getVersion());
		PsXmlNode m1 = head.addChild("meta");
		// The date uses the default format of the local JVM, so output differs between runs.
		m1.addAttribute("date",new Date().toString());
		head.addChild("title",geomFileName);
		PsXmlNode body = root.addChild("body");
		body.addChild("h2","Applet shows "+geomFileName);
		PsXmlNode applet = body.addChild("applet");
		applet.addAttribute("code","javaview.class");
		applet.addAttribute("width",String.valueOf(width));
		applet.addAttribute("height",String.valueOf(height));
		applet.addAttribute("archive","jars/javaview.jar");
		StringBuffer params = new StringBuffer();
		// The values are quoted, so a file name may contain spaces.
		params.append("<param name=model value=\""+geomFileName+"\">\n");
		params.append("<param name=displayFile value=\""+dispFileName+"\">\n");
		// Set some more possible parameters for shortening of html file
		params.append("<param name=panel value=Material>");
		// The param tags are stored as one raw content string rather than as child nodes.
		applet.setContent(params.toString());
		return htmlXml;
	}
}
