package de.aldatix.hyphenation;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simplified implementation of Liang's hyphenation algorithm.
 * 
 * This class provides methods to hyphenate words using the same patterns as OpenOffice/LibreOffice.
 */
public class LiangHyphenator {

    /**
     * The logger.
     */
    private static Logger logger = LoggerFactory.getLogger(LiangHyphenator.class);

    /** 
     * Pattern map: pattern characters -> int array where odd values allow hyphenation
     */
    private Map<String, int[]> patterns;

    /**
     * Exceptions map: word without hyphens -> word with hyphens
     */
    private Map<String, String> exceptions;

    /**
     * Minimum number of characters before hyphen
     */
    private int leftHyphenMin = 2;

    /**
     * Minimum number of characters after hyphen
     */
    private int rightHyphenMin = 2;

    /**
     * Constructs a new LiangHyphenator with empty pattern and exception collections.
     * Default hyphenation minimums are set to 2 characters on both sides.
     */
    public LiangHyphenator() {
        this.patterns = new HashMap<>();
        this.exceptions = new HashMap<>();
    }

    /**
     * Loads hyphenation data from a dictionary file.
     * Automatically detects whether the file is in TeX format (using \patterns{} and \hyphenation{}
     * blocks) or LibreOffice format (plain patterns and exceptions with optional parameters).
     * 
     * @param dicFile Path to the dictionary file
     * @throws IOException if the file cannot be read
     */
    public void loadDictionary(Path dicFile) throws IOException {
        // The format is decided for the whole file. If a marker appears on any line, every line is
        // read as TeX, which is why the file is read twice. The first pass also takes the charset
        // that a LibreOffice charset line names; without one, the platform charset is used.
        boolean isTexFormat = false;
        Charset charset = Charset.defaultCharset();

        // First pass to detect format
        try (BufferedReader reader = new BufferedReader(new FileReader(dicFile.toFile()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().toUpperCase().matches("UTF-8|ISO-?8859-\\d+") && Charset.isSupported(line.trim())) {
                    charset = Charset.forName(line.trim());
                }
                if (line.contains("\\patterns{") || line.contains("\\hyphenation{")) {
                    isTexFormat = true;
                    break;
                }
            }
        }

        logger.info("Detected format: {}", isTexFormat ? "TeX" : "LibreOffice");

        // Second pass to load data
        try (BufferedReader reader = new BufferedReader(new FileReader(dicFile.toFile(), charset))) {
            String line;
            boolean inPatterns = false;
            boolean inExceptions = false;

            while ((line = reader.readLine()) != null) {
                // After trimming, the TeX block markers are recognised only when they stand alone
                // on their own line.
                line = line.trim();

                // Skip empty lines and comments
                if (line.isEmpty() || line.startsWith("%") || line.startsWith("#")) {
                    continue;
                }

                if (isTexFormat) {
                    // Block flags are switched by exact marker lines. A line outside any block is
                    // dropped in TeX format.
                    if (line.equals("\\patterns{")) {
                        inPatterns = true;
                        continue;
                    }
                    if (line.equals("\\hyphenation{")) {
                        inExceptions = true;
                        continue;
                    }
                    if (line.equals("}")) {
                        inPatterns = false;
                        inExceptions = false;
                        continue;
                    }
                    if (inPatterns) {
                        processPattern(line);
                        continue;
                    }
                    if (inExceptions) {
                        processException(line);
                        continue;
                    }
                }
                else {
                    // Skip the charset line and parameters for LibreOffice format
                    if (line.toUpperCase().matches("UTF-8|ISO-?8859-\\d+") ||
                        line.toUpperCase().contains("LEFTHYPHENMIN") ||
                        line.toUpperCase().contains("RIGHTHYPHENMIN")) {
                        // Check for LEFTHYPHENMIN or RIGHTHYPHENMIN. COMPOUNDLEFTHYPHENMIN and
                        // COMPOUNDRIGHTHYPHENMIN lines are only skipped.
                        if (line.toUpperCase().startsWith("LEFTHYPHENMIN")) {
                            // Accepts both "LEFTHYPHENMIN 2" and "LEFTHYPHENMIN=2". The number is
                            // the second token. A value that is not a number keeps the previous
                            // minimum.
                            String separator = " ";
                            if (line.contains("=")) {
                                separator = "=";
                            }
                            try {
                                String[] parts = line.split(separator);
                                if (parts.length > 1) {
                                    leftHyphenMin = Integer.parseInt(parts[1].trim());
                                }
                            }
                            catch (NumberFormatException ignored) {
                                // Ignore if not a number
                            }
                        }
                        if (line.toUpperCase().startsWith("RIGHTHYPHENMIN")) {
                            String separator = " ";
                            if (line.contains("=")) {
                                separator = "=";
                            }
                            try {
                                String[] parts = line.split(separator);
                                if (parts.length > 1) {
                                    rightHyphenMin = Integer.parseInt(parts[1].trim());
                                }
                            }
                            catch (NumberFormatException ignored) {
                                // Ignore if not a number
                            }
                        }
                        continue;
                    }
                    // Process patterns and exceptions for LibreOffice format
                    if (line.matches(".*\\d.*")) { // Contains numeric weights = pattern
                        processPattern(line);
                    }
                    else {
                        if (line.contains("-")) {
                            processException(line);
                        }
                    }
                }
            }
        }
    }

    /**
     * Processes a pattern line from a dictionary file.
     * 
     * @param line The pattern line to process
     */
    private void processPattern(String line) {
        // Split pattern line on whitespace
        line = line.replaceAll("\\s+", " ").trim();
        // One line may hold several patterns separated by whitespace. Each pattern is stored on
        // its own.
        String[] patterns = line.split("\\s+");

        for (String pattern : patterns) {
            if (!pattern.isEmpty()) {
                // Remove any braces that may still be present
                pattern = pattern.replaceAll("[{}]", "");
                if (!pattern.isEmpty()) {
                    addPattern(pattern);
                }
            }
        }
    }

    /**
     * Processes an exception line from a dictionary file.
     * 
     * @param line The exception line to process
     */
    private void processException(String line) {
        // Split exceptions and add them
        line = line.replaceAll("[{}]", "").trim();
        // Each whitespace-separated token is stored as a separate exception.
        String[] exceptions = line.split("\\s+");
        for (String exception : exceptions) {
            if (!exception.isEmpty()) {
                addException(exception);
            }
        }
    }

    /**
     * Adds an exception word to the exceptions map.
     * 
     * @param exception The word with hyphens indicating hyphenation points
     */
    void addException(String exception) {
        // The key drops the hyphens and the value keeps them, both lowercased. A repeated word
        // replaces the earlier entry.
        String key = exception.replace("-", "").toLowerCase();
        String value = exception.toLowerCase();
        exceptions.put(key, value);
    }

    /**
     * Adds a pattern to the patterns map.
     * 
     * @param pattern Pattern string with numeric weights
     */
    void addPattern(String pattern) {
        // Builds two parallel sequences: the letters, and one weight per gap. For "a1b" the
        // letters are "ab" and the weights are [0,1,0]. For "1ab2" they are "ab" and [1,0,2].
        StringBuilder chars = new StringBuilder();
        List<Integer> nums = new ArrayList<>();

        // Check for problematic patterns like single letters at word boundaries
        if (pattern.matches("(^.?\\w[13579]|[13579]\\w\\.?$)")) {
            // Log warning but don't skip - some patterns are needed
            logger.warn("Pattern {} may create single-letter fragments", pattern);
        }

        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (Character.isDigit(c)) {
                nums.add(Character.getNumericValue(c));
            }
            else {
                chars.append(c);
                // A letter that directly follows a digit already has its preceding gap weight.
                // Only a letter without a digit before it adds a 0 for that gap.
                if (i == 0 || !Character.isDigit(pattern.charAt(i - 1))) {
                    nums.add(0);
                }
            }
        }

        // Ensure the array is the correct size (weights between characters)
        while (nums.size() < chars.length() + 1) {
            nums.add(0);
        }

        // Convert to int array
        int[] weights = new int[nums.size()];
        for (int i = 0; i < nums.size(); i++) {
            weights[i] = nums.get(i);
        }

        // Keys are lowercase because hyphenate matches against the lowercased word.
        String key = chars.toString().toLowerCase();

        // Merge with existing patterns taking maximum weights
        if (patterns.containsKey(key)) {
            int[] existing = patterns.get(key);
            // The same letters may appear in more than one pattern line. Merging takes the maximum
            // per gap, so the order in which lines are loaded does not change the result.
            for (int i = 0; i < Math.min(existing.length, weights.length); i++) {
                weights[i] = Math.max(existing[i], weights[i]);
            }
        }

        patterns.put(key, weights);
    }

    /**
     * Hyphenates a word using the loaded patterns and exceptions.
     * Preserves the original case of letters in the word.
     * The hyphenation algorithm follows Liang's method.
     * 
     * @param word The word to hyphenate
     * @return The hyphenated word with hyphens inserted at possible break points
     */
    public String hyphenate(String word) {
        return hyphenate(word, false);
    }

    /**
     * Hyphenates a word with optional debug output showing weight calculations.
     * 
     * @param word The word to hyphenate
     * @param debug Whether to print debug information about weight calculations
     * @return The hyphenated word with hyphens inserted at possible break points
     */
    public String hyphenate(String word, boolean debug) {
        // A null word returns null. Words shorter than the minimums come back unchanged, in their
        // original case.
        if (word == null) {
            return word;
        }

        // Words shorter than min total hyphen parts can't be hyphenated
        if (word.length() < leftHyphenMin + rightHyphenMin) {
            return word;
        }

        // Store original word for case preservation
        String originalWord = word;

        // Convert to lowercase for pattern matching
        word = word.toLowerCase();

        // Check exceptions (with original case preserved)
        String exceptionKey = word.replace("-", "");
        if (exceptions.containsKey(exceptionKey)) {
            // Get the hyphenation pattern from exceptions and apply it to original word
            String matchingException = exceptions.get(exceptionKey);
            // An exception entry replaces pattern matching completely. Its own hyphen positions
            // are returned, and the minimums are not applied.
            return applyCasing(matchingException, originalWord);
        }

        // Add special markers for word boundaries
        String paddedWord = "." + word + ".";

        // Initialize weights array (+1 for the space between each character)
        int[] weights = new int[paddedWord.length() + 1];

        if (debug) {
            System.out.println("Processing word: " + word);
            System.out.println("Padded word: " + paddedWord);
            System.out.println("Loaded patterns: " + patterns.size());
        }

        // Track applied patterns for debugging
        List<String> appliedPatterns = new ArrayList<>();

        // Apply all matching patterns
        for (Map.Entry<String, int[]> entry : patterns.entrySet()) {
            String pattern = entry.getKey();
            int[] patternWeights = entry.getValue();

            // Find all occurrences of pattern in padded word
            int pos = 0;
            while ((pos = paddedWord.indexOf(pattern, pos)) != -1) {
                appliedPatterns.add(pattern + " at position " + pos);

                // Update weights taking maximum value
                for (int i = 0; i < patternWeights.length && pos + i < weights.length; i++) {
                    int oldWeight = weights[pos + i];
                    // Overlapping patterns keep the highest weight at each gap. An odd maximum
                    // allows a break and an even one forbids it, so a higher even weight can veto
                    // a lower odd one.
                    weights[pos + i] = Math.max(weights[pos + i], patternWeights[i]);

                    if (debug && patternWeights[i] > 0) {
                        System.out.println(
                            "Pattern '" + pattern + "' at pos " + pos + " sets weight[" + (pos + i) + "] from " + oldWeight + " to " + weights[pos + i]);
                    }
                }
                // Advancing by one instead of by the pattern length also finds overlapping
                // occurrences, e.g. "aa" twice in ".aaa.".
                pos++;
            }
        }

        if (debug) {
            System.out.println("Applied patterns: " + appliedPatterns.size());
            System.out.print("Final weights: ");
            for (int i = 0; i < weights.length; i++) {
                System.out.print(weights[i] + " ");
            }
            System.out.println();

            // Print position markers
            System.out.print("Positions:     ");
            for (int i = 0; i < paddedWord.length(); i++) {
                System.out.print(paddedWord.charAt(i) + " ");
            }
            System.out.println();
        }

        // Generate hyphenated word
        StringBuilder result = new StringBuilder();
        int lastHyphenPos = -1;

        // Appends every character but the last and decides the gap after each one. The last
        // character is appended after the loop, so no break is ever placed at either end of the
        // word.
        for (int i = 1; i < word.length(); i++) {
            // Use the original word's case when building the result
            result.append(originalWord.charAt(i - 1));

            // The gap between original characters i-1 and i sits before padded character i + 1,
            // because of the leading '.'. For "abcd" and i = 2, weights[3] is the gap between 'b'
            // and 'c'.
            int weightIndex = i + 1; // +1 for padding character
            if (weightIndex < weights.length && weights[weightIndex] % 2 == 1) {
                // Odd weight means we can hyphenate
                boolean leftValid = i - lastHyphenPos - 1 >= leftHyphenMin;
                // Characters still to come after this break. With rightHyphenMin 2, a break is
                // never placed before the last character alone.
                boolean rightValid = word.length() - i >= rightHyphenMin;

                if (leftValid && rightValid) {
                    result.append('-');
                    lastHyphenPos = i - 1;

                    if (debug) {
                        System.out.println(
                            "Valid hyphen at position " + i + " (left=" + i + ", right=" + (word.length() - i) + ")");
                    }
                }
                else {
                    if (debug) {
                        System.out.println(
                            "Rejected hyphen at position " + i + " (left=" + i + ", right=" + (word.length() - i) + ")");
                    }
                }
            }
        }

        // Add the last character using original case
        result.append(originalWord.charAt(word.length() - 1));

        return result.toString();
    }

    /**
     * Applies the casing from the original word to the hyphenated version.
     * 
     * @param hyphenated The hyphenated word (lowercase)
     * @param original The original word with proper casing
     * @return The hyphenated word with proper casing applied
     */
    private String applyCasing(String hyphenated, String original) {
        // Walks the hyphenated form. It copies hyphens and gives each letter the case of the next
        // original character, skipping hyphen positions in the count.
        StringBuilder result = new StringBuilder();
        int origIndex = 0;

        // Letters beyond the original length are copied as they are, which is lowercase.
        for (int i = 0; i < hyphenated.length(); i++) {
            char c = hyphenated.charAt(i);

            // If it's a hyphen, append it as is
            if (c == '-') {
                result.append('-');
                continue;
            }

            // Otherwise apply the casing from the original word
            if (origIndex < original.length()) {
                char originalChar = original.charAt(origIndex);
                if (Character.isUpperCase(originalChar)) {
                    result.append(Character.toUpperCase(c));
                }
                else {
                    result.append(Character.toLowerCase(c));
                }
                origIndex++;
            }
            else {
                // In case the hyphenated version is longer than the original
                result.append(c);
            }
        }

        return result.toString();
    }

    /**
     * Sets the minimum number of characters before hyphenation point.
     * 
     * @param min The new minimum value
     */
    public void setLeftHyphenMin(int min) {
        // The value is not checked. hyphenate relies on both minimums being at least 1 for
        // non-empty output.
        this.leftHyphenMin = min;
    }

    /**
     * Sets the minimum number of characters after hyphenation point.
     * 
     * @param min The new minimum value
     */
    public void setRightHyphenMin(int min) {
        this.rightHyphenMin = min;
    }

    /**
     * Returns the positions where the word can be hyphenated without actually hyphenating it.
     * Uses the same rules as hyphenate() but only returns the break points.
     * Positions are returned as indices in the original word where a hyphen could be inserted.
     * 
     * @param word The word to find hyphenation points in
     * @return Array of positions where hyphens could be inserted
     */
    public int[] getHyphenationPoints(String word) {
        // Use existing hyphenate method which includes all validation
        String hyphenated = hyphenate(word);

        // Count positions where hyphens were inserted
        List<Integer> points = new ArrayList<>();
        int originalPos = 0;

        // A point is the count of characters before a hyphen. For "hy-phen" the result is [2]. A
        // hyphen already present in the input is also reported.
        for (int i = 0; i < hyphenated.length(); i++) {
            if (hyphenated.charAt(i) == '-') {
                points.add(originalPos);
            }
            else {
                originalPos++;
            }
        }

        // Convert list to array
        return points.stream().mapToInt(i -> i).toArray();
    }

    /**
     * Analyzes a single word and prints detailed information about hyphenation
     * possibilities.
     * This helps debug why certain words do or don't get hyphenated.
     * 
     * @param word The word to analyze
     */
    public void analyzeWord(String word) {
        System.out.println("\n=== ANALYZING WORD: " + word + " ===");

        // Uses a fixed 4 rather than the current minimums, so its output can disagree with
        // hyphenate when the minimums differ from 2.
        if (word == null || word.length() < 4) {
            System.out.println("Word is too short for hyphenation (minimum 4 characters)");
            return;
        }

        String lowerWord = word.toLowerCase();
        String paddedWord = "." + lowerWord + ".";

        System.out.println("Padded word: " + paddedWord);
        System.out.println("Total loaded patterns: " + patterns.size());
        System.out.println("Total loaded exceptions: " + exceptions.size());
        System.out.println("Left hyphen min: " + leftHyphenMin + ", Right hyphen min: " + rightHyphenMin);

        // Check exceptions first
        String exceptionKey = lowerWord.replace("-", "");
        String exceptionResult = exceptions.get(exceptionKey);
        if (exceptionResult != null) {
            System.out.println("FOUND IN EXCEPTIONS!");
            return;
        }

        // Find all matching patterns
        List<String> matchingPatterns = new ArrayList<>();
        for (String pattern : patterns.keySet()) {
            if (paddedWord.contains(pattern)) {
                matchingPatterns.add(pattern);
                // indexOf reports only the first occurrence, although hyphenate applies every
                // occurrence.
                System.out.println("MATCH: Pattern '" + pattern + "' found in word at position " + paddedWord.indexOf(pattern) + " -> " + Arrays.toString(patterns.get(pattern)));
            }
        }

        if (matchingPatterns.isEmpty()) {
            System.out.println("NO MATCHING PATTERNS FOUND!");
            System.out.println("The word cannot be hyphenated because no loaded patterns match any part of it.");
            System.out.println("You may need to:");
            System.out.println("1. Verify the .dic file loaded correctly (check getStatistics())");
            System.out.println("2. Add specific patterns for compound words like 'bratwurst'");
            System.out.println("3. Check if the word should be in the exceptions list");

            // Suggest possible patterns for this specific word
            System.out.println("\nSuggested patterns for '" + word + "':");
            if (word.toLowerCase().equals("bratwurst")) {
                System.out.println("- 'brat3w' (to hyphenate between 'brat' and 'wurst')");
                System.out.println("- 'at3wu' (alternative hyphenation point)");
                System.out.println("- '3tw' (to allow hyphenation before 'tw')");
            }

            // Show what substrings could be used to create patterns
            System.out.println("\nSubstrings in padded word '" + paddedWord + "':");
            for (int i = 0; i < paddedWord.length(); i++) {
                for (int j = i + 1; j <= paddedWord.length() && j <= i + 6; j++) { // max 6 chars
                    String substr = paddedWord.substring(i, j);
                    if (substr.length() >= 2) {
                        System.out.print("'" + substr + "' ");
                    }
                }
            }
            System.out.println();
        }
        else {
            System.out.println("Found " + matchingPatterns.size() + " matching patterns");

            // Run hyphenation with debug to see weight calculations
            System.out.println("Now running full hyphenation algorithm...");
            // Called for its debug output. The returned string is discarded.
            hyphenate(word, true);
        }
    }

    /**
     * Shows statistics about loaded patterns and exceptions.
     * Useful for verifying that the dictionary loaded correctly.
     */
    public void getStatistics() {
        System.out.println("\n=== HYPHENATION STATISTICS ===");
        System.out.println("Total patterns loaded: " + patterns.size());
        System.out.println("Total exceptions loaded: " + exceptions.size());
        System.out.println("Left hyphen minimum: " + leftHyphenMin);
        System.out.println("Right hyphen minimum: " + rightHyphenMin);
        if (patterns.size() > 0) {
            System.out.println("\nSample patterns:");
            int count = 0;
            // HashMap order is unspecified, so the sample shows any 10 patterns, not the first
            // ones loaded.
            for (Map.Entry<String, int[]> entry : patterns.entrySet()) {
                if (count < 10) {
                    System.out.println("- " + entry.getKey() + " -> " + Arrays.toString(entry.getValue()));
                    count++;
                }
                else {
                    break;
                }
            }
            if (patterns.size() > 10) {
                System.out.println("... and " + (patterns.size() - 10) + " more patterns");
            }
        }
    }
}
