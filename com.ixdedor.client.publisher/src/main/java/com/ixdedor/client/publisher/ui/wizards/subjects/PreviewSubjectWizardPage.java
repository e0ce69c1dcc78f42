/*
 * Shows the subjects about to be imported in a searchable table and, for the selected row, fills
 * read-only text fields, an image list and an image preview. Selecting a subject runs
 * updateSelectionData, which fills the fields while the loading flag is set so the shared modify
 * listener ignores those writes. Selecting an image shows it from imageCache or loads it in a
 * background job that stores it in the cache and paints the canvas on the UI thread. setSubjects
 * passes the list to the table and runs validate, which checks image names, sets each subject's
 * status and decides the page message and completeness. createControl must run before setSubjects,
 * because setSubjects uses the table built there.
 */
package com.ixdedor.client.publisher.ui.wizards.subjects;

import com.ixdedor.client.common.core.ui.ImageCanvas;
import com.ixdedor.client.common.core.ui.jobs.ImageLoadJob;
import com.ixdedor.client.common.core.ui.util.UIUtils;
import com.ixdedor.client.common.jobs.SingleJobSchedulingRule;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.jobs.GalleryImageLoadJob;
import com.ixdedor.client.publisher.ui.ImageTableLabelProvider;
import com.ixdedor.client.publisher.ui.wizards.IQWizardPage;
import com.ixdedor.client.publisher.utils.ImageDescriptorQueue;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.common.core.utils.IQUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Wizard page whose isDirty and refresh methods satisfy IQWizardPage.
 */
public class PreviewSubjectWizardPage extends WizardPage implements IQWizardPage {

	/**
	 * Page name used by the no-argument constructor.
	 */
	public static final String NAME = "PreviewSubjectData";

	/**
	 * Starts empty, so validate can run before setSubjects and simply finds nothing to check.
	 */
	private List<Subject> subjects = new ArrayList<Subject>();

	private ImageDescriptorQueue imageCache;

	private FormToolkit toolkit;

	private SearchableSubjectTable viewer;

	private Text firstName;

	private Text lastName;

	private Text code;

	private Text address;

	private Text city;

	private Text state;

	private Text zip;

	private Text phone1;

	private Text phone2;

	private Text email;

	private Text mother;

	private Text father;

	private Text id;

	private Text year;

	private Text teacher;

	private Text grade;

	private Text homeRoom;

	private Text jerseyNumber;

	private Text personalization;

	private Text notes;

	private Text refNo;

	private Text custom1;

	private Text custom2;

	private Text custom3;
	
	private Text yearbookSelection1;
	
	private Text yearbookSelection2;

	/**
	 * Data key under which each Text stores its Subject.Property; the modify listener and
	 * updateText read it back.
	 */
	public static final String PROPERTY = "property";

	private Text organization;

	private TableViewer imageListViewer;

	private ImageCanvas imageCanvas;

	private boolean isDirty = false;

	/**
	 * True only while updateSelectionData fills the fields, so the setText calls it makes are not
	 * copied back into the subject.
	 */
	private boolean loading = false;

	private Button expirationDateButton;

	private DateTime expirationDate;

	public PreviewSubjectWizardPage() {
		this(NAME);
	}

	public PreviewSubjectWizardPage(String name) {
		super(name);
		// Image cache created with a capacity argument of 25.
		imageCache = new ImageDescriptorQueue(25);
	}

	/**
	 * Lays out a two-column grid: the subject table beside the image preview, a row of two empty
	 * labels as a spacer, then the subject fields beside the image list. updateSelectionData runs
	 * last, so with nothing selected every field starts blank and the image list has no input.
	 */
	@Override
	public void createControl(Composite parent) {
		setTitle("Subjects");
		setDescription("Preview of Subjects to be imported. "
				+ "To make changes before importing, go to the previous page and make your adjustments.");
		setImageDescriptor(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/Dialog-icons-folder-import.png"));
		toolkit = new FormToolkit(parent.getDisplay());
		toolkit.adapt(parent);
		
		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(main);

		createTableSection(main);
		createImagePreviewSection(main);

		// Two empty labels fill one whole row of the two-column grid.
		toolkit.createLabel(main, null);
		toolkit.createLabel(main, null);

		createIndividualDataSection(main);
		createImageListSection(main);

		updateSelectionData();

		setControl(main);
	}

	/**
	 * Builds a titled section holding an ImageCanvas with a 200x200 size hint, which the image
	 * list selection paints into.
	 */
	private void createImagePreviewSection(Composite parent) {
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText("Image Preview");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.TOP).applyTo(section);

		Composite main = toolkit.createComposite(section);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.TOP).applyTo(main);
		GridLayoutFactory.fillDefaults().applyTo(main);

		imageCanvas = new ImageCanvas(main, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).hint(200, 200).applyTo(imageCanvas);

		section.setClient(main);
	}

	/**
	 * Builds a four-column grid of label/field pairs, all sharing one modify listener; a field
	 * spanning 3 columns fills the rest of its row after its label.
	 */
	private void createIndividualDataSection(Composite parent) {
		ModifyListener modifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Ignores the setText calls made by updateSelectionData.
				if (!loading) {
					Text t = ((Text) e.widget);
					Subject.Property property = (Subject.Property) t.getData(PROPERTY);
					// Only the first selected subject receives the edit; with nothing selected the
					// change is dropped.
					Object firstElement = viewer.getStructuredSelection().getFirstElement();
					if (firstElement != null) {
						Subject subject = (Subject) firstElement;
						subject.setData(property, t.getText());
						// Only name or code properties refresh the subject table here; validate
						// then re-checks every subject.
						if (property.columnName().equals("name") || property.columnName().equals("code"))
							viewer.refresh();
						validate();
					}
				}
			}
		};

		// Field name to Subject.Property; a name with no entry leaves its field without a
		// property, and updateText then leaves that field's text unchanged.
		Map<String, Subject.Property> mappings = Subject.getFieldMappingByName(true);

		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText("Subject Data");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(section);

		Composite main = toolkit.createComposite(section);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(main);
		// Columns run label, field, label, field; two span-1 pairs share a row.
		GridLayoutFactory.fillDefaults().numColumns(4).applyTo(main);

		toolkit.adapt(PublisherUIUtils.createLabel(main, "Online Code", true));
		code = createTextField(main, modifyListener, mappings, "code", 1);

		toolkit.adapt(PublisherUIUtils.createLabel(main, "Subject ID", false));
		id = createTextField(main, modifyListener, mappings, "subjectID", 1);

		toolkit.adapt(PublisherUIUtils.createLabel(main, "First Name", false));
		firstName = createTextField(main, modifyListener, mappings, "firstName", 1);

		toolkit.adapt(PublisherUIUtils.createLabel(main, "Last Name", false));
		lastName = createTextField(main, modifyListener, mappings, "lastName", 1);

		toolkit.adapt(PublisherUIUtils.createLabel(main, "Address", false));
		address = createTextField(main, modifyListener, mappings, "address", 3);

		toolkit.adapt(PublisherUIUtils.createLabel(main, "City", false));
		city = createTextField(main, modifyListener, mappings, "city", 3);

		toolkit.adapt(PublisherUIUtils.createLabel(main, "State", false));
		state = createTextField(main, modifyListener, mappings, "state", 1);
		// Replaces the layout data from createTextField with a 100-pixel width hint, so State and
		// Zip no longer grab extra width.
		GridDataFactory.fillDefaults().hint(100, -1).applyTo(state);

		toolkit.adapt(PublisherUIUtils.createLabel(main, "Zip/Postal", false));
		zip = createTextField(main, modifyListener, mappings, "zip", 1);
		GridDataFactory.fillDefaults().hint(100, -1).applyTo(zip);

		toolkit.adapt(PublisherUIUtils.createLabel(main, "Phone 1", false));
		phone1 = createTextField(main, modifyListener, mappings, "phone1", 1);

		toolkit.adapt(PublisherUIUtils.createLabel(main, "Phone 2", false));
		phone2 = createTextField(main, modifyListener, mappings, "phone2", 1);

		toolkit.adapt(PublisherUIUtils.createLabel(main, "Email(s)", false));
		email = createTextField(main, modifyListener, mappings, "email", 3);

		toolkit.adapt(PublisherUIUtils.createLabel(main, "Mother", false));
		mother = createTextField(main, modifyListener, mappings, "mother", 1);

		toolkit.adapt(PublisherUIUtils.createLabel(main, "Father", false));
		father = createTextField(main, modifyListener, mappings, "father", 1);

		toolkit.adapt(PublisherUIUtils.createLabel(main, "Grade", false));
		grade = createTextField(main, modifyListener, mappings, "grade", 1);

		toolkit.adapt(PublisherUIUtils.createLabel(main, "Year", false));
		year = createTextField(main, modifyListener, mappings, "year", 1);
		
		toolkit.adapt(PublisherUIUtils.createLabel(main, "Organization", false));
		organization = createTextField(main, modifyListener, mappings, "organization", 1);

		toolkit.adapt(PublisherUIUtils.createLabel(main, "Home Room", false));
		homeRoom = createTextField(main, modifyListener, mappings, "homeRoom", 1);

		toolkit.adapt(PublisherUIUtils.createLabel(main, "Teacher", false));
		teacher = createTextField(main, modifyListener, mappings, "teacher", 1);
		
		toolkit.adapt(PublisherUIUtils.createLabel(main, "Jersey No.", false));
		jerseyNumber = createTextField(main, modifyListener, mappings, "jerseyNumber", 1);
		
		toolkit.adapt(PublisherUIUtils.createLabel(main, "Personalization", false));
		personalization = createTextField(main, modifyListener, mappings, "personalization", 3);

		// The checkbox and calendar each span 6 rows in columns 1 and 2, so the next six
		// label/field pairs (Reference No. through Yearbook 2) fill columns 3 and 4 beside them;
		// Notes then starts a new row.
		expirationDateButton = toolkit.createButton(main, "Expiration Date", SWT.CHECK);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).span(1, 6).applyTo(expirationDateButton);
		// Both widgets stay disabled; updateSelectionData sets them only from the subject's
		// expiration date.
		expirationDateButton.setEnabled(false);
		expirationDate = new DateTime(main, SWT.CALENDAR | SWT.MEDIUM | SWT.BORDER);
		toolkit.adapt(expirationDate);
		GridDataFactory.fillDefaults().span(1, 6).applyTo(expirationDate);
		expirationDate.setEnabled(false);

		toolkit.adapt(PublisherUIUtils.createLabel(main, "Reference No.", false));
		refNo = createTextField(main, modifyListener, mappings, "refNo", 1);

		toolkit.adapt(PublisherUIUtils.createLabel(main, "Custom Data 1", false));
		custom1 = createTextField(main, modifyListener, mappings, "custom1", 1);

		toolkit.adapt(PublisherUIUtils.createLabel(main, "Custom Data 2", false));
		custom2 = createTextField(main, modifyListener, mappings, "custom2", 1);

		toolkit.adapt(PublisherUIUtils.createLabel(main, "Custom Data 3", false));
		custom3 = createTextField(main, modifyListener, mappings, "custom3", 1);
		
		toolkit.adapt(PublisherUIUtils.createLabel(main, "Yearbook 1", false));
		yearbookSelection1 = createTextField(main, modifyListener, mappings, "yearbook1", 1);
		yearbookSelection1.setEnabled(false);
		
		toolkit.adapt(PublisherUIUtils.createLabel(main, "Yearbook 2", false));
		yearbookSelection2 = createTextField(main, modifyListener, mappings, "yearbook2", 1);
		yearbookSelection2.setEnabled(false);

		Composite notesLabelComp = PublisherUIUtils.createLabel(main, "Notes", false);
		toolkit.adapt(notesLabelComp);
		GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).applyTo(notesLabelComp);

		// The span of 3 given here is replaced on the next line by layout data with a 50-pixel
		// height hint that does not grab width.
		notes = createTextField(main, modifyListener, mappings, "notes", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER, 3);
		GridDataFactory.fillDefaults().span(3, 1).hint(SWT.DEFAULT, 50).applyTo(notes);

		section.setClient(main);
	}

	/**
	 * Single-line bordered variant of the method below.
	 */
	private Text createTextField(Composite main, ModifyListener modifyListener,
			Map<String, Subject.Property> mappings, String code, int span) {
		return createTextField(main, modifyListener, mappings, code, SWT.BORDER, span);
	}

	/**
	 * Creates an empty Text, tags it with the mapped property under PROPERTY, and attaches the
	 * shared listener before laying it out.
	 */
	private Text createTextField(Composite main, ModifyListener modifyListener,
			Map<String, Subject.Property> mappings, String code, int style, int span) {
		Text t = toolkit.createText(main, "", style);
		t.setData(PROPERTY, mappings.get(code));
		t.addModifyListener(modifyListener);
		GridDataFactory.fillDefaults().span(span, 1).grab(true, false).applyTo(t);
		return t;
	}

	/**
	 * Builds the single-selection list of the selected subject's image paths; picking one shows it
	 * in the preview canvas.
	 */
	private void createImageListSection(Composite parent) {
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText("Image List");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).applyTo(section);

		Composite main = toolkit.createComposite(section);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).applyTo(main);
		GridLayoutFactory.fillDefaults().applyTo(main);

		imageListViewer = new TableViewer(toolkit.createTable(main, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION));
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(imageListViewer.getTable());
		imageListViewer.setContentProvider(ArrayContentProvider.getInstance());
		imageListViewer.setLabelProvider(new ImageTableLabelProvider());
		imageListViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				final String selectedImage = (String) ((StructuredSelection) imageListViewer.getSelection()).getFirstElement();
				// A null or empty selection leaves the canvas as it is.
				if (selectedImage != null && !"".equals(selectedImage)) {
					// A cached descriptor is shown at once, with no job.
					if (imageCache.contains(selectedImage))
						imageCanvas.setImageDescriptor(imageCache.getImageDescriptor(selectedImage));
					else {
						// Cancels jobs in the imageCanvas job family before a new load is queued.
						Job.getJobManager().cancel(imageCanvas);
						final ImageLoadJob job = new GalleryImageLoadJob(null, selectedImage, 800, true, false, imageCanvas);
						job.setRule(SingleJobSchedulingRule.STATIC_INSTANCE);
						job.addJobChangeListener(new JobChangeAdapter() {
							public void done(IJobChangeEvent event) {
								// The image is cached and drawn only when the result is the
								// OK_STATUS instance itself; failed or cancelled loads change
								// nothing.
								if (event.getResult() == Status.OK_STATUS) {
									imageCache.addImageToCache(selectedImage, job.getImageDescriptor(), job.getImageExifMap());
									// done runs on a job thread, while SWT widgets may only be
									// touched on the display thread, so the canvas update is sent
									// there and waited for.
									getShell().getDisplay().syncExec(new Runnable() {
										@Override
										public void run() {
											imageCanvas.setImageDescriptor(job.getImageDescriptor());
										}
									});
								}
							}
						});
						job.schedule();
					}
				}
			}
		});
		section.setClient(main);
		// Runs while the page is being built; with the initial empty list it clears the messages
		// and marks the page complete.
		validate();
	}

	/**
	 * Builds the SearchableSubjectTable; every selection change reloads the field and image area
	 * through updateSelectionData.
	 */
	private void createTableSection(Composite parent) {
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText("Subjects");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(section);

		Composite main = toolkit.createComposite(section);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(main);
		GridLayoutFactory.fillDefaults().applyTo(main);

		viewer = new SearchableSubjectTable(main, SWT.NONE, toolkit);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer);
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateSelectionData();
			}
		});

		section.setClient(main);
	}

	@Override
	public boolean isDirty() {
		return isDirty;
	}

	/**
	 * Guards against calls before createControl has built the table or after it is disposed.
	 */
	@Override
	public void refresh() {
		if (viewer != null && !viewer.isDisposed())
			viewer.refresh();
	}

	/**
	 * Disables the field every time. A null subject clears it, a field without a property keeps
	 * its text, and a null property value shows as an empty string.
	 */
	private void updateText(Text field, Subject subject) {
		field.setEnabled(false);
		if (subject == null) {
			field.setText("");
		} else {
			Subject.Property property = (Subject.Property) field.getData(PROPERTY);
			if (property != null) {
				String value = subject.getData(property);

				field.setText(value == null ? "" : value);
			}
		}
	}

	/**
	 * Copies the selected subject into every field, resets the image list and preview, and sets
	 * the expiration checkbox from whether a date exists.
	 */
	protected void updateSelectionData() {
		// Set before any setText, because each setText fires the modify listener.
		loading = true;
		Subject subject = getSelectedSubject();

		updateText(firstName, subject);
		updateText(lastName, subject);
		updateText(code, subject);
		updateText(address, subject);
		updateText(city, subject);
		updateText(state, subject);
		updateText(zip, subject);
		updateText(phone1, subject);
		updateText(phone2, subject);
		updateText(email, subject);
		updateText(mother, subject);
		updateText(father, subject);
		updateText(teacher, subject);
		updateText(grade, subject);
		updateText(homeRoom, subject);
		updateText(jerseyNumber, subject);
		updateText(personalization, subject);
		updateText(notes, subject);
		updateText(id, subject);
		updateText(year, subject);
		updateText(custom3, subject);
		updateText(organization, subject);
		updateText(refNo, subject);
		updateText(custom1, subject);
		updateText(custom2, subject);
		updateText(yearbookSelection1, subject);
		updateText(yearbookSelection2, subject);

		// With a subject, the image list shows its images and the preview is cleared until an
		// image is picked; the calendar is changed only when a date exists.
		if (subject != null) {
			imageListViewer.setInput(subject.getImages());
			imageCanvas.setImageDescriptor(null);
			if (subject.getExpirationDate() != null) {
				expirationDateButton.setSelection(true);
				UIUtils.setDate(expirationDate, subject.getExpirationDate());
			} else {
				expirationDateButton.setSelection(false);
			}
		} else {
			imageCanvas.setImageDescriptor(null);
			imageListViewer.setInput(null);
			expirationDateButton.setSelection(false);
		}

		loading = false;
	}

	protected List<Subject> getSubjects() {
		return subjects;
	}

	/**
	 * Needs createControl to have run first, since viewer is created there.
	 */
	public void setSubjects(List<Subject> subjects) {
		this.subjects = subjects;
		viewer.setViewerInput(subjects);
		validate();
	}

	/**
	 * Checks every image of every subject, after passing each name through IQUtils.getFileName and
	 * then getFileNameWithJpegExtention. A name with characters outside the pattern marks the
	 * subject ERROR, skips its remaining images, sets the page error and incomplete state once,
	 * and leaves them in place. A name already seen marks both subjects WARNING, unless the
	 * earlier one is ERROR. If subjects A, B and C share one image name, then B flags A, C flags
	 * B, and all three end as WARNING.
	 */
	protected void validate() {
		List<Subject> subjects = getSubjects();
		boolean changeError = true;
		boolean showImageWarning = false;

		// image file name -> last subject that used it, to detect shared images
		Map<String, Subject> allImages = new HashMap<String, Subject>();
		for (Subject subject : subjects) {
			Subject.Status status = Subject.Status.OK;
			for (String image : subject.getImages()) {
				String imagename = IQUtils.getFileName(image);
				imagename = IQUtils.getFileNameWithJpegExtention(imagename);
				// Allows word characters, hyphen, dot, space and parentheses; because of {0,} an
				// empty name also matches.
				if (!Pattern.matches("^[\\w\\-\\. \\(\\)]{0,}$", imagename)) {
					if (changeError) {
						setErrorMessage("Some of the subjects contain images with invalid characters. Valid characters are A - Z, a - z, 0 - 9, - or _.  Please fix the filenames and try to import the subjects again.");
						setPageComplete(false);
						changeError = false;
					}
					status = Subject.Status.ERROR;
					break;
				} else if (allImages.containsKey(imagename)) {
					if (status == Subject.Status.OK)
						status = Subject.Status.WARNING;
					showImageWarning = true;
					Subject otherSubject = allImages.get(imagename);
					if (otherSubject.getStatus() != Subject.Status.ERROR)
						otherSubject.setStatus(Subject.Status.WARNING);
				}
				// Keeps only the latest subject per name, so each later duplicate flags the
				// subject just before it.
				allImages.put(imagename, subject);
			}
			subject.setStatus(status);
		}
		// Reached only when no invalid name was found: clears any earlier error, marks the page
		// complete, then adds the shared-image warning if needed.
		if (changeError) {
			setErrorMessage(null);
			setMessage(null, IMessageProvider.WARNING);
			setPageComplete(true);
			if (showImageWarning)
				setMessage("Multiple subject records in this gallery contain the same images. Only one version of this image will be uploaded, which will cause all subjects associated with this image to dispay the same image online.", IMessageProvider.WARNING);
		}
		// Redraws the subject table after statuses change.
		refresh();
	}

	/**
	 * Returns the first selected subject of a possibly multiple selection, or null when nothing is
	 * selected.
	 */
	protected Subject getSelectedSubject() {
		return (Subject) viewer.getStructuredSelection().getFirstElement();
	}

}
