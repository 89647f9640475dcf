/*
 * Decodes the reply byte at position index into text using its StatusBit entries.
 */
package com.drasavel.support.miscellaneous;

public class StatusByte {
    public int index;
    public StatusBit[] statusBits;

    /**
     * Walks bits 0 to 7 and appends, one per line, the set or clear text of each bit that has an
     * entry; empty texts add nothing. E.g. 0x05 with entries for bits 0 and 1 yields bit 0's on
     * text, then bit 1's off text.
     */
    public String getStatus(byte b) {
        String str = "";
        if (statusBits == null || statusBits.length == 0) {
            return "";
        }

        StatusBit s;
        for (int i = 0; i < 8; i++) {
            s = getStatusBitFromIndex(i);
            if (s == null) {
                continue;
            }
            if ((b & (byte) Math.pow(2, i)) != 0) {
                if (s.on.length() > 0) {
                    str += s.on + "\n";
                }
            } else {
                if (s.off.length() > 0) {
                    str += s.off + "\n";
                }
            }
        }
        return str;
    }

    private StatusBit getStatusBitFromIndex(int index) {
        if (statusBits == null) {
            return null;
        }

        for (StatusBit s : statusBits) {
            if (s.index == index) {
                return s;

            }
        }
        return null;
    }

    public StatusByte(int index) {
        this.index = index;
    }

}
