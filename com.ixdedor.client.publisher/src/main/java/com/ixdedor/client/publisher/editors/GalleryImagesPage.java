/*
 * Provides a gallery editor page that shows the gallery's groups as a tree of categories and their
 * image paths, with a preview canvas and an EXIF table for the selected image. setInput must run
 * before any button or menu handler, because every handler reads and edits the shared gallery
 * field in place. After each edit the handler refreshes the tree, updates the image count label,
 * marks the editor dirty and asks it to validate. Previews are loaded by background jobs and kept
 * in a per-page cache keyed by image path. Galleries that are not of the SUBJECT type use a group
 * named "iq_default_category" as a hidden holder while they have no real categories.
 */
package com.ixdedor.client.publisher.editors;

import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.common.core.ui.ImageCanvas;
import com.ixdedor.client.common.core.ui.editor.CommonEditor;
import com.ixdedor.client.common.core.ui.jobs.ImageLoadJob;
import com.ixdedor.client.common.jobs.SingleJobSchedulingRule;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.jobs.GalleryImageLoadJob;
import com.ixdedor.client.publisher.ui.GalleryGroupTreeContentProvider;
import com.ixdedor.client.publisher.ui.GalleryGroupTreeLabelProviderWithFileCheck;
import com.ixdedor.client.publisher.ui.dialogs.CategoryDialog;
import com.ixdedor.client.publisher.ui.wizards.EXIFTableProvider;
import com.ixdedor.client.publisher.utils.DataUtils;
import com.ixdedor.client.publisher.utils.ImageDescriptorQueue;
import com.ixdedor.common.core.data.gallery.support.GalleryType;
import com.ixdedor.common.imaging.ImageFileFilter;
import com.ixdedor.publisher.common.core.GalleryGroup;
import com.ixdedor.publisher.common.core.StandardGallery;

import java.io.File;
import java.io.FileFilter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This page is used to manage the images in a gallery
 */
public class GalleryImagesPage implements IEditorPage {

	/**
	 * Title form created in createPage; setFocus rewrites its text, so createPage must run before
	 * setFocus.
	 */
	private Form 			form;
	/**
	 * Gallery being edited, set by setInput; the group list is mutated directly by every add,
	 * remove and move handler.
	 */
	private StandardGallery	gallery;
	/**
	 * Owning editor, told after each change that the page is dirty and then asked to validate.
	 */
	private GalleryEditor	editor;
	/**
	 * Cache of image descriptors and EXIF maps keyed by the image path string;
	 * handleImageSelectionChange checks it before starting a load job.
	 */
	private ImageDescriptorQueue imageCache;

	// UI Components
	private Menu menuImport;
	/**
	 * Shows the sum of image counts over all groups, rewritten by updateImageCount.
	 */
	private Label lblImageCount;
	private Button btnAdd, btnRemove, btnMoveUp, btnMoveDown;
	/**
	 * Preview target; it is also passed to each load job and used as the job family that is
	 * cancelled when the selection changes.
	 */
	private ImageCanvas imagePreviewCanvas;
	/**
	 * Drop-down for the Add button; its items are disposed and rebuilt by createMenu each time it
	 * is shown.
	 */
	private Menu addMenu;
	private TableViewer exifTableViewer;
	private TreeViewer treeViewer;
	private Button btnEdit;
	private Button btnImportGrps;
	private Section treeSection;
	/**
	 * Most recently built "Add Category"/"Add Group" item, replaced on every rebuild of the add
	 * menu.
	 */
	private MenuItem addNewCat;

	public GalleryImagesPage(GalleryEditor galleryEditor) {
		this.editor = galleryEditor;
		this.imageCache = new ImageDescriptorQueue(25);
	}

	@Override
	public String getPageName() {
		// The label falls back to "Images" when no gallery is set yet, so the page can be named
		// before setInput runs.
		return ((gallery == null) || (gallery.getGalleryType() != GalleryType.SUBJECT)) ? "Images" : "Group Images";
	}

	@Override
	public Image getPageImage() {
		return null;
	}

	@Override
	public Control createPage(final FormToolkit toolkit, Composite parent) {

		// The body grid has two columns, filled row by row: the tree section and the preview/EXIF
		// column, then the button bar and a blank label, then the count label and a blank label.
		Composite main = toolkit.createComposite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().applyTo(main);

		FormColors colors = toolkit.getColors();
		Color top = colors.getColor(IFormColors.H_GRADIENT_END);
		Color bot = colors.getColor(IFormColors.H_GRADIENT_START);

		form = toolkit.createForm(main);
		// Draws the title background as a vertical gradient from the header end colour to the
		// start colour across the full height (the single 100 percent stop).
		form.setTextBackground(new Color[] { top, bot }, new int[] { 100 },
				true);

		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(form.getBody());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(form.getBody());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(form);
		
		Composite body = toolkit.createComposite(form.getBody());
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(body);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(body);
		

		// Copies the toolkit background to the parent so no differently coloured margin shows
		// around the form.
		parent.setBackground(body.getBackground());

		treeSection = toolkit.createSection(body, Section.TITLE_BAR);
		treeSection.setText("Categories and Images");
		GridDataFactory.fillDefaults().grab(true, true).applyTo(treeSection);

		Composite treeComp = toolkit.createComposite(treeSection);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(treeComp);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(treeComp);

		treeViewer = new TreeViewer(treeComp);
		GridDataFactory.fillDefaults().grab(true, true)
				.hint(SWT.DEFAULT, 100).applyTo(treeViewer.getControl());
		treeViewer.setContentProvider(new GalleryGroupTreeContentProvider());
		treeViewer.setLabelProvider(new GalleryGroupTreeLabelProviderWithFileCheck());
		// Single-clicking updates the preview and the Edit button; double-clicking a group opens
		// the rename dialog.
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				handleTreeSelectionChange();
			}
		});
		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				handleTreeDoubleClick();
			}
		});

		// A Section only shows the control set as its client, so the tree composite must be
		// registered here.
		treeSection.setClient(treeComp);

		Composite previewExifComp = toolkit.createComposite(body);
		GridLayoutFactory.fillDefaults().applyTo(previewExifComp);
		GridDataFactory.swtDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(previewExifComp);
		
		Section previewSection = toolkit.createSection(previewExifComp,
				Section.TITLE_BAR);
		previewSection.setText("Image Preview");
		GridDataFactory.fillDefaults().grab(true, true).applyTo(previewSection);

		imagePreviewCanvas = new ImageCanvas(previewSection, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).hint(300, 200)
				.applyTo(imagePreviewCanvas);
		previewSection.setClient(imagePreviewCanvas);

		// Blank spacer label between the preview section and the EXIF section in the right-hand
		// column.
		toolkit.createLabel(previewExifComp, "");
		Section exifSection = toolkit.createSection(previewExifComp,
				Section.TITLE_BAR);
		exifSection.setText("EXIF Data");
		GridDataFactory.fillDefaults().grab(true, true).applyTo(exifSection);

		Table tableExif = new Table(exifSection, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 200)
				.applyTo(tableExif);
		tableExif.setHeaderVisible(true);
		TableColumn nameColumn = new TableColumn(tableExif, SWT.NULL);
		nameColumn.setWidth(120);
		nameColumn.setText("Name");

		TableColumn valueColumn = new TableColumn(tableExif, SWT.NULL);
		valueColumn.setWidth(120);
		valueColumn.setText("Value");
		
		exifTableViewer = new TableViewer(tableExif);
		EXIFTableProvider provider = new EXIFTableProvider();
		exifTableViewer.setContentProvider(provider);
		exifTableViewer.setLabelProvider(provider);
		

		exifSection.setClient(tableExif);
		
		Composite treeButtonComp = toolkit.createComposite(body);
		// Two cells: the Import button on the left and the five-button navigation bar, pushed to
		// the right.
		GridLayoutFactory.swtDefaults().margins(0,0).spacing(-1,0).numColumns(2).applyTo(treeButtonComp);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(treeButtonComp);
		
		// Pop-up menu shown by the Import button; its only entry builds categories from
		// subfolders.
		menuImport = new Menu(treeButtonComp);
		MenuItem miImportAutoDir = new MenuItem(menuImport, SWT.PUSH);
		miImportAutoDir.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-autogroup.gif").createImage());
		miImportAutoDir.setText("Auto-Categorize from Folders");
		miImportAutoDir.addListener(SWT.Selection, btnAutoCategoryListener);
		

		btnImportGrps = toolkit.createButton(treeButtonComp, "Import", SWT.FLAT);
		btnImportGrps.setText("Import");
		btnImportGrps.setToolTipText("If you organized your images into folders, automatically generates categories");
		btnImportGrps.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-import.png").createImage());
		btnImportGrps.addSelectionListener(btnImportGrpsSelectListener);
		
		GridDataFactory.swtDefaults().applyTo(btnImportGrps);
		
		Composite navComp = toolkit.createComposite(treeButtonComp);
		GridLayoutFactory.fillDefaults().numColumns(5).applyTo(navComp);
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(true, false)
			.applyTo(navComp);
		
		addMenu = new Menu(navComp);
		// Rebuilds the items on every show, because the choices depend on the current groups and
		// gallery type.
		addMenu.addMenuListener(new MenuAdapter() {
			@Override
			public void menuShown(MenuEvent e) {
				createMenu();
			}
		});

		btnAdd = toolkit.createButton(navComp, null, SWT.PUSH);
		btnAdd.setToolTipText("Add");
		btnAdd.setMenu(addMenu);
		btnAdd.setImage(CommonClientUI.getDefault().getImage("icons/button/button_add.png"));
		btnAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A plain click opens the same drop-down menu that the button carries as its
				// context menu.
				addMenu.setVisible(true);
			}	
		});
		btnAdd.setToolTipText("Select images from the local file system to include with this gallery");

		btnRemove = toolkit.createButton(navComp, null, SWT.PUSH);
		btnRemove.setToolTipText("Remove");
		btnRemove.setImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png"));
		btnRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				remove();
			}
		});

		btnEdit = toolkit.createButton(navComp, null, SWT.PUSH);
		btnEdit.setToolTipText("Edit");
		btnEdit.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-gallery-category-edit.png").createImage());
		btnEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editCategory();
			}
		});

		btnMoveUp = toolkit.createButton(navComp, null, SWT.PUSH);
		btnMoveUp.setToolTipText("Move Up");
		btnMoveUp.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-up.gif").createImage());
		btnMoveUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveUp();
			}	
		});
		

		btnMoveDown = toolkit.createButton(navComp, null, SWT.PUSH);
		btnMoveDown.setToolTipText("Move Down");
		btnMoveDown.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-down.gif").createImage());
		btnMoveDown.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveDown();
			}	
		});
		
		// Blank cell in the second column, next to the button bar, which keeps the grid aligned.
		toolkit.createLabel(body, null);

		lblImageCount = toolkit.createLabel(body, "Images: 0");
		GridDataFactory.fillDefaults().applyTo(lblImageCount);
		

		// Blank cell that completes the count label's row.
		toolkit.createLabel(body, null);

		return main;
	}

	/**
	 * The Edit button is on only when exactly one group is selected; a single image node shows its
	 * preview, and anything else clears the preview and the EXIF table.
	 */
	protected void handleTreeSelectionChange() {
		StructuredSelection structuredSelection = (StructuredSelection) treeViewer.getSelection();
		if(structuredSelection.size() == 1){
			Object selection = structuredSelection.getFirstElement();
			if(selection != null){
				if(selection instanceof GalleryGroup){
					btnEdit.setEnabled(true);
					handleImageSelectionChange(null);
				}
				else{
					btnEdit.setEnabled(false);
					// Any selected element that is not a group is taken to be an image node,
					// because the content provider supplies only these two kinds.
					GalleryGroupTreeContentProvider.CategoryImageNode node = (GalleryGroupTreeContentProvider.CategoryImageNode) selection;
					handleImageSelectionChange(node.getFile());
				}
			}
		}
		else{
			btnEdit.setEnabled(false);
			handleImageSelectionChange(null);
		}
	}
	
	/**
	 * Only a single selected group reacts; double-clicking an image or a multiple selection does
	 * nothing.
	 */
	protected void handleTreeDoubleClick() {
		StructuredSelection structuredSelection = (StructuredSelection) treeViewer.getSelection();
		if(structuredSelection.size() == 1){
			Object selection = structuredSelection.getFirstElement();
			if(selection != null){
				if(selection instanceof GalleryGroup){
					editCategory();
				}
			}
		}
		
	}

	/**
	 * Disposing the old items first keeps the menu from growing with duplicates each time it is
	 * shown.
	 */
	protected void createMenu() {
		MenuItem[] menuItems = addMenu.getItems();
		for (int i = 0; i < menuItems.length; i++) {
			menuItems[i].dispose();
		}
		
		addNewCat = new MenuItem(addMenu, SWT.PUSH);
		// Only a non-null gallery of SUBJECT type uses the "Group" wording; every other case says
		// "Category".
		addNewCat.setText((gallery != null) && (gallery.getGalleryType() == GalleryType.SUBJECT) ? "Add Group" : "Add Category");
		addNewCat.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-gallery-category-add.png").createImage());
		addNewCat.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addNewCategory();
			}
		});	
		// Holds the gallery's own list, not a copy, so the click handlers below see the groups as
		// they are when the item is chosen.
		final List<GalleryGroup> groups = gallery.getGroups();
		// Flat case: a gallery that is not SUBJECT and has no groups, or has only the hidden
		// default group. For example, an empty gallery gets plain "Add Image(s)" items, and the
		// click creates "iq_default_category" and adds the images to it.
		if(groups.size() <= 1 && gallery.getGalleryType() != GalleryType.SUBJECT && 
				(groups.isEmpty() || groups.get(0).getName().equals("iq_default_category"))){
			MenuItem addImages = new MenuItem(addMenu, SWT.PUSH);
			addImages.setText("Add Image(s)");
			addImages.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-product-add.png").createImage());
			addImages.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (groups.isEmpty()) {
						// The default group is created only when images are actually being added,
						// so opening the menu alone leaves the gallery unchanged.
						groups.add(new GalleryGroup("iq_default_category"));
					}
					addImagesToGroup(groups.get(0), false);
				}
			});	
			MenuItem addImagesFromFolder = new MenuItem(addMenu, SWT.PUSH);
			addImagesFromFolder.setText("Add Image(s) From Folder");
			addImagesFromFolder.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-folder-add.png").createImage());
			addImagesFromFolder.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (groups.isEmpty()) {
						groups.add(new GalleryGroup("iq_default_category"));
					}
					addImagesToGroup(groups.get(0), true);
				}
			});	
			
			return;
		}
		
		// A SUBJECT gallery with no groups offers only "Add Group", since there is no group to
		// receive images.
		if(groups.size() < 1 && gallery.getGalleryType() == GalleryType.SUBJECT){
			return;
		}
		
		// Cascade case: each group gets one entry under "Add Image(s) to" and one under "Add
		// Image(s) from Folder to". For example, groups [Uncategorized, Kids] give two entries in
		// each submenu.
		MenuItem addImages = new MenuItem(addMenu, SWT.CASCADE);
		addImages.setText("Add Image(s) to");
		addImages.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-product-add.png").createImage());
		Menu addImagesMenu = new Menu(addImages);
		addImages.setMenu(addImagesMenu);
		
		MenuItem addImagesFromFolder = new MenuItem(addMenu, SWT.CASCADE);
		addImagesFromFolder.setText("Add Image(s) from Folder to");
		addImagesFromFolder.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-folder-add.png").createImage());
		Menu addImagesFromFolderMenu = new Menu(addImagesFromFolder);
		addImagesFromFolder.setMenu(addImagesFromFolderMenu);

		for (final GalleryGroup group : groups) {
			MenuItem catImage = new MenuItem(addImagesMenu, SWT.PUSH);
			catImage.setText(group.getName());
			catImage.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					addImagesToGroup(group, false);
				}
			});	

			MenuItem catImageFolder = new MenuItem(addImagesFromFolderMenu, SWT.PUSH);
			catImageFolder.setText(group.getName());
			catImageFolder.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					addImagesToGroup(group, true);
				}
			});	

		}
	}
	
	@Override
	public void setFocus() {
		// Titles follow the gallery type, which can change after setInput; this assumes setInput
		// has already supplied a gallery.
		form.setText(getPageName());
		treeSection.setText((gallery.getGalleryType() == GalleryType.SUBJECT) ? "Groups and Images" : "Categories and Images");
		treeViewer.refresh();
	}

	@Override
	public void setInput(StandardGallery gallery) {
		this.gallery = gallery;
		this.treeViewer.setInput(gallery);
		// Selecting the first group fires the tree selection listener, so the Edit button and the
		// preview state are set up for the new input.
		if(gallery.getGroups().size() > 0){
			this.treeViewer.setSelection(new StructuredSelection(gallery.getGroups().get(0)));
		}
		updateImageCount();
	}

	/**
	 * Sums the group counts, for example 3 + 0 + 5 = 8, and gives 0 before any gallery is set.
	 */
	private int getImageCount(){
		if(gallery == null){
			return 0;
		}
		
		int count = 0;
		for (GalleryGroup group : gallery.getGroups()) {
			count += group.getImageCount();
		}
		return count;
	}
	
	private void updateImageCount(){
		// The "#" pattern prints the count without grouping separators, so 1234 shows as "Images:
		// 1234".
		lblImageCount.setText(MessageFormat.format("Images: {0, number,#}",getImageCount()));
	}

	@Override
	public void validate() {

	}

	@Override
	public void enableFields(boolean edit) {
		// Switching drag detection off in read-only mode stops drag gestures from starting in the
		// tree.
		treeViewer.getControl().setDragDetect(edit);
		btnAdd.setEnabled(edit);
		btnRemove.setEnabled(edit);
		btnEdit.setEnabled(edit);
		btnImportGrps.setEnabled(edit);
		btnMoveDown.setEnabled(edit);
		btnMoveUp.setEnabled(edit);
	}

	private SelectionAdapter btnImportGrpsSelectListener = new SelectionAdapter() {	
		@Override
		public void widgetSelected(SelectionEvent e) {
			menuImport.setVisible(true);
		}	
	};
	
	/**
	 * Each direct subfolder of the chosen root becomes one group named after the folder, holding
	 * its image files sorted by path. Loose files in the root and images in deeper folders are not
	 * picked up.
	 */
	private Listener btnAutoCategoryListener = new Listener(){
		@Override
		public void handleEvent(Event event) {
			DirectoryDialog dirDlg = new DirectoryDialog(Display.getCurrent().getActiveShell());
			dirDlg.setText("Select Root Image Directory");
			
			String strDir = dirDlg.open();
			
			if(strDir != null){
				List<GalleryGroup> groups = new ArrayList<GalleryGroup>();
				ImageFileFilter imgFileFilter = new ImageFileFilter();
				File fDir = new File(strDir);
				File[] subDirs = fDir.listFiles();
	
				for(File subDir : subDirs){
					if(subDir.isDirectory()){
						GalleryGroup grp = new GalleryGroup();
						grp.setName(subDir.getName());				
						// The cast chooses the FileFilter overload of listFiles for the image
						// filter.
						File[] grpImages = subDir.listFiles((FileFilter) imgFileFilter);
						// If any folder fails validation, every group built so far is dropped and
						// nothing is added to the gallery.
						if(!validateImages(grpImages)){
							groups.clear();
							break;
						}
						else{
							// File ordering compares abstract path names, so images are stored in
							// path order within each folder.
							Arrays.sort(grpImages);
							for (File f : grpImages) {
								grp.getImages().add(f.getPath());
							}
							groups.add(grp);
						}
					}
				}
				
				// No change is made when no subfolder yielded a group, for example when the root
				// has only loose files.
				if(groups.size() > 0){
					// Runs before the addAll so that the check still sees the lone default group
					// and either removes it if it is empty or renames it to "Uncategorized".
					checkAndSwapDefaultCategory();
					
					gallery.getGroups().addAll(groups);
					// Drops a leading empty "ALL IMAGES" group now that real groups follow it.
					checkAndRemoveEmptyDefaultGroup();
				
					treeViewer.refresh();
					
					updateImageCount();
					editor.fireProperty(CommonEditor.DIRTY_PROP);
					editor.validate();
				}
			}
		}
	};
	

	/**
	 * Returns false when the user must act: a file name already used by some group, or an invalid
	 * name where the user declined renaming. Names over 31 characters only trigger a warning after
	 * the loop, and the method still returns true. An empty array passes with no dialog.
	 */
	private boolean validateImages(File[] images){
		boolean over32Chars = false;
		for (File file : images) {
			StringBuffer message = new StringBuffer();
			// Allowed names use only word characters (letters, digits, underscore), hyphen, dot,
			// space and parentheses; the empty name also matches because of the zero-or-more
			// quantifier.
			if(Pattern.matches("^[\\w\\-\\. \\(\\)]{0,}$", file.getName())){
				for (GalleryGroup oldGroup : gallery.getGroups()) {
					// The duplicate check compares bare file names across all existing groups, so
					// the same name from another folder is also rejected.
					if(oldGroup.containsImageWithSameName(file.getName())){
						message.append("At least one file you're attempting to add already exists in this gallery.\n");
						message.append(MessageFormat.format("Please remove the file {0} from your selection and try again.", file.getName()));
						MessageDialog.open(MessageDialog.ERROR, Display.getCurrent().getActiveShell(), "Invalid Filename", message.toString(), SWT.SHEET);
						return false;
					}
				}
			}
			else{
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
				
				// The QUESTION dialog returns true for Yes, which leads to the automatic renaming
				// branch.
				boolean result = MessageDialog.open(MessageDialog.QUESTION, Display.getCurrent().getActiveShell(), "Invalid File Name", 
						message.toString(), SWT.SHEET);
				
				if(!result){ // If "No" was selected.
					return false;
				}
				else{
					// Renames the files on disk for the whole array, not just the current file,
					// and reports how many were renamed.
					int updatedCount = DataUtils.autoFixFiles(images);
					MessageDialog.open(MessageDialog.INFORMATION, Display.getCurrent().getActiveShell(), 
							"Files Renamed Sucessfully", updatedCount + " image files have been sucessfully renamed.", SWT.SHEET);
				}
			}
			
			// Checked for every file in the loop, including one that was just auto-renamed, so a
			// single warning covers all names of 32 or more characters.
			if(file.getName().length() > 31){
				over32Chars = true;
			}
		}
		
		if(over32Chars){
			StringBuffer message = new StringBuffer();
			message.append("The folder/files that you selected contains at least one image\n");
			message.append("with a filename greater than 31 characters in length.\n\n");
			message.append("Because this may cause problems with processing prints at your lab,\n");
			message.append("it is recommended that you re-label your filenames to be 31 characters\nor less in length.");
			MessageDialog.open(MessageDialog.WARNING, Display.getCurrent().getActiveShell(),"Invalid Filename", message.toString(), SWT.SHEET);
		}
		return true;
	}

	private void handleImageSelectionChange(final String selectedImage){
		// A null or empty path clears both the EXIF table and the canvas.
		if(selectedImage == null || "".equals(selectedImage)){
			exifTableViewer.setInput(null);
			imagePreviewCanvas.setImage(null);
			return;
		}
		
		// A cache hit shows the stored descriptor and EXIF map at once, with no job.
		if(this.imageCache.contains(selectedImage)){
			exifTableViewer.setInput(this.imageCache.getImageExifMap(selectedImage));
			imagePreviewCanvas.setImageDescriptor(this.imageCache.getImageDescriptor(selectedImage));
		}
		else{
			// Cancels jobs in the canvas's family, so that a slow load for an earlier selection
			// does not draw over the newer one.
			Job.getJobManager().cancel(imagePreviewCanvas);
	
			final ImageLoadJob job = new GalleryImageLoadJob(gallery.getID(), selectedImage, 600, true, true, imagePreviewCanvas);
			// Every preview job uses the same static rule instance.
			job.setRule(SingleJobSchedulingRule.STATIC_INSTANCE);
			job.addJobChangeListener(new JobChangeAdapter() {
	
				@SuppressWarnings("unchecked")
				@Override
				public void done(IJobChangeEvent event) {
					// Only a result identical to the shared OK status instance is cached and
					// shown; a cancelled or failed job leaves the view unchanged.
					if(event.getResult() == Status.OK_STATUS){
						imageCache.addImageToCache(selectedImage, job.getImageDescriptor(), job.getImageExifMap());
						// done() runs on the job's thread, so the widget updates are passed to the
						// UI thread, and the caller waits until they finish.
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								exifTableViewer.setInput(job.getImageExifMap());
								imagePreviewCanvas.setImageDescriptor(job.getImageDescriptor());
							}
						});
					}
				}
			});
			job.schedule();
		}
	}

	private void checkAndRemoveEmptyDefaultGroup(){
		// Acts only when other groups exist, and only on a first group named "ALL IMAGES" in any
		// letter case that has no images.
		if(gallery.getGroups().size() > 1){
			GalleryGroup group = gallery.getGroups().get(0);
			if(group.getName().equalsIgnoreCase("ALL IMAGES")){
				if(group.getImages().size() == 0){
					gallery.getGroups().remove(group);
				}
			}
		}
	}
	
	protected void addNewCategory() {
		CategoryDialog dialog = new CategoryDialog(Display.getCurrent().getActiveShell(),false,null,(gallery.getGalleryType() == GalleryType.SUBJECT));
		int open = dialog.open();
		if(open == Window.OK){
			String categoryName = dialog.getCategory();
			// Runs before the new group is added, because the swap only applies while the default
			// group is the single group.
			checkAndSwapDefaultCategory();
			
			gallery.getGroups().add(new GalleryGroup(categoryName));
			
			treeViewer.refresh();
			
			editor.fireProperty(CommonEditor.DIRTY_PROP);
			editor.validate();
		}
	}

	protected void editCategory() {
		Object selection = ((StructuredSelection) treeViewer.getSelection()).getFirstElement();
		
		if(selection instanceof GalleryGroup){
			GalleryGroup category = (GalleryGroup) selection;
			
			CategoryDialog dialog = new CategoryDialog(Display.getCurrent().getActiveShell(),true,category.getName(),(gallery.getGalleryType() == GalleryType.SUBJECT));
			int open = dialog.open();
			if(open == Window.OK){
				String categoryName = dialog.getCategory();
				// Renames the group in place, so its identity, its images and its tree node stay
				// the same.
				category.setName(categoryName);
				
				treeViewer.refresh();
				
				editor.fireProperty(CommonEditor.DIRTY_PROP);
				editor.validate();
			}
		}
	}
	
	protected void addImagesToGroup(GalleryGroup group, boolean fromFolder) {
		File[] imageFiles = null;
		
		if(!fromFolder){
			// With SWT.MULTI, getFileNames returns bare names relative to getFilterPath, which is
			// why each File is rebuilt from both. If the dialog is cancelled the name array is
			// empty and nothing is added.
			FileDialog fd = new FileDialog(Display.getCurrent().getActiveShell(), SWT.OPEN | SWT.MULTI);
			fd.setText("Select Images");
			fd.setFilterExtensions(ImageFileFilter.filterExt);
			fd.setFilterNames(ImageFileFilter.filterNames);
			fd.open();
			
			imageFiles = new File[fd.getFileNames().length];
			for (int i = 0; i< imageFiles.length; i++){
				imageFiles[i] = new File(fd.getFilterPath(), fd.getFileNames()[i]);
			}
		}
		else{
			DirectoryDialog dirDlg = new DirectoryDialog(Display.getCurrent().getActiveShell());
			dirDlg.setText("Select Image Directory");
			
			String strDir = dirDlg.open();
			
			if(strDir != null){
				ImageFileFilter imgFileFilter = new ImageFileFilter();
				File fDir = new File(strDir);
				// Only image files directly inside the chosen folder are listed; a cancelled
				// dialog leaves imageFiles null.
				imageFiles = fDir.listFiles((FileFilter) imgFileFilter);
			}
		}

		if(imageFiles != null && imageFiles.length > 0){
			if(validateImages(imageFiles)){
				Arrays.sort(imageFiles);
				
				// Paths are added in sorted order, and only files still present on disk are added.
				for (File f : imageFiles) {
					if(f.exists()){
						group.getImages().add(f.getPath());
					}
				}
				
				treeViewer.refresh();
				// Expands the target group so the new images are visible before the first path is
				// selected.
				treeViewer.expandToLevel(group, TreeViewer.ALL_LEVELS);
				treeViewer.setSelection(new StructuredSelection(imageFiles[0].getPath()));
				
				editor.fireProperty(CommonEditor.DIRTY_PROP);
				editor.validate();
				
				updateImageCount();
			}
		}
	}
	
	protected void checkAndSwapDefaultCategory() {
		// Applies only while the hidden default group is the single group: an empty one is
		// removed, and one that holds images is renamed to "Uncategorized" so it stays as a
		// visible category.
		if(gallery.getGroups().size() == 1 && "iq_default_category".equals(gallery.getGroups().get(0).getName())){
			if(gallery.getGroups().get(0).getImageCount() == 0){
				gallery.getGroups().clear();
			}
			else{
				gallery.getGroups().get(0).setName("Uncategorized");
			}
		}
	}

	/**
	 * Images are removed before groups, both from the same selection; then
	 * handleTreeSelectionChange resets the preview and the Edit button for whatever is still
	 * selected.
	 */
	protected void remove() {
		removeImage();
		
		removeGroup();
		
		treeViewer.refresh();
		handleTreeSelectionChange();
		updateImageCount();

		editor.fireProperty(CommonEditor.DIRTY_PROP);
		editor.validate();
	}

	private void removeGroup() {
		// Removes each selected group object from the gallery's list; image nodes in the selection
		// are skipped here.
		for (Iterator<?> i = ((StructuredSelection) treeViewer.getSelection()).iterator(); i.hasNext();) {
			Object next = i.next();
			if(next instanceof GalleryGroup){
				gallery.getGroups().remove(next);
			}
		}
		
		// A gallery that is not SUBJECT and has lost its last group gets a fresh default group,
		// which createMenu recognises to offer the flat add items.
		if(gallery.getGroups().isEmpty() && gallery.getGalleryType() != GalleryType.SUBJECT){
			gallery.getGroups().add(new GalleryGroup("iq_default_category"));
		}

		editor.fireProperty(CommonEditor.DIRTY_PROP);
		editor.validate();
	}

	private void removeImage() {
		for (Iterator<?> i = ((StructuredSelection) treeViewer.getSelection()).iterator(); i.hasNext();) {
			Object next = i.next();
			if(next instanceof GalleryGroupTreeContentProvider.CategoryImageNode){
				GalleryGroupTreeContentProvider.CategoryImageNode node = (GalleryGroupTreeContentProvider.CategoryImageNode) next;
				// Removes the node's path string from its own group's list; List.remove(Object)
				// drops only the first equal entry.
				node.getCategory().getImages().remove(node.getFile());
			}
		}

		editor.fireProperty(CommonEditor.DIRTY_PROP);
		editor.validate();
	}

	/**
	 * Each selected group or image moves one place within its own list; an item already first,
	 * or right below a selected item that stays, stays put. For example, groups [A, B, C] with B
	 * selected become [B, A, C]. Selected items are handled in selection order.
	 */
	protected void moveUp() {
		StructuredSelection selections = (StructuredSelection) treeViewer.getSelection();
		for (Iterator<?> i = selections.iterator(); i.hasNext();) {
			Object next = i.next();
			if(next instanceof GalleryGroup){
				int index = gallery.getGroups().indexOf(next);
				// Checks the group object itself against the selection, so a selected neighbour
				// above blocks the move.
				if(index > 0 && !selections.toList().contains(gallery.getGroups().get(index-1))){
					// Removing and then inserting one place earlier swaps the group with the one
					// above it.
					gallery.getGroups().remove(index);
					gallery.getGroups().add(index-1, (GalleryGroup) next);
				}
			}
			else if(next instanceof GalleryGroupTreeContentProvider.CategoryImageNode){
				GalleryGroupTreeContentProvider.CategoryImageNode node = (GalleryGroupTreeContentProvider.CategoryImageNode) next;
				int index = node.getCategory().getImages().indexOf(node.getFile());
				// Image neighbours are checked through isSelected, because the selection holds
				// tree nodes, not the path strings stored in the group.
				if(index > 0 && !isSelected(selections.toList(), node, index-1)){
					node.getCategory().getImages().remove(index);
					node.getCategory().getImages().add(index-1, node.getFile());
				}
			}
		}
		
		editor.fireProperty(CommonEditor.DIRTY_PROP);
		
		treeViewer.refresh();
	}

	/**
	 * Whether the selection holds the image at the given index of the node's group.
	 */
	private boolean isSelected(List<?> selection, GalleryGroupTreeContentProvider.CategoryImageNode node, int index) {
		for (Object o : selection) {
			if (o instanceof GalleryGroupTreeContentProvider.CategoryImageNode) {
				GalleryGroupTreeContentProvider.CategoryImageNode other = (GalleryGroupTreeContentProvider.CategoryImageNode) o;
				// The group is matched by identity and the path by equals; callers pass an index
				// already bounds-checked against that group's list.
				if (other.getCategory() == node.getCategory() && other.getFile().equals(node.getCategory().getImages().get(index))) {
					return true;
				}
			}
		}
		return false;
	}

	protected void moveDown() {
		StructuredSelection selections = (StructuredSelection) treeViewer.getSelection();
		List<?> selectedItems = selections.toList();
		// Walks the selection backwards so that adjacent selected items keep their order. For
		// example, with [A, B, C, D] and B and C selected, C moves first to give [A, B, D, C],
		// then B passes D to give [A, D, B, C].
		for (int k = selectedItems.size() - 1; k >= 0; k--) {
			Object next = selectedItems.get(k);
			if(next instanceof GalleryGroup){
				int index = gallery.getGroups().indexOf(next);
				// An item already last, or right above a selected item that stays, stays put;
				// groups [A, B, C] with B selected become [A, C, B].
				if(index < (gallery.getGroups().size() - 1) && !selectedItems.contains(gallery.getGroups().get(index+1))){
					// Removing and then inserting one place later swaps the group with the one
					// below it.
					gallery.getGroups().remove(index);
					gallery.getGroups().add(index+1, (GalleryGroup) next);
				}
			}
			else if(next instanceof GalleryGroupTreeContentProvider.CategoryImageNode){
				GalleryGroupTreeContentProvider.CategoryImageNode node = (GalleryGroupTreeContentProvider.CategoryImageNode) next;
				int index = node.getCategory().getImages().indexOf(node.getFile());
				// The bound check stops the last image in a group from moving, and isSelected
				// stops an image passing a selected neighbour below it.
				if(index < (node.getCategory().getImages().size() - 1) && !isSelected(selectedItems, node, index+1)){
					node.getCategory().getImages().remove(index);
					node.getCategory().getImages().add(index+1, node.getFile());
				}
			}
		}
		
		editor.fireProperty(CommonEditor.DIRTY_PROP);
		
		treeViewer.refresh();
		
	}
	
	/**
	 * Does nothing
	 */
	@Override
	public void loadDefaults() {}
	
	/**
	 * Does nothing
	 */
	@Override
	public void saveDefaults() {}

}
