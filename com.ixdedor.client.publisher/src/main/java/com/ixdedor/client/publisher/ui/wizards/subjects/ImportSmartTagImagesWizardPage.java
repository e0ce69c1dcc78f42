/*
 * Builds a wizard page that pairs a Smart Tag camera session with a folder of photos and a chosen
 * sync photo, then sorts those photos onto subjects and gallery groups. The session is fetched
 * from the server for one gallery. createControl builds the widgets and loads the sessions, and
 * every folder, session or image change reruns validate, which alone sets page completeness. On
 * Next, getNextPage lists the folder again and calls processLaserTag. That method shifts each
 * photo's EXIF capture time by the gap between the session sync time and the sync photo, and gives
 * each tag the photos that fall before the next tag. The resulting subjects and groups are built
 * in new lists from clone() results and are pushed into two preview pages, while the getters at
 * the end expose the folder, session and move-to choices.
 */
package com.ixdedor.client.publisher.ui.wizards.subjects;

import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.common.core.ui.ImageCanvas;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.subject.ISubjectDataImporter;
import com.ixdedor.client.publisher.utils.DateUtil;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.common.imaging.IQImage;
import com.ixdedor.common.imaging.ImageException;
import com.ixdedor.common.imaging.ImageFileFilter;
import com.ixdedor.common.io.core.IOData;
import com.ixdedor.common.io.core.ItemSerializerDeserializer;
import com.ixdedor.common.io.core.ItemSerializerDeserializerRegistry;
import com.ixdedor.publisher.common.core.GalleryGroup;
import com.ixdedor.publisher.common.core.data.lasertag.SmartTag;
import com.ixdedor.publisher.common.core.data.lasertag.SmartTagGroup;
import com.ixdedor.publisher.common.core.data.lasertag.SmartTagSession;
import com.ixdedor.publisher.common.core.data.lasertag.SmartTagSubject;
import com.ixdedor.publisher.common.core.data.lasertag.SmartTagType;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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

/**
 * Keeps widget references so validate, getNextPage and the getters can read the user's choices;
 * every widget field stays null until createControl has run.
 */
public class ImportSmartTagImagesWizardPage extends WizardPage 
{
	/**
	 * Its input is the list of SmartTagSession objects from the server; it stays empty when the
	 * request fails or does not answer with status 200.
	 */
	private ComboViewer cameraSession;
	private Text folder;
	/**
	 * Holds the File objects found by loadImages; the selected one is taken as the sync image.
	 */
	private ListViewer imageViewer;

	/**
	 * Only read by processLaserTag, which adds new subjects to its own list and never to this one,
	 * so pressing Next again starts from the same data.
	 */
	private List<Subject> subjects;
	
	private List<GalleryGroup> groups;
	
	/**
	 * Placed with the customer ID into the session URL.
	 */
	private Integer galleryID;

	/**
	 * Check box whose state is exposed through isCopyImages; it also enables the location field
	 * and its browse button.
	 */
	private Button copyImages;

	private Text copyImageLocation;

	/**
	 * Registers the page under the name SmartTag; the lists are stored as given and read later.
	 */
	public ImportSmartTagImagesWizardPage(Integer galleryID, List<Subject> subjects, List<GalleryGroup> groups) {
		super("SmartTag");
		this.subjects = subjects;
		this.galleryID = galleryID;
		this.groups = groups;
		
	}

	@Override
	public void createControl(Composite parent) 
	{
		setTitle("Smart Tag Import");
		setDescription("Associate images to subjects captured during a Smart Tag session.");
		setImageDescriptor( Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/Dialog-icons-folder-import.png") );

		FormToolkit toolkit = new FormToolkit(getShell().getDisplay());

		toolkit.adapt(parent);
		Composite main = toolkit.createComposite(parent);
		// Three columns per row for label, field and browse button; the description labels span
		// all three.
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(main);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);

		Label descriptionLabel = toolkit.createLabel(main, "Select Camera Session and the folder of images associated to that session. ", SWT.WRAP);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(descriptionLabel);

		toolkit.createLabel(main, "Camera Session");
		cameraSession = new ComboViewer(main, SWT.DROP_DOWN | SWT.READ_ONLY);
		toolkit.adapt(cameraSession.getControl(), true, true);
		cameraSession.setContentProvider(ArrayContentProvider.getInstance());
		cameraSession.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				SmartTagSession session = (SmartTagSession) element;

				// A session appears as its camera name followed by its last-modified date in
				// brackets.
				return  session.getCameraName() + " [" + session.getLastModifiedDate() + "]";
			}
		});

		GridDataFactory.fillDefaults().span(2, 1).applyTo(cameraSession.getCombo());

		toolkit.createLabel(main, "Image Folder");

		folder = toolkit.createText(main, "");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(folder);
		// Typing a path only revalidates; the image list is filled only through the browse button,
		// so a typed path leaves the list as it was.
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

				if (directory != null && !directory.equals("")) {
					folder.setText(directory);

					// Setting the text fires validate through the modify listener, and loadImages
					// then fills the list for the chosen folder.
					loadImages(directory);
				}
			}
		});
		
		copyImages = toolkit.createButton(main, "Move Images To", SWT.CHECK);
		GridDataFactory.swtDefaults().applyTo(copyImages);
		
		copyImageLocation = toolkit.createText(main, "");
		// Disabled until the check box is ticked; the browse button beside it follows the same
		// state.
		copyImageLocation.setEnabled(false);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(copyImageLocation);
		copyImageLocation.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
		final Button browseMoveImages = toolkit.createButton(main, "...", SWT.PUSH);
		browseMoveImages.setEnabled(false);
		browseMoveImages.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell());

				String directory = dialog.open();

				if (directory != null && !directory.equals("")) {
					copyImageLocation.setText(directory);
				}
			}
		});
		// Keeps the location field and its browse button enabled exactly while the box is checked;
		// unchecking disables them but keeps the typed text.
		copyImages.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				copyImageLocation.setEnabled(copyImages.getSelection());
				
				browseMoveImages.setEnabled(copyImages.getSelection());
			}
		});

		GridDataFactory.fillDefaults().span(3, 1).applyTo(toolkit.createLabel(main, ""));
		descriptionLabel = toolkit.createLabel(main, "Select the \"Sync Image\" captured at the beginning of your Smart Tag session.", SWT.WRAP);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(descriptionLabel);

		Composite imageComp = toolkit.createComposite(main);
		GridDataFactory.fillDefaults().grab(true, true).span(3, 1).applyTo(imageComp);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(imageComp);

		toolkit.createLabel(imageComp, "Images");
		toolkit.createLabel(imageComp, "Preview");

		// SWT.SINGLE allows at most one sync image, which is why later code reads only
		// getFirstElement.
		imageViewer = new ListViewer(imageComp, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION );
		GridDataFactory.fillDefaults().grab(true, true).applyTo(imageViewer.getControl());
		imageViewer.setContentProvider(ArrayContentProvider.getInstance());
		imageViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((File) element).getName();
			}
		});

		final ImageCanvas preview = new ImageCanvas(imageComp, SWT.NONE, 400, true);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(325, 400).applyTo(preview);

		// The page cannot finish until a folder is valid and a session and sync image are chosen.
		setPageComplete(false);
		setControl(main);

		// Lays the page out again on every resize so its children, including the wrapping labels,
		// fit the new size.
		main.addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				((Composite) getControl()).layout();
			}
		});

		imageViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection yields null here and clears the preview.
				File file = (File) ((IStructuredSelection) event.getSelection()).getFirstElement();

				if (file != null && file.exists()) {
					preview.setImage(file.getAbsolutePath());
				} else {
					preview.setImage(null);
				}

				// Choosing an image checks the folder and the selections again.
				validate();
			}
		});

		cameraSession.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				validate();
			}
		});

		// Sessions are fetched once when the controls are built; nothing on the page reloads them
		// later.
		loadCameraSession();

		setPageComplete(false);
	}

	/**
	 * This checks the folder text, the session selection and the sync image selection.
	 */
	protected void validate() {
		// Checks run in a fixed order with the folder first, so only the first problem is shown:
		// an existing folder with no session chosen reports the session message even when no image
		// is selected either.
		String folderName = folder.getText();

		if (folderName != null && !folderName.equals("")) {
			File file = new File(folderName);

			if (file.exists() && file.isDirectory()) {
				if (cameraSession.getSelection().isEmpty()) {
					setErrorMessage("Select a camera session.");

					setPageComplete(false);
				} else if (imageViewer.getSelection().isEmpty()) {
					setErrorMessage("Select the sync image.");

					setPageComplete(false);
				} else {
					setErrorMessage(null);

					setPageComplete(true);
				}
			} else {
				setErrorMessage("Selected directory doesn't exist or is not a directory.");
				
				setPageComplete(false);
			}
		} else {
			setErrorMessage("Select a folder to import the images from.");

			setPageComplete(false);
		}
	}

	/**
	 * Runs in the UI thread without cancel, which lets the runnable set the combo input directly;
	 * any failure is only printed to standard error and leaves the combo empty.
	 */
	private void loadCameraSession() {
		try {
			getContainer().run(false, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						monitor.beginTask("Loading Camera Sessions...", 5);

						// The URL pattern receives the customer ID as its first argument and
						// galleryID as its second.
						String url = MessageFormat.format(UrlProvider.URL_SMART_TAG_SESSIONS, 
								CustomerManager.getInstance().getCustID(), galleryID);

						monitor.worked(2);

						IQRestHttpResponse response = ServerUtils.doServerGet(url);

						// A null response or any other status leaves the combo without input, so
						// validate keeps asking for a session.
						if (response != null && response.getStatusCode() == 200) {
							ItemSerializerDeserializer deserializer = ItemSerializerDeserializerRegistry.INSTANCE.getDefault();

							List<SmartTagSession> sessions = deserializer.deserializeList(new IOData(), SmartTagSession.class, response.getResponse());

							monitor.worked(3);

							cameraSession.setInput(sessions);
						}

						monitor.done();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the list input with the image files of the folder; a folder that does not exist
	 * leaves the previous list in place.
	 */
	private void loadImages(final String folderPath) {
		try {
			getContainer().run(false, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						monitor.beginTask("Loading Images...", 5);

						File folder = new File(folderPath);

						if (folder.exists() && folder.isDirectory()) {
							monitor.worked(2);

							// The cast selects the listFiles overload that takes a name filter.
							File[] files = folder.listFiles((FilenameFilter) new ImageFileFilter(true));

							imageViewer.setInput(files);

							monitor.worked(3);
						}

						monitor.done();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns completeness only, instead of the default that also calls getNextPage, so the costly
	 * import in getNextPage is not run each time the buttons are updated.
	 */
	@Override
	public boolean canFlipToNextPage() {
		return isPageComplete();
	}

	@Override
	public IWizardPage getNextPage() 
	{
		// The import runs only while this page is shown; at other times the default next page is
		// returned without touching the preview pages.
		if (getContainer().getCurrentPage() == this) 
		{
			IStructuredSelection cameraSessionSelection 	= (IStructuredSelection) cameraSession.getSelection();
			IStructuredSelection syncImageSelection 		= (IStructuredSelection) imageViewer.getSelection();
			
			// The folder is listed again from its text rather than from the viewer input, and a
			// null listing becomes an empty list.
			File[] availableFiles = (new File( folder.getText() )).listFiles((FilenameFilter) new ImageFileFilter(true));

			ISubjectDataImporter.ImporterResponse response = processLaserTag((SmartTagSession) cameraSessionSelection.getFirstElement(), (File) syncImageSelection.getFirstElement(), Arrays.asList(availableFiles != null ? availableFiles : new File[0]));

			// A null response means processing failed and an error message was set; returning null
			// keeps the wizard on this page.
			if (response == null) {
				return null;
			}

			// Pages are looked up by the names they were registered under, and the casts require
			// those exact page types.
			PreviewSubjectWizardPage page = (PreviewSubjectWizardPage) getWizard().getPage("PreviewSubjectData");
			
			page.setSubjects(response.getSubjects());
			
			PreviewGroupWizardPage groupPage = (PreviewGroupWizardPage) getWizard().getPage("previewGroupWozardPage"); 
			
			groupPage.setGalleryGroups(response.getGroups());
		}

		return super.getNextPage();
	}

	/**
	 * Runs in the UI thread without cancel and fills new lists from clone() of each given subject
	 * and group. The response is returned after success or an InterruptedException, while an
	 * InvocationTargetException sets an error message and yields null.
	 */
	private ISubjectDataImporter.ImporterResponse processLaserTag(final SmartTagSession session, final File blankImage, final List<File> images) 
	{
		final List<Subject> clonedSubjects = new ArrayList<Subject>();
		
		final List<GalleryGroup> clonedGroups = new ArrayList<GalleryGroup>();
		
		try 
		{
			getContainer().run(false, false, new IRunnableWithProgress() 
			{
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
				{
					for (Subject sub : subjects) {
						
						clonedSubjects.add(sub.clone());
						
					}
					
					for (GalleryGroup group : groups) {
						
						clonedGroups.add(group.clone());
						
					}
					
					// The task total is twice the image count plus three; with 10 images that is
					// 23 units, of which one is reported per dated photo and one per sort.
					monitor.beginTask("Processing Images", images.size()+images.size() + 5 - 2);

					monitor.subTask("Extracting Timestamp");

					Calendar cal = Calendar.getInstance();

					long syncTime = session.getSyncTime().getTime();

					//need the timestamp, let's figure out the difference from when the photo was taken vs time stamp.
					List<Entry<Long, File>> processedFiles = new ArrayList<Entry<Long,File>>();
					
					try {
						HashMap<String, String> blankImageExif = IQImage.GetExif(blankImage.getAbsolutePath());

						// Only the original capture time is read; other images lacking this EXIF
						// entry are skipped.
						String blankImageTime = blankImageExif.get("Date and Time (Original)");

						long blankImageTimeStamp = DateUtil.stringToDate(blankImageTime).getTime();

						// Example: a session sync time of 10:00:00 and a sync photo taken at
						// 09:58:30 give 90 000 ms, so a photo the camera stamped 10:05:00 is
						// compared with tags as 10:06:30.
						long difference = syncTime - blankImageTimeStamp; //used to adjust all the image timestamps.

						Date imageTimeStamp = null;

						for (File image : images) {
							if (image.equals(blankImage))
								continue; //if for some reason this is part of the images, just skip it.

							HashMap<String, String> exif = IQImage.GetExif(image.getAbsolutePath());

							String imageTime = exif.get("Date and Time (Original)");

							if (imageTime == null)
								continue;

							imageTimeStamp = DateUtil.stringToDate(imageTime);

							// Keys are raw camera times; the difference is added later in
							// findImagesAndAdd.
							processedFiles.add(new AbstractMap.SimpleEntry<Long, File>(imageTimeStamp.getTime(), image)); //storing the time

							monitor.worked(1);
						}

						monitor.subTask("Analyzing and Associating");

						//order the images by capture time
						Collections.sort(processedFiles, new Comparator<Entry<Long, File>>() {
							@Override
							public int compare(Entry<Long, File> o1, Entry<Long, File> o2) {
								return o1.getKey().compareTo(o2.getKey());
							}
						});

						monitor.worked(1);

						// The tag list from the session is sorted in place so that each tag's
						// window ends at the timestamp of the following tag.
						List<SmartTag> smartTags = session.getTags();

						//order by timestamp
						Collections.sort(smartTags, new Comparator<SmartTag>() {
							@Override
							public int compare(SmartTag o1, SmartTag o2) {
								return o1.getTimeStamp().compareTo(o2.getTimeStamp());
							}
						});

						monitor.worked(1);

						int imageIndex = 0;
						
						// Pairs each subject with its tag's group ID and name, so groups are
						// resolved only after every tag has run, including group tags later in the
						// session.
						List<AbstractMap.SimpleEntry<Subject, AbstractMap.SimpleEntry<Integer,String>>> groupData = new ArrayList<AbstractMap.SimpleEntry<Subject,AbstractMap.SimpleEntry<Integer,String>>>();
						
						for (int i = 0; i < smartTags.size(); i++) {
							SmartTag st = smartTags.get(i);

							// The last tag ends at Long.MAX_VALUE, so it receives every remaining
							// photo taken after it.
							SmartTag nextSt = i + 1 < smartTags.size() ? smartTags.get(i + 1) : null;

							long laserTime = st.getTimeStamp().getTime();

							long nextLaserTime = nextSt != null ? nextSt.getTimeStamp().getTime() : Long.MAX_VALUE;

							// Tags of any type other than SUBJECT or GROUP are passed over.
							if (st.getType() == SmartTagType.SUBJECT)
							{
								SmartTagSubject subjectTag = (SmartTagSubject) st;
								//a tag with a subject code is matched against the existing subjects; unmatched codes are skipped
								if(subjectTag.getCode() != null && !subjectTag.getCode().isEmpty() )
								{
									// The first cloned subject with an equal code wins; it gets
									// the photos of this tag's window and is queued for group
									// assignment.
									for(Subject subject : clonedSubjects)
									{
										if(subject.getCode() != null && subject.getCode().equals(subjectTag.getCode()))
										{
											groupData.add(new AbstractMap.SimpleEntry<Subject, AbstractMap.SimpleEntry<Integer,String>>(
													subject, new AbstractMap.SimpleEntry<Integer, String>(subjectTag.getGroupID(), subjectTag.getGroupName())));
											
											imageIndex = findImagesAndAdd(processedFiles, difference, imageIndex, laserTime, nextLaserTime, subject.getImages());

											break;
										}
									}
									
									continue;
								}
								
								// A tag without a code creates a new subject named from the tag,
								// which gets the window's photos and is added to the result list.
								Subject subject = new Subject();
								subject.setFirstName( subjectTag.getFirstName() );
								subject.setLastName( subjectTag.getLastName() );
								
								imageIndex = findImagesAndAdd(processedFiles, difference, imageIndex, laserTime, nextLaserTime, subject.getImages());
								
								groupData.add(new AbstractMap.SimpleEntry<Subject, AbstractMap.SimpleEntry<Integer,String>>(
										subject, new AbstractMap.SimpleEntry<Integer, String>(subjectTag.getGroupID(), subjectTag.getGroupName())));
								
								clonedSubjects.add(subject);
							} 
							else if (st.getType() == SmartTagType.GROUP) 
							{
								SmartTagGroup smartTagGroup = (SmartTagGroup) st;

								// A group ID of null or 0 means the tag does not point to an
								// existing group.
								if(smartTagGroup.getGroupID() == null || smartTagGroup.getGroupID() == 0)
								{
									//without a group ID, a new group is created when a group name is given
									if(smartTagGroup.getGroupName() != null)
									{
										//just create reference and add
										GalleryGroup g = new GalleryGroup();
										
										g.setName(smartTagGroup.getGroupName());
										
										imageIndex = findImagesAndAdd(processedFiles, difference, imageIndex, laserTime, nextLaserTime, g.getImages());
										
										clonedGroups.add(g);
									}
									
									// A group tag with neither ID nor name assigns its photos to
									// nothing.
									continue;
								}
								else
								{
									// Searches the clones by ID, which also holds groups created
									// by earlier tags; with no match the tag's photos are not
									// assigned.
									GalleryGroup group = null;
									for(GalleryGroup g : clonedGroups)
									{
										if( g.getID() == smartTagGroup.getGroupID() )
										{
											group = g;
											break;
										}
									}
									
									//add all the images directly into the group object
									if(group != null)
									{
										imageIndex = findImagesAndAdd(processedFiles, difference, imageIndex, laserTime, nextLaserTime, group.getImages());
									}
								}
							}
						}
						
						// A nonzero group ID links the subject to the group with that ID;
						// otherwise a non-empty group name is used.
						for(AbstractMap.SimpleEntry<Subject, AbstractMap.SimpleEntry<Integer, String>> entry : groupData)
						{
							AbstractMap.SimpleEntry<Integer, String> groupInfo = entry.getValue();
							
							if(groupInfo.getKey() != null && groupInfo.getKey() != 0)
							{
								GalleryGroup group = null;
								
								for(GalleryGroup g : clonedGroups)
								{
									if(g.getID() == groupInfo.getKey() )
									{
										group = g;
										break;
									}
								}
								
								// A subject whose group ID matches no group keeps no group
								// assignment.
								if(group != null)
								{
									entry.getKey().setGalleryGroupID( group.getID() );
									
									entry.getKey().setGalleryGroupOID( group.getObjectID() );
								}
							}
							else if(groupInfo.getValue() != null && !"".equals(groupInfo.getValue()))
							{
								// Links to the first group with that name, or creates one.
								// Example: two subjects tagged with name X and ID 0 share one new
								// group X, because the second finds the group added for the first.
								boolean found = false;
								
								for(GalleryGroup g : clonedGroups)
								{
									if(g.getName().equals( groupInfo.getValue() ))
									{
										found = true;
										
										entry.getKey().setGalleryGroupID( g.getID() );
										
										entry.getKey().setGalleryGroupOID( g.getObjectID() );
										
										break;
									}
								}
								
								if(!found)
								{
									// The new group goes into clonedGroups so later subjects with
									// the same name reuse it.
									GalleryGroup g = new GalleryGroup();
									
									g.setName(groupInfo.getValue());
									
									clonedGroups.add(g);
									
									entry.getKey().setGalleryGroupID( g.getID() );
									
									entry.getKey().setGalleryGroupOID( g.getObjectID() );
								}
							}
						}
					} catch (ImageException e) {
						// Wrapping the image error makes getContainer().run rethrow it as
						// InvocationTargetException, which the outer catch turns into an error
						// message and a null result.
						throw new InvocationTargetException(e);
					}
				}
				
				//adds the images whose adjusted time falls between this tag and the next one
				public int findImagesAndAdd(List<Entry<Long, File>> processedFiles, long difference, int imageIndex, long laserTime, long nextLaserTime, List<String> imageList) {
					// Scans from imageIndex to the end of the list without stopping early, adds
					// each photo whose shifted time lies in [laserTime, nextLaserTime), and raises
					// imageIndex by one per added photo. With difference 90 000 and a window of
					// 10:06:00 to 10:07:00, a photo stamped 10:05:00 shifts to 10:06:30 and is
					// added.
					for (int j = imageIndex; j < processedFiles.size(); j++) 
					{
						Entry<Long, File> file = processedFiles.get(j);

						long thisFakeTime = file.getKey() + difference;

						if (thisFakeTime >= laserTime && thisFakeTime < nextLaserTime) 
						{
							imageList.add(file.getValue().getAbsolutePath());

							imageIndex++;
						}
					}
					
					return imageIndex;
				}
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			setErrorMessage("Unable to process the Smart Tag images.");
			return null;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Reached after success or an interruption, with whatever the lists hold at that point.
		return new ISubjectDataImporter.ImporterResponse(clonedSubjects, clonedGroups);
	}
	
	/**
	 * Reads widget state, so these getters only work after createControl has run.
	 */
	public boolean isCopyImages() {
		return copyImages.getSelection();
	}

	public String getCopyImageLocation() {
		// Surrounding spaces are trimmed before the path is handed on.
		return copyImageLocation.getText().trim();
	}

	public String getImageLocation() {
		return folder.getText().trim();
	}

	/**
	 * Returns null when no session is selected.
	 */
	public SmartTagSession  getSmartTagSession() {
		return (SmartTagSession) ((IStructuredSelection) cameraSession.getSelection()).getFirstElement();
	}
}
