/*
 * Gives each Assets page test a fresh login and a shown page before it runs, and restores the
 * window afterwards. Subclasses pass the page class and a seeded row, and use the page field that
 * showPage sets.
 */
package com.ixdedor.client.tests.publisher.assets;

import static com.ixdedor.client.tests.publisher.assets.Assets.until;

import org.eclipse.ui.IWorkbenchWindow;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import com.ixdedor.client.common.core.ui.view.IAssetPage;
import com.ixdedor.client.tests.Login;

/** Tests of one Assets page: logs in, shows the page until a seeded row is listed, and tidies up after each test. */
abstract class PageTests {

	private final Class<? extends IAssetPage> pageClass;
	private final int column;
	private final String row;
	private IWorkbenchWindow window;
	protected Assets page;

	PageTests(Class<? extends IAssetPage> pageClass, int column, String row) {
		this.pageClass = pageClass;
		this.column = column;
		this.row = row;
	}

	@BeforeEach
	void showPage() throws Exception {
		window = Login.as("studio", "studio-pass");
		page = Assets.show(window, pageClass);
		// Waits until the seeded row is in the column, so each test starts with a loaded list.
		until(() -> page.column(column).contains(row));
	}

	@AfterEach
	void restore() {
		Assets.restore(window);
	}
}
