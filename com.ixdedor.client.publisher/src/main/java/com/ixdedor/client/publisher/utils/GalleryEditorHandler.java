package com.ixdedor.client.publisher.utils;

import com.ixdedor.client.common.core.ui.editor.EditorHandler;

import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * The Class GalleryEditorHandler.
 */
public class GalleryEditorHandler extends EditorHandler {
	
	/** The instance. */
	private static EditorHandler instance;
	
	/**
	 * Instantiates a new gallery editor handler.
	 *
	 * @param appContext the app context
	 */
	private GalleryEditorHandler(IEclipseContext appContext) {
		super(appContext);
	}
	
	/**
	 * Only the first call creates the handler; later calls ignore their context. getInstance
	 * returns null until this has run.
	 */
	public static void initialize(IEclipseContext appContext) {
		if (instance == null)
			instance = new GalleryEditorHandler(appContext);
	}
		
	/**
	 * Gets the single instance of GalleryEditorHandler.
	 *
	 * @return single instance of GalleryEditorHandler
	 */
	public static EditorHandler getInstance() {
		return instance;
	}
	
	@Override
	public String getEditorID() {
		return "com.ixdedor.client.editors.GalleryEditor";
	}

	@Override
	public String getFolderID() {
		return "eventListViewFolder";
	}
}
