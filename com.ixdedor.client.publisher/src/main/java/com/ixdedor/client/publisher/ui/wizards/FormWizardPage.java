/*
 * Gives each wizard page a forms look. createControl adapts the parent to a FormToolkit that is
 * built on first use, then asks the subclass for its content through createWizardPageArea. It then
 * walks the returned widget tree and adapts each widget, so plain SWT controls take the toolkit's
 * colors. Subclasses call getToolkit to create sections, and the walk later descends into them.
 */
package com.ixdedor.client.publisher.ui.wizards;

import com.ixdedor.client.common.core.ui.ImageCanvas;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public abstract class FormWizardPage extends WizardPage
{
    private FormToolkit toolkit;

    public FormWizardPage(String pageName, String title, ImageDescriptor titleImage)
    {
        super(pageName, title, titleImage);
    }

    public FormWizardPage(String pageName)
    {
        super(pageName);
    }

    /**
     * Recursion rules: a Section is not adapted itself, only its client; an ImageCanvas and all
     * its children are skipped; any other Composite is adapted and its children are visited.
     */
    private void adaptToToolkit(Control main)
    {
        if (main instanceof Section)
        {
            adaptToToolkit(((Section) main).getClient());
        }
        else if (main instanceof ImageCanvas) // ignore canvas
        {
        }
        else if (main instanceof Composite)
        {
            Composite c = (Composite) main;
            getToolkit().adapt(c);
            Control[] children = c.getChildren();
            for (Control control : children)
            {
                adaptToToolkit(control);
            }
        }
        else
        {
            // Leaf controls track focus and keyboard; a label whose text is exactly "*" marks a
            // required field and is drawn red.
            getToolkit().adapt(main, true, true);
            if (main instanceof Label && "*".equals(((Label) main).getText()))
            {
                main.setForeground(main.getDisplay().getSystemColor(SWT.COLOR_RED));
            }
        }
    }

    public void createControl(Composite parent)
    {
        getToolkit().adapt(parent);
        Control client = createWizardPageArea(parent);
        adaptToToolkit(client);
        setControl(client);
    }

    public abstract Control createWizardPageArea(Composite parent);

    protected FormToolkit getToolkit()
    {
        // Created on first use from the shell's display, so getShell must already return a shell
        // when this is first called.
        if (toolkit == null)
            toolkit = new FormToolkit(getShell().getDisplay());
        return toolkit;
    }
}
