package com.galmenix.android.sdk.module.member.data;

import com.galmenix.android.sdk.module.account.HHUserPro;

import java.io.Serializable;
import java.util.List;

/**
 * The user and the family members, as the server lists them.
 */
public class Members implements Serializable {
    public List<HHUserPro> memberList;
}
