package jv.object;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

/**
 * Message lookup of PsConfig with the language files rsrc/Messages_xx and the English texts of PsResource.
 */
public class PsConfigTest {
	@Test
	public void messagesOfKeysAndLiterals() {
		// The language is global. It is set first so the English texts are expected.
		PsConfig.setLanguage("en");
		assertEquals("Cancel", PsConfig.getMessage("bCancel"));
		// With false, the text is looked up as a key.
		assertEquals("Hide", PsConfig.getMessage(false, 24000, "bHide"));
		// true passes the text through unchanged, even if it is a key.
		assertEquals("bHide", PsConfig.getMessage(true, 24000, "bHide"));
		// An undefined key gives the empty text of the "???" entry.
		assertEquals("", PsConfig.getMessage("noSuchKeyAnywhere"));
	}

	@Test
	public void languageFileAndFallback() {
		// The default locale is restored with English afterwards, so later tests start from the
		// same state.
		Locale def = Locale.getDefault();
		try {
			PsConfig.setLanguage("de");
			assertEquals("de", PsConfig.getLanguage());
			assertEquals("Abbrechen", PsConfig.getMessage("bCancel"));
			// Keys missing in the language file fall back to the English text.
			assertEquals("Console", PsConfig.getMessage("Console"));
			PsConfig.setLanguage("en");
			assertEquals("en", PsConfig.getLanguage());
			assertEquals("Cancel", PsConfig.getMessage("bCancel"));
			// A language without a file keeps the English texts.
			PsConfig.setLanguage("it");
			assertEquals("Cancel", PsConfig.getMessage("bCancel"));
		} finally {
			Locale.setDefault(def);
			PsConfig.setLanguage("en");
		}
	}
}
