/*
 * Imports subjects from a PhotoLynx SchoolDays database by joining tblSubjects to tblImages on
 * SubjectOrgIDNumber. Each image is located as a .jpg in a folder the user chooses. The SWT
 * section built by createImporterFieldMappingUI copies the typed folder into imageDirectory.
 * validate requires that folder to be an existing directory, and getImageFileName builds paths
 * from it. saveSettings stores the folder in the shared SubjectImporterSettings under this class
 * name, and loadSettings writes it back into the text field.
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

public class SchoolDaysImporter extends AbstractPhotoLynxSubjectDataImporter {
    
    /**
     * Tracks the text field on every edit; it stays null until text is typed, browsed or loaded.
     */
    private String imageDirectory;
    private Text imgLocation;

    @Override
    public String getImporterName() {
        return "Photolynx SchoolDays";
    }

    /**
     * There is no opt-out here: the directory row is always enabled and validate always requires
     * it.
     */
    @Override
    public Composite createImporterFieldMappingUI(FormToolkit toolkit, Composite parent) {
        Section section = toolkit.createSection(parent, Section.TITLE_BAR);
        section.setText("Image Mapping");
        GridDataFactory.fillDefaults().grab(true, false).applyTo(section);
        Composite main = toolkit.createComposite(section);
        GridLayoutFactory.fillDefaults().numColumns(3).applyTo(main);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(main);
        PublisherUIUtils.createLabel(main, "Image Directory", true);
        imgLocation = toolkit.createText(main, "", SWT.BORDER);
        // Fires for setText calls from the browse button and loadSettings as well as typing, so
        // imageDirectory and the wizard message stay in step.
        imgLocation.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                imageDirectory = imgLocation.getText();
                containerValidate();
            }
        });
        GridDataFactory.fillDefaults().grab(true, false).applyTo(imgLocation);
        final Button browseForImgLocation = toolkit.createButton(main, "...", SWT.PUSH);
        browseForImgLocation.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog dialog = new DirectoryDialog(browseForImgLocation.getShell());
                String location = imgLocation.getText();
                // Opens at the typed path only when there is one; a cancelled dialog returns null
                // and changes nothing.
                if (location != null && !location.equalsIgnoreCase("")) {
                    dialog.setFilterPath(location);
                }
                String directory = dialog.open();
                if (directory != null) {
                    imgLocation.setText(directory);
                }
            }
        });
        section.setClient(main);
        return section;
    }

    @Override
    public boolean hasFieldMappingUI() {
        return true;
    }

    @Override
    public String getFieldsTableName() {
        return "tblSubjects";
    }

    /**
     * Mapped columns and the optional unique field are escaped with the s.` prefix and ` suffix.
     * The SubjectPictureFilename column is then appended as is, and the comma list fills {0}.
     */
    @Override
    protected String getSQL(Map<Subject.Property, List<String>> fieldMapping) {
        String sql = "SELECT {0} FROM tblSubjects s INNER JOIN tblImages i ON s.SubjectOrgIDNumber = i.SubjectOrgIDNumber";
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
        IQUtils.escapeValue(fields, "s.`", "`");
        fields.add("`SubjectPictureFilename`");
        fieldString = IQUtils.getCsvStringFromList(fields);
        sql = MessageFormat.format(sql, fieldString);
        return sql;
    }
    
    @Override
    protected String getImageFieldName() {
        return "SubjectPictureFilename";
    }
    
    /**
     * Appends .jpg to the stored name and resolves it in imageDirectory; for example, /photos with
     * 12345 gives /photos/12345.jpg. With a null imageDirectory, File uses the child alone, which
     * gives a relative path.
     */
    @Override
    protected String getImageFileName(String imageFile) {
        return new File(imageDirectory, imageFile + ".jpg").getAbsolutePath();
    }
    
    /**
     * The base checks run first and short-circuit. After them it fails with a message when no
     * folder is given or the path is not an existing directory.
     */
    @Override
    public boolean validate(Map<Subject.Property, List<String>> fieldMapping) {
        if (!super.validate(fieldMapping)) {
            return false;
        }
        if (imageDirectory == null ||
                imageDirectory.equals("")) {
            containerSetMessage(
                    "Specify a directory to use for performing image lookup during an import.");
            return false;
        }
        File dir  = new File(imageDirectory);
        if (dir.isDirectory() && dir.exists()) {
            return true;
        }
        containerSetMessage(
                "Specified directory either doesn't exist or is not a directory.");
        return false;
    }

    @Override
    protected String getUniqueSelectionFieldName() {
        return "SubjectOrgIDNumber";
    }
    
    /**
     * Restores only the image location, and only when the text field exists and a location was
     * stored; setting the text fires the modify listener, which updates imageDirectory and
     * revalidates.
     */
    @Override
    public void loadSettings() {
        super.loadSettings();
        Settings settings = SubjectImporterSettings.getInstance().getSettings();
        IImporterSettings importerSettings = (IImporterSettings) settings.getSpecificSettings().get(getClass().getName());
        if (importerSettings != null) {
            CamLynxImporterSettings camLynxSettings = (CamLynxImporterSettings) importerSettings;
            if (imgLocation != null && camLynxSettings.getImageLocation() != null) {
                imgLocation.setText(camLynxSettings.getImageLocation());
            }
        }
    }

    /**
     * Saves the base settings plus the folder, replacing any earlier entry under this class name.
     */
    @Override
    public void saveSettings() {
        SchoolDaysImporterSettings settings = new SchoolDaysImporterSettings();
        super.saveSettings(settings);
        settings.setImageLocation(imageDirectory);
        SubjectImporterSettings.getInstance().getSettings().getSpecificSettings().put(getClass().getName(), settings);
    }
}
