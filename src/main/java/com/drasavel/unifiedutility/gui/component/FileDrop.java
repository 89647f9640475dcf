/*
 * Installs a drop target on a component and, recursively, on each child it holds at that moment,
 * so a drop anywhere inside it is accepted. A drag is accepted only when it offers a Java file
 * list or a text/uri-list. On drop, getFiles turns the transfer into a File array, and the
 * listener runs only when that succeeds. Children added later get no drop target.
 */
package com.drasavel.unifiedutility.gui.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes a component and everything inside it accept files dropped from the desktop, and hands
 * them to a listener on the event thread. Accepts a Java file list, or the text/uri-list that
 * Linux file managers offer.
 */
public class FileDrop {

    public interface Listener {
        void filesDropped(File[] files);
    }

    /**
     * Null if the flavor cannot be built, because createUriListFlavor swallows the
     * ClassNotFoundException.
     */
    private static final DataFlavor URI_LIST_FLAVOR = createUriListFlavor();

    private final Listener mListener;

    public FileDrop(Component component, Listener listener) {
        mListener = listener;
        install(component);
    }

    private void install(Component component) {
        new DropTarget(component, DnDConstants.ACTION_COPY, new DropTargetAdapter() {
            @Override
            public void dragEnter(DropTargetDragEvent e) {
                if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor) || e.isDataFlavorSupported(URI_LIST_FLAVOR)) {
                    e.acceptDrag(DnDConstants.ACTION_COPY);
                } else {
                    e.rejectDrag();
                }
            }

            @Override
            public void drop(DropTargetDropEvent e) {
                // The drop is accepted before getTransferData is called on the transferable.
                e.acceptDrop(DnDConstants.ACTION_COPY);
                File[] files = getFiles(e.getTransferable());
                // Success is reported only when an array was produced. An empty uri-list still
                // counts as success and hands the listener zero files.
                e.dropComplete(files != null);
                if (files != null) {
                    mListener.filesDropped(files);
                }
            }
        });
        // The recursion stops at components that are not containers.
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                install(child);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static File[] getFiles(Transferable transferable) {
        try {
            if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                return ((List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor)).toArray(new File[0]);
            }
            if (transferable.isDataFlavorSupported(URI_LIST_FLAVOR)) {
                List<File> files = new ArrayList<>();
                // Splits on LF or CRLF.
                for (String line : ((String) transferable.getTransferData(URI_LIST_FLAVOR)).split("\r?\n")) {
                    // lines starting with # are comments
                    if (line.trim().length() > 0 && !line.startsWith("#")) {
                        // new File(URI) throws for a URI that is not an absolute file URI, and
                        // that exception drops the whole list, not just this line.
                        files.add(new File(new URI(line.trim())));
                    }
                }
                return files.toArray(new File[0]);
            }
        } catch (Exception ex) {
            // not a file list
        }
        // Null when neither flavor is offered or reading failed.
        return null;
    }

    private static DataFlavor createUriListFlavor() {
        try {
            return new DataFlavor("text/uri-list;class=java.lang.String");
        } catch (ClassNotFoundException ex) {
            return null;
        }
    }
}
