package jv.object;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Static utilities: instantiation of classes by name and access to files.
 */
public final class PsUtil {
	/**
	 * Create an instance of the class with given name.
	 * @return the new object, or null if the class is missing or cannot be instantiated.
	 */
	public static Object newInstance(String className) {
		try {
			// This needs an accessible constructor without arguments. A missing class, a failing
			// constructor and a failing static initializer all give null, so callers cannot tell
			// them apart.
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception | LinkageError e) {
			return null;
		}
	}
	/**
	 * Create an instance of the class whose name is the name of the given class plus a suffix.
	 * If no such class exists, the super classes are tried in turn.
	 * @param base class to start with, e.g. the class of an object.
	 * @param suffix suffix of class name, e.g. "_IP".
	 * @return the new object, or null if none of the classes exists.
	 */
	public static Object newInstance(Class base, String suffix) {
		// The search ends with java.lang.Object plus the suffix, e.g. "java.lang.Object_IP".
		for (Class c = base; c != null; c = c.getSuperclass()) {
			Object obj = newInstance(c.getName()+suffix);
			if (obj != null)
				return obj;
		}
		return null;
	}
	/**
	 * Open a file or a URL for reading.
	 * @param name file name or URL.
	 * @return the reader, or null if the file cannot be opened.
	 */
	public static BufferedReader open(String name) {
		try {
			try {
				// A name without a URL scheme throws MalformedURLException and is opened as a
				// local file.
				return new BufferedReader(new InputStreamReader(new URL(name).openStream()));
			} catch (MalformedURLException e) {
				return new BufferedReader(new FileReader(name));
			}
		} catch (Exception e) {
			PsDebug.warning("could not open = "+name);
			return null;
		}
	}
	/**
	 * Get the file part of a path, i.e. the text after the last '/' or '\'.
	 */
	public static String getFileName(String path) {
		// Without a separator the index is -1 and the whole path is returned, e.g. "a/b\c" gives
		// "c".
		int ind = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(ind+1);
	}
	/**
	 * Get the name without its last extension, e.g. "x.001" of "x.001.gif".
	 */
	public static String getFileBaseName(String name) {
		// The dot is searched in the whole string, so "a.b/c" gives "a". Pass a file name, not a
		// path. ".x" gives an empty string.
		int ind = name.lastIndexOf('.');
		if (ind == -1)
			return name;
		return name.substring(0, ind);
	}
}
