/*
 * Holds the folder importer's saved options, read by FolderImporter.loadSettings and written by
 * saveSettings; the Jackson type name "folder" identifies it among importer settings.
 */
package com.ixdedor.client.publisher.subject.importer;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.ixdedor.client.publisher.subject.IImporterSettings;

@JsonTypeName("folder")
public class FolderImporterSettings implements IImporterSettings {
	/**
	 * Defaults match FolderImporter's initial autoMap and subfolders values.
	 */
	private boolean autoMap = true;
	private boolean subfolders = false;
	private String format;
	private String uniqueField;

	public boolean isAutoMap() {
		return autoMap;
	}

	public void setAutoMap(boolean autoMap) {
		this.autoMap = autoMap;
	}

	public boolean isSubfolders() {
		return subfolders;
	}

	public void setSubfolders(boolean subfolders) {
		this.subfolders = subfolders;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getUniqueField() {
		return uniqueField;
	}

	public void setUniqueField(String uniqueField) {
		this.uniqueField = uniqueField;
	}
}
