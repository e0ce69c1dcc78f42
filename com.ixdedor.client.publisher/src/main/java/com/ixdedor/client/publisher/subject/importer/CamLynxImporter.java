/*
 * Configures an import of subject records from a CamLynx database table and resolves each record's
 * image file against a directory the user picks. getSQL builds one SELECT over PersonelData from
 * the mapped columns, an optional unique column and the Image Name column. The directory text
 * field's listener copies its text into imageDirectory and re-runs validation, and validate and
 * getImageFileName both read that shared value. loadSettings and saveSettings move the directory
 * to and from the shared settings store, keyed by this class's name.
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
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Imports student data from a CamLynx database.
 * 
 */
public class CamLynxImporter extends AbstractPhotoLynxSubjectDataImporter {
    
    /**
     * Shared by the text listener, validate, getImageFileName and saveSettings; it stays null
     * until the directory text is first modified.
     */
    String imageDirectory = null;
    private Text imgLocation;
    
    @Override
    public String getImporterName() {
        return "PhotoLynx CamLynx";
    }
    
    @Override
    public String getFieldsTableName() {
        return "PersonelData";
    }
    
    @Override
    protected String getSQL(Map<Subject.Property, List<String>> fieldMapping) {
        // MessageFormat replaces {0} with the joined column list; the template holds no single
        // quotes, which MessageFormat would otherwise treat as quoting.
        String sql = "SELECT {0} FROM PersonelData"; // no filter
        
        List<String> fields = new ArrayList<String>();
        for (List<String> selectedFields : fieldMapping.values()) {
            fields.addAll(selectedFields);
        }
        
        // Include unique field if it was set previously.
        String uniqueField = getUniqueField();
        boolean useUnique = (uniqueField != null && !uniqueField.equals(""));
        if (useUnique)
            fields.add(uniqueField);
        
        // Escaping runs before the image column is appended, because that name is already written
        // in backticks. For example, mapped columns First and Last with unique field Student ID
        // give four entries: the three escaped names, then `Image Name`.
        IQUtils.escapeValue(fields, "`");
        
        // add image fields
        fields.add("`Image Name`");
        
        String fieldString = IQUtils.getCsvStringFromList(fields);
        sql = MessageFormat.format(sql, fieldString);
        
        return sql;
    }
    
    @Override
    protected String getImageFieldName() {
        return "Image Name";
    }
    
    @Override
    public Composite createImporterFieldMappingUI(FormToolkit toolkit, Composite parent) {
        Section section = toolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
        section.setText("Image Mapping");
        GridDataFactory.fillDefaults().grab(true, false).applyTo(section);
        Composite main = toolkit.createComposite(section);
        GridLayoutFactory.fillDefaults().numColumns(3).applyTo(main);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(main);
        
        PublisherUIUtils.createLabel(main, "Image Directory", true);
        imgLocation = toolkit.createText(main, "", SWT.BORDER);
        imgLocation.addModifyListener(new ModifyListener() {
            @Override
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
                // An empty path is not passed as the starting folder, so the dialog then opens at
                // its default location.
                if ((location != null) && !location.equalsIgnoreCase("")) {
                    dialog.setFilterPath(location);
                }
                String directory = dialog.open();
                // Null means the dialog was cancelled, and the current text is kept.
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
    public boolean validate(Map<Subject.Property, List<String>> fieldMapping) {
        if (!super.validate(fieldMapping))
            return false;
        
        // Reached only after the inherited checks pass. A null or empty directory fails with a
        // prompt, and a path that is missing or names a file fails with a separate message.
        if (imageDirectory == null || imageDirectory.equals("")) {
            containerSetMessage("Specify a directory to use for performing image lookup during an import.");
            return false;
        } else {
            File dir = new File(imageDirectory);
            if (!dir.isDirectory() || !dir.exists()) {
                containerSetMessage("Specified directory either doesn't exist or is not a directory.");
                return false;
            }
        }
        
        return true;
    }
    
    @Override
    protected String getImageFileName(String imageFile) {
        // For example, directory /photos and an Image Name value of 1234.jpg give
        // /photos/1234.jpg.
        return (new File(imageDirectory, imageFile)).getAbsolutePath();
    }
    
    @Override
    protected String getUniqueSelectionFieldName() {
        return "Student ID";
    }
    
    @Override
    public void loadSettings() {
        super.loadSettings();
        
        Settings settings = SubjectImporterSettings.getInstance().getSettings();
        // The entry stored under this class name must be a CamLynxImporterSettings, which is the
        // type saveSettings writes there.
        IImporterSettings importerSettings = settings.getSpecificSettings().get(getClass().getName());
        if (importerSettings != null) {
            CamLynxImporterSettings camLynxSettings = (CamLynxImporterSettings) importerSettings;
        
            // The text field is null until the mapping UI is built, and then nothing is restored.
            // Setting the text fires the modify listener, which copies the saved location into
            // imageDirectory and revalidates.
            if(imgLocation != null && camLynxSettings.getImageLocation() != null){
                imgLocation.setText(camLynxSettings.getImageLocation());
            }
        }
    }
    
    @Override
    public void saveSettings() {
        // The new object goes to the inherited saveSettings overload and then gets the image
        // location; it replaces any earlier entry under this class name.
        CamLynxImporterSettings settings = new CamLynxImporterSettings();
        
        saveSettings(settings);
        
        settings.setImageLocation(imageDirectory);
        
        SubjectImporterSettings.getInstance().getSettings().getSpecificSettings().put(getClass().getName(), settings);
    }
}
