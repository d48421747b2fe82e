/*
 * Checks that a PBase subclass, once run, delivers the JSON from makeResult() to its listener;
 * perform() sets the code that makeResult() reads.
 */
package com.eldelor.coreshield.corelib.p.imp;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PBaseTest {

    @Test
    public void startPerformsOnAWorkerThreadThenHandsTheResultToTheListener() throws Exception {
        // A one-slot queue carries the result across threads and lets the test wait for it.
        BlockingQueue<JSONObject> results = new ArrayBlockingQueue<>(1);
        PBase operation = new PBase(RuntimeEnvironment.getApplication()) {
            @Override public void run() { start(); }
            @Override public void perform() { setResultCode("0000"); }
            @Override public JSONObject makeResult() {
                try {
                    return new JSONObject().put("resultCode", getResultCode());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        operation.setPListener(results::add);
        operation.run();
        // poll waits up to 5 s and returns null on timeout, which then fails with a
        // NullPointerException instead of an assertion message.
        assertEquals("0000", results.poll(5, TimeUnit.SECONDS).getString("resultCode"));
    }
}
