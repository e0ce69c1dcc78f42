/*
 * Builds a part whose body is a titled form with a gradient header, holding one
 * IQBatchLabelToolComposite that fills all the space, and then sets a status-line message through
 * PublisherUIUtils. The @PostConstruct method must run first, because it stores the composite in
 * comp, which the @Focus method later uses.
 */
package com.ixdedor.client.publisher.views;

import com.ixdedor.client.publisher.ui.IQBatchLabelToolComposite;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;

import javax.annotation.PostConstruct;

import org.eclipse.e4.ui.di.Focus;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.internal.WorkbenchWindow;

public class BatchLabelView {
	public static final String ID="com.ixdedor.client.views.BatchLabelView";
	
	private IQBatchLabelToolComposite comp;

	@PostConstruct
	public void createPartControl(IWorkbenchWindow window, Composite parent) {
		FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		FormColors colors = toolkit.getColors();
		Color top=colors.getColor(IFormColors.H_GRADIENT_END);
		Color bot=colors.getColor(IFormColors.H_GRADIENT_START);
		Form form = toolkit.createForm(parent);
		form.setText("Batch Label");
		// top is the gradient-end colour and bot the gradient-start colour, blended across the
		// full 100 percent of the header height, since the last argument makes the gradient
		// vertical.
		form.setTextBackground(new Color[] {top, bot }, new int[] { 100 }, true);
		form.getBody().setLayout(new GridLayout(1, false));
		
		createBatchToolContent(toolkit, form.getBody());
		
		// set status line
		IStatusLineManager statusLine = ((WorkbenchWindow)window).getStatusLineManager();
		PublisherUIUtils.setLabStatusMessage(statusLine);
	}
	
	private void createBatchToolContent(FormToolkit toolkit, Composite body) {
		comp = new IQBatchLabelToolComposite(body);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		// adapt applies the toolkit's form colours to the composite so it matches the form body.
		toolkit.adapt(comp);
	}

	@Focus
	public void setFocus() {
		// Requires createPartControl to have run already; before that comp is null.
		comp.setFocus();
	}
}
