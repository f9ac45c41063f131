/*
 * Draws a CellGrid as a square board, painting each filled cell as a cyan rectangle; setGrid
 * supplies the grid, and nothing is drawn while the grid or its cells are null.
 */
package com.torlatra.torrent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SquareView	extends View{
	
	Paint paint;
	CellGrid grid = null;
	
	public SquareView(Context context) {
		super(context);
		initPaint();
	}
	public SquareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	public SquareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public void initPaint() {
		paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.CYAN);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(grid != null) {
			int w = canvas.getWidth();
			int c = grid.getSize();
			
			if(grid.getCells() != null){
				
				// The canvas width is passed to the grid before getCellSize is read, so the cell
				// size is taken after the grid knows the current drawing width.
				grid.setWidth(w);
				// Row i maps to the vertical axis and column j to the horizontal, so cell (i, j)
				// spans x from j*cw to (j+1)*cw and y from i*cw to (i+1)*cw.
				float cw = grid.getCellSize();
	
				// fill every set cell of the c x c grid
				for(int i=0;i<c;i++)
					for(int j=0;j<c;j++)
						if(grid.isFilled(i, j))
							canvas.drawRect(j*cw, i*cw, (j+1)*cw, (i+1)*cw, paint);
			}

		}
	}
	
    // keep the view square: height follows width
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
    }
	
	/**
	 * Only stores the reference; no redraw is requested here, so the new grid shows on the next
	 * draw pass.
	 */
	public void setGrid(CellGrid g){
		grid = g;
	}
}
