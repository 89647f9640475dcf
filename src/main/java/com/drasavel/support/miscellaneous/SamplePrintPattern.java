package com.drasavel.support.miscellaneous;

/**
 * A class of intermediate data to forward the print command settings to the
 * print function.
 *
 */
public class SamplePrintPattern {
    /**
     * Each paper type has its own script file and default flag; lineFeed is used only when
     * isAddLineFeed is set.
     */
    public String scriptFileNameSlip;
    public boolean isSlipDefault;
    public String scriptFileName80mm;
    public boolean is80mmDefault;
    public String scriptFileName58mm;
    public boolean is58mmDefault;
    public boolean isAddLineFeed;
    public int lineFeed;
    public boolean isAddCut;
}
