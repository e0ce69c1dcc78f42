/*
 * Shows an album's title, event date, keyword and password on a wizard page, fills them from the
 * Album passed in, and keeps the page's completion state in step with the fields. Every text edit
 * or date change runs validateInput, which copies the trimmed title into the album and into the
 * wizard's window title, and marks the page complete only when both title and keyword are
 * non-blank. The getters read the widgets directly, so they can be used only after createControl
 * has built them; the owning wizard reads them on finish. In update mode the title, date and
 * keyword are shown but locked, and only the password stays editable.
 */
package com.ixdedor.client.publisher.ui.wizards;

import com.ixdedor.client.publisher.ui.IQCustomLabel;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.common.core.data.album.Album;

import java.util.Date;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class AlbumPropertiesWizardPage extends WizardPage implements IQWizardPage{

	/**
	 * This is the Album instance the caller passed in; validateInput writes the title into it on
	 * every edit, before Finish is pressed.
	 */
	private Album priv_album;

	private DateTime dtEventDate;

	/**
	 * True when editing an existing album: it picks the edit icon, locks the identifying fields
	 * and moves the initial focus to the password.
	 */
	private final boolean isUpdate;

	private Text priv_tbLabel, priv_tbKeyword, priv_tbPassword;
	
	protected AlbumPropertiesWizardPage(Album p_album, boolean isUpdate)
	{
		super("Web Album Information");
		priv_album = p_album;
		this.isUpdate = isUpdate;
		setTitle(getName());
		setDescription("Define how your clients will be able to find, view, and protect this web album.");
		if(isUpdate){
			setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/Dialog-icons-album-edit.png"));
		}else{
			setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/Dialog-icons-album-add.png"));
		}
		
		// The page starts incomplete, so the wizard cannot move on until validateInput finds a
		// non-blank title and keyword.
		setPageComplete(false);
	}

	public void createControl(Composite parent)
	{
		FormToolkit toolkit = new FormToolkit(parent.getDisplay());

		Composite main = toolkit.createComposite(parent);
		main.setLayout(new FillLayout());

		// The parent's background is set to the form toolkit's colour so the page area matches the
		// form.
		parent.setBackground(main.getBackground());
		main.setToolTipText("When you are ready, press Next to add some images to the web album.");

		Composite secInfoClient = toolkit.createComposite(main);
		secInfoClient.setLayout(new GridLayout(2, false));
		secInfoClient.setLayoutData(new GridData(GridData.FILL_BOTH));

		// title
		IQCustomLabel titleLabel = new IQCustomLabel(secInfoClient, "Title", toolkit, true);
		titleLabel.getLabel().setToolTipText("Give the album a name.");
		priv_tbLabel = toolkit.createText(secInfoClient, null, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		priv_tbLabel.setLayoutData(gd);
		priv_tbLabel.addModifyListener(priv_textModifyListener);
		priv_tbLabel.setToolTipText("Give the album a name.");

		// event date
		IQCustomLabel dateLabel = new IQCustomLabel(secInfoClient, "Event Date", toolkit, true);
		dateLabel.getLabel().setToolTipText("The date of the event for these images.");
		dtEventDate = new DateTime(secInfoClient, SWT.DATE | SWT.BORDER | SWT.DROP_DOWN);
		toolkit.adapt(dtEventDate);
		dtEventDate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		dtEventDate.addListener(SWT.Selection, priv_fieldChangedListner);
		dtEventDate.setToolTipText("The date of the event for these images.");

		// keyword
		IQCustomLabel keywordLabel = new IQCustomLabel(secInfoClient, "Keyword", toolkit, true);
		keywordLabel.getLabel().setToolTipText("A code that your customers can use to search for the album online.");
		priv_tbKeyword = toolkit.createText(secInfoClient, null, SWT.BORDER);
		priv_tbKeyword.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The widget itself caps keyword input at 25 characters; nothing else here checks its
		// length.
		priv_tbKeyword.setTextLimit(25);
		priv_tbKeyword.addModifyListener(priv_textModifyListener);
		priv_tbKeyword.setToolTipText("A code that your customers can use to search for the album online.");
		// password
		Label pwLabel = toolkit.createLabel(secInfoClient, "Password");
		pwLabel.setToolTipText("Specify this option if you want to require customers to enter a password to view the album.");
		priv_tbPassword = toolkit.createText(secInfoClient, null, SWT.BORDER);
		priv_tbPassword.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		priv_tbPassword.addModifyListener(priv_textModifyListener);
		priv_tbPassword.setToolTipText("Specify this option if you want to require customers to enter a password to view the album.");

		// Fields are filled only after setControl, and each setText fires the modify listener, so
		// a preloaded title and keyword already run validateInput and can mark the page complete.
		setControl(main);

		// A null album field leaves its widget at the default: empty text, or the DateTime's
		// current date.
		if(priv_album.getTitle()!=null){
			priv_tbLabel.setText(priv_album.getTitle());
		}
		
		if(priv_album.getEventDate()!=null){
			PublisherUIUtils.setDate(dtEventDate, priv_album.getEventDate());
		}
		
		if(priv_album.getKeyword()!=null){
			priv_tbKeyword.setText(priv_album.getKeyword());
		}
		
		if(priv_album.getPassword()!=null){
			priv_tbPassword.setText(priv_album.getPassword());
		}
		
		// The fields are locked after the values are loaded, so an edit keeps the album's existing
		// title, date and keyword.
		if(isUpdate)
		{
			priv_tbLabel.setEnabled(false);
			dtEventDate.setEnabled(false);
			priv_tbKeyword.setEnabled(false);
		}
	}
	
	@Override
	public boolean isDirty() {
		return true;
	}
	
	@Override
	public void refresh() {
		if(isUpdate)
		{
			priv_tbPassword.setFocus();
		}
		else
		{
			priv_tbLabel.setFocus();
		}
	}
	
	/**
	 * One listener is shared by all three text fields, so any keystroke in any of them
	 * re-validates the whole page.
	 */
	private ModifyListener priv_textModifyListener = new ModifyListener()
	{
		@Override
		public void modifyText(ModifyEvent e) 
		{
			validateInput(); 
		}
	};
	
	/**
	 * DateTime reports changes as SWT.Selection rather than as modify events; the date value
	 * itself is never checked.
	 */
	private Listener priv_fieldChangedListner = new Listener()
	{
		@Override
		public void handleEvent(Event e) 
		{
	        validateInput(); 
		} 
	};
	
    /**
     * Example: title "  Summer " with an empty keyword sets the album title and window title to
     * "Summer" and leaves the page incomplete; a blank title stores "New Event" in the album and
     * skips the keyword check. The password never affects completeness.
     */
    private void validateInput()
    {
    	priv_album.setTitle(priv_tbLabel.getText().trim());
		((Wizard)getWizard()).setWindowTitle(priv_album.getTitle());
		
    	if (priv_tbLabel.getText().trim().equals(""))
    	{
    		priv_album.setTitle("New Event");
    		setPageComplete(false);
    	 	return;
    	}
    	else if(priv_tbKeyword.getText().trim().equals(""))
    	{
    		setPageComplete(false);
    		return;
    	}
    	else
    	{
    		setPageComplete(true);
    	}
    }
    
    /**
     * These getters return the trimmed contents of the live widgets, including disabled ones in
     * update mode, and must only be called after createControl.
     */
    public String getAlbumTitle()
    {
    	return priv_tbLabel.getText().trim();
    }
    
    /**
     * The Date is built from the DateTime widget by PublisherUIUtils.
     */
    public Date getEventDate()
    {
		return PublisherUIUtils.getDate(dtEventDate);
    }
    
    public String getKeyword()
    {
    	return priv_tbKeyword.getText().trim();
    }
    
    public String getPassword()
    {
    	return priv_tbPassword.getText().trim();
    }
}
