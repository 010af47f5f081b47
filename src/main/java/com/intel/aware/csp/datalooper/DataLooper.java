/*
 * Base for sensor readers that open a session on the service from AwareService.getService(),
 * stream one sensor's records through a file descriptor, and decode them on a background thread.
 * start opens the session, applies the option string, starts streaming, gets the data descriptor
 * and a native pipe, and then launches ReadingThread; stop relies on the fields that a successful
 * start set. The thread polls both the pipe and the data descriptor, and passes each readable data
 * event to the subclass's onData, which parses the stream and pushes JSON through the Callback.
 * stop writes a byte to the pipe to wake the thread so it can exit before the descriptors are
 * closed.
 */
package com.intel.aware.csp.datalooper;

import android.content.Context;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.os.ParcelFileDescriptor.AutoCloseInputStream;
import android.os.ParcelFileDescriptor.AutoCloseOutputStream;

import com.google.gson.Gson;
import com.intel.aware.awareservice.AwareService;
import com.intel.aware.awareservice.AwareServiceJni;
import com.intel.aware.awareservice.IAwareService;

public abstract class DataLooper {
    /**
     * Receives JSON strings built by subclasses: onData once per decoded record, and onError when
     * the reading thread fails.
     */
    public interface Callback {
        public void onData(String value) throws Exception;

        public void onError(String error) throws Exception;
    }

    /**
     * Passed to openSession together with the sensor number to open this looper's session.
     */
    private final Binder mToken = new Binder();
    private final Gson mGson = new Gson();

    private Context mContext;
    private Callback mCallback;
    private IAwareService mService;
    private AwareServiceJni mNative;
    private long mSession;
    private ParcelFileDescriptor mPshFd;
    private ParcelFileDescriptor mWakerR;
    private ParcelFileDescriptor mWakerW;
    private AutoCloseInputStream mStream;
    private AutoCloseInputStream mWakerRStream;
    private AutoCloseOutputStream mWakerWStream;
    private ReadingThread mThread;

    /**
     * Called on the reading thread each time the data descriptor polls readable; it must consume
     * one record from the stream, and any exception it throws stops the thread.
     */
    protected abstract void onData(AutoCloseInputStream stream) throws Exception;

    protected abstract void onError(String err);

    protected abstract int getSensor();

    /**
     * Returned value becomes the last argument of startStreaming; subclasses derive it from the
     * option string.
     */
    protected int getContinuous(String option){
        return 0;
    }

    protected final Gson gson() {
        return mGson;
    }

    protected final Context context() {
        return mContext;
    }

    protected final Callback callback() {
        return mCallback;
    }

    /**
     * Joins two bytes little-endian, with b1 as the low byte: (0x34, 0x12) gives 0x1234. The
     * result is a signed short, so (0xFF, 0xFF) gives -1.
     */
    protected final short comp(byte b1, byte b2) {
        return (short) (((b2 & 0xFF) << 8) | (b1 & 0xFF));
    }

    /**
     * Renders each little-endian pair as a decimal followed by a space; an odd trailing byte is
     * ignored.
     */
    protected final String make(byte[] b) {
        String r = "";
        int c = b.length / 2;
        for (int i = 0; i < c; i += 1)
            r += String.format("%d ", comp(b[i * 2], b[i * 2 + 1]));
        return r;
    }

    /**
     * The count is b.length / 2, so a trailing odd byte is dropped.
     */
    protected final short[] toShorts(byte[] b) {
        int c = b.length >> 1;
        short []r = new short[c];
        for (int i = 0; i < c; i += 1) {
            r[i] = comp(b[i * 2], b[i * 2 + 1]);
        }
        return r;
    }
    protected final int [] toInts(byte [] b) {
        int c = b.length >> 2;
        int r[] = new int[c];
        for (int i = 0; i < c; i+=1) {
            // Little-endian 32-bit: bytes 0x10, 0x27, 0, 0 give 10000. The top byte needs no mask
            // because shifting it by 24 pushes its sign extension out of the int.
            r[i] = (b[i*4] & 0xFF) | ((b[4*i+1] & 0xFF) << 8) | ((b[4*i+2] & 0xFF) << 16) | (b[4*i+3] << 24);
        }
        return r;
    }

    class ReadingThread extends Thread {
        @Override
        public void run() {
            try {
                // Index 0 is the wake-up pipe and index 1 the sensor data descriptor.
                int pollFd[] = {mWakerR.getFd(), mPshFd.getFd()};
                boolean exit = false;
                while (!exit) {
                    // The native poll returns the descriptors that are ready; null is treated as a
                    // failure.
                    int rfd[] = mNative.pollFd(pollFd);
                    if (rfd == null)
                        throw new Exception();
                    for (int fd : rfd) {
                        if (fd == mWakerR.getFd()) {
                            // woken up by stop()
                            mWakerRStream.read();
                            // Reading the byte drains the pipe; the loop still handles the other
                            // ready descriptors in this batch before exiting.
                            exit = true;
                        } else if (fd == mPshFd.getFd()) {
                            onData(mStream);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, from polling or from a subclass onData, ends the thread and is
                // reported once through the subclass onError.
                onError(e.getMessage());
            }
        }
    }

    public void start(Context context, Callback cb, String option) throws Exception {
        int r;
        mContext = context;
        mCallback = cb;
        mService = AwareService.getService();
        mNative = AwareService.getNative();
        if (mService == null)
            throw new Exception();
        if (mNative == null)
            throw new Exception();
        try {
            // Each later step uses the session id. A zero session, a negative result, or a null
            // descriptor or pipe aborts into the cleanup below.
            mSession = mService.openSession(mToken, getSensor());
            if (mSession == 0)
                throw new Exception();
            // Property 0 receives the raw option string.
            r = mService.setProperty(mSession, 0, option);
            if (r < 0)
                throw new Exception();
            r = mService.startStreaming(mSession, 1, 0, getContinuous(option));
            if (r < 0)
                throw new Exception();
            mPshFd = mService.getFd(mSession);
            if (mPshFd == null)
                throw new Exception();
            int pipe[] = mNative.getPipeFd();
            if (pipe == null)
                throw new Exception();

            // From here the streams own their descriptors, so closing a stream also closes its
            // ParcelFileDescriptor.
            mStream = new AutoCloseInputStream(mPshFd);
            mWakerR = ParcelFileDescriptor.adoptFd(pipe[0]);
            mWakerW = ParcelFileDescriptor.adoptFd(pipe[1]);
            mWakerRStream = new AutoCloseInputStream(mWakerR);
            mWakerWStream = new AutoCloseOutputStream(mWakerW);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Streams are closed before raw descriptors. A descriptor whose stream was already
                // closed is nulled so it is not closed again, and only resources created before
                // the failure are non-null.
                if (mWakerWStream != null) {
                    mWakerWStream.close();
                    mWakerWStream = null;
                    mWakerW = null;
                }
                if (mWakerRStream != null) {
                    mWakerRStream.close();
                    mWakerRStream = null;
                    mWakerR = null;
                }
                if (mWakerW != null) {
                    mWakerW.close();
                    mWakerW = null;
                }
                if (mWakerR != null) {
                    mWakerR.close();
                    mWakerR = null;
                }
                if (mStream != null) {
                    mStream.close();
                    mStream = null;
                    mPshFd = null;
                }
                if (mPshFd != null) {
                    mPshFd.close();
                    mPshFd = null;
                }
                // The session is released only if openSession returned a nonzero id; after that
                // the original error is rethrown, wrapped.
                if (mSession != 0) {
                    mService.stopStreaming(mSession);
                    mService.closeSession(mSession);
                    mSession = 0;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            throw new Exception(e);
        }
        // The thread starts only after every field it reads in run has been set.
        mThread = new ReadingThread();
        mThread.start();
    }

    public void stop() {
        try {
            // One byte on the pipe wakes the polling thread so that join can return.
            mWakerWStream.write(0);
            mService.stopStreaming(mSession);
            mService.closeSession(mSession);
            // Waiting for the thread before closing mStream keeps onData from reading a closed
            // stream.
            mThread.join();
            mStream.close();
            mWakerWStream.close();
            mWakerRStream.close();
            // Closing the streams already closed mWakerW, mWakerR and mPshFd, so those fields are
            // only cleared here.
            mWakerWStream = null;
            mWakerW = null;
            mWakerRStream = null;
            mWakerR = null;
            mStream = null;
            mPshFd = null;
            mThread = null;
            mSession = 0;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Teardown here is best-effort, as in start: errors are only printed, and stop
                // never throws.
                if (mWakerWStream != null) {
                    mWakerWStream.close();
                    mWakerWStream = null;
                    mWakerW = null;
                }
                if (mWakerRStream != null) {
                    mWakerRStream.close();
                    mWakerRStream = null;
                    mWakerR = null;
                }
                if (mWakerW != null) {
                    mWakerW.close();
                    mWakerW = null;
                }
                if (mWakerR != null) {
                    mWakerR.close();
                    mWakerR = null;
                }
                if (mStream != null) {
                    mStream.close();
                    mStream = null;
                    mPshFd = null;
                }
                if (mSession != 0) {
                    mService.stopStreaming(mSession);
                    mService.closeSession(mSession);
                    mSession = 0;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }


}
