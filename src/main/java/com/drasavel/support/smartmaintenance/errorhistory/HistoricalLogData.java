package com.drasavel.support.smartmaintenance.errorhistory;

/**
 * The class for Historical Log Data.
 */
public class HistoricalLogData {
    /**
     * Plain holder of three int values; nothing here checks their ranges.
     */
    public int errorID;
    public int errorIDSize;
    public int size;
}
