package com.ixdedor.common.core.data.customer;

/**
 * A customer as a service's customer list gives it: little more than its ID.
 */
public class BasicCustomer extends AbstractCustomer {
}
