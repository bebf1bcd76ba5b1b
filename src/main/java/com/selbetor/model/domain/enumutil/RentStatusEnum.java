/*
 * Rental states with display labels, plus canWork, which splits the states into two groups.
 */
package com.selbetor.model.domain.enumutil;

import com.selbetor.model.domain.interfaceutil.NamedObject;

/**
 * Defined: RentStatusEnum.
 */
public enum RentStatusEnum implements NamedObject {
    /**
     * 新租
     */
    pending("新租"),
    /**
     * 出租
     */
    running("出租"),
    /**
     * 暂停
     */
    pause("暂停"),
    /**
     * 售出
     */
    sellout("售出"),
    /**
     * 退租
     */
    cancel("退租"),
    /**
     * 更换
     */
    change("更换");

    private String text;

    private RentStatusEnum(String text) {
        this.text = text;
    }
    /**
     * Returns true only for pending, running and sellout; pause, cancel and change fall through to
     * false. A null argument throws NullPointerException at the switch.
     */
    public static boolean canWork(RentStatusEnum rse)
    {
        switch(rse)
        {
            case pending:
            case running:
            case sellout:
                return true;
        }
        return false;
    }
    @Override
    public String getText() {
        return text;
    }
}
