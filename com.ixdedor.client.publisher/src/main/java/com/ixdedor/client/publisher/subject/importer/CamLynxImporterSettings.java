/*
 * Adds an image location to the inherited importer settings; Jackson reads and writes it as a bean
 * property through the getter and setter.
 */
package com.ixdedor.client.publisher.subject.importer;

import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * Stored CamLynx importer settings; "camlynx" is the type tag Jackson writes and reads back.
 */
@JsonTypeName("camlynx")
public class CamLynxImporterSettings extends AbstractPhotoLynxImporterSettings {

    /**
     * Null until it is set or read back from stored settings.
     */
    private String imageLocation;

    public String getImageLocation() {
        return imageLocation;
    }

    public void setImageLocation(String imageLocation) {
        this.imageLocation = imageLocation;
    }
}
