/*
 * Builds six combo boxes for the serial settings and preselects the values of the given
 * information, or of a default SerialPrinterInformation in ADD mode. The data bit, parity, stop
 * bit and flow control boxes show text labels whose positions match the parallel enum arrays, so
 * getUpdatedSerialPrinterInfo turns a selected index straight into an enum. OK only records that
 * it was pressed and disposes the dialog. The caller calls showDialog and then reads the settings
 * from the boxes, which keep their selection after dispose.
 */
package com.drasavel.unifiedutility.gui.printerlist;

import com.drasavel.printerinformation.SerialPrinter.DataBit;
import com.drasavel.printerinformation.SerialPrinter.FlowControl;
import com.drasavel.printerinformation.SerialPrinter.Parity;
import com.drasavel.printerinformation.SerialPrinter.SerialPrinterInformation;
import com.drasavel.printerinformation.SerialPrinter.StopBit;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog to add a serial printer or to change the port settings of one
 */
public class AddEditSerialPrinterDialog extends JDialog {

    /**
     * These are the only rates offered; a stored rate not in this list leaves the box on its first
     * entry, 9600.
     */
    private static final Integer[] BAUD_RATES = {9600, 19200, 38400, 57600, 115200};

    private final JComboBox<String> jPortComboBox;
    private final JComboBox<Integer> jBaudRateComboBox = new JComboBox<>(BAUD_RATES);
    /**
     * Each enum array lines up index for index with the labels of its combo box below; reordering
     * one without the other would swap the settings that are saved.
     */
    private static final DataBit[] DATA_BITS = {DataBit.DATA_BIT_8_BIT, DataBit.DATA_BIT_7_BIT};
    private static final Parity[] PARITIES = {Parity.NONE, Parity.ODD, Parity.EVEN};
    private static final StopBit[] STOP_BITS = {StopBit.STOPBIT_1, StopBit.STOPBIT_2};
    private static final FlowControl[] FLOW_CONTROLS = {FlowControl.NONE, FlowControl.READYBUSY, FlowControl.XONXOFF};

    private final JComboBox<String> jDataBitComboBox = new JComboBox<>(new String[]{"8", "7"});
    private final JComboBox<String> jParityComboBox = new JComboBox<>(new String[]{"None", "Odd", "Even"});
    private final JComboBox<String> jStopBitComboBox = new JComboBox<>(new String[]{"1", "2"});
    private final JComboBox<String> jFlowControlComboBox = new JComboBox<>(new String[]{"None", "DtrDsr", "XonXoff"});
    private boolean mIsOk = false;

    /**
     * In ADD mode info is null and the settings start at 19200 bps, 8 bits, no parity, 1 stop bit.
     */
    public AddEditSerialPrinterDialog(JFrame parent, boolean modal, SerialPrinterInformation info, ArrayList<String> ports, WindowMode mode) {
        super(parent, mode == WindowMode.ADD ? "Add Serial Printer" : "Edit Serial Printer", modal);
        if (info == null) {
            info = new SerialPrinterInformation();
        }
        // The port list comes only from the caller; a stored port that is missing from it is not
        // added, so the box stays on the first listed port.
        jPortComboBox = new JComboBox<>(ports.toArray(new String[0]));
        if (ports.contains(info.comport)) {
            jPortComboBox.setSelectedItem(info.comport);
        }
        // The stored int is boxed to an Integer so that it equals a list entry; on a non-editable
        // box a rate that is not listed leaves the selection unchanged.
        jBaudRateComboBox.setSelectedItem(info.baudrate);
        // indexOf gives -1 for a value not in the array and max turns it into 0, the first label;
        // e.g. an unknown parity shows as None.
        jDataBitComboBox.setSelectedIndex(Math.max(0, Arrays.asList(DATA_BITS).indexOf(info.databit)));
        jParityComboBox.setSelectedIndex(Math.max(0, Arrays.asList(PARITIES).indexOf(info.parity)));
        jStopBitComboBox.setSelectedIndex(Math.max(0, Arrays.asList(STOP_BITS).indexOf(info.stopbit)));
        jFlowControlComboBox.setSelectedIndex(Math.max(0, Arrays.asList(FLOW_CONTROLS).indexOf(info.flowcontrol)));

        JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        fields.add(new JLabel("Port"));
        fields.add(jPortComboBox);
        fields.add(new JLabel("Baud Rate"));
        fields.add(jBaudRateComboBox);
        fields.add(new JLabel("Data Bit"));
        fields.add(jDataBitComboBox);
        fields.add(new JLabel("Parity"));
        fields.add(jParityComboBox);
        fields.add(new JLabel("Stop Bit"));
        fields.add(jStopBitComboBox);
        fields.add(new JLabel("Flow Control"));
        fields.add(jFlowControlComboBox);

        JButton jOkButton = new JButton("OK");
        // OK does no checking: it always sets the flag.
        jOkButton.addActionListener(e -> {
            mIsOk = true;
            dispose();
        });
        JButton jCancelButton = new JButton("Cancel");
        jCancelButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(jOkButton);
        buttons.add(jCancelButton);

        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(jOkButton);
        pack();
    }

    /**
     * Shows the dialog and returns true when OK was pressed.
     */
    public boolean showDialog() {
        setVisible(true);
        return mIsOk;
    }

    public SerialPrinterInformation getUpdatedSerialPrinterInfo() {
        // Maps the indexes back to enums; the constructor takes the stop bit before the parity,
        // unlike the order of the form. With an empty port list the selected port is null.
        return new SerialPrinterInformation((String) jPortComboBox.getSelectedItem(),
                (Integer) jBaudRateComboBox.getSelectedItem(),
                DATA_BITS[jDataBitComboBox.getSelectedIndex()],
                STOP_BITS[jStopBitComboBox.getSelectedIndex()],
                PARITIES[jParityComboBox.getSelectedIndex()],
                FLOW_CONTROLS[jFlowControlComboBox.getSelectedIndex()]);
    }
}
