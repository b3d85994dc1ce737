/*
 * Four IM lifecycle states as ints 0 to 3, with a Helper that gives each a Chinese label and any
 * other value "未知状态".
 */
package cn.lorrolor.imfsm;

/**
 * IM状态
 */
public interface NImLifecycleStatus {
    int IM_IDLE = 0;
    int IM_ESDABLISH = 1;
    int IM_KEEP = 2;
    int IM_DECAY = 3;

    class Helper {
        public static String name(int state) {
            String ret = "未知状态";
            if (state == IM_IDLE) {
                ret = "闲置";
            } else if (state == IM_ESDABLISH) {
                ret = "建立";
            } else if (state == IM_KEEP) {
                ret = "保持";
            } else if (state == IM_DECAY) {
                ret = "衰减";
            }

            return ret;
        }
    }
}
