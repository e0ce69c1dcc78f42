/*
 * Holds a single EditorHandler for price sheet editing that names the editor view and folder to
 * use. initialize must run first, since getInstance returns null until then, and later initialize
 * calls keep the first context.
 */
package com.ixdedor.client.publisher.utils;

import com.ixdedor.client.common.core.ui.editor.EditorHandler;

import org.eclipse.e4.core.contexts.IEclipseContext;

public class PriceSheetEditorHandler extends EditorHandler {
	
	private static EditorHandler instance;
	
	private PriceSheetEditorHandler(IEclipseContext context) {
		super(context);
	}
	
	public static void initialize(IEclipseContext context) {
		if (instance == null) {
			instance = new PriceSheetEditorHandler(context);
		}
	}
	
	public static EditorHandler getInstance() {
		return instance;
	}
	
	@Override
	public String getEditorID() {
		return "com.ixdedor.client.editors.PriceSheetEditorView"; //$NON-NLS-1$
	}

	@Override
	public String getFolderID() {
		return "eventListViewFolder"; //$NON-NLS-1$
	}

}
