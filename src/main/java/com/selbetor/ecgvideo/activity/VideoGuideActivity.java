/*
 * Lists video tutorials fetched from the server without a login token and opens the chosen one in
 * HTMLActivity. onCreate sets up the list and enqueues the request. The callback puts the loaded
 * list both into the field the click handler reads and into the adapter, then switches between the
 * list and an empty notice.
 */
package com.selbetor.ecgvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.adapter.VideoGuideAdapter;
import com.selbetor.ecgvideo.utils.ToastUtil;
import com.selbetor.ecgvideo.view.RecycleViewDivider;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_other.SelbetorTokenFree;
import com.selbetor.model.domain.enumutil.AppType;
import com.selbetor.model.domain.model.VideoTutorial;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoGuideActivity extends BaseActivity {

    RecyclerView recyclerView;
    TextView noMsg;
    VideoGuideAdapter videoGuideAdapter;
    /**
     * Read by the click listener. It is empty until a successful response replaces it with the
     * same list the adapter shows.
     */
    List<VideoTutorial>list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_guide);

        recyclerView = findViewById(R.id.video_guide_recycle);
        noMsg = findViewById(R.id.video_guide_null);

        videoGuideAdapter = new VideoGuideAdapter();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecycleViewDivider(
                this, LinearLayoutManager.HORIZONTAL, 16, R.color.color_D20000));
        recyclerView.setAdapter(videoGuideAdapter);

        list = new ArrayList<>();
        // The position indexes list, which is the list given to the adapter on success, so the
        // clicked row and the extras match.
        videoGuideAdapter.setOnItemClickListener((view, position) -> {
            Intent intent = new Intent(this, HTMLActivity.class);
            // Sends the tutorial's name and URL as extras, with the title extra fixed to "video".
            intent.putExtra("title", "video");
            intent.putExtra("name", list.get(position).getName());
            intent.putExtra("url", list.get(position).getUrl());
            startActivity(intent);
        });

        // Shown before the request and dismissed in both callbacks.
        loaDialog.show();
        loaDialog.setLoadText("加载中......");
        // Retrofit's enqueue runs the request off the main thread and delivers these callbacks on
        // the main thread on Android, so the views can be changed directly.
        NetWorkUtil.getInstance().create(SelbetorTokenFree.class).queryTutorials(AppType.anInstantCadiac).enqueue(new Callback<List<VideoTutorial>>() {
            @Override
            public void onResponse(Call<List<VideoTutorial>> call, Response<List<VideoTutorial>> response) {
                loaDialog.dismiss();
                // Any successful HTTP status shows the list, even an empty one; other statuses
                // show the notice.
                if (response.isSuccessful()) {
                    list = response.body();
                    noMsg.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    videoGuideAdapter.setVideoLists(response.body());
                } else {
                    recyclerView.setVisibility(View.GONE);
                    noMsg.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<List<VideoTutorial>> call, Throwable t) {
                // onFailure covers every transport failure, not only timeouts, yet always shows
                // the timeout text.
                ToastUtil.showShort(VideoGuideActivity.this, "网络连接超时");
                loaDialog.dismiss();
                recyclerView.setVisibility(View.GONE);
                noMsg.setVisibility(View.VISIBLE);
            }
        });
    }

    public void onBack(View view) {
        finish();
    }
}
