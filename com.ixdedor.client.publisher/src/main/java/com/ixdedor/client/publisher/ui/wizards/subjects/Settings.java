/*
 * Holds the importer choices that are saved to disk: field mappings, group fields, name-split type
 * and field, a clean-data flag, an image directory and per-importer settings. Jackson reads and
 * writes only the fields marked @JsonProperty, because getter, setter and is-getter detection are
 * switched off, and it ignores keys in stored JSON that match no field. SubjectImportWizardPage
 * fills the mappings and the group and name fields before saving, and reads them back to preselect
 * its combos.
 */
package com.ixdedor.client.publisher.ui.wizards.subjects;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixdedor.client.publisher.subject.IImporterSettings;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class Settings
{

  /**
   * Keys are a Subject property column name, a dash and the slot order, for example "lastName-1"
   * or "lastName-2". Values are source field names. The wizard never stores blank selections here.
   */
  @JsonProperty("mappings")
  Map<String, String> mappings = new HashMap<String, String>();
  @JsonProperty("primaryGroup")
  String              primaryGroup;
  @JsonProperty("secondaryGroup")
  String              secondaryGroup;
  @JsonProperty("nameSplitType")
  NameSplitType       nameSplitType;
  @JsonProperty("nameField")
  String              nameField;
  /**
   * A plain boolean, so a stored file without this key loads as false.
   */
  @JsonProperty("cleanData")
  boolean             cleanData;
  /**
   * Stays null until something sets it or a stored file supplies a value.
   */
  @JsonProperty("imageDirectory")
  String              imageDirectory                 = null;

  // Settings kept by the individual importers
  @JsonProperty("specificImporterSettings")
  Map<String, IImporterSettings> specificSettings = new HashMap<String, IImporterSettings>();

  public String getImageDirectory()
  {
    return imageDirectory;
  }

  /**
   * Returns the live map, not a copy. The wizard clears it and refills it in place before each
   * save.
   */
  public Map<String, String> getMappings()
  {
    return mappings;
  }

  public void setImageDirectory(String imageDirectory)
  {
    this.imageDirectory = imageDirectory;
  }

  /**
   * There is no setter. Callers put entries into this live map directly, and it is serialized
   * under the key "specificImporterSettings".
   */
  public Map<String, IImporterSettings> getSpecificSettings()
  {
    return specificSettings;
  }

  public String getPrimaryGroup()
  {
    return primaryGroup;
  }

  public void setPrimaryGroup(String primaryGroup)
  {
    this.primaryGroup = primaryGroup;
  }

  public String getSecondaryGroup()
  {
    return secondaryGroup;
  }

  public void setSecondaryGroup(String secondaryGroup)
  {
    this.secondaryGroup = secondaryGroup;
  }

  public String getNameField()
  {
    return nameField;
  }

  public void setNameField(String nameField)
  {
    this.nameField = nameField;
  }

  public NameSplitType getNameSplitType()
  {
    return nameSplitType;
  }

  public void setNameSplitType(NameSplitType nameSplitType)
  {
    this.nameSplitType = nameSplitType;
  }

  public void setCleanData(boolean cleanData)
  {
    this.cleanData = cleanData;
  }

  public boolean isCleanData()
  {
    return cleanData;
  }

}
