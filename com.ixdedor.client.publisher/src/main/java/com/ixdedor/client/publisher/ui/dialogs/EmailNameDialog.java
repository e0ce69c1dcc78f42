/*
 * Shows one name prompt for both saving and loading email templates. In save mode the name is
 * typed; in load mode the text box is disabled and the name comes from picking a file in the list.
 * The caller passes in the template files and, after OK, reads the chosen name without extension
 * from getName. OK is enabled only while the name is non-empty, and the remove button deletes the
 * selected file from disk at once.
 */
package com.ixdedor.client.publisher.ui.dialogs;

import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.publisher.Activator;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class EmailNameDialog extends TitleAreaDialog {

	/**
	 * Current template name without extension. It stays in step with the text box and is what
	 * getName returns.
	 */
	private String name;  
	private boolean isSave;
	/**
	 * Replaced by a new, shorter array after each removal; the caller's array is not modified.
	 */
	private File[] templateFiles;

	
	public EmailNameDialog(Shell parentShell, String name, boolean isSave, File[] templateFiles) {
		super(parentShell);
		this.name = name;
		this.isSave = isSave;
		this.templateFiles = templateFiles;
	}
	
	
	protected Control createDialogArea(Composite parent) {
		setTitle(isSave ? "Save Email Template" : "Load Email Template");
		setMessage(isSave ? "Enter a name for this email template." : "Select an email template to load.");
		setTitleImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", 
				isSave ? "icons/Dialog-icons-email-save.png" : "icons/Dialog-icons-email-open.png").createImage());
		
		FormToolkit toolkit = new FormToolkit(getShell().getDisplay());
		toolkit.adapt(parent);
		
		GridDataFactory.fillDefaults().grab(true, false).applyTo( new Label(parent, SWT.SEPARATOR|SWT.HORIZONTAL) );
		
		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(main);

		toolkit.createLabel(main, "Email Name");
		final Text tbName = toolkit.createText(main, name, SWT.BORDER);
		// Names are capped at 50 characters, and the caller uses the name as the file name.
		tbName.setTextLimit(50);
		tbName.setEnabled(isSave);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(tbName);
		tbName.setText(name);
		// Attached after setText so that the initial text does not call validate. validate uses
		// the OK button, which does not exist until createContents has built the button bar.
		tbName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) { 
				name = tbName.getText();
				validate();
			}
		});
		
		final List list = new List(main, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).span(2,1).applyTo(list);
		final ListViewer listViewer = new ListViewer(list);
		listViewer.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				// The input is the File array itself, shown one element per row.
				return (Object[])inputElement;
			}
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }
			public void dispose() { }
		});
		listViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				File file = (File)element;
				// Shows the file name without its last extension. The caller lists only
				// ".properties" files, so a dot is always present: "welcome.properties" shows as
				// "welcome".
				int i = file.getName().lastIndexOf(".");
				return file.getName().substring(0, i);
			}
		});
		listViewer.setInput(templateFiles);
		listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				if(!selection.isEmpty()) {
					File file = (File)selection.getFirstElement();
					int i = file.getName().lastIndexOf(".");
					// setText fires the modify listener, which updates name and the OK state. This
					// is the only way load mode gets a name.
					tbName.setText(file.getName().substring(0, i));
				}
			}
		});
		
		Button btnRemove = toolkit.createButton(main, null, SWT.PUSH);
		btnRemove.setImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png"));
		GridDataFactory.swtDefaults().align(SWT.END, SWT.BEGINNING).span(2,1).grab(true, false).applyTo(btnRemove);
		btnRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				StructuredSelection selection = (StructuredSelection)listViewer.getSelection();
				if(!selection.isEmpty()) {
					// The selection is non-empty, so the array holds at least one file and the
					// capacity is never negative. The identity test works because the viewer holds
					// the same File objects as templateFiles. The file is deleted at once, before
					// OK or Cancel, and the cleared name disables OK.
					ArrayList<File> files = new ArrayList<File>(EmailNameDialog.this.templateFiles.length-1);
					for(File f : EmailNameDialog.this.templateFiles) {
						if(f == selection.getFirstElement())
							f.delete();
						else
							files.add(f);
					}
					
					tbName.setText("");
					EmailNameDialog.this.templateFiles = files.toArray(new File[files.size()]);
					listViewer.setInput(EmailNameDialog.this.templateFiles);
				}
			}
		});
		
		return main;
	}
	
	
	/**
	 * Enables OK here because the button bar exists only after super.createContents. An empty
	 * starting name leaves OK disabled.
	 */
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		getButton(OK).setEnabled(name != null && !name.equals(""));
		getButton(OK).setText(isSave ? "Save" : "Load");
		return contents;
	}
	
	
	protected void validate() {
		if(name == null || name.equals("")) {
			setErrorMessage("Email name can not be empty.");
			getButton(OK).setEnabled(false);
		} 
		else {
			setErrorMessage(null);
			getButton(OK).setEnabled(true);
		}
	}
	
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(isSave ? "Save Email Template" : "Load Email Template");
	}
	
	
	protected Point getInitialSize() {
		return new Point(320, 400);
	}
	
	
	public String getName() {
		return name;
	}
	
}
