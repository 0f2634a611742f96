/*
 * Tab kinds with a byte code: COVER is 0, INDEX is 1.
 */
package com.tordevio.dll.bookreader;

enum TabType {
   COVER(0),
   INDEX(1);

   byte value;

   private TabType(int value) {
      this.value = (byte)value;
   }
}
