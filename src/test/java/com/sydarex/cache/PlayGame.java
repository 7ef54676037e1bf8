/*
 * Runs the game with a host and reports after start-up and after each script step. Steps are split
 * on ';' or newline and words on runs of whitespace. Blank steps are skipped, and any other first
 * word throws IllegalArgumentException. Each report saves a numbered frame and prints stateLine.
 */
package com.sydarex.cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * The start command (see README): runs the game on a 1080x1920 phone and plays an optional script
 * of steps, separated by ';' or new lines: "tap X Y", "drag X1 Y1 X2 Y2" (screen pixels) and
 * "wait MS". The script comes from -Dplay.script, or from the file named by -Dplay.file. After
 * start-up and after each step it writes target/play/NN.png and prints the game's state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayGame {
    @Test
    public void play() throws Exception {
        // A non-empty play.file overrides play.script.
        String script = System.getProperty("play.script", "");
        String file = System.getProperty("play.file", "");
        if (!file.isEmpty()) {
            script = new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
        }
        new File("target/play").mkdirs();
        GameHost host = new GameHost();
        int n = 0;
        report(host, n++, "start");
        // For example, "tap 10 20;wait 500" yields two steps.
        for (String step : script.split("[;\n]")) {
            String[] w = step.trim().split("\\s+");
            // A blank step, such as one after a trailing ';', splits to a single empty word.
            if (w[0].isEmpty()) {
                continue;
            }
            if (w[0].equals("tap")) {
                host.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
                // 300 ms of looper time lets the game react before the frame is saved. A missing
                // argument throws ArrayIndexOutOfBoundsException, and a malformed one throws
                // NumberFormatException.
                host.waitMs(300);
            } else if (w[0].equals("drag")) {
                host.drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]));
                host.waitMs(300);
            } else if (w[0].equals("wait")) {
                host.waitMs(Long.parseLong(w[1]));
            } else {
                throw new IllegalArgumentException("unknown step: " + step);
            }
            // n starts at 0, so start-up writes 00.png and the first step writes 01.png.
            report(host, n++, step.trim());
        }
        host.release();
    }

    private static void report(GameHost host, int n, String step) throws Exception {
        // %02d pads to two digits, and from 100 on the name simply grows, as in 100.png.
        String png = String.format("target/play/%02d.png", n);
        host.savePng(png);
        System.out.println(png + " after '" + step + "': " + host.stateLine());
    }
}
