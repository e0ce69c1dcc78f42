/*
 * A dialog for editing one gallery's view and order settings, where each setting either overrides
 * a default configuration or inherits from it. Every setting row pairs an override checkbox with
 * an editor control, and checking the box enables the editor. init fills each editor with the
 * gallery's own value, or the default's value when the gallery's is null, and ticks the box when
 * the gallery holds its own value. Every edit runs validate, which shows the first error and
 * disables the Apply button. okPressed writes checked values back and stores null for unchecked
 * ones, so null means "use the default". Rates shown as percentages are stored as fractions.
 */
package com.ixdedor.client.publisher.ui.dialogs;

import com.ixdedor.client.common.core.YesNoEnum;
import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.common.core.ui.IQEnumComboViewer;
import com.ixdedor.client.common.core.ui.ImageCanvas;
import com.ixdedor.client.common.core.ui.util.UIUtils;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.ui.WallpaperSelector;
import com.ixdedor.common.core.data.gallery.GalleryConfig;
import com.ixdedor.common.core.data.gallery.support.WaterMarkPosition;
import com.ixdedor.common.core.data.gallery.support.WatermarkType;
import com.ixdedor.common.core.data.support.HandlingRateType;
import com.ixdedor.common.core.data.support.ShipmentType;
import com.ixdedor.common.imaging.ImageFileFilter;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;

public class GalleryConfigDialog extends TitleAreaDialog {
	/**
	 * The settings being edited. okPressed writes into this same instance, and getResult returns
	 * it.
	 */
	private GalleryConfig config;
	/**
	 * Fallback source for any value that config leaves null. It must be non-null, because the
	 * constructor and init read it without checking.
	 */
	private GalleryConfig defaultGalleryConfig;
	/**
	 * Stays true while widgets are built and filled, so that validate returns early. The listeners
	 * fired by setText and notifyListeners during setup would otherwise reach getButton(OK_ID)
	 * before the button bar exists.
	 */
	private boolean loading = true;
	/**
	 * True when the edited config has the same ID as the default config. Then every value counts
	 * as overridden, and the override checkboxes are locked.
	 */
	private boolean isDefault;

	private Text name;
	/**
	 * Maps each override checkbox to the single control it enables. The handling amount's
	 * rate-type combo is not in this map and is toggled separately in overrideSelectionAdapter.
	 */
	private Map<Control, Control> overrideControls = new HashMap<Control, Control>();
	/**
	 * Chooses which watermark editor is shown (nothing, image picker or text box). Its topControl
	 * is taken from watermarkComposites by watermark type.
	 */
	private StackLayout watermarkTypesLayout;
	private Map<WatermarkType, Composite> watermarkComposites = new HashMap<WatermarkType, Composite>();

	private Button watermarkPosition;
	private IQEnumComboViewer<WaterMarkPosition> watermarkPositionCombo;
	private Button watermarkThumbs;
	private IQEnumComboViewer<YesNoEnum> watermarkThumbsCombo;
	/**
	 * Override checkbox for the watermark value itself. Its label switches between image and text,
	 * and it is hidden when the type is NONE or unset.
	 */
	private Button watermarkSelectionButton;

	private Button watermarkType;
	private IQEnumComboViewer<WatermarkType> watermarkTypeCombo;

	private Button wallpaper;
	private WallpaperSelector wallpaperSelector;

	private Button disableBW;
	private IQEnumComboViewer<YesNoEnum> disableBWCombo;

	private Button disableCropping;
	private IQEnumComboViewer<YesNoEnum> disableCroppingCombo;

	private Button shipmentType;
	private IQEnumComboViewer<ShipmentType> shipmentTypeCombo;

	private Button pickupLocation;
	private Text pickupLocationText;

	private Button minOrderAmt;
	private Text minOrderText;

	private Button shippingLabel;
	private Text shippingLabelText;

	private Button shippingAmt;
	private Text shippingAmtText;

	private Button handlingLabel;
	private Text handlingLabelText;

	private Button handlingAmt;
	private Text handlingAmtText;
	/**
	 * Sits in the handling row's third column, and enabled together with handlingAmtText, whose
	 * checkbox maps only to the text field.
	 */
	private IQEnumComboViewer<HandlingRateType> handlingRateTypeCombo;

	private Button taxAllOrders;
	private IQEnumComboViewer<YesNoEnum> taxAllOrdersCombo;

	private Button taxShipping;
	private IQEnumComboViewer<YesNoEnum> taxShippingCombo;

	private Button taxLabel;
	private Text taxLabelText;

	private Button taxRate;
	private Text taxRateText;

	private Button digitalDownloadTaxRate;
	private Text digitalDownloadTaxRateText;

	private Button thankYouMessage;
	private Text thankYouMessageText;
	
	private Text watermarkTextBox;
	private ImageCanvas watermarkPreviewCanvas;
	
	/**
	 * Path or URL of the chosen watermark image. It is null when no usable image is chosen, which
	 * validate reports when an image watermark is overridden.
	 */
	protected String watermarkImageName;
	
	/**
	 * A null config is replaced by a fresh GalleryConfig, so every later method can dereference
	 * config.
	 */
	public GalleryConfigDialog(Shell parentShell, GalleryConfig defaultGalleryConfig, GalleryConfig config) {
		super(parentShell);
		if (config == null) config = new GalleryConfig();
		this.config = config;
		this.defaultGalleryConfig = defaultGalleryConfig;
		isDefault = defaultGalleryConfig.getID() == config.getID();
	}
	

	/**
	 * Builds a two-column form with the name spanning the top, view settings on the left and order
	 * settings on the right, then runs init. Each row is laid out as checkbox, editor and a third
	 * cell holding a unit label, a filler or a second control.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		if (config == null) {
			setTitle("Create a new Vando (View and Order) Settings");
			setMessage("Check the box for only the settings you would like to override from the DEFAULT SETTINGS.");
			setTitleImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher","icons/Dialog-icons-vando-settings.png").createImage());
		} else {
			setTitle("Edit a Vando (View and Order) Settings");
			setMessage("Check the box for only the settings you would like to override from the DEFAULT SETTINGS.");
			setTitleImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher","icons/Dialog-icons-vando-settings.png").createImage());
		}
		
		// The toolkit gives the composites, labels and buttons the forms look. The combos are
		// adapted through UIUtils instead.
		final FormToolkit toolkit = new FormToolkit(getShell().getDisplay());
		toolkit.adapt(parent);

		GridDataFactory.fillDefaults().grab(true, false).applyTo(new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL));

		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).indent(10, 0).applyTo(main);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(25, LayoutConstants.getSpacing().y).applyTo(main);

		// accepts digits with at most one decimal point
		final VerifyListener numberVerifyListener = new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent event) {
				// Vetoes any inserted text that is not digits with at most one dot. Deletions pass
				// because empty text matches, and a minus sign never passes, so typed values
				// cannot be negative.
				if(!Pattern.matches("^(\\d*(\\.)?\\d*)$", event.text)) {
					event.doit = false;
				} else if(event.text.contains(".")){
					// Strips a new dot if the field already has one outside the range being
					// replaced. For example, typing "." at the end of "12.5" (start = end = 4)
					// turns the insertion into "", while overtyping the existing dot keeps the new
					// one.
					Text tb = (Text)event.widget;
					if(tb.getText().contains(".") && !tb.getText().substring(event.start, event.end).contains(".")){
						event.text = event.text.replace(".", "");
					}
				}
			}
		};

		// The name row spans both columns of main.
		Composite nameComposite = toolkit.createComposite(main);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(nameComposite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(nameComposite);
		 
		GridDataFactory.fillDefaults().applyTo(toolkit.createLabel(nameComposite, "Name"));
		name = toolkit.createText(nameComposite, "");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(name);
		name.addModifyListener(modifyListener);
		
		Section viewSettings = toolkit.createSection(main, Section.TITLE_BAR);
		viewSettings.setText("View Settings");
		GridDataFactory.fillDefaults().applyTo(viewSettings);
		GridLayoutFactory.fillDefaults().applyTo(viewSettings);
		
		Composite left = toolkit.createComposite(viewSettings);
		GridDataFactory.fillDefaults().span(1, 1).applyTo(left);
		// Three columns per row: the checkbox, the editor, and a unit label or empty filler that
		// keeps rows aligned.
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(left);
		wallpaper = toolkit.createButton(left, "Wallpaper", SWT.CHECK);
		GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).applyTo(wallpaper);
		wallpaperSelector = new WallpaperSelector(left, SWT.NONE, 120);
		toolkit.adapt(wallpaperSelector);
		GridDataFactory.swtDefaults().span(2, 1).applyTo(wallpaperSelector);
		// Each checkbox is registered before its listener is added. overrideSelectionAdapter looks
		// up the control by checkbox, and init notifies every key in this map.
		overrideControls.put(wallpaper, wallpaperSelector);
		wallpaper.addSelectionListener(overrideSelectionAdapter);
		wallpaperSelector.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
		
		disableBW = toolkit.createButton(left, "Disable B&W and Sepia", SWT.CHECK);
		GridDataFactory.swtDefaults().applyTo(disableBW);
		disableBWCombo = new IQEnumComboViewer<YesNoEnum>(left, SWT.DROP_DOWN | SWT.READ_ONLY, YesNoEnum.class);
		GridDataFactory.fillDefaults().applyTo(disableBWCombo.getControl());
		UIUtils.adaptToToolkit(toolkit, disableBWCombo.getControl());
		disableBWCombo.addSelectionChangedListener(selectionListener);
		// An empty label fills the third column so the next checkbox starts a new row.
		toolkit.createLabel(left, "");
		overrideControls.put(disableBW, disableBWCombo.getControl());
		disableBW.addSelectionListener(overrideSelectionAdapter);
		

		disableCropping = toolkit.createButton(left, "Disable Cropping", SWT.CHECK);
		GridDataFactory.swtDefaults().applyTo(disableCropping);
		disableCroppingCombo = new IQEnumComboViewer<YesNoEnum>(left, SWT.DROP_DOWN | SWT.READ_ONLY, YesNoEnum.class);
		GridDataFactory.fillDefaults().applyTo(disableCroppingCombo.getControl());
		UIUtils.adaptToToolkit(toolkit, disableCroppingCombo.getControl());
		disableCroppingCombo.addSelectionChangedListener(selectionListener);
		toolkit.createLabel(left, "");
		overrideControls.put(disableCropping, disableCroppingCombo.getControl());
		disableCropping.addSelectionListener(overrideSelectionAdapter);

		// The watermark rows go into the same three-column composite as the other view settings.
		createWatermarkingSection(toolkit, left);
		viewSettings.setClient(left);

		
		Section orderSettings = toolkit.createSection(main, Section.TITLE_BAR);
		orderSettings.setText("Order Settings");;
		GridDataFactory.fillDefaults().applyTo(orderSettings);
		GridLayoutFactory.fillDefaults().applyTo(orderSettings);
		Composite right = toolkit.createComposite(orderSettings);
		GridDataFactory.fillDefaults().span(1, 1).applyTo(right);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(right);
		
		// The order rows follow the same checkbox, editor and third-cell pattern, with "Dollars"
		// or "%" as units for the numeric fields.
		shipmentType = toolkit.createButton(right, "Shipment Type", SWT.CHECK);
		GridDataFactory.swtDefaults().applyTo(shipmentType);
		shipmentTypeCombo = new IQEnumComboViewer<ShipmentType>(right, SWT.DROP_DOWN | SWT.READ_ONLY, ShipmentType.class);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(shipmentTypeCombo.getControl());
		UIUtils.adaptToToolkit(toolkit, shipmentTypeCombo.getControl());
		shipmentTypeCombo.addSelectionChangedListener(selectionListener);
		overrideControls.put(shipmentType, shipmentTypeCombo.getControl());
		shipmentType.addSelectionListener(overrideSelectionAdapter);
		
		pickupLocation = toolkit.createButton(right, "Pick Up Location", SWT.CHECK);
		GridDataFactory.swtDefaults().applyTo(pickupLocation);
		pickupLocationText = toolkit.createText(right, "");
		GridDataFactory.fillDefaults().span(2, 1).applyTo(pickupLocationText);
		pickupLocationText.addModifyListener(modifyListener);		
		overrideControls.put(pickupLocation, pickupLocationText);
		pickupLocation.addSelectionListener(overrideSelectionAdapter);
		
		minOrderAmt = toolkit.createButton(right, "Minimum Order Amount", SWT.CHECK);
		GridDataFactory.swtDefaults().applyTo(minOrderAmt);
		minOrderText = toolkit.createText(right, "");
		// The amount, tax and handling fields share numberVerifyListener, so their text parses
		// with Float.valueOf unless it is empty or a lone dot.
		minOrderText.addVerifyListener(numberVerifyListener);
		GridDataFactory.fillDefaults().applyTo(minOrderText);
		minOrderText.addModifyListener(modifyListener);
		toolkit.createLabel(right, "Dollars");
		overrideControls.put(minOrderAmt, minOrderText);
		minOrderAmt.addSelectionListener(overrideSelectionAdapter);
		
		shippingLabel = toolkit.createButton(right, "Shipping Label", SWT.CHECK);
		GridDataFactory.swtDefaults().applyTo(shippingLabel);
		shippingLabelText = toolkit.createText(right, "");
		GridDataFactory.fillDefaults().applyTo(shippingLabelText);
		toolkit.createLabel(right, "");
		shippingLabelText.addModifyListener(modifyListener);
		overrideControls.put(shippingLabel, shippingLabelText);
		shippingLabel.addSelectionListener(overrideSelectionAdapter);
		
		shippingAmt = toolkit.createButton(right, "Shipping Amount", SWT.CHECK);
		GridDataFactory.swtDefaults().applyTo(shippingAmt);
		shippingAmtText = toolkit.createText(right, "");
		shippingAmtText.addVerifyListener(numberVerifyListener);
		GridDataFactory.fillDefaults().applyTo(shippingAmtText);
		shippingAmtText.addModifyListener(modifyListener);
		toolkit.createLabel(right, "Dollars");
		overrideControls.put(shippingAmt, shippingAmtText);
		shippingAmt.addSelectionListener(overrideSelectionAdapter);
		
		handlingLabel = toolkit.createButton(right, "Handling Label", SWT.CHECK);
		GridDataFactory.swtDefaults().applyTo(handlingLabel);
		handlingLabelText = toolkit.createText(right, "");
		GridDataFactory.fillDefaults().applyTo(handlingLabelText);
		toolkit.createLabel(right, "");
		handlingLabelText.addModifyListener(modifyListener);
		overrideControls.put(handlingLabel, handlingLabelText);
		handlingLabel.addSelectionListener(overrideSelectionAdapter);
		
		handlingAmt = toolkit.createButton(right, "Handling Amount", SWT.CHECK);
		GridDataFactory.swtDefaults().applyTo(handlingAmt);
		handlingAmtText = toolkit.createText(right, "");
		handlingAmtText.addVerifyListener(numberVerifyListener);
		GridDataFactory.fillDefaults().applyTo(handlingAmtText);
		handlingAmtText.addModifyListener(modifyListener);
		// The rate-type combo fills the third cell of the handling row, in place of a unit label.
		handlingRateTypeCombo = new IQEnumComboViewer<HandlingRateType>(right, SWT.DROP_DOWN | SWT.READ_ONLY, HandlingRateType.class);
		GridDataFactory.swtDefaults().applyTo(handlingRateTypeCombo.getControl());
		UIUtils.adaptToToolkit(toolkit, handlingRateTypeCombo.getControl());
		handlingRateTypeCombo.addSelectionChangedListener(selectionListener);
		overrideControls.put(handlingAmt, handlingAmtText);
		handlingAmt.addSelectionListener(overrideSelectionAdapter);

		taxAllOrders = toolkit.createButton(right, "Tax All Orders", SWT.CHECK);
		GridDataFactory.swtDefaults().applyTo(taxAllOrders);
		taxAllOrdersCombo = new IQEnumComboViewer<YesNoEnum>(right, SWT.DROP_DOWN | SWT.READ_ONLY, YesNoEnum.class);
		GridDataFactory.fillDefaults().applyTo(taxAllOrdersCombo.getControl());
		UIUtils.adaptToToolkit(toolkit, taxAllOrdersCombo.getControl());
		taxAllOrdersCombo.addSelectionChangedListener(selectionListener);
		toolkit.createLabel(right, "");
		overrideControls.put(taxAllOrders, taxAllOrdersCombo.getControl());
		taxAllOrders.addSelectionListener(overrideSelectionAdapter);
		
		taxShipping = toolkit.createButton(right, "Tax Shipping", SWT.CHECK);
		GridDataFactory.swtDefaults().applyTo(taxShipping);
		taxShippingCombo = new IQEnumComboViewer<YesNoEnum>(right, SWT.DROP_DOWN | SWT.READ_ONLY, YesNoEnum.class);
		GridDataFactory.fillDefaults().applyTo(taxShippingCombo.getControl());
		UIUtils.adaptToToolkit(toolkit, taxShippingCombo.getControl());
		taxShippingCombo.addSelectionChangedListener(selectionListener);
		toolkit.createLabel(right, "");
		overrideControls.put(taxShipping, taxShippingCombo.getControl());
		taxShipping.addSelectionListener(overrideSelectionAdapter);
		
		taxLabel = toolkit.createButton(right, "Tax Label", SWT.CHECK);
		GridDataFactory.swtDefaults().applyTo(taxLabel);
		taxLabelText = toolkit.createText(right, "");
		GridDataFactory.fillDefaults().applyTo(taxLabelText);
		toolkit.createLabel(right, "");
		taxLabelText.addModifyListener(modifyListener);
		overrideControls.put(taxLabel, taxLabelText);
		taxLabel.addSelectionListener(overrideSelectionAdapter);
		
		taxRate = toolkit.createButton(right, "Tax Rate", SWT.CHECK);
		GridDataFactory.swtDefaults().applyTo(taxRate);
		taxRateText = toolkit.createText(right, "");
		taxRateText.addVerifyListener(numberVerifyListener);
		GridDataFactory.fillDefaults().applyTo(taxRateText);
		taxRateText.addModifyListener(modifyListener);
		toolkit.createLabel(right, "%");
		overrideControls.put(taxRate, taxRateText);
		taxRate.addSelectionListener(overrideSelectionAdapter);
		
		digitalDownloadTaxRate = toolkit.createButton(right, "Digital Download Tax Rate", SWT.CHECK);
		GridDataFactory.swtDefaults().applyTo(digitalDownloadTaxRate);
		digitalDownloadTaxRateText = toolkit.createText(right, "");
		digitalDownloadTaxRateText.addVerifyListener(numberVerifyListener);
		GridDataFactory.fillDefaults().applyTo(digitalDownloadTaxRateText);
		digitalDownloadTaxRateText.addModifyListener(modifyListener);
		toolkit.createLabel(right, "%");
		overrideControls.put(digitalDownloadTaxRate, digitalDownloadTaxRateText);
		digitalDownloadTaxRate.addSelectionListener(overrideSelectionAdapter);
		
		thankYouMessage = toolkit.createButton(right, "Thank You Message", SWT.CHECK);
		GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).applyTo(thankYouMessage);
		thankYouMessageText = toolkit.createText(right, "", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		// The message box spans the editor and third columns and gets a 75-pixel height hint for
		// several lines of text.
		GridDataFactory.fillDefaults().span(2, 1).hint(100, 75).applyTo(thankYouMessageText);
		thankYouMessageText.addModifyListener(modifyListener);		
		overrideControls.put(thankYouMessage, thankYouMessageText);
		thankYouMessage.addSelectionListener(overrideSelectionAdapter);
		
		orderSettings.setClient(right);
		
		// init must run after every widget above exists, because it sets each of them.
		init();
		loading = false;

		return main;
	}

	/**
	 * Adds the watermark type, thumbnail and position rows, then a row that holds the override
	 * checkbox for the watermark value and a stacked container with one editor per watermark type.
	 * A listener on the type combo shows or hides the dependent rows and decides when the value
	 * checkbox is locked.
	 */
	public void createWatermarkingSection(final FormToolkit toolkit, Composite main) {
		
		watermarkType = toolkit.createButton(main, "Watermark Type", SWT.CHECK);
		GridDataFactory.swtDefaults().applyTo(watermarkType);
		watermarkTypeCombo = new IQEnumComboViewer<WatermarkType>(main, SWT.DROP_DOWN | SWT.READ_ONLY, WatermarkType.class);
		GridDataFactory.fillDefaults().applyTo(watermarkTypeCombo.getControl());
		watermarkTypeCombo.addSelectionChangedListener(selectionListener);
		toolkit.createLabel(main, "");
		overrideControls.put(watermarkType, watermarkTypeCombo.getControl());
		watermarkType.addSelectionListener(overrideSelectionAdapter);

		watermarkThumbs = toolkit.createButton(main, "Watermark Thumbnails", SWT.CHECK);
		GridDataFactory.swtDefaults().applyTo(watermarkThumbs);
		watermarkThumbsCombo = new IQEnumComboViewer<YesNoEnum>(main, SWT.DROP_DOWN | SWT.READ_ONLY, YesNoEnum.class);
		GridDataFactory.fillDefaults().applyTo(watermarkThumbsCombo.getControl());
		watermarkThumbsCombo.addSelectionChangedListener(selectionListener);
		// The third cell of the thumbnails row is a link that opens an explanation, instead of a
		// filler label.
		Hyperlink note = toolkit.createHyperlink(main, "Note", SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(note);
		note.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				MessageDialog.openInformation(getShell(), "Watermark Thumbnails.", "Selecting Yes applies the watermark to Small, Medium and Large thumbnails. " +
						"Changing the value after the gallery has been published will have no effect on the existing thumbnails.\n\n" +
						"(XL images are not considered thumbnails and can be changed anytime.)");
			}
		});
		overrideControls.put(watermarkThumbs, watermarkThumbsCombo.getControl());
		watermarkThumbs.addSelectionListener(overrideSelectionAdapter);

		watermarkPosition = toolkit.createButton(main, "Watermark Position", SWT.CHECK);
		GridDataFactory.swtDefaults().applyTo(watermarkPosition);
		watermarkPositionCombo = new IQEnumComboViewer<WaterMarkPosition>(main, SWT.DROP_DOWN | SWT.READ_ONLY, WaterMarkPosition.class);
		GridDataFactory.fillDefaults().applyTo(watermarkPositionCombo.getControl());
		watermarkPositionCombo.addSelectionChangedListener(selectionListener);
		toolkit.createLabel(main, "");
		overrideControls.put(watermarkPosition, watermarkPositionCombo.getControl());
		watermarkPosition.addSelectionListener(overrideSelectionAdapter);

		// The label starts empty and is set to "Watermark Image" or "Watermark Text" when a type
		// is chosen.
		watermarkSelectionButton = toolkit.createButton(main, "", SWT.CHECK);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).applyTo(watermarkSelectionButton);
		
		final Composite watermarkTypesContainer = toolkit.createComposite(main);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(watermarkTypesContainer);
		
		// A StackLayout shows only topControl, so the none, image and text composites share one
		// cell.
		watermarkTypesLayout = new StackLayout();
		watermarkTypesContainer.setLayout(watermarkTypesLayout);

		Composite watermarkNoneComp = toolkit.createComposite(watermarkTypesContainer);
		GridDataFactory.fillDefaults().applyTo(watermarkNoneComp);

		Composite watermarkImageComp = createWatermarkImageControl(toolkit, watermarkTypesContainer);
		
		Composite watermarkTextComp = createWatermarkTextControl(toolkit, watermarkTypesContainer);
		
		// Runs on every type change. For NONE or no type, it hides the position row and the value
		// row, and okPressed then treats both as not overridden, because it checks isVisible.
		watermarkTypeCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				WatermarkType type = watermarkTypeCombo.getEnumSelection();
				if (type == null || type == WatermarkType.NONE) {
					watermarkPositionCombo.getCombo().setVisible(false);
					watermarkPosition.setVisible(false);
					watermarkSelectionButton.setVisible(false);
					watermarkTypesContainer.setVisible(false);
					return;
				} else {
					watermarkPositionCombo.getCombo().setVisible(true);
					watermarkPosition.setVisible(true);
					// If neither config nor default has a position, the checkbox is forced on and
					// locked, so the user has to pick a position. Otherwise it follows
					// shouldBeSelected and is locked only for the default config.
					WaterMarkPosition watermarkPositionValue = getValue(defaultGalleryConfig.getWaterMarkPosition(), config.getWaterMarkPosition());
					if (watermarkPositionValue == null) {
						watermarkPosition.setSelection(true);
						watermarkPosition.setEnabled(false);
					} else {
						watermarkPosition.setSelection(shouldBeSelected(config.getWaterMarkPosition()));
						watermarkPosition.setEnabled(!isDefault);
					}
					// Firing Selection re-runs overrideSelectionAdapter, so the position combo's
					// enabled state follows the checkbox that was just changed.
					watermarkPosition.notifyListeners(SWT.Selection, new Event());
					watermarkSelectionButton.setVisible(true);
					watermarkTypesContainer.setVisible(true);
				}

				// Relies on watermarkComposites having an entry for every type that gets here. The
				// entries are added at the end of this method, before any user selection.
				Composite comp = watermarkComposites.get(type);
				watermarkTypesLayout.topControl = comp;
				comp.getParent().layout();
				
				//common code for both image & text
				watermarkSelectionButton.setEnabled(false);
				
				if (type == WatermarkType.IMAGE) {
					watermarkSelectionButton.setText("Watermark Image");
					// Relayout so the checkbox resizes to its new label.
					watermarkSelectionButton.getParent().layout();

					// Keeps the config's own watermark only if it starts with "http" or names an
					// existing file. A text watermark or a missing path therefore gives null.
					watermarkImageName = config.getWatermark() != null && 
								(config.getWatermark().startsWith("http") || new File(config.getWatermark()).exists()) 
							? config.getWatermark() 
							: null;
				
					// When the type is not overridden but a usable image exists, the user may
					// override just the image. When the type is overridden, the value checkbox is
					// forced on and locked, because a new type needs its own value.
					if (watermarkImageName != null && !watermarkType.getSelection()) {
						watermarkSelectionButton.setSelection(watermarkType.getSelection() || shouldBeSelected(config.getWatermark()));
						watermarkSelectionButton.setEnabled(true);
					} else {
						watermarkSelectionButton.setEnabled(false);
						watermarkSelectionButton.setSelection(true);
					}
					// The preview shows the resolved watermark, which may be the default's image
					// when the config has none.
					watermarkPreviewCanvas.setImage(getValue(defaultGalleryConfig.getWatermark(), config.getWatermark()));
					watermarkSelectionButton.notifyListeners(SWT.Selection, new Event());
				} else if (type == WatermarkType.TEXT) {
					watermarkSelectionButton.setText("Watermark Text");
					watermarkSelectionButton.getParent().layout();
					
					String value = getValue(defaultGalleryConfig.getWatermark(), config.getWatermark());
					// The resolved watermark is shown as text only if the resolved type is TEXT.
					// Otherwise the box is cleared, so an image path from config or default never
					// appears as watermark text.
					value = getValue(defaultGalleryConfig.getWatermarkType(), config.getWatermarkType()) == WatermarkType.TEXT ? value : "";
					watermarkTextBox.setText(value == null ? "" : value);
					if (!watermarkTextBox.getText().trim().equals("") && !watermarkType.getSelection()) {
						watermarkSelectionButton.setSelection(shouldBeSelected(config.getWatermark()));
						watermarkSelectionButton.setEnabled(true);
					} else {
						watermarkSelectionButton.setEnabled(false);
						watermarkSelectionButton.setSelection(true);
					}
					watermarkSelectionButton.notifyListeners(SWT.Selection, new Event());
				}
			}
		});
		
		// Keys must cover every WatermarkType the combo can select, because the listener above
		// calls getParent on the looked-up composite.
		watermarkComposites.put(WatermarkType.NONE, watermarkNoneComp);
		watermarkComposites.put(WatermarkType.TEXT, watermarkTextComp);
		watermarkComposites.put(WatermarkType.IMAGE, watermarkImageComp);
		watermarkTypesLayout.topControl = watermarkNoneComp;
		// The whole stacked container is enabled or disabled with the value checkbox.
		overrideControls.put(watermarkSelectionButton, watermarkTypesContainer);
		watermarkSelectionButton.addSelectionListener(overrideSelectionAdapter);
	}

	public Composite createWatermarkTextControl(final FormToolkit toolkit, final Composite watermarkTypesContainer) {

		Composite watermarkTextComp = toolkit.createComposite(watermarkTypesContainer);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(watermarkTextComp);
		GridDataFactory.fillDefaults().applyTo(watermarkTextComp);

		watermarkTextComp.setToolTipText("Protect your images with a digital watermark");
		watermarkTextBox = toolkit.createText(watermarkTextComp, null, SWT.BORDER);
		watermarkTextBox.setTextLimit(85);
		watermarkTextBox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		watermarkTextBox
				.setToolTipText("Enter watermark text to display as a translucent overlay on every image");
		watermarkTextBox.addModifyListener(modifyListener);

		// Add in the copyright button
		Button copyrightButton = toolkit.createButton(watermarkTextComp, "©",
				SWT.PUSH);
		copyrightButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// insert replaces any selected text at the caret. It fires the modify listener, so
				// validate runs. Focus returns to the box for further typing.
				watermarkTextBox.insert(new String("©"));
				watermarkTextBox.setFocus();
			}
		});
		copyrightButton
				.setToolTipText("Insert a copyright symbol into the watermark text");
		return watermarkTextComp;
	}
	

	
	/**
	 * Builds a preview canvas spanning two rows, a browse button that sets watermarkImageName, and
	 * a remove button that clears it. Both buttons re-run validate.
	 */
	public Composite createWatermarkImageControl(final FormToolkit toolkit, final Composite watermarkTypesContainer) {
		Composite watermarkImagePreviewComp = toolkit.createComposite(watermarkTypesContainer);
		GridLayoutFactory.swtDefaults().numColumns(3).margins(0, 0).applyTo(watermarkImagePreviewComp);

		watermarkPreviewCanvas = new ImageCanvas(watermarkImagePreviewComp, SWT.BORDER, 130, true);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).span(1, 2).hint(120, 120).applyTo(watermarkPreviewCanvas);
		
		Button addButton = toolkit.createButton(watermarkImagePreviewComp, "...", SWT.PUSH);
		addButton.setToolTipText("Browse images...");
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				FileDialog fd = new FileDialog(getShell(), SWT.SINGLE | SWT.OPEN);
				fd.setText("Select Watermark Image");
				fd.setFilterExtensions(ImageFileFilter.filterExt);
				fd.setFilterNames(ImageFileFilter.filterNames);
				String selected = fd.open();
				// A cancelled dialog returns null, and only a path that exists is accepted, so
				// watermarkImageName never holds a missing file from this path.
				if (selected != null && new File(selected).exists()) {
					watermarkImageName = selected;
					watermarkPreviewCanvas.setImage(watermarkImageName);
					validate();
				}
			}
		});
		addButton.setToolTipText("Select a watermark image for this gallery.");
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(35, -1).applyTo(addButton);
		
		Button removeButton = toolkit.createButton(watermarkImagePreviewComp, "", SWT.PUSH);
		removeButton.setImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png"));
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Clearing the name makes validate report "Select Watermark image" while an image
				// watermark override is active.
				watermarkImageName = null;
				watermarkPreviewCanvas.setImage(null);
				validate();
			}
		});
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(35, -1).applyTo(removeButton);

		return watermarkImagePreviewComp;
	}
	
	/**
	 * For each row, ticks the checkbox when config holds its own value, and fills the editor with
	 * that value or the default's. Then it syncs the enabled states. loading is held true so no
	 * validate runs midway.
	 */
	private void init() {
		loading = true;

		name.setText(config.getName() != null ? config.getName() : "");
		wallpaper.setSelection(shouldBeSelected(config.getWallpaper()));
		wallpaperSelector.setUrl(getValue(defaultGalleryConfig.getWallpaper(), config.getWallpaper()));
		disableBW.setSelection(shouldBeSelected(config.getShowBwAndSepia()));
		// The combo asks whether to disable B&W, while the stored flag says whether to show it, so
		// the value is inverted. A resolved showBwAndSepia of true shows NO, and okPressed negates
		// it back.
		disableBWCombo.setEnumSelection(getValue(defaultGalleryConfig.getShowBwAndSepia(), config.getShowBwAndSepia()) ? YesNoEnum.NO : YesNoEnum.YES);
		disableCropping.setSelection(shouldBeSelected(config.getDisableCropping()));
		disableCroppingCombo.setEnumSelection(getValue(defaultGalleryConfig.getDisableCropping(), config.getDisableCropping()) ? YesNoEnum.YES : YesNoEnum.NO);

		watermarkSelectionButton.setSelection(shouldBeSelected(config.getWatermark()));
		watermarkType.setSelection(shouldBeSelected(config.getWatermarkType()));
		watermarkThumbs.setSelection(shouldBeSelected(config.getWatermarkThumbs()));
		watermarkThumbsCombo.setEnumSelection(getValue(defaultGalleryConfig.getWatermarkThumbs(), config.getWatermarkThumbs()) ? YesNoEnum.YES : YesNoEnum.NO);
		watermarkPosition.setSelection(shouldBeSelected(config.getWaterMarkPosition()));
		watermarkPositionCombo.setEnumSelection(getValue(defaultGalleryConfig.getWaterMarkPosition(), config.getWaterMarkPosition()));
		shipmentType.setSelection(shouldBeSelected(config.getShipmentType()));
		shipmentTypeCombo.setEnumSelection(getValue(defaultGalleryConfig.getShipmentType(), config.getShipmentType()));
		pickupLocation.setSelection(shouldBeSelected(config.getPickupLabel()));
		pickupLocationText.setText(getValue(defaultGalleryConfig.getPickupLabel(), config.getPickupLabel()));
		minOrderAmt.setSelection(shouldBeSelected(config.getMinOrderAmount()));
		// Locale.ROOT forces a dot as the decimal separator, matching numberVerifyListener and
		// Float.valueOf. For example, 25.5 is shown as "25.50".
		minOrderText.setText(String.format(Locale.ROOT, "%.2f",getValue(defaultGalleryConfig.getMinOrderAmount(), config.getMinOrderAmount())));
		shippingLabel.setSelection(shouldBeSelected(config.getShippingLabel()));
		shippingLabelText.setText(getValue(defaultGalleryConfig.getShippingLabel(), config.getShippingLabel()));
		shippingAmt.setSelection(shouldBeSelected(config.getShipping()));
		shippingAmtText.setText(String.format(Locale.ROOT, "%.2f",getValue(defaultGalleryConfig.getShipping(), config.getShipping())));
		handlingLabel.setSelection(shouldBeSelected(config.getHandlingLabel()));
		handlingLabelText.setText(getValue(defaultGalleryConfig.getHandlingLabel(), config.getHandlingLabel()).toString());
		handlingAmt.setSelection(shouldBeSelected(config.getHandling()));
		HandlingRateType handlingRateType = getValue(defaultGalleryConfig.getHandlingRateType(), config.getHandlingRateType());
		handlingRateTypeCombo.setEnumSelection(handlingRateType);
		Float handlingAmt = getValue(defaultGalleryConfig.getHandling(), config.getHandling());
		// Percent handling is stored as a fraction and shown times 100 with three decimals. For
		// example, 0.125 is shown as "12.500". Flat amounts use two decimals.
		handlingAmtText.setText(handlingRateType == HandlingRateType.PERCENT ? String.format(Locale.ROOT, "%.3f", handlingAmt * 100) : String.format(Locale.ROOT, "%.2f", handlingAmt));
		taxAllOrders.setSelection(shouldBeSelected(config.getTaxAllOrders()));
		taxAllOrdersCombo.setEnumSelection(getValue(defaultGalleryConfig.getTaxAllOrders(), config.getTaxAllOrders()) ? YesNoEnum.YES : YesNoEnum.NO);
		taxShipping.setSelection(shouldBeSelected(config.getTaxShipping()));
		taxShippingCombo.setEnumSelection(getValue(defaultGalleryConfig.getTaxShipping(), config.getTaxShipping()) ? YesNoEnum.YES : YesNoEnum.NO);
		taxLabel.setSelection(shouldBeSelected(config.getTaxLabel()));
		taxLabelText.setText(getValue(defaultGalleryConfig.getTaxLabel(), config.getTaxLabel()));
		taxRate.setSelection(shouldBeSelected(config.getTax()));
		// Tax is stored as a fraction. For example, 0.0825 is shown as "8.250", and okPressed
		// divides by 100 again.
		taxRateText.setText(String.format(Locale.ROOT, "%.3f", getValue(defaultGalleryConfig.getTax(), config.getTax()) * 100));
		digitalDownloadTaxRate.setSelection(shouldBeSelected(config.getTaxDigitalDownload()));
		digitalDownloadTaxRateText.setText(String.format(Locale.ROOT, "%.3f", getValue(defaultGalleryConfig.getTaxDigitalDownload(), config.getTaxDigitalDownload()) * 100));
		thankYouMessage.setSelection(shouldBeSelected(config.getOrderThankyouMessage()));
		thankYouMessageText.setText(getValue(defaultGalleryConfig.getOrderThankyouMessage(), config.getOrderThankyouMessage()));
		
		// sync each override checkbox with its control; the checkboxes are locked when editing the default settings
		Set<Control> keys = overrideControls.keySet();
		for (Control key : keys) {
			// Firing Selection runs overrideSelectionAdapter for each checkbox, which enables or
			// disables its editor. For watermarkType it also runs initWatermark. HashMap iteration
			// order is unspecified, so these notifications come in no fixed order.
			key.notifyListeners(SWT.Selection, null);
			if (key != watermarkSelectionButton) {
				((Button)key).setEnabled(!isDefault);
			}
		}
		
		// fall back to NONE when no watermark type is set
		if (watermarkTypeCombo.getEnumSelection() == null) {
			watermarkTypeCombo.setEnumSelection(WatermarkType.NONE);
		}
		
		loading = false;
	}
	
	/**
	 * Tells whether a row's override checkbox should be ticked. With the default config every row
	 * counts as overridden. Otherwise a row is ticked only when config holds a non-null value, so
	 * a null config value leaves it unticked.
	 */
	private boolean shouldBeSelected(Object value) {
		if (!isDefault && value == null) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the config's own value, or the default's when the config's is null. Both being null
	 * yields null.
	 */
	private <T> T getValue(T defaultValue, T configValue) {
		return configValue != null ? configValue : defaultValue;
	}
	
	/**
	 * Loads the resolved watermark type into the combo, then the matching editor. For IMAGE,
	 * watermarkImageName takes only the config's own watermark, so a default-only image leaves it
	 * null while the preview still shows the default.
	 */
	private void initWatermark() {
		watermarkTypeCombo.setEnumSelection(getValue(defaultGalleryConfig.getWatermarkType(), config.getWatermarkType()));

		if (watermarkTypeCombo.getEnumSelection() == WatermarkType.TEXT) {
			String value = getValue(defaultGalleryConfig.getWatermark(), config.getWatermark());
			watermarkTextBox.setText(value == null ? "" : value);
		} else if (watermarkTypeCombo.getEnumSelection() == WatermarkType.IMAGE){
			watermarkPreviewCanvas.setImage(getValue(defaultGalleryConfig.getWatermark(), config.getWatermark()));
			watermarkImageName = config.getWatermark();
		}
	}

	/**
	 * super.createContents builds the dialog area and then the button bar. Only after that does
	 * the OK button exist, so it is relabelled and the first real validate runs here.
	 */
	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);		
		getButton(IDialogConstants.OK_ID).setText("Apply");
		validate();
		return contents;
	}

	/**
	 * Checks rows in a fixed order, top to bottom, and shows only the first failure. A row is
	 * checked only when its override checkbox is ticked. Apply is enabled exactly when no error
	 * was set.
	 */
	protected void validate() {
		if (loading) return;
		setErrorMessage(null);
		// The name is required whether or not anything is overridden.
		if (name.getText().trim().equals("")) {
			setErrorMessage("Enter Vando Setting Name.");
		} else if (disableBW.getSelection() && disableBWCombo.getEnumSelection() == null) {
			setErrorMessage("Select Disable Image option.");
		} else if (disableCropping.getSelection() && disableCroppingCombo.getEnumSelection() == null) {
			setErrorMessage("Select Disable Cropping option.");
		} else if (watermarkType.getSelection() && watermarkTypeCombo.getEnumSelection() == null) {
			setErrorMessage("Select Watermark Type.");
		} else if (watermarkThumbs.getSelection() && watermarkThumbsCombo.getEnumSelection() == null) {
			setErrorMessage("Select Watermark Thumbnails option.");
		} else if (watermarkType.getSelection() && (watermarkTypeCombo.getEnumSelection() != WatermarkType.NONE) && watermarkPosition.getSelection() && watermarkPositionCombo.getEnumSelection() == null) {
			setErrorMessage("Select Watermark Position.");
		} else if (watermarkType.getSelection() && watermarkTypeCombo.getEnumSelection() == WatermarkType.IMAGE && watermarkSelectionButton.getSelection() && watermarkImageName == null) {
			setErrorMessage("Select Watermark image.");
		} else if (watermarkType.getSelection() && watermarkTypeCombo.getEnumSelection() == WatermarkType.TEXT && watermarkSelectionButton.getSelection() && watermarkTextBox.getText().trim().equals("")) {
			setErrorMessage("Enter Watermark value");;
		} else if (shipmentType.getSelection() && shipmentTypeCombo.getEnumSelection() == null) {
			setErrorMessage("Select Shipment Type option.");			
		} else if (pickupLocation.getSelection() && pickupLocationText.getText().trim().equals("")) {
			setErrorMessage("Enter Pick Up Location label.");
		} else if (minOrderAmt.getSelection() && (minOrderText.getText().equals("") || getFloatValue(minOrderText.getText()) < 0)) {
			setErrorMessage("Enter Minimum Order Amount.");
		} else if (shippingLabel.getSelection() && shippingLabelText.getText().trim().equals("")) {
			setErrorMessage("Enter Shipment Label");
		} else if (shippingAmt.getSelection() && (shippingAmtText.getText().equals("") || getFloatValue(shippingAmtText.getText()) < 0)) {
			setErrorMessage("Enter Shipping Amount.");
		} else if (handlingLabel.getSelection() && handlingLabelText.getText().trim().equals("")) {
			setErrorMessage("Enter Handling Label");
		} else if (handlingAmt.getSelection() && (handlingAmtText.getText().equals("") || getFloatValue(handlingAmtText.getText()) < 0)) {
			setErrorMessage("Enter Handling Amount.");
		} else if (handlingAmt.getSelection() && handlingRateTypeCombo.getEnumSelection() == null) {
			setErrorMessage("Select Handling Amount type.");
		} else if (taxAllOrders.getSelection() && taxAllOrdersCombo.getEnumSelection() == null) {
			setErrorMessage("Select Tax All Orders option.");
		} else if (taxShipping.getSelection() && taxShippingCombo.getEnumSelection() == null) {
			setErrorMessage("Select Tax Shipping option.");
		} else if (taxLabel.getSelection() && taxLabelText.getText().trim().equals("")) {
			setErrorMessage("Enter Tax Label.");
		} else if (taxRate.getSelection() && (taxRateText.getText().equals("") || getFloatValue(taxRateText.getText()) < 0)) {
			setErrorMessage("Enter Tax Rate.");
		} else if (digitalDownloadTaxRate.getSelection() && (digitalDownloadTaxRateText.getText().equals("") || getFloatValue(digitalDownloadTaxRateText.getText()) < 0)) {
			setErrorMessage("Enter Digital Download Tax Rate.");
		} else if (thankYouMessage.getSelection() && thankYouMessageText.getText().trim().equals("")) {
			setErrorMessage("Enter Thank You Message.");
		}
		// Every failing branch sets a message, so the button's state follows the chain above.
		getButton(IDialogConstants.OK_ID).setEnabled(getErrorMessage() == null);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
	    super.configureShell(newShell);
	    newShell.setSize(925,650);
	    newShell.setText("Vando Settings");
	  }

	/**
	 * Shared by every override checkbox. It enables the mapped control to match the checkbox,
	 * handles the two rows with extra dependencies, then re-runs validate.
	 */
	SelectionAdapter overrideSelectionAdapter = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			boolean selection = ((Button)e.widget).getSelection();
			Control control = overrideControls.get(e.widget);
			UIUtils.enableControl(selection, control);
			// The handling row has two editors but only one map entry, so the rate-type combo is
			// toggled here as well.
			if (e.widget == handlingAmt) {
				UIUtils.enableControl(selection, handlingRateTypeCombo.getControl());
			}
			
			// Re-applying the combo's current selection refreshes the dependent watermark rows
			// when the type override is switched on.
			if (selection && e.widget == watermarkType) {
				watermarkTypeCombo.setSelection(watermarkTypeCombo.getSelection());
			}
			// A type override reloads the resolved watermark. The value checkbox is locked while
			// the type is overridden, and it stays ticked when either the type is overridden or
			// shouldBeSelected holds for the config's watermark.
			if (e.widget == watermarkType) {
				initWatermark();
				watermarkSelectionButton.setEnabled(!selection);
				watermarkSelectionButton.setSelection(watermarkType.getSelection() || shouldBeSelected(config.getWatermark()));
			}
			validate();
		}
	};
	
	ModifyListener modifyListener = new ModifyListener() {
		
		@Override
		public void modifyText(ModifyEvent e) {
			validate();
		}
	};
	
	ISelectionChangedListener selectionListener = new ISelectionChangedListener() {
		
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			validate();
		}
	};
	
	/**
	 * Text that does not parse counts as -1, so it fails the negative checks in validate.
	 */
	private Float getFloatValue(String text) {
		// Float.valueOf also accepts forms such as exponents or a trailing "f", but
		// numberVerifyListener keeps letters out of the fields this is used on.
		try {
			return Float.valueOf(text);
		} catch (Exception e) {
			return -1f;
		}
	}
	
	/**
	 * Runs only when Apply is enabled, which means validate found no error. So each ticked combo
	 * has a selection and each ticked numeric field parses, and Float.valueOf does not throw here.
	 */
	@Override
	protected void okPressed() {
		config.setName(name.getText());
		config.setWallpaper(wallpaper.getSelection() ? wallpaperSelector.getUrl() : null);
		// Negated because the combo means "disable" while the stored flag means "show", the
		// reverse of the mapping in init.
		config.setShowBwAndSepia(disableBW.getSelection() ? !(Boolean.valueOf(disableBWCombo.getEnumSelection().getValue())) : null);
		config.setDisableCropping(disableCropping.getSelection() ? Boolean.valueOf(disableCroppingCombo.getEnumSelection().getValue()) : null);
		config.setWatermarkType(watermarkType.getSelection() ? watermarkTypeCombo.getEnumSelection() : null);
		
		config.setWatermarkThumbs(watermarkThumbs.getSelection() ? Boolean.valueOf(watermarkThumbsCombo.getEnumSelection().getValue()) : null);
		// The position and watermark value are saved only while their rows are visible. A type of
		// NONE hides them, so they become null even if their checkboxes are still ticked.
		config.setWaterMarkPosition(watermarkPosition.getSelection() && watermarkPosition.isVisible() ? watermarkPositionCombo.getEnumSelection() : null);
		// The value saved depends on the current type: the image path for IMAGE, the text box
		// contents otherwise.
		config.setWatermark(watermarkSelectionButton.getSelection() && watermarkSelectionButton.isVisible() ? (watermarkTypeCombo.getEnumSelection() == WatermarkType.IMAGE ? watermarkImageName : watermarkTextBox.getText())  : null);
		config.setShipmentType(shipmentType.getSelection() ? shipmentTypeCombo.getEnumSelection() : null);
		config.setPickupLabel(pickupLocation.getSelection() ? pickupLocationText.getText() : null);
		config.setMinOrderAmount(minOrderAmt.getSelection() ? Float.valueOf(minOrderText.getText()) : null);
		config.setShippingLabel(shippingLabel.getSelection() ? shippingLabelText.getText() : null);
		config.setShipping(shippingAmt.getSelection() ? Float.valueOf(shippingAmtText.getText()) : null);
		config.setHandlingLabel(handlingLabel.getSelection() ? handlingLabelText.getText() : null);
		Float handlingRate = handlingAmt.getSelection() ? Float.valueOf(handlingAmtText.getText()) : null;
		// Percent input is turned back into a fraction. For example, "12.500" is saved as 0.125,
		// while a flat amount is saved unchanged.
		config.setHandling(handlingAmt.getSelection() ? (handlingRateTypeCombo.getEnumSelection() == HandlingRateType.PERCENT ? handlingRate / 100 : handlingRate) : null);
		config.setHandlingRateType(handlingAmt.getSelection() ? handlingRateTypeCombo.getEnumSelection() : null);
		config.setTaxAllOrders(taxAllOrders.getSelection() ? Boolean.valueOf(taxAllOrdersCombo.getEnumSelection().getValue()) : null);
		config.setTaxShipping(taxShipping.getSelection() ? Boolean.valueOf(taxShippingCombo.getEnumSelection().getValue()) : null);
		config.setTaxLabel(taxLabel.getSelection() ? taxLabelText.getText() : null);
		// The rate is entered as a percent and stored as a fraction. For example, "8.250" is saved
		// as 0.0825.
		config.setTax(taxRate.getSelection() ? Float.valueOf(Float.valueOf(taxRateText.getText()) / 100) : null);
		config.setTaxDigitalDownload(digitalDownloadTaxRate.getSelection() ? Float.valueOf(Float.valueOf(digitalDownloadTaxRateText.getText()) / 100) : null);
		config.setOrderThankyouMessage(thankYouMessage.getSelection() ? thankYouMessageText.getText() : null);
		super.okPressed();
	}
	
	/**
	 * Returns the instance this dialog edited. Only okPressed writes to it, so after a cancel it
	 * is unchanged by this dialog.
	 */
	public GalleryConfig getResult() {
		return config;
	}
}
