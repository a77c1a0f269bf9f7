package com.sydenor.ishowlight;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app under Robolectric, its host here, as a phone would:
 * {@code mvn -q test-compile exec:java -Dexec.args="LA6000030001A LA1000030002B"}.
 * Each argument is a light's advert name; {@code -Dstart.seconds=N} sets how long the app runs.
 */
public final class Start {
    public static void main(String[] args) {
        System.setProperty("start.adverts", String.join(" ", args));
        Result result = new JUnitCore().run(StartSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
