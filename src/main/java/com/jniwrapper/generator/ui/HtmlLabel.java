package com.jniwrapper.generator.ui;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

/**
 * A label for HTML text that wraps to the width it is given.
 */
class HtmlLabel extends JLabel
{
    public HtmlLabel(String text)
    {
        super("<html>" + text + "</html>");
    }

    /**
     * A heading is shown in a larger font.
     */
    public void setHeading(boolean heading)
    {
        if (heading)
            setFont(getFont().deriveFont(getFont().getSize2D() + 2));
    }

    /**
     * Asks for no width of its own and for the height the text needs at the current width.
     */
    public Dimension getPreferredSize()
    {
        View view = (View) getClientProperty(BasicHTML.propertyKey);
        Insets insets = getInsets();
        int width = (getWidth() > 0 ? getWidth() : 400) - insets.left - insets.right;
        view.setSize(Math.max(width, 1), 0);
        return new Dimension(1, (int) Math.ceil(view.getPreferredSpan(View.Y_AXIS)) + insets.top + insets.bottom);
    }

    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    /**
     * The height depends on the width, so a new width lays the page out again once the current
     * layout is done.
     */
    public void setBounds(int x, int y, int width, int height)
    {
        boolean resized = width != getWidth();
        super.setBounds(x, y, width, height);
        if (resized)
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    revalidate();
                }
            });
    }
}
