/*
 * Runs AuditPrint through its main class with ProgramRun, in a fresh temporary working directory
 * per test, and checks its stdout, stderr and exit status. Each test builds audit records with the
 * generated builders and writes them to records.bin. It then runs the program on that file or on
 * stdin and compares the output with the expected converted text.
 */
package org.galtanix.audit.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.galtanix.ProgramRun;
import org.galtanix.audit.proto.OFAuditPB.OFAuditRecordPB;
import org.galtanix.audit.proto.OFAuditPB.OFErrorPB;
import org.galtanix.audit.proto.OFAuditPB.OFFlowModPB;
import org.galtanix.audit.proto.OFAuditPB.OFMatchPB;
import org.galtanix.audit.proto.OFAuditPB.OFPhysicalPortPB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * AuditPrint runs through its main class on audit files written here with the generated builders,
 * rewritten by the shipped AuditLog_sed.json unless the working directory holds one.
 */
public class AuditPrintCLITest {
    /**
     * in_port -8 and out_port -5, read as unsigned 16 bits, are 0xfff8 and 0xfffb, OFPP_IN_PORT
     * and OFPP_FLOOD. dl_vlan 0x3064 splits into priority 1 (top three bits), bit 12 set and VLAN
     * id 0x064 = 100, giving 1.1.100.
     */
    static final OFAuditRecordPB FLOW_MOD = OFAuditRecordPB.newBuilder().setDatapathId(0x0102030405060708L)
            .setFlowMod(OFFlowModPB.newBuilder().setCommand(3).setTableId(255).setOutPort(-5)
                    .setMatch(OFMatchPB.newBuilder().setInPort(-8).setDlVlan(0x3064).setDlType(0x0800)
                            .setNwTos(0xb8).setNwProto(6)))
            .build();
    static final String FLOW_MOD_TEXT = "datapath_id: 01:02:03:04:05:06:07:08\nflow_mod {\n  match {\n"
            + "    in_port: OFPP_IN_PORT\n    dl_vlan: 1.1.100\n    dl_type: IPV4\n    nw_tos: EF\n    nw_proto: TCP\n  }\n"
            + "  command: OFPFC_DELETE\n  table_id: all\n  out_port: OFPP_FLOOD\n}\n";
    /**
     * port_no -2 is 0xfffe, OFPP_LOCAL. curr 0x2a0 sets bits 5, 7 and 9, the OFPortFeatures
     * ordinals of 1GB_FD, COPPER and AUTONEG. Error type 3 and code 4 are ordinals in OFError.
     */
    static final OFAuditRecordPB PORT_ERROR = OFAuditRecordPB.newBuilder().setDatapathId(1)
            .setPort(OFPhysicalPortPB.newBuilder().setPortNo(-2).setCurr(0x2a0).setAdvertised(0))
            .setError(OFErrorPB.newBuilder().setType(3).setCode(4))
            .build();
    static final String PORT_ERROR_TEXT = "datapath_id: 00:00:00:00:00:00:00:01\nport {\n  port_no: OFPP_LOCAL\n"
            + "  curr: [OFPPF_1GB_FD, OFPPF_COPPER, OFPPF_AUTONEG]\n  advertised: <none>\n}\n"
            + "error {\n  type: OFPET_FLOW_MOD_FAILED\n  code: OFPFMFC_BAD_COMMAND\n}\n";

    /**
     * JUnit gives each test its own directory, so an AuditLog_sed.json that one test writes is
     * never seen by another.
     */
    @TempDir
    Path dir;

    /**
     * Records go length-delimited into records.bin, and the same bytes are returned so a test can
     * feed them on stdin instead.
     */
    byte[] write(OFAuditRecordPB... records) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (OFAuditRecordPB record : records)
            record.writeDelimitedTo(bytes);
        Files.write(dir.resolve("records.bin"), bytes.toByteArray());
        return bytes.toByteArray();
    }

    /**
     * The working directory is the temporary one, so the relative records.bin and any
     * AuditLog_sed.json written there are found.
     */
    ProgramRun run(byte[] stdin, String... args) throws Exception {
        return new ProgramRun(dir, stdin, "AuditPrint", args);
    }

    @Test
    void recordsOfAFilePrintConvertedBetweenPrefixAndSuffix() throws Exception {
        write(FLOW_MOD, PORT_ERROR);
        // -p is the short form of -prefix. With a prefix and suffix given, the expected output has
        // no blank line between records.
        ProgramRun run = run(new byte[0], "-p", "BEGIN", "-suffix", "END", "records.bin");
        assertEquals("BEGIN\n" + FLOW_MOD_TEXT + "END\nBEGIN\n" + PORT_ERROR_TEXT + "END\n", run.out);
        assertEquals(0, run.status);
    }

    @Test
    void dashReadsStdinAndABlankLineFollowsEachRecord() throws Exception {
        byte[] records = write(FLOW_MOD, PORT_ERROR);
        assertEquals(FLOW_MOD_TEXT + "\n" + PORT_ERROR_TEXT + "\n", run(records, "-").out);
    }

    /**
     * Out of range values print raw, and a VLAN id with no VLAN prints <none>, as does a zero
     * match field; a port with no name prints as its unsigned 16-bit number.
     */
    @Test
    void convertersKeepOrMarkValuesTheyCannotName() throws Exception {
        // out_port -300 reads as 65536 - 300 = 65236, no reserved OFPort value, and code 9 lies
        // past the six flow-mod failure codes.
        write(OFAuditRecordPB.newBuilder()
                .setFlowMod(OFFlowModPB.newBuilder().setCommand(5).setOutPort(-300)
                        .setMatch(OFMatchPB.newBuilder().setDlVlan(0xFFFF).setDlType(0)))
                .setError(OFErrorPB.newBuilder().setType(3).setCode(9))
                .build());
        assertEquals("flow_mod {\n  match {\n    dl_vlan: <none>\n    dl_type: <none>\n  }\n"
                + "  command: 5\n  out_port: 65236\n}\nerror {\n  type: OFPET_FLOW_MOD_FAILED\n  code: 9\n}\n\n",
                run(new byte[0], "records.bin").out);
    }

    @Test
    void helpListsTheOptions() throws Exception {
        assertEquals("-prefix <arg>         optional prefix string\n -p <arg>\n"
                + "-suffix <arg>         optional suffix string\n -s <arg>\n"
                + "-help                 prints this message\n -?\n"
                + "<binary file name>    binary audit file to print\n", run(new byte[0], "-?").out);
    }

    @Test
    void anOptionWithNoValueExitsMinus1() throws Exception {
        ProgramRun run = run(new byte[0], "-s");
        assertEquals("Error: -suffix missing argument\n", run.err);
        // The exit status -1 reaches the parent as its low eight bits, 255.
        assertEquals(255, run.status);
    }

    @Test
    void anAuditLogSedJsonInTheWorkingDirectoryTakesThePlaceOfTheShippedOne() throws Exception {
        write(PORT_ERROR);
        Files.writeString(dir.resolve("AuditLog_sed.json"),
                "{\"^(datapath_id: )(\\\\d+)$\": \"$1${AltDatapathID:2}\"}");
        // Only the datapath line is rewritten, so port_no, curr (0x2a0 = 672) and the error fields
        // stay raw.
        assertEquals("datapath_id: 00:00:00:00:00:00:00:01 (1)\nport {\n  port_no: -2\n  curr: 672\n"
                + "  advertised: 0\n}\nerror {\n  type: 3\n  code: 4\n}\n\n", run(new byte[0], "records.bin").out);
        // The pattern has two groups, so $3 in the replacement names none and the run reports a
        // match failure.
        Files.writeString(dir.resolve("AuditLog_sed.json"), "{\"^(\\\\s*type: )(\\\\d+)$\": \"$3\"}");
        ProgramRun badGroup = run(new byte[0], "records.bin");
        assertTrue(badGroup.err.startsWith("Error: Failed to match: "), badGroup.err);
    }
}
