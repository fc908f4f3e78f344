/*
 * Holds global flags and settings read across the app: conflict and account-removed states, the
 * image folder, and debug switches. Debuging_sms and show_log copy the value of Debuging once,
 * when the class is initialised, so changing Debuging later does not change them.
 */
package com.easemob.lennon.tools;

import android.annotation.SuppressLint;

import com.easemob.lennon.util.LogUtil;

/**
 * 静态参数
 * 
 */
public class staticParameter {
	   /**
	    * Mutable static flag shared by all callers, with no synchronisation.
	    */
	   public static boolean isConflict = false;  
	    public static boolean isCurrentAccountRemoved = false;  
	  

	    /**
	     * The path ends with '/', so file names can be appended directly.
	     */
	    @SuppressLint("SdCardPath") public static String imagePath="/sdcard/lennon/";

	    /**
	     * 服务器地址(host:port)，取代代码里写死的地址；默认本机
	     */
	    public static String serverHost = System.getProperty("jnxb.server", "127.0.0.1:8080");
	    
		/**
		 * debug开关
		 */
		public static boolean Debuging = false;	
		
		/**
		 * 短信验证调试开关
		 */
		public static boolean Debuging_sms = Debuging;	
	
		
		/**
		 * 填入调试开关
		 */
		public static boolean Debuging_fill = false;
		
		/**
		 * 本地/网络测试开关
		 */
		public static boolean Debuging_net = false;	
		
		/**
		 * 验证调试开关
		 */
		public static boolean Debuging_verification = false;
		
		/**
		 * 是否显示log
		 */
		public static boolean show_log= (Debuging);
		/**
		 * showToask 显示内容的选择    
		 */
		public static int[] showToask={
			LogUtil.TOASK_DATA,
			LogUtil.TOASK_ERROR,
			LogUtil.TOASK_HTTP,
			LogUtil.TOASK_TISHI,
			LogUtil.TOASK_TISHI2,
			LogUtil.TOASK_HDATA
		};

}
