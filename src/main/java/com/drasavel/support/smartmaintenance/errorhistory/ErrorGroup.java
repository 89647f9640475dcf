package com.drasavel.support.smartmaintenance.errorhistory;

import java.util.List;

/**
 * A group of Error
 */
public class ErrorGroup {
    /**
     * Plain data holder; errorItems is not set here and may be null.
     */
    public String name;
    public List<ErrorItem> errorItems;
}
