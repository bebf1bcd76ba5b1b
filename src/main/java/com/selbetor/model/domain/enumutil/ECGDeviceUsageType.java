package com.selbetor.model.domain.enumutil;

import com.selbetor.model.domain.interfaceutil.NamedObject;

/**
 * Marks an ECG device as a demo unit or a terminal, with a display label through NamedObject.
 */
public enum ECGDeviceUsageType implements NamedObject {
    demo("样机"),
    terminal("终端");

    private String text;

    private ECGDeviceUsageType(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    /**
     * Looks up a usage type by exact constant name and gives null when valueOf throws on a null or
     * unknown name.
     */
    public static ECGDeviceUsageType getStatus(String name) {
        ECGDeviceUsageType type = null;
        try {
            type = ECGDeviceUsageType.valueOf(name);
        } catch (Exception ex) {

        }
        return type;
    }
}
