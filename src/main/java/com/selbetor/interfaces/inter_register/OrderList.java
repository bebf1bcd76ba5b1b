/*
 * A concrete ArrayList of Order items with a fixed serialization id.
 */
package com.selbetor.interfaces.inter_register;

import com.selbetor.model.domain.model.Order;

import java.util.ArrayList;

/**
 * 预约订单列表类
 */
public class OrderList extends ArrayList<Order> {
	private static final long serialVersionUID = 1L;
}
