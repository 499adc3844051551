package org.galtanix.protocol;

/**
 * An OpenFlow 1.0 physical port.
 */
public class OFPhysicalPort {

    /**
     * The port feature bits in bit order: the constant of ordinal i stands for bit i of a feature
     * bitmap.
     */
    public enum OFPortFeatures {
        OFPPF_10MB_HD,
        OFPPF_10MB_FD,
        OFPPF_100MB_HD,
        OFPPF_100MB_FD,
        OFPPF_1GB_HD,
        OFPPF_1GB_FD,
        OFPPF_10GB_FD,
        OFPPF_COPPER,
        OFPPF_FIBER,
        OFPPF_AUTONEG,
        OFPPF_PAUSE,
        OFPPF_PAUSE_ASYM
    }
}
