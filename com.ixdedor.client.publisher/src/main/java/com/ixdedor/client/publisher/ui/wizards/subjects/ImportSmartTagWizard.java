/*
 * Runs a three-page import wizard (import settings, subject preview, group preview) and, on
 * finish, can copy the listed image files into a chosen folder under sequential names.
 * performFinish takes the final subject and group lists from the two preview pages. When the first
 * page asks for copying, it rewrites each copied path in those lists in place, so callers reading
 * getSubjects and getGroups after finish see the new locations. Both getters return null until
 * performFinish has run.
 */
package com.ixdedor.client.publisher.ui.wizards.subjects;

import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.publisher.common.core.GalleryGroup;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;

public class ImportSmartTagWizard extends Wizard {

	private ImportSmartTagImagesWizardPage laserTagInfoPage;
	private PreviewSubjectWizardPage previewPage;
	private PreviewGroupWizardPage previewGroupPage;
	private List<Subject> subjects;
	private List<GalleryGroup> groups;

	public ImportSmartTagWizard(Integer galleryID, List<Subject> subjects, List<GalleryGroup> groups) {
		laserTagInfoPage = new ImportSmartTagImagesWizardPage(galleryID, subjects, groups);
		addPage(laserTagInfoPage);
		previewPage = new PreviewSubjectWizardPage();
		previewGroupPage = new PreviewGroupWizardPage(galleryID);
		addPage(previewPage);
		addPage(previewGroupPage);
		// The container shows a progress bar only when this is set, and the copy step in
		// performFinish reports through that bar.
		setNeedsProgressMonitor(true);
	}

	public boolean performFinish() {
		subjects = previewPage.getSubjects();
		groups = previewGroupPage.getGroups();
		if (laserTagInfoPage.isCopyImages()) {
			try {
				// fork false runs the copy on the UI thread and cancelable false offers no cancel,
				// so the wizard stays blocked until every image has been processed.
				getContainer().run(false, false, new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						// Eleven units in all: one for counting the images, and ten handed to a
						// sub-monitor that spreads them over every image.
						monitor.beginTask("Copying Images...", 11);
						monitor.subTask("Collecting...");
						int count = 0;
						if (subjects != null) {
							for (Subject subject : subjects) {
								count += subject.getImages().size();
							}
						}
						if (groups != null) {
							for (GalleryGroup group : groups) {
								count += group.getImages().size();
							}
						}
						monitor.worked(1);
						// The sub-monitor gets one tick per image, skipped ones included, so its
						// work count matches the total computed above.
						SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 10);
						subMonitor.beginTask("Copying...", count);
						
						// Starts at 1 and is shared by the subject and group loops, so names run
						// on across both. It advances for every existing file attempted, even when
						// the copy throws.
						int copyCounter = 1;
						File parentDir = new File(laserTagInfoPage.getCopyImageLocation());
						parentDir.mkdirs();
						
						if (subjects != null) {
							for (Subject subject : subjects) {
								for (String image : subject.getImages()) {
									// Only images lying under the import source location are
									// copied; other paths stay untouched but still count as work.
									if (image.startsWith(laserTagInfoPage.getImageLocation())) {
										File inputFile = new File(image);
										if (inputFile.exists()) {
											// {0,number,#} prints the session ID without grouping
											// separators, and the counter is zero-padded to five
											// digits. Session 1234 with counter 7 gives
											// 1234_00007, before the source file's extension is
											// appended.
											String fileName = MessageFormat.format("{0,number,#}_{1}", laserTagInfoPage.getSmartTagSession().getID(), String.format("%05d", copyCounter));
											fileName += IQUtils.getFileExtention(inputFile.getName());
											try {
												File newFile = new File(parentDir, fileName);
												IQUtils.copyFile(inputFile, newFile);
												// Swaps the old path for the copy's absolute path at
												// the first position where that path occurs in the
												// list.
												subject.getImages().set(subject.getImages().indexOf(image), newFile.getAbsolutePath());
											} catch (IOException e) {
												e.printStackTrace();
											}
											copyCounter++;
										}
									}
									subMonitor.worked(1);
								}
							}
						}
						
						// Same copy and rename as the subject loop, continuing the shared counter.
						if(groups != null){
							for (GalleryGroup group : groups) {
								for (String image : group.getImages()) {
									if (image.startsWith(laserTagInfoPage.getImageLocation())) {
										File inputFile = new File(image);
										if (inputFile.exists()) {
											String fileName = MessageFormat.format("{0,number,#}_{1}", laserTagInfoPage.getSmartTagSession().getID(), String.format("%05d", copyCounter));
											fileName += IQUtils.getFileExtention(inputFile.getName());
											try {
												File newFile = new File(parentDir, fileName);
												IQUtils.copyFile(inputFile, newFile);
												group.getImages().set(group.getImages().indexOf(image), newFile.getAbsolutePath());
											} catch (IOException e) {
												e.printStackTrace();
											}
											copyCounter++;
										}
									}
									subMonitor.worked(1);
								}
							}
						}
						subMonitor.done();
						monitor.done();
					}
				});
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Returns true even when copying failed, so the wizard always closes on finish.
		return true;
	}

	@Override
	public boolean canFinish() {
		// Finish is offered only on the group preview page, which is the last page, and only once
		// that page is complete.
		if(getContainer().getCurrentPage() == previewGroupPage) {
			return getContainer().getCurrentPage().isPageComplete();
		} else {
			return false;
		}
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

}
