/*
 * Finds the installed LibreOffice hyphenation dictionary whose locale best matches the first
 * argument, loads it into a Liang hyphenator, and prints each remaining argument hyphenated on its
 * own line.
 */
import java.io.IOException;

import de.aldatix.hyphenation.LiangHyphenator;
import de.aldatix.hyphenation.platform.Platform;

/**
 * Hyphenates words with the installed LibreOffice dictionary for a locale.
 * Usage: java -cp "target/classes:target/dependency/*" examples/Hyphenate.java de_DE Silbentrennung
 */
public class Hyphenate {

	public static void main(String[] args) throws IOException {
		var libreOffice = Platform.get().LibreOffice();
		var locale = libreOffice.findBestMatchingLocale(args[0]);
		// If no locale matches, the program exits with status 1 before any dictionary is read.
		if (locale == null) {
			System.err.println("No hyphenation dictionary for " + args[0] + "; installed: " + libreOffice.getSupportedLocales());
			System.exit(1);
		}

		var baseFolder = libreOffice.getHyphenationDictionaryBaseFolder();
		var file = libreOffice.getHyphenationDictionaryFile(baseFolder, locale);
		var hyphenator = new LiangHyphenator();
		hyphenator.loadDictionary(file);
		for (int i = 1; i < args.length; i++) {
			System.out.println(hyphenator.hyphenate(args[i]));
		}
	}

}
