/*
 * Contract for a page in the assets view: a link name, an optional image, a control built on
 * request, and the part service.
 */
package com.ixdedor.client.common.core.ui.view;

import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public interface IAssetPage {
	public String getPageName();
	public Image getPageImage();
	public Control createPage(FormToolkit toolkit, Composite parent);
	public void setPartService(EPartService service);
}
