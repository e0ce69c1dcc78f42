/*
 * Builds and caches a map from importer class to display name by reading every configuration
 * element of the subjectImporter extension point. An element is skipped when its visibleOn value
 * does not match the running OS or windowing system. The map keeps registration order because it
 * is a LinkedHashMap.
 */
package com.ixdedor.client.publisher.subject;

import com.ixdedor.client.publisher.Activator;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class SubjectDataImporterExtensionReader {
	public static enum VisibleOn {
		All(null), Mac(Platform.OS_MACOSX), Win(Platform.OS_WIN32);

		String os;

		VisibleOn(String s) {
			os = s;
		}

		/**
		 * All always shows; any other constant compares its string with both Platform.getOS() and
		 * Platform.getWS(), and a match on either is enough.
		 */
		public boolean shouldShow() {
			if (this == All) {
				return true;
			} else {
				if (Platform.getOS().equals(os) || Platform.getWS().equals(os)) {
					return true;
				} else {
					return false;
				}
			}
		}

	}

	public static String id = "subjectImporter";

	private Map<Class<? extends ISubjectDataImporter>, String> importers = null;

	private static SubjectDataImporterExtensionReader reader = null;

	@SuppressWarnings("unchecked")
	private SubjectDataImporterExtensionReader() {
		importers = new LinkedHashMap<Class<? extends ISubjectDataImporter>, String>();
		final IExtensionRegistry reg = Platform.getExtensionRegistry();
		final IExtensionPoint point = reg.getExtensionPoint("com.ixdedor.client.publisher." + id);
		for (final IConfigurationElement e : point.getConfigurationElements()) {
			try {
				final Class<ISubjectDataImporter> importer = (Class<ISubjectDataImporter>) Class
						.forName(e.getAttribute("class"));
				final String name = e.getAttribute("name");
				final String visibleOnString = e.getAttribute("visibleOn");
				// visibleOn must hold exactly All, Mac or Win, because valueOf throws on anything
				// else and only ClassNotFoundException is handled here.
				final VisibleOn visibleOn = VisibleOn.valueOf(visibleOnString);
				if (visibleOn.shouldShow()) {
					importers.put(importer, name);
				}
			} catch (final ClassNotFoundException ex) {
				Activator.getDefault().getLog()
						.log(new Status(IStatus.ERROR, "com.ixdedor.client.publisher", ex.getMessage(), ex));
			}
		}
	}

	/**
	 * The first call reads the registry; later calls return the same instance and the same map.
	 */
	public static SubjectDataImporterExtensionReader getInstance() {
		if (reader == null) {
			reader = new SubjectDataImporterExtensionReader();
		}
		return reader;
	}

	public Map<Class<? extends ISubjectDataImporter>, String> getImporters() {
		return importers;
	}

}
