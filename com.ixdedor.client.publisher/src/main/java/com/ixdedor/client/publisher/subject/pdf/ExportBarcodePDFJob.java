/*
 * Runs as a user-visible Eclipse job that renders the subject barcode sheet to a PDF file in one
 * streaming pass. The constructor only stores the inputs. run opens the file, creates a fresh FOP
 * renderer that writes into it and compiles the embedded stylesheet. The transformer then pulls
 * SAX events from SubjectDataReader over a SubjectDataInputSource, so the subject XML is never
 * built as a document or written anywhere. The stylesheet's output goes straight into FOP's
 * content handler, and every failure is returned as an error status rather than thrown.
 */
package com.ixdedor.client.publisher.subject.pdf;

import com.ixdedor.common.core.data.gallery.Subject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Writes a PDF with one entry per subject: the name, the subject code as a Code 128 barcode and
 * the subject's gallery address as a Data Matrix code. SubjectDataReader turns the subjects into
 * XML, the stylesheet below turns that into XSL-FO, and Apache FOP with the Barcode4J extension
 * renders it.
 */
public class ExportBarcodePDFJob extends Job {

	/**
	 * Lays out US Letter pages with half-inch margins, and puts the title, studio and phone in the
	 * region-before so they repeat on every page. It expects an event root with title, studio,
	 * phone and subject children, and each subject supplies firstName, lastName, code and
	 * eventurl. Each subject becomes a two-column table kept on one page. The Code 128 block
	 * appears only when code has text, because string(code) is false for a missing or empty
	 * element. The empty block keeps the flow non-empty when there are no subjects, which XSL-FO
	 * requires.
	 */
	private static final String STYLESHEET = """
			<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
			    xmlns:fo="http://www.w3.org/1999/XSL/Format" xmlns:barcode="http://barcode4j.krysalis.org/ns">
			  <xsl:template match="/event">
			    <fo:root font-family="Helvetica" font-size="10pt">
			      <fo:layout-master-set>
			        <fo:simple-page-master master-name="page" page-width="8.5in" page-height="11in" margin="0.5in">
			          <fo:region-body margin-top="0.5in"/>
			          <fo:region-before extent="0.4in"/>
			        </fo:simple-page-master>
			      </fo:layout-master-set>
			      <fo:page-sequence master-reference="page">
			        <fo:static-content flow-name="xsl-region-before">
			          <fo:block font-weight="bold"><xsl:value-of select="title"/></fo:block>
			          <fo:block><xsl:value-of select="studio"/><xsl:text>  </xsl:text><xsl:value-of select="phone"/></fo:block>
			        </fo:static-content>
			        <fo:flow flow-name="xsl-region-body">
			          <fo:block/>
			          <xsl:apply-templates select="subject"/>
			        </fo:flow>
			      </fo:page-sequence>
			    </fo:root>
			  </xsl:template>
			  <xsl:template match="subject">
			    <fo:table table-layout="fixed" width="100%" keep-together.within-page="always"
			        border-bottom="0.5pt solid black" space-after="4pt">
			      <fo:table-column column-width="60%"/>
			      <fo:table-column column-width="40%"/>
			      <fo:table-body>
			        <fo:table-row>
			          <fo:table-cell padding="4pt">
			            <fo:block font-size="12pt" font-weight="bold"><xsl:value-of select="concat(firstName, ' ', lastName)"/></fo:block>
			            <xsl:if test="string(code)">
			              <fo:block space-before="4pt"><fo:instream-foreign-object>
			                <barcode:barcode message="{code}"><barcode:code128><barcode:height>12mm</barcode:height></barcode:code128></barcode:barcode>
			              </fo:instream-foreign-object></fo:block>
			            </xsl:if>
			          </fo:table-cell>
			          <fo:table-cell padding="4pt">
			            <fo:block><fo:instream-foreign-object>
			              <barcode:barcode message="{eventurl}"><barcode:datamatrix><barcode:module-width>0.5mm</barcode:module-width></barcode:datamatrix></barcode:barcode>
			            </fo:instream-foreign-object></fo:block>
			            <fo:block font-size="8pt"><xsl:value-of select="eventurl"/></fo:block>
			          </fo:table-cell>
			        </fo:table-row>
			      </fo:table-body>
			    </fo:table>
			  </xsl:template>
			</xsl:stylesheet>
			""";

	/**
	 * The target file is created or truncated when the job runs.
	 */
	private final File output;
	/**
	 * title and galleryID are only handed on to SubjectDataInputSource.
	 */
	private final String title;
	private final int galleryID;
	private final List<Subject> subjects;
	private final boolean duplicate;

	/**
	 * @param duplicate whether every subject is printed twice in a row
	 */
	public ExportBarcodePDFJob(File output, String title, int galleryID, List<Subject> subjects, boolean duplicate) {
		super("Exporting Barcode PDF...");
		this.output = output;
		this.title = title;
		this.galleryID = galleryID;
		this.subjects = subjects;
		this.duplicate = duplicate;
		// Marks the job as started by the user, so the workbench may show its progress in a dialog
		// rather than only in the background.
		setUser(true);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// try-with-resources closes the stream, and an exception from that close, such as the
		// final flush of the buffer, also lands in the catch below.
		try (OutputStream out = new BufferedOutputStream(Files.newOutputStream(output.toPath()))) {
			// FOP resolves relative URIs against the output's folder; getAbsoluteFile is needed
			// because a relative File such as new File("a.pdf") has a null parent.
			FopFactory fopFactory = FopFactory.newInstance(output.getAbsoluteFile().getParentFile().toURI());
			Fop fop = fopFactory.newFop(MimeConstants.MIME_PDF, out);
			// A new Transformer is compiled from the string on every run, so no transformer state
			// is shared between jobs.
			Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(new StringReader(STYLESHEET)));
			// The transformer calls parse on the reader with the input source, and the reader's
			// events are the XML the stylesheet matches. The result handler passes the FO straight
			// to FOP, which writes the PDF as the events arrive.
			transformer.transform(new SAXSource(new SubjectDataReader(duplicate), new SubjectDataInputSource(subjects, title, galleryID)),
					new SAXResult(fop.getDefaultHandler()));
		} catch (Exception e) {
			// This catches everything from opening the file to closing it, and the cause is kept
			// in the returned status.
			return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", "Could not export the barcodes to " + output, e);
		}
		// Reached only after the stream has been closed without error.
		return Status.OK_STATUS;
	}
}
