package jv.loader;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

import jv.object.PsConfig;
import jv.object.PsDebug;

/** 
 * Extends java FileDialog suchthat it starts off at same directory where last opened
 * and contains a field giving the full path name of the opened file.
 */
public class PgFileDialog extends FileDialog {
	/**
	 * Shared by every dialog instance, so a new dialog opens in the folder the last one chose.
	 */
	protected static String m_dir = null;

	/** Optional extension to load with of the file
	 */
	protected String m_ext = null;

	/** Constructor with title
	 * @param parent parent frame for dialog.
	 * @param title title of dialog window.
	 * @param mode mode of dialog FileDialog.LOAD or FileDialog.SAVE
	 */
	public PgFileDialog(Frame parent, String title, int mode) {
		super(parent,title,mode);
	}

	/** Get current directory
	 * @return name of current file folder.
	 */
	public String getDirectory() {
		// Falls back to the AWT directory only while no folder has been remembered yet.
		if(m_dir == null)
			m_dir = super.getDirectory();
		return m_dir;
	}

	/** Set directory name.
	 * @param dir name of directory.
	 */
	public void setDirectory(String dir) {
		if(dir == null)
			return;
		if(PsConfig.isApplication()) {
			// Replace separating '/' by '\' for Windows machines only, since
			// Windows has some problems with '/' in applications
			String osName = PsConfig.getOSName();
			// Only Windows hosts get backslashes, and only when running as an application.
			if(osName != null && osName.toLowerCase().startsWith("win")) {
				dir = dir.replace('/','\\');
			}
		}
		m_dir = dir;
		super.setDirectory(m_dir);
	}

	/** Make dialog visible on screen again.
	 * @param visible pass true to set dialog visible.
	 */	
	public void setVisible(boolean visible) {
		if(visible == true) {
			if(m_dir == null)
				setDirectory(PsConfig.getCodeBase());
			// Sets a filter pattern only when no file is preselected, so a chosen name is kept.
			if(getFile() == null) {
				if(m_ext != null)
					super.setFile("*."+m_ext);
				else
					super.setFile("*.txt");
			}
		}
		super.setVisible(visible);
		// After operation take over directory, not full path name!!!
		if(getFile() != null)
			m_dir = super.getDirectory();
	}

    /** Gets the fully qualified name of the selected FileDialog entry.
     * @return name of file including its full path.
     */    
    public String getFullFileName() {
        String fileName = getFile();
        if(fileName == null)
            return null;
        String currDir = getDirectory();
        if(currDir == null)
            return null;
		// Relies on the directory ending in a separator, as the AWT dialog usually returns it.
		return (currDir+fileName).trim();
    }

	/** Extension setter.
	 * @param ext new extension string
	 */
	public void setExtension(String ext) {
		m_ext = ext;
	}

	/** Open the file
	 */
	public File openFile() {
		if(getDirectory() == null || getFile() == null) {
			PsDebug.warning("missing dir or file name");
			return null;
		}
		File file;
		// Applets get only the bare file name, without the directory.
		if(PsConfig.isApplication())
			file = new File(getDirectory()+getFile());
		else
			file = new File(getFile());
		if(file == null)
			PsDebug.warning("could not open file = "+getFile()+
			                " in directory = "+getDirectory());
		return file;
	}
}
