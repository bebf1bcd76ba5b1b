/*
 * Binds video tutorials to a RecyclerView. Each card shows a thumbnail decoded from stored bytes
 * and given rounded corners, along with the tutorial's name and description. setVideoLists
 * installs and sorts the data, and onCreateViewHolder inflates a card. onBindViewHolder then fills
 * the card and wires a click that reports the item's position to an optional listener.
 */
package com.selbetor.ecgvideo.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.utils.ImageUtil;
import com.selbetor.model.domain.model.VideoTutorial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoGuideAdapter extends RecyclerView.Adapter<VideoGuideAdapter.ViewHold> {

    private List<VideoTutorial> videoLists;
    private int dmWidth;
    private OnItemClickListener onItemClickListener;

    public VideoGuideAdapter() {
        videoLists = new ArrayList<>();
    }

    /**
     * Keeps the given list itself and sorts it in place by VideoTutorial's natural order, so the
     * caller's list is reordered too. Later changes the caller makes to that list reach this
     * adapter, but the view is told about them only through this call.
     */
    public void setVideoLists(List<VideoTutorial> lists) {
        videoLists = lists;
        Collections.sort(videoLists);
        notifyDataSetChanged();
    }

    @Override
    public ViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_guide,parent,false);
        DisplayMetrics dm = parent.getContext().getResources().getDisplayMetrics();
        dmWidth = dm.widthPixels;
        return new ViewHold(view);
    }

    @Override
    public void onBindViewHolder(final ViewHold viewHolder, int position) {
        // Decodes the whole thumbnail byte array, then passes the bitmap through ImageUtil's
        // rounded-corner helper before showing it.
        Bitmap bitmap = BitmapFactory.decodeByteArray(videoLists.get(position).getThumbnail(),0,videoLists.get(position).getThumbnail().length);
        bitmap = ImageUtil.getRoundedCornerBitmap(bitmap,16.0F);
        viewHolder.imageView.setImageBitmap(bitmap);
        // The name goes into the detail view and the description into the title view.
        viewHolder.detail.setText(videoLists.get(position).getName());
        viewHolder.title.setText(videoLists.get(position).getDescription());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener and the position are both read when the click happens. A listener
                // set after binding still receives clicks, and getLayoutPosition reports where the
                // card is now rather than the position it was bound at.
                if (onItemClickListener != null){
                    int position = viewHolder.getLayoutPosition();
                    onItemClickListener.onItemClick(viewHolder.itemView,position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoLists.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(View view,int postion);
    }

    /**
     * Looks up the three views once per inflated card, so each later bind reuses them.
     */
    class ViewHold extends RecyclerView.ViewHolder{

        ImageView imageView;
        TextView detail;
        TextView title;
        public ViewHold(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_video_guide_img);
            title = (TextView) itemView.findViewById(R.id.item_video_guide_title);
            detail = (TextView) itemView.findViewById(R.id.item_video_guide_detail);

        }
    }
}
