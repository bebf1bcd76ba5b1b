/*
 * Shows the signed-in user's profile page: it inflates the layout, binds six clickable rows that
 * each open another screen, and fills in phone and name when the fragment starts. Profile data
 * comes from the application's in-memory user or, when that is absent, from the local user store
 * keyed by the id card number saved in preferences. Only the in-memory case posts a delayed
 * message, whose handler loads the cached photo and draws it as a circle. View fields are set in
 * onActivityCreated, so onStart and the handler rely on that having run first.
 */
package com.selbetor.ecgvideo.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.activity.ContactActivity;
import com.selbetor.ecgvideo.activity.DeviceActivity;
import com.selbetor.ecgvideo.activity.FamliyInfoDetailActivity;
import com.selbetor.ecgvideo.activity.HTMLActivity;
import com.selbetor.ecgvideo.activity.SetActivity;
import com.selbetor.ecgvideo.activity.VideoDoctorActivity;
import com.selbetor.ecgvideo.dao.RegisterUserDao;
import com.selbetor.ecgvideo.utils.CacheManager;
import com.selbetor.ecgvideo.utils.ImageUtil;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.model.domain.model.RegisteredUser;
import com.selbetor.model.domain.model.RegisteredUserPhoto;
import com.selbetor.model.util.StringUtil;

public class MyInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Keys under which newInstance stores its two strings in the arguments bundle and onCreate
     * reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private TextView phone;
    private ImageView levelImg;
    private TextView name;
    private ImageView photo;
    private RelativeLayout infoDetail;
    private RelativeLayout myDevice;
    private RelativeLayout videoDoctor;
    private RelativeLayout set;
    private RelativeLayout help;
    private RelativeLayout contact;
    /**
     * Message code posted by onStart and matched in the handler to trigger the photo reload.
     */
    private final int REFLUSH_VIEW = 100;


    public MyInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs the fragment, and the photo load runs on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The getActivity check covers a message that arrives after the fragment is detached,
            // when there is no context for reading the cache.
            if (msg.what == REFLUSH_VIEW && getActivity() != null) {
                // The cache key is "reg_regi" followed by the stored id card number; a missing
                // entry gives null and the photo is left as it is.
                RegisteredUserPhoto rup = (RegisteredUserPhoto) CacheManager.readObject(getActivity(), "reg_regi" + PreferUtils.getIntance().getIdCardNo());
                if (rup != null) {
                    Bitmap bmp = BitmapFactory.decodeByteArray(rup.getPhoto(), 0, rup.getPhoto().length);
                    // The circle size is the view's measured width; the message is posted with a
                    // delay because the measured width is 0 until layout has run.
                    ImageUtil.createCircleImage(photo, bmp, photo.getMeasuredWidth(), true);
                }
            }
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyInfoFragment.
     */
    public static MyInfoFragment newInstance(String param1, String param2) {
        MyInfoFragment fragment = new MyInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // The framework keeps arguments set in a bundle when it recreates the fragment, which
        // fields set through the constructor would not survive.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_myinfo, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, after onCreateView has returned the inflated layout, so
        // getView is non-null; all six rows below share this fragment as their click listener.
        phone = (TextView) getView().findViewById(R.id.fragmyinfo_phone);
        levelImg = (ImageView) getView().findViewById(R.id.fragmyinfo_levelimg);
        name = (TextView) getView().findViewById(R.id.fragmyinfo_name);
        photo = (ImageView) getView().findViewById(R.id.fragmyinfo_photo);
        infoDetail = (RelativeLayout) getView().findViewById(R.id.fragmyinfo_detail);

        myDevice = (RelativeLayout) getView().findViewById(R.id.fragmyinfo_mydevice);
        videoDoctor = (RelativeLayout) getView().findViewById(R.id.fragmyinfo_videodoctor);
        set = (RelativeLayout) getView().findViewById(R.id.fragmyinfo_set);
        help = (RelativeLayout) getView().findViewById(R.id.fragmyinfo_help);
        contact = (RelativeLayout) getView().findViewById(R.id.fragmyinfo_contact);


        infoDetail.setOnClickListener(this);
        help.setOnClickListener(this);
        myDevice.setOnClickListener(this);
        videoDoctor.setOnClickListener(this);
        set.setOnClickListener(this);
        contact.setOnClickListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();

        // The in-memory user takes priority; the local store is read only when it is null.
        RegisteredUser registerUser = ECGVideoApplication.getInstance().getRegisterUser();

        if (null != registerUser) {
            // Concatenating with an empty string turns the cell-phone value into text for setText.
            phone.setText(registerUser.getCellPhone() + "");
            name.setText(registerUser.getName());
            // Schedules the photo refresh 500 ms later; the else branch posts no such message, so
            // a user read from local storage gets no photo from this path.
            handler.sendEmptyMessageDelayed(REFLUSH_VIEW, 500);
        } else {
            //如果ECGVideoApplication里没数据就去读本地
            String idCardNo = PreferUtils.getIntance().getIdCardNo();

            // Looks up the stored user by the id card number from preferences; if no record
            // matches, the phone and name labels are not changed.
            RegisteredUser user = RegisterUserDao.getInstance(idCardNo).getIdCardNo(idCardNo);
            if (user != null) {
                phone.setText(user.getCellPhone() + "");
                name.setText(user.getName());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch compares against the stored view references, so a click on any other view
        // does nothing; the set row also writes a line to a log file through StringUtil before
        // opening its screen.
        if (v == set) {
            StringUtil.writLog2File("abc.txt", "123");
            startActivity(new Intent(getActivity(), SetActivity.class));
        }
        if (v == help) {
            Intent intent = new Intent(getActivity(), HTMLActivity.class);
            // HTMLActivity receives "help" as its "title" extra.
            intent.putExtra("title", "help");
            startActivity(intent);
        }
        if (v == myDevice) {
            startActivity(new Intent(getActivity(), DeviceActivity.class));
        }
        if (v == videoDoctor) {
            startActivity(new Intent(getActivity(), VideoDoctorActivity.class));
        }
        if (v == contact) {
            startActivity(new Intent(getActivity(), ContactActivity.class));
        }
        if (v == infoDetail) {
            startActivity(new Intent(getActivity(), FamliyInfoDetailActivity.class));
        }
    }


}
