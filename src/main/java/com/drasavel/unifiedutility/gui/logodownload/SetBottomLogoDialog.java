/*
 * Edits one image's bottom logo alignment. The constructor sets the combo from the image; the OK
 * handler writes the choice back, marks the bottom logo enabled and disposes, which makes
 * showDialog return true.
 */
package com.drasavel.unifiedutility.gui.logodownload;

import com.drasavel.support.logodownload.ImageInformation;
import com.drasavel.support.logodownload.LogoAlignment;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog to set an image as the bottom logo and choose its alignment. On OK the image's bottom
 * logo fields are set; Cancel leaves the image unchanged.
 */
public class SetBottomLogoDialog extends JDialog {

    private final ImageInformation mImage;
    /**
     * Offers three alignments by their string value; on OK, fromValue turns the selected string
     * back into the enum.
     */
    private final JComboBox<String> jAlignmentComboBox = new JComboBox<>(new String[]{
        LogoAlignment.LEFT.getValue(), LogoAlignment.CENTER.getValue(), LogoAlignment.RIGHT.getValue()});
    private boolean mIsOk = false;

    public SetBottomLogoDialog(JFrame parent, boolean modal, ImageInformation image) {
        super(parent, "Set as Bottom Logo", modal);
        mImage = image;
        // With no stored alignment the combo keeps its first entry, LEFT.
        if (image.bottomLogoAlignment != null) {
            jAlignmentComboBox.setSelectedItem(image.bottomLogoAlignment.getValue());
        }

        JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        fields.add(new JLabel("Image"));
        fields.add(new JLabel(image.name()));
        fields.add(new JLabel("Alignment"));
        fields.add(jAlignmentComboBox);

        JButton jOkButton = new JButton("OK");
        // OK writes both fields together; Cancel or closing the window disposes without writing,
        // so mIsOk stays false.
        jOkButton.addActionListener(e -> {
            mImage.isBottomLogoEnable = true;
            mImage.bottomLogoAlignment = LogoAlignment.fromValue((String) jAlignmentComboBox.getSelectedItem());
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
        // wide enough for the title
        setSize(Math.max(getWidth(), 300), getHeight());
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
