/*
 * Adapts a list of ParseError objects to a Swing table with one row per error. When no source
 * files exist, the File column is hidden by shifting every visible column index one to the right.
 */
package com.jniwrapper.generator.ui;

import com.jniwrapper.generator.c.ParseError;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The parser errors: file (when the input came from files), line and message.
 */
class ErrorListModel extends AbstractTableModel
{
    private static final String[] COLUMNS = {"File", "Line", "Message"};

    private List errors = new ArrayList();
    private boolean sourceAvailable;

    public void setErrors(List errors)
    {
        this.errors = errors;
        fireTableDataChanged();
    }

    public void setSourceAvailable(boolean sourceAvailable)
    {
        this.sourceAvailable = sourceAvailable;
        // The column count depends on this flag, so the table must rebuild its columns, not just
        // repaint its rows.
        fireTableStructureChanged();
    }

    public int getRowCount()
    {
        return errors.size();
    }

    public int getColumnCount()
    {
        return sourceAvailable ? 3 : 2;
    }

    public String getColumnName(int column)
    {
        // Without source, visible column 0 reads COLUMNS[1], "Line", and column 1 reads "Message".
        return COLUMNS[sourceAvailable ? column : column + 1];
    }

    public Object getValueAt(int row, int column)
    {
        ParseError error = (ParseError) errors.get(row);
        // Uses the same shift as getColumnName, so with no source, visible column 1 lands on the
        // default case and returns the message.
        switch (sourceAvailable ? column : column + 1)
        {
            case 0:
                return error.getFile();
            case 1:
                return new Integer(error.getLine());
            default:
                return error.getMessage();
        }
    }
}
