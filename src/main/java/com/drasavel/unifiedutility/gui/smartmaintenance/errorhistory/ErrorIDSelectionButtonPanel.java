package com.drasavel.unifiedutility.gui.smartmaintenance.errorhistory;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One entry of the error list: the error ID, the receipt length and the first lines of the error
 * text. The labels have no listeners, so clicks reach the panel, which the caller listens to.
 */
public class ErrorIDSelectionButtonPanel extends JPanel {

    /**
     * A null ID or length is shown as the text "null".
     */
    public ErrorIDSelectionButtonPanel(Integer errorID, Long receiptLength, String text) {
        super(new BorderLayout(5, 2));
        setOpaque(true);
        setBackground(new Color(232, 254, 254));
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(4, 8, 4, 8)));

        JLabel jIdLabel = new JLabel("ID : " + errorID);
        jIdLabel.setFont(jIdLabel.getFont().deriveFont(java.awt.Font.BOLD));
        JLabel jLengthLabel = new JLabel("Receipt Length : " + receiptLength + " m");
        // HTML lets the label span several lines, with each "\n" becoming a break. A "\r" is left
        // in the text.
        JLabel jTextLabel = new JLabel("<html>" + text.replace("\n", "<br>") + "</html>");
        jTextLabel.setForeground(new Color(160, 0, 0));

        add(jIdLabel, BorderLayout.WEST);
        add(jLengthLabel, BorderLayout.EAST);
        add(jTextLabel, BorderLayout.SOUTH);
    }
}
