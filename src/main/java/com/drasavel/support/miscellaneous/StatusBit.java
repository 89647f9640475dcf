/*
 * Maps one bit position to the texts shown when that bit is set or clear.
 */
package com.drasavel.support.miscellaneous;

public class StatusBit {
    public int index;
    public String on;
    public String off;

    public StatusBit(int index, String on, String off) {
        this.index = index;
        this.on = on;
        this.off = off;
    }
}
