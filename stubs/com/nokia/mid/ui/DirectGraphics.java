/*
 * Stands in for Nokia's UI API (com.nokia.mid.ui.DirectGraphics), written from this project's
 * callers only: flipped or rotated images and triangles in an ARGB colour.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Nokia's ROTATE_90, ROTATE_270 and pixel methods are absent from this stub.
 */
public interface DirectGraphics {

    /** Mirrors the image left to right. */
    int FLIP_HORIZONTAL = 8192;

    /** Mirrors the image top to bottom. */
    int FLIP_VERTICAL = 16384;

    /** Turns the image half a turn, the same as both flips. */
    int ROTATE_180 = 180;

    /**
     * Draws img with its anchor point at (x, y), the anchor taken on the manipulated image.
     * manipulation is 0, FLIP_HORIZONTAL, FLIP_VERTICAL, both flips or ROTATE_180.
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    /** Fills a triangle in argbColor (alpha 0 draws nothing, any other alpha draws opaque). */
    void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);

    /** Outlines a triangle in argbColor (alpha 0 draws nothing, any other alpha draws opaque). */
    void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);
}
