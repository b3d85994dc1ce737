/*
 * Turns a Base64 text payload back into a string by decoding it, gunzipping the bytes and reading
 * them as UTF-8.
 */
package com.pelnonor.core.component.datachannel.codec;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

public class PayloadDecoder {

  public static byte[] uncompressGZIP(byte[] data) {
    if (data == null || data.length == 0) {
      return null;
    }


    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteArrayInputStream in = new ByteArrayInputStream(data);
    try {
      GZIPInputStream inGzip = new GZIPInputStream(in);
      byte[] buffer = new byte[256];
      int offset = -1;
      // read returns -1 at end of stream; an IOException midway is logged and the bytes inflated
      // so far are returned, so a corrupt stream can yield partial data.
      while ((offset = inGzip.read(buffer)) >= 0) {
        out.write(buffer, 0, offset);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return out.toByteArray();
  }

  public static String decode(String data) {
    String result = "";
    byte[] rowData = Base64.decode(data, Base64.DEFAULT);
    try {
      byte[] inflated = uncompressGZIP(rowData);
      // A null from uncompressGZIP, which happens when the decoded bytes are empty, leaves the
      // result as the empty string.
      if (inflated != null) {
        result = new String(inflated, "UTF-8");
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    return result;
  }


}
