/*
 * Collects an export directory and an images flag, then hands them with the gallery to a
 * background export job. createDialogArea builds the directory field, a Browse button that fills
 * it from a directory chooser, and the checkbox. createContents disables OK, and validate turns it
 * back on once the field is non-empty. okPressed reads both controls, schedules the job and closes
 * the dialog without waiting for the export to finish.
 */
package com.ixdedor.client.publisher.ui.dialogs;

import com.ixdedor.client.publisher.jobs.YearbookExportJob;
import com.ixdedor.publisher.common.core.SubjectGallery;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ExportYearbook extends TitleAreaDialog {
	/**
	 * Gallery handed on unchanged to the export job when OK is pressed.
	 */
	SubjectGallery subjectGallery;
	Text folder;
	Button exportImages;

	public ExportYearbook(Shell shell, SubjectGallery gallery) {
		super(shell);

		this.subjectGallery = gallery;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle("Export Yearbook Data and Images");
		setMessage("Select a directory to export yearbook data and images.");

		FormToolkit toolkit = new FormToolkit(this.getShell().getDisplay());
		toolkit.adapt(parent);

		GridDataFactory.fillDefaults().grab(true, false).applyTo(new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL));

		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		// Three columns put the label, text field and Browse button on one row; the checkbox then
		// starts a second row.
		GridLayoutFactory.swtDefaults().numColumns(3).applyTo(main);

		Label exportDir = toolkit.createLabel(main, "Export Directory: ");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(exportDir);


		folder = toolkit.createText(main, "");
		// Every edit, whether typed or set by Browse, re-runs validate so the OK state follows the
		// field.
		folder.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
		GridDataFactory.fillDefaults().grab(true, false).applyTo(folder);

		Button browse = toolkit.createButton(main, "Browse", SWT.PUSH);
		browse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				String name = dialog.open();

				// A cancelled chooser returns null, which leaves the typed path as it was.
				if(name != null) {
					folder.setText(name);
				}
			}
		});

		exportImages = toolkit.createButton(main, "Export Images", SWT.CHECK);

		return main;
	}
	
	@Override
	protected Control createContents(Composite parent) {
		// The OK button exists only after super.createContents has built the button bar, so it is
		// disabled here and not in createDialogArea. It stays disabled until the first edit.
		Control contents = super.createContents(parent);
		
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		
		return contents;
	}

	protected void validate() {
		// An empty field disables OK, so okPressed is not reached with a blank path.
		if(folder.getText() == null || folder.getText().equals("")) {
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		} else {
			setErrorMessage(null);
			getButton(IDialogConstants.OK_ID).setEnabled(true);
		}

	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		newShell.setText("Export Yearbook Data and Images");
	}

	@Override
	protected void okPressed() {
		// The job gets the field text as typed; nothing here checks that the folder exists.
		YearbookExportJob job = new YearbookExportJob(subjectGallery, new File(folder.getText()), exportImages.getSelection());
		// schedule returns at once, so the dialog closes while the export runs in the background.
		job.schedule();

		super.okPressed();
	}
}
