/*
 * First wizard page: the user types or browses to a folder, and the page checks it. On moving
 * forward it hands the path to the EXIF mapping page, which scans it for images. Completion
 * depends only on validate, which runs on every text change.
 */
package com.ixdedor.client.publisher.ui.wizards.subjects;

import com.ixdedor.client.publisher.Activator;

import java.io.File;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ImportImageFolderWizardPage extends WizardPage {

	public static final String NAME = ImporterSelectorWizardPage.class.getSimpleName();
	private Text folder;

	public ImportImageFolderWizardPage() {
		super(NAME);
	}

	@Override
	public void createControl(Composite parent) {
		setTitle("Import Images");
		setDescription("Select a folder with all the images");
		
		setImageDescriptor(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/Dialog-icons-folder-import.png"));
		
		FormToolkit toolkit = new FormToolkit(getShell().getDisplay());		
		toolkit.adapt(parent);
		
		Composite main = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(main);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		
		Label descriptionLabel = toolkit.createLabel(main, "Select a folder where the images are located. A folder with any structure can be specified, a recursively search " +
				"will be performed through all the sub-folder starting at the root folder that is specified.", SWT.WRAP);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(descriptionLabel);
		
		Label space = toolkit.createLabel(main, null);	
		GridDataFactory.fillDefaults().span(3, 1).applyTo(space);
		
		toolkit.createLabel(main, "Folder"); 
		
		folder = toolkit.createText(main, "");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(folder);
		// Every edit, including text set by the browse button, revalidates the page.
		folder.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
		
		Button browse = toolkit.createButton(main, "...", SWT.PUSH);
		browse.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				String directory = dialog.open();
				// A cancelled dialog returns null, and the field then keeps its old text.
				if(directory != null && !directory.equals("")) {
					folder.setText(directory);
				}
			}
		});
		
		// Starts incomplete so Next stays disabled until validate accepts a folder.
		setPageComplete(false);
		setControl(main);
		
		// Re-lays out the page on resize so the wrapping description label reflows to the new
		// width.
		main.addListener(SWT.Resize, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				((Composite)getControl()).layout();
			}
		});
	}	
	
	/**
	 * Passes the folder on only while this page is shown. setFolder on the EXIF page starts its
	 * image scan at once, so this call can take as long as that scan.
	 */
	@Override
	public IWizardPage getNextPage() {
		if(getContainer().getCurrentPage() == this) {
			ImportEXIFFieldMappingWizardPage page = (ImportEXIFFieldMappingWizardPage)getWizard().getPage(ImportEXIFFieldMappingWizardPage.NAME);
			page.setFolder(folder.getText());
		}
		
		return super.getNextPage();
	}
	
	@Override
	public boolean canFlipToNextPage() {
		return isPageComplete();
	}

	/**
	 * The text must be non-empty and name an existing directory. The first failing check sets the
	 * message and marks the page incomplete.
	 */
	protected void validate() {
		String folderName = folder.getText();
		
		if(folderName == null || folderName.equals("")) {
			setErrorMessage("Select a folder to import the images from.");
			setPageComplete(false);
			return;
		}
		
		File file = new File(folderName);
		if(!file.exists() || !file.isDirectory()) {
			setErrorMessage("Selected directory doesn't exist or is not a directory.");
			setPageComplete(false);
			return;
		}
		
		setErrorMessage(null);
		setPageComplete(true);
	}
}
