package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Baidu map SDK's MapView (a renderer: plain stand-in): a plain View that draws no
 * tiles; with the location layer on it shows the located point as a dot in its centre with its
 * coordinates.
 */
public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE0));
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MyLocationData data = map.getLocationData();
        if (!map.isMyLocationEnabled() || data == null) {
            return;
        }
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        paint.setColor(Color.rgb(0x1E, 0x6F, 0xE8));
        canvas.drawCircle(x, y, paint.getTextSize() / 2, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText(String.format("%.6f, %.6f", data.latitude, data.longitude),
                x - paint.measureText("00.000000, 000.000000") / 2, y + paint.getTextSize() * 2, paint);
    }
}
