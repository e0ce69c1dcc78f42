/*
 * Shows one string in a resizable 600 by 600 dialog, in one of three ways: as read-only plain
 * text, as HTML rendered by an SWT Browser, or as a URL that the Browser loads. init must be
 * called before the dialog is opened, because createDialogArea reads the data and flags that init
 * stores.
 */
package com.ixdedor.client.publisher.ui.dialogs;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class BrowserDialog extends TrayDialog {

    private String title;
    private String data;
    /**
     * Read only when isPlainText is false; when true, the Browser loads data as a URL instead of
     * rendering it as HTML.
     */
    boolean isUrl;
    /**
     * Takes precedence over isUrl: when true, a read-only text box is used and isUrl is ignored.
     */
    boolean isPlainText;

    public BrowserDialog(Shell shell, String title) {

        super(shell);
        this.title = title;

    }

    public void init(String data, boolean isUrl, boolean isPlainText) {

        this.data = data;
        this.isUrl = isUrl;
        this.isPlainText = isPlainText;

    }

    @Override
    protected Point getInitialSize() {
        return new Point(600, 600);
    }

    @Override
    protected void configureShell(Shell newShell) {

        super.configureShell(newShell);
        newShell.setText(title);

    }

    @Override
    protected void setShellStyle(int newShellStyle) {
        // Adds RESIZE to whatever style is requested, so the user can enlarge the initial 600 by
        // 600 window.
        super.setShellStyle(newShellStyle | SWT.RESIZE);
    }

    @Override
    protected Control createContents(Composite parent) {
        return super.createContents(parent);
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        // fillDefaults gives the parent no margins, and the inner composite's swtDefaults layout
        // supplies the spacing instead.
        GridLayoutFactory.fillDefaults().applyTo(parent);

        Composite main = new Composite(parent, SWT.NONE);
        GridLayoutFactory.swtDefaults().applyTo(main);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(main);

        if (isPlainText) {
            Text tbContent = new Text(main, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(tbContent);
            // SWT's Text.setText rejects null, so init must have stored a non-null string before
            // the dialog opens.
            tbContent.setText(data);
        } else {
            Browser browser = new Browser(main, SWT.BORDER);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(browser);

            if (isUrl) {
                browser.setUrl(data);
            } else {
                browser.setText(data);
            }
        }

        return main;

    }
}
