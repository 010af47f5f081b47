// Stand-in for the Android host under Robolectric: ParcelFileDescriptor.fromFd(int) for a descriptor number that
// Robolectric's own shadow did not open, such as the waker pipe's ends, by opening it again through /proc.
package com.intel.aware.awareservice;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

@Implements(ParcelFileDescriptor.class)
public class ShadowFromFdParcelFileDescriptor extends ShadowParcelFileDescriptor {
    @Implementation
    protected static ParcelFileDescriptor fromFd(int fd) throws IOException {
        return ParcelFileDescriptor.open(new File("/proc/self/fd/" + fd), ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
