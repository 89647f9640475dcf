/*
 * Describes one sensor bit in a printer status byte: the request commands in two forms, the bit to
 * test, the texts for its two states, and the last decoded state and voltages.
 */
package com.drasavel.support.miscellaneous;

import com.drasavel.support.common.CommonFunction;

public class Sensor {
    public String label;
    // Can request to printer
    public byte[] command;
    public byte[] command_PrinterClass;

    // Request recent voltage of ON-state
    public byte[] getRecentOnCommand;
    public byte[] getRecentOnCommand_PrinterClass;

    // Request recent voltage of OFF-state
    public byte[] getRecentOffCommand;
    public byte[] getRecentOffCommand_PrinterClass;

    public int bitIndex;
    public boolean isSupportRecentOnOffValue;
    public String recentOnValue;
    public String recentOffValue;
    public String on;
    public String off;
    public String currentState;

    public Sensor(String label, String command, String command_PrinterClass, int bitIndex, String on, String off) {
        this.label = label;
        this.command = CommonFunction.hexStringToByteArray(command);
        this.command_PrinterClass = CommonFunction.hexStringToByteArray(command_PrinterClass);
        this.bitIndex = bitIndex;
        this.on = on;
        this.off = off;
        this.currentState = "";
    }

    /**
     * Tests the bit at bitIndex, e.g. bitIndex 3 masks with 8, then stores and returns on or off.
     * For bitIndex 7 the cast of 128 to byte gives -128, which still selects the top bit because
     * both sides widen to int with sign.
     */
    public String updateState(byte status) {
        if ((status & (byte) Math.pow(2, bitIndex)) != 0) {
            this.currentState = on;
        } else {
            this.currentState = off;
        }

        return this.currentState;
    }

    public void updateRecentValue(byte onVoltage, byte offVoltage) {
        float voltageOn;
        float voltageOff;
        // Scales an unsigned reading from 0..255 onto 0..3.3 V, e.g. 128 gives 1.6565, formatted
        // as 1.66V.
        voltageOn = ((float) (0x000000FF & onVoltage)) / 255 * 3.3f;
        voltageOff = ((float) (0x000000FF & offVoltage)) / 255 * 3.3f;

        recentOnValue = String.format("%.2fV", voltageOn);
        recentOffValue = String.format("%.2fV", voltageOff);

    }
}
