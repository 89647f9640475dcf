package com.drasavel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Finds the components of a type inside a window or panel, chooses a tab's menu items and plays a
 * user who saves, for the tests of the window's tabs.
 */
public class Components {

    public static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    /** Starts a user who saves as file in each file chooser that opens and closes each message; stop it when done. */
    public static Timer saveAs(File file) {
        Timer user = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && !find(w, JFileChooser.class).isEmpty()) {
                    find(w, JFileChooser.class).get(0).setSelectedFile(file);
                    find(w, JFileChooser.class).get(0).approveSelection();
                } else if (w.isShowing() && !find(w, JOptionPane.class).isEmpty()) {
                    w.dispose();
                }
            }
        });
        user.start();
        return user;
    }

    /** Clicks the tab's menu panel, as the user does, and chooses the item of the popup it shows. */
    public static void choose(JPanel tab, String item) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (JPanel menu : find(tab, JPanel.class)) {
                if (menu.getClass() == JPanel.class && Arrays.asList(menu.getMouseListeners()).contains(tab)) {
                    ((MouseListener) tab).mouseClicked(new MouseEvent(menu, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
                }
            }
        });
        JMenuItem[] chosen = new JMenuItem[1];
        for (Window w : Window.getWindows()) {
            for (JMenuItem m : find(w, JMenuItem.class)) {
                if (m.isShowing() && m.getText().equals(item)) {
                    chosen[0] = m;
                }
            }
        }
        if (chosen[0] == null) {
            throw new AssertionError("the menu has no " + item);
        }
        SwingUtilities.invokeAndWait(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            chosen[0].doClick();
        });
    }
}
