/*
 * Six order states, each with a display label for NamedObject; mannualCancel keeps that exact
 * spelling, which any valueOf lookup must match.
 */
package com.selbetor.model.domain.enumutil;

import com.selbetor.model.domain.interfaceutil.NamedObject;

public enum OrderStatus implements NamedObject { 
    placed("排队中"), 
    accepted("咨询中"), 
    rejected("拒绝"), 
    completed("完成"), 
    canceled("取消"),
    mannualCancel("系统取消");

    private String text;
    
	private OrderStatus(String text) {
		this.text = text;
	}

    @Override
    public String getText() {
        return text;
    }
}
