/*
 * Holds one download's settings and progress state as public fields. It is Serializable so it can
 * travel in Intent extras and Handler messages between the service, its worker threads and
 * broadcast listeners. fileLength stays 0 until the file is probed.
 */
package com.pridefen.multidownload.model;

import java.io.Serializable;

/***
 * 下载文件信息
 */
public final class FileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;

    /**
     * 连接url
     */
    public String url;

    /**
     * 文件名
     */
    public String fileName;

    /**
     * 文件大小
     */
    public long fileLength;

    /**
     * 文件下载到的磁盘位置
     */
    public String savePath;

    /***
     * 下载线程数
     */
    public int threadCount = 1;

    /**
     * 超时 秒
     */
    public int timeoutSeconds = 20;

    /**
     * 下载失败标志
     */
    public boolean failed = true;

    /**
     * 是否重试。
     */
    public boolean retryOnError = false;

    public boolean enabled = true;

    public FileInfo() {

    }

    /**
     * Unlike the no-argument constructor, this one fixes id at 1, uses three threads and turns
     * retry on.
     */
    public FileInfo(String url, String fileName, String savePath) {
        this.id = 1;
        this.url = url;
        this.fileName = fileName;
        this.savePath = savePath;
        this.threadCount = 3;
        this.timeoutSeconds = 20;
        this.retryOnError = true;
    }
}
