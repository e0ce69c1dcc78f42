/*
 * Builds the settings page for a subject CSV export. It offers a target file with browse and
 * overwrite controls, an include-images checkbox that enables two radio buttons (first image or
 * all images), and a group-images checkbox. Each control writes into a field that
 * ExportSubjectWizard reads through the getters when it finishes. Validation only looks at the
 * file path and the overwrite flag; the image options re-run it but never change its outcome. The
 * page starts incomplete.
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

public class ExportSubjectConfigurationWizardPage extends WizardPage {
	
	/**
	 * Serves both as the page name passed to WizardPage and as a public constant.
	 */
	public static final String NAME = ExportSubjectConfigurationWizardPage.class.getSimpleName();
	
	boolean includeImagesValue = false;
	boolean allImagesValue = false;
	String fileName =null;
	boolean overwrite = false;
	boolean includeGroupImages = false;
	
	public ExportSubjectConfigurationWizardPage() {
		super(NAME);
	}
	
	@Override
	public void createControl(Composite parent) {
		setTitle("Export Subjects");
		setDescription("Select the export configurations to export the subjects to a CSV file.");
		setImageDescriptor(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher","icons/Dialog-icons-folder-export-subject.png"));
		
		FormToolkit toolkit = new FormToolkit(getShell().getDisplay());
		toolkit.adapt(parent);
		
		Composite main = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(main);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		
		{
			final Composite folderComp = toolkit.createComposite(main);
			GridLayoutFactory.fillDefaults().numColumns(3).applyTo(folderComp);		
			GridDataFactory.fillDefaults().grab(true, false).applyTo(folderComp);

			toolkit.createLabel(folderComp, "Export File");
			
			final Text file = toolkit.createText(folderComp, "");			
			GridDataFactory.fillDefaults().grab(true, false).applyTo(file);			
			
			file.addModifyListener(new ModifyListener()
			{
				@Override
				public void modifyText(ModifyEvent arg0) {
					// Every keystroke stores the current text and re-validates, so the error
					// message and Finish state follow the field as the user types.
					fileName = file.getText();
					validate();
				}
			});

			Button browse = toolkit.createButton(folderComp, "...", SWT.PUSH);
			browse.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
					dialog.setFilterExtensions(new String[]{"*.csv"});
					// Only a non-empty result is put into the field, whose modify listener then
					// stores and validates it.
					String csvFile = dialog.open();
					if (csvFile!=null && !csvFile.equals(""))
						file.setText(csvFile);
				}
			});
			
			// The empty label fills the first of the three grid columns, so the overwrite checkbox
			// lines up under the text field.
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
		
		final Button includeImages = toolkit.createButton(main, "Include Image(s)", SWT.CHECK);
		// The two radios share the parent main, so SWT keeps at most one of them selected.
		final Button oneImage = toolkit.createButton(main, "First image only (1 record per subject)", SWT.RADIO);
		GridDataFactory.fillDefaults().indent(20, 0).applyTo(oneImage);
		final Button allImages = toolkit.createButton(main, "All images (multiple records per subject)", SWT.RADIO);
		GridDataFactory.fillDefaults().indent(20, 0).applyTo(allImages);
		
		includeImages.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				ExportSubjectConfigurationWizardPage.this.includeImagesValue = includeImages.getSelection();	
				oneImage.setEnabled(ExportSubjectConfigurationWizardPage.this.includeImagesValue);
				allImages.setEnabled(ExportSubjectConfigurationWizardPage.this.includeImagesValue);
				
				// When images are turned on and neither radio has been chosen, first-image mode is
				// preselected. A programmatic setSelection does not fire the radios' listener, so
				// allImagesValue keeps its earlier value, which is false here because all-images
				// was never picked.
				if (includeImagesValue && !oneImage.getSelection() && !allImages.getSelection()) {
					oneImage.setSelection(true);
				}
				
				validate();
			}
		});
		
		// Both radios share this listener, and it reads only the all-images button. Whichever
		// radio is clicked, allImagesValue therefore ends up equal to whether "All images" is
		// selected.
		SelectionAdapter imageAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				ExportSubjectConfigurationWizardPage.this.allImagesValue = allImages.getSelection();
				validate();
			}
		};
		oneImage.addSelectionListener(imageAdapter);
		allImages.addSelectionListener(imageAdapter);
		
		// The radios start disabled to match the unchecked include-images box; its listener
		// enables them.
		oneImage.setEnabled(false);
		allImages.setEnabled(false);
		
		final Button includeGroupImages = toolkit.createButton(main, "Include Group Image(s)", SWT.CHECK);
		includeGroupImages.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Does not re-validate, because group images have no bearing on the file check.
				ExportSubjectConfigurationWizardPage.this.includeGroupImages = includeGroupImages.getSelection();
			}
		});
		
		setControl(main);
		setPageComplete(false);
	}
	
	/**
	 * Applies the same ordered, stop-at-first-failure file checks as the barcode page. Example: an
	 * existing file with overwrite off fails only at the last check; ticking overwrite then
	 * re-runs validate and clears the error.
	 */
	protected void validate()
	{		
		if (fileName == null || fileName.equals("")) {
			setErrorMessage("Specify a file where the subject data will be exported to.");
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
	
	/**
	 * Only meaningful when isIncludeImages is true. Unchecking images keeps the last radio choice
	 * here, and the wizard ignores it in that case.
	 */
	public boolean isIncludeAllImages() {
		return allImagesValue;
	}
	
	public boolean isIncludeImages() {
		return includeImagesValue;
	}
	
	public boolean isIncludeGroupImages() {
		return includeGroupImages;
	}
}
