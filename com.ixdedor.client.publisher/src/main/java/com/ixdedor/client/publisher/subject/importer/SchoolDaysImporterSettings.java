package com.ixdedor.client.publisher.subject.importer;

import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * Stored SchoolDays importer settings. They hold what the CamLynx settings hold, and
 * SchoolDaysImporter reads them back as CamLynxImporterSettings.
 */
@JsonTypeName("schooldays")
public class SchoolDaysImporterSettings extends CamLynxImporterSettings {
}
