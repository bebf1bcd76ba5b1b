/*
 * Kinds of public fund account transaction: recharge, refund and settlement.
 */
package com.selbetor.model.domain.enumutil;

public enum PublicFundAccountTransactionType {
    recharge,
    refund,
    settlement
}
