/*
 * A concrete ArrayList of OrderCommentHelper items, adding only a fixed serialization version id.
 */
package com.selbetor.interfaces.inter_register;

import com.selbetor.model.domain.model.OrderCommentHelper;

import java.util.ArrayList;

/**
 * 医生订单评价列表类
 */
public class OrderCommentList extends ArrayList<OrderCommentHelper> {
	private static final long serialVersionUID = 1L;
}
