/*
 * Defines a pluggable source of subjects. The caller gives an importer a file, and the importer
 * builds its own SWT configuration and field-mapping panels. It checks a mapping from subject
 * properties to source field names and then turns the source into an ImporterResponse of subjects
 * and groups. The merge flag, the subject container and the saved settings are state that the
 * caller sets or triggers around that flow.
 */
package com.ixdedor.client.publisher.subject;

import com.ixdedor.client.publisher.ui.wizards.subjects.NameSplitType;
import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.publisher.common.core.GalleryGroup;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public interface ISubjectDataImporter {

	public enum ImporterType {
		FILE, FOLDER
	}

	/**
	 * Mutable pair of result lists; the constructor and setters keep the given lists by reference.
	 */
	public class ImporterResponse {
		List<Subject> subjects;
		List<GalleryGroup> groups;

		public ImporterResponse(List<Subject> subjects, List<GalleryGroup> groups) {
			this.subjects = subjects;
			this.groups = groups;
		}

		public List<Subject> getSubjects() {
			return subjects;
		}

		public List<GalleryGroup> getGroups() {
			return groups;
		}

		public void setGroups(List<GalleryGroup> groups) {
			this.groups = groups;
		}

		public void setSubjects(List<Subject> subjects) {
			this.subjects = subjects;
		}

	}

	ImporterType getImporterType();

	String getAllowedFileExtension();

	String getImporterName();

	/**
	 * fieldMapping maps each Subject property to one or more source field names; the cloned lists
	 * carry the existing subjects and groups that a merge builds on.
	 */
	ImporterResponse getImporterResponse(Map<Subject.Property, List<String>> fieldMapping,
			List<Subject> clonedSubjects,
			List<GalleryGroup> clonedGroups, String primaryGroup, String secondaryGroup, NameSplitType nameSplitType,
			String namefield, boolean cleanData);

	List<String> getAvailableFields();

	void setImportFile(File importFile);

	Composite createImporterConfigurationUI(FormToolkit toolkit, Composite parent);

	Composite createImporterFieldMappingUI(FormToolkit toolkit, Composite parent);


	void setSubjectContainer(ISubjectContainer container);

	boolean validate(Map<Subject.Property, List<String>> fieldMapping);

	void setMergeSubjects(boolean isMergeSubjects);

	boolean validateImportFile(File importFile);

	boolean isMergeSubjects();

	boolean hasConfigurationUI();

	boolean hasFieldMappingUI();

	void saveSettings();

	void loadSettings();

}
