/*
 * Feeds a JFace table viewer with the pages of an Album input; it keeps no state, so dispose and
 * inputChanged have nothing to do.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.common.core.data.album.Album;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the table of album images: the pages of the album given as input, in page order.
 */
public class AlbumImageContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (!(inputElement instanceof Album)) {
			return new Object[0];
		}
		// toArray copies the list, so later page changes show only after the viewer refreshes.
		return ((Album) inputElement).getAlbumPages().toArray();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
