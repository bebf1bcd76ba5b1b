/*
 * A concrete ArrayList of PatientUploadPhoto items, adding only a fixed serialization version id.
 */
package com.selbetor.interfaces.inter_register;

import com.selbetor.model.domain.model.PatientUploadPhoto;

import java.util.ArrayList;

/**
 * 上传图片信息列表类
 */
public class PatientUploadPhotoList extends ArrayList<PatientUploadPhoto> {
	private static final long serialVersionUID = 1L;
}
