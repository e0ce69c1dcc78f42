/*
 * Keeps one shared catalog editor handler and supplies the editor ID and folder ID that the
 * EditorHandler base class works with.
 */
package com.ixdedor.client.catalogeditor;

import com.ixdedor.client.common.core.ui.editor.EditorHandler;

import org.eclipse.e4.core.contexts.IEclipseContext;

@SuppressWarnings("restriction")
public class CatalogEditorHandler extends EditorHandler{

	private static CatalogEditorHandler instance;
	
	protected CatalogEditorHandler(IEclipseContext context) {
		super(context);
	}
		
	/**
	 * Only the first call builds the handler; later calls ignore their context and return that
	 * first instance, and getInstance returns null until this has run.
	 */
	public static CatalogEditorHandler initialize(IEclipseContext context){
		if (instance == null)
			instance = new CatalogEditorHandler(context);
		return instance;
	}	
		
	public static CatalogEditorHandler getInstance(){		
		return instance;
	}
	
	@Override
	public String getEditorID(){
		return "com.ixdedor.client.catalogeditor.catalogeditor";
	}

	@Override
	public String getFolderID() {		
		return "leftFolder";
	}
	
}
