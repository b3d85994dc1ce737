package com.soltevo.midicore;

public final class R {
    private R() {
    }

    public static final class xml {

        public static final int device_filter = 2132017152;


        private xml() {
        }
    }

    public static final class array {
        public static final int uuidListForInputCharacteristic = 2130903068;
        public static final int uuidListForInputService = 2130903069;
        public static final int uuidListForOutputCharacteristic = 2130903070;
        public static final int uuidListForOutputService = 2130903071;
        public static final int uuidListForService = 2130903072;

        private array() {
        }
    }
}
