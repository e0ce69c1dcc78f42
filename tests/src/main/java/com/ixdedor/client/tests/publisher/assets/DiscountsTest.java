/*
 * Exercises the Discounts page of the Assets view. It covers listing with the Redeemed/Expired
 * toggle, creating single and batch codes through DiscountDialog, editing, removing, and copying
 * rows as CSV. Widget work runs on the UI thread through sync. Server state is checked through
 * GeneralUseDiscountCodeManager, whose codes are fetched again on every call. The dialog helper
 * fills texts aligned to the end of the dialog's text list, so a caller can pass fewer values and
 * leave the first texts, such as the batch count, untouched.
 */
package com.ixdedor.client.tests.publisher.assets;

import static com.ixdedor.client.tests.UI.sync;
import static com.ixdedor.client.tests.publisher.assets.Assets.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.ixdedor.client.publisher.exception.DataLoadException;
import com.ixdedor.client.publisher.ui.dialogs.DiscountDialog;
import com.ixdedor.client.publisher.utils.server.GeneralUseDiscountCodeManager;
import com.ixdedor.client.publisher.views.DiscountsAssetPage;
import com.ixdedor.publisher.common.core.data.pricesheet.Discount;

/** The Discounts page of the Assets view against the stand-in server (seed: FALL10, SAVE5, expired SUMMER20, redeemed THANKYOU). */
class DiscountsTest extends PageTests {

	DiscountsTest() {
		// Column 0 holds the codes, and the base class waits there for the seeded FALL10 row.
		super(DiscountsAssetPage.class, 0, "FALL10");
	}

	/** The codes on the server, read afresh. */
	private static List<String> codes() throws Exception {
		// Fetches from the server on every call. A load failure propagates as a checked exception.
		return GeneralUseDiscountCodeManager.getInstance().fetchDiscountCodes().stream().map(Discount::getCode).collect(Collectors.toList());
	}

	private static Discount code(String code) {
		try {
			// Returns null when no code matches. DataLoadException is wrapped unchecked so that
			// this method can be called inside lambdas passed to until.
			return GeneralUseDiscountCodeManager.getInstance().fetchDiscountCodes().stream().filter(d -> d.getCode().equals(code)).findFirst().orElse(null);
		} catch (DataLoadException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens the dialog through a page button and fills its texts (batch count, code, minimum, discount; null leaves one). */
	private Shell dialog(String button, String... texts) throws Exception {
		Assets.click(page.button(button));
		Shell shell = Assets.dialog(DiscountDialog.class);
		sync(() -> {
			List<Text> fields = Assets.texts(shell);
			// The values are aligned to the last texts. With four texts and three values, first is
			// 1, so the batch count at index 0 is left unchanged. A null value also leaves its
			// text as it is.
			int first = fields.size() - texts.length;
			for (int i = 0; i < texts.length; i++) {
				if (texts[i] != null) {
					fields.get(first + i).setText(texts[i]);
				}
			}
			return true;
		});
		return shell;
	}

	private static void set(Shell shell, int text, String value) {
		sync(() -> {
			// The index follows the order of Assets.texts, where 0 is the batch count and 3 is the
			// discount.
			Assets.texts(shell).get(text).setText(value);
			return true;
		});
	}

	private static String error(Shell shell) {
		// The DiscountDialog is kept as the shell's data, and its error message is read on the UI
		// thread.
		return sync(() -> ((DiscountDialog) shell.getData()).getErrorMessage());
	}

	@Test
	void listsCodesAndShowsRedeemedOrExpiredOnlyWhenAsked() throws Exception {
		assertTrue(page.column(0).containsAll(List.of("FALL10", "SAVE5")));
		assertFalse(page.column(0).contains("SUMMER20"));
		assertFalse(page.column(0).contains("THANKYOU"));
		// The toggle adds the redeemed and expired codes to the list, and a second press hides
		// them again.
		Assets.press(page.button("Redeemed/Expired"));
		assertTrue(page.column(0).containsAll(List.of("SUMMER20", "THANKYOU")));
		Assets.press(page.button("Redeemed/Expired"));
		assertFalse(page.column(0).contains("SUMMER20"));
	}

	@Test
	void createsOneCodeAndABatch() throws Exception {
		// Three values fill the code, the minimum and the discount: GOTEAM, with a minimum of 20
		// and 15 off.
		Shell one = dialog("New", "GOTEAM", "20", "15");
		Assets.press(Assets.button(one, "OK"));
		until(() -> page.column(0).contains("GOTEAM"));
		assertEquals(15f, code("GOTEAM").getAmount());
		assertEquals(20f, code("GOTEAM").getMinAmount());

		// Four values fill every text: a batch count of 3, the prefix TEAM, the minimum left as it
		// is, and a discount of 5.
		Shell batch = dialog("New", "3", "TEAM", null, "5");
		Assets.press(Assets.button(batch, "Batch Add"));
		set(batch, 0, "3");
		Assets.press(Assets.button(batch, "OK"));
		// Polls until exactly three TEAM codes are listed, then returns them.
		List<String> team = until(() -> {
			List<String> made = page.column(0).stream().filter(c -> c.startsWith("TEAM")).collect(Collectors.toList());
			return made.size() == 3 ? made : null;
		});
		// Every batch code is 11 characters long, so the four-letter prefix is followed by seven
		// generated characters.
		team.forEach(c -> assertEquals(11, c.length(), c));
	}

	@Test
	void refusesAnEmptyOrNonNumericAmountWithTheDialogsMessage() throws Exception {
		// An empty discount text makes the dialog show its message and disable OK.
		Shell shell = dialog("New", "BADAMOUNT", "1.00", "");
		assertEquals("Discount amount must contain a valid value.", error(shell));
		assertFalse(sync(() -> Assets.button(shell, "OK").isEnabled()));
		set(shell, 3, ".");
		assertEquals("Discount amount must contain a valid value.", error(shell));
		assertFalse(sync(() -> Assets.button(shell, "OK").isEnabled()));
		set(shell, 3, "5");
		assertTrue(sync(() -> Assets.button(shell, "OK").isEnabled()));

		// a batch asks for fewer than 500 codes
		Assets.press(Assets.button(shell, "Batch Add"));
		set(shell, 0, "500");
		assertEquals("Must enter a number greater 0 and less than 500 to batch create discount codes", error(shell));
		Assets.press(Assets.button(shell, "Cancel"));
		// Cancel leaves nothing on the server.
		assertFalse(codes().contains("BADAMOUNT"));
	}

	@Test
	void editsACode() throws Exception {
		Assets.press(Assets.button(dialog("New", "EDITME", "1.00", "3"), "OK"));
		until(() -> page.column(0).contains("EDITME"));
		page.select(0, "EDITME");
		// Only the discount is changed; the nulls keep the code and minimum that the dialog
		// loaded.
		Shell shell = dialog("Edit", null, null, "7");
		Assets.press(Assets.button(shell, "OK"));
		until(() -> code("EDITME").getAmount() == 7f);
		// Column 3 shows the discount as a percentage, so an amount of 7 reads "7%".
		until(() -> page.column(3).get(page.column(0).indexOf("EDITME")).equals("7%"));
	}

	@Test
	void removesACodeAfterConfirmation() throws Exception {
		Assets.press(Assets.button(dialog("New", "REMOVEME", "1.00", "3"), "OK"));
		until(() -> page.column(0).contains("REMOVEME"));
		page.select(0, "REMOVEME");
		Assets.click(page.button("Remove"));
		Shell confirm = Assets.dialog(org.eclipse.jface.dialogs.MessageDialog.class);
		// Removal happens only after Yes is chosen in the confirmation.
		Assets.press(Assets.button(confirm, "Yes"));
		until(() -> !page.column(0).contains("REMOVEME"));
		assertFalse(codes().contains("REMOVEME"));
	}

	@Test
	void copiesTheSelectedCodesAsCsv() throws Exception {
		page.select(0, "FALL10");
		String csv = sync(() -> {
			// The first item of the table's context menu copies the selection. The clipboard is
			// read in the same UI call and disposed of afterwards.
			MenuItem copy = page.table().getMenu().getItem(0);
			copy.notifyListeners(SWT.Selection, new Event());
			Clipboard clipboard = new Clipboard(Display.getDefault());
			try {
				return (String) clipboard.getContents(TextTransfer.getInstance());
			} finally {
				clipboard.dispose();
			}
		});
		// The CSV has one line per selected row, ending in a newline, with every field quoted in
		// table column order.
		assertEquals("\"FALL10\",\"--All--\",\"$1.00\",\"10%\",\"None\",\"No\",\"\"\n", csv);
	}
}
