/*
 * Shows a book's chapters one at a time in a reader page that swipes between two alternating
 * scrollable pages held in a ViewFlipper. onCreate reads the chapter tree and mode flags from the
 * launching intent, flattens the tree into chapters, builds the views and shows chapterIndex.
 * Chapter content comes from a bundled asset in coverMode, from a file under offlineDir in
 * offlineMode, or otherwise from an asynchronous request; the bytes are decoded by BookDataParser
 * and rendered in the target page's WTextView. Each chapter move fills the other page and flips to
 * it, and showingFirstPage, movedForward and firstSwipe together decide whether that page must be
 * reloaded. Horizontal swipes change chapter and vertical swipes show or hide the top bar.
 */
package com.tordevio.dll.bookreader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tordevio.dll.bookreader.source.TextSourceFactory;
import com.tordevio.dll.bookreader.source.WTextJsonSource;
import com.tordevio.dll.bookreader.wtext.WTextImageClickHandler;
import com.tordevio.dll.bookreader.wtext.WTextTextClickHandler;
import com.tordevio.dll.bookreader.wtext.WTextView;
import com.tordevio.wkbase.ICookie;
import com.tordevio.wkbase.WkFramework;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterPage extends BasePage {
	private RelativeLayout topBar;

	private LinearLayout bottomBar;

	/**
	 * Flat, depth-first list of every chapter, built by addChapter; chapterIndex indexes this
	 * list, not rootChapters.
	 */
	List chapters = new ArrayList();
	int chapterIndex;
	List rootChapters;
	String offlineDir;
	
	WTextImageClickHandler imageClickHandler;
	WTextTextClickHandler textClickHandler;

	private TextSourceFactory textSourceFactory;

	/**
	 * True while the first flipper child is the page the reader sees; each successful chapter move
	 * inverts it.
	 */
	boolean showingFirstPage = true;
	/**
	 * Direction of the last chapter move; together with firstSwipe it tells whether the hidden
	 * page already holds the chapter being moved to.
	 */
	boolean movedForward = true;
	/**
	 * Stays true until the first chapter move, so that move always loads content, because the
	 * hidden page is still empty then.
	 */
	boolean firstSwipe = true;
	/**
	 * Milliseconds for a page slide; the bounce animations split it into two halves of 300 ms
	 * each.
	 */
	long animationDuration = 600L;
	/**
	 * Touch-down time and position, recorded on ACTION_DOWN and compared on ACTION_UP to classify
	 * a swipe.
	 */
	long touchStartTime;
	int touchStartX, touchStartY;

	ViewFlipper pageFlipper;
	ScrollView firstPageScroll;
	ScrollView secondPageScroll;

	/**
	 * Any state other than VISIBLE, including INVISIBLE, makes the bar visible; only a visible bar
	 * is hidden.
	 */
	final void toggleTopBar() {
		if (topBar.getVisibility() != View.VISIBLE) {
			topBar.setVisibility(View.VISIBLE);
		} else
			topBar.setVisibility(View.GONE);
	}

	/**
	 * Each page gets its own footer whose labels carry page-specific ids, so updateFooterNav can
	 * show or hide one page's links without touching the other page.
	 */
	private View createFooter(boolean firstPage) {
		LinearLayout footerView = new LinearLayout(activity);
		footerView.setOrientation(LinearLayout.HORIZONTAL);
		footerView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		TextView prevText = new TextView(activity);
		if (firstPage)
			prevText.setId(ViewId.FOOT_TXT_PREV.id());
		else
			prevText.setId(ViewId.FOOT_TXT_PREV_2.id());

		LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParam.setMargins(dpToPx(20), dpToPx(10), dpToPx(20), dpToPx(10));

		prevText.setLayoutParams(textParam);
		prevText.setTextColor(Color.BLUE);
		prevText.setTextSize(18);
		prevText.setText("上一章");
		prevText.setOnClickListener(new PrevChapterClickListener(this));

		// The wrapper, not the label, takes width 0 with weight 1, so the two wrappers split the
		// row equally and each centres its label in its half.
		LinearLayout prevTextWrapper = new LinearLayout(activity);
		prevTextWrapper.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1));
		prevTextWrapper.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		prevTextWrapper.addView(prevText);

		TextView nextText = new TextView(activity);
		if (firstPage)
			nextText.setId(ViewId.FOOT_TXT_NEXT.id());
		else
			nextText.setId(ViewId.FOOT_TXT_NEXT_2.id());
		LinearLayout.LayoutParams textParam2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParam2.setMargins(dpToPx(20), dpToPx(10), dpToPx(20), dpToPx(10));

		nextText.setLayoutParams(textParam2);
		nextText.setText("下一章");
		nextText.setTextColor(Color.BLUE);
		nextText.setTextSize(18);

		LinearLayout nextTextWrapper = new LinearLayout(activity);
		nextTextWrapper.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1));
		nextTextWrapper.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		nextTextWrapper.addView(nextText);

		footerView.addView(prevTextWrapper);
		footerView.addView(nextTextWrapper);

		nextText.setOnClickListener(new NextChapterClickListener(this));

		return footerView;
	}

	/**
	 * Appends a chapter and then its children recursively, giving pre-order: roots A (children A1,
	 * A2) and B become [A, A1, A2, B].
	 */
	private void addChapter(ChapterParser cp) {
		chapters.add(cp);
		for (ChapterParser c : (List<ChapterParser>) cp.children) {
			addChapter(c);
		}
	}

	/**
	 * Writes the chapter title to the top bar and to the page title, sets that page's footer
	 * links, then loads content into the page chosen by firstPage.
	 */
	private void showChapter(ChapterParser ch, boolean firstPage) {
		aq.id(ViewId.TOP_TITLE_TEXT.id()).text(ch.title);
		updateFooterNav(firstPage);

		if (firstPage)
			aq.id(ViewId.TITLE_TEXT.id()).text(ch.title);
		else
			aq.id(ViewId.TITLE_TEXT_2.id()).text(ch.title);

		// An empty path means there is nothing to load, and the page shows a one-line message
		// instead.
		String url = ch.path;
		if (url.length() > 0) {
			// Local reads use only the file name derived from the path, looked up in the assets or
			// in offlineDir.
			String fileName = FileHelper.getFileName(url);
			// coverMode is checked first, so it wins when both mode flags are set.
			if (coverMode) {
				try {
					showDecodedContent(readAsset(fileName), firstPage);
				} catch (Exception e) {
					// A read or decode failure replaces the page content with a one-line message
					// built as a wtext array; an exception while doing that is ignored.
					try {
						showContent(new JSONObject("{\"wtext\":[\"文件读取错误\"]}"),
								firstPage);
					} catch (Exception e1) {
					}
				}
			} else if (offlineMode) {
				try {
					showDecodedContent(FileHelper.readFile(new File(offlineDir,
							fileName)), firstPage);
				} catch (Exception e) {
					try {
						showContent(new JSONObject("{\"wtext\":[\"本地文件读取错误\"]}"),
								firstPage);
					} catch (Exception e1) {
					}
				}
			} else {
				// ContentLoadCallback is given this page and firstPage, the page the requested
				// content is meant for.
				aq.ajax(wkFramework.getWkConf().parseWfileUrl(url),
						byte[].class, new ContentLoadCallback(
								ChapterPage.this, firstPage));
			}
		} else {
			try {
				showContent(new JSONObject("{\"wtext\":[\"没有找到该章节\"]}"), firstPage);
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Expects an object with a "wtext" array; getJSONArray throws JSONException when the key is
	 * missing or not an array, and that propagates to the caller.
	 */
	private void showContent(JSONObject content, boolean firstPage)
			throws JSONException {
		JSONArray data = content.getJSONArray("wtext");
		WTextView textView;
		if (firstPage)
			textView = (WTextView) activity.findViewById(ViewId.WTEXT_TEXT.id());
		else
			textView = (WTextView) activity.findViewById(ViewId.WTEXT_TEXT_2.id());

		if (data != null) {
			// Both pages share one TextSourceFactory, created on first use by
			// getTextSourceFactory.
			textView.setWSource(new WTextJsonSource(data, getTextSourceFactory()));
		} else {
			textView.setWSource(null);
		}
		// Makes the view measure and lay out again for its new source, so the enclosing scroll
		// view gets the new height.
		textView.requestLayout();
	}

	/**
	 * Decodes raw chapter bytes with authorId and workId from the intent and renders the result;
	 * any exception thrown while decoding is caught here.
	 */
	void showDecodedContent(byte[] data, boolean firstPage)
			throws JSONException {
		try {
			showContent(BookDataParser.decode(data, authorId, workId), firstPage);
		} catch (Exception e) {
			showContent(null, firstPage);
		}
	}

	/**
	 * The text view's id depends on the page, so showContent and onCreate can find each page's
	 * view by id.
	 */
	private View createTextView(boolean firstPage) {
		WTextView textView = new WTextView(activity);
		if (firstPage)
			textView.setId(ViewId.WTEXT_TEXT.id());
		else
			textView.setId(ViewId.WTEXT_TEXT_2.id());

		textView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		return textView;
	}

	/**
	 * Title view for one page; its page-specific id is how showChapter writes the title to the
	 * right page.
	 */
	private View createTitleView(boolean firstPage) {
		TextView titleText = new TextView(activity);

		if (firstPage)
			titleText.setId(ViewId.TITLE_TEXT.id());
		else
			titleText.setId(ViewId.TITLE_TEXT_2.id());

		titleText.setTextColor(Color.RED);
		titleText.setTextSize(18);
		titleText.setGravity(Gravity.CENTER_HORIZONTAL);
		titleText.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		return titleText;
	}

	/**
	 * Resolves the image location for the current read mode before opening PicZoomer; in coverMode
	 * mode a read failure passes a null URL.
	 */
	void openImage(String imageUrl) {
		if (coverMode) {
			try {
				imageUrl = extractAsset(FileHelper.getFileName(imageUrl))
						.toString();
			} catch (IOException e) {
				imageUrl = null;
			}
		} else if (offlineMode) {
			// Offline mode passes a file path, which PicZoomer decodes directly because
			// offlineMode is set there too.
			imageUrl = offlineDir + "/" + FileHelper.getFileName(imageUrl);
		} else {
			imageUrl = wkFramework.getWkConf().parseWfileUrl(imageUrl);
		}

		// PicZoomer reads IMAGE_URL and offline_read back to choose between decoding a local file
		// and loading a URL.
		Intent intent = new Intent();
		intent.putExtra("IMAGE_URL", imageUrl);
		intent.putExtra("offline_read", offlineMode);
		wkFramework.startWkPage(activity, "bookreader", "PicZoomer",
				0, intent);
	}

	/**
	 * Hides the previous link on the first chapter and the next link on the last one. With an
	 * empty chapter list, size() - 1 is -1, so index 0 hides both links.
	 */
	private void updateFooterNav(boolean firstPage) {
		if (chapterIndex > 0) {
			if (firstPage)
				aq.id(ViewId.FOOT_TXT_PREV.id()).visible();
			else
				aq.id(ViewId.FOOT_TXT_PREV_2.id()).visible();
		} else {
			if (firstPage)
				aq.id(ViewId.FOOT_TXT_PREV.id()).gone();
			else
				aq.id(ViewId.FOOT_TXT_PREV_2.id()).gone();
		}

		if (chapterIndex < chapters.size() - 1) {
			if (firstPage)
				aq.id(ViewId.FOOT_TXT_NEXT.id()).visible();
			else
				aq.id(ViewId.FOOT_TXT_NEXT_2.id()).visible();
		} else {
			if (firstPage)
				aq.id(ViewId.FOOT_TXT_NEXT.id()).gone();
			else
				aq.id(ViewId.FOOT_TXT_NEXT_2.id()).gone();
		}
	}

	/**
	 * Builds the whole screen: two identical pages (title, text, footer), each in a white
	 * ScrollView, both inside a ViewFlipper placed below the top and bottom bars.
	 */
	private View buildPages() {
		// Horizontal page padding in raw pixels, not passed through dpToPx.
		final int P = 8;
		LinearLayout firstPage = new LinearLayout(activity);
		firstPage.setOrientation(LinearLayout.VERTICAL);

		firstPage.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		firstPage.setPadding(P, 0, P, 0);

		firstPage.addView(createTitleView(true));
		firstPage.addView(createTextView(true));
		firstPage.addView(createFooter(true));

		firstPageScroll = new ScrollView(activity);
		firstPageScroll.setBackgroundColor(Color.WHITE);
		firstPageScroll.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		firstPageScroll.addView(firstPage);

		LinearLayout secondPage = new LinearLayout(activity);
		secondPage.setOrientation(LinearLayout.VERTICAL);

		secondPage.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		secondPage.setPadding(P, 0, P, 0);

		secondPage.addView(createTitleView(false));
		secondPage.addView(createTextView(false));
		secondPage.addView(createFooter(false));

		secondPageScroll = new ScrollView(activity);
		secondPageScroll.setBackgroundColor(Color.WHITE);
		secondPageScroll.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		secondPageScroll.addView(secondPage);

		pageFlipper = new ViewFlipper(activity);
		pageFlipper.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		// The first child added is the one the flipper shows first, which matches showingFirstPage
		// starting as true.
		pageFlipper.addView(firstPageScroll);
		pageFlipper.addView(secondPageScroll);

		LinearLayout main = new LinearLayout(activity);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		// Order matters in this vertical layout: the flipper is added last so it sits below both
		// bars.
		main.addView(buildTopBar());
		main.addView(buildBottomBar());
		main.addView(pageFlipper);

		return main;
	}

	private View buildTopBar() {
		topBar = new RelativeLayout(activity);
		topBar.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		topBar.addView(createBackButton());
		topBar.addView(createNextButton());
		topBar.addView(createPrevButton());

		topBar.setBackgroundDrawable(ThemeDrawables.topBarBackground());
		return topBar;
	}

	/**
	 * Fixed 40-pixel bar, hidden at first; onResume hands it to the cookie in coverMode.
	 */
	private View buildBottomBar() {
		bottomBar = new LinearLayout(activity);
		bottomBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				40));
		bottomBar.setOrientation(LinearLayout.HORIZONTAL);
		bottomBar.setBackgroundColor(Color.parseColor("#0000ff"));
		bottomBar.setVisibility(View.GONE);
		return bottomBar;
	}

	private ImageButton createBackButton() {
		ImageButton btn = new ImageButton(activity);
		btn.setId(ViewId.TOP_BTN_BACK.id());
		btn.setBackgroundDrawable(ThemeDrawables.backButtonBackground());

		// The back button is pinned to the left edge and the next button to the right; the
		// previous button sits just left of the next one.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(dpToPx(60), dpToPx(40));
		param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		btn.setLayoutParams(param);

		btn.setOnClickListener(new BackClickListener(this));
		return btn;
	}

	private ImageButton createNextButton() {
		ImageButton btn = new ImageButton(activity);
		btn.setId(ViewId.TOP_BTN_NEXT.id());

		btn.setBackgroundDrawable(ThemeDrawables.nextButtonBackground());

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(dpToPx(60), dpToPx(40));
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		btn.setLayoutParams(param);
		btn.setOnClickListener(new NextChapterClickListener(this));
		return btn;
	}

	private ImageButton createPrevButton() {
		ImageButton btn = new ImageButton(activity);
		btn.setId(ViewId.TOP_BTN_PREV.id());
		btn.setBackgroundDrawable(ThemeDrawables.prevButtonBackground());
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(dpToPx(60), dpToPx(40));
		// LEFT_OF needs the next button's id, which createNextButton sets; both buttons live in
		// the same RelativeLayout.
		param.addRule(RelativeLayout.LEFT_OF, ViewId.TOP_BTN_NEXT.id());
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		btn.setLayoutParams(param);
		btn.setOnClickListener(new PrevChapterClickListener(this));
		return btn;
	}

	/**
	 * Lazily creates the single factory passed to every WTextJsonSource, so both pages share it.
	 */
	private TextSourceFactory getTextSourceFactory() {
		if (textSourceFactory == null) {
			textSourceFactory = new TextSourceFactory(this, activity, 1);
		}
		return textSourceFactory;
	}

	private void showCurrentChapter() {
		showChapter(currentChapter(), showingFirstPage);
	}

	/**
	 * Fills chapterIndex, the mode flags, ids and the chapter tree from intent extras, using 0 or
	 * false when an extra is absent. A JSONException while parsing book_root is ignored, leaving
	 * chapters as it was, which is empty on the first call.
	 */
	private void readIntentArgs() {
		JSONObject args;
		try {
			Intent intent = activity.getIntent();
			chapterIndex = intent.getIntExtra("ch_index", 0);
			offlineMode = intent.getBooleanExtra("offline_read", false);
			authorId = intent.getIntExtra("au_id", 0);
			workId = intent.getIntExtra("o_id", 0);
			workRev = intent.getIntExtra("o_rev", 0);
			// offlineDir is read only in offline mode and stays null otherwise.
			if (offlineMode)
				offlineDir = intent.getStringExtra("offline_dir");
			args = new JSONObject(intent.getStringExtra("book_root"));
			rootChapters = ChapterParser.parse(args.optJSONArray("chapters"), null);

			// Cleared before flattening so a repeated call does not append duplicates.
			chapters.clear();
			for (Object o : rootChapters) {
				addChapter((ChapterParser) o);
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Moves back one chapter and flips to the other page; at the first chapter it only plays a
	 * bounce to the right. Trace from chapter 3 on the first page: next loads chapter 4 into the
	 * second page; prev then returns to the first page, which still shows chapter 3, so only the
	 * top title and footer are updated.
	 */
	final void showPrevChapter() {
		if (chapterIndex > 0) {
			chapterIndex--;
			// The page about to be shown is the one that is not visible now.
			showingFirstPage = !showingFirstPage;
			// after a forward move the other page still holds the previous chapter
			if (!movedForward || firstSwipe) {
				showCurrentChapter();
				if (showingFirstPage)
					firstPageScroll.scrollTo(0, 0);
				else
					secondPageScroll.scrollTo(0, 0);
			} else {
				// The target page still holds this chapter from before the last forward move, so
				// only the top-bar title and footer links are refreshed and its scroll position is
				// kept.
				aq.id(ViewId.TOP_TITLE_TEXT.id())
						.text(((ChapterParser) chapters.get(chapterIndex)).title);
				updateFooterNav(showingFirstPage);
			}
			movedForward = false;
			firstSwipe = false;
			pageFlipper.setInAnimation(prevInAnimation());
			pageFlipper.setOutAnimation(prevOutAnimation());
			// With two children, showPrevious and showNext both switch to the other page; only the
			// animation direction differs.
			pageFlipper.showPrevious();
		} else {
			// No earlier chapter: the visible page nudges right and returns, showing the edge has
			// been reached.
			if (showingFirstPage)
				firstPageScroll.startAnimation(bounceRightAnimation());
			else
				secondPageScroll.startAnimation(bounceRightAnimation());
		}

	}

	/**
	 * Mirror of showPrevChapter: moves forward one chapter, reloading the other page unless the
	 * last move was backward, in which case that page still holds the next chapter.
	 */
	final void showNextChapter() {
		if (chapterIndex < chapters.size() - 1) {
			chapterIndex++;
			showingFirstPage = !showingFirstPage;
			// after a backward move the other page still holds the next chapter
			if (movedForward || firstSwipe) {
				showCurrentChapter();
				if (showingFirstPage)
					firstPageScroll.scrollTo(0, 0);
				else
					secondPageScroll.scrollTo(0, 0);
			} else {
				aq.id(ViewId.TOP_TITLE_TEXT.id())
						.text(((ChapterParser) chapters.get(chapterIndex)).title);
				updateFooterNav(showingFirstPage);
			}
			movedForward = true;
			firstSwipe = false;
			pageFlipper.setInAnimation(nextInAnimation());
			pageFlipper.setOutAnimation(nextOutAnimation());
			pageFlipper.showNext();
		} else {
			// No later chapter: the visible page nudges left and returns.
			if (showingFirstPage)
				firstPageScroll.startAnimation(bounceLeftAnimation());
			else
				secondPageScroll.startAnimation(bounceLeftAnimation());
		}
	}

	/**
	 * Classifies a finished touch as a swipe from its ACTION_DOWN and ACTION_UP positions; other
	 * actions do nothing here, and the method always returns true.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			touchStartTime = System.currentTimeMillis();
			touchStartX = (int) event.getX();
			touchStartY = (int) event.getY();
			break;
		}
		case MotionEvent.ACTION_UP: {
			int dx = (int) (event.getX() - touchStartX);
			int dy = (int) (event.getY() - touchStartY);
			long duration = System.currentTimeMillis() - touchStartTime;
			// Zero deltas become 1 so the ratio divisions below cannot divide by zero.
			if (dy == 0)
				dy = 1;
			if (dx == 0)
				dx = 1;
			// Touches lasting 3000 ms or more are ignored.
			if (duration < 3000) {
				// Integer division: dx = 150, dy = 40 gives 150 / 40 = 3, over 2, so this
				// rightward swipe goes to the previous chapter; dx = 150, dy = 70 gives 2 and is
				// not a horizontal swipe.
				if (dx > 100 && Math.abs(dx / dy) > 2) {
					showPrevChapter();
				} else if (dx < -100 && Math.abs(dx / dy) > 2) {
					showNextChapter();
				} else if ((Math.abs(dy) > 50) && Math.abs(dy / dx) > 2) {
					if (dy > 0
							&& ((showingFirstPage ? firstPageScroll
									: secondPageScroll).getScrollY() == 0)) {
						topBar.setVisibility(View.VISIBLE);
					} else {
						topBar.setVisibility(View.GONE);
					}
				}
			}
			break;
		}
		}
		return true;
	}

	/**
	 * Returns a new empty ChapterParser instead of throwing when chapterIndex is outside the list,
	 * for example when the list is empty.
	 */
	ChapterParser currentChapter() {
		if (chapterIndex < 0 || chapterIndex >= chapters.size())
			return new ChapterParser();
		return (ChapterParser) chapters.get(chapterIndex);
	}

	/**
	 * The next page enters from one full width to the right and slides into place; it starts after
	 * duration / 25, which is 24 ms with the default 600.
	 */
	Animation nextInAnimation() {
		final boolean RIGHT_TO_LEFT = true;
		final long duration = animationDuration;
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, RIGHT_TO_LEFT ? 1.0f : -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

		animation.setInterpolator(activity,
				android.R.anim.accelerate_decelerate_interpolator);
		animation.setStartOffset(duration / 25);
		animation.setDuration(duration);
		return animation;
	}

	/**
	 * The leaving page slides one full width to the left, so both pages move in the same
	 * direction.
	 */
	Animation nextOutAnimation() {
		final boolean RIGHT_TO_LEFT = true;
		final long duration = animationDuration;
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				RIGHT_TO_LEFT ? -1.0f : 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setInterpolator(activity,
				android.R.anim.accelerate_decelerate_interpolator);
		animation.setDuration(duration);
		return animation;
	}

	/**
	 * Mirror for moving back: the new page enters from one width to the left, also delayed by
	 * duration / 25.
	 */
	Animation prevInAnimation() {
		final boolean RIGHT_TO_LEFT = false;
		final long duration = animationDuration;
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, RIGHT_TO_LEFT ? 1.0f : -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setInterpolator(activity,
				android.R.anim.accelerate_decelerate_interpolator);
		animation.setStartOffset(duration / 25);
		animation.setDuration(duration);
		return animation;
	}

	/**
	 * The leaving page slides one width to the right.
	 */
	Animation prevOutAnimation() {
		final boolean RIGHT_TO_LEFT = false;
		final long duration = animationDuration;
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				RIGHT_TO_LEFT ? -1.0f : 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setInterpolator(activity,
				android.R.anim.accelerate_decelerate_interpolator);
		animation.setDuration(duration);
		return animation;
	}

	/**
	 * Two-step nudge used at the first chapter: the first half moves the page 0.6 of its width
	 * right with acceleration; the second, starting at duration / 2 (300 ms by default), moves it
	 * 0.6 back with deceleration.
	 */
	Animation bounceRightAnimation() {
		final long duration = animationDuration;
		// false lets each child keep its own interpolator instead of sharing one.
		AnimationSet animationSet = new AnimationSet(false);
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.6f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setInterpolator(activity, android.R.anim.accelerate_interpolator);

		animation.setDuration(duration / 2);

		Animation animation2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-0.6f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation2.setInterpolator(activity, android.R.anim.decelerate_interpolator);

		animation2.setStartOffset(duration / 2);
		animation2.setDuration(duration / 2);

		animationSet.addAnimation(animation);
		animationSet.addAnimation(animation2);
		return animationSet;
	}

	/**
	 * Same nudge toward the left, used at the last chapter.
	 */
	Animation bounceLeftAnimation() {
		final long duration = animationDuration;
		AnimationSet animationSet = new AnimationSet(false);
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-0.6f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setInterpolator(activity, android.R.anim.accelerate_interpolator);

		animation.setDuration(duration / 2);

		Animation animation2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.6f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation2.setInterpolator(activity, android.R.anim.decelerate_interpolator);

		animation2.setStartOffset(duration / 2);
		animation2.setDuration(duration / 2);

		animationSet.addAnimation(animation);
		animationSet.addAnimation(animation2);
		return animationSet;
	}

	/**
	 * Order matters: intent arguments must be read before the views are built and the chapter
	 * shown, and showCurrentChapter needs the views already in the content view because it finds
	 * them by id.
	 */
	@Override
	public void onCreate(WkFramework framework, Activity activity) {
		super.onCreate(framework, activity);
		readIntentArgs();

		activity.setContentView(buildPages());
		showCurrentChapter();
		// The top bar starts hidden; vertical swipes and toggleTopBar bring it back.
		topBar.setVisibility(View.GONE);

		WTextView wt = (WTextView) firstPageScroll
				.findViewById(ViewId.WTEXT_TEXT.id());
		WTextView wt2 = (WTextView) secondPageScroll
				.findViewById(ViewId.WTEXT_TEXT_2.id());
		// One image handler and one text handler are shared by both pages' text views.
		imageClickHandler = new ChapterLinkListener(this);
		textClickHandler = new ChapterClickListener(this);
		wt.setOnImageClickListener(imageClickHandler);
		wt.setOnTextClickListener(textClickHandler);
		wt2.setOnImageClickListener(imageClickHandler);
		wt2.setOnTextClickListener(textClickHandler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		ICookie cookie = wkFramework.getCookie();
		// Only coverMode books add anything to the bottom bar; it is removed on pause and added
		// back on resume.
		if (coverMode && cookie != null) {
			cookie.cancelShowXBs();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		ICookie cookie = wkFramework.getCookie();
		if (coverMode && cookie != null) {
			cookie.showXBs(activity, bottomBar, null, null);
		}
	}
}
