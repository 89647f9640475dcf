/*
 * Edits one image's watermark settings: alignment, offset and double width and height. The
 * constructor copies the image's current values into the controls and clamps the offset to the
 * spinner's range. The OK handler copies them back, marks the watermark enabled and disposes, so
 * showDialog returns true; Cancel writes nothing.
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
 * Dialog to set an image as the watermark: alignment, offset and double width/height. On OK the
 * image's watermark fields are set; Cancel leaves the image unchanged.
 */
public class SetWatermarkDialog extends JDialog {

    private final ImageInformation mImage;
    private final JComboBox<String> jAlignmentComboBox = new JComboBox<>();
    private final JSpinner jOffsetSpinner;
    private final JCheckBox jDoubleWidthCheckBox = new JCheckBox("Double Width");
    private final JCheckBox jDoubleHeightCheckBox = new JCheckBox("Double Height");
    private boolean mIsOk = false;

    public SetWatermarkDialog(JFrame parent, boolean modal, ImageInformation image) {
        super(parent, "Set as Watermark", modal);
        mImage = image;
        // The combo lists every LogoAlignment value in declaration order, unlike the two logo
        // dialogs, which offer only three.
        for (LogoAlignment alignment : LogoAlignment.values()) {
            jAlignmentComboBox.addItem(alignment.getValue());
        }
        // With no stored alignment the first value stays selected.
        if (image.watermarkAlignment != null) {
            jAlignmentComboBox.setSelectedItem(image.watermarkAlignment.getValue());
        }
        // Clamped to the spinner's bounds, which reject a starting value outside them: 70000
        // becomes 65535 and -1 becomes 0.
        jOffsetSpinner = new JSpinner(new SpinnerNumberModel(Math.max(0, Math.min(65535, image.watermarkOffset)), 0, 65535, 1));
        jDoubleWidthCheckBox.setSelected(image.isWatermarkPrintAsDoubleWidth);
        jDoubleHeightCheckBox.setSelected(image.isWatermarkPrintAsDoubleHeight);

        JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        fields.add(new JLabel("Image"));
        fields.add(new JLabel(image.name()));
        fields.add(new JLabel("Alignment"));
        fields.add(jAlignmentComboBox);
        fields.add(new JLabel("Offset (0-65535)"));
        fields.add(jOffsetSpinner);
        // The two check boxes share one grid row and have no label cell.
        fields.add(jDoubleWidthCheckBox);
        fields.add(jDoubleHeightCheckBox);

        JButton jOkButton = new JButton("OK");
        // OK overwrites every watermark field, even unchanged ones, and enables the watermark;
        // Cancel disposes with mIsOk still false.
        jOkButton.addActionListener(e -> {
            mImage.isWatermarkEnable = true;
            mImage.watermarkAlignment = LogoAlignment.fromValue((String) jAlignmentComboBox.getSelectedItem());
            mImage.watermarkOffset = (Integer) jOffsetSpinner.getValue();
            mImage.isWatermarkPrintAsDoubleWidth = jDoubleWidthCheckBox.isSelected();
            mImage.isWatermarkPrintAsDoubleHeight = jDoubleHeightCheckBox.isSelected();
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
