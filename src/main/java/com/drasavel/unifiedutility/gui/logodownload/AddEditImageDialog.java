/*
 * Edits one image's key codes, target memory, conversion type and threshold, and previews the
 * converted image whenever the conversion or threshold changes. The constructor fills the controls
 * from the image, using the first free key-code pair when adding or when the stored codes fall
 * outside 32-126. It builds one converter from the raw bytes or the file path and wires the
 * listeners to updatePreview. onOk checks the chosen pair with isKeyCodePairFree, converts the
 * image, and only then writes the fields back; showDialog reports whether that happened.
 */
package com.drasavel.unifiedutility.gui.logodownload;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.support.logging.TECJLog;
import com.drasavel.support.logodownload.ImageConversionType;
import com.drasavel.support.logodownload.ImageConvertor;
import com.drasavel.support.logodownload.ImageInformation;
import com.drasavel.support.logodownload.TargetMemory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * Dialog to set the key codes, target memory and conversion of an image, with a preview of the
 * converted image. On OK the image is changed in place, including its converted imageArray.
 */
public class AddEditImageDialog extends JDialog {

    private static final int KEY_CODE_MIN = 32;
    private static final int KEY_CODE_MAX = 126;
    private static final int PREVIEW_SIZE = 200;

    /**
     * The caller's image object; only onOk changes it.
     */
    private final ImageInformation mImage;
    /**
     * Only read here; each entry is a {key1, key2} array.
     */
    private final ArrayList<int[]> mOccupiedKeyCodes;
    private final boolean mIsAddMode;
    private final ImageConvertor mImageConvertor;

    private final JSpinner jKeyCode1Spinner;
    private final JSpinner jKeyCode2Spinner;
    private final JComboBox<TargetMemory> jMemoryComboBox = new JComboBox<>(new TargetMemory[]{TargetMemory.FLASH, TargetMemory.RAM});
    private final JComboBox<ImageConversionType> jConversionComboBox = new JComboBox<>(ImageConversionType.values());
    private final JSpinner jThresholdSpinner;
    private final JLabel jPreviewLabel = new JLabel("", SwingConstants.CENTER);
    /**
     * Stays false on Cancel, on closing the window, and when onOk returns early after a failed
     * check or conversion.
     */
    private boolean mIsOk = false;

    /**
     * occupiedKeyCodes holds the {key1, key2} pairs in use; in edit mode it includes the image's
     * own pair, which the image may keep.
     */
    public AddEditImageDialog(JFrame parent, boolean modal, PrinterInformation printer, TECJLog tecLog, ImageInformation image, ArrayList<int[]> occupiedKeyCodes, boolean isAddMode) {
        super(parent, isAddMode ? "Add Image" : "Change Image Setting", modal);
        mImage = image;
        mOccupiedKeyCodes = occupiedKeyCodes;
        mIsAddMode = isAddMode;
        // Raw bytes win over the file path; this one converter supplies the size label, every
        // preview and the final byte array.
        mImageConvertor = image.imageRawData != null ? new ImageConvertor(image.imageRawData) : new ImageConvertor(image.filePath);

        int[] keyCodes = {image.keyCode1, image.keyCode2};
        // Out-of-range stored codes are replaced because SpinnerNumberModel rejects a starting
        // value outside its bounds with IllegalArgumentException.
        if (isAddMode || keyCodes[0] < KEY_CODE_MIN || keyCodes[0] > KEY_CODE_MAX || keyCodes[1] < KEY_CODE_MIN || keyCodes[1] > KEY_CODE_MAX) {
            keyCodes = firstFreeKeyCodes(occupiedKeyCodes);
        }
        jKeyCode1Spinner = new JSpinner(new SpinnerNumberModel(keyCodes[0], KEY_CODE_MIN, KEY_CODE_MAX, 1));
        jKeyCode2Spinner = new JSpinner(new SpinnerNumberModel(keyCodes[1], KEY_CODE_MIN, KEY_CODE_MAX, 1));
        // Any memory other than RAM, null included, shows as FLASH, the only other entry.
        jMemoryComboBox.setSelectedItem(image.memory == TargetMemory.RAM ? TargetMemory.RAM : TargetMemory.FLASH);
        jConversionComboBox.setSelectedItem(image.conversion);
        // The threshold is stored as a signed byte; masking brings it back to 0-255, so a stored
        // -56 shows as 200.
        jThresholdSpinner = new JSpinner(new SpinnerNumberModel(image.monochromeThreshold & 0xff, 0, 255, 1));

        JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        fields.add(new JLabel("File"));
        fields.add(new JLabel(image.name()));
        fields.add(new JLabel("Size"));
        fields.add(new JLabel(mImageConvertor.getWidth() + " x " + mImageConvertor.getHeight() + " px"));
        fields.add(new JLabel("Key Code 1 (32-126)"));
        fields.add(jKeyCode1Spinner);
        fields.add(new JLabel("Key Code 2 (32-126)"));
        fields.add(jKeyCode2Spinner);
        fields.add(new JLabel("Memory"));
        fields.add(jMemoryComboBox);
        fields.add(new JLabel("Conversion"));
        fields.add(jConversionComboBox);
        fields.add(new JLabel("Threshold (0-255)"));
        fields.add(jThresholdSpinner);

        jPreviewLabel.setPreferredSize(new Dimension(PREVIEW_SIZE, PREVIEW_SIZE));
        jPreviewLabel.setBorder(BorderFactory.createTitledBorder("Preview"));
        // Show the labels, not the constant names
        jConversionComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                return super.getListCellRendererComponent(list, ((ImageConversionType) value).getString(), index, isSelected, cellHasFocus);
            }
        });
        jMemoryComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                return super.getListCellRendererComponent(list, ((TargetMemory) value).getValue(), index, isSelected, cellHasFocus);
            }
        });
        // Only conversion and threshold changes redraw the preview; key codes and memory do not
        // affect it.
        jConversionComboBox.addActionListener(e -> updatePreview());
        jThresholdSpinner.addChangeListener(e -> updatePreview());

        JButton jOkButton = new JButton("OK");
        jOkButton.addActionListener(e -> onOk());
        JButton jCancelButton = new JButton("Cancel");
        jCancelButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(jOkButton);
        buttons.add(jCancelButton);

        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(jPreviewLabel, BorderLayout.EAST);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(jOkButton);
        // Runs once before pack so the preview and the threshold spinner's enabled state match the
        // starting selection.
        updatePreview();
        pack();
    }

    /**
     * Shows the dialog and returns true when OK was pressed and the image was updated.
     */
    public boolean showDialog() {
        // For a modal dialog setVisible blocks until dispose, so mIsOk holds the outcome; a
        // non-modal dialog returns at once, before any button is pressed.
        setVisible(true);
        return mIsOk;
    }

    private void updatePreview() {
        ImageConversionType conversion = (ImageConversionType) jConversionComboBox.getSelectedItem();
        // The threshold only matters for MONO_THRESHOLD, so the spinner is disabled for every
        // other conversion.
        jThresholdSpinner.setEnabled(conversion == ImageConversionType.MONO_THRESHOLD);
        // With a zero side the scale below would divide by zero, so the preview is cleared
        // instead.
        if (mImageConvertor.getWidth() == 0 || mImageConvertor.getHeight() == 0) {
            jPreviewLabel.setIcon(null);
            return;
        }
        // The spinner's Integer is narrowed to a byte, so 200 becomes -56, the same encoding onOk
        // stores.
        Image img = mImageConvertor.getConvertImage(conversion, (byte) (int) (Integer) jThresholdSpinner.getValue());
        // Fit the preview box, keeping the aspect ratio
        double scale = (double) (PREVIEW_SIZE - 20) / Math.max(mImageConvertor.getWidth(), mImageConvertor.getHeight());
        // A 360 x 180 image gives a scale of 180 / 360 = 0.5 and a 180 x 90 preview; smaller
        // images are scaled up the same way.
        img = ImageConvertor.getResizeImage(img, (int) (mImageConvertor.getWidth() * scale), (int) (mImageConvertor.getHeight() * scale));
        jPreviewLabel.setIcon(new ImageIcon(img));
    }

    private void onOk() {
        int keyCode1 = (Integer) jKeyCode1Spinner.getValue();
        int keyCode2 = (Integer) jKeyCode2Spinner.getValue();
        // In edit mode the image's current pair is passed as its own, so keeping the codes
        // unchanged is not reported as a clash.
        if (!isKeyCodePairFree(mOccupiedKeyCodes, keyCode1, keyCode2, mIsAddMode ? null : new int[]{mImage.keyCode1, mImage.keyCode2})) {
            JOptionPane.showMessageDialog(this, String.format("Key codes %d/%d are already used by another image.", keyCode1, keyCode2),
                    "Key Codes", JOptionPane.WARNING_MESSAGE);
            return;
        }
        ImageConversionType conversion = (ImageConversionType) jConversionComboBox.getSelectedItem();
        byte threshold = (byte) (int) (Integer) jThresholdSpinner.getValue();
        byte[] imageArray;
        try {
            imageArray = mImageConvertor.getConvertImageByteArray(conversion, threshold);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Cannot convert this image : " + mImage.name(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Nothing is written until both the key-code check and the conversion have passed, so a
        // refused pair or a failed conversion leaves the image as it was.
        mImage.keyCode1 = keyCode1;
        mImage.keyCode2 = keyCode2;
        mImage.memory = (TargetMemory) jMemoryComboBox.getSelectedItem();
        mImage.conversion = conversion;
        mImage.monochromeThreshold = threshold;
        mImage.imageArray = imageArray;
        mImage.width = mImageConvertor.getWidth();
        // For the size computed next, a 100 x 50 image takes (100 + 7) / 8 = 13 bytes per row: 650
        // bytes as monochrome and 2600 as grayscale.
        mImage.height = mImageConvertor.getHeight();
        // One plane for monochrome, four for grayscale, as the printer stores it
        mImage.size = (mImage.width + 7) / 8 * mImage.height * (conversion == ImageConversionType.GRAYSCALE ? 4 : 1);
        mIsOk = true;
        dispose();
    }

    /**
     * A pair may be used when no image holds it, or when it is the edited image's own pair
     * (ownPair, null when adding).
     */
    static boolean isKeyCodePairFree(ArrayList<int[]> occupiedKeyCodes, int keyCode1, int keyCode2, int[] ownPair) {
        // The own pair is accepted first, so it passes even though occupiedKeyCodes also lists it
        // in edit mode.
        if (ownPair != null && ownPair[0] == keyCode1 && ownPair[1] == keyCode2) {
            return true;
        }
        // Linear scan; an empty list, or a list with no matching pair, gives true.
        for (int[] pair : occupiedKeyCodes) {
            if (pair[0] == keyCode1 && pair[1] == keyCode2) {
                return false;
            }
        }
        return true;
    }

    /** The first free pair, counting from 32/32, offered for a new image. */
    static int[] firstFreeKeyCodes(ArrayList<int[]> occupiedKeyCodes) {
        // key2 changes fastest: with 32/32 and 32/33 taken the result is 32/34, and 33/32 is tried
        // only after 32/126.
        for (int keyCode1 = KEY_CODE_MIN; keyCode1 <= KEY_CODE_MAX; keyCode1++) {
            for (int keyCode2 = KEY_CODE_MIN; keyCode2 <= KEY_CODE_MAX; keyCode2++) {
                if (isKeyCodePairFree(occupiedKeyCodes, keyCode1, keyCode2, null)) {
                    return new int[]{keyCode1, keyCode2};
                }
            }
        }
        // Reached only when all 95 x 95 = 9025 pairs are taken; 32/32 is then occupied, and onOk
        // will refuse it.
        return new int[]{KEY_CODE_MIN, KEY_CODE_MIN};
    }
}
