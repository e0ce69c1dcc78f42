/*
 * Supplies the text and row colours for an SWT table of gallery references, and builds that
 * table's eighteen sortable columns. createColumns must run before any row is shown, because every
 * cell is looked up through the column's stored index. getColumnText turns the value from
 * getColumnData into a string. GalleryTableSorter calls getColumnData directly, so it compares raw
 * dates and numbers rather than formatted text. Price sheet, config and campaign columns are
 * resolved through their singleton managers on each call. Draft galleries that are in the offline
 * list get a gray background.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.client.publisher.utils.server.GalleryConfigManager;
import com.ixdedor.client.publisher.utils.server.GalleryManager;
import com.ixdedor.client.publisher.utils.server.MarketingCampaignManager;
import com.ixdedor.client.publisher.utils.server.PriceSheetManager;
import com.ixdedor.common.core.CommonFormats;
import com.ixdedor.common.core.data.gallery.GalleryConfig;
import com.ixdedor.common.core.data.gallery.support.GalleryStatus;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.publisher.common.core.IGalleryReference;
import com.ixdedor.publisher.common.core.data.marketing.MarketingCampaign;
import com.ixdedor.publisher.common.core.data.pricesheet.support.PriceSheetReference;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class GalleryTableLabelProvider extends LabelProvider implements
    ITableLabelProvider, IColorProvider
{
  
  /**
   * MessageFormat pattern for linked objects: a name of "Spring" with ID 12345 renders as "Spring
   * (12345)". The "#" number pattern leaves out grouping separators, so the ID is not shown as
   * "12,345".
   */
  private static String REF_FORMAT = "{0} ({1,number,#})";
  /**
   * The same table is used to create the columns and, in getColumnText, to turn a column index
   * back into its TableColumn.
   */
  private Table table = null;
  private Color draftBackground = null;
  private Color draftActiveBackground = null;

  public GalleryTableLabelProvider(Table table)
  {
    super();
    this.table = table;
    // Display.getCurrent() is only non-null on the SWT UI thread, so this provider must be
    // constructed there. The two shades are returned by getBackground.
    draftBackground = new Color(Display.getCurrent(), new RGB(229, 229, 229)); // Gray
    draftActiveBackground = new Color(Display.getCurrent(), new RGB(199, 199, 199)); // Darker Gray
  }

  /**
   * Builds the columns in a fixed order. Each column stores its position (0 to 17) as data, and
   * getColumnData switches on that value. GalleryTableSorter also selects column 15 ("Creation
   * Date") by position, so reordering columns here changes what those cases and that default mean.
   */
  public void createColumns(Listener eventSortListener)
  {
    int columnIndex = 0;

    TableColumn column = new TableColumn(table, SWT.NONE);
    column.setText("ID");
    column.setWidth(95);
    column.setResizable(true);
    // The post-increment stores the current index and then advances it; the first column gets 0.
    column.setData(columnIndex++);
    column.addListener(SWT.Selection, eventSortListener);

    column = new TableColumn(table, SWT.NONE);
    column.setText("Title");
    column.setWidth(220);
    column.setResizable(true);
    column.setData(columnIndex++);
    column.addListener(SWT.Selection, eventSortListener);

    column = new TableColumn(table, SWT.NONE);
    column.setText("Status");
    column.setWidth(110);
    column.setResizable(true);
    column.setData(columnIndex++);
    column.addListener(SWT.Selection, eventSortListener);

    column = new TableColumn(table, SWT.NONE);
    column.setText("Type");
    column.setWidth(90);
    column.setResizable(true);
    column.setData(columnIndex++);
    column.addListener(SWT.Selection, eventSortListener);

    column = new TableColumn(table, SWT.NONE);
    column.setText("Views");
    column.setWidth(70);
    column.setResizable(true);
    column.setData(columnIndex++);
    column.addListener(SWT.Selection, eventSortListener);

    column = new TableColumn(table, SWT.NONE);
    column.setText("Price Sheet");
    column.setWidth(220);
    column.setResizable(true);
    column.setData(columnIndex++);
    column.addListener(SWT.Selection, eventSortListener);
    
    column = new TableColumn(table, SWT.NONE);
    column.setText("Vando Setting");
    column.setWidth(220);
    column.setResizable(true);
    column.setData(columnIndex++);
    column.addListener(SWT.Selection, eventSortListener);

    column = new TableColumn(table, SWT.NONE);
    column.setText("Marketing Campaign");
    column.setWidth(220);
    column.setResizable(true);
    column.setData(columnIndex++);
    column.addListener(SWT.Selection, eventSortListener);

    column = new TableColumn(table, SWT.NONE);
    column.setText("Images");
    column.setWidth(90);
    column.setResizable(true);
    column.setData(columnIndex++);
    column.addListener(SWT.Selection, eventSortListener);

    column = new TableColumn(table, SWT.NONE);
    column.setText("Properties");
    column.setWidth(90);
    column.setResizable(true);
    column.setData(columnIndex++);
    column.addListener(SWT.Selection, eventSortListener);

    column = new TableColumn(table, SWT.NONE);
    column.setText("Keyword");
    column.setWidth(100);
    column.setResizable(true);
    column.setData(columnIndex++);
    column.addListener(SWT.Selection, eventSortListener);

    column = new TableColumn(table, SWT.NONE);
    column.setText("Reference");
    column.setWidth(100);
    column.setResizable(true);
    column.setData(columnIndex++);
    column.addListener(SWT.Selection, eventSortListener);
    
    column = new TableColumn(table, SWT.NONE);
    column.setText("Password");
    column.setWidth(100);
    column.setResizable(true);
    column.setData(columnIndex++);
    column.addListener(SWT.Selection, eventSortListener);

    column = new TableColumn(table, SWT.NONE);
    column.setText("Event Date");
    column.setWidth(100);
    column.setResizable(true);
    column.setData(columnIndex++);
    column.addListener(SWT.Selection, eventSortListener);

    column = new TableColumn(table, SWT.NONE);
    column.setText("Expiration Date");
    column.setWidth(100);
    column.setResizable(true);
    column.setData(columnIndex++);
    column.addListener(SWT.Selection, eventSortListener);

    column = new TableColumn(table, SWT.NONE);
    column.setText("Creation Date");
    column.setWidth(100);
    column.setResizable(true);
    column.setData(columnIndex++);
    column.addListener(SWT.Selection, eventSortListener);

    column = new TableColumn(table, SWT.NONE);
    column.setText("Modified Date");
    column.setWidth(100);
    column.setResizable(true);
    column.setData(columnIndex++);
    column.addListener(SWT.Selection, eventSortListener);
    
    column = new TableColumn(table, SWT.NONE);
    column.setText("Last Viewed Date");
    column.setWidth(100);
    column.setResizable(true);
    column.setData(columnIndex++);
    column.addListener(SWT.Selection, eventSortListener);

    table.setHeaderVisible(true);
    table.setLinesVisible(true);
  }

  @Override
  public Image getColumnImage(Object element, int columnIndex)
  {
    // Cells have no icons.
    return null;
  }

  @Override
  public String getColumnText(Object element, int columnIndex)
  {
    try
    {
      IGalleryReference gallery = (IGalleryReference) element;
      // The column's stored data index, not the viewer's column position, chooses the value. The
      // Date, Integer and String results are then formatted below, and any other type or null
      // becomes an empty cell.
      Object evData = getColumnData(gallery, table.getColumn(columnIndex));

      if (evData instanceof String)
        return (String) evData;
      else if (evData instanceof Date)
        return CommonFormats.US_DATE_FORMAT.format((Date) evData);
      else if (evData instanceof Integer)
        return ((Integer) evData).toString();
      else
        return "";
    }
    catch (Exception e)
    {
      // Any failure, including an element that is not an IGalleryReference, is printed and leaves
      // the cell blank instead of breaking the table's paint.
      e.printStackTrace();
      return "";
    }
  }

  /**
   * Returns a typed value for one gallery and column, so that GalleryTableSorter can compare dates
   * and numbers by value. Unknown indices return null, which shows as an empty cell and sorts as a
   * null.
   */
  public Object getColumnData(IGalleryReference gallery, TableColumn col)
  {
    switch ((Integer) col.getData())
    {
      case 0 :
        return gallery.getID();
      case 1 :
        return gallery.getTitle();
      case 2 :
        // Expired galleries get ", Expired" added to the status description, for example
        // "<description>, Expired".
        String status = gallery.getGalleryStatus().getDescription();
        if (gallery.isExpired())
        {
          status += ", Expired";
        }
        return status;
      case 3 :
        return gallery.getGalleryType() != null ? gallery.getGalleryType()
            .getDescription() : "";
      case 4 :
        return gallery.getTotalViews();
      case 5 :
        // An ID of zero or less means no price sheet is assigned. An ID that the manager cannot
        // resolve also falls through to "None".
        if (gallery.getPriceSheetID() > 0)
        {
          PriceSheetReference priceSheet = PriceSheetManager.getInstance()
              .getPriceSheetReference(gallery.getPriceSheetID());
          if (priceSheet != null)
          {
            return MessageFormat.format(REF_FORMAT,priceSheet.getName(),priceSheet.getID());
          }
        }
        return "None";
      case 6 :
        if (gallery.getGalleryConfigID() != null && gallery.getGalleryConfigID() > 0)
        {
          GalleryConfig galleryConfig = GalleryConfigManager.getInstance().getGalleryConfig(gallery.getGalleryConfigID());
          if (galleryConfig != null)
          {
            return MessageFormat.format(REF_FORMAT,galleryConfig.getName(),galleryConfig.getID());
          }
        }
        // When no valid config is set or found, the default config's name is shown without an ID
        // suffix.
        return GalleryConfigManager.getInstance().getDefaultGalleryConfig().getName();
      case 7 :
        if (gallery.getMarketingCampaignID() != null && gallery.getMarketingCampaignID() > 0)
        {
          MarketingCampaign campaign = MarketingCampaignManager.getInstance().getCampaign(gallery.getMarketingCampaignID());
          if (campaign != null)
          {
            return MessageFormat.format(REF_FORMAT,campaign.getName(),campaign.getID());
          }
        }
        // A missing or unresolved campaign leaves the cell empty, unlike the price sheet column,
        // which shows "None".
        return "";
      case 8 :
        return gallery.getNumImages();
      case 9 :
        ArrayList<String> properties = new ArrayList<String>();
      
        if (gallery.isPreOrder())
          properties.add("Pre-Order");
    
        if (gallery.isGreenscreen())
          properties.add("Green Screen");

        if (gallery.isHidden())
          properties.add("Hidden");
        
        // Joins the flags that are set, in the order Pre-Order, Green Screen, Hidden. A null
        // result becomes an empty string.
        String list = IQUtils.getCsvStringFromList(properties);
        if (list == null)
          list = "";
          
        return list;
      case 10 :
        return gallery.getKeyword();
      case 11 :
        return gallery.getReference();
      case 12 :
        return gallery.getPassword();
      case 13 :
        return gallery.getEventDate();
      case 14 :
        return gallery.getExpirationDate();
      case 15 :
        return gallery.getCreationDate();
      case 16 :
        return gallery.getLastModifiedDate();
      case 17 :
        return gallery.getLastViewedDate();
      default :
        // Reached only for a column whose data is outside 0 to 17.
        return null;  
    }
  }

  @Override
  public Color getBackground(Object element)
  {
    // Only galleries in the offline collection are tinted: drafts get the light gray and active
    // drafts the darker gray. Every other row returns null and keeps the table's default
    // background.
    if (GalleryManager.getInstance().getOfflineGalleries().contains(element))
    {
      IGalleryReference event = (IGalleryReference) element;
      if (event.getGalleryStatus() == GalleryStatus.DRAFT)
      {
        return draftBackground;
      }
      if (event.getGalleryStatus() == GalleryStatus.DRAFT_ACTIVE)
      {
        return draftActiveBackground;
      }
    }

    return null;
  }

  @Override
  public Color getForeground(Object element)
  {
    // The default foreground is used for all rows.
    return null;
  }
}
