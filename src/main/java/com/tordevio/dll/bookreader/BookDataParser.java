package com.tordevio.dll.bookreader;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the book's data files: pubInfo is plain UTF-8 JSON, while the index and chapter files are
 * XORed with the book key "<au_id>-<o_id>", cycled from the first byte.
 */
final class BookDataParser {
   private BookDataParser() {
   }

   static JSONObject parse(byte[] data) {
      try {
         return new JSONObject(new String(data, StandardCharsets.UTF_8));
      } catch (JSONException e) {
         // JSON errors become unchecked, so callers need no JSONException handling.
         throw new IllegalArgumentException(e);
      }
   }

   /**
    * Ids 12 and 345 give the six key bytes of "12-345", so data byte 6 meets key byte 0 again;
    * other ids give text that does not parse.
    */
   static JSONObject decode(byte[] data, int authorId, int workId) {
      byte[] key = (authorId + "-" + workId).getBytes(StandardCharsets.UTF_8);
      byte[] plain = new byte[data.length];
      for(int i = 0; i < data.length; i++) {
         plain[i] = (byte)(data[i] ^ key[i % key.length]);
      }
      return parse(plain);
   }
}
