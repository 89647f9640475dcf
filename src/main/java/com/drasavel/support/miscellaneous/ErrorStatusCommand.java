/*
 * Holds a status request in two byte forms, the reply length it expects and a StatusByte for each
 * decoded reply position; getStatus turns a reply into text.
 */
package com.drasavel.support.miscellaneous;

import com.drasavel.support.common.CommonFunction;

public class ErrorStatusCommand {
    public byte[] command;
    public byte[] command_PrinterClass;
    public int returnLength;
    public String currentState;
    public StatusByte[] statusBytes;

    /**
     * Concatenates, in reply order, the text of every reply byte whose position has a StatusByte.
     * A reply shorter than returnLength gives an empty string and leaves currentState unchanged.
     */
    public String getStatus(byte[] recv) {
        String resStr = "";
        if (recv.length < returnLength) {
            return "";
        }

        StatusByte b;
        for (int i = 0; i < recv.length; i++) {
            b = getStatusByteFromIndex(i);
            if (b != null) {
                resStr += b.getStatus(recv[i]);
            }
        }

        currentState = resStr;
        return resStr;
    }

    /**
     * Linear search returning the first StatusByte with this index, or null.
     */
    private StatusByte getStatusByteFromIndex(int index) {
        if (statusBytes == null) {
            return null;
        }

        for (StatusByte b : statusBytes) {
            if (b.index == index) {
                return b;

            }
        }

        return null;
    }

    public ErrorStatusCommand(String command, String command_PrinterClass, int returnLength)
    {
        this.command = CommonFunction.hexStringToByteArray(command);
        this.command_PrinterClass = CommonFunction.hexStringToByteArray(command_PrinterClass);
        this.returnLength = returnLength;
    }
}
