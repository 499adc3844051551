package org.galtanix;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a program's main class in a JVM of its own, the way its start command does, in a working
 * directory of the test's, and keeps its exit status and what it printed.
 */
public class ProgramRun {
    public final int status;
    public final String out;
    public final String err;

    public ProgramRun(Path dir, byte[] stdin, String mainClass, String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), mainClass));
        command.addAll(Arrays.asList(args));
        File in = Files.write(dir.resolve("stdin.run"), stdin).toFile();
        File outFile = dir.resolve("stdout.run").toFile();
        File errFile = dir.resolve("stderr.run").toFile();
        status = new ProcessBuilder(command).directory(dir.toFile())
                .redirectInput(in).redirectOutput(outFile).redirectError(errFile).start().waitFor();
        out = Files.readString(outFile.toPath(), StandardCharsets.UTF_8);
        err = Files.readString(errFile.toPath(), StandardCharsets.UTF_8);
    }
}
