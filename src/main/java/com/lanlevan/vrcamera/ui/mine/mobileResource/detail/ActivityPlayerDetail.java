/*
 * Lists the media files it is given as a three-column grid and plays the one that is tapped.
 * initViews reads the list from the intent, titles the screen after the first file's folder and
 * hands the grid to DetailAdapter, whose rows call play. play picks the player by the file's path
 * and passes the item under "data", with SOURCE_PLAYER_DATA as its "source".
 */
package com.lanlevan.vrcamera.ui.mine.mobileResource.detail;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.libs.MediaFiles;
import com.lanlevan.vrcamera.ui.ActivityBase;
import com.lanlevan.vrcamera.ui.browser.ActivityPanoPlayer;
import com.lanlevan.vrcamera.ui.browser.ActivityPanoPlayer_;
import com.lanlevan.vrcamera.ui.browser.ActivityVideoPlayer_;
import com.lanlevan.vrcamera.ui.mine.mobileResource.bean.PlayerData;

import java.io.File;
import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The panoramas of one folder on the phone, handed over under EXTRA_PLAYER_DATA. A tap plays the
 * file: videos in the video player, photos in the pano player.
 */
@EActivity(R.layout.activity_player_detail)
public class ActivityPlayerDetail extends ActivityBase {
    public static final String EXTRA_PLAYER_DATA = "player_data";

    @ViewById(R.id.rv_detail)
    RecyclerView recyclerView;

    private ArrayList<PlayerData> files;

    @Override
    protected void initViews() {
        // A missing extra becomes an empty list, so the adapter has zero rows instead of failing
        // on a null list.
        files = getIntent().getParcelableArrayListExtra(EXTRA_PLAYER_DATA);
        if (files == null) {
            files = new ArrayList<>();
        } else if (!files.isEmpty()) {
            // The title comes from the first file only; for example, the path /sdcard/Pano/a.jpg
            // gives the title Pano, and an empty list leaves the title unset.
            setTitleText(new File(files.get(0).path).getParentFile().getName());
        }
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new DetailAdapter());
    }

    void play(PlayerData data) {
        // MediaFiles.isVideoPath decides by path alone, so a video whose path it does not
        // recognise goes to the pano player.
        if (MediaFiles.isVideoPath(data.path)) {
            ActivityVideoPlayer_.intent(this).extra("data", data).extra("source", ActivityPanoPlayer.SOURCE_PLAYER_DATA).start();
        } else {
            ActivityPanoPlayer_.intent(this).extra("data", data).extra("source", ActivityPanoPlayer.SOURCE_PLAYER_DATA).start();
        }
    }

    private class DetailAdapter extends RecyclerView.Adapter<DetailHolder> {
        @Override
        public DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows reuse the folder list's item_folder layout; DetailHolder binds only the cover
            // and the name, so the layout's count view stays as the layout leaves it.
            return new DetailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, parent, false));
        }

        @Override
        public void onBindViewHolder(DetailHolder holder, int position) {
            final PlayerData data = files.get(position);
            holder.name.setText(data.name);
            // Glide is tied to the activity here, so pending loads follow the activity's
            // lifecycle.
            Glide.with(ActivityPlayerDetail.this).load(new File(data.path)).placeholder(R.drawable.thumb_temp).into(holder.cover);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(data);
                }
            });
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }

    private static class DetailHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;

        DetailHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.iv_cover);
            name = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
