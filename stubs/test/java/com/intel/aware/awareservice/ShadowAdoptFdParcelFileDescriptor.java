// Stand-in for the Android host under Robolectric: ParcelFileDescriptor.adoptFd(int) for a descriptor number that
// Robolectric's own shadow did not open, such as the waker pipe's ends. A new descriptor opened on the same file
// through /proc takes the given one's place, and the given number is closed.
package com.intel.aware.awareservice;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

@Implements(ParcelFileDescriptor.class)
public class ShadowAdoptFdParcelFileDescriptor extends ShadowParcelFileDescriptor {
    @Implementation
    protected static ParcelFileDescriptor adoptFd(int fd) throws Exception {
        // Unlike Android's adoptFd, which wraps the given number itself, this returns a descriptor
        // with another number on the same file and closes fd.
        ParcelFileDescriptor adopted =
                ParcelFileDescriptor.open(new File("/proc/self/fd/" + fd), ParcelFileDescriptor.MODE_READ_WRITE);
        FileDescriptor given = new FileDescriptor();
        AwareServiceJni.number().setInt(given, fd);
        new FileInputStream(given).close();
        return adopted;
    }
}
