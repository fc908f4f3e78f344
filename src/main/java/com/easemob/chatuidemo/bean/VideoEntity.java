/*
 * Holds plain public fields describing one video file: id, title, full path, size and duration,
 * with size and duration starting at zero.
 */
package com.easemob.chatuidemo.bean;

public class VideoEntity {
        /** 
         * 文件ID 
         */  
        public int ID;  
        /** 
         * 文件标题 
         */  
        public String title;  
        /** 
         * 文件路径(路径+名称) 
         */  
        public String filePath;  
        /** 
         * 文件大小 
         */  
        public int size = 0;  
        /** 
         * 持续时间 
         */  
        public int duration = 0;  
}
