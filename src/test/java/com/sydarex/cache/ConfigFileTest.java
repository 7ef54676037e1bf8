/*
 * Tests ConfigFile's "key = value" handling. parseData and loadFromFile return 1 when a line was
 * rejected or nothing could be read; getErrorText then holds one line per problem, and the valid
 * entries are kept. toString and saveToFile write the entries sorted, with sections set apart, in
 * a form that loadFile reads back unchanged.
 */
package com.sydarex.cache;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ConfigFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String chars(char c, int n) {
        return new String(new char[n]).replace('\0', c);
    }

    private File file(String text) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void parseDataReportsBadLinesByIndexAndKeepsTheGoodOnes() {
        ConfigFile config = new ConfigFile();
        String data = "; comment\n\na.x = 1\nnovalue\n = 5\na.y =   \n"
                + chars('k', 51) + " = 1\nb.z = " + chars('v', 51) + "\n"
                + chars('k', 50) + " = " + chars('v', 50) + "\na.x = 2\nc = d=e\n";
        // Rejected lines do not stop parsing. The later a.x replaces the value but is still
        // reported, and the value is split at the first '=', so "c = d=e" gives "d=e".
        assertEquals(1, config.parseData(data));
        assertEquals("Not found '=' in line 3\nKey is empty in line 4\nValue is empty in line 5\n"
                + "Key is too big in line 6\nValue is too big in line 7\nDuplicat for parameter: a.x in line 9\n",
                config.getErrorText());
        assertEquals(3, config.entries.size());
        assertEquals("2", config.getValue("a.x"));
        assertEquals(chars('v', 50), config.getValue(chars('k', 50)));
        assertEquals("d=e", config.getValue("c"));

        // A second parseData call leaves only its own entry. getSectionInt("s", "k") reads the key
        // "s.k", and a missing key gives 0 from getSectionDouble.
        assertEquals(0, config.parseData("s.k = 7\n"));
        assertEquals(1, config.entries.size());
        assertEquals(7, config.getSectionInt("s", "k"));
        assertEquals(0, config.getSectionDouble("s", "missing"), 0);
    }

    @Test
    public void loadFileCountsLinesFromOneAndReportsMissingOrEmptyFiles() throws Exception {
        ConfigFile config = new ConfigFile();
        String longKey = chars('k', 60);
        assertEquals(1, config.loadFromFile(file("a.x = 1\noops\n" + longKey + " = v\n;a.x = 9\na.x = 3\n").getPath()));
        assertEquals("Not found '=' in line 2\nDuplicat for parameter: a.x in line 5\n", config.getErrorText());
        assertEquals("3", config.getValue("a.x"));
        assertEquals("v", config.getValue(longKey));

        // A missing file and a file with no parameters both return 1, each with its own message
        // naming the path.
        String missing = new File(tmp.getRoot(), "none.ini").getPath();
        assertEquals(1, config.loadFromFile(missing));
        assertEquals("FileNotFound (or directory):" + missing + "\n", config.getErrorText());
        String empty = file("; only a comment\n\n").getPath();
        assertEquals(1, config.loadFromFile(empty));
        assertEquals("No parameters(mb file is empty): " + empty + "\n", config.getErrorText());
    }

    @Test
    public void sectionsAreSortedAndSetApartByABlankLine() throws Exception {
        ConfigFile config = new ConfigFile();
        // "ab" is a section of its own, sorted between "a" and "b" and set apart from both;
        // setSectionInt stores the key "a.x".
        config.setValue("b.z", "4");
        config.setValue("ab.q", "3");
        config.setValue("a.y", "2");
        config.setSectionInt("a", "x", 1);
        String text = config.toString();
        assertEquals("a.x = 1\na.y = 2\n\nab.q = 3\n\nb.z = 4", text.trim());

        File out = new File(tmp.getRoot(), "settings.ini");
        // The saved file holds exactly the toString text, and a ConfigFile built on that path
        // loads the same entries.
        assertEquals(0, config.saveToFile(out.getPath()));
        assertEquals(text, new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        ConfigFile back = new ConfigFile(out.getPath());
        assertEquals(0, back.loadFile());
        assertEquals(config.entries, back.entries);

        // A path in a missing directory returns 1 and sets this message.
        assertEquals(1, config.saveToFile(new File(tmp.getRoot(), "no/dir.ini").getPath()));
        assertEquals("File not found (file or directory).\n", config.getErrorText());
    }
}
