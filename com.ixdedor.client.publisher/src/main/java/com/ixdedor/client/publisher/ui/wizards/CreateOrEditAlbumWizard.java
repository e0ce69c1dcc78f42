/*
 * Runs a two-page album wizard, the properties page followed by the images page, and both pages
 * receive the same Album. The pages are built in the constructor and registered in addPages in
 * that order. On Finish the user must confirm, and only then are the title, event date, keyword
 * and password copied from the properties page into the album. Cancel also asks for confirmation
 * and closes the wizard only on yes.
 */
package com.ixdedor.client.publisher.ui.wizards;

import com.ixdedor.client.publisher.utils.Constants;
import com.ixdedor.common.core.data.album.Album;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;

public class CreateOrEditAlbumWizard extends Wizard implements Constants{

	private Album album;

	private AlbumPropertiesWizardPage priv_albumProperties;
	private AlbumImagesWizardPage priv_albumImages;

	public CreateOrEditAlbumWizard()
	{
		// The no-argument form creates an empty Album in create mode.
		this(new Album(), false);
	}
	
	public CreateOrEditAlbumWizard(Album album, boolean isUpdate) 
	{
		super();
		
		this.album = album;
		// The window title starts as the album's title; the properties page replaces it as the
		// title field changes.
		setWindowTitle(album.getTitle());
		
		priv_albumProperties = new AlbumPropertiesWizardPage(album, isUpdate);
		priv_albumImages = new AlbumImagesWizardPage(album, isUpdate);
		
	}
	
	public void addPages()
	{
		addPage(priv_albumProperties);
		addPage(priv_albumImages);
	}

	public boolean performFinish()
	{
		String message = "Are you sure you want to publish this Album?";
		// SWT.SHEET asks for the dialog to be attached to the wizard shell as a sheet where the
		// platform supports it; a false result keeps the wizard open.
		boolean result = MessageDialog.open(MessageDialog.QUESTION, getShell(), "Confirm Publish", message, SWT.SHEET);
		
		if(result)
		{
			album.setTitle(priv_albumProperties.getAlbumTitle());
			album.setEventDate(priv_albumProperties.getEventDate());
			album.setKeyword(priv_albumProperties.getKeyword());
			album.setPassword(priv_albumProperties.getPassword());
		}
		return result;
	}
	
	public boolean performCancel()
	{
		String message = "Are you sure you want to cancel?";
		return MessageDialog.open(MessageDialog.QUESTION, getShell(), "Confirm Cancel", message, SWT.SHEET);
	}
	
	/**
	 * Sets the completion state of both pages at once, replacing whatever the properties page's
	 * own validation last decided, until its next edit.
	 */
	public void setWizardComplete(boolean wizardComplete){
		priv_albumProperties.setPageComplete(wizardComplete);
		priv_albumImages.setPageComplete(wizardComplete);
	}

	public Album getAlbum(){
		return album;
	}
}
