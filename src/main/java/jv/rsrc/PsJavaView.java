package jv.rsrc;

import java.awt.BorderLayout;
import java.awt.Label;
import java.awt.TextArea;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.StringTokenizer;

import jv.loader.PsXmlLoader;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsUtil;

/**
 * Resource file of the viewer, named by the parameter jv-rsrc relative to the code base.
 * It is an XML file with root jv-rsrc whose element windows holds the bounds of the
 * viewer windows, each as "x y width height" in pixels, e.g.
 * <pre>
 * &lt;jv-rsrc&gt;
 *    &lt;windows&gt;
 *       &lt;control&gt;5 5 370 730&lt;/control&gt;
 *    &lt;/windows&gt;
 * &lt;/jv-rsrc&gt;
 * </pre>
 * Window names by id: 1 control, 2 about, 3 help, 4 console, 5 animation,
 * 6 newProject, 7 importModel, 8 export. A window missing in the file keeps its default bounds.
 */
public class PsJavaView extends PsXmlSrc {
	/** Type of the root node. */
	protected static final String	ROOT = "jv-rsrc";
	/** Names of the windows by id. */
	protected static final String[]	WINDOW = {null, "control", "about", "help", "console",
		"animation", "newProject", "importModel", "export"};
	/** Default bounds of the windows by id, as in the viewer. */
	protected static final int[][]	DEFAULT_SIZE = {null, {5, 5, 370, 730}, {10, 10, 400, 450},
		{10, 10, 450, 550}, {10, 10, 500, 350}, {10, 10, 400, 300}, {10, 10, 400, 400},
		{10, 10, 400, 400}, {10, 10, 400, 600}};

	/**
	 * Read the resource file.
	 * @param fileOrUrl file name or URL.
	 * @return true on success, false if the file is missing or not a resource file.
	 */
	public boolean read(String fileOrUrl) {
		BufferedReader reader = PsUtil.open(fileOrUrl);
		if (reader == null)
			return false;
		PsXmlSrc src = PsXmlLoader.read(reader);
		// The whole tree has been parsed by now, so a failure to close is ignored and does not
		// fail the read.
		try {
			reader.close();
		} catch (IOException e) {}
		// The root type is checked before anything is adopted. A foreign XML file leaves the
		// resources read before untouched.
		if (src == null || !ROOT.equals(src.getRootNode().getType())) {
			PsDebug.warning("not a resource file with root "+ROOT+", file = "+fileOrUrl);
			return false;
		}
		setRootNode(src.getRootNode());
		setDocName(src.getDocName());
		setDocType(src.getDocType());
		setRsrcFile(fileOrUrl);
		return true;
	}
	/**
	 * Get the bounds of a window.
	 * @param id window id, 1 control, 2 about, 3 help, 4 console, 5 animation,
	 *        6 new project, 7 import model, 8 export.
	 * @return new array {x, y, width, height}, the default bounds if the file has none
	 *         or malformed ones.
	 */
	public int[] getWindowSize(int id) {
		// The default row is cloned so callers may change the result without altering the shared
		// table. The id must be 1 to 8: id 0 hits the null entry, and others fall outside the
		// array.
		int[] size = DEFAULT_SIZE[id].clone();
		PsXmlNode windows = m_root.getChild("windows");
		String value = (windows == null) ? null : getRsrc(windows, WINDOW[id]);
		if (value == null)
			return size;
		StringTokenizer st = new StringTokenizer(value);
		try {
			int[] bounds = new int[4];
			// Fewer than four tokens or a non-integer token throws a RuntimeException, which is
			// caught below. Tokens after the fourth are ignored.
			for (int i=0; i<4; i++)
				bounds[i] = Integer.parseInt(st.nextToken());
			return bounds;
		} catch (RuntimeException e) {
			PsDebug.warning("wrong bounds of window "+WINDOW[id]+" = "+value);
			return size;
		}
	}
	/**
	 * Show the file name and the resources read in a dialog.
	 */
	public void showInfoPanel() {
		PsDialog dlg = new PsDialog(PsConfig.getFrame(), PsConfig.getMessage(false, 21000, "mHelp_Rsrc"), false);
		dlg.setLayout(new BorderLayout());
		dlg.add("North", new Label(getRsrcFile()));
		TextArea text = new TextArea(write(this), 20, 60);
		text.setEditable(false);
		dlg.add("Center", text);
		dlg.add("South", dlg.getBottomButtons(PsDialog.BUTTON_CLOSE));
		dlg.pack();
		dlg.setVisible(true);
	}
}
