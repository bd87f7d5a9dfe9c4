package com.pelverix.model;

import java.io.Serializable;

/**
 * 语音合成的发音人(来自语音组件的 "tts" 参数)
 */
public class SpeakerModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String nickname;
	/**
	 * "1" marks the component's default speaker.
	 */
	private String selected;

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	/**
	 * A string, not a boolean: compare it with "1".
	 */
	public String getSelected() {
		return selected;
	}
}
