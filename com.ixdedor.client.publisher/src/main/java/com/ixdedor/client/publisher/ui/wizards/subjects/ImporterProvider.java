/*
 * Supplies content and labels for a JFace list of importer classes; each element stays the class
 * itself, and only its label is looked up.
 */
package com.ixdedor.client.publisher.ui.wizards.subjects;

import com.ixdedor.client.publisher.subject.SubjectDataImporterExtensionReader;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Lists the contributed subject importer classes (the input is a collection of them) and shows
 * each by the name it was contributed with.
 */
public class ImporterProvider extends LabelProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		// A null or non-Collection input throws here.
		return ((Collection<?>) inputElement).toArray();
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public String getText(Object element) {
		// The label comes from the shared extension reader's importers, keyed by class; a class
		// missing there gets a null label.
		return SubjectDataImporterExtensionReader.getInstance().getImporters().get(element);
	}
}
