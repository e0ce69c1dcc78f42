/*
 * Configures an import of subject records from a Students.mdb file, joining each student to its
 * poses and locating image files in a directory the user picks. Two check boxes set
 * photographedOnly and includeGroupImages. getSQL turns these into a WHERE clause and an extra
 * Homeroom column, and processImage uses the second one to attach a group image. The directory
 * text field feeds imageDirectory, which validate and getImageFileName read. loadSettings and
 * saveSettings carry the directory and both flags through the shared settings store, keyed by this
 * class's name.
 */
package com.ixdedor.client.publisher.subject.importer;

import com.ixdedor.client.publisher.subject.IImporterSettings;
import com.ixdedor.client.publisher.ui.wizards.subjects.Settings;
import com.ixdedor.client.publisher.ui.wizards.subjects.SubjectImporterSettings;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.common.core.utils.IQUtils;

import java.io.File;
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
 * Imports Drums subject data.
 * 
 */
public class DrumsImporter extends AbstractMDBSubjectDataImporter {
    /**
     * These three fields are the state that getSQL, processImage, validate and saveSettings read;
     * the widgets below only write into them from their listeners.
     */
    String imageDirectory = null;
    boolean photographedOnly = false;
    boolean includeGroupImages = false;
    private Text imgLocation;
    private Button photographed;
    private Button groupImages;
    
    @Override
    public String getImporterName() {
        return "Students.mdb File";
    }
    
    @Override
    public Composite createImporterConfigurationUI(FormToolkit toolkit, Composite parent) {
        Composite main = toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(main);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(main);
        
        photographed = toolkit.createButton(main, "Import Photographed Subjects Only", SWT.CHECK);
        photographed.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The flag is updated on each click, so getSQL sees the current choice without
                // reading the widget.
                photographedOnly = photographed.getSelection();
            }
        });
        
        groupImages = toolkit.createButton(main, "Include Group Images", SWT.CHECK);
        groupImages.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                includeGroupImages = groupImages.getSelection();
            }
        });
        
        return main;
    }
    
    @Override
    public boolean hasConfigurationUI() {
        return true;
    }
    
    @Override
    public String getFieldsTableName() {
        return "Students";
    }
    
    /**
     * Builds one statement from the mapped Students columns, a computed FileName, the optional
     * Homeroom column, and a FROM with a left outer join on ReferenceNumber. The left join keeps
     * students with no pose: their PoseNumber is null, so the name is ReferenceNumber.jpg, for
     * example 1234.jpg. A student with poses yields one row per pose, for example 1234_2.jpg for
     * pose 2.
     */
    @Override
    protected String getSQL(Map<Subject.Property, List<String>> fieldMapping) {
        String sql = "SELECT ";
        String from = " FROM Students LEFT OUTER JOIN Poses ON Students.ReferenceNumber = Poses.ReferenceNumber";
        
        List<String> fields = new ArrayList<String>();
        for (List<String> selectedFields : fieldMapping.values()) {
            fields.addAll(selectedFields);
        }
        
        // Mapped names get the Students table prefix before the computed expressions are appended,
        // so those expressions, which carry their own qualifiers, are left as written.
        IQUtils.escapeValue(fields, "Students.`", "`");
        
        // Add the file name to the query
        fields.add("IIF(isNull(Poses.`PoseNumber`), Students.`ReferenceNumber` & '.jpg', "
                + "Students.`ReferenceNumber` & '_' & Poses.PoseNumber &  '.jpg') AS FileName");
        
        // The alias GroupHomeRoomImage is the key processImage reads back; renaming one requires
        // renaming the other.
        if (includeGroupImages) {
            fields.add("Homeroom as GroupHomeRoomImage");
        }
        
        String fieldString = IQUtils.getCsvStringFromList(fields);
        sql += fieldString + from;
        
        // The filter follows the join, so it drops whole students; with the box cleared, every
        // joined row is returned.
        if (photographedOnly) {
            sql += " WHERE Students.Photographed = True";
        }
        
        return sql.trim();
    }
    
    @Override
    protected String getImageFieldName() {
        return "FileName";
    }
    
    @Override
    protected void processImage(Map<String, String> result, Subject data) {
        // The inherited handling of the row runs first; the group image is then passed to
        // addImageToSubject for the same subject.
        super.processImage(result, data);
        
        // @TODO this could be generalized.
        if (includeGroupImages) {
            // The column exists only when includeGroupImages was set when the query was built; a
            // null or empty Homeroom adds nothing. For example, Homeroom 12B becomes 12B.jpg,
            // resolved inside the image directory.
            String image = result.get("GroupHomeRoomImage");
            if (image != null && !image.equals("")) {
                image += ".jpg";
                addImageToSubject(data, new File(getImageFileName(image)));
            }
        }
    }
    
    @Override
    protected String getUniqueField() {
        // ReferenceNumber is also the join key between Students and Poses in getSQL.
        return "ReferenceNumber";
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
                // An empty path is not passed as the starting folder, and a cancelled dialog
                // returns null, which leaves the text unchanged.
                if ((location != null) && !location.equalsIgnoreCase("")) {
                    dialog.setFilterPath(location);
                    
                }
                String fileName = dialog.open();
                if (fileName != null) {
                    imgLocation.setText(fileName);
                    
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
        // The file name from the query is resolved inside the chosen directory, for example
        // /photos and 1234_2.jpg give /photos/1234_2.jpg.
        return (new File(imageDirectory, imageFile)).getAbsolutePath();
    }
    
    @Override
    public void loadSettings() {
        super.loadSettings();
        
        Settings settings = SubjectImporterSettings.getInstance().getSettings();
        IImporterSettings importerSettings = settings.getSpecificSettings().get(getClass().getName());
        if (importerSettings != null) {
            // The entry stored under this class name must be a DrumImporterSettings, which is the
            // type saveSettings writes there.
            DrumImporterSettings drumSettings = (DrumImporterSettings) importerSettings;

            // imgLocation is null until the mapping UI is built, and then nothing is restored.
            // photographed and groupImages are used without a check, so the configuration UI has
            // to exist whenever a saved entry is found. Setting the text fires the modify
            // listener, which fills imageDirectory. setSelection raises no selection event, so
            // both flags are also assigned directly.
            if(imgLocation != null && drumSettings.getImageLocation() != null){
                imgLocation.setText(drumSettings.getImageLocation());
            }
            photographed.setSelection(drumSettings.isPhotographedOnly());
            photographedOnly = drumSettings.isPhotographedOnly();
            groupImages.setSelection(drumSettings.isGroupImages());
            includeGroupImages = drumSettings.isGroupImages();
        }
    }
    
    @Override
    public void saveSettings() {
        // Only the directory and the two flags are stored; the new object replaces any earlier
        // entry under this class name.
        DrumImporterSettings settings = new DrumImporterSettings();
        
        settings.setImageLocation(imageDirectory);
        settings.setGroupImages(includeGroupImages);
        settings.setPhotographedOnly(photographedOnly);
        
        SubjectImporterSettings.getInstance().getSettings().getSpecificSettings().put(getClass().getName(), settings);
    }
}
