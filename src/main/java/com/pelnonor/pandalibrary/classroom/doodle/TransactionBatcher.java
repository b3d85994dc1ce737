/*
 * Collects drawing transactions in a pending list and sends them through DoodleDispatcher in
 * batches, under the doodle id and session id. The constructor starts a task on the main looper.
 * Every 30 ms that task sends and clears the list if it has entries, until stop is called. The add
 * methods only append, so their entries leave with the next flush. sync instead sends at once to
 * one user and bypasses pending. Listeners are registered with the dispatcher under this doodle id
 * rather than kept here.
 */
package com.pelnonor.pandalibrary.classroom.doodle;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Transaction 缓存器(提高发送效率)
 */
public class TransactionBatcher {
    private final int flushIntervalMs = 30;
    private String doodleId;
    private String sessionId;
    /**
     * Filled by the add methods and emptied by flush; 1000 is only the starting capacity.
     */
    private List<Transaction> pending = new ArrayList<>(1000);

    private Handler handler;

    /**
     * The task removes any queued copy of itself and reposts itself every time. Once started, it
     * repeats every 30 ms with a single instance queued, until stop.
     */
    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(flushTask);
            if (pending.size() > 0) {
                flush();
            }
            handler.postDelayed(flushTask, flushIntervalMs);
        }
    };

    public TransactionBatcher(String doodleId, String sessionId, Context context) {
        this.doodleId = doodleId;
        this.sessionId = sessionId;
        // Bound to the main looper, so flushTask runs on the main thread.
        handler = new Handler(context.getMainLooper());
        handler.postDelayed(flushTask, flushIntervalMs);
    }

    /**
     * Ends the 30 ms flushes when the session ends.
     */
    public void stop() {
        handler.removeCallbacks(flushTask);
    }

    public void addListener(TransactionBatchListener listener) {
        DoodleDispatcher.getInstance().addListener(doodleId, listener);
    }

    public void removeListener(TransactionBatchListener listener) {
        DoodleDispatcher.getInstance().removeListener(doodleId, listener);
    }

    public void addStart(float x, float y, int imageId, int color) {
        Transaction transaction = new Transaction().makeStartTransaction(x, y, imageId, color);
        pending.add(transaction);
    }

    public void addMove(float x, float y, int imageId, int color) {
        Transaction transaction = new Transaction().makeMoveTransaction(x, y, imageId, color);
        pending.add(transaction);
    }

    public void addEnd(float x, float y, int imageId, int color) {
        Transaction transaction = new Transaction().makeEndTransaction(x, y, imageId, color);
        pending.add(transaction);
    }

    public void addRevoke() {
        Transaction transaction = new Transaction().makeRevokeTransaction();
        pending.add(transaction);
    }

    public void sync(String userId, String imageId, int sequence, List<Transaction> transactions) {
        List<Transaction> transactionList = new ArrayList<>(1000);
        // The sync transaction for the image and sequence goes first, followed by any given
        // transactions; a null list sends the sync entry alone.
        transactionList.add(new Transaction().makeSyncTransaction(imageId, sequence));
        if (transactions != null) {
            transactionList.addAll(transactions);
        }
        DoodleDispatcher.getInstance().send(doodleId, userId, transactionList);
    }

    public void addClearSelf() {
        Transaction transaction = new Transaction().makeClearSelfTransaction();
        pending.add(transaction);
    }

    private void flush() {
        DoodleDispatcher
            .getInstance()
            .send(doodleId, sessionId, pending);
        pending.clear();
    }
}
