// Stand-in for the sensor hub service (a device service). It replays recorded events: the system property
// "aware.events" names a folder, and sensor N streams the bytes of the file N.bin there. Negative answers fail.
package com.intel.aware.awareservice;

import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AwareService implements IAwareService {
    private static final AwareService sService = new AwareService();
    private static final AwareServiceJni sNative = new AwareServiceJni();

    private final Map<Long, File> mSessions = new HashMap<>();
    private long mNextSession = 1;

    public static IAwareService getService() {
        return sService;
    }

    public static AwareServiceJni getNative() {
        return sNative;
    }

    @Override
    public synchronized long openSession(IBinder token, int sensor) {
        File events = new File(System.getProperty("aware.events", "."), sensor + ".bin");
        if (!events.isFile())
            return 0;
        mSessions.put(mNextSession, events);
        return mNextSession++;
    }

    @Override
    public synchronized int setProperty(long session, int property, String value) {
        return mSessions.containsKey(session) ? 0 : -1;
    }

    @Override
    public synchronized int startStreaming(long session, int a, int b, int continuous) {
        return mSessions.containsKey(session) ? 0 : -1;
    }

    @Override
    public synchronized ParcelFileDescriptor getFd(long session) {
        File events = mSessions.get(session);
        try {
            return events == null ? null : ParcelFileDescriptor.open(events, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public synchronized int stopStreaming(long session) {
        return mSessions.containsKey(session) ? 0 : -1;
    }

    @Override
    public synchronized int closeSession(long session) {
        return mSessions.remove(session) != null ? 0 : -1;
    }
}
