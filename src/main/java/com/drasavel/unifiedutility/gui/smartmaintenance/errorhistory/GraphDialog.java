/*
 * Counts how often each line of error text occurs across the given logs and shows the counts as a
 * vertical JFreeChart bar chart, in a dialog that disposes on close.
 */
package com.drasavel.unifiedutility.gui.smartmaintenance.errorhistory;

import com.drasavel.support.smartmaintenance.errorhistory.ErrorLog;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * A bar chart of the listed errors: how often each error text occurs.
 */
public class GraphDialog extends JDialog {

    public GraphDialog(JFrame parent, boolean modal, List<ErrorLog> errorLogs) {
        super(parent, "Error History Graph", modal);

        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        for (ErrorLog errorLog : errorLogs)
        {
            // Each log may hold several errors, one per line, split on LF or CRLF; blank lines are
            // skipped, but other lines are counted untrimmed, so trailing spaces make a separate
            // bar.
            for (String error : errorLog.errorCodeInformation.split("\\r?\\n"))
            {
                if (error.trim().length() == 0)
                {
                    continue;
                }
                // Every count sits in the single row Errors, with one column for each distinct
                // text in first-seen order; e.g. the logs "A\nB" and "A" give A 2 and B 1.
                int count = dataset.getColumnIndex(error) < 0 ? 0 : dataset.getValue("Errors", error).intValue();
                dataset.setValue(count + 1, "Errors", error);
            }
        }

        JFreeChart chart = ChartFactory.createBarChart("Error History", "Error", "Count", dataset,
                PlotOrientation.VERTICAL, false, true, false);
        chart.getCategoryPlot().getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_45);
        // Integer tick units, because the counts are whole numbers.
        chart.getCategoryPlot().getRangeAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        ChartPanel chartPanel = new ChartPanel(chart);
        chartPanel.setPreferredSize(new Dimension(640, 420));
        setContentPane(chartPanel);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        pack();
    }
}
