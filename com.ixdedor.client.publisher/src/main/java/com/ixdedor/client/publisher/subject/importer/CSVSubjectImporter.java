/*
 * Imports subjects from CSV or TXT files by building two form panels, checking what the user
 * entered and handing the result to a CSVProcessor. setImportFile creates the processor, and
 * getAvailableFields asks it for column names using the current qualifier and delimiter; those
 * names fill every field combo with a blank entry first. The configuration panel covers header,
 * delimiter, qualifier, unique field and merge override. The field-mapping panel adds expiration
 * date rows and an "Image Mapping" section. validate, loadSettings and
 * createCSVSubjectImporterSettings read widgets from both panels without null checks, so both
 * create methods must run before any of them. The same settings snapshot drives the import and is
 * stored under this class's name.
 */
package com.ixdedor.client.publisher.subject.importer;

import com.ixdedor.client.common.core.ui.DateFormatComboViewer;
import com.ixdedor.client.common.core.ui.util.UIUtils;
import com.ixdedor.client.publisher.subject.IImporterSettings;
import com.ixdedor.client.publisher.subject.ISubjectDataImporter;
import com.ixdedor.client.publisher.subject.importer.CSVSubjectImporterSettings.ImageTypeSelection;
import com.ixdedor.client.publisher.ui.wizards.subjects.NameSplitType;
import com.ixdedor.client.publisher.ui.wizards.subjects.Settings;
import com.ixdedor.client.publisher.ui.wizards.subjects.SubjectImporterSettings;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.common.core.data.gallery.Subject.Property;
import com.ixdedor.publisher.common.core.GalleryGroup;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Every widget field stays null until its create method runs, and the plain fields below mirror
 * widget state so they survive outside widget events.
 */
public class CSVSubjectImporter extends AbstractSubjectDataImporter {

	/**
	 * Changed only by the merge-only checkbox, and only while a processor exists; copied into each
	 * settings snapshot.
	 */
	private boolean overrideDataDuringMerge = false;
	/**
	 * Kept in step with delimiterText on every keystroke and passed to the processor whenever
	 * column names are read.
	 */
	private String delimiter = ","; 
	/**
	 * Starts empty, matching the first item added to the qualifier combo, and is updated from that
	 * combo on every edit.
	 */
	private String qualifier = "";

	/**
	 * Unique-field combo; its input always starts with a blank entry, which getUniqueField reports
	 * as null.
	 */
	private ComboViewer diffFieldViewer;
	/**
	 * The single, start, end and number-of-images viewers all share one input list;
	 * toggleImageMappingFields enables at most the ones matching the chosen radio.
	 */
	private ComboViewer singleImageFieldViewer;
	private ComboViewer startImageFieldViewer;
	private ComboViewer endImageFieldViewer;
	private ComboViewer noImageFieldViewer;

	private Text imgLocation;

	private Button singleField;
	private Button startEnd;
	private Button noImageField;
	private Button hasImagesButton;
	/**
	 * Cached copy of hasImagesButton, refreshed only in toggleImageMappingSection; validate and
	 * the settings snapshot read this copy rather than the button.
	 */
	private boolean hasImages = false;

	private Button browseForImgLocation;
	private Button appendExtension;
	private Text extensionField;

	private Text groupImgLocation;
	private Button includeGroupImages;
	private ComboViewer groupImagesFieldViewer;
	private Text delimiterText;
	private Combo qualiferCombo;
	/**
	 * Shared by focus-out and selection events, and also called directly with a null event from
	 * loadSettings, which works because the handler never reads its event.
	 */
	private Listener fireRefreshListener;

	/**
	 * Null until setImportFile runs; each call replaces it with a new processor for the given
	 * file.
	 */
	private CSVProcessor processor = null;
	/**
	 * Always the inverse of the header checkbox; the settings store it inverted again as "contains
	 * field header".
	 */
	private boolean useFirstLine = false;
	private Button header;
	private Button includeImageDirectory;
	private Button browseImgLocationForGroup;
	private Button includeGroupImageDirectory;

	/**
	 * Fed the same blank-first field list as the image combos.
	 */
	private ComboViewer expirationDateViewer;

	private DateFormatComboViewer expirationDateFormatViewer;

	 /**
	  * Leaves the processor null, so getImporterResponse returns an empty response and
	  * getAvailableFields returns null until a file is set.
	  */
	 public CSVSubjectImporter() {
	 }

	 /**
	  * Delegates to setImportFile so the processor is created at construction.
	  */
	 public CSVSubjectImporter(File importFile) {
		setImportFile(importFile);
	 }

	 /**
	  * Creates a new processor using the merge flag as it stands at this call, then refreshes the
	  * combos if the panels already exist.
	  */
	 @Override
	 public void setImportFile(File importFile) {
		 super.setImportFile(importFile);
		 processor = new CSVProcessor(importFile, isMergeSubjects());

		 // The combos are refilled here only when both panels have been built; before that, each
		 // create method fills its own combos at its end if a file is already known.
		 if (diffFieldViewer != null && importFile != null && singleImageFieldViewer != null && endImageFieldViewer != null & startImageFieldViewer != null & noImageFieldViewer != null && groupImagesFieldViewer != null) {
			 List<String> fields = getAvailableFields();
			 updateFieldsInDiffFieldCombo(fields);
			 updateFieldsInImageMappingCombos(fields);
		 }
	 }

	@Override
	public ISubjectDataImporter.ImporterType getImporterType() {
		// Reports a file-based importer, so the caller supplies the CSV or text file.
		return ISubjectDataImporter.ImporterType.FILE;
	}

	@Override
	public String getAllowedFileExtension() {
		// Two patterns joined by a semicolon, the form SWT file dialogs accept as one filter
		// entry.
		return "*.csv;*.txt";
	}

	@Override
	public String getImporterName() {
		return "CSV Importer";
	}

	/**
	 * Takes a fresh settings snapshot from the widgets and hands it, with the unique field, to the
	 * processor. Without a processor it returns a response built from two new empty lists.
	 */
	@Override
	public ISubjectDataImporter.ImporterResponse getImporterResponse(Map<Property, List<String>> fieldMapping, List<Subject> clonedSubjects, List<GalleryGroup> clonedGroups,
			String primaryGroup, String secondaryGroup, NameSplitType nameSplitType, String nameField, boolean cleanData) {

		if (processor != null) {
			return processor.getImporterResponse(createCSVSubjectImporterSettings(), fieldMapping, clonedSubjects, getUniqueField(),
					clonedGroups, primaryGroup, secondaryGroup, nameSplitType, nameField, cleanData);
		} else {
			return new ISubjectDataImporter.ImporterResponse(new ArrayList<>(), new ArrayList<>());
		}
	}

	/**
	 * Reads the first selected element of the unique-field combo. Both "no selection" and the
	 * leading blank entry return null, so callers only test for null. Needs the configuration
	 * panel to exist.
	 */
	protected String getUniqueField() {
		String fieldname = (String) ((StructuredSelection)diffFieldViewer.getSelection()).getFirstElement();
		if (fieldname != null && !fieldname.equals(""))
			return fieldname;
		else
			return null;
	}

	@Override
	public List<String> getAvailableFields() {
		if (processor != null) {
			return processor.getAvailableFields(qualifier, delimiter);
		} else {
			return null;
		}
	}

	@Override
	public Composite createImporterConfigurationUI(FormToolkit toolkit, Composite parent) {
		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(main);
		GridLayoutFactory.fillDefaults().numColumns(4).applyTo(main);

		header = toolkit.createButton(main, "Contains Field Header", SWT.CHECK);
		header.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The checkbox means "has a header", so the first line is used as data only when
				// it is cleared.
				useFirstLine = ! header.getSelection();
			}
		});
		// A programmatic setSelection fires no SelectionEvent, so useFirstLine keeps its false
		// default, which is consistent with a checked header.
		header.setSelection(true);
		toolkit.createLabel(main, null);
		toolkit.createLabel(main, null);
		// The last filler label grabs horizontal space, so the earlier columns keep their natural
		// width.
		GridDataFactory.fillDefaults().grab(true, false).applyTo(toolkit.createLabel(main, ""));

		PublisherUIUtils.createLabel(main, "Field Delimiter", true);
		delimiterText = toolkit.createText(main, delimiter);
		GridDataFactory.swtDefaults().hint(50, -1).applyTo(delimiterText);
		// The delimiter field updates on every keystroke, but the column list is re-read only on
		// focus-out through fireRefreshListener.
		delimiterText.addModifyListener( new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// An empty delimiter is stored as is here; validate is what rejects it.
				delimiter = delimiterText.getText();
				containerValidate();
			}
		});

		toolkit.createLabel(main, null);
		toolkit.createLabel(main, null);

		PublisherUIUtils.createLabel(main, "Field Qualifier", false);
		qualiferCombo = new Combo(main, SWT.DROP_DOWN);
		toolkit.adapt(qualiferCombo);

		GridDataFactory.swtDefaults().hint(60, -1).applyTo(qualiferCombo);
		// Offers no qualifier, a double quote or a single quote. The combo is editable, so other
		// text can also be typed.
		qualiferCombo.add("");
		qualiferCombo.add("\"");
		qualiferCombo.add("'");
		qualiferCombo.addModifyListener( new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				qualifier = qualiferCombo.getText();
				containerValidate();
			}
		});
		toolkit.createLabel(main, null);
		toolkit.createLabel(main, null);

		// Refreshes the container, re-reads the column names with the current delimiter and
		// qualifier, refills every field combo and then validates. Refilling the image combos
		// needs the field-mapping panel to exist.
		fireRefreshListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (getSubjectContainer() != null)
					getSubjectContainer().refresh();

				if (getImportFile() != null) {
					List<String> fields = getAvailableFields();
					updateFieldsInDiffFieldCombo(fields);
					updateFieldsInImageMappingCombos(fields);
				 }

				containerValidate();
			}

		};
		// Re-reads the fields when the user leaves either control, or when the user picks a
		// qualifier from the list.
		delimiterText.addListener(SWT.FocusOut, fireRefreshListener);
		qualiferCombo.addListener(SWT.FocusOut, fireRefreshListener);
		qualiferCombo.addListener(SWT.Selection, fireRefreshListener);

		// The third argument follows the merge flag, the same flag that makes the unique field
		// required in validate.
		PublisherUIUtils.createLabel(main, "Unique Field", isMergeSubjects());

		// Read-only, so only column names or the blank entry can be chosen.
		Combo diffField = new Combo(main, SWT.DROP_DOWN | SWT.READ_ONLY);
		toolkit.adapt(diffField);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(diffField);
		diffFieldViewer = new ComboViewer(diffField);
		diffFieldViewer.setContentProvider(ArrayContentProvider.getInstance());
		diffFieldViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element.toString();
			}
		});

		diffFieldViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				containerValidate();
			}
		});
		toolkit.createLabel(main, null);


		GridDataFactory.fillDefaults().grab(true, false).applyTo(toolkit.createLabel(main, null));
		if (isMergeSubjects()) {
			// Created only in merge mode; outside merge the flag keeps its false default.
			final Button overrideData = toolkit.createButton(main, "Override data for existing subjects during merge.", SWT.CHECK);
			overrideData.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Without a processor the click is ignored and the stored flag stays
					// unchanged.
					if (processor != null)
						overrideDataDuringMerge = overrideData.getSelection();
				}
			});
		}

		// Only the unique-field combo exists at this point; the image and expiration combos are
		// filled by the field-mapping method.
		if (getImportFile() != null) {
			updateFieldsInDiffFieldCombo(getAvailableFields());
		}
		return main;
	}

	@Override
	public boolean hasConfigurationUI() {
		return true;
	}

	/**
	 * Copies the list and puts a blank entry at index 0. For example, [Id, First, Last] becomes
	 * ["", Id, First, Last], and picking Id gives index 1.
	 */
	private void updateFieldsInDiffFieldCombo(List<String> availableFields) {
		List<String> fields = new ArrayList<String>(availableFields);
		fields.add(0, "");
		diffFieldViewer.setInput(fields);
	}

	/**
	 * One copied list is set as input on all six viewers. Because the expiration combo also gets
	 * the blank entry, choosing it still counts as a non-empty selection in validate.
	 */
	private void updateFieldsInImageMappingCombos(List<String> availableFields) {
		List<String> fields = new ArrayList<String>(availableFields);
		fields.add(0, "");
		singleImageFieldViewer.setInput(fields);
		startImageFieldViewer.setInput(fields);
		endImageFieldViewer.setInput(fields);
		noImageFieldViewer.setInput(fields);
		groupImagesFieldViewer.setInput(fields);

		expirationDateViewer.setInput(fields);
	}

	@Override
	public Composite createImporterFieldMappingUI(FormToolkit toolkit, Composite parent) {
		// One label provider instance is shared by every combo viewer built here.
		LabelProvider stringLabelProvider = new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element.toString();
			}
		};

		// Shared listener so that any combo change re-runs validation.
		ISelectionChangedListener selectionValidationListener = new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                containerValidate();
            }
        };

		// The third child of the parent is the section holding the field mapping controls
		Composite fieldParent = (Composite) ((Section) parent.getChildren()[2]).getClient();

		 // An empty label placed ahead of the expiration label in the host grid.
		 toolkit.createLabel(fieldParent, "");

		Composite expirationDateLabel = UIUtils.createLabel(fieldParent, "Expiration Date", false);
		GridDataFactory.fillDefaults().applyTo(expirationDateLabel);
		UIUtils.adaptToToolkit(toolkit, expirationDateLabel);

        Combo expirationDateCombo = new Combo(fieldParent, SWT.BORDER | SWT.READ_ONLY);
        expirationDateViewer = new ComboViewer(expirationDateCombo);
        GridDataFactory.fillDefaults().applyTo(expirationDateCombo);
        expirationDateViewer.setContentProvider(ArrayContentProvider.getInstance());
        expirationDateViewer.setLabelProvider(stringLabelProvider);
        expirationDateViewer.addSelectionChangedListener(selectionValidationListener);

        Composite expirationDateFormatLabel = UIUtils.createLabel(fieldParent, "Expiration Date Format", false);
        GridDataFactory.fillDefaults().applyTo(expirationDateFormatLabel);

        // Its default format is applied later, in loadSettings.
        expirationDateFormatViewer = new DateFormatComboViewer(fieldParent);
        Control dateCtrl = expirationDateFormatViewer.getControl();
        GridDataFactory.fillDefaults().applyTo(dateCtrl);
        expirationDateFormatViewer.addSelectionChangedListener(selectionValidationListener);

		// Twistie section shown expanded; its client is attached only after all controls exist.
		Section section = toolkit.createSection(parent, Section.TWISTIE|Section.TITLE_BAR);
		section.setExpanded(true);
		section.setText("Image Mapping");

		GridDataFactory.fillDefaults().grab(true, false).applyTo(section);

		Composite main = toolkit.createComposite(section);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(main);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(main);

		// Master switch for subject images; toggleImageMappingSection reads it to enable the
		// subject image controls and to update hasImages.
		hasImagesButton = toolkit.createButton(main, "Contains Image(s)", SWT.CHECK);

		Composite imageMappingComp = toolkit.createComposite(main);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(imageMappingComp);
		// The indent nests these controls under the checkbox above.
		GridDataFactory.fillDefaults().indent(20, 0).grab(true, false).applyTo(imageMappingComp);

		Composite imgLocationComp = toolkit.createComposite(imageMappingComp);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(imgLocationComp);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(imgLocationComp);

		includeImageDirectory = toolkit.createButton(imgLocationComp, "Image Directory", SWT.CHECK);
		// Checked by default, so a directory is expected unless the user clears it.
		includeImageDirectory.setSelection(true);
		imgLocation = toolkit.createText(imgLocationComp, "", SWT.BORDER);
		imgLocation.addModifyListener( new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				containerValidate();
			}
		});

		GridDataFactory.fillDefaults().grab(true, false).applyTo(imgLocation);

		// Opens at the current path when one is typed. A chosen directory also fills the group
		// image directory if that is still empty. Cancel returns null and changes nothing.
		browseForImgLocation = toolkit.createButton(imgLocationComp, "...", SWT.PUSH);
		browseForImgLocation.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(browseForImgLocation.getShell());
				String location = imgLocation.getText();

				if (location != null && !location.equalsIgnoreCase(""))
					dialog.setFilterPath(location);

				String directory = dialog.open();
				if (directory != null) {
					imgLocation.setText(directory);
					if (groupImgLocation.getText() == null || "".equals(groupImgLocation.getText()))
						groupImgLocation.setText(directory);
				}
			}
		});

		// None of the three mapping radios is selected at first, so validate asks for a mapping
		// type until the user picks one.
		singleField = toolkit.createButton(imageMappingComp, "Single Image Field", SWT.RADIO);

		Composite singleFieldGroup = toolkit.createComposite(imageMappingComp);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(singleFieldGroup);
		// Nested composites with a 20-pixel indent hold each radio's combos.
		GridDataFactory.fillDefaults().grab(true, false).indent(20, 0).applyTo(singleFieldGroup);

		PublisherUIUtils.createLabel(singleFieldGroup, "Image Field", true);
		Combo singleImageCombo = new Combo(singleFieldGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		toolkit.adapt(singleImageCombo);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(singleImageCombo);

		singleImageFieldViewer = new ComboViewer(singleImageCombo);
		singleImageFieldViewer.setContentProvider(ArrayContentProvider.getInstance());
		singleImageFieldViewer.setLabelProvider(stringLabelProvider);
		singleImageFieldViewer.addSelectionChangedListener(selectionValidationListener);


		startEnd = toolkit.createButton(imageMappingComp, "Start/End Image Field", SWT.RADIO);

		Composite startEndComp = toolkit.createComposite(imageMappingComp);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(startEndComp);
		GridDataFactory.fillDefaults().grab(true, false).indent(20, 0).applyTo(startEndComp);

		PublisherUIUtils.createLabel(startEndComp, "Start Image Field", true);
		Combo startImageCombo = new Combo(startEndComp, SWT.DROP_DOWN | SWT.READ_ONLY);
		toolkit.adapt(startImageCombo);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(startImageCombo);

		startImageFieldViewer = new ComboViewer(startImageCombo);
		startImageFieldViewer.setContentProvider(ArrayContentProvider.getInstance());
		startImageFieldViewer.setLabelProvider(stringLabelProvider);
		startImageFieldViewer.addSelectionChangedListener(selectionValidationListener);

		PublisherUIUtils.createLabel(startEndComp, "End Image Field", true);
		Combo endImageCombo = new Combo(startEndComp, SWT.DROP_DOWN | SWT.READ_ONLY);
		toolkit.adapt(endImageCombo);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(endImageCombo);

		endImageFieldViewer = new ComboViewer(endImageCombo);
		endImageFieldViewer.setContentProvider(ArrayContentProvider.getInstance());
		endImageFieldViewer.setLabelProvider(stringLabelProvider);
		endImageFieldViewer.addSelectionChangedListener(selectionValidationListener);

		// Like start/end, this mode is disabled during a merge by toggleImageMappingSection.
		noImageField = toolkit.createButton(imageMappingComp, "Number of Images", SWT.RADIO);

		Composite noImageFieldComp = toolkit.createComposite(imageMappingComp);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(noImageFieldComp);
		GridDataFactory.fillDefaults().grab(true, false).indent(20, 0).applyTo(noImageFieldComp);

		PublisherUIUtils.createLabel(noImageFieldComp, "Number of Images Field", true);
		Combo noImageCombo = new Combo(noImageFieldComp, SWT.DROP_DOWN | SWT.READ_ONLY);
		toolkit.adapt(noImageCombo);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(noImageCombo);

		noImageFieldViewer = new ComboViewer(noImageCombo);
		noImageFieldViewer.setContentProvider(ArrayContentProvider.getInstance());
		noImageFieldViewer.setLabelProvider(stringLabelProvider);
		noImageFieldViewer.addSelectionChangedListener(selectionValidationListener);

		appendExtension = toolkit.createButton(imageMappingComp, "Append File Extension to Field", SWT.CHECK);

		Composite extensionComp = toolkit.createComposite(imageMappingComp);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(extensionComp);
		GridDataFactory.fillDefaults().grab(true, false).indent(20, 0).applyTo(extensionComp);

		PublisherUIUtils.createLabel(extensionComp, "File Extension", true);
		// Meant to hold a bare extension; validate rejects a leading dot.
		extensionField = toolkit.createText(extensionComp, "");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(extensionField);
		 extensionField.addModifyListener( new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				containerValidate();
			}
		});

		// Re-applies the enabled state of the directory, combos and extension after any radio or
		// checkbox change, then validates.
		SelectionAdapter compSelector = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toggleImageMappingFields();
				containerValidate();
			}
		};

		includeImageDirectory.addSelectionListener(compSelector);
		singleField.addSelectionListener(compSelector);
		startEnd.addSelectionListener(compSelector);
		noImageField.addSelectionListener(compSelector);
		appendExtension.addSelectionListener(compSelector);

		// Re-evaluates the whole section, because this checkbox decides which of the radios are
		// enabled.
		hasImagesButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toggleImageMappingSection();
				containerValidate();
			}
		});

		// A child of main rather than imageMappingComp, so group images work on their own,
		// independent of the subject image checkbox.
		includeGroupImages = toolkit.createButton(main, "Contains Group Image", SWT.CHECK);

		Composite groupImageComp = toolkit.createComposite(main);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(groupImageComp);
		GridDataFactory.fillDefaults().indent(20, 0).grab(true, false).applyTo(groupImageComp);

		Composite groupImageInfoComp = toolkit.createComposite(groupImageComp);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(groupImageInfoComp);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(groupImageInfoComp);

		includeGroupImageDirectory = toolkit.createButton(groupImageInfoComp, "Group Image Directory", SWT.CHECK);
		groupImgLocation = toolkit.createText(groupImageInfoComp, "", SWT.BORDER);
		 groupImgLocation.addModifyListener( new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				containerValidate();
			}
		});
		GridDataFactory.fillDefaults().grab(true, false).applyTo(groupImgLocation);
		browseImgLocationForGroup = toolkit.createButton(groupImageInfoComp, "...", SWT.PUSH);
		// Same directory chooser as above, but it writes only the group directory.
		browseImgLocationForGroup.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(browseImgLocationForGroup.getShell());
				String location = groupImgLocation.getText();

				if (location != null && !location.equalsIgnoreCase(""))
					dialog.setFilterPath(location);

				String directory = dialog.open();
				if (directory != null)
					groupImgLocation.setText(directory);
			}
		});

		PublisherUIUtils.createLabel(groupImageInfoComp, "Image Field", true);
		Combo groupImageCombo = new Combo(groupImageInfoComp, SWT.DROP_DOWN | SWT.READ_ONLY);
		toolkit.adapt(groupImageCombo);
		// Spans two columns so the combo fills the space beside its label in the three-column
		// grid.
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(groupImageCombo);

		groupImagesFieldViewer = new ComboViewer(groupImageCombo);
		groupImagesFieldViewer.setContentProvider(ArrayContentProvider.getInstance());
		groupImagesFieldViewer.setLabelProvider(stringLabelProvider);
		groupImagesFieldViewer.addSelectionChangedListener(selectionValidationListener);

		// Calls the full section toggle because the group controls get their enabled state there,
		// not in toggleImageMappingFields.
		SelectionAdapter groupCompSelector = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toggleImageMappingSection();
				containerValidate();
			}
		};

		includeGroupImages.addSelectionListener(groupCompSelector);
		includeGroupImageDirectory.addSelectionListener(groupCompSelector);

		// Sets the initial state: with nothing checked, the image controls are disabled and
		// hasImages is false.
		toggleImageMappingSection();

		section.setClient(main);

		section.addExpansionListener(new IExpansionListener() {

			@Override
			public void expansionStateChanging(ExpansionEvent e) {
			}

			@Override
			public void expansionStateChanged(ExpansionEvent e) {
				// When the page sits inside a ScrolledComposite, its minimum size is recomputed
				// after expanding or collapsing so the scrollbars match the new height.
				if (section.getParent().getParent() instanceof ScrolledComposite) {
					((ScrolledComposite)section.getParent().getParent()).setMinSize(section.getParent().computeSize(SWT.DEFAULT, SWT.DEFAULT));
				}
			}
		});

		// Fills the image combos and the expiration combo if a file is already known.
		if (getImportFile() != null) {
			 updateFieldsInImageMappingCombos(getAvailableFields());
 		 }
		return section;
	}

	@Override
	public boolean hasFieldMappingUI() {
		return true;
	}

	/**
	 * Applies the enable rules: during a merge only the single-field mapping is offered, and the
	 * group controls follow the group checkboxes. It runs toggleImageMappingFields last because
	 * that method reads the enabled states set here.
	 */
	private void toggleImageMappingSection() {
		hasImages = hasImagesButton.getSelection();
		includeImageDirectory.setEnabled(hasImagesButton.getSelection());
		singleField.setEnabled(hasImagesButton.getSelection());
		startEnd.setEnabled(hasImagesButton.getSelection() && ! isMergeSubjects());
		noImageField.setEnabled(hasImagesButton.getSelection() && ! isMergeSubjects());
		appendExtension.setEnabled(hasImagesButton.getSelection());
		groupImagesFieldViewer.getControl().setEnabled(includeGroupImages.getSelection());
		includeGroupImageDirectory.setEnabled(includeGroupImages.getSelection());
		// Reads the enabled state just set on the line above, so the group directory text is
		// active only when both group checkboxes are on.
		groupImgLocation.setEnabled(includeGroupImageDirectory.getSelection() && includeGroupImageDirectory.isEnabled());
		browseImgLocationForGroup.setEnabled(includeGroupImageDirectory.getSelection() && includeGroupImageDirectory.isEnabled());

		toggleImageMappingFields();
	}

	private void toggleImageMappingFields() {
		// A radio or checkbox counts only when it is both selected and enabled. For example, a
		// start/end radio left selected when merge disables it falls through to the last branch,
		// which disables all four combos.
		imgLocation.setEnabled(includeImageDirectory.getSelection() && includeImageDirectory.isEnabled());
		browseForImgLocation.setEnabled(includeImageDirectory.getSelection() && includeImageDirectory.isEnabled());

		if (singleField.getSelection() && singleField.isEnabled()) {
			singleImageFieldViewer.getControl().setEnabled(true);
			startImageFieldViewer.getControl().setEnabled(false);
			endImageFieldViewer.getControl().setEnabled(false);
			noImageFieldViewer.getControl().setEnabled(false);
		} else if (startEnd.getSelection() && startEnd.isEnabled()) {
			singleImageFieldViewer.getControl().setEnabled(false);
			startImageFieldViewer.getControl().setEnabled(true);
			endImageFieldViewer.getControl().setEnabled(true);
			noImageFieldViewer.getControl().setEnabled(false);
		} else if (noImageField.getSelection() && noImageField.isEnabled()) {
			singleImageFieldViewer.getControl().setEnabled(false);
			startImageFieldViewer.getControl().setEnabled(false);
			endImageFieldViewer.getControl().setEnabled(false);
			noImageFieldViewer.getControl().setEnabled(true);
		} else {
			singleImageFieldViewer.getControl().setEnabled(false);
			startImageFieldViewer.getControl().setEnabled(false);
			endImageFieldViewer.getControl().setEnabled(false);
			noImageFieldViewer.getControl().setEnabled(false);
		}

		// The extension field is enabled under the same selected-and-enabled rule, which validate
		// then relies on through getEnabled.
		extensionField.setEnabled(appendExtension.getSelection() && appendExtension.isEnabled());
	}

	@Override
	public boolean validate(Map<Property, List<String>> fieldMapping) {

		if (delimiterText.getText() == null || delimiterText.getText().equals("")) {
			containerSetMessage("Delimiter is required. It is used to process the CSV file for importing");
			return false;
		}

		// In merge mode, leaving the blank entry selected fails here, because getUniqueField turns
		// it into null.
		if (isMergeSubjects() && getUniqueField() == null) {
			containerSetMessage("Unique Field is required when performing a merge.");
			return false;
		}

		// The unique field must appear in one of the mapping's value lists. For example, with "Id"
		// as the unique field, lists [First, Last] and [Id] pass, while [First, Last] alone fails.
		String uniqueField = getUniqueField();
		if (uniqueField != null) {
			boolean found = false;
			for (List<String> fields : fieldMapping.values()) {
				if (fields.contains(uniqueField)) {
					found = true;
					break;
				}
			}

			if (!found) {
				// Doubled single quotes in the MessageFormat pattern print literal quotes around
				// the field name.
				containerSetMessage(MessageFormat.format("Unique Field ''{0}'' has to be mapped to any field.", uniqueField));
				return false;
			}
		}

		// Any expiration selection, including the blank entry, requires a date format.
		if (! expirationDateViewer.getSelection().isEmpty() && expirationDateFormatViewer.getSelection().isEmpty()) {
			containerSetMessage("Expiration Date Format must be selected to correctly process Expiration Date field.");
			return false;
		}

		// The subject image checks run only when the cached hasImages flag is set.
		if (hasImages) {
			if (includeImageDirectory.getSelection()) {
				String location = imgLocation.getText();
				if (location == null || location.equals("")) {
					containerSetMessage("Select a directory that exists where all the images are located for image mapping");
					return false;
				}
				File loc = new File(location);
				if (! loc.exists()) {
					containerSetMessage("Select a directory that exists where all the images are located for image mapping");
					return false;
				}
			}

			if (singleField.getSelection() && singleField.isEnabled()) {
				// An index below 1 rejects both no selection (-1) and the blank entry (0).
				int index = singleImageFieldViewer.getCombo().getSelectionIndex();
				if (index < 1) {
					containerSetMessage("Select the field to use for image mapping");
					return false;
				}
			} else if (startEnd.getSelection() && startEnd.isEnabled()) {
				int index = startImageFieldViewer.getCombo().getSelectionIndex();
				if (index < 1) {
					containerSetMessage("Select the field to use for start image name mapping");
					return false;
				}
				index = endImageFieldViewer.getCombo().getSelectionIndex();
				if (index < 1) {
					containerSetMessage("Select the field to use for end image name mapping");
					return false;
				}
			} else if (noImageField.getSelection() && noImageField.isEnabled()) {
				int index = noImageFieldViewer.getCombo().getSelectionIndex();
				if (index < 1) {
					containerSetMessage("Select the field to use for number of images mapping");
					return false;
				}
			} else {
				// Reached when no mapping radio is both selected and enabled.
				containerSetMessage("Select the type of image mapping required to import images into the records");
				return false;
			}

			// Any mode other than an enabled single field needs the image directory checkbox,
			// which after the chain above means start/end or number of images.
			if ((! singleField.getSelection() || ! singleField.isEnabled()) && ! includeImageDirectory.getSelection()) {
				containerSetMessage("Image Directory must be included for Start/End and Number of Images Field mapping");
				return false;
			}

			if (appendExtension.getSelection() && extensionField.getEnabled()) {
				String ext = extensionField.getText();
				if (ext == null || ext.equals("")) {
					containerSetMessage("Enter the file extension that should be appended to image field.");
					return false;
				}
				// For example, "jpg" passes and ".jpg" is rejected.
				if (ext.startsWith(".")) {
					containerSetMessage("Enter only the extension without the starting dot.");
					return false;
				}
			}
		}

		// The group checks run even when subject images are off.
		if (includeGroupImages.getSelection()) {
			if (includeGroupImageDirectory.getSelection()) {
				String location = groupImgLocation.getText();
				if (location == null || location.equals("")) {
					containerSetMessage("Select a directory that exists where the group images are located");
					return false;
				}
				File loc = new File(location);
				if (! loc.exists()) {
					containerSetMessage("Select a directory that exists where the group images are located");
					return false;
				}
			}

			int index = groupImagesFieldViewer.getCombo().getSelectionIndex();
			if (index < 1) {
				containerSetMessage("Select the field to use for group image mapping");
				return false;
			}
		}

		// Clears the message directly on the container once every check has passed.
		getSubjectContainer().setErrorMessage(null);
		return true;
	}

	@Override
	public void loadSettings() {
		Settings settings = SubjectImporterSettings.getInstance().getSettings();
		IImporterSettings importerSettings = settings.getSpecificSettings().get(getClass().getName());

		if (importerSettings != null) {
			CSVSubjectImporterSettings csvSettings = (CSVSubjectImporterSettings) importerSettings;
			header.setSelection(csvSettings.isContainsFieldHeader());
			// Both are set because a programmatic setSelection fires no listener that would update
			// useFirstLine.
			useFirstLine = ! csvSettings.isContainsFieldHeader();
			if (csvSettings.getDelimiter() != null && ! delimiter.equals(csvSettings.getDelimiter())) {
				// setText fires the modify listener, which updates the delimiter field before the
				// refresh re-reads the columns.
				delimiterText.setText(csvSettings.getDelimiter());
				fireRefreshListener.handleEvent(null);
			}
			if (csvSettings.getQualifer() != null && ! qualifier.equals(csvSettings.getQualifer())) {
				// Combo.setText also fires a Modify event, so qualifier is updated before the
				// refresh.
				qualiferCombo.setText(csvSettings.getQualifer());
				fireRefreshListener.handleEvent(null);
			}
			hasImagesButton.setSelection(csvSettings.isHasImages());
			includeGroupImages.setSelection(csvSettings.isIncludeGroupimages());
			includeImageDirectory.setSelection(csvSettings.isIncludeImgLocation());
			includeGroupImageDirectory.setSelection(csvSettings.isIncludeGroupImageDirectory());
			// Runs after the checkboxes are restored, because programmatic selection fires no
			// events; this also updates hasImages.
			toggleImageMappingSection();
			if (csvSettings.getImgLocation() != null)
				imgLocation.setText(csvSettings.getImgLocation());

			ImageTypeSelection imageTypeSelection = csvSettings.getImageTypeSelection();
			if (imageTypeSelection != null) {
				// No radio is selected beforehand, so setting one here leaves exactly that one
				// selected.
				switch(imageTypeSelection) {
				case SINGLE:
					singleField.setSelection(true);
					if (csvSettings.getField1() != null) {
						singleImageFieldViewer.setSelection(new StructuredSelection(csvSettings.getField1()));
					}
					break;
				case START_END:
					if (csvSettings.getField1() != null) {
						startImageFieldViewer.setSelection(new StructuredSelection(csvSettings.getField1()));
					}
					if (csvSettings.getField2() != null) {
						endImageFieldViewer.setSelection(new StructuredSelection(csvSettings.getField2()));
					}
					startEnd.setSelection(true);
					break;
				case NUM_IMAGES:
					noImageField.setSelection(true);
					if (csvSettings.getField1() != null)
						noImageFieldViewer.setSelection(new StructuredSelection(csvSettings.getField1()));
					break;
				default:
					break;
				}
			}

			appendExtension.setSelection(csvSettings.isAppendExtension());
			// Re-evaluated after the radio and append-extension checkbox are restored, so the
			// matching combos and the extension field become enabled.
			toggleImageMappingFields();
			if (csvSettings.getExtension() != null)
				extensionField.setText(csvSettings.getExtension());

			if (csvSettings.getGroupImageDirectory() != null) {
				groupImgLocation.setText(csvSettings.getGroupImageDirectory());
			}
			if (csvSettings.getGroupImageField() != null) {
				groupImagesFieldViewer.setSelection(new StructuredSelection(csvSettings.getGroupImageField()));

			}

			// A stored blank expiration field is skipped, leaving the combo unselected.
			if (csvSettings.getExpirationField() != null && ! csvSettings.getExpirationField().equals(""))
				expirationDateViewer.setSelection(new StructuredSelection(csvSettings.getExpirationField()));

			if (csvSettings.getExpirationDateFormat() != null)
				expirationDateFormatViewer.setFormat(csvSettings.getExpirationDateFormat());
			else
				expirationDateFormatViewer.setFormat(DateFormatComboViewer.DATE_FORMAT_VALUES[0].getValue());// Set the default value

		} else {
			// With no saved settings, the first entry of DATE_FORMAT_VALUES becomes the default.
			expirationDateFormatViewer.setFormat(DateFormatComboViewer.DATE_FORMAT_VALUES[0].getValue());// Set the default value
		}
	}

	@Override
	public void saveSettings() {
		CSVSubjectImporterSettings settings = createCSVSubjectImporterSettings();
		SubjectImporterSettings.getInstance().getSettings().getSpecificSettings().put(getClass().getName(), settings);
	}

	protected CSVSubjectImporterSettings createCSVSubjectImporterSettings() {
		// Snapshots the current widget state. Radios are read by selection only, without the
		// enabled test that validate uses. If several are selected, the last matching block wins;
		// for example, single and number-of-images both selected store NUM_IMAGES with field1
		// taken from the number-of-images combo.
		CSVSubjectImporterSettings settings = new CSVSubjectImporterSettings();
		settings.setContainsFieldHeader(! useFirstLine);
		settings.setDelimiter(delimiter);
		settings.setQualifer(qualifier);
		settings.setOverrideDataDuringMerge(overrideDataDuringMerge);

		// A selected blank entry is stored as an empty string here, whereas getUniqueField returns
		// null for it.
		Object selection = ((StructuredSelection)diffFieldViewer.getSelection()).getFirstElement();
		if (selection != null)
			settings.setUniqueField((String) selection);

		// The cached flag is used, so it reflects the last toggleImageMappingSection run rather
		// than the button itself.
		settings.setHasImages(hasImages);
		settings.setIncludeImgLocation(includeImageDirectory.getSelection());
		settings.setImgLocation(imgLocation.getText());
		if (singleField.getSelection()) {
			settings.setImageTypeSelection(ImageTypeSelection.SINGLE);
			settings.setField1((String) ((StructuredSelection)singleImageFieldViewer.getSelection()).getFirstElement());
		}
		if (startEnd.getSelection()) {
			settings.setImageTypeSelection(ImageTypeSelection.START_END);
			settings.setField1((String) ((StructuredSelection)startImageFieldViewer.getSelection()).getFirstElement());
			settings.setField2((String) ((StructuredSelection)endImageFieldViewer.getSelection()).getFirstElement());
		}
		if (noImageField.getSelection()) {
			settings.setImageTypeSelection(ImageTypeSelection.NUM_IMAGES);
			settings.setField1((String) ((StructuredSelection)noImageFieldViewer.getSelection()).getFirstElement());
		}

		settings.setAppendExtension(appendExtension.getSelection());
		settings.setExtension(extensionField.getText());
		settings.setIncludeGroupimages(includeGroupImages.getSelection());
		settings.setIncludeGroupImageDirectory(includeGroupImageDirectory.getSelection());
		settings.setGroupImageDirectory(groupImgLocation.getText());
		// The cast works because each viewer's input holds only the column name strings plus the
		// blank entry.
		settings.setGroupImageField((String) ((StructuredSelection)groupImagesFieldViewer.getSelection()).getFirstElement());

		if (! expirationDateViewer.getSelection().isEmpty())
            settings.setExpirationField((String) ((StructuredSelection)expirationDateViewer.getSelection()).getFirstElement());
        else
            settings.setExpirationField(null);

		// Falls back to the first listed format when the viewer has none, so the snapshot always
		// carries a format.
		String expirationFormat = expirationDateFormatViewer.getFormat();
		if (expirationFormat ==  null)
		    expirationFormat = DateFormatComboViewer.DATE_FORMAT_VALUES[0].getValue();
		settings.setExpirationDateFormat(expirationFormat);

		return settings;
	}
}
