/*
 * Draws a download's pieces as vertical bars on a SurfaceView from a background thread that
 * redraws about every 50 ms. updatePieces feeds per-piece completion flags into a PieceState
 * array: the first call builds it, and later calls start a short fill animation for pieces that
 * have just completed. The surface callbacks own the thread: surfaceCreated starts a fresh
 * DrawThread and surfaceDestroyed stops and joins it. Empty pieces are black, and other pieces
 * take their color from a four-band gradient based on horizontal position.
 */
package com.torlatra.torrent.presentation.ui.screen.downloadinformation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

public class PiecesSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private DrawThread drawThread;
    /**
     * Read by the draw thread on every frame; it stays null until the first updatePieces call with
     * a non-null list.
     */
    private PieceState[] pieces;
    private boolean piecesReady = false;
    private Paint paint;
    /**
     * Recomputed each frame from the canvas width, so it follows size changes without relying on
     * surfaceChanged.
     */
    private float pieceWidth = 0;
    int downloadInfoId;


    public PiecesSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
        getHolder().addCallback(this);
    }

    public PiecesSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        getHolder().addCallback(this);
    }

    private void updatePieceWidth(int width){
        // Width 1000 px with 400 pieces gives 2.5 px per piece; pieces must already be non-null.
        pieceWidth = (float)width/(float)pieces.length;
    }

    public void initPaint(){
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
    }

    /**
     * A null list is ignored; the first call fixes the array length, so later lists must not be
     * longer than the first one.
     */
    public void updatePieces( List<Boolean> piecesBufferList){
        if (piecesBufferList != null) {
            if (this.pieces == null ) {
                //первичная инициализация
                this.pieces = new PieceState[piecesBufferList.size()];
                for (int i = 0; i < piecesBufferList.size(); i++) {
                    this.pieces[i] = new PieceState(piecesBufferList.get(i));
                }
                // Set only after every slot is filled, and the draw loop requires this flag in
                // addition to a non-null array.
                this.piecesReady = true;
            } else {
                //обновление
                for (int i = 0; i < piecesBufferList.size(); i++) {
                    // Only empty pieces change, so a repeated true flag does not restart the
                    // animation of a piece in state 1 or 2, and no piece ever returns to 0.
                    if (piecesBufferList.get(i) && this.pieces[i].getState() == 0){
                        this.pieces[i].setState(1);
                    }
                }
            }
        }
    }

    public int getDownloadInfoId() {
        return downloadInfoId;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = widthMeasureSpec;
        int height = heightMeasureSpec;
        setMeasuredDimension(width, height);
    }

    public void setDownloadInfoId(int downloadInfoId) {
        this.downloadInfoId = downloadInfoId;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each surface creation gets a new thread, because a finished Thread cannot be started
        // again.
        drawThread = new DrawThread(getHolder());
        drawThread.setRunning(true);
        drawThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        // Stops the loop and then joins, retrying on interrupt, so once this returns the thread no
        // longer touches the destroyed surface.
        drawThread.setRunning(false);
        while (retry) {
            try {
                drawThread.join();
                retry = false;
            } catch (InterruptedException e) {
                // we will try it again and again...
            }
        }
    }

    class DrawThread extends Thread{

        private SurfaceHolder holder;
        /**
         * Volatile so that setRunning(false) from the UI thread is seen by the loop without
         * further synchronization.
         */
        private volatile boolean running = false;
        public DrawThread(SurfaceHolder holder) {
            this.holder = holder;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            Canvas canvas;
            while (running) {
                canvas = null;
                try {
                    // On API 23 and above the hardware canvas comes from the Surface, and the
                    // unlock in finally must use the same path.
                    if (Build.VERSION.SDK_INT >= 23) {
                        canvas = holder.getSurface().lockHardwareCanvas();
                    } else {
                        canvas = holder.lockCanvas(null);
                    }
                    // This continue still runs the finally block, which posts nothing for a null
                    // canvas, and it skips the sleep, so the lock is retried at once.
                    if (canvas == null) continue;

                    int canvasWidth = canvas.getWidth();
                    int canvasHeight = canvas.getHeight();

                    if (pieces != null && piecesReady) {
                        int countPieces = pieces.length;
                        updatePieceWidth(canvasWidth);
                        // Splits the width into four equal color bands, with startGB as the width
                        // of one band.
                        float startGB = canvasWidth / 4f;

                        for (int i = 0; i < countPieces; i++) {
                            float pieceX = pieceWidth * i;
                            if (pieces[i].getState() == 0) {
                                //piece empty
                                paint.setColor(Color.BLACK);
                                canvas.drawRect(pieceX, 0, pieceX + pieceWidth, canvasHeight, paint);
                            } else {
                                if (pieceX <= startGB) {
                                    // Blue to magenta: with width 800, startGB is 200, so pieceX
                                    // 100 gives red 127 with blue fixed at 255.
                                    paint.setARGB(255, (int) (255 * pieceX / startGB), 0, 255);
                                } else if (pieceX > startGB && pieceX <= 2 * startGB) {
                                    // Magenta to red: blue falls from 255 to 0 across the second
                                    // band.
                                    paint.setARGB(255, 255, 0, (int) (255 - 255 * (pieceX - startGB) / startGB));
                                } else if (pieceX > 2 * startGB && pieceX <= 3 * startGB) {
                                    // Red to yellow: green rises across the third band.
                                    paint.setARGB(255, 255, (int) (255 * (pieceX - 2 * startGB) / startGB), 0);
                                } else {
                                    // Yellow to green: red falls across the last band.
                                    paint.setARGB(255, (int) (255 - 255 * (pieceX - 3 * startGB) / startGB), 255, 0);
                                }

                                if (pieces[i].getState() == 1){
                                    // Integer step of one fifth of the height: height 100 with
                                    // counter 3 colors 0 to 60 and paints 60 to 100 red, and at
                                    // counter 5 the bar is fully colored.
                                    int state = canvasHeight/5;
                                    int counter = pieces[i].getCounter();
                                    canvas.drawRect(pieceX, 0, pieceX + pieceWidth, state*counter, paint);
                                    // The paint color is reset for the next piece, because every
                                    // branch sets the color before drawing.
                                    paint.setColor(Color.RED);
                                    canvas.drawRect(pieceX, state*counter, pieceX + pieceWidth, canvasHeight, paint);
                                    // Called after drawing, so the fill shows six frames for
                                    // counter 0 to 5, and the next frame draws the piece as
                                    // complete.
                                    pieces[i].advance();
                                }
                                else
                                    canvas.drawRect(pieceX, 0, pieceX + pieceWidth, canvasHeight, paint);
                            }
                        }
                    } else {
                        // Until the pieces are ready the whole canvas is filled black.
                        paint.setColor(Color.BLACK);
                        canvas.drawRect(0, 0, canvasWidth, canvasHeight, paint);
                    }

                } finally {
                    // Posts only a canvas that was locked, and still posts it if drawing threw an
                    // exception.
                    if (canvas!= null) {
                        if (Build.VERSION.SDK_INT >= 23){
                            holder.getSurface().unlockCanvasAndPost(canvas);
                        } else {
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }
                }

                try {
                    // Caps drawing at about 20 frames per second; an interrupt is only printed,
                    // and the loop ends only when running is false.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
