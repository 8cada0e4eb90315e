package com.jniwrapper.generator.ui;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * A horizontal line across the wizard, above its command buttons.
 */
class SeparatorPanel extends JPanel
{
    public SeparatorPanel()
    {
        setBorder(new SeparatorBorder());
        setPreferredSize(new Dimension(0, 6));
    }
}
