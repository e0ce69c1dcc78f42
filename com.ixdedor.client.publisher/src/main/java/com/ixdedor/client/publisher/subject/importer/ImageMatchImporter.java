/*
 * Imports subjects from a PhotoLynx ImageMatch database by joining its Students and ImageList
 * tables. It can also drop rows flagged in AUX and redirect image lookups to another folder. The
 * SWT section built by createImporterFieldMappingUI writes checkbox and text state into the
 * package fields. getSQL, validate, getImageFileName and isIgnoreImage read those fields during an
 * import. saveSettings copies the fields into an ImageMatchImporterSettings kept under the class
 * name, and loadSettings replays it onto the widgets, so the UI must exist before loadSettings
 * runs.
 */
package com.ixdedor.client.publisher.subject.importer;

import com.ixdedor.client.publisher.subject.IImporterSettings;
import com.ixdedor.client.publisher.ui.wizards.subjects.Settings;
import com.ixdedor.client.publisher.ui.wizards.subjects.SubjectImporterSettings;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.common.core.utils.IQUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ImageMatchImporter extends AbstractPhotoLynxSubjectDataImporter {
    
    /**
     * Mirrors the Image Directory text on every edit; only validate and getImageFileName read it,
     * and only when useDefaultImageDirectory is false.
     */
    String newImageDirectory = null;
    /**
     * True while the replace-directory box is unchecked; getImageFileName then returns the stored
     * image path unchanged.
     */
    boolean useDefaultImageDirectory = true;
    /**
     * Set from the Exclude Deletes checkbox; when true, getSQL adds the AUX join and filter.
     */
    boolean excludeDeletes = false;
    /**
     * Inverse of the Include Images checkbox, passed to the base importer through isIgnoreImage.
     */
    boolean ignoreImages = false;
    private Button includeImages;
    private Button deleteButton;
    private Button replaceImageDirectory;
    private Text imgLocation;
    
    @Override
    protected String getImageFieldName() {
        return "ImageList";
    }

    /**
     * Fills {0} of the pattern with a comma list in a fixed order. The mapped columns of every
     * property come first, then the unique field if one is set, and ImageList.`ImageList` comes
     * last. For example, values [FirstName] and [LastName] with unique field ID give FirstName,
     * LastName, ID, ImageList. All but the last go through IQUtils.escapeValue with the Students.`
     * prefix and ` suffix.
     */
    @Override
    protected String getSQL(Map<Subject.Property, List<String> > fieldMapping) {
        String sql = "SELECT {0} FROM (Students INNER JOIN ImageList ON Students.`SortIndex` = ImageList.`SortIndex`)";
        if (excludeDeletes) {
            // The inner join keeps only students that have an AUX row; of those, rows whose AUX1
            // is 1 are dropped and rows with a null AUX1 are kept.
            sql += " INNER JOIN AUX ON Students.`SortIndex` = AUX.`SortIndex` WHERE (AUX.`AUX1` IS NULL OR AUX.`AUX1` <> 1)";
        }
        String fieldString = "";
        List<String> fields = new ArrayList<String>();
        for (List<String> selectedFields : fieldMapping.values()) {
            fields.addAll(selectedFields);
        }
        String uniqueField = getUniqueField();
        boolean useUnique = (uniqueField != null && !uniqueField.equals(""));
        if (useUnique) {
            fields.add(uniqueField);
        }
        IQUtils.escapeValue(fields, "Students.`", "`");
        // Added after escaping because it is already qualified and belongs to ImageList, not
        // Students.
        fields.add("ImageList.`ImageList`");
        fieldString = IQUtils.getCsvStringFromList(fields);
        sql = MessageFormat.format(sql, fieldString);
        return sql;
    }

    /**
     * The nested mappingComp holds the delete and directory options, so unchecking Include Images
     * disables them as one group. The listeners write straight into the fields that the import
     * methods read.
     */
    @Override
    public Composite createImporterFieldMappingUI(FormToolkit toolkit, Composite parent) {
        Section section = toolkit.createSection(parent, Section.TWISTIE | Section.TITLE_BAR);
        section.setExpanded(true);
        section.setText("Image Mapping");
        GridDataFactory.fillDefaults().grab(true, false).applyTo(section);
        Composite main = toolkit.createComposite(section);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(main);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(main);
        includeImages = toolkit.createButton(main, "Include Images", SWT.CHECK);
        includeImages.setSelection(true);
        Composite mappingComp = toolkit.createComposite(main);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(mappingComp);
        GridDataFactory.fillDefaults().indent(20, -1).grab(true, false).applyTo(mappingComp);
        deleteButton = toolkit.createButton(mappingComp, "Exclude Deletes", SWT.CHECK);
        deleteButton.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e) {
                excludeDeletes = deleteButton.getSelection();
            }
        });
        deleteButton.setSelection(excludeDeletes);
        replaceImageDirectory = toolkit.createButton(mappingComp, "Replace default image lookup directory", SWT.CHECK);
        Composite imageMappingComp = toolkit.createComposite(mappingComp);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(imageMappingComp);
        GridDataFactory.fillDefaults().indent(20, 0).grab(true, false).applyTo(imageMappingComp);
        Composite imgLocationComp = toolkit.createComposite(imageMappingComp);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(imgLocationComp);
        GridLayoutFactory.fillDefaults().numColumns(3).applyTo(imgLocationComp);
        PublisherUIUtils.createLabel(imgLocationComp, "Image Directory", true);
        imgLocation = toolkit.createText(imgLocationComp, "", SWT.BORDER);
        // Each edit updates newImageDirectory and revalidates, so the wizard message follows the
        // typed path.
        imgLocation.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                newImageDirectory = imgLocation.getText();
                containerValidate();
            }
        });
        GridDataFactory.fillDefaults().grab(true, false).applyTo(imgLocation);
        final Button browseForImgLocation = toolkit.createButton(imgLocationComp, "...", SWT.PUSH);
        browseForImgLocation.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog dialog = new DirectoryDialog(browseForImgLocation.getShell());
                String location = imgLocation.getText();
                // Starts the dialog at the typed path only when there is one; a cancelled dialog
                // returns null and leaves the text as it was.
                if (location != null && !location.equalsIgnoreCase("")) {
                    dialog.setFilterPath(location);
                }
                String directory = dialog.open();
                if (directory != null) {
                    imgLocation.setText(directory);
                }
            }
        });        
        // Resets useDefaultImageDirectory to true and disables the directory row, matching the
        // unchecked replace box on every rebuild.
        useDefaultImageDirectory = true;
        imgLocation.setEnabled(!useDefaultImageDirectory);
        browseForImgLocation.setEnabled(!useDefaultImageDirectory);
        replaceImageDirectory.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e) {
                imgLocation.setEnabled(replaceImageDirectory.getSelection());
                browseForImgLocation.setEnabled(replaceImageDirectory.getSelection());
                // Revalidates because replacing the directory makes an empty or missing path an
                // error in validate.
                useDefaultImageDirectory = !replaceImageDirectory.getSelection();
                containerValidate();
            }
        });
        includeImages.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                ignoreImages = !includeImages.getSelection();
                PublisherUIUtils.enableControl(!ignoreImages, mappingComp);
            }
        });
        section.setClient(main);
        return section;
    }

    @Override
    public boolean hasFieldMappingUI() {
        return true;
    }
    
    /**
     * Runs the base checks first. The directory is checked only when the default is replaced: it
     * fails with a message for null or empty text, and for a path that is not an existing
     * directory.
     */
    @Override
    public boolean validate(Map<Subject.Property, List<String>> fieldMapping) {
        if (!super.validate(fieldMapping)) {
            return false;
        }
        if (!useDefaultImageDirectory) {
            if (newImageDirectory == null ||
                    newImageDirectory.equals("")) {
                containerSetMessage(
                        "Specify a new directory to use for performing image lookup during an import.");
                return false;
            }
            File dir  = new File(newImageDirectory);
            if (!dir.isDirectory() || !dir.exists()) {
                containerSetMessage(
                        "Specified directory either doesn't exist or is not a directory.");
                return false;
            }
        }
        return true;
    }
    
    /**
     * Keeps only the file name of the stored path and resolves it in the chosen folder. For
     * example, with D:\photos a stored C:\old\0001.jpg becomes D:\photos\0001.jpg on Windows,
     * since File.getName splits on the platform separator.
     */
    @Override
    protected String getImageFileName(String imageFile) {
        if (useDefaultImageDirectory) {
            return imageFile;
        }
        File file = new File(imageFile);
        return new File(newImageDirectory, file.getName()).getAbsolutePath();
    }

    @Override
    protected String getUniqueSelectionFieldName() {
        return "Student ID";
    }
    
    @Override
    protected boolean isIgnoreImage() {
        return ignoreImages;
    }

    /**
     * Dereferences the three buttons without null checks. Each setSelection is followed by
     * notifyListeners because a programmatic selection fires no event, and the listeners are what
     * copy the state into the fields and toggle enablement. The text is set last, which fires its
     * modify listener.
     */
    @Override
    public void loadSettings() {
        super.loadSettings();
        Settings settings = SubjectImporterSettings.getInstance().getSettings();
        IImporterSettings importerSettings = (IImporterSettings) settings.getSpecificSettings().get(getClass().getName());
        if (importerSettings != null) {
            ImageMatchImporterSettings imageMatchSettings = (ImageMatchImporterSettings) importerSettings;
            includeImages.setSelection(imageMatchSettings.isIncludeImages());
            includeImages.notifyListeners(SWT.Selection, null);
            deleteButton.setSelection(imageMatchSettings.isExcludesDeletes());
            deleteButton.notifyListeners(SWT.Selection, null);
            replaceImageDirectory.setSelection(imageMatchSettings.isReplaceDirectory());
            replaceImageDirectory.notifyListeners(SWT.Selection, null);
            if (imgLocation != null && imageMatchSettings.getImageLocation() != null) {
                imgLocation.setText(imageMatchSettings.getImageLocation());
            }
        }
    }

    /**
     * Stores the inverse of ignoreImages and useDefaultImageDirectory so the settings hold
     * checkbox states, and replaces any earlier entry under this class name.
     */
    @Override
    public void saveSettings() {
        ImageMatchImporterSettings settings = new ImageMatchImporterSettings();
        super.saveSettings(settings);
        settings.setImageLocation(newImageDirectory);
        settings.setIncludeImages(!ignoreImages);
        settings.setExcludesDeletes(excludeDeletes);
        settings.setReplaceDirectory(!useDefaultImageDirectory);
        SubjectImporterSettings.getInstance().getSettings().getSpecificSettings().put(getClass().getName(), settings);
    }
    
    @Override
    public String getImporterName() {
        return "PhotoLynx ImageMatch";
    }

    @Override
    public String getFieldsTableName() {
        return "Students";
    }

}
