package com.drasavel.support.smartmaintenance.errorhistory;

import java.util.List;

/**
 * the class for error category
 *
 */
public class ErrorCategory {
    /**
     * Plain data holder; name and members are not set here and may be null.
     */
    public String name;
    public List<String> members;
}
