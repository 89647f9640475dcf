/*
 * Shared logging constants: bit flags for the enabled levels, the level code strings, and LOG_HINT
 * values used as indexes into LOG_TOKEN for the marker placed after each event code.
 */
package com.drasavel.support.logging;

public interface IJLog {

    /**
     * Flags are OR-ed into one mask; 0x000F enables all four levels.
     */
    public static final int LOG_LVL_ERRO  = 0x0001; // Error
    public static final int LOG_LVL_WARN  = 0x0002; // Warning
    public static final int LOG_LVL_TRAC  = 0x0008; // Trace
    public static final int LOG_LVL_INFO  = 0x0004; // Information

    public static String LOG_CODE[] = {
        "C_E","G_E","WAR","TRC","INF","DBG", "VBS",
    };
    
    public enum LOG_HINT {
        FUNC_START(0),
        FUNC_END(1),
        MSG_ERROR(2),
        MSG_WARN(3),
        MSG_INFO(4),
        MSG_TRACE(5),
        
        FUNC_EX_START(6),
        FUNC_EX_END(7);
        
        private int VALUE;
        
        private LOG_HINT(int idx){
            this.VALUE = idx;
        }
        public int getValue(){
            return this.VALUE;
        }
    }
    
    public static String LOG_TOKEN[] = {
        "->", "<-", "XX", "xx", "  ", "  ", ">>","<<",
    };
}
