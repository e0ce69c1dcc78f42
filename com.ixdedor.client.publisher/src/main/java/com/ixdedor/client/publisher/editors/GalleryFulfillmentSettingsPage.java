/*
 * Builds the gallery editor's "Schedule" page, whose SWT controls edit a StandardGallery's event,
 * retake, expiration, direct-ship start and order-hold settings. createPage must run first to
 * build the widgets. setInput then binds a gallery and copies its values into them. After that,
 * each widget listener writes straight back to the gallery, marks the editor dirty and asks it to
 * validate. enableFields and setFocus decide which controls are enabled by combining the stored
 * edit flag with checkbox states, the gallery's pre-order flag and the shipment type resolved from
 * gallery configs. updateMessages rewrites the two explanatory labels from the gallery's current
 * ship and hold values.
 */
package com.ixdedor.client.publisher.editors;

import com.ixdedor.client.common.core.ui.editor.CommonEditor;
import com.ixdedor.client.common.core.ui.util.IntegerVerifyListener;
import com.ixdedor.client.common.core.ui.util.UIUtils;
import com.ixdedor.client.publisher.ui.IQCustomLabel;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.client.publisher.utils.server.GalleryConfigManager;
import com.ixdedor.common.core.CommonFormats;
import com.ixdedor.common.core.data.gallery.GalleryConfig;
import com.ixdedor.common.core.data.support.ShipmentType;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.publisher.common.core.StandardGallery;

import java.text.MessageFormat;
import java.util.Date;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Page in gallery editor that lets the publisher edit order fulfillment properties of a gallery.
 */
public class GalleryFulfillmentSettingsPage implements IEditorPage {
	/**
	 * Order matters: combo index 0 is hold through a date, 1 is hold for a number of days, 2 is
	 * manual release. The listeners branch on the combo index, while setInput selects by element,
	 * so both must agree with this order.
	 */
	private final String[] HOLD_TYPE_VALUES = { "Through", "For", "Manual Release" };
	
	// Gallery Editor this page is in
	private GalleryEditor editor;
	
	private DateTime startShipDate;
	private Label startShipLabel;
	private Button startShipButton;
	
	private Button holdOrder;
	private DateTime holdOrdersDate;
	/**
	 * Holds the day count for the "For" hold type; its text is parsed into the gallery's order
	 * hold days.
	 */
	private Text holdOrdersDays;
	private ComboViewer holdOrderType;
	/**
	 * Stacks the three hold-type composites in holdComp so only the one matching the combo
	 * selection is visible.
	 */
	private StackLayout holdOrderLayout;
	private Composite holdOrdersDateComp;
	private Composite holdOrdersDayComp;
	private Composite holdForever;
	private Label holdOrderLabel;
	
	private DateTime expirationDate;
	private Button expirationDateButton;
	private DateTime retakeDate;
	private Button retakeButton;
	private DateTime eventDate;
	
	/**
	 * True only while setInput copies gallery values into the widgets. Programmatic changes can
	 * fire listeners, and this flag stops them from writing back to the gallery or marking the
	 * editor dirty.
	 */
	private boolean isLoading;
	/**
	 * Last value passed to enableFields; setFocus reuses it when it recomputes enablement.
	 */
	private boolean edit;

	/**
	 * Stays null until setInput runs. Every listener and updateMessages dereference it, so
	 * setInput must precede any user interaction or focus.
	 */
	private StandardGallery gallery;
	private Form form;
	
	public GalleryFulfillmentSettingsPage(GalleryEditor editor){
		this.editor = editor;
	}
	
	@Override
	public String getPageName() {
		return "Schedule";
	}

	@Override
	public Image getPageImage() {
		return null;
	}

	@Override
	public Control createPage(FormToolkit toolkit, Composite parent) {
		Composite main = toolkit.createComposite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().applyTo(main);

		FormColors colors = toolkit.getColors();
		Color top = colors.getColor(IFormColors.H_GRADIENT_END);
		Color bot = colors.getColor(IFormColors.H_GRADIENT_START);

		form = toolkit.createForm(main);
		form.setText("Schedule");
		// Title background is a vertical gradient from the header-end colour to the header-start
		// colour across the full height (100 percent).
		form.setTextBackground(new Color[] { top, bot }, new int[] { 100 }, true);
		
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(form.getBody());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(form.getBody());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(form);

		/* Create main panel for page, most content
		 * added to this composite
		 */		
		Composite body = toolkit.createComposite(form.getBody());
		GridLayoutFactory.fillDefaults().applyTo(body);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(body);
		// Gives the parent the body's background so any area of the parent around the form shows
		// the same colour.
		parent.setBackground(body.getBackground());
		
		/* Create the sections for the page
		 */
		createSchedulingSection(toolkit, body);
		createOrderFulfilmentSection(toolkit, body);
		
		return main;
	}
	
	private void createOrderFulfilmentSection(FormToolkit toolkit, Composite parent){
		/* Create the Order Fulfillment Section of the Schedule editor page.
		 * Composites will be used to bias column widths of sub-sections of the page.
		 */
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText("Order Fulfillment");
		GridDataFactory.fillDefaults().indent(-1, 20).grab(true, true).applyTo(section);
		
		Composite secInfoClient = toolkit.createComposite(section);
		GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(false).applyTo(secInfoClient);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(secInfoClient);
		section.setClient(secInfoClient);
		
		GridDataFactory.fillDefaults().span(2, 1).applyTo(toolkit.createLabel(secInfoClient, 
				"Schedule order fulfillment with the settings below. Control when orders are submitted to the Lab "
				+ "and when the shipment type for this job transitions to 'Direct Ship to Customer'.", SWT.WRAP));
		
		GridDataFactory.fillDefaults().span(2, 1).applyTo(toolkit.createLabel(secInfoClient, ""));

		// Two equal columns filled row by row in creation order. Row 1 is the start-ship checkbox
		// and the hold checkbox with its combo; row 2 is the start-ship date and the hold stack;
		// row 3 is the two message labels. The widgets below are created interleaved to land in
		// those cells.
		Composite dateComp = toolkit.createComposite(secInfoClient, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(dateComp);
		GridLayoutFactory.fillDefaults()
			.spacing(40, LayoutConstants.getSpacing().y).numColumns(2).equalWidth(true).applyTo(dateComp);
		
		Composite startShipComp = toolkit.createComposite(dateComp);
		GridDataFactory.fillDefaults().applyTo(startShipComp);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(startShipComp);
		
		startShipButton = toolkit.createButton(startShipComp,
				"Start Direct Shipping", SWT.CHECK);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).applyTo(startShipButton);
		// Checking enables the date picker and stores its current date, so re-checking restores
		// whatever date the picker still shows; unchecking stores null, which updateMessages reads
		// as no direct-ship start.
		startShipButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(!isLoading) {
					if(startShipButton.getSelection()) {
						startShipDate.setEnabled(true);
						gallery.setStartShipDate(PublisherUIUtils.getDate(startShipDate));
					} else {
						startShipDate.setEnabled(false);
						gallery.setStartShipDate(null);
					}
					updateMessages();
					editor.fireProperty(CommonEditor.DIRTY_PROP);
					editor.validate();
				}
			}
		});
		
		Label startShipDesc = toolkit.createLabel(startShipComp, "(On this date all orders are direct shipped.)");
		FontData italicFontData = startShipDesc.getFont().getFontData()[0];
		italicFontData.setStyle(SWT.ITALIC);
		// Derives an italic variant from the label's own font data.
		startShipDesc.setFont(new Font(Display.getCurrent(), italicFontData));

		/* Composite for hold orders
		 */
		Composite holdOrderComp = toolkit.createComposite(dateComp, SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(holdOrderComp);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(holdOrderComp);

		holdOrder = toolkit.createButton(holdOrderComp, "Hold Order Fulfillment", SWT.CHECK);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).applyTo(holdOrder);
		// Checking enables the hold controls and writes the hold that matches the combo.
		// Unchecking clears both hold fields and turns combine orders off, which updateMessages
		// then reports as immediate release.
		holdOrder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(!isLoading) {
					if(holdOrder.getSelection()) {
						holdOrdersDate.setEnabled(true);
						holdOrderType.getCombo().setEnabled(true);
						holdOrdersDays.setEnabled(true);
						// Default selection if combo hasn't been set by the user yet
						if(holdOrderType.getCombo().getSelectionIndex() == -1) {
							// Selecting through the viewer also runs the combo's selection
							// listener, which switches the stacked composite and writes the
							// through-date hold. The branch below then writes the same values
							// again.
							holdOrderType.setSelection(new StructuredSelection(HOLD_TYPE_VALUES[0]));
						}
						// Update Base Model
						if(holdOrderType.getCombo().getSelectionIndex() == 0) { 
							gallery.setOrderHoldDate(PublisherUIUtils.getDate(holdOrdersDate));
							gallery.setOrderHoldDays(null);
						} else if(holdOrderType.getCombo().getSelectionIndex() == 1) {
							// Empty or non-numeric text is replaced with "1" so Integer.valueOf
							// cannot throw. For example, "" becomes a hold of 1 day. The setText
							// also runs the text's modify listener.
							if(! Utils.canConvertToInteger(holdOrdersDays.getText())) {
								holdOrdersDays.setText("1");
							}
							gallery.setOrderHoldDays(Integer.valueOf(holdOrdersDays.getText()));
							gallery.setOrderHoldDate(null);
						} else if(holdOrderType.getCombo().getSelectionIndex() == 2) {
							// 999 is the day count that setInput and updateMessages read back as a
							// manual-release hold.
							gallery.setOrderHoldDays(999);
						}
						// Any active hold, whatever its type, turns combining of orders on.
						gallery.setCombineOrders(true);
					} else {
						holdOrdersDate.setEnabled(false);
						holdOrderType.getCombo().setEnabled(false);
						holdOrdersDays.setEnabled(false);
						gallery.setOrderHoldDate(null);
						gallery.setOrderHoldDays(null);
						gallery.setCombineOrders(false);
					}
					updateMessages();
					editor.fireProperty(CommonEditor.DIRTY_PROP);
					editor.validate();
				}
			}
		});
		
		holdOrderType = new ComboViewer(holdOrderComp, SWT.READ_ONLY | SWT.DROP_DOWN);
		holdOrderType.setContentProvider(ArrayContentProvider.getInstance());
		holdOrderType.setLabelProvider(new LabelProvider());
		holdOrderType.setInput(HOLD_TYPE_VALUES);
		
		GridDataFactory.swtDefaults().applyTo(holdOrderType.getControl());
		// The stack switch sits outside the isLoading guard, so setInput's programmatic selection
		// still shows the matching composite. Only the gallery updates are skipped while loading.
		holdOrderType.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				int index = holdOrderType.getCombo().getSelectionIndex();
				if(index == 0) {
					holdOrderLayout.topControl = holdOrdersDateComp;
					holdOrdersDateComp.getParent().layout();
				} else if(index == 1) {
					holdOrderLayout.topControl = holdOrdersDayComp;
					holdOrdersDayComp.getParent().layout();
				} else if(index == 2) {
					holdOrderLayout.topControl = holdForever;
					// The day composite's parent is holdComp, the same parent as the other stacked
					// composites, so this relayouts the stack.
					holdOrdersDayComp.getParent().layout();
				}
				
				if(!isLoading) {
					// Update Base Model
					if (index == 0) {
						gallery.setOrderHoldDate(PublisherUIUtils.getDate(holdOrdersDate));
						gallery.setOrderHoldDays(null);
					} else if (index == 1) {
						if (!Utils.canConvertToInteger(holdOrdersDays.getText())) {
							// Unlike the checkbox path, unparseable text here becomes "0", giving
							// a hold of 0 days.
							holdOrdersDays.setText("0");
						}
						gallery.setOrderHoldDays(Integer.valueOf(holdOrdersDays.getText()));
						gallery.setOrderHoldDate(null);
					} else if (index == 2) {
						gallery.setOrderHoldDate(null);
						gallery.setOrderHoldDays(999);
					}
					updateMessages();
					editor.fireProperty(CommonEditor.DIRTY_PROP);
					editor.validate();
				}
			}
		});
		
		// Date for starting direct shipping
		startShipDate = new DateTime(dateComp, 68608);
		toolkit.adapt(startShipDate);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).applyTo(startShipDate);
		startShipDate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(!isLoading){
					gallery.setStartShipDate(PublisherUIUtils.getDate(startShipDate));
					updateMessages();
					editor.fireProperty(CommonEditor.DIRTY_PROP);
					editor.validate();
				}
			}
		});
		
		// Composite for the StackLayout
		Composite holdComp = toolkit.createComposite(dateComp);
		GridDataFactory.fillDefaults().applyTo(holdComp);
		holdOrderLayout = new StackLayout();
		holdComp.setLayout(holdOrderLayout);
		holdOrdersDateComp = toolkit.createComposite(holdComp);
		GridDataFactory.fillDefaults().applyTo(holdOrdersDateComp);
		GridLayoutFactory.fillDefaults().applyTo(holdOrdersDateComp);
		// Date composite for when type is "through"
		holdOrdersDate = new DateTime(holdOrdersDateComp, 68608);
		toolkit.adapt(holdOrdersDate);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).applyTo(holdOrdersDate);
		holdOrdersDate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(!isLoading){
					gallery.setOrderHoldDate(PublisherUIUtils.getDate(holdOrdersDate));
					gallery.setOrderHoldDays(null);
					// Picking a through-date replaces any day-count hold and keeps combining of
					// orders on.
					gallery.setCombineOrders(true);
					updateMessages();
					editor.fireProperty(CommonEditor.DIRTY_PROP);
					editor.validate();
				}
			}
		});
		
		// Composite for when type is "for"
		holdOrdersDayComp = toolkit.createComposite(holdComp);
		GridDataFactory.fillDefaults().applyTo(holdOrdersDayComp);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(holdOrdersDayComp);
		toolkit.createLabel(holdOrdersDayComp, "Day(s)");
		holdOrdersDays = toolkit.createText(holdOrdersDayComp, "");
		GridDataFactory.swtDefaults().hint(200, SWT.DEFAULT).applyTo(holdOrdersDays);
		holdOrdersDays.addVerifyListener(new IntegerVerifyListener());		
		holdOrdersDays.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if(!isLoading){
					// Empty text maps to 0 days because Integer.valueOf("") would throw a
					// NumberFormatException.
					gallery.setOrderHoldDays(!holdOrdersDays.getText().equals("") ?
							Integer.valueOf(holdOrdersDays.getText()) : 0);
					gallery.setOrderHoldDate(null);
					gallery.setCombineOrders(true);
					updateMessages();
					editor.fireProperty(CommonEditor.DIRTY_PROP);
					editor.validate();
				}
			}
		});
		
		// Composite for when type is "Manual Release"
		holdForever = toolkit.createComposite(holdComp);
		GridDataFactory.fillDefaults().applyTo(holdForever);
		GridLayoutFactory.fillDefaults().applyTo(holdForever);
		
		// Shows the through-date composite before any input is set, matching combo index 0.
		holdOrderLayout.topControl = holdOrdersDateComp;
		
		/* Labels which show messages about direct shipping date and hold orders.
		 */
		startShipLabel = toolkit.createLabel(dateComp, "label", SWT.WRAP);
		// A small width hint keeps the wrapped label's preferred width from widening its column.
		// The text wraps within the width the column gives it.
		GridDataFactory.fillDefaults().grab(false, true).hint(40,  -1)
			.align(SWT.FILL, SWT.TOP).applyTo(startShipLabel);
		
		holdOrderLabel = toolkit.createLabel(dateComp, "label2", SWT.WRAP);
		GridDataFactory.fillDefaults().grab(false, true).hint(40,  -1)
			.align(SWT.FILL, SWT.TOP).applyTo(holdOrderLabel);
	}
	
	private void createSchedulingSection(FormToolkit toolkit, Composite body){
		/* Create the "Capture and Viewing" section of the page.
		 */
		Section section = toolkit.createSection(body, Section.TITLE_BAR);
		section.setText("Capture and Viewing");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(section);
		
		Composite client = toolkit.createComposite(section);
		// Four equal-width columns with 25 pixels between columns; each date group below takes one
		// cell.
		GridLayoutFactory.swtDefaults().numColumns(4).equalWidth(true).spacing(25, 5).applyTo(client);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(client);
	
		// 1st column
		Composite eventDateComp = toolkit.createComposite(client, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.TOP).applyTo(eventDateComp);
		GridLayoutFactory.fillDefaults().applyTo(eventDateComp);
		
		IQCustomLabel dateLabel = new IQCustomLabel(eventDateComp, "Event Date", toolkit, true);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).applyTo(dateLabel);
		eventDate = new DateTime(eventDateComp, 68608);
		toolkit.adapt(eventDate);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(eventDate);
		// The event date has no checkbox, so any pick is stored directly; it never clears to null
		// from this page.
		eventDate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(!isLoading){
					gallery.setEventDate(PublisherUIUtils.getDate(eventDate));
					editor.fireProperty(CommonEditor.DIRTY_PROP);
					editor.validate();
				}
			}
		});
		eventDate.setToolTipText("The date when the event will occur.");
		
		// 2nd column
		Composite retakeComp = toolkit.createComposite(client, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).applyTo(retakeComp);
		GridLayoutFactory.fillDefaults().applyTo(retakeComp);
		
		retakeButton = toolkit.createButton(retakeComp,
				"Retake Date", SWT.CHECK);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).applyTo(retakeButton);
		// Follows the start-ship pattern: checking stores the picker's current date, unchecking
		// stores null.
		retakeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(!isLoading) {
					if(retakeButton.getSelection()) {
						retakeDate.setEnabled(true);
						gallery.setRetakeDate(PublisherUIUtils.getDate(retakeDate));
					} else {
						retakeDate.setEnabled(false);
						gallery.setRetakeDate(null);
					}
					editor.fireProperty(CommonEditor.DIRTY_PROP);
					editor.validate();
				}
			}
		});
		
		retakeDate = new DateTime(retakeComp, 68608);
		toolkit.adapt(retakeDate);
		GridDataFactory.swtDefaults().applyTo(retakeDate);
		retakeDate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(!isLoading){
					gallery.setRetakeDate(PublisherUIUtils.getDate(retakeDate));
					editor.fireProperty(CommonEditor.DIRTY_PROP);
					editor.validate();
				}
			}
		});
		
		// 3rd column
		Composite expirationComp = toolkit.createComposite(client, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.TOP).applyTo(expirationComp);
		GridLayoutFactory.fillDefaults().applyTo(expirationComp);
		
		expirationDateButton = toolkit.createButton(expirationComp,
				"Expiration Date", SWT.CHECK);

		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).applyTo(expirationDateButton);
		// Checking stores the picker's current date as the expiration, unchecking clears it to
		// null.
		expirationDateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(!isLoading) {
					if(expirationDateButton.getSelection()) {
						expirationDate.setEnabled(true);
						gallery.setExpirationDate(PublisherUIUtils.getDate(expirationDate));
					} else {
						expirationDate.setEnabled(false);
						gallery.setExpirationDate(null);
					}
					editor.fireProperty(CommonEditor.DIRTY_PROP);
					editor.validate();
				}
			}
		});
		
		expirationDate = new DateTime(expirationComp, 68608);
		toolkit.adapt(expirationDate);
		GridDataFactory.swtDefaults().applyTo(expirationDate);
		expirationDate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(!isLoading){
					gallery.setExpirationDate(PublisherUIUtils.getDate(expirationDate));
					editor.fireProperty(CommonEditor.DIRTY_PROP);
					editor.validate();
				}
			}
		});

		// Attached after its children exist; the order-fulfillment section attaches its client
		// before adding them.
		section.setClient(client);
	}

	@Override
	public void setFocus() {
		// Runs before the blanking below, so for DIRECT shipping or a pre-order gallery the label
		// text written here is then cleared.
		updateMessages();
		
		GalleryConfig defaultGalleryConfig = GalleryConfigManager.getInstance().getDefaultGalleryConfig();
		GalleryConfig galleryConfig = null;
		if (gallery.getGalleryConfigHandle() != null) {
			galleryConfig = GalleryConfigManager.getInstance().getGalleryConfig(gallery.getGalleryConfigHandle());
		}
		// The gallery's own config wins when it has a shipment type; otherwise the default
		// config's type is used.
		ShipmentType shipmentType = getValue(defaultGalleryConfig.getShipmentType(),
				galleryConfig != null ? galleryConfig.getShipmentType() : null);
		
		// With DIRECT shipping, start-ship controls are disabled even in edit mode, since there is
		// no later direct-ship switch to schedule.
		if(shipmentType == ShipmentType.DIRECT) {
			startShipButton.setEnabled(false);
			startShipDate.setEnabled(false);
			startShipLabel.setText("");
		} else {
			// Otherwise the date follows the same rule as enableFields: enabled only when editing
			// and the checkbox is checked.
			startShipButton.setEnabled(edit);
			startShipDate.setEnabled(startShipButton.getSelection() && edit);
		}
		
		// Pre-Order Galleries do not allow hold orders
		if(gallery.isPreOrder()) {
			holdOrder.setEnabled(false);
			holdOrdersDate.setEnabled(false);
			holdOrderType.getCombo().setEnabled(false);
			holdOrdersDays.setEnabled(false);
			holdOrderLabel.setText("");
		} else {
			holdOrder.setEnabled(edit);
			holdOrdersDate.setEnabled(holdOrder.getSelection() && edit);
			holdOrdersDays.setEnabled(holdOrder.getSelection() && edit);
			holdOrderType.getCombo().setEnabled(holdOrder.getSelection() && edit);	
		}
	}
	
	// Updates labels on page
	private void updateMessages() {
		// Resolves the shipment type and pickup label as in setFocus. For example, a gallery
		// config with a null pickup label falls back to the default config's label.
		GalleryConfig defaultGalleryConfig = GalleryConfigManager.getInstance().getDefaultGalleryConfig();
		GalleryConfig galleryConfig = null;
		if (gallery.getGalleryConfigHandle() != null) {
			galleryConfig = GalleryConfigManager.getInstance().getGalleryConfig(gallery.getGalleryConfigHandle());
		}
		ShipmentType shipmentType = getValue(defaultGalleryConfig.getShipmentType(),
				galleryConfig != null ? galleryConfig.getShipmentType() : null);
		String pickupLabel = getValue(defaultGalleryConfig.getPickupLabel(),
				galleryConfig != null ? galleryConfig.getPickupLabel() : null);
		
		// Messages about the shipment type and the direct shipping start date
		if (shipmentType == ShipmentType.DIRECT) {
			startShipLabel.setText("All orders are shipped directly to customers.");
		} else if(shipmentType == ShipmentType.PICKUP && gallery.getStartShipDate() == null) {
			startShipLabel.setText(MessageFormat.format(
					"All orders are currently set to be picked up at {0}.", pickupLabel));
		} else if(shipmentType == ShipmentType.CHOICE && gallery.getStartShipDate() == null) {
			startShipLabel.setText(MessageFormat.format(
					"Customers have the choice to pick up at {0} or pay for direct shipping.", pickupLabel));
		} else if(shipmentType == ShipmentType.CHOICE && gallery.getStartShipDate() != null){
			startShipLabel.setText(MessageFormat.format(
					"Customers have the choice to pick up at {0} or pay for direct shipping. "
					+ "Starting {1} at 12:00AM EST all orders are shipped directly to customers.", pickupLabel,
					CommonFormats.US_DATE_FORMAT.format(gallery.getStartShipDate())));			
		} else if(shipmentType == ShipmentType.PICKUP && gallery.getStartShipDate() != null){
			startShipLabel.setText(MessageFormat.format(
					"Orders are picked up at {0} until the deadline. "
					+ "Starting {1} at 12:00AM EST all orders are shipped directly to customers.", pickupLabel,
					CommonFormats.US_DATE_FORMAT.format(gallery.getStartShipDate())));
		}
	
		// Messages about pulling orders off Hold
		if(gallery.getOrderHoldDate() != null) {
			holdOrderLabel.setText(MessageFormat.format("All orders will be held and automatically "
					+ "released on {0} at 11:59PM EST.", CommonFormats.US_DATE_FORMAT.format(gallery.getOrderHoldDate())));
		} else if(gallery.getOrderHoldDays() != null) {
			// Compares the unboxed day count with 999, the manual-release value. Any other count,
			// including 0, gives the automatic-release message.
			if(gallery.getOrderHoldDays() == 999) {
				holdOrderLabel.setText("All orders will be held until manually released. Orders can be "
						+ "manually released from the Order Fulfillment view.");
			} else {
				holdOrderLabel.setText(MessageFormat.format("All orders will be held and automatically "
						+ "released at 11:59PM EST, {0} day(s) after they are placed.", gallery.getOrderHoldDays()));
			}
		} else { 
			holdOrderLabel.setText("Orders are released for fulfillment immediately after they are placed.");
		}
		
		// Relayouts dateComp because the wrapped message text may change the label's height.
		holdOrderLabel.getParent().layout();
	}
	
	/**
	 * Returns v when it is non-null, otherwise defaultValue. For example, getValue(PICKUP, null)
	 * gives PICKUP and getValue(PICKUP, CHOICE) gives CHOICE.
	 */
	private <T> T getValue(T defaultValue, T v) {
		return v != null ? v : defaultValue;
	}
	
	@Override
	public void setInput(StandardGallery obj) {
		// Set before any widget change so listeners fired by the calls below skip their gallery
		// writes.
		isLoading = true;
		gallery = obj;
		
		if(gallery.getEventDate() != null){
			UIUtils.setDate(eventDate, gallery.getEventDate());
		} else {
			// A gallery with no event date shows today's date, but nothing is written to the
			// gallery until the user picks a date.
			UIUtils.setDate(eventDate, new Date());
		}
		
		// When unchecked, the picker keeps whatever date it last showed.
		if(gallery.getExpirationDate() == null){
			expirationDateButton.setSelection(false);
		} else {
			UIUtils.setDate(expirationDate, gallery.getExpirationDate());
			expirationDateButton.setSelection(true);
		}
		
		if(gallery.getRetakeDate() == null){
			retakeButton.setSelection(false);
		} else {
			UIUtils.setDate(retakeDate, gallery.getRetakeDate());
			retakeButton.setSelection(true);
		}
		
		// Default to Start Direct Shipping button not selected
		if(gallery.getStartShipDate() == null){
			startShipButton.setSelection(false);
		} else {
			UIUtils.setDate(startShipDate, gallery.getStartShipDate());
			startShipButton.setSelection(true);
		}
		
		// Default to Hold button not selected
		if(gallery.getOrderHoldDate() == null && gallery.getOrderHoldDays() == null){
			holdOrder.setSelection(false);
		} else if(gallery.getOrderHoldDate() != null){
			// Orders held through a date
			holdOrderType.setSelection(new StructuredSelection(HOLD_TYPE_VALUES[0]));
			UIUtils.setDate(holdOrdersDate, gallery.getOrderHoldDate());
			holdOrder.setSelection(true);
		} else if(gallery.getOrderHoldDays() != null) {
			if(gallery.getOrderHoldDays() == 999) {
				holdOrderType.setSelection(new StructuredSelection(HOLD_TYPE_VALUES[2]));
			} else {
				holdOrderType.setSelection(new StructuredSelection(HOLD_TYPE_VALUES[1]));
				holdOrdersDays.setText(gallery.getOrderHoldDays().toString());
			}
			holdOrder.setSelection(true);
		}
		// From here on, widget changes are user edits again and are written to the gallery.
		isLoading = false;
	}

	@Override
	public void validate() {
		editor.getForm().getMessageManager();
	}

	@Override
	public void enableFields(boolean edit) {
		this.edit = edit;
		
		eventDate.setEnabled(edit);
		
		expirationDateButton.setEnabled(edit);
		expirationDate.setEnabled(edit && expirationDateButton.getSelection());
		
		retakeButton.setEnabled(edit);
		retakeDate.setEnabled(edit && retakeButton.getSelection());
		
		startShipButton.setEnabled(edit);
		startShipDate.setEnabled(edit && startShipButton.getSelection());
		
		holdOrder.setEnabled(edit);
		holdOrdersDate.setEnabled(edit && holdOrder.getSelection());
		holdOrdersDays.setEnabled(edit && holdOrder.getSelection());
		holdOrderType.getCombo().setEnabled(edit && holdOrder.getSelection());
	}

	@Override
	public void saveDefaults() {
	}

	@Override
	public void loadDefaults() {
	}
}
