/*
 * Returns a user avatar bitmap for an ImageView, first from the shared BitmapCache, then from a
 * file saved by FileUtil, and otherwise downloads it on a fixed pool of five threads. A downloaded
 * image is decoded, scaled to imageWH by imageWH, put in the cache and saved to a file, so later
 * calls find it without a download. The caller gets null whenever a download is started and must
 * rely on the callback, which runs on the thread that called loadImage through a Handler. Because
 * the Handler is built with no Looper argument, loadImage must be called from a thread that has a
 * Looper, such as the main thread.
 */
package com.easemob.lennon.tool.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.easemob.lennon.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoadUserAvatar {
    
    private BitmapCache bitmapCache;
    private ExecutorService threadPools = null;
    private final static int MAX_THREAD_NUM = 5;
    
    
    private FileUtil fileUtil;
    /**
     * Target edge length in pixels, used for both width and height when a downloaded image is
     * scaled.
     */
    private int imageWH =0;
    
    public static int SMALL = 50;
    public static int IN = 100;
    public static int BIG = 500;
 
    public interface ImageDownloadedCallBack {
        public void onImageDownloaded(ImageView imageView, Bitmap bitmap);
    }
 
    public LoadUserAvatar(Context context,String local_image_path,int image_wh) {
    	imageWH=image_wh;
        bitmapCache = BitmapCache.getInstance();
        fileUtil = new FileUtil(context,local_image_path);
        // At most five downloads run at once; further requests wait in the executor's queue.
        threadPools = Executors.newFixedThreadPool(MAX_THREAD_NUM);
    }
 
    @SuppressLint("HandlerLeak")
	public Bitmap loadImage(final ImageView imageView, final String imageUrl,final ImageDownloadedCallBack imageDownloadedCallBack) {
    	
    	final String filename = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
    	final String  filepath = fileUtil.getAbsolutePath() + filename;
      
    	Bitmap bitmap = bitmapCache.getBitmap(imageUrl);
      if (bitmap != null) {
     	LogUtil.showLog_i("异步加载图片", "从内存中获取成功");
      } else if (fileUtil.isBitmapExists(filename)){
     	LogUtil.showLog_i("异步加载图片", "从文件中获取成功");
     	bitmap = BitmapFactory.decodeFile(filepath);
		// Caching the decoded file means the next call for the same URL is served from memory.
		bitmapCache.putBitmap(imageUrl, bitmap);
      }
      else{
         if(!TextUtils.isEmpty(imageUrl)){
             // Message code 111 marks a finished download; msg.obj carries the bitmap handed to
             // the callback.
             final Handler handler = new Handler() {
                 @SuppressLint("HandlerLeak")
				@Override
                 public void handleMessage(Message msg) {
                     switch (msg.what) {
                     case 111:
                         if (imageDownloadedCallBack != null) {
                             Bitmap bitmap = (Bitmap)msg.obj;
                             imageDownloadedCallBack.onImageDownloaded(imageView, bitmap);
                         }
                         break;
                     }
                 }
             };
            
             Thread thread = new Thread()
             {
                 @SuppressLint("NewApi")
				@Override
                 public void run()
                 {
                 	LogUtil.showLog_i("异步加载图片", Thread.currentThread().getName() + " is running");
                     InputStream is = HTTPService.getInstance().getStream(imageUrl);
                     BitmapFactory.Options options = new BitmapFactory.Options();
                     options.inJustDecodeBounds = false;    // 解析获取图片的完整数据
                     Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                     try {
                         if (is != null) is.close();
                     } catch (IOException e) {
                     }
                     if(bitmap!=null){
                    	 
                     // The cache and the saved file each get their own scaled copy, while the
                     // message below carries the unscaled decoded bitmap.
                     bitmapCache.putBitmap(imageUrl,zoomImage(bitmap,imageWH,imageWH));
                     fileUtil.saveBitmap(filename,zoomImage(bitmap,imageWH,imageWH)); 
                     Message message = new Message();
                     message.what = 111;
                     message.obj = bitmap;
                     handler.sendMessage(message);
                     }
                 };
             };
             // The Thread object is used only as a Runnable; its run() executes on a pool thread,
             // not on a new thread of its own.
             threadPools.execute(thread);
         }
         // Null tells the caller the image was not in memory or on disk, whether or not a download
         // was queued.
         bitmap = null;
  
      }
      return bitmap;
    }
    	
    
  
    
    float width,height; 
    float scaleWidth,scaleHeight; 
 // 缩放用到的字段由各下载线程共用，同一时间只许一个线程缩放
 private synchronized Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight)
  { 
	     width = bgimage.getWidth();
    	 height = bgimage.getHeight();
    	 Matrix matrix = new Matrix();
     // Each axis is scaled on its own, so the aspect ratio is not kept: a 200x100 image with
     // imageWH 100 gives scaleWidth 0.5 and scaleHeight 1.0, ending as 100x100.
     scaleWidth=((float)newWidth)/width;
     scaleHeight=((float)newHeight)/height;
     matrix.postScale(scaleWidth, scaleHeight);
      Bitmap  orbgm = Bitmap.createBitmap(bgimage, 0, 0,(int)width, (int)height, matrix, true);
     return orbgm;
   }
    }
