// Stand-in for the sensor hub service's native helper (a device library): a waker pipe and a poll on descriptors.
package com.intel.aware.awareservice;

import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AwareServiceJni {
    // Kept so that the pipes' descriptors stay open.
    private final List<ParcelFileDescriptor[]> mPipes = new ArrayList<>();

    /** The read and write descriptor numbers of a new pipe, or null. */
    public synchronized int[] getPipeFd() {
        try {
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            mPipes.add(pipe);
            return new int[] {pipe[0].getFd(), pipe[1].getFd()};
        } catch (Exception e) {
            return null;
        }
    }

    /** Waits until some of the descriptors have unread bytes and returns those, or null on failure. */
    public int[] pollFd(int[] fds) {
        try {
            Field number = FileDescriptor.class.getDeclaredField("fd");
            number.setAccessible(true);
            while (true) {
                int[] ready = new int[fds.length];
                int n = 0;
                for (int fd : fds) {
                    FileDescriptor d = new FileDescriptor();
                    number.setInt(d, fd);
                    if (new FileInputStream(d).available() > 0)
                        ready[n++] = fd;
                }
                if (n > 0)
                    return Arrays.copyOf(ready, n);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
