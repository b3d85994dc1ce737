package com.pelnonor.pandateacher.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnonor.pandalibrary.base.model.ResponseModel;
import com.pelnonor.pandateacher.message.contract.MessageDetailContract;
import com.pelnonor.pandateacher.message.model.MsgDetail;
import com.pelnonor.pandateacher.message.presenter.MessageDetailPresenter;
import com.pelnonor.pandateacher.message.viewmodel.MessageViewModel;

import io.reactivex.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * J21: a message's detail offers refuse/accept by its type, and the button sends that type's
 * action code.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailPresenterTest {

    /** Replies as the server would, and records the action sent. */
    static class Messages extends MessageViewModel {
        String detailJson;
        int actionType;
        String actionMsgId;

        @Override
        public Observable<ResponseModel<MsgDetail>> fetchMessageInfo(String msgId) {
            return Observable.just(new Gson().<ResponseModel<MsgDetail>>fromJson(detailJson,
                    new TypeToken<ResponseModel<MsgDetail>>() {}.getType()));
        }

        @Override
        public Observable<ResponseModel<Object>> respond(int actionType, String msgId) {
            this.actionType = actionType;
            this.actionMsgId = msgId;
            return Observable.just(new ResponseModel<>());
        }
    }

    static class View implements MessageDetailContract.MessageDetailView {
        final List<String> calls = new ArrayList<>();

        @Override public void showDetail(MsgDetail detail) { calls.add("detail:" + detail.getContent().size()); }
        @Override public void showButtons(String text1, String text2) { calls.add("buttons:" + text1 + "/" + text2); }
        @Override public void showTitle(String title) { calls.add("title:" + title); }
        @Override public void showUnknownState() { calls.add("unknown"); }
        @Override public void showToast(String msg) { calls.add("toast:" + msg); }
        @Override public void showLoading() { }
        @Override public void hideLoading() { }
    }

    private MessageDetailPresenter<View> presenter(Messages messages) throws Exception {
        MessageDetailPresenter<View> presenter = new MessageDetailPresenter<>();
        Field repository = MessageDetailPresenter.class.getDeclaredField("repository");
        repository.setAccessible(true);
        repository.set(presenter, messages);
        return presenter;
    }

    @Test
    public void timeInviteIsAcceptedWithItsActionCode() throws Exception {
        Messages messages = new Messages();
        messages.detailJson = "{\"errors\":[],\"data\":{\"title\":\"时间邀请\",\"type\":6,"
                + "\"content\":[{\"label\":\"时间：\",\"value\":\"周六 10:00\"}]}}";
        MessageDetailPresenter<View> presenter = presenter(messages);
        View view = new View();
        presenter.attachView(view);

        presenter.loadDetail("m1");
        assertEquals("[title:时间邀请, detail:1, buttons:拒绝/释放时间]", view.calls.toString());
        assertTrue(MessageViewModel.getInstance().isMarked("m1"));

        presenter.accept();
        assertEquals(4, messages.actionType);
        assertEquals("m1", messages.actionMsgId);
        assertEquals("toast:已释放时间", view.calls.get(view.calls.size() - 1));

        presenter.refuse();
        assertEquals(3, messages.actionType);
    }

    @Test
    public void otherTypesGetNoButtons() throws Exception {
        Messages messages = new Messages();
        messages.detailJson = "{\"errors\":[],\"data\":{\"title\":\"通知\",\"type\":1,\"content\":[]}}";
        MessageDetailPresenter<View> presenter = presenter(messages);
        View view = new View();
        presenter.attachView(view);

        presenter.loadDetail("m2");
        assertEquals("[title:通知, detail:0, unknown]", view.calls.toString());
    }
}
