/*
 * Holds the classroom toggle flags (label, pen, audio, eraser, whiteboard) and the current video
 * mode. Setters for pen and audio and the enum form of setVideoMode also push the new value to the
 * ClassroomStatReporter singleton, so the reporter follows those three. Label, eraser, whiteboard
 * and the index form of setVideoMode change only local state. The nested enums give video modes
 * and video profiles a numeric index.
 */
package com.pelnonor.core.component.avchannel;

import com.pelnonor.core.messaging.ClassroomStatReporter;

public class StatusController {

    private boolean labelOpen = true;//显示标注
    private boolean penOpen;//画笔
    private boolean audio;//声音
    private boolean eraserOpen;//橡皮
    private boolean switchWhiteBoard;//切换白板

    /**
     * Starts as onlyStudentVideo; the constructor does not report this default.
     */
    private VideoMode videoMode = VideoMode.onlyStudentVideo;//切换视频模式

    /**
     * The second argument is stored as audio (audio on). Both initial flags are pushed to
     * ClassroomStatReporter whenever an instance is built, the mic as muted when audio is off.
     */
    public StatusController(boolean penOpen, boolean muteAudio) {
        this.penOpen = penOpen;
        this.audio = muteAudio;
        switchWhiteBoard = false;
        ClassroomStatReporter.getInstance().setPenOpen(penOpen);
        ClassroomStatReporter.getInstance().setMuteMic(!audio);
    }

    public VideoMode getVideoMode(){
        return videoMode;
    }

    public void setVideoMode(VideoMode videoMode){
        this.videoMode = videoMode;
        ClassroomStatReporter.getInstance().setVideoMode(videoMode.getIndex());
    }

    /**
     * Maps 0, 1, 2 to all, student-only and teacher-only; any other index, e.g. 7 or -1, falls
     * back to allVideo. Unlike the enum overload, this does not notify the reporter.
     */
    public void setVideoMode(int index){
        switch (index){
            case 0:
                videoMode = VideoMode.allVideo;
                break;
            case 1:
                videoMode = VideoMode.onlyStudentVideo;
                break;
            case 2:
                videoMode = VideoMode.onlyTeacherVideo;
                break;
            default:
                videoMode = VideoMode.allVideo;
        }
    }

    public boolean isPenOpen() {
        return penOpen;
    }

    public void setPenOpen(boolean penOpen) {
        this.penOpen = penOpen;
        ClassroomStatReporter.getInstance().setPenOpen(penOpen);
    }

    public boolean isAudio() {
        return audio;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
        ClassroomStatReporter.getInstance().setMuteMic(!audio);
    }

    public boolean isLabelOpen() {
        return labelOpen;
    }

    public void setLabelOpen(boolean labelOpen) {
        this.labelOpen = labelOpen;
    }

    public boolean isEraserOpen() {
        return eraserOpen;
    }

    public boolean isSwitchWhiteBoard() {
        return switchWhiteBoard;
    }

    public void setSwitchWhiteBoard(boolean switchWhiteBoard) {
        this.switchWhiteBoard = switchWhiteBoard;
    }

    public void setEraserOpen(boolean eraserOpen) {
        this.eraserOpen = eraserOpen;
    }

    /**
     * 视频模式
     */
    public enum VideoMode{
        allVideo(0),
        onlyStudentVideo(1),
        onlyTeacherVideo(2);

        public int getIndex() {
            return index;
        }

        /**
         * Enum constants are single shared instances, so changing an index here affects every user
         * of that constant, including the index sent to the reporter.
         */
        public void setIndex(int index) {
            this.index = index;
        }
        VideoMode(int index){
            this.index = index;
        }

        //显示模式
        private int index;
    }

    /**
     * 视频分辨率
     */
    public enum VideoProfile{
        videoProfile480P(0),
        videoProfile360P(1),
        videoProfile360P_480_360_15(2);

        /**
         * Clamps out-of-range input: -1 or 3 both give videoProfile480P, while 0 to 2 pick the
         * constants in declaration order.
         */
        public static VideoProfile valueOf(int index){
            if(index<0 || index >= values().length){
                return values()[0];
            } else{
                return values()[index];
            }
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        VideoProfile(int index){
            this.index = index;
        }
        //分辨率序号
        private int index;
    }
}
