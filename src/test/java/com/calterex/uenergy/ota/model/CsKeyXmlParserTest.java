/*
 * Feeds CsKeyXmlParser a small in-memory key database and checks that parse keeps only the keys of
 * the requested build, in document order, with id and offset taken from the attributes and a value
 * array sized by length.
 */
package com.calterex.uenergy.ota.model;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The CS key database an over-the-air update merges the device's keys by: one build's keys. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CsKeyXmlParserTest {

    /**
     * Build 0 holds two keys and build 7 one; there is no build 3, so asking for it must give an
     * empty list rather than an error.
     */
    private static final String DB = "<cskey_db><build id=\"0\">"
            + "<cskey name=\"bluetooth_address\" id=\"1\" offset=\"0\" length=\"8\" />"
            + "<cskey name=\"encryption_root\" id=\"18\" offset=\"26\" length=\"16\" /></build>"
            + "<build id=\"7\"><cskey name=\"crystal_trim\" id=\"2\" offset=\"8\" length=\"2\" /></build></cskey_db>";

    private static List<CskeyItem> parse(int buildId) throws Exception {
        return new CsKeyXmlParser().parse(new ByteArrayInputStream(DB.getBytes(StandardCharsets.UTF_8)), buildId);
    }

    @Test
    public void readsOnlyTheKeysOfTheGivenBuild() throws Exception {
        List<CskeyItem> build0 = parse(0);
        assertEquals(2, build0.size());
        assertEquals(18, build0.get(1).id);
        assertEquals(26, build0.get(1).offset);
        assertEquals(16, build0.get(1).value.length);
        assertEquals(2, parse(7).get(0).id);
        assertEquals(0, parse(3).size());
    }
}
