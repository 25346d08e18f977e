package de.aldatix.hyphenation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LiangHyphenatorTest {

    @TempDir
    Path dir;

    /**
     * Writes the lines to a dictionary file and loads it into a new hyphenator.
     */
    private LiangHyphenator load(String... lines) throws IOException {
        // Lines are joined by newlines with no trailing newline, and each test gets its own
        // temporary folder.
        Path file = Files.write(dir.resolve("hyph_test.dic"), String.join("\n", lines).getBytes());
        LiangHyphenator hyphenator = new LiangHyphenator();
        hyphenator.loadDictionary(file);
        return hyphenator;
    }

    @Test
    void loadsLibreOfficeDictionaryWithItsMinimums() throws IOException {
        // Both the space form and the equals form of a minimum setting are read.
        LiangHyphenator hyphenator = load("UTF-8", "LEFTHYPHENMIN 2", "RIGHTHYPHENMIN=3", "COMPOUNDRIGHTHYPHENMIN 1", "1na", "ta-ble");

        // 1na also allows ba-na-na, but the last fragment is shorter than RIGHTHYPHENMIN=3, which
        // COMPOUNDRIGHTHYPHENMIN does not change
        assertEquals("ba-nana", hyphenator.hyphenate("banana"));
        assertEquals("ta-ble", hyphenator.hyphenate("table"));

        // The charset line is obeyed: in ISO-8859-1 the a-umlaut is the one byte 0xE4, which
        // neither UTF-8 nor ASCII reads as that letter
        Path latin1 = Files.write(dir.resolve("hyph_latin1.dic"), "ISO8859-1\n\u00e41b\n".getBytes(StandardCharsets.ISO_8859_1));
        hyphenator = new LiangHyphenator();
        hyphenator.loadDictionary(latin1);
        assertEquals("b\u00e4-bi", hyphenator.hyphenate("b\u00e4bi"));
    }

    @Test
    void loadsPatternsThatContainCharsetLetters() throws IOException {
        // The pattern starts with the letters of the charset name, yet it must still be loaded as
        // a pattern.
        assertEquals("iso-mer", load("ISO8859-1", "iso5mer").hyphenate("isomer"));
    }

    @Test
    void loadsTexPatternFile() throws IOException {
        // Lines starting with % are skipped; read as a pattern, the commented 2bl would forbid
        // Ta-ble.
        LiangHyphenator hyphenator = load(
            "% test patterns",
            "\\patterns{",
            "1na",
            "% 2bl would forbid Ta-ble",
            "1bl",
            "}",
            "\\hyphenation{",
            "ba-nana",
            "}");

        // Capitalised words match the lowercase patterns, and the output keeps the original case.
        assertEquals("Ta-ble", hyphenator.hyphenate("Table"));
        // The patterns alone give ba-na-na
        assertEquals("Ba-nana", hyphenator.hyphenate("Banana"));
    }

    @Test
    void hyphenateFollowsLiangsRules() throws IOException {
        LiangHyphenator hyphenator = load(
            "a1b",          // too close to the start
            "b1c", "2c",    // the even weight vetoes the lower odd one
            "c3d", "2d",    // the higher odd weight wins
            "e2f", "e1f",   // same letters, merged by maximum
            "f1g",
            "g1h",          // too close to the end
            "ab-c");

        // Breaks are allowed only at odd maximum weights. After a the break leaves one letter,
        // below the left minimum of 2. After b, weight 2 vetoes 1. After c, weight 3 beats 2.
        // Between e and f the maximum is 2. After g only h would remain, below the right minimum
        // of 2.
        assertEquals("abc-def-gh", hyphenator.hyphenate("abcdefgh"));
        assertNull(hyphenator.hyphenate(null));
        // Shorter than both minimums together: not even the exception applies
        assertEquals("abc", hyphenator.hyphenate("abc"));
    }

    @Test
    void settersChangeTheMinimums() throws IOException {
        LiangHyphenator hyphenator = load("1na");
        // The default minimums are 2 and 2, so both breaks from 1na stay.
        assertEquals("ba-na-na", hyphenator.hyphenate("banana"));

        // A right minimum of 3 drops the break before the final na.
        hyphenator.setRightHyphenMin(3);
        assertEquals("ba-nana", hyphenator.hyphenate("banana"));

        // A left minimum of 3 also drops the break after ba.
        hyphenator.setLeftHyphenMin(3);
        assertEquals("banana", hyphenator.hyphenate("banana"));
    }

    @Test
    void getHyphenationPointsReturnsBreakPositions() throws IOException {
        LiangHyphenator hyphenator = load("1na");

        // Each point is the number of letters before a break: ba|na|na gives 2 and 4.
        assertArrayEquals(new int[] {2, 4}, hyphenator.getHyphenationPoints("banana"));
        assertArrayEquals(new int[] {}, hyphenator.getHyphenationPoints("bread"));
    }

    @Test
    void diagnosticsPrintCountsExceptionsAndWeights() throws IOException {
        LiangHyphenator hyphenator = load("1na", "ta-ble");
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // System.out is captured and restored in finally, so a failing call cannot leave it
        // redirected.
        System.setOut(new PrintStream(buffer, true));
        try {
            hyphenator.getStatistics();
            hyphenator.analyzeWord("table");
            hyphenator.analyzeWord("xyzzy");
            hyphenator.analyzeWord("banana");
        }
        finally {
            System.setOut(out);
        }

        String printed = buffer.toString();
        // The 9 weights of the 6-letter word are offset by one: the 1s at index 3 and 5 are the
        // breaks at 2 and 4.
        for (String expected : new String[] {
                "Total patterns loaded: 1", "Total exceptions loaded: 1",
                "Left hyphen minimum: 2", "Right hyphen minimum: 2",
                "FOUND IN EXCEPTIONS!",
                "NO MATCHING PATTERNS FOUND!",
                "MATCH: Pattern 'na' found in word at position 3 -> [1, 0, 0]",
                "Final weights: 0 0 0 1 0 1 0 0 0",
                "Valid hyphen at position 2"}) {
            assertTrue(printed.contains(expected), expected);
        }
    }
}
