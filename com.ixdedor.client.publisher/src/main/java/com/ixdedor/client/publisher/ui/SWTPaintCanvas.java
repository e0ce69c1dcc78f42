/*
 * Paints the canvas as a solid colour swatch with a one-pixel black border, filling with myColor
 * or system white when none is set. setColor stores the colour and redraws. The inherited
 * background and foreground setters do nothing here, so the fill changes only through setColor or
 * clearColor.
 */
package com.ixdedor.client.publisher.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class SWTPaintCanvas extends Canvas {

	private Color myColor;
	private final Color WHITE;
	

	public SWTPaintCanvas(Composite parent, int style, Color color){
		this(parent, style);
		setColor(color);
	}


	public SWTPaintCanvas(Composite parent, int style) {
		super(parent, style);

		addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				e.gc.setForeground(e.gc.getDevice().getSystemColor(SWT.COLOR_BLACK));
				e.gc.setBackground(myColor != null ? myColor : WHITE);
				e.gc.fillRectangle(getClientArea());
				// Width and height are reduced by one so the right and bottom edges land inside
				// the area: for a 100 by 50 area the border covers pixels 0 to 99 and 0 to 49.
				e.gc.drawRectangle(getClientArea().x, 
									getClientArea().y, 
									getClientArea().width - 1, 
									getClientArea().height - 1);
			}
		});
		
		// WHITE is assigned after the listener is added, which works because the listener reads it
		// only when a paint happens.
		WHITE = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
							
	}

	public void setColor(Color color){
		this.myColor = color;
		redraw();
	}
	
	public void setColor(RGB rgb){
		setColor(new Color(getShell().getDisplay(), rgb));		
	}
	
	public Color getColor(){
		return myColor;
	}

	public void setBackground(Color c){}
	public void setForeground(Color c){}
	
	public void clearColor(){
		setColor(WHITE);
	}

}
