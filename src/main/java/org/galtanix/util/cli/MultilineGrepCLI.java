/*
 * Reads text line by line, passes it to a MultilineGrep configured from a JSON filter file, and
 * prints to stdout the line groups it reports. The constructor runs init, which parses the
 * arguments in order into regexMap, fDoInverse and bReader; main then calls run. run builds the
 * MultilineGrep from regexMap and passes this object to match as both line source and result sink.
 * getLine pulls from bReader, and processMatch or processMismatch prints, depending on fDoInverse.
 * Every error prints to stderr and ends in exit with status 1.
 */
package org.galtanix.util.cli;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.galtanix.util.MultilineGrep;

public class MultilineGrepCLI implements MultilineGrep.IGetLine, MultilineGrep.IProcessMatch {

    protected enum CLIOption {
        FILTER_FILE("-f", "JSON grep filter file"),
        INVERSE("-v", "inverts check"),
        HELP("-h", "prints this description");

        /**
         * Keyed by the exact flag text, so lookup is case-sensitive and "-fx" is not an option.
         */
        private static Map<String, CLIOption> cliMap = new HashMap<String, CLIOption>();

        // populate cliMap cache with all defined cli options
        static {
            for (CLIOption cliOption : CLIOption.values()) {
                cliMap.put(cliOption.cliStr, cliOption);
            }
        }

        /**
         * Returns null for any argument that is not a flag, which init then treats as the input
         * file path.
         */
        protected static CLIOption enumFor(String keyStr) {
            return cliMap.get(keyStr);
        }

        private String cliStr;
        private String descStr;

        CLIOption(String cliStr, String descStr) {
            this.cliStr = cliStr;
            this.descStr = descStr;
        }

        protected String getCLIString() {
            return cliStr;
        }

        protected String getDescriptionString() {
            return descStr;
        }
    }

    /**
     * Built by convertNode from the filter JSON and cast to Map, so the file's top level must be a
     * JSON object.
     */
    protected Map<?, ?> regexMap;

    protected boolean fDoInverse;

    /**
     * Stays null until a non-flag argument opens a file; otherwise init sets it to stdin.
     */
    protected BufferedReader bReader;

    protected MultilineGrepCLI(String[] args) {
        init(args);
    }

    // helper method to convert output of ObjectMapper().readTree() to Map
    public static Object convertNode(final JsonNode jNode) {
        // Recurses depth-first: arrays become ArrayList, objects become LinkedHashMap in file key
        // order. For example, {"a":[1,2.5]} becomes {a=[1, 2.5]} holding an Integer and a Double.
        if (jNode == null) return null;

        switch (jNode.asToken()) {
            case START_ARRAY: {
                List<Object> list = new ArrayList<Object>();
                Iterator<JsonNode> jIter = jNode.elements();

                while (jIter.hasNext()) {
                    list.add(convertNode(jIter.next()));
                }

                return list;
            }
            case START_OBJECT: {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                Iterator<Map.Entry<String, JsonNode>> jIter = jNode.fields();

                while (jIter.hasNext()) {
                    Map.Entry<String, JsonNode> jEntry = jIter.next();
                    map.put(jEntry.getKey(), convertNode(jEntry.getValue()));
                }

                return map;
            }
            case VALUE_FALSE: {
                return Boolean.FALSE;
            }
            case VALUE_NULL: {
                return null;
            }
            case VALUE_TRUE: {
                return Boolean.TRUE;
            }
            case VALUE_NUMBER_FLOAT: {
                return jNode.asDouble();
            }
            case VALUE_NUMBER_INT: {
                // isLong holds when the node stores a long, which Jackson does for values past int
                // range: 7 yields Integer, 5000000000 yields Long.
                return jNode.isLong() ? jNode.asLong() : jNode.asInt();
            }
            case VALUE_STRING: {
                return jNode.asText();
            }
        }

        // Reached for tokens not listed above, such as embedded objects, which therefore convert
        // to null.
        return null;
    }

    protected void init(String args[]) {
        // parse the arguments
        int numArgs = args.length;
        // With no arguments at all, help is printed and the process exits with status 0, so
        // reading stdin still needs at least -f.
        if (numArgs > 0) {
            for (int i = 0; i < numArgs; ++i) {
                String arg = args[i];
                CLIOption cliOption = CLIOption.enumFor(arg);
                if (cliOption != null) {
                    switch (cliOption) {
                        case FILTER_FILE: {
                            // A second -f ends the process with status 1 before the second file is
                            // read.
                            if (regexMap != null) {
                                errorPrintln("duplicate " + cliOption.getCLIString() + " option");
                            }

                            if (i < numArgs - 1) {
                                // Pre-increment consumes the file name so the loop does not also
                                // take it as the input file.
                                arg = args[++i];

                                InputStreamReader iStream = inputStreamReaderForFile(arg);
                                if (iStream != null) {
                                    try {
                                        ObjectMapper objMapper = new ObjectMapper();
                                        JsonNode jsonNode = objMapper.readValue(iStream, JsonNode.class);

                                        // A non-object top level throws ClassCastException, which
                                        // the catch reports as a parse failure. A top-level JSON
                                        // null leaves regexMap null and fails the check after the
                                        // loop.
                                        regexMap = (Map<?, ?>) convertNode(jsonNode);
                                    } catch (Exception e) {
                                        errorPrintln("Failed to parse " + arg + ": " + e);
                                    }
                                } else {
                                    errorPrintln("could not find/open grep file file '" + arg + "'");
                                }
                            } else {
                                errorPrintln("missing " + cliOption.getCLIString() + " argument");
                            }
                            break;
                        }
                        case HELP: {
                            printHelp(0);
                            break;
                        }
                        case INVERSE: {
                            fDoInverse = true;
                            break;
                        }
                    }
                } else {
                    // Only the first non-flag argument is accepted as input; a second one prints
                    // help and exits with status 1.
                    if (bReader == null) {
                        InputStreamReader iStream = inputStreamReaderForFile(arg);
                        if (iStream != null) {
                            bReader = new BufferedReader(iStream);
                        } else {
                            errorPrintln("could not find/open input file '" + arg + "'");
                        }
                    } else {
                        errorPrintln("<text file> was already specified\n", true);
                    }
                }
            }

            // test required parameters
            if (regexMap == null) {
                // Checked only after the whole loop, so -f may come before or after the input file
                // name.
                errorPrintln("missing grep filter file\n", true);
            }

            // insure parameters have defaults settings
            if (bReader == null) {
                bReader = new BufferedReader(new InputStreamReader(System.in));
            }
        } else {
            printHelp(0);
        }
    }

    protected void run(MultilineGrep multilineGrep) {
        // An exception from matching ends the output there, with an error and exit status 1.
        try {
            // The same object serves as line supplier (getLine) and match handler
            // (processMatch/processMismatch).
            multilineGrep.match(this, this);
        } catch (Exception e) {
            errorPrintln("Failed to match: " + e);
        }
    }

    protected void run() {
        // init exits when regexMap is missing, so it is non-null here unless exit is overridden
        // not to stop.
        run(new MultilineGrep(regexMap));
    }

    /**
     * Prefers a readable file-system path and falls back to a classpath resource. It returns null
     * when neither opens, and the reader decodes with the platform default charset.
     */
    public static InputStreamReader inputStreamReaderForFile(String aStr, ClassLoader clsLoader) {
        File file = new File(aStr);
        InputStream inputStream = null;

        if (file.canRead()) {
            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
            }
        } else {
            inputStream = clsLoader.getResourceAsStream(aStr);
        }

        if (inputStream != null) {
            return new InputStreamReader(inputStream);
        }

        return null;
    }

    protected InputStreamReader inputStreamReaderForFile(String aStr) {
        // Uses the runtime class's loader, so a subclass resolves resources through its own
        // loader.
        return inputStreamReaderForFile(aStr, this.getClass().getClassLoader());
    }

    protected void println(Object anObj) {
        System.out.println(anObj);
        // Flushes after every line so output appears as each match is found.
        System.out.flush();
    }

    protected void printErrln(Object anObj) {
        System.err.println(anObj);
    }

    /**
     * Lists options in enum declaration order, then the positional argument, then ends the process
     * with the given status.
     */
    protected void printHelp(int status) {
        for (CLIOption cliOption : CLIOption.values()) {
            printErrln(cliOption.getCLIString() + "\t\t" + cliOption.getDescriptionString());
        }
        printErrln("[<text file>]\tdefault: stdin");
        exit(status);
    }

    protected void errorPrintln(String aStr, boolean fPrintHelp) {
        printErrln("Error: " + aStr);
        if (fPrintHelp) {
            printHelp(1);
        } else {
            exit(1);
        }
    }

    protected void errorPrintln(String aStr) {
        errorPrintln(aStr, false);
    }

    /**
     * Every error and help path funnels through here.
     */
    protected void exit(int status) {
        System.exit(status);
    }

    /**
     * Prints each value on its own line, in list order.
     */
    protected void _processMatchValues(List<String> matchValues) {
        for (String matchValue : matchValues) {
            println(matchValue);
        }
    }

    // interface IProcessMatch

    @Override
    public void processMatch(List<String> matchValues) {
        // Without -v, matches print and mismatches are dropped; processMismatch does the reverse.
        if (!fDoInverse) this._processMatchValues(matchValues);
    }

    @Override
    public void processMismatch(List<String> mismatchValues) {
        if (fDoInverse) this._processMatchValues(mismatchValues);
    }

    // interface IGetLine

    @Override
    public String getLine() {
        String aString = null;
        try {
            // At end of input readLine returns null; the reader is closed and null is returned as
            // the end signal. An IOException is printed and also yields null, ending the input.
            aString = bReader.readLine();
            if (aString == null) {
                bReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return aString;
    }

    // for standalone application support
    public static void main(String[] args) {
        new MultilineGrepCLI(args).run();
    }
}
