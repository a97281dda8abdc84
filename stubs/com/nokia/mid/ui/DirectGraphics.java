/*
 * Stand-in for Nokia's UI API interface com.nokia.mid.ui.DirectGraphics, which no registry
 * serves: only the drawImage that the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    /** Draws image at x, y with the MIDP anchor, turned manipulation degrees counter-clockwise. */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
