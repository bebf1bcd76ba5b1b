package com.selbetor.model.domain.enumutil;

/** Company settings, looked up by name. */
public enum CompanySettingConstant {
    alipayEnable, chinapayEnable, wepayEnable, dtpHHPackageId, dtpHHRenewPrice
}
