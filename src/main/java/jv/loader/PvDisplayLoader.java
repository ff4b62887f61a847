package jv.loader;

import java.io.BufferedReader;
import java.io.IOException;

import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;

/**
 * Reader of display settings files (jvd). A jvd file is XML with root "jvd"
 * holding one node "display" per display; each setting is a child node whose
 * type is the name of the setting, e.g. &lt;showAxes&gt;true&lt;/showAxes&gt;.
 * A jvx geometry file may carry the same "display" nodes.
 * @see PvDisplayOption
 */
public class PvDisplayLoader {

	/**
	 * Read display settings from a file or URL.
	 * @param fileOrUrl name of jvd file
	 * @return settings of each display, null on error
	 */
	public static PvDisplayOption[] read(String fileOrUrl) {
		BufferedReader reader = PsUtil.open(fileOrUrl);
		if (reader == null) {
			PsDebug.warning("could not open display file = "+fileOrUrl);
			return null;
		}
		try {
			return read(reader);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {}
		}
	}

	/** Read display settings from a jvd stream; null on error. */
	static PvDisplayOption[] read(BufferedReader reader) {
		PsXmlSrc src = PsXmlLoader.read(reader);
		if (src == null)
			return null;
		PsXmlNode[] disp = PsXmlSrc.getRsrcNodes(src.getRootNode(), "display");
		// An empty file and a file without "display" nodes both give null, never an empty array.
		if (disp == null || disp.length == 0) {
			PsDebug.warning("no display settings found");
			return null;
		}
		PvDisplayOption[] opt = new PvDisplayOption[disp.length];
		// One option object per "display" node, in file order.
		for (int i=0; i<disp.length; i++)
			opt[i] = read(disp[i]);
		return opt;
	}

	/** Settings of one "display" node. */
	static PvDisplayOption read(PsXmlNode disp) {
		PvDisplayOption opt = new PvDisplayOption();
		for (int i=0; i<PvDisplayOption.KEYS.length; i++)
			opt.set(PvDisplayOption.KEYS[i], PsXmlSrc.getRsrc(disp, PvDisplayOption.KEYS[i]));
		return opt;
	}

	/** Add a "display" node with the given settings to a parent node. */
	static void write(PsXmlNode parent, PvDisplayOption opt) {
		PsXmlNode disp = parent.addChild("display");
		for (int i=0; i<PvDisplayOption.KEYS.length; i++) {
			String value = opt.get(PvDisplayOption.KEYS[i]);
			// Unset settings are not written, so reading the file back gives the same set of keys.
			if (value != null)
				disp.addChild(PvDisplayOption.KEYS[i], PgLoader.escape(value));
		}
	}
}
