/*
 * Renders the shared capture state into a square bitmap, saves it as a JPEG and hands the path to
 * a listener. capture starts at 1920 px; captureAtSize sets the width, height and scale fields,
 * fills white, draws the background, then text and sticker layers, and saves. The draw methods
 * read those fields, so they depend on captureAtSize having set them for the current attempt. On
 * OutOfMemoryError it retries at the next smaller fallback size.
 */
package app.capture;

import app.base.StringDecoder;
import app.state.CaptureState;
import app.style.BitmapItem;
import app.style.TextStyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ScreenshotRenderer {

    // 出现OOM时依次尝试的较小尺寸
    public final int[] fallbackSizes = new int[]{1440, 1080, 720, 360};
    /**
     * Output size divided by screen width in pixels, used to map screen-space layout onto the
     * output, e.g. 1920 on a 1080 px wide screen gives about 1.78.
     */
    float scale = 1;
    // 输出结果图尺寸
    int width, height;

    public interface OnCaptureListener {
        void onCaptured(String filePath);
    }

    public void capture(final Context context, final OnCaptureListener listener) {
        // 截屏最开始 默认 1920 如果报错降级
        captureAtSize(context, 1920, listener);
    }

    private void captureAtSize(Context context, int size, final OnCaptureListener listener) {
        try {
            height = size;
            width = size;
            // 获取特效的缩放比例 (相对屏幕宽度)
            scale = (float) size / context.getResources().getDisplayMetrics().widthPixels;
            Bitmap bitmapOut = BitmapUtils.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            if (bitmapOut == null) { // 内存不足时 BitmapUtils 返回 null
                throw new OutOfMemoryError();
            }
            Canvas canvasOut = new Canvas(bitmapOut);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            // The white base shows wherever the background does not cover, since JPEG keeps no
            // transparency.
            canvasOut.drawRect(0, 0, size, size, paint);
            drawBackground(context, canvasOut, paint);
            drawOverlays(context, canvasOut, paint);
            // saveBitmap returns null on failure and the listener is still called with that null.
            String filePath = saveBitmap(bitmapOut, listener);

            Log.e(StringDecoder.decode("", ""), filePath);
            if (listener != null) {
                listener.onCaptured(filePath);
            }
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();

            // 360 is the smallest fallback, so there is no lower size left and the error goes to
            // the caller.
            if (size == 360) {
                throw new OutOfMemoryError(StringDecoder.decode("", ""));
            }

            // 尺寸回滚
            for (int fallbackSize : fallbackSizes) { // 获取低的尺寸
                // Sizes are in descending order, so the first smaller one is the next step down: a
                // failure at 1920 retries at 1440, then 1080, and so on; return stops the loop
                // after one retry.
                if (fallbackSize < size) {
                    captureAtSize(context, fallbackSize, listener);
                    return;
                }
            }
        }
    }

    private void drawBackground(Context context, Canvas canvasOut, Paint paint) {
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Bitmap bitmap;

        if (CaptureState.getInstance().filterSource != null) {
            // The filter source is requested at width by width pixels, the output size.
            bitmap = BitmapUtils.loadBitmap(context, width, width,
                    // 如果有滤镜就叠加 没有就用原始背景
                    CaptureState.getInstance().filterSource, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = CaptureState.getInstance().backgroundBitmap;
        }

        // 展示的系数 * 效果系数
        float[] matrixValues = new float[9];
        CaptureState.getInstance().displayMatrix.getValues(matrixValues);
        // 进行系数的缩放处理 包括平移 缩放系数
        matrixValues[Matrix.MSCALE_X] *= scale;
        matrixValues[Matrix.MSCALE_Y] *= scale;
        // Translation is scaled along with scale so an offset of 100 screen pixels becomes about
        // 178 output pixels at a scale of 1.78; skew and perspective entries are left as they are.
        matrixValues[Matrix.MTRANS_X] *= scale;
        matrixValues[Matrix.MTRANS_Y] *= scale;

        Matrix matrix = new Matrix();
        matrix.reset(); // 需要重置一下
        matrix.setValues(matrixValues);

        // The same Paint arrives from captureAtSize still set to a white fill, so it is cleared
        // before drawing the bitmap.
        paint.reset();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        // 设置滤镜
        canvasOut.setDrawFilter(pfd);
        // 位图为空或已回收时跳过
        if (bitmap != null && !bitmap.isRecycled()) {
            canvasOut.drawBitmap(bitmap, matrix, paint);
        }
    }

    private void drawOverlays(Context context, Canvas canvasOut, Paint paint) {
        // 绘制文字层
        ArrayList<TextStyle> textItems = CaptureState.getInstance().textItems;
        if (textItems != null) {
            for (TextStyle item : textItems) {
                drawText(context, canvasOut, paint, item);
            }
        }

        // 绘制贴纸层
        ArrayList<BitmapItem> bitmapItems = CaptureState.getInstance().bitmapItems;
        if (bitmapItems != null) {
            for (BitmapItem item : bitmapItems) {
                // Sticker positions are fractions of the output size: x of 0.25 at 1920 starts at
                // 480 px.
                float startX = item.x * width;
                float startY = item.y * height;
                canvasOut.drawBitmap(item.bitmap, startX, startY, paint);
            }
        }

        // 保留的空调用
        CaptureState.getInstance().getClass();
    }

    private void drawText(Context context, Canvas canvasOut, Paint paint, TextStyle item) {
        if (item == null) {
            return;
        }

        // Cleared so settings from the background or a previous text item do not carry over.
        paint.reset();
        paint.setAntiAlias(true);

        // 文本颜色
        paint.setColor(item.color);
        // Text size in sp is converted to screen pixels and then scaled: 16 sp with a scaled
        // density of 3 is 48 px, about 85 px at a scale of 1.78.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, item.textSize, context.getResources().getDisplayMetrics()) * scale);

        if (item.typeface != null) {
            paint.setTypeface(item.typeface);
        }

        //第二个参数是x轴，第三个参数是y轴
        float textStartX = 0;
        float textStartY = 0;

        // With both values zero the text is drawn at (0, 0), so its baseline lies on the top edge.
        if (item.letterSpacing != 0 || item.lineSpacing != 0) { // 不为默认位置 就重新计算 否则使用默认的属性
            if (item.letterSpacing >= 0) { // 0-1
                // Non-negative values are fractions from the left: 0.5 at 1920 starts the text at
                // 960.
                textStartX = item.letterSpacing * width;
            } else { // 0--> -1
                // Negative values measure from the right and right-align the text: -0.1 at 1920
                // makes the text end at 1728.
                textStartX = (1 + item.letterSpacing) * width - paint.measureText(item.text);
            }

            // 垂直坐标向上偏移descent
            if (item.lineSpacing >= 0) {
                // For example, 0.5 at 1920 with a descent of 20 puts the baseline at 940.
                textStartY = item.lineSpacing * height - paint.getFontMetrics().descent;
            } else {
                // Negative values measure from the bottom: -0.25 places the baseline at 0.75 of
                // the height minus the descent.
                textStartY = (1 + item.lineSpacing) * height - paint.getFontMetrics().descent;
            }
        }
        canvasOut.drawText(item.text, textStartX, textStartY, paint);
    }

    private String formatTimestamp() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(StringDecoder.decode("", ""));
        // 新建一个Date对象获取当前时间
        Date date = new Date();
        // 将时间进行格式化
        return simpleDateFormat.format(date);
    }

    private String saveBitmap(Bitmap bitmap, final OnCaptureListener listener) {
        try {
            // The name is outputDir, a decoded piece, the formatted current time and a decoded
            // suffix, joined as plain strings.
            File imageFile = new File(CaptureState.getInstance().outputDir + StringDecoder.decode("", "") + formatTimestamp() + StringDecoder.decode("", ""));
            FileOutputStream fos = new FileOutputStream(imageFile);
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            return imageFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while creating or writing the file ends here with null instead of a
            // path.
            return null;
        }
    }
}
