/*
 * On Windows, locates LibreOffice's extensions folder under ProgramFiles and, at class load, fills
 * one shared LibreOffice object's supported locales from its hyphenation dictionaries.
 * LibreOffice() returns that object.
 */
package de.aldatix.hyphenation.platform;

import java.io.IOException;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Windows extends Platform {
	private static Logger logger = LoggerFactory.getLogger(Windows.class);

	private static final LibreOffice libreOffice = new LibreOffice();
	static {
		try {
			libreOffice.init();
		}
		catch (IOException e) {
			var msg = String.format("Cannot initialize LibreOffice support: %s", e.getMessage());
			logger.error(msg);
		}
	}

	public static class LibreOffice extends Platform.LibreOffice {

		public void init() throws IOException {
			supportedLocales = getHyphenationLocales(getHyphenationDictionaryBaseFolder());
		}
		
		@Override
		public Path getHyphenationDictionaryBaseFolder() throws IOException {
			// With ProgramFiles set to C:\Program Files, this gives C:\Program
			// Files\LibreOffice\share\extensions.
			var baseFolder = Path.of(System.getenv("ProgramFiles"), "LibreOffice", "share", "extensions");
			if (!baseFolder.toFile().exists()) {
				throw new IOException("Base folder " + baseFolder.toString() + " does not exist"); 
			}
			
			logger.info("Hyphenation base folder: {}", baseFolder.toString());
			return baseFolder;
		}

	}

	@Override
	public Platform.LibreOffice LibreOffice() {
		return libreOffice;
	}

	
}
