/*
 * Detail page for an image download item of a price sheet, bound to ImageDownloadProduct catalog
 * items. It adds an image requirement combo and a number-of-images choice to the overrides section
 * the base page builds; that choice is between Range, with integer minimum and maximum texts, and
 * Includes All. selectionChanged loads the selected item into these widgets under the loading
 * flag, writes ANY into an item that has no requirement, and then validates. Afterwards each
 * widget listener writes its value into the item, marks the page dirty and revalidates. The range
 * texts are enabled only while Range is selected.
 */
package com.ixdedor.client.publisher.editors;

import com.ixdedor.client.common.core.ui.IQEnumComboViewer;
import com.ixdedor.client.common.core.ui.util.IntegerVerifyListener;
import com.ixdedor.common.core.data.lab.ImageDownloadProduct;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetImageDownload;
import com.ixdedor.publisher.common.core.data.pricesheet.support.ImageRequirementType;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IFormPart;

public class PriceSheetImageDownloadEditorPage extends PriceSheetItemEditorPage<PriceSheetImageDownload, ImageDownloadProduct> {

    private IQEnumComboViewer<ImageRequirementType> imageRequirementViewer;

    /**
     * Range and Includes All are SWT radio buttons sharing one composite, so selecting one clears
     * the other.
     */
    private Button range;
    private Button includeAll;
    private Text minRange;
    private Text maxRange;

    public PriceSheetImageDownloadEditorPage() {
        super();
        showCatalogDefiniation(true);
    }

    @Override
    public void createContents(Composite parent) {
        GridLayoutFactory.swtDefaults().applyTo(parent);
        super.createContents(parent);
    }

    @Override
    public void createItemOverrides(Composite parent) {
        Composite main = toolkit.createComposite(parent);
        // fillDefaults adds no margins, so the wrapped overrides line up with the page edges while
        // spanning its width.
        GridLayoutFactory.fillDefaults().applyTo(main);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(main);

        super.createItemOverrides(main);
    }

    @Override
    protected void addFieldsToOverridesSection(Composite parent) {
        toolkit.createLabel(parent, "Image Requirement");
        imageRequirementViewer = new IQEnumComboViewer<ImageRequirementType>(parent, SWT.READ_ONLY | SWT.DROP_DOWN, ImageRequirementType.class);
        GridDataFactory.swtDefaults().applyTo(imageRequirementViewer.getControl());

        imageRequirementViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                if (loading) return;

                item.setImageRequirementType(imageRequirementViewer.getEnumSelection());
                setDirty();
                getEditor().validate();
            }
        });

        Composite numImagesComp = toolkit.createComposite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().applyTo(numImagesComp);
        // Two columns: the first row pairs the label with the radio buttons. The second row pairs
        // an empty label with the range texts, so the texts sit under the radios.
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(numImagesComp);

        GridDataFactory.fillDefaults().applyTo(toolkit.createLabel(numImagesComp, "Number of Images"));

        Composite radioComp = toolkit.createComposite(numImagesComp);
        GridDataFactory.fillDefaults().applyTo(radioComp);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(radioComp);

        range = toolkit.createButton(radioComp, "Range", SWT.RADIO);
        range.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (loading) return;
                // SWT also fires widgetSelected on the radio that loses its selection, so the
                // listener acts only when this button became selected.
                if (range.getSelection()) {
                    item.setIncludeAll(false);
                    // The item takes the limits the texts show, as editing them would.
                    if (Utils.canConvertToInteger(minRange.getText())) item.setMinImages(Integer.parseInt(minRange.getText()));
                    if (Utils.canConvertToInteger(maxRange.getText())) item.setMaxImages(Integer.parseInt(maxRange.getText()));
                    minRange.setEnabled(true);
                    maxRange.setEnabled(true);
                    setDirty();
                    validate();
                }
            }
        });
        includeAll = toolkit.createButton(radioComp, "Includes All", SWT.RADIO);
        includeAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (loading) return;
                if (includeAll.getSelection()) {
                    item.setIncludeAll(true);
                    // Disabling the texts leaves the item's min and max values as they were; they
                    // stay stored but are not edited.
                    minRange.setEnabled(false);
                    maxRange.setEnabled(false);
                    setDirty();
                    validate();
                }
            }
        });

        // Empty cell that pushes the range composite into the second column.
        toolkit.createLabel(numImagesComp, "");
        Composite rangeComposite = toolkit.createComposite(numImagesComp);
        GridDataFactory.fillDefaults().grab(false, false).applyTo(rangeComposite);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(rangeComposite);

        toolkit.createLabel(rangeComposite, "Minimum");
        minRange = toolkit.createText(rangeComposite, "");
        GridDataFactory.fillDefaults().grab(false, true).hint(50,-1).applyTo(minRange);
        // The verify listener limits typing to integers. The text can still be empty, which
        // canConvertToInteger rejects: clearing the field keeps the item's previous minimum and
        // leaves the dirty state unchanged.
        minRange.addVerifyListener(new IntegerVerifyListener());
        minRange.addModifyListener(new ModifyListener() {
            
            @Override
            public void modifyText(ModifyEvent arg0) {
                if (loading) return;
                
                if(Utils.canConvertToInteger(minRange.getText())) {
                    item.setMinImages(Integer.parseInt(minRange.getText()));
                    setDirty();
                    validate();
                }
                
            }
        });

        toolkit.createLabel(rangeComposite, "Maximum");
        maxRange = toolkit.createText(rangeComposite, "");
        GridDataFactory.fillDefaults().grab(false, true).hint(50,-1).applyTo(maxRange);
        maxRange.addVerifyListener(new IntegerVerifyListener());
        maxRange.addModifyListener(new ModifyListener() {
            
            @Override
            public void modifyText(ModifyEvent arg0) {
                if (loading) return;
                
                if(Utils.canConvertToInteger(maxRange.getText())) {
                    item.setMaxImages(Integer.parseInt(maxRange.getText()));
                    setDirty();
                    validate();
                }
                
            }
        });
    }

    @Override
    protected void createCatalogDefinitionFields(Composite parent) {

    }

    @Override
    public Class<ImageDownloadProduct> getCatalogItemClass() {
        return ImageDownloadProduct.class;
    }

    @Override
    public void selectionChanged(IFormPart part, ISelection selection) {
        // The base page handles the selection first, then the widgets are filled from item.
        super.selectionChanged(part, selection);

        loading = true;
        ImageRequirementType type = item.getImageRequirementType();
        // A missing requirement is written into the item as ANY while loading is set, so this
        // default does not mark the page dirty.
        if (type == null) {
            type = ImageRequirementType.ANY;
            item.setImageRequirementType(type);
        }
        imageRequirementViewer.setEnumSelection(type);

        // The range texts show this item's limits, also for an include-all item, where they are
        // disabled.
        if(item.getIncludeAll()) {
            includeAll.setSelection(true);
            range.setSelection(false);
        }  else {
            range.setSelection(true);
            includeAll.setSelection(false);
        }
        // A null min or max is shown as "1" in the text only. The item is not changed, because
        // loading suppresses the listeners; choosing Range later writes the shown limits.
        minRange.setText(item.getMinImages() != null ? String.valueOf(item.getMinImages())   : "1");
        maxRange.setText(item.getMaxImages() != null ? String.valueOf(item.getMaxImages()) : "1");

        // The texts are enabled to match the radio just chosen, e.g. disabled for an include-all
        // item.
        minRange.setEnabled(range.getSelection());
        maxRange.setEnabled(range.getSelection());

        loading = false;
        // Validation runs after loading is cleared, so the messages reflect the item just shown.
        validate();
    }
}
