/*
 * Form details page for editing a price sheet option category's name. initialize must run first so
 * createContents has the toolkit. selectionChanged loads the first selected category into the text
 * box with a loading flag raised. While the flag is down, edits are trimmed into the category,
 * shown in the editor via refresh, and mark the page and editor dirty before validation. The bold
 * font built in createContents is owned by the page and released in dispose.
 */
package com.ixdedor.client.publisher.editors;

import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetOptionCategory;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class PriceSheetOptionCategoryEditorPage implements IDetailsPage {

	private PriceSheetOptionCategory category;

	private FormToolkit toolkit;
	private IManagedForm form;

	private boolean dirty;
	/**
	 * Raised during selectionChanged so setting the text box does not write the name back or mark
	 * the page dirty.
	 */
	private boolean loading = false; //for field loading
	
	private Font boldFont;
	
	private Text tbName;
	
	public PriceSheetOptionCategoryEditorPage() {
		dirty = false;
	}
	
	public void initialize(IManagedForm form) {
		this.form = form;
		this.toolkit = form.getToolkit();
	}

	
	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void commit(boolean onSave) {
	}

	@Override
	public boolean setFormInput(Object input) {
		return false;
	}

	@Override
	public boolean isStale() {
		return false;
	}

	@Override
	public void refresh() {

	}
	
	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
        loading = true;
		// The cast requires the concrete StructuredSelection class, not just the interface.
		StructuredSelection strucSel = (StructuredSelection) selection;
		category = (PriceSheetOptionCategory) strucSel.getFirstElement();
		
		tbName.setText(category.getName() == null ? "" : category.getName());
		
        loading = false;
	}

	@Override
	public void createContents(Composite parent) {
		GridLayoutFactory.swtDefaults().applyTo(parent);
		
		Composite main = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().applyTo(main);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		
		//Section: Category Details
		Section section = toolkit.createSection(main, Section.TITLE_BAR);
		section.setText("Category Details");
		GridDataFactory.fillDefaults().grab(true, true).applyTo(section);
		
		Composite secMain = toolkit.createComposite(section);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(20, 5).applyTo(secMain);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(secMain);
		
		Label nameLabel = toolkit.createLabel(secMain, "Name");
		// The bold style is applied to the first FontData of the label's font; a font made with
		// new Font must be disposed by its creator, which dispose does.
		FontData fontData[] = nameLabel.getFont().getFontData();
		fontData[0].setStyle(SWT.BOLD);
		boldFont = new Font(Display.getDefault(), fontData);
		
		tbName = toolkit.createText(secMain, null, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(tbName);
		tbName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Also runs on programmatic text changes, so the loading check is what keeps
				// selectionChanged from dirtying the page.
				if(!loading) {
					category.setName(tbName.getText().trim());
					
					getEditor().refresh(category);
					setDirty();
					validate();
				}
			}
		});
		
		section.setClient(secMain);
	}

	@Override
	public void setFocus() {
		tbName.setFocus();
	}

	@Override
	public void dispose() {
		// Skips fonts never created because createContents did not run, or already disposed.
		if(boldFont != null && !boldFont.isDisposed())
			boldFont.dispose();
	}

	
	/**
	 * The page flag is never cleared in this class; the containing editor is marked dirty too.
	 */
	protected void setDirty() {
		dirty = true;
		((PriceSheetEditorView)form.getContainer()).setDirty();
	}
	
	protected PriceSheetEditorView getEditor() {
		return (PriceSheetEditorView) form.getContainer();
	}
	
	protected void validate() {
		getEditor().validate();
	}
	
}
