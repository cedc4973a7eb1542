package com.wellalor.zgbmapp.scanner.view;

import b.d.b.p;
import b.d.b.q;

/**
 *文件类型：结果点回调
 *主要功能描述：把可能的结果点转交给取景框
 *
 */

public final class ViewfinderResultCallback implements q {
    private final ViewfinderView viewfinder;

    public ViewfinderResultCallback(ViewfinderView viewfinder) {
        this.viewfinder = viewfinder;
    }

    @Override
    public void a(p point) {
        viewfinder.addPossibleResultPoint(point);

    }

}
