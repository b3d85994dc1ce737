// Stand-in for the Agora RTC SDK (not served; real-time audio/video cannot run here): video encoder settings (defaults only).
package io.agora.rtc.video;

public class VideoEncoderConfiguration {
    public VideoEncoderConfiguration() {
    }
}
