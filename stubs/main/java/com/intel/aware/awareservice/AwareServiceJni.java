// Stand-in for the sensor hub service's native helper (a device library): a waker pipe and a poll on descriptors.
package com.intel.aware.awareservice;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public class AwareServiceJni {
    /**
     * The read and write descriptor numbers of a new pipe, or null. As with pipe(2), the caller owns them and must
     * close them. The pipe is an unlinked file that both ends open.
     */
    public int[] getPipeFd() {
        try {
            File pipe = File.createTempFile("waker", null);
            int[] fds = {rawFd(pipe), rawFd(pipe)};
            pipe.delete();
            return fds;
        } catch (Exception e) {
            return null;
        }
    }

    /** Opens the file and detaches its descriptor from Java, so that only an explicit close ends it. */
    private static int rawFd(File file) throws Exception {
        FileDescriptor d = new RandomAccessFile(file, "rw").getFD();
        Method detach = FileDescriptor.class.getDeclaredMethod("unregisterCleanup");
        detach.setAccessible(true);
        detach.invoke(d);
        return number().getInt(d);
    }

    /** The field of a FileDescriptor that holds its descriptor number. */
    static Field number() throws Exception {
        Field number = FileDescriptor.class.getDeclaredField("fd");
        number.setAccessible(true);
        return number;
    }

    /** Waits until some of the descriptors have unread bytes and returns those, or null on failure. */
    public int[] pollFd(int[] fds) {
        try {
            Field number = number();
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
