package jp.selronia.blemidi;

public final class R {
    public static final class array {
        public static final int uuidListForInputCharacteristic = 0x7f03001c;
        public static final int uuidListForInputService = 0x7f03001d;
        public static final int uuidListForOutputCharacteristic = 0x7f03001e;
        public static final int uuidListForOutputService = 0x7f03001f;
        public static final int uuidListForService = 0x7f030020;
        private array() {}
    }
}
