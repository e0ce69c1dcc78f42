/*
 * A wizard page that maps the source fields offered by a pluggable importer onto the
 * Property-annotated fields of Subject, and also picks the group and name-split fields. On leaving
 * the page it passes the choices, together with cloned subjects and groups, to the importer, and
 * hands the results to the preview pages. createControl builds only a placeholder. setImporter
 * must follow, because it disposes that placeholder and rebuilds the page inside a scrolled
 * composite. Each mapping combo carries its Property and slot order as widget data, and validate,
 * getFieldSelections, populateAutoSelections and saveSettings all walk allFields and read that
 * data. Saved choices live in the SubjectImporterSettings singleton and are restored whenever
 * refresh runs.
 */
package com.ixdedor.client.publisher.ui.wizards.subjects;

import com.ixdedor.client.common.core.ui.IQEnumComboViewer;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.subject.ISubjectContainer;
import com.ixdedor.client.publisher.subject.ISubjectDataImporter;
import com.ixdedor.client.publisher.utils.GalleryGroupUtils;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.client.publisher.utils.SubjectUtils;
import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.common.core.data.gallery.Subject.Property;
import com.ixdedor.publisher.common.core.GalleryGroup;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class SubjectImportWizardPage extends WizardPage implements ISubjectContainer
{
  public static String                      NAME            = "subjectDataImportWizardPage";
  /**
   * Keys for Control.setData. PROPERTY holds the Subject.Property, ORDER holds slot 1 or 2, and
   * FIRST_VIEWER holds the first Combo of a pair.
   */
  private static String                     PROPERTY        = "PROPERTY";
  private static String                     ORDER           = "ORDER";
  private static String                     FIRST_VIEWER    = "FIRST_VIEWER";

  private ISubjectDataImporter              importer;
  private FormToolkit                       toolkit;

  private List<Subject>                     subjects;
  private List<GalleryGroup>                groups;

  /**
   * One viewer per mapping combo, in creation order, so slot 1 of a property always comes before
   * its slot 2. init replaces the list whenever the UI is rebuilt.
   */
  List<ComboViewer> allFields      = new ArrayList<ComboViewer>();

  ComboViewer                               primaryGroup, secondaryGroup;
  IQEnumComboViewer<NameSplitType>         nameSplitType;
  ComboViewer                               nameField;

  LabelProvider                             fieldLabelProvider = new LabelProvider()
                                               {
                                                 public String getText(Object element)
                                                 {
                                                   return element.toString();
                                                 }
                                               };

  /**
   * Shared by every mapping combo, so each user pick re-runs validate and updates the page's
   * completion state.
   */
  SelectionAdapter comboSelectionAdapter = new SelectionAdapter()
                                               {
                                                 @Override
                                                 public void widgetSelected(SelectionEvent e)
                                                 {
                                                   validate();
                                                 }
                                               };

  /**
   * The lists are kept as given. getNextPage passes the results of the clone utilities to the
   * importer, not these lists.
   */
  public SubjectImportWizardPage(List<Subject> subjects, List<GalleryGroup> groups)
  {
    super(NAME);
    this.subjects = subjects;
    this.groups = groups;
  }

  @Override
  public void createControl(Composite parent)
  {
    // All UI in init()
    setTitle("Subject Data Mapping");
    setDescription("Select the field mapping below to import the subject data");
    setImageDescriptor(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/Dialog-icons-folder-import.png"));

    // The toolkit created here is reused by init. Because of that, createControl must run before
    // setImporter.
    toolkit = new FormToolkit(parent.getDisplay());
    toolkit.adapt(parent);
    Composite main = toolkit.createComposite(parent);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
    GridLayoutFactory.fillDefaults().applyTo(main);

    setControl(main);
  }

  @Override
  public IWizardPage getNextPage()
  {
    // The import runs only when the user leaves this page. Queries for the next page made while
    // another page is current just return the following page.
    if (getContainer().getCurrentPage() == this)
    {
      Map<Property, List<String>> fieldSelections = getFieldSelections();

      // An empty selection gives null. Picking the blank entry gives "", because "" is a real
      // element of the combo input.
      String primaryGroupField = primaryGroup.getSelection().isEmpty() ? null
            : ((IStructuredSelection) primaryGroup.getSelection()).getFirstElement().toString();
      String secondaryGroupField = secondaryGroup.getSelection().isEmpty() ? null
            : ((IStructuredSelection) secondaryGroup.getSelection()).getFirstElement().toString();
      NameSplitType splitType = nameSplitType.getEnumSelection();
      String nameFieldString = nameField.getSelection().isEmpty() ? null
            : ((IStructuredSelection) nameField.getSelection()).getFirstElement().toString();

      // Clone subjects and groups before handing them to the importer
      List<Subject> clonedSubjects = SubjectUtils.clone(subjects);
      List<GalleryGroup> clonedGroups = GalleryGroupUtils.cloneGalleryGroups(groups);

      // The importer gets the mapping, which is keyed by Property with slot-ordered field names,
      // plus the group and name choices. The last argument is a fixed false.
      ISubjectDataImporter.ImporterResponse response = importer.getImporterResponse(fieldSelections, clonedSubjects, clonedGroups,
            primaryGroupField, secondaryGroupField, splitType, nameFieldString, false);

      // A null list from the importer leaves the matching preview page as it was.
      if (response.getSubjects() != null)
      {
        // Set subjects
        PreviewSubjectWizardPage page = (PreviewSubjectWizardPage) getWizard().getPage(
              "PreviewSubjectData");
        page.setSubjects(response.getSubjects());
      }

      if (response.getGroups() != null)
      {
        // Set groups
        PreviewGroupWizardPage page = (PreviewGroupWizardPage) getWizard().getPage(
              "previewGroupWozardPage");
        page.setGalleryGroups(response.getGroups());
      }
    }

    return super.getNextPage();
  }

  /**
   * The container is registered before init so the importer can call back into this page while its
   * UI is built. loadSettings runs last, after all widgets, including the importer's own, already
   * exist.
   */
  public void setImporter(ISubjectDataImporter importer)
  {
    this.importer = importer;
    importer.setSubjectContainer(this);

    // Initialize UI
    init();
    importer.loadSettings();

  }

  public ISubjectDataImporter getImporter()
  {
    return importer;
  }

  /**
   * Rebuilds the whole page for the current importer. Field settings must be created before
   * fields, because createFieldsSection calls refresh, which only restores the group and name
   * combos if they already exist and are not disposed.
   */
  private void init()
  {
    // Drops viewers that belong to widgets from an earlier build, so a second setImporter call
    // does not leave disposed combos in allFields.
    allFields = new ArrayList<ComboViewer>();
    setTitle(MessageFormat.format("Subject Data Mapping using {0}", importer.getImporterName()));

    // The parent is taken before the old control is disposed, since it cannot be reached from a
    // disposed control.
    Composite parent = getControl().getParent();

    // Re-init
    getControl().dispose();
    setControl(null);
    // The page stays incomplete until the validate call at the end of this method decides
    // otherwise.
    setPageComplete(false);

    ScrolledComposite scrolledComposite = new ScrolledComposite (parent, SWT.V_SCROLL | SWT.H_SCROLL);
    toolkit.adapt(scrolledComposite);
    GridLayoutFactory.swtDefaults().margins(0,  0).applyTo(scrolledComposite);
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(scrolledComposite);
    Composite main = toolkit.createComposite(scrolledComposite);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
    GridLayoutFactory.fillDefaults().applyTo(main);

    // Configuration section
    if (importer.hasConfigurationUI())
    {
      Section importerProperties = toolkit.createSection(main, Section.TITLE_BAR);
      importerProperties.setText("Configuration");
      GridDataFactory.fillDefaults().grab(true, false).applyTo(importerProperties);
      Composite comp = toolkit.createComposite(importerProperties);
      GridDataFactory.fillDefaults().grab(true, false).applyTo(comp);
      GridLayoutFactory.fillDefaults().applyTo(comp);
      importer.createImporterConfigurationUI(toolkit, comp);
      // Adds an empty label below the importer's configuration controls.
      toolkit.createLabel(comp, "");
      importerProperties.setClient(comp);
    }

    // Field settings
    createFieldSettingSection(main);

    // Fields - groups, splitters, etc.
    createFieldsSection(main);

    // Specific UI
    if (importer.hasFieldMappingUI())
      importer.createImporterFieldMappingUI(toolkit, main);

    setControl(scrolledComposite);
    scrolledComposite.setContent(main);
    // Setting the minimum size to the content's preferred size makes scroll bars appear when the
    // page is smaller than that. The expand flags stretch the content when the page is larger.
    scrolledComposite.setMinSize(main.computeSize(-1, -1));
    scrolledComposite.setExpandHorizontal(true);
    scrolledComposite.setExpandVertical(true);
    // Lays out the parent again so the new scrolled composite takes the place of the disposed
    // control.
    scrolledComposite.getParent().layout(true);

    validate();
  }

  /**
   * The grid has four columns, so the label and combo pairs form two rows: primary and secondary
   * group, then split type and name field.
   */
  private void createFieldSettingSection(Composite parent)
  {
    Section section = toolkit.createSection(parent, Section.TITLE_BAR);
    section.setText("Field Settings");
    GridDataFactory.fillDefaults().grab(true, false).applyTo(section);

    Composite comp = toolkit.createComposite(section);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(comp);
    GridLayoutFactory.fillDefaults().numColumns(4).applyTo(comp);

    // Primary Group
    PublisherUIUtils.createLabel(comp, "Group Field - Primary", false);
    primaryGroup = new ComboViewer(comp, SWT.DROP_DOWN | SWT.READ_ONLY);
    primaryGroup.setContentProvider(ArrayContentProvider.getInstance());
    primaryGroup.setLabelProvider(fieldLabelProvider);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(primaryGroup.getControl());
    
    // Secondary
    PublisherUIUtils.createLabel(comp, "Secondary", false);
    secondaryGroup = new ComboViewer(comp, SWT.DROP_DOWN | SWT.READ_ONLY);
    secondaryGroup.setContentProvider(ArrayContentProvider.getInstance());
    secondaryGroup.setLabelProvider(fieldLabelProvider);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(secondaryGroup.getControl());

    // Name Splitter
    PublisherUIUtils.createLabel(comp, "Name Split - Type", false);
    nameSplitType = new IQEnumComboViewer<NameSplitType>(comp, SWT.DROP_DOWN | SWT.READ_ONLY, NameSplitType.class);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(nameSplitType.getControl());
    
    // Single name field
    PublisherUIUtils.createLabel(comp, "Field", true);
    nameField = new ComboViewer(comp, SWT.DROP_DOWN | SWT.READ_ONLY);
    nameField.setContentProvider(ArrayContentProvider.getInstance());
    nameField.setLabelProvider(fieldLabelProvider);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(nameField.getControl());
    
    // Add selection listener to enable disable secondary group
    primaryGroup.addSelectionChangedListener(new ISelectionChangedListener()
    {
      @Override
      public void selectionChanged(SelectionChangedEvent event)
      {
        // A missing selection or the blank "" entry disables the secondary group combo, so a
        // secondary choice is only possible once a primary one is made.
        Object o = ((IStructuredSelection) event.getSelection()).getFirstElement();
        if (o == null || o.equals(""))
        {
          secondaryGroup.getControl().setEnabled(false);
        }
        else
          secondaryGroup.getControl().setEnabled(true);
      }
    });

    // Selection listener to enable disable the name field and the first/last name fields
    nameSplitType.addSelectionChangedListener(new ISelectionChangedListener()
    {
      @Override
      public void selectionChanged(SelectionChangedEvent event)
      {
        NameSplitType s = nameSplitType.getEnumSelection();
        // FIRSTLAST and LASTFIRST take the whole name from the single name field. Any other split
        // type uses the separate firstName and lastName mappings instead.
        if (s == NameSplitType.FIRSTLAST || s == NameSplitType.LASTFIRST)
        {
          // Single field
          nameField.getControl().setEnabled(true);
          // allFields is read when the event fires, so it sees the mapping combos that
          // createFieldsSection adds after this listener is registered.
          for (ComboViewer viewer : allFields)
          {
            Subject.Property property = (Property) viewer.getControl().getData(PROPERTY);
            if (property.columnName().equals("firstName") || property.columnName().equals("lastName"))
            {
              // Set empty selection on viewer
              viewer.setSelection(new StructuredSelection(""));
              viewer.getControl().setEnabled(false);
            }
          }
        }
        else
        {
          nameField.getControl().setEnabled(false);
          for (ComboViewer viewer : allFields)
          {
            Subject.Property property = (Property) viewer.getControl().getData(PROPERTY);
            if (property.columnName().equals("firstName") || property.columnName().equals("lastName"))
            {
              viewer.getControl().setEnabled(true);
            }
          }
        }
      }
    });
    
    section.setClient(comp);
  }

  private void createFieldsSection(Composite parent)
  {
    Section section = toolkit.createSection(parent, Section.TITLE_BAR);
    section.setText("Fields");
    GridDataFactory.fillDefaults().grab(true, false).applyTo(section);

    // Only fields carrying Subject.Property become rows, in the order that reflection returns
    // them.
    Field[] fields = Subject.class.getDeclaredFields();
    Composite comp = toolkit.createComposite(section);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(comp);
    GridLayoutFactory.fillDefaults().numColumns(4).applyTo(comp);

    // If any property, hidden or not, is multiple, every row needs a third cell. For example, with
    // a multiple property each row is label, combo, and a second combo or a filler, which is three
    // cells, so six columns hold two rows side by side. Without one, rows are two cells wide and
    // fit in four columns.
    boolean shouldSpan = false;
    List<Subject.Property> properties = new ArrayList<Subject.Property>();
    for (Field f : fields)
    {
      Subject.Property p = f.getAnnotation(Subject.Property.class);
      if (p != null)
      {
        properties.add(p);
        if (p.multiple())
          shouldSpan = true;
      }
    }
    
    if (shouldSpan)
    {
      // Extra columns for the third cell (second selector or blank filler) of each of the two rows
      ((GridLayout) comp.getLayout()).numColumns += 2;
    }
    
    for (Subject.Property p : properties)
    {
      // Hidden properties get no row, so they never appear in allFields or in the field
      // selections.
      if (!p.hidden())
        createFieldRow(comp, p, shouldSpan);
    }
    
    // Trailing blank label
    toolkit.createLabel(comp, "");

    // Fills every mapping combo and restores saved selections before the section is shown.
    refresh();

    section.setClient(comp);
  }

  /**
   * The required marker appears only when subjects are not being merged and the property is
   * required, which matches the check in validate.
   */
  private void createFieldRow(Composite parent, Subject.Property property, boolean shouldSpan)
  {
    PublisherUIUtils.createLabel(parent, property.displayName(), !importer.isMergeSubjects() && property.required());

    Combo c1 = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
    c1.setData(PROPERTY, property);
    // ORDER together with the property column name forms the settings key, such as "firstName-1".
    c1.setData(ORDER, 1);
    c1.addSelectionListener(comboSelectionAdapter);
    toolkit.adapt(c1);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(c1);
    ComboViewer viewer1 = new ComboViewer(c1);
    allFields.add(viewer1);
    viewer1.setContentProvider(ArrayContentProvider.getInstance());
    viewer1.setLabelProvider(fieldLabelProvider);

    if (property.multiple())
    {
      Combo c2 = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
      c2.setData(PROPERTY, property);
      c2.setData(ORDER, 2);
      c2.addSelectionListener(comboSelectionAdapter);
      toolkit.adapt(c2);
      GridDataFactory.fillDefaults().grab(true, false).applyTo(c2);
      ComboViewer viewer2 = new ComboViewer(c2);
      allFields.add(viewer2);
      viewer2.setContentProvider(ArrayContentProvider.getInstance());
      viewer2.setLabelProvider(fieldLabelProvider);
      
      // Store first viewer in second viewer
      c2.setData(FIRST_VIEWER, c1);
    }
    else if (shouldSpan)
    {
      // A filler label keeps single-combo rows the same width as paired rows when the grid has six
      // columns.
      toolkit.createLabel(parent, null);
    }
  }
  
  /**
   * The importer's own check comes first. After that, each required multiple property must have a
   * real pick in at least one of its two combos unless subjects are being merged. Required single
   * properties are left to the importer's check.
   */
  @Override
  public void validate()
  {
    boolean validate = importer.validate(getFieldSelections());
    if (!validate)
      setPageComplete(false);
    else
    {
      // Check fields. At least 1 field needs to be selected if multiple
      for (ComboViewer viewer : allFields)
      {
        Subject.Property property = (Property) viewer.getControl().getData(PROPERTY);
        if (!importer.isMergeSubjects() && property.required() && property.multiple())
        {
          // Only the second viewer of a pair is checked
          Integer data = (Integer) viewer.getControl().getData(ORDER);
          // Slot-1 viewers are skipped so each pair is checked once, through its slot-2 viewer.
          if (data == null || data != 2) continue;
          
          // Compare index between second viewer and its first viewer
          Combo c1 = (Combo) viewer.getCombo().getData(FIRST_VIEWER);
          // Index 0 is the blank entry that refresh prepends, and -1 means nothing is selected, so
          // below 1 means unset. For example, slot 1 at index 0 and slot 2 at -1 gives the error,
          // while slot 1 at index 3 passes.
          if (viewer.getCombo().getSelectionIndex() < 1 && c1.getSelectionIndex() < 1)
          {
            setErrorMessage("Mapping for " + property.displayName() + " is required.");
            setPageComplete(false);
            return;
          }
        }
      }
      setErrorMessage(null);
      setPageComplete(true);
    }
  }

  /**
   * Every shown property gets an entry, even with an empty list. Both combos of a pair share one
   * Property value and add to the same list, slot 1 first. For example, slot 1 set to a source
   * field and slot 2 left blank gives a one-element list.
   */
  public Map<Subject.Property, List<String>> getFieldSelections()
  {
    Map<Subject.Property, List<String>> selections = new HashMap<Subject.Property, List<String>>();
    
    for (ComboViewer viewer : allFields)
    {
      Property p = (Property) viewer.getControl().getData(PROPERTY);
      List<String> fields = selections.get(p);
      if (fields == null)
      {
        fields = new ArrayList<String>();
        selections.put(p, fields);
      }
      String fieldName = (String) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
      if (fieldName != null && !fieldName.equals(""))
      {
        fields.add(fieldName);
      }
    }
    
    return selections;
  }

  public void refresh()
  {
    // A copy is used so that prepending the blank entry at index 0 does not change the importer's
    // list. Every combo shares this same input list.
    List<String> availableFields = importer.getAvailableFields();
    List<String> fields = new ArrayList<String>(availableFields);
    fields.add(0, "");
    for (ComboViewer viewer : allFields)
    {
      viewer.setInput(fields);
    }

    // refresh can run before the field settings combos exist or after they are disposed, so they
    // get the new input only when all three are live.
    if (primaryGroup != null && secondaryGroup != null && nameField != null && !primaryGroup.getCombo().isDisposed()
          && !secondaryGroup.getCombo().isDisposed() && !nameField.getCombo().isDisposed())
    {
      primaryGroup.setInput(fields);
      secondaryGroup.setInput(fields);
      nameField.setInput(fields);
    }

    // Set autoselection
    populateAutoSelections();

    // The page is left incomplete. Completion is decided again by the next validate call, which
    // comes from init or from a combo pick.
    setPageComplete(false);
  }

  @Override
  public boolean canFlipToNextPage()
  {
    // Depends only on completeness, so Next stays disabled until validate passes.
    return isPageComplete();
  }

  private void populateAutoSelections()
  {
    Settings settings = SubjectImporterSettings.getInstance().getSettings();
    Map<String, String> mappings = settings.getMappings();
    if (!mappings.isEmpty())
    {
      for (ComboViewer viewer : allFields)
      {
        Subject.Property property = (Property) viewer.getControl().getData(PROPERTY);
        Integer order = (Integer) viewer.getControl().getData(ORDER);
        // Uses the same column-order key that saveSettings writes, for example "lastName-2".
        String key = property.columnName() + "-" + order.toString();
        String selection = settings.getMappings().get(key);
        // Set it if not null
        if (selection != null)
        {
          viewer.setSelection(new StructuredSelection(selection));
        }
      }
    }

    // Group and name splitter
    if (primaryGroup != null && secondaryGroup != null && nameField != null)
    {
      if (!primaryGroup.getCombo().isDisposed() && !secondaryGroup.getCombo().isDisposed()
            && !nameField.getCombo().isDisposed() && nameSplitType != null && !nameSplitType.getCombo().isDisposed())
      {
        // Missing saved values become the blank entry or NONE, so a first run starts with nothing
        // picked.
        primaryGroup.setSelection(new StructuredSelection(settings.getPrimaryGroup() != null ? settings.getPrimaryGroup()
              : ""));
        secondaryGroup.setSelection(new StructuredSelection(
              settings.getSecondaryGroup() != null ? settings.getSecondaryGroup() : ""));
        nameSplitType.setEnumSelection(settings.getNameSplitType() != null ? settings.getNameSplitType()
              : NameSplitType.NONE);
        nameField.setSelection(new StructuredSelection(settings.getNameField() != null ? settings.getNameField() : ""));
      }
    }
  }

  /**
   * Reads the widgets, so the page UI must already be built. The mappings are cleared first so
   * keys from earlier choices do not survive. The importer then saves its own settings, and the
   * file is written last.
   */
  public void saveSettings()
  {
    Settings settings = SubjectImporterSettings.getInstance().getSettings();
    settings.getMappings().clear();

    for (ComboViewer viewer : allFields)
    {
      Subject.Property property = (Property) viewer.getControl().getData(PROPERTY);
      Integer order = (Integer) viewer.getControl().getData(ORDER);
      String key = property.columnName() + "-" + order.toString();
      String fieldName = (String) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
      if (fieldName != null && !fieldName.equals(""))
      {
        settings.getMappings().put(key, fieldName);
      }
    }

    // Save primary and secondary groups and name mapping
    settings.setPrimaryGroup(primaryGroup.getSelection().isEmpty() ? "" :
      ((IStructuredSelection) primaryGroup.getSelection()).getFirstElement().toString());
    // Blank or missing group and name choices are stored as "" rather than null.
    settings.setSecondaryGroup(secondaryGroup.getSelection().isEmpty() ? "" :
      ((IStructuredSelection) secondaryGroup.getSelection()).getFirstElement().toString());
    settings.setNameSplitType(nameSplitType.getEnumSelection());
    settings.setNameField(nameField.getSelection().isEmpty() ? "" :
      ((IStructuredSelection) nameField.getSelection()).getFirstElement().toString());
    
    importer.saveSettings();
    SubjectImporterSettings.getInstance().saveSettings();
  }
}
