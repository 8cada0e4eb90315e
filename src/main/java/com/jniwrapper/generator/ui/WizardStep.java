package com.jniwrapper.generator.ui;

/**
 * One step of the wizard; the wizard shows a step by its name.
 */
interface WizardStep
{
    String getName();

    /**
     * Called each time the step is shown.
     */
    void onEnter();

    /**
     * Stores the step's input; called by Next before getNextPage.
     */
    void apply();

    /**
     * @return the step Back leads to, or null to stay.
     */
    WizardStep getPreviousPage();

    /**
     * @return the step Next leads to, or null to stay.
     */
    WizardStep getNextPage();
}
