/*
 * Keeps a list of view pairs and redraws on every change. addConnection, removeConnection and
 * clearConnections edit the list and invalidate, and onDraw reads each pair's window position at
 * draw time and converts it into this view's coordinates.
 */
package com.obremex.mathstricks.game.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obremex.mathstricks.R;

import java.util.ArrayList;
import java.util.List;

/** Draws a line from each connected left view's right edge to its right view's left edge. */
public class ConnectionLineView extends View {

    private final List<View[]> connections = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ConnectionLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getColor(R.color.success));
        paint.setStrokeWidth(6f);
    }

    public void addConnection(TextView from, TextView to) {
        connections.add(new View[]{from, to});
        invalidate();
    }

    public void removeConnection(TextView from, TextView to) {
        // Matches by identity, so every copy of the pair is removed.
        connections.removeIf(c -> c[0] == from && c[1] == to);
        invalidate();
    }

    public void clearConnections() {
        connections.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] origin = new int[2], from = new int[2], to = new int[2];
        getLocationInWindow(origin);
        for (View[] c : connections) {
            c[0].getLocationInWindow(from);
            c[1].getLocationInWindow(to);
            // Subtracting this view's window origin maps the points into its own space. With the
            // origin at (0, 100) and a left view at (20, 150) that is 80 wide and 40 high, the
            // line starts at (100, 70).
            canvas.drawLine(from[0] - origin[0] + c[0].getWidth(), from[1] - origin[1] + c[0].getHeight() / 2f,
                    to[0] - origin[0], to[1] - origin[1] + c[1].getHeight() / 2f, paint);
        }
    }
}
