/*
 * Builds and drives the settings form of a gallery editor, binding SWT and JFace widgets to the
 * fields of a StandardGallery or SubjectGallery. createPage must run first to build every widget.
 * setInput then copies a gallery's values into those widgets with the isLoading flag raised, so
 * the change listeners do not write anything back. After loading, each listener writes its edited
 * value into the gallery, then asks the GalleryEditor to fire the dirty property and revalidate,
 * and validation ends up in validate here, which adds or clears form error messages. Yearbook
 * options sit in a section shown only for subject galleries, and shared "none" sentinels stand for
 * an unset custom data spec or marketing campaign.
 */
package com.ixdedor.client.publisher.editors;

import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.common.core.ui.IQEnumComboViewer;
import com.ixdedor.client.common.core.ui.ImageCanvas;
import com.ixdedor.client.common.core.ui.ProposalCombo;
import com.ixdedor.client.common.core.ui.editor.CommonEditor;
import com.ixdedor.client.common.core.ui.util.UIUtils;
import com.ixdedor.client.publisher.prefs.IQPrefManager;
import com.ixdedor.client.publisher.ui.CustomDataSpecActiveFilter;
import com.ixdedor.client.publisher.ui.GalleryConfigActiveFilter;
import com.ixdedor.client.publisher.ui.IQCustomLabel;
import com.ixdedor.client.publisher.ui.MarketingCampaignActiveFilter;
import com.ixdedor.client.publisher.ui.PriceSheetActiveFilter;
import com.ixdedor.client.publisher.ui.PriceSheetFilter;
import com.ixdedor.client.publisher.ui.PriceSheetLabelProvider;
import com.ixdedor.client.publisher.ui.PriceSheetListSorter;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.client.publisher.utils.server.CustomDataSpecManager;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.client.publisher.utils.server.GalleryConfigManager;
import com.ixdedor.client.publisher.utils.server.MarketingCampaignManager;
import com.ixdedor.client.publisher.utils.server.PriceSheetManager;
import com.ixdedor.common.core.data.gallery.GalleryConfig;
import com.ixdedor.common.core.data.gallery.support.GalleryType;
import com.ixdedor.common.core.data.gallery.support.ImageSize;
import com.ixdedor.common.core.data.gallery.support.JobType;
import com.ixdedor.common.imaging.ImageFileFilter;
import com.ixdedor.publisher.common.core.CustomDataSpec;
import com.ixdedor.publisher.common.core.StandardGallery;
import com.ixdedor.publisher.common.core.SubjectGallery;
import com.ixdedor.publisher.common.core.data.marketing.MarketingCampaign;
import com.ixdedor.publisher.common.core.data.pricesheet.support.PriceSheetReference;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class GallerySettingPage implements IEditorPage {
	
	/**
	 * Message keys for the form's message manager. validate adds a key against its control when
	 * the rule fails and removes the same key from the same control when it passes, so a fixed key
	 * per rule lets a later pass clear an earlier error.
	 */
	private final static String MISSING_TITLE = "title";
	private final static String MISSING_PRICESHEET = "pricesheet";
	private final static String MISSING_GALLERY_SETTINGS = "gallerySettings";
	private final static String MISSING_JOB_TYPE = "jobType";
	private final static String INVALID_CUSTOM_DATA = "invalidCustomData";
	private final static String INVALID_MARKETING = "invalidMarketing";
	/**
	 * Sentinels placed at index 0 of the custom data and campaign combos so the user can choose
	 * none. The selection listeners and validate compare against them with ==, so only these exact
	 * instances count as "none", never an equal copy.
	 */
	private final static CustomDataSpec NO_SPEC = new CustomDataSpec("-- None --");
	private final static MarketingCampaign NO_CAMPAIGN = new MarketingCampaign("-- None --");
	/**
	 * A choice's index in this list is the count stored in the gallery: "None" is index 0 and "2"
	 * is index 2. setInput relies on this to map a stored count straight back with get, and the
	 * pose-count listener relies on it to store indexOf.
	 */
	String[] yearbookArray = {"None", "1", "2"};
	List<String> yearbookSelectionValues = Arrays.asList(yearbookArray);   
	
	private StandardGallery gallery;
	private Form form;
	private IQEnumComboViewer<JobType> jobTypeViewer;
	private Text title;
	private ProposalCombo pricesheetViewer;
	private ProposalCombo gallerySetting;
	private ProposalCombo customDataFieldsViewer;
	private Text keyword;
	private Text password;
	private Text welcomeMessage;
	private ImageCanvas imagePreviewCanvas;
	
	private GalleryEditor editor;
	/**
	 * Raised only for the duration of setInput. Every listener that writes to the gallery checks
	 * it first, so the programmatic setText and setSelection calls made while loading neither copy
	 * values back nor mark the editor dirty.
	 */
	private boolean isLoading = false;
	private Text reference;
	private Button browseWelcomeImage;
	private Button removeWelcomeImage;
	
	private PriceSheetFilter priceSheetFilter;
	private PriceSheetActiveFilter priceSheetActiveFilter;
	private GalleryConfigActiveFilter galleryConfigActiveFilter; 
	private CustomDataSpecActiveFilter customDataSpecActiveFilter;
	private MarketingCampaignActiveFilter marketingCampaignActiveFilter;
	private Button noExpirationDate;
	private ComboViewer numberOfYearbookSectionsViewer;
	private Button yearbookSelectionDueDateSet;
	private DateTime yearbookSelectionDueDate;
	private Text yearbookSelectionMessage;
	private Section subjectOptions;
	private Button preOrder;
	private Button subject;
	private Button greenScreen;
	private Button hidden;
	private ProposalCombo marketingCampaignViewer;
	private IQEnumComboViewer<ImageSize> imageSizeViewer;
	private IQCustomLabel vandoSettingLabel;
	
	/**
	 * The editor is used to fire property changes, revalidate, toggle its pages and change the
	 * gallery type on this page's behalf.
	 */
	public GallerySettingPage(GalleryEditor galleryEditor)
	{
		this.editor = galleryEditor;
	}
	
	@Override
	public String getPageName() {
		return "Settings";
	}

	@Override
	public Image getPageImage() {
		return null;
	}
	

	@Override
	public Control createPage(FormToolkit toolkit, Composite parent) {
		Composite main = toolkit.createComposite(parent, SWT.NORMAL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().applyTo(main);
		
		FormColors colors = toolkit.getColors();
	    Color top = colors.getColor(IFormColors.H_GRADIENT_END);
	    Color bot = colors.getColor(IFormColors.H_GRADIENT_START);
	    form = toolkit.createForm(main);
	    form.setText("Settings");
	    // The header text background is a vertical blend from the gradient-end color to the
	    // gradient-start color, with a single 100 percent stop so the blend spans the full height.
	    form.setTextBackground(new Color[] {top, bot}, new int[] {100}, true);
	    
	    GridLayoutFactory.swtDefaults().numColumns(1).applyTo(form.getBody());
	    GridDataFactory.fillDefaults().grab(true, true).applyTo(form.getBody());
	    GridDataFactory.fillDefaults().grab(true, true).applyTo(form);
	    
		Composite body = toolkit.createComposite(form.getBody());
			GridLayoutFactory.fillDefaults().applyTo(body);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(body);
		
	    // The parent takes the body's background so the area around the form matches it.
	    parent.setBackground(body.getBackground());
	    
	    toolkit.createLabel(body, "Below are all the settings of a job that can be set. Hover over the specific field to get more context/help on how they are used.",
	    		SWT.NONE | SWT.WRAP);
		// Set title
	    Composite secInfoClient = toolkit.createComposite(body);
		// Four columns give two label and field pairs per row. The order in which labels and
		// fields are created below therefore decides where each one lands.
		GridLayoutFactory.fillDefaults().numColumns(4).equalWidth(false).applyTo(secInfoClient);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(secInfoClient);
			new IQCustomLabel(secInfoClient, "Title", toolkit, true);
			title = toolkit.createText(secInfoClient, null, SWT.BORDER);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(title);
			title.setTextLimit(60);
			// Stores the trimmed title. Besides the dirty property it also fires the title-edit
			// property, and it is the only listener on this page that does so.
			title.addModifyListener(new ModifyListener()
					{
						@Override
						public void modifyText(ModifyEvent e) {
							if (!isLoading) {
								gallery.setTitle(title.getText().trim());
								editor.fireProperty(CommonEditor.TITLE_EDIT_PROP);
								editor.fireProperty(CommonEditor.DIRTY_PROP);
								editor.validate();
							}
						}
						
					});
			
			title.setToolTipText("Give the job a name");
			title.setFocus();
			
			// Gallery properties
			new IQCustomLabel(secInfoClient, "Properties", toolkit, false);
			Composite typeComp = toolkit.createComposite(secInfoClient);
			GridDataFactory.fillDefaults().applyTo(typeComp);
			GridLayoutFactory.fillDefaults().numColumns(4).applyTo(typeComp);
			
			preOrder = toolkit.createButton(typeComp, "Pre-Order", SWT.CHECK);
			GridDataFactory.swtDefaults().applyTo(preOrder);
			preOrder.addSelectionListener(new SelectionAdapter() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (!isLoading)
					{
						gallery.setPreOrder(preOrder.getSelection());
						editor.fireProperty(CommonEditor.DIRTY_PROP);
						editor.validate();
					}
				}
			});
			
			subject = toolkit.createButton(typeComp, "Subject", SWT.CHECK);
			GridDataFactory.swtDefaults().applyTo(subject);
			
			greenScreen = toolkit.createButton(typeComp, "Green Screen", SWT.CHECK);
			GridDataFactory.swtDefaults().applyTo(greenScreen);
			// The current size is read before refresh, because refresh reruns imageSizeFilter,
			// which drops LARGE_FORMAT from the list while green screen is checked. For example,
			// turning green screen on with LARGE_FORMAT chosen swaps the remembered value to
			// STANDARD and reselects it. Turning green screen off keeps the current size, and the
			// refresh brings LARGE_FORMAT back into the list.
			greenScreen.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (!isLoading)
					{
						gallery.setGreenScreen(greenScreen.getSelection());
						ImageSize imageSize = imageSizeViewer.getEnumSelection();
						imageSizeViewer.refresh();
						if (greenScreen.getSelection())
						{
							if (imageSize == ImageSize.LARGE_FORMAT)
							{
								imageSize = ImageSize.STANDARD;
							}
						}
						// With nothing selected before the change, the size stays unselected
						// rather than being forced to a value.
						if (imageSize != null)
							imageSizeViewer.setEnumSelection(imageSize);
						editor.fireProperty(CommonEditor.DIRTY_PROP);
						editor.validate();
					}
				}
			});
			
			hidden = toolkit.createButton(typeComp, "Hidden", SWT.CHECK);
			GridDataFactory.swtDefaults().applyTo(hidden);
			hidden.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (!isLoading)
					{
						gallery.setHidden(hidden.getSelection());
						editor.fireProperty(CommonEditor.DIRTY_PROP);
						editor.validate();
					}
				}
			});
			
			// Switches between standard and subject type. If the checkbox already matches the
			// gallery's type, nothing happens, which also covers the programmatic revert below. A
			// confirmation dialog is shown only when the switch could discard data. If the user
			// declines, the checkbox is reset to the gallery's current type.
			subject.addSelectionListener(new SelectionAdapter() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					GalleryType type = subject.getSelection() ? GalleryType.SUBJECT : GalleryType.STANDARD;
					if (!isLoading && gallery.getGalleryType() != type)
					{
						boolean shouldProceed = true;
						boolean ask = true;
						
						if (gallery.getGalleryType() == GalleryType.SUBJECT) {
							// A subject gallery counts as holding data if it has any subjects or
							// groups; a standard gallery only if it has groups. With neither, ask
							// stays false and the type changes with no prompt.
							ask = !((SubjectGallery) gallery).getSubjects().isEmpty() || !gallery.getGroups().isEmpty();
						} else {
							ask =  !gallery.getGroups().isEmpty();
						}
						
						if (ask)
						{
							if (type == GalleryType.STANDARD && gallery.getGalleryType() == GalleryType.SUBJECT) {
								shouldProceed = MessageDialog.openQuestion(parent.getShell(), "Gallery Type Change", 
										"Choosing to remove subject(s) data will result in loss of subject(s) data if its already been entered. Proceed with removal of subject(s) data?");
							}
							else if (type == GalleryType.SUBJECT && gallery.getGalleryType() == GalleryType.STANDARD) {
								shouldProceed = MessageDialog.openQuestion(parent.getShell(), "Gallery Type Change", 
									"Choosing to include subject(s) data will result in loss of categories and images that have been already added to this gallery. Proceed with removal of categories and images?");
							}
						}
						if (shouldProceed) {
							// Delegates the type change to the editor, then shows or hides the
							// subject options section to match the new type.
							changeGalleryType(type);
							editor.fireProperty(CommonEditor.DIRTY_PROP);
							editor.validate();
						} else {
							subject.setSelection(gallery.getGalleryType() == GalleryType.SUBJECT);
						}
						
					}
				}
			});
		
			// Set Job Type
			new IQCustomLabel(secInfoClient, "Job Type", toolkit, true);
			
			Composite jobandImageType = toolkit.createComposite(secInfoClient);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(jobandImageType);
			GridLayoutFactory.fillDefaults().numColumns(3).applyTo(jobandImageType);
			// Read-only drop-downs allow only the enum's constants and block free text.
			jobTypeViewer = new IQEnumComboViewer<JobType>(jobandImageType, SWT.DROP_DOWN | SWT.READ_ONLY, JobType.class);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(jobTypeViewer.getCombo());
			jobTypeViewer.addSelectionChangedListener(new ISelectionChangedListener()
					{
						@Override
						public void selectionChanged(SelectionChangedEvent event) {
							if (!isLoading)
							{
								gallery.setJobType(jobTypeViewer.getEnumSelection());
								editor.fireProperty(CommonEditor.DIRTY_PROP);
								editor.validate();
							}
						}
						});
			// Image size
			new IQCustomLabel(jobandImageType, "Image Size", toolkit, true);
			imageSizeViewer = new IQEnumComboViewer<ImageSize>(jobandImageType, SWT.DROP_DOWN | SWT.READ_ONLY, ImageSize.class);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(imageSizeViewer.getCombo());
			imageSizeViewer.addSelectionChangedListener(new ISelectionChangedListener()
			{
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					if (!isLoading)
					{
						gallery.setImageSize(imageSizeViewer.getEnumSelection());
						editor.fireProperty(CommonEditor.DIRTY_PROP);
						editor.validate();
					}
				}
			});
			
			// The filter is attached after the listeners. It hides LARGE_FORMAT only while the
			// green screen box is checked, and it is reapplied whenever the viewer refreshes.
			imageSizeViewer.setFilters(new ViewerFilter[] {imageSizeFilter});
			
			//Set Keyword
			new IQCustomLabel(secInfoClient, "Keyword", toolkit, false);
			keyword = toolkit.createText(secInfoClient, null, SWT.BORDER);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(keyword);
			keyword.setTextLimit(25);
			keyword.addModifyListener(new ModifyListener()
					{
						@Override
						public void modifyText(ModifyEvent e) {
							if (!isLoading)
							{
								gallery.setKeyword(keyword.getText().trim());
								editor.fireProperty(CommonEditor.DIRTY_PROP);
								editor.validate();
							}
						}
						
					});
			keyword.setToolTipText("A code that your customers can use to search for the gallery online.");
			
			
			// Set Pricesheet
			new IQCustomLabel(secInfoClient, "Price Sheet", toolkit, true);
			pricesheetViewer = new ProposalCombo(secInfoClient, SWT.DROP_DOWN);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(pricesheetViewer.getCombo());
			pricesheetViewer.getCombo().setToolTipText("Select a price sheet created in the Price Sheets tab.");
			pricesheetViewer.setContentProvider(ArrayContentProvider.getInstance());
			pricesheetViewer.setLabelProvider(new PriceSheetLabelProvider(null));
			// A non-null selection is cast to PriceSheetReference and only its handle is stored. A
			// null selection clears the handle, which validate then reports as a missing price
			// sheet.
			pricesheetViewer.getCombo().addSelectionListener(new SelectionAdapter()
					{
						@Override
						public void widgetSelected(SelectionEvent e) {
							if (!isLoading)
							{
								Object selection = pricesheetViewer.getSelection();
								if (selection != null)
								{
									PriceSheetReference ref = (PriceSheetReference) selection;
									gallery.setPriceSheetHandle(ref.getItemHandle());
								}
								else
								{
									gallery.setPriceSheetHandle(null);
								}
								editor.fireProperty(CommonEditor.DIRTY_PROP);
								editor.validate();
							}
						}
					});
			pricesheetViewer.setSorter(new PriceSheetListSorter());
			
			// Both filters apply together. The first is built from the customer services, and
			// setInput later hands it the gallery's current sheet.
			priceSheetFilter = new PriceSheetFilter(CustomerManager.getInstance().getServices());
			priceSheetActiveFilter = new PriceSheetActiveFilter();
			pricesheetViewer.setFilter(new ViewerFilter[]{priceSheetFilter, priceSheetActiveFilter});
			
			//Set Reference
			new IQCustomLabel(secInfoClient, "Reference", toolkit, false);
			reference = toolkit.createText(secInfoClient, "");
			GridDataFactory.fillDefaults().grab(true, false).applyTo(reference);
			reference.addModifyListener(new ModifyListener()
			{
				@Override
				public void modifyText(ModifyEvent e) {
					if (!isLoading)
					{
						gallery.setReference(reference.getText().trim());
						editor.fireProperty(CommonEditor.DIRTY_PROP);
						editor.validate();
					}
				}
				
			});
			
			vandoSettingLabel = new IQCustomLabel(secInfoClient, "Vando Setting", toolkit, true);
			gallerySetting = new ProposalCombo(secInfoClient, SWT.DROP_DOWN);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(gallerySetting.getCombo());
			gallerySetting.setContentProvider(ArrayContentProvider.getInstance());
			gallerySetting.setLabelProvider(new LabelProvider()
					{
						@Override
						public String getText(Object element) {
							GalleryConfig obj = (GalleryConfig) element;
							return obj.getName();
						}
					});
			
			// Same handle-or-null mapping as the price sheet combo. After the handle changes, the
			// editor is asked to toggle its pages, and only then to fire dirty and validate.
			galleryConfigActiveFilter = new GalleryConfigActiveFilter();
			gallerySetting.setFilter(new ViewerFilter[] {galleryConfigActiveFilter});
			
			gallerySetting.getCombo().addSelectionListener(new SelectionAdapter()
					{
						@Override
						public void widgetSelected(SelectionEvent e) {
							if (!isLoading)
							{
								Object selection = gallerySetting.getSelection();
								if (selection != null)
								{
									GalleryConfig ref = (GalleryConfig) selection;
									gallery.setGalleryConfigHandle(ref.getItemHandle());
								}
								else
								{
									gallery.setGalleryConfigHandle(null);
								}
								editor.togglePages();
								editor.fireProperty(CommonEditor.DIRTY_PROP);
								editor.validate();
							}
						}
					});
			
			new IQCustomLabel(secInfoClient, "Password", toolkit, false);
			password = toolkit.createText(secInfoClient, null, SWT.BORDER);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(password);
			password.setTextLimit(25);
			password.addModifyListener(new ModifyListener()
					{
						@Override
						public void modifyText(ModifyEvent e) {
							if (!isLoading)
							{
								gallery.setPassword(password.getText().trim());
								editor.fireProperty(CommonEditor.DIRTY_PROP);
								editor.validate();
							}
						}
						
					});
			password.setToolTipText("Specify this option if you want to require customers to enter a password to view the gallery.");
			
			new IQCustomLabel(secInfoClient, "Custom Data", toolkit, false);
			customDataFieldsViewer = new ProposalCombo(secInfoClient, SWT.DROP_DOWN);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(customDataFieldsViewer.getCombo());
			customDataFieldsViewer.setContentProvider(ArrayContentProvider.getInstance());
			customDataFieldsViewer.setLabelProvider(new LabelProvider()
			{
				@Override
				public String getText(Object element) {
					CustomDataSpec obj = (CustomDataSpec) element;
					return obj.getName();
				}
			});
			customDataSpecActiveFilter = new CustomDataSpecActiveFilter();
			customDataFieldsViewer.setFilter(new ViewerFilter[]{customDataSpecActiveFilter});
			// Choosing NO_SPEC and having no selection both clear the handle. validate tells the
			// two cases apart by looking at the combo's selection.
			customDataFieldsViewer.getCombo().addSelectionListener(new SelectionAdapter()
					{

						@Override
						public void widgetSelected(SelectionEvent e) {
							if (!isLoading)
							{
								Object selection = customDataFieldsViewer.getSelection();
								if (selection != null)
								{
									CustomDataSpec ref = (CustomDataSpec) selection;
									if (ref == NO_SPEC) {
										gallery.setCustomDataSpecHandle(null);
									} else {
										gallery.setCustomDataSpecHandle(ref.getItemHandle());
									}
								}
								else
								{
									gallery.setCustomDataSpecHandle(null);
								}
								editor.fireProperty(CommonEditor.DIRTY_PROP);
								editor.validate();
							}
						}
					});
			
			
			//Marketing Campaign
			new IQCustomLabel(secInfoClient, "Marketing Campaign", toolkit, false);
			marketingCampaignViewer = new ProposalCombo(secInfoClient, SWT.DROP_DOWN);
			GridDataFactory.fillDefaults().applyTo(marketingCampaignViewer.getCombo());
			marketingCampaignViewer.setContentProvider(ArrayContentProvider.getInstance());
			marketingCampaignViewer.setLabelProvider(new LabelProvider()
			{
				@Override
				public String getText(Object element) {
					MarketingCampaign obj = (MarketingCampaign) element;
					return obj.getName();
				}
			});
			marketingCampaignActiveFilter = new MarketingCampaignActiveFilter();
			// The inline filter hides campaigns whose name equals the empty string and lets any
			// non-campaign element through. It runs together with the active-campaign filter.
			marketingCampaignViewer.setFilter(new ViewerFilter[]{new ViewerFilter()
					{

						@Override
						public boolean select(Viewer viewer,
								Object parentElement, Object element) {
							if (element instanceof MarketingCampaign) {
								return !((MarketingCampaign) element).getName().equals("");
							} else {
								return true;
							}
						}
				
					}, marketingCampaignActiveFilter});
			// A null selection casts to a null campaign and clears the handle, as does
			// NO_CAMPAIGN.
			marketingCampaignViewer.getCombo().addSelectionListener(new SelectionAdapter()
					{

						@Override
						public void widgetSelected(SelectionEvent e) {
							if (!isLoading)
							{
								Object selection = marketingCampaignViewer.getSelection();
								MarketingCampaign campaign = (MarketingCampaign) selection;
								if (campaign != null)
								{
									if (campaign == NO_CAMPAIGN) {
										gallery.setMarketingCampaignHandle(null);
									} else {
										gallery.setMarketingCampaignHandle(campaign.getItemHandle());
									}
								}
								else
								{
									gallery.setMarketingCampaignHandle(null);
								}
								editor.fireProperty(CommonEditor.DIRTY_PROP);
								editor.validate();
							}
						}
					});
			// An empty label acts as a spacer row between the grid and the sections below.
			toolkit.createLabel(body, null);
			
			// Welcome options
			createEventOptionsSection(toolkit, body);
			
			// Yearbook information
			toolkit.createLabel(body, null);
			createYearbookSection(toolkit, body);
		
		return main;
	}

	/**
	 * Builds the subject options section, which is shown only for subject galleries. The
	 * pose-count combo gates the rest: with "None" chosen, every control in the settings composite
	 * is disabled. The due-date picker is enabled only while its checkbox is ticked.
	 */
	private void createYearbookSection(FormToolkit toolkit, Composite main) {
		subjectOptions = toolkit.createSection(main, Section.TITLE_BAR);
		subjectOptions.setText("Subject Options");
		subjectOptions.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite yearbookClient = toolkit.createComposite(subjectOptions);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(30, 5).applyTo(yearbookClient);
			//Number of yearbook selection drop down
			toolkit.createLabel(yearbookClient, "Number of Yearbook Poses");
			numberOfYearbookSectionsViewer = new ComboViewer(yearbookClient, SWT.DROP_DOWN | SWT.READ_ONLY);
			numberOfYearbookSectionsViewer.setContentProvider(ArrayContentProvider.getInstance());
			numberOfYearbookSectionsViewer.setLabelProvider(new LabelProvider());
			numberOfYearbookSectionsViewer.setInput(yearbookSelectionValues);
			
			// Yearbook options
			Composite yearbookSettingsComp = toolkit.createComposite(yearbookClient);
			GridDataFactory.fillDefaults().span(2, 1).applyTo(yearbookSettingsComp);
			GridLayoutFactory.fillDefaults().numColumns(2).spacing(20, 5).applyTo(yearbookSettingsComp);
			
			toolkit.createLabel(yearbookSettingsComp, "Yearbook Instruction Message");
			yearbookSelectionDueDateSet = toolkit.createButton(yearbookSettingsComp, "Yearbook Selection Due Date", SWT.CHECK);
			
			yearbookSelectionMessage = toolkit.createText(yearbookSettingsComp, null, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.BORDER);
			GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).hint(SWT.DEFAULT, 145).applyTo(yearbookSelectionMessage);
			yearbookSelectionMessage.setToolTipText("Enter a message to display when a customer views this gallery");
			// The instanceof check means a standard gallery never receives the message, even if
			// the hidden text box is edited.
			yearbookSelectionMessage.addModifyListener(new ModifyListener() {
				
				@Override
				public void modifyText(ModifyEvent e) {
					if (!isLoading && gallery instanceof SubjectGallery)
					{
						((SubjectGallery) gallery).setYearbookSelectionMessage(yearbookSelectionMessage.getText().trim());
						editor.fireProperty(CommonEditor.DIRTY_PROP);
						editor.validate();
					}
				}
			});
			
			// Keeps the message box width tied to the grid above. The width hint is the custom
			// data combo's width plus the label's width minus 20, so a 300-pixel combo and a
			// 100-pixel label give 380. The parent is then laid out again so the hint takes
			// effect.
			customDataFieldsViewer.getCombo().addListener(SWT.Resize, new Listener() {

	    		@Override
	    		public void handleEvent(Event event) {
	    			GridData data = (GridData) yearbookSelectionMessage.getLayoutData();
    				data.widthHint = customDataFieldsViewer.getCombo().getBounds().width + vandoSettingLabel.getBounds().width-20;
	    			yearbookSelectionMessage.setLayoutData(data);
	    			yearbookSelectionMessage.getParent().layout();
	    		}
	    	});
			
			yearbookSelectionDueDate = new DateTime(yearbookSettingsComp, 68608);
			// Adapting the picker to the toolkit gives it the form's colors like the other
			// widgets.
			toolkit.adapt(yearbookSelectionDueDate);
			GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).applyTo(yearbookSelectionDueDate);
			yearbookSelectionDueDate.addSelectionListener(new SelectionAdapter() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (!isLoading ) {
						((SubjectGallery)gallery).setYearbookSelectionDueDate(PublisherUIUtils.getDate(yearbookSelectionDueDate));
						editor.fireProperty(CommonEditor.DIRTY_PROP);
						editor.validate();
					}
				}
			});
			
			// Maps the chosen string to its index and, when not loading, stores it as the pose
			// count, toggles the editor's pages and marks the editor dirty. The enable step sits
			// outside the isLoading check, so the selection made in setInput also sets the enabled
			// state. The due-date picker is then re-enabled only if its checkbox is ticked,
			// overriding the blanket enable.
			numberOfYearbookSectionsViewer.addSelectionChangedListener(new ISelectionChangedListener(){
				@Override
				public void selectionChanged (SelectionChangedEvent event) {
					if (gallery instanceof SubjectGallery){
					IStructuredSelection selection = (IStructuredSelection) numberOfYearbookSectionsViewer.getSelection();
					int index = yearbookSelectionValues.indexOf(selection.getFirstElement());
					if(selection.getFirstElement() != null) {
						if (!isLoading){
							((SubjectGallery)gallery).setNumYearbookSelection(index);
							editor.togglePages();
							editor.fireProperty(CommonEditor.DIRTY_PROP);
							editor.validate();
						}
						UIUtils.enableControl(!(index==0), yearbookSettingsComp);
						yearbookSelectionDueDate.setEnabled(yearbookSelectionDueDateSet.getSelection());
					 }
					}
				}
			});
			
			// Ticking the box stores the picker's current date, and unticking it stores null. The
			// picker's enabled state follows the checkbox even while loading.
			yearbookSelectionDueDateSet.addSelectionListener(new SelectionAdapter() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (!isLoading ) {
					if(yearbookSelectionDueDateSet.getSelection()) {
						((SubjectGallery)gallery).setYearbookSelectionDueDate(PublisherUIUtils.getDate(yearbookSelectionDueDate));
					}
					else {
						((SubjectGallery)gallery).setYearbookSelectionDueDate(null);
					}
					editor.fireProperty(CommonEditor.DIRTY_PROP);
					editor.validate();
				}
				yearbookSelectionDueDate.setEnabled(yearbookSelectionDueDateSet.getSelection());
				}
			});
		
			subjectOptions.setClient(yearbookClient);
	}

	/**
	 * Builds the welcome section as a two-column grid. The header labels form the first row. Below
	 * them sit the message box on the left and, on the right, the image preview with its browse
	 * and remove buttons.
	 */
	private void createEventOptionsSection(FormToolkit toolkit, Composite main)
	{
		Section secUploadOptions = toolkit.createSection(main, Section.TITLE_BAR);
		secUploadOptions.setText("Welcome Options");
		secUploadOptions.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite secUploadOptionsClient = toolkit.createComposite(secUploadOptions);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(20, 5).applyTo(secUploadOptionsClient);
		
		toolkit.createLabel(secUploadOptionsClient, "Welcome Message");
		toolkit.createLabel(secUploadOptionsClient, "Welcome Image");
		welcomeMessage = toolkit.createText(secUploadOptionsClient, null, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).hint(SWT.DEFAULT, 125).applyTo(welcomeMessage);
		welcomeMessage.setToolTipText("Enter a message to display when a customer views this gallery");
		welcomeMessage.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				if (!isLoading) {
					gallery.setWelcomeMessage(welcomeMessage.getText().trim());
					editor.fireProperty(CommonEditor.DIRTY_PROP);
					editor.validate();
				}
			}
		});
		
		// Applies the same width rule as the yearbook message, the combo width plus the label
		// width minus 20. Both listeners fire on the same resize of the custom data combo.
		customDataFieldsViewer.getCombo().addListener(SWT.Resize, new Listener() {

    		@Override
    		public void handleEvent(Event event) {
    			GridData data = (GridData) welcomeMessage.getLayoutData();
    			data.widthHint = customDataFieldsViewer.getCombo().getBounds().width + vandoSettingLabel.getBounds().width-20;
    			welcomeMessage.setLayoutData(data);
    			welcomeMessage.getParent().layout();
    		}
    	});
		
		Composite compWelImgBtns = toolkit.createComposite(secUploadOptionsClient);
		GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0).applyTo(compWelImgBtns);
		compWelImgBtns.setToolTipText("Select a cover image to display when a customer views this gallery");
		
		imagePreviewCanvas = new ImageCanvas(compWelImgBtns, SWT.BORDER, 110, true);
		// The preview spans two rows, so the browse and remove buttons stack in the second column
		// beside it.
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).span(1,2).hint(100, 100).applyTo(imagePreviewCanvas);
		browseWelcomeImage = toolkit.createButton(compWelImgBtns, "...", SWT.PUSH);
		browseWelcomeImage.setToolTipText("Browse images...");
		browseWelcomeImage.addSelectionListener(btnBrowseWelcomeImageListner);
		browseWelcomeImage.setToolTipText("Select a cover image to display when a customer views this gallery");
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(30, SWT.DEFAULT).applyTo(browseWelcomeImage);
		
		removeWelcomeImage = toolkit.createButton(compWelImgBtns, "", SWT.PUSH);
		removeWelcomeImage.setImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png"));
		removeWelcomeImage.addSelectionListener(removeWelcomeImageListner);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(30, SWT.DEFAULT).applyTo(removeWelcomeImage);
		
		// Two empty labels pad a blank row below the welcome controls.
		toolkit.createLabel(secUploadOptionsClient, null);
		toolkit.createLabel(secUploadOptionsClient, null);
		secUploadOptions.setClient(secUploadOptionsClient);
		
	}

	@Override
	public void setFocus() {
		// Reapplies the subject section's visibility whenever the page takes focus, so it matches
		// the gallery's current type.
		subjectOptions.setVisible(this.gallery.getGalleryType() == GalleryType.SUBJECT);
		
	}
	
	@Override
	public void setInput(StandardGallery gallery) {
		this.gallery = gallery;
		isLoading = true;
		title.setText(gallery.getTitle() != null ? gallery.getTitle() : "");
		subject.setSelection(gallery.getGalleryType() == GalleryType.SUBJECT);
		// Subject type and green screen stay editable only while the gallery's ID is zero or
		// below.
		subject.setEnabled(gallery.getID() <= 0);
		
		greenScreen.setSelection(gallery.isGreenScreen());
		greenScreen.setEnabled(gallery.getID() <= 0);
		
		jobTypeViewer.setEnumSelection(gallery.getJobType());
		imageSizeViewer.setEnumSelection(gallery.getImageSize());
		pricesheetViewer.setInput(PriceSheetManager.getInstance().getPriceSheetReferences());
		gallerySetting.setInput(GalleryConfigManager.getInstance().getConfigs());
		// Copies the manager's list before inserting NO_SPEC at index 0, so the sentinel is added
		// to the copy rather than to the list the manager returned. The campaign list below is
		// handled the same way.
		List<CustomDataSpec> specs = new ArrayList<>(CustomDataSpecManager.getInstance().getSpecs());
		specs.add(0, NO_SPEC);
		customDataFieldsViewer.setInput(specs);
		
		List<MarketingCampaign> campaigns = new ArrayList<>(MarketingCampaignManager.getInstance().getCampaigns());
		campaigns.add(0, NO_CAMPAIGN);
		marketingCampaignViewer.setInput(campaigns);
		
		welcomeMessage.setText(gallery.getWelcomeMessage() != null ? gallery.getWelcomeMessage() : "");
		imagePreviewCanvas.setImage(gallery.getWelcomeImage());
		if (gallery.getCustomDataSpecHandle() == null) {
			customDataFieldsViewer.setSelection(NO_SPEC);
		} else {
			CustomDataSpec spec = CustomDataSpecManager.getInstance().getSpec(gallery.getCustomDataSpecHandle());
			if (spec != null) {
				// The filter is given the current item before refresh, so the refreshed list
				// already reflects it when the selection is applied. The price sheet, gallery
				// configuration and campaign branches follow the same order.
				customDataSpecActiveFilter.setCurrentCustomDataSpec(spec);
				customDataFieldsViewer.refresh();
				customDataFieldsViewer.setSelection(spec);
			}
		}
		if (gallery.getPriceSheetHandle() != null)
		{
			PriceSheetReference ref = PriceSheetManager.getInstance().getPriceSheetReference(gallery.getPriceSheetHandle());
			if (ref != null)
			{
				priceSheetFilter.setCurrentPriceSheet(ref);
				pricesheetViewer.refresh();
				pricesheetViewer.setSelection(ref);
			}
		}
		if (gallery.getGalleryConfigHandle() != null)
		{
			GalleryConfig config = GalleryConfigManager.getInstance().getGalleryConfig(gallery.getGalleryConfigHandle());
			if (config != null)
			{
				galleryConfigActiveFilter.setGalleryConfig(config);
				gallerySetting.refresh();
				gallerySetting.setSelection(config);
			}
		}
		else
		{
			// With no stored configuration, the manager's default is shown but not written to the
			// gallery. validate accepts exactly this pairing of a null handle with the default
			// selected.
			GalleryConfig config = GalleryConfigManager.getInstance().getDefaultGalleryConfig();
			if (config != null)
			{
				gallerySetting.setSelection(config);
			}
		}
		if (gallery.getMarketingCampaignHandle() == null) {
			marketingCampaignViewer.setSelection(NO_CAMPAIGN);
		} else {
			MarketingCampaign campaign = MarketingCampaignManager.getInstance().getCampaign(gallery.getMarketingCampaignHandle());
			if (campaign != null) {
				marketingCampaignActiveFilter.setCurrentMarketingCampaign(campaign);
				marketingCampaignViewer.refresh();
				marketingCampaignViewer.setSelection(campaign);
			}
		}
		
		hidden.setSelection(gallery.isHidden());
		preOrder.setSelection(gallery.isPreOrder());
		keyword.setText(gallery.getKeyword() != null ? gallery.getKeyword() : "");
		password.setText(gallery.getPassword() != null ? gallery.getPassword() : "");
		reference.setText(gallery.getReference() != null ? gallery.getReference() : "");
		if (gallery instanceof SubjectGallery) {
			SubjectGallery subjectGallery = (SubjectGallery) gallery;
			yearbookSelectionDueDateSet.setSelection(subjectGallery.getYearbookSelectionDueDate()!=null);
			// The stored count must be 0, 1 or 2, or get throws. Setting this selection fires the
			// pose-count listener, which under isLoading only updates the enabled state of the
			// yearbook controls.
			numberOfYearbookSectionsViewer.setSelection(new StructuredSelection(yearbookSelectionValues.get(subjectGallery.getNumYearbookSelection())));
			yearbookSelectionMessage.setText(subjectGallery.getYearbookSelectionMessage() != null ? subjectGallery.getYearbookSelectionMessage() : "");
			// The picker is set only when a due date exists; otherwise it keeps whatever date it
			// already shows.
			if (subjectGallery.getYearbookSelectionDueDate()!= null)
			PublisherUIUtils.setDate(yearbookSelectionDueDate, subjectGallery.getYearbookSelectionDueDate());
		}
		
		subjectOptions.setVisible(gallery.getGalleryType() == GalleryType.SUBJECT);
		// Lowered last so that every programmatic change above is ignored by the listeners.
		isLoading = false;
	}
	
	@Override
	public void validate() {
		IMessageManager messageManager = editor.getForm().getMessageManager();
		if (gallery.getTitle() == null || gallery.getTitle().equals(""))
		{
			messageManager.addMessage(MISSING_TITLE, "Gallery Title is required", this,
					IMessageProvider.ERROR, title);
		}
		else
		{
			messageManager.removeMessage(MISSING_TITLE, title);
		}
		// Both the NONE constant and a null job type count as missing.
		if (gallery.getJobType() == JobType.NONE || gallery.getJobType() == null)
		{
			messageManager.addMessage(MISSING_JOB_TYPE, "Job Type is required.", this,
					IMessageProvider.ERROR, jobTypeViewer.getControl());
		}
		else
		{
			messageManager.removeMessage(MISSING_JOB_TYPE, jobTypeViewer.getControl());
		}
		if (gallery.getPriceSheetHandle() == null)
		{
			messageManager.addMessage(MISSING_PRICESHEET, "Price Sheet is required", this,
					IMessageProvider.ERROR, pricesheetViewer.getCombo());
		}
		else
		{
			messageManager.removeMessage(MISSING_PRICESHEET, pricesheetViewer.getCombo());
		}
		// Compared with == against the manager's default instance, so only that exact object
		// excuses a null handle.
		if (gallery.getGalleryConfigHandle() == null && gallerySetting.getSelection() != GalleryConfigManager.getInstance().getDefaultGalleryConfig())
		{
			messageManager.addMessage(MISSING_GALLERY_SETTINGS, "Vando Setting is required", this,
					IMessageProvider.ERROR, gallerySetting.getCombo());
		}
		else
		{
			messageManager.removeMessage(MISSING_GALLERY_SETTINGS, gallerySetting.getCombo());
		}
		// For example, a null handle while the combo shows some entry other than NO_SPEC raises
		// the error. With NO_SPEC shown, a null handle is valid.
		if (gallery.getCustomDataSpecHandle() == null && customDataFieldsViewer.getSelection() != NO_SPEC)
		{
			messageManager.addMessage(INVALID_CUSTOM_DATA, "Invalid Custom Data selected. Select a valid Custom Data from the list.", this,
					IMessageProvider.ERROR, customDataFieldsViewer.getCombo());
		}
		else
		{
			messageManager.removeMessage(INVALID_CUSTOM_DATA, customDataFieldsViewer.getCombo());
		}
		if (gallery.getMarketingCampaignHandle() == null && marketingCampaignViewer.getSelection() != NO_CAMPAIGN)
		{
			messageManager.addMessage(INVALID_MARKETING, "Invalid Marketing Campaign selected. Select a valid Marketing Campaign from the list.", this,
					IMessageProvider.ERROR, marketingCampaignViewer.getCombo());
		}
		else
		{
			messageManager.removeMessage(INVALID_MARKETING, marketingCampaignViewer.getCombo());
		}
	}

	@Override
	public void enableFields(boolean edit ) {
			this.title.setEnabled(edit);
			this.subject.setEnabled(gallery.getID() <= 0 && edit);
			this.imageSizeViewer.getControl().setEnabled(gallery.getID() <= 0 && edit);
			this.jobTypeViewer.getControl().setEnabled(edit);
			this.pricesheetViewer.getCombo().setEnabled(edit);
			this.gallerySetting.getCombo().setEnabled(edit);
			this.greenScreen.setEnabled(gallery.getID() <= 0 && edit);
			this.preOrder.setEnabled(edit);
			this.customDataFieldsViewer.getCombo().setEnabled(edit);
			this.hidden.setEnabled(edit);
			this.keyword.setEnabled(edit);
			this.reference.setEnabled(edit);
			this.password.setEnabled(edit);
			this.marketingCampaignViewer.getCombo().setEnabled(edit);
			this.welcomeMessage.setEnabled(edit);
			this.imagePreviewCanvas.setEnabled(edit);
			this.browseWelcomeImage.setEnabled(edit);
			this.removeWelcomeImage.setEnabled(edit);
			this.numberOfYearbookSectionsViewer.getControl().setEnabled(edit);
			this.yearbookSelectionMessage.setEnabled(edit);
			this.yearbookSelectionDueDateSet.setEnabled(edit);
			this.yearbookSelectionDueDate.setEnabled(this.yearbookSelectionDueDateSet.getSelection() && edit);
			
	}
	
	/**
	 * Public path for the type change used by the subject checkbox. It keeps the subject section's
	 * visibility in step with the new type.
	 */
	public void changeGalleryType(GalleryType type) {
		this.editor.changeGalleryType(type);
		
		subjectOptions.setVisible(type == GalleryType.SUBJECT);
	}

	@Override
	public void saveDefaults() {
		IQPrefManager.setWelcomeMessage(welcomeMessage.getText());
	}

	@Override
	public void loadDefaults() {
		if (gallery.getWelcomeMessage() == null || gallery.getWelcomeMessage().equals("")) {
			String savedMessage = IQPrefManager.getWelcomeMessage();
			if (savedMessage != null && !savedMessage.equals("")) {
				welcomeMessage.setText(savedMessage);
			}
		}
	}
	
	/**
	 * Opens a single-file dialog limited to the image filters. A cancelled dialog returns null and
	 * changes nothing. Only a path that exists on disk is shown in the preview and stored on the
	 * gallery as a string.
	 */
	private SelectionListener btnBrowseWelcomeImageListner = new SelectionAdapter()
	{
		@Override
		public void widgetSelected(SelectionEvent e) {
			
			FileDialog fd = new FileDialog(Display.getCurrent().getActiveShell(), SWT.OPEN | SWT.SINGLE);
			fd.setText("Select Welcome Image");
			fd.setFilterExtensions(ImageFileFilter.filterExt);
			fd.setFilterNames(ImageFileFilter.filterNames);

			String selected = fd.open();
			String selectedImages = null;
			if (selected != null) {
				selectedImages = selected;
			}
			if (selectedImages != null) {
				File file = new File(selectedImages);
				if (file.exists()) {
					
						imagePreviewCanvas.setImage(selectedImages);
						gallery.setWelcomeImage(selectedImages);
					
					editor.fireProperty(CommonEditor.DIRTY_PROP);
					editor.validate();
				}
			}
		}
	};
	
	/**
	 * Clears both the preview and the gallery's image, then marks the editor dirty and
	 * revalidates.
	 */
	private SelectionListener removeWelcomeImageListner = new SelectionAdapter()
	{

		@Override
		public void widgetSelected(SelectionEvent e) 
		{
			imagePreviewCanvas.setImage(null);
			gallery.setWelcomeImage(null);
			editor.fireProperty(CommonEditor.DIRTY_PROP);
			editor.validate();
		}
		
	};
	
	// Hides the large format size while green screen is selected
	private ViewerFilter imageSizeFilter = new ViewerFilter() {
		
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// Reads the checkbox each time it runs, so the visible list changes only when the
			// viewer is refreshed, as the green screen listener does after each toggle.
			if (greenScreen.getSelection() && element instanceof ImageSize) {
				if ((ImageSize)element == ImageSize.LARGE_FORMAT)
					return false;
				else
					return true;
			}
			return true;
		}
	};

}
