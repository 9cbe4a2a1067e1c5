package com.miriro.orixo.library.slider;

/**
 * The game's slider, a libGDX slider whose style holds background, knob and knobAfter.
 */
public class Slider extends com.badlogic.gdx.scenes.scene2d.ui.Slider {

    public Slider(float min, float max, float stepSize, boolean vertical, SliderStyle style) {
        super(min, max, stepSize, vertical, style);
    }
}
