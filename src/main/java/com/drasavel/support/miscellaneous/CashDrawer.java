/*
 * Holds a drawer number and its last reported state, initially empty.
 */
package com.drasavel.support.miscellaneous;

public class CashDrawer {
    public int id;
    public String state;

    public CashDrawer(int id)
    {
        this.id = id;
        state = "";
    }

}
