/*
 * Supplies the rows of the book's table of contents. The constructor parses the chapter JSON into
 * a tree of ChapterParser nodes and flattens it depth-first, so each parent comes before its
 * children. It flags the reader as single-chapter when exactly one node results. Each row is built
 * from its node's level, and deeper levels get smaller icons, smaller text and more indent.
 */
package com.tordevio.dll.bookreader;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.androidquery.AQuery;

import org.json.JSONArray;

public class IndexAdapter extends BaseAdapter {
   final BookReader reader;
   /**
    * Flat, depth-first list of every node; its positions are the ones getView and
    * IndexItemClickListener's loadChapter receive.
    */
   List items = new ArrayList();
   final List roots;


   public IndexAdapter(BookReader reader, JSONArray array) {
      this.reader = reader;
      this.roots = ChapterParser.parse(array, null);
      Iterator iterator = this.roots.iterator();

      // flatten the chapter tree into display order
      while(iterator.hasNext()) {
         addItemRecursive((ChapterParser)iterator.next());
      }

      // Counted after flattening: one root with one child gives two items, so singleChapter stays
      // unset.
      if(this.items.size() == 1) {
         reader.singleChapter = true;
      }

   }

   private RelativeLayout createRowLayout(int level) {
      RelativeLayout layout = new RelativeLayout(this.reader.activity);
      layout.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
      int margin = this.reader.dpToPx(10.0F);
      RoundCornerImageView icon = new RoundCornerImageView(this.reader.activity, this.reader.dpToPx(6.0F));
      icon.setId(BookViewId.INDEX_LINE_ICON.getId());
      // Icon side shrinks 5 dp per level: level 0 gives 40 dp, level 2 gives 30 dp.
      int iconSize = this.reader.dpToPx(40 - level * 5);
      RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
      // Rule 9 pins the icon to the parent's left edge and rule 15 centers it vertically; the
      // title then uses rule 1, RIGHT_OF, to sit after the icon.
      iconParams.addRule(9);
      iconParams.addRule(15);
      iconParams.setMargins(0, margin, margin, 0);
      icon.setScaleType(ImageView.ScaleType.FIT_XY);
      layout.addView(icon, iconParams);
      TextView title = new TextView(this.reader.activity);
      title.setId(BookViewId.INDEX_LINE_TITLE.getId());
      RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-1, -2);
      titleParams.addRule(15);
      titleParams.addRule(1, BookViewId.INDEX_LINE_ICON.getId());
      layout.addView(title, titleParams);
      return layout;
   }

   /**
    * Pre-order walk: a node is added before any of its children, matching reading order.
    */
   private void addItemRecursive(ChapterParser node) {
      this.items.add(node);
      Iterator iterator = node.children.iterator();

      while(iterator.hasNext()) {
         ChapterParser child = (ChapterParser)iterator.next();
         this.addItemRecursive(child);
      }

   }

   public int getCount() {
      return this.items.size();
   }

   public Object getItem(int position) {
      return this.items.get(position);
   }

   public long getItemId(int position) {
      return position;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      ChapterParser node = (ChapterParser)this.items.get(position);
      RelativeLayout layout = this.createRowLayout(node.getLevel());
      // Indent is 50 dp per level, so a level-2 row starts 100 dp in.
      layout.setPadding(this.reader.dpToPx(50.0F) * node.getLevel(), 0, 0, 0);
      AQuery query = new AQuery(layout);
      query.id(BookViewId.INDEX_LINE_ICON.getId()).image((Bitmap)null);
      // Rows with an empty icon string hide the icon view instead of loading an image.
      if(node.icon.length() > 0) {
         this.reader.loadImage(query.id(BookViewId.INDEX_LINE_ICON.getId()), node.icon, 40.0F, false, true);
      } else {
         query.id(BookViewId.INDEX_LINE_ICON.getId()).gone();
      }

      // Text size is 16 minus the level, for example 15 for a level-1 chapter.
      query.id(BookViewId.INDEX_LINE_TITLE.getId()).text(node.title).textColor(Color.BLACK).textSize(16 - node.getLevel());
      // A separator is added to each top-level row except the first; the last row also gets one
      // built with false.
      if(position > 0 && ((ChapterParser)this.items.get(position)).getLevel() == 0) {
         layout.addView(this.reader.createIndexLineHr(true));
      }

      if(position == this.items.size() - 1) {
         layout.addView(this.reader.createIndexLineHr(false));
      }

      return layout;
   }
}
