/*
 * Stand-in for the Tencent Beacon SDK's internal class com.tencent.beacon.a.d.g, the owner that
 * com.tencent.beacon.a.d.e writes through. It holds a real file mapped read-write: a is the lock,
 * c_3 the properties (their toString() is what gets written), d the mapped buffer and e its size.
 * a(byte[]) encodes the bytes (the stand-in writes them unchanged); access$8500(owner, size)
 * maps the file again at the new size. e.run() then puts the length at offset 0 and the bytes
 * from offset 10.
 */
package com.tencent.beacon.a.d;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class g {
    final Object a = new Object();
    final JSONObject c_3 = new JSONObject();
    MappedByteBuffer d;
    int e;

    private final FileChannel channel;

    public g(File file, int size) throws IOException {
        this.channel = new RandomAccessFile(file, "rw").getChannel();
        this.e = size;
        this.d = channel.map(FileChannel.MapMode.READ_WRITE, 0, size);
    }

    static byte[] a(byte[] data) {
        return data == null ? null : data.clone();
    }

    static void access$8500(g owner, int size) throws IOException {
        owner.d.force();
        owner.d = owner.channel.map(FileChannel.MapMode.READ_WRITE, 0, size);
    }
}
