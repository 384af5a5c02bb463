/*
 * Draws an image given as encoded bytes onto the surface, cropping its top-left corner to the
 * setZoom size and scaling it to 800 by 480. Each setSlika call restarts a drawing thread, which
 * waits for a valid surface, draws one frame and stops. The crop size lives in static fields
 * shared by all instances.
 */
package hr.garrevio.surfaceview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ScreenView extends SurfaceView implements Runnable {

    volatile Thread t = null;
    /**
     * Loop flag for run, volatile so that a clear made by pause on another thread is seen.
     */
    volatile boolean sveDobro = false;
    SurfaceHolder holder;
    byte[] slika;
    Bitmap pozadina;
    static int zoomX;
    static int zoomY;
    Rect src;
    Rect dst;

    public ScreenView(Context context) {
        super(context);
        holder = getHolder();
    }

    // Draws the current image once, then stops the drawing thread.
    @SuppressLint("WrongCall")
    @Override
    public void run() {
        while (sveDobro) {
            if (holder.getSurface().isValid()) {
                Canvas c = holder.lockCanvas();
                onDraw(c);
                holder.unlockCanvasAndPost(c);
                pause();
            }
        }
    }

    @SuppressLint({"WrongCall", "DrawAllocation"})
    public void onDraw(Canvas canvas) {
        // Decodes on every draw, so the bytes must be set first, since a null array fails on its
        // length.
        pozadina = BitmapFactory.decodeByteArray(this.slika, 0, this.slika.length);
        // If setZoom was never called, both sizes are zero, giving an empty source rectangle.
        src = new Rect(0, 0, zoomX, zoomY);
        dst = new Rect(0, 0, 800, 480);

        Paint drawPaint = new Paint();
        drawPaint.setAntiAlias(false);
        drawPaint.setFilterBitmap(false);
        drawPaint.setDither(true);
        canvas.drawBitmap(pozadina, src, dst, drawPaint);
    }

    public void pause() {
        sveDobro = false;
        try {
            // A thread joining itself would wait forever, and there may be no thread at all
            Thread stara = t;
            if (stara != null && stara != Thread.currentThread()) {
                stara.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        t = null;
    }
    public void resume() {
        // The previous image's thread ends first, so it can't stop this one before it draws.
        pause();
        sveDobro = true;
        t = new Thread(this);
        t.start();
    }

    public void setSlika(byte[] slika) {
        // The bytes are stored before resume, so the new thread draws this image.
        this.slika = slika;
        this.resume();
    }

    public void setZoom(int zoomX, int zoomY) {
        this.zoomX = zoomX;
        this.zoomY = zoomY;
    }


}
