// Stand-in for the TimelineView library (not served): a marker dot with a line above and below it; the first
// row has no line above, the last none below, a single row neither.
package com.vipul.hp_hp.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {

    public static final int NORMAL = 0;
    public static final int BEGIN = 1;
    public static final int END = 2;
    public static final int ONLYONE = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean startLine = true;
    private boolean endLine = true;

    /**
     * Attributes go only to View and the grey is fixed, so layout marker and line attributes do
     * nothing in this stub, while the library's TimelineView reads them.
     */
    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#ADADAD"));
    }

    public static int getTimeLineViewType(int position, int total) {
        if (total == 1) {
            return ONLYONE;
        } else if (position == 0) {
            return BEGIN;
        } else if (position == total - 1) {
            return END;
        }
        return NORMAL;
    }

    public void initLine(int viewType) {
        startLine = viewType == NORMAL || viewType == END;
        endLine = viewType == NORMAL || viewType == BEGIN;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f, y = getHeight() / 2f, r = Math.min(getWidth(), getHeight()) / 6f;
        paint.setStrokeWidth(Math.max(2f, r / 3));
        if (startLine) {
            canvas.drawLine(x, 0, x, y - r, paint);
        }
        if (endLine) {
            canvas.drawLine(x, y + r, x, getHeight(), paint);
        }
        canvas.drawCircle(x, y, r, paint);
    }
}
