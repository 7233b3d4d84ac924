/*
 * Keeps two numbers, the step count and the current step, and redraws from them after each change.
 * The lines between step centres are drawn first, then the numbered circles on top. Each is
 * coloured by whether its step number is at most the current step. Height defaults to 40dp; width
 * comes from the parent's measure spec.
 */
package com.fennonor.car.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of numbered steps joined by lines, for a flow of several screens (real name, deposit,
 * recharge). Steps up to the current one are drawn in colour, the later ones in grey.
 */
public class StepView extends View {

    private static final int DONE_COLOR = Color.rgb(0x1E, 0x88, 0xE5);
    private static final int TODO_COLOR = Color.rgb(0xBD, 0xBD, 0xBD);

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int stepCounts = 1;
    private int currentStep = 1;

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    /**
     * Number of steps in the flow (at least 1).
     */
    public void setStepCounts(int stepCounts) {
        this.stepCounts = Math.max(1, stepCounts);
        invalidate();
    }

    /**
     * Marks the steps up to this one (counted from 1) as reached.
     */
    public void showStep(int step) {
        // There is no range check: 0 or less greys every step, and a value above the count colours
        // them all.
        this.currentStep = step;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize gives 40dp unless the parent demands an exact height or caps it lower.
        int height = resolveSize((int) (40 * density), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = 10 * density;
        float cy = getHeight() / 2f;
        // The first and last centres sit one diameter in from the padding, which leaves a radius
        // of space beyond each end circle.
        float left = getPaddingLeft() + radius * 2;
        float right = getWidth() - getPaddingRight() - radius * 2;
        // This is the spacing between centres: with left 40 px, right 640 px and 4 steps, gap =
        // 600 / 3 = 200, so the centres fall at 40, 240, 440 and 640.
        float gap = stepCounts > 1 ? (right - left) / (stepCounts - 1) : 0;
        for (int i = 1; i < stepCounts; i++) {
            // Line i joins step i to step i+1 and is coloured once step i+1 is reached, so with
            // current step 2 only the first line is blue.
            linePaint.setColor(i + 1 <= currentStep ? DONE_COLOR : TODO_COLOR);
            canvas.drawLine(left + gap * (i - 1), cy, left + gap * i, cy, linePaint);
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = 0; i < stepCounts; i++) {
            // A single step is centred in the full width instead, since its gap is 0.
            float cx = stepCounts > 1 ? left + gap * i : getWidth() / 2f;
            circlePaint.setColor(i + 1 <= currentStep ? DONE_COLOR : TODO_COLOR);
            canvas.drawCircle(cx, cy, radius, circlePaint);
            // Shifting the baseline by half of ascent plus descent centres the digit vertically on
            // cy.
            canvas.drawText(String.valueOf(i + 1), cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }
}
