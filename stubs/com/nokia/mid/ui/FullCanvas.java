/*
 * Stand-in for the phone maker's FullCanvas, which the phone itself supplies and no registry
 * serves: a MIDP 2 Canvas that takes the whole screen, with no title or command bar.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
  protected FullCanvas() {
    setFullScreenMode(true);
  }
}
