package org.quavinor;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.Graphics;
import java.io.InputStream;

public class myFrame extends Frame {
	Applet app; 

	/**
	 * Runs the applet lifecycle by hand: init must finish before start.
	 */
	myFrame(InputStream stream) {
		app = new QuaviNor(stream, this);
		app.init();
		app.start();
	}
	// Call paint directly instead of letting the default update() clear the screen first
	public void update(Graphics g) {paint(g);}
}
