/*
 * Lists OnLineChapterInfo items in an audio play list, each shown with the item_audio_play_list
 * layout through an AudioPlayListItemHolder. The MediaInfoLoader given to the constructor is kept
 * and handed to every holder the adapter creates, so all rows share one loader instance.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;


import com.pelverix.R;
import com.pelverix.audio.MediaInfoLoader;
import com.pelverix.holder.AudioPlayListItemHolder;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.holder.BaseItemViewHolder;

public class AudioPlayListAdapter extends ItemBaseAdapter {

    private MediaInfoLoader player;

    public AudioPlayListAdapter(Context context, MediaInfoLoader player) {
        super(context);
        this.player=player;
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected void onInitViewType() {
        this.addViewType(OnLineChapterInfo.class,R.layout.item_audio_play_list);
    }

    @Override
    protected BaseItemViewHolder onCreateViewHolder(View view, Context context, int position, Object item) {
        return new AudioPlayListItemHolder(view,context,this.player);
    }

}
