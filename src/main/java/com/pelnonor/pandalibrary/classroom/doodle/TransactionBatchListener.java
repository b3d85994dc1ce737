/*
 * Contract for receiving the transactions batched for a doodle id and for reporting a version.
 */
package com.pelnonor.pandalibrary.classroom.doodle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 发送transaction 数据打包监听
 */
public interface TransactionBatchListener {
    int getVersion();

    void onBatch(String doodleId, CopyOnWriteArrayList<Transaction> transactions);
}
