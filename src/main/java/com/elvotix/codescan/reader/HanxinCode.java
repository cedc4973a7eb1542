/*
 * Converts a bundled drawable into an 8-bit gray buffer and passes it to a native decoder when the
 * activity is created. onCreate decodes the bitmap and calls toGrayscale, which fills the shared
 * grayData field. DecHanxinCode then reads that buffer with the bitmap's width and height, so
 * toGrayscale must run first.
 */
package com.elvotix.codescan.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;

import lib.scanner.res.R;

public class HanxinCode extends Activity {

	/**
	 * One byte per pixel in row-major order, at index k + i * width; each toGrayscale call
	 * replaces the whole array.
	 */
	public byte[] grayData;

	// Load the native 'hanxinprojni' library when the class is loaded.
	static {
		System.loadLibrary("hanxinprojni");
	}
	
	/**
	 * Implemented in the native library loaded above; onCreate ignores the returned string.
	 */
	public native String DecHanxinCode(byte[] data, int width, int height);
	
	public void toGrayscale(Bitmap bmpOriginal)
	{        
	    int width, height;
	    height = bmpOriginal.getHeight();
	    width = bmpOriginal.getWidth();    

	    int[] pix = new int[width * height];
		bmpOriginal.getPixels(pix, 0, width, 0, 0, width, height);
	    
		int RED, GREEN, BLUE, n;

		grayData = new byte[width * height];
	    for(int i = 0; i < height; i++)
	        for(int k = 0; k < width; k++)
	        {
	            n = k + i * width;
	            RED = (pix[n]>>16)&0xff;
	            GREEN = (pix[n]>>8)&0xff;
	            BLUE = (pix[n])&0xff;
	            if(!(RED==GREEN && GREEN==BLUE)){
	            	// Weighted average (R + 2G + B) / 4 done with a shift; for example, R=100,
	            	// G=200, B=40 gives 540 >> 2 = 135, which is stored as a byte, so Java reads
	            	// it as negative while the bits stay intact.
	            	grayData[n] = (byte) ((RED+GREEN+GREEN+BLUE)>>2);
	            } else {
	            	// For pixels that are already gray the weighted formula would give the same
	            	// value, so the channel is copied directly.
	            	grayData[n] = (byte) RED; 
	            }
	        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Bitmap map = BitmapFactory.decodeResource(getResources(), R.drawable.hxm);

        toGrayscale(map);

        DecHanxinCode(grayData, map.getWidth(), map.getHeight());
	}//onCreate

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
