/*
 * Wizard that chains the folder, EXIF mapping and preview pages, with a progress monitor for the
 * scans those pages run. The subject list given to the constructor goes only to the EXIF page, and
 * the result is read from the preview page on finish.
 */
package com.ixdedor.client.publisher.ui.wizards.subjects;

import com.ixdedor.common.core.data.gallery.Subject;

import java.util.List;

import org.eclipse.jface.wizard.Wizard;

public class ImportImagesWizard extends Wizard {

	private List<Subject> subjects;
	private ImportImageFolderWizardPage folderPage;
	private ImportEXIFFieldMappingWizardPage exifPage;
	private PreviewSubjectWizardPage previewPage;
	
	public ImportImagesWizard(List<Subject> subjects) {
		super();
	
		folderPage = new ImportImageFolderWizardPage();
		addPage(folderPage);
		
		exifPage = new ImportEXIFFieldMappingWizardPage();
		addPage(exifPage);
		
		previewPage = new PreviewSubjectWizardPage();
		addPage(previewPage);
		
		exifPage.setSubjects(subjects);
		
		setNeedsProgressMonitor(true);
	}

	@Override
	public boolean performFinish() {
		// getSubjects returns null until finish has run.
		this.subjects = previewPage.getSubjects();
		return true;
	}

	/**
	 * Finish is offered only on the preview page, once that page is complete.
	 */
	@Override
	public boolean canFinish() {
		if(getContainer().getCurrentPage() == previewPage) {
			return getContainer().getCurrentPage().isPageComplete();
		} else {
			return false;
		}
	}
	
	public List<Subject> getSubjects() {
		return subjects;
	}
	
}
