/*
 * Builds a reusable Swing row that pairs an editable path text field with a small browse button,
 * and exposes both so callers can read the text or attach their own browse behaviour.
 */
package com.jniwrapper.generator.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel contains text field and browse button
 */
class PathField extends JPanel implements ActionListener
{
    private JTextField textField;
    private JButton browseButton;

    public PathField()
    {
        textField = new JTextField();
        browseButton = new JButton("...");
        // The text field keeps at least 150x20, while the button only asks for 20x20.
        Dimension textFieldSize = new Dimension(150, 20);
        textField.setPreferredSize(textFieldSize);
        textField.setMinimumSize(textFieldSize);
        Dimension browseButtonSize = new Dimension(20, 20);
        browseButton.setPreferredSize(browseButtonSize);

        // BorderLayout gives the spare width to the CENTER text field and keeps the EAST button at
        // its preferred width.
        setLayout(new BorderLayout());
        add(textField, BorderLayout.CENTER);
        add(browseButton, BorderLayout.EAST);

        // Clicks reach the empty actionPerformed, so browsing only acts through a subclass
        // override or a listener added via getBrowseButton.
        browseButton.addActionListener(this);
    }

    public JTextField getTextField()
    {
        return textField;
    }

    public JButton getBrowseButton()
    {
        return browseButton;
    }

    public void actionPerformed(ActionEvent e)
    {
        // The browse button does nothing by default.
    }

    /**
     * Applies the flag to both children so the field and button are enabled or disabled together.
     */
    public void setEnabled(boolean enabled)
    {
        textField.setEnabled(enabled);
        browseButton.setEnabled(enabled);
    }
}
