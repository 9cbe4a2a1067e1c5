package com.miriro.orixo.components;

/**
 * Counts the time spent on a level. start() resets it, pause() stops counting.
 */
public class Stopwatch {

    private float elapsedTime;
    private boolean running;

    public void start() {
        elapsedTime = 0;
        running = true;
    }

    public void pause() {
        running = false;
    }

    public void update(float delta) {
        if (running) {
            elapsedTime += delta;
        }
    }
}
