/*
 * Both intents carry the failed FileInfo under the fileInfo extra, so either the restarted
 * DownloadService or any receiver of ACTION_ERROR gets the same file back.
 */
package com.pridefen.multidownload;

import android.content.Context;
import android.content.Intent;

import com.pridefen.multidownload.model.FileInfo;
import com.pridefen.multidownload.service.DownloadService;
import com.pridefen.multidownload.util.NetworkUtil;

/***
 * 下载出错时的处理: 有网络时重新开始下载, 否则广播 ACTION_ERROR
 */
public final class ErrorHandler {

    public static void onError(Context context, FileInfo info) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            Intent intent = new Intent(context, DownloadService.class);
            // These actions are plain strings, so the service and receivers must match these exact
            // names.
            intent.setAction("ACTION_START");
            intent.putExtra("fileInfo", info);
            context.startService(intent);
        } else {
            Intent intent = new Intent("ACTION_ERROR");
            intent.putExtra("fileInfo", info);
            context.sendBroadcast(intent);
        }
    }
}
