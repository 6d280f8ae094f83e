/*
 * One-pixel bevel border drawn with darker and brighter shades of a background color, plus a blank
 * margin. Raised borders draw the bottom and right edges dark and the top and left light; lowered
 * borders swap the shades.
 */
package obnotor.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A thin one-pixel border, raised or lowered, with a margin.
 */
public class ThinBorder extends AbstractBorder {
	
	private Color dark, light;
	private boolean raised;
	private int marginWidth, marginHeight;
	
	public ThinBorder(Color background, boolean raised) {
		this(background,raised,-1,-1);
	}
	
	public ThinBorder(Color background, boolean raised, int mw, int mh) {
		// A negative margin means the default of 2, giving insets of 3 on each side.
		if (mw < 0) mw = 2;
		if (mh < 0) mh = 2;
		dark = background.darker();
		light = background.brighter();
		this.raised = raised;
		marginWidth = mw;
		marginHeight = mh;
	}
	
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    	g.setColor(raised ? dark : light);
    	g.drawLine(x,y+height-1, x+width-1,y+height-1);
    	g.drawLine(x+width-1,y+height-1, x+width-1,y);
    	g.setColor(raised ? light : dark);
    	g.drawLine(x,y, x+width-1,y);
    	g.drawLine(x,y, x,y+height-1);
    }
    public Insets getBorderInsets(Component c) {
    	// Each inset is the 1-pixel line plus the margin.
    	return new Insets(1+marginHeight,1+marginWidth,1+marginHeight,1+marginWidth);
    }
}
