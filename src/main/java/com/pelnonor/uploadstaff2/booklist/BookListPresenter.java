/*
 * Presents staff books and recent tune history by subscribing to repository streams and sending
 * each result or failure to a view callback. Each public load method registers its subscription
 * through addDisposable. The private handlers then pick a view method from the model's success
 * flag and the list size. First-page and next-page loads make the same repository call but report
 * empty pages and errors differently.
 */
package com.pelnonor.uploadstaff2.booklist;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.uploadstaff2.model.StaffBookListModel;
import com.pelnonor.uploadstaff2.model.StaffTuneHistoryModel;
import com.pelnonor.uploadstaff2.network.StaffBookRepository;

public class BookListPresenter<V extends BookListContract.BookListView> extends BasePresenter<V> {
    private StaffBookRepository repository = new StaffBookRepository();

    /**
     * Requests a page of ten books. loadMoreBooks sends the identical request and differs only in
     * its handlers.
     */
    public void loadBooks(String keyword, int page) {
        addDisposable(repository.getStaffBookList(keyword, page, 10).subscribe(
                bookListModel -> handleBookList(bookListModel),
                throwable -> handleBookListError(throwable)
        ));
    }

    /**
     * A successful but empty page calls showEmpty instead of showBooks. A failed response sends
     * the first error's message to both showError and showLoadFailed.
     */
    private void handleBookList(StaffBookListModel bookListModel) {
        if (bookListModel.isSuccessful()) {
            if (bookListModel.getBooks().size() != 0) {
                getView().showBooks(bookListModel.getBooks());
            } else {
                getView().showEmpty();
            }
        } else {
            String errMsg = bookListModel.getErrors().get(0).getErrMsg();
            Logger.t("StaffLibPresenter").e("getStaffBookList->%s", errMsg);

            getView().showError(errMsg);
            getView().showLoadFailed(errMsg);
        }
    }

    private void handleBookListError(Throwable throwable) {
        Logger.t("StaffLibPresenter").e("getStaffBookList->%s", throwable.getMessage());
        getView().showNetworkError();
    }

    public void loadMoreBooks(String keyword, int page) {
        addDisposable(repository.getStaffBookList(keyword, page, 10).subscribe(
                bookListModel -> handleMoreBooks(bookListModel),
                throwable -> handleMoreBooksError(throwable)
        ));
    }

    /**
     * Unlike handleBookList, an empty successful page goes straight to showMoreBooks, and a
     * failure calls only showError, not showLoadFailed.
     */
    private void handleMoreBooks(StaffBookListModel bookListModel) {
        if (bookListModel.isSuccessful()) {
            getView().showMoreBooks(bookListModel.getBooks());
        } else {
            Logger.t("StaffLibPresenter").e("getStaffBooksMore->%s", bookListModel.getErrors().get(0).getErrMsg());
            getView().showError(bookListModel.getErrors().get(0).getErrMsg());
        }
    }

    /**
     * Shows the throwable's own message, whereas a failed first-page load calls showNetworkError
     * instead.
     */
    private void handleMoreBooksError(Throwable throwable) {
        Logger.t("StaffLibPresenter").e("getStaffBooksMore->%s", throwable.getMessage());
        getView().showError(throwable.getMessage());
    }

    /**
     * Failures here, whether in the response or in the stream, are only logged and never reach the
     * view.
     */
    public void loadRecentTunes() {
        addDisposable(repository.getStaffTuneHistory().subscribe(
                tuneHistoryModel -> handleRecentTunes(tuneHistoryModel),
                throwable -> logError(throwable)
        ));
    }

    private void handleRecentTunes(StaffTuneHistoryModel tuneHistoryModel) {
        if (tuneHistoryModel.isSuccessful()) {
            getView().showRecentTunes(tuneHistoryModel.getTunes());
        } else {
            Logger.t("StaffLibPresenter").e("getStaffRecentTuneHistory->%s", tuneHistoryModel.getErrors().get(0).getErrMsg());
        }
    }

    private static void logError(Throwable throwable) {
        Logger.t("StaffLibPresenter").e("getStaffRecentTuneHistory->%s", throwable.getMessage());
    }
}
