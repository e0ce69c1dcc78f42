/*
 * Edits one BackgroundSet on a details page. selectionChanged takes the set from the master
 * selection, and refresh copies its ID, name, price and retirement date into the widgets. Name and
 * price edits are written straight back into the set and mark the page dirty. The backgrounds list
 * shows only entries with no retirement date, and the add, remove and move buttons change the
 * set's own list in place. Selecting a background cancels the canvas's earlier image jobs and
 * schedules a new load, whose result is drawn on the UI thread. The disabledNotification flag is
 * raised while refresh runs, so the text listeners do not write back the values refresh itself
 * sets.
 */
package com.ixdedor.client.catalogeditor.pages;

import com.ixdedor.client.catalogeditor.util.CatalogUIUtils;
import com.ixdedor.client.common.core.session.IQSessionManager;
import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.common.core.ui.DisplayImageControl;
import com.ixdedor.client.common.core.ui.ImageCanvas;
import com.ixdedor.client.common.core.ui.jobs.BackgroundImageLoadJob;
import com.ixdedor.client.common.core.ui.jobs.ImageLoadJob;
import com.ixdedor.client.common.jobs.SingleJobSchedulingRule;
import com.ixdedor.common.core.data.lab.Background;
import com.ixdedor.common.core.data.lab.BackgroundSet;
import com.ixdedor.common.imaging.ImageFileFilter;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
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
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.Section;

/**
 * As an ImageChangeListener the page renames the selected background when handleImageChange
 * reports a new image path.
 */
public class BackgroundSetPage extends AbstractDetailsPage implements DisplayImageControl.ImageChangeListener {

	private Text name;
	private Text price;
	/**
	 * This is the set being edited, and it is null until selectionChanged runs. refresh and every
	 * listener below dereference it, so they need a selection to have arrived first.
	 */
	private BackgroundSet backgroundSet;
	ListViewer backgroundsListViewer;
	Button addButton;
	private ImageCanvas imageCanvas;
	private Button removeButton;
	private Label id;
	private Label retired;
	private Button moveUp;
	private Button moveDown;

	@Override
	protected String getSectionName() {
		return "Background Set Properties";
	}

	@Override
	public void commit(boolean onSave) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isStale() {
		return false;
	}
	
	@Override
	public void refresh() {
		// This flag makes the name and price modify listeners ignore the setText calls below.
		// Without it each refresh would write the set back into itself, mark the page dirty and
		// call refresh(backgroundSet) again.
		disabledNotification = true;
		// The viewer gets the set's own list object, so add, remove and move change it directly
		// and then only need a viewer refresh.
		backgroundsListViewer.setInput(backgroundSet.getBackgrounds());

		if (backgroundSet.getBackgrounds().size() != 0) {
			// Selecting the first background fires the list's selection listener, which starts
			// loading that background's image.
			backgroundsListViewer.setSelection(new StructuredSelection(backgroundSet.getBackgrounds().get(0)));
		} else {
			backgroundsListViewer.setSelection(null);
		}

		id.setText(String.valueOf(backgroundSet.getID()));
		name.setText(backgroundSet.getName());
		// A price of 0 is shown as "0.0"; any other price is shown through String.valueOf, so 12.5
		// appears as "12.5".
		price.setText((backgroundSet.getPrice() != 0) ? String.valueOf(backgroundSet.getPrice()) : String.valueOf(Float.parseFloat("0.0")));
		retired.setText(CatalogUIUtils.isItemRetired(backgroundSet) ? String.valueOf(backgroundSet.getRetiredOn()) : "None");
		// Every editing widget is enabled only while isEdit() is true.
		name.setEnabled(isEdit());
		price.setEnabled(isEdit());
		addButton.setEnabled(isEdit());
		removeButton.setEnabled(isEdit());
		moveUp.setEnabled(isEdit());
		moveDown.setEnabled(isEdit());
		disabledNotification = false;
	}

	@Override
	public void setFocus() {
	}

	@Override
	public boolean setFormInput(Object input) {
		return false;
	}

	@Override
	public void selectionChanged(IFormPart f, ISelection selection) {
		// This assumes the master part sends a structured selection whose first element is a
		// BackgroundSet.
		backgroundSet = (BackgroundSet) ((IStructuredSelection) selection).getFirstElement();
		refresh();
	}


	@Override
	protected Composite createSectionContents(Section mainSection) {
		Composite outter = toolkit.createComposite(mainSection);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(outter);
		GridLayoutFactory.swtDefaults().spacing(0, 20).numColumns(1).applyTo(outter);

		Composite main = toolkit.createComposite(outter);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(main);

		toolkit.createLabel(main, "ID:");
		id = toolkit.createLabel(main, "");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(id);

		toolkit.createLabel(main, "Retired On:   ");
		retired = toolkit.createLabel(main, "None");
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(retired);

		toolkit.createLabel(main, "Name:");
		name = toolkit.createText(main, "", SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(name);

		name.addModifyListener(
				new ModifyListener() {

					@Override
					public void modifyText(ModifyEvent arg0) {

						if (!disabledNotification) {

							if (name.getText() != null) {
								backgroundSet.setName(name.getText());
							}
							setDirty();
							// The edited set is handed to the inherited refresh(Object) after the
							// page is marked dirty.
							refresh(backgroundSet);
						}
					}
				});

		toolkit.createLabel(main, "Price:");
		price = toolkit.createText(main, "", SWT.NONE);
		GridDataFactory.swtDefaults().hint(150, -1).indent(0, 0).applyTo(price);
		price.addVerifyListener(new FloatVerifyListener(price));
		price.addModifyListener(
				new ModifyListener() {

					@Override
					public void modifyText(ModifyEvent arg0) {

						if (!disabledNotification) {
							// Text that does not parse stores a price of 0. For example, clearing
							// the field gives "", and Float.parseFloat("") throws.
							try {
								if (price.getText() != null) {
									backgroundSet.setPrice(Float.parseFloat(price.getText()));
								}

							} catch (NumberFormatException e) {
								backgroundSet.setPrice((float) 0);
							}

							setDirty();
							refresh(backgroundSet);
						}
					}
				});

		Composite backgroundsComposite = toolkit.createComposite(main, SWT.NONE);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(backgroundsComposite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(backgroundsComposite);

		Composite left = toolkit.createComposite(backgroundsComposite);
		GridDataFactory.fillDefaults().hint(300, -1).grab(false, true).applyTo(left);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(left);

		Composite right = toolkit.createComposite(backgroundsComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(right);
		GridLayoutFactory.fillDefaults().margins(20, 0).applyTo(right);

		toolkit.createLabel(left, "Backgrounds:");
		backgroundsListViewer = new ListViewer(left, SWT.BORDER | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(backgroundsListViewer.getList());

		Composite buttons = toolkit.createComposite(left);
		buttons.setLayout(new GridLayout(4, false));
		GridData gd = new GridData(SWT.END, SWT.CENTER, true, false);
		buttons.setLayoutData(gd);

		addButton = toolkit.createButton(buttons, "", SWT.PUSH);
		addButton.setImage(CommonClientUI.getDefault().getImage("icons/button/button_add.png"));
		CatalogUIUtils.setButtonLayoutData(addButton);
		addButton.addSelectionListener(
				new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						// SWT.MULTI allows several files to be picked. getFileNames returns names
						// relative to getFilterPath, so each one is joined to that directory
						// below.
						FileDialog fd = new FileDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.OPEN | SWT.MULTI);
						fd.setText("Select Display Image");
						fd.setFilterExtensions(ImageFileFilter.filterExt);
						fd.setFilterNames(ImageFileFilter.filterNames);
						fd.open();
						String[] fileNames = fd.getFileNames();
						String filterPath = fd.getFilterPath();
						if (fileNames != null && filterPath != null) {
							for (String selected : fileNames) {
								File f = new File(filterPath, selected);
								// Each existing file becomes a new Background whose name is the
								// file's absolute path. Selecting each one as it is added leaves
								// the last file selected, and every one of those selections starts
								// an image load.
								if (f.exists()) {
									Background background = new Background();
									background.setName(f.getAbsolutePath());
									backgroundSet.getBackgrounds().add(background);
									updateListViewer();
									backgroundsListViewer.setSelection(new StructuredSelection(background));
								}
							}
						}
						// setDirty runs even when the dialog was cancelled and nothing was added.
						setDirty();
					}
				});

		removeButton = toolkit.createButton(buttons, "", SWT.PUSH);
		removeButton.setImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png"));
		CatalogUIUtils.setButtonLayoutData(removeButton);
		removeButton.addSelectionListener(
				new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						IStructuredSelection selection = (IStructuredSelection) backgroundsListViewer.getSelection();
						if (selection.getFirstElement() != null) {
							// The index is taken in the full list, which also holds retired
							// entries the filter hides.
							int index = backgroundSet.getBackgrounds().indexOf(selection.getFirstElement());
							// A set with ID 0 has its background deleted outright. Any other set
							// keeps the entry and stamps it with the current date, so the filter
							// hides it.
							if (backgroundSet.getID() == 0) {
								backgroundSet.getBackgrounds().remove(index);
							} else {
								((Background) backgroundSet.getBackgrounds().get(index)).setRetiredOn(new Date());
							}

							updateListViewer();
							// Selection moves to the previous entry. Removing index 2 selects
							// index 1. Removing index 0 selects the new first entry if one
							// remains, and otherwise clears the selection.
							if (index - 1 >= 0) {
								backgroundsListViewer.setSelection(new StructuredSelection(backgroundSet.getBackgrounds().get(index - 1)));
							} else if (index == 0 && backgroundSet.getBackgrounds().size() > 0) {
								backgroundsListViewer.setSelection(new StructuredSelection(backgroundSet.getBackgrounds().get(index)));
							} else {
								backgroundsListViewer.setSelection(null);
							}
						}
						setDirty();
					}
				});
		moveUp = toolkit.createButton(buttons, "", SWT.PUSH);
		moveUp.setToolTipText("Move up selected item");
		moveUp.setImage(CommonClientUI.getDefault().getImage("icons/button/button_move_up.png"));
		CatalogUIUtils.setButtonLayoutData(moveUp);
		moveUp.addSelectionListener(
				new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						// -1 moves the selected background one place toward the start of the list.
						move(-1);
					}
				});

		moveDown = toolkit.createButton(buttons, "", SWT.PUSH);
		moveDown.setToolTipText("Move down selected item");
		moveDown.setImage(CommonClientUI.getDefault().getImage("icons/button/button_move_down.png"));
		CatalogUIUtils.setButtonLayoutData(moveDown);
		moveDown.addSelectionListener(
				new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						move(1);
					}
				});

		toolkit.createLabel(right, "Display Image:");
		// The same 600 is passed to this canvas and to each BackgroundImageLoadJob below.
		imageCanvas = new ImageCanvas(right, SWT.BORDER, 600, false);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(imageCanvas);

		backgroundsListViewer.setContentProvider(ArrayContentProvider.getInstance());
		backgroundsListViewer.setLabelProvider(

				new LabelProvider() {

					@Override
					public String getText(Object element) {
						if (element instanceof Background) {
							Background b = (Background) element;
							if (b.getName() != null) {
								// A background with ID 0 holds a full local path in its name, so
								// only the last segment is shown: "/tmp/a/sky.png" appears as
								// "sky.png". Other backgrounds show their name unchanged.
								if (b.getID() == 0) {
									File f = new File(b.getName());
									return f.getName();
								}
								return b.getName();
							}
						}

						return "";
					}
				});

		backgroundsListViewer.addFilter(
				new ViewerFilter() {

					@Override
					public boolean select(Viewer viewer, Object parentElement, Object element) {
						// Entries with a retirement date stay in the set's list and keep their
						// position but are not displayed. The cast assumes every element is a
						// Background.
						if (((Background) element).getRetiredOn() == null) {
							return true;
						}
						return false;
					}
				});

		backgroundsListViewer.addSelectionChangedListener(
				new ISelectionChangedListener() {

					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						IStructuredSelection selection = (IStructuredSelection) event.getSelection();
						if (selection.getFirstElement() != null) {
							imageCanvas.setEnabled(true);
							if (selection.getFirstElement() instanceof Background) {
								Background background = (Background) selection.getFirstElement();
								// This cancels queued or running jobs that report the canvas as
								// their family through belongsTo, before a new load is started.
								Job.getJobManager().cancel(imageCanvas);

								// A background with ID 0 loads from the local path held in its
								// name; any other background loads from getFileName.
								String filename = background.getID() == 0 ? background.getName() : background.getFileName();
								final ImageLoadJob job = new BackgroundImageLoadJob(IQSessionManager.getInstance().getService().getID(), backgroundSet, filename, 600, imageCanvas);
								// Every load shares this one static rule instance, so the job
								// manager runs them one at a time whenever that rule conflicts
								// with itself.
								job.setRule(SingleJobSchedulingRule.STATIC_INSTANCE);
								job.addJobChangeListener(
										new JobChangeAdapter() {

											@Override
											public void done(IJobChangeEvent event) {
												// done runs off the UI thread. The result is
												// compared to Status.OK_STATUS by identity, so a
												// cancelled or failed job leaves the canvas as it
												// was. syncExec moves the widget update onto the
												// display thread.
												if (event.getResult() == Status.OK_STATUS) {
													Display.getDefault().syncExec(
															new Runnable() {

																@Override
																public void run() {
																	imageCanvas.setImageDescriptor(job.getImageDescriptor());
																}
															});
												}
											}
										});
								job.schedule();
							}
						} else {
							// With nothing selected, the canvas is cleared and disabled.
							imageCanvas.setImage(null);
							imageCanvas.setEnabled(false);
						}
					}
				});

		return outter;
	}

	@Override
	public void handleImageChange(String imagePath) {
		IStructuredSelection selection = (IStructuredSelection) backgroundsListViewer.getSelection();
		if (selection.getFirstElement() != null && selection.getFirstElement() instanceof Background) {
			Background background = (Background) selection.getFirstElement();
			// The new path replaces the name, and the list refresh shows the new label.
			background.setName(imagePath);
			updateListViewer();
		}

	}

	private void updateListViewer() {
		backgroundsListViewer.refresh();
	}
	
	/**
	 * The offset counts positions in the full list, including retired entries hidden by the
	 * filter. Nothing happens when no background is selected.
	 */
	private void move(int offset) {
		IStructuredSelection selection = (IStructuredSelection) backgroundsListViewer.getSelection();
		if (!selection.isEmpty()) {
			rearrange(backgroundSet.getBackgrounds(), (Background) selection.getFirstElement(), offset);
			backgroundsListViewer.refresh();
			setDirty();
		}
	}

	/**
	 * The item is found with indexOf. Only +1 at the last index and -1 at index 0 are rejected.
	 * Moving b by +1 in [a,b,c] removes index 1 to give [a,c], then inserts at index 2 to give
	 * [a,c,b].
	 */
	private <T> void rearrange(List<T> items, T selected, int offset) {
		int index = items.indexOf(selected);
		if (offset == 1 && index + 1 >= items.size()) {
			return;
		}
		if (offset == -1 && index - 1 < 0) {
			return;
		}
		items.remove(index);
		items.add(index + offset, selected);
	}
}
