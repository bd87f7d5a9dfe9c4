/*
 * Binds one row of an audio chapter play list: the title, a minutes-and-seconds duration, a
 * purchase flag with gray text decided by the injected loader, and a spectrum animation on the
 * chapter the playback service currently holds. The three colors are read from resources once in
 * the constructor, and bindItem applies them in layers: gray or normal text from the purchase
 * check first, then the playing color replacing both when the service's chapter id matches this
 * row. refreshView simply reruns bindItem, so playback changes appear only after a refresh.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.audio.AudioPlayService;
import com.pelverix.audio.MediaInfoLoader;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.widget.SpectrumView;


public class AudioPlayListItemHolder extends BaseItemViewHolder{
	
	
	private TextView titleView;
	
	private TextView timeView;
	
	private ImageView buyFlagView;
	
	private SpectrumView spectrumView;
	
	/**
	 * Resolved from color resources in the constructor; 0 until then.
	 */
	private int grayColor=0,textColor=0,playingColor=0;
	
	/**
	 * Decides per chapter whether the buy flag shows and the text turns gray.
	 */
	private MediaInfoLoader purchaseChecker;

	public AudioPlayListItemHolder(View convertView, Context context,MediaInfoLoader purchaseChecker) {
		super(convertView, context);
		this.grayColor=getContext().getResources().getColor(R.color.col_919191);
		this.textColor=getContext().getResources().getColor(R.color.col_353C46);
		this.playingColor=getContext().getResources().getColor(R.color.col_529bff);
		this.purchaseChecker=purchaseChecker;
	}

	@Override
	protected void initViews(View convertView) {
		titleView=(TextView) findView(R.id.item_audio_play_list_title);
		timeView=(TextView) findView(R.id.item_audio_play_list_time);
		buyFlagView=(ImageView) findView(R.id.item_audio_play_list_buy_flag);
		spectrumView= (SpectrumView) findView(R.id.item_audio_play_list_current_play_flag);
		spectrumView.setAnimationColor(playingColor);
	}

	@Override
	protected void bindItem() {
		// Rows holding any other data type are left untouched and keep what the reused views last
		// showed.
		if(getAdapterItem().getData() instanceof OnLineChapterInfo){
			OnLineChapterInfo onLineChapterInfo=(OnLineChapterInfo) getAdapterItem().getData();
			titleView.setText(onLineChapterInfo.getTitle());
			long durationMS=onLineChapterInfo.getDuration();
			if(durationMS>0){
				timeView.setVisibility(View.VISIBLE);
				StringBuilder sb=new StringBuilder("时长 ");
				// Worked example: 125000 ms gives durationM = 2 and durationS = (125000 - 120000)
				// / 1000 = 5, so the text is the prefix plus 2'5''; 45000 ms appends only 45'' and
				// 120000 ms only 2'.
				int durationM=(int) (durationMS/(1000*60));
				if(durationM!=0){
					sb.append(durationM+"'");
				}
				// Integer division drops leftover milliseconds, so 5999 ms counts as 5 seconds.
				int durationS=(int) ((durationMS-(durationM*60*1000))/1000);
				if(durationS!=0){
					sb.append(durationS+"''");
				}
				timeView.setText(sb);
			}else{
				timeView.setVisibility(View.GONE);
			}
			if(purchaseChecker.canAutoDownload(onLineChapterInfo)){
				buyFlagView.setVisibility(View.VISIBLE);
				titleView.setTextColor(grayColor);
				timeView.setTextColor(grayColor);
			}else{
				buyFlagView.setVisibility(View.GONE);
				titleView.setTextColor(textColor);
				timeView.setTextColor(textColor);
			}
			// Hidden before the playback check so a reused row that once showed the playing
			// chapter does not keep its spectrum.
			spectrumView.setVisibility(View.GONE);
			if(AudioPlayService.getInstance()!=null){
				AudioPlayService.ChapterEntry chapterEntry=AudioPlayService.getInstance().getPlaybackState();
				if(chapterEntry!=null){
					// A matching id overrides the gray or normal colors set above, and the
					// spectrum animates only while the service reports it is playing.
					if(chapterEntry.getChapterInfo().getId().equals(onLineChapterInfo.getId())){
						titleView.setTextColor(playingColor);
						timeView.setTextColor(playingColor);
						spectrumView.setVisibility(View.VISIBLE);
						if(AudioPlayService.getInstance().isPlaying()){
							spectrumView.start();
						}else{
							spectrumView.stop();
						}
					}
				}
			}
			
		}
	}

	@Override
	protected void resetViews() {
		
	}

	@Override
	protected void refreshView() {
		bindItem();
	}

	@Override
	protected void recycleItem() {

	}

}
