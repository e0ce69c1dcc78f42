/*
 * Import-subject wizard limited to CSV. The superclass is built with zero and two empty lists.
 * Then every importer class other than CSVSubjectImporter is removed from the map returned by the
 * extension reader.
 */
package com.ixdedor.client.autopublisher;

import com.ixdedor.client.publisher.subject.ISubjectDataImporter;
import com.ixdedor.client.publisher.subject.SubjectDataImporterExtensionReader;
import com.ixdedor.client.publisher.subject.importer.CSVSubjectImporter;
import com.ixdedor.client.publisher.ui.wizards.subjects.ImportSubjectWizard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SubjectCSVSettingsWizard extends ImportSubjectWizard {

	public SubjectCSVSettingsWizard() {
		super(0, new ArrayList<>(), new ArrayList<>());
		Map<Class<? extends ISubjectDataImporter>, String> importers = SubjectDataImporterExtensionReader.getInstance().getImporters();
		List<Class<? extends ISubjectDataImporter>> removes = new ArrayList<Class<? extends ISubjectDataImporter>>();
		// Classes to drop are gathered first and removed in a second loop, because removing from a
		// map with fail-fast iterators while walking its key set throws
		// ConcurrentModificationException.
		for (Class<? extends ISubjectDataImporter>clazz : importers.keySet()) {
			if (clazz != CSVSubjectImporter.class) {
				removes.add(clazz);
			}
		}
		for (Object o : removes) {
			importers.remove(o);
		}
	}

}
