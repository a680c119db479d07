/*
 * Sizes image views and bitmaps. It converts between dp and px using the display density, fits a
 * view into a maximum box by aspect ratio with a minimum short side, sizes hall tiles two per row,
 * picks a decode sample size, and rescales bitmaps with a Matrix. The size constants are read from
 * dimension resources through the application context when the class loads, so that context must
 * exist before this class is first used.
 */
package com.solnonix.qzsport.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

import com.solnonix.qzsport.QzSportApplication;
import com.solnonix.qzsport.R;

public class ImImageViewUtil {
   
    
     public static final float GROWSMALLSCALE=0.15f;
     public static final float WIDESMALLSCALE=10.5f;
     /**
      * getDimension returns pixels, and the int cast truncates them.
      */
     public static final int MAXWIDTH=(int)QzSportApplication.getContext().getResources().getDimension(R.dimen.consult_image_max_width);
     public static final int MAXHEIGHT=(int)QzSportApplication.getContext().getResources().getDimension(R.dimen.consult_image_max_height);
     public static final int SMALLWIDTH=(int)QzSportApplication.getContext().getResources().getDimension(R.dimen.consult_image_small_width);
     public static final int SMALLHEIGTH=(int)QzSportApplication.getContext().getResources().getDimension(R.dimen.consult_image_small_height);
     /**
      * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
      */
     public static  int dip2px(float dpValue) {
      final float scale = QzSportApplication.getContext().getResources()
      .getDisplayMetrics().density;
      // Adding 0.5 before truncating rounds positive results to the nearest pixel, for example
      // 10dp at density 2.75 is 27.5 + 0.5 = 28.
      return (int) (dpValue * scale + 0.5f);
     }

     /**
      * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
      */
     public static  int px2dip(float pxValue) {
      final float scale = QzSportApplication.getContext().getResources()
      .getDisplayMetrics().density;
      return (int) (pxValue / scale + 0.5f);
     }
     
     /**
      * imagscale acts as width divided by height. Above 1, the width is pinned to MAXWIDTH; for
      * example, with MAXWIDTH 300 and scale 2 the height is 150, raised to SMALLHEIGTH if lower. A
      * scale from 0 to 1 inclusive pins the height instead. Zero or negative values leave the
      * sizes as they were. The view must already have layout params.
      */
     public static void changView(View view,float imagscale){
    	 
    	 if(view!=null){
    	       ViewGroup.LayoutParams layoutParams = view.getLayoutParams();  
	    	 
	    	 int heightPX=0;
	    	 int widthPX=0;
	    	if(1<imagscale){
	    		layoutParams.width = MAXWIDTH;
	    		heightPX=(int)( MAXWIDTH / imagscale);
	    		if(heightPX<SMALLHEIGTH){
	    			heightPX=SMALLHEIGTH;
	    		}
	    		layoutParams.height=heightPX;
	    	}else if(0<imagscale){
	    		layoutParams.height = MAXHEIGHT;
	    		widthPX=(int)( MAXHEIGHT * imagscale);
	    		if(widthPX<SMALLWIDTH){
	    			widthPX=SMALLWIDTH;
	    		}
	    		layoutParams.width=widthPX;
	    	}
    	     
	    	 view.setLayoutParams(layoutParams); 
    	 
    	 }
     }
     
    public static final  float HALL_SCALE=1.5f;
    
    /**
     *  相队大厅显示图片
     * @param context
     * @param view
     */
    public static void changImageHall(Context context,View view){
    	  // Two tiles per row with three 10dp gaps. For example, a 1080px screen at density 3
    	  // gives gaps of 30, a width of (1080-90)/2 = 495, a height of 495/1.5 = 330, and the tag
    	  // "495x330".
    	  int labWidth  = ScreenSize.getScreenWidth(context);
  	      int dip2px=10;
  	      dip2px = dip2px(dip2px);
    	//左右 间距10 ， 图片 中间也有 10 的间距
  		int width = (labWidth - dip2px*3)/2;
  		int height = (int) (width/HALL_SCALE);
  		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();  	 
  	    layoutParams.width = width;
  	    layoutParams.height=height;
  	    String scal=String.valueOf(width)+"x"+height;
  	    
  	    view.setLayoutParams(layoutParams); 
  	    view.setTag(scal);
    	
    }
    
   /**
    * Expects options already filled by a bounds-only decode. For example, a 4000x3000 image with a
    * request of 800x600 gives ratios of 5 and 5, so 5. Because of rounding a side can still exceed
    * the request, as 1300/1000 rounds to 1.
    */
   public static   int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		int heightRatio=1;
		int widthRatio=1;
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	
	    if (height > reqHeight || width > reqWidth) {
	
	        // Calculate ratios of height and width to requested height and width
	         heightRatio = Math.round((float) height / (float) reqHeight);
	         widthRatio = Math.round((float) width / (float) reqWidth);
	
	        // Choose the larger ratio as inSampleSize value
	        inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
	    }

	    return inSampleSize;
	}
   
   
   /***
    * 对图片进行处理
    * @param bm
    * @param newWidth
    * @param newHeight
    * @param isRecycled
    * @return
    */
   public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight, boolean isRecycled) {  
	   // Scales each axis on its own, so the aspect ratio is not kept. The input is returned as is
	   // when its size already matches.
	   Bitmap newbm;  
	   if (bm.getWidth() != newWidth || bm.getHeight() != newHeight) {  
		   int width = bm.getWidth();  
		   int height = bm.getHeight();  
		   //计算缩放比例  
		   float scaleWidth = ((float) newWidth) / width;  
		   float scaleHeight = ((float) newHeight) / height;  
		   Matrix matrix = new Matrix();  
		   matrix.postScale(scaleWidth, scaleHeight);  
		   newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);  
		   // When isRecycled is set, the caller must not use bm afterwards. The identity check
		   // keeps the returned bitmap from being recycled when it is the source itself.
		   if (isRecycled && newbm != bm) {  
			   bm.recycle();  
		   }  
	   } else { 
		   newbm = bm;  
	   }  
	   return newbm;  
	    }

   /**
    * The default, error and empty placeholders all resolve to the same drawable.
    */
   public static int getImageDefaultBG() {
       return R.drawable.bg_im_img;
   }

   public static int getImageErrorBG() {
       return R.drawable.bg_im_img;
   }
   
   public static int getImageEmpty() {
       return R.drawable.bg_im_img;
   }
}
