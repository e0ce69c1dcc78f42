package com.ixdedor.common.core.data.lab.support;

/**
 * A permission a customer holds on a catalog, as a catalog permission load reports it. The
 * client only carries these values; it names none of them.
 */
public enum CatalogPermission {
}
