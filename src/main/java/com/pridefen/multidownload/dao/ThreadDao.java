package com.pridefen.multidownload.dao;

import com.pridefen.multidownload.model.ThreadInfo;

import java.util.List;

/**
 * Records are keyed by url plus threadId. queryByUrl must return a non-null, mutable list, since
 * the service calls size() on it and adds new ranges to it.
 */
public interface ThreadDao {
    /**
     * 插入线程信息
     *
     * @param info 线程对象
     */
    void insert(ThreadInfo info);

    /**
     * 删除线程信息
     *
     * @param url 下载地址
     */
    void deleteByUrl(String url);

    /**
     * 更新线程信息
     *
     * @param url      下载地址
     * @param threadId 线程id
     * @param finished 当前线程下载到的长度
     */
    void updateProgress(String url, int threadId, long finished);

    /**
     * 查询该url对应下载任务的每个线程的状态
     *
     * @param url 下载地址
     * @return 每个线程的信息
     */
    List<ThreadInfo> queryByUrl(String url);

    void clear();
}
