/*
 * Callback that importers use to report errors and to ask for revalidation or a refresh.
 */
package com.ixdedor.client.publisher.subject;

public interface ISubjectContainer {

	public void setErrorMessage(String message);

	public void validate();

	public void refresh();

}
