package com.drasavel.support.smartmaintenance.errorhistory;

/**
 * the class for error category member
 *
 */
public class ErrorCategoryMember {
    /**
     * Plain data holder pairing a name with an int value.
     */
    public String name;
    public int value;
}
