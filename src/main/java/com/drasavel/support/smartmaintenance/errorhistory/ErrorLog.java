/*
 * Holds one error log entry in public fields that callers set directly; each text field starts as
 * an empty string rather than null.
 */
package com.drasavel.support.smartmaintenance.errorhistory;

import com.drasavel.printerinformation.PrinterType;

/**
 * The class for Error log.
 */
public class ErrorLog {
    /**
     * Defaults to UNKNOWN so an entry that was never filled in still has a printer type.
     */
    public PrinterType printerType = PrinterType.UNKNOWN;
    public String errorID = "";
    public String timeAfterPowerON = "";
    public String commandNumber = "";
    public String cutCycleTime = "";
    public String tallyInformation = "";
    public String dotHeadFailure = "";
    public String errorCodeInformation = "";
    public String sensorandKeyInformation = "";
    public String analogSensorInformation = "";
    public String printerStatus = "";
    public long receiptLength = 0;

}
