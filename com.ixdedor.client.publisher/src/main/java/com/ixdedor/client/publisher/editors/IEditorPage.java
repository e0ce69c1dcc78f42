/*
 * Defines what an editor needs from each of its pages: a name and image to label the page,
 * createPage to build its controls with a FormToolkit, setInput to give it a gallery, and hooks
 * for focus, validation, enabling editing, and saving or loading defaults.
 */
package com.ixdedor.client.publisher.editors;

import com.ixdedor.publisher.common.core.StandardGallery;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public interface IEditorPage {




	public abstract String getPageName();
	public abstract Image getPageImage();


	public abstract Control createPage(FormToolkit toolkit, Composite parent);
	public abstract void setFocus();


	public abstract void setInput(StandardGallery gallery);


	public abstract void validate();

	public abstract void enableFields(boolean edit);

	public abstract void saveDefaults();

	public abstract void loadDefaults();
}
