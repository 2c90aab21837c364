package com.lanlevan.ambarella;

public final class R {
    /**
     * Enumerates application the string resource ids.
     */
    public static final class string {
        public final static int app_name = 0x7f07005c;
    }

    /**
     * Enumerates GLSL shader for openGL usage.
     */
    public static final class raw {
        public final static int fragmentshaderreal3d = 0x7f060002;
        public final static int fragmentshadervideoreal3d = 0x7f060003;
        public final static int fragshader4fisheye = 0x7f060004;
        public final static int fragshader4fisheyevideo = 0x7f060005;
        public final static int fragshaderpi = 0x7f060006;
        public final static int fragshaderstitch = 0x7f060007;
        public final static int fragshaderstitchvideo = 0x7f060008;
        public final static int fragshadervi = 0x7f060009;
        public final static int vertexshader = 0x7f06000a;
        public final static int vertexshader4fisheye = 0x7f06000b;
        public final static int vertexshaderreal3d = 0x7f06000c;
        public final static int vertexshaderstitch = 0x7f06000d;
    }
}
