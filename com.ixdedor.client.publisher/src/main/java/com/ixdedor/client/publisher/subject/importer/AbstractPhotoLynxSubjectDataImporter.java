/*
 * Adds to the Access-database importer a configuration panel with a read-only combo for choosing
 * the unique field. The combo's selection is the unique field that the base class uses for the
 * query, for merging and for validation. Each selection change asks the container to revalidate,
 * and the choice is saved into and restored from settings stored per class. The combo must exist
 * before getUniqueField is called, since the value is read straight from the viewer.
 */
package com.ixdedor.client.publisher.subject.importer;

import com.ixdedor.client.publisher.subject.IImporterSettings;
import com.ixdedor.client.publisher.ui.wizards.subjects.Settings;
import com.ixdedor.client.publisher.ui.wizards.subjects.SubjectImporterSettings;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AbstractPhotoLynxSubjectDataImporter extends AbstractMDBSubjectDataImporter {
	protected ComboViewer diffFieldViewer;

	@Override
	public Composite createImporterConfigurationUI(FormToolkit toolkit, Composite parent) {
		Composite main = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(main);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(main);

		PublisherUIUtils.createLabel(main, "Unique Field", isMergeSubjects());
		Combo diffField = new Combo(main, SWT.DROP_DOWN | SWT.READ_ONLY);
		toolkit.adapt(diffField);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(diffField);
		diffFieldViewer = new ComboViewer(diffField);
		diffFieldViewer.setContentProvider(ArrayContentProvider.getInstance());
		diffFieldViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element.toString();
			}
		});

		diffFieldViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				containerValidate();
			}
		});

		// Fields can only be listed once a file is set; the subclass's preferred field is then
		// preselected.
		if (importFile != null) {
			updateConfigurationsViewers(getAvailableFields());

			if (getUniqueSelectionFieldName() != null) {
				diffFieldViewer.setSelection(new StructuredSelection(getUniqueSelectionFieldName()));
			}

		}
		return main;
	}

	private void updateConfigurationsViewers(List<String> availableFields) {
		if (diffFieldViewer != null) {
			List<String> fields = new ArrayList<String>(availableFields);
			// A leading empty entry lets the user choose no unique field, which getUniqueField
			// turns into null.
			fields.add(0, "");
			diffFieldViewer.setInput(fields);
		}
	}

	@Override
	public boolean hasConfigurationUI() {
		return true;
	}

	@Override
	protected String getUniqueField() {
		// A null selection or the empty entry gives null, which turns off unique-field grouping
		// and fails validation for a merge in the base class.
		String field = (String) ((StructuredSelection) diffFieldViewer.getSelection()).getFirstElement();
		if (field != null && !field.equals("")) {
			return field;
		}
		return null;
	}

	protected abstract String getUniqueSelectionFieldName();

	@Override
	public void loadSettings() {
		super.loadSettings();
		Settings settings = SubjectImporterSettings.getInstance().getSettings();
		// Settings are keyed by the importer's class name, so each concrete subclass keeps its own
		// entry; the stored object must extend AbstractPhotoLynxImporterSettings, or the cast
		// below throws.
		IImporterSettings importerSettings = (IImporterSettings) settings.getSpecificSettings()
				.get(getClass().getName());
		if (importerSettings != null) {
			AbstractPhotoLynxImporterSettings abstractSettigs = (AbstractPhotoLynxImporterSettings) importerSettings;
			// Restoring has an effect only once the combo exists, that is, when loadSettings runs
			// after createImporterConfigurationUI.
			if (diffFieldViewer != null && abstractSettigs.getUniqueField() != null) {
				diffFieldViewer.setSelection(new StructuredSelection(abstractSettigs.getUniqueField()));
			}
		}
	}

	/**
	 * Subclasses call this from saveSettings to copy the current selection, or null, into their
	 * settings object.
	 */
	protected void saveSettings(AbstractPhotoLynxImporterSettings settings) {
		settings.setUniqueField(getUniqueField());
	}

}
