package com.ixdedor.client.publisher.ui.wizards;

/**
 * An interface for IxdeDor wizard pages to support common wizard operations
 */
public interface IQWizardPage
{

    /**
     * Returns true if the wizard page is dirty
     */
    public boolean isDirty();

    /**
     * Refreshes all the controls on the page to reflect the current data.
     */
    public void refresh();

}
