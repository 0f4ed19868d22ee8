/*
 * Runnable that, while holding the owner's a lock, encodes the owner's c_3 text as ISO8859-1 bytes
 * through g.a and writes the result out through d, growing e first when the data would not fit.
 */
package com.tencent.beacon.a.d;

import com.tencent.beacon.a.b.j;

// Writes the encoded properties into the mapped file: length at offset 0, data from offset 10.
class e implements Runnable
{
  final g a;

  e(g owner)
  {
    a = owner;
  }

  @Override
  public void run()
  {
    try
    {
      synchronized (this.a.a)
      {
        byte[] encoded = g.a(this.a.c_3.toString().getBytes("ISO8859-1"));
        if (encoded == null) {
          return;
        }
        // Ten header bytes precede the data: for 100 encoded bytes required is 110, so if e is 64
        // it becomes 110 and access$8500 is called with 110 before anything is written.
        int required = encoded.length + 10;
        if (required > this.a.e)
        {
          this.a.e = required;
          g.access$8500(this.a, this.a.e);
        }
        this.a.d.putInt(0, encoded.length);
        this.a.d.position(10);
        this.a.d.put(encoded);
        this.a.d.force();
        return;
      }
    }
    catch (Exception ex)
    {
      // Any failure, including an unsupported charset, is reported under code "504" instead of
      // being thrown to the caller.
      j.e().a("504", "[properties] write to file error!", ex);
    }
  }
}
