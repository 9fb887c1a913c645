/*
 * Stand-in for Nokia UI API's com.nokia.mid.ui.FullCanvas, which no registry
 * serves: a Canvas that puts itself in full-screen mode. Only what the game uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
