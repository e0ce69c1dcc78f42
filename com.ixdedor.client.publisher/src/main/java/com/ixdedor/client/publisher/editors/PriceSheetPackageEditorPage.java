/*
 * Builds and drives the editor page for a price sheet package: a package type chooser, image-count
 * options with an optional multi-image surcharge, and build-your-own unit fields that exist only
 * for build-your-own packages. Each widget listener writes its value into the inherited item, then
 * calls setDirty and validate. The inherited loading flag is raised while the page fills widgets
 * from a newly selected item, so listeners skip write-back during that refresh. selectionChanged
 * swaps in the item and calls updateUIForPackageType, which pushes item state into the widgets.
 * The build-your-own composite is created and disposed on demand, so its text fields may be null.
 */
package com.ixdedor.client.publisher.editors;

import com.ixdedor.client.common.core.ui.IQEnumComboViewer;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetPackage;
import com.ixdedor.publisher.common.core.data.pricesheet.support.MultiImageSurchargeType;
import com.ixdedor.publisher.common.core.data.pricesheet.support.PackageType;

import java.util.regex.Pattern;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.Section;

public class PriceSheetPackageEditorPage extends PriceSheetItemEditorPage<PriceSheetPackage, Product>
{
    /**
     * Radio paired with unlimitedNumberOfImages; its selection enables or disables everything in
     * setNumberComp.
     */
    private Button                  setNumberOfImages;
    /**
     * Raw viewer over MultiImageSurchargeType; its combo is enabled only while additional images
     * are allowed.
     */
    private IQEnumComboViewer       surchargeType;
    private Text                    surcharge;
    private Text                    numberofIncludedImages;
    private Button                  allowAdditionalImages;
    private Button                  unlimitedNumberOfImages;
    /**
     * Holds the included-image count, the allow-additional checkbox and the surcharge controls,
     * enabled as a group.
     */
    private Composite               setNumberComp;

    private IQEnumComboViewer<PackageType> packageTypeViewer;
    /**
     * Only non-null while byopComp exists; reset to null when that composite is disposed.
     */
    private Text                    includedUnits;
    private Text                    unitName;
    /**
     * Left indent in pixels for nested option groups and surcharge labels.
     */
    private int                     indentSpacing = 20;
    /**
     * Build-your-own unit fields; null for standard packages.
     */
    private Composite               byopComp;

    public PriceSheetPackageEditorPage()
    {
        super();
        // Packages have no catalog definition, so the base page is told not to show that area.
        showCatalogDefiniation( false );
    }

    @Override
    public void createContents( Composite parent )
    {
        GridLayoutFactory.swtDefaults().applyTo( parent );
        Composite main = toolkit.createComposite( parent );
        GridLayoutFactory.fillDefaults().applyTo( main );
        GridDataFactory.fillDefaults().grab( true, false ).applyTo( main );

        // The base page lays out its own shared fields in main before the package-specific section
        // is added below them.
        super.createContents( main );

        /*****************************/
        // Package Details Section
        /*****************************/

        Section secInfo = toolkit.createSection( main, Section.TITLE_BAR );
        secInfo.setText( "Package Details" );
        GridDataFactory.swtDefaults().align( SWT.FILL, SWT.BEGINNING ).grab( true, false ).applyTo( secInfo );

        Composite compInfo = toolkit.createComposite( secInfo );
        GridLayoutFactory.swtDefaults().spacing( 40, 5 ).applyTo( compInfo );
        GridDataFactory.swtDefaults().align( SWT.FILL, SWT.BEGINNING ).grab( true, false ).applyTo( compInfo );

        Composite compPackageType = toolkit.createComposite( compInfo );
        GridLayoutFactory.fillDefaults().numColumns( 2 ).spacing( 40, 5 ).applyTo( compPackageType );

        toolkit.createLabel( compPackageType, "Package Type" );
        packageTypeViewer = new IQEnumComboViewer<PackageType>( compPackageType, SWT.DROP_DOWN | SWT.READ_ONLY,
                                                                PackageType.class );
        GridDataFactory.swtDefaults().applyTo( packageTypeViewer.getControl() );
        packageTypeViewer.addSelectionChangedListener( new ISelectionChangedListener()
        {
            @Override
            public void selectionChanged( SelectionChangedEvent event )
            {
                if ( !loading )
                {
                    // Skipped while loading, so only a user choice is written back to the item.
                    item.setPackageType( (PackageType) packageTypeViewer.getEnumSelection() );
                }

                // The item's current type decides which case applies, so this branch also builds
                // or tears down the unit fields during a refresh. The create case runs only when
                // none exist yet, which avoids duplicate composites.
                if ( byopComp == null && item.getPackageType() == PackageType.BUILDYOUROWN )
                {
                    createBYOPComp( compPackageType );
                }
                else if ( ( byopComp != null ) && !byopComp.isDisposed() &&
                          ( item.getPackageType() == PackageType.STANDARD ) )
                {
                    byopComp.dispose();
                    byopComp = null;
                    // The text widgets die with their composite; nulling them makes
                    // updateUIForPackageType skip them.
                    includedUnits = null;
                    unitName = null;
                }

                // Walks compPackageType → compInfo → secInfo → main → the page's parent, and
                // relays out that top composite so adding or removing the unit fields resizes the
                // whole page.
                compPackageType.getParent().getParent().getParent().getParent().layout();
                compPackageType.getParent().getParent().getParent().getParent().redraw();

                if ( !loading )
                {
                    setDirty();
                    validate();
                }
            }
        } );

        toolkit.createLabel( compInfo, "Image Configuration" );
        Composite imageComp = toolkit.createComposite( compInfo );
        GridDataFactory.fillDefaults().span( 1, 1 ).indent( indentSpacing, -1 ).applyTo( imageComp );
        GridLayoutFactory.fillDefaults().margins( 10, 10 ).numColumns( 2 ).applyTo( imageComp );

        unlimitedNumberOfImages = toolkit.createButton( imageComp, "Unlimited Number of Images", SWT.RADIO );
        GridDataFactory.fillDefaults().span( 2, 1 ).applyTo( unlimitedNumberOfImages );

        setNumberOfImages = toolkit.createButton( imageComp, "Set Number of Images", SWT.RADIO );
        GridDataFactory.fillDefaults().span( 2, 1 ).applyTo( setNumberOfImages );

        setNumberComp = toolkit.createComposite( imageComp );
        GridDataFactory.fillDefaults().indent( indentSpacing, -1 ).grab( true, false ).applyTo( setNumberComp );
        GridLayoutFactory.fillDefaults().margins( 10, 10 ).numColumns( 2 ).applyTo( setNumberComp );

        toolkit.createLabel( setNumberComp, "Number of Included Images" );
        numberofIncludedImages = toolkit.createText( setNumberComp, null );
        GridDataFactory.swtDefaults().hint( 80, -1 ).applyTo( numberofIncludedImages );
        numberofIncludedImages.addVerifyListener( new VerifyListener()
        {
            @Override
            public void verifyText( VerifyEvent event )
            {
                if ( loading )
                {
                    return;
                }

                // Only the inserted text is checked, so typing or pasting anything but digits is
                // rejected while deletions (empty text) pass.
                if ( !Pattern.matches("^(\\d*)$", event.text) ) 
                {
                    event.doit = false;
                }
            }
        } );
        numberofIncludedImages.addModifyListener( new ModifyListener()
        {
            @Override
            public void modifyText( ModifyEvent e )
            {
                if ( !loading )
                {
                    // An empty box is stored as 0 images rather than left unchanged.
                    String numOfImages = numberofIncludedImages.getText().trim();
                    int num = 0;
                    if (numOfImages != null && !"".equals(numOfImages))
                    {
                        num = Integer.parseInt(numOfImages);
                    }
                    
                    item.setIncludedImages( num );
                    setDirty();
                    validate();
                }
            }
        } );

        allowAdditionalImages = toolkit.createButton( setNumberComp, "Allow Additional Images", SWT.CHECK );
        GridDataFactory.fillDefaults().span( 2, 1 ).applyTo( allowAdditionalImages );
        allowAdditionalImages.addSelectionListener( new SelectionAdapter()
        {
            @Override
            public void widgetSelected( SelectionEvent e )
            {
                if ( loading )
                {
                    return;
                }

                item.setAllowAdditionalImages( allowAdditionalImages.getSelection() );
                // The surcharge-type combo follows the checkbox state.
                surchargeType.getCombo().setEnabled( item.allowAdditionalImages() );

                if ( !item.allowAdditionalImages() )
                {
                    surcharge.setEnabled( false );
                }
                else
                {
                    // Re-applying the current selection fires the surcharge-type listener again,
                    // which re-enables the surcharge field only if the chosen type is not
                    // NO_SURCHARGE.
                    surchargeType.setSelection( surchargeType.getSelection() );
                }

                setDirty();
                validate();
            }
        } );

        GridDataFactory.swtDefaults().indent( indentSpacing, -1 ).applyTo( toolkit.createLabel( setNumberComp,
                                                                                                "Surcharge Type" ) );
        Combo surchargeCombo = new Combo( setNumberComp, SWT.READ_ONLY );
        GridDataFactory.swtDefaults().applyTo( surchargeCombo );
        surchargeType = new IQEnumComboViewer( surchargeCombo, MultiImageSurchargeType.class );
        surchargeType.addSelectionChangedListener( new ISelectionChangedListener()
        {
            @Override
            public void selectionChanged( SelectionChangedEvent event )
            {
                if ( loading )
                {
                    return;
                }

                IStructuredSelection selection = (IStructuredSelection) surchargeType.getSelection();
                // This local shadows the surchargeType field; from here on the name means the
                // chosen enum value.
                MultiImageSurchargeType surchargeType = (MultiImageSurchargeType) selection.getFirstElement();
                // loading is raised around the enable change so other flag-checking listeners
                // ignore anything triggered while the field is toggled.
                loading = true;
                surcharge.setEnabled( surchargeType != MultiImageSurchargeType.NO_SURCHARGE );
                loading = false;

                item.setMultiImageSurchargeType( surchargeType );
                setDirty();
                validate();
            }
        } );
        // Gives the combo a visible first entry before any item has been loaded.
        surchargeCombo.select( 0 );

        GridDataFactory.swtDefaults().indent( indentSpacing, -1 ).applyTo( toolkit.createLabel( setNumberComp,
                                                                                                "Surcharge" ) );
        // Starts at 0.00 until an item's surcharge is loaded.
        surcharge = toolkit.createText( setNumberComp, "0.00", SWT.BORDER );
        GridDataFactory.swtDefaults().hint( 80, -1 ).applyTo( surcharge );
        surcharge.addVerifyListener( new VerifyListener()
        {
            @Override
            public void verifyText( VerifyEvent event )
            {
                if ( loading )
                {
                    return;
                }

                // The pattern admits digits with at most one dot in the inserted text itself.
                if ( !Pattern.matches( "^(\\d*(\\.)?\\d*)$", event.text ) )
                {
                    event.doit = false;
                }
                else if ( event.text.contains( "." ) &&
                     surcharge.getText().contains( "." ) &&
                     !surcharge.getText().substring( event.start, event.end ).contains( "." ) )
                {
                    event.text = event.text.replace( ".", "" );
                }
            }
        } );
        surcharge.addModifyListener( new ModifyListener()
        {
            @Override
            public void modifyText( ModifyEvent e )
            {
                if ( !loading )
                {
                    String priceText = surcharge.getText().trim();
                    // The local shadows the surcharge field and holds the parsed value; blank text
                    // and a lone dot leave it at 0.
                    Float surcharge = 0.0f;
                    // a lone "." while typing counts as zero
                    if ( priceText != null && !"".equals( priceText ) && !".".equals( priceText ) )
                    {
                        surcharge = Float.parseFloat( priceText );
                    }
                    // The item setter, setDirty and validate run only inside this comparison.
                    if ( item.getMultiImageSurcharge() != surcharge )
                    {
                        item.setMultiImageSurcharge( surcharge );
                        setDirty();
                        validate();
                    }
                }
            }
        } );

        // Shared by both radios. Switching radios raises events on both buttons, but each call
        // reads the unlimited button's state rather than the event source, so both events apply
        // the same change.
        SelectionAdapter radioAdapter = new SelectionAdapter()
        {
            @Override
            public void widgetSelected( SelectionEvent e )
            {
                if ( !loading )
                {
                    boolean selection = unlimitedNumberOfImages.getSelection();
                    if (selection)
                    {
                        // Unlimited mode goes through the item's own setter; choosing a set number
                        // only switches additional images off.
                        item.setUnlimitedImages();
                    }
                    else
                    {
                        item.setAllowAdditionalImages(false);
                    }

                    // The refresh re-enables or disables setNumberComp and refills its fields to
                    // match the new mode.
                    updateUIForPackageType();
                    validate();
                    setDirty();
                }
            }
        };
        unlimitedNumberOfImages.addSelectionListener( radioAdapter );
        setNumberOfImages.addSelectionListener( radioAdapter );

        // The section shows compInfo only once it is attached as the client.
        secInfo.setClient( compInfo );
    }
    
    /**
     * Creates the unit count and unit label fields under parent, spanning both of its columns.
     * Called only from the package type listener, when the type is build-your-own and byopComp is
     * null.
     */
    protected void createBYOPComp(Composite parent)
    {
        byopComp = toolkit.createComposite( parent );
        GridDataFactory.fillDefaults().span(2, 1).applyTo( byopComp );
        GridLayoutFactory.fillDefaults().applyTo( byopComp );
        
        GridDataFactory.fillDefaults().applyTo(
                toolkit.createLabel( byopComp, "Build Your Own Package Configuration" ) );
       
        Composite unitComp = toolkit.createComposite( byopComp );
        GridDataFactory.fillDefaults().span( 2, 1 ).indent( indentSpacing, -1 ).applyTo( unitComp );
        GridLayoutFactory.fillDefaults().margins( 10, 10 ).numColumns( 2 ).applyTo( unitComp );

        toolkit.createLabel( unitComp, "Included Units" );
        includedUnits = toolkit.createText( unitComp, "" );
        GridDataFactory.swtDefaults().hint( 80, -1 ).applyTo( includedUnits );
        includedUnits.addModifyListener( new ModifyListener()
        {
            @Override
            public void modifyText( ModifyEvent e )
            {
                if ( !loading )
                {
                    String unitsText = includedUnits.getText();
                    // Empty text clears the stored unit count to null instead of storing 0.
                    item.setIncludedUnits( "".equals( unitsText ) ? null : Integer.valueOf( unitsText ) );
                    setDirty();
                    validate();
                }
            }
        } );
        includedUnits.addVerifyListener( new VerifyListener()
        {
            @Override
            public void verifyText( VerifyEvent event )
            {
                if ( loading )
                {
                    return;
                }
        
                // Digit-only filtering, as for the image count.
                if ( event.widget == includedUnits )
                {
                    if ( !Pattern.matches( "^(\\d*)$", event.text ) )
                    {
                        event.doit = false;
                    }
                }
            }
        } );
        
        toolkit.createLabel( unitComp, "Unit Label" );
        unitName = toolkit.createText( unitComp, "" );
        GridDataFactory.swtDefaults().hint( 80, -1 ).applyTo( unitName );
        unitName.addModifyListener( new ModifyListener()
        {
            @Override
            public void modifyText( ModifyEvent e )
            {
                if ( !loading )
                {
                    item.setUnitLabel( unitName.getText() );
                    setDirty();
                    validate();
                }
            }
        } );        
    }

    @Override
    public void selectionChanged( IFormPart part, ISelection selection )
    {
        // The base page handles its shared fields first; this override then takes the first
        // element of the selection as the package being edited.
        super.selectionChanged( part, selection );
        
        // Raised before the refresh so no listener marks the editor dirty or writes back while the
        // widgets are filled.
        loading = true;
        
        StructuredSelection strucSel = (StructuredSelection) selection;
        item = (PriceSheetPackage) strucSel.getFirstElement();

        updateUIForPackageType();

        loading = false;
        // Runs after loading is cleared, so the fresh item is checked once.
        validate();
    }
    
    /**
     * Copies the item's state into the widgets in the order the listeners expect: package type,
     * build-your-own fields when they exist, then the image radios and their dependent controls.
     */
    private void updateUIForPackageType()
    {
        packageTypeViewer.setEnumSelection( item.getPackageType() );
        
        // The unit fields exist only for build-your-own packages, so each is refreshed only if
        // present and not disposed.
        if (unitName != null && !unitName.isDisposed())
        {
            unitName.setText( (item.getUnitLabel() != null) ? item.getUnitLabel() : "" );
        }
        
        if (includedUnits != null && !includedUnits.isDisposed())
        {
            includedUnits.setText( (item.getIncludedUnits() != null) ?
                                   String.valueOf( item.getIncludedUnits() ) : "" );
        }
        
        // Both radios are set explicitly from the one item flag; setting only one would leave the
        // other button stale.
        unlimitedNumberOfImages.setSelection( item.isUnlimitedImages() );

        setNumberOfImages.setSelection( !item.isUnlimitedImages() );
        if ( setNumberOfImages.getSelection() )
        {
            PublisherUIUtils.enableControl( true, setNumberComp );
            // The count and surcharge fields are refilled only in set-number mode; in unlimited
            // mode they keep their last text but are disabled.
            numberofIncludedImages.setText( String.valueOf( item.getIncludedImages() ) );
            allowAdditionalImages.setSelection( item.allowAdditionalImages() );
            if ( item.allowAdditionalImages() )
            {
                surchargeType.getCombo().setEnabled( true );
                surchargeType.setSelection( new StructuredSelection( item.getMultiImageSurchargeType() ) );
                // Surcharge entry stays disabled when the chosen type is NO_SURCHARGE, matching
                // the surcharge-type listener.
                surcharge.setEnabled( item.getMultiImageSurchargeType() != MultiImageSurchargeType.NO_SURCHARGE );
                surcharge.setText( String.valueOf( item.getMultiImageSurcharge() ) );
            }
            else
            {
                surchargeType.getCombo().setEnabled( false );
                surcharge.setEnabled( false );
            }
        }
        else
        {
            PublisherUIUtils.enableControl( false, setNumberComp );
        }
    }
    
    @Override
    public Class<Product> getCatalogItemClass()
    {
        // Packages have no catalog item class here.
        return null;
    }
    
    /**
     * Left empty because packages have no catalog definition fields.
     */
    @Override
    protected void createCatalogDefinitionFields( Composite parent )
    {}
}
