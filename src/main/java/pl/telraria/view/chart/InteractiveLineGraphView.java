package pl.telraria.view.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;

import pl.telraria.app.R;
import pl.telraria.utils.ToastUtils;

/**
 * Availability grid: a column per court and a row per half hour, each cell filled with the colour
 * of its Court.State. Court names run along the top band, times along the left band; both follow
 * the grid. Drag pans, fling flings, pinch zooms around the fingers, a tap reports its cell.
 * <p>
 * Zoom is kept separately per axis (zoomX, zoomY), so columns and rows can be fitted on their own;
 * zoom 1 means cells of rect_width x rect_height plus rect_padding between them.
 */
@EView
public class InteractiveLineGraphView extends View {

    /** Supplies the grid; getStates() is indexed [col][row] and holds Court.State ordinals. */
    public interface Adapter {
        int countRows();
        String getRowLabel(int i);
        int countCols();
        /**
         * Must hold at least countCols() columns of countRows() entries, each a valid index into
         * cellPaints (0 to 2), or drawing throws.
         */
        int[][] getStates();
        String getColLabel(int i);
        /** Called on a tap; col and/or row is -1 when the tap is outside the cells. */
        void clicked(int x, int y);
    }

    /** Largest zoom on either axis; the smallest is whatever shows the whole axis (at most 1). */
    private static final float MAX_ZOOM = 4f;

    @DimensionPixelSizeRes(R.dimen.rect_padding)
    int rectPaddingRes;

    @DimensionPixelSizeRes(R.dimen.time_label_width)
    int rowLabelWidth;

    @DimensionPixelSizeRes(R.dimen.name_label_height)
    int colLabelHeight;

    @Bean
    ToastUtils toastUtils;

    private int rectWidth;
    private int rectHeight;
    private Paint[] cellPaints; // indexed by Court.State ordinal
    private TextPaint labelPaint;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private OverScroller scroller;
    private float minSpan; // a finger span below this is too jittery to zoom an axis by
    private float minFlingVelocity;

    private Adapter adapter;
    private float zoomX = 1;
    private float zoomY = 1;
    private float offX; // scroll offset of the grid in pixels at the current zoom, >= 0
    private float offY;
    private float startShareX = Float.NaN; // share of columns in view, NaN until set
    private float startShareY = Float.NaN; // share of rows in view, NaN until set
    private boolean startPending; // updateViewport() waits for an adapter and a size
    private float lastSpanX;
    private float lastSpanY;

    public InteractiveLineGraphView(Context context) {
        super(context);
    }

    public InteractiveLineGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractiveLineGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterInject
    void setup() {
        Resources res = getResources();
        rectWidth = res.getDimensionPixelSize(R.dimen.rect_width);
        rectHeight = res.getDimensionPixelSize(R.dimen.rect_height);

        // This order is the Court.State ordinal order that cellPaints is indexed by.
        int[] colors = {R.color.available, R.color.unavailable, R.color.closed};
        cellPaints = new Paint[colors.length];
        for (int i = 0; i < colors.length; i++) {
            cellPaints[i] = new Paint();
            cellPaints[i].setColor(res.getColor(colors[i]));
        }

        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(res.getColor(R.color.item_text_color));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                res.getDisplayMetrics()));

        ViewConfiguration config = ViewConfiguration.get(getContext());
        // Twice the touch slop, in pixels for this display.
        minSpan = 2 * config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        scroller = new OverScroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
    }

    /**
     * Offsets and zoom are kept; a pending start is applied now if the view already has a size.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        if (startPending) {
            applyStart();
        }
        // the viewport stays where it was, as far as the new grid allows
        clampViewport();
        invalidate();
    }

    /** f = visible width / total grid width; 1 fits all columns. */
    public void setStartZoomX(float f) {
        // Takes effect on the next updateViewport(); 0, a negative value or NaN leaves the axis at
        // zoom 1 before clamping.
        startShareX = f;
    }

    /** f = 1 - visible height / total grid height; 0 fits all rows. */
    public void setStartZoomY(float f) {
        // Stored as the visible share: f = 0.25 shows three quarters of the rows; f of 1 or more
        // gives a share of 0 or less, so zoom 1.
        startShareY = 1 - f;
    }

    public boolean isStartConfigured() {
        // True once either axis has a start share, even while the other is unset.
        return !Float.isNaN(startShareX) || !Float.isNaN(startShareY);
    }

    /** Applies the start zoom and shows the grid's top-left (now, or once adapter and size are known). */
    public void updateViewport() {
        // Offsets reset even if the start has to wait, so the pending view still opens at the
        // top-left.
        offX = 0;
        offY = 0;
        startPending = true;
        applyStart();
        invalidate();
    }

    private void applyStart() {
        // Without an adapter or a size the zoom can't be computed, and startPending stays true.
        if (adapter == null || getWidth() == 0 || getHeight() == 0) {
            return; // retried from setAdapter() / onSizeChanged()
        }
        startPending = false;
        zoomX = zoomFor(startShareX, gridWidth(), contentWidth1());
        zoomY = zoomFor(startShareY, gridHeight(), contentHeight1());
        offX = 0;
        offY = 0;
        clampViewport();
    }

    /** Zoom showing the given share of an axis; 1 when the share is unset or nonsense. */
    private static float zoomFor(float share, float view, float content1) {
        if (!(share > 0) || content1 <= 0 || view <= 0) {
            return 1; // also catches NaN
        }
        // Shares above 1 count as 1. Example: share 0.5, grid 600 px, content 2400 px at zoom 1
        // gives 600 / 1200 = zoom 0.5, inside the clamp minimum of 600 / 2400 = 0.25.
        return view / (Math.min(share, 1) * content1);
    }

    // --- geometry: the grid area is the view minus the label bands at the left and top ---

    private float gridWidth() {
        // Never negative: a view narrower than the label band has no grid.
        return Math.max(0, getWidth() - rowLabelWidth);
    }

    private float gridHeight() {
        return Math.max(0, getHeight() - colLabelHeight);
    }

    private float contentWidth1() { // whole grid width at zoom 1
        // The float cast makes the product float rather than int arithmetic.
        return adapter == null ? 0 : adapter.countCols() * (float) (rectWidth + rectPaddingRes);
    }

    private float contentHeight1() {
        return adapter == null ? 0 : adapter.countRows() * (float) (rectHeight + rectPaddingRes);
    }

    private float pitchX() { // cell plus padding at the current zoom
        // Padding scales with the cell.
        return (rectWidth + rectPaddingRes) * zoomX;
    }

    private float pitchY() {
        return (rectHeight + rectPaddingRes) * zoomY;
    }

    private static float clamp(float v, float min, float max) {
        // NaN collapses to the minimum, so a NaN zoom or offset doesn't persist.
        return Float.isNaN(v) ? min : Math.max(min, Math.min(max, v));
    }

    /** Keeps zoom between "whole axis fits" (at most 1) and MAX_ZOOM, and the offsets inside the grid. */
    private void clampViewport() {
        if (adapter == null) {
            return; // nothing to clamp against; keep the viewport for the next adapter
        }
        float content1 = contentWidth1();
        float view = gridWidth();
        // The minimum zoom shows the whole axis but is capped at 1, so a small grid is never
        // stretched. Example: 2 columns of 100 px in a 300 px grid give 1; 20 columns give 300 /
        // 2000 = 0.15.
        zoomX = clamp(zoomX, content1 > 0 && view > 0 ? Math.min(1, view / content1) : 1, MAX_ZOOM);
        content1 = contentHeight1();
        view = gridHeight();
        zoomY = clamp(zoomY, content1 > 0 && view > 0 ? Math.min(1, view / content1) : 1, MAX_ZOOM);
        // Offsets are clamped after the zoom, since their bounds depend on it.
        offX = clamp(offX, 0, maxOffX());
        offY = clamp(offY, 0, maxOffY());
    }

    private int maxOffX() {
        // Truncated to int for the scroller's bounds; 0 when the zoomed grid fits.
        return (int) Math.max(0, contentWidth1() * zoomX - gridWidth());
    }

    private int maxOffY() {
        return (int) Math.max(0, contentHeight1() * zoomY - gridHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change can complete a pending start; otherwise the viewport is only clamped to
        // the new size.
        if (startPending) {
            applyStart();
        }
        clampViewport();
    }

    // --- drawing ---

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) {
            return;
        }
        int cols = adapter.countCols();
        int rows = adapter.countRows();
        float px = pitchX();
        float py = pitchY();
        // An empty grid draws nothing, and these checks keep the divisions below from dividing by
        // zero.
        if (cols <= 0 || rows <= 0 || px <= 0 || py <= 0) {
            return;
        }
        float left = rowLabelWidth;
        float top = colLabelHeight;
        // Cell size without padding; the padding between cells stays unpainted.
        float cw = rectWidth * zoomX;
        float ch = rectHeight * zoomY;

        // only the visible columns and rows are drawn
        int c0 = Math.max(0, (int) (offX / px));
        // Example: offX 250, pitch 100, grid 300 wide gives columns 2 to 5, the last one partly
        // visible.
        int c1 = Math.min(cols - 1, (int) ((offX + gridWidth()) / px));
        int r0 = Math.max(0, (int) (offY / py));
        int r1 = Math.min(rows - 1, (int) ((offY + gridHeight()) / py));

        // cells, clipped so they don't paint over the label bands
        int[][] states = adapter.getStates();
        canvas.save();
        canvas.clipRect(left, top, getWidth(), getHeight());
        for (int c = c0; c <= c1; c++) {
            float x = left + c * px - offX;
            for (int r = r0; r <= r1; r++) {
                float y = top + r * py - offY;
                // An entry outside 0 to 2 throws here.
                canvas.drawRect(x, y, x + cw, y + ch, cellPaints[states[c][r]]);
            }
        }
        canvas.restore();

        // Baseline-to-middle distance, negative since ascent is; subtracting it centres text on a
        // point.
        float textMid = (labelPaint.ascent() + labelPaint.descent()) / 2;

        // court names, scrolling horizontally with the columns, shortened to the cell width
        canvas.save();
        canvas.clipRect(left, 0, getWidth(), top);
        for (int c = c0; c <= c1; c++) {
            // String.valueOf turns a null label into the text "null" instead of failing.
            CharSequence label = TextUtils.ellipsize(String.valueOf(adapter.getColLabel(c)),
                    labelPaint, cw, TextUtils.TruncateAt.END);
            canvas.drawText(label, 0, label.length(), left + c * px - offX + cw / 2,
                    top / 2 - textMid, labelPaint);
        }
        canvas.restore();

        // times, scrolling vertically with the rows; every step-th one when rows get too short
        int step = Math.max(1, (int) Math.ceil(labelPaint.getFontSpacing() / py));
        canvas.save();
        canvas.clipRect(0, top, left, getHeight());
        // Starts at the multiple of step at or below r0, so the same rows keep their labels while
        // scrolling.
        for (int r = r0 - r0 % step; r <= r1; r += step) {
            canvas.drawText(String.valueOf(adapter.getRowLabel(r)), left / 2,
                    top + r * py - offY + ch / 2 - textMid, labelPaint);
        }
        canvas.restore();
    }

    // --- touch ---

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event; returning true keeps the whole gesture coming to this
        // view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** Reports the cell under (x, y) in view pixels; -1 on an axis outside the cells. */
    private void tap(float x, float y) {
        if (adapter == null) {
            return;
        }
        // padding belongs to the cell before it
        int col = x < rowLabelWidth ? -1 : (int) ((x - rowLabelWidth + offX) / pitchX());
        int row = y < colLabelHeight ? -1 : (int) ((y - colLabelHeight + offY) / pitchY());
        // Past the last column or row also gives -1; offsets are at least 0, so indices below 0
        // come only from the label bands.
        adapter.clicked(col < adapter.countCols() ? col : -1, row < adapter.countRows() ? row : -1);
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener
            = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            scroller.forceFinished(true); // a touch stops a fling
            // onDown must return true, or the detector drops the rest of the gesture.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            tap(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            // dx and dy are the finger's last movement reversed, so adding them moves the grid
            // with the finger.
            offX += dx;
            offY += dy;
            clampViewport();
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            scroller.forceFinished(true);
            // Velocities are negated because the offset moves against the finger; the bounds are
            // the current zoom's.
            scroller.fling((int) offX, (int) offY, (int) -vx, (int) -vy,
                    0, maxOffX(), 0, maxOffY());
            ViewCompat.postInvalidateOnAnimation(InteractiveLineGraphView.this);
            return true;
        }
    };

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            // The fling's bounds were fixed at its start; clamping covers a zoom or size change
            // since.
            offX = scroller.getCurrX();
            offY = scroller.getCurrY();
            clampViewport();
            // the slow tail of a fling moves only a few pixels, so it ends there
            float velocity = OverScrollerCompat.getCurrVelocity(scroller);
            if (velocity > 0 && velocity < minFlingVelocity) {
                scroller.forceFinished(true);
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener
            = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scroller.forceFinished(true);
            // The first onScale compares against these spans.
            lastSpanX = ScaleGestureDetectorCompat.getCurrentSpanX(detector);
            lastSpanY = ScaleGestureDetectorCompat.getCurrentSpanY(detector);
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float spanX = ScaleGestureDetectorCompat.getCurrentSpanX(detector);
            float spanY = ScaleGestureDetectorCompat.getCurrentSpanY(detector);
            // the grid point under the focus (in zoom 1 pixels) stays put while zooming
            float fx = detector.getFocusX() - rowLabelWidth;
            float fy = detector.getFocusY() - colLabelHeight;
            // Example: offX 100, focus 50 px into the grid, zoom 2 gives anchor 75; at zoom 3 offX
            // becomes 75 * 3 - 50 = 175, keeping that point under the fingers.
            float anchorX = (offX + fx) / zoomX;
            float anchorY = (offY + fy) / zoomY;
            // an axis only zooms when the fingers are spread along it
            if (spanX > minSpan && lastSpanX > minSpan) {
                zoomX *= spanX / lastSpanX;
            }
            if (spanY > minSpan && lastSpanY > minSpan) {
                zoomY *= spanY / lastSpanY;
            }
            // Zoom is clamped before the offsets are recomputed, so the anchor uses the zoom
            // actually applied; the second clamp keeps the new offsets inside the grid.
            clampViewport();
            offX = anchorX * zoomX - fx;
            offY = anchorY * zoomY - fy;
            clampViewport();
            // Spans update even when an axis did not zoom, so the next step compares with the
            // latest span.
            lastSpanX = spanX;
            lastSpanY = spanY;
            invalidate();
            return true;
        }
    };
}
