/*
 * Builds one titled group of check boxes for each error category. Each box is checked from the
 * matching filter item or, when the given list is empty, checked by default. mCheckBoxes and
 * mShownItems are filled in the same order, so OK can copy each box's state to the item at the
 * same index. showDialog returns mFilterItems: the shown items after OK, and otherwise the given
 * list, or all-checked items when that list was empty.
 */
package com.drasavel.unifiedutility.gui.smartmaintenance.errorhistory;

import com.drasavel.support.smartmaintenance.errorhistory.ErrorCategory;
import com.drasavel.support.smartmaintenance.errorhistory.FilterItem;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Lets the user choose which errors the list shows: one check box per member of each error
 * category. OK returns the new choice, Cancel (or closing) the current one; never null.
 */
public class FilterDialog extends JDialog {

    private List<FilterItem> mFilterItems;
    private final List<JCheckBox> mCheckBoxes = new ArrayList<>();
    /**
     * One item for each shown box, index for index with mCheckBoxes; given items that match no
     * category member are not carried over.
     */
    private final List<FilterItem> mShownItems = new ArrayList<>();

    public FilterDialog(JFrame parent, boolean modal, List<FilterItem> filterItems, List<ErrorCategory> errorCategories) {
        super(parent, "Filter", modal);
        // With no filter yet every error is shown, which is what a Cancel keeps.
        mFilterItems = filterItems;

        JPanel jCategoryPanel = new JPanel();
        jCategoryPanel.setLayout(new BoxLayout(jCategoryPanel, BoxLayout.Y_AXIS));
        for (ErrorCategory category : errorCategories)
        {
            JPanel jMemberPanel = new JPanel(new GridLayout(0, 2));
            jMemberPanel.setBorder(BorderFactory.createTitledBorder(category.name));
            for (String member : category.members)
            {
                // A member matches an item only when both the name and the group are equal; with
                // duplicates, the last match decides.
                boolean isChecked = filterItems.isEmpty();
                for (FilterItem item : filterItems)
                {
                    if (item.name.equals(member) && item.group.equals(category.name))
                    {
                        isChecked = item.isChecked;
                    }
                }
                JCheckBox jCheckBox = new JCheckBox(member, isChecked);
                mCheckBoxes.add(jCheckBox);
                mShownItems.add(new FilterItem(member, category.name, isChecked));
                jMemberPanel.add(jCheckBox);
            }
            jCategoryPanel.add(jMemberPanel);
        }
        if (mFilterItems.isEmpty())
        {
            // A copy of the default all-checked items, so Cancel returns these and not an empty
            // list; e.g. one category A with members x and y gives x and y, both checked.
            mFilterItems = new ArrayList<>(mShownItems);
        }

        JButton jOkButton = new JButton("OK");
        jOkButton.addActionListener(e -> {
            for (int index = 0; index < mCheckBoxes.size(); index++)
            {
                mShownItems.get(index).isChecked = mCheckBoxes.get(index).isSelected();
            }
            // Here items for members that are no longer in any category drop out of the result.
            mFilterItems = mShownItems;
            dispose();
        });
        JButton jCancelButton = new JButton("Cancel");
        jCancelButton.addActionListener(e -> dispose());
        JPanel jButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        jButtonPanel.add(jOkButton);
        jButtonPanel.add(jCancelButton);

        jCategoryPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
        getContentPane().add(jCategoryPanel, BorderLayout.CENTER);
        getContentPane().add(jButtonPanel, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(jOkButton);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        pack();
    }

    /**
     * Shows the dialog and returns the filter items chosen.
     */
    public List<FilterItem> showDialog() {
        setVisible(true);
        return mFilterItems;
    }
}
