/*
 * A concrete ArrayList of RegisteredUser items, adding only a fixed serialization version id.
 */
package com.selbetor.interfaces.inter_register;

import com.selbetor.model.domain.model.RegisteredUser;

import java.util.ArrayList;

/**
 * 就诊人列表类
 */
public class RegisteredUserList extends ArrayList<RegisteredUser> {
	private static final long serialVersionUID = 1L;
}
