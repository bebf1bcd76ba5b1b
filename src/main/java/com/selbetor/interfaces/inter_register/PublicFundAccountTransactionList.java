/*
 * A concrete ArrayList of PublicFundAccountTransaction items; it adds no behaviour, only a fixed
 * serialization version id.
 */
package com.selbetor.interfaces.inter_register;

import com.selbetor.model.domain.model.PublicFundAccountTransaction;

import java.util.ArrayList;

/**
 * 医保账户交易记录列表类
 */
public class PublicFundAccountTransactionList extends ArrayList<PublicFundAccountTransaction> {
	private static final long serialVersionUID = 1L;
}
