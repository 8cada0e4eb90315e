/*
 * Draws table cells by reusing one opaque label, reading a per-row state object from the table
 * model at column -1 to choose font weight and colour. Column 2 turns bold when the row's value
 * differs from its original value and red when it was not autodetected. Column 3 is bold when
 * defined and kept, and shows as a red one-item combo box when defined but not kept. Other columns
 * are plain black, and every returned component gets the table's selection or normal background.
 */
package com.jniwrapper.generator.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Class for drawing cells of a table whose rows carry a {@link TableRowState},
 * highlighting values according to that state.
 */
class HighlightCellRenderer extends JLabel implements TableCellRenderer
{

    /**
     * Font captured at construction; each bold or plain variant is rebuilt from it, so styles
     * never pile up across calls to the shared label.
     */
    Font defaultFont;

    public HighlightCellRenderer()
    {
        super();
        defaultFont = getFont();
        // Without opacity the label would not paint the background set at the end of the render
        // call.
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // Stays the shared label unless column 3 swaps in a combo box.
        Component renderer = this;

        if (value != null)
            setText(value.toString());
        else
            setText("");
        // column -1 gives the state object of the whole row
        TableRowState rowState = (TableRowState)table.getModel().getValueAt(row, -1);
        boolean defined = rowState.isDefined();
        boolean kept = rowState.isKept();
        boolean autodetected = rowState.isAutodetected();

        // handle 2-nd column
        if (column == 2)
        {
            // True when the current value was changed from its original, e.g. original "int" and
            // value "long".
            boolean provided = !rowState.getValue().equals(rowState.getOriginalValue());

            if (provided)
                setFont(new Font(defaultFont.getName(), defaultFont.getStyle() | Font.BOLD, defaultFont.getSize()));
            else
                setFont(new Font(defaultFont.getName(), defaultFont.getStyle(), defaultFont.getSize()));

            // Red marks values that were not autodetected.
            if (!autodetected)
                setForeground(Color.red);
            else
                setForeground(Color.black);

        }

        else

        // handle 3-rd column
        if (column == 3)
        {

            // A fresh one-item combo box holding only the cell value is built on every call,
            // though it is returned only for defined-but-not-kept rows.
            JComboBox comboBox = new JComboBox(new Object[]{value});

            // Example: defined true and kept false gives the red combo; defined and kept gives the
            // bold black label.
            if (defined && !kept)
            {
                renderer = comboBox;
                comboBox.setForeground(Color.red);
            }

            else
                setForeground(Color.black);

            if (defined && kept)
                setFont(new Font(defaultFont.getName(), defaultFont.getStyle() | Font.BOLD, defaultFont.getSize()));
            else
                setFont(new Font(defaultFont.getName(), defaultFont.getStyle(), defaultFont.getSize()));

        }

        // other columns are drawn plain
        else
        {
            // Reset because the shared label keeps whatever font and colour the previous cell set.
            setFont(defaultFont);
            setForeground(Color.black);
        }

        // Applied to whichever component is returned, label or combo box.
        if (isSelected)
            renderer.setBackground(table.getSelectionBackground());
        else
            renderer.setBackground(table.getBackground());

        return renderer;
    }
}
