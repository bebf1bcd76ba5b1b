/*
 * Lists the family's patients and opens screens to add or edit one. Patients come from the
 * registered user held by the application when there is one, and otherwise from PatientDao for the
 * stored ID card number. The list is sorted before it is handed to the adapter. Adding a patient
 * needs a network connection and is refused once six patients exist. After a child screen returns,
 * the list is rebuilt the same way so changes show up.
 */
package com.selbetor.ecgvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.adapter.FamgroupAdapter;
import com.selbetor.ecgvideo.dao.PatientDao;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.ToastUtil;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.domain.model.RegisteredUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * 家庭主页面，显示全部的病人列表
 */
public class FamliyGroupActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private FamgroupAdapter adapter;
    private RegisteredUser registeredUser;
    private LinearLayout famgroupAdd;
    private ListView listView;
    private String idCardNo;
    /**
     * onActivityResult compares against both request codes, and either one triggers a reload.
     */
    private final int REQUEST_PLUS = 100;
    private final int REQUEST_MODIFY = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_famliy_group);
        listView = (ListView) findViewById(R.id.famgroup_listview);
        famgroupAdd = (LinearLayout) findViewById(R.id.famgroup_add);
        famgroupAdd.setOnClickListener(this);
        registeredUser = ECGVideoApplication.getInstance().getRegisterUser();
        adapter = new FamgroupAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        idCardNo = PreferUtils.getIntance().getIdCardNo();
        List<Patient> patients = new ArrayList<>();
        // Without a registered user the local database is the source. On an empty list a toast is
        // shown and the adapter is left without rows.
        if (registeredUser==null){
            patients = PatientDao.getInstance(idCardNo).getAllPatients();
            if (patients.isEmpty()){
                ToastUtil.showShort(this,"您还未添加过病人");
                return;
            }
        }else {
            Set<Patient> patientSet = registeredUser.getPatients();
            if (patientSet==null||patientSet.isEmpty()){
                ToastUtil.showShort(this,"您还未添加过病人");
                return;
            }
            patients.addAll(patientSet);
        }
        // Sorting uses Patient's natural ordering, so Patient must be Comparable.
        Collections.sort(patients);
        adapter.setList(patients);
    }

    @Override
    public void onClick(View view) {
        if (view==famgroupAdd){//点击家庭成员新增按钮
            if (!CommUtils.isNetWorkConnected(this)){
                ToastUtil.showShort(this,"网络不可用");
                return;
            }
            /**
             * 家庭成员最多是6位，这边进行数量判断
             */
            registeredUser = ECGVideoApplication.getInstance().getRegisterUser();
            // The user is read again here rather than reused from onCreate, so patients added
            // since then are counted. Example: with six patients the dialog appears and the add
            // screen is not opened; with five, it opens.
            if (registeredUser==null){
                List<Patient> patients = PatientDao.getInstance(idCardNo).getAllPatients();
                if (patients!=null&&patients.size()>=6) {
                    noticeDialog("家庭成员最多可以添加六位！");
                    return;
                }
            }else {
                Set<Patient> patientSet = registeredUser.getPatients();
                if (patientSet!=null&&patientSet.size()>=6){
                    noticeDialog("家庭成员最多可以添加六位！");
                    return;
                }
            }
            startActivityForResult(new Intent(this,FamliyPlusActivity.class),REQUEST_PLUS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the list is reloaded even when the child screen was
        // cancelled.
        if (requestCode==REQUEST_PLUS||requestCode==REQUEST_MODIFY){
            registeredUser = ECGVideoApplication.getInstance().getRegisterUser();
            List<Patient> patient = new ArrayList<>();
            if (registeredUser==null){
                patient = PatientDao.getInstance(idCardNo).getAllPatients();
                if (patient.isEmpty()){
                    ToastUtil.showShort(this,"您还未添加过病人");
                    // Setting the empty list clears rows left over from before, such as when the
                    // last patient has been removed.
                    adapter.setList(patient);
                    return;
                }
            }else {
                Set<Patient> patientSet = registeredUser.getPatients();
                if (patientSet==null||patientSet.isEmpty()){
                    ToastUtil.showShort(this,"您还未添加过病人");
                    adapter.setList(patient);
                    return;
                }
                patient.addAll(patientSet);
            }
            Collections.sort(patient);
            adapter.setList(patient);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /**
         * ListView点击进入详情修改
         */
        Patient patient = (Patient) parent.getItemAtPosition(position);
        // A null item is ignored. Otherwise the patient is passed under the "Patient" key, which
        // the detail screen must read with the same key.
        if (patient==null){
            return;
        }
        Intent intent = new Intent(this,FamliyDetailActivity.class);
        intent.putExtra("Patient",patient);
        startActivityForResult(intent,REQUEST_MODIFY);
    }

    /**
     * Public with a single View parameter, the form a layout onClick handler needs.
     */
    public void onBack(View view) {
        finish();
    }
}
