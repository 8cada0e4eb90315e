/*
 * Paints a two-line etched rule in the look and feel's separator colours and reserves a 6-pixel
 * bottom inset for it.
 */
package com.jniwrapper.generator.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * An etched line along the bottom edge, as under a page heading.
 */
class SeparatorBorder extends AbstractBorder
{
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        g.setColor(UIManager.getColor("Separator.foreground"));
        // The dark line sits second from the bottom and the light one on the last row, both inside
        // the inset.
        g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);
        g.setColor(UIManager.getColor("Separator.background"));
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
    }

    public Insets getBorderInsets(Component c)
    {
        return new Insets(0, 0, 6, 0);
    }
}
