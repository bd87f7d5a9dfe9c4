package com.pelverix.widget.wave;

/**
 * One moving sine wave of a WaveView.
 */
public class WaveLayer {

    /**
     * Length of one wave period in px.
     */
    final int waveLength;

    /**
     * Height from trough to crest in px.
     */
    final int waveHeight;

    /**
     * Seconds the wave takes to move one period.
     */
    final int periodSeconds;

    /**
     * Starting phase in degrees.
     */
    final int phaseDegrees;

    final int color;

    /**
     * waveLength and periodSeconds are raised to at least 1, since WaveView divides by both;
     * height, phase and colour are kept as given.
     */
    public WaveLayer(int waveLength, int waveHeight, int periodSeconds, int phaseDegrees, int color) {
        this.waveLength = Math.max(waveLength, 1);
        this.waveHeight = waveHeight;
        this.periodSeconds = Math.max(periodSeconds, 1);
        this.phaseDegrees = phaseDegrees;
        this.color = color;
    }
}
