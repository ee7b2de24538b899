/*
 * Draws a color chooser around one HSV array, which drawing reads and which touches and setColor
 * write. onSizeChanged derives the radii from the width, renders the hue and saturation disc into
 * a bitmap and builds two half-ring paths, and onDraw reads all of these. In the disc, angle gives
 * hue and distance from the centre gives saturation. The right half-ring gives value by angle, and
 * the left half-ring shows the current color. onTouchEvent turns touch points back into these
 * components and requests a redraw.
 */
package com.galsavex.todo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorWheel extends View {

    private Bitmap wheelBitmap;

    private int arrowPointerSize;
    private int outerRadius;
    private int innerRadius;
    private int wheelRadius;

    private int centerX;
    private int centerY;

    /**
     * X of the most recent press; later moves use it to decide whether the gesture may change the
     * value.
     */
    private int touchDownX;

    // Hue, saturation and value of the selected color
    private float[] hsv = new float[]{0, 0, 1};

    private Paint wheelPaint;
    private Paint valuePaint;

    private Paint selectedPaint;

    private Paint handleStrokePaint;
    private RectF handleRect;
    private Paint indicatorPaint;
    private Paint trianglePaint;
    private Path trianglePath;

    private Path selectedRingPath;
    private Path valueRingPath;

    private RectF outerRect;
    private RectF innerRect;
    private Matrix rotationMatrix;

    public ColorWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Paints a disc of radius wheelRadius centred in a bitmap of the given size, so callers pass
     * twice wheelRadius for both sides, and the field must be set before the call.
     */
    private Bitmap createWheelBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        int[] colors = new int[13];
        float[] hsv = new float[]{0, 1, 1};
        for (int i = 0; i < colors.length; i++) {
            // Twelve hue stops 30 degrees apart, starting at 180, so the sweep's zero angle on the
            // right side shows hue 180, matching the touch mapping of atan2 plus 180.
            hsv[0] = (i * 30 + 180) % 360;
            colors[i] = Color.HSVToColor(hsv);
        }
        // The last stop repeats the first hue so the sweep closes without a seam on the right
        // side.
        colors[colors.length - 1] = colors[0];

        SweepGradient sweepGradient = new SweepGradient(width / 2, height / 2, colors, null);
        // Opaque white at the centre fades to transparent at the rim and is laid over the hues, so
        // saturation grows with distance from the centre.
        RadialGradient radialGradient = new RadialGradient(width / 2, height / 2,
                wheelRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);

        wheelPaint.setShader(composeShader);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(width / 2, height / 2, wheelRadius, wheelPaint);

        return bitmap;
    }

    private void initPaints() {
        handleStrokePaint = new Paint();
        handleStrokePaint.setStyle(Paint.Style.STROKE);
        handleStrokePaint.setStrokeWidth(2);
        handleStrokePaint.setARGB(128, 0, 0, 0);
        handleStrokePaint.setAntiAlias(true);
        handleStrokePaint.setDither(true);

        indicatorPaint = new Paint();
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStrokeWidth(2);
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setDither(true);

        trianglePaint = new Paint();
        trianglePaint.setAntiAlias(true);
        trianglePaint.setDither(true);

        wheelPaint = new Paint();
        wheelPaint.setAntiAlias(true);
        wheelPaint.setDither(true);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setDither(true);

        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);

        selectedRingPath = new Path();
        valueRingPath = new Path();
        trianglePath = new Path();

        outerRect = new RectF();
        innerRect = new RectF();

        handleRect = new RectF();
    }

    /**
     * Pointer outside the value ring. Its tip sits on outerRadius at the value angle and its base
     * lies arrowPointerSize further out, spanning plus and minus 2 degrees.
     */
    private void drawTriangle(Canvas canvas) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;

        // Uses the same mapping as the value line in onDraw: value 0 points straight up, 0.5
        // points right and 1 points straight down.
        double angle = Math.PI * (hsv[2] - 0.5f);
        double angle1 = Math.PI * (hsv[2] - 0.5f) + Math.PI * 2 / 180;
        double angle2 = Math.PI * (hsv[2] - 0.5f) - Math.PI * 2 / 180;

        double x1 = Math.cos(angle) * (outerRadius);
        double y1 = Math.sin(angle) * (outerRadius);

        double x2 = Math.cos(angle1) * (outerRadius + arrowPointerSize);
        double y2 = Math.sin(angle1) * (outerRadius + arrowPointerSize);

        double x3 = Math.cos(angle2) * (outerRadius + arrowPointerSize);
        double y3 = Math.sin(angle2) * (outerRadius + arrowPointerSize);

        trianglePath.reset();
        trianglePath.moveTo((float) x1 + centerX, (float) y1 + centerY);
        trianglePath.lineTo((float) x2 + centerX, (float) y2 + centerY);
        trianglePath.lineTo((float) x3 + centerX, (float) y3 + centerY);
        trianglePath.lineTo(centerX + (float)x1, centerY +(float) y1);

        // The triangle is filled with the current color and then outlined in black along the same
        // path; the style is set back to FILL at the start of each call.
        trianglePaint.setColor(Color.HSVToColor(hsv));
        trianglePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(trianglePath, trianglePaint);
        trianglePaint.setStyle(Paint.Style.STROKE);
        trianglePaint.setStrokeJoin(Paint.Join.ROUND);
        trianglePaint.setColor(Color.BLACK);
        canvas.drawPath(trianglePath, trianglePaint);
    }


    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is 2 * wheelRadius square, so this offset centres it on the view centre.
        canvas.drawBitmap(wheelBitmap, centerX - wheelRadius, centerY - wheelRadius, null);

        selectedPaint.setColor(Color.HSVToColor(hsv));
        canvas.drawPath(selectedRingPath, selectedPaint);

        // The value gradient runs from black to this hue and saturation at full value; with the
        // 270-degree rotation, black sits at the top and the full-value color at the bottom,
        // matching value 0 to 1.
        float[] hsv2 = new float[]{hsv[0], hsv[1], 1};
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY, new int[]{
                Color.BLACK, Color.HSVToColor(hsv2), Color.WHITE}, null);
        sweepGradient.setLocalMatrix(rotationMatrix);
        valuePaint.setShader(sweepGradient);
        canvas.drawPath(valueRingPath, valuePaint);

        // Inverse of the touch mapping, where hue is the angle plus 180 degrees: negating cos and
        // sin turns the angle back by 180, so hue 180 at saturation 1 puts the handle wheelRadius
        // to the right of the centre.
        float angle = (float) Math.toRadians(hsv[0]);
        int handleX = (int) (-Math.cos(angle) * (hsv[1]) * (wheelRadius)) + centerX;
        int handleY = (int) (-Math.sin(angle) * (hsv[1]) * (wheelRadius)) + centerY;

        // The oval is handleRadius wide and centred on the handle point; for a wheelRadius of 145
        // it is about 10.9 px across.
        float handleRadius = wheelRadius * 0.075f;
        int left = (int) (handleX - handleRadius / 2);
        int top = (int) (handleY - handleRadius / 2);

        handleRect.set(left, top, left + handleRadius, top + handleRadius);
        canvas.drawOval(handleRect, handleStrokePaint);
        // Grey that inverts the current value, so the marker line is white at the black top of the
        // ring and black at the full-value bottom.
        indicatorPaint.setColor(Color.HSVToColor(new float[]{0, 0, 1 - hsv[2]}));

        double angle1 = Math.PI * (hsv[2] - 0.5f);

        float x1 = (float) Math.cos(angle1);
        float y1 = (float) Math.sin(angle1);

        float x1_in = x1 * (innerRadius);
        float y1_in = y1 * (innerRadius);
        float x1_out = x1 * (outerRadius);
        float y1_out = y1 * (outerRadius);

        canvas.drawLine(x1_in + centerX, y1_in + centerY, x1_out + centerX, y1_out + centerY, indicatorPaint);

        // arrowPointerSize is 0 until the first size change, and also for widths under 25, where w
        // * 4 / 100 rounds down to 0.
        if (arrowPointerSize > 0) {
            drawTriangle(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each spec's size is used whatever its mode, and the smaller of the two makes a square,
        // so a 500 x 800 offer yields 500 x 500; onSizeChanged computes every radius from w alone.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int min = Math.min(widthSize, heightSize);
        setMeasuredDimension(min, min);
    }

    /**
     * Example for w = 500: ring margin 20, arrowPointerSize 20, outerRadius 210, innerRadius 170,
     * wheelRadius 145.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        centerX = w / 2;
        centerY = h / 2;

        int paletteWidth = w * 5 / 100;
        int valueMarginWidth = w * 4 / 100;
        // valueSliderWidth (8%) sets the ring thickness. arrowPointerSize (4%) sets the triangle
        // depth and the space kept outside the ring.
        int valueSliderWidth = w * 8 / 100;

        this.arrowPointerSize = w * 4 / 100;

        this.outerRadius = w / 2 - valueMarginWidth - this.arrowPointerSize;
        this.innerRadius = outerRadius - valueSliderWidth;
        this.wheelRadius = innerRadius - paletteWidth;

        outerRect.set(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius,
                centerY + outerRadius);
        innerRect.set(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius,
                centerY + innerRadius);

        wheelBitmap = createWheelBitmap(2 * wheelRadius, 2 * wheelRadius);

        // A new matrix is made on each resize, rotated 270 degrees about the centre so the value
        // gradient begins at the top.
        rotationMatrix = new Matrix();
        rotationMatrix.preRotate(270, w / 2, h / 2);

        // Left half-ring for the selected colour: the outer arc runs counter-clockwise from the
        // top to the bottom, and the inner arc runs back. Both rings are rebuilt for the new size.
        selectedRingPath.reset();
        valueRingPath.reset();
        selectedRingPath.arcTo(outerRect, 270, -180);
        selectedRingPath.arcTo(innerRect, 90, 180);

        // Right half-ring: the outer arc runs clockwise from the top to the bottom and the inner
        // arc runs back, covering value angles from -90 to 90 degrees.
        valueRingPath.arcTo(outerRect, 270, 180);
        valueRingPath.arcTo(innerRect, 90, -180);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) event.getX();
                // Fall through: a press picks a color just like a move
            case MotionEvent.ACTION_MOVE:
                int eventX = (int) event.getX();
                int eventY = (int) event.getY();

                int x = eventX - getWidth() / 2;
                int y = eventY - getHeight() / 2;

                double d = Math.sqrt(x * x + y * y);

                // Coordinates are relative to the centre, with Y growing downward; with a
                // wheelRadius of 145, a point 58 px above the centre gives atan2 -90, hue 90 and
                // saturation 0.4.
                if (d <= wheelRadius) {
                    hsv[0] = (float) (Math.toDegrees(Math.atan2(y, x)) + 180);
                    hsv[1] = Math.max(0f, Math.min(1f, (float) (d / (wheelRadius))));
                    invalidate();
                } else{
                    // Outside the disc, value changes only when the press began on the right half
                    // and the point lies at or beyond innerRadius, with no outer limit. The top
                    // maps to 0, the right to 0.5 and the bottom to 1; points on the left clamp to
                    // 0 above the centre and to 1 below it.
                    if (touchDownX >= getWidth() / 2 && d >= innerRadius) {
                        hsv[2] = (float) Math.max(0.0f, Math.min(1.0, Math.atan2(y, x) / Math.PI + 0.5));
                        invalidate();
                    }


                }
                break;
            default:
                handled = super.onTouchEvent(event);
                break;


        }
        return handled;
    }

    public void setColor(int color) {
        // Converts into the shared array in place; the alpha of the given color plays no part.
        Color.colorToHSV(color, this.hsv);
        invalidate();
    }

}
