/*
 * Holds idle, entry and exit colours for a wormhole. The one-argument constructor uses the idle
 * colour for all three, and only idle can be read.
 */
package com.miriro.orixo.components;

import com.badlogic.gdx.graphics.Color;

public class WormholeColorScheme {
    private Color idle, entry, exit;

    public WormholeColorScheme(Color idle, Color entry, Color exit) {
        this.idle = idle;
        this.entry = entry;
        this.exit = exit;
    }

    public WormholeColorScheme(Color idle) {
        this.idle = idle;
        entry = idle;
        exit = idle;
    }

    public Color getIdle() {
        return idle;
    }
}
