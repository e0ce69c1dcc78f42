package com.ixdedor.common.core.data.constants.impl;

/**
 * A lab attribute of a shipment.
 */
public class ShipmentLabAttribute extends AbstractLabAttribute {
}
