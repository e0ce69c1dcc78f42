/*
 * Polls the connection every ten seconds, up to sixty checks, either under a cancellable progress
 * dialog or on a plain background thread. runAndShow picks the path from the static shown flag:
 * when it is clear, the dialog path is used, and when it is set, a thread without a dialog is
 * started.
 */
package com.ixdedor.client.common.jobs;

import com.ixdedor.client.common.core.session.ConnectionChecker;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class InternetWaitingProgressDialog implements IRunnableWithProgress,Runnable{

	int count = 0;
	final int MAX_COUNT = 60;
	final int SLEEP_TIME = 10*1000;
	static boolean shown=false;
	private InternetWaitingProgressDialog() {}

	public static void runAndShow(){
		if(!shown){
			shown=true;
			// syncExec blocks the calling thread until the dialog has closed.
			Display.getDefault().syncExec(new Runnable(){
				@Override
				public void run(){
					try{
						ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
						// The first true runs the loop on a non-UI thread, and the second true
						// enables the Cancel button.
						dialog.run(true, true, new InternetWaitingProgressDialog());
					}catch(InterruptedException | InvocationTargetException e){
	
					}
				}
			});
		}else{
			// dialog already visible: wait in the background without another dialog
			Thread t = new Thread(new InternetWaitingProgressDialog());
			t.start();
		}
	}
	@Override
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		// The task total of 60 matches MAX_COUNT, so each worked(1) advances the dialog by one
		// step.
		monitor.beginTask("Waiting for Connection...", 60);
		checkAndWait(monitor);
		monitor.done();
		shown=false;
	}

	@Override
	public void run() {
		// A NullProgressMonitor never reports cancellation, so this path ends only on a connection
		// or after 60 × 10 s = 10 minutes.
		checkAndWait(new NullProgressMonitor());
	}
	public void checkAndWait(IProgressMonitor monitor){
		while (count < MAX_COUNT) {
            if (checkConnectionToIQ()) {
                break;
            }
            if (monitor.isCanceled())
                break;
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
            }            
            monitor.worked(1);
            count++;
		}
	}
	private boolean checkConnectionToIQ() {
		return ConnectionChecker.checkIQConnection();
	}
}
