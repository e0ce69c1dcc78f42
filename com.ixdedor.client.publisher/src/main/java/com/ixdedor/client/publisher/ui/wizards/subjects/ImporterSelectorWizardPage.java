/*
 * Lets the user pick a subject data importer from the registered importer classes, a file or
 * folder to import from, and whether to merge with the gallery's existing subjects. Choosing a
 * type builds a fresh importer. Every change to the type, the path or a browse result re-runs
 * validate, which sets the error message and the page completion. Pressing Next configures the
 * importer with the merge flag and the source file, then passes it to the settings page, which is
 * looked up by its name.
 */
package com.ixdedor.client.publisher.ui.wizards.subjects;

import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.subject.ISubjectDataImporter;
import com.ixdedor.client.publisher.subject.SubjectDataImporterExtensionReader;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ImporterSelectorWizardPage extends WizardPage {

	/**
	 * Name under which the wizard finds this page.
	 */
	public static final String NAME = "importSelectorPage";
	private ComboViewer typeSelectionViewer;
	private Text fileName;
	private Button browse;
	private Button merge;
	/**
	 * Built anew each time a type is selected; it stays null until the first selection
	 * instantiates successfully.
	 */
	private ISubjectDataImporter importer;

	public ImporterSelectorWizardPage() {
		super(NAME);
	}

	@Override
	public void createControl(Composite parent) {
		setTitle("Subject Data Importer");
		setDescription("Select the importer to import the subjects");
		setImageDescriptor(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/Dialog-icons-folder-import.png"));
		
		FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		toolkit.adapt(parent);
		
		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(main);
		
		createMainSection(toolkit, main);
		
		createMergeSection(toolkit, main);
			
		// Re-lays out the page control whenever the main composite is resized, so the children
		// follow the new size.
		main.addListener(SWT.Resize, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				((Composite)getControl()).layout();
			}
		});
		
		setControl(main);
		// Runs only after both sections exist, so the viewer and the text field are available.
		// With nothing selected it shows the select-an-importer error.
		validate();
	}

	private void createMainSection(FormToolkit toolkit, Composite parent) {
		Section section = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);
		section.setText("Importer Type");
		section.setDescription("Select an importer type below. Depending on the type of importer selected you'll be presented with different options during the import operation.");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(section);
		Composite main = toolkit.createComposite(section);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(main);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(main);
		
		toolkit.createLabel(main, "Importer Type");
		Combo typeSelection = new Combo(main, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(typeSelection);
		toolkit.adapt(typeSelection);

		typeSelectionViewer = new ComboViewer(typeSelection);
		ImporterProvider provider = new ImporterProvider();
		typeSelectionViewer.setLabelProvider(provider);
		typeSelectionViewer.setContentProvider(provider);
		// The input is the key set of the registered importers map; the selection listener treats
		// each key as an importer class.
		typeSelectionViewer.setInput(SubjectDataImporterExtensionReader.getInstance().getImporters().keySet());
		// A plain ViewerComparator sorts the entries by their label text.
		typeSelectionViewer.setComparator(new ViewerComparator());
		// The empty label fills the third grid column, so the From row starts on a new row.
		toolkit.createLabel(main, null);
		
		typeSelectionViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				try {
					// Clearing the path fires the modify listener, which validates once against
					// the previous importer before the new one is built.
					fileName.setText("");
					IStructuredSelection selection = (IStructuredSelection) typeSelectionViewer.getSelection();
					@SuppressWarnings("unchecked")
					Class<ISubjectDataImporter> importerClass = (Class<ISubjectDataImporter>) selection.getFirstElement();
					// Needs an accessible no-argument constructor. If instantiation fails, the
					// exception is printed and importer keeps its previous value.
					importer = importerClass.newInstance();
					validate();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		});
		
		toolkit.createLabel(main, "From");
		fileName = toolkit.createText(main, "");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fileName);
		fileName.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
		
		browse = toolkit.createButton(main, "...", SWT.PUSH);
		browse.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if (importer != null) {
					// File importers get a file dialog, filtered to their allowed extension when
					// one is given; every other type gets a folder dialog.
					if (importer.getImporterType() == ISubjectDataImporter.ImporterType.FILE) {
						FileDialog dialog = new FileDialog(getShell());
						String extension = importer.getAllowedFileExtension();
						if (extension != null) {
							dialog.setFilterExtensions(new String[]{extension});
						}
						String fileName = dialog.open();
						if (fileName != null) {
							ImporterSelectorWizardPage.this.fileName.setText(fileName);
						}
					} else {
						DirectoryDialog dialog = new DirectoryDialog(getShell());
						String folderName = dialog.open();
						if (folderName != null) {
							ImporterSelectorWizardPage.this.fileName.setText(folderName);
						}
					}
				}
				
				// Runs even when no importer is chosen, so the error message stays current.
				validate();
			}
		});
		
		section.setClient(main);
	}
	
	private void createMergeSection(FormToolkit toolkit, Composite parent) {
		Section section = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);
		section.setText("Merge Subject Data");
		section.setDescription("Selecting to merge the subject data will take into account existing subjects that are already part of the gallery. ");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(section);
		Composite main = toolkit.createComposite(section);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(main);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(main);
		
		toolkit.createLabel(main, "Merge");
		merge = toolkit.createButton(main, "", SWT.CHECK);
		GridDataFactory.fillDefaults().applyTo(merge);
		
		section.setClient(main);
	}

	/**
	 * The checks run in order and stop at the first failure: a type is selected, the path is not
	 * empty, the path is an existing file or directory matching the importer type, and the
	 * importer accepts it. If a type is selected but importer is null, the type and content checks
	 * are skipped and the page is marked complete.
	 */
	protected void validate() {
		Object firstElement = ((StructuredSelection) typeSelectionViewer.getSelection()).getFirstElement();
		
		if (firstElement == null) {
			setErrorMessage("Select an importer from the type list to use for importing subjects.");
			setPageComplete(false);
			return;
		}
		
		String filename = fileName.getText();
		if (filename == null || filename.equals("")) {
			setErrorMessage("Select a file/folder to import the subjects from.");
			setPageComplete(false);
			return;
		}
		
		File file = new File(filename);
		if (importer != null) {
			if (importer.getImporterType() == ISubjectDataImporter.ImporterType.FILE) {
				if (!(file.exists() && file.isFile())) {
					setErrorMessage("Selected file doesn't exist or is not a file.");
					setPageComplete(false);
					return;
				}
			} else {
				if (!(file.exists() && file.isDirectory())) {
					setErrorMessage("Selected directory doesn't exist or is not a directory.");
					setPageComplete(false);
					return;
				}
			}
			
			if (!importer.validateImportFile(file)) {
				setErrorMessage(MessageFormat.format("Selected file is not a valid {0} file.", importer.getImporterName()));
				setPageComplete(false);
				return;
			}
		}
		
		setErrorMessage(null);
		setPageComplete(true);
	}
	
	@Override
	public IWizardPage getNextPage() {
		// The cast and the lookup assume the wizard registered a SubjectImportWizardPage under
		// that page's NAME.
		SubjectImportWizardPage importPage = (SubjectImportWizardPage) getWizard().getPage(SubjectImportWizardPage.NAME);
		File file = new File(fileName.getText());
		// The importer is configured each time Next is pressed, so toggling merge after coming
		// back is picked up on the next forward move. A path that no longer exists returns null,
		// which keeps the wizard on this page.
		if(file.exists()){
			importer.setMergeSubjects(merge.getSelection());
			importer.setImportFile(file);
			importPage.setImporter(importer);
			return importPage;
		}else{
			return null;
		}

	}
	
	@Override
	public boolean canFlipToNextPage() {	
		// Overrides the default, which would also call getNextPage, and so configure the importer,
		// just to update the buttons. Here the Next button depends only on validation.
		return isPageComplete();
	}
}
