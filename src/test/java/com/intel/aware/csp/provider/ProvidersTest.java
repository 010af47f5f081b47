package com.intel.aware.csp.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.intel.context.item.Custom;
import com.intel.exception.ContextProviderException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drives each provider as the context framework does, with the sensor hub replaying events written here. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so a sensor file from one
     * test is never seen by another; refusedStartsThrow relies on it being empty.
     */
    @Rule
    public TemporaryFolder events = new TemporaryFolder();

    /**
     * Synchronized so that publishing, which may happen on a thread other than the test's, and the
     * polling in run() can share it; nothing clears it within a test.
     */
    private final List<Custom> states = Collections.synchronizedList(new ArrayList<>());

    /**
     * Starts the provider on sensor's events, waits for count states (or 5 s), stops it, checks that every state has
     * the type uri and returns their values.
     */
    private List<String> run(SimpleBaseProvider provider, String uri, int sensor, int count, int... bytes)
            throws Exception {
        // Taking ints lets callers write values such as 0x80 without casts; the cast keeps only
        // the low eight bits.
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            b[i] = (byte) bytes[i];
        Files.write(new File(events.getRoot(), sensor + ".bin").toPath(), b);
        // The property is process-wide and stays set after the test ends.
        System.setProperty("aware.events", events.getRoot().getPath());
        Bundle options = new Bundle();
        options.putString("option", "{}");
        provider.start(RuntimeEnvironment.getApplication(), states::add, options);
        // count is compared with the whole list, so a second call in one test must pass the
        // running total, as stopClosesEveryDescriptorThatStartOpened does with 2; too few states
        // fail only at the later comparison.
        for (int i = 0; i < 500 && states.size() < count; i++)
            Thread.sleep(10);
        // States published after count was reached but before stop returns still land in the list
        // and make the exact comparisons fail.
        provider.stop();
        List<String> values = new ArrayList<>();
        for (Custom state : states) {
            // This also covers states left by earlier calls in the same test.
            assertEquals(uri, state.getType());
            // The expected strings are compact JSON, matching what toString produces.
            values.add(state.getCustomValue().toString());
        }
        return values;
    }

    @Test
    public void activityPublishesEachRecord() throws Exception {
        // Both activities arrive inside one published state, so count 1 is enough.
        assertEquals(List.of("{\"value\":[{\"activity\":\"running\",\"seq\":2},{\"activity\":\"biking\",\"seq\":4}],"
                        + "\"error\":\"none\"}"),
                run(new ActivityProvider(), "urn:x-intel:context:type:custom:aware-activity",
                        14, 1, 2, 0, 0x23, 0, 0x41, 0));
    }

    @Test
    public void activityDropsUnnamedIndexesAndKeepsSignedSeq() throws Exception {
        assertEquals(List.of("{\"value\":[{\"activity\":\"sedentary\",\"seq\":1},{\"activity\":\"running\",\"seq\":-2048}],"
                        + "\"error\":\"none\"}"),
                run(new ActivityProvider(), "urn:x-intel:context:type:custom:aware-activity",
                        14, 1, 4, 0, 0x28, 0, 0x17, 0, 0x2F, 0x80, 0x03, 0x80));
    }

    @Test
    public void pedometerPublishesStepCounts() throws Exception {
        // The expected values show each step count read as four little-endian bytes: 0x10 0x27 0 0
        // is 0x2710 = 10000, and 4 3 2 1 is 0x01020304 = 16909060. The trailing 9, 9 give no third
        // state.
        assertEquals(List.of("{\"value\":{\"steps\":10000},\"error\":\"none\"}",
                        "{\"value\":{\"steps\":16909060},\"error\":\"none\"}"),
                run(new PedometerProvider(), "urn:x-intel:context:type:custom:aware-pedometer",
                        24, 2, 0x10, 0x27, 0, 0, 0, 0, 4, 3, 2, 1, 9, 9));
    }

    @Test
    public void terminalPublishesFaceAndOrientation() throws Exception {
        assertEquals(List.of("{\"value\":{\"face\":\"face_up\",\"orient\":\"portrait_up\"},\"error\":\"none\"}"),
                run(new TerminalProvider(), "urn:x-intel:context:type:custom:aware-terminal",
                        6, 1, 3, 0, 1, 0));
    }

    @Test
    public void gestureFlickPublishesClass() throws Exception {
        assertEquals(List.of("{\"value\":\"LeftFlick\",\"error\":\"none\"}"),
                run(new GestureFlickProvider(), "urn:x-intel:context:type:custom:aware-gestureflick",
                        16, 1, 1, 0));
    }

    @Test
    public void gestureHMMConsumesTrailingValues() throws Exception {
        assertEquals(List.of("{\"value\":{\"gesture\":\"EarTouchBack\"},\"error\":\"none\"}",
                        "{\"value\":{\"gesture\":\"LetterA\"},\"error\":\"none\"}"),
                run(new GestureHMMProvider(), "urn:x-intel:context:type:custom:aware-gesturehmm",
                        41, 2, 2, 0, 2, 0, 5, 0, 6, 0, 13, 0, 0, 0));
    }

    @Test
    public void stopClosesEveryDescriptorThatStartOpened() throws Exception {
        // The baseline is taken after one full start and stop rather than before the test, so any
        // descriptor the second run leaves open shows up as a difference.
        run(new TerminalProvider(), "urn:x-intel:context:type:custom:aware-terminal", 6, 1, 3, 0, 1, 0);
        int open = openTempFiles();
        // count is 2 because the list still holds the first run's state.
        run(new TerminalProvider(), "urn:x-intel:context:type:custom:aware-terminal", 6, 2, 3, 0, 1, 0);
        assertEquals(open, openTempFiles());
    }

    /** Descriptors of this process on files in the temp folder, where the events and the waker pipe lie. */
    private static int openTempFiles() {
        int n = 0;
        // Lists Linux's per-process descriptor directory, where each entry is a link to whatever
        // that descriptor has open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // TemporaryFolder and File.createTempFile both create files under java.io.tmpdir.
                // The link of an unlinked file still starts with its old path, so the deleted
                // waker file counts too.
                n += Files.readSymbolicLink(fd.toPath()).startsWith(System.getProperty("java.io.tmpdir")) ? 1 : 0;
            } catch (IOException e) {
                // the listing's own descriptor, closed by now
            }
        }
        return n;
    }

    @Test
    public void readingFailurePublishesOneErrorAndEnds() throws Exception {
        // count 1 stops the wait at the first state, and the size check then shows that nothing
        // more was published before stop.
        List<String> values = run(new TerminalProvider(), "urn:x-intel:context:type:custom:aware-terminal",
                6, 1, 7, 0, 1, 0, 3, 0, 1, 0);
        assertEquals(1, values.size());
        // The whole value is the assertion message, so a failure prints the full JSON.
        assertTrue(values.get(0), states.get(0).getCustomValue().getString("error")
                .startsWith("Error in Reading Thread of Terminal: "));
    }

    @Test
    public void refusedStartsThrow() {
        System.setProperty("aware.events", events.getRoot().getPath());
        assertThrows(ContextProviderException.class,
                () -> new PedometerProvider().start(RuntimeEnvironment.getApplication(), states::add, null));
        Bundle options = new Bundle();
        options.putString("option", "{}");
        // Valid options still fail, because no events file exists for the sensor.
        assertThrows(ContextProviderException.class,
                () -> new PedometerProvider().start(RuntimeEnvironment.getApplication(), states::add, options));
    }
}
