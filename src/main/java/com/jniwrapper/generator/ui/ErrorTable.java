package com.jniwrapper.generator.ui;

import javax.swing.JTable;

/**
 * The table of the parser errors page.
 */
class ErrorTable extends JTable
{
    public ErrorTable(ErrorListModel model)
    {
        super(model);
    }
}
