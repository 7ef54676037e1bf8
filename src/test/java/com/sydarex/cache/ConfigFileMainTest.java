/*
 * Runs ConfigFile.main on a settings.ini written to the working folder while System.out is
 * captured. The check is that keys print sorted as "key = value", with a blank line where the part
 * before the first dot changes ("level", "levels", "sound"). The comment line and the blank line
 * in the input are not printed, and the spacing round '=' comes out the same for every key.
 */
package com.sydarex.cache;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** ConfigFile's main prints settings.ini of the current folder by sections. */
@RunWith(RobolectricTestRunner.class)
public class ConfigFileMainTest {
    @Test
    public void mainPrintsSettingsIniSortedWithABlankLineBetweenSections() throws Exception {
        // main opens the relative path "settings.ini": the JVM's working folder (the project during mvn test)
        File file = new File("settings.ini");
        // Any earlier settings.ini is kept here, or null when there was none, so the finally block
        // can restore it or delete the test file.
        byte[] before = file.exists() ? Files.readAllBytes(file.toPath()) : null;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        try {
            Files.write(file.toPath(), ("; game settings\nsound.volume = 7\nlevel.last = 12\n\n"
                    + "sound.on =1\nlevel.first= 1\nlevels.count = 280\n").getBytes(StandardCharsets.UTF_8));
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            ConfigFile.main(new String[0]);
        } finally {
            System.setOut(out);
            if (before == null) {
                file.delete();
            } else {
                Files.write(file.toPath(), before);
            }
        }
        String n = System.lineSeparator();
        // the first key differs from the empty "previous" one too, so a blank line may lead
        String text = printed.toString("UTF-8").replaceFirst("^" + n, "");
        // "levels.count" starts its own group even though it shares a prefix with "level", because
        // only the whole part before the dot is compared.
        assertEquals("level.first = 1" + n + "level.last = 12" + n + n + "levels.count = 280" + n + n
                + "sound.on = 1" + n + "sound.volume = 7" + n, text);
    }
}
