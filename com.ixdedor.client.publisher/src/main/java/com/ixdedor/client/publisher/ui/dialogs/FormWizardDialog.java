/*
 * Wizard dialog that restyles its progress-monitor area with a forms toolkit: it adapts the
 * holding composite, lets the superclass build the progress part, then walks the new control tree
 * adapting each widget.
 */
package com.ixdedor.client.publisher.ui.dialogs;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Wizard dialog whose progress monitor area is adapted to the forms toolkit.
 */
@SuppressWarnings("restriction")
public class FormWizardDialog extends WizardDialog {

	public FormWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	@Override
	protected ProgressMonitorPart createProgressMonitorPart(Composite composite, GridLayout pmlayout) {
		getToolkit().adapt(composite);
		ProgressMonitorPart progressMonitorPart = super.createProgressMonitorPart(composite, pmlayout);
		adaptToToolkit(progressMonitorPart);
		return progressMonitorPart;
	}

	FormToolkit toolkit;

	/**
	 * Built lazily from the shell's display and then reused. The shell already exists when the
	 * wizard builds its progress part.
	 */
	private FormToolkit getToolkit() {
		if (toolkit == null)
			toolkit = new FormToolkit(getShell().getDisplay());
		return toolkit;
	}

	/**
	 * Recurses depth first. A Section passes on only its client, a Composite is adapted and then
	 * each child is visited, and any other control is adapted with focus and keyboard tracking
	 * turned on.
	 */
	private void adaptToToolkit(Control main) {
		if (main instanceof Section) {
			adaptToToolkit(((Section) main).getClient());
		} else if (main instanceof Composite) {
			Composite c = (Composite) main;
			getToolkit().adapt(c);
			for (Control control : c.getChildren()) {
				adaptToToolkit(control);
			}
		} else {
			getToolkit().adapt(main, true, true);
		}
	}
}
