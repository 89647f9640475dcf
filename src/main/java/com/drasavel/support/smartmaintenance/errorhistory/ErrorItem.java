package com.drasavel.support.smartmaintenance.errorhistory;

/**
 * Error Item which is composed of Type for parsing, Name, and Value
 */
public class ErrorItem {
    /**
     * conversionType tells how data is to be read into content.
     */
    public int conversionType;
    public String content;
    public byte[] data;
}
