/*
 * Gives each point a column of fixed width, starting at the side margin, so labels, dashed guides
 * and every series share the same x positions. onMeasure widens the view to fit the point count
 * from getPointCount. onDraw draws the axis, labels and guides, then scales every series against
 * one shared maximum and draws lines, ring-shaped dots and optional value popups. The list setters
 * swap in new lists and request a fresh layout, since the point count and with it the width can
 * change.
 */
package com.b2b.view.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 收入折线图. Each x label gets a fixed column width, so the view grows wider with the number of
 * labels and is meant to sit in a HorizontalScrollView. Values are ints in cents (income x 100);
 * popups show them as yuan with two decimals.
 */
public class LineView extends View {

    /**
     * These are the values for setShowPopup; any other value shows no popups.
     */
    public static final int SHOW_POPUPS_NONE = 1; // 不显示数值
    public static final int SHOW_POPUPS_ALL = 2; // 每个点都显示数值
    public static final int SHOW_POPUPS_LAST = 3; // 只显示最后一个点的数值

    private static final int LINE_COLOR = 0xFFE53935;
    private static final int AXIS_COLOR = 0xFF888888;
    private static final int TEXT_COLOR = 0xFF333333;

    private ArrayList<String> mBottomTextList = new ArrayList<String>();
    private ArrayList<ArrayList<Integer>> mDataList = new ArrayList<ArrayList<Integer>>();
    private boolean mDrawDotLine = false;
    private int mShowPopup = SHOW_POPUPS_NONE;

    /**
     * Screen density, used by dp to turn the fixed dp sizes into pixels.
     */
    private float mDensity;
    private int mColumnWidth; // 每个点的宽度
    private int mSideMargin; // 左右留白
    private int mTopMargin; // 顶部留给数值的高度
    private int mBottomTextHeight; // 底部文字区域高度

    private Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mPopupPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineView(Context context) {
        this(context, null);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mColumnWidth = dp(60);
        mSideMargin = dp(30);
        mTopMargin = dp(40);
        mBottomTextHeight = dp(30);

        mLinePaint.setColor(LINE_COLOR);
        mLinePaint.setStrokeWidth(dp(2));
        mLinePaint.setStyle(Paint.Style.STROKE);

        mAxisPaint.setColor(AXIS_COLOR);
        mAxisPaint.setStrokeWidth(1);
        mAxisPaint.setStyle(Paint.Style.STROKE);

        mTextPaint.setColor(TEXT_COLOR);
        mTextPaint.setTextSize(dp(12));
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mPopupPaint.setColor(LINE_COLOR);
        mPopupPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Rounds to the nearest pixel: 30 dp at density 2.75 is 82.5 + 0.5 = 83.
     */
    private int dp(float value) {
        return (int) (value * mDensity + 0.5f);
    }

    public void setDrawDotLine(boolean drawDotLine) {
        mDrawDotLine = drawDotLine;
        invalidate();
    }

    /**
     * Only an invalidate is needed, because popups do not change the measured width.
     */
    public void setShowPopup(int showPopup) {
        mShowPopup = showPopup;
        invalidate();
    }

    public void setBottomTextList(ArrayList<String> bottomTextList) {
        // Null becomes an empty list; a given list is kept by reference, not copied, so later
        // changes to it appear on the next draw.
        mBottomTextList = bottomTextList == null ? new ArrayList<String>() : bottomTextList;
        requestLayout();
        invalidate();
    }

    public void setDataList(ArrayList<ArrayList<Integer>> dataList) {
        mDataList = dataList == null ? new ArrayList<ArrayList<Integer>>() : dataList;
        requestLayout();
        invalidate();
    }

    /**
     * 点的个数: the larger of the label count and the longest series.
     */
    private int getPointCount() {
        int count = mBottomTextList.size();
        for (ArrayList<Integer> data : mDataList) {
            count = Math.max(count, data.size());
        }
        return count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPointCount();
        // Width comes from the points: at density 1, seven points give 2 * 30 + 6 * 60 = 420 px,
        // and zero or one point leaves only the margins.
        int width = mSideMargin * 2 + Math.max(0, count - 1) * mColumnWidth;
        // The view is never narrower than the size the parent offers, so few points still fill the
        // row.
        width = Math.max(width, MeasureSpec.getSize(widthMeasureSpec));
        // The height is 200 dp only when the parent leaves it unspecified; otherwise the parent's
        // size is used.
        int height = getDefaultSize(dp(200), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPointCount();
        float top = mTopMargin;
        // The plot area runs from mTopMargin, which leaves room for popups, down to the axis above
        // the label band.
        float bottom = getHeight() - mBottomTextHeight;

        // 底部坐标轴
        canvas.drawLine(0, bottom, getWidth(), bottom, mAxisPaint);

        // 底部文字和竖直虚线
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // fm.top is negative and fm.bottom positive, so this baseline centres the text's full box
        // in the label band.
        float textY = bottom + (mBottomTextHeight - fm.bottom - fm.top) / 2f;
        Paint dash = new Paint(mAxisPaint);
        // Guides are 4 dp dashes with 4 dp gaps, drawn with a copy of the paint so mAxisPaint
        // stays solid.
        dash.setPathEffect(new DashPathEffect(new float[]{dp(4), dp(4)}, 0));
        for (int i = 0; i < count; i++) {
            float x = mSideMargin + i * mColumnWidth;
            // There may be fewer labels than points; extra columns get a guide but no text.
            if (i < mBottomTextList.size()) {
                canvas.drawText(mBottomTextList.get(i), x, textY, mTextPaint);
            }
            if (mDrawDotLine) {
                Path path = new Path();
                path.moveTo(x, top);
                path.lineTo(x, bottom);
                canvas.drawPath(path, dash);
            }
        }

        // One maximum covers all series and starts at 0, so the lines share a scale and an
        // all-negative set keeps max at 0.
        int max = 0;
        for (ArrayList<Integer> data : mDataList) {
            for (Integer value : data) {
                max = Math.max(max, value);
            }
        }

        for (ArrayList<Integer> data : mDataList) {
            Path path = new Path();
            float[] xs = new float[data.size()];
            float[] ys = new float[data.size()];
            for (int i = 0; i < data.size(); i++) {
                xs[i] = mSideMargin + i * mColumnWidth;
                // The map is linear: max sits at the top, and 0 and below sit on the axis. With
                // top 40, bottom 170 and max 500, a value of 250 sits at 170 - 130 * 250 / 500 =
                // 105.
                ys[i] = max <= 0 ? bottom : bottom - (bottom - top) * Math.max(0, data.get(i)) / max;
                if (i == 0) {
                    path.moveTo(xs[i], ys[i]);
                } else {
                    path.lineTo(xs[i], ys[i]);
                }
            }
            canvas.drawPath(path, mLinePaint);
            for (int i = 0; i < data.size(); i++) {
                // 数据点
                mPopupPaint.setColor(LINE_COLOR);
                canvas.drawCircle(xs[i], ys[i], dp(4), mPopupPaint);
                mPopupPaint.setColor(Color.WHITE);
                canvas.drawCircle(xs[i], ys[i], dp(2), mPopupPaint);
                if (mShowPopup == SHOW_POPUPS_ALL || (mShowPopup == SHOW_POPUPS_LAST && i == data.size() - 1)) {
                    // Values are stored as cents and shown in yuan: 12345 becomes "123.45".
                    drawPopup(canvas, String.format(Locale.CHINA, "%.2f", data.get(i) / 100f), xs[i], ys[i]);
                }
            }
        }
    }

    /**
     * 在点的上方画出数值
     */
    private void drawPopup(Canvas canvas, String text, float x, float y) {
        float textWidth = mTextPaint.measureText(text);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float textHeight = fm.bottom - fm.top;
        float pad = dp(4);
        // The bubble's bottom sits 8 dp above the point; it spans the text size plus 4 dp of
        // padding on every side.
        RectF rect = new RectF(x - textWidth / 2f - pad, y - dp(8) - textHeight - pad * 2,
                x + textWidth / 2f + pad, y - dp(8));
        mPopupPaint.setColor(LINE_COLOR);
        canvas.drawRoundRect(rect, dp(3), dp(3), mPopupPaint);
        mTextPaint.setColor(Color.WHITE);
        // This baseline puts the text's lowest extent one padding above the bubble's bottom.
        canvas.drawText(text, x, rect.bottom - pad - fm.bottom, mTextPaint);
        // The text colour is restored so labels on the next draw are not white.
        mTextPaint.setColor(TEXT_COLOR);
    }
}
