/*
 * Holds the ImageMatch options that saveSettings fills and loadSettings reads back, on top of the
 * inherited PhotoLynx settings; the imagematch name tags the type for Jackson polymorphic
 * serialization.
 */
package com.ixdedor.client.publisher.subject.importer;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("imagematch")
public class ImageMatchImporterSettings extends AbstractPhotoLynxImporterSettings {

    private String imageLocation;
    /**
     * The defaults match a fresh UI: images are included, deletes are kept, and replaceDirectory
     * is false.
     */
    private boolean includeImages = true;
    private boolean excludesDeletes = false;
    private boolean replaceDirectory;

    public String getImageLocation() {
        return imageLocation;
    }

    public void setImageLocation(String imageLocation) {
        this.imageLocation = imageLocation;
    }

    public boolean isIncludeImages() {
        return includeImages;
    }

    public void setIncludeImages(boolean includeImages) {
        this.includeImages = includeImages;
    }

    public boolean isExcludesDeletes() {
        return excludesDeletes;
    }

    public void setExcludesDeletes(boolean excludesDeletes) {
        this.excludesDeletes = excludesDeletes;
    }

    public boolean isReplaceDirectory() {
        return replaceDirectory;
    }

    public void setReplaceDirectory(boolean replaceDirectory) {
        this.replaceDirectory = replaceDirectory;
    }
    
}
