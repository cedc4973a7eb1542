/*
 * Forwards each possible result point that ZXing's decoder reports, unchanged, to
 * ViewfinderView.addPossibleResultPoint so the view can draw it.
 */
package com.wellalor.zgbmapp.scanner.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 *文件类型：结果点回调
 *主要功能描述：把可能的结果点转交给取景框
 *
 */

public final class ViewfinderResultCallback implements ResultPointCallback {
    private final ViewfinderView viewfinder;

    public ViewfinderResultCallback(ViewfinderView viewfinder) {
        this.viewfinder = viewfinder;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinder.addPossibleResultPoint(point);

    }

}
