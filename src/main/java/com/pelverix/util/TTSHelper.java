/*
 * Drives a speech synthesizer for read-aloud, tracking play state in its own PlayStatus field
 * rather than asking the engine. Text comes either from setText or from a queue of page position
 * records, whose first entry becomes the current record. play speaks the text if one is set;
 * otherwise it speaks the current record's selected text, resuming instead when paused.
 * setCurrentRecord and updateCurrentRecord change which record play reads. The helper creates the
 * synthesizer in its constructor and release destroys it.
 */
package com.pelverix.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.pelverix.activity.MainActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.PageInfoPositionRecord;

import java.io.Serializable;
import java.util.Queue;

/**
 * 语音朗读帮助
 *
 */
public class TTSHelper {

    private static final String TAG = TTSHelper.class.getSimpleName();
    public static final String DEFAULT_VOICE = "local_xiaoyan";
    private boolean autoPlay=false;

    public boolean isAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

    /** 上一段选中文本 */
    private String selectText=null;

    /** 正在朗读的文本 */
    private String playingText=null;

    /** 当前朗读位置信息 */
    private PageInfoPositionRecord currentRecord=null;

    /** 语音播放状态 */
    public enum PlayStatus{none,playing,paused,stoped}

    private Context context=null;

    private String textContent;

    private PlayStatus playStatus=PlayStatus.none;

    SynthesizerListener synthesizerListener=null;

    InitListener initListener=null;

    /**
     * Holds the queue passed to setRecordQueue after its first record was polled into
     * currentRecord.
     */
    Queue<PageInfoPositionRecord> recordQueue=null;

    /**
     * 判断播放文本是否是上次选中的文本.
     * @return
     */
    public boolean isSameText(){
        if(StringUtil.isEmpty(selectText)||StringUtil.isEmpty(playingText)){
            return true;
        }
        return selectText.equals(playingText);
    }

    /**
     * 设置当前段落Record位置信息.
     * @param currentRecord
     */
    public void setCurrentRecord(PageInfoPositionRecord currentRecord) {
    	// Also replaces selectText, so the record must not be null.
    	this.currentRecord = currentRecord;
        selectText = currentRecord.getSelectText();
    }


    public void setRecordQueue(Queue<PageInfoPositionRecord> recordQueue){
    	// Clears textContent first so that play reads records instead of old text. The first
    	// record is polled, so the queue must be non-empty: a null record makes the getSelectText
    	// call below throw.
    	this.setText(null);
    	this.currentRecord = recordQueue.poll();
    	this.recordQueue=recordQueue;
    	
    	selectText = currentRecord.getSelectText();
    }
    
    /**
     * 更新当前需要朗读段落record
     * @param currentRecord
     */
    public void updateCurrentRecord(PageInfoPositionRecord currentRecord){
    	// Unlike setCurrentRecord, leaves selectText as it was, so isSameText keeps comparing
    	// against the earlier selection.
    	this.currentRecord = currentRecord;
    }
    /**
     * @return the recordQueue
     */
    public Queue<PageInfoPositionRecord> getRecordQueue() {
    	return recordQueue;
    }

    /**
     * @return the currentRecord
     */
    public PageInfoPositionRecord getCurrentRecord() {
        return currentRecord;
    }

    public TTSHelper(Context context,SynthesizerListener synthesizerListener,InitListener initListener){
        this.context=context;
        this.synthesizerListener=synthesizerListener;
        this.initListener=initListener;
        // Every later call goes to this one instance until release destroys it.
        synthesizer=SpeechSynthesizer.createSynthesizer(context,initListener);
    }

    /**
     * 设置朗读内容
     * @param textContent
     */
    public void setText(String textContent){
        this.textContent=textContent;
    }

    public PlayStatus getPlayStatus(){
        return playStatus;
    }

    private volatile SpeechSynthesizer synthesizer;

    /**
     * 播放朗读
     * @return 0是成功,其他不成功
     */
    public int play(){
        // With textContent set, starts speaking it without calling stop first. Otherwise it speaks
        // the current record's selected text: it resumes if paused, else stops and starts again.
        // An empty selection changes nothing and returns 0. It returns the engine's start code, or
        // 0 when only resuming.
        int ret=0;
        if(StringUtil.isNotEmpty(textContent)){
            ret=synthesizer.startSpeaking(textContent, this.synthesizerListener);
            playStatus=PlayStatus.playing;
        }else{
            if(currentRecord==null){
                ToastUtil.show(SupperApplication.getInstance(),"textContent is null");
            }else{
                if(!TextUtils.isEmpty(currentRecord.getSelectText())){
                    playingText = currentRecord.getSelectText();
                    if(playStatus==PlayStatus.paused){
                        synthesizer.resumeSpeaking();
                    }else{
                        stop();
                        ret=synthesizer.startSpeaking(currentRecord.getSelectText(), this.synthesizerListener);
                    }
                    playStatus=PlayStatus.playing;

                }
            }
        }
        return ret;
    }


    /**
     * 播放朗读
     * @param synthesListener 播放语音的监听事件
     * @return 0是成功,其他不成功
     */
    public int play(SynthesizerListener synthesListener){
        // Same steps as play(), but uses the given listener and calls stop before speaking
        // textContent.
        int ret=0;
        if(StringUtil.isNotEmpty(textContent)){
            stop();
            ret=synthesizer.startSpeaking(textContent, synthesListener);
            playStatus=PlayStatus.playing;
        }else{
            if(currentRecord==null){
                ToastUtil.show(SupperApplication.getInstance(),"textContent is null");
            }else{
                if(!TextUtils.isEmpty(currentRecord.getSelectText())){
                    playingText = currentRecord.getSelectText();
                    if(playStatus==PlayStatus.paused){
                        synthesizer.resumeSpeaking();
                    }else{
                        stop();
                        ret=synthesizer.startSpeaking(currentRecord.getSelectText(), synthesListener);
                    }
                    playStatus=PlayStatus.playing;

                }
            }
        }
        return ret;
    }

    /**
     * 停止朗读
     */
    public void stop(){
        synthesizer.stopSpeaking();
        playStatus=PlayStatus.stoped;
    }

    /**
     * 暂停语音朗读
     */
    public void pause(){
        synthesizer.pauseSpeaking();
        playStatus=PlayStatus.paused;
    }

    public void setVoice(String voiceName){

        // Falls back to DEFAULT_VOICE when the name is empty or no network is available; the
        // engine type is set to local in every case.
        if(StringUtil.isEmpty(voiceName)||!NetworkUtil.isAvailable(context)){
            voiceName=DEFAULT_VOICE;
        }

        synthesizer.setParameter("engine_type",  "local");
        synthesizer.setParameter("voice_name", voiceName);
    }

    public void setSpeed(int speed){
        synthesizer.setParameter("speed", String.valueOf(speed));
    }

    /**
     * The stored speed is applied only when positive, so 0 keeps the engine's current speed. Pitch
     * and stream type are fixed values.
     */
    public void applyDefaultParams(){
        int speakSpeed=AppPreferences.getTtsSpeedNum();
        setVoice(AppPreferences.getTtsSpeakerName());
        if(speakSpeed>0){
            synthesizer.setParameter("speed",String.valueOf(speakSpeed));
        }
        synthesizer.setParameter("pitch", "50");
        synthesizer.setParameter("stream_type", "3");
    }

    public void setDefaultVoice(){
        synthesizer.setParameter("engine_type","local");
        synthesizer.setParameter("voice_name", "xiaoyan");
    }


    /**
     * Calls the engine directly rather than stop(), so playStatus keeps its last value and
     * isActive may still report true afterwards.
     */
    public void release(){
        synthesizer.stopSpeaking();
        synthesizer.destroy();
    }

    /**
     * Active covers paused as well as playing; none and stoped count as inactive.
     */
    public boolean isActive(){
        return playStatus==PlayStatus.playing||playStatus==PlayStatus.paused;
    }

    public boolean isPlaying(){
        return playStatus==PlayStatus.playing;
    }

    public boolean isPaused(){
        return playStatus==PlayStatus.paused;
    }

    /**
     * Static and Serializable, so it holds no outer instance and can be serialized. onOK downloads
     * the URL from the bundle as SpeechService.apk.
     */
    private  static class MyDialogCallback implements ProxyOnClickListener.DialogCallBack,Serializable {

        @Override
        public void onOK(Bundle bundle){
            String url = bundle.getString("url");
            MainActivity.downloadApk(url, "SpeechService.apk");
        }

        @Override
        public void onCancel(Bundle bundle) {

        }

    }


    /**
     * Puts the engine's component download URL in the bundle under "url", the key onOK reads back.
     */
    public static void showDownloadDialog(Activity activity){
        Bundle params=new Bundle();
        params.putString("url", SpeechUtility.getUtility().getComponentUrl());
        SupperActivity.showChoiceDialog(activity,"讯飞下载","下载后就可以语音朗读了",params,new MyDialogCallback());
    }

}
