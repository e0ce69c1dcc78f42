/*
 * Round-trips a price sheet through the default serializer and reads the same JSON as a
 * PriceSheetReference list entry. priceSheet() builds one category holding a build-your-own
 * package. The package contains a print product and a selection option group. The sheet also has
 * an order option category with a toggle group, and the category has a behavior with a
 * category-selection condition and a cart condition. The tests check that subtypes, prices, option
 * types and the category reference come back intact.
 */
package com.ixdedor.publisher.common.core.data.pricesheet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.ixdedor.common.core.data.ItemHandle;
import com.ixdedor.common.core.data.lab.support.OptionGroupType;
import com.ixdedor.common.core.data.support.CategoryType;
import com.ixdedor.common.core.data.support.DataFieldType;
import com.ixdedor.common.io.core.IOData;
import com.ixdedor.common.io.core.ItemSerializerDeserializer;
import com.ixdedor.common.io.core.ItemSerializerDeserializerRegistry;
import com.ixdedor.publisher.common.core.data.pricesheet.support.PackageType;
import com.ixdedor.publisher.common.core.data.pricesheet.support.PriceSheetReference;

class PriceSheetJsonTest {

	private final ItemSerializerDeserializer json = ItemSerializerDeserializerRegistry.INSTANCE.getDefault();

	/**
	 * The raw cast below is what lets a PriceSheetPrintProduct go into a list typed as
	 * PriceSheetItem of Product.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static PriceSheet priceSheet() {
		// The name goes through the constructor and is later read back by the reference.
		PriceSheet ps = new PriceSheet("Sports 2026");
		PriceSheetCategory category = new PriceSheetCategory("Packages");
		ps.getCategories().add(category);

		PriceSheetPackage pkg = new PriceSheetPackage();
		pkg.setName("Team Pack");
		pkg.setPrice(39.5f);
		pkg.setPackageType(PackageType.BUILDYOUROWN);
		pkg.setIncludedUnits(10);
		// The package points back at its category, as the print points back at the package.
		pkg.setParent(category);
		category.getItems().add(pkg);

		PriceSheetPrintProduct print = new PriceSheetPrintProduct();
		// The only product handle, under service/7. The reference read later expects service IDs
		// exactly {7}.
		print.setCatalogItemHandle(new ItemHandle("service/7/product/12"));
		print.setPrice(2);
		PrintProductImageRequirementType requirement = new PrintProductImageRequirementType();
		// Only the node ID is set, and the requirement type stays null.
		requirement.setNodeID(4);
		print.getImageRequirementProperties().add(requirement);
		print.setParent(pkg);
		pkg.getItems().add((PriceSheetItem) print);

		PriceSheetSelectionOptionGroup finish = new PriceSheetSelectionOptionGroup();
		finish.setOptionGroupType(OptionGroupType.IMAGE);
		finish.setCatalogOptionGroupHandle(new ItemHandle("service/7/optiongroup/3"));
		SelectionOptionItem matte = new SelectionOptionItem();
		matte.setCatalogOptionID(31);
		// This item is priced at 1.5f while the group's per-selection flag stays false. The test
		// checks only that the price survives.
		matte.setPrice(1.5f);
		finish.getOptionItems().add(matte);
		// The selection group goes on the package's options, not on the category.
		pkg.getOptions().add(finish);

		PriceSheetOptionCategory orderOptions = new PriceSheetOptionCategory();
		orderOptions.setType(CategoryType.ORDER);
		PriceSheetToggleOptionGroup rush = new PriceSheetToggleOptionGroup();
		rush.setOptionGroupType(OptionGroupType.ORDER);
		rush.setPrice(10);
		orderOptions.getOptionGroups().add(rush);
		ps.getOptionCategories().add(orderOptions);

		PriceSheetBehavior behavior = new PriceSheetBehavior();
		BehaviorCategorySelectionCondition condition = new BehaviorCategorySelectionCondition();
		// The condition holds the category object. After reading, only its object ID is checked
		// against the read category.
		condition.setRequiredCategory(category);
		behavior.getConditions().add(condition);
		BehaviorCartCondition cart = new BehaviorCartCondition();
		cart.setMinCartAmount(25f);
		behavior.getConditions().add(cart);
		category.getBehaviors().add(behavior);
		return ps;
	}

	@Test
	void priceSheetWithPackageAndOptionGroupsSurvivesJsonRoundTrip() throws Exception {
		PriceSheet source = priceSheet();
		String text = json.serializeToString(new IOData(), source);

		PriceSheet copy = json.deserialize(new IOData(), PriceSheet.class, text);

		PriceSheetCategory category = copy.getCategories().get(0);
		// The items list is typed by the base, so reading must restore the PriceSheetPackage
		// subtype.
		PriceSheetPackage pkg = assertInstanceOf(PriceSheetPackage.class, category.getItems().get(0));
		assertEquals(PackageType.BUILDYOUROWN, pkg.getPackageType());
		assertEquals(10, pkg.getIncludedUnits());
		assertEquals(39.5f, pkg.getPrice());

		PriceSheetPrintProduct print = assertInstanceOf(PriceSheetPrintProduct.class, pkg.getItems().get(0));
		// The identifier is the last segment of service/7/product/12.
		assertEquals("12", print.getCatalogItemHandle().getIdentifier());
		assertEquals(4, print.getImageRequirementProperties().get(0).getNodeID());

		PriceSheetSelectionOptionGroup finish = assertInstanceOf(PriceSheetSelectionOptionGroup.class, pkg.getOptions().get(0));
		// getOptionType is fixed by the class, so SELECTION confirms that the subtype was
		// restored.
		assertEquals(DataFieldType.SELECTION, finish.getOptionType());
		assertEquals(31, finish.getOptionItems().get(0).getCatalogOptionID());
		assertEquals(1.5f, finish.getOptionItems().get(0).getPrice());

		// Typed as the abstract base. BOOLEAN from getOptionType shows that the toggle subtype
		// came back.
		AbstractPriceSheetOptionGroup rush = copy.getOptionCategories().get(0).getOptionGroups().get(0);
		assertEquals(DataFieldType.BOOLEAN, rush.getOptionType());
		assertEquals(OptionGroupType.ORDER, rush.getOptionGroupType());

		PriceSheetBehavior behavior = category.getBehaviors().get(0);
		BehaviorCategorySelectionCondition condition = assertInstanceOf(BehaviorCategorySelectionCondition.class, behavior.getConditions().get(0));
		// Compared with the read category's object ID, so the category's object ID and the
		// condition's stored OID must survive together.
		assertEquals(category.getObjectID(), condition.getRequiredCategoryOID());
		assertEquals(25f, assertInstanceOf(BehaviorCartCondition.class, behavior.getConditions().get(1)).getMinCartAmount());
	}

	@Test
	void priceSheetListReadsTheServicesOfThePublishedSheet() throws Exception {
		String text = json.serializeToString(new IOData(), priceSheet());

		// Brackets make a one-element array, so the full sheet JSON is read as a list of
		// references.
		PriceSheetReference ref = json.deserializeList(new IOData(), PriceSheetReference.class, "[" + text + "]").get(0);

		assertEquals("Sports 2026", ref.getName());
		assertArrayEquals(new int[] { 7 }, ref.getServiceIDs());
		// The sheet was built without backgrounds, so the flag must read false.
		assertTrue(!ref.hasBackgrounds());
		// No id was set on the sheet, so the location is pricesheet/0, built from
		// PriceSheet.ITEM_TYPE and the default id.
		assertEquals("pricesheet/0", ref.getItemHandle().getLocation());
	}
}
