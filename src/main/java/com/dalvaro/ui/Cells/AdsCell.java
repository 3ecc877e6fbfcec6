/*
 * Shows one banner image read from a file, with its height set by the cell's width and an optional
 * one-pixel divider line drawn along the bottom. setImage loads the bitmap and decides whether the
 * divider is drawn. onMeasure then fixes the height, and onDraw draws the line only when the
 * divider is on. The Paint used for the line is static and shared by every instance.
 */
package com.dalvaro.ui.Cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;

import org.telegram.messenger.FileLog;

public class AdsCell extends FrameLayout {

    private Context mContext;
    private ImageView imageView;
    private boolean needDivider;
    private static Paint paint;

    public AdsCell(Context context) {
        super(context);
        mContext = context;
        // The first instance creates the shared grey Paint; later instances reuse it.
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        imageView = new ImageView(context);

        imageView.setScaleType(ImageView.ScaleType.CENTER);
        addView(imageView);
        LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        // This starting height of 120 is replaced on every measure pass by the width-based height.
        layoutParams.height = 120;
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
        // The height is 26% of the available width; a width of 1080 gives 280 (280.8 truncated),
        // and the divider adds 1, for an exact height of 281.
        layoutParams.height = (int)(width * 0.26);
        imageView.setLayoutParams(layoutParams);
        int minHeight = (int)Math.floor(width * 0.26);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(minHeight + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setImage(String path, String filename, boolean divider) {
        // try-with-resources closes the stream even when decoding fails. If the file cannot be
        // decoded, decodeStream returns null and the image is cleared.
        try (FileInputStream in = new FileInputStream(new File(path, filename))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            FileLog.e("DALVARO_DBG", "[AdsCell](setColorImage) Exception: " + e.getMessage());
            // Returning here leaves needDivider at its previous value when the file cannot be
            // read.
            return;
        }

        needDivider = divider;
        // Drawing is skipped entirely unless a divider is wanted, so onDraw only runs when it has
        // a line to draw.
        setWillNotDraw(!needDivider);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }
}
