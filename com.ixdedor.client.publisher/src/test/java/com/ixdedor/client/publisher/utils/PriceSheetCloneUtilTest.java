/*
 * A JUnit 5 test that builds a small price sheet by hand, clones it with
 * PriceSheetCloneUtil.pricesheet and checks that the copy is deep. It expects new objects at every
 * level, parents relinked to the copies and values carried over. It also checks that changes to
 * the copy do not reach the source.
 */
package com.ixdedor.client.publisher.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import com.ixdedor.common.core.data.ItemHandle;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.support.OptionGroupType;
import com.ixdedor.publisher.common.core.data.pricesheet.BehaviorCategorySelectionCondition;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheet;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetBehavior;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetCategory;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetItem;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetPackage;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetPrintProduct;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetSelectionOptionGroup;
import com.ixdedor.publisher.common.core.data.pricesheet.SelectionOptionItem;

class PriceSheetCloneUtilTest {

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void clonedPriceSheetSharesNoItemsWithItsSource() {
		// The source tree is a sheet with one category and one package holding one print product.
		// The package has one option group with one option item, and the category has a behavior
		// whose condition requires the category itself.
		PriceSheet source = new PriceSheet("Sports");
		PriceSheetCategory category = new PriceSheetCategory("Packages");
		source.getCategories().add(category);
		PriceSheetPackage pkg = new PriceSheetPackage();
		pkg.setName("Team Pack");
		pkg.setIncludedImages(1);
		pkg.setIncludedUnits(3);
		pkg.setParent(category);
		category.getItems().add(pkg);
		PriceSheetPrintProduct print = new PriceSheetPrintProduct();
		print.setCatalogItemHandle(new ItemHandle("service/7/product/12"));
		print.setPrice(2);
		print.setParent(pkg);
		pkg.getItems().add((PriceSheetItem) print);
		PriceSheetSelectionOptionGroup finish = new PriceSheetSelectionOptionGroup();
		finish.setOptionGroupType(OptionGroupType.IMAGE);
		finish.getOptionItems().add(new SelectionOptionItem());
		pkg.getOptions().add(finish);
		PriceSheetBehavior behavior = new PriceSheetBehavior();
		BehaviorCategorySelectionCondition condition = new BehaviorCategorySelectionCondition();
		// The self-reference lets the test check later whether the cloned condition names the
		// cloned category rather than the source one.
		condition.setRequiredCategory(category);
		behavior.getConditions().add(condition);
		category.getBehaviors().add(behavior);

		PriceSheet clone = PriceSheetCloneUtil.pricesheet(source);

		PriceSheetCategory clonedCategory = clone.getCategories().get(0);
		assertNotSame(category, clonedCategory);
		PriceSheetPackage clonedPkg = assertInstanceOf(PriceSheetPackage.class, clonedCategory.getItems().get(0));
		assertNotSame(pkg, clonedPkg);
		// The copied package's parent must be the copied category, not the source one.
		assertSame(clonedCategory, clonedPkg.getParent());
		assertEquals(1, clonedPkg.getIncludedImages());
		assertEquals(3, (int) clonedPkg.getIncludedUnits());
		PriceSheetItem<Product> clonedPrint = clonedPkg.getItems().get(0);
		assertNotSame(print, clonedPrint);
		// The same relinking is checked one level down, for the product inside the package.
		assertSame(clonedPkg, clonedPrint.getParent());
		assertEquals(2f, clonedPrint.getPrice());
		PriceSheetSelectionOptionGroup clonedFinish = (PriceSheetSelectionOptionGroup) clonedPkg.getOptions().get(0);
		assertNotSame(finish, clonedFinish);
		// The option items are copied too, not only the list holding them.
		assertNotSame(finish.getOptionItems().get(0), clonedFinish.getOptionItems().get(0));
		BehaviorCategorySelectionCondition clonedCondition = (BehaviorCategorySelectionCondition) clonedCategory.getBehaviors().get(0).getConditions().get(0);
		// The condition is checked by object ID: it must name the cloned category.
		assertEquals(clonedCategory.getObjectID(), clonedCondition.getRequiredCategoryOID());

		// Changing the copy afterwards must leave the source untouched: price 2, one option item
		// and one package item.
		clonedPrint.setPrice(5);
		clonedFinish.getOptionItems().clear();
		assertEquals(2f, print.getPrice());
		assertEquals(1, finish.getOptionItems().size());
		assertEquals(1, pkg.getItems().size());
	}
}
