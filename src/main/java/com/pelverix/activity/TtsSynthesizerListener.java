package com.pelverix.activity;

import com.iflytek.cloud.SynthesizerListener;

/**
 * Listener of the reader's speech synthesis (语音朗读).
 */
public interface TtsSynthesizerListener extends SynthesizerListener {
}
