package org.galtanix.protocol;

import java.util.function.ToIntFunction;

/**
 * Named values of OpenFlow 1.0 match fields. Each enumFor gives the constant for a wire value, or
 * null when the value has no name; 0 never has one.
 */
public class OFMatchField {

    static <E> E enumFor(E[] constants, ToIntFunction<E> valueOf, int value) {
        for (E constant : constants)
            if (valueOf.applyAsInt(constant) == value)
                return constant;
        return null;
    }

    /**
     * Ethertypes of dl_type.
     */
    public enum DLType {
        IPV4(0x0800),
        ARP(0x0806),
        RARP(0x8035),
        VLAN(0x8100),
        IPV6(0x86dd),
        MPLS_UNICAST(0x8847),
        MPLS_MULTICAST(0x8848),
        LLDP(0x88cc);

        private final int value;

        DLType(int value) {
            this.value = value;
        }

        public static DLType enumFor(int value) {
            return OFMatchField.enumFor(values(), dlType -> dlType.value, value);
        }
    }

    /**
     * IP protocol numbers of nw_proto.
     */
    public enum IPProto {
        ICMP(1),
        IGMP(2),
        TCP(6),
        UDP(17),
        GRE(47),
        ICMPV6(58),
        OSPF(89),
        SCTP(132);

        private final int value;

        IPProto(int value) {
            this.value = value;
        }

        public static IPProto enumFor(int value) {
            return OFMatchField.enumFor(values(), ipProto -> ipProto.value, value);
        }
    }

    /**
     * ToS byte values of nw_tos, named after the DSCP in their upper six bits.
     */
    public enum IPTOS {
        CS1(0x20),
        AF11(0x28),
        AF12(0x30),
        AF13(0x38),
        CS2(0x40),
        AF21(0x48),
        AF22(0x50),
        AF23(0x58),
        CS3(0x60),
        AF31(0x68),
        AF32(0x70),
        AF33(0x78),
        CS4(0x80),
        AF41(0x88),
        AF42(0x90),
        AF43(0x98),
        CS5(0xa0),
        EF(0xb8),
        CS6(0xc0),
        CS7(0xe0);

        private final int value;

        IPTOS(int value) {
            this.value = value;
        }

        public static IPTOS enumFor(int value) {
            return OFMatchField.enumFor(values(), ipTOS -> ipTOS.value, value);
        }
    }
}
