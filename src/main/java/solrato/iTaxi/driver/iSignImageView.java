package solrato.iTaxi.driver;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Signature pad: each finger move adds a line segment to strokes. In sign mode 1 the hint is
 * drawn while there are no strokes.
 */
public class iSignImageView extends View {
    public final ArrayList<SignStroke> strokes = new ArrayList<SignStroke>();
    public int signMode = 0;
    public String hintText = "";
    private final Paint paint = new Paint();
    private float lastX, lastY;

    public iSignImageView(Context context) {
        super(context);
    }

    public iSignImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static final class SignStroke {
        public float StartX, StartY, StopX, StopY, SWidth;

        public SignStroke(float startX, float startY, float stopX, float stopY, float width) {
            StartX = startX;
            StartY = startY;
            StopX = stopX;
            StopY = stopY;
            SWidth = width;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (signMode != 1) return false;
        float x = event.getX(), y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            strokes.add(new SignStroke(lastX, lastY, x, y, event.getPressure()));
            invalidate();
        }
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        if (signMode == 1 && strokes.isEmpty()) {
            paint.setTextSize(48);
            canvas.drawText(hintText, 20, getHeight() / 2f, paint);
        }
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(4);
        for (SignStroke s : strokes) {
            canvas.drawLine(s.StartX, s.StartY, s.StopX, s.StopY, paint);
        }
    }

    // A new JPEG file for the signature in the app's external pictures folder.
    public File createSignFile() throws IOException {
        File dir = getContext().getExternalFilesDir("sign");
        dir.mkdirs();
        return File.createTempFile("sign_" + System.currentTimeMillis(), ".jpg", dir);
    }
}
