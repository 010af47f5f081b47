// Stand-in for the sensor hub service (a device service): the calls DataLooper makes on a sensor session.
package com.intel.aware.awareservice;

import android.os.IBinder;
import android.os.ParcelFileDescriptor;

public interface IAwareService {
    /** A new session on the sensor, or 0 when none can be opened. */
    long openSession(IBinder token, int sensor);

    int setProperty(long session, int property, String value);

    int startStreaming(long session, int a, int b, int continuous);

    /** The descriptor that the session's events are read from. */
    ParcelFileDescriptor getFd(long session);

    int stopStreaming(long session);

    int closeSession(long session);
}
