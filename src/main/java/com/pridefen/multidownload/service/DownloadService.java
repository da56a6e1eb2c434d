/*
 * Runs downloads as an Android service driven by Intent actions. A start request hands the
 * FileInfo to a ProbeThread, which asks the server for the file size, preallocates the local file
 * off the main thread and posts the FileInfo back to the handler. The handler splits the file into
 * per-thread byte ranges, or reuses saved ranges. It then launches a DownloadThread for each
 * unfinished range and records the task in tasks by file id. A stop request sets one task's
 * stopped flag; destroy does this for every task and also clears saved thread records.
 */
package com.pridefen.multidownload.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.pridefen.multidownload.ErrorHandler;
import com.pridefen.multidownload.model.FileInfo;
import com.pridefen.multidownload.model.ThreadInfo;
import com.pridefen.multidownload.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/***
 * 下载文件的服务
 */
@SuppressLint("HandlerLeak")
public class DownloadService extends Service {

    /**
     * 当前任务
     */
    private Map<Integer, DownloadTask> tasks = new LinkedHashMap<Integer, DownloadTask>();

    /**
     * 从子线程得到是否创建文件的消息
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0: { // init 保存文件成功。 开始下载文件
                    FileInfo fileInfo = (FileInfo) msg.obj;
                    DownloadTask task = new DownloadTask(DownloadService.this, fileInfo, fileInfo.threadCount);
                    // Previously saved ranges for this url are reused, so an interrupted download
                    // resumes instead of restarting.
                    List<ThreadInfo> threads = task.threadDao.queryByUrl(task.fileInfo.url);
                    task.threadList = new ArrayList<>();
                    // 没有记录时按线程数划分下载区间
                    if (threads.size() == 0) {
                        long length = task.fileInfo.fileLength;
                        long blockSize = length / task.threadCount;
                        for (int i = 0; i < task.threadCount; i++) {
                            long start = i * blockSize;
                            long end = (i + 1) * blockSize - 1L;
                            // Integer division leaves the remainder to the last range: for length
                            // 10 and 3 threads, blockSize is 3, giving 0-2, 3-5 and 6-9.
                            if (i == task.threadCount - 1) {
                                end = length - 1L;
                            }
                            ThreadInfo threadInfo = new ThreadInfo(i, task.fileInfo.url, start, end);
                            threads.add(threadInfo);
                            // Each new range is stored, so a later start for the same url finds it
                            // and resumes from it.
                            task.threadDao.insert(threadInfo);
                        }
                    }
                    for (ThreadInfo threadInfo : threads) {
                        // A range that is already complete starts no thread, and its bytes go
                        // straight into the task's running total, so reported progress starts from
                        // them.
                        if (DownloadTask.isFinished(threadInfo)) {
                            task.finished += threadInfo.finished;
                            continue;
                        }
                        DownloadTask.DownloadThread thread = task.new DownloadThread(threadInfo);
                        DownloadTask.executor.execute(thread);
                        task.threadList.add(thread);
                    }
                    // Keyed by id, so a second task with the same id replaces the earlier entry;
                    // stop requests look tasks up by this key.
                    tasks.put(fileInfo.id, task);
                    // Sent after the threads are queued, so listeners receive the FileInfo with
                    // fileLength already set.
                    Intent intent = new Intent("ACTION_START");
                    intent.putExtra("fileInfo", fileInfo);
                    sendBroadcast(intent);
                }

                default:
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.log("start service intent:" + intent + ",id:" + startId);
        // 开始下载
        if (intent != null) {
            if ("ACTION_START".equals(intent.getAction())) {
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                ProbeThread thread = new ProbeThread(fileInfo);
                // Probing does network I/O, so it runs on the shared executor rather than on the
                // thread that delivers start commands.
                DownloadTask.executor.execute(thread);
            } else if ("ACTION_STOP".equals(intent.getAction())) {
                // 停止下载
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                // A stop that arrives before the probe has finished finds no task and is ignored,
                // since tasks is filled only by the handler.
                DownloadTask task = tasks.get((fileInfo.id));
                if (task != null) {
                    // Nothing is interrupted here; stopping relies on the threads seeing this
                    // flag.
                    task.stopped = true;
                }

            } else if ("ACTION_DESTORY".equals(intent.getAction())) {
                // 清空
                stopAllTasks();
                // Stopping with this startId takes effect only if no newer start request has
                // arrived since.
                stopSelf(startId);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 获取文件长度并创建本地文件
     */
    final class ProbeThread extends Thread {
        private FileInfo info = null;

        public ProbeThread(FileInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            RandomAccessFile raf = null;
            try {
                // 连接网络文件
                URL url = new URL(info.url);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(info.timeoutSeconds * 1000);
                conn.setReadTimeout(20 * 1000);
                conn.setRequestMethod("GET");

                int contentLength = -1;
                // A size is read only from a 200 response. Any other status, or a length that is
                // unknown (-1) or zero, returns without creating a file or notifying anyone.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    contentLength = conn.getContentLength();
                }
                if (contentLength <= 0)
                    return;

                // 创建保存目录
                File dir = new File(info.savePath);
                if (!dir.exists()) {
                    dir.mkdir();
                }

                // 创建本地文件
                File saveFile = new File(dir, info.fileName);
                // Setting the full length up front lets each download thread write its range at
                // its own offset; rwd mode writes file content to storage synchronously.
                raf = new RandomAccessFile(saveFile, "rwd");
                raf.setLength(contentLength);

                info.fileLength = contentLength;
                Message msg = Message.obtain();
                msg.obj = info;
                msg.what = 0;
                // The task is built in the handler, not on this worker, so tasks is only touched
                // from the handler's thread.
                handler.sendMessage(msg);
            } catch (Exception e) {
                // 设置 failed 标志
                info.failed = true;
                if (info.retryOnError) {
                    ErrorHandler.onError(getApplicationContext(), info);
                } else {
                    // send broadcast
                    Intent intent = new Intent("ACTION_ERROR");
                    intent.putExtra("fileInfo", info);
                    sendBroadcast(intent);
                }

                Logger.log("get http err:" + Log.getStackTraceString(e));
            } finally {
                // The connection and the file handle are released on every path, including the
                // early return for a missing length.
                if (conn != null) {
                    conn.disconnect();
                }
                try {
                    if (raf != null) {
                        raf.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            super.run();
        }
    }

    @Override
    public void onDestroy() {
        Logger.log("service destory!");
        stopAllTasks();
        super.onDestroy();
    }

    private void stopAllTasks() {
        if (tasks != null && tasks.size() > 0) {
            for (Integer keyId : tasks.keySet()) {
                // Tasks are flagged but never removed from the map, so a later stop or destroy
                // still finds them.
                tasks.get(keyId).stopped = true;

                DownloadTask task = tasks.get(keyId);
                if (task.threadDao != null) {
                    task.threadDao.clear(); // 清空当前下载任务的线程数据
                }
            }
        }
    }
}
