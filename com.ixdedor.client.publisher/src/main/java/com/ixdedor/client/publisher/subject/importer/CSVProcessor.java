/*
 * Builds gallery subjects and gallery groups from a delimited text file. getImporterResponse reads
 * every line, takes the first line as the column list, and turns each later non-blank line into
 * field values with getLineBreakdown. processLine then makes or updates a Subject from those
 * values, assigns it a group, splits its name, parses an expiration date and attaches image paths.
 * In merge mode, rows whose unique-column value matches an existing subject update that subject
 * instead of adding a new one. A running filesUsed counter is threaded through every processLine
 * call so count-based image assignment continues where the previous row stopped.
 */
package com.ixdedor.client.publisher.subject.importer;

import com.ixdedor.client.publisher.subject.ISubjectDataImporter;
import com.ixdedor.client.publisher.subject.importer.CSVSubjectImporterSettings.ImageTypeSelection;
import com.ixdedor.client.publisher.ui.wizards.subjects.NameSplitType;
import com.ixdedor.client.publisher.utils.SubjectUtils;
import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.common.core.data.gallery.Subject.Property;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.publisher.common.core.GalleryGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CSVProcessor
{
  /**
   * MessageFormat fills {0} with the delimiter and {1} with the qualifier. Group 1 is either a
   * qualified value (qualifier, then non-qualifier characters or doubled qualifiers, then
   * qualifier) or an unqualified run that contains no qualifier, delimiter or line break. Group 2
   * is the optional delimiter or line break that follows it.
   */
  public static final String CSV_QUOTED_PATTERN_STRING = "({1}(?:[^{1}]|{1}{1})*{1}|[^{1}{0}\\r\\n]*)({0}|\\r\\n?|\\n)?";
  private File importFile;
  /**
   * Decides whether getImporterResponse starts from the supplied existing subjects and matches
   * rows to them by the unique column.
   */
  private boolean isMerge;
  
  public CSVProcessor(File importFile, boolean isMerge)
  {
    this.importFile = importFile;
    this.isMerge = isMerge;
  }
  
  public void setMerge(boolean isMerge)
  {
    this.isMerge = isMerge;
  }
  
  public boolean isMerge()
  {
    return this.isMerge;
  }
  
  /**
   * With a pattern, each match appends group 1 to the current value, and only a delimiter in group
   * 2 closes that value and moves on. Text that follows a qualified part without a delimiter
   * therefore joins the same value. Example with delimiter "," and qualifier '"': a,"b,c",d gives
   * [a, b,c, d]. Doubled qualifiers inside a value are kept as they are. Without a pattern, the
   * line is split with the delimiter used as a regex, and trailing empty values are dropped.
   */
  public List<String> getLineBreakdown(Pattern pattern, String line, String quoteChar, String delmChar)
  {
    if (pattern != null)
    {
      List<String> breakdown = new ArrayList<String>();
      Matcher matcher = pattern.matcher(line);
      int currentIndex = 0;
      while(matcher.find())
      {
        // A new entry is added only after a delimiter advanced currentIndex. The empty match
        // find() makes at the end of the line therefore appends "" to the last value instead of
        // adding a column. After a trailing delimiter, as in "a,", that same empty match supplies
        // the final "" column, giving [a, ""].
        if(breakdown.size() != currentIndex + 1)
        {
          breakdown.add("");
        }
        //append group
        breakdown.set(currentIndex, breakdown.get(currentIndex) + matcher.group(1));
        
        //check delim
        String delmCheck = matcher.group(2);
        if(delmCheck != null && delmCheck.equals(delmChar))
        {
          // Values are trimmed before the outer qualifiers are stripped, so spaces around a
          // qualified value are removed but spaces inside it are kept.
          String lastone = breakdown.get(currentIndex);
          lastone = lastone.trim();
          if(lastone.startsWith(quoteChar) && lastone.endsWith(quoteChar))
          {
            lastone = lastone.substring(1, lastone.length()-1);
          }
          breakdown.set(currentIndex, lastone);
          
          currentIndex++;
        }
        
      }
      
      // The last value never sees a delimiter, so it gets the same trim and qualifier stripping
      // here. An empty line still yields one "" entry from the empty match.
      String lastone = breakdown.get(breakdown.size()-1);
      lastone = lastone.trim();
      if(lastone.startsWith(quoteChar) && lastone.endsWith(quoteChar))
      {
        lastone = lastone.substring(1, lastone.length()-1);
      }
      breakdown.set(breakdown.size()-1, lastone);
      
      return breakdown;
    }
    else
    {
      String[] split = line.split(delmChar);
      return Arrays.asList(split);
    }
  }
  
  /**
   * Returns the updated filesUsed so the next row's NUM_IMAGES assignment starts after the files
   * this row consumed. fields is the header list and is used to look up the expiration and image
   * columns by name.
   */
  private int processLine(CSVSubjectImporterSettings settings, List<String> fields, List<Subject> subjects,
                          Map<String, Subject> uniqueSubjects, List<String> fieldData, int uniqueFieldIndex,
                          Map<Subject.Property, List<Integer>> indexMapping, String imageDirectory, List<File> imageFiles,
                          int filesUsed, List<GalleryGroup> clonedGroups, int primaryGroupIndex, int secondaryGroupIndex,
                          NameSplitType nameSplitType, int nameFieldIndex, boolean cleanData)
  {
    // With a unique column, the first row holding a value creates the subject. Later rows with the
    // same value only update it, and only when override is set. A row with no value is a subject of
    // its own.
    if(uniqueFieldIndex >= 0)
    {
      // A row shorter than the unique column counts as having no unique value.
      String unqiueField = uniqueFieldIndex < fieldData.size() ? fieldData.get(uniqueFieldIndex) : "";
      Subject oldData = unqiueField.isEmpty() ? null : uniqueSubjects.get(unqiueField);
      if(oldData == null)
      {
        Subject data = createSubjectData(fieldData, indexMapping);
        
        GalleryGroup group = findOrCreateGroup(primaryGroupIndex, secondaryGroupIndex, fieldData, clonedGroups);
        if(group != null)
        {
          data.setGalleryGroupID(group.getID());
          data.setGalleryGroupOID(group.getObjectID());
        }
        processNameSplit(fieldData, data, nameSplitType, nameFieldIndex);
        
        processExpirationDate(settings, fields, fieldData, data);
        if (settings.isHasImages())
        {
          filesUsed = processImages(settings, data, group, fields, fieldData, imageDirectory, imageFiles, filesUsed);
        }

        subjects.add(data);
        uniqueSubjects.put(unqiueField, data);
      }
      else //subject with this unique value already exists
      {
        // When override is off, group stays null. processImages then puts any group-image column
        // file on the subject rather than on a group.
        GalleryGroup group = null;
        if(settings.isOverrideDataDuringMerge())
        {
          updateSubjectData(settings, oldData, fieldData, indexMapping);
          group = findOrCreateGroup(primaryGroupIndex, secondaryGroupIndex, fieldData, clonedGroups);
          if(group != null)
          {
            oldData.setGalleryGroupID(group.getID());
            oldData.setGalleryGroupOID(group.getObjectID());
          }
          
          processNameSplit(fieldData, oldData, nameSplitType, nameFieldIndex);

          processExpirationDate(settings, fields, fieldData, oldData);
        }
        if(settings.isHasImages())
        {
          filesUsed = processImages(settings, oldData, group, fields, fieldData, imageDirectory, imageFiles, filesUsed);
        }

      }
    }
    else
    {
      // Without a unique column, every row becomes a new subject, even when it repeats an earlier
      // one.
      Subject data = createSubjectData(fieldData, indexMapping);
      
      GalleryGroup group = findOrCreateGroup(primaryGroupIndex, secondaryGroupIndex, fieldData, clonedGroups);
      if(group != null)
      {
        data.setGalleryGroupID(group.getID());
        data.setGalleryGroupOID(group.getObjectID());
      }
      
      processNameSplit(fieldData, data, nameSplitType, nameFieldIndex);

      processExpirationDate(settings, fields, fieldData, data);
      filesUsed = processImages(settings, data, group, fields, fieldData, imageDirectory, imageFiles, filesUsed);

      subjects.add(data);
    }
    return filesUsed;
  }

  protected void processExpirationDate(CSVSubjectImporterSettings settings, List<String> fields, List<String> fieldData,
    Subject data)
  {
    // The column is found by header name. A value that does not parse with the configured
    // SimpleDateFormat is ignored and leaves the existing expiration date unchanged.
    if(settings.getExpirationField() != null && ! settings.getExpirationField().equals(""))
    {
      int index = fields.indexOf(settings.getExpirationField());
      if(index != -1 && index < fieldData.size())
      {
        String fieldValue = fieldData.get(index);
        if(index != -1 && data != null && ! data.equals(""))
        {
          Date date;
          try {
            date = new SimpleDateFormat(settings.getExpirationDateFormat()).parse(fieldValue);
            data.setExpirationDate(date);
          } catch (ParseException e) {
          }
        }
      }
    }
  }

  /**
   * FIRSTLAST splits at the last space: "Mary Ann Smith" gives first "Mary Ann" and last "Smith".
   * LASTFIRST splits on commas: "Smith, Mary" gives last "Smith" and first "Mary", and any pieces
   * after the second are ignored. When there is no separator, the whole value becomes the first
   * name and the last name is left untouched.
   */
  private void processNameSplit(List<String> fieldData, Subject data, NameSplitType nameSplitType, int index) 
  {
    if (nameSplitType == NameSplitType.FIRSTLAST && index != -1 && index < fieldData.size())
    {        
      String nameData = fieldData.get(index).trim();
      int lastIndex = nameData.lastIndexOf(" ");
      if (lastIndex != -1)
      {
        data.setFirstName(nameData.substring(0, lastIndex));
        data.setLastName(nameData.substring(lastIndex + 1, nameData.length()));
        
      }
      else
      {
        data.setFirstName(nameData);
      }
    }
    else if (nameSplitType == NameSplitType.LASTFIRST && index != -1 && index < fieldData.size())
    {
      String nameData = fieldData.get(index).trim();
      String[] split = nameData.split(",");
      if (split.length >= 2)
      {
        data.setLastName(split[0].trim());
        data.setFirstName(split[1].trim());
      }
      else
      {
        data.setFirstName(nameData);
      }
    }
    
  }
  /**
   * The group name is the primary column value, plus " - " and the secondary value when both are
   * non-empty: "Class A" and "Room 5" give "Class A - Room 5". A secondary value without a primary
   * one gives no group.
   */
  private GalleryGroup findOrCreateGroup(int primaryGroupIndex, int secondaryGroupIndex, List<String> fieldData,
                                         List<GalleryGroup> clonedGroups)
  {
    String groupName = null;
    if(primaryGroupIndex != -1)
    {
      String prime = primaryGroupIndex < fieldData.size() ? fieldData.get(primaryGroupIndex) : null;
      if(prime != null && !"".equals(prime))
      {
        groupName = prime;
        if(secondaryGroupIndex != -1)
        {
          String sub = secondaryGroupIndex < fieldData.size() ? fieldData.get(secondaryGroupIndex) : null;
          if(sub != null && !"".equals(sub))
          {
            groupName += " - " + sub;
          }
        }
      }
    }
    
    if(groupName != null)
    {
      GalleryGroup existingGroup = null;
      // Groups are matched by exact name. A new group is appended to clonedGroups, so later rows
      // with the same name reuse it, and it is returned in the importer response.
      for (GalleryGroup group : clonedGroups)
      {
        if (group.getName().equals(groupName))
        {
          existingGroup = group;
          break;
        }
      }
      if (existingGroup == null)
      {
        existingGroup = new GalleryGroup();
        existingGroup.setName(groupName);
        clonedGroups.add(existingGroup);
      }
      return existingGroup;
    }
    return null;
  }

  private int processImages(CSVSubjectImporterSettings settings, Subject data, GalleryGroup group, List<String> fields,
                            List<String> fieldData, String imageDirectory, List<File> imageFiles, int filesUsed)
  {
    // Group-image files go to the row's group when it has one, otherwise to the subject. The file
    // name is resolved against the group image directory only when that option is set and the
    // directory is non-empty.
    if(settings.isIncludeGroupimages())
    {
      String dir = null;

        dir = settings.getGroupImageDirectory();
      
      int fieldIndex = fields.indexOf(settings.getGroupImageField());
      
      if (fieldIndex != -1 && fieldData.size() > (fieldIndex) && fieldData.get(fieldIndex) != null)
      {
        if (group == null)
        {
          if (settings.isIncludeGroupImageDirectory() && dir != null && !dir.equals(""))
          {
            addImageToSubject(data, new File(dir, fieldData.get(fieldIndex)));
          }
          else
          {
            addImageToSubject(data, new File(fieldData.get(fieldIndex)));
          }
        }
        else //should not import images to subject and groups.
        {
          if (settings.isIncludeGroupImageDirectory() && dir != null && !dir.equals(""))
          {
            addImageToGalleryGroup(group, new File(dir, fieldData.get(fieldIndex)));
          }
          else
          {
            addImageToGalleryGroup(group, new File(fieldData.get(fieldIndex)));
          }
        }
      }
    }
    // In getImporterResponse, both values are null with the location option set only when the
    // configured image location is null. In that case no per-subject images are attached.
    if(imageFiles == null && imageDirectory == null)
    {
      if(settings.isIncludeImgLocation())
      {
        return filesUsed;
      }
    }
    
    String extension = "";
    if(settings.isAppendExtension())
    {
      extension = "." + settings.getExtension();
    }
    //get images and append.
    if(settings.getImageTypeSelection() == ImageTypeSelection.SINGLE)
    {
      // SINGLE takes one file name from field1's column, adds the extension, and resolves it
      // against imageDirectory, or uses it as given when there is no directory.
      int fieldIndex = fields.indexOf(settings.getField1());
      if(fieldIndex != -1 && fieldData.size() > (fieldIndex) && fieldData.get(fieldIndex) != null)
      {
        if(imageDirectory != null)
        {
          addImageToSubject(data, new File(imageDirectory, fieldData.get(fieldIndex) + extension));
        }
        else //absolute path specified
        {
          addImageToSubject(data, new File(fieldData.get(fieldIndex) + extension));
        }
      }
      return filesUsed;
    }
    else if(settings.getImageTypeSelection() == ImageTypeSelection.START_END && imageFiles != null)
    {
      int startFieldIndex = fields.indexOf(settings.getField1());
      int endFieldIndex = fields.indexOf(settings.getField2());
      if (startFieldIndex == -1 || endFieldIndex == -1) return filesUsed;
      boolean start = false;
      // The range follows the directory listing order, which File.listFiles does not guarantee.
      // The file named by the start column is added, then every following file up to and including
      // the one named by the end column. If start and end name the same file, only that file is
      // added. If the end file is never reached, everything after the start file is taken.
      for(File f : imageFiles)
      {
        if(f.getName().equals(fieldData.get(startFieldIndex) + extension) && f.getName().equals(fieldData.get(endFieldIndex) + extension))
        {
          addImageToSubject(data, f);
          return filesUsed;
        }
        else if(f.getName().equals(fieldData.get(startFieldIndex) + extension) && ! start)
        {
          addImageToSubject(data, f);
          start = true;
          continue;
        }
        else if(start && ! f.getName().equals(fieldData.get(endFieldIndex) + extension))
        {
          addImageToSubject(data, f);
          continue;
        }
        else if(start && f.getName().equals(fieldData.get(endFieldIndex) + extension))
        {
          addImageToSubject(data, f);
          start = false;
          return filesUsed;
        }
      }
      
    }
    else if(settings.getImageTypeSelection() == ImageTypeSelection.NUM_IMAGES && imageFiles != null)
    {
      int fieldIndex = fields.indexOf(settings.getField1());
      if (fieldIndex == -1) return filesUsed;
      Integer noImages;
      try
      {
        // The column holds a count of files taken from the shared listing starting at filesUsed.
        // For example, with filesUsed 3 and a count of 2, files[3] and files[4] are added and 5 is
        // returned. The counter advances by the full count even when the listing runs out. A
        // non-numeric count adds nothing and leaves filesUsed unchanged.
        noImages = Integer.valueOf(fieldData.get(fieldIndex));
        //get next filesToBeUsed images
        File[] files = imageFiles.toArray(new File[imageFiles.size()]);
        for(int i = filesUsed; i < filesUsed + noImages.intValue() && i < imageFiles.size(); i++)
        {
          addImageToSubject(data, files[i]);
        }
        filesUsed += noImages.intValue();
      } catch(NumberFormatException e)
      {
        e.printStackTrace();
      }
    }
    return filesUsed;
  }
  
  public ISubjectDataImporter.ImporterResponse getImporterResponse(CSVSubjectImporterSettings settings, 
          Map<Property, List<String>> fieldMapping, List<Subject> clonedSubjects,
          String uniqueField, List<GalleryGroup> clonedGroups, 
          String primaryGroup, String secondaryGroup,
          NameSplitType nameSplitType, String nameField, boolean cleanData)
  {
    // The column list comes from a separate read of the file's first line with the same qualifier
    // and delimiter. It is used for the unique column index and for the name-based lookups in
    // processLine.
    List<String> allFields = getAvailableFields(settings.getQualifer(), settings.getDelimiter());
    List<Subject> subjects = new ArrayList<Subject>();
    Map<String, Subject> unqiueSubjects = new  HashMap<String, Subject>();
    
    if(importFile != null)
    {
      if(isMerge && clonedSubjects != null)
      {
        // Existing subjects are indexed by the value of the first mapped property whose columns
        // include the unique field. Subjects with a null or empty value are not indexed, so they
        // can never be matched by a row.
        subjects.addAll(clonedSubjects);
        String fieldname = uniqueField;
        Property property = null;
        for(Property prop : fieldMapping.keySet())
        {
          List<String> fields = fieldMapping.get(prop);
          if(fields.contains(fieldname))
          {
            property = prop;
            break;
          }
        }
        if(property != null)
        {
          for(Subject data : clonedSubjects)
          {
            String propertyValue = data.getData(property);
            if(propertyValue != null && ! propertyValue.equals(""))
            {
              unqiueSubjects.put(propertyValue, data);
            }
          }
        }
      }
      // Each line returned by readLine is parsed on its own, so a qualified value containing a
      // line break is split across two rows.
      List<String> lines = readLines(importFile);
      Iterator<String> lineIterator = lines.iterator();
      List<String> headerBreakDown = null;
      Pattern pattern = getPattern(settings.getDelimiter(), settings.getQualifer());
      
      if(lineIterator.hasNext())
      {
        String line = lineIterator.next();
        headerBreakDown = getLineBreakdown(pattern, line, settings.getQualifer(), settings.getDelimiter());
        int uniqueFieldIndex = allFields.indexOf(uniqueField);
        //Image vars
        List<File> files = null;
        String imageDirectory = null;
        int filesUsed = 0;
        if(settings.isHasImages() && settings.isIncludeImgLocation())
        {
          imageDirectory = settings.getImgLocation();
          // A directory listing is needed only for START_END and NUM_IMAGES. listFiles returns
          // null when the path is not a readable directory, and those two modes then attach
          // nothing.
          if(settings.getImageTypeSelection() != ImageTypeSelection.SINGLE)
          {
            File directory = new File(imageDirectory);
            File[] listed = directory.listFiles();
            files = listed != null ? Arrays.asList(listed) : null;
          }
        }
        // Column indices for properties, groups and names are taken from this first line. They
        // apply unchanged to every data row, with or without a header.
        Map<Property, List<Integer>> indexMapping = SubjectUtils.convertStringMappingToIndexMapping(headerBreakDown, fieldMapping);
        
        
        //group indices
        int primaryGroupIndex = -1;
        int secondaryGroupIndex = -1;
        if(primaryGroup != null && !"".equals(primaryGroup))
        {
          primaryGroupIndex = headerBreakDown.indexOf(primaryGroup);
        }
        if(secondaryGroup != null && !"".equals(secondaryGroup))
        {
          secondaryGroupIndex = headerBreakDown.indexOf(secondaryGroup);
        }
        
        //nameIndex
        int nameFieldIndex = -1;
        if(nameField != null && !"".equals(nameField))
        {
          nameFieldIndex = headerBreakDown.indexOf(nameField);
        }
        
        // When the file has no header, the first line is also imported as a data row after
        // supplying the column positions.
        if(! settings.isContainsFieldHeader())
        {
          //No header, use the first line!
          if(line != null && ! line.equals(""))
          {
            List<String> fieldData = getLineBreakdown(pattern, line, settings.getQualifer(), settings.getDelimiter());
            filesUsed = processLine(settings, allFields, subjects, unqiueSubjects, fieldData, uniqueFieldIndex, indexMapping, imageDirectory, files, filesUsed, clonedGroups, primaryGroupIndex, secondaryGroupIndex, nameSplitType, nameFieldIndex, cleanData);
          }
        }
        
        // Blank lines are skipped, and each processed line can both add to subjects and change
        // subjects already in it.
        while(lineIterator.hasNext())
        {
          line = lineIterator.next();
          if(line != null && ! line.equals(""))
          {
            List<String> fieldData = getLineBreakdown(pattern, line, settings.getQualifer(), settings.getDelimiter());
            filesUsed = processLine(settings, allFields, subjects, unqiueSubjects, fieldData, uniqueFieldIndex, indexMapping, imageDirectory, files, filesUsed, clonedGroups, primaryGroupIndex, secondaryGroupIndex, nameSplitType, nameFieldIndex, cleanData);
          }
        }
      }
    }
    return new ISubjectDataImporter.ImporterResponse(subjects, clonedGroups);
  }
  
  /**
   * Returns null when there is no file, the file is empty or it cannot be opened.
   */
  public List<String> getAvailableFields(String qualifier, String delimiter)
  {
    if(importFile != null)
    {
      Pattern pattern = getPattern(delimiter, qualifier);
      
      try
      {
        Scanner sc = new Scanner(importFile);
        if(! sc.hasNextLine())
        {
          return null;
        }
        String line = sc.nextLine();
        List<String> breakdown = getLineBreakdown(pattern, line, qualifier, delimiter);
        return breakdown;
      } catch(FileNotFoundException e)
      {
        e.printStackTrace();
      }
    }
    return null;
  }
  
  /**
   * A property mapped to one column takes that value, or null when the row is too short. A
   * property mapped to several columns joins their values with the property's separator: columns 0
   * and 1 of ["Ann", "Lee"] give "Ann", the separator, then "Lee". Columns beyond the row are
   * skipped, and a property with no columns gets null.
   */
  private Subject createSubjectData(List<String> fieldData, Map<Property, List<Integer>> indexMapping) {
	  Map<Property, String> data = new HashMap<Property, String>();
	  
	  for (Property property : indexMapping.keySet()) {
		  List<Integer> fields = indexMapping.get(property);
		  
		  String fieldValue = null;
		  if (fields.size() == 1) {
			  if (fields.get(0) < fieldData.size()) {
				  fieldValue = fieldData.get(fields.get(0));
			  }
		  } else if (fields.size() > 1) {
			  fieldValue = "";
			  
			  Iterator<Integer> i = fields.iterator();
			  while (i.hasNext()) {
				  Integer field = i.next();
				  if (field < fieldData.size()) {
					  fieldValue += fieldData.get(field);
					  if (i.hasNext()) {
						  fieldValue += property.seperator();
					  }
				  }
			  }
		  } 
		  
		  data.put(property, fieldValue);
	  }
	  
	  return Subject.newSubject(data);
  }
  
  /**
   * Uses the same derivation as createSubjectData but overwrites the properties on an existing
   * subject. A mapped column missing from this row therefore sets that property to null.
   */
  private void updateSubjectData(CSVSubjectImporterSettings settings, Subject subjectData, List<String> fieldData, Map<Property, List<Integer>> indexMapping) {
	  for (Property property : indexMapping.keySet()) {
		  List<Integer> fields = indexMapping.get(property);
		  
		  String fieldValue = null;
		  if (fields.size() == 1) {
			  if (fields.get(0) < fieldData.size()) {
				  fieldValue = fieldData.get(fields.get(0));
			  }
		  } else if (fields.size() > 1) {
			  fieldValue = "";
			  
			  Iterator<Integer> i = fields.iterator();
			  while (i.hasNext()) {
				  Integer field = i.next();
				  if (field < fieldData.size()) {
					  fieldValue += fieldData.get(field);
					  if (i.hasNext()) {
						  fieldValue += property.seperator();
					  }
				  }
			  }
		  } 
		  
		  subjectData.setData(property, fieldValue);
	  }
  }
  
  protected void addImageToSubject(Subject data, File image)
  {
    // The image is added as an absolute path only when it is an existing regular file and no
    // stored entry has the same file name. A same-named file from a different folder is therefore
    // skipped.
    if(data != null && ! data.getImages().contains(image.getAbsoluteFile()) && ! data.getImages().contains(image.getName()) && ! containsFile(data.getImages(), image.getName()) && image.isFile())
    {
      data.getImages().add(image.getAbsolutePath());
    }
  }

  protected void addImageToGalleryGroup(GalleryGroup group, File image)
  {
    if(group != null && ! group.getImages().contains(image.getAbsoluteFile()) &&
      ! group.getImages().contains(image.getName()) && ! containsFile(group.getImages(), image.getName()) && image.isFile())
    {
      group.getImages().add(image.getAbsolutePath());
    }
  }

  /**
   * Compares the bare file name with IQUtils.getFileName of each stored entry.
   */
  private boolean containsFile(List<String> images, String fileName)
  {
    for(String image : images)
    {
      if(fileName.equals(IQUtils.getFileName(image)))
      {
        return true;
      }
    }
    
    return false;
  }
  
  private Pattern getPattern(String delimiter, String qualifier)
  {
    // A null or empty qualifier or delimiter gives no pattern, and getLineBreakdown then falls
    // back to a plain split.
    if(qualifier != null && delimiter != null && !(qualifier.equals("")) && !(delimiter.equals("")))
    {
      return Pattern.compile(MessageFormat.format(CSV_QUOTED_PATTERN_STRING, delimiter, qualifier));
    }
    else
    {
      return null;
    }
  }
    
  private static List<String> readLines(File file)
  {
    List<String> result = new ArrayList<String>();
    BufferedReader br = null;
    
    try
    {
      // ISO-8859-1 maps every byte to one character, so reading never fails on byte content. When
      // an error occurs, it is printed and the lines read so far are returned, so an unreadable
      // file gives an empty list.
      br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
      String availalbe;
      while ((availalbe = br.readLine()) != null)
      {
        result.add(availalbe);
      }
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (br != null)
      {
        try
        {
          br.close();
        } catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    
    return result;
  }
  
}
