package com.bumptech.glide.load.resource.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.h_2;
import com.bumptech.glide.l;
import com.bumptech.glide.load.a_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.b_2;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Loads animated frames one at a time. At most one load is in flight. The frame on screen is kept
 * in g, and each replaced frame is released only after its successor is shown.
 */
class f {
    private boolean h;
    private f.a g;
    private final f.b a_3;
    private final com.bumptech.glide.b.a b;
    private final Handler c;
    private h_2<com.bumptech.glide.b.a, com.bumptech.glide.b.a, Bitmap, Bitmap> f_3;
    private boolean d = false;
    private boolean e = false;

    public f(Context context, f.b frameCallback, com.bumptech.glide.b.a decoder, int width, int height) {
        this(frameCallback, decoder, (Handler)null, a(context, decoder, width, height, l.b(context).c()));
    }

    f(f.b frameCallback, com.bumptech.glide.b.a decoder, Handler handler, h_2<com.bumptech.glide.b.a, com.bumptech.glide.b.a, Bitmap, Bitmap> requestBuilder) {
        Handler frameHandler = handler;
        // With no handler given, frames arrive and are released on the main thread. That is the
        // thread a(frame) and the callback then run on.
        if(handler == null) {
            frameHandler = new Handler(Looper.getMainLooper(), new f.c());
        }

        this.a_3 = frameCallback;
        this.b = decoder;
        this.c = frameHandler;
        this.f_3 = requestBuilder;
    }

    public void a(com.bumptech.glide.load.f<Bitmap> transformation) {
        if(transformation == null) {
            throw new NullPointerException("Transformation must not be null");
        } else {
            // This replaces the builder, so the transformation affects only frames requested after
            // this call.
            this.f_3 = this.f_3.b(new com.bumptech.glide.load.f[]{transformation});
        }
    }

    public void a() {
        // Calling this while already running does nothing. It clears h so frames are shown again
        // after c().
        if(!this.d) {
            this.d = true;
            this.h = false;
            this.e();
        }
    }

    public void b() {
        // A load already in flight still reaches a(frame) and is shown. No further frame is
        // requested, because e() checks d.
        this.d = false;
    }

    /**
     * Sets h so any frame still loading is released on arrival instead of displayed.
     */
    public void c() {
        this.b();
        if(this.g != null) {
            l.a(this.g);
            this.g = null;
        }

        this.h = true;
    }

    public Bitmap d() {
        return this.g != null?this.g.a():null;
    }

    private void e() {
        // The e flag keeps at most one request outstanding. Only a(frame) clears it, once a frame
        // has been shown.
        if(this.d && !this.e) {
            this.e = true;
            this.b.e();
            // The decoder is advanced first so the delay and index belong to the next frame. For
            // example, uptime 10000 plus a delay of 100 gives a target of 10100.
            long targetTime = SystemClock.uptimeMillis() + (long)this.b.f();
            f.a nextFrame = new f.a(this.c, this.b.h(), targetTime);
            // Each request gets a new d. Two d objects are equal only with the same UUID, so no
            // two frame requests compare equal.
            this.f_3.b(new f.d()).b(nextFrame);
        }

    }

    void a(f.a frame) {
        if(this.h) {
            this.c.obtainMessage(2, frame).sendToTarget();
        } else {
            f.a previousFrame = this.g;
            this.g = frame;
            this.a_3.b(frame.c);
            // The old frame is released after the swap, so the bitmap returned by d() is never
            // freed while current.
            if(previousFrame != null) {
                this.c.obtainMessage(2, previousFrame).sendToTarget();
            }

            // e must be cleared before e(), or the chain stops after this frame.
            this.e = false;
            this.e();
        }
    }

    private static h_2<com.bumptech.glide.b.a, com.bumptech.glide.b.a, Bitmap, Bitmap> a(Context context, com.bumptech.glide.b.a decoder, int width, int height, com.bumptech.glide.load.engine.a.c bitmapPool) {
        h frameResourceDecoder = new h(bitmapPool);
        g frameModelLoader = new g();
        a_2 sourceEncoder = b_2.b();
        // Frames skip the disk cache and are decoded at the given width and height.
        return l.c(context).a(frameModelLoader, com.bumptech.glide.b.a.class).a(decoder).a(Bitmap.class).b(sourceEncoder).f(frameResourceDecoder).b(true).b(DiskCacheStrategy.NONE).b(width, height);
    }

    private class c implements Handler.Callback {
        public static final int a = 1;
        public static final int b = 2;

        private c() {
        }

        @Override
        public boolean handleMessage(Message message) {
            boolean handled;
            // what 1 shows a ready frame and what 2 releases one. Only what 1 returns true.
            if(message.what == 1) {
                f.a frame = (f.a)message.obj;
                f.this.a(frame);
                handled = true;
            } else {
                handled = false;
                if(message.what == 2) {
                    f.a frame = (f.a)message.obj;
                    l.a(frame);
                }
            }

            return handled;
        }
    }

    /**
     * A target holding one decoded frame. When the bitmap is ready, it posts itself for display at
     * its target time.
     */
    static class a extends com.bumptech.glide.request.target.j<Bitmap> {
        private final Handler b;
        private final int c;
        private final long d;
        private Bitmap e;

        public a(Handler handler, int index, long targetTime) {
            this.b = handler;
            this.c = index;
            this.d = targetTime;
        }

        public Bitmap a() {
            return this.e;
        }

        @Override
        public void a(Bitmap resource, com.bumptech.glide.request.a.c<? super Bitmap> animation) {
            this.e = resource;
            Message message = this.b.obtainMessage(1, this);
            // The target time comes from uptimeMillis, the clock sendMessageAtTime uses. If that
            // time has already passed, the message is delivered at once.
            this.b.sendMessageAtTime(message, this.d);
        }
    }

    public interface b {
        void b(int index);
    }

    static class d implements com.bumptech.glide.load.b_2 {
        private final UUID b;

        public d() {
            this(UUID.randomUUID());
        }

        d(UUID id) {
            this.b = id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof f.d?((f.d)o).b.equals(this.b):false;
        }

        @Override
        public int hashCode() {
            return this.b.hashCode();
        }

        @Override
        public void a(MessageDigest messageDigest) throws UnsupportedEncodingException {
            throw new UnsupportedOperationException("Not implemented");
        }
    }
}
