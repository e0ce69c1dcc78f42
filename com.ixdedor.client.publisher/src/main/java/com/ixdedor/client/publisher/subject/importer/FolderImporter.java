/*
 * Builds subjects from the subdirectories of the chosen import folder by matching each directory
 * name against a user-written format such as "<Name> - <Code>". getAvailableFields pulls the
 * bracketed field names out of folderFormat. getImporterResponse turns the format into a regular
 * expression with one capture group per field, and createSubjectData maps the groups to subject
 * properties through the field mapping before addImages attaches the folder's image files. When
 * merging, a folder whose unique-field value matches an existing subject adds its images to that
 * subject instead of creating a new one. The configuration UI writes folderFormat, autoMap and
 * subfolders as the user edits, and it must be created before getUniqueField,
 * updateFieldsInDiffFieldCombo or loadSettings run, because they use its widgets.
 */
package com.ixdedor.client.publisher.subject.importer;

import com.ixdedor.client.publisher.subject.IImporterSettings;
import com.ixdedor.client.publisher.subject.ISubjectDataImporter;
import com.ixdedor.client.publisher.ui.wizards.subjects.NameSplitType;
import com.ixdedor.client.publisher.ui.wizards.subjects.Settings;
import com.ixdedor.client.publisher.ui.wizards.subjects.SubjectImporterSettings;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.client.publisher.utils.SubjectUtils;
import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.common.imaging.ImageFileFilter;
import com.ixdedor.common.imaging.ImageFileFilterIncludingSubDirectory;
import com.ixdedor.publisher.common.core.GalleryGroup;

import java.io.File;
import java.io.FileFilter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FolderImporter extends AbstractSubjectDataImporter {

	/**
	 * The default format has a single field, so the whole directory name becomes one group, the
	 * value of Folder_Name.
	 */
	private String folderFormat = "<Folder_Name>";
	/**
	 * One capturing group around a character class; each <field> placeholder is replaced by this,
	 * so the n-th field in the format becomes group n.
	 */
	public static final String FOLDER_REG_EXP = "([0-9a-zA-Z \\t-_@#\\(\\)\\*\\$\\.\\^\\{\\}\\[\\]]*)";
	/**
	 * Mirrors the auto-map checkbox; when true, a directory whose name does not match the format
	 * still yields a subject whose first name is the directory name.
	 */
	private boolean autoMap = true;
	/**
	 * Mirrors the sub-folder checkbox and decides which file filter addImages uses.
	 */
	private boolean subfolders = false;
	/**
	 * Exists only if merging was enabled when the configuration UI was built; holds the selectable
	 * unique field names.
	 */
	private ComboViewer diffFieldViewer;
	private Text format;
	private Button includeImagesFromSubFolder;
	private Button autoMapButton;

	@Override
	public ISubjectDataImporter.ImporterType getImporterType() {
		return ISubjectDataImporter.ImporterType.FOLDER;
	}

	@Override
	public String getAllowedFileExtension() {
		return null;
	}

	@Override
	public String getImporterName() {
		return "Folder Importer";
	}

	@Override
	public ISubjectDataImporter.ImporterResponse getImporterResponse(
			Map<Subject.Property, List<String>> fieldMapping,
			List<Subject> clonedSubjects,
			List<GalleryGroup> clonedGroups,
			String primaryGroup, String secondaryGroup,
			NameSplitType nameSplitType, String nameField,
			boolean cleanData) {
		List<Subject> subjects = new ArrayList<Subject>();
		// Indexes the existing subjects by their value for the unique property, so matching
		// folders can be merged into them.
		Map<String, Subject> unqiueSubjects = new HashMap<String, Subject>();
		Subject.Property uniqueProperty = null;

		if (getImportFile() != null) {
			if (isMergeSubjects()) {
				if (clonedSubjects != null) {
					subjects.addAll(clonedSubjects);
					String fieldname = getUniqueField();
					// Takes the first property whose mapped field names contain the chosen unique
					// field; if none does, uniqueProperty stays null and no merging happens below.
					for (Subject.Property prop : fieldMapping.keySet()) {
						List<String> fields = fieldMapping.get(prop);
						if (fields.contains(fieldname)) {
							uniqueProperty = prop;
							break;
						}
					}

					if (uniqueProperty != null) {
						for (Subject subject : clonedSubjects) {
							String propertyValue = subject.getData(uniqueProperty);
							// Null and empty values are skipped; subjects sharing a value
							// overwrite each other, so the last one wins.
							if (propertyValue != null && !propertyValue.equals("")) {
								unqiueSubjects.put(propertyValue, subject);
							}
						}
					}
				}
			}

			List<String> fields = getAvailableFields();
			// Escaping runs before placeholders are replaced, so the parentheses of FOLDER_REG_EXP
			// stay regex groups; "<Name> - <Code>" becomes two groups separated by " - ".
			String format = escapeRegularExpression(folderFormat);

			for (String field : fields) {
				String replace = '<' + field + '>';
				format = format.replace(replace, FOLDER_REG_EXP);
			}

			// Given the same ordered fields list that builds the pattern, so its indices are meant
			// to line up with the capture groups.
			final Map<Subject.Property, List<Integer>> mapping = SubjectUtils
					.convertStringMappingToIndexMapping(fields, fieldMapping);
			Pattern pattern = Pattern.compile(format);

			// Only readable directories count; plain files directly in the import folder are
			// ignored.
			for (final File f : getImportFile().listFiles()) {
				if (f.exists() && f.isDirectory() && f.canRead()) {
					String name = f.getName();
					Matcher matcher = pattern.matcher(name);
					Subject subject = null;
					// matches() requires the whole directory name to fit the format, not just a
					// prefix.
					if (matcher.matches()) {
						List<String> fieldData = new ArrayList<String>();
						// Group 1 lands at index 0, so fieldData index i holds the value for
						// fields.get(i).
						for (int group = 1; group <= matcher.groupCount(); group++) {
							fieldData.add(matcher.group(group));
						}
						subject = createSubjectData(fieldData
								.toArray(new String[fieldData.size()]), mapping);
					} else {
						if (autoMap) {
							subject = new Subject();
							subject.setFirstName(name);
						}
					}

					if (subject != null) {
						// check to add the subject, merge is enabled and
						// subject already exists
						boolean add = true;
						// A folder whose unique value is already known reuses that existing
						// subject, which is already in subjects, so it is not added again but
						// still receives this folder's images.
						if (uniqueProperty != null && isMergeSubjects()) {
							String value = subject.getData(uniqueProperty);
							if (value != null && !value.equals("")
									&& unqiueSubjects.containsKey(value)) {
								subject = unqiueSubjects.get(value);
								add = false;
							}
						}
						if (add) {
							subjects.add(subject);
						}
						addImages(subject, f);
					}
				}
			}
		}

		// clonedGroups passes through unchanged; without merging, subjects holds only the subjects
		// built from folders.
		return new ISubjectDataImporter.ImporterResponse(subjects, clonedGroups);

	}

	private void addImages(final Subject data, final File folder) {
		List<File> files = getAllImageFiles(folder,
				subfolders ? new ImageFileFilterIncludingSubDirectory()
						: new ImageFileFilter());
		// Every file from the walk is attached to the same subject.
		for (File f : files) {
			addImageToSubject(data, f);
		}
	}

	/**
	 * Recurses into any directory the filter accepts, so whether sub-folders are searched depends
	 * only on which filter addImages passes.
	 */
	private List<File> getAllImageFiles(File file, FileFilter filter) {
		List<File> files = new ArrayList<File>();
		for (File f : file.listFiles(filter)) {
			if (f.isDirectory()) {
				files.addAll(getAllImageFiles(f, filter));
			} else {
				files.add(f);
			}
		}

		return files;
	}

	/**
	 * A property mapped to one index gets that group, or null if the index is past the end; one
	 * mapped to several gets their values joined with the property's separator, e.g. indices [0,1]
	 * over {"John","Smith"} give "John", separator, "Smith". A property with no indices is stored
	 * as null.
	 */
	private Subject createSubjectData(String[] fieldData,
			Map<Subject.Property, List<Integer>> indexMapping) {
		Map<Subject.Property, String> data = new HashMap<Subject.Property, String>();
		for (Subject.Property property : indexMapping.keySet()) {
			List<Integer> fields = indexMapping.get(property);
			String fieldValue = null;
			if (fields.size() == 1) {
				if (fields.get(0) < fieldData.length) {
					fieldValue = fieldData[fields.get(0)];
				}
			} else if (fields.size() > 1) {
				fieldValue = "";
				for (Iterator<Integer> i = fields.iterator(); i.hasNext();) {
					Integer field = i.next();
					if (field < fieldData.length) {
						fieldValue += fieldData[field];
						if (i.hasNext()) {
							fieldValue += property.seperator();
						}
					}
				}
			}

			data.put(property, fieldValue);
		}

		return Subject.newSubject(data);
	}

	/**
	 * Scans folderFormat character by character: '<' starts collecting, '>' ends a field and
	 * stores it, and characters outside brackets are dropped. "<Name> - <Code>" gives [Name,
	 * Code]; an unclosed "<City" still yields City through the check after the loop; a format
	 * without brackets yields an empty list.
	 */
	@Override
	public List<String> getAvailableFields() {
		List<String> fields = new ArrayList<String>();
		String field = "";
		boolean add = false;
		for (int i = 0; i < folderFormat.length(); i++) {
			if (folderFormat.charAt(i) == '<') {
				add = true;
			} else {
				if (folderFormat.charAt(i) == '>') {
					add = false;
					fields.add(field);
					field = "";
				}
				if (add) {
					field += folderFormat.charAt(i);
				}
			}
		}

		if (!field.equals("")) {
			fields.add(field);
		}

		return fields;
	}

	@Override
	public Composite createImporterConfigurationUI(final FormToolkit toolkit,
			Composite parent) {

		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(main);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(main);

		Label description = toolkit
				.createLabel(
						main,
						"Specify the format to use for parsing folder name. To treat part of the name as field enclose them in brackets (<>), \n"
								+ "there can unlimited amount of fields and can be named anything. Examples:"
								+ "\n" + '\t' + "Folder Name: \"John Smith - 12234\" Format:<Name> - <Code>"
								+ "\n" + '\t' + "Folder Name: \"John Smith_Mr. Gray_New York_NY\" Format: <Name>_<Teacher>_<City>_<State>"
								+ "\n" + '\t'
								+ "Folder Name: \"John Smith - 12234 - New York_NY\" Format: <Name> - <Code> - <City>_<State>"
								+ "\n", SWT.WRAP);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(description);
		PublisherUIUtils.createLabel(main, "Folder Format", true);
		format = toolkit.createText(main, folderFormat);

		// Updates folderFormat on every keystroke so validate always sees the current text.
		format.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				folderFormat = format.getText();
				containerValidate();
			}
		});

		// Leaving the field refreshes the container and reloads the unique-field choices from the
		// new format; loadSettings triggers this by sending FocusOut.
		format.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (getSubjectContainer() != null) {
					getSubjectContainer().refresh();
				}

				if (getImportFile() != null) {
					updateFieldsInDiffFieldCombo(getAvailableFields());
				}
				containerValidate();
			}
		});
		GridDataFactory.fillDefaults().grab(true, false).applyTo(format);

		// Built only if merging is on at this moment; later code checks isMergeSubjects before
		// touching diffFieldViewer.
		if (isMergeSubjects()) {
			PublisherUIUtils.createLabel(main, "Unique Field", isMergeSubjects());
			Combo diffField = new Combo(main, SWT.DROP_DOWN | SWT.READ_ONLY);
			toolkit.adapt(diffField);
			GridDataFactory.fillDefaults().grab(true, false)
					.applyTo(diffField);
			diffFieldViewer = new ComboViewer(diffField);
			diffFieldViewer.setContentProvider(ArrayContentProvider
					.getInstance());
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
		}

		includeImagesFromSubFolder = toolkit.createButton(main,
				"Include Images From Sub-Folders", SWT.CHECK);
		GridDataFactory.fillDefaults().span(2, 1)
				.applyTo(includeImagesFromSubFolder);
		includeImagesFromSubFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				subfolders = includeImagesFromSubFolder.getSelection();
			}
		});

		autoMapButton = toolkit.createButton(main,
				"Automatically map unmatched folder to Name - Recommended",
				SWT.CHECK);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(autoMapButton);
		// Starts checked to match autoMap's initial value of true.
		autoMapButton.setSelection(true);
		autoMapButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				autoMap = autoMapButton.getSelection();
			}
		});
		if (getImportFile() != null) {
			if (isMergeSubjects()) {
				updateFieldsInDiffFieldCombo(getAvailableFields());
			}
		}
		// Must run last, since it writes into format, autoMapButton and
		// includeImagesFromSubFolder, which exist only after the lines above.
		loadSettings();
		return main;
	}

	private void updateFieldsInDiffFieldCombo(List<String> availableFields) {
		if (isMergeSubjects()) {
			List<String> fields = new ArrayList<String>(availableFields);
			// A leading empty entry lets the user clear the choice; getUniqueField treats it as no
			// selection.
			fields.add(0, "");
			diffFieldViewer.setInput(fields);
		}
	}

	/**
	 * Returns null when merging is off or the selection is missing or empty; when merging is on,
	 * the UI must already exist.
	 */
	protected String getUniqueField() {
		if (isMergeSubjects()) {
			String fieldname = (String) ((StructuredSelection) diffFieldViewer
					.getSelection()).getFirstElement();
			if (fieldname != null && !fieldname.equals("")) {
				return fieldname;
			}
		} else {
			return null;
		}
		return null;
	}

	@Override
	public boolean hasConfigurationUI() {
		return true;
	}

	@Override
	public Composite createImporterFieldMappingUI(FormToolkit toolkit,
			Composite parent) {
		return null;
	}

	@Override
	public boolean hasFieldMappingUI() {
		return false;
	}

	@Override
	public boolean validate(final Map<Subject.Property, List<String>> fieldMapping) {
		// Checks run in order and stop at the first failure, each leaving its message on the
		// container.
		if (folderFormat == null || folderFormat.equals("")) {
			containerSetMessage("Folder format must be specified.");
			return false;
		} else if (getAvailableFields().isEmpty()) {
			containerSetMessage("Invalid format specified. Follow the example to create a folder format.");
			return false;
		}

		if (isMergeSubjects() && getUniqueField() == null) {
			containerSetMessage("Unique Field is required when performing a merge.");
			return false;
		}

		// The unique field must appear in at least one property's mapped field list, otherwise
		// getImporterResponse finds no uniqueProperty to merge on.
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
				containerSetMessage(MessageFormat.format(
						"Unique Field ''{0}'' has to be mapped to any field.", uniqueField));
				return false;
			}
		}
		return true;
	}

	public void setFolderFormat(String folderFormat) {
		this.folderFormat = folderFormat;
	}

	/**
	 * Backslash-escapes the listed regex metacharacters; '<' and '>' are left alone so
	 * placeholders can still be found afterwards, e.g. "Smith (Jr)" becomes "Smith \(Jr\)".
	 */
	public static String escapeRegularExpression(String format) {
		String[] replace = { "(", ")", "*", "^", "$", ".", "{", "}", "[", "]" };
		for (String r : replace) {
			format = format.replace(r, "\\" + r);
		}
		return format;
	}

	@Override
	public void loadSettings() {
		// Looked up by this class's name, the same key saveSettings writes, and cast to
		// FolderImporterSettings.
		Settings settings = SubjectImporterSettings.getInstance().getSettings();
		IImporterSettings importerSettings = (IImporterSettings) settings.getSpecificSettings()
				.get(this.getClass().getName());
		if (importerSettings != null) {
			FolderImporterSettings folderSettings = (FolderImporterSettings) importerSettings;
			if (folderSettings.getFormat() != null) {
				format.setText(folderSettings.getFormat());
				// setText already updated folderFormat through the modify listener; the FocusOut
				// notification runs the focus handler so the combo is refilled before the saved
				// unique field is selected below.
				format.notifyListeners(SWT.FocusOut, null);
			}
			autoMapButton.setSelection(folderSettings.isAutoMap());
			autoMap = folderSettings.isAutoMap();
			includeImagesFromSubFolder.setSelection(folderSettings.isSubfolders());
			subfolders = folderSettings.isSubfolders();
			if (isMergeSubjects() && diffFieldViewer != null && folderSettings.getUniqueField() != null) {
				diffFieldViewer.setSelection(new StructuredSelection(folderSettings.getUniqueField()));
			}
		}
	}

	@Override
	public void saveSettings() {
		FolderImporterSettings settings = new FolderImporterSettings();
		settings.setAutoMap(autoMap);
		settings.setSubfolders(subfolders);
		settings.setFormat(folderFormat);
		// Stores null when merging is off or no field is chosen.
		settings.setUniqueField(getUniqueField());
		SubjectImporterSettings.getInstance().getSettings().getSpecificSettings()
				.put(this.getClass().getName(), settings);
	}
}
