/*
 * Checks that running e on a g made from a temporary file and 16 writes g.c_3's string form as
 * ISO-8859-1 bytes. The byte length goes as a four-byte int at offset 0 and the bytes themselves
 * from offset 10. Afterwards owner.e must equal the length plus 10.
 */
package com.tencent.beacon.a.d;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BeaconWriterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void runWritesLengthAtZeroAndDataFromTenGrowingTheMapping() throws Exception {
        File file = tmp.newFile("beacon.prop");
        g owner = new g(file, 16);
        owner.c_3.put("appKey", "qingzhou");
        byte[] expected = owner.c_3.toString().getBytes(StandardCharsets.ISO_8859_1);

        new e(owner).run();

        assertEquals(expected.length + 10, owner.e);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // readInt reads four big-endian bytes. Bytes 4 to 9 are not checked.
            assertEquals(expected.length, in.readInt());
            byte[] data = new byte[expected.length];
            in.seek(10);
            in.readFully(data);
            assertEquals(owner.c_3.toString(), new String(data, StandardCharsets.ISO_8859_1));
        }
    }
}
