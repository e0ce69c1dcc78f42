/*
 * Standalone login page that asks for a customer ID and a password inside a forms-styled section.
 * Typing in either field runs validateInput, which normalizes both values into custId and pass and
 * sets the error message and page completion. getCustID and getPassword return those normalized
 * values, or the constructor values if nothing was typed. A caller can use handleLoginFail after a
 * rejected login to show the failure and block progress. Unlike the other pages here, it builds
 * its own FormToolkit and Form instead of extending FormWizardPage.
 */
package com.ixdedor.client.publisher.ui.wizards;

import com.ixdedor.common.core.data.customer.support.CustomerAccountUtils;

import java.util.regex.Pattern;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class RegistrationWizardPage extends WizardPage
{
    private static final String DESCRIPTION = "Please enter your Customer ID and Password that were emailed you when you signed up."
        + "If you haven't signed up yet for your FREE IxdeDor membership then please visit http://www.signup-portal.example/signup or call (555) 010-0199.";

    private Text tbcustID;
    private Text tbPass;

    /**
     * Hold the last validated values (uppercased ID, trimmed password), or the constructor values
     * until the user edits a field.
     */
    private String custId;
    private String pass;

    private FormToolkit toolkit;

    /**
     * Set while createFormContent prefills the fields, so their modify events do not run
     * validation and show an error before the user types.
     */
    private boolean loading;

    public RegistrationWizardPage()
    {
        this(null, null);
    }

    public RegistrationWizardPage(String custID, String password)
    {
        super("RegistrationPage");
        custId = custID;
        pass = password;
    }

    public void createControl(Composite parent)
    {
        toolkit = new FormToolkit(parent.getDisplay());
        toolkit.adapt(parent);

        Form sform = toolkit.createForm(parent);
        sform.setLayoutData(new GridData(GridData.FILL_BOTH));

        createFormContent(sform);

        setControl(sform);
    }

    /**
     * Only completion decides whether Next is enabled; the WizardPage default also needs a
     * following page.
     */
    public boolean canFlipToNextPage()
    {
        return isPageComplete();
    }

    protected void createFormContent(Form form)
    {
        setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher",
            "icons/iqLogo100.png"));
        setTitle("Welcome to IxdeDor");
        setDescription("Please register your membership.");

        Composite main = form.getBody();
        GridLayoutFactory.swtDefaults().applyTo(main);
        GridDataFactory.fillDefaults().applyTo(main);

        createSection(main);

        // Prefilled values skip validateInput, so the page keeps its default completion state,
        // which for a WizardPage starts as complete, until a field is edited.
        loading = true;
        if (custId != null)
            tbcustID.setText(custId);
        if (pass != null)
            tbPass.setText(pass);
        loading = false;

        tbcustID.setFocus();
    }

    private void createSection(Composite main)
    {
        Section section = toolkit.createSection(main, Section.TITLE_BAR);
        section.setText("Account Information");
        GridDataFactory.fillDefaults().grab(true, false).applyTo(section);

        Composite sectionComp = toolkit.createComposite(section);
        GridLayoutFactory.swtDefaults().numColumns(1).applyTo(sectionComp);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(sectionComp);

        Composite descriptionComp = toolkit.createComposite(sectionComp);
        descriptionComp.setLayout(new TableWrapLayout());
        GridDataFactory.swtDefaults().hint(680, SWT.DEFAULT).applyTo(descriptionComp);

        FormText description = toolkit.createFormText(descriptionComp, true);
        // The text is plain, not tagged; URLs in the text become links.
        description.setText(DESCRIPTION, false, true);
        description.setLayoutData(new TableWrapData(256));
        // Limits tab traversal in the description area to the form text.
        descriptionComp.setTabList(new Control[]
        { description });

        // Two blank labels act as vertical spacers before the credential fields.
        toolkit.createLabel(sectionComp, " ");
        toolkit.createLabel(sectionComp, " ");

        Composite credComp = toolkit.createComposite(sectionComp);
        GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(credComp);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(credComp);

        Label custLabel = toolkit.createLabel(credComp, "Customer ID:");
        custLabel.setFont(JFaceResources.getBannerFont());
        tbcustID = toolkit.createText(credComp, null, SWT.BORDER);
        // The ID field accepts at most 7 characters; the password field below accepts at most 15.
        tbcustID.setTextLimit(7);
        GridDataFactory.swtDefaults().hint(250, SWT.DEFAULT).applyTo(tbcustID);
        tbcustID.addModifyListener(textModifyListener);
        Label passLabel = toolkit.createLabel(credComp, "Password:");
        passLabel.setFont(JFaceResources.getBannerFont());
        tbPass = toolkit.createText(credComp, null, SWT.BORDER | SWT.PASSWORD);
        tbPass.setTextLimit(15);
        GridDataFactory.swtDefaults().hint(250, SWT.DEFAULT).applyTo(tbPass);
        tbPass.addModifyListener(textModifyListener);
        section.setClient(sectionComp);
    }

    public String getCustID()
    {
        return custId;
    }

    public void setCustId(String custId)
    {
        this.custId = custId;
    }

    public String getPassword()
    {
        return pass;
    }

    private void validateInput()
    {
        // Example: " ab12cd3 " is stored as "AB12CD3" before CustomerAccountUtils checks it; the
        // ID is checked first, so only its error shows when both values are bad.
        custId = tbcustID.getText().trim().toUpperCase();
        pass = tbPass.getText().trim();

        if (!CustomerAccountUtils.validateCustomerID(custId))
        {
            setErrorMessage("Invalid Customer ID");
            setPageComplete(false);
        }
        else if (!Pattern.matches("^[\\p{ASCII}]+$", pass))
        {
            // The pattern must match the whole password and needs at least one ASCII character, so
            // an empty or all-space password fails, as does one containing a non-ASCII letter such
            // as ä.
            setErrorMessage("Invalid Password");
            setPageComplete(false);
        }
        else
        {
            // The message is cleared and the page completed only when both checks pass.
            setErrorMessage(null);
            setPageComplete(true);
        }
    }

    /**
     * Overrides any earlier validation result; the next edit to either field runs validateInput
     * and replaces this message.
     */
    public void handleLoginFail()
    {
        setErrorMessage("Login Failed. Please verify your Customer ID and Password and try again.");
        setPageComplete(false);
    }

    private ModifyListener textModifyListener = new ModifyListener()
    {
        @Override
        public void modifyText(ModifyEvent e)
        {
            if (!loading)
                validateInput();
        }
    };
}
