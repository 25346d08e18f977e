package de.aldatix.hyphenation.platform;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Platform {

	private static Logger logger = LoggerFactory.getLogger(Platform.class);

	/**
	 * The subclass is picked once when this class is loaded; on any other OS loading fails with
	 * ExceptionInInitializerError.
	 */
	private static Platform thePlatform;
	static {
		if (SystemUtils.IS_OS_WINDOWS) {
			thePlatform = new Windows();
		}
		else if (SystemUtils.IS_OS_MAC) {
			thePlatform = new MacOS();
		}
		else if (SystemUtils.IS_OS_LINUX) {
			thePlatform = new Linux();
		}
		else {
			var msg = String.format("Platform is not supported: %s (%s)", SystemUtils.OS_NAME, SystemUtils.OS_VERSION);
			logger.error(msg);
			throw new ExceptionInInitializerError(msg);
		}
	}
	
	public static Platform get() {
		return thePlatform;
	}
	
	public abstract LibreOffice LibreOffice();

	public static abstract class LibreOffice {

		/**
		 * This stays empty until a subclass's init() assigns the scanned list.
		 */
		protected List<Locale> supportedLocales = new LinkedList<>(); 
		
		public List<Locale> getSupportedLocales() {
			return supportedLocales;
		}
		
		public abstract Path getHyphenationDictionaryBaseFolder() throws IOException;
		
		public static List<Locale> getHyphenationLocales(Path baseFolder) {
			var result = new LinkedList<Locale>();
			
			// list() returns null if the folder cannot be read; then no locales are listed.
			var entries = baseFolder.toFile().list();
			if (entries == null) {
				return result;
			}
			
			for (var entry : entries) {
				if (entry.startsWith("dict-")) {
					// Only files directly inside each dict-* folder whose names start with "hyph_"
					// are collected. A dict-* entry that is not a readable folder lists none.
					var hyphFiles = Path.of(baseFolder.toString(), entry).toFile().list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String name) {
							return name.startsWith("hyph_");
						}
					});
					
					if (hyphFiles != null && hyphFiles.length > 0) {
						for (var file : hyphFiles) {
							String localeStr = localeFromFilename(file);
							result.add(Locale.forLanguageTag(localeStr.replace('_', '-')));
						}
					}
				}
				else if (entry.startsWith("hyph_")) {
					String localeStr = localeFromFilename(entry);
					result.add(Locale.forLanguageTag(localeStr.replace('_', '-')));
				}
			}
			
			return result;
		}
		
		// Takes what follows the "hyph_" prefix, up to the extension
		private static String localeFromFilename(String file) {
			// substring(5) removes "hyph_" and the extension is cut off. For example
			// "hyph_de_DE.dic" gives "de_DE", "hyph_de.dic" gives "de" and "hyph_ast.dic" gives
			// "ast".
			return file
				.substring(5)
				.replaceFirst("\\..*", "");
		}
		
		/**
		 * An exact match is tried first; failing that, the first locale in list order with the
		 * same language is returned. The result is null when nothing matches.
		 */
		public Locale findBestMatchingLocale(String localeStr) {
			var targetLocale = Locale.forLanguageTag(localeStr.replace('_', '-'));
			Locale bestMatch = null;
			for (var locale : supportedLocales) {
				if (locale.equals(targetLocale)) {
					return locale;
				}
			}
			
			for (var locale : supportedLocales) {
				if (locale.getLanguage().equals(targetLocale.getLanguage())) {
					bestMatch = locale;
					break;
				}
			}
			
			return bestMatch;
		}
		
		public Path getHyphenationDictionaryFile(Path baseFolder, Locale locale) throws FileNotFoundException {
			// The file is hyph_<language>.dic or hyph_<language>_<COUNTRY>.dic, as getHyphenationLocales
			// reads them. It is looked for in dict-<language>/ first, then directly in the base folder.
			var langBaseFolder = Path.of(baseFolder.toString(), "dict-" + locale.getLanguage());
			var hyphenationDictionaryFile = Path.of(langBaseFolder.toString(), "hyph_" + locale + ".dic");
			if (!hyphenationDictionaryFile.toFile().exists()) {
				hyphenationDictionaryFile = Path.of(baseFolder.toString(), "hyph_" + locale + ".dic");
			}

			if (!hyphenationDictionaryFile.toFile().exists()) {
				throw new FileNotFoundException("Hyphenation file " + hyphenationDictionaryFile.toString() + " does not exist");
			}
			
			return hyphenationDictionaryFile;
		}
		
	}
	
}
