/*
 * Describes one download thread's byte range of a file and how many of its bytes are written; end
 * is inclusive, so the range 0..99 holds 100 bytes.
 */
package com.pridefen.multidownload.model;

/***
 * 下载线程信息: the byte range start..end (both included) of one thread
 */
public final class ThreadInfo {

    public int id;

    public String url;

    public long start;

    public long end;

    /**
     * 已下载的字节数, counted from start
     */
    public long finished;

    public ThreadInfo(int id, String url, long start, long end) {
        this.id = id;
        this.url = url;
        this.start = start;
        this.end = end;
    }
}
