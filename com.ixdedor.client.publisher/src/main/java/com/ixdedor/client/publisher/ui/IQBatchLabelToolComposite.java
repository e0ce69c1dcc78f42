/*
 * Builds an SWT/JFace Forms panel that lists the image files of one folder and renames them in
 * bulk. It offers numbered labels, literal find and replace, zero padding of the first number in a
 * name, removal of text up to a marker, and an auto-fix step handed to DataUtils. Choosing a
 * folder makes it the list viewer's input, and the content provider lists that folder through
 * ImageFileFilter. The batch-label, find/replace, pad and remove-prefix actions read the files
 * back from the list in display order, split each name into stem and extension, build a new name,
 * call renameUnlessTaken and refresh the list. The Batch Label fields share one listener that
 * strips disallowed characters and rebuilds a live sample with the same getSampleFilename the
 * rename uses. The isLoading flag mutes that listener while a field is rewritten in code.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.utils.DataUtils;
import com.ixdedor.common.imaging.ImageFileFilter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Top-level grid has two columns: the folder row spans both, the file list sits on the left, and
 * all tool sections stack on the right.
 */
public class IQBatchLabelToolComposite extends Composite {
    
    // PRIVATE CONSTANTS
    private static final Integer[] PAD_SELECTION = new Integer[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    /**
     * Index order matters: getSampleFilename picks its pattern by the selected index of
     * comboLabelOptions, so 0, 1 and 2 mean re-label, prefix and suffix while a padding width is
     * chosen.
     */
    private static final String[] LABELING_OPTIONS = new String[]{"Re-Label", "Prefix Existing Label", "Suffix Existing Label"};
    /**
     * Shown instead of LABELING_OPTIONS when padding is "None" (see validateCombo), so indices 0
     * and 1 then mean prefix and suffix.
     */
    private static final String[]  NEW_LABELING_OPTIONS = new String[]{"Prefix Existing Label", "Suffix Existing Label"};
    /**
     * Stands in for the file's own stem when the sample name is built, so the preview shows where
     * the existing label ends up.
     */
    private static final String EXISTING_LABEL = "[ExistingLabel]";

    // PRIVATE CLASS VAR
    private boolean isLoading; // to avoid triggering listener, in certain situations where you would normally want to activate it
    
    // CONTROLS
    private FormToolkit toolkit;
    /**
     * Scratch layout object, overwritten by each builder method before use; it holds no lasting
     * state.
     */
    private GridLayout gl;
    /**
     * Scratch layout data, reassigned for each widget it is applied to; never read after it is set
     * on a control.
     */
    private GridData gd;
    private Text tbPath;
    private Text txtLabelPrefix;
    private Text txtSample;
    private Text txtStartingNum;
    private Text txtSuffix;
    private Text txtReplace;
    private Text txtPrefix;
    private Text txtFind;
    private ListViewer listFilesViewer;
    /**
     * Folder whose images are listed; becomes null when the folder dialog is cancelled, which also
     * clears the list.
     */
    private File selectedFolder;
    private ComboViewer comboBatchPadZerosViewer;
    private ComboViewer comboPaddZerosOnlyViewer;
    private ComboViewer comboLabelViewer;
    private Combo comboLabelOptions;
    private Combo comboPadZeros;
    private Combo comboPadZerosOnly;
    private Button btnReplace;
    private Button btnPadZeros;
    private Button btnRemovePrefix;
    private Button btnBatchLabel;
	
	public IQBatchLabelToolComposite(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(2, false));
		selectedFolder = null;
        isLoading = false;
        // Must exist before createContents, because every composite, label, text and button below
        // is made through this toolkit.
        toolkit = new FormToolkit(this.getDisplay());
		createContents();
	}
	
	private void createContents() {
	    
	    // LEFT FILES TOP
        Composite compLocation = toolkit.createComposite(this);
        gl = new GridLayout(3, false);
        gl.verticalSpacing = 0;
        gl.marginBottom = 0;
        gl.marginTop = 0;
        gl.marginLeft = 0;
        gl.marginRight = 0;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        compLocation.setLayout(gl);
        // Spans both top-level columns so the folder row sits above the file list and the
        // right-hand tools.
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        compLocation.setLayoutData(gd);
        toolkit.createLabel(compLocation, "Folder");
        tbPath = toolkit.createText(compLocation, null, SWT.READ_ONLY | SWT.BORDER);
        tbPath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Button btnBrowsePath = toolkit.createButton(compLocation, "Select Folder...", SWT.PUSH);
        btnBrowsePath.addSelectionListener(btnBrowsePathSelectionListener);
        
        // LEFT FILES LIST
        List listFiles = new List (this, SWT.V_SCROLL | SWT.MULTI | SWT.BORDER);
        gd = new GridData(GridData.FILL_VERTICAL);
        // Fixed width keeps the file list from taking space from the tool sections; it fills only
        // vertically.
        gd.widthHint = 260;
        listFiles.setLayoutData(gd);
        
        // LEFT FILES VIEWER
        listFilesViewer = new ListViewer(listFiles);
        // The viewer's input is a File folder; the provider turns it into the folder's image
        // files.
        listFilesViewer.setContentProvider(fileContentProvider);
        listFilesViewer.setLabelProvider(fileLabelProvider);
        
        // RIGHT COMPOSITE
        Composite compRightBottom = toolkit.createComposite(this);
        gl = new GridLayout();
        gl.verticalSpacing = 15;
        compRightBottom.setLayout(gl);
        gd = new GridData(GridData.FILL_BOTH);
        compRightBottom.setLayoutData(gd);
        
        // BATCH LABEL OPTIONS
        createBatchLabelContents(compRightBottom);
        
        // SPLITTER
        
        Composite compSplit = toolkit.createComposite(compRightBottom);
        gl = new GridLayout(2, false);
        gl.verticalSpacing = 15;
        compSplit.setLayout(gl);
        // Two columns here place the four following sections as a 2 by 2 grid: find/replace beside
        // auto-fix, then padding beside remove-prefix.
        GridDataFactory.fillDefaults().minSize(150, SWT.DEFAULT).applyTo(compSplit);

        // FIND AND REPLACE SECTION
        createFindReplaceContents(compSplit);
		
        // AUTOFIX SECTION
        createAutoFixContents(compSplit);
        
        // ZEROS PADDING SECTION
        createZerosPaddingContents(compSplit);
        
        // REMOVE ALL TEXT UP TO AND INCLUDING SECTION
        createRemovePrefixContents(compSplit);
        
        // INIT VALUES
        txtLabelPrefix.setText("");
        // Starts in the user's home folder so the list has content before any folder is chosen.
        selectedFolder = new File(System.getProperty("user.home"));
        tbPath.setText(selectedFolder.getPath());
        listFilesViewer.setInput(selectedFolder);
	}
	
    /**
     * Gives keyboard focus to the file list instead of the composite itself.
     */
    public boolean setFocus() {
        return listFilesViewer.getList().setFocus();
    }	

	// Form Layout Methods
	
    private void createBatchLabelContents(Composite parent) {
        // BATCH LABEL SPECIFIC 
        
        Section secBatchLabel = toolkit.createSection(parent, Section.TITLE_BAR);
        secBatchLabel.setText("Batch Label");
        
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.verticalAlignment = SWT.TOP;
        secBatchLabel.setLayoutData(gd);
        
        Composite secBatchLabelClient = toolkit.createComposite(secBatchLabel);
        // Four equal columns: a row of captions, a row of inputs, another caption row, then
        // options, sample (two columns) and the button.
        secBatchLabelClient.setLayout(new GridLayout(4, true));
        
        toolkit.createLabel(secBatchLabelClient, "Label Prefix");
        toolkit.createLabel(secBatchLabelClient, "Sequence #");
        toolkit.createLabel(secBatchLabelClient, "Starting Number");
        toolkit.createLabel(secBatchLabelClient, "Label Suffix");

        txtLabelPrefix = toolkit.createText(secBatchLabelClient, null, SWT.BORDER);
        txtLabelPrefix.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtLabelPrefix.addListener(SWT.Modify, batchLabelChangedListener);
        
        // Read-only, so the user can only pick one of the PAD_SELECTION widths shown by
        // comboPadZerosLabelProvider.
        comboPadZeros = new Combo(secBatchLabelClient, SWT.READ_ONLY);
        toolkit.adapt(comboPadZeros, true, true);
        comboPadZeros.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        comboPadZeros.addListener(SWT.Selection, batchLabelChangedListener);
        comboBatchPadZerosViewer = new ComboViewer(comboPadZeros);
        comboBatchPadZerosViewer.setContentProvider(ArrayContentProvider.getInstance());
        comboBatchPadZerosViewer.setLabelProvider(comboPadZerosLabelProvider);
        comboBatchPadZerosViewer.setInput(PAD_SELECTION);
        // Index 4 selects width 4, shown as "0004", so sequences start padded to four digits.
        comboPadZeros.select(4);
        
        txtStartingNum = toolkit.createText(secBatchLabelClient, "1", SWT.BORDER);
        txtStartingNum.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtStartingNum.addListener(SWT.Modify, batchLabelChangedListener);
        
        txtSuffix = toolkit.createText(secBatchLabelClient, null, SWT.BORDER);
        txtSuffix.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtSuffix.addListener(SWT.Modify, batchLabelChangedListener);
        
        toolkit.createLabel(secBatchLabelClient, "Labeling Options");
        toolkit.createLabel(secBatchLabelClient, "Sample");
        toolkit.createLabel(secBatchLabelClient, null);
        toolkit.createLabel(secBatchLabelClient, null);
        
        // Selecting a labeling mode changes only the sample here; the mode is read again when the
        // rename runs.
        comboLabelOptions = new Combo(secBatchLabelClient, SWT.READ_ONLY);
        toolkit.adapt(comboPadZeros, true, true);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        comboLabelOptions.setLayoutData(gd);
        comboLabelOptions.addListener(SWT.Selection, batchLabelChangedListener);
        comboLabelViewer = new ComboViewer(comboLabelOptions);
        comboLabelViewer.setContentProvider(ArrayContentProvider.getInstance());
        comboLabelViewer.setLabelProvider(comboLabelOptionsProvider);
        comboLabelViewer.setInput(LABELING_OPTIONS);
        // Starts on "Prefix Existing Label", which getSampleFilename treats as prefix + sequence +
        // suffix + existing stem while padding is set.
        comboLabelOptions.select(1);
       
        txtSample = toolkit.createText(secBatchLabelClient, null, SWT.READ_ONLY | SWT.BORDER);
        txtSample.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        txtSample.setLayoutData(gd);
        // Initial preview before any field changes; later the listener replaces it with the full
        // sample name.
        txtSample.setText(EXISTING_LABEL);

        btnBatchLabel = toolkit.createButton(secBatchLabelClient, "Batch Label", SWT.PUSH);
        btnBatchLabel.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-batch.png").createImage());
        btnBatchLabel.addSelectionListener(btnBatchLabelSelectionListener);
        
        secBatchLabel.setClient(secBatchLabelClient);

    }

    private void createFindReplaceContents(Composite parent) {

        Section secBatchLabel = toolkit.createSection(parent, Section.TITLE_BAR);
        secBatchLabel.setText("Find && Replace");
        
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.verticalAlignment = SWT.TOP;
        secBatchLabel.setLayoutData(gd);

        Composite secBatchLabelClient = toolkit.createComposite(secBatchLabel);
        // Three equal columns: Find field, Replace field and the Replace button.
        secBatchLabelClient.setLayout(new GridLayout(3, true));
        
        toolkit.createLabel(secBatchLabelClient, "Find");
        toolkit.createLabel(secBatchLabelClient, "Replace");
        toolkit.createLabel(secBatchLabelClient, null);

        txtFind = toolkit.createText(secBatchLabelClient, null, SWT.BORDER);
        txtFind.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        txtReplace = toolkit.createText(secBatchLabelClient, null, SWT.BORDER);
        txtReplace.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        txtReplace.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// Strips any non-word character other than hyphen, dot, space and parentheses from
				// the replacement text. The listener ignores isLoading, but the rewrite it
				// triggers finds nothing more to strip, so it stops after one pass.
				validateAndCleanText(txtReplace, "[\\W&&[^\\-\\. \\(\\)]]");
			}
		});
        
        btnReplace = toolkit.createButton(secBatchLabelClient, "Replace", SWT.PUSH);
        btnReplace.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-find-replace.gif").createImage());
        btnReplace.addSelectionListener(btnFindReplaceSelectionListener);

        secBatchLabel.setClient(secBatchLabelClient);

    }

    private void createAutoFixContents(Composite parent) {
        Section secBatchLabel = toolkit.createSection(parent, Section.TITLE_BAR);
        secBatchLabel.setText("Auto-Fix File Names");
        
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.verticalAlignment = SWT.TOP;
        secBatchLabel.setLayoutData(gd);

        Composite secBatchLabelClient = toolkit.createComposite(secBatchLabel);
        secBatchLabelClient.setLayout(new GridLayout());
        
        toolkit.createLabel(secBatchLabelClient, null);
        
        Button btnAutoFix = toolkit.createButton(secBatchLabelClient, "Auto-Fix", SWT.PUSH);
        btnAutoFix.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-fix.gif").createImage());
        btnAutoFix.addSelectionListener(autoFixSelectionListener);

        secBatchLabel.setClient(secBatchLabelClient);

    }
	
    private void createZerosPaddingContents(Composite parent) {

        Section secZerosPadLabel = toolkit.createSection(parent, Section.TITLE_BAR);
        secZerosPadLabel.setText("Pad with Zeros");
        gd = new GridData(GridData.FILL_HORIZONTAL);        gd.horizontalSpan = 1;
        gd.verticalAlignment = SWT.TOP;
        secZerosPadLabel.setLayoutData(gd);

        // Two equal columns: the width combo under its caption, and the Pad Zeros button beside
        // it.
        GridLayout gridLayout = new GridLayout(2, true);
        Composite secZerosPaddingClient = toolkit.createComposite(secZerosPadLabel);
        secZerosPaddingClient.setLayout(gridLayout);
        
        toolkit.createLabel(secZerosPaddingClient, "Number of Digits");
        toolkit.createLabel(secZerosPaddingClient, null);
        
        comboPadZerosOnly = new Combo(secZerosPaddingClient, SWT.READ_ONLY);
        toolkit.adapt(comboPadZerosOnly, true, true);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 1;
        comboPadZerosOnly.setLayoutData(gridData);
        comboPaddZerosOnlyViewer = new ComboViewer(comboPadZerosOnly);
        comboPaddZerosOnlyViewer.setContentProvider(ArrayContentProvider.getInstance());
        comboPaddZerosOnlyViewer.setLabelProvider(comboPadZerosLabelProvider);
        comboPaddZerosOnlyViewer.setInput(PAD_SELECTION);
        comboPadZerosOnly.select(4);
        
        btnPadZeros = toolkit.createButton(secZerosPaddingClient, "Pad Zeros", SWT.PUSH);
        btnPadZeros.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-gencode-pad-zero.png").createImage());
        btnPadZeros.addSelectionListener(btnPadZerosListener);

        secZerosPadLabel.setClient(secZerosPaddingClient);

    }	

    private void createRemovePrefixContents(Composite parent) {

        Section secRemovePrefixLabel = toolkit.createSection(parent, Section.TITLE_BAR);
        secRemovePrefixLabel.setText("Remove Prefix");
        gd = new GridData(GridData.FILL_HORIZONTAL);        gd.horizontalSpan = 1;
        gd.verticalAlignment = SWT.TOP;
        secRemovePrefixLabel.setLayoutData(gd);

        GridLayout gridLayout = new GridLayout(2, true);
        Composite secRemovePrefixClient = toolkit.createComposite(secRemovePrefixLabel);
        secRemovePrefixClient.setLayout(gridLayout);
        
        toolkit.createLabel(secRemovePrefixClient, "Remove prefix up to and including");
        toolkit.createLabel(secRemovePrefixClient, null);
        // Holds the marker text; everything in a stem up to and including its first occurrence is
        // removed.
        txtPrefix = toolkit.createText(secRemovePrefixClient, "",  SWT.BORDER);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 1;
        txtPrefix.setLayoutData(gridData);

        btnRemovePrefix = toolkit.createButton(secRemovePrefixClient, "Remove Prefix", SWT.PUSH);
        btnRemovePrefix.setImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png"));
        btnRemovePrefix.addSelectionListener(btnRemovePrefixListener);

        secRemovePrefixLabel.setClient(secRemovePrefixClient);
        // Runs after all four sections are built, since it enables or disables buttons created in
        // the batch label, find/replace, padding and remove-prefix sections.
        validateButtons();
    }	
	
	// Listeners and Handlers

    private LabelProvider comboPadZerosLabelProvider = new LabelProvider() {
        // Turns a width into a sample of that width, such as 4 into "0004" and 1 into "1". The Pad
        // Zeros action later parses this text back into the number.
        public String getText(Object element) {
            int i = (Integer)element;
            if (i == 0) {
                return "None";
            }
            return String.format("%0" + i + "d", i); // pads the zeros
        }
    };
    
    private LabelProvider comboLabelOptionsProvider = new LabelProvider() {
        // Shows each labeling option string as it is.
        public String getText(Object element) {
            String label = (String)element;
            return label;
        }
    };
    
    private IStructuredContentProvider fileContentProvider = new IStructuredContentProvider() {

        // Returns the folder's entries accepted by ImageFileFilter; a null input (cancelled folder
        // dialog) gives no elements.
        @Override
        public Object[] getElements(Object inputElement) {
            if(inputElement == null) {
                return null;
            }
            
            // The cast selects the listFiles(FileFilter) overload.
            return ((File) inputElement).listFiles((FileFilter) new ImageFileFilter());
        }

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
        
    };

    private LabelProvider fileLabelProvider = new LabelProvider() {
        // A filesystem root has an empty name, so it is shown as "/" instead of a blank row.
        public String getText(Object element) {
            String name = ((File) element).getName();
            if(name.equals("")) {
                name = "/";
            }
            return name;
        }
        
        // Picks the workbench's shared folder or file icon, depending on whether the entry is a
        // directory.
        public Image getImage(Object element) {
            String imageKey = ISharedImages.IMG_OBJ_FILE;
            if(((File) element).isDirectory()) {
                imageKey = ISharedImages.IMG_OBJ_FOLDER;
            }
            return PlatformUI.getWorkbench().getSharedImages().getImage(imageKey);
        }
    };

    /**
     * The method which keeps the live filename updated as soon as any thing is modified in 
     * batch label section
     */
    private Listener batchLabelChangedListener = new Listener() {
        
        @Override
        public void handleEvent(Event e) {
            // True only while validateAndCleanText is rewriting a field; that rewrite raises
            // another Modify event, which must not run the cleanup and preview again.
            if(isLoading) {
                return; // avoid triggerring listener in certain situation where we do not want it to 
            }
            // Each field keeps its own character rule. Prefix and suffix allow word characters,
            // hyphen, dot, space and parentheses. Starting number allows only digits, so
            // getStartingNumber's parse sees digits or an empty string.
            if (e.widget == txtLabelPrefix) {
                // allow only word characters, - . white_space and parentheses
                validateAndCleanText(txtLabelPrefix, "[\\W&&[^\\-\\. \\(\\)]]");
            } else if (e.widget == txtStartingNum) {
                // numeric ONLY
                validateAndCleanText(txtStartingNum, "[\\D]");
            } else if (e.widget == txtSuffix) {
                // allow only word characters, - . white_space and parentheses
                validateAndCleanText(txtSuffix, "[\\W&&[^\\-\\. \\(\\)]]");
            } else if(e.widget == comboPadZeros) {
                // A new padding width may switch the option list between LABELING_OPTIONS and
                // NEW_LABELING_OPTIONS, which resets the mode before the sample is rebuilt.
                validateCombo();
            }    

            // Builds the preview exactly as a rename would, with EXISTING_LABEL in place of a real
            // stem. For example, prefix "Trip_", start 7, width 4, suffix "-a" and the prefix mode
            // give "Trip_0007-a[ExistingLabel]".
            txtSample.setText(getSampleFilename(txtLabelPrefix.getText(), 
                    getStartingNumber(), txtSuffix.getText(), EXISTING_LABEL));
        }

    };

    /**
     * Handles the select event:
     *  1. asks for user confirmation if the files in the folder want to be renamed
     *  2. if it's yes, then it calls the renameFiles()
     *  3. else ignores
     */
    private SelectionAdapter btnBatchLabelSelectionListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            // Shows the current sample so the user sees the pattern before confirming.
            String message = "\nAre you sure you want to batch label the file list in folder:\n" +
                    selectedFolder.getPath() + " (" + txtSample.getText() + ")?";
            boolean confirmed = MessageDialog.open(MessageDialog.QUESTION, getShell(), "Batch Label", 
                    message, SWT.SHEET);
            if(confirmed) {
                // Numbers are given in list order, starting from the Starting Number field.
                renameFiles(getFilesList()); 
            }
            // Refreshes even on cancel, so the list always reflects the folder on disk.
            listFilesViewer.refresh();
        }
    };    

    private SelectionAdapter btnFindReplaceSelectionListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            // Snapshot of the list before any rename; the names renamed below are not re-read
            // during the loop.
            ArrayList<File> filesToRename = getFilesList();            
            String find = txtFind.getText();
            String replace = txtReplace.getText();
            // With no find text the action returns before asking.
            if(find == null || "".equals(find)) {
                return;
            }
            // An empty replacement is kept, so each match is deleted; for example, finding " copy"
            // in "photo copy.jpg" gives "photo.jpg".
            if(replace == null || "".equals(replace)) {
                replace = "";
            }
            
            String message = "Batch Label: Replace all the files in folder\n" + 
                selectedFolder.getPath() +  "\nReplace " + find + " with " +
                replace + "\nAre you sure?";
            boolean confirmed = MessageDialog.open(MessageDialog.QUESTION, getShell(), "Batch Label:Find and Replace", 
                    message, SWT.SHEET);
            
            if(confirmed) {

                String filename, ext;
                int extIndex;
                for (File f : filesToRename) {
                    filename = f.getName();
                    ext = "";
                    // Splits at the last dot, so only the final extension is kept out of the
                    // replacement; "a.b.jpg" is searched as "a.b". The other actions split at the
                    // first dot instead.
                    extIndex = filename.lastIndexOf('.');
                    if(extIndex >= 0) {
                        ext = filename.substring(extIndex);
                        filename = filename.substring(0, extIndex);
                    }
                    // find and replace are literal text, so every occurrence of find is replaced
                    // as typed.
                    filename = filename.replace(find, replace);
                    // Names where find did not occur come out unchanged and are skipped, because
                    // the target is the file itself and already exists.
                    renameUnlessTaken(f, filename + ext);
                }
            }
            // Runs whether or not the user confirmed, so the list shows the folder's current
            // names.
            listFilesViewer.refresh();
            
        }
    };  
    
    private SelectionAdapter autoFixSelectionListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            // The list is refreshed only when the user confirms.
            String message = "Are you sure you'd like to automatically repair all invalid file names in folder \n" + 
                            selectedFolder.getPath() + " ?";
            boolean confirmed = MessageDialog.open(MessageDialog.QUESTION, getShell(), "Batch Label: Auto-Fix", 
                    message, SWT.SHEET);
            
            if(confirmed) {
                ArrayList<File> files = getFilesList();
                // Renaming rules for this action live in DataUtils.autoFixFiles; this code only
                // passes the listed files as an array.
                DataUtils.autoFixFiles(getFilesList().toArray(new File[files.size()]));
                listFilesViewer.refresh();
            }
        }
    };    
    
    private SelectionAdapter btnRemovePrefixListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            ArrayList<File> filesToRename = getFilesList();            
            String prefixText = txtPrefix.getText();
            // With an empty field, the literal four-quote text is used both in the message and as
            // the marker searched for below.
            if(prefixText.equals(null) || prefixText.equals("")) {
                prefixText = "''''";
            }
            
            String message = "Batch Label: Remove Prefix on all files in folder \n" + 
                selectedFolder.getPath() +  "\nRemove all text up to and including the pattern " +
                prefixText + " .\nAre you sure?";
            boolean confirmed = MessageDialog.open(MessageDialog.QUESTION, getShell(), "Batch Label: Remove Prefix", 
                    message, SWT.SHEET);
            
            if(confirmed) {

                String filename, ext;
                int extIndex;
                for (File f : filesToRename) {
                    filename = f.getName();
                    ext = "";
                    // Splits at the first dot, unless that dot ends the name. "scan_01.raw.jpg"
                    // splits into "scan_01" and ".raw.jpg", while "name." is kept whole as the
                    // stem.
                    extIndex = filename.indexOf('.');
                    if(extIndex >= 0 && extIndex != filename.length()-1) {
                        ext = filename.substring(extIndex);
                        filename = filename.substring(0, extIndex);
                    }
                    // Only the stem is searched, so a marker inside the extension is never
                    // matched.
                    filename = removePrefix(filename, prefixText);
                    // Names without the marker come out unchanged and are skipped, since the
                    // target already exists.
                    renameUnlessTaken(f, filename + ext);
                }
            }
            listFilesViewer.refresh();
            
        }
    };  
    
    private SelectionAdapter btnPadZerosListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            // Item text is the label provider's output, such as "0006", which Integer.parseInt
            // below reads as 6.
            String selected = comboPadZerosOnly.getItem(comboPadZerosOnly.getSelectionIndex());
            ArrayList<File> filesToRename = getFilesList();            
            
            // Index 0 is "None", which cannot be parsed as a number, so the action stops here with
            // nothing renamed.
            if (comboPadZerosOnly.getSelectionIndex() == 0) {
                return;
            }
            int number = Integer.parseInt(selected);
            String message = "Batch Label: Zero-Pad all numbers in filenames in folder \n" + 
                    selectedFolder.getPath() +  "\nPad numbers with zeros to a total width of " +
                    number + " digits. \nAre you sure?";
            boolean confirmed = MessageDialog.open(MessageDialog.QUESTION, getShell(), "Batch Label:Pad with Zeros", 
                    message, SWT.SHEET);
            
            if(confirmed) {
                String filename, ext;
                int extIndex;
                for (File f : filesToRename) {
                    filename = f.getName();
                    ext = "";
                    // Padding is applied only when the name has a dot that is not its last
                    // character; other names pass through unchanged and are skipped by
                    // renameUnlessTaken.
                    extIndex = filename.indexOf('.');
                    if(extIndex >= 0 && extIndex != filename.length()-1) {
                        ext = filename.substring(extIndex);
                        filename = filename.substring(0, extIndex);
                        // Only the first run of digits in the stem is padded; for example, with
                        // width 3, "img7b" becomes "img007b".
                        filename = padZeros(filename, number);
                    }
                    renameUnlessTaken(f, filename + ext);
                }
            }
            listFilesViewer.refresh();
            
        }
    };  

    /** 
     * Handles the select event of system browse button:
     *  1. Allows user to select a folder
     *  2. Populates the file list
     */
    private SelectionAdapter btnBrowsePathSelectionListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {

            DirectoryDialog dirDlg = new DirectoryDialog(getShell());
            dirDlg.setText("Select Root Image Directory");
            // The dialog opens at the current folder, or at the home folder when no folder is set.
            String path = tbPath.getText().trim();

            if ("".equals(path)) {
                path = System.getProperty("user.home");
            }
            dirDlg.setFilterPath(path);
            String strDir = dirDlg.open();
            // A non-null path means the user chose a folder; null means the dialog was cancelled.
            if (strDir != null) {
                selectedFolder = new File(strDir);
                tbPath.setText(strDir);
            } else {
                // Cancelling clears the selection, so the list below becomes empty.
                selectedFolder = null;
                tbPath.setText("");
            }
            listFilesViewer.setInput(selectedFolder);
            // Re-checks the buttons after the new input, since an empty list disables the rename
            // actions.
            validateButtons();
        }
    };

    // Misc
    
	private void renameFiles(java.util.List<File> files) {

        // Prefix, suffix and start are read once, so every file in the batch uses the same
        // settings.
        String prefix = txtLabelPrefix.getText();
        String suffix = txtSuffix.getText();
        int count = getStartingNumber();

        String filename, ext;
        int extIndex;
        for (File f : files) {
             filename = f.getName();
             ext = "";
             // Splits at the first dot unless it is the last character. ".hidden" becomes an empty
             // stem with extension ".hidden".
             extIndex = filename.indexOf('.');
             if(extIndex >= 0 && extIndex != filename.length()-1) {
                 ext = filename.substring(extIndex);
                 filename = filename.substring(0, extIndex);
             }
             // The counter advances for every listed file, including ones whose rename is later
             // skipped. With "Trip_", start 1, width 3 and Re-Label, "a.jpg" and "b.png" become
             // "Trip_001.jpg" and "Trip_002.png".
             filename = getSampleFilename(prefix, count++, suffix, filename) + ext;
             renameUnlessTaken(f, filename);
        } 
    }

    /**
     * The Starting Number field's value; an empty field counts as 0.
     */
    private int getStartingNumber() {
        String startingNum = txtStartingNum.getText();
        // A digit string beyond the int range makes parseInt throw NumberFormatException.
        return "".equals(startingNum) ? 0 : Integer.parseInt(startingNum);
    }

    /**
     * Renames the file within its folder, unless another file already has the new name.
     */
    private static void renameUnlessTaken(File f, String newName) {
        // The new name is resolved in the same parent folder, so the file never moves elsewhere.
        File target = new File(f.getParent(), newName);
        // A new name equal to the current one targets the file itself, which exists, so unchanged
        // names are skipped.
        if (!target.exists()) f.renameTo(target);
    }

    /**
     * Combines prefix, sequence, suffix and the existing stem according to two combos. Each of the
     * two branches below holds one of the two option lists, so the same index means a different
     * mode in each.
     */
    private String getSampleFilename(String prefix, int startingNumber, String suffix, String filename) {
        
        // Empty when padding is "None", so sequences only appear when a width is chosen.
        String sequence = getSequence(startingNumber);

        // Padding "None" goes with NEW_LABELING_OPTIONS, where index 0 is prefix and index 1 is
        // suffix.
        if (comboPadZeros.getSelectionIndex() == 0) {
            if(comboLabelOptions.getSelectionIndex() == 0){
                // Prefix mode without a sequence puts prefix and suffix before the existing stem.
                return prefix + suffix + filename;
            } else if(comboLabelOptions.getSelectionIndex() == 1){
                //End of the filename
                return filename + prefix + suffix;
            } else {
                //End of the filename
                return filename + prefix + sequence + suffix ;
            }
            
        } else {
            // With a width chosen, LABELING_OPTIONS applies: index 0 is Re-Label, 1 is prefix and
            // 2 is suffix.
            if(comboLabelOptions.getSelectionIndex() == 0){
                // Re-Label drops the existing stem; only prefix, number and suffix remain, and the
                // extension is added by renameFiles.
                return prefix + sequence + suffix;
            } else if(comboLabelOptions.getSelectionIndex() == 1){
                // Example: prefix "A_", sequence "0012", suffix "-x", stem "cat" gives
                // "A_0012-xcat".
                return prefix + sequence + suffix + filename;
            } else {
              //End of the filename
                return filename + prefix + sequence + suffix ;
            }
        }
    }

    /**
     * Formats the number to the width picked in the batch-label padding combo.
     */
    private String getSequence(int startingNumber) {
        IStructuredSelection selection =
                (IStructuredSelection) comboBatchPadZerosViewer.getSelection();

        // The viewer holds the Integer widths from PAD_SELECTION, so the selected element is the
        // width itself, not its label.
        int zeroPadWidth = (Integer) selection.getFirstElement();
        if (zeroPadWidth == 0) {
            return "";
        }
        // The width is a minimum and is never cut: width 2 turns 7 into "07" but leaves 123 as
        // "123".
        return String.format("%0" + Integer.toString(zeroPadWidth) + "d", startingNumber);
    }
	
	   /**
	    * Removes every character matching the regex and, if anything changed, writes the cleaned
	    * text back; for example, "a/b" with the name rule becomes "ab".
	    */
	   private void validateAndCleanText(Text text, String regEx) {
	        String origStr = text.getText();
	        int curLoc = text.getCaretPosition();
	        // The regex names the characters to drop, so anything it matches is removed and the
	        // rest is kept in order.
	        String newStrData = origStr.replaceAll(regEx, "");
	        if (!newStrData.equals(origStr)) {
	            // setText raises a Modify event, and the flag makes batchLabelChangedListener
	            // ignore it so the cleanup and preview do not run twice.
	            isLoading = true;
	            text.setText(newStrData);
	            // Puts the caret one place back, which matches the case of a single typed
	            // character being removed.
	            text.setSelection(curLoc - 1);
	            isLoading = false;
	        }
	    }

    /**
     * Finds the first run of digits, reformats it to at least the given width, and keeps the text
     * around it. Leading zeros are parsed away, so with width 3 "img0012" becomes "img012".
     */
    private String padZeros(String fileName, int zeroPadWidth) {

        int startNum = -1;
        int stopNum = fileName.length();

        // startNum marks the first digit; stopNum marks the first non-digit after it, or stays at
        // the length when digits run to the end.
        for (int i = 0; i < fileName.length(); i++) {

            if (startNum < 0 && Character.isDigit(fileName.charAt(i))) {
                startNum = i;
            } else if (startNum >= 0 && !Character.isDigit(fileName.charAt(i))) {
                stopNum = i;
                break;
            }
        }

        // A stem with no digits is returned as it was.
        if (startNum < 0) {
            return fileName;
        }
        
        // A digit run beyond the int range makes parseInt throw NumberFormatException.
        int number = Integer.parseInt(fileName.substring(startNum, stopNum));
        String modifiedfileName = fileName.substring(0, startNum);
        // The format never shortens: a number longer than the width keeps all of its digits.
        modifiedfileName += String.format("%0" + zeroPadWidth + "d", number);
        modifiedfileName += fileName.substring(stopNum);

        return modifiedfileName;
    }

    /**
     * Collects the viewer's elements in the order the list shows them, which is the order the
     * actions rename and number them.
     */
    private ArrayList<File> getFilesList() {

        ArrayList<File> filesToRename = new ArrayList<File>();
        // Counts the SWT list's items, which match the viewer's elements one for one.
        int count = listFilesViewer.getList().getItemCount();
        for (int i = 0; i < count; i++) {
            // Each element is a File, as supplied by fileContentProvider.
            filesToRename.add((File) listFilesViewer.getElementAt(i));
        }

        return filesToRename;
    }

    /**
     * Only the first occurrence of prefix counts; for example, "scan_001_front" with "_" becomes
     * "001_front".
     */
    private String removePrefix(String fileName, String prefix) {
        int index = fileName.indexOf(prefix);
        if (index < 0) {
            return fileName;
        }
        // Cuts everything up to and including the marker; a name that ends with the marker becomes
        // empty.
        String finalString = fileName.substring(index + prefix.length(), fileName.length());
        return finalString;
    }

    /**
     * Enables the four rename buttons only when the list shows at least one file.
     */
    private void validateButtons() {
        
        if(listFilesViewer.getList().getItemCount() == 0) {
            btnBatchLabel.setEnabled(false);
            btnReplace.setEnabled(false);
            btnPadZeros.setEnabled(false);
            btnRemovePrefix.setEnabled(false);
            
        } else {
            btnBatchLabel.setEnabled(true);
            btnReplace.setEnabled(true);
            btnPadZeros.setEnabled(true);
            btnRemovePrefix.setEnabled(true);
        }
    }
    
    /**
     * Padding "None" (index 0) swaps in the two options that keep the existing label; any width
     * restores the full list with Re-Label.
     */
    private void validateCombo() { 
        if(comboPadZeros.getSelectionIndex()==0){
            comboLabelViewer.setInput(NEW_LABELING_OPTIONS);
        } else {
            comboLabelViewer.setInput(LABELING_OPTIONS);
        }
        // The new input replaces the combo items, so the mode is reset to the first entry of
        // whichever list is now shown.
        comboLabelOptions.select(0);
    } 


    
}
