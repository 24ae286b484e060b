/*
 * ClientPhotoView variant that draws nothing, skipping the parent's drawing, and consumes every
 * touch after requesting a redraw and passing it up.
 */
package app.orders;

import android.graphics.Canvas;
import android.view.MotionEvent;

import views.ClientPhotoView;

public final class PaintView extends ClientPhotoView
{
    @Override
    public final void onDraw(Canvas canvas) {
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        invalidate();
        super.onTouchEvent(event);
        return true;
    }

}
