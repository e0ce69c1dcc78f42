/*
 * Fetches a resource into a local file from Eclipse jobs. It also creates temporary directories
 * and files, each registered for deletion when the JVM exits. Each download job first treats the
 * url string as a local path and copies that file if it exists; otherwise it fetches the url
 * through downloadFile. A job always finishes with an OK FileStatus, so callers learn whether the
 * fetch worked only by checking getFile() for null.
 */
package com.ixdedor.client.common.core.ui.util;

import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.IQUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class BaseCloneUtil {
	
	/**
	 * Returns null when the directory cannot be created; overrideTemp is used as the name prefix.
	 */
	public static File createTempDirectory(String overrideTemp) {
		try {
			File f = Files.createTempDirectory(overrideTemp).toFile();
			f.deleteOnExit();
			return f;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	public static File createTempFile(String prefix, String suffix) {
		try {
			File f = Files.createTempFile(prefix, suffix).toFile();
			f.deleteOnExit();
			return f;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * Same as the single-file variant below, except the target is fileName resolved inside
	 * directory.
	 */
	public static Job getDownloadJob(final File directory, final String fileName,final  String url) {
		Job j = new Job("Downloading resources...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				File file = new File(directory,fileName);
				// A url string that names an existing file on disk is copied, not downloaded.
				File localCheck = new File(url);
				File f = null;
				if(localCheck.exists()){
					try {
						IQUtils.copyFile(localCheck, file);
						f = file;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					f = downloadFile(file,url);
				}
				return new FileStatus(f);
			}
		};
		return j;
	}

	/**
	 * Writes the body only for a 200 response with a non-empty byte array. Any other status, an
	 * empty body, or an IO, status or argument error makes it return null.
	 */
	public static File downloadFile(File file,String url) {
		try {
			IQRestHttpResponse response = ServerUtils.doServerGetFile(url, new HashMap<String, String>());
			if(response.getStatusCode()==200 && response.getBytes()!=null && response.getBytes().length>0){
				IQUtils.writeFile(file, response.getBytes());
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (StatusException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Job getDownloadJob(final File file, final String url) {
		Job j = new Job("Downloading resources...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				File localCheck = new File(url);
				File f = null;
				if(localCheck.exists()){
					try {
						IQUtils.copyFile(localCheck, file);
						f = file;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					f = downloadFile(file,url);
				}
				return new FileStatus(f);
			}			
		};
		return j;
	}
	
	/**
	 * Severity 0 is IStatus.OK even when the copy or download failed; in that case the carried
	 * file is null.
	 */
	public static class FileStatus extends Status{
		
		File f = null;
		public FileStatus(File f) {
			super(0, "com.ixdedor.client.common.core", "OK");
			this.f = f;
		}
		
		public File getFile(){
			return f;
		}
		
	}

}
