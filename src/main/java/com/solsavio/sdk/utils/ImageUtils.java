/*
 * Decodes Base64 image text into a Bitmap.
 */
package com.solsavio.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * 图片工具
 */
public class ImageUtils {
	
	/**
	 * 将Base64 String 转化为图片bitmap
	 * @param pix Base64编码的图片
	 * @return bitmap
	 */
	public static Bitmap base64ToBitmap(String pix) {  
        byte[] imageBytes=Base64.decode(pix, Base64.DEFAULT);  //解码
        // BitmapFactory returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }  
}
