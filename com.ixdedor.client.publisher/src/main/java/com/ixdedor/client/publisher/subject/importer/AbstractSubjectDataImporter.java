/*
 * Holds the state shared by importers: the import file, the merge flag and the subject container
 * that the caller sets. It offers container notifications that do nothing when no container is
 * set, and it attaches images while checking for duplicates. Import files are accepted without
 * checks, and loading or saving settings does nothing unless a subclass overrides it.
 */
package com.ixdedor.client.publisher.subject.importer;

import com.ixdedor.client.publisher.subject.ISubjectContainer;
import com.ixdedor.client.publisher.subject.ISubjectDataImporter;
import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.common.core.utils.IQUtils;

import java.io.File;
import java.util.List;

public abstract class AbstractSubjectDataImporter implements ISubjectDataImporter {
	File importFile = null;
	boolean merge = false;
	ISubjectContainer container;

	@Override
	public boolean isMergeSubjects() {
		return merge;
	}

	public File getImportFile() {
		return importFile;
	}

	@Override
	public void setImportFile(File importFile) {
		this.importFile = importFile;
	}

	@Override
	public void setMergeSubjects(boolean merge) {
		this.merge = merge;
	}

	@Override
	public void setSubjectContainer(ISubjectContainer container) {
		this.container = container;
	}

	public ISubjectContainer getSubjectContainer() {
		return container;
	}

	protected void containerValidate() {
		if (container != null) {
			container.validate();
		}
	}

	protected void containerSetMessage(String message) {
		if (container != null) {
			container.setErrorMessage(message);
		}
	}

	@Override
	public boolean validateImportFile(File file) {
		return true;
	}


	/**
	 * Nothing is added when the subject is null or when an entry already equals the image's name.
	 * An entry whose IQUtils.getFileName result equals that name also blocks the add; otherwise
	 * the absolute path is stored.
	 */
	protected void addImageToSubject(Subject subject, File image) {
		if (subject != null &&
				!subject.getImages().contains(image.getAbsoluteFile()) &&
				!subject.getImages().contains(image.getName()) &&
				!containsFile(subject.getImages(), image.getName())) {
			subject.getImages().add(image.getAbsolutePath());
		}
	}

	private boolean containsFile(List<String> images, String fileName) {
		for (String image : images) {
			if (fileName.equals(IQUtils.getFileName(image))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void loadSettings() {
		//NOOP
	}

	@Override
	public void saveSettings() {
		//NOOP
	}
}
