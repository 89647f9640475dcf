/*
 * Pairs a display label with the bytes of its clear command, parsed from the hex string given.
 */
package com.drasavel.support.miscellaneous;

import com.drasavel.support.common.CommonFunction;

public class MaintenanceCounter {
    public String label;
    public byte[] clearCommand;

    public MaintenanceCounter(String label, String clearCommand) {
        this.label = label;
        this.clearCommand = CommonFunction.hexStringToByteArray(clearCommand);
    }
}
