/*
 * Runs a four-page subject import: importer choice, import settings, subject preview and group
 * preview. On finish it records the previewed subjects and groups plus the importer's merge flag
 * for the caller to read, and saves the settings page's settings. The getters return null or false
 * until performFinish runs.
 */
package com.ixdedor.client.publisher.ui.wizards.subjects;

import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.publisher.common.core.GalleryGroup;

import java.util.List;

import org.eclipse.jface.wizard.Wizard;

public class ImportSubjectWizard extends Wizard {

	private ImporterSelectorWizardPage importSelectorPage;
	private SubjectImportWizardPage importSettingPage;
	private PreviewSubjectWizardPage previewSubjectDataPage;
	private List<Subject> subjects;
	private List<GalleryGroup> groups;
	private boolean merge;
	private PreviewGroupWizardPage previewGroupPage;
	private int galleryID;

	public ImportSubjectWizard(int galleryID, List<Subject> subjects, List<GalleryGroup> groups) {
		this.galleryID = galleryID;
		importSelectorPage = new ImporterSelectorWizardPage();
		importSettingPage = new SubjectImportWizardPage(subjects,groups);
		previewSubjectDataPage = new PreviewSubjectWizardPage();
		previewGroupPage = new PreviewGroupWizardPage(galleryID);
		addPage(importSelectorPage);
		addPage(importSettingPage);
		addPage(previewSubjectDataPage);
		addPage(previewGroupPage);
	}

	@Override
	public boolean performFinish() {
		subjects = previewSubjectDataPage.getSubjects(); 
		groups = previewGroupPage.getGroups();
		// Read from the importer that the selector page handed to the settings page when Next was
		// pressed.
		merge = importSettingPage.getImporter().isMergeSubjects();
		importSettingPage.saveSettings();
		return true;
	}

	/**
	 * @return the subjects
	 */
	public List<Subject> getSubjects() {
		return subjects;
	}

	/**
	 * @return the groups
	 */
	public List<GalleryGroup> getGroups() {
		return groups;
	}

	/**
	 * @return the merge
	 */
	public boolean isMerge() {
		return merge;
	}

	@Override
	public boolean canFinish() {
		// Finish becomes available only on the final group preview page, once that page is
		// complete.
		if(getContainer().getCurrentPage() == previewGroupPage) {
			return previewGroupPage.isPageComplete();
		} else {
			return false;
		}
	}
}
