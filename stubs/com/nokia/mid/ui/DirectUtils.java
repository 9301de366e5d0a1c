/*
 * Stands in for Nokia's UI API (com.nokia.mid.ui.DirectUtils), written from this project's
 * callers only: it wraps a MIDP 2.0 Graphics, drawing through drawRegion and game.Sprite
 * transforms.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new Direct(g);
    }

    private static final class Direct implements DirectGraphics {
        private final Graphics g;

        Direct(Graphics g) {
            this.g = g;
        }

        public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
            int transform;
            switch (manipulation) {
                case 0:
                    transform = Sprite.TRANS_NONE;
                    break;
                case FLIP_HORIZONTAL:
                    transform = Sprite.TRANS_MIRROR;
                    break;
                case FLIP_VERTICAL:
                    transform = Sprite.TRANS_MIRROR_ROT180;
                    break;
                case FLIP_HORIZONTAL | FLIP_VERTICAL:
                case ROTATE_180:
                    transform = Sprite.TRANS_ROT180;
                    break;
                // Any manipulation other than none, either flip, both flips or ROTATE_180 throws
                // in this stub, including quarter-turn rotations and rotations combined with a
                // flip, which Nokia's DirectGraphics accepts.
                default:
                    throw new IllegalArgumentException("manipulation " + manipulation);
            }
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
        }

        public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
            if ((argbColor >>> 24) == 0) {
                return;
            }
            int old = g.getColor();
            g.setColor(argbColor & 0xffffff);
            g.fillTriangle(x1, y1, x2, y2, x3, y3);
            g.setColor(old);
        }

        public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
            if ((argbColor >>> 24) == 0) {
                return;
            }
            int old = g.getColor();
            g.setColor(argbColor & 0xffffff);
            g.drawLine(x1, y1, x2, y2);
            g.drawLine(x2, y2, x3, y3);
            g.drawLine(x3, y3, x1, y1);
            g.setColor(old);
        }
    }
}
