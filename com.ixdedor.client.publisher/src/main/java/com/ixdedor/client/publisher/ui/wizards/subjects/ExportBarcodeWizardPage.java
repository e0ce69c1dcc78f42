/*
 * Builds a page that asks for a target PDF file, an overwrite checkbox and a duplicate-copy
 * checkbox, and keeps their values in fields that the owning wizard reads. Typing or browsing
 * updates fileName and re-runs validate, which turns the Finish button on or off through
 * setPageComplete. The overwrite checkbox also re-validates, because it changes whether an
 * existing file is acceptable. The page starts incomplete and stays so until a valid path is
 * entered.
 */
package com.ixdedor.client.publisher.ui.wizards.subjects;

import com.ixdedor.client.publisher.Activator;

import java.io.File;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ExportBarcodeWizardPage extends WizardPage {

	/**
	 * Read by the wizard through isDuplicate. Toggling it does not re-validate, since it has no
	 * bearing on whether the file choice is acceptable.
	 */
	boolean duplicate = false;
	/**
	 * Stays null until the text field first changes; validate treats null the same as an empty
	 * string.
	 */
	String fileName;
	boolean overwrite;

	public ExportBarcodeWizardPage() {
		super(ExportBarcodeWizardPage.class.getSimpleName());
	}

	@Override
	public void createControl(Composite parent) {
		setTitle("Export Barcode PDF");
		setDescription("Select the configuration to export barcode PDF for all subjects.");
		setImageDescriptor(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher","icons/Dialog-icons-folder-export-barcode.png"));

		FormToolkit toolkit = new FormToolkit(getShell().getDisplay());
		toolkit.adapt(parent);

		Composite main = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(main);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		
		{
			final Composite folderComp = toolkit.createComposite(main);
			GridLayoutFactory.fillDefaults().numColumns(3).applyTo(folderComp);		
			GridDataFactory.fillDefaults().grab(true, false).applyTo(folderComp);

			toolkit.createLabel(folderComp, "Export PDF File:");
			
			final Text file = toolkit.createText(folderComp, "");			
			GridDataFactory.fillDefaults().grab(true, false).applyTo(file);			
			
			file.addModifyListener(new ModifyListener()
			{
				@Override
				public void modifyText(ModifyEvent arg0) {
					fileName = file.getText();
					validate();
				}
			});
			
			Button browse = toolkit.createButton(folderComp, "...", SWT.PUSH);
			browse.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// Setting the field text fires the modify listener, so a chosen path reaches
					// fileName and validation without extra calls here. A cancelled dialog returns
					// null and leaves the field untouched.
					FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
					dialog.setFilterExtensions(new String[]{"*.pdf"});
					String csvFile = dialog.open();
					if (csvFile!=null && !csvFile.equals(""))
						file.setText(csvFile);
				}
			});
			
			//Export Option Settings
			toolkit.createLabel(folderComp, null);
			
			final Button overwriteButton = toolkit.createButton(folderComp, "Overwrite existing file", SWT.CHECK);
			overwriteButton.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					overwrite = overwriteButton.getSelection();
					validate();
				}
			});
		}

		final Button duplicateButton = toolkit.createButton(main, "Include duplicate copy of each barcode for all subjects.", SWT.CHECK);
		duplicateButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				duplicate = duplicateButton.getSelection();	
			}
		});
		
		// Syncs the checkbox with the field's starting value, which is false unless it was changed
		// before createControl ran.
		duplicateButton.setSelection(duplicate);
		
		setControl(main);
		// Finish stays disabled until the first edit of the file field triggers validate, because
		// the field starts empty.
		setPageComplete(false);
	}
	
	/**
	 * Checks run in order and stop at the first failure, each with its own message: an empty name;
	 * then a path that is a directory or whose parent folder is missing or not writable; then an
	 * existing file while overwrite is off. Example: a relative "out.pdf" is resolved against the
	 * working directory by getAbsoluteFile, so its parent is not null and only that folder's
	 * writability is tested.
	 */
	protected void validate()
	{
		if (fileName == null || fileName.equals("")) {
			setErrorMessage("Specify a file where the barcodes will be exported to.");
			setPageComplete(false);
			return;
		}
		
		File file = new File(fileName);		
		File parentDir = file.getAbsoluteFile().getParentFile();
		if (file.isDirectory() || parentDir == null || !parentDir.canWrite()) {
			setErrorMessage("Specified export file is either not a file or can't be written to. Please specify another file to export to.");
			setPageComplete(false);			
			return;
		}
		
		if (!overwrite && file.exists()) {
			setErrorMessage("Specified file already exist, select another file or select the overwrite option.");
			setPageComplete(false);			
			return;
		}
		
		setErrorMessage(null);
		setPageComplete(true);
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public boolean isDuplicate() {
		return duplicate;
	}
}
