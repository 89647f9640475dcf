package com.drasavel.unifiedutility.gui.printerlist;

/**
 * Whether a printer dialog adds a new printer or edits the selected one
 */
public enum WindowMode {
    /**
     * In the dialogs shown, the mode only picks the title. ADD goes with a null info.
     */
    ADD,
    EDIT
}
