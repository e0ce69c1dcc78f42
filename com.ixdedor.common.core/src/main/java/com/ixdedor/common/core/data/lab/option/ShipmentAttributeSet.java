/*
 * Tags the shipment target; Jackson names this subtype ShipmentAttributeSet.
 */
package com.ixdedor.common.core.data.lab.option;

/**
 * The attribute values an option sets on the shipment of the order.
 */
public class ShipmentAttributeSet extends OptionAttributeSet {

	@Override
	public String getType() {
		return "Shipment";
	}
}
