package org.galtanix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Grep and sed across line boundaries. The expressions map java.util.regex patterns, tried in
 * their map order, to replacement strings or null. A match takes the lines from the one it starts
 * on to the one it ends on as one group; a string value rewrites the matched text of the group,
 * and a null value hands the group on unchanged, or drops it after setDiscardNulls(true). Lines
 * that no pattern takes are handed on as mismatches, everything in input order.
 */
public class MultilineGrep {

    public interface IGetLine {
        /**
         * Returns the next line of input, or null at its end.
         */
        public String getLine();
    }

    public interface IProcessMatch {
        public void processMatch(List<String> matchValues);

        public void processMismatch(List<String> mismatchValues);
    }

    /**
     * Converts the group text of ${type:n} in a replacement.
     */
    public interface IStringConverter {
        public String convertString(String type, String aStr);
    }

    protected List<Pattern> patterns = new ArrayList<Pattern>();
    protected List<String> replacements = new ArrayList<String>();
    protected Map<String, IStringConverter> converters = new HashMap<String, IStringConverter>();
    protected boolean fDiscardNulls;

    public MultilineGrep() {
    }

    public MultilineGrep(Map<?, ?> expressions) {
        setExpressions(expressions);
    }

    public void setExpressions(Map<?, ?> expressions) {
        patterns.clear();
        replacements.clear();
        for (Map.Entry<?, ?> entry : expressions.entrySet()) {
            patterns.add(Pattern.compile(entry.getKey().toString(), Pattern.MULTILINE));
            replacements.add((entry.getValue() == null) ? null : entry.getValue().toString());
        }
    }

    public void registerConverter(String type, IStringConverter converter) {
        converters.put(type, converter);
    }

    public void setDiscardNulls(boolean fDiscardNulls) {
        this.fDiscardNulls = fDiscardNulls;
    }

    /**
     * Reads all lines, joined with \n, then hands on each line group and each run of mismatched
     * lines in input order.
     */
    public void match(IGetLine getLine, IProcessMatch processMatch) {
        StringBuilder textBuff = new StringBuilder();
        List<Integer> lineStarts = new ArrayList<Integer>();
        for (String line = getLine.getLine(); line != null; line = getLine.getLine()) {
            if (!lineStarts.isEmpty())
                textBuff.append('\n');
            lineStarts.add(textBuff.length());
            textBuff.append(line);
        }
        String text = textBuff.toString();
        int numLines = lineStarts.size();
        // one past the end, so line i always ends at lineStarts[i + 1] - 1
        lineStarts.add(text.length() + 1);

        // each matcher holds its pattern's next match, or is null once there is none
        Matcher[] matchers = new Matcher[patterns.size()];
        for (int p = 0; p < matchers.length; p++) {
            matchers[p] = patterns.get(p).matcher(text);
            if (!matchers[p].find())
                matchers[p] = null;
        }

        List<String> mismatches = new ArrayList<String>();
        int line = 0;
        while (line < numLines) {
            int lineStart = lineStarts.get(line);
            int lineEnd = lineStarts.get(line + 1) - 1;
            int winner = -1;
            for (int p = 0; (p < matchers.length) && (winner < 0); p++) {
                // a match that starts before this line is stale: look again from here
                if ((matchers[p] != null) && (matchers[p].start() < lineStart) && !matchers[p].find(lineStart))
                    matchers[p] = null;
                if ((matchers[p] != null) && (matchers[p].start() <= lineEnd))
                    winner = p;
            }
            if (winner < 0) {
                mismatches.add(text.substring(lineStart, lineEnd));
                line++;
                continue;
            }

            Matcher matcher = matchers[winner];
            // the group ends with the line of the last matched character
            int lastPos = Math.max(matcher.start(), matcher.end() - 1);
            while (lineStarts.get(line + 1) <= lastPos)
                line++;
            int groupEnd = lineStarts.get(++line) - 1;

            if (!mismatches.isEmpty())
                processMatch.processMismatch(mismatches);
            mismatches = new ArrayList<String>();
            String replacement = replacements.get(winner);
            String group = (replacement == null) ? text.substring(lineStart, groupEnd)
                    : text.substring(lineStart, matcher.start()) + expand(matcher, replacement)
                            + text.substring(matcher.end(), groupEnd);
            if ((replacement != null) || !fDiscardNulls)
                processMatch.processMatch(Arrays.asList(group.split("\n", -1)));
        }
        if (!mismatches.isEmpty())
            processMatch.processMismatch(mismatches);
    }

    /**
     * Expands a replacement as Matcher does ($n, ${name} and \ escapes), and ${Type:n} to group n
     * passed through the converter registered under Type, or unchanged where none is.
     */
    protected String expand(Matcher matcher, String replacement) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < replacement.length(); i++) {
            char c = replacement.charAt(i);
            if (c == '\\') {
                result.append(replacement.charAt(++i));
            } else if (c != '$') {
                result.append(c);
            } else if (replacement.charAt(i + 1) == '{') {
                int close = replacement.indexOf('}', i);
                String[] reference = replacement.substring(i + 2, close).split(":", 2);
                i = close;
                if (reference.length == 1) {
                    result.append(Objects.toString(matcher.group(reference[0]), ""));
                } else {
                    String groupStr = matcher.group(Integer.parseInt(reference[1]));
                    IStringConverter converter = converters.get(reference[0]);
                    if ((converter != null) && (groupStr != null))
                        groupStr = converter.convertString(reference[0], groupStr);
                    result.append(Objects.toString(groupStr, ""));
                }
            } else {
                // further digits belong to the group number while it names a group
                int group = Character.digit(replacement.charAt(++i), 10);
                while ((i + 1 < replacement.length()) && Character.isDigit(replacement.charAt(i + 1))
                        && (group * 10 + Character.digit(replacement.charAt(i + 1), 10) <= matcher.groupCount()))
                    group = group * 10 + Character.digit(replacement.charAt(++i), 10);
                result.append(Objects.toString(matcher.group(group), ""));
            }
        }
        return result.toString();
    }
}
