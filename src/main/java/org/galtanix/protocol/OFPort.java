package org.galtanix.protocol;

/**
 * The reserved OpenFlow 1.0 port numbers; getValue gives the 16-bit wire value.
 */
public enum OFPort {
    OFPP_MAX(0xff00),
    OFPP_IN_PORT(0xfff8),
    OFPP_TABLE(0xfff9),
    OFPP_NORMAL(0xfffa),
    OFPP_FLOOD(0xfffb),
    OFPP_ALL(0xfffc),
    OFPP_CONTROLLER(0xfffd),
    OFPP_LOCAL(0xfffe),
    OFPP_NONE(0xffff);

    private final short value;

    OFPort(int value) {
        this.value = (short) value;
    }

    public short getValue() {
        return value;
    }
}
