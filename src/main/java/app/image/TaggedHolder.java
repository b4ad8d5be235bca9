/*
 * Packs many unrelated callbacks and helpers into one class: each instance holds an int tag in
 * type and a payload in value, and each method casts value to the one kind of object it works on.
 * The constructor chosen decides that payload, either from its argument or, for the int
 * constructor, from the tag; build, createInstance and toString also branch on the tag. A method
 * is usable only on a holder whose value has the type it casts to; otherwise the cast throws
 * ClassCastException. Some methods create further holders, as buildMetric does per subtrace, or
 * forward to a wrapped holder, as start does.
 */
package app.image;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.View;
import android.view.WindowInsetsController;
import android.webkit.WebView;

import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.zabz;
import com.google.android.gms.internal.ads.kd;
import com.google.android.gms.internal.ads.sc_2;
import com.google.android.gms.internal.ads.zzfog;
import com.google.android.gms.internal.ads.zzfoj;
import com.google.android.gms.internal.ads.zzfou;
import com.google.android.gms.internal.ads.zzfpz;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.firebase.perf.metrics.Counter;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.perf.session.PerfSession;
import com.google.gson.JsonIOException;

import accessibility.Holder;

import call.CallContext;
import call.CallListener;
import call.ContextCallListener;

import collection.LruCache;

import app.compat.TaggedWrapper;

import construct.Mapper;

import delegate.Delegate;

import display.Controller;
import display.Manager;

import disposable.Disposable;

import factories.DelegateProvider;
import factories.InstanceFactory;
import factories.SwitchFactory;

import fetcher.Fetcher;
import fetcher.ResolverFetcher;
import fetcher.Source;

import functions.Acceptor;
import functions.Handler;
import functions.Listener;
import functions.Observer;

import inject.ContextFactory;
import inject.DoubleCheck;

import loader.Rewinder;

import loading.LoaderFactory;

import logging.Logger;
import logging.Reporter;

import messaging.DismissReason;

import metrics.MetricRecord;
import metrics.MetricRecordBuilder;
import metrics.SessionRecord;

import model.ByteBufferLoader;
import model.Decoder;
import model.Dispatcher;
import model.LoaderRegistry;
import model.ModelFactory;
import model.ModelLoader;
import model.ResourceLoader;
import model.StreamLoader;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.parser.p0;

import protocol.ChecksumReader;
import protocol.Empty;
import protocol.RequestData;

import providers.Provider;

import proxy.ProxyFactory;

import reflection.Reflection;

import rewind.Codec;

import runtime.ComponentBuilder;
import runtime.ConfigModule;
import runtime.SetFactory;

import scheduling.ProviderLookup;

import stream.Emitter;
import stream.Subscriber;

import subscription.Subscriptions;

import swipe.DismissListener;

import uploader.Lookup;

import util.DrainUtils;

import view.Callbacks2;
import view.ControllerWrapper;
import view.InsetsCompat;
import view.Listener2;
import view.ViewUtils;

import webclient.Callback;

import webkit.FeatureGate;
import webkit.PeerHolder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.zip.CRC32;

public final class TaggedHolder implements zabz, Dispatcher, Decoder, Continuation, Mapper, WebMessageListenerBoundaryInterface, Codec, Listener2, Callbacks2, Source, Listener, Observer, Handler, Holder, Reporter, LoaderFactory {
    /**
     * Fixed at construction and read by build, createInstance and toString, so tag and payload
     * must agree; tag 3 from the int constructor gives the ModelFactory that build's case 3
     * expects.
     */
    public final int type;

    /**
     * Payload that each method casts to its own expected type; it is public and mutable, and the
     * boolean constructor leaves it null.
     */
    public Object value;

    /**
     * Counts bytes still readable from a ChecksumReader payload: the unread part of its buffer,
     * limit minus pos, plus the source's size field. With limit 10, pos 4 and size 100 the result
     * is 106.
     */
    public int available() {
        ChecksumReader checked = (ChecksumReader) value;
        return checked.limit - checked.pos + checked.source.size;
    }

    @Override
    public int readUnsignedShort() throws IOException {
        // Reads two bytes big-endian; the left operand is evaluated first, so bytes 0x12 then 0x34
        // give 0x1234. Either read throws EndOfFileException at end of stream, so a lone trailing
        // byte never yields a partial value.
        return readByte() << 8 | readByte();
    }

    /**
     * Passes bytesToSkip bytes of a ChecksumReader payload while still feeding each into its
     * CRC32, so the checksum matches what reading them would give. Buffered bytes are used first,
     * then the rest is read from the source; bytesRead grows by the full request either way.
     */
    public static void skipChecksummed(TaggedHolder holder, int bytesToSkip) {
        ChecksumReader checked = (ChecksumReader) holder.value;

        // Skip any byte we've already buffered.
        int buffered = checked.limit - checked.pos;
        CRC32 checksum = checked.checksum;
        int remaining = bytesToSkip;
        if (buffered > 0) {
            // Takes at most what is buffered: with 3 bytes buffered and 10 to skip, 3 come from
            // the buffer and 7 remain for the source.
            int skip = Math.min(buffered, bytesToSkip);
            // The checksum reads from the old pos before pos advances, so it covers exactly the
            // bytes being passed.
            checksum.update(checked.buffer, checked.pos, skip);
            checked.pos += skip;
            remaining -= skip;
        }

        // Read and checksum the rest from the source.
        if (remaining > 0) {
            // One 512-byte scratch array is reused per chunk, so memory stays fixed for any skip
            // length; 1200 remaining bytes go as 512, 512 and 176.
            byte[] skipBuffer = new byte[512];
            for (int i = 0; i < remaining; ) {
                int n = Math.min(remaining - i, skipBuffer.length);
                checked.source.read(0, n, skipBuffer);
                checksum.update(skipBuffer, 0, n);
                i += n;
            }
        }

        // Count every skipped byte as read.
        checked.bytesRead += bytesToSkip;
    }

    @Override
    public short readByte() throws IOException {
        // InputStream.read gives 0 to 255 or -1 at end of stream; -1 becomes EndOfFileException so
        // callers never receive the sentinel as data.
        int result = ((InputStream) value).read();
        if (result == -1) {
            throw new DefaultImageHeaderParser.Reader.EndOfFileException();
        } else {
            return (short) result;
        }
    }

    /**
     * Takes one unsigned byte from the buffer while any remain and from the source otherwise; both
     * paths then update the CRC32 and bytesRead, keeping them in step with skipChecksummed on the
     * same reader.
     */
    public int readBitByte() {
        ChecksumReader checked = (ChecksumReader) value;
        int b;
        if (checked.limit - checked.pos > 0) {
            b = (checked.buffer[checked.pos++] & 0xFF);
        } else {
            b = checked.source.readUnsignedByte();
        }
        checked.checksum.update(b);
        checked.bytesRead++;
        return b;
    }

    // Little-endian: the first byte is the low one.
    public int readBitShort() {
        // Both bytes go through readBitByte and are checksummed; 0x34 then 0x12 gives 0x1234.
        int c1 = readBitByte();
        int c2 = readBitByte();
        return c1 | (c2 << 8);
    }

    /**
     * Fills buffer from index 0 until byteCount bytes arrive or the stream ends, since one read
     * may return fewer bytes than asked. A stream holding 5 of 8 requested bytes returns 5;
     * EndOfFileException is thrown only when the stream ends before any byte arrives.
     */
    public int readFully(byte[] buffer, int byteCount) throws IOException {
        int totalBytesRead = 0;
        int read = 0;
        while (totalBytesRead < byteCount) {
            read = ((InputStream) value).read(buffer, totalBytesRead, byteCount - totalBytesRead);
            if (read == -1) {
                break;
            }
            totalBytesRead += read;
        }
        // With byteCount 0 the loop never runs and read stays 0, so 0 is returned without an
        // exception.
        if (totalBytesRead == 0 && read == -1) {
            throw new DefaultImageHeaderParser.Reader.EndOfFileException();
        }
        return totalBytesRead;
    }

    @Override
    public long skipBytes(long bytesToSkip) throws IOException {
        // A negative request passes nothing and reports 0.
        if (bytesToSkip < 0) {
            return 0L;
        }

        long bytesRemaining = bytesToSkip;
        while (bytesRemaining > 0) {
            InputStream is = (InputStream) value;
            // skip may return 0 without being at the end, so one read tells a stalled stream from
            // end of stream; a byte it returns counts as one passed.
            long skipped = is.skip(bytesRemaining);
            if (skipped > 0) {
                bytesRemaining -= skipped;
            } else if (is.read() == -1) {
                break; // reached EOF
            } else {
                bytesRemaining--;
            }
        }

        // Less than requested only when the stream ended: a request of 100 on a 40-byte stream
        // reports 40.
        return bytesToSkip - bytesRemaining;
    }

    @Override
    public Object getBuffer() {
        // Rewinds the ByteBuffer payload to position 0 before returning it, so each caller reads
        // from the start; the cast binds the call to Buffer.position(int) rather than ByteBuffer's
        // covariant override.
        ByteBuffer byteBuffer = (ByteBuffer) value;
        ((Buffer) byteBuffer).position(0);
        return byteBuffer;
    }

    @Override
    public void cleanup() {}

    @Override
    public String[] getSupportedFeatures() {
        return new String[]{"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"};
    }

    public TaggedHolder(ContentInfo info) {
        // Tag 15 makes toString print the ContentInfoCompat form; a null info is rejected here so
        // the four ContentInfo accessors never see a null payload.
        type = 15;
        if (info == null) {
            throw new NullPointerException();
        }
        this.value = info;
    }

    public TaggedHolder(TaggedHolder another) {
        // Wraps another holder under tag 24; start forwards to it.
        type = 24;
        DrainUtils.checkNotNull(another, "creds1");
        value = another;
        DrainUtils.checkNotNull(another, "creds2");
    }

    public TaggedHolder(View view) {
        type = 16;
        // From API 30 the payload is a ControllerWrapper holding the view; below that an LruCache
        // built from the view replaces it, both under tag 16.
        if (Build.VERSION.SDK_INT >= 30) {
            ControllerWrapper wrapper = new ControllerWrapper(15, view);
            wrapper.view = view;
            value = wrapper;
        } else {
            value = new LruCache(15, view);
        }
    }

    public TaggedHolder(WindowInsetsController windowInsetsController) {
        type = 16;
        // Shares tag 16 with the View constructor but stores the controller directly and sets no
        // view on the wrapper.
        ControllerWrapper wrapper = new ControllerWrapper(15, null);
        wrapper.controller = windowInsetsController;
        value = wrapper;
    }

    public TaggedHolder(int tag) {
        type = tag;
        // The tag picks the payload: 3 a ModelFactory for build's case 3, 11 an LruCache that
        // build's default branch turns into a Rewinder, 27 the shared Empty instance, 28 a new
        // AtomicLong, and every other tag an ArrayDeque, as obtain and release expect.
        switch (tag) {

            case 3:
                value = new ModelFactory(0x07);
                break;

            case 11:
                value = new LruCache(6);
                break;

            case 27:
                value = Empty.INSTANCE;
                break;

            case 28:
                value = new AtomicLong();
                break;

            default:
                value = new ArrayDeque<>();
                break;
        }
    }

    public TaggedHolder(int tag, boolean value) {
        // Only the tag is stored; value stays null until a caller assigns the public field.
        type = tag;
    }

    public TaggedHolder(int type, Object value) {
        // Nothing ties the payload type to the tag here, so the caller must pair them as the
        // methods expect.
        this.type = type;
        this.value = value;
    }

    // region org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface

    @Override
    public void onPostMessage(WebView view, InvocationHandler inputWebMessage, Uri sourceOrigin, boolean isMainFrame, InvocationHandler replyProxy) {
        // Each boundary object arrives as an InvocationHandler and becomes a typed proxy through
        // ProxyFactory.wrap before use.
        WebMessageBoundaryInterface wmbi = (WebMessageBoundaryInterface) ProxyFactory.wrap(WebMessageBoundaryInterface.class, inputWebMessage);

        InvocationHandler[] invocationHandlers = wmbi.getPorts();
        TaggedWrapper[] ports = new TaggedWrapper[invocationHandlers.length];

        for (int i = 0; i < invocationHandlers.length; i++) {
            // Each port handler is wrapped as a TaggedWrapper tagged 16 holding the port proxy.
            ports[i] = new TaggedWrapper(16, false);
            ports[i].value = (WebMessagePortBoundaryInterface) ProxyFactory.wrap(WebMessagePortBoundaryInterface.class, invocationHandlers[i]);
        }
        p0 message;

        // With the FeatureGate flag supported, the typed payload is read: type 0 gives a string
        // message, type 1 an array-buffer message and any other type null; otherwise the plain
        // getData string is used.
        if (FeatureGate.flags.isSupported()) {
            WebMessagePayloadBoundaryInterface wmpbi = (WebMessagePayloadBoundaryInterface) ProxyFactory.wrap(WebMessagePayloadBoundaryInterface.class, wmbi.getMessagePayload());
            int payloadType = wmpbi.getType();

            message = switch (payloadType) {

                case 0 -> {
                    String message0 = wmpbi.getAsString();
                    yield new p0(message0, 1);
                }

                case 1 -> {
                    byte[] rawArrayBuffer = wmpbi.getAsArrayBuffer();
                    yield new p0(rawArrayBuffer);
                }

                default -> null;
            };
        } else {
            String data = wmbi.getData();
            message = new p0(data, 1);
        }

        // Payloads of an unknown type end processing here.
        if (message == null) {
            return;
        }

        JsReplyProxyBoundaryInterface iobi = (JsReplyProxyBoundaryInterface) ProxyFactory.wrap(JsReplyProxyBoundaryInterface.class, replyProxy);
        PeerHolder holder = (PeerHolder) iobi.getOrCreatePeer(new Callback(4, iobi));
        kd adSessionJsService = (kd) value;
        adSessionJsService.getClass();
        // Only a p0 whose c field is 0 is accepted; any other value throws IllegalStateException
        // before parsing.
        if (message.c != 0) {
            throw new IllegalStateException("Wrong data accessor type detected. " + (message.c == 0 ? "String" : (message.c == 1 ? "ArrayBuffer" : "Unknown")) + " expected, but got " + "String");
        }
        // Parsed as JSON with a method name and a data object; adSessionId is read before the
        // method is checked, so even a message with an unknown method must carry data.adSessionId.
        // Bad JSON or missing keys throw JSONException, which is logged, not rethrown.
        String json = message.b;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String method = jsonObject.getString("method");
            JSONObject data = jsonObject.getJSONObject("data");
            String adSessionId = data.getString("adSessionId");
            // startSession passes the id to zzfou.a; finishSession looks it up with c.get, calls
            // zzc on a match and removes it, doing nothing for an unknown id; other methods are
            // ignored.
            if (method.equals("startSession")) {
                zzfou zzfouVar = (zzfou) adSessionJsService.n;
                zzfou.a(zzfouVar, adSessionId);
            } else if (method.equals("finishSession")) {
                zzfou zzfouVar = (zzfou) adSessionJsService.n;
                zzfoj zzfojVar = (zzfoj) zzfouVar.c.get(adSessionId);
                if (zzfojVar != null) {
                    zzfojVar.zzc();
                    zzfouVar.c.remove(adSessionId);
                }
            } else {
                zzfog.zza.getClass();
            }
        } catch (JSONException e) {
            zzfpz.zza("Error parsing JS message in JavaScriptSessionService.", e);
        }
    }

    // endregion org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface

    @Override
    public ModelLoader build(LoaderRegistry multiFactory) {
        // Tag 3 wraps the ModelFactory payload in a ByteBufferLoader, 4 asks the registry for a
        // Uri-to-InputStream loader and pairs it with the Resources payload, 5 hands this holder
        // to a StreamLoader, and any other tag needs an LruCache payload for a Rewinder.
        switch (type) {

            case 3: {
                ModelFactory fChain = (ModelFactory) value;
                return new ByteBufferLoader(1, fChain);
            }
            case 4: {
                ModelLoader fChain = multiFactory.build(Uri.class, InputStream.class);
                Resources resources = (Resources) value;
                return new ResourceLoader(resources, fChain);
            }
            case 5: {
                return new StreamLoader(this);
            }
            default: {
                LruCache mHeap = (LruCache) value;
                return new Rewinder(mHeap);
            }
        }
    }

    @Override
    public Fetcher createFetcher(Uri uri) {
        // Needs a ContentResolver payload; each call returns a new ResolverFetcher for the uri.
        return new ResolverFetcher((ContentResolver) value, uri, 0);
    }

    @Override
    public ContentInfo getContentInfo() {
        // This and the next three accessors need the ContentInfo constructor's payload and read
        // clip, flags and source from it on each call.
        return (ContentInfo) value;
    }

    @Override
    public ClipData getClip2() {
        ContentInfo o = (ContentInfo) value;
        return o.getClip();
    }

    @Override
    public int getFlags2() {
        ContentInfo o = (ContentInfo) value;
        return o.getFlags();
    }

    @Override
    public int getSource2() {
        ContentInfo o = (ContentInfo) value;
        return o.getSource();
    }

    // region com.google.android.material.behavior.SwipeDismissBehavior

    @Override
    public boolean dismiss(View child) {
        // Acts only when b.s(child) returns true: the child is shifted by its full width, made
        // transparent, the DismissListener is told if set, and true is returned.
        SwipeDismissBehavior b = (SwipeDismissBehavior) value;
        if (b.s(child)) {
            boolean rtl = child.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            int direction = b.e;
            int distance = child.getWidth();

            // The shift is negative for right-to-left with e equal to 0 or left-to-right with e
            // equal to 1, positive otherwise; a left-to-right child 300 wide with e equal to 1
            // moves by -300.
            ViewUtils.offsetHorizontally(child, rtl && direction == 0 || !rtl && direction == 1 ? -distance : distance);
            child.setAlpha(0f);
            DismissListener callback = b.b;
            if (callback != null) {
                callback.onDismiss(child);
            }
            return true;
        }
        return false;
    }

    // endregion com.google.android.material.behavior.SwipeDismissBehavior

    @Override
    public InsetsCompat onApplyWindowInsets(View V, InsetsCompat insets) {
        AppBarLayout that = (AppBarLayout) value;
        // Insets are kept only when the layout fits system windows; otherwise null is stored, so
        // toggling fitsSystemWindows also counts as a change.
        InsetsCompat newInsets = that.getFitsSystemWindows() ? insets : null;

        // If our insets have changed, keep a reference to them and
        // re-requestLayout
        if (!Objects.equals(that.s, newInsets)) {
            that.s = newInsets;
            // Drawing is enabled only when G is non-null and the top inset is positive.
            that.setWillNotDraw(!(that.G != null && that.getTopInset() > 0));
            that.requestLayout();
        }
        // The incoming insets are returned unchanged whatever was stored.
        return insets;
    }

    @Override
    public void onFinish() {
        // Needs a Controller payload. The dismiss callback hears DismissReason.AUTO only while a
        // message is showing and before the fields are cleared; the view is removed and both
        // fields reset to null in every case.
        Controller controller = (Controller) value;
        Manager inAppMessageManager = controller.manager;

        if (inAppMessageManager.inAppMessage != null) {
            // Report an auto-dismiss if a message is currently showing.
            if (inAppMessageManager.dismissCallback != null) {
                ((sc_2) inAppMessageManager.dismissCallback)
                        .f(DismissReason.AUTO);
            }
        }
        Logger.debug("Dismissing fiam");
        // Dismiss the displayed message.
        inAppMessageManager.removeDisplayedView(controller.dialog);
        // Clear out fields after dismissing the base message
        inAppMessageManager.inAppMessage = null;
        inAppMessageManager.dismissCallback = null;
    }

    public void start(RequestData request, CallListener listener) {
        // Captures CallContext.current() at call time in a ContextCallListener and forwards the
        // request to the holder in value, so the payload must be a TaggedHolder, as the copy
        // constructor sets.
        ContextCallListener contextListener = new ContextCallListener(request, listener, CallContext.current());
        ((TaggedHolder) value).start(request, contextListener);
    }

    /**
     * Turns a Trace payload into a MetricRecord: name from p, start time from w.m, duration from
     * w.b(x), then each counter, each subtrace, the attributes and the sessions.
     */
    public MetricRecord buildMetric() {
        MetricRecordBuilder builder = MetricRecord.newBuilder();
        builder.setName(((Trace) value).p);
        builder.setStartTime(((Trace) value).w.m);
        Trace trace = (Trace) value;
        builder.setDuration(trace.w.b(trace.x));
        for (Counter counter : (Collection<Counter>) ((Trace) value).q.values()) {
            String name = counter.m;
            builder.putCounter(counter.n.get(), name);
        }
        ArrayList subtraces = ((Trace) value).t;
        if (!subtraces.isEmpty()) {
            for (Trace subtrace : (ArrayList<Trace>) subtraces) {
                // Each subtrace is converted by a temporary holder tagged 23, so nested traces
                // recurse to any depth.
                builder.addSubtrace(new TaggedHolder(23, subtrace).buildMetric());
            }
        }
        Map<String, String> attributes = ((Trace) value).getAttributes();
        // copyOnWrite precedes each direct change to builder.instance so the builder owns the
        // message it edits.
        builder.copyOnWrite();
        MetricRecord.mutableAttributes((MetricRecord) builder.instance).putAll(attributes);
        Trace owner = (Trace) value;
        List list;
        // The session list is copied while holding its monitor, so other threads holding it can't
        // change it mid-iteration; null entries are left out.
        synchronized (owner.s) {
            ArrayList sessions = new ArrayList<>();
            for (PerfSession session : (List<PerfSession>) owner.s) {
                if (session != null) {
                    sessions.add(session);
                }
            }
            list = Collections.unmodifiableList(sessions);
        }
        // A null result from PerfSession.b adds no sessions.
        SessionRecord[] records = PerfSession.b(list);
        if (records != null) {
            List recordList = Arrays.asList(records);
            builder.copyOnWrite();
            MetricRecord.addAllSessions((MetricRecord) builder.instance, (List) recordList);
        }
        return (MetricRecord) builder.build();
    }

    @Override
    public void zac(int cause, boolean z) {
        // Under lock y the x flag alternates: if set, it is cleared, the call goes to n.zac and w
        // and v reset to null; if clear, it is set and p.onConnectionSuspended is called. From x
        // false, the first call only notifies p and the next reaches n.
        com.google.android.gms.common.api.internal.a_2 manager = (com.google.android.gms.common.api.internal.a_2) value;
        Lock lock = manager.y;
        Lock lock2 = manager.y;
        lock.lock();
        try {
            if (manager.x) {
                manager.x = false;
                manager.n.zac(cause, z);
                manager.w = null;
                manager.v = null;
            } else {
                manager.x = true;
                manager.p.onConnectionSuspended(cause);
            }
        } finally {
            lock2.unlock();
        }
    }

    @Override
    public void zab(Bundle connectionHint) {
        // Stores the success result in w, then calls a_2.d, both while lock y is held.
        com.google.android.gms.common.api.internal.a_2 manager = (com.google.android.gms.common.api.internal.a_2) value;
        manager.y.lock();
        try {
            manager.w = ConnectionResult.RESULT_SUCCESS;
            com.google.android.gms.common.api.internal.a_2.d(manager);
        } finally {
            manager.y.unlock();
        }
    }

    @Override
    public void zaa(ConnectionResult connectionResult) {
        // Same as zab but stores the given ConnectionResult before calling a_2.d.
        com.google.android.gms.common.api.internal.a_2 manager = (com.google.android.gms.common.api.internal.a_2) value;
        manager.y.lock();
        try {
            manager.w = connectionResult;
            com.google.android.gms.common.api.internal.a_2.d(manager);
        } finally {
            manager.y.unlock();
        }
    }

    @Override
    public Object then(Task task) {
        // Ignores the task and returns a completed Task holding a copy of the collection payload,
        // so later changes to value don't alter the result.
        ArrayList arrayList = new ArrayList();
        arrayList.addAll((Collection) value);
        return Tasks.forResult(arrayList);
    }

    @Override
    public void bindTo(Object observer) {
        Disposable disposable = (Disposable) observer;
        Delegate delegate = (Delegate) value;
        // getClass() throws NullPointerException on a null payload before the disposable is added.
        delegate.getClass();
        Subscriptions.addDisposable(delegate, disposable);
    }

    @Override
    public void run() {
        ((Subscriber) value).onComplete();
    }

    /**
     * Passes t1 and t2, cast to Emitter, to the Acceptor payload and returns t1 unchanged.
     */
    @Override
    public Object apply(Object t1, Object t2) {
        ((Acceptor) value).accept(t1, (Emitter) t2);
        return t1;
    }

    @Override
    public Object createInstance() {
        // Tag 9 builds an empty EnumMap from a generic Type payload; every other tag invokes a
        // no-argument Constructor payload.
        switch (type) {

            case 9: {
                // This local type shadows the tag field for the rest of the case.
                Type type = (Type) value;
                // A raw EnumMap has no type arguments and a key such as a type variable is no
                // Class, so both throw JsonIOException; for EnumMap<Color, String> the result is
                // new EnumMap(Color.class).
                if (!(type instanceof ParameterizedType)) {
                    throw new JsonIOException("Invalid EnumMap type: " + type.toString());
                }
                Type keyType = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (!(keyType instanceof Class)) {
                    throw new JsonIOException("Invalid EnumMap type: " + type.toString());
                }
                return new EnumMap<>((Class) keyType);
            }

            default: {
                Constructor constructor = (Constructor) value;
                try {
                    // Failures are wrapped in RuntimeException; for InvocationTargetException the
                    // constructor's own exception becomes the cause.
                    return constructor.newInstance((Object[]) null);
                } catch (InstantiationException e) {
                    throw new RuntimeException("Failed to invoke constructor '" + Reflection.describe(constructor) + "' with no args", e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException("Failed to invoke constructor '" + Reflection.describe(constructor) + "' with no args", e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.11.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e);
                }
            }
        }
    }

    public ComponentBuilder buildComponent() {
        // Needs a non-null Context payload and fails with IllegalStateException otherwise.
        Context context = (Context) value;
        if (context == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        }
        ComponentBuilder builder = new ComponentBuilder();
        // Fields are set in order because later steps read them back from the builder:
        // contextFactory before handlerFactory, and timer and dataProvider before the three
        // factories at the end.
        builder.timer = DoubleCheck.provider(ConfigModule.INSTANCE);
        ContextFactory contextFactory = new ContextFactory(0, context);
        builder.contextFactory = contextFactory;
        SwitchFactory dataSwitch = new SwitchFactory(contextFactory, 2);
        builder.dataProvider = DoubleCheck.provider(new DelegateProvider(contextFactory, dataSwitch, 1));
        ContextFactory factory = builder.contextFactory;
        builder.handlerFactory = new SwitchFactory(factory, 3);
        Provider instanceProvider = DoubleCheck.provider(new InstanceFactory(factory, 4));
        SwitchFactory handlerFactory = builder.handlerFactory;
        // This one schedulerProvider is passed to each later factory, several times to some, so
        // they all share it.
        Provider schedulerProvider = DoubleCheck.provider(new SetFactory(handlerFactory, instanceProvider));
        builder.schedulerProvider = schedulerProvider;
        InstanceFactory emptyFactory = new InstanceFactory();
        ContextFactory factory2 = builder.contextFactory;
        ProviderLookup lookup = new ProviderLookup(factory2, schedulerProvider, emptyFactory);
        Provider timer = builder.timer;
        Provider dataProvider = builder.dataProvider;
        SetFactory first = new SetFactory(timer, dataProvider, lookup, schedulerProvider, schedulerProvider);
        Lookup second = new Lookup(factory2, dataProvider, schedulerProvider, lookup, timer, schedulerProvider, schedulerProvider);
        ProviderLookup third = new ProviderLookup(timer, schedulerProvider, lookup, schedulerProvider);
        // resultProvider combines the three factories built just above.
        builder.resultProvider = DoubleCheck.provider(new SetFactory(first, second, third));
        return builder;
    }

    public WriteLock obtain() {
        // Returns a pooled WriteLock from the ArrayDeque payload if one is there, else a new one;
        // polling under the deque's monitor keeps obtain and release consistent across threads.
        WriteLock lock;
        synchronized ((ArrayDeque) value) {
            lock = (WriteLock) ((ArrayDeque) value).poll();
        }
        return lock == null ? new WriteLock() : lock;
    }

    public void release(WriteLock lock) {
        synchronized ((ArrayDeque) value) {
            // At most 10 locks are pooled: a lock released while 10 are held is dropped.
            if (((ArrayDeque) value).size() < 10) {
                ((ArrayDeque) value).offer(lock);
            }
        }
    }

    // region java.lang.Object

    @Override
    public String toString() {
        // Tag 15 prints the ContentInfo payload in ContentInfoCompat form and tag 25 appends it as
        // fragment; other tags use Object's default.
        return switch (type) {

            case 15 -> "ContentInfoCompat{" + value + "}";

            case 25 ->
                    super.toString() + "{fragment=" + value + "}";

            default -> super.toString();
        };
    }

    // endregion java.lang.Object
}
