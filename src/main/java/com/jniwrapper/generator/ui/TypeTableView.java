package com.jniwrapper.generator.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * The table of the type translation page.
 */
class TypeTableView extends JTable
{
    public TypeTableView(TypeTable table)
    {
        super(table);
        HighlightCellRenderer renderer = new HighlightCellRenderer();
        getColumnModel().getColumn(2).setCellRenderer(renderer);
        getColumnModel().getColumn(3).setCellRenderer(renderer);
        // Generate takes the edited name even when the editor is still open.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }

    /**
     * A base type is picked from a combo box of the C scalar types and the declared types.
     */
    public TableCellEditor getCellEditor(int row, int column)
    {
        if (column == 3)
            return new DefaultCellEditor(new JComboBox(((TypeTable) getModel()).getBaseTypes()));
        return super.getCellEditor(row, column);
    }
}
