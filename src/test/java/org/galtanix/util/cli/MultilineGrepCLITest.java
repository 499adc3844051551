package org.galtanix.util.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.galtanix.ProgramRun;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * MultilineGrep and MultilineSed run through their main classes, on files written here.
 */
public class MultilineGrepCLITest {
    static final String TEXT = "alpha\nbegin 1\nend 1\nbeta\n";

    @TempDir
    Path dir;

    @BeforeEach
    void writeFiles() throws Exception {
        Files.writeString(dir.resolve("text.txt"), TEXT);
        Files.writeString(dir.resolve("grep.json"), "{\"^begin \\\\d\\\\nend\": null}");
    }

    ProgramRun run(String mainClass, String stdin, String... args) throws Exception {
        return new ProgramRun(dir, stdin.getBytes(), mainClass, args);
    }

    @Test
    void grepPrintsTheLinesOfATwoLineMatchFromAFileAndFromStdin() throws Exception {
        ProgramRun fromFile = run("MultilineGrep", "", "-f", "grep.json", "text.txt");
        assertEquals("begin 1\nend 1\n", fromFile.out);
        assertEquals(0, fromFile.status);
        assertEquals("begin 1\nend 1\n", run("MultilineGrep", TEXT, "-f", "grep.json").out);
    }

    @Test
    void grepInversePrintsTheLinesNoPatternTakes() throws Exception {
        assertEquals("alpha\nbeta\n", run("MultilineGrep", "", "-v", "-f", "grep.json", "text.txt").out);
    }

    /**
     * The first key in file order wins a line that a later key matches too; a replacement keeps
     * the rest of its group's lines, and a match that ends with a line's \n ends on that line.
     */
    @Test
    void sedRewritesMatchesAndDeletesNullValuedOnes() throws Exception {
        Files.writeString(dir.resolve("sed.json"), "{\"^drop me\\\\n\": null, \"(\\\\w+)=(\\\\w+)\": \"$2=$1\","
                + " \"^x(\\\\d)\\\\ny\": \"X$1Y\", \"a=b\": \"later key\"}");
        ProgramRun sed = run("MultilineSed", "keep\na=b tail\ndrop me\nx1\ny2 rest\n", "-f", "sed.json");
        assertEquals("keep\nb=a tail\nX1Y2 rest\n", sed.out);
        assertEquals(0, sed.status);
    }

    /**
     * As in Matcher: a named group, an escaped $, and a group number that takes a further digit
     * only while it names a group.
     */
    @Test
    void replacementsExpandReferencesAsMatcherDoes() throws Exception {
        Files.writeString(dir.resolve("sed.json"), "{\"(?<key>\\\\w+):(\\\\d)\": \"${key}\\\\$$20\"}");
        assertEquals("k$70\n", run("MultilineSed", "k:7\n", "-f", "sed.json").out);
    }

    @Test
    void errorsPrintTheirMessageAndExit1() throws Exception {
        Files.writeString(dir.resolve("bad.json"), "{\"unclosed\": ");
        ProgramRun noFilter = run("MultilineGrep", "", "text.txt");
        assertTrue(noFilter.err.startsWith("Error: missing grep filter file\n"), noFilter.err);
        assertEquals(1, noFilter.status);
        ProgramRun noInput = run("MultilineSed", "", "-f", "grep.json", "missing.txt");
        assertEquals("Error: could not find/open input file 'missing.txt'\n", noInput.err);
        assertEquals(1, noInput.status);
        ProgramRun badJson = run("MultilineGrep", "", "-f", "bad.json", "text.txt");
        assertTrue(badJson.err.startsWith("Error: Failed to parse bad.json: "), badJson.err);
        assertEquals(1, badJson.status);
        Files.writeString(dir.resolve("sed.json"), "{\"^b(\\\\w+)$\": \"$2\"}");
        ProgramRun badGroup = run("MultilineSed", "", "-f", "sed.json", "text.txt");
        assertEquals("alpha\nbegin 1\nend 1\n", badGroup.out);
        assertTrue(badGroup.err.startsWith("Error: Failed to match: "), badGroup.err);
        assertEquals(1, badGroup.status);
    }
}
