/*
 * Singleton registry of queued publish jobs, keyed by the file path each one processes. schedule
 * records the job and attaches a done listener before starting it. When a job finishes, the
 * listener removes the entry and notifies the update listeners. JobFinderJob calls contains before
 * scheduling so that a path is not queued twice while its job is pending or running.
 */
package com.ixdedor.client.autopublisher.jobs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Keeps track of the IQ Publisher jobs, adds, and removes Jobs.
 * 
 */
public class JobQueueManager {

	public interface IJobQueueManagerUpdateListener {
		public void handleJobQueueManagerUpdated();
	}

	/**
	 * A copy-on-write list lets listeners be added or removed while a notification loop is
	 * iterating it.
	 */
	List<IJobQueueManagerUpdateListener> listeners = new CopyOnWriteArrayList<IJobQueueManagerUpdateListener>();

	/**
	 * An entry lives from schedule until the job's done event. Scheduling an existing key again
	 * replaces the stored job.
	 */
	private Map<String, PublishJob> jobs = new HashMap<String, PublishJob>();
	private static JobQueueManager instance = new JobQueueManager();

	public static JobQueueManager getInstance() {
		return instance;
	}

	public Map<String, PublishJob> getJobs() {
		return jobs;
	}

	public synchronized boolean contains(String filePath) {
		return jobs.containsKey(filePath);
	}

	public synchronized void schedule(String filePath, PublishJob job) {
		jobs.put(filePath, job);
		// The done listener is attached before schedule, so even a job that finishes at once still
		// triggers removal.
		job.addJobChangeListener(jobDoneAdapter);
		job.schedule();
		for (IJobQueueManagerUpdateListener listener : listeners) {
			listener.handleJobQueueManagerUpdated();
		}
	}

	public synchronized void remove(String filePath) {
		jobs.remove(filePath);
	}

	/**
	 * Removes the entry by PublishJob.getFilePath. This works only because callers pass the job's
	 * own file path as the key.
	 */
	private JobChangeAdapter jobDoneAdapter = new JobChangeAdapter() {

		public void done(IJobChangeEvent event) {
			String path = ((PublishJob) event.getJob()).getFilePath();
			remove(path);
			for (IJobQueueManagerUpdateListener listener : listeners) {
				listener.handleJobQueueManagerUpdated();
			}
		};

	};

	public void addListener(IJobQueueManagerUpdateListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IJobQueueManagerUpdateListener listener) {
		listeners.remove(listener);
	}
	
}
