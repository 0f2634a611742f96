package com.tordevio.dll.bookreader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry of the book's chapter tree: its title, its chapter file (JSON "wfile"), its icon and
 * its subchapters (JSON "chapters").
 */
class ChapterParser {
   String title = "";
   String path = "";
   String icon = "";
   List<ChapterParser> children = new ArrayList<ChapterParser>();
   /**
    * Null for a root chapter; getLevel walks these links up to count the depth.
    */
   ChapterParser parent;

   /**
    * 0 for a root chapter, one more for each parent above.
    */
   int getLevel() {
      return this.parent == null ? 0 : this.parent.getLevel() + 1;
   }

   /**
    * Parses one level of the tree in its given order; a missing array gives an empty list.
    */
   static List<ChapterParser> parse(JSONArray array, ChapterParser parent) {
      List<ChapterParser> list = new ArrayList<ChapterParser>();
      // A null array ends the loop at once, so a leaf gets an empty children list.
      for(int i = 0; array != null && i < array.length(); i++) {
         JSONObject json = array.optJSONObject(i);
         ChapterParser chapter = new ChapterParser();
         chapter.parent = parent;
         chapter.title = json.optString("title");
         chapter.path = json.optString("wfile");
         chapter.icon = json.optString("icon");
         // Subchapters are built depth first, each pointing back to this chapter as its parent.
         chapter.children = parse(json.optJSONArray("chapters"), chapter);
         list.add(chapter);
      }
      return list;
   }
}
