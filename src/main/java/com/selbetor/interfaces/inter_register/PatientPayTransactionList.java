/*
 * A concrete ArrayList of PatientPayTransaction items, adding only a fixed serialization version
 * id.
 */
package com.selbetor.interfaces.inter_register;

import com.selbetor.model.domain.model.PatientPayTransaction;

import java.util.ArrayList;

/**
 * 自费交易记录列表类
 */
public class PatientPayTransactionList extends ArrayList<PatientPayTransaction> {
	private static final long serialVersionUID = 1L;
}
