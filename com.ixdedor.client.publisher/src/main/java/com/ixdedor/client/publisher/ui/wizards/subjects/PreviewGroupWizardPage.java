/*
 * Shows the groups an import will create as a tree of groups and their images, next to a canvas
 * that previews the selected image. setGalleryGroups supplies the groups and must come after
 * createControl, which builds the tree viewer; getGroups hands the same list back to the wizard on
 * finish. Selecting a single image node shows it from a descriptor cache when present. Otherwise
 * it schedules a background load whose result is cached and drawn on the UI thread, and any other
 * selection clears the canvas.
 */
package com.ixdedor.client.publisher.ui.wizards.subjects;

import com.ixdedor.client.common.core.ui.ImageCanvas;
import com.ixdedor.client.common.core.ui.jobs.ImageLoadJob;
import com.ixdedor.client.common.jobs.SingleJobSchedulingRule;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.jobs.GalleryImageLoadJob;
import com.ixdedor.client.publisher.ui.GalleryGroupTreeContentProvider;
import com.ixdedor.client.publisher.ui.GalleryGroupTreeLabelProviderWithFileCheck;
import com.ixdedor.client.publisher.ui.wizards.IQWizardPage;
import com.ixdedor.client.publisher.utils.ImageDescriptorQueue;
import com.ixdedor.publisher.common.core.GalleryGroup;

import java.util.List;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class PreviewGroupWizardPage extends WizardPage implements
		IQWizardPage {

	public static final String NAME = "previewGroupWozardPage";
	private List<GalleryGroup> groups;
	private FormToolkit toolkit;
	private TreeViewer treeViewer;
	private ImageCanvas imagePreviewCanvas;
	/**
	 * Holds loaded descriptors and EXIF maps keyed by image path, so reselecting a loaded image
	 * skips the load job.
	 */
	private ImageDescriptorQueue imageCache = new ImageDescriptorQueue(25);
	/**
	 * Passed to each load job along with the image path.
	 */
	private int galleryID;

	public PreviewGroupWizardPage(int galleryID) {
		super(NAME);
		this.galleryID = galleryID;
	}

	@Override
	public void createControl(Composite parent) {
		setTitle("Groups");
		setDescription("Preview of Groups to be imported. To make changes before importing, go to the previous page and make your adjustments.");
		setImageDescriptor(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/Dialog-icons-folder-import.png"));
		
		toolkit = new FormToolkit(parent.getDisplay());
		toolkit.adapt(parent);

		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().applyTo(main);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(main);
		
		//Left Hand Side Section
		Section treeSection = toolkit.createSection(main, Section.TITLE_BAR);
		treeSection.setText("Groups and Images");
		GridDataFactory.fillDefaults().grab(true, true).applyTo(treeSection);
		
		Composite treeComp = toolkit.createComposite(treeSection);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(treeComp);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(treeComp);
		// MULTI allows several rows to be selected, but the preview follows only single
		// selections.
		treeViewer = new TreeViewer(treeComp, SWT.MULTI|SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(treeViewer.getControl());
		treeViewer.setContentProvider(new GalleryGroupTreeContentProvider());
		treeViewer.setLabelProvider(new GalleryGroupTreeLabelProviderWithFileCheck());
		
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				handleTreeSelectionChange();
			}
		});
		treeSection.setClient(treeComp);
		
		//Right Hand Side Sections
		Composite previewExifComp = toolkit.createComposite(main);
		GridLayoutFactory.fillDefaults().applyTo(previewExifComp);
		GridDataFactory.swtDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(previewExifComp);
		
		Section previewSection = toolkit.createSection(previewExifComp, Section.TITLE_BAR);
		previewSection.setText("Image Preview");
		GridDataFactory.fillDefaults().grab(true, true).applyTo(previewSection);
		imagePreviewCanvas = new ImageCanvas(previewSection, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).hint(300, 200).applyTo(imagePreviewCanvas);
		previewSection.setClient(imagePreviewCanvas);
		
		setControl(main);
	}
	
	protected void handleTreeSelectionChange() {
		StructuredSelection structuredSelection = (StructuredSelection) treeViewer.getSelection();
		// An empty selection or a multiple selection clears the preview.
		if(structuredSelection.size() == 1) {
			Object selection = structuredSelection.getFirstElement();
			if(selection != null) {
				if(selection instanceof GalleryGroup) {
					handleImageSelectionChange(null);
				} else {
					// Anything that is not a group is taken to be an image node from
					// GalleryGroupTreeContentProvider.
					GalleryGroupTreeContentProvider.CategoryImageNode node = (GalleryGroupTreeContentProvider.CategoryImageNode) selection;
					handleImageSelectionChange(node.getFile());
				}
			}
		} else {	
			handleImageSelectionChange(null);
		}	
	}

	private void handleImageSelectionChange(final String selectedImage) {
		if(selectedImage == null || "".equals(selectedImage)) {
			imagePreviewCanvas.setImage(null);
		} else {
			if(imageCache.contains(selectedImage)) {
				imagePreviewCanvas.setImageDescriptor(imageCache.getImageDescriptor(selectedImage));
			} else {
				// Cancels any jobs the job manager reports as belonging to the canvas family, so
				// an earlier pending load is stopped before the new one starts.
				Job.getJobManager().cancel(imagePreviewCanvas);
				final ImageLoadJob job = new GalleryImageLoadJob(galleryID, selectedImage, 600, true, true, imagePreviewCanvas);
				// Every preview load uses the same static rule object; the job manager runs jobs
				// with conflicting rules one at a time.
				job.setRule(SingleJobSchedulingRule.STATIC_INSTANCE);
				job.addJobChangeListener(new JobChangeAdapter() {
				
					@Override
					public void done(IJobChangeEvent event) {
						// Compares by identity, so only a job that returned the shared OK_STATUS
						// constant is cached and shown. Cancelled or failed loads leave the canvas
						// as it was.
						if (event.getResult() == Status.OK_STATUS) {
							imageCache.addImageToCache(selectedImage, job.getImageDescriptor(), job.getImageExifMap());
							// done runs on a worker thread, so the canvas update is sent to the UI
							// thread and waited for. The cache has already been filled on the
							// worker thread.
							Display.getDefault().syncExec(new Runnable() {
								@Override
								public void run() {
									imagePreviewCanvas.setImageDescriptor(job.getImageDescriptor());
								}
							});
						}
					}
					
				});
				job.schedule();
			}
		}
	}

	@Override
	public boolean isDirty() {
		// The page holds no editable state, so it never reports unsaved changes.
		return false;
	}

	/**
	 * Left empty; the tree changes only through setGalleryGroups.
	 */
	@Override
	public void refresh() {
		
	}
	
	public void setGalleryGroups(List<GalleryGroup> groups) {
		this.groups = groups;
		treeViewer.setInput(groups);
	}

	public List<GalleryGroup> getGroups() {
		return groups;
	}
}
