package com.drasavel.unifiedutility.gui.printerlist;

import cmn.comm.intf.CmnInterfaceJni;

import com.drasavel.printerinformation.EthernetPrinter.EthernetPrinterInformation;
import com.drasavel.unifiedutility.gui.component.JTECIpAddressTextBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog to add an Ethernet printer or to change its address and ports
 */
public class AddEditEthernetPrinterDialog extends JDialog {

    private final JTECIpAddressTextBox jIpAddressTextBox;
    private final JTextField jTcpPortTextField;
    private final JTextField jUdpPortTextField;
    private final ArrayList<String> mUsedIps;
    /**
     * Replaced only by a valid OK; until then it is the given information or the placeholder, and
     * that is what getUpdatedEthernetPrinterInfo returns after Cancel.
     */
    private EthernetPrinterInformation mPrinterInfo;
    private boolean mIsOk = false;

    /**
     * usedIps holds the upper-cased addresses of the other Ethernet printers; they are refused.
     * In ADD mode info is null and the ports start at 9100 (TCP) and 3000 (UDP).
     */
    public AddEditEthernetPrinterDialog(JFrame parent, boolean modal, CmnInterfaceJni tecIf, EthernetPrinterInformation info, ArrayList<String> usedIps, WindowMode mode) {
        super(parent, mode == WindowMode.ADD ? "Add Ethernet Printer" : "Edit Ethernet Printer", modal);
        mUsedIps = usedIps;
        mPrinterInfo = (info == null) ? new EthernetPrinterInformation("0.0.0.0", 9100, 3000) : info;
        jIpAddressTextBox = new JTECIpAddressTextBox(mPrinterInfo.ipAddress);
        jIpAddressTextBox.setPreferredSize(new Dimension(250, 30));
        jTcpPortTextField = new JTextField(String.valueOf(mPrinterInfo.tcpPort));
        jUdpPortTextField = new JTextField(String.valueOf(mPrinterInfo.udpPort));

        JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        fields.add(new JLabel("IP Address"));
        fields.add(jIpAddressTextBox);
        fields.add(new JLabel("TCP Port"));
        fields.add(jTcpPortTextField);
        fields.add(new JLabel("UDP Port"));
        fields.add(jUdpPortTextField);

        JButton jOkButton = new JButton("OK");
        jOkButton.addActionListener(e -> okPressed());
        JButton jCancelButton = new JButton("Cancel");
        jCancelButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(jOkButton);
        buttons.add(jCancelButton);

        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter in any field presses OK, so it runs the same checks.
        getRootPane().setDefaultButton(jOkButton);
        pack();
    }

    private void okPressed() {
        String ip = jIpAddressTextBox.getIpAddressString();
        int tcpPort;
        int udpPort;
        // If either field fails to parse, both ports become 0 and the range check below reports
        // it; e.g. a TCP text of "91a0" gives the error even though the UDP port is valid.
        try {
            tcpPort = Integer.parseInt(jTcpPortTextField.getText().trim());
            udpPort = Integer.parseInt(jUdpPortTextField.getText().trim());
        } catch (NumberFormatException ex) {
            tcpPort = 0;
            udpPort = 0;
        }
        // Ports are checked first, so with a bad port and no address only the port message shows;
        // each failed check returns without dispose, so the dialog stays open for a correction.
        if (tcpPort < 1 || tcpPort > 65535 || udpPort < 1 || udpPort > 65535) {
            JOptionPane.showMessageDialog(this, "The ports must be numbers from 1 to 65535", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (ip.equals("0.0.0.0")) {
            JOptionPane.showMessageDialog(this, "Enter the IP address of the printer", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (mUsedIps.contains(ip.toUpperCase())) {
            JOptionPane.showMessageDialog(this, "A printer with this IP address is already in the list", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Builds a new object instead of changing the given one and keeps its username and
        // password; in ADD mode these come from the placeholder.
        mPrinterInfo = new EthernetPrinterInformation(ip, mPrinterInfo.username, mPrinterInfo.password, tcpPort, udpPort);
        mIsOk = true;
        dispose();
    }

    /**
     * Shows the dialog and returns true when OK was pressed with a valid entry.
     */
    public boolean showDialog() {
        // For a modal dialog this blocks until okPressed or Cancel disposes it, so mIsOk has its
        // final value here.
        setVisible(true);
        return mIsOk;
    }

    public EthernetPrinterInformation getUpdatedEthernetPrinterInfo() {
        return mPrinterInfo;
    }
}
