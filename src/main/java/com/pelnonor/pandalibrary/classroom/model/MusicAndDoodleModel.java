/*
 * Groups one tune, the doodle channel that draws on it and the list of recorded stroke
 * transactions into a single Serializable object, which DoodleFragment receives through its
 * arguments. Transactions are appended as they arrive. updatePath replays a single transaction
 * into the channel, scaled by the caller's zoom factors.
 */
package com.pelnonor.pandalibrary.classroom.model;

import com.pelnonor.pandalibrary.classroom.doodle.DoodleChannel;
import com.pelnonor.pandalibrary.classroom.doodle.Transaction;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;

public class MusicAndDoodleModel implements Serializable {


    private MusicListModel.TunesModel tunesModel;
    private DoodleChannel doodleChannel;
    /**
     * A CopyOnWriteArrayList, so code iterating it sees a snapshot while new transactions are
     * added. The add methods need the constructor to have been given a non-null list.
     */
    private CopyOnWriteArrayList<Transaction> transactions;

    public MusicAndDoodleModel(MusicListModel.TunesModel tunesModel, DoodleChannel doodleChannel, CopyOnWriteArrayList<Transaction> transactions) {
        this.tunesModel = tunesModel;
        this.doodleChannel = doodleChannel;
        this.transactions = transactions;
    }

    public MusicListModel.TunesModel getTunesModel() {
        return tunesModel;
    }

    public DoodleChannel getDoodleChannel() {
        return doodleChannel;
    }

    public void setDoodleChannel(DoodleChannel doodleChannel) {
        this.doodleChannel = doodleChannel;
    }

    public CopyOnWriteArrayList<Transaction> getTransactions() {
        return transactions;
    }

    public void addTransactions(CopyOnWriteArrayList<Transaction> transaction) {
        transactions.addAll(transaction);
    }

    public void addTransaction(Transaction transaction) {
        transactions.add(transaction);
    }

    /**
     * Step 1 starts a stroke, 2 continues it and 3 ends it; any other step, or a null channel,
     * does nothing. Each coordinate is multiplied by its zoom, so x 10 with widthZoom 3 reaches
     * the channel as 30.
     */
    public void updatePath(Transaction transaction, int widthZoom, int heightZoom) {
        switch (transaction.getStep()) {
            case 1:
                if (doodleChannel != null) {
                    doodleChannel.start(transaction.getX() * widthZoom, transaction.getY() * heightZoom);
                }
                break;
            case 2:
                if (doodleChannel != null) {
                    doodleChannel.move(transaction.getX() * widthZoom, transaction.getY() * heightZoom);
                }
                break;
            case 3:
                if (doodleChannel != null) {
                    doodleChannel.end(transaction.getX() * widthZoom, transaction.getY() * heightZoom);
                }
                break;
        }
    }
}
