/*
 * Accepts an edit when the inserted fragment is empty, as on deletion, or when
 * Utils.convertToInteger accepts it. A null fragment or a StatusException from the conversion
 * vetoes the edit. Only the inserted fragment is checked, not the resulting field content.
 */
package com.ixdedor.client.common.core.ui.util;

import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.Utils;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

public class IntegerVerifyListener implements VerifyListener {

	public IntegerVerifyListener() {
	}

	@Override
	public void verifyText(VerifyEvent e) {
		try {
			if (e.text != null && e.text.equals("")) {
				e.doit = true;
				return;
			} else if (e.text != null) {
				Utils.convertToInteger(e.text);
				e.doit = true;
				return;
			}
		} catch (StatusException e1) {
		}
		e.doit = false;
	}

}
