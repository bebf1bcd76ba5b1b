/*
 * Ways a card was obtained, each with a display label; getType rebuilds a constant from its stored
 * name.
 */
package com.selbetor.model.domain.enumutil;

import com.selbetor.model.domain.interfaceutil.NamedObject;

public enum HHCardSource implements NamedObject {

    purchase("购买"),
    gift("转赠"),
    referral("推荐奖励");

    private String text;

    private HHCardSource(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    /**
     * Returns null instead of throwing when the name is null or matches no constant.
     */
    public static HHCardSource getType(String name) {
        try {
            return HHCardSource.valueOf(name);
        } catch (Exception ex) {
            return null;
        }
    }

}
