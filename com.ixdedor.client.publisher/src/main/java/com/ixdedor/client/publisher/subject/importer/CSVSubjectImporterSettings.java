/*
 * Holds the options of a delimited-text subject import as a plain bean of private fields with
 * paired accessors and no logic. The options cover the unique column, the delimiter and qualifier,
 * image lookup, two named fields, group images, merge behaviour, and an expiration column with its
 * date format. Jackson reads and writes the object through its accessors, so each getter and
 * setter name, not the field name, decides the key used in saved settings.
 */
package com.ixdedor.client.publisher.subject.importer;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.ixdedor.client.publisher.subject.IImporterSettings;

/**
 * Jackson uses csv as this class's logical type name whenever type information is written for an
 * IImporterSettings value, so the name has to stay stable for saved settings to map back to this
 * class.
 */
@JsonTypeName("csv")
public class CSVSubjectImporterSettings implements IImporterSettings {
    
    /**
     * Image file type options.
     */
    public static enum ImageTypeSelection {
        SINGLE,
        START_END,   
        NUM_IMAGES
    }
    
    private String uniqueField;
    private String delimiter;
    private String qualifer;
    private boolean hasImages;
    private String imgLocation;
    /**
     * Starts true, so a new object, or one read from data that lacks this key, keeps the image
     * location; boolean fields without an initializer start false.
     */
    private boolean includeImgLocation = true;
    
    /**
     * Stays null until set; none of the three constants is chosen by default.
     */
    private ImageTypeSelection imageTypeSelection;
    private boolean appendExtension;
    
    private String extension;
    /**
     * Also defaults to true on a new instance or when the saved data has no such key.
     */
    private boolean containsFieldHeader = true;
    private String field1;
    private String field2;
    private String groupImageField;
    private String groupImageDirectory;
    private boolean includeGroupimages;
    /**
     * These two flags are false until a setter changes them, the same as an uninitialized boolean
     * field.
     */
    private boolean includeGroupImageDirectory = false;
    private boolean overrideDataDuringMerge = false;
    private String expirationField;
    private String expirationDateFormat;
    
    
    /**
     * Jackson drops the is prefix, so this pair maps to the key containsFieldHeader.
     */
    public boolean isContainsFieldHeader(){
        return containsFieldHeader;
    }
    
    public void setContainsFieldHeader(boolean containsFieldHeader){
        this.containsFieldHeader = containsFieldHeader;
    }
    
    public String getUniqueField() {
        return uniqueField;
    }
    public void setUniqueField(String uniqueField) {
        this.uniqueField = uniqueField;
    }
    public String getDelimiter() {
        return delimiter;
    }
    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }
    /**
     * The key is spelled qualifer, as in these method names; respelling the methods would change
     * the key that saved settings use.
     */
    public String getQualifer() {
        return qualifer;
    }
    public void setQualifer(String qualifer) {
        this.qualifer = qualifer;
    }
    /**
     * Read as the key hasImages, since only the is prefix is removed from the method name.
     */
    public boolean isHasImages() {
        return hasImages;
    }
    public void setHasImages(boolean hasImages) {
        this.hasImages = hasImages;
    }
    public String getImgLocation() {
        return imgLocation;
    }
    public void setImgLocation(String imgLocation) {
        this.imgLocation = imgLocation;
    }
    public boolean isIncludeImgLocation() {
        return includeImgLocation;
    }
    public void setIncludeImgLocation(boolean includeImgLocation) {
        this.includeImgLocation = includeImgLocation;
    }
    public ImageTypeSelection getImageTypeSelection() {
        return imageTypeSelection;
    }
    
    public void setImageTypeSelection(ImageTypeSelection imageTypeSelection) {
        this.imageTypeSelection = imageTypeSelection;
    }
    
    public boolean isAppendExtension() {
        return appendExtension;
    }
    public void setAppendExtension(boolean appendExtension) {
        this.appendExtension = appendExtension;
    }
    public String getExtension() {
        return extension;
    }
    public void setExtension(String extension) {
        this.extension = extension;
    }
    public String getField1() {
        return field1;
    }
    public void setField1(String field1) {
        this.field1 = field1;
    }
    public String getField2() {
        return field2;
    }
    public void setField2(String field2) {
        this.field2 = field2;
    }
    
    /**
     * @return the groupImageField
     */
    public String getGroupImageField() {
        return groupImageField;
    }
    
    /**
     * @param groupImageField the groupImageField to set
     */
    public void setGroupImageField(String groupImageField) {
        this.groupImageField = groupImageField;
    }
    
    /**
     * @return the groupImageDirectory
     */
    public String getGroupImageDirectory() {
        return groupImageDirectory;
    }
    
    /**
     * @param groupImageDirectory the groupImageDirectory to set
     */
    public void setGroupImageDirectory(String groupImageDirectory) {
        this.groupImageDirectory = groupImageDirectory;
    }
    
    /**
     * @return the includeGroupimages
     */
    public boolean isIncludeGroupimages() {
        return includeGroupimages;
    }
    
    /**
     * @param includeGroupimages the includeGroupimages to set
     */
    public void setIncludeGroupimages(boolean includeGroupimages) {
        this.includeGroupimages = includeGroupimages;
    }
    
    /**
     * @return the includeGroupImageDirectory
     */
    public boolean isIncludeGroupImageDirectory() {
        return includeGroupImageDirectory;
    }
    
    /**
     * @param includeGroupImageDirectory the includeGroupImageDirectory to set
     */
    public void setIncludeGroupImageDirectory(boolean includeGroupImageDirectory) {
        this.includeGroupImageDirectory = includeGroupImageDirectory;
    }
    
    /**
     * @param overrideDataDuringMerge the overrideDataDuringMerge to set
     */
    public void setOverrideDataDuringMerge(boolean overrideDataDuringMerge) {
        this.overrideDataDuringMerge = overrideDataDuringMerge;
    }
    
    /**
     * @return the overrideDataDuringMerge
     */
    public boolean isOverrideDataDuringMerge() {
        return overrideDataDuringMerge;
    }
    
    /**
     * The property name comes from the method name, so the key is expirationField whatever the
     * parameter is called.
     */
    public void setExpirationField(String selectionName){
        this.expirationField = selectionName;
    }
    
    public String getExpirationField(){
        return expirationField;
    }

    /**
     * @return the expirationDateFormat
     */
    public String getExpirationDateFormat() {
        return expirationDateFormat;
    }

    /**
     * @param expirationDateFormat the expirationDateFormat to set
     */
    public void setExpirationDateFormat(String expirationDateFormat) {
        this.expirationDateFormat = expirationDateFormat;
    }

}
