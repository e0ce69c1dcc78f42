/*
 * Builds and runs the editor page for a subject gallery. It lists the gallery's subjects, shows
 * the selected subject's images and editable data fields, and checks the whole list for errors.
 * setInput hands the gallery's subject list to the searchable table, and each table selection runs
 * updateSelectionData. That method copies the subject into the widgets while isLoading is set, so
 * the shared listeners do not write the values back. Edits, menus and wizards change the Subject
 * objects in place, then mark the editor dirty and call its validate, which recomputes statuses
 * and form messages here. enableFields sets isEditing, which gates every control that can change
 * data.
 */
package com.ixdedor.client.publisher.editors;

import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.common.core.ui.ImageCanvas;
import com.ixdedor.client.common.core.ui.editor.CommonEditor;
import com.ixdedor.client.common.core.ui.jobs.ImageLoadJob;
import com.ixdedor.client.common.core.ui.util.BrowserLaunch;
import com.ixdedor.client.common.core.ui.util.UIUtils;
import com.ixdedor.client.common.jobs.SingleJobSchedulingRule;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.exception.DataLoadException;
import com.ixdedor.client.publisher.exception.IxdeDorExceptionUtil;
import com.ixdedor.client.publisher.jobs.GalleryImageLoadJob;
import com.ixdedor.client.publisher.ui.ImageTableLabelProvider;
import com.ixdedor.client.publisher.ui.dialogs.FormWizardDialog;
import com.ixdedor.client.publisher.ui.wizards.subjects.ExportBarcodeWizard;
import com.ixdedor.client.publisher.ui.wizards.subjects.ExportSubjectWizard;
import com.ixdedor.client.publisher.ui.wizards.subjects.ImportImagesWizard;
import com.ixdedor.client.publisher.ui.wizards.subjects.ImportSmartTagWizard;
import com.ixdedor.client.publisher.ui.wizards.subjects.ImportSubjectWizard;
import com.ixdedor.client.publisher.ui.wizards.subjects.SearchableSubjectTable;
import com.ixdedor.client.publisher.utils.DataUtils;
import com.ixdedor.client.publisher.utils.ImageDescriptorQueue;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.client.publisher.utils.SubjectUtils;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.common.core.data.gallery.Subject.Property;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.common.imaging.ImageFileFilter;
import com.ixdedor.publisher.common.core.GalleryGroup;
import com.ixdedor.publisher.common.core.StandardGallery;
import com.ixdedor.publisher.common.core.SubjectGallery;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class GallerySubjectPage implements IEditorPage {
	
	/**
	 * Keys under which validate adds and removes its messages in the editor form's message
	 * manager. Each key holds at most one message at a time, so validating again replaces a
	 * message rather than stacking a second one.
	 */
	public static final String MISSING_SUBJECTS = "missingSubjects";
	public static final String MISING_ONLINE_CODES = "missingOnlineCodes";
	public static final String NOT_ALL_CODES_UNIQUE = "uniqueCodes";
	public static final String DUPLICATE_IMAGES = "DUPLICATE_IMAGES";
	/**
	 * MessageFormat pattern for the form title, where {0} receives the subject count. Three
	 * subjects give "Subjects (3)", and under an English locale 1234 subjects give "Subjects
	 * (1,234)" because MessageFormat groups the digits of numbers.
	 */
	public static final String FORM_HEADER = "Subjects ({0})";
	
	/**
	 * Sentinel for the "no group" choice in the group combo. It is put first in each combo input
	 * and is recognised by identity, so choosing it clears both group IDs of the subject instead
	 * of copying them from a real group.
	 */
	public static final GalleryGroup NO_GALLERY_GOUP = new GalleryGroup("-- None --");
	
	// data key for property
	public static final String PROPERTY = "property";
	
	private Form form;
	private GalleryEditor editor;
	/**
	 * Image descriptors already loaded, keyed by image path and sized 25 in the constructor. The
	 * image list checks it before starting a load job and fills it when a job succeeds.
	 */
	private ImageDescriptorQueue imageCache;
	/**
	 * Subject table whose first selected element is the subject that every data field, the image
	 * list and the image buttons act on.
	 */
	private SearchableSubjectTable viewer;

	// widgets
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
	private Text galleryCode;
	private Text organization;
	
	private DateTime expirationDate;

	private TableViewer imageListViewer;
	private ImageCanvas imageCanvas;
	
	private ComboViewer groupViewer;
	
	private Menu menuAddImages;
	private MenuItem miAddFiles;
	private MenuItem miAddFromFolder;

	// buttons
	private Button addImageButton;
	private Button removeImageButton;
	private Button moveUpImageButton;
	private Button moveDownImageButton;
	/**
	 * Set while widgets are filled from the model in updateSelectionData and setInput. Each
	 * listener that writes into a Subject checks it first, because setText and setSelection fire
	 * the same events as a user edit. Without the guard, merely selecting a subject would rewrite
	 * its data and mark the editor dirty.
	 */
	private boolean isLoading = false;
	private Label numberOfSubjects;
	private MenuItem viewGalleryMenuItem;
	private MenuItem copyGalleryMenuItem;
	
	/**
	 * Created on the constructing thread's display; the copy-link menu item puts the subject link
	 * on it as text.
	 */
	private final Clipboard clipboard;
	/**
	 * Stored by setInput. Every action on this page edits the subjects and groups reached through
	 * this gallery.
	 */
	private SubjectGallery gallery;
	private FormToolkit toolkit;
	/**
	 * Set only by enableFields; updateSelectionData and updateText read it to decide which
	 * controls the user may change.
	 */
	private boolean isEditing;
	private MenuItem importItem;
	private MenuItem deleteSubject;
	private MenuItem deleteImages;

	private Button addButton;
	private Button removeButton;
	private MenuItem generateMenuItem;

	private MenuItem sortImages;

	private Button expirationDateButton;

	private Menu imageMenu;
	private MenuItem moveToMenu;

	private MenuItem resetExpirationDate;
	
	/**
	 * The constructor has to run on the UI thread, because Display.getCurrent() returns null on
	 * any other thread. No widgets exist until createPage is called, so the other methods assume
	 * createPage has run.
	 */
	public GallerySubjectPage(final GalleryEditor galleryEditor) {
		
		this.editor = galleryEditor;
		this.imageCache = new ImageDescriptorQueue(25);
		this.clipboard = new Clipboard(Display.getCurrent());
	}

	@Override
	public String getPageName() {
		return "Subjects";
	}

	@Override
	public Image getPageImage() {
		return null;
	}

	/**
	 * This is the main area that contains all the information including the
	 * subject table, images etc.
	 * 
	 * @param toolkit
	 * @param parent
	 * @return the contol that holds all the information
	 */
	@Override
	public Control createPage(FormToolkit toolkit, Composite parent) {
		
		// The toolkit is kept because every create helper below builds its widgets with it.
		this.toolkit = toolkit;
		Composite main = toolkit.createComposite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().applyTo(main);
		
		FormColors colors = toolkit.getColors();
		Color top = colors.getColor(IFormColors.H_GRADIENT_END);
		Color bot = colors.getColor(IFormColors.H_GRADIENT_START);

		form = toolkit.createForm(main);
		form.setText(getPageName());
		// Paints the title with a vertical gradient running from H_GRADIENT_END at the top to
		// H_GRADIENT_START at the bottom, across the full height (100 percent).
		form.setTextBackground(new Color[] { top, bot }, new int[] { 100 }, true);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(form.getBody());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(
		        form.getBody());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(form);
		
		// sash that splits the subject table, the images and the data fields
		SashForm body = new SashForm(form.getBody(), SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(body);
		toolkit.adapt(body);
		
		// A SashForm lays out its children in creation order. The subject table, then the image
		// column, then the data fields become the left, middle and right panes, and the weights
		// set below map to them in that order.
		createSubjectTable(body);
		
		// composite holding the image preview and the image list
		Composite images = toolkit.createComposite(body);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(images);
		GridLayoutFactory.fillDefaults().applyTo(images);
		
		createImagePreviewSection(images);
		createImageListSection(images);
		// The weights 32, 18 and 50 that follow are relative shares. Of a 1000 pixel wide sash,
		// the table gets about 320, the images about 180 and the data fields about 500. The
		// weights array must have one entry for each of the three children.
		createDataFieldsSection(body);
		
		// adjust the sash body according to final values
		body.setWeights(new int[] { 32, 18, 50 });
		
		return main;
	}

	/**
	 * Creates the area where the subject data fields are displayed
	 * 
	 * @param parent
	 */
	@SuppressWarnings("unchecked")
	public void createDataFieldsSection(Composite parent) {

		// create one listener for all text fields
		// this will capture text modify events and update correct field in subject
		ModifyListener modifyListener = new ModifyListener() {
			
			// Shared by every Text built with createTextField. It reads the property to write from
			// the widget's PROPERTY data, so one listener serves all fields. The value goes only
			// to the first selected subject; with nothing selected, the edit is dropped.
			@Override
			@SuppressWarnings("rawtypes")
			public void modifyText(ModifyEvent e) {
				
				// ignore if loading
				if (!isLoading) {
					
					// capture the widget
					Text t = (Text) e.widget;
					
					Property property = (Property) t.getData(PROPERTY);
					
					Object firstElement = viewer.getStructuredSelection().getFirstElement();
					if (firstElement != null) {
						
						Subject subject = (Subject) firstElement;
						// Each keystroke writes the whole current text, so the subject always
						// holds what the field shows.
						subject.setData(property, t.getText());
						
						// update the table if needed
						if (property.columnName().equals("firstName") || property.columnName().equals("lastName")
						        || property.columnName().equals("code")) {
							// Only edits to firstName, lastName or code refresh the subject table;
							// all other properties skip the refresh.
							viewer.refresh();
						}
						// Marking dirty and validating on every change keeps the form messages and
						// row statuses current. For example, clearing an online code raises the
						// missing-code error at once.
						editor.fireProperty(CommonEditor.DIRTY_PROP);
						editor.validate();
					}
				}
			}
		};

		// Properties looked up by name; createTextField uses this map to tag each Text with the
		// property it edits.
		Map<String, Property> mappings = Subject.getFieldMappingByName(true);
		
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText("Subject Data");
		GridDataFactory.fillDefaults().applyTo(section);
		
		Composite main = toolkit.createComposite(section);
		GridDataFactory.fillDefaults().applyTo(main);
		// Four columns hold two label-and-field pairs per row. A field spanning 3 columns
		// (address, city, email) fills the rest of the row after its label.
		GridLayoutFactory.fillDefaults().numColumns(4).applyTo(main);
		
		// Direct Link stays at top
		toolkit.adapt(PublisherUIUtils.createLabel(main, "Direct Link", false));
		// The direct-link field is read-only. updateText fills it with the subject's ID rather
		// than with a property value.
		galleryCode = createTextField(main, modifyListener, mappings, "", 1);
		galleryCode.setEditable(false);
		
		// Subject Group stays at top
		toolkit.adapt(PublisherUIUtils.createLabel(main, "Group", false));
		// Read-only combo, so the user can only pick from the group list that updateSelectionData
		// supplies.
		groupViewer = new ComboViewer(main, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().span(1, 1).applyTo(groupViewer.getControl());
		groupViewer.setContentProvider(ArrayContentProvider.getInstance());
		groupViewer.setLabelProvider(new LabelProvider() {
			
			@Override
			public String getText(Object element) {
				return ((GalleryGroup) element).getName();
			}
		});
		
		// Writes the chosen group into the selected subject. Both the ID and the object ID are
		// copied, and updateSelectionData later finds the selected group by matching the object
		// ID.
		groupViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				
				// ignore if loading
				if (!isLoading) {
					
					Object firstElement = viewer.getStructuredSelection().getFirstElement();
					GalleryGroup group = (GalleryGroup) ((IStructuredSelection) groupViewer.getSelection()).getFirstElement();
					
					if (firstElement != null && group != null) {
						
						Subject subject = (Subject) firstElement;
						// An identity test against the sentinel, not equals, so only the sentinel
						// object itself clears the group.
						if (group == NO_GALLERY_GOUP) {
							subject.setGalleryGroupID(null);
							subject.setGalleryGroupOID(null);
						} else {
							subject.setGalleryGroupID(group.getID());
							subject.setGalleryGroupOID(group.getObjectID());
						}
						editor.fireProperty(CommonEditor.DIRTY_PROP);
						editor.validate();
					}
				}
			}
		});

		// Online Code stays at top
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

		// Replaces the layout data set by createTextField. The state field keeps the fill defaults
		// but gets a 100 pixel width hint and no longer grabs extra width.
		GridDataFactory.fillDefaults().hint(100, SWT.DEFAULT).applyTo(state);
		
		toolkit.adapt(PublisherUIUtils.createLabel(main, "Zip/Postal", false));
		zip = createTextField(main, modifyListener, mappings, "zip", 1);

		GridDataFactory.fillDefaults().hint(100, SWT.DEFAULT).applyTo(zip);
		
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
		personalization = createTextField(main, modifyListener, mappings, "personalization", 1);

		toolkit.adapt(PublisherUIUtils.createLabel(main, "Reference No.", false));
		refNo = createTextField(main, modifyListener, mappings, "refNo", 1);
		
		toolkit.adapt(PublisherUIUtils.createLabel(main, "Custom Data 1", false));
		custom1 = createTextField(main, modifyListener, mappings, "custom1", 1);
		
		Composite expirationComp = toolkit.createComposite(main);
		// The expiration block spans two columns and six rows. The label-and-field pairs created
		// after it fill the other two columns beside the calendar until those rows are used up.
		GridDataFactory.fillDefaults().indent(10, SWT.DEFAULT).span(2, 6).applyTo(expirationComp);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(expirationComp);
		
		expirationDateButton = toolkit.createButton(expirationComp, "Expiration Date", SWT.CHECK);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).applyTo(expirationDateButton);
		// Checking the box enables the calendar and stamps its current date on the selected
		// subject. Unchecking disables the calendar and sets the date to null, which is how a
		// subject without expiration is stored. The dirty flag and validation fire even when no
		// subject is selected.
		expirationDateButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// ignore if loading
				if (!isLoading) {
					
					expirationDate.setEnabled(expirationDateButton.getSelection());
					Subject selectedSubject = getSelectedSubject();
					if (selectedSubject != null) {
						if (expirationDateButton.getSelection()) {
							Date date = UIUtils.getDate(expirationDate);
							selectedSubject.setExpirationDate(date);
						} else {
							selectedSubject.setExpirationDate(null);
						}
					}
					editor.fireProperty(CommonEditor.DIRTY_PROP);
					editor.validate();
				}
			};
		});

		expirationDate = new DateTime(expirationComp, SWT.BORDER | SWT.CALENDAR | SWT.MEDIUM);
		toolkit.adapt(expirationDate);
		
		// Calendar changes only reach the subject while the calendar is enabled. The checkbox and
		// updateSelectionData keep it disabled whenever the box is unchecked.
		expirationDate.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// ignore if loading
				if (!isLoading) {
					
					Subject subject = getSelectedSubject();
					if (subject != null) {
						subject.setExpirationDate(UIUtils.getDate(expirationDate));
						editor.fireProperty(CommonEditor.DIRTY_PROP);
						editor.validate();
					}
				}
			}
		});
		
		GridDataFactory.fillDefaults().indent(20, SWT.DEFAULT).applyTo(expirationDate);
		
		toolkit.adapt(PublisherUIUtils.createLabel(main, "Custom Data 2", false));
		custom2 = createTextField(main, modifyListener, mappings, "custom2", 1);

		toolkit.adapt(PublisherUIUtils.createLabel(main, "Custom Data 3", false));
		custom3 = createTextField(main, modifyListener, mappings, "custom3", 1);
		
		toolkit.adapt(PublisherUIUtils.createLabel(main, "Yearbook 1", false));
		yearbookSelection1 = createTextField(main, modifyListener, mappings, "yearbook1", 1);
		// Both yearbook fields stay disabled for good, because updateText skips them when it
		// enables fields, so they only display data.
		yearbookSelection1.setEnabled(false);

		Composite yearbook2Label = PublisherUIUtils.createLabel(main, "Yearbook 2", false);
		toolkit.adapt(yearbook2Label);
		GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).applyTo(yearbook2Label);
		yearbookSelection2 = createTextField(main, modifyListener, mappings, "yearbook2", 1);
		yearbookSelection2.setEnabled(false);
		
		Composite notesLabelComp = PublisherUIUtils.createLabel(main, "Notes", false);
		toolkit.adapt(notesLabelComp);
		GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.BOTTOM).span(2, 1).applyTo(notesLabelComp);
		// Multi-line, wrapping notes field. Its layout data is replaced next with an 80 pixel
		// height hint so that several lines show.
		notes = createTextField(main, modifyListener, mappings, "notes", SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI, 3);
		GridDataFactory.fillDefaults().span(6, 1).indent(20, SWT.DEFAULT).hint(SWT.DEFAULT, 80).applyTo(notes);
		
		section.setClient(main);
	}

	/**
	 * Creates the image preview section
	 * @param parent
	 */
	private void createImagePreviewSection(Composite parent) {

		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText("Image Preview");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(section);
		
		Composite main = toolkit.createComposite(section);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(main);
		GridLayoutFactory.fillDefaults().applyTo(main);
		
		// Preview canvas with a 250 by 250 size hint. The image list's selection listener sets its
		// descriptor, and updateSelectionData clears it.
		imageCanvas = new ImageCanvas(main, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).hint(250, 250).applyTo(imageCanvas);

		section.setClient(main);
	}

	/**
	 * Creates the image list section
	 * 
	 * @param parent
	 */
	private void createImageListSection(Composite parent) {

		Section section= toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText("Image List");
		GridDataFactory.fillDefaults().grab(true,  true).applyTo(section);
		
		Composite main = toolkit.createComposite(section);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().applyTo(main);
		
		imageListViewer = new TableViewer(toolkit.createTable(main, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION));
		GridDataFactory.fillDefaults().grab(true, true).applyTo(imageListViewer.getTable());
		imageListViewer.setContentProvider(ArrayContentProvider.getInstance());
		imageListViewer.setLabelProvider(new ImageTableLabelProvider());

		// Previews the first selected image. A cached descriptor is shown at once. Otherwise the
		// jobs belonging to the canvas's job family are cancelled and a new load job is scheduled.
		// A null or empty selection leaves the canvas as it is.
		imageListViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			@SuppressWarnings("rawtypes")
			public void selectionChanged(SelectionChangedEvent event) {
				
				String selectedImage = (String) ((StructuredSelection) imageListViewer.getSelection()).getFirstElement();

				if (selectedImage != null && !"".equals(selectedImage)) {

					if (imageCache.contains(selectedImage)) {
						imageCanvas.setImageDescriptor(imageCache.getImageDescriptor(selectedImage));
					} else {

						// Job.getJobManager().cancel(family) cancels every job whose belongsTo
						// accepts the canvas, so loads started by earlier clicks are cancelled
						// before the new one.
						Job.getJobManager().cancel(imageCanvas);

						final ImageLoadJob job = new GalleryImageLoadJob(gallery.getID(), selectedImage,
						        600, true, false, imageCanvas);

						// All these preview loads share the one static scheduling rule instance.
						job.setRule(SingleJobSchedulingRule.STATIC_INSTANCE);
						job.addJobChangeListener(new JobChangeAdapter() {
							
							@Override
							@SuppressWarnings("unchecked")
							public void done(IJobChangeEvent event) {

								if (event.getResult() == Status.OK_STATUS) {
									// now sync to UI
									imageCache.addImageToCache(selectedImage, job.getImageDescriptor(), job.getImageExifMap());
									Display.getDefault().syncExec(new Runnable() {
										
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
		
		imageMenu = new Menu(imageListViewer.getControl());
		moveToMenu = new MenuItem(imageMenu, SWT.CASCADE);
		moveToMenu.setText("Move To");
		
		// The Move To submenu is rebuilt each time it opens, so its targets reflect the current
		// subjects and their names.
		final Menu subMenu = new Menu(moveToMenu);
		moveToMenu.setMenu(subMenu);
		
		// Old items are disposed first; without that, every opening would append another full set
		// of targets.
		subMenu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				// first clean up if the items were already added
				for (MenuItem item : subMenu.getItems()) {
					// delete the item
					item.dispose();
				}
				
				MenuItem newSubject = new MenuItem(subMenu, SWT.PUSH);
				newSubject.setText("New Subject");
				// Moves the selected images into a new placeholder subject. The images are removed
				// from the current subject and appended to the new one, and the new subject is
				// then selected so the fields show it.
				newSubject.addSelectionListener(new SelectionAdapter() {
					
					@Override
					public void widgetSelected(SelectionEvent e) {
						
						Subject subject = new Subject();
						subject.setFirstName("First Name");
						subject.setLastName("Last Name");
						getSubjects().add(subject);
						
						Subject oldSubject = getSelectedSubject();
						List<String> images = ((IStructuredSelection) imageListViewer.getSelection()).toList();
						oldSubject.getImages().removeAll(images);
						
						subject.getImages().addAll(images);
						viewer.refresh();
						updateHeader();
						// The selection comes after the refresh because the table must already
						// contain the new subject for selecting it to work.
						viewer.setSelection(new StructuredSelection(subject));
						
						editor.fireProperty(CommonEditor.DIRTY_PROP);
						editor.validate();
					}
				});
				
				//add a separator after Header option
				new MenuItem(subMenu, SWT.SEPARATOR);
				
				// A copy is sorted, so the gallery's own subject order, which the table shows,
				// stays unchanged.
				List<Subject> subjects = new ArrayList<Subject>(getSubjects());
				// Orders by menu label. Subjects without a label sort before labelled ones, but
				// they never get an item below, so only the order among labels shows; for example
				// "Ann Lee" comes before "Bob".
				Collections.sort(subjects, new Comparator<Subject>() {
					
					@Override
					public int compare(Subject o1, Subject o2) {		
						String label1 = getSubjectLabelForMenu(o1);
						String label2 = getSubjectLabelForMenu(o2);
						if (label1 != null && label2 != null) {
							return label1.compareTo(label2);
						}
						else if (label1 != null) {
							return 1;
						}
						else if (label2 != null) {
							return -1;
						}
						else {
							return 0;
						}
					}
				});
				for (final Subject s : subjects) {
					
					// The subject whose images are being moved is not offered as its own target;
					// the test is by identity.
					if (s == getSelectedSubject())
						continue;
					
					String name = getSubjectLabelForMenu(s);
					if (name != null) {
						MenuItem m = new MenuItem(subMenu, SWT.PUSH);
						m.setText(name);
						
						// Appends the selected images to the end of the target's list and removes
						// them from the current subject. updateSelectionData then reloads the
						// current subject's shorter image list.
						m.addSelectionListener(new SelectionAdapter() {
							
							@Override
							public void widgetSelected(SelectionEvent e) {
								
								Subject oldSubject = getSelectedSubject();
								List<String> images = ((IStructuredSelection) imageListViewer.getSelection()).toList();
								oldSubject.getImages().removeAll(images);
								s.getImages().addAll(images);
								updateSelectionData();

								editor.fireProperty(CommonEditor.DIRTY_PROP);
								editor.validate();
							}
						});
					}
				}
			}
		});
		
		imageListViewer.getControl().setMenu(imageMenu);
		
		Composite right = toolkit.createComposite(main);
		GridLayoutFactory.fillDefaults().numColumns(4).applyTo(right);
		GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).grab(true, false).applyTo(right);

		// This button only pops up the add-images menu. Both of that menu's items are handled by
		// imgMenuSelectionAdapter.
		addImageButton = toolkit.createButton(right, "", SWT.FLAT);
		addImageButton.setImage(CommonClientUI.getDefault().getImage("icons/button/button_add.png"));
		
		addImageButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				menuAddImages.setVisible(true);
			}
		});
		
		// Create the menu
		menuAddImages = new Menu(right);
		 
		// Create the File menu item
		miAddFiles = new MenuItem(menuAddImages, SWT.PUSH);
		miAddFiles.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher","icons/menu-icons-product-add.png").createImage());
		miAddFiles.setText("Add Image Files(s)");		
		// imgMenuSelectionAdapter is a field with an initializer, so it is already set when
		// createPage runs after the constructor. It tells the two items apart by e.widget.
		miAddFiles.addSelectionListener(imgMenuSelectionAdapter);
		
		// Create the Folder menu item
		miAddFromFolder = new MenuItem(menuAddImages, SWT.PUSH);
		miAddFromFolder.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher","icons/menu-icons-folder-add.png").createImage());
		miAddFromFolder.setText("Add Images From Folder");		
		miAddFromFolder.addSelectionListener(imgMenuSelectionAdapter);

		removeImageButton = toolkit.createButton(right, "", SWT.FLAT);
		removeImageButton.setImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png"));
		// Removes each selected path from the selected subject's image list by equality, then
		// reloads the widgets.
		removeImageButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			@SuppressWarnings("rawtypes")
			public void widgetSelected(SelectionEvent e) {
				
				// ignore if loading
				if (!isLoading) {
					
					Subject subject = getSelectedSubject();
					
					for (Iterator i = ((StructuredSelection) imageListViewer.getSelection()).iterator(); i.hasNext();) {
						subject.getImages().remove(i.next());
					}
					
					updateSelectionData();
					editor.fireProperty(CommonEditor.DIRTY_PROP);
					editor.validate();
				}
			}
		});

		moveUpImageButton = toolkit.createButton(right, "", SWT.PUSH);
		moveUpImageButton.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-up.gif").createImage());
		moveUpImageButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			@SuppressWarnings("rawtypes")
			public void widgetSelected(SelectionEvent e) {
				
				Subject subject = getSelectedSubject();
				// The selection is processed in order, and each image moves up by one. Example:
				// [a, b, c] with b and c selected gives [b, a, c], then [b, c, a]. An image
				// already at index 0, or right below a selected image that stays, stays there.
				List selected = ((StructuredSelection) imageListViewer.getSelection()).toList();
				for (Iterator i = selected.iterator(); i.hasNext();) {
					String next = (String) i.next();
					int index = subject.getImages().indexOf(next);
					if (index > 0 && !selected.contains(subject.getImages().get(index - 1))) {
						subject.getImages().remove(index);
						subject.getImages().add(index - 1, next);
					}
				}
				// Validation is not rerun, since reordering images within one subject leaves the
				// set of images it checks unchanged.
				imageListViewer.refresh();
				editor.fireProperty(CommonEditor.DIRTY_PROP);
			}
		});
		
		moveDownImageButton = toolkit.createButton(right, "", SWT.PUSH);
		moveDownImageButton.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-down.gif").createImage());
		moveDownImageButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			@SuppressWarnings("rawtypes")
			public void widgetSelected(SelectionEvent e) {
				
				Subject subject = getSelectedSubject();
				List selected = ((StructuredSelection) imageListViewer.getSelection()).toList();
				// Walks the selection from its end, so a block of selected images moves down as a
				// whole. Example: [a, b, c] with a and b selected; b moves first, giving [a, c,
				// b], then a moves, giving [c, a, b].
				for (int k = selected.size() - 1; k >= 0; k--) {
					String next = (String) selected.get(k);
					
					int index = subject.getImages().indexOf(next);
					// An image already at the last index, or right above a selected image that
					// stays, stays there.
					if (index < subject.getImages().size() - 1 && !selected.contains(subject.getImages().get(index + 1))) {
						subject.getImages().remove(index);
						subject.getImages().add(index + 1, next);
					}
				}
				imageListViewer.refresh();
				editor.fireProperty(CommonEditor.DIRTY_PROP);
			}
		});
		
		section.setClient(main);
	}

	/**
	 * Shorthand for the bordered single-line style.
	 */
	private Text createTextField(Composite main, ModifyListener modifyListener, Map<String, Property> mappings, String code, int span) {
		return createTextField(main, modifyListener, mappings, code, SWT.BORDER, span);
	}
	
	/**
	 * Tags the new Text with the property stored under code in mappings; the shared modify
	 * listener and updateText both read it back from PROPERTY. The layout fills, aligns to the
	 * top, grabs horizontal space and spans span columns of one row.
	 */
	private Text createTextField(Composite main, ModifyListener modifyListener, Map<String, Property> mappings, String code, int style, int span) {
		Text t = toolkit.createText(main, "", style);
		t.setData(PROPERTY, mappings.get(code));
		t.addModifyListener(modifyListener);
		GridDataFactory.fillDefaults().span(span, 1).align(SWT.FILL, SWT.TOP)
				.grab(true, false).applyTo(t);
		return t;
	}

	/**
	 * Creates the left side of the sash that contains the subject table
	 * @param body The sash section that holds subject table related stuff
	 */
	private void createSubjectTable(final Composite body) {

		Section treeSection = toolkit.createSection(body, Section.TITLE_BAR);
		treeSection.setText("Subjects");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).applyTo(treeSection);

		Composite tableComp = toolkit.createComposite(treeSection);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).applyTo(tableComp);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(tableComp);
		
		// The table's selection drives updateSelectionData, which loads the first selected subject
		// into the rest of the page.
		viewer = new SearchableSubjectTable(tableComp, SWT.NONE, toolkit);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer);
		
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateSelectionData();
			}
		});

		Composite buttonComp = toolkit.createComposite(tableComp);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(buttonComp);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(buttonComp);
		
		Composite left = toolkit.createComposite(buttonComp);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(left);
		GridDataFactory.swtDefaults().applyTo(left);
		
		// action button that opens the actions menu
		final Button actioButton = toolkit.createButton(left, "Actions", SWT.FLAT);
		actioButton.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-actions.png").createImage());
		
		// A Menu created on the button and shown on each click through setVisible(true).
		final Menu topMenu = new Menu(actioButton);
		
		actioButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				topMenu.setVisible(true);
			}
		});
		
		generateMenuItem = new MenuItem(topMenu, SWT.CASCADE);
		generateMenuItem.setText("Generate Online Code");
		generateMenuItem.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-gencode.png").createImage());
		final Menu generateMenu = new Menu(generateMenuItem);
		generateMenuItem.setMenu(generateMenu);

		MenuItem generateForEmpty = new MenuItem(generateMenu, SWT.PUSH);
		generateForEmpty.setText("Generate Online Code for Empty Records");
		generateForEmpty.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-gencode-pad-zero.png").createImage());
		// generateOnlineCode(false) passes generateAll as false to SubjectUtils.generateCodes,
		// while the all-records item below passes true.
		generateForEmpty.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				generateOnlineCode(false);
				editor.fireProperty(CommonEditor.DIRTY_PROP);
				editor.validate();
			}
		});
		
		MenuItem generateForAll = new MenuItem(generateMenu, SWT.PUSH);
		generateForAll.setText("Generate Online Code for All Records");
		generateForAll.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-gencode-all.png").createImage());
		generateForAll.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				generateOnlineCode(true);
				editor.fireProperty(CommonEditor.DIRTY_PROP);
				editor.validate();
			}
		});	
		
		new MenuItem(topMenu, SWT.SEPARATOR);
		
		//Import menu item
		importItem = new MenuItem(topMenu, SWT.CASCADE);
		importItem.setText("Import");
		importItem.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-import.png").createImage());
		
		final Menu importMenu = new Menu(importItem);
		importItem.setMenu(importMenu);
		
		MenuItem importSubjects = new MenuItem(importMenu, SWT.PUSH);
		importSubjects.setText("Import Subject Data");
		importSubjects.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-import-subject.png").createImage());
		importSubjects.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				importSubjects();
				editor.fireProperty(CommonEditor.DIRTY_PROP);
				editor.validate();
			}
		});
		
		MenuItem importImages = new MenuItem(importMenu, SWT.PUSH);
		importImages.setText("Import Images based on EXIF Data");
		importImages.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-import-image.png").createImage());
		importImages.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				importImages();
				editor.fireProperty(CommonEditor.DIRTY_PROP);
				editor.validate();
			}
		});
		
		// Laser Tagging Import
		MenuItem importLaserTag = new MenuItem(importMenu, SWT.PUSH);
		importLaserTag.setText("Import Data based on Smart Tag");
		importLaserTag.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-import-image.png").createImage());
		importLaserTag.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				importLaserTag();
				editor.fireProperty(CommonEditor.DIRTY_PROP);
				editor.validate();
			}
		});
		
		// Export Menu Item
		MenuItem exportItem = new MenuItem(topMenu, SWT.CASCADE);
		exportItem.setText("Export");
		exportItem.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-export.png").createImage());
		final Menu exportMenu = new Menu(exportItem);
		exportItem.setMenu(exportMenu);
		MenuItem exportMenuItem = new MenuItem(exportMenu, SWT.PUSH);
		exportMenuItem.setText("Export Subject Data");
		exportMenuItem.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-export-subject.png").createImage());
		exportMenuItem.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				exportData();
			}
		});
		MenuItem exportBarCodesItem = new MenuItem(exportMenu, SWT.PUSH);
		exportBarCodesItem.setText("Export Barcodes");
		exportBarCodesItem.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-export-barcode.png").createImage());
		exportBarCodesItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				printBarcodes();
			}
		});
		
		new MenuItem(topMenu, SWT.SEPARATOR);
		
		sortImages = new MenuItem(topMenu, SWT.PUSH);
		sortImages.setText("Sort Images");
		sortImages.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/a-z-icon.png").createImage());
		sortImages.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				sortImages();
				editor.fireProperty(CommonEditor.DIRTY_PROP);
				editor.validate();
			}
		});
		
		
		resetExpirationDate = new MenuItem(topMenu, SWT.PUSH);
		resetExpirationDate.setText("Reset Expiration Date");
		resetExpirationDate.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/reset-expiration.png").createImage());
		resetExpirationDate.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Clears the expiration date of every subject, but only after the user confirms.
				// Reloading the fields then unchecks the box for the selected subject.
				boolean answer = MessageDialog.openQuestion(Display.getDefault().getActiveShell(), "Reset Expiration Date", "Are you sure you want to reset the expiration date for all subjects in this job?");
				
				if(answer) {
					for(Subject s:getSubjects()){
						s.setExpirationDate(null);
					}
					updateSelectionData();
					editor.fireProperty(CommonEditor.DIRTY_PROP);
					editor.validate();
				}
			}
		});
		
		new MenuItem(topMenu, SWT.SEPARATOR);
		
		deleteSubject = new MenuItem(topMenu, SWT.PUSH);
		deleteSubject.setText("Delete All Subjects");
		deleteSubject.setImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png"));
		deleteSubject.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteAllSubjects();
				editor.fireProperty(CommonEditor.DIRTY_PROP);
				editor.validate();
			}
		});
		
		deleteImages = new MenuItem(topMenu, SWT.PUSH);
		deleteImages.setText("Delete All Images");
		deleteImages.setImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png"));
		deleteImages.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteAllImages();
				editor.fireProperty(CommonEditor.DIRTY_PROP);
				editor.validate();
			}
		});

		numberOfSubjects = toolkit.createLabel(buttonComp, "");
		numberOfSubjects.setAlignment(SWT.CENTER);
		
		GridDataFactory.fillDefaults().grab(true, false).applyTo(numberOfSubjects);
		
		Composite right = toolkit.createComposite(buttonComp);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(right);
		GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).applyTo(right);
		
		addButton = toolkit.createButton(right, "", SWT.FLAT);
		addButton.setImage(CommonClientUI.getDefault().getImage("icons/button/button_add.png"));
		// Appends a placeholder subject named "First Name" "Last Name" to the gallery. It then
		// refreshes the table, updates the count in the title and selects the new subject so the
		// fields load it.
		addButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {

				Subject subject = new Subject();
				subject.setFirstName("First Name");
				subject.setLastName("Last Name");
				getSubjects().add(subject);

				viewer.refresh();
				updateHeader();
				viewer.setSelection(new StructuredSelection(subject));
				
				editor.fireProperty(CommonEditor.DIRTY_PROP);
				editor.validate();
			}
		});
		
		removeButton = toolkit.createButton(right, "", SWT.FLAT);
		removeButton.setImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png"));
		removeButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			@SuppressWarnings("rawtypes")
			public void widgetSelected(SelectionEvent e) {

				// Each selected subject is removed from the gallery list, and the title count and
				// table are refreshed afterwards.
				IStructuredSelection selection = viewer.getStructuredSelection();
				for (Iterator i = selection.iterator(); i.hasNext();) {
					getSubjects().remove(i.next());
				}
				
				updateHeader();
				viewer.refresh();
				
				editor.fireProperty(CommonEditor.DIRTY_PROP);
				editor.validate();
			}
		});
		
		// add the view in gallery
		Menu menu = new Menu(viewer.getViewer().getControl());
		viewGalleryMenuItem = new MenuItem(menu, SWT.PUSH);
		viewGalleryMenuItem.setText("View Online Gallery");
		viewGalleryMenuItem.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-gallery-view.png").createImage());
		// Opens the subject's online page at a URL formatted from
		// UrlProvider.URL_VANDO_FOR_GALLERY_SUBJECT and the subject ID. A missing subject or an ID
		// of 0 does nothing. Both checked launch failures are wrapped in a DataLoadException
		// naming the gallery ID and passed to the shared exception handler.
		viewGalleryMenuItem.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				try {
					Subject subject = getSelectedSubject();
					if (subject != null && subject.getID() != 0) {
						BrowserLaunch.openURL(MessageFormat.format(UrlProvider.URL_VANDO_FOR_GALLERY_SUBJECT, subject.getID()));
					}
				} catch (UnsupportedOperationException ex) {
					IxdeDorExceptionUtil.handleException(new DataLoadException("Failed to open vando for gallery: " + gallery.getID(), ex));
				} catch (InvocationTargetException ex) {
					IxdeDorExceptionUtil.handleException(new DataLoadException("Failed to open vando for gallery: " + gallery.getID(), ex));
				}
			}
		});
		
		copyGalleryMenuItem = new MenuItem(menu, SWT.PUSH);
		copyGalleryMenuItem.setText("Copy Link To Online Gallery");
		copyGalleryMenuItem.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-clipboard.png").createImage());
		// Builds the same link as the view item and places it on the clipboard as plain text
		// through TextTransfer.
		copyGalleryMenuItem.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				Subject subject = getSelectedSubject();
				if (subject != null && subject.getID() != 0) {
					String link = MessageFormat.format(UrlProvider.URL_VANDO_FOR_GALLERY_SUBJECT, subject.getID());
					final TextTransfer textTransfer  = TextTransfer.getInstance();
					clipboard.setContents(new String[] {link}, new Transfer[] {textTransfer});
				}
			}
		});
		viewer.getViewer().getControl().setMenu(menu);
		
		treeSection.setClient(tableComp);
	}
	
	/**
	 * Returns the first selected subject, or null when nothing is selected. With several rows
	 * selected, every single-subject action uses only the first.
	 */
	protected Subject getSelectedSubject() {
		return (Subject) viewer.getStructuredSelection().getFirstElement();
	}

	/**
	 * Null until setInput has stored a gallery. Every add, remove and clear on this page goes
	 * through the list this returns.
	 */
	protected List<Subject> getSubjects() {
		
		if (gallery != null) {
			return gallery.getSubjects();
		}
		return null;
	}
	
	/**
	 * Lets SubjectUtils generate the codes, then refreshes the table and the fields so the new
	 * codes appear.
	 */
	private void generateOnlineCode(boolean generateAll) {
		
		SubjectUtils.generateCodes(getSubjects(), generateAll);
		viewer.refresh();
		updateSelectionData();
	}
	
	private void sortImages() {
		
		SubjectUtils.sortSubjectImages(getSubjects());
		viewer.refresh();
		updateSelectionData();
	}
	
	/**
	 * Opens the import wizard. Populates all the subjects and groups based on the import.
	 */
	protected void importSubjects() {
		// The wizard receives the current subjects and groups. On OK, if isMerge reports true the
		// current subjects are cleared before the wizard's subjects are added; otherwise the
		// wizard's subjects are added after the current ones.
		ImportSubjectWizard wizard = new ImportSubjectWizard(gallery.getID(), getSubjects(), gallery.getGroups());
		FormWizardDialog dialog = new FormWizardDialog(Display.getCurrent().getActiveShell(), wizard);
		dialog.setPageSize(750, 900);
		int result = dialog.open();
		
		if (result == Window.OK) {
			if (wizard.isMerge()) {
				getSubjects().clear();
			}
			
			getSubjects().addAll(wizard.getSubjects());
			// groups are always replaced
			gallery.getGroups().clear();
			gallery.getGroups().addAll(wizard.getGroups());
			updateHeader();
			viewer.refresh();
		}
	}
	
	/**
	 * Launches the import wizard for EXIF based images. Replaces all the subjects with the imported ones.
	 */
	protected void importImages() {
		
		// On OK the subject list is emptied and refilled from the wizard's result, so any subject
		// missing from that result is gone afterwards.
		ImportImagesWizard wizard = new ImportImagesWizard(getSubjects());
		FormWizardDialog dialog = new FormWizardDialog(Display.getCurrent().getActiveShell(), wizard);
		dialog.setPageSize(750, 800);
		int result = dialog.open();
		
		if (result == Window.OK) {
			getSubjects().clear();
			getSubjects().addAll(wizard.getSubjects());
			viewer.refresh();
		}
	}
	
	protected void importLaserTag() {
		// Follows the same replace-all pattern as importImages, but also replaces the gallery's
		// groups and updates the title count.
		ImportSmartTagWizard wizard = new ImportSmartTagWizard(gallery.getID(), getSubjects(), gallery.getGroups());
		FormWizardDialog dialog = new FormWizardDialog(Display.getCurrent().getActiveShell(), wizard);
		dialog.setPageSize(750, 800);
		int result = dialog.open();
		
		if (result == Window.OK) {
			getSubjects().clear();
			getSubjects().addAll(wizard.getSubjects());
			gallery.getGroups().clear();
			gallery.getGroups().addAll(wizard.getGroups());
			updateHeader();
			viewer.refresh();
		}
	}
	
	/**
	 * This launches the wizard to export the data
	 */
	protected void exportData() {
		
		// The two export actions only open their wizards; neither marks the editor dirty nor
		// validates.
		ExportSubjectWizard wizard = new ExportSubjectWizard(gallery, getSubjects());
		FormWizardDialog dialog = new FormWizardDialog(Display.getCurrent().getActiveShell(), wizard);
		dialog.setPageSize(400, 400);
		dialog.open();
	}
	
	/**
	 * Launches the wizard to export the barcodes
	 */
	protected void printBarcodes() {
		
		ExportBarcodeWizard wizard = new ExportBarcodeWizard(gallery.getID(), gallery.getTitle(), getSubjects());
		FormWizardDialog dialog = new FormWizardDialog(Display.getCurrent().getActiveShell(), wizard);
		dialog.setPageSize(400, 400);
		dialog.open();
	}
	
	/**
	 * Deletes all subjects
	 */
	protected void deleteAllSubjects() {
		
		// Asks first. On Yes it empties the subject list and reloads the now empty table and
		// fields.
		boolean q = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), "Delete All Subjects", "Are you sure you want to delete all the subjects that are associated with this job?");
		if (q) {
			getSubjects().clear();
			viewer.refresh();
			updateSelectionData();
		}
	}
	
	/**
	 * Deletes all images
	 */
	protected void deleteAllImages() {
		
		// Clears each subject's image list but keeps the subjects and their data.
		boolean q = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), "Delete All Images", "Are you sure you want to delete all the images associated with the subjects in this job?");
		if (q) {
			for (Subject data : getSubjects()) {
				data.getImages().clear();
			}
			viewer.refresh();
			updateSelectionData();
		}
	}
	
	/**
	 * Copies the first selected subject into every widget and recomputes which controls are
	 * enabled. isLoading stays true for the whole body, so the setText and setSelection calls
	 * below do not write back. It must be reset at the end, or every later user edit would be
	 * ignored. With no subject selected, the fields are cleared and disabled.
	 */
	protected void updateSelectionData() {
		isLoading = true;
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
		updateText(custom3,  subject);
		updateText(organization,  subject);
		updateText(refNo,  subject);
		updateText(custom1,  subject);
		updateText(custom2,  subject);
		updateText(galleryCode,  subject);
		updateText(yearbookSelection1,  subject);
		updateText(yearbookSelection2,  subject);
		
		if (subject != null) {
			
			// The image table takes the subject's image list as its input. The image buttons
			// change that list and then refresh or reload the table to show the change.
			imageListViewer.setInput(subject.getImages());
			// The preview is cleared here and fills again only when an image is selected.
			imageCanvas.setImageDescriptor(null);
			
			// A copy of the groups with the sentinel added at index 0, so the gallery's own group
			// list never contains the sentinel.
			ArrayList<GalleryGroup> groups = new ArrayList<GalleryGroup>(gallery.getGroups());
			groups.add(0, NO_GALLERY_GOUP);
			
			groupViewer.setInput(groups);
			groupViewer.getCombo().setEnabled(isEditing);
			
			// Finds the subject's group by object ID. A subject with no group OID, or with an OID
			// that matches none of the groups, selects nothing here.
			for (GalleryGroup group : groups) {
				if (subject.getGalleryGroupOID() != null && group.getObjectID().equals(subject.getGalleryGroupOID())) {
					// select the group
					groupViewer.setSelection(new StructuredSelection(group));
					break;
				}
			}
			
			expirationDateButton.setEnabled(isEditing);
			if (subject.getExpirationDate() != null) {
				expirationDateButton.setSelection(true);
				expirationDate.setEnabled(isEditing);
				
				UIUtils.setDate(expirationDate, subject.getExpirationDate());
			} else {
				expirationDateButton.setSelection(false);
				expirationDate.setEnabled(false);
			}
			imageMenu.setEnabled(isEditing);
		} else {
			
			imageCanvas.setImageDescriptor(null);
			imageListViewer.setInput(null);
			groupViewer.setInput(new ArrayList<GalleryGroup>());
			groupViewer.getCombo().setEnabled(false);
			
			expirationDateButton.setEnabled(false);
			expirationDateButton.setSelection(false);
			expirationDate.setEnabled(false);
			imageMenu.setEnabled(false);
		}
		
		addImageButton.setEnabled(isEditing);
		removeImageButton.setEnabled(isEditing);
		moveUpImageButton.setEnabled(isEditing);
		moveDownImageButton.setEnabled(isEditing);

		// The online-gallery items need a subject with an ID above 0; an ID of 0 or no selection
		// disables both.
		viewGalleryMenuItem.setEnabled(subject != null && subject.getID() > 0);
		copyGalleryMenuItem.setEnabled(subject != null && subject.getID() > 0);
		isLoading = false;
	}

	private void updateText(Text field, Subject subject) {
		
		// The yearbook fields are left out here, so they stay disabled as they were at creation.
		if (field != yearbookSelection1 && field != yearbookSelection2) {
			field.setEnabled(isEditing && subject != null);	
		}
		
		if (subject == null) {
			field.setText("");
		} else {
			// A field without a property gets text only if it is the direct-link field: the
			// subject ID, or blank when the ID is 0. For example, ID 5821 shows "5821".
			Property property = (Property) field.getData(PROPERTY);
			if (property != null) { 
				// A null property value is shown as an empty string.
				String value = (String) subject.getData(property);
				field.setText(value == null ? "" : value);
			} else if (field == galleryCode) {
				field.setText(subject.getID() != 0 ? String.valueOf(subject.getID()) : "");
			}
		}
	}

	@Override
	public void setFocus() {
		IStructuredSelection selection = viewer.getStructuredSelection();
		if (selection != null) {
			viewer.setSelection((StructuredSelection) selection);
		}
	}
	
	/**
	 * Sets the input onto subject table
	 * @param gallery The subject gallery being loaded
	 */
	@Override
	public void setInput(StandardGallery gallery) {
		
		// Only subject galleries are accepted. Any other StandardGallery, or null, throws before
		// any state changes.
		if (!(gallery instanceof SubjectGallery)) {
			throw new IllegalArgumentException("Wrong type of Gallery");
		}
		
		isLoading = true;
		this.gallery = (SubjectGallery) gallery;
		
		viewer.setViewerInput(this.gallery.getSubjects());
		updateHeader();
		isLoading = false;
	}
	
	/**
	 * Needs a stored gallery, so it can only be called after setInput.
	 */
	public void updateHeader() {
		form.setText(MessageFormat.format(FORM_HEADER, gallery.getSubjects().size()));
	}

	@Override
	public void validate() {
		
		// Recomputes every subject's status and all four form messages from scratch on each call.
		// Subjects are checked in list order, so which subject counts as the repeat depends on
		// which one came first.
		IMessageManager messageManager = editor.getForm().getMessageManager();
		
		// check if there were any subjects
		if (gallery == null || getSubjects() == null || getSubjects().isEmpty()) {
			messageManager.addMessage(MISSING_SUBJECTS, "There are no subjects added to this gallery.", this, IMessageProvider.ERROR);
		} else {
			// remove warning
			messageManager.removeMessage(MISSING_SUBJECTS);
		}
		
		// check if there were any codes missing
		int duplicateImages = 0;
		int missingOnlineCodes = 0;
		int uniqueCodes = 0;
		List<String> codes = new ArrayList<String>();
		// Maps each image name to the last subject seen with it. Names pass through
		// IQUtils.getFileName and getFileNameWithJpegExtention before the lookup, so two paths
		// that yield the same name count as one image.
		Map<String, Subject> allImages = new HashMap<String, Subject>();
		List<Subject> subjects = getSubjects();
		for (Subject data : subjects) {
			
			boolean dataContainsWarning = false;
			boolean showImageWarning = false;
			
			for (int i = 0; i < data.getImages().size(); i++) {
				
				String imagename = IQUtils.getFileName(data.getImages().get(i));
				imagename = IQUtils.getFileNameWithJpegExtention(imagename);
				
				// A hit marks this subject and warns the earlier holder. Example: A (code 10,
				// image p), then B (code 10, image p). A first ends OK; B's check then raises A to
				// WARNING, and B's repeated code makes B ERROR. The counts end at one non-unique
				// code and one duplicate image. A name listed twice in one subject hits itself the
				// same way.
				if (allImages.containsKey(imagename)) {
					dataContainsWarning = true;
					showImageWarning = true;
					Subject otherSubject = allImages.get(imagename);
					
					// don't override errors
					if (otherSubject.getStatus() != Subject.Status.ERROR) {
						otherSubject.setStatus(Subject.Status.WARNING);
					}
				}
				
				allImages.put(imagename, data);
			}
			
			// Checks run in priority order: a missing code, then a code already seen, then an
			// image clash. A subject's own status is set once here, but a later subject can still
			// raise it from OK to WARNING, and ERROR is never lowered.
			if(data.getCode() == null|| data.getCode().equals("")) {
				missingOnlineCodes++;
				data.setStatus(Subject.Status.ERROR);
			}
			else if(codes.contains(data.getCode())) {
				uniqueCodes++;
				data.setStatus(Subject.Status.ERROR);
			}
			else if (dataContainsWarning) {
				data.setStatus(Subject.Status.WARNING);
			} else {
				data.setStatus(Subject.Status.OK);
			}
			
			if (showImageWarning) {
				duplicateImages++;
			}
			
			// The code is recorded even when it is null or empty. A later subject without a code
			// stops at the first branch, so such entries never count as repeats.
			codes.add(data.getCode());
		}
		
		// update online codes
		if (missingOnlineCodes != 0) {
			messageManager.addMessage(MISING_ONLINE_CODES, MessageFormat.format("{0} subject(s) are missing Online Code which is a required field", missingOnlineCodes), this, IMessageProvider.ERROR);
		} else {
			messageManager.removeMessage(MISING_ONLINE_CODES);
		}
		
		// update unique codes
		if (uniqueCodes != 0) {
			messageManager.addMessage(NOT_ALL_CODES_UNIQUE, MessageFormat.format("{0} subject(s) contain Online Code that are not unique. Online codes have to be unique across all the subjects.", uniqueCodes), this, IMessageProvider.ERROR);
		} else {
			messageManager.removeMessage(NOT_ALL_CODES_UNIQUE);
		}
		
		// update duplicate images connected to different subjects
		if (duplicateImages != 0) {
			messageManager.addMessage(DUPLICATE_IMAGES, MessageFormat.format("{0} subject(s) contain duplicate images. Only one version of this image will be uploaded, which will " +
					"cause all subjects associated with this image to dispay the same image online.", duplicateImages), this, IMessageProvider.WARNING);
		} else {
			messageManager.removeMessage(DUPLICATE_IMAGES);
		}
		
		// The table is refreshed so the rows reflect the statuses just set.
		viewer.refresh();
	}

	@Override
	public void enableFields(boolean edit) {
		
		// isEditing has to be set before updateSelectionData, which reads it to enable the fields,
		// the group combo and the expiration controls.
		isEditing = edit;
		updateSelectionData();
		
		addImageButton.setEnabled(edit);
		removeImageButton.setEnabled(edit);
		moveUpImageButton.setEnabled(edit);
		moveDownImageButton.setEnabled(edit);
		generateMenuItem.setEnabled(edit);
		importItem.setEnabled(edit);
		deleteSubject.setEnabled(edit);
		deleteImages.setEnabled(edit);
		addButton.setEnabled(edit);
		removeButton.setEnabled(edit);
		sortImages.setEnabled(edit);
		resetExpirationDate.setEnabled(edit);
	}
	
	/**
	 * Handles both add-image items. The files item opens a multi-select file dialog; the other
	 * opens a folder dialog and takes that folder's image files. Files that pass validateImages
	 * and exist are appended to the selected subject as absolute paths. A file whose absolute path
	 * or bare name is already listed is skipped and named in a warning. Example: with
	 * "C:/a/p1.jpg" listed, "D:/b/p1.jpg" is still added, but a list holding just "p1.jpg" would
	 * skip it.
	 */
	SelectionAdapter imgMenuSelectionAdapter = new SelectionAdapter(){
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			
			File[] imageFiles = null;
			
			// File picker
			if (e.widget == miAddFiles) {
				
				FileDialog fd = new FileDialog(Display.getCurrent().getActiveShell(), SWT.OPEN | SWT.MULTI);
				fd.setText("Select Images");	
				fd.setFilterExtensions(ImageFileFilter.filterExt);
	
				fd.setFilterNames(ImageFileFilter.filterNames);
	
				fd.open();
	
				// Each chosen name is joined with the dialog's filter path, the folder it was
				// picked from.
				String[] selectedImgs = fd.getFileNames();
				imageFiles = new File[selectedImgs.length];
				
				for (int i = 0; i < imageFiles.length; i++) {
					imageFiles[i] = new File(fd.getFilterPath(), fd.getFileNames()[i]);	
				}
				
			// Folder picker
			} else {
				
				DirectoryDialog dirDlg = new DirectoryDialog(Display.getCurrent().getActiveShell());
				dirDlg.setText("Select Image Directory");
				String strDir = dirDlg.open();	
				
				if (strDir != null) {
					File targetDirectory = new File(strDir);
					
					// ImageFileFilter decides which directory entries count as images, and
					// File.listFiles looks only at the folder itself, not at subfolders.
					imageFiles = targetDirectory.listFiles((FileFilter) new ImageFileFilter());
				}
			}		
			
			// validateImages runs before anything is added; it may rename files on disk or stop
			// the whole add.
			if (imageFiles != null && imageFiles.length > 0 && validateImages(imageFiles)) {
				
				Subject subject = getSelectedSubject();
				List<File> ignoredAdd = new ArrayList<File>();
				
				if (subject != null) {

					for (File f : imageFiles) {
						
						// Files that do not exist are skipped without a message.
						if (f.exists()) {
							if (subject.getImages().contains(f.getAbsolutePath()) || subject.getImages().contains(f.getName())) {
								ignoredAdd.add(f);
							} else {
								subject.getImages().add(f.getAbsolutePath());
							}
						}
					}
					updateSelectionData();
					
					if (!ignoredAdd.isEmpty()) {
						
						StringBuffer message = new StringBuffer();
						message.append("Following image(s) could not be added as an image with same name has already been added:");
						for (File f : ignoredAdd) {
							message.append("\n\t");
							message.append(f.getName());
						}
						
						MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "Adding Images", message.toString());
					}
				}
			}

			// The editor is marked dirty and validated after either dialog, whether or not
			// anything was added.
			editor.fireProperty(CommonEditor.DIRTY_PROP);
			editor.validate();
		}
	};
	
	/**
	 * Returns false only when a name fails the pattern and the user declines automatic renaming;
	 * otherwise it returns true. Names may contain only \w (letters, digits, underscore), hyphen,
	 * dot, space and parentheses. For example, "Smith (2).jpg" passes and "Smith#2.jpg" fails. On
	 * Yes, DataUtils.autoFixFiles receives the whole array and reports how many files it renamed.
	 */
	private boolean validateImages(File[] images) {
		boolean over32Chars = false;
		for (File file : images) {
			StringBuffer message = new StringBuffer();
			
			if (!Pattern.matches ("^[\\w\\-\\. \\(\\)]{0,}$", file.getName())) {
				message.append("The folder/files that you selected contains at least one image\n");
				message.append("with an invalid filename.\n\n");

				message.append("Valid online filenames can only contain the following characters:\n");
				message.append("\tA - Z\n\ta - z\n\t0 - 9\n\t- _ ( ) or space\n\n");
				
				message.append("CLICK \"Yes\" :\n");
				message.append("\tTo have IxdeDor automatically re-label any invalid filenames.\n");
				message.append("\tNOTE: This will rename the files on your computer by replacing\n");
				message.append("\tinvalid characters with underscores (_). This action cannot be undone.\n\n");
				
				message.append("CLICK \"No\" :\n");
				message.append("\tTo re-label the invalid filenames manually.\n");
				message.append("\tNOTE: You can use your own software to re-label your images\n\tor use the IxdeDor Batch Label tool.");
				
				// MessageDialog.open with QUESTION shows Yes and No buttons and returns true for
				// Yes.
				boolean result = MessageDialog.open(MessageDialog.QUESTION,
                        Display.getCurrent().getActiveShell(),
                        "Invalid File Name",
                        message.toString(),SWT.SHEET);
			
				//if they do not want to auto fix then stop the import steps
				if (!result)
					return false;
				
				//autofix procedure is started
				int updatedCount = DataUtils.autoFixFiles(images);
				
				MessageDialog.open(MessageDialog.INFORMATION,
                        Display.getCurrent().getActiveShell(),
                        "Files Renamed Sucessfully",
                        updatedCount +" image files have been sucessfully renamed." , SWT.SHEET);
			}
			
			// The length check runs for every file, whatever the pattern result. A 35 character
			// name sets the flag, while 31 characters pass. The warning after the loop is shown
			// once and does not stop the add.
			if(file.getName().length() > 31) {
				over32Chars = true;
			}
		}
		
		if (over32Chars)
		{
			StringBuffer message = new StringBuffer();            				
			
			message.append("The folder/files that you selected contains at least one image\n");
			message.append("with a filename greater than 31 characters in length.\n\n");
			
			message.append("Because this may cause problems with processing prints at your lab,\n");
			message.append("it is recommended that you re-label your filenames to be 31 characters\n");
			message.append("or less in length.");
			
			MessageDialog.open(MessageDialog.WARNING,
                    Display.getCurrent().getActiveShell(),
                    "Invalid Filename",
                    message.toString(), SWT.SHEET);
		}
		
		return true;
	}

	@Override
	public void saveDefaults() {
	}

	@Override
	public void loadDefaults() {
	}
	
	/**
	 * Picks the first non-empty choice among "first last" (when both names are set), the first
	 * name, the last name and the online code, and returns null when all are null or empty. For
	 * example, first "Ann" with last "" gives "Ann", and both names empty with code "K7" gives
	 * "K7".
	 */
	protected String getSubjectLabelForMenu(Subject s){
		String name = null;
		if (s.getFirstName() != null && s.getLastName() != null && !s.getFirstName().equals("") && !s.getLastName().equals("")){
			name = s.getFirstName() + " " + s.getLastName();
		}
		else if (s.getFirstName() != null && !s.getFirstName().equals("")){
			name = s.getFirstName();
		}
		else if (s.getLastName() != null && !s.getLastName().equals("")){
			name = s.getLastName();
		}
		else if (s.getCode() != null && !s.getCode().equals("")){
			name = s.getCode();
		}
		return name;
	}
}
