package com.ixdedor.common.core.data.lab.option;

import com.ixdedor.common.core.data.Service;

/**
 * An option group that a service itself holds; its parent is the service.
 */
public class ServiceLevelOptionGroup extends OptionGroup<Service> {
}
