/*
 * Prints binary audit records as readable text. Each record is read as a length-delimited protobuf
 * message from a file or standard input and rendered with toString. The rendered text is split
 * into lines, and a MultilineGrep engine pulls those lines through getLine. The engine's match and
 * mismatch lists are written to standard output. The engine is configured from the
 * AuditLog_sed.json resource, and CustomConverter turns raw numbers in fields into names, such as
 * datapath IDs, VLAN tags, ports and error types and codes. All work happens inside the
 * constructor, which sets the static Singleton that the option actions and converters write into,
 * so the ErrorType converter can hand its code table to the next ErrorCode conversion.
 */
package org.galtanix.audit.cli;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.floodlightcontroller.util.EnumBitmaps;

import org.galtanix.audit.proto.OFAuditPB.OFAuditRecordPB;
import org.galtanix.protocol.OFError.OFBadActionCode;
import org.galtanix.protocol.OFError.OFBadRequestCode;
import org.galtanix.protocol.OFError.OFErrorType;
import org.galtanix.protocol.OFError.OFFlowModFailedCode;
import org.galtanix.protocol.OFError.OFHelloFailedCode;
import org.galtanix.protocol.OFError.OFPortModFailedCode;
import org.galtanix.protocol.OFError.OFQueueOpFailedCode;
import org.galtanix.protocol.OFMatchField.DLType;
import org.galtanix.protocol.OFMatchField.IPProto;
import org.galtanix.protocol.OFMatchField.IPTOS;
import org.galtanix.protocol.OFPhysicalPort.OFPortFeatures;
import org.galtanix.protocol.OFPort;
import org.galtanix.util.MultilineGrep;
import org.galtanix.util.MultilineGrep.IGetLine;
import org.galtanix.util.MultilineGrep.IProcessMatch;
import org.galtanix.util.MultilineGrep.IStringConverter;
import org.galtanix.util.cli.MultilineGrepCLI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as both the line source (getLine over the current record's lines) and the sink that
 * prints what the grep engine returns for that record.
 */
public class AuditPrintCLI 
implements IGetLine, IProcessMatch
{
    protected static final Logger logger = LoggerFactory.getLogger(AuditPrintCLI.class);
    protected static final String PFIX_HELP  = "optional prefix string";
    protected static final String SFIX_HELP  = "optional suffix string";
    protected static final String HELP_HELP  = "prints this message";
    protected static final String AUDIT_HELP = "binary audit file to print";
    
    /**
     * Assigned at the start of the constructor, because the static option actions and converters
     * have no other way to reach the running instance; constructing a second instance redirects
     * all of them to it.
     */
    static AuditPrintCLI Singleton;
    /**
     * Printed on its own line before each record; null prints nothing.
     */
    protected String prefixStr;
    /**
     * Printed on its own line after each record; null prints an empty line instead.
     */
    protected String suffixStr;
    /**
     * Created only after the JSON expressions load; printAUERec relies on it.
     */
    protected MultilineGrep multilineGrep;
    /**
     * Cursor into aueLines; printAUERec resets it for each record and getLine advances it.
     */
    protected int currLine;
    protected int numLines;
    protected String[] aueLines;

    /**
     * Returning false makes runMain exit the process with status -1.
     */
    protected interface Action 
    {
        public boolean action(String arg);
    }

    /**
     * form1 is the long spelling, form2 an optional short one, and fNeedArg says whether the next
     * command-line token is consumed as the option's argument.
     */
    protected static class CLIParameters {
        public CLIParameters(
                String form1, String form2,
                String description, Action action, boolean fNeedArg) 
        {
            this.form1 = form1;
            this.form2 = form2;
            this.description = description;
            this.action = action;
            this.fNeedArg = fNeedArg;
        }
        public String form1;
        public String form2;
        public boolean fNeedArg;
        public String description;
        public Action action;
    }

    /**
     * Every constant's action works through Singleton, so Singleton must be set before runMain
     * dispatches to them.
     */
    protected enum CLIOption {
        PREFIX("-prefix", "-p", PFIX_HELP, 
                new Action() {
            public boolean action(String arg) {
                Singleton.prefixStr = arg; 
                return true;
            } 
        }
                ),
        SUFFIX("-suffix", "-s", SFIX_HELP, 
                new Action() {
            public boolean action(String arg) {
                Singleton.suffixStr = arg; 
                return true;
            } 
        }
                ),
        HELP("-help", "-?", HELP_HELP,
                new Action() {
            public boolean action(String arg) {
                Singleton.showHelp(); 
                return true;
            }
        }, false
                ),
        /**
         * The fallback for any token not found in cliMap, so a plain token is treated as a file to
         * print; form1 here is only help text, although it is also entered as a map key.
         */
        _UNKNOWN_("<binary file name>", null, AUDIT_HELP, 
                new Action() {
            public boolean action(String arg) {
                return Singleton.printFile(arg); 
            }
        }, false
                );

        /**
         * Filled in the static block below, because an enum's static fields are not yet
         * initialized while its constants are being constructed.
         */
        protected static final Map<String, CLIOption> cliMap = new HashMap<String, CLIOption>();
        /**
         * Width of the widest long form, counting " <arg>" for options that take one: "-prefix
         * <arg>" is 13 and "<binary file name>" is 18, so it ends at 18.
         */
        public static int maxForm1 = 0;
        public static final PrintStream pOut = System.out;
        public static final int nSpaces = 4;
        public static final String argStr = " <arg>";
        public CLIParameters cliParameters;
        static {
            for (CLIOption cliOption : CLIOption.values()) {
                CLIParameters cliParameters = cliOption.cliParameters;
                cliMap.put(cliParameters.form1, cliOption);
                int length = cliParameters.form1.length();
                if (cliParameters.fNeedArg)
                    length += argStr.length();
                if (length > maxForm1)
                    maxForm1 = length;
                // Both spellings map to the same constant, so "-p" and "-prefix" behave the same.
                if (cliParameters.form2 != null)
                    cliMap.put(cliParameters.form2, cliOption);
            }
        }

        CLIOption(String form1, String form2, String description, Action action, boolean fNeedArg) {
            cliParameters = new CLIParameters(form1, form2, description, action, fNeedArg);
        }

        /**
         * Options declared without the flag take an argument by default.
         */
        CLIOption(String form1, String form2, String description, Action action) {
            this(form1, form2, description, action, true);
        }

        /**
         * Never returns null; any unknown string, including a misspelt option, resolves to
         * _UNKNOWN_ and its file-printing action.
         */
        public static CLIOption cliOptionForString(String cliStr) {
            CLIOption cliOption = cliMap.get(cliStr);
            if (cliOption == null)
                cliOption = CLIOption._UNKNOWN_;
            return cliOption;
        }
        /**
         * Prints the long form and its argument marker, pads so every description starts in the
         * same column, then prints the short form, if any, on the next line indented by one space.
         */
        public static void ShowCLIParameter(CLIParameters cliParameters) 
        {
            pOut.append(cliParameters.form1);
            int length = cliParameters.form1.length();
            if (cliParameters.fNeedArg) {
                length += argStr.length();
                pOut.append(argStr);
            }
            if (cliParameters.description != null) {
                // For "-prefix <arg>", length is 13, so nPad = 18 - 13 + 4 = 9 spaces, and its
                // description starts in column 22, as every other description does.
                int nPad = maxForm1 - length + nSpaces;
                while (nPad-- > 0)
                    pOut.append(' ');
                pOut.append(cliParameters.description);
            }
            pOut.println();
            if (cliParameters.form2 != null) {
                pOut.print(" " + cliParameters.form2);                  
                if (cliParameters.fNeedArg)
                    pOut.append(argStr);
                pOut.println();
            }
        }
        /**
         * Help lists options in enum declaration order.
         */
        protected static void ShowHelp() 
        {
            for (CLIOption cliOption : CLIOption.values())
                ShowCLIParameter(cliOption.cliParameters);
        }
    }   
    /**
     * Turns a raw field value into readable text for a named type. convertString returns the input
     * unchanged when the type name is unknown, when the converter returns null, or when it throws.
     */
    protected static class CustomConverter implements IStringConverter
    {
        static final String NONE_STR = "<none>";
        /**
         * Constant order carries meaning: FlowModCommand indexes this array by the numeric
         * command, so 0 is OFPFC_ADD and 3 is OFPFC_DELETE.
         */
        protected enum OFPFC {
            OFPFC_ADD,
            OFPFC_MODIFY,
            OFPFC_MODIFY_STRICT,
            OFPFC_DELETE,
            OFPFC_DELETE_STRICT;
        }
        static final OFPFC[] ofPFCValues = OFPFC.values();
        static final OFErrorType[] ofErrorValues = OFErrorType.values();
        /**
         * Entry i holds the constants of the code enum for error type i; the ErrorType converter
         * pairs them by position with OFErrorType ordinals.
         */
        static List<Enum<?>[]> ofErrorCodes = new ArrayList<Enum<?>[]>();
        static {
            Class<?>[] ofErrorCodeClasses = {
                OFHelloFailedCode.class, OFBadRequestCode.class, 
                OFBadActionCode.class, OFFlowModFailedCode.class, 
                OFPortModFailedCode.class, OFQueueOpFailedCode.class
            };
            for (Class<?> enumClass : ofErrorCodeClasses)
            {
                try {
                    // Each error-code enum's values() is called through reflection so the six
                    // different enum types can be stored as one array type.
                    Method valuesMethod = enumClass.getMethod("values");
                    Enum<?>[] enumList = (Enum[])valuesMethod.invoke(null);
                    ofErrorCodes.add(enumList);
                } catch (Exception e) {
                    // On failure, the classes after it are skipped, so the list is shorter and
                    // ErrorType stores no code table for the missing positions.
                    break;
                }
            }
            
        }
        static Map<Integer, OFPort> ofPorts;
        static {
            // Keys are masked to 16 bits, matching the mask the OFPort converter applies to its
            // input, so a negative value and its unsigned form find the same port.
            ofPorts = new HashMap<Integer, OFPort>();
            for (OFPort ofPort : OFPort.values())
                ofPorts.put(ofPort.getValue()&0xFFFF, ofPort);                
        }
        
        /**
         * Each constant's name is the type name that the JSON expressions use; a converter returns
         * null when it cannot interpret the input, which convertString turns back into the raw
         * text.
         */
        protected enum CustomType {
            /**
             * Renders the eight bytes of a long as lowercase hex pairs, most significant first and
             * joined by colons. Bytes are taken from the low end and inserted at the front, so 1
             * becomes "00:00:00:00:00:00:00:01".
             */
            DatapathID(
                    new IConverter() 
                    {
                        public String convert(String aStr) {
                            Long aLong = parseLong(aStr);
                            if (aLong != null) {
                                StringBuffer strBuff = new StringBuffer();
                                long lVal = aLong;
                                for (int i = 0; i < 8; i++) {
                                    if (i > 0)
                                        strBuff.insert(0, ":");
                                    String tStr = Long.toString(lVal & 0xFF, 16);
                                    strBuff.insert(0, tStr);
                                    if (tStr.length() == 1)
                                        strBuff.insert(0, "0");
                                    lVal >>= 8;
                                }
                                return strBuff.toString();
                            }
                            return null;
                        }
                    }
                            ),
            /**
             * Adds the original decimal in parentheses, for example "00:00:00:00:00:00:00:01 (1)";
             * null passes through, so unparseable input falls back to the raw text.
             */
            AltDatapathID(
                    new IConverter() 
                    {
                        public String convert(String aStr) {
                            String retVal = DatapathID.convert(aStr);
                            if (retVal != null)
                                retVal += " (" + aStr + ")";
                            return retVal;
                        }
                    }
                            ),
            VLANID(
                    new IConverter() 
                    {
                        public String convert(String aStr) {
                            Integer anInteger = parseInteger(aStr);
                            if (anInteger != null) {
                                int anInt = anInteger & 0xFFFF;
                                if (anInt == 0xFFFF)
                                    return NONE_STR;
                                // top nybble holds the 3-bit PCP and the DEI bit
                                int hiNybble = anInt >> 12;                   
                                int pcp = hiNybble >> 1;
                                int dei = hiNybble & 1;
                                int vid = anInt  & 0xFFF;
                                String vidStr = null;
                                // A vid of 0xFFF prints as "0x0FFF", and a vid of 0 is left off,
                                // leaving only "pcp.dei".
                                if (vid == 0xFFF)
                                    vidStr = prefixHex(hexConvert(vid, 2));
                                else if (vid != 0)
                                    vidStr = Integer.toString(vid);
                                return Integer.toString(pcp) + "." + Integer.toString(dei) + ((vidStr != null) ?  "." + vidStr : "");
                            }
                            return null;                               
                        }
                    }
                            ),
            /**
             * Only the low byte counts, so both 255 and -1 print "all"; other values print as
             * unsigned decimals from 0 to 254.
             */
            TableID(
                    new IConverter() 
                    {
                        public String convert(String aStr) {
                            Integer anInteger = parseInteger(aStr);
                            if (anInteger != null) {
                                int anInt = anInteger & 0xFF;
                                if (anInt == 0xFF)
                                    return "all";
                                return Integer.toString(anInt);                                    
                            }
                            return null;                               
                        }
                    }
                            ),
            /**
             * Values outside 0 to 4 give null, so the raw number is shown.
             */
            FlowModCommand(
                    new IConverter()
                    {
                        public String convert(String aStr) 
                        {
                            Integer anInteger = parseInteger(aStr);
                            if (anInteger != null) {
                                int anInt = anInteger;
                                if ((anInt >= 0) && (anInt < ofPFCValues.length))
                                    return ofPFCValues[anInt].name();
                            }
                            return null;
                        }
                    }
                    )
                    ,
            PortFeatures(
                    new IConverter()
                    {
                        public String convert(String aStr) 
                        {
                            Integer anInteger = parseInteger(aStr);
                            if (anInteger != null) {
                                int anInt = anInteger & 0xFFF;
                                if (anInt != 0) {
                                    Set<OFPortFeatures> featuresSet = 
                                            EnumBitmaps.toEnumSet(OFPortFeatures.class, anInt);
                                    StringBuffer strBuff = null;
                                    for (OFPortFeatures feature : featuresSet) {
                                        if (strBuff == null) {
                                            strBuff = new StringBuffer();
                                            strBuff.append("[");
                                        } else {
                                            strBuff.append(", ");
                                        }
                                        strBuff.append(feature.toString());
                                    }
                                    strBuff.append("]");
                                    return strBuff.toString();
                                }
                                return NONE_STR;
                            }
                            return null;
                        }
                    }
                    )
                    ,
            /**
             * Besides naming the type, this stores that type's code table in
             * Singleton.lastErrorTypeValues for the next ErrorCode conversion. The error type
             * field must therefore be converted before its code for the code to get a name.
             */
            ErrorType(
                    new IConverter()
                    {
                        public String convert(String aStr) 
                        {
                            Integer anInteger = parseInteger(aStr);
                            if (anInteger != null) {
                                int anInt = anInteger;
                                if ((anInt >= 0) && (anInt < ofErrorValues.length)) {
                                    if (anInt < ofErrorCodes.size())
                                        Singleton.lastErrorTypeValues = ofErrorCodes.get(anInt);
                                    return ofErrorValues[anInt].name();
                                }
                            }
                            return null;
                        }
                    }
                            )
                            ,
            /**
             * Uses the table left by the last ErrorType conversion. For example, type 1 stores the
             * OFBadRequestCode values (when reflection loaded them all), and a following code of 2
             * prints the name of that enum's constant at position 2.
             */
            ErrorCode(
                    new IConverter()
                    {
                        public String convert(String aStr) 
                        {
                            // Without a pending table the code is shown as received.
                            if (Singleton.lastErrorTypeValues == null)
                                return aStr;
                            Enum<?>[] enumVals = Singleton.lastErrorTypeValues;
                            // Cleared before parsing, so each ErrorType conversion decodes at most
                            // one code, even when that code is not numeric.
                            Singleton.lastErrorTypeValues = null;
                            Integer anInteger = parseInteger(aStr);
                            if (anInteger != null) {
                                int anInt = anInteger;
                                if ((anInt >= 0) && (anInt < enumVals.length)) 
                                    return enumVals[anInt].name();
                                return aStr;
                            }
                            return null;
                        }
                    }
                    )
                    ,
            /**
             * Masks to 16 bits, then prints the named port if one matches or else the unsigned
             * number, so -1 and 65535 produce the same output.
             */
            OFPort(
                    new IConverter()
                    {
                        public String convert(String aStr) 
                        {
                            Integer anInteger = parseInteger(aStr);
                            if (anInteger != null) {
                                int anInt = anInteger & 0xFFFF;
                                OFPort ofPort = ofPorts.get(anInt);
                                if (ofPort != null)
                                    return ofPort.name();
                                return Integer.toString(anInt);
                            }
                            return null;
                        }
                    }
                    )
                    ,
            DL_TYPE(
                    new IConverter()
                    {
                        public String convert(String aStr) 
                        {
                            Integer anInteger = parseInteger(aStr);
                            if (anInteger != null) {
                                DLType dlType = DLType.enumFor(anInteger);
                                if (dlType != null)
                                    return dlType.name();
                                if (anInteger == 0)
                                    return NONE_STR;
                            }
                            return null;
                        }
                    }
            )
            ,
            NW_TOS(
                    new IConverter()
                    {
                        public String convert(String aStr) 
                        {
                            Integer anInteger = parseInteger(aStr);
                            if (anInteger != null) {
                                IPTOS ipTOS = IPTOS.enumFor(anInteger);
                                if (ipTOS != null)
                                    return ipTOS.name();
                                if (anInteger == 0)
                                    return NONE_STR;
                            }
                            return null;
                        }
                    }
            )
            ,
            NW_PROTO(
                    new IConverter()
                    {
                        public String convert(String aStr) 
                        {
                            Integer anInteger = parseInteger(aStr);
                            if (anInteger != null) {
                                IPProto ipProto = IPProto.enumFor(anInteger);
                                if (ipProto != null)
                                    return ipProto.name();
                                if (anInteger == 0)
                                    return NONE_STR;
                            }
                            return null;
                        }
                    }
            );
            
            protected IConverter converter;
            CustomType(IConverter converter)
            {
                this.converter = converter;
            }
            protected String convert(String aStr)
            {
                return converter.convert(aStr);
            }
            /**
             * Returns null instead of throwing; every converter treats null as "not a number".
             */
            protected static Long parseLong(String aStr)
            {
                try {
                    return Long.parseLong(aStr);
                } catch (NumberFormatException e) {}
                return null;
            }
            /**
             * Keeps only the low 32 bits of the parsed long, so 4294967297 becomes 1.
             */
            protected static Integer parseInteger(String aStr)
            {
                Long aLong = parseLong(aStr);
                if (aLong != null)
                    return aLong.intValue();
                return null;
            }
            protected static String hexConvert(String aStr, int numBytes)
            {
                Long aLong = parseLong(aStr);
                if (aLong != null)
                    return hexConvert(aLong, numBytes);
                return null;
            }
            /**
             * Writes the lowest numBytes bytes as uppercase, zero-padded hex, most significant
             * first; higher bytes are dropped. For example, 0x1A2B with 3 bytes gives "001A2B".
             */
            protected static String hexConvert(Number aNum, int numBytes)
            {
                StringBuffer strBuff = new StringBuffer();
                long lVal = aNum.longValue();
                for (int i = 0; i < numBytes; i++) {
                    String tStr = Long.toString(lVal & 0xFF, 16);
                    strBuff.insert(0, tStr.toUpperCase());
                    if (tStr.length() == 1)
                        strBuff.insert(0, "0");
                    lVal >>= 8;
                }
                return strBuff.toString();                    
            }
            protected static String prefixHex(String retStr)
            {
                // Null passes through so a failed conversion stays null.
                return (retStr != null) ? "0x" + retStr : null;
            }
        }
        
        protected interface IConverter
        {
            public String convert(String aStr);
        }

        @Override
        public String convertString(String type, String aStr) 
        {
            try {
                // valueOf throws for a name that is not a CustomType, and catching Throwable also
                // covers exceptions inside a converter, so every failure prints the raw value.
                CustomType stdType = CustomType.valueOf(type);
                String retStr = stdType.convert(aStr);
                return (retStr == null) ? aStr : retStr;
            } catch (Throwable t) {}
            return aStr;
        }

        /**
         * Registers this one instance with the engine under every CustomType name, so a single
         * convertString dispatches on the type it is given.
         */
        protected CustomConverter(MultilineGrep multilineGrep) 
        {
            for (CustomType customType : CustomType.values())
                multilineGrep.registerConverter(customType.name(), this);
        }
    }
    
    /**
     * Code table handed from the ErrorType converter to the ErrorCode converter; null when none is
     * pending.
     */
    protected Enum<?>[] lastErrorTypeValues = null;
    
    @SuppressWarnings("unchecked")
    protected AuditPrintCLI(String[] args)
    {
        // Set before runMain, because the option actions dereference Singleton.
        Singleton = this;
        Map<String, ?> jsonMap;
        String jsonSedFile = "AuditLog_sed.json";
        Class<?> thisClass = AuditPrintCLI.class;
        String canonName = thisClass.getCanonicalName();
        String simpleName = thisClass.getSimpleName();
        // For example, "org.galtanix.audit.cli.AuditPrintCLI" minus "AuditPrintCLI" leaves
        // "org.galtanix.audit.cli.", which becomes "org/galtanix/audit/cli/".
        String packagePath = canonName.substring(0, canonName.length()-simpleName.length()).replaceAll("\\.", "/");
        String pathJsonSedFile = packagePath + jsonSedFile;
        // The resource is looked up first at the class-path root, then beside this class's
        // package; the loader comes from getClass(), so a subclass's loader is used.
        InputStreamReader iStream = MultilineGrepCLI.inputStreamReaderForFile(jsonSedFile, getClass().getClassLoader());
        if (iStream == null)
            iStream = MultilineGrepCLI.inputStreamReaderForFile(pathJsonSedFile, getClass().getClassLoader());
        if (iStream != null) 
        {
            try {
                ObjectMapper objMapper = new ObjectMapper();
                JsonNode jsonNode = objMapper.readValue(iStream, JsonNode.class);
                // convertNode turns the JSON tree into plain maps; the unchecked cast is why the
                // constructor suppresses warnings.
                jsonMap = (Map<String, ?>)MultilineGrepCLI.convertNode(jsonNode);
                multilineGrep = new MultilineGrep();
                // Converters are registered before the expressions are set and before any record
                // is matched.
                new CustomConverter(multilineGrep);
                multilineGrep.setExpressions(jsonMap);
                // runMain runs inside this try, so an exception escaping any option action is also
                // reported with the parse-failure message below.
                runMain(args);
            } catch (Exception e) {
                Error("Failed to parse AuditLog_sed.json: " + e);
            } finally {
                // Runs only after runMain returns, so the JSON stream stays open while files are
                // printed.
                try { iStream.close(); } catch (Exception e2) {}
            }
        } else
            Error("Could not open AuditLog_sed.json");
    }
    
    /**
     * Always returns false so a caller can return its result directly.
     */
    protected boolean Error(String msgStr)
    {
        System.err.println("Error: " + msgStr);
        return false;
    }
    
    protected CLIParameters cliParamsFor(String arg) 
    {
        return CLIOption.cliOptionForString(arg).cliParameters;
    }

    /**
     * Handles tokens left to right; numArgs counts tokens still unread and i indexes the current
     * one. For ["-p", "BEGIN", "a.bin"], "-p" consumes "BEGIN" as the prefix, i becomes 2, and
     * "a.bin" is printed. Options therefore affect only the files that follow them.
     */
    protected void runMain(String[] args)
    {
        int numArgs = args.length;
        if (numArgs > 0)
        {
            for (int i = 0; numArgs > 0; numArgs--) {
                String arg = args[i];
                CLIParameters cliParameters = cliParamsFor(arg);
                boolean fIsBad = false;
                if (cliParameters.fNeedArg) {
                    // An option that needs an argument but is the last token is reported, and the
                    // process exits with status -1.
                    if (--numArgs > 0) {
                        arg = args[++i];
                    } else {
                        Error(cliParameters.form1 + " missing argument");
                        fIsBad = true;
                    }
                }
                // Any action returning false, such as a file that fails to print, ends the process
                // at once, and later tokens are never handled.
                if (fIsBad || !cliParameters.action.action(arg))
                    System.exit(-1);
                ++i;
            }
        } else {
            // No arguments at all prints the option help.
            showHelp();
        }
    }
    
    protected void showHelp()
    {
        CLIOption.ShowHelp();
    }
  
    /**
     * An exception from match is reported, so one bad record does not stop the records after it.
     */
    protected void printAUERec(OFAuditRecordPB aueRecPB) 
    {
        // getLine reads these three fields, so they must be reset for each record before match
        // runs.
        currLine = 0;
        // The message's text form is split into lines so the engine can match patterns spanning
        // several of them.
        aueLines = aueRecPB.toString().split("\n");
        numLines = aueLines.length;
        try {
            multilineGrep.match(this, this);
        } catch (Exception e) {
            Error("Failed to match: " + e);
        }
    }

    /**
     * "-" reads standard input. Records are read until parseDelimitedFrom returns null at end of
     * stream, and each one is printed between its prefix and suffix lines. Returns true after a
     * clean end; any exception is printed to stderr and false is returned, which makes runMain
     * exit.
     */
    protected boolean printFile(String arg) 
    {
        InputStream is = null;
        try {
            is = "-".equals(arg) ? System.in : new FileInputStream(arg);
            while (true) {
                OFAuditRecordPB aueRecPB = OFAuditRecordPB.parseDelimitedFrom(is);
                if (aueRecPB == null)
                    break;
                if (prefixStr != null)
                    System.out.println(prefixStr);
                printAUERec(aueRecPB);
                if (suffixStr != null)
                    System.out.println(suffixStr);
                else
                    System.out.println();
            }
            return true;
        } catch (Exception e) {
            System.err.println(e.toString());
        } finally {
            // Standard input is left open; only a file this method opened is closed.
            if ((is != null) && (is != System.in)) {
                try { is.close(); } catch (Exception e2) {}                    
            }
        }
        return false;
    }

    /**
     * Writes each string on its own line to standard output.
     */
    protected void processStringList(List<String> strList)
    {
        for (String str : strList) 
            System.out.println(str);
    }
    
    @Override
    public void processMatch(List<String> matchValues) {
        processStringList(matchValues);
        
    }

    /**
     * Mismatch values are printed the same way as match values.
     */
    @Override
    public void processMismatch(List<String> mismatchValues) {
        processStringList(mismatchValues);
    }

    /**
     * Returns the current record's lines one at a time, then null once they are all used.
     */
    @Override
    public String getLine() 
    {
        if (currLine < numLines) {
            return aueLines[currLine++];
        }
        return null;
    }
    
    /**
     * Constructing the object does all the work: it loads the expressions, parses the arguments
     * and prints the files.
     */
    public static void main(String[] args)
    {
        new AuditPrintCLI(args);
    }
}
