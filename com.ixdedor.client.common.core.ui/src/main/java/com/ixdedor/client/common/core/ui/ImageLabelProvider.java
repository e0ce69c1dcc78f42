/*
 * Shows each element, which must be a path string, as the file name IQUtils derives from it.
 */
package com.ixdedor.client.common.core.ui;

import com.ixdedor.common.core.utils.IQUtils;

import org.eclipse.jface.viewers.LabelProvider;

public class ImageLabelProvider extends LabelProvider {

	public String getText(Object element) {
		String filePath = (String) element;
		return IQUtils.getFileName(filePath);
	}

}
