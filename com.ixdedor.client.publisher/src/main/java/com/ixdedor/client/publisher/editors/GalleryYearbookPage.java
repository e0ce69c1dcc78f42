/*
 * Shows a subject gallery's subjects in a searchable table beside two image previews of the
 * selected subject's yearbook selections, with an Export button that opens a dialog for the
 * gallery. createPage builds the widgets. setInput must come after it, because setInput fills the
 * table and sets the button state. A selection change calls updateSelectionData, which calls
 * loadImage once per canvas. loadImage shows an image from a 25-entry descriptor cache or starts a
 * background job, then caches the result and shows it on the UI thread. setFocus needs the gallery
 * already set, since it decides whether the second preview is visible.
 */
package com.ixdedor.client.publisher.editors;

import com.ixdedor.client.common.core.ui.ImageCanvas;
import com.ixdedor.client.common.core.ui.jobs.ImageLoadJob;
import com.ixdedor.client.common.jobs.SingleJobSchedulingRule;
import com.ixdedor.client.publisher.jobs.GalleryImageLoadJob;
import com.ixdedor.client.publisher.ui.dialogs.ExportYearbook;
import com.ixdedor.client.publisher.ui.wizards.subjects.SearchableSubjectTable;
import com.ixdedor.client.publisher.utils.ImageDescriptorQueue;
import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.publisher.common.core.StandardGallery;
import com.ixdedor.publisher.common.core.SubjectGallery;

import java.util.List;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class GalleryYearbookPage implements IEditorPage {

	public static final String MISSING_SUBJECTS = "missingSubjects";
	public static final String MISING_ONLINE_CODES = "missingOnlineCodes";
	public static final String NOT_ALL_CODES_UNIQUE = "uniqueCodes";
	public static final String DUPLICATE_IMAGES = "DUPLICATE_IMAGES";

	public static final String PROPERTY = "property";

	private Form form;
	private GalleryEditor editor;
	private ImageDescriptorQueue imageCache;
	private SearchableSubjectTable viewer;

	private boolean isLoading = false;
	/**
	 * Null until setInput runs; getSubjects then returns null, while setFocus, loadImage and the
	 * export dialog read it directly.
	 */
	private SubjectGallery gallery;
	private FormToolkit toolkit;
	@SuppressWarnings("unused")
	private boolean isEditing;
	private ImageCanvas yearbook1;
	private ImageCanvas yearbook2;
	private Composite yearbook1Comp;
	private Composite yearbook2Comp;
	private Label yearbook1Label;
	private Label yearbook2Label;
	private Button exportButton;


	public GalleryYearbookPage(GalleryEditor galleryEditor) {
		this.editor = galleryEditor;
		// The cache holds image descriptors keyed by image name; loadImage fills it only after a
		// job finishes with OK status.
		imageCache = new ImageDescriptorQueue(25);
	}





	@Override
	public String getPageName() {
		return "Yearbook Images";
	}


	@Override
	public Image getPageImage() {
		return null;
	}


	/**
	 * Create yearbook page with subject information.
	 */
	@Override
	public Control createPage(FormToolkit toolkit, Composite parent) {
		this.toolkit = toolkit;

		// This outer composite is the control returned to the caller; the form and everything else
		// nest inside it.
		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().applyTo(main);

		FormColors colors = toolkit.getColors();
		Color top = colors.getColor(IFormColors.H_GRADIENT_END);
		Color bot = colors.getColor(IFormColors.H_GRADIENT_START);

		form = toolkit.createForm(main);
		form.setText(getPageName());
		// Vertical gradient for the title, from H_GRADIENT_END at the top to H_GRADIENT_START at
		// the bottom, with the change spread over the full 100 percent.
		form.setTextBackground(new Color[] { top, bot }, new int[] { 100 }, true);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(form.getBody());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(form.getBody());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(form);

		// Children appear in the sash in creation order: the subject table on the left, the
		// previews on the right.
		SashForm body = new SashForm(form.getBody(), SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(body);
		toolkit.adapt(body);

		createSubjectTable(body);
		createYearBookImagePreviews(body);

		// Weights are set after both children exist, since a SashForm needs one weight per child.
		// A 1000-pixel-wide sash gives the table about 420 pixels and the previews about 580.
		body.setWeights(new int[] { 42, 58 });

		return main;
	}


	/**
	 * Creates the section with the two yearbook image previews.
	 */
	public void createYearBookImagePreviews(Composite parent) {
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText("Images");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(section);

		Composite main = toolkit.createComposite(section);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(main);
		// Two columns, so yearbook1Comp and yearbook2Comp sit in one row.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(main); // pictures will be side by side

		{
			yearbook1Comp = toolkit.createComposite(main);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(yearbook1Comp);
			GridLayoutFactory.swtDefaults().applyTo(yearbook1Comp); // label, picture and name one on top of the other

			toolkit.createLabel(yearbook1Comp, "Selection 1: ");

			yearbook1 = new ImageCanvas(yearbook1Comp, SWT.BORDER);
			// Asks for a 300 by 450 preferred size; only horizontal space is grabbed, so the
			// height stays at the hint.
			GridDataFactory.fillDefaults().grab(true, false).hint(300, 450).applyTo(yearbook1);

			yearbook1Label = toolkit.createLabel(yearbook1Comp, "", SWT.CENTER);
			GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).applyTo(yearbook1Label);
		}
		{
			yearbook2Comp = toolkit.createComposite(main);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(yearbook2Comp);
			GridLayoutFactory.swtDefaults().applyTo(yearbook2Comp); // label, picture and name one on top of the other

			toolkit.createLabel(yearbook2Comp, "Selection 2: ");

			yearbook2 = new ImageCanvas(yearbook2Comp, SWT.BORDER);
			GridDataFactory.fillDefaults().grab(true, false).hint(300, 450).applyTo(yearbook2);

			yearbook2Label = toolkit.createLabel(yearbook2Comp, "", SWT.CENTER);
			GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).applyTo(yearbook2Label);
		}

		// Without setClient the section would not show or lay out main.
		section.setClient(main);
	}


	/**
	 * Creates the searchable subject table and the export button.
	 */
	private void createSubjectTable(Composite body) {
		Section treeSection = toolkit.createSection(body, Section.TITLE_BAR);
		treeSection.setText("Subjects");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(treeSection);

		Composite tableComp = toolkit.createComposite(treeSection);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(tableComp);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(tableComp);

		viewer = new SearchableSubjectTable(tableComp, SWT.NONE, toolkit);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer);
		// Every selection change in the table redraws both previews through updateSelectionData.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateSelectionData();
			}
		});
		exportButton = toolkit.createButton(tableComp, "Export", SWT.PUSH);
		exportButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog gets whichever gallery setInput last set; setInput disables the
				// button when the gallery ID is negative.
				ExportYearbook dialog = new ExportYearbook(exportButton.getShell(), gallery);
				dialog.open();
			}
		});
		treeSection.setClient(tableComp);
	}


	protected Subject getSelectedSubject() {
		// Uses only the first selected element, which is null on an empty selection; the cast
		// assumes the table holds Subject objects.
		return (Subject)viewer.getStructuredSelection().getFirstElement();
	}


	protected List<Subject> getSubjects() {
		if(gallery != null)
			return gallery.getSubjects();
		else
			return null;
	}


	/**
	 * Shows the yearbook selections of the selected subject.
	 */
	protected void updateSelectionData() {
		isLoading = true;
		final Subject subject = getSelectedSubject();
		if(subject != null) {
			// A null name and an empty name both count as no selection and clear the canvas and
			// its label.
			if(subject.getYearbookSelection1() != null && !subject.getYearbookSelection1().equals("")) {
				loadImage(yearbook1, subject.getYearbookSelection1());
				yearbook1Label.setText(subject.getYearbookSelection1());
			}
			else {
				loadImage(yearbook1, null);
				yearbook1Label.setText("");
			}

			// While the second preview is hidden, its canvas and label are left as they were, not
			// cleared.
			if(yearbook2Comp.isVisible()) {
				if(subject.getYearbookSelection2() != null && !subject.getYearbookSelection2().equals("")) {
					loadImage(yearbook2, subject.getYearbookSelection2());
					yearbook2Label.setText(subject.getYearbookSelection2());
				}
				else {
					loadImage(yearbook2, null);
					yearbook2Label.setText("");
				}
			}
		}
		else { // empty if there is no selection
			loadImage(yearbook1, null);
			loadImage(yearbook2, null);
			yearbook1Label.setText("");
			yearbook2Label.setText("");
		}

		// Relayout so the new label text gets its width recalculated and stays centered.
		yearbook1Comp.layout();
		yearbook2Comp.layout();

		isLoading = false;
	}

	/**
	 * Shows the image from the cache, or runs an image load job and adds the result to the cache.
	 */
	private void loadImage(final ImageCanvas canvas, final String image) {
		// Cancels jobs in this canvas's job family first, so an earlier load can't overwrite what
		// is shown below, whether that is nothing, a cached image or a new load.
		Job.getJobManager().cancel(canvas); // cancel all jobs related to canvas

		if(image == null || "".equals(image)) { // clear canvas and move on
			canvas.setImageDescriptor(null);
			return;
		}
		if(imageCache.contains(image)) { // it already exists in the cache, no need to run job
			canvas.setImageDescriptor(imageCache.getImageDescriptor(image));
			return;
		}

		// The canvas is passed to the job as well as updated by it. gallery must be set by
		// setInput before any image that is not cached is requested.
		final ImageLoadJob job = new GalleryImageLoadJob(gallery.getID(), image, 800, true, false, canvas);
		job.setRule(SingleJobSchedulingRule.STATIC_INSTANCE);
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Only an OK_STATUS result is cached and shown; cancelled or failed loads leave
				// the canvas as it was.
				if(event.getResult() == Status.OK_STATUS) {
					imageCache.addImageToCache(image, job.getImageDescriptor(), job.getImageExifMap());
					// done can run off the UI thread, so the canvas is updated through syncExec on
					// the display thread.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							canvas.setImageDescriptor(job.getImageDescriptor());
						}
					});
				}
			}
		});
		job.schedule();
	}





	/**
	 * Tells the table to refresh.
	 */
	@Override
	public void setFocus() {
		// Refresh picks up subject changes made elsewhere since the page last had focus.
		viewer.refresh();
		// The second preview shows only for galleries with exactly two yearbook selections. For
		// example, a count of 1 hides yearbook2Comp, and updateSelectionData then skips it.
		yearbook2Comp.setVisible(gallery.getNumYearbookSelection() == 2);
	}


	/**
	 * Set input for table.
	 */
	@Override
	public void setInput(StandardGallery gallery) {
		// A null argument also fails the instanceof check and gets the same exception.
		if(!(gallery instanceof SubjectGallery))
			throw new IllegalArgumentException("Wrong type of Gallery");

		isLoading = true;
		this.gallery = (SubjectGallery)gallery;
		// viewer only exists after createPage, so that call has to come first.
		viewer.setViewerInput(this.gallery.getSubjects());
		// For example, an ID of -1 disables Export, and an ID of 0 or more enables it.
		exportButton.setEnabled(gallery.getID() >= 0);
		isLoading = false;
	}

	/**
	 * This page has nothing to validate; saveDefaults and loadDefaults below are also no-ops.
	 */
	@Override
	public void validate() {
	}


	@Override
	public void enableFields(boolean edit) {
		isEditing = edit;
	}


	@Override
	public void saveDefaults() {
	}


	@Override
	public void loadDefaults() {
	}

}
