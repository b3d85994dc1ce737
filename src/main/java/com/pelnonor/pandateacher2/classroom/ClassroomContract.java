/*
 * Groups the teacher classroom's presenter and view interfaces. They narrow the library's
 * classroom contract to this view type and add callbacks that TeacherPresenter drives.
 */
package com.pelnonor.pandateacher2.classroom;

public class ClassroomContract {

    public interface Presenter extends com.pelnonor.pandalibrary2.ui.classroom.presenter.ClassroomContract.Presenter<ClassroomView> {
    }

    public interface ClassroomView extends com.pelnonor.pandalibrary2.ui.classroom.presenter.ClassroomContract.ClassroomView {

        void onClassStarted();

        void onClassFinished();

        void setAiStudent(boolean aiStudent);

        /**
         * Receives the byte that TeacherPresenter.onUiEvent unboxes from its event value.
         */
        void setPenColor(byte color);

        void setPenWidth(byte width);

        void setEraserWidth(byte width);

        void setLikeEnabled(boolean enabled);

        void showDoodleState(boolean isVisible);
    }
}
