/*
 * Finds the LibreOffice hyphenation dictionary folder on Linux and, once at class load, fills a
 * single shared LibreOffice object's supported locales from it. LibreOffice() returns that object.
 */
package de.aldatix.hyphenation.platform;

import java.io.IOException;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Linux extends Platform {

	private static Logger logger = LoggerFactory.getLogger(Linux.class);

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
			// The first existing folder wins
			var paths = new Path[] {
				Path.of("/usr/share/libreoffice/share/extensions"),
				Path.of("/usr/share/hyphen"),
				Path.of("/usr/share/hunspell"),
				Path.of("/usr/share/myspell"),
			};

			for (var baseFolder : paths) {
				// An earlier path is taken even if it holds no dictionaries, and the later paths
				// are then not checked.
				if (baseFolder.toFile().exists()) {
					logger.info("Hyphenation base folder: {}", baseFolder.toString());
					return baseFolder;					
				}
			}
			
			throw new IOException("No hyphenation base folder found");
		}

	}

	@Override
	public Platform.LibreOffice LibreOffice() {
		return libreOffice;
	}
	
}
