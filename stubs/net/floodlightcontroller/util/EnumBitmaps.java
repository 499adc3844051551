/*
 * Stand-in for the controller's EnumBitmaps utility, which no reachable registry serves; it holds
 * only the member that AuditPrintCLI calls.
 */
package net.floodlightcontroller.util;

import java.util.EnumSet;

public class EnumBitmaps {

    /**
     * Returns the constants of type whose bits are set in bitmap: bit i stands for the constant of
     * ordinal i.
     */
    public static <E extends Enum<E>> EnumSet<E> toEnumSet(Class<E> type, int bitmap) {
        EnumSet<E> set = EnumSet.noneOf(type);
        for (E constant : type.getEnumConstants())
            if ((bitmap & (1 << constant.ordinal())) != 0)
                set.add(constant);
        return set;
    }
}
