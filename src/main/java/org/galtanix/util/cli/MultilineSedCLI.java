package org.galtanix.util.cli;

import java.util.List;

import org.galtanix.util.MultilineGrep;

/**
 * Prints both matched and mismatched values, so -v has no effect on output.
 */
public class MultilineSedCLI extends MultilineGrepCLI {

    protected MultilineSedCLI(String[] args) {
        super(args);
    }

    @Override
    protected void run(MultilineGrep multilineGrep) {
        // sed always needs to discard null values, regardless if inversion is requested
        multilineGrep.setDiscardNulls(true);

        super.run(multilineGrep);
    }

    // do not invert sed functionality
    @Override
    public void processMatch(List<String> matchValues) {
        _processMatchValues(matchValues);
    }
    @Override
    public void processMismatch(List<String> mismatchValues) {
        _processMatchValues(mismatchValues);
    }

    // for standalone application support
    public static void main(String[] args) {
        new MultilineSedCLI(args).run();
    }
}
