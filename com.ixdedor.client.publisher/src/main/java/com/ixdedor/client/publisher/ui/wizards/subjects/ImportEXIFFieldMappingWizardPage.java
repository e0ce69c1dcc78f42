/*
 * Lets the user pick which EXIF tag of the chosen folder's images is matched against which subject
 * property, then attaches each image to the subject whose property value equals the image's tag
 * value. The folder page calls setFolder, which scans the folder tree and fills the EXIF combo
 * from the first image that has EXIF data. The wizard supplies the subject list through
 * setSubjects. When the user moves on, getNextPage builds cloned subjects with their matched image
 * paths and hands them to the preview page. Both combo selections feed validate, which decides
 * whether the page is complete.
 */
package com.ixdedor.client.publisher.ui.wizards.subjects;

import com.ixdedor.client.publisher.Activator;
import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.common.core.data.gallery.Subject.Property;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.common.imaging.IQImage;
import com.ixdedor.common.imaging.ImageException;
import com.ixdedor.common.imaging.ImageFileFilterIncludingSubDirectory;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ImportEXIFFieldMappingWizardPage extends WizardPage {

	/**
	 * Page name, and also the key the folder page uses to look this page up in the wizard.
	 */
	public static final String NAME = ImportEXIFFieldMappingWizardPage.class.getSimpleName();
	private ComboViewer exifFieldViewer;
	private ComboViewer subjectDataViewer;
	
	private List<Subject> subjects;
	private String folder;
	
	/**
	 * Extra EXIF combo entry that stands for any of the comment tags listed below. Under the
	 * case-insensitive sorter, its leading space sorts it ahead of keys that start with letters or
	 * digits.
	 */
	private final String COMMON_USER_COMMENT = " User Comment, XP Comment";
	/**
	 * Tag names tried in this order for the combined comment entry; the first one present in an
	 * image's EXIF map is used.
	 */
	private final String[] COMMENT_USER_COMMENT_ARRAY = {"User Comment", "User Comments", "XP Comment", "UserComment", "XPComment"};
	
	/**
	 * Shared by both combos: subject properties show their display name, and EXIF tag names, which
	 * are plain strings, show as they are.
	 */
	LabelProvider fieldLabelProvider = new LabelProvider(){
		public String getText(Object element) {
			if(element instanceof Property) {
				return ((Property)element).displayName();
			} else
				return element.toString();
		}
	};	
	
	public ImportEXIFFieldMappingWizardPage() {
		super(NAME);
	}

	@Override
	public void createControl(Composite parent) {
		setTitle("EXIF Field Mapping");
		setDescription("Select an EXIF field to use for mapping");
		
		setImageDescriptor(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/Dialog-icons-folder-import.png"));
		
		FormToolkit toolkit = new FormToolkit(getShell().getDisplay());		
		toolkit.adapt(parent);
		
		Composite main = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(main);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		
		Label descriptionLabel = toolkit.createLabel(main, "Select an EXIF field below and map it to an subject data field that will used to add images to. " +
				"If a particular Image in the folder doesn't correct the selected EXIF field then the image will be skipped, likewise if the data contained " +
				"in the EXIF field doesn't match upto any subject data record then it will be skipped also.", SWT.WRAP);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(descriptionLabel);
		
		main.addListener(SWT.Resize, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				((Composite)getControl()).layout();
			}
		});
		
		Label space = toolkit.createLabel(main, null);	
		GridDataFactory.fillDefaults().applyTo(space);
		
		Composite fieldsComp = toolkit.createComposite(main);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(fieldsComp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fieldsComp);
		
		GridDataFactory.fillDefaults().grab(true, false).applyTo(toolkit.createLabel(fieldsComp, "EXIF Field"));
		GridDataFactory.fillDefaults().grab(true, false).applyTo(toolkit.createLabel(fieldsComp, "Subject Data Field"));
		
		ISelectionChangedListener selectionListener = new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				validate();
			}
		};
		
		exifFieldViewer = new ComboViewer(fieldsComp, SWT.READ_ONLY | SWT.DROP_DOWN);
		toolkit.adapt(exifFieldViewer.getCombo());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(exifFieldViewer.getCombo());
		exifFieldViewer.setContentProvider(ArrayContentProvider.getInstance());
		exifFieldViewer.setLabelProvider(fieldLabelProvider);
		exifFieldViewer.addSelectionChangedListener(selectionListener);
		
		// Case-insensitive order. The cast holds because this combo is only given EXIF key strings
		// and the combined comment constant.
		exifFieldViewer.setSorter(new ViewerSorter() {
			public int compare(Viewer viewer, Object e1, Object e2) {
				return ((String)e1).compareToIgnoreCase((String)e2);
			}
		});		
		
		subjectDataViewer = new ComboViewer(fieldsComp, SWT.READ_ONLY | SWT.DROP_DOWN);
		toolkit.adapt(subjectDataViewer.getCombo());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(subjectDataViewer.getCombo());
		subjectDataViewer.setContentProvider(ArrayContentProvider.getInstance());
		subjectDataViewer.setLabelProvider(fieldLabelProvider);
		subjectDataViewer.addSelectionChangedListener(selectionListener);
		
		// Only the map's values, the Property objects, become choices; the names are not used
		// here.
		Map<String, Property> fields = Subject.getFieldMappingByName(false);
		subjectDataViewer.setInput(fields.values());

		setControl(main);
	}

	/**
	 * The folder page calls this before this page is shown. It stores the path and rescans it at
	 * once, so a changed folder replaces the EXIF choices.
	 */
	public void setFolder(String folder) {
		this.folder = folder;
		init();
	}
	
	/**
	 * Subjects to map; getProcessedSubjects works on clones of them.
	 */
	public void setSubjects(List<Subject> subjects) {
		this.subjects = subjects;
	}
	
	/**
	 * Runs in the wizard container with fork false and no cancel, so the runnable executes on the
	 * UI thread and may set combo input and messages directly. It reads the files one by one and
	 * stops at the first non-empty EXIF map, so the choices come from that single image; tags that
	 * only later images carry are not offered. validate runs afterwards to refresh the page state
	 * from the combo selections.
	 */
	private void init() {
		try {
			getContainer().run(false, false, new IRunnableWithProgress() {
				
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						monitor.beginTask("Loading Images from Folder...", 5);
						File folderFile = new File(folder);
						// Recursive listing of the matching files; an empty result falls through
						// to the no-images message below.
						List<File> files = getAllImageFiles(folderFile, new ImageFileFilterIncludingSubDirectory());
						
						monitor.beginTask("Looking for EXIF Images...", files.size());
						int i = 0;
						if(files.size() != 0) {					
							
							boolean found = false;
							for(File file : files) {
								Map<String, String> exifMap = null;
								
								try {
									exifMap = IQImage.GetExif(file.getAbsolutePath());
								} catch (ImageException e) {
									e.printStackTrace();
								}
								
								monitor.worked(i++);			
								
								// Images that fail to read or carry no EXIF are skipped; the first
								// usable one supplies the tag names.
								if(exifMap != null && !exifMap.isEmpty()) {
									exifFieldViewer.setInput(exifMap.keySet());
									exifFieldViewer.add(COMMON_USER_COMMENT);
									found = true;
									
									break;
								}	
							}
							
							monitor.worked(files.size());
							
							if(!found) {							
								setErrorMessage("Selected folder doesn't images that have any EXIF Data. Please select another folder on the previous page that contain images that have EXIF data.");
								setPageComplete(false);
							}
							// Returns here whenever images exist, so the input reset and the
							// no-images message below apply only to an empty folder tree.
							return;
						} 
	
						exifFieldViewer.setInput(null);
						
						setErrorMessage("Selected folder doesn't contain any images. Please select another folder on the previous page that contain images.");
						setPageComplete(false);
					} finally {
						monitor.done();
					}

				}
			});
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}	
		validate();
	}
	
	/**
	 * The guard runs the matching only while this page is current. Each such call rebuilds the
	 * preview page's subjects from scratch.
	 */
	@Override
	public IWizardPage getNextPage() {
		if(getContainer().getCurrentPage() == this) {
			PreviewSubjectWizardPage page = (PreviewSubjectWizardPage)getWizard().getPage("PreviewSubjectData");
			page.setSubjects(getProcessedSubjects());
		}	
		
		return super.getNextPage();
	}
	
	/**
	 * Returns clones of the subjects with matched image paths added. It clones all subjects,
	 * indexes the clones by the value of the chosen property, and lists every image under the
	 * folder. It then reads each image's EXIF and looks up the subject by the chosen tag's value.
	 * For example, if one subject has property value A12 and an image's tag reads 'A12', the
	 * quotes are stripped and the image path is added to that subject. If the run throws, the
	 * exception is printed and the clones built so far are returned.
	 */
	private List<Subject> getProcessedSubjects() {
		final List<Subject> clonedSubjects = new ArrayList<Subject>();
		
		try {
			getContainer().run(false, false, new IRunnableWithProgress() {
				
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask("Analyzing Subjects...", subjects.size());
					
					for(Subject subject : subjects) {
						clonedSubjects.add(subject.clone());
					}
					
					// Keyed by property value. When two subjects share a value, the later one in
					// the list replaces the earlier, and subjects with no value cannot receive
					// images.
					Map<String, Subject> mappedSubjects = new HashMap<String, Subject>();							
					
					Property property = (Property)((StructuredSelection)subjectDataViewer.getSelection()).getFirstElement();
					// With no property selected the map stays empty, so no image is attached to
					// any subject.
					if(property != null) {
						for(Subject subject : clonedSubjects) {
							String propertyValue = subject.getData(property);
							if(propertyValue != null) {
								mappedSubjects.put(propertyValue, subject);
							}	
							
							monitor.worked(1);
						}
					}
					
					monitor.done();
					
					monitor.beginTask("Loading Files...", 2);
					List<File> images = getAllImageFiles(new File(folder),  new ImageFileFilterIncludingSubDirectory());
					monitor.worked(1);
					
					String exifField = (String)((StructuredSelection)exifFieldViewer.getSelection()).getFirstElement();
					
					monitor.done();	
					
					monitor.beginTask("Analyzing Images and Associating them to Subjects...", images.size());
					
					for(File image : images) {
						Map<String, String> exifMap = null;
						
						try {
							exifMap = IQImage.GetExif(image.getAbsolutePath());
						} catch (ImageException e) {
							e.printStackTrace();
						}					
						
						if(exifMap != null) {						
							
							// Compared by reference, which matches the constant object added to
							// the combo in init.
							if(exifField == COMMON_USER_COMMENT) {
			
								for(String field : COMMENT_USER_COMMENT_ARRAY) {
									String exifValue = exifMap.get(field);
									
									if(exifValue != null) {
										addImageToSubject(mappedSubjects, image, exifValue);	
										
										break;
									}	
								}
								
							} else {
								// If the image lacks this tag the value is null, and
								// addImageToSubject ignores it.
								String exifValue = exifMap.get(exifField);
								
								addImageToSubject(mappedSubjects, image, exifValue);	
							}					
						}
						
						monitor.worked(1);
					}
					
					monitor.done();
				}

				// Strips one pair of enclosing single quotes, so 'A12' becomes A12, then attaches
				// the image's absolute path to the subject keyed by that value. The image is
				// skipped when no subject has the value or when the subject's images already hold
				// this file, including an entry with the same file name in another folder.
				public void addImageToSubject(Map<String, Subject> mappedSubjects, File image, String exifValue) {
					if(exifValue != null) {
						if(exifValue.startsWith("'") && exifValue.endsWith("'")) {
							exifValue = exifValue.substring(1, exifValue.length()-1);
						}
						
						Subject subject = mappedSubjects.get(exifValue);
						if(subject != null) {
							if(!subject.getImages().contains(image.getAbsoluteFile()) && !subject.getImages().contains(image.getName()) && 
									!containsFile(subject.getImages(), image.getName())) {
								subject.getImages().add(image.getAbsolutePath());														
							}
						}
					}
				}
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return clonedSubjects;
	}
	
	/**
	 * True if any stored image entry, reduced to a file name by IQUtils.getFileName, equals
	 * fileName; an empty list gives false.
	 */
	protected boolean containsFile(List<String> images, String fileName) {
		for(String image : images) {
			if(fileName.equals(IQUtils.getFileName(image))) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Depth-first walk: the filter decides what listFiles returns, subfolders are descended into,
	 * and only non-directories end up in the list.
	 */
	private List<File> getAllImageFiles(File file, FileFilter filter) {
		List<File> files = new ArrayList<File>();
		
		for(File child : file.listFiles(filter)) {
			if(child.isDirectory()) {
				files.addAll(getAllImageFiles(child, filter));
			} else {
				files.add(child);
			}
		}
		
		return files;
	}

	/**
	 * Next is enabled purely from the completion flag that validate sets.
	 */
	@Override
	public boolean canFlipToNextPage() {
		return isPageComplete();
	}
	
	/**
	 * Both combos need a selection. The EXIF one is checked first, so its message wins when both
	 * are empty.
	 */
	protected void validate() {
		if(((StructuredSelection)exifFieldViewer.getSelection()).isEmpty()) {
			setErrorMessage("Select an EXIF field from the list that contains the metadata to use for mapping images to Subjects");
			setPageComplete(false);
			return;
		}	
		
		if(((StructuredSelection)subjectDataViewer.getSelection()).isEmpty()) {
			setErrorMessage("Select a Subject Data field from the list that contains the value to use for mapping images to EXIF field.");
			setPageComplete(false);
			return;
		}
		
		setErrorMessage(null);
		setPageComplete(true);
	}
}
