package jv.viewer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static jv.geom.GeomFixture.find;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.rules.Timeout;

import jv.object.PsConfig;
import jv.object.PsMainFrame;

/**
 * Starts the program as main does and drives its windows, for the tests of the program start,
 * which extend it for a time limit and to stop the viewer after each test.
 * The code base is a temporary folder holding a copy of the shipped models and resources.
 */
public class Start {
	/**
	 * A test that hangs, for example in an unanswered modal dialog, fails after 60 s instead of
	 * blocking the run.
	 */
	@Rule
	public Timeout m_timeout = Timeout.seconds(60);
	PvViewer m_viewer;

	@After
	public void tearDown() {
		stop(m_viewer);
	}
	/** Temporary code base, with the folders models/, images/ and rsrc/. */
	static final File BASE = makeBase();
	/** Keys of the arguments of the last start, cleared by stop(). */
	private static String[] m_args = new String[0];

	private static File makeBase() {
		try {
			final Path base = Files.createTempDirectory("start");
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try (Stream<Path> s = Files.walk(base)) {
					// Reverse order deletes the files of a folder before the folder.
					s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
				} catch (Exception e) {}
			}));
			// models/ and images/ lie in the project folder, rsrc/ is read through the class path.
			Path classes = Paths.get(Start.class.getResource("/rsrc").toURI()).getParent();
			for (String dir : new String[] {"models", "rsrc", "images"}) {
				Path res = dir.equals("rsrc") ? classes : Paths.get("").toAbsolutePath();
				try (Stream<Path> s = Files.walk(res.resolve(dir))) {
					// Files.walk lists each folder before its contents, so the copy of a folder
					// creates it before its files arrive.
					for (Path p : (Iterable<Path>)s::iterator)
						Files.copy(p, base.resolve(res.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			return base.toFile();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	/** Write the keyframe files key.1.byu, key.2.byu, key.3.byu into the code base. */
	static void keys() throws Exception {
		for (int i=1; i<=3; i++)
			Files.copy(new File(BASE, "models/byu/Brezel_96.byu").toPath(), new File(BASE, "key."+i+".byu").toPath(),
						  StandardCopyOption.REPLACE_EXISTING);
	}
	/** Start as main does with key=value arguments and wait until the viewer thread is done. */
	static Applet main(String... args) throws Exception {
		// The code base ends with a slash.
		PsConfig.setCodeBase(BASE.getPath()+"/");
		m_args = args;
		// javaview lies in the default package, which a class of a named package cannot import, so
		// it is called by reflection.
		Class.forName("javaview").getMethod("main", String[].class).invoke(null, (Object)args);
		Applet applet = null;
		// Finds the applet in a displayable main frame; the last match wins.
		for (Frame f : Frame.getFrames())
			if (f instanceof PsMainFrame && f.isDisplayable() && f.getComponentCount() > 0
				 && f.getComponent(0).getClass().getName().equals("javaview"))
				applet = (Applet)f.getComponent(0);
		waitForRun();
		return applet;
	}
	/** Wait until the thread which runs the applet's run() is done. */
	static void waitForRun() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("JavaView: inititialize"))
				t.join(20000);
	}
	/** Viewer of the started applet. */
	static PvViewer viewer(Applet applet) throws Exception {
		return (PvViewer)applet.getClass().getMethod("getViewer").invoke(applet);
	}
	/** Stop the viewer, close all windows, clear the parameters of the last start and set the code base to BASE. */
	static void stop(PvViewer viewer) {
		if (viewer != null)
			viewer.stop();
		for (Window w : Window.getWindows())
			if (w.isDisplayable())
				w.dispose();
		// Every argument must hold '='; the lower-cased key is cleared as a system property.
		for (String a : m_args)
			System.clearProperty(a.substring(0, a.indexOf('=')).toLowerCase());
		PsConfig.setCodeBase(BASE.getPath()+"/");
	}
	/** Run an action and return what it printed, e.g. warnings of the console. */
	static String out(Action action) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			action.run();
		} finally {
			System.setOut(old);
		}
		// The captured text is still printed to the real output.
		old.print(buf);
		return buf.toString();
	}
	interface Action {
		void run() throws Exception;
	}
	/**
	 * Run an action which opens a modal dialog with given title and answer the dialog from
	 * another thread as a person would: type text into its first text field, if given,
	 * and press the button with given label. A file dialog gets the button text as file name.
	 * The dialog is answered once the action waits in the dialog's modal loop.
	 * @return the dialog answered.
	 */
	static Dialog answer(final String title, final String text, final String button, Action action) throws Exception {
		final Dialog[] done = new Dialog[1];
		final Thread caller = Thread.currentThread();
		Thread t = new Thread() {
			public void run() {
				// Tries for up to 20 s, 400 times 50 ms, inside the caller's 25 s join.
				for (int i=0; i<400 && done[0] == null; i++) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {}
					boolean modal = false;
					// A press is sent only once the caller waits in the dialog's modal loop, so
					// the answer cannot come before the caller blocks.
					for (StackTraceElement e : caller.getStackTrace())
						modal |= e.getClassName().endsWith("WaitDispatchSupport");
					for (Window w : Window.getWindows())
						if (modal && w instanceof Dialog && w.isShowing() && ((Dialog)w).getTitle().contains(title)
							 && press((Dialog)w, text, button))
							done[0] = (Dialog)w;
				}
			}
		};
		t.start();
		action.run();
		t.join(25000);
		assertNotNull("dialog answered: "+title, done[0]);
		return done[0];
	}
	private static boolean press(final Dialog dlg, final String text, final String button) {
		final Component b = find(dlg, Button.class, button);
		final TextField tf = find(dlg, TextField.class, null);
		// A file dialog has no AWT buttons; any other dialog without the button is skipped and
		// tried again.
		if (!(dlg instanceof FileDialog) && b == null)
			return false;
		// The dialog is changed on the event thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				if (dlg instanceof FileDialog) {
					((FileDialog)dlg).setFile(button);
					dlg.dispose();
					return;
				}
				if (text != null)
					tf.setText(text);
				b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, button));
			}
		});
		return true;
	}
	/** Showing window of given title, or null. */
	static Window window(String title) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && (w instanceof Dialog && ((Dialog)w).getTitle().contains(title)
										 || w instanceof Frame && ((Frame)w).getTitle().contains(title)))
				return w;
		return null;
	}
	/**
	 * Run an action which exits the program, with the exit refused; the test is skipped
	 * where the runtime has no security manager.
	 * @return status of the refused exit, -1 if none was asked for.
	 */
	static int exit(Action action) throws Exception {
		final int[] status = {-1};
		try {
			System.setSecurityManager(new SecurityManager() {
				// All other permissions pass; only exit is refused and recorded.
				public void checkPermission(Permission perm) {}
				public void checkExit(int code) {
					status[0] = code;
					throw new SecurityException("exit refused");
				}
			});
		} catch (UnsupportedOperationException e) {
			// Where setSecurityManager is unsupported, the test is skipped, not failed.
			Assume.assumeNoException(e);
		}
		try {
			action.run();
		} catch (SecurityException e) {
		} finally {
			// Removed in any case, so later tests can exit and set their own manager.
			System.setSecurityManager(null);
		}
		return status[0];
	}
	/** Wait up to 2 s until a condition holds, e.g. until the window system has placed a window. */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i=0; i<40 && !cond.getAsBoolean(); i++)
			Thread.sleep(50);
	}
	/** Fire a menu item as AWT does when it is chosen. */
	static void choose(MenuItem item) {
		assertTrue(item.getLabel(), item.isEnabled());
		item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
	}
	/** Press a key with modifiers on a component, delivered to its key listeners. */
	static void key(Component c, int modifiers, int code) {
		KeyEvent evt = new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED);
		// Listeners are called directly, not through the event queue, so the key takes effect
		// before the method returns.
		for (KeyListener l : c.getKeyListeners())
			l.keyPressed(evt);
	}
}
