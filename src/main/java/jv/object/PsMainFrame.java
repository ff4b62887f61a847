package jv.object;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Main frame of an application or of a window holding a component. Arguments of the form
 * key=value become system properties with lower case key, since applications read their
 * parameters from the system properties. Closing the window disposes it, the program is not exited.
 */
public class PsMainFrame extends Frame {
	/**
	 * Frame with the program name as title and the applet in the center.
	 * @param args arguments of the form key=value, may be null.
	 */
	public PsMainFrame(Applet applet, String[] args) {
		this(applet, PsConfig.getProgram()+" v"+PsConfig.getVersion(), args);
	}
	/**
	 * Frame with the component, e.g. an applet, in the center.
	 * @param args arguments of the form key=value, may be null.
	 */
	public PsMainFrame(Component comp, String title, String[] args) {
		this(title, args);
		// The name "Center" places the component with BorderLayout, the default layout of a Frame.
		add("Center", comp);
	}
	/**
	 * Empty frame.
	 * @param args arguments of the form key=value, may be null.
	 */
	public PsMainFrame(String title, String[] args) {
		super(title);
		if (args != null) {
			for (int i=0; i<args.length; i++) {
				int ind = args[i].indexOf('=');
				// Only the first '=' splits, so "a=b=c" sets key "a" to "b=c". An argument
				// starting with '=' has an empty key and is ignored like one without '='.
				if (ind > 0)
					System.setProperty(args[i].substring(0, ind).trim().toLowerCase(),
											 args[i].substring(ind+1).trim());
				else
					PsDebug.warning("argument ignored, not of the form key=value: "+args[i]);
			}
		}
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Only this window is disposed. The virtual machine keeps running.
				dispose();
			}
		});
	}
}
