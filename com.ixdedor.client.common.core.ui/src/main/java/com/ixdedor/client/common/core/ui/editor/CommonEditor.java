/*
 * Base for item editors whose UI is an Eclipse Forms Form: EditorHandler passes each editor its
 * item through init, then calls opened, and calls closed when the part is removed.
 */
package com.ixdedor.client.common.core.ui.editor;

import com.ixdedor.common.core.IItem;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.ui.forms.IMessage;
import org.eclipse.ui.forms.widgets.Form;

public abstract class CommonEditor<T extends IItem> {

	public static final int TITLE_EDIT_PROP = 1;
	public static final int DIRTY_PROP = 2;

	public abstract void init(T item);

	public abstract Form getForm();

	public void opened() {
	}

	public void closed() {
	}

	public boolean containsError() {
		return false;
	}
	
	/**
	 * Returns true as soon as any child message of the form has ERROR type; a null message array
	 * or only warnings give false.
	 */
	protected boolean disablePresist(){
		boolean disablePresist = false;

		IMessage[] childMessages = getForm().getChildrenMessages();
		if (childMessages != null) {
			for (IMessage message : childMessages) {
				if (message.getMessageType() == IMessageProvider.ERROR) {
					disablePresist = true;
					break;
				}
			}
		}

		return disablePresist;
	}

}
