package com.jniwrapper.generator.ui;

import javax.swing.JPanel;

/**
 * Base panel of the wizard pages. The UI is built on the first entry, not in the constructor,
 * because pages may read wizard fields that are still null while the pages are constructed.
 */
abstract class WizardPage extends JPanel implements WizardStep
{
    private boolean built;

    public void buildUI()
    {
    }

    public void onEnter()
    {
        if (!built)
        {
            built = true;
            buildUI();
            revalidate();
        }
    }

    public void apply()
    {
    }
}
