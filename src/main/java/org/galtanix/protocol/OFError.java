package org.galtanix.protocol;

/**
 * OpenFlow 1.0 error types and their codes. The constants keep the wire order, so each ordinal is
 * the value sent on the wire, and OFErrorType's order matches the order of the code enums below.
 */
public class OFError {

    public enum OFErrorType {
        OFPET_HELLO_FAILED,
        OFPET_BAD_REQUEST,
        OFPET_BAD_ACTION,
        OFPET_FLOW_MOD_FAILED,
        OFPET_PORT_MOD_FAILED,
        OFPET_QUEUE_OP_FAILED
    }

    public enum OFHelloFailedCode {
        OFPHFC_INCOMPATIBLE,
        OFPHFC_EPERM
    }

    public enum OFBadRequestCode {
        OFPBRC_BAD_VERSION,
        OFPBRC_BAD_TYPE,
        OFPBRC_BAD_STAT,
        OFPBRC_BAD_VENDOR,
        OFPBRC_BAD_SUBTYPE,
        OFPBRC_EPERM,
        OFPBRC_BAD_LEN,
        OFPBRC_BUFFER_EMPTY,
        OFPBRC_BUFFER_UNKNOWN
    }

    public enum OFBadActionCode {
        OFPBAC_BAD_TYPE,
        OFPBAC_BAD_LEN,
        OFPBAC_BAD_VENDOR,
        OFPBAC_BAD_VENDOR_TYPE,
        OFPBAC_BAD_OUT_PORT,
        OFPBAC_BAD_ARGUMENT,
        OFPBAC_EPERM,
        OFPBAC_TOO_MANY,
        OFPBAC_BAD_QUEUE
    }

    public enum OFFlowModFailedCode {
        OFPFMFC_ALL_TABLES_FULL,
        OFPFMFC_OVERLAP,
        OFPFMFC_EPERM,
        OFPFMFC_BAD_EMERG_TIMEOUT,
        OFPFMFC_BAD_COMMAND,
        OFPFMFC_UNSUPPORTED
    }

    public enum OFPortModFailedCode {
        OFPPMFC_BAD_PORT,
        OFPPMFC_BAD_HW_ADDR
    }

    public enum OFQueueOpFailedCode {
        OFPQOFC_BAD_PORT,
        OFPQOFC_BAD_QUEUE,
        OFPQOFC_EPERM
    }
}
