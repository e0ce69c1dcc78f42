/*
 * Builds a wizard page where the user assembles an album's ordered list of image pages. The user
 * adds files or a whole folder, removes pages, moves them up or down, ticks pages as split,
 * chooses whether the first image sits on the left or right page, and previews the selected image.
 * Each edit changes priv_album's page list in place and then calls refreshPageList. That method
 * re-applies the checkboxes, refreshes the table, recomputes page completion, updates the count
 * label and schedules a preview redraw. The page starts incomplete and becomes complete only
 * through refreshPageList.
 */
package com.ixdedor.client.publisher.ui.wizards;

import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.common.core.ui.ImageCanvas;
import com.ixdedor.client.publisher.ui.AlbumImageContentProvider;
import com.ixdedor.client.publisher.ui.IQAlbumImageLabelProvider;
import com.ixdedor.client.publisher.utils.DataUtils;
import com.ixdedor.common.core.data.album.Album;
import com.ixdedor.common.core.data.album.AlbumPage;
import com.ixdedor.common.imaging.ImageFileFilter;

import java.io.File;
import java.io.FileFilter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class AlbumImagesWizardPage extends WizardPage implements IQWizardPage
{
	/**
	 * Album edited in place; it is also the viewer input and is given to the label provider.
	 */
	private Album priv_album;
	/**
	 * First element of the current table selection, or null when nothing is selected; it drives
	 * the preview and enables the buttons.
	 */
	private AlbumPage priv_albumPage;
	private ImageCanvas priv_imagePreviewCanvas;
	/**
	 * True only while refreshPageList re-applies checkboxes, so the check listener ignores those
	 * changes.
	 */
	private boolean isLoading;

	private Button priv_btnFirstRight;
	private Button priv_btnFirstLeft;
	private CheckboxTableViewer priv_checkboxViewer;
	private Label priv_imageCountLabel;
	private Menu menuAddImages;
	private MenuItem miAddFiles;
	private MenuItem miAddFromFolder;
	private Button priv_addButton;
	private Button priv_deleteButton;
	private Button priv_upButton;
	private Button priv_downButton;

	private static final String TOOLTIP_FINISH = "When you are ready, press Finish to upload the images and activate the web album online.";
	
	protected AlbumImagesWizardPage(Album album, boolean isUpdate)
	{
		super("Album Images");
		
		priv_album = album;
		
		setTitle(getName());
		setDescription("Select your images and organize them in a viewing order that will storyboard the event.");
		
		if(isUpdate)
			setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(
					"com.ixdedor.client.publisher", 
					"icons/Dialog-icons-album-edit.png"));
		else
			setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(
					"com.ixdedor.client.publisher", 
					"icons/Dialog-icons-album-add.png"));
		
		// Completeness is recomputed only in refreshPageList, so the page stays incomplete until
		// the user edits something.
		setPageComplete(false);
	}

	public void createControl(Composite parent)
	{
		FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		Composite main = toolkit.createComposite(parent);
		main.setLayout(new GridLayout()); 
		// Matches the wizard's area to the form toolkit's background.
		parent.setBackground(main.getBackground());
		main.setToolTipText(TOOLTIP_FINISH);
		
		//First / Last Page Alignment
		Composite compAlignPrev = toolkit.createComposite(main);
		GridLayout gl = new GridLayout(2, false);
		gl.verticalSpacing = 0;
		gl.marginBottom = 0;
		gl.marginTop = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		compAlignPrev.setLayout(gl);
		compAlignPrev.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		compAlignPrev.setToolTipText(TOOLTIP_FINISH);
		
		//Alignment Section
		Section secAlign = toolkit.createSection(compAlignPrev, Section.TITLE_BAR);  
		secAlign.setText("Image Alignment");
		GridData gd = new GridData(GridData.FILL_BOTH);
		secAlign.setLayoutData(gd);
		
		Composite secAlignClient = toolkit.createComposite(secAlign);
		secAlignClient.setLayout(new GridLayout());
		secAlignClient.setToolTipText(TOOLTIP_FINISH);
				
		priv_btnFirstLeft = toolkit.createButton(secAlignClient, "First Image is on LEFT page", SWT.RADIO);
		priv_btnFirstLeft.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-1st-left.png").createImage());
		// A start page of 1 selects the left option; any other value selects the right one on the
		// next line.
		priv_btnFirstLeft.setSelection(priv_album.getStartPage() == 1);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.TOP;
		priv_btnFirstLeft.setLayoutData(gd);
		// Only the left radio has a listener. In SWT, a radio button that loses its selection also
		// gets a selection event, so choosing either option reaches it.
		priv_btnFirstLeft.addSelectionListener(priv_alignImageListener);
		
		priv_btnFirstRight = toolkit.createButton(secAlignClient, "First Image is on RIGHT page", SWT.RADIO);
		priv_btnFirstRight.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-1st-right.png").createImage());
		priv_btnFirstRight.setSelection(!priv_btnFirstLeft.getSelection());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.TOP;
		priv_btnFirstRight.setLayoutData(gd);
		
		secAlign.setClient(secAlignClient);
		
		//Preview Section
		Section secPreview = toolkit.createSection(compAlignPrev, Section.TITLE_BAR);  
		secPreview.setText("Preview");
		
		Composite secPreviewClient = toolkit.createComposite(secPreview);
		secPreviewClient.setLayout(new GridLayout());
		secPreviewClient.setToolTipText(TOOLTIP_FINISH);
		
		priv_imagePreviewCanvas = new ImageCanvas(secPreviewClient, SWT.BORDER, 120, false);
		gd = new GridData();
		// Fixed 100 by 100 size hint for the preview canvas.
		gd.widthHint = 100;
		gd.heightHint = 100;
		priv_imagePreviewCanvas.setLayoutData(gd);
		
		secPreview.setClient(secPreviewClient);
		
		//Image Table Area
		Table priv_imageTable = new Table(main, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK );
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		priv_imageTable.setLayoutData(gd);
		
		priv_checkboxViewer = new CheckboxTableViewer(priv_imageTable);
		priv_checkboxViewer.setContentProvider(new AlbumImageContentProvider());
		priv_checkboxViewer.setLabelProvider(new IQAlbumImageLabelProvider(priv_imageTable, priv_album));
		// Ticking a row marks that page as split.
		priv_checkboxViewer.addCheckStateListener(priv_CheckStateListener); 
		// Selecting a row updates the preview and the button states.
		priv_checkboxViewer.addSelectionChangedListener(priv_previewListener);
		
		//Image Count / Button Area
		priv_imageCountLabel = toolkit.createLabel(main, "Image(s): 0");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalSpan = 1;
		priv_imageCountLabel.setLayoutData(gd);
		
		Composite buttonComposite = toolkit.createComposite(main);
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		buttonComposite.setLayout(rowLayout);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = SWT.END;
		buttonComposite.setLayoutData(gd);
		buttonComposite.setToolTipText(TOOLTIP_FINISH);
		
		menuAddImages = new Menu(buttonComposite);
		miAddFiles = new MenuItem(menuAddImages, SWT.PUSH);
		miAddFiles.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-product-add.png").createImage());
		miAddFiles.setText("Add Image(s)");
		miAddFiles.addSelectionListener(imageNavSelectListener);
		miAddFromFolder = new MenuItem(menuAddImages, SWT.PUSH);
		miAddFromFolder.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-folder-add.png").createImage());
		miAddFromFolder.setText("Add Image(s) From Folder");
		miAddFromFolder.addSelectionListener(imageNavSelectListener);
		
		priv_addButton = toolkit.createButton(buttonComposite, null, SWT.PUSH);
		priv_addButton.setToolTipText("Add Image");
		priv_addButton.setImage(CommonClientUI.getDefault().getImage("icons/button/button_add.png"));
		// 30 pixels wide; -1 keeps the default height.
		RowData rowData = new RowData( 30, -1);
		priv_addButton.setLayoutData(rowData);
		priv_addButton.addSelectionListener(btnAddImagesSelectionListener);
		
		priv_deleteButton = toolkit.createButton(buttonComposite, null, SWT.PUSH);
		priv_deleteButton.setToolTipText("Remove Image(s)");
		priv_deleteButton.setImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png"));
		// Delete, up and down stay disabled until updateControls sees a selected page.
		priv_deleteButton.setEnabled(false);
		rowData = new RowData( 30, -1);
		priv_deleteButton.setLayoutData(rowData);
		priv_deleteButton.addSelectionListener(imageNavSelectListener);
			
		priv_upButton = toolkit.createButton(buttonComposite, null, SWT.PUSH);
		priv_upButton.setToolTipText("Move Image(s) Up");
		priv_upButton.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-up.gif").createImage());
		priv_upButton.setEnabled(false);
		rowData = new RowData( 30, -1);
		priv_upButton.setLayoutData(rowData);
		priv_upButton.addSelectionListener(imageNavSelectListener);
			
		priv_downButton = toolkit.createButton(buttonComposite, null, SWT.PUSH);
		priv_downButton.setToolTipText("Move Image(s) Down");
		priv_downButton.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-down.gif").createImage());
		priv_downButton.setEnabled(false);
		rowData = new RowData( 30, -1);
		priv_downButton.setLayoutData(rowData);
		priv_downButton.addSelectionListener(imageNavSelectListener);
		
		setControl(main);

		// The input is set last, after every control and listener exists.
		priv_checkboxViewer.setInput(priv_album);
	}
	
	@Override
	public boolean isDirty() {
		// Always reports unsaved changes.
		return true;
	}

	@Override
	public void refresh() {
		priv_checkboxViewer.getTable().setFocus();
	}
	
	// ==========================================================
	//				Listeners
	// ==========================================================
	private SelectionAdapter priv_alignImageListener = new SelectionAdapter()
	{
		@Override
		public void widgetSelected(SelectionEvent e)
		{
			// Left maps to start page 1 and right to 2.
			priv_album.setStartPage((priv_btnFirstLeft.getSelection()) ? 1 : 2);
			// Skipped on an empty album because refreshPageList calls albumHasImages, which would
			// open a "missing images" error dialog.
			if (priv_album.getImageCount() > 0)//Done to make sure wizard page complete is set
				refreshPageList();
		}
	};
	
	private ICheckStateListener priv_CheckStateListener = new ICheckStateListener()
	{
		public void checkStateChanged(CheckStateChangedEvent event) 
		{
			// Ignores check events that arrive while refreshPageList is re-applying checkboxes.
			if(isLoading)
				return;
			
			AlbumPage page = (AlbumPage)event.getElement();
			// The checkbox mirrors the page's split flag; the refresh then re-checks the order,
			// since splits are allowed only on odd-numbered pages.
			page.setSplit(event.getChecked());
			
			refreshPageList();
		}
	};
	
	private ISelectionChangedListener priv_previewListener = new ISelectionChangedListener()
	{
		@Override
		public void selectionChanged(SelectionChangedEvent event)
		{
			IStructuredSelection selection = (StructuredSelection)event.getSelection();
			// getFirstElement returns null for an empty selection, which disables the buttons.
			priv_albumPage = (AlbumPage)selection.getFirstElement();
			updateControls();
		}
	};
	
	private SelectionAdapter btnAddImagesSelectionListener = new SelectionAdapter()
	{
		@Override
		public void widgetSelected(SelectionEvent e) {
			// The add button does not add anything itself; it only pops up the two-item add menu.
			menuAddImages.setVisible(true);
		}
	};

	private SelectionAdapter imageNavSelectListener = new SelectionAdapter() 
	{
		@Override
		public void widgetSelected(SelectionEvent event)
		{

			if(event.widget == miAddFiles|| 
					event.widget == miAddFromFolder )
			{
				// Stays null if the folder dialog is cancelled.
				File[] imageFiles = null;
				if(event.widget == miAddFiles)
				{
					FileDialog fd = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
					fd .setText("Select Images");
					fd .setFilterExtensions(ImageFileFilter.filterExt);
					fd .setFilterNames(ImageFileFilter.filterNames);
					fd .open();
					
					// A cancelled file dialog gives no file names, so the array is empty and
					// nothing is added.
					imageFiles = new File[fd .getFileNames().length];
					for(int i = 0; i < imageFiles.length; i++)
					{
						// Each selected name is joined to the directory the dialog reports.
						imageFiles[i] = new File(fd .getFilterPath(), fd .getFileNames()[i]);
					}
				}
				else
				{
					DirectoryDialog dirDlg = new DirectoryDialog(getShell());
					dirDlg.setText("Select Image Directory");
			        
			        // Call open() on the Directory Dialog 
			        String strDir = dirDlg.open();
			        if (strDir != null)
			        {
			            // Get list of image files
			        	imageFiles = new File(strDir).listFiles((FileFilter)new ImageFileFilter());
			        }
				}
				
				//Only add files when all of them pass validation
				if(imageFiles != null && validateImages(imageFiles))
				{
					// Sorts by File's natural path order, so pages are appended in name order,
					// e.g. a.jpg before b.jpg.
					Arrays.sort(imageFiles);
					
					for(File f : imageFiles)
					{
						AlbumPage page = new AlbumPage(f.getPath());
						// New pages always go at the end of the list.
						priv_album.getAlbumPages().add(page);
					}
				}
			}
			else//Order Change, Delete
			{
				IStructuredSelection selection = (IStructuredSelection)priv_checkboxViewer.getSelection();
				if(!selection.isEmpty())
				{
					Object[] selectedPages = selection.toArray();
					ArrayList<AlbumPage> pages = priv_album.getAlbumPages();

					if(event.widget == priv_deleteButton)
					{
						for(int i = 0; i < selectedPages.length; i++)
						{
							// Each selected page is removed by equality.
							pages.remove(selectedPages[i]);
						}
					}
					else if(event.widget == priv_upButton)
					{
						int index = 0;
						// Each selected page swaps with its predecessor unless it is first or the
						// predecessor is also selected. From [A,B,C] with B and C selected: B
						// gives [B,A,C], then C gives [B,C,A]. A selected block at the top stays
						// put.
						for(int i = 0; i < selectedPages.length; i++)
						{
							index = pages.indexOf(selectedPages[i]);
							if(index > 0 && !Arrays.asList(selectedPages).contains(pages.get(index - 1)))
							{
								pages.remove(index);
								pages.add(index - 1,(AlbumPage)selectedPages[i]);
							}
						}
					}
					else if(event.widget == priv_downButton)
					{
						int index = 0;
						// Mirrors moving up, walking the selection backwards. From [A,B,C] with A
						// and B selected: B gives [A,C,B], then A gives [C,A,B].
						for(int i = selectedPages.length - 1; i >= 0; i--)
						{
							index = pages.indexOf(selectedPages[i]);
							if(index < pages.size() - 1 && !Arrays.asList(selectedPages).contains(pages.get(index + 1)))
							{
								pages.remove(index);
								pages.add(index + 1,(AlbumPage)selectedPages[i]);
							}
						}
					}
				}
			}
			
			// Every path ends here, including a cancelled dialog, so an empty album still triggers
			// the missing-images dialog.
			refreshPageList();
		}
	};
	
	// ==========================================================
	//				Private Methods
	// ==========================================================
	private void refreshPageList()
	{
		// Set before the checkboxes are reset and cleared after completion is computed.
		isLoading = true;
		setTableCheckboxes();
		priv_checkboxViewer.refresh();
		// If the album has no images, the order check is skipped and albumHasImages shows its
		// error dialog.
		setPageComplete(albumHasImages() && albumPagesInValidOrder());
		isLoading = false;
		priv_imageCountLabel.setText("Image(s): " + priv_album.getImageCount());
		// The preview is drawn later on the UI thread and reads priv_albumPage at that time, not
		// when the call is posted.
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run()
			{
				priv_imagePreviewCanvas.setImage(priv_albumPage == null ? null : priv_albumPage.getImage());
			}
		});
	}

	private void updateControls()
	{
		// The three buttons are enabled or disabled together, based only on whether some page is
		// selected.
		if(priv_albumPage != null)
		{
			priv_deleteButton.setEnabled(true);
			priv_upButton.setEnabled(true);
			priv_downButton.setEnabled(true);
		}
		else
		{
			priv_deleteButton.setEnabled(false);
			priv_upButton.setEnabled(false);
			priv_downButton.setEnabled(false);
		}
		
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run()
			{
				priv_imagePreviewCanvas.setImage(priv_albumPage == null ? null : priv_albumPage.getImage());
			}
		});
	}
	
	/**
	 * Validate the file names and checks for matches
	 * @param files - Array of image Files
	 * @return true if valid, otherwise false
	 */
	private boolean validateImages(final File[] files)
	{
		// Files are checked one by one, and the first problem found ends the whole check.
		for(File file : files)
		{
			StringBuffer message = new StringBuffer();
			
			//1) Check for invalid chars
			if(!Pattern.matches("^[\\w\\-\\. \\(\\)]{0,}$", file.getName() ) )
			{
				//1a.) Invalid chars to start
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
				
				boolean result = MessageDialog.open(MessageDialog.QUESTION, getShell(), 
						"Invalid File Name", message.toString(), 
						SWT.SHEET);
				
				// True when the user answers Yes.
				if(result)
				{
					// Renames across the whole array, not just the file that failed the check.
					int updatedCount = DataUtils.autoFixFiles(files);
					
					MessageDialog.open(MessageDialog.INFORMATION, getShell(), 
							"Files Renamed Sucessfully", 
							updatedCount + " image files have been sucessfully renamed.", 
							SWT.SHEET);
					result = true;
					
					// Returns at once, so the remaining files are not checked for length or
					// duplicates in this call.
					return result;
				}
				else
					return result;
			}
			else if(file.getName().length() <= 31)
			{
				//2) Check for duplicate filename in Album
				for(int i = 0; i < priv_album.getImageCount(); i++ )
				{
					// The test looks at the whole album and does not use i, so the first pass
					// decides; with an empty album the body never runs.
					if(priv_album.containsImageWithSameName(file.getName()))
					{
						message.append("At least one file you're attempting to add already exists in this album.\n");
						message.append(MessageFormat.format("Please remove the file {0} from your selection and try again.", file.getName()));
						break;
					}
				}
			}
			else
			{
				//3) Check Filename length 
				message.append("The folder/files that you selected contains at least one image\n");
				message.append("with a filename greater than 31 characters in length.\n\n");
				
				message.append("Because this may cause problems with processing prints at your lab,\n");
				message.append("it is recommended that you re-label your filenames to be 31 characters\n");
				message.append("or less in length.");
			}
			
			// Any message collected for this file shows an error dialog and rejects the whole
			// batch.
			if(message.length() > 0 )
			{
				MessageDialog.open(MessageDialog.ERROR, getShell(), 
					"Invalid File Name", message.toString(), 
					SWT.SHEET);
				return false;
			}
		}
		
		return true;
	}

	private boolean albumPagesInValidOrder() {
		boolean valid = true;
		
		for(AlbumPage page : priv_album.getAlbumPages())
		{
			int index = priv_album.getPageNumber(page);
			// On an even-numbered page a split makes the order invalid. A split page numbered 4
			// returns false, while one numbered 3 passes.
			if(index % 2 == 0)
				valid = !(page.isSplit());
			// Stops at the first invalid page.
			if(!valid)
				break;
		}
	
		return valid;
	}

	private boolean albumHasImages() {
		StringBuffer message = new StringBuffer();
		//1.) Must have images
		if(priv_album.getImageCount() < 1)
		{
			message.append("Album must contain at least 1 image.\n");
			message.append("Please add an image to the album.");
			// Opens the dialog as a side effect, so every refresh of an empty album shows it.
			MessageDialog.open(MessageDialog.ERROR, this.getShell(), 
					"Album Missing Images", message.toString(), 
					SWT.SHEET);
			return false;
		}
		return true;
	}

	private void setTableCheckboxes() {
		for(AlbumPage page : priv_album.getAlbumPages())
		{
			// Copies each page's split flag onto its checkbox so the table matches the model after
			// edits.
			priv_checkboxViewer.setChecked(page, page.isSplit());
		}
	}
}
