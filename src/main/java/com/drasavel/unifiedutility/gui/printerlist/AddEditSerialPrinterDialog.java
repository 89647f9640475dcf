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

    private static final Integer[] BAUD_RATES = {9600, 19200, 38400, 57600, 115200};

    private final JComboBox<String> jPortComboBox;
    private final JComboBox<Integer> jBaudRateComboBox = new JComboBox<>(BAUD_RATES);
    private final JComboBox<DataBit> jDataBitComboBox = new JComboBox<>(new DataBit[]{DataBit.DATA_BIT_8_BIT, DataBit.DATA_BIT_7_BIT});
    private final JComboBox<Parity> jParityComboBox = new JComboBox<>(Parity.values());
    private final JComboBox<StopBit> jStopBitComboBox = new JComboBox<>(new StopBit[]{StopBit.STOPBIT_1, StopBit.STOPBIT_2});
    private final JComboBox<FlowControl> jFlowControlComboBox = new JComboBox<>(FlowControl.values());
    private boolean mIsOk = false;

    /**
     * In ADD mode info is null and the settings start at 19200 bps, 8 bits, no parity, 1 stop bit.
     */
    public AddEditSerialPrinterDialog(JFrame parent, boolean modal, SerialPrinterInformation info, ArrayList<String> ports, WindowMode mode) {
        super(parent, mode == WindowMode.ADD ? "Add Serial Printer" : "Edit Serial Printer", modal);
        if (info == null) {
            info = new SerialPrinterInformation();
        }
        jPortComboBox = new JComboBox<>(ports.toArray(new String[0]));
        if (ports.contains(info.comport)) {
            jPortComboBox.setSelectedItem(info.comport);
        }
        jBaudRateComboBox.setSelectedItem(info.baudrate);
        jDataBitComboBox.setSelectedItem(info.databit);
        jParityComboBox.setSelectedItem(info.parity);
        jStopBitComboBox.setSelectedItem(info.stopbit);
        jFlowControlComboBox.setSelectedItem(info.flowcontrol);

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
        return new SerialPrinterInformation((String) jPortComboBox.getSelectedItem(),
                (Integer) jBaudRateComboBox.getSelectedItem(),
                (DataBit) jDataBitComboBox.getSelectedItem(),
                (StopBit) jStopBitComboBox.getSelectedItem(),
                (Parity) jParityComboBox.getSelectedItem(),
                (FlowControl) jFlowControlComboBox.getSelectedItem());
    }
}
