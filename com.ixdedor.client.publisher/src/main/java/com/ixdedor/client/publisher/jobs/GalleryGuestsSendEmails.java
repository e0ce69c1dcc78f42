/*
 * Sends email to gallery guests as a job and counts each successful send. run first needs a
 * default EmailClient, then takes one of two paths: for a SUBJECT gallery with emailSubjects set
 * it reloads the online gallery and sends each subject a body with SUBJECT_CODE and GALLERY_CODE
 * replaced by that subject's code and ID, and a subject line with SUBJECT_CODE replaced; otherwise
 * it sends the same subject and body to every non-empty entry of guestEmails. A failed single send
 * is reported through IxdeDorExceptionUtil and the loop goes on, cancellation is checked after
 * each recipient, and getSentEmailCount gives the number of sends that succeeded.
 */
package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.common.email.EmailClient;
import com.ixdedor.client.common.jobs.SingleJobSchedulingRule;
import com.ixdedor.client.publisher.exception.EmailSendException;
import com.ixdedor.client.publisher.exception.IxdeDorExceptionUtil;
import com.ixdedor.client.publisher.ui.dialogs.EmailMarketingDialog;
import com.ixdedor.client.publisher.utils.server.GalleryManager;
import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.common.core.data.gallery.support.GalleryType;
import com.ixdedor.common.email.EmailException;
import com.ixdedor.publisher.common.core.IGalleryReference;
import com.ixdedor.publisher.common.core.SubjectGallery;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.IProgressConstants;

public class GalleryGuestsSendEmails extends Job
{
    private static final String SUB_TASK_MESSAGE = "Sending ({0} of {1}): {2}";

    private final IGalleryReference gallery;
    private final String[] guestEmails;
    private final String emailSubject;
    private final String emailBody;
    private final boolean emailSubjects;

    /**
     * Incremented once per address the client accepted without an EmailException, so a subject
     * with two semicolon-separated addresses adds two; nothing here resets it between runs.
     */
    private int sentEmailCount;

    public GalleryGuestsSendEmails(IGalleryReference gallery, String[] guestEmails, String emailSubject, String emailBody, boolean emailSubjects)
    {
        super("Emailing Gallery Guests");
        setRule(SingleJobSchedulingRule.STATIC_INSTANCE);
        // Uses the Eclipse progress property so the job is shown in the progress dialog.
        setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.TRUE);
        this.gallery = gallery;
        this.guestEmails = guestEmails;
        this.emailSubject = emailSubject;
        this.emailBody = emailBody;
        this.emailSubjects = emailSubjects;
        this.sentEmailCount = 0;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor)
    {
        // Work is sized by guestEmails.length on both paths; each path adds one unit per subject
        // or guest it sends to, and empty entries add none.
        monitor.beginTask("Emailing Gallery Guests...", guestEmails.length);

        EmailClient client = EmailClient.getDefault();
        // Without a default client nothing is sent and the job ends with a warning, leaving the
        // count at 0.
        if (client == null)
        {
            return new Status(IStatus.WARNING, "com.ixdedor.client.publisher", "Problem with the \"Email Server Configuration\". Please check your settings and retry.");
        }

        try
        {
            // emailSubjects only has an effect for SUBJECT galleries; any other type takes the
            // guestEmails path even when it is set.
            if (emailSubjects && gallery.getGalleryType() == GalleryType.SUBJECT)
            {
                // The cast relies on loadOnlineGallery returning a SubjectGallery for a SUBJECT
                // gallery; any exception here lands in the generic Exception handler below.
                SubjectGallery clonedGallery = (SubjectGallery) GalleryManager.getInstance().loadOnlineGallery(gallery.getID());
                List<Subject> subjects = clonedGallery.getSubjects();
                int count=1;
                for (Subject subject : subjects)
                {
                    String email = subject.getEmail();
                    // Subjects without an address are skipped with no progress unit, and count
                    // only numbers subjects that get a send, so the sub-task reads 1, 2, 3 even
                    // when earlier subjects were skipped.
                    if (email != null && !"".equals(email))
                    {
                        monitor.subTask(MessageFormat.format("Sending {0}: {1}", count++, email));
                        String newBody = emailBody.replaceAll(EmailMarketingDialog.SUBJECT_CODE, subject.getCode());
                        newBody = newBody.replaceAll(EmailMarketingDialog.GALLERY_CODE, Integer.toString( subject.getID() ));
                        // One subject can hold several addresses separated by semicolons; each
                        // gets its own send with the same personalized body, but the subject as a
                        // whole adds just one progress unit.
                        final String[] emails = email.split(";");
                        for (String add : emails)
                        {
                            try
                            {
                                client.sendEmail(add, emailSubject.replaceAll(EmailMarketingDialog.SUBJECT_CODE, subject.getCode()), newBody);
                                sentEmailCount++;
                            }
                            catch (EmailException e)
                            {
                                IxdeDorExceptionUtil.handleException(new EmailSendException("Failed to Send email for: " + subject.getCode(), e));
                            }
                        }
                        monitor.worked(1);

                        // Cancellation is checked only after a recipient is fully handled, so a
                        // cancel never interrupts a send in progress; the exception becomes
                        // CANCEL_STATUS below.
                        if (monitor.isCanceled())
                        {
                            throw new OperationCanceledException();
                        }
                    }
                }
            }
            else
            {
                for (int i = 0; i < guestEmails.length; i++)
                {
                    String recipient = guestEmails[i];

                    if (!"".equals(recipient))
                    {
                        // The shown index is i + 1 over the whole array, so blank entries still
                        // take a position: with entries a, empty, c the sub-tasks read 1 of 3 and
                        // 3 of 3.
                        monitor.subTask(MessageFormat.format(SUB_TASK_MESSAGE, (i + 1), guestEmails.length, recipient));

                        try
                        {
                            client.sendEmail(recipient, emailSubject, emailBody);
                            sentEmailCount++;
                        }
                        catch (EmailException e)
                        {
                            IxdeDorExceptionUtil.handleException(new EmailSendException("Failed to Send email to: " + recipient, e));
                        }
                        monitor.worked(1);

                        if (monitor.isCanceled())
                        {
                            throw new OperationCanceledException();
                        }
                    }
                }
            }

        }
        catch (OperationCanceledException e)
        {
            return Status.CANCEL_STATUS;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return new Status(IStatus.WARNING, "com.ixdedor.client.publisher", "An error occurred while sending emails. Please check your settings and retry.", ex);
        }
        finally
        {
            monitor.done();
        }
        return Status.OK_STATUS;
    }

    public int getSentEmailCount()
    {
        return sentEmailCount;
    }
}
