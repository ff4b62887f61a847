package jv.object;

import java.applet.Applet;

/**
 * Static output of messages, warnings and errors into the console window and to
 * standard output. The console has switches which enable each kind of output.
 */
public final class PsDebug {
	/** Console window, created on demand. */
	private static PsConsole		m_console;
	/** All text written so far, shown by a new console. */
	static StringBuffer				m_text = new StringBuffer();
	/** Switches of the output of messages, warnings and errors. */
	static boolean					m_bNotify = true;
	static boolean					m_bWarning = true;
	static boolean					m_bError = true;

	/**
	 * Get the console window, create it if not yet done.
	 */
	public static synchronized PsConsole getConsole() {
		// Synchronized, so concurrent callers never create two consoles.
		if (m_console == null)
			m_console = new PsConsole(PsConfig.getFrame());
		return m_console;
	}
	/**
	 * Check whether the console window exists.
	 */
	public static boolean hasConsole() {
		return m_console != null;
	}
	/**
	 * Dispose the console window.
	 */
	public static synchronized void disposeConsole() {
		if (m_console == null)
			return;
		m_console.dispose();
		m_console = null;
	}
	/**
	 * Check whether messages are enabled.
	 */
	public static boolean isNotify() {
		return m_bNotify;
	}
	/**
	 * Append a line of text to the console and standard output.
	 */
	public static synchronized void append(String text) {
		System.out.println(text);
		// The buffer keeps all output even while no console exists, so a console created later can
		// show it.
		m_text.append(text).append('\n');
		if (m_console != null)
			m_console.append(text+"\n");
	}
	/**
	 * Print a message if messages are enabled.
	 */
	public static void message(String text) {
		message(text, false);
	}
	/**
	 * Print a message if messages are enabled.
	 * @param bShow if true then the console is shown as well.
	 */
	public static void message(String text, boolean bShow) {
		if (!m_bNotify)
			return;
		append(text);
		// Showing may create the console first.
		if (bShow)
			getConsole().setVisible(true);
	}
	/**
	 * Print a warning with the calling method if warnings are enabled.
	 */
	public static void warning(String text) {
		if (m_bWarning)
			append("Warning: "+getCaller()+": "+text);
	}
	/**
	 * Print a warning with the calling method if warnings are enabled.
	 * @param source object which issued the warning.
	 */
	public static void warning(String text, Object source) {
		warning(text);
	}
	/**
	 * Print an error with the calling method if errors are enabled,
	 * and the stack trace to standard output.
	 */
	public static void error(String text) {
		if (!m_bError)
			return;
		append("Error: "+getCaller()+": "+text);
		// The stack trace goes to standard output only, not into the console buffer; the next line
		// tells console readers where to look.
		new Throwable(text).printStackTrace(System.out);
		append(PsConfig.getMessage("StackTracePrintedToJavaConsole"));
	}
	/**
	 * Print an error with the calling method if errors are enabled,
	 * and the stack trace to standard output.
	 * @param source object which issued the error.
	 */
	public static void error(String text, Object source) {
		error(text);
	}
	/**
	 * Show a text in the status line of the applet, or as message in an application.
	 */
	public static void showStatus(String text) {
		Applet applet = PsConfig.getApplet();
		// The applet status line is used only when running as an applet with an applet present.
		if (!PsConfig.isApplication() && applet != null)
			applet.showStatus(text);
		else
			message(text);
	}
	/**
	 * Get class and method of the caller of the PsDebug method.
	 */
	private static String getCaller() {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		for (int i=0; i<trace.length; i++) {
			// The first frame outside PsDebug is the caller. For example, a warning from
			// parseColor reads "jv.number.PdColor.parseColor()".
			if (!trace[i].getClassName().equals(PsDebug.class.getName()))
				return trace[i].getClassName()+"."+trace[i].getMethodName()+"()";
		}
		// This gives an empty string if every frame belongs to PsDebug.
		return "";
	}
}
