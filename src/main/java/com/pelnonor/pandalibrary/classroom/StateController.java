/*
 * Holds two enabled flags, one for the teacher and one for the student, and the current video
 * mode, which starts at allVideo. setVideoModeByIndex turns an integer code into a VideoMode, and
 * the nested VideoProfile enum offers a clamped lookup by position.
 */
package com.pelnonor.pandalibrary.classroom;

public class StateController {
    /**
     * 音视频通道状态
     */
    private boolean teacherEnabled;

    private boolean studentEnabled;

    /**
     * 视频模式
     */
    private VideoMode videoMode = VideoMode.allVideo;

    public StateController(boolean teacherEnabled, boolean studentEnabled) {
        this.teacherEnabled = teacherEnabled;
        this.studentEnabled = studentEnabled;
    }

    public VideoMode getVideoMode() {
        return videoMode;
    }

    /**
     * Codes 0 to 3 match the VideoMode indexes; any other code, such as -1 or 7, falls back to
     * allVideo rather than throwing.
     */
    public void setVideoModeByIndex(int videoMode) {
        switch (videoMode) {
            case 0:
                this.videoMode = VideoMode.allVideo;
                break;
            case 1:
                this.videoMode = VideoMode.onlyStudentVideo;
                break;
            case 2:
                this.videoMode = VideoMode.onlyTeacherVideo;
                break;
            case 3:
                this.videoMode = VideoMode.noneVideo;
                break;
            default:
                this.videoMode = VideoMode.allVideo;
                break;
        }
    }

    /**
     * Stores the value as given, null included.
     */
    public void setVideoMode(VideoMode videoMode) {
        this.videoMode = videoMode;
    }

    public boolean isTeacherEnabled() {
        return teacherEnabled;
    }

    public void setTeacherEnabled(boolean teacherEnabled) {
        this.teacherEnabled = teacherEnabled;
    }

    public boolean isStudentEnabled() {
        return studentEnabled;
    }

    public void setStudentEnabled(boolean studentEnabled) {
        this.studentEnabled = studentEnabled;
    }


    public enum VideoMode {
        //老师学生视频
        allVideo(0),
        //只有学生视频
        onlyStudentVideo(1),
        //只有老师视频
        onlyTeacherVideo(2),
        //老师学生视频关闭
        noneVideo(3);

        private int index;

        VideoMode(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Changes the shared constant, while setVideoModeByIndex keeps its fixed mapping from 0 to
         * 3.
         */
        public void setIndex(int index) {
            this.index = index;
        }
    }

    public enum VideoProfile {
        videoProfile480P(0),
        videoProfile360P(1),
        videoProfile360P_480_360_15(2);

        VideoProfile(int index) {
            this.index = index;
        }

        private int index;

        /**
         * Overloads the built-in valueOf(String) with a lookup by declaration position, not by the
         * index field. Out-of-range input falls back to the first constant, so both -1 and 3 give
         * videoProfile480P.
         */
        public static VideoProfile valueOf(int ordinal) {
            if (ordinal < 0 || ordinal >= values().length) {
                return values()[0];
            }
            return values()[ordinal];
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

}
