/*
 * Draws a live map of a torrent's pieces on a SurfaceView from its own drawing thread, which
 * starts in surfaceCreated and is stopped and joined in surfaceDestroyed. setPieces supplies one
 * boolean per piece; the first array creates a PieceState per index, and later arrays only mark
 * newly true pieces as state 1. Each frame splits the width evenly among the pieces, paints
 * missing ones black, colours present ones along a left-to-right gradient and grows a bar for
 * pieces in state 1. downloadInfoId only records which download the view belongs to.
 */
package com.torlatra.torrent.screen.downloaddetails;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class PiecesSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	
	int downloadInfoId;
	
    class DrawThread extends Thread {

        /**
         * volatile so a false written by surfaceDestroyed on the main thread is seen by the loop
         * on its next check.
         */
        private volatile boolean running = false;
        private SurfaceHolder holder;

        public DrawThread(SurfaceHolder holder) {
            this.holder = holder;
        }

        public void setRunning(boolean run) {
            running = run;
        }

        @SuppressLint("NewApi")
        @Override
        public void run() {
            Canvas canvas;
            while (running) {
                canvas = null;
                try {
                    if (Build.VERSION.SDK_INT >= 23) {
                        canvas = holder.getSurface().lockHardwareCanvas();
                    } else {
                        canvas = holder.lockCanvas(null);
                    }
                    // continue still runs the finally block but skips the 50 ms sleep, so a
                    // missing canvas is retried at once.
                    if (canvas == null)
                        continue;
                    int w = canvas.getWidth();
                    int h = canvas.getHeight();
                    // Until the first setPieces call the whole surface is black.
                    if(pieces == null || !hasPieces) {
                        paint.setColor(Color.BLACK);
                        canvas.drawRect(0, 0, w, h, paint);
                    } else {
                        final int pieceCount = pieces.length;

                        // Recomputed each frame so a width change is picked up; e.g. 400 px and
                        // 100 pieces give 4 px per piece.
                        updatePieceWidth(w);
                        // A quarter of the width; the gradient has four bands. For w = 400, left
                        // 50 gives (127,0,255), 150 gives (255,0,127), 250 gives (255,127,0) and
                        // 350 gives (127,255,0), so colours run from blue through red and yellow
                        // to green.
                        final float third1 = w / 4f;
                        for(int i = 0; i < pieceCount; ++i) {
                            final float left = i * pieceWidth;

                            // state 0: piece not downloaded yet
                            boolean paintUnloaded = pieces[i].getState() == 0;
                            if(paintUnloaded) {
                                paint.setColor(Color.BLACK);
                                canvas.drawRect(left, 0, left + pieceWidth, h, paint);
                                continue;
                            }

                            if(left <= third1) {
                                paint.setARGB(255, (int)(255f * left/third1), 0, 255);
                            } else if(left > third1 && left <= third1 * 2) {
                                paint.setARGB(255, 255, 0, (int)(255f - (left - third1)*255f/ third1));
                            } else if(left > third1 * 2 && left <= third1 * 3) {
                                paint.setARGB(255, 255, (int)(255f * (left - 2f * third1)/ third1), 0);
                            } else {
                                paint.setARGB(255, (int)(255f - (left - 3f * third1) * 255f/ third1), 255, 0);
                            }
                            // state 1: piece just arrived, drawn with a growing bar
                            boolean paintLoaded = pieces[i].getState() == 1;
                            if(paintLoaded) {
                                int divider = 5;
                                // The bar step is a fifth of the height; e.g. h = 100 and progress
                                // 2 paint 40 px in colour and the remaining 60 px black.
                                int piv = h/divider;
                                int loaded = pieces[i].getProgress();
                                canvas.drawRect(left, 0, left + pieceWidth, piv*loaded, paint);
                                paint.setColor(Color.BLACK);
                                canvas.drawRect(left, piv*loaded, left + pieceWidth, h, paint);
                                // Called once per frame for each piece drawn in state 1.
                                pieces[i].advance();
                            } else {
                                canvas.drawRect(left, 0, left + pieceWidth, h, paint);
                            }
                        }


                    }
                } finally {
                    if (canvas != null) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            // The unlock matches the lock used above: surface-level on SDK 23 and
                            // up, holder-level before.
                            holder.getSurface().unlockCanvasAndPost(canvas);
                        } else {
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }
                }
                try {
                    // Caps drawing at about 20 frames per second.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    com.google.b.a.a.a.a.a_2.a(e);
                }
            }
        }
    }

	private Paint paint;
    private DrawThread drawThread;
    private PieceState[] pieces;
    private boolean hasPieces = false;
	
    public PiecesSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        getHolder().addCallback(this);
    }

    public PiecesSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        getHolder().addCallback(this);
    }

    public PiecesSurfaceView(Context context) {
        super(context);
        init();
        getHolder().addCallback(this);
    }

    public void init() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
    }

   private float pieceWidth = 0;

   private void updatePieceWidth(int w) { pieceWidth = w/(float)pieces.length; }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A null array is ignored. Later arrays are read up to their own length and indexed into the
     * first allocation, so they must not be longer; false entries change nothing, and a piece
     * already past state 0 is never moved back.
     */
    public void setPieces(boolean[] pieces) {
        if(pieces != null){
            if(this.pieces == null) {
                this.pieces = new PieceState[pieces.length];
                for(int i = 0; i < pieces.length; ++i) {
                    this.pieces[i] = new PieceState(pieces[i]);
                }
                hasPieces = true;
            } else {
                for(int i = 0; i < pieces.length; ++i) {
                    if(pieces[i] && this.pieces[i].getState() == 0) {
                        this.pieces[i].setState(1);
                    }
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new thread per surface, since a finished Thread cannot be started again.
        drawThread = new DrawThread(getHolder());
        drawThread.setRunning(true);
        drawThread.start();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        drawThread.setRunning(false);
        // Loops until join succeeds, so the thread is done with the canvas before the surface is
        // torn down.
        while (retry) {
            try {
                drawThread.join();
                retry = false;
            } catch (InterruptedException e) {
                // we will try it again and again...
            }
        }

    }

	public void setDownloadInfoId(int id) {
		// Recorded only; nothing in this view's drawing reads it.
		downloadInfoId = id;
		
	}

	public int getDownloadInfoId() {
		return downloadInfoId;
	}
}
