/*
 * Stand-in for Nokia's UI API class com.nokia.mid.ui.DirectUtils, which no registry serves:
 * getDirectGraphics wraps a MIDP Graphics, and drawImage really draws through it, turning the
 * image by 0, 90, 180 or 270 degrees counter-clockwise with MIDP 2.0's drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                // Sprite's turns are clockwise, so a counter-clockwise 90 is its 270.
                int transform;
                // Flip values, and rotations combined with a flip, draw unturned here. Nokia's
                // DirectGraphics also flips them.
                switch (manipulation) {
                    case 90:
                        transform = Sprite.TRANS_ROT270;
                        break;
                    case 180:
                        transform = Sprite.TRANS_ROT180;
                        break;
                    case 270:
                        transform = Sprite.TRANS_ROT90;
                        break;
                    default:
                        graphics.drawImage(image, x, y, anchor);
                        return;
                }
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                        transform, x, y, anchor);
            }
        };
    }
}
