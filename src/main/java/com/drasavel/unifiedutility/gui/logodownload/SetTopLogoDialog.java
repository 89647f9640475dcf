/*
 * Edits one image's top logo settings: alignment, lines removed and five print triggers. The
 * constructor copies the image's current values into the controls and clamps the line count to the
 * spinner's range. The OK handler copies every control back, marks the top logo enabled and
 * disposes, so showDialog returns true. Cancel writes nothing.
 */
package com.drasavel.unifiedutility.gui.logodownload;

import com.drasavel.support.logodownload.ImageInformation;
import com.drasavel.support.logodownload.LogoAlignment;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Dialog to set an image as the top logo: alignment, lines removed and when it prints. On OK the
 * image's top logo fields are set; Cancel leaves the image unchanged.
 */
public class SetTopLogoDialog extends JDialog {

    private final ImageInformation mImage;
    /**
     * The same three alignments as the bottom logo; with no stored alignment, LEFT stays selected.
     */
    private final JComboBox<String> jAlignmentComboBox = new JComboBox<>(new String[]{
        LogoAlignment.LEFT.getValue(), LogoAlignment.CENTER.getValue(), LogoAlignment.RIGHT.getValue()});
    private final JSpinner jRemovedLinesSpinner;
    private final JCheckBox jPaperFeedCheckBox = new JCheckBox("Paper Feed (Cut)");
    private final JCheckBox jPowerOnCheckBox = new JCheckBox("Power On");
    private final JCheckBox jCoverCloseCheckBox = new JCheckBox("Cover Close");
    private final JCheckBox jClearBufferCheckBox = new JCheckBox("Buffer Clear");
    private final JCheckBox jFeedButtonCheckBox = new JCheckBox("Feed Button Pressed");
    private boolean mIsOk = false;

    public SetTopLogoDialog(JFrame parent, boolean modal, ImageInformation image) {
        super(parent, "Set as Top Logo", modal);
        mImage = image;
        if (image.topLogoAlignment != null) {
            jAlignmentComboBox.setSelectedItem(image.topLogoAlignment.getValue());
        }
        // Clamped because SpinnerNumberModel rejects a starting value outside its bounds, so 300
        // becomes 255 and -5 becomes 0.
        jRemovedLinesSpinner = new JSpinner(new SpinnerNumberModel(Math.max(0, Math.min(255, image.topLogoRemovedLinesNumber)), 0, 255, 1));
        jPaperFeedCheckBox.setSelected(image.isPrintTopLogoAtPaperFeed);
        jPowerOnCheckBox.setSelected(image.isPrintTopLogoAtPowerOn);
        jCoverCloseCheckBox.setSelected(image.isPrintTopLogoAtCoverClose);
        jClearBufferCheckBox.setSelected(image.isPrintTopLogoAtClearBuffer);
        jFeedButtonCheckBox.setSelected(image.isPrintTopLogoAtFeedButtonPressed);

        JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        fields.add(new JLabel("Image"));
        fields.add(new JLabel(image.name()));
        fields.add(new JLabel("Alignment"));
        fields.add(jAlignmentComboBox);
        fields.add(new JLabel("Removed Lines (0-255)"));
        fields.add(jRemovedLinesSpinner);
        // With two columns the label and the five check boxes fill three rows: Print at beside
        // Paper Feed, Power On beside Cover Close, and Buffer Clear beside Feed Button Pressed.
        fields.add(new JLabel("Print at"));
        fields.add(jPaperFeedCheckBox);
        fields.add(jPowerOnCheckBox);
        fields.add(jCoverCloseCheckBox);
        fields.add(jClearBufferCheckBox);
        fields.add(jFeedButtonCheckBox);

        JButton jOkButton = new JButton("OK");
        jOkButton.addActionListener(e -> {
            // Every field is overwritten from the controls, untouched ones included, so OK without
            // changes still enables the top logo.
            mImage.isTopLogoEnable = true;
            mImage.topLogoAlignment = LogoAlignment.fromValue((String) jAlignmentComboBox.getSelectedItem());
            // The spinner always holds an Integer between 0 and 255, so the value stored here
            // stays in that range.
            mImage.topLogoRemovedLinesNumber = (Integer) jRemovedLinesSpinner.getValue();
            mImage.isPrintTopLogoAtPaperFeed = jPaperFeedCheckBox.isSelected();
            mImage.isPrintTopLogoAtPowerOn = jPowerOnCheckBox.isSelected();
            mImage.isPrintTopLogoAtCoverClose = jCoverCloseCheckBox.isSelected();
            mImage.isPrintTopLogoAtClearBuffer = jClearBufferCheckBox.isSelected();
            mImage.isPrintTopLogoAtFeedButtonPressed = jFeedButtonCheckBox.isSelected();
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
        // For a modal dialog this blocks until the dialog is disposed; a non-modal one returns
        // false at once.
        setVisible(true);
        return mIsOk;
    }
}
