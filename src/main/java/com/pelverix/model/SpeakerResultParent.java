package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * The speech component's "tts" parameter: {"result":{"tts":[speaker, ...]}}.
 */
public class SpeakerResultParent implements Serializable {
	private static final long serialVersionUID = 1L;

	private SpeakerResult result;

	public SpeakerResult getResult() {
		return result;
	}

	public static class SpeakerResult implements Serializable {
		private static final long serialVersionUID = 1L;

		private List<SpeakerModel> tts;

		/**
		 * Either level can be null when its key is missing, so check result before tts.
		 */
		public List<SpeakerModel> getTts() {
			return tts;
		}
	}
}
