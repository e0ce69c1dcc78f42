/*
 * Lets the user choose whether a gallery's pick-up orders ship to the studio or to a separate
 * address, and keeps the gallery's Address in step with that choice. The two radio buttons switch
 * the gallery's address between null (studio) and a new Address built from the nine text fields.
 * Each text field's modify listener copies its text into the matching Address property, marks the
 * editor dirty and asks it to validate. setInput fills the widgets from a gallery while isLoading
 * holds those listeners back, and validate posts or clears one required-field error per field on
 * the editor's form. createPage must run before setInput, and setInput before any edit, because
 * the listeners and validate read the widgets and the gallery field.
 */
package com.ixdedor.client.publisher.editors;

import com.ixdedor.client.common.core.ui.editor.CommonEditor;
import com.ixdedor.client.common.core.ui.util.UIUtils;
import com.ixdedor.client.publisher.ui.IQCustomLabel;
import com.ixdedor.common.core.data.gallery.support.Address;
import com.ixdedor.publisher.common.core.StandardGallery;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class GalleryPickupAddressPage implements IEditorPage
{
	/**
	 * Message keys, one per address field, used with the form's message manager. validate adds and
	 * removes each field's error under the same key and control, so a later pass can clear an
	 * error an earlier pass posted.
	 */
	public static final String	FIRST_NAME	= "firstname";
	public static final String	LAST_NAME	= "lastname";
	public static final String	ADDRESS		= "address";
	public static final String	CITY		= "city";
	public static final String	STATE		= "state";
	public static final String	ZIP			= "zip";
	public static final String	COUNTRY		= "country";
	public static final String	EMAIL		= "email";
	public static final String	PHONE		= "phone";

	private GalleryEditor		galleryEditor;
	private Form				form;
	private Button				studioAddress;
	private Button				pickupAddress;
	private Text				firstName;
	private Text				lastName;
	private Text				address;
	private Text				city;
	private Text				state;
	private Text				zip;
	private Text				phone;
	private Text				email;
	private Composite			addressComp;
	/**
	 * True only while setInput is writing into the widgets, so the listeners' programmatic
	 * triggers do not write back into the gallery, mark the editor dirty or validate.
	 */
	private boolean				isLoading;
	/**
	 * The gallery shown by this page, set by setInput and read by every listener and by validate.
	 */
	private StandardGallery				gallery;
	private Text				country;
	private boolean				edit;

	public GalleryPickupAddressPage(GalleryEditor galleryEditor)
	{
		this.galleryEditor = galleryEditor;
	}

	@Override
	public String getPageName()
	{
		return "Pick Up Address";
	}

	@Override
	public Image getPageImage()
	{
		return null;
	}

	@Override
	public Control createPage(FormToolkit toolkit, Composite parent)
	{
		Composite main = toolkit.createComposite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().applyTo(main);

		FormColors colors = toolkit.getColors();
		Color top = colors.getColor("org.eclipse.ui.forms.H_GRADIENT_END");
		Color bot = colors.getColor("org.eclipse.ui.forms.H_GRADIENT_START");

		form = toolkit.createForm(main);
		form.setText("Pick Up Orders Address");
		// One percentage (100) with two colors makes the title background blend from top to bot
		// across the full height, and the final true makes the gradient vertical.
		form.setTextBackground(new Color[] { top, bot }, new int[] { 100 }, true);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(form.getBody());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(form.getBody());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(form);

		Composite body = toolkit.createComposite(form.getBody());
		GridLayoutFactory.fillDefaults().applyTo(body);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(body);
		// Gives the parent the body's background so the area around the form matches it.
		parent.setBackground(body.getBackground());

		Composite secInfoClient = toolkit.createComposite(body);
		GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(false).applyTo(secInfoClient);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(secInfoClient);

		// Empty label that only adds a blank row above the radio buttons.
		toolkit.createLabel(secInfoClient, "");

		// Both radio buttons share the secInfoClient parent, so SWT keeps them in one group and
		// selecting one deselects the other.
		studioAddress = toolkit.createButton(secInfoClient, "Ship Pick Up Orders To Studio", SWT.RADIO);
		GridDataFactory.fillDefaults().applyTo(studioAddress);

		pickupAddress = toolkit.createButton(secInfoClient, "Ship Pick Up Orders To:", SWT.RADIO);
		GridDataFactory.fillDefaults().applyTo(pickupAddress);

		addressComp = toolkit.createComposite(secInfoClient);
		// Indents the address fields 20 pixels horizontally so they sit under the "Ship Pick Up
		// Orders To:" choice.
		GridDataFactory.fillDefaults().indent(20, -1).applyTo(addressComp);

		// Six columns lay out the label/text pairs in rows that each fill 6 cells: First Name (1
		// label + 2) and Last Name (1 + 2) share a row, Address takes 1 + 5, City, State and Zip
		// take 1 + 1 each, Country takes 1 + 5, and Phone (1 + 2) and Email (1 + 2) share the last
		// row.
		GridLayoutFactory.fillDefaults().numColumns(6).applyTo(addressComp);

		new IQCustomLabel(addressComp, "First Name / Attention", toolkit, true);

		firstName = toolkit.createText(addressComp, "");
		GridDataFactory.fillDefaults().span(2, 1).hint(250, -1).applyTo(firstName);
		// Every field below follows this pattern: copy the text into the gallery's Address, fire
		// DIRTY_PROP, then validate so the field's error message updates at once. It calls
		// getAddress() without a null check, so it expects the pick-up option to be active.
		firstName.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				if (!isLoading)
				{
					gallery.getAddress().setFirstName(firstName.getText());
					galleryEditor.fireProperty(CommonEditor.DIRTY_PROP);
					galleryEditor.validate();
				}
			}
		});

		new IQCustomLabel(addressComp, "Last Name", toolkit, true);

		lastName = toolkit.createText(addressComp, "");
		GridDataFactory.fillDefaults().span(2, 1).hint(250, -1).applyTo(lastName);
		lastName.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				if (!isLoading)
				{
					gallery.getAddress().setLastName(lastName.getText());
					galleryEditor.fireProperty(CommonEditor.DIRTY_PROP);
					galleryEditor.validate();
				}
			}
		});

		new IQCustomLabel(addressComp, "Address", toolkit, true);

		address = toolkit.createText(addressComp, "");
		GridDataFactory.fillDefaults().span(5, 1).applyTo(address);
		address.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				if (!isLoading)
				{
					gallery.getAddress().setAddress(address.getText());
					galleryEditor.fireProperty(CommonEditor.DIRTY_PROP);
					galleryEditor.validate();
				}
			}
		});

		new IQCustomLabel(addressComp, "City", toolkit, true);

		city = toolkit.createText(addressComp, "");
		GridDataFactory.fillDefaults().hint(200, -1).applyTo(city);
		city.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				if (!isLoading)
				{
					gallery.getAddress().setCity(city.getText());
					galleryEditor.fireProperty(CommonEditor.DIRTY_PROP);
					galleryEditor.validate();
				}
			}
		});

		new IQCustomLabel(addressComp, "State", toolkit, true);

		state = toolkit.createText(addressComp, "");
		GridDataFactory.fillDefaults().hint(100, -1).applyTo(state);
		state.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				if (!isLoading)
				{
					gallery.getAddress().setState(state.getText());
					galleryEditor.fireProperty(CommonEditor.DIRTY_PROP);
					galleryEditor.validate();
				}
			}
		});

		new IQCustomLabel(addressComp, "Zip", toolkit, true);

		zip = toolkit.createText(addressComp, "");
		GridDataFactory.fillDefaults().applyTo(zip);
		zip.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				if (!isLoading)
				{
					gallery.getAddress().setZip(zip.getText());
					galleryEditor.fireProperty(CommonEditor.DIRTY_PROP);
					galleryEditor.validate();
				}
			}
		});

		new IQCustomLabel(addressComp, "Country", toolkit, true);

		country = toolkit.createText(addressComp, "");
		GridDataFactory.fillDefaults().span(5, 1).applyTo(country);
		country.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				if (!isLoading)
				{
					gallery.getAddress().setCountry(country.getText());
					galleryEditor.fireProperty(CommonEditor.DIRTY_PROP);
					galleryEditor.validate();
				}
			}
		});

		new IQCustomLabel(addressComp, "Phone", toolkit, true);

		phone = toolkit.createText(addressComp, "");
		GridDataFactory.fillDefaults().span(2, 1).hint(250, -1).applyTo(phone);
		phone.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				if (!isLoading)
				{
					gallery.getAddress().setPhone(phone.getText());
					galleryEditor.fireProperty(CommonEditor.DIRTY_PROP);
					galleryEditor.validate();
				}
			}
		});

		new IQCustomLabel(addressComp, "Email", toolkit, true);

		email = toolkit.createText(addressComp, "");
		GridDataFactory.fillDefaults().span(2, 1).hint(250, -1).applyTo(email);
		email.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				if (!isLoading)
				{
					gallery.getAddress().setEmail(email.getText());
					galleryEditor.fireProperty(CommonEditor.DIRTY_PROP);
					galleryEditor.validate();
				}
			}
		});

		// Handler shared by both radio buttons. The address block's enabled state follows the
		// pick-up selection on every event, while the gallery is changed only outside setInput.
		SelectionAdapter radioSelectionAdapter = new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				UIUtils.enableControl(pickupAddress.getSelection(), addressComp);

				if (!isLoading)
				{
					if (studioAddress.getSelection())
					{
						// A null address is the studio choice, and validate then clears all nine
						// field messages.
						gallery.setAddress(null);
					}
					else if (pickupAddress.getSelection())
					{
						// A fresh Address is filled from the current widget text, so text typed
						// earlier survives a round trip. For example, with City "Springfield",
						// choosing studio sets the address to null but leaves the text, and
						// choosing pick-up again builds an Address whose city is "Springfield".
						gallery.setAddress(new Address());
						gallery.getAddress().setFirstName(firstName.getText());
						gallery.getAddress().setLastName(lastName.getText());
						gallery.getAddress().setAddress(address.getText());
						gallery.getAddress().setCity(city.getText());
						gallery.getAddress().setState(state.getText());
						gallery.getAddress().setZip(zip.getText());
						gallery.getAddress().setCountry(country.getText());
						gallery.getAddress().setPhone(phone.getText());
						gallery.getAddress().setEmail(email.getText());
					}
					// Both branches change the gallery, so the editor is marked dirty and
					// revalidated either way.
					galleryEditor.fireProperty(CommonEditor.DIRTY_PROP);
					galleryEditor.validate();
				}
			}
		};

		pickupAddress.addSelectionListener(radioSelectionAdapter);
		studioAddress.addSelectionListener(radioSelectionAdapter);

		return main;
	}

	@Override
	public void setFocus()
	{
	}

	@Override
	public void setInput(StandardGallery gallery)
	{
		// Set before any widget is touched so the modify listeners triggered by setText below do
		// not write back into the gallery.
		isLoading = true;

		this.gallery = gallery;

		// Exactly one radio is selected: pick-up when the gallery has an address, studio when it
		// is null.
		pickupAddress.setSelection(gallery.getAddress() != null);
		studioAddress.setSelection(gallery.getAddress() == null);

		// With no address the text fields are left as they were, which the radio handler later
		// reuses if pick-up is chosen.
		if (gallery.getAddress() != null)
		{
			Address add = gallery.getAddress();

			// Null properties are shown as empty text, which validate reports as missing.
			firstName.setText((add.getFirstName() != null ? add.getFirstName() : ""));
			lastName.setText((add.getLastName() != null ? add.getLastName() : ""));
			address.setText((add.getAddress() != null ? add.getAddress() : ""));
			city.setText((add.getCity() != null ? add.getCity() : ""));
			state.setText((add.getState() != null ? add.getState() : ""));
			zip.setText((add.getZip() != null ? add.getZip() : ""));
			country.setText((add.getCountry() != null ? add.getCountry() : ""));
			phone.setText((add.getPhone() != null ? add.getPhone() : ""));
			email.setText((add.getEmail() != null ? add.getEmail() : ""));
		}

		isLoading = false;
	}

	@Override
	public void validate()
	{
		// Messages go to the editor's own form, so they appear with those from the editor's other
		// pages.
		IMessageManager messageManager = galleryEditor.getForm().getMessageManager();

		if (gallery.getAddress() != null)
		{
			Address add = gallery.getAddress();

			// A value counts as present when it is non-null and not exactly "". A value of only
			// spaces such as " " passes, because no trimming is done.
			if (add.getFirstName() != null && !add.getFirstName().equals(""))
			{
				messageManager.removeMessage(FIRST_NAME, firstName);
			}
			else
			{
				// The message is tied to both the key and the firstName control, matching the
				// removeMessage call above so a later valid value clears it.
				messageManager.addMessage(FIRST_NAME, "First Name is required", this, IMessageProvider.ERROR, firstName);
			}
			if (add.getLastName() != null && !add.getLastName().equals(""))
			{
				messageManager.removeMessage(LAST_NAME, lastName);
			}
			else
			{
				messageManager.addMessage(LAST_NAME, "Last Name is required", this, IMessageProvider.ERROR, lastName);
			}
			if (add.getAddress() != null && !add.getAddress().equals(""))
			{
				messageManager.removeMessage(ADDRESS, address);
			}
			else
			{
				messageManager.addMessage(ADDRESS, "Address is required", this, IMessageProvider.ERROR, address);
			}
			if (add.getCity() != null && !add.getCity().equals(""))
			{
				messageManager.removeMessage(CITY, city);
			}
			else
			{
				messageManager.addMessage(CITY, "City is required", this, IMessageProvider.ERROR, city);
			}
			if (add.getState() != null && !add.getState().equals(""))
			{
				messageManager.removeMessage(STATE, state);
			}
			else
			{
				messageManager.addMessage(STATE, "State is required", this, IMessageProvider.ERROR, state);
			}
			if (add.getZip() != null && !add.getZip().equals(""))
			{
				messageManager.removeMessage(ZIP, zip);
			}
			else
			{
				messageManager.addMessage(ZIP, "Zip is required", this, IMessageProvider.ERROR, zip);
			}
			if (add.getCountry() != null && !add.getCountry().equals(""))
			{
				messageManager.removeMessage(COUNTRY, country);
			}
			else
			{
				messageManager.addMessage(COUNTRY, "Country is required", this, IMessageProvider.ERROR, country);
			}
			if (add.getEmail() != null && !add.getEmail().equals(""))
			{
				messageManager.removeMessage(EMAIL, email);
			}
			else
			{
				messageManager.addMessage(EMAIL, "Email is required", this, IMessageProvider.ERROR, email);
			}
			if (add.getPhone() != null && !add.getPhone().equals(""))
			{
				messageManager.removeMessage(PHONE, phone);
			}
			else
			{
				messageManager.addMessage(PHONE, "Phone is required", this, IMessageProvider.ERROR, phone);
			}
		}
		else
		{
			// With the studio choice no field is required, so any errors left from editing a
			// pick-up address are removed.
			messageManager.removeMessage(FIRST_NAME, firstName);
			messageManager.removeMessage(LAST_NAME, lastName);
			messageManager.removeMessage(ADDRESS, address);
			messageManager.removeMessage(CITY, city);
			messageManager.removeMessage(STATE, state);
			messageManager.removeMessage(ZIP, zip);
			messageManager.removeMessage(COUNTRY, country);
			messageManager.removeMessage(EMAIL, email);
			messageManager.removeMessage(PHONE, phone);
		}
	}

	/**
	 * Radios follow the edit flag directly, while the address fields are enabled only when edit is
	 * true and pick-up is selected. For example, edit true with studio selected leaves addressComp
	 * disabled.
	 */
	@Override
	public void enableFields(boolean edit)
	{
		this.edit = edit;
		pickupAddress.setEnabled(edit);
		studioAddress.setEnabled(edit);
		// Uses the current radio state, so it must run after setInput for the pick-up selection to
		// be accurate.
		UIUtils.enableControl(pickupAddress.getSelection() && edit, addressComp);
	}

	/**
	 * This page keeps no defaults, so saving and loading them do nothing.
	 */
	@Override
	public void saveDefaults()
	{
	}

	@Override
	public void loadDefaults()
	{
	}

}
