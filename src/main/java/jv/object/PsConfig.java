package jv.object;

import java.applet.Applet;
import java.awt.Font;
import java.awt.Frame;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
* This class collects system parameters of the current computer system.
* All attributes and methods are static, to uniquly store system parameters.
* <p>
* Attributes are
* <dl>
* <dt>PROGRAM</dt>
* 	<dd> The name of main program.</dd>
* <dt>PROJECT</dt>
* 	<dd> Project description of this software.</dd>
* <dt>TOPIC</dt>
* 	<dd> Topic description of this software.</dd>
* <dt>m_osId</dt>
* 	<dd> Identifier for the operation system, i.e. Win, Irix, Sun, Linux, Other.</dd>
* <dt>m_codeBase</dt>
* 	<dd> URL of current codebase directory.</dd>
* </dl>
*/
public final class PsConfig 
{
	/** Program name.*/
	protected static final String PROGRAM="JavaView";

	/** Project name. */
	protected static final String PROJECT="Visual Geometry Pages";

	/** Version string. */
	protected static final String VERSION= "2.21.000";

	/** Topic of current documents.*/
	protected static final String TOPIC="Publication of JVL";

	protected static final String COPYRIGHT= "Copyright 1999-2002";

	/** Author's names.*/
	public static final String AUTHOR[]= 
	{
		"Author One"
        , "Author Two"
        , "Author Three"
        , "Author Four"
	};

	/** Contributor's names among developers.*/
	public static String CONTRIBUTOR[];

	/** Home page URL of program.*/
	public static final String HOMEPAGE = "http://www.project.example/";

	/** Email address of developers.*/
	public static final String EMAIL= "support@project.example";
        
	/** Location of help information.*/
	public static final String HELP_HTML = "jars/help.html";

	/** Location of system fonts information.*/
	public static final String FONTS_HTML = "jars/systemFonts.html";

	/// Local Access Information
	// Files and locations:

	/** Holds the current message texts.*/
	protected static ResourceBundle m_messages;

	/** Code base for current application.*/
	protected static String m_codeBase= null;

	/** File separator character.*/
	protected static char m_fileSeparator= '/';
        
	// ***************************************************************************
	// Run Mode Information
	// ***************************************************************************

	/** Flag, is set, applet is run in standalone mode.*/
	protected static boolean m_bStandAlone= false;

	/** The current running Applet.*/
	protected static Applet m_applet;

	/** The frame of the applet, if started as standalone program.*/
	protected static Frame m_frame;

	/** The current running Viewer context.*/
	protected static PsViewerIf m_viewer;

	// ***************************************************************************
	//OS Information
	// ***************************************************************************

	/** OS id for Microsoft Windows.*/
	public final static int OS_WIN= 0;
	/** OS id for SGI Irix.*/
	public final static int OS_IRIX= 1;
	/** OS id for Sun Solaris.*/
	public final static int OS_SOLARIS= 2;
	/** OS id for Linux.*/
	public final static int OS_LINUX= 3;
	/** OS id for other systems.*/
	public final static int OS_OTHER= 4;
	/** Current OS id.*/
	public static int m_osId= OS_WIN;
	/** Full OS string name.*/
	protected static String m_osName= null;

	// ***************************************************************************
	//GUI Information
	// ***************************************************************************

	protected final static int m_numFonts= 5;
	/** Id of font type for text lines.*/
	public final static int FONT_TEXT= 0;
	/** Id of fixed size font.*/
	public final static int FONT_FIXED= 1;
	/** Id of menu fonts.*/
	public final static int FONT_MENU= 2;
	/** Id of header level 2 font.*/
	public final static int FONT_HEADER2= 3;
	/** Id of header level 4 font.*/
	public final static int FONT_HEADER4= 4;
	/** Current set of fonts.*/
	protected static Font[] m_font;

	// Default Fonts for each Operation System.
	/** Default font names according to operation system and font type. Order
	 * is {"Windows", "Irix", "Solaris", "Linux", "Other"}
	 * <ol>
	 * <li> 1 - for texts
	 *  <li> 2 - for fixed width fonts
	 *  <li> 3 - for Menu type
	 *  <li> 4 - for header level 2
	 *  <li> 5 - for header level 4
	 *  </ol>
	 */
	protected static String m_fontName[][]= {
			{"Helvetica", "Courier",
							 "Helvetica", "Helvetica", "Helvetica"},
			{"Helvetica", "Courier",
							 "Helvetica", "Helvetica", "Helvetica"},
			{"SansSerif", "Monospaced", "SansSerif", "SansSerif", "SansSerif"},
			{"Helvetica", "Courier",
							 "Helvetica", "Helvetica", "Helvetica"},
			{"Helvetica", "Courier",
							 "Helvetica", "Helvetica", "Helvetica"},	};
	/** Font styles.*/
	protected static int m_fontStyle[][]= 
	{
		{0, 0, Font.BOLD, Font.BOLD, Font.BOLD}, 
		{0, 0, Font.BOLD, Font.BOLD, Font.BOLD},
		{0, 0, Font.BOLD, Font.BOLD, Font.BOLD}, 
		{0, 0, Font.BOLD, Font.BOLD, Font.BOLD},
		{0, 0, Font.BOLD, Font.BOLD, Font.BOLD}
	};
	/** Font sizes.*/
	protected static int m_fontSize[][]= 
	{
		{12, 12, 14, 14, 12}, {8, 8, 10, 10, 8},
			{12, 12, 14, 14, 12}, {10, 10, 12, 12, 10},
			{8, 8, 10, 10, 8}
	};


	// ***************************************************************************
	// Access to Parameters (for subclasses)
	// ***************************************************************************

	/** Returns Operation System Identifier.*/
	public static int getOSId() 
	{
		return m_osId;
	}
	/** Returns Home Page URL of the program.*/
	public static String getHomepage() 
	{
		return HOMEPAGE;
	}
	/** Returns Project name.*/
	public static String getProject() 
	{
		return PROJECT;
	}
	/** Gets topic string.*/
	public static String getTopic() 
	{
		return TOPIC;
	}
	/** Returns Program name.*/
	public static String getProgram() 
	{
		return PROGRAM;
	}
	/* ***************************** ACCESS METHODS ****************************/
	/** Returns all Contributor names and their specific tasks.*/
	public static String[] getContributors() {
		// Define all content
		CONTRIBUTOR = new String[11];
		CONTRIBUTOR[0] = "Contributor One <contributor1@mail.example> "
			+ getMessage("UnfoldingOfSurfaces");
		CONTRIBUTOR[1] = "Contributor Two / Lab Two <contributor2@mail.example, www.lab2.example> "
			+ getMessage("CoordinateAxes") + ", " + getMessage("Ruler");
		CONTRIBUTOR[2] = "Contributor Three <contributor3@mail.example> "
			+  getMessage("ClippingOfSurfaces");
		CONTRIBUTOR[3] = "Contributor Four <contributor4@mail.example> "
			+  getMessage("ClippingOfSurfaces");
		CONTRIBUTOR[4] = "Contributor Five <contributor5@mail.example> "
			+  getMessage("AdaptiveRefinement");
		CONTRIBUTOR[5] = "Contributor Six <contributor6@mail.example> "
			+  getMessage("VRMLFilter");
		CONTRIBUTOR[6] = "Contributor Seven / Lab Seven < > "
			+  getMessage("PSGrPostScriptGraphics");
		CONTRIBUTOR[7] = "Contributor Eight <contributor8@mail.example> "
			+  getMessage("ExpressionParsing");
		CONTRIBUTOR[8] = "Contributor Nine <contributor9@mail.example> "
			+  getMessage("GuiStackLayoutManager");
		CONTRIBUTOR[9] = "Contributor Ten <contributor10@mail.example, www.lab10.example/java> "
			+  getMessage("ImageExport")
			+ ", " + getMessage("MessageBoxes");
		CONTRIBUTOR[10] = "Contributor Eleven <contributor11@mail.example, www.lab11.example/~home> "
					+  getMessage("ImageLabel")
					+ ", " + getMessage("ThickEdges");
		return CONTRIBUTOR;
	}



	/** Returns reference to running applet. Can be null.*/
	public static Applet getApplet() {
		return m_applet;
	}

	/** Returns reference to running viewer. Can be null.*/
	public static PsViewerIf getViewer() {
		return m_viewer;
	}

	// ***************************************************************************
	// Initialize Info Collect all User relevant System Information, detect OS.
	// ***************************************************************************

	private static void parseSystemProperties(String codeBase)
    {
	   // An explicit code base overrides only when it differs from the stored one; the user.dir
	   // fallback below applies only if no code base was set by then.
	   if (codeBase != null
	   && ( m_codeBase == null || m_codeBase.equals(codeBase) == false)) setCodeBase(codeBase);

	   // Detect Operation System.
	   try
	   {
		  m_osName= System.getProperty("os.name");
		  if (m_osName != null)
		  {
			 m_osName= m_osName.toLowerCase();
			 // The name is lower-cased first, so "Windows", "SunOS" etc. match; unmatched systems
			 // keep the previous m_osId, which starts as OS_WIN, not OS_OTHER.
			 if (m_osName.startsWith("win")  )
			 { m_osId =     OS_WIN;}
			else if (m_osName.startsWith("irix") )
			 { m_osId = OS_IRIX;  }
			else if (m_osName.startsWith("sun")  )
			 { m_osId = OS_SOLARIS; }
			else if (m_osName.startsWith("linux"))
			{ m_osId = OS_LINUX;       }
                }
                        
		// Check code base.
		if (m_codeBase == null && System.getProperty("user.dir") != null)
		   setCodeBase(System.getProperty("user.dir"));
        }
	// If OS.NAME cant be accessed (Applet-Runtime Exception)
	catch (SecurityException ex)
	{
		System.out.println("... not succeeded to access OS.NAME !!!");
        }
    }

	/** Gets frame of the application, creates a new frame if none exists.*/
	public static Frame getFrame() {
		// Created on first use and kept, so the same frame is returned by all later calls, also in
		// applet mode.
		if (m_frame == null)
			m_frame= new Frame(getProgram() + " v" + getVersion());
		return m_frame;
	}


	// ***************************************************************************
	// MESSAGE ACCESS .....
	// ***************************************************************************

	/** Gets message text for associated field number.
	 * The number is converted to a string and passed on to getMessage(String).*/
	public static String getMessage(int iField) {
		return getMessage(Integer.toString(iField));
	}


	/** Returns a message string. If flag is set to true the input string will
	 * returned directly, otherwise the message for the key is looked up.
	 * @param bMessageKey Is set when message key input is used.
	 * @param message Name of requested message field.
	 * @param iField Field number in resource file.*/
	public static String getMessage(boolean bMessageKey, int iField, String message) {
		// True means the input is returned as given, false means it is treated as a key and looked
		// up.
		if (bMessageKey == false)
			return getMessage(message);
		else
			return message;
	}

	/** Gets message text for associated key from the resource messages if
	 * available, otherwise from the text store.*/
	public static String getMessage(String message) {
		String ret= null;
		// Lookup order is the language bundle first, then PsResource; a key missing from the
		// bundle falls through instead of failing.
		if (m_messages != null) {
			try {
				ret= m_messages.getString(message);
			}
			catch (Exception e) {
				ret= null;
			}
		}
		// Try to get message from text store.
		if (ret == null)
			ret= PsResource.getString(message);
		return ret;
	}

	// ***************************************************************************
	// VERSION INFO ACCESS ... MAKE THIS CALL FAST!
	// ***************************************************************************

	/** Returns version string. Full version string is captured, but shortened
	 * by the trailing ".000" subversion field.*/
	public static String getVersion() {
		String ret =							// Capture
                VERSION;						// version string.
		// For "2.21.000" the field is found at index 4, giving "2.21"; a version without ".000" is
		// returned in full.
		int index= ret.lastIndexOf(".000");		// Find subversion field.
		if (index == -1)							// Subversion number not found?
			return ret;								// Use full version string.
		else
			return ret.substring(0, index);		// Only use major version number
	}

	// ***************************************************************************
	// LANGUAGE ACCESS
	// ***************************************************************************

	/** Gets language of current message file.*/
	public static String getLanguage()
	{
		if (m_messages == null)			// Default in this case:
		   return "en";					// English language.
		else							// Reads property "_language"
		   return m_messages.getString("_language");
	}

	/** Sets up the resource file in a certain language.*/
	public static void setLanguage(String strLanguage) {
		Locale locale= Locale.ENGLISH;
		// Get message file of requested language.
		try {
			if (strLanguage.equalsIgnoreCase("de")) {
				locale= Locale.GERMAN;
				m_messages=	ResourceBundle.getBundle("rsrc/Messages", locale);
			}
			else if (strLanguage.equalsIgnoreCase("fr")) {
				locale= Locale.FRENCH;
				m_messages=	ResourceBundle.getBundle("rsrc/Messages", locale);
			}
			else if (strLanguage.equalsIgnoreCase("pt")) {
				locale= new Locale("pt", "");
				m_messages=	ResourceBundle.getBundle("rsrc/Messages", locale);
			}
			else if (strLanguage.equalsIgnoreCase("ru")) {
				locale= new Locale("ru", "");
				m_messages=	ResourceBundle.getBundle("rsrc/Messages", locale);
			}
			else if (strLanguage.equalsIgnoreCase("en")) {
				// English uses no bundle at all; getMessage then reads from PsResource and
				// getLanguage reports "en".
				locale= null;
				m_messages= null;
			}
			// Check whether located message file is ok.
			if (m_messages == null || locale == null)
				return;
			// A bundle is kept only if its own "_language" and "_country" keys match the requested
			// locale; ResourceBundle may fall back to another locale's file, and such a mismatch
			// is discarded so messages come from PsResource instead.
			if (locale.getLanguage().equals(m_messages.getString("_language"))
					&& locale.getCountry().equals(m_messages.getString("_country")))
				return;
			m_messages= null;
		}
		catch (MissingResourceException e) {
			m_messages= null;
			// An empty country is left out of the warning, so "pt" reads "language 'pt'" rather
			// than "language 'pt' and country ''".
			String strMsg= locale.getCountry();
			if (strMsg.length() != 0)
				strMsg= "' and country '" + strMsg;
			PsDebug.warning("wrong '_language' or '_country' keyvalues"
					+ " in message file"
					+ " Or no message file for language '" + locale.getLanguage() + strMsg
					+ "' found in /rsrc"			);
		}
	}

	// ***************************************************************************
	// FILE ACCESS
	// ***************************************************************************

	/** Returns the code base of the applet.*/
	public static String getCodeBase() {
		return m_codeBase;
	}

	/** Sets the code base.*/
	public static void setCodeBase(String codeBase) {
		m_codeBase= codeBase;
		// Replace '\' by '/' (for windows-file systems and applications).
		if (m_codeBase != null) {
			// Backslashes are turned into '/' first, so the "file:" test and the separator check
			// below work on Windows paths too.
			m_codeBase= m_codeBase.replace('\\', '/');
			// Replace percent-20 by a whitespace.
			if(m_codeBase.startsWith("file:")) {
				String buf= "";
				int	s= 0;
				int e;
				// The loop only advances while each "%20" is found after the cursor, so a "%20" at
				// index 0 or one directly following another stops the scan and the rest is kept as
				// it is.
				while( (e= m_codeBase.indexOf("%20",s)) > s) {
					buf= buf + m_codeBase.substring(s,e) +" ";
					s= e+3;
				}
				// Appends the tail after the last decoded "%20"; when no "%20" was decoded, s
				// stays 0, buf stays empty and the code base is left untouched.
				if(s > 0 && s < m_codeBase.length())
					buf= buf + m_codeBase.substring(s,m_codeBase.length());
				// An empty buffer means nothing was decoded, so the replaced-backslash form is
				// kept instead of clearing the code base.
				if(!"".equals(buf))
					m_codeBase= buf;
			}
			// Only in application mode is a trailing separator forced, so file names can be
			// appended directly; applet code bases keep their URL form. This depends on
			// m_bStandAlone being set before setCodeBase is called from init.
			if (isApplication() && m_codeBase != null) {
				char[] chSep= new char[1];
				chSep[0]= m_fileSeparator;
				String strSep= new String(chSep);
				if (m_codeBase.endsWith(strSep) == false) // Append file separator?
					m_codeBase+= m_fileSeparator;
                        }
		}
		PsDebug.append("codeBase = " + m_codeBase);
	}

	// ***************************************************************************
	// FONT ACCESS
	// ***************************************************************************

	/** Gets font identified by <I>type</I>.*/
	public static Font getFont(int type)  {
		// An out-of-range type is reported and replaced by FONT_TEXT instead of failing.
		if (type < 0 || type >= m_numFonts) {
			PsDebug.warning("type = " + type + " out of bounds.");
			type= FONT_TEXT;
		}
		if (m_font == null) 
		{
			m_font= new Font[m_numFonts];
		}
		// Retrieve font, if not initialized yet.
		if (m_font[type] == null) 
		{
            // Fonts are built lazily per type from the table row of the current OS and then
            // cached, so a later setFont for an already built type has no effect on what getFont
            // returns.
            m_font[type]= new Font(m_fontName[m_osId][type], m_fontStyle[m_osId][type],
                m_fontSize[m_osId][type]);

		}
		return m_font[type];
	}

	/** Defines font <I>type</I> for operation system <I>osId</I>.
	 * @return  Returns false if os type not supported or <I>type</I> out of
	 *		bounds.*/
	public static boolean setFont(int osId, int type, String name, int style, int size)  {
		if (type < 0 || type >= m_numFonts) {
			PsDebug.warning("type = " + type + " out of bounds.");
			return false;
		}
		// An osId of -1 selects the current OS; name null, style -1 or size -1 keep the existing
		// table entry.
		if(osId == -1)
			osId= m_osId;			// Use current id if not set.
		if (osId < 0 || osId >= m_fontName.length)
		{
			PsDebug.warning("os = " + osId + " out of bounds.");
			return false;
		}

		// Set font parameters for given operation system and font type.
		if (name != null)
			m_fontName[osId][type]= name;
		if (style != -1)
			m_fontStyle[osId][type]= style;
		if (size != -1)
			m_fontSize[osId][type]= size;
		return true;
	}


	// ***************************************************************************
	//PUBLIC METHODS
	// ***************************************************************************

	/** Gets a copy of the current used system properties as Hashtable object.*/
	public static Hashtable getProperties()  {
		// Create a new string hashtable and fill entries in a normalized form.
		Hashtable htSysProps= new Hashtable();
		Properties  props= null;
		// Try to retrieve system properties, should not normally crash, but just
		// in case, if it fails, the system properties are skipped.
		try {
			props= System.getProperties();
			Enumeration enmProps= props.keys();
			while (enmProps.hasMoreElements()) {
				String strProp= (String)enmProps.nextElement();
				// Keys are lower-cased, so callers look up entries such as "os.name" regardless of
				// their original case.
				htSysProps.put(strProp.toLowerCase(), System.getProperty(strProp));
			}
		}
		catch (SecurityException ex) {}
		htSysProps.put("is_application", String.valueOf(isApplication()) );
		// "codebase" is added only when no system property of that name exists, so a property
		// given on the command line wins over getCodeBase, and only once a code base is set.
		if (htSysProps.containsKey("codebase") == false && getCodeBase() != null)
			htSysProps.put("codebase", getCodeBase() );
		return htSysProps;
	}

	/** Returns true if program is running as application only (not applet).*/
	public static boolean isApplication() {
		return m_bStandAlone;
	}

	/** Gets string for copyright.*/
	public static String getCopyright() {
		return COPYRIGHT;
	}

	/** Gets full os name.*/
	public static String getOSName() {
		return m_osName;
	}

	/** Initializes the current object with a viewer context.*/
	public static void init(Applet applet, PsViewerIf viewer, Frame frame) {
		m_viewer= viewer;
		init(applet, frame);
	}

	/** Initializes the current object with a viewer context. If the
	 * <I>frame</I> is set, the program is run as Java application, otherwise as
	 * Java applet. */
	public static void init(Applet applet, Frame frame) {
		m_applet= applet;
		m_frame= frame;
		String strLang= null;

		// Check for applet runtime or application runtime ...
		// ... in case the frame is null, the applet is running in
		// an applet context.
		if  (m_frame == null && m_applet != null)  {	// Running as applet.
			m_bStandAlone= false;
			// Translate info string.
			String strInfo= m_applet.getAppletInfo();
			if (strInfo != null) {
				String strTest= strInfo.replace('\n', '\t');
				strTest= strTest.replace('\r', '\n');
				PsDebug.append("*** Info of Current Applet ***\n"
						+ "\t" + strTest);
			}

			// Read codebase relative to current applet.
			StringBuffer sbCodeBase= new StringBuffer("");
			URL url= m_applet.getCodeBase();
			// setCodeBase runs before parseSystemProperties, so the later call sees an equal code
			// base and does not set it again.
			setCodeBase(url.toString());
			sbCodeBase.append("codeBase = "+m_codeBase+"\n");
			sbCodeBase.append("codeBase.getFile() = "+url.getFile()+"\n");
			sbCodeBase.append("codeBase.getHost() = "+url.getHost()+"\n");
			sbCodeBase.append("codeBase.getProtocol() = "+url.getProtocol()+"\n");
			sbCodeBase.append("docBase = "+m_applet.getDocumentBase()+"\n");
			parseSystemProperties(m_codeBase.toString());
			strLang= m_applet.getParameter("language");
		}
		else {									// Running as application.
			m_bStandAlone= true;
			parseSystemProperties(null);
			try {
				strLang= System.getProperty("language");
			} catch (SecurityException se) {}
		}
		// Set language.
		if (strLang != null)
			PsDebug.append("User defined language = " + strLang);
		else
			strLang= "en";
		// Called with "en" when no language is given, which clears any bundle loaded before.
		setLanguage(strLang);
	}

	/* ***************************** STATIC METHODS ****************************/
	/** Returns list of all author names in one string.*/
	public static String getAuthors() {
		String ret=						// String to buffer authors.
		AUTHOR[0];						// Add first author
		for (int i= 1; i < AUTHOR.length; i++) {
			ret += ", " + AUTHOR[i];
		}
		return ret;
	}

	/** Gets email address of developers.*/
	public static String getEmail() {
		return EMAIL;
	}

	/** Returns file separator character.*/
	public static char getFileSeparator() {
		return m_fileSeparator;
	}
}
