/*
 * Collects barcode export settings on one page, then hands the chosen file, the duplicate flag and
 * the constructor's id, title and subject list to a background PDF job.
 */
package com.ixdedor.client.publisher.ui.wizards.subjects;

import com.ixdedor.client.publisher.subject.pdf.ExportBarcodePDFJob;
import com.ixdedor.common.core.data.gallery.Subject;

import java.io.File;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;

public class ExportBarcodeWizard extends Wizard {
	private int id;
	private String title;
	private List<Subject> subjects;
	private ExportBarcodeWizardPage page = null;
	
	public ExportBarcodeWizard(int id, String title, List<Subject> subjects) {
		
		this.id = id;
		this.title = title;
		this.subjects = subjects;
	}

	public void addPages() {
		page = new ExportBarcodeWizardPage();
		addPage(page);
	}
	
	/**
	 * Relies on addPages having created the page. The job is only scheduled, so the wizard closes
	 * right away without waiting for the PDF to be written.
	 */
	public boolean performFinish() {
		
		File output = new File(page.getFileName());
		
		ExportBarcodePDFJob job = new ExportBarcodePDFJob(output, title, id, subjects, page.isDuplicate());
		job.schedule();
		return true;
	}

}
