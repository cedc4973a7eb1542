/*
 * Draws the scanning overlay. onDraw does nothing until setCameraManager supplies a manager. It
 * then centers a frame 80% of the screen width and 30% of its height and shades everything around
 * it. Inside, it either shows the result bitmap or draws the hint image, corner bitmaps, a moving
 * scan line and dots for candidate points. Points arrive through addPossibleResultPoint into a
 * list guarded by its own lock; each draw swaps the list out, so new points are drawn large and
 * the previous batch small. While no result bitmap is set, the frame area is redrawn every 10 ms.
 */
package com.wellalor.zgbmapp.scanner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.google.zxing.ResultPoint;
import lib.scanner.res.R;

import com.wellalor.zgbmapp.scanner.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 取景框视图：绘制遮罩、四个角、提示文本、扫描线和可能的结果点
 */
public final class ViewfinderView extends View {

    private Paint paint; // 笔
    private final int maskColor; // 遮掩区域的颜色
    private final int resultColor; // 结果颜色
    private final int possibleResultColor;//可能的结果颜色
    /**
     * Points collected since the last draw; both addPossibleResultPoint and onDraw synchronize on
     * this list object, and onDraw replaces the reference with a fresh list.
     */
    private List<ResultPoint> possibleResultPoints;
    /**
     * The batch drawn in the previous frame, or null when that frame had no points.
     */
    private List<ResultPoint> lastPossibleResultPoints;
    /**
     * When non-null, onDraw shows it inside the frame and skips the hint, corners, scan line and
     * points.
     */
    private Bitmap resultBitmap; // 扫描结果的位图
    private CameraManager cameraManager; // 相机控制者
    private Context context; // 上下文
    /**
     * These static fields are shared by all instances, so each constructor call overwrites them
     * for every view.
     */
    private static float density;                       // 设备密度
    /**
     * Top edge of the scan line, moved 10 px per draw by drawLaserScanLine.
     */
    private int scanLineY = 0;
    private static int scanLineInset = 0;
    private static int scanLineHeight = 0;
    /**
     * Stays true until the first drawLaserScanLine call captures the frame's top and bottom.
     */
    boolean scanLineInitialized = true;
    private int scanLineBottom = 0;
    private int cornerOffset = 0;

    // -------------------------------------------------------- public
    /**
     * 构造
     *
     * @param context
     * @param attrs
     */
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        // dpToPx(0) is (int)(0 * density + 0.5) = 0, so corner bitmaps sit flush with the frame
        // edges.
        cornerOffset = dpToPx(context, 0.0f);
        // 扫描线与边框左右距离
        scanLineInset = dpToPx(context, 20.0f);
        // 扫描线高度
        scanLineHeight = dpToPx(context, 3.0f);
        // 定义画笔
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 获取资源
        Resources resources = getResources();
        // 遮掩区域的颜色
        maskColor = resources.getColor(R.color.viewfinder_mask);
        // 结果颜色
        resultColor = resources.getColor(R.color.result_view);
        // 可能的结果颜色，刷新结果时在取景框内部显示的小点
        possibleResultColor = resources.getColor(R.color.possible_result_points);
        // 可能的结果列表
        possibleResultPoints = new ArrayList<ResultPoint>(5);
        // 最后一个可能的结果
        lastPossibleResultPoints = null;

    }

    /**
     * 获取屏幕尺寸信息
     *
     * @param display
     * @return
     */
    @SuppressLint("NewApi")
    private Point getDisplaySize(final Display display) {
        Point point = new Point();
        try {
            // Display.getSize is missing on very old API levels, where the call throws
            // NoSuchMethodError and the deprecated getters are used instead.
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * 画出取景范围外的暗灰色的表面，分四个区域
     *
     * @param canvas 画布
     * @param frame 取景范围，预览界面的中心位置的一块区域
     */
    private void drawViewfinderMask(Canvas canvas, Rect frame) {
        // 取景框外的背景
        // 获取屏幕的宽和高
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // 有结果位图时使用结果颜色，否则使用遮罩颜色
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // 分四个区域绘制，扫描框的上下左右分成四个区域
        // 上方区域
        canvas.drawRect(0, 0, width, frame.top, paint);
        // 左方区域
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        // 右方区域
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        // 下方区域
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
    }

    /**
     * 绘制4个角落
     *
     * @param canvas 画布
     * @param frame 取景范围
     */
    private void drawCornerFrame(Canvas canvas, Rect frame) {
        // 设置画笔颜色和透明度
        paint.setColor(Color.rgb(0, 161, 223));
        // The paint is shared, and onDraw can leave its alpha at 160 or 0x7F from the previous
        // frame, so it is reset to opaque before drawing bitmaps.
        paint.setAlpha(0xFF);
        // 四个角落用Bitmap绘制
        Resources resources = getResources();
        // All four bitmaps are decoded on every draw and recycled at the end of this method, so
        // none is kept between frames.
        Bitmap bp_tl = BitmapFactory.decodeResource(resources, R.drawable.ic_scan_top_left1);
        Bitmap bp_tr = BitmapFactory.decodeResource(resources, R.drawable.ic_scan_top_right1);
        Bitmap bp_bl = BitmapFactory.decodeResource(resources, R.drawable.ic_scan_bottom_left1);
        Bitmap bp_br = BitmapFactory.decodeResource(resources, R.drawable.ic_scan_bottom_right1);
        // 左上的角
        canvas.drawBitmap(bp_tl, frame.left + cornerOffset, frame.top + cornerOffset, paint);
        // 右上的角
        int bp_tr_width = bp_tr.getWidth();
        // Right-side corners subtract their own width so the bitmap ends at frame.right; the
        // bottom ones subtract their height and are shifted 2 px down.
        canvas.drawBitmap(bp_tr, frame.right - cornerOffset - bp_tr_width,
                frame.top + cornerOffset, paint);
        // 左下的角
        int bp_bl_height = bp_bl.getHeight();
        canvas.drawBitmap(bp_bl, frame.left + cornerOffset,
                frame.bottom - cornerOffset - bp_bl_height + 2, paint);
        // 右下的角
        int bp_br_width = bp_br.getWidth();
        int bp_br_height = bp_br.getHeight();
        canvas.drawBitmap(
                bp_br,
                frame.right - cornerOffset - bp_br_width,
                frame.bottom - cornerOffset - bp_br_height + 2, paint);
        // 绘制完成回收图片
        bp_tl.recycle();
        bp_tr.recycle();
        bp_bl.recycle();
        bp_br.recycle();
    }

    private void drawLaserScanLine(Canvas canvas, Rect frame) {
        if (scanLineInitialized) {
            scanLineInitialized = false;
            // The bounds are captured only once, so later frame changes do not move the line's
            // range.
            scanLineY = frame.top;
            scanLineBottom = frame.bottom;
        }

        // 计算位置
        scanLineY += 10;
        // With a frame from 672 to 1248, the line steps 672, 682, … 1242; the next step reaches
        // 1252 and wraps to 672.
        if (scanLineY >= scanLineBottom) {
            scanLineY = frame.top;
        }

        // 扫描线所在区域，左右留出边距
        Rect scanRect = new Rect();
        // At density 2.0 the 40 px inset narrows a 108–972 frame to a 148–932 line.
        scanRect.left = frame.left + scanLineInset;
        scanRect.right = frame.right - scanLineInset;
        scanRect.top = scanLineY;
        scanRect.bottom = scanRect.top + scanLineHeight;

        // 绘制扫描线图片
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.scan_light1);
        // A null source rectangle stretches the whole bitmap into scanRect.
        canvas.drawBitmap(drawable.getBitmap(), null, scanRect, paint);
    }

    /**
     * 绘制提示文本图片
     *
     * @param canvas 画布
     * @param frame 取景范围
     */
    private void drawTextHint(Canvas canvas, Rect frame) {
        // 在扫描框上方居中绘制提示文本图片
        paint.setColor(Color.rgb(0, 161, 223));
        paint.setAlpha(0xFF);
        Resources resources = getResources();
        Bitmap bp_txt = BitmapFactory.decodeResource(resources, R.drawable.ic_scan_txt1);
        // Centered horizontally, with its top 30 dp above the frame (60 px at density 2.0).
        canvas.drawBitmap(bp_txt, (canvas.getWidth() - bp_txt.getWidth()) / 2, frame.top - (30.0f * density), paint);
    }

    /**
     * 将dp转化为像素
     *
     * @param context 上下文
     * @param dpValue dp值
     */
    public int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; for example, 3
        // dp at density 2.75 gives 8.25 + 0.5, which truncates to 8.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 清除扫描结果的位图，覆盖原来的位图，并刷新
     */
    public void clearResultBitmap() {
        Bitmap oldBitmap = resultBitmap;
        // The field is cleared before recycling, so the next draw takes the hint, corner and
        // scan-line path instead of touching the recycled bitmap.
        resultBitmap = null;
        if (oldBitmap != null) {
            oldBitmap.recycle();
        }
        invalidate(); // 刷新取景框
    }

    /**
     * 添加点结果
     *
     * @param point 点
     */
    public void addPossibleResultPoint(ResultPoint point) {
        List<ResultPoint> points = possibleResultPoints;
        // The lock is taken on the captured list object, the same object onDraw locks while
        // iterating, even after onDraw has swapped the field.
        synchronized (points) {
            points.add(point);
            int size = points.size();
            // Trimming starts only past 20 points; at 21, subList(0, 11).clear() keeps the 10
            // newest.
            if (size > 20) {
                // 只保留最后10个
                points.subList(0, size - 10).clear();
            }
        }
    }

    // ---------------------------------------------------------- override

    /**
     * 绘制取景框，每次刷新界面，都会调用
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point screenSize = getDisplaySize(display);
        int screenW = screenSize.x;
        int screenH = screenSize.y;
        // On a 1080×1920 screen: w=864, h=576, l=108, t=672, giving the frame (108, 672, 972,
        // 1248).
        int w = screenW * 8 / 10;
        int h = screenH * 3 / 10;
        int l = (screenW - w) / 2;
        int t = (screenH - h) / 2;
        Rect frame = new Rect(l, t, l + w, t + h);

        // 画背景
        drawViewfinderMask(canvas, frame);
        // 绘制结果位图
        if (resultBitmap != null) {
            // 半透明绘制结果位图
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {
            // 绘制提示文本
            drawTextHint(canvas, frame);
            // 四个角
            drawCornerFrame(canvas, frame);

            // 绘制扫描线
            drawLaserScanLine(canvas, frame);

            // 绘制可能的结果点：本次的点较大，上一次的点较小且半透明
            List<ResultPoint> currentPossible = possibleResultPoints;
            List<ResultPoint> currentLast = lastPossibleResultPoints;
            int frameLeft = frame.left;
            int frameTop = frame.top;
            if (currentPossible.isEmpty()) {
                // With no new points, the previous batch is dropped, so stale dots disappear on
                // the next draw.
                lastPossibleResultPoints = null;
            } else {
                // New points now go into the fresh list, while the old list is drawn here and
                // becomes the faded batch on the next draw.
                possibleResultPoints = new ArrayList<ResultPoint>(5);
                lastPossibleResultPoints = currentPossible;
                paint.setAlpha(0xFF);
                paint.setColor(possibleResultColor);
                synchronized (currentPossible) {
                    for (ResultPoint point : currentPossible) {
                        // Point coordinates are treated as offsets from the frame's top-left
                        // corner.
                        canvas.drawCircle(frameLeft + point.getX(),
                                frameTop + point.getY(), 6.0f, paint);
                    }
                }
            }
            if (currentLast != null) {
                paint.setAlpha(0x7F);
                paint.setColor(possibleResultColor);
                synchronized (currentLast) {
                    for (ResultPoint point : currentLast) {
                        canvas.drawCircle(frameLeft + point.getX(),
                                frameTop + point.getY(), 3.0f, paint);
                    }
                }
            }

            // 只刷新扫描框的内容，其他地方不刷新
            postInvalidateDelayed(10, frame.left, frame.top,
                    frame.right, frame.bottom);
        }
    }

    /**
     * 设置相机管理者
     *
     * @param cameraManager 相机管理者
     */
    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

}
