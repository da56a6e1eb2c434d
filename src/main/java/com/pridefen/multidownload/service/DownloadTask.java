/*
 * Downloads one file in ranges: each DownloadThread fetches its ThreadInfo's bytes with an HTTP
 * Range request and writes them at the same offset in the target file. After every chunk the
 * thread saves its progress through the ThreadDao, so a resumed range starts at start + finished.
 * The running total in finished is guarded by the task's monitor, and stopped is volatile so every
 * thread sees a stop. A thread that completes its range calls checkAllFinished, which broadcasts
 * ACTION_FINISHED once every saved range of the url is done.
 */
package com.pridefen.multidownload.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pridefen.multidownload.dao.ThreadDao;
import com.pridefen.multidownload.dao.ThreadDaoImpl;
import com.pridefen.multidownload.model.FileInfo;
import com.pridefen.multidownload.model.ThreadInfo;
import com.pridefen.multidownload.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/***
 * 一个文件的下载任务, 每个区间一个线程
 */
class DownloadTask {

    /**
     * 探测线程和下载线程共用的线程池
     */
    static final ExecutorService executor = Executors.newCachedThreadPool();

    private final Context context;
    ThreadDao threadDao;
    FileInfo fileInfo;
    int threadCount;
    List<DownloadThread> threadList;
    /**
     * 已下载的字节数
     */
    long finished;
    /**
     * Read by the download threads before each chunk is written; volatile makes a write from
     * another thread visible to them without locking.
     */
    volatile boolean stopped;

    DownloadTask(Context context, FileInfo fileInfo, int threadCount) {
        this.context = context;
        this.fileInfo = fileInfo;
        this.threadCount = threadCount;
        this.threadDao = new ThreadDaoImpl(context);
    }

    /**
     * A range is done when its bytes from start to end (both included) are written.
     */
    static boolean isFinished(ThreadInfo info) {
        // For example, start 100 and end 199 make a 100-byte range, which is done once finished
        // reaches 100.
        return info.finished >= info.end - info.start + 1;
    }

    /**
     * Runs when a range is done: once every saved range is done, broadcasts the end and removes
     * the records (so a later call finds none and does nothing).
     */
    private synchronized void checkAllFinished() {
        // Reads the saved progress of every range of the url rather than only this task's threads.
        // The method is synchronized, so two threads that finish at the same moment can't both
        // pass the checks and broadcast twice.
        List<ThreadInfo> threads = threadDao.queryByUrl(fileInfo.url);
        // The list is empty once an earlier call has deleted the records, which keeps the
        // broadcast to a single one.
        if (threads.isEmpty()) {
            return;
        }
        for (ThreadInfo info : threads) {
            if (!isFinished(info)) {
                return;
            }
        }
        // The records are deleted before the broadcast, so any later call finds none and returns
        // early.
        threadDao.deleteByUrl(fileInfo.url);
        fileInfo.failed = false;
        Intent intent = new Intent("ACTION_FINISHED");
        intent.putExtra("fileInfo", fileInfo);
        context.sendBroadcast(intent);
    }

    /***
     * 下载一个区间的线程
     */
    final class DownloadThread implements Runnable {
        final ThreadInfo threadInfo;

        DownloadThread(ThreadInfo threadInfo) {
            this.threadInfo = threadInfo;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                // Resume point: with start 0 and 4096 bytes already finished, the request asks for
                // bytes 4096 through end.
                long from = threadInfo.start + threadInfo.finished;
                conn = (HttpURLConnection) new URL(threadInfo.url).openConnection();
                // timeoutSeconds is turned into milliseconds for both the connect and the read
                // timeout.
                conn.setConnectTimeout(fileInfo.timeoutSeconds * 1000);
                conn.setReadTimeout(fileInfo.timeoutSeconds * 1000);
                // The HTTP byte range is inclusive at both ends, the same as ThreadInfo.end, so no
                // off-by-one adjustment is needed.
                conn.setRequestProperty("Range", "bytes=" + from + "-" + threadInfo.end);
                // A server that ignores Range answers 200 with the whole body, and writing that at
                // offset from would misplace bytes, so only 206 is accepted; the IOException ends
                // up in the catch below.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("no range served: " + conn.getResponseCode());
                }
                // In "rwd" mode every write to the content reaches storage synchronously, so the
                // saved progress never runs ahead of what the file holds.
                RandomAccessFile raf = new RandomAccessFile(new File(fileInfo.savePath, fileInfo.fileName), "rwd");
                try {
                    raf.seek(from);
                    InputStream in = conn.getInputStream();
                    byte[] buffer = new byte[8192];
                    int len;
                    // The loop stops when the range is complete or the stream ends; a stream that
                    // ends early leaves the range incomplete for a later resume.
                    while (!isFinished(threadInfo) && (len = in.read(buffer)) != -1) {
                        // A chunk read after the stop is dropped, so the saved progress is what
                        // the file holds.
                        if (stopped) {
                            return;
                        }
                        // Clamps the chunk to the bytes the range still needs: with 100 bytes in
                        // the range and 96 finished, an 8192-byte read writes only 4.
                        len = (int) Math.min(len, threadInfo.end - threadInfo.start + 1 - threadInfo.finished);
                        raf.write(buffer, 0, len);
                        threadInfo.finished += len;
                        // Progress is saved only after the bytes are written, so the stored count
                        // never covers bytes that are absent.
                        threadDao.updateProgress(threadInfo.url, threadInfo.id, threadInfo.finished);
                        synchronized (DownloadTask.this) {
                            // Several threads add to the shared total, so the update holds the
                            // task's lock.
                            finished += len;
                        }
                    }
                } finally {
                    raf.close();
                }
            } catch (IOException e) {
                // Errors are only logged; the range stays incomplete in the store, and the check
                // below skips it unless the range was already done.
                Logger.log("download err:" + Log.getStackTraceString(e));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // The early return after a stop leaves the method before this line, so a stopped
            // thread never triggers the completion check.
            if (isFinished(threadInfo)) {
                checkAllFinished();
            }
        }
    }
}
