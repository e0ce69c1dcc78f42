/*
 * Date subtype of CustomDataField with no state of its own; only getType and its "@type" name set
 * it apart.
 */
package com.ixdedor.publisher.common.core;

import com.ixdedor.common.core.data.support.DataFieldType;

/**
 * A date field.
 */
public class CustomDataDate extends CustomDataField {

	@Override
	public DataFieldType getType() {
		return DataFieldType.DATE;
	}
}
