/*
 * Stands in for Nokia's UI API (com.nokia.mid.ui.FullCanvas), written from this project's
 * callers only: a Canvas that fills the whole screen, as on a Nokia phone.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        // Unlike Nokia's FullCanvas, addCommand does not throw here.
        setFullScreenMode(true);
    }
}
