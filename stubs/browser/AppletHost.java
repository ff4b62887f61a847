package browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Stands in for the browser, which plays the applet's host: it shows an applet in a frame
 * with a status line, gives it its parameters and code base as an applet tag would, and calls
 * init() and start(). Closing the frame calls stop() and destroy().
 * Parameter names are case insensitive, as in a browser. Documents asked for by the applet
 * are only reported, this host cannot show HTML.
 * <p>
 * Usage, e.g. from the project folder after the build:
 * <pre>
 * java -cp target/classes browser.AppletHost Model=models/byu/Brezel_96.byu ProjectPanel=Show
 * </pre>
 * Arguments are the attributes and parameters of the applet tag as name=value: code (class of
 * the applet, default javaview), codebase (folder or URL, default the current folder),
 * width and height (default 640 and 512), and any parameter of the applet.
 */
public class AppletHost extends Frame implements AppletStub, AppletContext {
	/** Hosted applet. */
	protected Applet	m_applet;
	/** Code base of the applet, also used as document base. */
	protected URL		m_codeBase;
	/** Parameters by lower case name. */
	protected Hashtable	m_parm = new Hashtable();
	/** Status line. */
	protected Label		m_status = new Label();

	/**
	 * Show the applet in a new frame of given size, then call its init() and start().
	 * @param applet applet to host.
	 * @param codeBase code base of the applet.
	 * @param parm parameters of the applet by name.
	 */
	public AppletHost(Applet applet, URL codeBase, Hashtable parm, int width, int height) {
		super("Applet Host: "+applet.getClass().getName());
		m_applet = applet;
		m_codeBase = codeBase;
		for (Iterator i = parm.keySet().iterator(); i.hasNext(); ) {
			String name = (String)i.next();
			m_parm.put(name.toLowerCase(), parm.get(name));
		}
		applet.setStub(this);
		setLayout(new BorderLayout());
		add("Center", applet);
		add("South", m_status);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				m_applet.stop();
				m_applet.destroy();
				dispose();
			}
		});
		pack();
		setSize(width, height+m_status.getPreferredSize().height);
		validate();
		setVisible(true);
		applet.init();
		applet.start();
	}
	/**
	 * Host the applet of the arguments, see the description of the class.
	 */
	public static void main(String[] args) throws Exception {
		Hashtable parm = new Hashtable();
		for (int i=0; i<args.length; i++) {
			int ind = args[i].indexOf('=');
			if (ind > 0)
				parm.put(args[i].substring(0, ind).toLowerCase(), args[i].substring(ind+1));
		}
		String code = parm.containsKey("code") ? (String)parm.get("code") : "javaview";
		String base = parm.containsKey("codebase") ? (String)parm.get("codebase") : ".";
		URL codeBase = base.indexOf(":/") > 1 ? new URL(base) : new File(base).getAbsoluteFile().toURI().toURL();
		int width = Integer.parseInt(parm.containsKey("width") ? (String)parm.get("width") : "640");
		int height = Integer.parseInt(parm.containsKey("height") ? (String)parm.get("height") : "512");
		new AppletHost((Applet)Class.forName(code).getDeclaredConstructor().newInstance(), codeBase, parm, width, height);
	}

	// AppletStub

	public boolean isActive() {
		// Always true here, unlike a browser, which answers true only from start() until stop().
		return true;
	}
	public URL getDocumentBase() {
		// Gives the code base, unlike a browser, which gives the URL of the page holding the
		// applet.
		return m_codeBase;
	}
	public URL getCodeBase() {
		return m_codeBase;
	}
	public String getParameter(String name) {
		return (String)m_parm.get(name.toLowerCase());
	}
	public AppletContext getAppletContext() {
		return this;
	}
	public void appletResize(int width, int height) {
		m_applet.setSize(width, height);
		validate();
	}

	// AppletContext

	public AudioClip getAudioClip(URL url) {
		// Always null, unlike a browser, which loads a clip from the URL.
		return null;
	}
	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}
	public Applet getApplet(String name) {
		return name.equals(m_applet.getName()) ? m_applet : null;
	}
	public Enumeration getApplets() {
		Vector list = new Vector();
		list.addElement(m_applet);
		return list.elements();
	}
	public void showDocument(URL url) {
		showDocument(url, "_self");
	}
	public void showDocument(URL url, String target) {
		showStatus("document "+url+" for "+target+" not shown, this host cannot show HTML");
		System.out.println(m_status.getText());
	}
	public void showStatus(String status) {
		m_status.setText(status);
	}
	// Streams are not kept, the applet uses none.
	public void setStream(String key, InputStream stream) {
	}
	public InputStream getStream(String key) {
		return null;
	}
	public Iterator getStreamKeys() {
		return Collections.emptyIterator();
	}
}
