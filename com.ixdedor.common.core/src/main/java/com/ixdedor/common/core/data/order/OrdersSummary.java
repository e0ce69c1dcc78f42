/*
 * Carries totals the server computes over a filtered set of orders; nothing here adds them up.
 */
package com.ixdedor.common.core.data.order;

/**
 * Totals over the orders a filter selects: the amount, the net pay and the number of orders.
 */
public class OrdersSummary {

	/**
	 * Boxed, so each total reads as null when the response leaves it out.
	 */
	private Double total;
	private Double netPay;
	private Integer totalOrders;

	public Double getTotal() {
		return total;
	}

	public void setTotal(Double total) {
		this.total = total;
	}

	public Double getNetPay() {
		return netPay;
	}

	public void setNetPay(Double netPay) {
		this.netPay = netPay;
	}

	public Integer getTotalOrders() {
		return totalOrders;
	}

	public void setTotalOrders(Integer totalOrders) {
		this.totalOrders = totalOrders;
	}
}
