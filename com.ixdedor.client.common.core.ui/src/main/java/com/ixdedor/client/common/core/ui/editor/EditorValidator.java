/*
 * Records form validation errors per part, both in an Eclipse Forms message manager and in a local
 * map of failing field keys that containsError and getErrorFields read.
 */
package com.ixdedor.client.common.core.ui.editor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.ui.forms.IMessageManager;

public class EditorValidator {

	protected Map<Object, String> keys = new HashMap<Object, String>();
	protected Map<Object, Set<String>> errorMap = new HashMap<Object, Set<String>>();
	protected IMessageManager messageManager;

	public EditorValidator(IMessageManager messageManager) {
		this.messageManager = messageManager;
	}

	public void addOrRemove(boolean isError, Object part, String message, String key) {
		if (isError) {
			addErrorMessage(part, message, key);
		} else {
			removeMessage(part, key);
		}
	}

	public void addErrorMessage(Object part, String message, String key) {
		// Message keys are prefixed with a per-part random UUID, so the same field key on two
		// parts gives two separate messages.
		messageManager.addMessage(getKey(part) + "_" + key, message, part, IMessageProvider.ERROR);
		Set<String> errorList = errorMap.get(part);
		if (errorList == null) {
			errorList = new HashSet<String>();
			errorMap.put(part, errorList);
		}
		errorList.add(key);
	}

	public void removeMessage(Object part, String key) {
		messageManager.removeMessage(getKey(part) + "_" + key);
		Set<String> errorList = errorMap.get(part);
		if (errorList != null) {
			errorList.remove(key);
			// An emptied set is removed, so once a part's last error is cleared getErrorFields
			// returns null rather than an empty set.
			if (errorList.isEmpty()) {
				errorMap.remove(part);
			}
		}
	}

	public boolean containsError(Object part) {
		if (errorMap.containsKey(part) && !errorMap.get(part).isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	public Set<String> getErrorFields(Object part) {
		return errorMap.get(part);
	}

	/**
	 * The UUID is created on first use and kept for that part for the life of this validator.
	 */
	public String getKey(Object part) {
		String key = keys.get(part);
		if (key != null) {
			return key;
		} else {
			key = UUID.randomUUID().toString();
			keys.put(part, key);
			return key;
		}
	}

}
