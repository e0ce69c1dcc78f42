/*
 * Marks the per-importer settings objects that Jackson stores polymorphically: the concrete class
 * is written to and read back from a "type" property that holds its logical name, and the six
 * classes listed below are the subtypes this annotation registers.
 */
package com.ixdedor.client.publisher.subject;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonSubTypes.Type;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;
import com.ixdedor.client.publisher.subject.importer.CSVSubjectImporterSettings;
import com.ixdedor.client.publisher.subject.importer.CamLynxImporterSettings;
import com.ixdedor.client.publisher.subject.importer.DrumImporterSettings;
import com.ixdedor.client.publisher.subject.importer.FolderImporterSettings;
import com.ixdedor.client.publisher.subject.importer.ImageMatchImporterSettings;
import com.ixdedor.client.publisher.subject.importer.SchoolDaysImporterSettings;

@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "type", use = Id.NAME)
@JsonSubTypes({
        // A new settings class must be listed here for this annotation to resolve its type name
        // when a stored value is read.
        @Type(CSVSubjectImporterSettings.class),
        @Type(CamLynxImporterSettings.class),
        @Type(FolderImporterSettings.class),
        @Type(SchoolDaysImporterSettings.class),
        @Type(ImageMatchImporterSettings.class),
        @Type(DrumImporterSettings.class)
})
public interface IImporterSettings {

}
