/*
 * Shows the per-dot resistance of a printer's thermal head as a scatter chart and a table, and
 * lets the user refresh it from the printer, export it as XML or CSV, or import it from XML. A
 * refresh runs on a RefreshThread, which reads the raw dot data step by step, converts it to
 * resistances and hands the result to createScatterPlot and updateTable on the Swing event thread.
 * The fields mThermalHeadData and mCurrentPrinter hold the data last drawn, whether it came from a
 * refresh or an import, and both exports read them, so an export only works after one of those has
 * succeeded. While a refresh runs, mIsCommunicating is set through lockCommunicationMode, and the
 * menu, the action handler and setSelectedPrinter all ignore input until it clears.
 */
package com.drasavel.unifiedutility.gui.smartmaintenance.thermalheadanalyzer;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterType;
import com.drasavel.support.common.CommonFileBrowser;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.logging.TECJLog;
import com.drasavel.support.smartmaintenance.thermalheadanalyzer.Limitation;
import com.drasavel.support.smartmaintenance.thermalheadanalyzer.ThermalHeadData;
import com.drasavel.unifiedutility.gui.printerlist.PrinterListPanel;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Ellipse2D;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.annotations.XYBoxAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.Layer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * One object serves as both the ActionListener for the popup menu items and the MouseListener for
 * the menu panel, so the menu it builds in mouseClicked reports back to its own actionPerformed.
 */
public class ThermalHeadAnalyzerPanel extends JPanel implements ActionListener, MouseListener {
    private PrinterListPanel mBaseWindow;
    private PrinterInformation mPrinter;
    /**
     * The Limitation helper is built with the log passed to the constructor, so setLogging changes
     * only this field and not the log that helper was given.
     */
    private TECJLog  mTecLog;
    private Limitation  mLimitation;
    /**
     * True from the start of a RefreshThread until it ends; it is written only through
     * lockCommunicationMode so the base panel lock stays in step with it.
     */
    private boolean mIsCommunicating;
    /**
     * Makes the automatic refresh in setSelectedPrinter happen once per panel; later refreshes
     * come only from the Refresh menu item.
     */
    private boolean mIsRefreshHasBeenPerformed = false;
    /**
     * The hover colour is fixed in the constructor; the leaving colour is the background saved in
     * mouseEntered and put back in mouseExited.
     */
    private Color mMouseHoveringColor, mMouseLeavingColor;
    /**
     * Last data drawn on screen, and the only source for both exports; it stays null until a
     * refresh or an import succeeds.
     */
    private ThermalHeadData mThermalHeadData;
    /**
     * Printer type matching mThermalHeadData, passed to the XML export; a refresh takes it from
     * the connected printer and an import takes it from the file.
     */
    private PrinterType     mCurrentPrinter;

    /**
     * initComponents must run first because it creates jMenuPanel, jProgressBar and
     * jProgressLabel, which the following lines use; the progress widgets start hidden and are
     * shown only while a refresh runs.
     */
    public ThermalHeadAnalyzerPanel(PrinterListPanel baseWindow, PrinterInformation tecPrinter, TECJLog tecLog) {
        initComponents();

        this.mBaseWindow = baseWindow;
        this.mPrinter = tecPrinter;
        this.mTecLog = tecLog;
        this.mLimitation = new Limitation(mTecLog);

        // Only the menu panel gets this listener, so the hover colour change and the popup menu
        // apply to it alone.
        this.jMenuPanel.addMouseListener(this);

        this.mMouseHoveringColor = new Color(204, 204, 255);

        this.jProgressLabel.setVisible(false);
        this.jProgressBar.setVisible(false);
    }

    /**
     * The printer is stored even while busy, so the next manual Refresh uses it; the automatic
     * refresh starts only the first time a printer of known type is set and no refresh is running.
     */
    public void setSelectedPrinter(PrinterInformation printer) {
        this.mPrinter = printer;

        if (mIsCommunicating) {
            return;
        }

        // A call with a null or UNKNOWN printer leaves the flag false, so the first later call
        // with a known printer still triggers the refresh.
        if (mIsRefreshHasBeenPerformed == false && this.mPrinter != null && this.mPrinter.type != PrinterType.UNKNOWN) {
            mIsRefreshHasBeenPerformed = true;

            RefreshThread thread = new RefreshThread();
            thread.start();
        }
    }

    public void setLogging(TECJLog tecLog) {
        this.mTecLog = tecLog;
    }

    public boolean isBusy() {
        return this.mIsCommunicating;
    }

    /**
     * Locks or unlocks the surrounding base panel together with this panel's busy flag; every
     * RefreshThread exit path calls it with false.
     */
    private void lockCommunicationMode(boolean value) {
        this.mBaseWindow.lockBasePanel(value);
        this.mIsCommunicating = value;
    }

    /**
     * Rebuilds the table from scratch with one row per dot, showing the index from 1, the
     * resistance and its hex form, and then restores the user's row selection if that row still
     * exists.
     */
    public void updateTable(ThermalHeadData thermalHeadData) {
        DefaultTableModel model = (DefaultTableModel) this.jDotTable.getModel();
        int selectedIndex       = this.jDotTable.getSelectedRow();

        // Clearing the rows also clears the selection, which is why the selected row was read
        // first.
        model.setRowCount(0);

        // The hex column uses Integer.toHexString without padding, so a resistance of 300 shows as
        // 12c.
        for (int index = 0; index < thermalHeadData.dotResistances.length; index++) {
            model.addRow(
                new Object[]{
                    index + 1,
                    thermalHeadData.dotResistances[index],
                    Integer.toHexString(thermalHeadData.dotResistances[index])
                }
            );
        }

        // For example, if row 700 was selected and the new data has only 640 dots, the selection
        // is not restored.
        if (selectedIndex != -1 && model.getRowCount() > selectedIndex) {
            this.jDotTable.setRowSelectionInterval(selectedIndex, selectedIndex);
        }
    }

    /**
     * Builds a new scatter chart from the data, with red and yellow lines for the maximum and
     * minimum allowed resistance, shaded boxes over the dots outside the active paper area and a
     * legend made by hand. It then replaces whatever jGraphPanel held and updates the two paper
     * area labels. Both callers run it on the Swing event thread.
     */
    public void createScatterPlot(ThermalHeadData thermalHeadData) {
        XYDataset dataset = createDataset(thermalHeadData);

        JFreeChart chart = ChartFactory.createScatterPlot(
            "Dot Resistance Graph",
            "Index",
            "Dot resistance",
            dataset
        );

        XYPlot plot = (XYPlot) chart.getPlot();

        plot.setBackgroundPaint(new Color(255, 228, 196));

        // Axis range
        int amplitude = (thermalHeadData.actualMaxResistance() <= 800)?
            800 : (thermalHeadData.actualMaxResistance() + 10);
        
        // The y axis is at least 0 to 800; if the largest measured resistance is above 800, the
        // top becomes that value plus 10, so a maximum of 950 gives 0 to 960. The same amplitude
        // sets the height of the shaded boxes.
        ValueAxis rangeAxis = plot.getRangeAxis();    
        rangeAxis.setRange(0.0, amplitude);

        // Series 0 is the only series that createDataset produces.
        XYItemRenderer itemrenderer = plot.getRenderer();
        itemrenderer.setSeriesPaint(0, Color.blue);

        // The shape is drawn around each data point, so offsetting it by half its size centres a
        // circle 2 units wide on the point.
        double size     = 2.0;
        double delta    = size / 2.0;
        Shape shape = new Ellipse2D.Double(-delta, -delta, size, size);    
        itemrenderer.setSeriesShape(0, shape);

        // Paper mode 0 is the 80mm mode
        int firstIndex = (thermalHeadData.paperMode == 0)?
                         thermalHeadData.first80mmDotIndex : thermalHeadData.first58mmDotIndex;
        // Paper mode 0 picks the 80mm limits; any other value picks the 58mm limits.
        int lastIndex  = (thermalHeadData.paperMode == 0)?
                         thermalHeadData.last80mmDotIndex : thermalHeadData.last58mmDotIndex;

        // ChartFactory.createScatterPlot installs an XYLineAndShapeRenderer, which makes this cast
        // and the annotation calls below possible.
        XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();

        // Line Annotations
        XYBoxAnnotation maximumDotLine = new XYBoxAnnotation(0.0,
                                                             thermalHeadData.maxResistance,
                                                             1000.0,
                                                             thermalHeadData.maxResistance,
                                                             new BasicStroke(2.0f),
                                                             Color.RED,
                                                             Color.RED);

        // Each line is a box with no height, running from x 0 to x 1000 at the given resistance,
        // and the max and min lines use the same stroke with different colours.
        XYBoxAnnotation minimumDotLine = new XYBoxAnnotation(0.0,
                                                             thermalHeadData.minResistance,
                                                             1000.0,
                                                             thermalHeadData.minResistance,
                                                             new BasicStroke(2.0f),
                                                             Color.YELLOW,
                                                             Color.YELLOW);

        // Area of the un-usable dots
        XYBoxAnnotation firstNotUsedDotsArea = new XYBoxAnnotation(0,
                                                                   0,
                                                                   firstIndex - 1,
                                                                   amplitude,
                                                                   new BasicStroke(0.0f),
                                                                   new Color(0),
                                                                   new Color(818991312));

        // Area of the un-usable dots
        XYBoxAnnotation lastNotUsedDotsArea = new XYBoxAnnotation(lastIndex + 1,
                                                                  0,
                                                                  1000,
                                                                  amplitude,
                                                                  new BasicStroke(0.0f),
                                                                  new Color(0),
                                                                  new Color(818991312));

        // The background boxes shade x from 0 to firstIndex - 1 and from lastIndex + 1 to 1000
        // over the full axis height; with firstIndex 32 and lastIndex 607 that shades 0 to 31 and
        // 608 to 1000. Adding them to the BACKGROUND layer keeps them behind the dots.
        renderer.addAnnotation(firstNotUsedDotsArea, Layer.BACKGROUND);
        renderer.addAnnotation(lastNotUsedDotsArea, Layer.BACKGROUND);

        // On the FOREGROUND layer the limit lines are drawn over the dots, so points near a limit
        // do not hide it.
        renderer.addAnnotation(minimumDotLine, Layer.FOREGROUND);
        renderer.addAnnotation(maximumDotLine, Layer.FOREGROUND);

        firstNotUsedDotsArea.setToolTipText("Unusabe dot area");
        lastNotUsedDotsArea.setToolTipText("Unusabe dot area");
        
        // Category Item
        LegendItemCollection chartLegend = new LegendItemCollection();
        
        // The shape sizes mirror what each legend entry stands for: a 10 by 10 square for the
        // shaded area and a 10 by 3 bar for each limit line.
        Shape unusedShape            = new Rectangle(10, 10);
        Shape maxDotLegendShape      = new Rectangle(10, 3);
        Shape minDotLegendShape      = new Rectangle(10, 3);

        // Annotations never appear in the automatic legend, so the legend is built by hand; its
        // colours and shapes must be kept in step with the annotations and renderer settings
        // above.
        chartLegend.add(
            new LegendItem(
                "Unusable Area",
                null,
                null,
                null,
                unusedShape,
                new Color(818991312)
            )
        );

        // The Dot entry reuses the series shape and colour, so it matches the plotted points.
        chartLegend.add(
            new LegendItem(
                "Dot",
                null,
                null,
                null,
                shape,
                Color.blue
            )
        );

        chartLegend.add(
            new LegendItem(
                "Max Resistance",
                null, null, null,
                maxDotLegendShape,
                Color.red
            )
        );

        chartLegend.add(
            new LegendItem(
                "Min Resistance",
                null,
                null,
                null,
                minDotLegendShape,
                Color.yellow
            )
        );

        // A fixed legend replaces the automatic one, which would otherwise list only the Front
        // Head series.
        plot.setFixedLegendItems(chartLegend);

        // Draw the graph
        this.jGraphPanel.removeAll();
        // The old chart was removed just above, so repeated refreshes do not stack charts. The
        // layout changes from the GroupLayout set up in initComponents to BorderLayout so the
        // chart fills the panel, and revalidate makes Swing lay out the new content.
        ChartPanel panel = new ChartPanel(chart);
        this.jGraphPanel.setLayout(new BorderLayout());
        this.jGraphPanel.add(panel, BorderLayout.CENTER);
        this.jGraphPanel.revalidate();
        // The trailing asterisk ties these labels to the footnote in jLabel3; both labels always
        // show both paper modes, whichever one is active.
        this.j80mmPageAreaLabel.setText(
            String.format(
                "80mm Paper Mode Area: dot#%d - dot#%d*",
                thermalHeadData.first80mmDotIndex,
                thermalHeadData.last80mmDotIndex
            )
        );

        this.j58mmPageAreaLabel.setText(
            String.format(
                "58mm Paper Mode Area: dot#%d - dot#%d*",
                thermalHeadData.first58mmDotIndex,
                thermalHeadData.last58mmDotIndex
            )
        );
    }

    /**
     * Places each dot at its zero-based array index on x and its resistance on y, so the
     * resistance in table row 1 is plotted at x 0.
     */
    private XYDataset createDataset (ThermalHeadData thermalHeadData) {
        XYSeriesCollection dataset = new XYSeriesCollection();
        XYSeries series1  = new XYSeries("Front Head");

        for (int index = 0; index < thermalHeadData.dotResistances.length; index++) {
            series1.add(index, thermalHeadData.dotResistances[index]);
        }

        dataset.addSeries(series1);

        return dataset;
    }

    /**
     * Refuses to run until a refresh or an import has set rawData, then asks for a target file and
     * hands the raw data, paper mode and printer type to Limitation. A non-zero result is reported
     * as a failure. The path is passed exactly as chosen, with no extension added.
     */
    private void exportAsXmlFile() {
        if (this.mThermalHeadData == null || this.mThermalHeadData.rawData == null) {
            JOptionPane.showMessageDialog(
                this,
                "No data to export. Please perform refresh before exporting any data.",
                "Error",
                JOptionPane.ERROR_MESSAGE);
            return;
        }

        CommonFileBrowser fileChooser = new CommonFileBrowser(CommonFunction.XML_CONFIG_FILE_NAME);
        fileChooser.setDialogTitle("Select save file");
        FileFilter fileFilter = new FileNameExtensionFilter("XML file", "xml");
        fileChooser.addChoosableFileFilter(fileFilter);
        fileChooser.setFileFilter(fileFilter);

        int result = fileChooser.showSaveDialog(this);

        // If the dialog is cancelled or closed, nothing happens and no message is shown.
        if (result ==  JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();

            // Create the data
            if (this.mLimitation.exportXmlFile(
                this.mCurrentPrinter,
                this.mThermalHeadData.rawData,
                this.mThermalHeadData.paperMode,
                selectedFile.getPath()) != 0) {
                JOptionPane.showMessageDialog(
                    this,
                    "Failed to export data",
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
                return;
            }

            JOptionPane.showMessageDialog(
                this,
                "Export completed successfully",
                "Success",
                JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Writes the same three columns as the table, a header and then one line per dot with the
     * index counted from 1, after the same rawData guard as the XML export.
     */
    private void exportAsCsvFile() {

        if (this.mThermalHeadData == null || this.mThermalHeadData.rawData == null) {
            JOptionPane.showMessageDialog(
                this,
                "No data to export. Please perform refresh before exporting any data.",
                "Error",
                JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        CommonFileBrowser fileChooser = new CommonFileBrowser(CommonFunction.XML_CONFIG_FILE_NAME);
        fileChooser.setDialogTitle("Select save file");
        FileFilter fileFilter = new FileNameExtensionFilter("CSV file", "csv");
        fileChooser.addChoosableFileFilter(fileFilter);
        fileChooser.setFileFilter(fileFilter);

        int result = fileChooser.showSaveDialog(this);

        if (result ==  JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();
            String path = selectedFile.getPath();

            // If csv is missing
            if (!selectedFile.getPath().substring(selectedFile.getPath().length() - 4, selectedFile.getPath().length()).equalsIgnoreCase(".csv")) {
                // The last four characters of the path are compared without regard to case, so
                // "heads" becomes "heads.csv" while "heads.CSV" is kept as is.
                path = path + ".csv";
            }

            try {

                // All lines are built in memory first, so the file is opened only once the content
                // is ready.
                List<String[]> dataLines = new ArrayList<>();
                dataLines.add(new String[]{"Index", "Value", "Value(HEX)"});

                for (int index = 0; index < this.mThermalHeadData.dotResistances.length; index++) {
                    dataLines.add(
                        new String[]{
                            String.valueOf(index + 1),
                            String.valueOf(this.mThermalHeadData.dotResistances[index]),
                            Integer.toHexString(this.mThermalHeadData.dotResistances[index])
                        }
                    );
                }

                // Try-with-resources closes the writer; if the file cannot be created, PrintWriter
                // throws FileNotFoundException, which the IOException handler below reports.
                try (PrintWriter pw = new PrintWriter(new File(path))) {
                    dataLines.stream()
                        .map(this::convertToCSV)
                        .forEach(pw::println);
                }
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(
                    this,
                    "Failed to export data : " + ex.getMessage(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
                return;
            }

            JOptionPane.showMessageDialog(
                this,
                "Export completed successfully",
                "Success",
                JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Loads data from an XML file through Limitation, draws it exactly as a refresh does, and
     * makes it the current data, so a later export writes the imported values and printer type. It
     * does not check the busy flag itself; actionPerformed does that before calling it.
     */
    private void importFromXmlFile() {
        CommonFileBrowser fileChooser = new CommonFileBrowser(CommonFunction.XML_CONFIG_FILE_NAME);
        fileChooser.setDialogTitle("Select file");
        FileFilter fileFilter = new FileNameExtensionFilter("XML file", "xml");
        fileChooser.addChoosableFileFilter(fileFilter);
        fileChooser.setFileFilter(fileFilter);

        int result = fileChooser.showOpenDialog(this);

        if (result ==  JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();

            ThermalHeadData thermalHeadData
                = this.mLimitation.createThermalHeadDataFromFile(selectedFile.getPath());

            // A null result is the only failure signal the code checks, and it leaves the previous
            // chart, table and stored data untouched.
            if (thermalHeadData  == null) {
                JOptionPane.showMessageDialog(
                    this,
                    "Failed to import data.",
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
                return;
            }

             // Draw the data
            this.createScatterPlot(thermalHeadData);
            this.updateTable(thermalHeadData);
            this.jDotFailureLabel.setText(String.format("Dot Failures: %d", thermalHeadData.dotFailures));

            // The data and printer are stored only after drawing finishes, so the stored data
            // always matches what is on screen.
            this.mThermalHeadData = thermalHeadData;
            this.mCurrentPrinter  = thermalHeadData.printer;
        }
    }

    /**
     * Escapes each field and joins the fields with commas; for example {"1", "300", "12c"} becomes
     * 1,300,12c.
     */
    public String convertToCSV(String[] data) {
        return Stream.of(data)
            .map(this::escapeSpecialCharacters)
            .collect(Collectors.joining(","));
    }

    /**
     * Replaces line breaks (\R) with spaces. A field containing a comma, a double quote or a
     * single quote is wrapped in double quotes with each inner double quote doubled, so a"b,c
     * becomes "a""b,c".
     */
    public String escapeSpecialCharacters(String data) {
        String escapedData = data.replaceAll("\\R", " ");

        if (data.contains(",") || data.contains("\"") || data.contains("'")) {
            data = data.replace("\"", "\"\"");
            escapedData = "\"" + data + "\"";
        }
        return escapedData;
    }

    /**
     * Dispatches by the item's text, ignoring case, so any change to the item labels in
     * mouseClicked must be matched here. Every action is ignored while a refresh runs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (this.mIsCommunicating) {
           return;
        }

        if (e.getSource() instanceof JMenuItem) {
            JMenuItem source = ((JMenuItem)(e.
                getSource()));

            if (source.getText().equalsIgnoreCase("Refresh")) {
                // A manual refresh starts regardless of mIsRefreshHasBeenPerformed; that flag only
                // controls the automatic refresh.
                RefreshThread thread = new RefreshThread();
                thread.start();
            }
            if(source.getText().equalsIgnoreCase("Export as XML File")) {
                this.exportAsXmlFile();
            }
            if(source.getText().equalsIgnoreCase("Export as CSV File")) {
                this.exportAsCsvFile();
            }
            if(source.getText().equalsIgnoreCase("Import XML File")) {
                this.importFromXmlFile();
            }
        }
    }

    /**
     * Loads an icon from the classpath relative to this class and returns null if the resource is
     * missing; a menu item given a null icon shows its text only.
     */
    protected ImageIcon createImageIcon(String path, String description) {
        URL imgURL = getClass().getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }

    /**
     * A click on the menu panel builds a new popup menu each time and shows it at the click point.
     * Each item reports to this panel's actionPerformed, which matches on the item text. Clicks
     * during a refresh are ignored.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        if (this.mIsCommunicating) {
           return;
        }

        if (e.getSource() instanceof JPanel) {
            JPanel selectedPanel = (JPanel)e.getSource();

            if (selectedPanel == this.jMenuPanel) {
                JPopupMenu popUpMenu = new JPopupMenu();
                JMenuItem menuItem;

                // 1st menu item
                menuItem = new JMenuItem("Refresh", createImageIcon("/Pictures/Refresh_24.png",""));
                // Both export items use the same mnemonic E.
                menuItem.setMnemonic(KeyEvent.VK_R);
                menuItem.getAccessibleContext().setAccessibleDescription("Refresh");
                menuItem.addActionListener(this);
                popUpMenu.add(menuItem);

                popUpMenu.addSeparator();

                // 2nd menu item
                menuItem = new JMenuItem("Export as XML File", createImageIcon("/Pictures/Export_24.png",""));
                menuItem.setMnemonic(KeyEvent.VK_E);
                menuItem.getAccessibleContext().setAccessibleDescription("Export");
                menuItem.addActionListener(this);
                popUpMenu.add(menuItem);

                menuItem = new JMenuItem("Export as CSV File", createImageIcon("/Pictures/Export_24.png",""));
                menuItem.setMnemonic(KeyEvent.VK_E);
                menuItem.getAccessibleContext().setAccessibleDescription("Export");
                menuItem.addActionListener(this);
                popUpMenu.add(menuItem);

                menuItem = new JMenuItem("Import XML File", createImageIcon("/Pictures/Import_24.png",""));
                menuItem.setMnemonic(KeyEvent.VK_I);
                menuItem.getAccessibleContext().setAccessibleDescription("Import");
                menuItem.addActionListener(this);
                popUpMenu.add(menuItem);

                popUpMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /**
     * Empty handlers, needed only to satisfy the MouseListener interface.
     */
    @Override
    public void mousePressed(MouseEvent e) {}

    @Override
    public void mouseReleased(MouseEvent e) {}

    /**
     * The current background is saved before the hover colour is applied, so mouseExited can put
     * it back.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
        if (e.getSource() instanceof JPanel) {
            this.mMouseLeavingColor = ((JPanel)e.getSource()).getBackground();
            ((JPanel)e.getSource()).setBackground(this.mMouseHoveringColor);
            return;
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // An exit with no earlier entry has no saved colour, so it leaves the background alone.
        if (this.mMouseLeavingColor == null) {
            return;
        }

        if (e.getSource() instanceof JPanel) {
            ((JPanel)e.getSource()).setBackground(this.mMouseLeavingColor);
        }
    }

    /**
     * Builds the nested GroupLayout tree: jPanel1 stacks a header row (jPanel2 with the menu panel
     * and failure count), a middle area (jPanel3 with the table in jPanel6 on the left and the
     * graph and notes in jPanel5 on the right) and the progress area jPanel4.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jMenuPanel = new JPanel();
        jLabel14 = new JLabel();
        jDotFailureLabel = new JLabel();
        jPanel3 = new JPanel();
        jPanel5 = new JPanel();
        jGraphPanel = new JPanel();
        jPanel7 = new JPanel();
        j80mmPageAreaLabel = new JLabel();
        j58mmPageAreaLabel = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jPanel6 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jDotTable = new JTable();
        jPanel4 = new JPanel();
        jProgressBar = new JProgressBar();
        jProgressLabel = new JLabel();

        jMenuPanel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        jMenuPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        // Font style 1 is Font.BOLD.
        jLabel14.setFont(new Font("Tahoma", 1, 13)); // NOI18N
        jLabel14.setIcon(new ImageIcon(getClass().getResource("/Pictures/MenuBlack_26.png"))); // NOI18N
        jLabel14.setText("Menu");

        GroupLayout jMenuPanelLayout = new GroupLayout(jMenuPanel);
        jMenuPanel.setLayout(jMenuPanelLayout);
        jMenuPanelLayout.setHorizontalGroup(
            jMenuPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jMenuPanelLayout.createSequentialGroup()
                .addContainerGap(-1, Short.MAX_VALUE)
                .addComponent(jLabel14)
                .addContainerGap())
        );
        jMenuPanelLayout.setVerticalGroup(
            jMenuPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jMenuPanelLayout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addComponent(jLabel14)
                .addGap(5, 5, 5))
        );

        jDotFailureLabel.setFont(new Font("Tahoma", 1, 13)); // NOI18N

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jMenuPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                .addComponent(jDotFailureLabel)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addComponent(jMenuPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(jDotFailureLabel)
        );

        jPanel5.setBackground(new Color(255, 255, 255));

        // This empty layout only reserves space; createScatterPlot replaces it with BorderLayout
        // when it draws a chart.
        GroupLayout jGraphPanelLayout = new GroupLayout(jGraphPanel);
        jGraphPanel.setLayout(jGraphPanelLayout);
        jGraphPanelLayout.setHorizontalGroup(
            jGraphPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jGraphPanelLayout.setVerticalGroup(
            jGraphPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 182, Short.MAX_VALUE)
        );

        jPanel7.setOpaque(false);

        jLabel3.setForeground(new Color(255, 0, 0));
        jLabel3.setText("* denotes the printable dots for each paper mode setting.");

        jLabel4.setForeground(new Color(255, 0, 0));
        jLabel4.setText("Failed dots outside the printable range will not affect the print quality. ");

        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(j80mmPageAreaLabel)
                    .addComponent(j58mmPageAreaLabel)
					.addComponent(jLabel3)
					.addComponent(jLabel4)
                )
                .addGap(0, 27, Short.MAX_VALUE))
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addComponent(j80mmPageAreaLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(j58mmPageAreaLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel3)
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jLabel4)
				.addContainerGap())
        );

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jGraphPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addComponent(jGraphPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // The model has three columns with the same headers as the CSV export; no cell can be
        // edited, and the Integer column types give the first two columns numeric rendering.
        jDotTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Index", "Value", "Value(HEX)"
            }
        ) {
            Class[] types = {
                Integer.class, Integer.class, String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jScrollPane1.setViewportView(jDotTable);
        // The first two columns are pinned at 50 pixels, so the hex column takes the remaining
        // width.
        if (jDotTable.getColumnModel().getColumnCount() > 0) {
            jDotTable.getColumnModel().getColumn(0).setMinWidth(50);
            jDotTable.getColumnModel().getColumn(0).setPreferredWidth(50);
            jDotTable.getColumnModel().getColumn(0).setMaxWidth(50);
            jDotTable.getColumnModel().getColumn(1).setMinWidth(50);
            jDotTable.getColumnModel().getColumn(1).setPreferredWidth(50);
            jDotTable.getColumnModel().getColumn(1).setMaxWidth(50);
        }

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 201, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
        );

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jProgressBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jProgressLabel)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                .addComponent(jProgressLabel)
                .addContainerGap())
        );

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }

    private JLabel j58mmPageAreaLabel;
    private JLabel j80mmPageAreaLabel;
    private JLabel jDotFailureLabel;
    private JTable jDotTable;
    /**
     * Its content is replaced on every draw by createScatterPlot.
     */
    private JPanel jGraphPanel;
    private JLabel jLabel14;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel jMenuPanel;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JProgressBar jProgressBar;
    private JLabel jProgressLabel;
    private JScrollPane jScrollPane1;

    /**
     * Runs the printer communication off the Swing event thread. It gets the data size and the
     * initial head data (including paper mode), fetches the raw bytes in a counted series of
     * steps, converts them to resistances and dot failures, and then draws on the event thread.
     * The progress bar shows 5, then 10, then 10 plus up to 85 across the steps, then 99.
     */
    class RefreshThread extends Thread  {
        @Override
        public void  run() {
           try {
                // The panel is locked before anything else, so menu clicks and setSelectedPrinter
                // are ignored while the thread runs; the checks below return early after
                // unlocking.
                lockCommunicationMode(true);

                // The printer is checked again here because a manual refresh can start without a
                // printer.
                if (mPrinter == null || mPrinter.type == PrinterType.UNKNOWN) {
                    JOptionPane.showMessageDialog(null,
                            "There is no printer connected",
                            "Information",
                            JOptionPane.INFORMATION_MESSAGE);
                    lockCommunicationMode(false);
                  return;
                }

                // Share of the progress bar given to the fetch loop, which runs from 10 up to at
                // most 95.
                final float communicationPercentage = 85.0f;

                jProgressBar.setVisible(true);
                jProgressLabel.setVisible(true);
                jProgressLabel.setText("");
                jProgressBar.setValue(0);
                jProgressBar.setMaximum(100);
                
                // Determines the thermal head data size
                int dataSize = mLimitation.getThermalHeadDataSize(mPrinter.type);

                // Progress 5%
                jProgressBar.setValue(5);
                // Shown at 5% after the data size is known, just before the paper mode is read.
                jProgressLabel.setText(
                    String.format("Retrieving the paper mode... %d%%", 5));
                
                // Get the paper setting
                ThermalHeadData thermalHeadData
                    = mLimitation.initFrontThermalHeadData(mPrinter);

                // A null result ends the refresh, and the message includes Limitation's latest
                // error text.
                if (thermalHeadData  == null) {
                    JOptionPane.showMessageDialog(null,
                         "Init data failed. " + mLimitation.getLatestErrorMessage(),
                         "Error",
                         JOptionPane.ERROR_MESSAGE);
                    lockCommunicationMode(false);
                  return;
                }

                // Progress 10%
                jProgressLabel.setText(
                    String.format("Retrieving the thermal dots resistance from the printer... %d%%", 10));
                
                int counter    = 0;
                // The number of steps comes from Limitation for this printer and data size; each
                // step fills part of the shared rawData buffer, chosen by the step counter.
                int commCount  = mLimitation.getPredictedCommunicationSteps(mPrinter, dataSize);
                byte[] rawData = new byte[dataSize];

                for (counter = 0; counter < commCount; counter++) {
                    // Progress is worked out before each step, so with 4 steps the bar shows 10,
                    // 31, 52 and 73: for the second step 1/4 of 85 is 21.25, which truncates to
                    // 21, and 10 plus 21 gives 31.
                    int progress = 10 + (int)(((float)counter / (float)commCount) * communicationPercentage);

                    // A return of zero or less from any step stops the whole refresh; rawData is
                    // discarded and the current data stays unchanged.
                    if (mLimitation.getFrontThermalDotsInformation(
                            mPrinter, dataSize,  rawData, counter) <= 0) {
                        JOptionPane.showMessageDialog(null,
                            "Failed to retrieve data from the printer",
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
                        lockCommunicationMode(false);

                        jProgressBar.setVisible(false);
                        jProgressLabel.setVisible(false);

                      return;
                    }

                    jProgressBar.setValue(progress);
                    jProgressLabel.setText(
                        String.format("Refreshing the printer data... %d%%", progress));
                }

                // The raw bytes are kept on the data so the XML export can write them; the
                // resistances are converted from them according to the paper mode read earlier.
                thermalHeadData.rawData = rawData;
                thermalHeadData.dotResistances
                    = mLimitation.getDotResistanceValues(
                        mPrinter.type,
                        thermalHeadData.paperMode,
                        rawData);

                // A null array from the conversion ends the refresh without changing the stored
                // data.
                if (thermalHeadData.dotResistances == null) {
                    JOptionPane.showMessageDialog(null,
                        "Failed to calculate the dot resistance values",
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
                    lockCommunicationMode(false);
                  return;
                }

                // Get the dot failures
                thermalHeadData.dotFailures
                    = mLimitation.getDotFailures(mPrinter.type);

                // Progress 99%
                jProgressBar.setValue(99);
                // Set just before drawing, since the chart and table take the last part of the
                // time.
                jProgressLabel.setText(
                String.format("Refreshing the printer data... %d%%", 99));

                // Draw the data
                SwingUtilities.invokeAndWait(() -> {
                    // invokeAndWait runs the drawing on the event thread and blocks this thread
                    // until it finishes, so the fields below are set only after the screen shows
                    // the new data; its checked exceptions fall into the catch below.
                    createScatterPlot(thermalHeadData);
                    updateTable(thermalHeadData);

                    jDotFailureLabel.setText(String.format("Dot Failures: %d", thermalHeadData.dotFailures));
                });

                // These are assigned only after a fully successful refresh, so a failed refresh
                // leaves the previous data available for export.
                mCurrentPrinter   = mPrinter.type;
                mThermalHeadData = thermalHeadData;
           } catch (Exception ex) {
                // Any exception, including one from the drawing or from Limitation, is shown to
                // the user, and then the panel is unlocked and the progress widgets hidden.
                JOptionPane.showMessageDialog(null,
                   "Internal error : " + ex.getMessage(),
                   "Error",
                   JOptionPane.ERROR_MESSAGE);

                lockCommunicationMode(false);
                jProgressBar.setVisible(false);
                jProgressLabel.setVisible(false);
              return;
           }
           // On success, the progress widgets are hidden and the panel unlocked last, after the
           // new data is stored.
           jProgressBar.setVisible(false);
           jProgressLabel.setVisible(false);
           lockCommunicationMode(false);
        }
    }
}
