/*
 * Exports subjects to CSV. On finish it reads the configuration page's options, builds the whole
 * file in memory inside the wizard container's progress runner, and writes it in one go. The
 * header lists each subject property's display name, plus optional Image and Group Images columns.
 * Each subject yields one row, or one row per image in all-images mode. Cells go through
 * escapeValue before IQUtils joins them, and write failures come back as an
 * InvocationTargetException that is shown in an error dialog.
 */
package com.ixdedor.client.publisher.ui.wizards.subjects;

import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.publisher.common.core.GalleryGroup;
import com.ixdedor.publisher.common.core.SubjectGallery;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;

public class ExportSubjectWizard extends Wizard {

	private List<Subject> subjects;
	private ExportSubjectConfigurationWizardPage exportSubjectConfigurationWizardPage;
	private SubjectGallery gallery;
	
	public ExportSubjectWizard(SubjectGallery gallery, List<Subject> subjects) {
		this.subjects = subjects;
		this.gallery = gallery;
		// Needed so the container shows a progress monitor during getContainer().run.
		setNeedsProgressMonitor(true);
	}

	public void addPages() {
		exportSubjectConfigurationWizardPage = new ExportSubjectConfigurationWizardPage();
		addPage(exportSubjectConfigurationWizardPage);
	}
	
	public boolean performFinish() {
		// The options are copied into finals before run so the anonymous runnable can capture
		// them.
		final String fileName = exportSubjectConfigurationWizardPage.getFileName();
		final boolean includeAllImages = exportSubjectConfigurationWizardPage.isIncludeAllImages();
		final boolean includeImages = exportSubjectConfigurationWizardPage.isIncludeImages();
		final boolean includeGroupImages = exportSubjectConfigurationWizardPage.isIncludeGroupImages();

		try {			
			// With fork false the runnable runs in the UI thread; with cancelable false the
			// monitor offers no cancel button.
			getContainer().run(false, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					monitor.beginTask("Exporting...", subjects.size());
					
					StringBuffer buffer = new StringBuffer();
										
					// Collect the image names of each gallery group
					Map<String, String> groupImages = new HashMap<String, String>();
					// Each group's image names are joined once and then looked up per subject by
					// group object ID, so subjects in the same group reuse the same string.
					if (includeGroupImages) {
						for (GalleryGroup group : gallery.getGroups()) {
							String imageNames = IQUtils.getCsvStringFromList(group.getImages());
							groupImages.put(group.getObjectID(), imageNames);
						}
					}
					
					// One property list drives both the header and every row, so the columns stay
					// aligned; their order is that of the map's values.
					Map<String, Subject.Property> mapping = Subject.getFieldMappingByName(true);
					List<Subject.Property> properties = new ArrayList<Subject.Property>(mapping.values());
					
					List<String> header = new ArrayList<String>();
					for (Subject.Property p : properties) {
						header.add(p.displayName());
					}
					if (includeImages) {
						header.add("Image");
					}
					if (includeGroupImages) {
						header.add("Group Images");
					}
					// Header cells are quoted as well, so Name becomes "Name".
					this.escapeValue(header);
					
					buffer.append(IQUtils.getCsvStringFromList(header));
					buffer.append("\n");
					
					int i = 0;
					for (Subject subject : subjects) {
						List<String> row = new ArrayList<String>();
						
						for (Subject.Property p : properties) {
							row.add(subject.getData(p));
						}
						
						String groupImage = null;
						if (includeGroupImages && subject.getGalleryGroupOID() != null) {
							groupImage = groupImages.get(subject.getGalleryGroupOID());
						}
						
						// Chooses among three modes. First-image writes one row with an empty
						// image cell if the subject has no images. All-images writes one row per
						// image, or a single row with an empty image cell when there are none.
						// No-images writes the properties plus the optional group cell.
						if (includeImages && !includeAllImages) {
							String image = null;
							if (!subject.getImages().isEmpty()) {
								image = IQUtils.getFileName(subject.getImages().get(0));
							}
							row.add(image);
							
							if (includeGroupImages) {
								row.add(groupImage);
							}
							this.escapeValue(row);
							
							buffer.append(IQUtils.getCsvStringFromList(row));
							buffer.append("\n");
						}
						else if (includeImages && includeAllImages) {
							List<String> images = subject.getImages();
							if (!images.isEmpty()) {
								for (String image : images) {
									// Copied so every image row starts from the same unescaped
									// property cells; escaping row itself would quote it again on
									// the next image.
									List<String> subRow = new ArrayList<String>(row);
									subRow.add(IQUtils.getFileName(image));
									
									if (includeGroupImages) {
										subRow.add(groupImage);
									}
									
									this.escapeValue(subRow);

									buffer.append(IQUtils.getCsvStringFromList(subRow));
									buffer.append("\n");	
								}
							} else {
								row.add(null);
								
								if (includeGroupImages) {
									row.add(groupImage);
								}
								
								this.escapeValue(row);

								buffer.append(IQUtils.getCsvStringFromList(row));
								buffer.append("\n");								
							}
						}
						else {
							if (includeGroupImages) {
								row.add(groupImage);
							}
							
							this.escapeValue(row);

							buffer.append(IQUtils.getCsvStringFromList(row));
							buffer.append("\n");
						}
						
						monitor.worked(i++);
					}
					
					// trim drops the trailing newline after the last row, along with any
					// whitespace at either end of the whole text.
					String fileOutput = buffer.toString().trim();
					// getBytes encodes with the platform default charset.
					ByteBuffer byteBuffer = ByteBuffer.wrap(fileOutput.getBytes());
					
					FileChannel channel = null;
					try {
						try {
							// The false flag truncates an existing file. Whether overwriting is
							// allowed was already enforced by the page's validation.
							channel = new FileOutputStream(fileName,false).getChannel();
							channel.write(byteBuffer);
						} finally {
							if (channel != null)
								channel.close();
						}
					} catch (FileNotFoundException e) {
						throw new InvocationTargetException(e);
					} catch (IOException e) {
						throw new InvocationTargetException(e);
					}
				}
				
				/**
				 * Goes through each CSV value and add double quotes
				 * @param values
				 */
				private void escapeValue(List<String> values) {
					// Works in place: a null becomes an empty cell, and any other value is wrapped
					// in double quotes with inner quotes doubled. For example, say "hi" becomes
					// "say ""hi""".
					for (int i = 0; i < values.size(); i++) {
						if (values.get(i)!=null)
							values.set(i, new StringBuilder("\"").append(values.get(i).replace("\"", "\"\"")).append("\"").toString());
						else
							values.set(i, "");
					}
				}
				
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			// getTargetException gives the wrapped IO error, so its message reaches the user.
			// Returning false keeps the wizard open.
			MessageDialog.openError(getShell(), "Exporting Subjects", "Exporting subjects failed: " + e.getTargetException().getMessage());
			return false;
		} catch (InterruptedException e) {
			// Interruption is only logged, and finishing falls through to return true.
			e.printStackTrace();
		}
		
		return true;
	}
	
	

}
