package com.ixdedor.client.publisher.subject.importer;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.ixdedor.client.publisher.subject.IImporterSettings;

/**
 * The type id "drums" differs from the class name; stored settings refer to this id, so it must
 * stay fixed.
 */
@JsonTypeName("drums")
public class DrumImporterSettings implements IImporterSettings {

    /**
     * Both flags default to false, and stay false when absent from stored data.
     */
    private boolean photographedOnly;
    private boolean groupImages;
    private String imageLocation;
    
    /**
     * @return the imageLocation
     */
    public String getImageLocation() {
        return imageLocation;
    }
    
    /**
     * @param imgLocation the imageLocation to set
     */
    public void setImageLocation(String imgLocation) {
        this.imageLocation = imgLocation;
    }
    
    /**
     * @return the photographedOnly
     */
    public boolean isPhotographedOnly() {
        return photographedOnly;
    }
    
    /**
     * @param subjectOnly the photographedOnly value to set
     */
    public void setPhotographedOnly(boolean subjectOnly) {
        this.photographedOnly = subjectOnly;
    }
    
    /**
     * @param groupImages the groupImages to set
     */
    public void setGroupImages(boolean groupImages) {
        this.groupImages = groupImages;
    }
    
    /**
     * @return the groupImages
     */
    public boolean isGroupImages() {
        return groupImages;
    }
}
