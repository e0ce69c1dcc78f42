/*
 * Builds an editor page for an option group that holds an ordered list of options. The page has an
 * option-group composite on top and, below it, a list of the group's options beside a stacked
 * area. Selecting an option stores it in the option field, shows the option page built by the
 * subclass and passes the option to updateOption. With nothing selected, a centred hint page shows
 * instead. The add, remove and move buttons edit productOptionGroup's option list in place,
 * refresh the viewer and mark the page dirty. createSectionContents must build the widgets before
 * refresh runs, and productOptionGroup must be set by then.
 */
package com.ixdedor.client.catalogeditor.pages;

import com.ixdedor.client.catalogeditor.common.parts.OptionGroupComposite;
import com.ixdedor.client.catalogeditor.util.CatalogUIUtils;
import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.OptionGroup;
import com.ixdedor.common.core.data.lab.support.OptionGroupType;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.Section;

/**
 * This abstract class is used to implement option group pages that may contain
 * many options for the user to select.
 */
public abstract class SelectionOptionGroupPage<T extends OptionGroup<?>> extends OptionGroupPage
{

	/**
	 * The group being edited. refresh and the button handlers use it without a null check, so it
	 * must be set before they run.
	 */
	protected T productOptionGroup;

	private OptionGroupComposite ogc;
	/**
	 * Shows productOptionGroup's option list itself as input, so after any change to that list the
	 * viewer only needs refresh.
	 */
	private ListViewer optionViewer;

	/**
	 * Uses a StackLayout so that exactly one of optionPage or emptyPage is visible, chosen by the
	 * selection listener.
	 */
	private Composite stackComposite;
	private Composite optionPage;

	private Composite emptyPage;

	/**
	 * The option last selected in the viewer, or null when the selection is empty. It is kept for
	 * subclasses.
	 */
	protected Option option;

	private Button add;
	private Button remove;
	private Button moveUp;
	private Button moveDown;

	@Override
	protected Composite createSectionContents(Section parent)
	{
		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.swtDefaults().spacing(0, 20).numColumns(1).applyTo(main);

		ogc = new OptionGroupComposite(this, main, SWT.NONE, null);

		// Option Section
		Section optionSection = toolkit.createSection(main, Section.TITLE_BAR);
		optionSection.setText("Options");
		GridDataFactory.fillDefaults().grab(true, true).applyTo(optionSection);
		GridLayoutFactory.fillDefaults().applyTo(optionSection);

		Composite client = toolkit.createComposite(optionSection);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(client);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(client);

		// Option Viewer
		Composite left = toolkit.createComposite(client, SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(left);
		GridLayoutFactory.fillDefaults().applyTo(left);

		optionViewer = new ListViewer(left, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER
				| SWT.SINGLE | SWT.FULL_SELECTION);
		GridDataFactory.fillDefaults().hint(250, 100).grab(false, true)
				.applyTo(optionViewer.getControl());
		optionViewer.setContentProvider(ArrayContentProvider.getInstance());
		optionViewer.setLabelProvider(new LabelProvider()
		{

			@Override
			public String getText(Object element)
			{
				if (element != null)
				{
					// The content provider yields the group's Option objects, so this cast holds
					// for every element shown.
					return ((Option) element).getName();
				}
				return "";
			}

		});
		Composite buttons = toolkit.createComposite(left);

		GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).applyTo(buttons);
		GridLayoutFactory.fillDefaults().numColumns(4).applyTo(buttons);

		// Add button
		add = toolkit.createButton(buttons, "", SWT.PUSH);
		add.setImage(CommonClientUI.getDefault().getImage("icons/button/button_add.png"));
		add.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The new option is appended at the end of the group's list with a fixed name and
				// its parent set to the edited group.
				Option option = new Option();
				option.setName("New Option");
				option.setParentOptionGroup(productOptionGroup);
				productOptionGroup.getOptions().add(option);
				setDirty();

				// The viewer must be refreshed before the selection is set, because JFace ignores
				// selection of elements it does not yet show. Selecting the new option then fires
				// the listener, which shows the option page for it.
				optionViewer.refresh();
				optionViewer.setSelection(new StructuredSelection(option));
			}
		});
		// Remove Button
		remove = toolkit.createButton(buttons, "", SWT.PUSH);
		remove.setImage(CommonClientUI.getDefault().getImageRegistry()
				.get("icons/button/button_delete.png"));
		remove.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The viewer is SWT.SINGLE, so the first element is the whole selection. With
				// nothing selected it is null and the click does nothing.
				Option option = (Option) ((IStructuredSelection) optionViewer.getSelection()).getFirstElement();

				if (option != null)
				{
					productOptionGroup.getOptions().remove(option);
					optionViewer.refresh();
					setDirty();
				}
			}
		});
		// Move Up Button
		moveUp = toolkit.createButton(buttons, "", SWT.PUSH);
		moveUp.setToolTipText("Move up selected item");
		moveUp.setImage(CommonClientUI.getDefault().getImage("icons/button/button_move_up.png"));
		CatalogUIUtils.setButtonLayoutData(moveUp);
		moveUp.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Negative direction means toward the start of the list. rearrange ignores moves
				// past either end.
				move(-1);
			}
		});
		// Move Down Button
		moveDown = toolkit.createButton(buttons, "", SWT.PUSH);
		moveDown.setToolTipText("Move down selected item");
		moveDown.setImage(CommonClientUI.getDefault().getImage("icons/button/button_move_down.png"));
		CatalogUIUtils.setButtonLayoutData(moveDown);
		moveDown.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				move(1);
			}
		});

		stackComposite = toolkit.createComposite(client);
		StackLayout layout = new StackLayout();
		GridDataFactory.fillDefaults().grab(true, true).applyTo(stackComposite);
		stackComposite.setLayout(layout);

		// Both pages are children of stackComposite and are only swapped, never recreated.
		optionPage = createOptionPage(stackComposite);
		emptyPage = createEmptyPage(stackComposite);

		optionSection.setClient(client);

		optionViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{

			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				Option option = (Option) ((IStructuredSelection) event.getSelection()).getFirstElement();
				// The field is qualified explicitly because the local variable of the same name
				// shadows it.
				SelectionOptionGroupPage.this.option = option;
				if (option != null)
				{
					// display the option page
					((StackLayout) stackComposite.getLayout()).topControl = optionPage;
					// The page is laid out before updateOption fills it, and the stack is laid out
					// afterwards, so that the newly topped page gets its size.
					optionPage.layout();
					updateOption(option);
					stackComposite.layout();
				}
				else
				{
					((StackLayout) stackComposite.getLayout()).topControl = emptyPage;
					emptyPage.layout();
					stackComposite.layout();
				}

				// Remove button
				if (option != null && CatalogUIUtils.isIDZero(option))
				{
					remove.setEnabled(isEnabled && isEdit() && CatalogUIUtils.isIDZero(productOptionGroup));
				}
				else
				{
					remove.setEnabled(false);
				}

			}
		});
		return main;
	}

	protected abstract Composite createOptionPage(Composite parent);

	/**
	 * Updates the currently selected option.
	 * 
	 * @param option
	 */
	protected abstract void updateOption(Option option);

	/**
	 * Centres the hint in a 3x3 grid. Blank labels fill the eight outer cells and the FormText
	 * sits in the middle. The corner and side spacers grab space, so the leftover width and height
	 * are split around the centre.
	 */
	private Composite createEmptyPage(Composite parent)
	{
		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().equalWidth(false).numColumns(3).applyTo(main);

		GridDataFactory.fillDefaults().grab(true, true).applyTo(toolkit.createLabel(main, ""));
		GridDataFactory.fillDefaults().grab(false, true).applyTo(toolkit.createLabel(main, ""));
		GridDataFactory.fillDefaults().grab(true, true).applyTo(toolkit.createLabel(main, ""));
		toolkit.createLabel(main, "");
		FormText text = toolkit.createFormText(main, false);
		StringBuffer buffer = new StringBuffer();
		buffer.append("<form>");
		buffer.append("<p>");
		// The img href names the key that setImage below maps to the add-button icon. setText is
		// called with tag parsing on, which makes the tag render as that icon.
		buffer.append("To get started, click <img href=\"image\"/> to add selection options");
		buffer.append("</p>");
		buffer.append("</form>");
		text.setImage("image", CommonClientUI.getDefault().getImage("icons/button/button_add.png"));
		text.setText(buffer.toString(), true, true);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(text);
		toolkit.createLabel(main, "");
		toolkit.createLabel(main, "");
		GridDataFactory.fillDefaults().grab(false, true).applyTo(toolkit.createLabel(main, ""));
		toolkit.createLabel(main, "");
		return main;
	}

	@Override
	public void selectionChanged(IFormPart form, ISelection selection)
	{
		super.selectionChanged(form, selection);
		// Reloads the whole page after the superclass handles the new selection.
		refresh();
	}

	@Override
	public void refresh()
	{
		ogc.refresh(productOptionGroup, isEnabled, isEdit());
		// Setting new input clears the viewer's selection. If the list is non-empty, its first
		// option is then selected, which fires the listener and shows the option page.
		optionViewer.setInput(productOptionGroup.getOptions());

		if (!productOptionGroup.getOptions().isEmpty())
		{
			optionViewer.setSelection(new StructuredSelection(productOptionGroup.getOptions().get(0)));
		}

		// Adding and removing need CatalogUIUtils.isIDZero to hold for the group. Reordering only
		// needs the page to be enabled and in edit mode.
		add.setEnabled(isEdit() && isEnabled && CatalogUIUtils.isIDZero(productOptionGroup));
		remove.setEnabled(isEdit() && isEnabled && CatalogUIUtils.isIDZero(productOptionGroup));
		moveUp.setEnabled(isEdit() && isEnabled);
		moveDown.setEnabled(isEdit() && isEnabled);
	}

	@Override
	public void refresh(Object o)
	{
		super.refresh(o);
		optionViewer.refresh();
	}

	/**
	 * Moves the selected option by the given direction
	 * 
	 * @param direction
	 */
	private void move(int direction)
	{
		// Reads the viewer's selection rather than the option field, so the move applies to what
		// is highlighted now.
		IStructuredSelection selection = (IStructuredSelection) optionViewer.getSelection();
		if (!selection.isEmpty())
		{
			rearrange(productOptionGroup.getOptions(), (Option) selection.getFirstElement(), direction);
			optionViewer.refresh();

			// mark the page dirty
			setDirty();
		}
	}

	/**
	 * Moves an object in a list by the given direction
	 * 
	 * @param items
	 * @param item
	 * @param direction
	 */
	private <T> void rearrange(List<T> items, T item, int direction)
	{
		// Swaps the item with its neighbour in place. For example, with [a, b, c], moving b by -1
		// removes index 1 to give [a, c], then inserts b at 0 to give [b, a, c]. Moving c by 1
		// stops at the guard, since 2 + 1 >= 3.
		int index = items.indexOf(item);

		if (direction == 1 && index + 1 >= items.size())
		{
			return;
		}
		else if (direction == -1 && index - 1 < 0)
		{
			return;
		}
		items.remove(index);
		items.add(index + direction, item);
	}

	@Override
	protected String getOptionGroupSectionName()
	{
		// A PRODUCT group gets the product title and an ORDER group gets the order title. Any
		// other type, including a null type, falls through to the image title. With no group set,
		// the product title is used.
		if (productOptionGroup != null)
		{
			return productOptionGroup.getType() == OptionGroupType.PRODUCT ? "Selection Product Option Properties"
				: productOptionGroup.getType() == OptionGroupType.ORDER ? "Selection Order Option Properties"
					: "Selection Image Option Properties";
		}
		return "Selection Product Option Properties";
	}

}
