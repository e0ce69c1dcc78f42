/*
 * A JFace message dialog whose message area is drawn as Eclipse Forms rich text instead of a plain
 * label, with activated links opened in the external browser. createMessageArea creates a
 * FormToolkit that belongs to the dialog. createFormContent and createFormText build every widget
 * with it, and close disposes it. The main message is wrapped in form and paragraph tags, with
 * line breaks turned into paragraph breaks. The optional section set through setCustomAreaText
 * shows its text in a bordered, scrollable box. setCustomAreaText must be called before open,
 * because the content is built once, when the message area is created.
 */
package com.ixdedor.client.updater;

import com.ixdedor.client.common.core.ui.util.BrowserLaunch;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class MessageFormDialog extends MessageDialog {

    /**
     * Created in createMessageArea and disposed in close; each FormText built here gets its
     * colours, fonts and hyperlink settings from it.
     */
    private FormToolkit toolkit = null;
    
    private String customHeader = null;
    
    private String customText = null;
    
    /**
     * When false, the custom text goes to FormText unchanged, so it is parsed as markup exactly as
     * given.
     */
    private boolean addCustomFormTags;

    public MessageFormDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage,
            String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
        super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels,
                defaultIndex);
        
    }
    
    /**
     * The section appears only if both header and text are non-null; a null text, such as a failed
     * download, simply leaves it out.
     */
    public void setCustomAreaText(String header, String text, boolean addFormTags) {
        this.customHeader = header;
        this.customText = text;
        this.addCustomFormTags = addFormTags;
    }

    @Override
    public boolean close() {
        // The toolkit is disposed only after the shell and its widgets have closed, and the result
        // of super.close is passed back unchanged.
        boolean rcode = super.close();
        
        toolkit.dispose();
        
        return rcode;
    }

    @Override
    protected Control createMessageArea(Composite parent) {

        
        // Mirrors MessageDialog's own icon handling, filling the inherited imageLabel and placing
        // it at the top centre.
        Image image = getImage();
        if (image != null) {
            imageLabel = new Label(parent, SWT.NULL);
            image.setBackground(imageLabel.getBackground());
            imageLabel.setImage(image);
            GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);
        }
        
        // Giving the toolkit the dialog's background makes the form widgets blend in with the rest
        // of the dialog.
        toolkit = new FormToolkit(parent.getDisplay());
        toolkit.setBackground(parent.getBackground());
        
        createFormContent(parent);
        return parent;
    }
    
    protected void createFormContent(Composite parent) {
        
        Composite composite = toolkit.createComposite(parent);
        composite.setLayout(new GridLayout());


        // A 600-pixel width hint makes long messages wrap instead of widening the dialog; the
        // height follows the content.
        GridDataFactory.fillDefaults().hint(600, SWT.DEFAULT).applyTo(composite);
        
        if(message != null) {
            // The main message is always wrapped in form tags and shown without a border.
            createFormText(composite, message, true, false);
        }
        
        if(customText != null && customHeader != null) {
            
            // An empty label used only as a spacer between the message and the section.
            toolkit.createLabel(composite, "");
            
            Section s = toolkit.createSection(composite, Section.FOCUS_TITLE);
            s.setText(customHeader);

            Composite content = toolkit.createComposite(s);
            GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(content);
            GridLayoutFactory.fillDefaults().applyTo(content);

            

            final ScrolledForm form = toolkit.createScrolledForm(content);
            // The 570 by 300 hint gives the custom text a fixed viewport that scrolls, slightly
            // narrower than the 600-pixel column.
            GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).hint(570, 300).applyTo(form);

            GridLayoutFactory.fillDefaults().applyTo(form.getBody());
            
            FormText text = createFormText(form.getBody(), customText, addCustomFormTags, true);
            text.setBackground(new Color(text.getDisplay(), toolkit.getColors().getSystemColor(SWT.COLOR_WHITE)));
            
            // Makes the content composite the section's body, shown under the header.
            s.setClient(content);


        }
        
    }


    /**
     * Builds one wrapping FormText and registers the named colours header, red, blue and green and
     * the fonts header and code, so that markup can refer to them.
     */
    private FormText createFormText(Composite composite, String text, boolean addFormTags, boolean border) {
        
        int style = SWT.WRAP | toolkit.getOrientation();
        if(border) {
            style |= SWT.BORDER;
        }
        
        FormText messageText = new FormText(composite, style);
        messageText.marginWidth = 1;
        messageText.marginHeight = 0;
        messageText.setHyperlinkSettings(toolkit.getHyperlinkGroup());
        // Adapting with focus and keyboard tracking gives the text the toolkit's colours and lets
        // a scrolled form follow the focus.
        toolkit.adapt(messageText, true, true);
        messageText.setLayoutData(new GridData(GridData.FILL_BOTH));
        messageText.setColor("header", toolkit.getColors().getColor(IFormColors.TITLE));
        messageText.setFont("header", JFaceResources.getHeaderFont());
        messageText.setFont("code", JFaceResources.getTextFont());
        messageText.setColor("red", messageText.getDisplay().getSystemColor(SWT.COLOR_RED));
        messageText.setColor("blue", messageText.getDisplay().getSystemColor(SWT.COLOR_BLUE));
        messageText.setColor("green", messageText.getDisplay().getSystemColor(SWT.COLOR_GREEN));
        
        StringBuffer buf = new StringBuffer();

        // For example, "a\nb" becomes "<form><p>a</p> <p>b</p></form>".
        if(addFormTags) {
            buf.append("<form>");
            buf.append("<p>");
            buf.append(convertNewlines(text));
            buf.append("</p>");
            buf.append("</form>");
        } else {
            buf.append(text);
        }
        
        // Both tag parsing and URL expansion are on, so bare URLs in the text also become links
        // that reach the listener below.
        messageText.setText(buf.toString(), true, true);             
        
        messageText.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
              String url = (String)e.getHref();
                try {
                    // Browser launch failures are logged under the updater plug-in id instead of
                    // being thrown out of the UI event.
                    BrowserLaunch.openURL(url);
                } catch (UnsupportedOperationException ue) {
                    Activator.getDefault().getLog().log(
                            new Status(IStatus.ERROR, "com.ixdedor.client.updater",
                                    "Unable to launch browser for " + url, ue));
              } catch (InvocationTargetException ie) {
                  Activator.getDefault().getLog().log(
                          new Status(IStatus.ERROR, "com.ixdedor.client.updater", "Unable to launch browser for "
                                  + url, ie));
              }
            }
       });        
        

        return messageText;
        
    }



    /**
     * Because \r\n comes first in the alternation, a CRLF pair gives one break, so "x\r\ny"
     * becomes "x</p> <p>y"; a blank line gives an empty paragraph. The text is not escaped, so tag
     * characters in it are parsed as markup.
     */
    public static String convertNewlines(String string) {
        return string.replaceAll("(\r\n|\r|\n|\n\r)", "</p> <p>");
    }



}
