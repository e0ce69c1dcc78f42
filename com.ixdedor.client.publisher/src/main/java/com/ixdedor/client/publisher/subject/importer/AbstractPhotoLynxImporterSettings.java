/*
 * Holds the chosen unique column name so that an importer can save it with its settings and
 * restore it later.
 */
package com.ixdedor.client.publisher.subject.importer;

import com.ixdedor.client.publisher.subject.IImporterSettings;

public abstract class AbstractPhotoLynxImporterSettings implements IImporterSettings {
	private String uniqueField;

	public String getUniqueField() {
		return uniqueField;
	}

	public void setUniqueField(String uniqueField) {
		this.uniqueField = uniqueField;
	}
}
