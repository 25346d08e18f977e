/*
 * Tests the platform layer that locates LibreOffice hyphenation dictionaries. Most tests build a
 * small file tree under a temporary directory and check three things: how locales are read from
 * dict- folders and flat hyph_ files, how a requested locale is matched, and how a locale is
 * resolved to its dictionary file. One test points the base folder at that tree by overriding it
 * in an anonymous subclass. Another relies on the ProgramFiles environment variable.
 */
package de.aldatix.hyphenation.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlatformTest {

	@TempDir
	Path dir;

	/**
	 * Creates a base folder with dict-de/hyph_de_DE.dic, dict-de/hyph_de_CH.dic, dict-xx/README_xx.txt,
	 * a plain file dict-yy and hyph_en_US.dic.
	 */
	private Path baseFolder() throws IOException {
		for (var file : new String[] {"dict-de/hyph_de_DE.dic", "dict-de/hyph_de_CH.dic", "dict-xx/README_xx.txt", "dict-yy", "hyph_en_US.dic"}) {
			// For the flat entries the parent is the base folder itself, and createDirectories
			// accepts a folder that already exists.
			Files.createDirectories(dir.resolve(file).getParent());
			Files.createFile(dir.resolve(file));
		}
		return dir;
	}

	@Test
	void getPicksLinux() {
		assertInstanceOf(Linux.class, Platform.get());
		assertNotNull(Platform.get().LibreOffice());
	}

	@Test
	void getHyphenationLocalesListsDictFoldersAndFlatFiles() throws IOException {
		// The plain file dict-yy and the folder dict-xx, which holds no hyph_ file, add no locale,
		// so only three tags are expected.
		var tags = Platform.LibreOffice.getHyphenationLocales(baseFolder()).stream().map(Locale::toLanguageTag).sorted().toList();
		assertEquals(List.of("de-CH", "de-DE", "en-US"), tags);
		// A folder that cannot be listed holds no locales
		assertEquals(List.of(), Platform.LibreOffice.getHyphenationLocales(dir.resolve("missing")));
	}

	@Test
	void findBestMatchingLocale() throws IOException {
		var baseFolder = baseFolder();
		// Overriding the base folder makes matching see only the test tree rather than an
		// installed LibreOffice.
		var libreOffice = new Linux.LibreOffice() {
			@Override
			public Path getHyphenationDictionaryBaseFolder() {
				return baseFolder;
			}
		};
		libreOffice.init();

		// de_CH matches exactly, en_GB falls back to en-US, the only English locale present, and
		// fr_FR has no locale of its language, so it gives null.
		assertEquals(Locale.forLanguageTag("de-CH"), libreOffice.findBestMatchingLocale("de_CH"));
		assertEquals(Locale.forLanguageTag("en-US"), libreOffice.findBestMatchingLocale("en_GB"));
		assertNull(libreOffice.findBestMatchingLocale("fr_FR"));
	}

	@Test
	void getHyphenationDictionaryFileLooksInDictFolderThenBaseFolder() throws IOException {
		var baseFolder = baseFolder();
		Files.createDirectories(baseFolder.resolve("dict-ca"));
		Files.createFile(baseFolder.resolve("dict-ca/hyph_ca.dic"));
		var libreOffice = Platform.get().LibreOffice();

		assertEquals(baseFolder.resolve("dict-de/hyph_de_DE.dic"), libreOffice.getHyphenationDictionaryFile(baseFolder, Locale.forLanguageTag("de-DE")));
		assertEquals(baseFolder.resolve("dict-ca/hyph_ca.dic"), libreOffice.getHyphenationDictionaryFile(baseFolder, Locale.forLanguageTag("ca")));
		// en-US has no dict- folder, so its file is found directly in the base folder.
		assertEquals(baseFolder.resolve("hyph_en_US.dic"), libreOffice.getHyphenationDictionaryFile(baseFolder, Locale.forLanguageTag("en-US")));
		// A locale with no file in either place raises an exception instead of returning null.
		assertThrows(FileNotFoundException.class, () -> libreOffice.getHyphenationDictionaryFile(baseFolder, Locale.forLanguageTag("fr-FR")));
	}

	@Test
	void windowsFindsLibreOfficeUnderProgramFiles() throws IOException {
		// surefire sets ProgramFiles to a folder under target/
		var file = Path.of(System.getenv("ProgramFiles"), "LibreOffice", "share", "extensions", "dict-de", "hyph_de_DE.dic");
		Files.createDirectories(file.getParent());
		// Because the folder lies under target/ rather than the temporary directory, the file can
		// remain from an earlier run, and createFile would fail on it.
		if (!Files.exists(file)) {
			Files.createFile(file);
		}
		var libreOffice = new Windows.LibreOffice();
		libreOffice.init();

		assertEquals(List.of(Locale.forLanguageTag("de-DE")), libreOffice.getSupportedLocales());
	}

}
