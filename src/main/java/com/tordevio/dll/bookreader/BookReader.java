/*
 * Shows one book's page, built entirely in code: a cover and info tab, and a chapter index tab
 * that shares the space below an optional title bar and a tab switcher. onCreate reads the author
 * and work ids, builds the views, then loads the publication info from bundled assets (cover
 * mode), a downloaded pubInfo file or the network. applyPubInfo fills the info views and loads the
 * chapter index from the same kind of source. Opening a chapter goes through checkUnlockAndRun,
 * which in cover mode needs an unlocked cookie first. Every view is later found again by its
 * BookViewId, so the views must exist before any refresh or load step runs.
 */
package com.tordevio.dll.bookreader;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tordevio.wkbase.ICookie;
import com.tordevio.wkbase.WkFramework;

import java.io.File;
import java.sql.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Deprecated calls such as display getWidth/getHeight and setBackgroundDrawable appear throughout,
 * so their warnings are silenced for the whole class.
 */
@SuppressWarnings("deprecation")
public class BookReader extends BasePage {

	/**
	 * Publication id read from pub_id in applyPubInfo; it is 0 when the field is absent.
	 */
	int pubId;
	/**
	 * Creation time in milliseconds; AppPingReceiver measures from it so the follow-up after a
	 * ping runs no earlier than five seconds after onCreate.
	 */
	long startTime;
	/**
	 * Cover image path from pub_cover_wfile, passed to loadImage.
	 */
	String coverFile;
	/**
	 * When true, the layout gains a title bar, an intro section and side padding, and applyPubInfo
	 * fills the title and intro texts.
	 */
	private boolean isWide = false;

	/**
	 * Set by isFlashChapter to the chapter's first wtext entry when that entry starts with one of
	 * the flash or html5 tags.
	 */
	String flashUrl;
	/**
	 * Decoded chapter index stored by showChapterIndex; isFlashChapter rebuilds the flat chapter
	 * list from its chapters array.
	 */
	JSONObject chapterJson;
	/**
	 * Whole publication info object, kept after applyPubInfo has copied out its ids.
	 */
	JSONObject pubJson;

	// loading
	View loadingView;
	/**
	 * The progress bar and text are kept so checkUnlockAndRun can show and relabel the overlay
	 * while an unlock is pending.
	 */
	ProgressBar progressBar;
	TextView loadingText;
	/**
	 * Set to true each time checkUnlockAndRun starts.
	 */
	AtomicBoolean pinging = new AtomicBoolean(false);

	/**
	 * Non-null only while registered; unregisterAppPingReceiver depends on this to avoid
	 * unregistering twice.
	 */
	AppPingReceiver appPingReceiver = null;

	// hide/show tab
	boolean indexTabShown = false;

	/**
	 * Set by IndexAdapter when the book has one chapter in all; InitTabsTask then opens it at once.
	 */
	boolean singleChapter = false;
	/**
	 * Decides which of the two switcher buttons updateTabSwitchers draws as selected.
	 */
	TabType currentTab = TabType.COVER;
	LinearLayout contentLayout;

	/**
	 * While the index body is shown, Back switches to the cover body and consumes the event; only
	 * otherwise does the base page handle it.
	 */
	@Override
	public boolean onBackPressed() {
		if (indexTabShown) {
			aq.id(BookViewId.TAB_BODY_COVER.getId()).visible();
			aq.id(BookViewId.TAB_BODY_INDEX.getId()).gone();
			indexTabShown = false;
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Only the cover image is resized, to the new display height minus 140 dp; the rest of the
	 * layout is left as built.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		aq.id(BookViewId.IMG_COVER.getId()).height(calcCoverHeight(), false);
	}

	/**
	 * The order of steps matters: the ids are read first, the views are built before anything
	 * looks them up, and the download state is applied last.
	 */
	@Override
	public void onCreate(WkFramework wkFramework, Activity activity) {
		super.onCreate(wkFramework, activity);
		startTime = System.currentTimeMillis();
		// Logging here and elsewhere happens only when the system property z is set.
		if (System.getProperty("z") != null)
			Log.i("WKAPP", "BookReader.onCreate(), dll_ver: " + getDllVer());

		// Must run before loadPubInfo, whose network URL is built from authorId and workId.
		readBookIds();
		this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Creates loadingView and every view with a BookViewId, which updateTabSwitchers,
		// loadPubInfo and refreshDownloadState then look up.
		this.activity.setContentView(createContentView());

		// In cover mode the receiver is registered before the ping is sent so the reply broadcast
		// cannot be missed, and the loading overlay stays up until that reply; otherwise the
		// overlay is hidden at once.
		if (coverMode) {
			registerAppPingReceiver();
			wkFramework.ping();
		} else {
			loadingView.setVisibility(View.GONE);
		}

		updateTabSwitchers();
		loadPubInfo();

		// Runs after loadPubInfo, so the offlineMode it sets from the download manager replaces
		// the value markDownloaded may have set while reading a local pubInfo file.
		refreshDownloadState();
	}

	/**
	 * Cancels any pending showW from checkUnlockAndRun and drops the ping receiver before the base
	 * page is torn down.
	 */
	@Override
	public void onDestroy() {
		ICookie cookie = wkFramework.getCookie();
		if (cookie != null)
			cookie.cancelShowW();
		unregisterAppPingReceiver();
		super.onDestroy();
	}

	/**
	 * Ignores broadcasts whose id extra differs from this page's key. A missing status defaults to
	 * 1, so only an explicit 0 counts as a finished download.
	 */
	@Override
	public void onWkBroadcastReceive(Intent intent) {
		super.onWkBroadcastReceive(intent);
		String tag = intent.getStringExtra("id");
		if (!pageKey().equals(tag))
			return;
		int status = intent.getIntExtra("status", 1);
		int currentProgress = intent.getIntExtra("progress", 0);
		aq.id(BookViewId.DOWNLOAD_PROGRESS.getId()).text(currentProgress + "%");
		// status 0 means the download has finished
		if (status == 0)
			markDownloaded();
	}

	/**
	 * The loading overlay is added after the root layout, so the FrameLayout draws it on top until
	 * it is set to GONE.
	 */
	private View createContentView() {
		FrameLayout layout = new FrameLayout(activity);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(createRootLayout());

		RelativeLayout layoutLoading = new RelativeLayout(activity);
		layoutLoading.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		loadingView = createLoadingView();
		layoutLoading.addView(loadingView);
		layout.addView(layoutLoading);
		return layout;
	}

	/**
	 * The spinner and its text are stacked vertically and centred in a full-screen RelativeLayout.
	 */
	private View createLoadingView() {
		RelativeLayout layout1 = new RelativeLayout(activity);
		layout1.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		linearLayout.setLayoutParams(rllp);
		linearLayout.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(activity);
		progressBar.setId(2001);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(llp);
		loadingText = new TextView(activity);
		loadingText.setLayoutParams(llp);
		loadingText.setTextSize(18);
		loadingText.setGravity(Gravity.CENTER_VERTICAL);
		loadingText.setBackgroundColor(Color.BLACK);
		loadingText.setTextColor(Color.WHITE);
		loadingText.setText("加载中...");
		linearLayout.addView(progressBar);
		linearLayout.addView(loadingText);
		layout1.addView(linearLayout);
		return layout1;
	}

	/**
	 * Cover height is the display height minus 140 dp; for example, if dpToPx(140) gives 280, a
	 * 1280 px tall display yields 1000 px.
	 */
	private int calcCoverHeight() {
		return activity.getWindowManager().getDefaultDisplay().getHeight() - dpToPx(140);
	}

	/**
	 * Unregisters any earlier receiver first so repeated calls never leave two receivers
	 * listening. The action is the application's package name plus .APP_PING, which needs
	 * wkFramework to be an Application.
	 */
	private void registerAppPingReceiver() {
		unregisterAppPingReceiver();
		String action = ((Application) wkFramework).getPackageName() + ".APP_PING";
		IntentFilter intentFilter = new IntentFilter(action);
		appPingReceiver = new AppPingReceiver(this);
		activity.registerReceiver(appPingReceiver, intentFilter);
	}

	/**
	 * Safe to call repeatedly: the receiver runs it on success and onDestroy runs it again, and
	 * the null check plus reset keep the second call from unregistering twice.
	 */
	final void unregisterAppPingReceiver() {
		if (appPingReceiver != null)
			activity.unregisterReceiver(appPingReceiver);
		appPingReceiver = null;
	}

	/**
	 * Picks one of three sources for the publication info: the bundled pubInfo asset in cover
	 * mode, a pubInfo file in the download directory, or a network request. Read errors are
	 * swallowed, which leaves the info views empty.
	 */
	private void loadPubInfo() {
		File fPubInfo = new File(getDownloadDir(), "pubInfo");
		if (coverMode) {
			try {
				byte[] data = readAsset("pubInfo");
				applyPubInfo(data);
			} catch (Exception e) {
			}
		} else if (fPubInfo != null && fPubInfo.exists()) {
			try {
				byte[] data = FileHelper.readFile(fPubInfo);
				if (data != null) {
					// Marking the book downloaded first sets offlineMode, so applyPubInfo then
					// reads the chapter index from the download directory and not from the
					// network.
					markDownloaded();
					applyPubInfo(data);
				}
			} catch (Exception e) {
			}
		} else {
			// The response goes to BookDataHandler, with file caching enabled.
			String url = buildPubInfoUrl();
			aq.ajax(url, byte[].class, new BookDataHandler(this).fileCache(true));
		}
	}

	/**
	 * Switches the page to offline reading: it updates the read button label, removes the download
	 * button and clears the progress text.
	 */
	private void markDownloaded() {
		offlineMode = true;
		refreshReadButton();
		aq.id(BookViewId.BUTTON_DOWNLOAD.getId()).gone();
		aq.id(BookViewId.DOWNLOAD_PROGRESS.getId()).text("");
	}

	/**
	 * Skips the update when no button with the read-button id is found.
	 */
	private void refreshReadButton() {
		Button readButton = aq.id(BookViewId.BUTTON_READ.getId()).getButton();
		if (readButton != null)
			updateReadButtonText(readButton);
	}

	/**
	 * Exactly one of four states applies, checked in this order: cover mode, already downloaded,
	 * currently downloading (the progress is shown, for example 42%), or not downloaded (the
	 * download button is shown). The read button label then follows the resulting offlineMode.
	 */
	private void refreshDownloadState() {
		String bookId = pageKey();
		if (coverMode) {
			offlineMode = false;
			aq.id(BookViewId.BUTTON_DOWNLOAD.getId()).invisible();
		} else if (downloadManager.hasBeenDownloaded(bookId)) {
			offlineMode = true;
			aq.id(BookViewId.BUTTON_DOWNLOAD.getId()).invisible();
			aq.id(BookViewId.DOWNLOAD_PROGRESS.getId()).getTextView().setText("");
		} else if (downloadManager.isDownloading(bookId)) {
			offlineMode = false;
			aq.id(BookViewId.BUTTON_DOWNLOAD.getId()).invisible();
			String progress = downloadManager.getProgressByID(bookId) + "%";
			aq.id(BookViewId.DOWNLOAD_PROGRESS.getId()).getTextView().setText(progress);
		} else {
			offlineMode = false;
			aq.id(BookViewId.BUTTON_DOWNLOAD.getId()).visible();
			aq.id(BookViewId.DOWNLOAD_PROGRESS.getId()).getTextView().setText("");
		}
		refreshReadButton();
	}

	/**
	 * Builds the page server URL with the author and work ids, for example authorId 12 and workId
	 * 34 give the server URL followed by ?a=12&o=34. If building fails, the error is logged and
	 * null is returned.
	 */
	private String buildPubInfoUrl() {
		String url = null;
		try {
			url = getPageServerUrl() + "?a=" + String.valueOf(authorId) + "&o=" + workId;
		} catch (Exception e) {
			if (System.getProperty("z") != null)
				Log.e("WKAPP", e.toString());
			for (StackTraceElement st : e.getStackTrace())
				if (System.getProperty("z") != null)
					Log.e("WKAPP", st.toString());
		}
		return url;
	}

	/**
	 * Parses the info, copies its ids into the page fields, fills the texts, loads the cover image
	 * and then starts loading the chapter index. Missing numeric fields become 0 through optInt.
	 */
	void applyPubInfo(byte[] data) {
		JSONObject pubInfo = BookDataParser.parse(data);
		pubJson = pubInfo;
		pubId = pubJson.optInt("pub_id");
		authorId = pubJson.optInt("au_id");
		workId = pubJson.optInt("o_id");
		workRev = pubJson.optInt("o_rev");
		if (isWide) {
			aq.id(BookViewId.TITLE_TEXT.getId()).text(pubJson.optString("o_title"));
			String intro = pubJson.optString("o_intro");
			// optString returns an empty string rather than null, so an intro that is absent or
			// empty hides both the intro text and its heading.
			if (intro != null && !intro.equals("")) {
				aq.id(BookViewId.INTRO.getId()).text(intro + "\n");
			} else {
				aq.id(BookViewId.INTRO.getId()).gone();
				aq.id(BookViewId.INTRO_TITLE.getId()).gone();
			}
		}
		// The detail lines exist only outside cover mode. pub_time is taken as epoch milliseconds
		// and printed through java.sql.Date as a year-month-day string, and missing counts print
		// as 0.
		if (!coverMode) {
			aq.id(BookViewId.AUTHOR_NAME.getId()).text(
					"作者: " + pubJson.optString("au_nickname"));
			aq.id(BookViewId.CAT_NAME.getId()).text(
					"分类: " + buildCategoryText(pubJson));
			aq.id(BookViewId.PUBLISH_TIME.getId()).text(
					"发布: " + new Date(pubJson.optLong("pub_time")));
			aq.id(BookViewId.CHAR_COUNT.getId()).text(
					"字数: " + pubJson.optLong("pub_chars", 0) + ", 图片数: "
							+ pubJson.optLong("pub_pics", 0));
		}
		coverFile = pubJson.optString("pub_cover_wfile");
		// Display width in pixels, which sizes the cover image.
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		loadImage(aq.id(BookViewId.IMG_COVER.getId()), coverFile, width, true, isWide);
		String chapterFile = pubJson.optString("pub_root_wfile");
		// If there is no root chapter file, no index is loaded and the index list stays empty.
		if (chapterFile.length() > 0) {
			// The assets and the download directory are keyed by file name alone; only the network
			// branch uses the full path.
			String fileName = FileHelper.getFileName(chapterFile);
			if (coverMode) {
				try {
					byte[] bytes = readAsset(fileName);
					loadChapterFromBytes(bytes);
				} catch (Exception e1) {
					// On failure the stored index is cleared and the list keeps whatever adapter
					// it had.
					showChapterIndex(null);
				}
			} else if (offlineMode) {
				try {
					File f = new File(getDownloadDir(), fileName);
					loadChapterFromBytes(FileHelper.readFile(f));
				} catch (Exception e1) {
					showChapterIndex(null);
				}
			} else {
				String rootUrl = wkFramework.getWkConf().parseWfileUrl(chapterFile);
				aq.ajax(rootUrl, byte[].class, new IndexDataHandler(this));
			}
		}
	}

	/**
	 * Joins the non-empty values of the cat_idnames object with single spaces, in the order keys()
	 * yields them; for example {"3":"Novel","7":""} gives Novel. A missing or empty object gives
	 * an empty string.
	 */
	private String buildCategoryText(JSONObject jObj) {
		JSONObject catIdNames = jObj.optJSONObject("cat_idnames");
		StringBuilder sb = new StringBuilder();
		if (catIdNames != null && catIdNames.length() > 0) {
			Iterator<?> itr = catIdNames.keys();
			while (itr.hasNext()) {
				Object obj = itr.next();
				if (obj instanceof String) {
					String key = (String) obj;
					String value = catIdNames.optString(key);
					if (value.length() > 0) {
						if (sb.length() > 0)
							sb.append(' ');
						sb.append(value);
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * In cover mode the ids come from the first entry under assets/data, for example 12-34 gives
	 * authorId 12 and workId 34. A name that is malformed or not numeric throws, is caught and
	 * logged, and the ids keep their earlier values. Otherwise the ids come from the intent's
	 * extras and default to 0.
	 */
	private void readBookIds() {
		if (coverMode) {
			try {
				AssetManager am = activity.getAssets();
				String[] list = am.list("data");
				if (list != null && list.length > 0) {
					String v = list[0];
					if (System.getProperty("z") != null)
						Log.i("WKAPP", "assets/data/: " + v);
					// the folder name is "<au_id>-<o_id>"
					String[] fields = v.split("-");
					authorId = Integer.parseInt(fields[0]);
					workId = Integer.parseInt(fields[1]);
				}
			} catch (Throwable ex) {
				if (System.getProperty("z") != null)
					Log.e("WKAPP", ex.toString());
				for (StackTraceElement st : ex.getStackTrace()) {
					if (System.getProperty("z") != null)
						Log.e("WKAPP", st.toString());
				}
			}
		} else {
			Intent intent = activity.getIntent();
			authorId = intent.getIntExtra("au_id", 0);
			workId = intent.getIntExtra("o_id", 0);
		}
	}

	/**
	 * Children from top to bottom are the optional title bar, the tab switcher, then the cover and
	 * index bodies; the two bodies share the remaining height by weight, and only one is visible
	 * at a time.
	 */
	private View createRootLayout() {
		contentLayout = new LinearLayout(activity);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(Color.WHITE);
		contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (isWide)
			contentLayout.addView(createTitleBar());
		contentLayout.addView(createTabSwitcher());
		contentLayout.addView(createCoverBody());
		contentLayout.addView(createIndexBody());
		return contentLayout;
	}

	/**
	 * The back button exists only outside cover mode; the title is placed to the right of the back
	 * button's id.
	 */
	private View createTitleBar() {
		RelativeLayout topbarLayout = new RelativeLayout(activity);
		topbarLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		if (!coverMode)
			topbarLayout.addView(createBackButton());
		topbarLayout.addView(createTitleView());
		topbarLayout.setBackgroundColor(Color.WHITE);
		return topbarLayout;
	}

	/**
	 * Both tab buttons sit centred side by side; the whole switcher starts GONE and stays hidden
	 * until something makes it visible.
	 */
	private View createTabSwitcher() {
		RelativeLayout tabSwitcher = new RelativeLayout(activity);
		tabSwitcher.setId(BookViewId.TAB_SWITCHER.getId());
		LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tabSwitcher.setLayoutParams(slp);
		LinearLayout coverSwitchers = new LinearLayout(activity);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
		coverSwitchers.setLayoutParams(rllp);
		coverSwitchers.setOrientation(LinearLayout.HORIZONTAL);
		coverSwitchers.addView(createCoverTabButton());
		coverSwitchers.addView(createIndexTabButton());
		tabSwitcher.addView(coverSwitchers);

		tabSwitcher.setBackgroundDrawable(ThemeDrawables.tabBarBackground());
		tabSwitcher.setVisibility(View.GONE);
		return tabSwitcher;
	}

	/**
	 * A height of 1 with weight 1 lets the body fill the leftover space; it starts GONE, so the
	 * cover body is what the user sees first.
	 */
	private View createIndexBody() {
		LinearLayout indexBody = new LinearLayout(activity);
		indexBody.setId(BookViewId.TAB_BODY_INDEX.getId());
		indexBody.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1, 1));
		indexBody.setOrientation(LinearLayout.VERTICAL);

		TextView textView2 = new TextView(activity);
		textView2.setTextColor(Color.BLUE);
		textView2.setTextSize(18);
		textView2.setText("目录");
		indexBody.addView(textView2);

		LinearLayout hr2 = new LinearLayout(activity);
		LinearLayout.LayoutParams hrllp2 = new LinearLayout.LayoutParams(-1,
				dpToPx(1));
		hr2.setLayoutParams(hrllp2);
		hr2.setBackgroundColor(0xFF96C8F5);
		indexBody.addView(hr2);

		ListView listView = new ListView(activity);
		listView.setId(BookViewId.INDEX_LISTVIEW.getId());
		listView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(new IndexItemClickListener(this));
		indexBody.addView(listView);
		// Padding here is in raw pixels, not dp.
		indexBody.setPadding(8, 0, 8, 0);
		indexBody.setVisibility(View.GONE);
		return indexBody;
	}

	// separator line of an index row, placed above or below the row's icon
	RelativeLayout createIndexLineHr(boolean top) {
		// Every separator gets the same INDEX_LINE_HR id. The top variant is pinned to the
		// parent's top above the row icon with a 10 dp gap below it; the bottom variant mirrors
		// this below the icon.
		RelativeLayout hr = new RelativeLayout(activity);
		hr.setId(BookViewId.INDEX_LINE_HR.getId());
		hr.setBackgroundColor(0xFF96C8F5);
		RelativeLayout.LayoutParams hrParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(1));
		if (top) {
			hrParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			hrParams.addRule(RelativeLayout.ABOVE,
					BookViewId.INDEX_LINE_ICON.getId());
			hrParams.setMargins(0, 0, 0, dpToPx(10));
		} else {
			hrParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			hrParams.addRule(RelativeLayout.BELOW,
					BookViewId.INDEX_LINE_ICON.getId());
			hrParams.setMargins(0, dpToPx(10), 0, 0);
		}
		hr.setLayoutParams(hrParams);
		return hr;
	}

	/**
	 * Holds the cover image, then the info block and divider outside cover mode, then the intro
	 * heading and text when wide, all in one scrollable column.
	 */
	private ScrollView createCoverBody() {
		ScrollView coverBodyView = new ScrollView(activity);
		coverBodyView.setId(BookViewId.TAB_BODY_COVER.getId());
		LinearLayout.LayoutParams bodyViewParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1, 1);
		coverBodyView.setLayoutParams(bodyViewParams);

		LinearLayout mainLayout = new LinearLayout(activity);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		coverBodyView.addView(mainLayout);

		if (isWide)
			mainLayout.setPadding(8, 0, 8, 0);
		mainLayout.addView(createCoverView());
		if (!coverMode) {
			mainLayout.addView(createInfoBlock());
			mainLayout.addView(createDivider());
		}
		if (isWide) {
			mainLayout.addView(createIntroTitle());
			mainLayout.addView(createIntroView());
		}
		return coverBodyView;
	}

	/**
	 * Order of lines: category, author, publish time, character count and download progress.
	 * applyPubInfo and the download broadcasts fill them by id.
	 */
	private View createInfoBlock() {
		LinearLayout infoBlock = new LinearLayout(activity);
		infoBlock.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams infoBlockParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		infoBlock.setLayoutParams(infoBlockParams);
		infoBlock.addView(this.createCategoryView());
		infoBlock.addView(this.createAuthorView());
		infoBlock.addView(this.createPublishTimeView());
		infoBlock.addView(this.createCharCountView());
		infoBlock.addView(this.createDownloadProgressView());
		return infoBlock;
	}

	/**
	 * Two 2 dp lines with equal weight split the width left beside the centred intro label between
	 * them.
	 */
	private View createIntroTitle() {
		LinearLayout introTitle = new LinearLayout(activity);
		introTitle.setId(BookViewId.INTRO_TITLE.getId());
		introTitle.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams vllp_layout = new LinearLayout.LayoutParams(
				-1, -2);
		introTitle.setLayoutParams(vllp_layout);
		introTitle.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout left = new LinearLayout(activity);
		LinearLayout right = new LinearLayout(activity);
		LinearLayout.LayoutParams vllp = new LinearLayout.LayoutParams(0,
				dpToPx(2));
		vllp.weight = 1;
		left.setLayoutParams(vllp);
		right.setLayoutParams(vllp);
		left.setBackgroundDrawable(ThemeDrawables.introLine());
		right.setBackgroundDrawable(ThemeDrawables.introLine());
		TextView tv = new TextView(activity);
		LinearLayout.LayoutParams vllp2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		vllp2.setMargins(dpToPx(3), dpToPx(10), dpToPx(3), 0);
		tv.setLayoutParams(vllp2);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(18);
		tv.setTextColor(Color.BLACK);
		tv.setText("< 简介 >");
		introTitle.addView(left);
		introTitle.addView(tv);
		introTitle.addView(right);
		return introTitle;
	}

	private View createIntroView() {
		TextView introLabel = new TextView(activity);
		introLabel.setId(BookViewId.INTRO.getId());
		ViewGroup.LayoutParams introViewParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		introLabel.setLayoutParams(introViewParams);
		// Clicks on the intro go to the same ShowTabsClickListener as clicks on the cover image.
		introLabel.setOnClickListener(new ShowTabsClickListener(this));
		return introLabel;
	}

	/**
	 * A one-pixel light grey line with 2 dp of space above and below.
	 */
	private View createDivider() {
		View hr = new View(activity);
		hr.setBackgroundColor(Color.LTGRAY);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		int a2 = dpToPx(2);
		lp.setMargins(0, a2, 0, a2);
		hr.setLayoutParams(lp);
		return hr;
	}

	/**
	 * Fills its parent at first; FIT_CENTER keeps the whole image in wide layout, while
	 * CENTER_CROP fills the view and may cut the edges.
	 */
	private ImageView createCoverView() {
		ImageView coverView = new ImageView(activity);
		coverView.setId(BookViewId.IMG_COVER.getId());
		LinearLayout.LayoutParams coverViewParams = null;

		coverViewParams = new LinearLayout.LayoutParams(-1, -1);
		coverView.setLayoutParams(coverViewParams);

		if (isWide) {
			coverView.setPadding(0, dpToPx(4), 0, dpToPx(2));
			coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else
			coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		coverView.setOnClickListener(new ShowTabsClickListener(this));
		return coverView;
	}

	private Button createBackButton() {
		Button backButton = new Button(activity);
		backButton.setId(BookViewId.BUTTON_BACK.getId());
		// The margin is 20 raw pixels, not dp.
		backButton.setBackgroundDrawable(ThemeDrawables.backButtonBackground());
		RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		backButtonParams.setMargins(20, 0, 0, 0);
		backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton.setLayoutParams(backButtonParams);
		backButton.setOnClickListener(new BackClickListener(this));
		return backButton;
	}

	private View createTitleView() {
		TextView titleText = new TextView(activity);
		titleText.setId(BookViewId.TITLE_TEXT.getId());
		RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleTextParams.addRule(RelativeLayout.RIGHT_OF,
				BookViewId.BUTTON_BACK.getId());
		titleTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleText.setLayoutParams(titleTextParams);
		titleText.setGravity(Gravity.CENTER);
		// Unlike the other texts, this size is given explicitly in dip.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		titleText.setTextColor(Color.BLACK);
		return titleText;
	}

	private View createAuthorView() {
		TextView authorName = new TextView(activity);
		authorName.setId(BookViewId.AUTHOR_NAME.getId());
		return authorName;
	}

	private View createCategoryView() {
		TextView categoryName = new TextView(activity);
		categoryName.setId(BookViewId.CAT_NAME.getId());
		return categoryName;
	}

	private View createPublishTimeView() {
		TextView publishTime = new TextView(activity);
		publishTime.setId(BookViewId.PUBLISH_TIME.getId());
		return publishTime;
	}

	private View createCharCountView() {
		TextView charCount = new TextView(activity);
		charCount.setId(BookViewId.CHAR_COUNT.getId());
		return charCount;
	}

	private View createDownloadProgressView() {
		TextView downloadProgress = new TextView(activity);
		downloadProgress.setId(BookViewId.DOWNLOAD_PROGRESS.getId());
		return downloadProgress;
	}

	/**
	 * Starts with white text, the unselected look, because the cover tab is the initial current
	 * tab.
	 */
	private Button createIndexTabButton() {
		Button indexTab = new Button(activity);
		indexTab.setId(BookViewId.SWITCHER_INDEX.getId());
		indexTab.setTextColor(Color.WHITE);
		indexTab.setTextSize(18);
		indexTab.setText("目录");
		indexTab.setLayoutParams(new RelativeLayout.LayoutParams(dpToPx(140), dpToPx(40)));
		indexTab.setOnClickListener(new IndexTabClickListener(this));
		return indexTab;
	}

	private Button createCoverTabButton() {
		Button coverTab = new Button(activity);
		coverTab.setId(BookViewId.SWITCHER_COVER.getId());
		coverTab.setTextColor(Color.BLACK);
		coverTab.setTextSize(18);
		coverTab.setText("封面");
		coverTab.setLayoutParams(new RelativeLayout.LayoutParams(dpToPx(140), dpToPx(40)));
		coverTab.setOnClickListener(new CoverTabClickListener(this));
		return coverTab;
	}

	/**
	 * The current tab gets black text and its selected background, and the other gets white text
	 * and its normal background. It must run after the switcher buttons exist, since getView would
	 * otherwise return null. Any TabType other than COVER or INDEX leaves both buttons unchanged.
	 */
	final void updateTabSwitchers() {
		if (currentTab == TabType.COVER) {
			View buttonCover = aq.id(BookViewId.SWITCHER_COVER.getId())
					.textColor(Color.BLACK).getView();
			buttonCover.setBackgroundDrawable(ThemeDrawables.coverTabSelected());
			View indexTab = aq.id(BookViewId.SWITCHER_INDEX.getId())
					.textColor(Color.WHITE).getView();
			indexTab.setBackgroundDrawable(ThemeDrawables.indexTabNormal());
		} else if (currentTab == TabType.INDEX) {
			View buttonIndex = aq.id(BookViewId.SWITCHER_INDEX.getId())
					.textColor(Color.BLACK).getView();
			buttonIndex.setBackgroundDrawable(ThemeDrawables.indexTabSelected());
			View coverTab = aq.id(BookViewId.SWITCHER_COVER.getId())
					.textColor(Color.WHITE).getView();
			coverTab.setBackgroundDrawable(ThemeDrawables.coverTabNormal());
		}
	}

	/**
	 * The chapter opens only once checkUnlockAndRun lets the task through.
	 */
	void loadChapter(final int articleId) {
		Runnable runnable = new OpenChapterTask(this, articleId);
		checkUnlockAndRun(runnable);
	}

	/**
	 * Cover mode takes priority over offline mode, and the online label is the fallback.
	 */
	private void updateReadButtonText(Button rbutton) {
		if (coverMode) {
			rbutton.setText("开始阅读>>");
		} else if (offlineMode) {
			rbutton.setText("本地阅读");
		} else {
			rbutton.setText("在线阅读");
		}
	}

	/**
	 * In cover mode there are three cases: with no cookie, a ping is sent and the runnable is not
	 * run now; with a locked cookie, the overlay is shown and the runnable is handed to
	 * ActivationNotifier through showW; with an unlocked cookie, it runs at once. Outside cover
	 * mode it always runs at once. A null runnable only updates the overlay.
	 */
	void checkUnlockAndRun(Runnable runnable) {
		pinging.set(true);
		final ICookie cookie = wkFramework.getCookie();
		if (coverMode) {
			if (cookie == null) {
				wkFramework.ping();
			} else if (!cookie.isUnlocked()) {
				loadingView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				loadingText.setText("加载中 ...");
				cookie.showW(activity, new ActivationNotifier(this, runnable));
			} else {
				loadingView.setVisibility(View.GONE);
				if (runnable != null)
					runnable.run();
			}
		} else {
			loadingView.setVisibility(View.GONE);
			if (runnable != null)
				runnable.run();
		}
	}

	/**
	 * Strips the tag prefix and trims the rest, for example [flash] a.swf gives a.swf. A
	 * [flashapp] link prefers the bundled asset data/<pageKey>/<articleId>.swf, checked by opening
	 * and closing it, and falls back to the text after the 10-character tag. [html5] and unknown
	 * text are passed with IS_FLASH false, and unknown text has a null URI.
	 */
	final void openFlashChapter(String flashUrl, int articleId) {
		String flashSrc = null;
		boolean flash = true;
		if (flashUrl.startsWith("[flashapp]")) {
			String fname = "data/" + pageKey() + "/" + articleId + ".swf";
			try {
				activity.getAssets().open(fname).close();
				flashSrc = "file:///android_asset/" + fname;
			} catch (Exception e1) {
				flashSrc = flashUrl.substring(10).trim();
			}
		} else if (flashUrl.startsWith("[flash]")) {
			flashSrc = flashUrl.substring(7).trim();
		} else if (flashUrl.startsWith("[flashvid]")) {
			flashSrc = flashUrl.substring(10).trim();
		} else if (flashUrl.startsWith("[html5]")) {
			flashSrc = flashUrl.substring(7).trim();
			flash = false;
		} else {
			flash = false;
		}

		Intent intent = new Intent();
		intent.putExtra("URI", flashSrc);
		intent.putExtra("IS_FLASH", flash);
		// The chosen source and flag are handed to the MyPlayer page as intent extras.
		wkFramework.startWkPage(activity, "bookreader", "MyPlayer", 0, intent);
	}

	/**
	 * A null object or one without a chapters array stores the result but leaves the list's
	 * current adapter in place.
	 */
	private void showChapterIndex(JSONObject jObj) {
		chapterJson = jObj;
		JSONArray jarray = chapterJson == null ? null : chapterJson.optJSONArray("chapters");
		if (jarray != null) {
			IndexAdapter indexAdapter = new IndexAdapter(this, jarray);
			aq.id(BookViewId.INDEX_LISTVIEW.getId()).getListView().setAdapter(indexAdapter);
		}
	}

	void loadChapterFromBytes(byte[] bytes) {
		try {
			// Decoding needs the current author and work ids, so they must already be set by
			// readBookIds or applyPubInfo.
			JSONObject json = BookDataParser.decode(bytes, authorId, workId);
			showChapterIndex(json);
		} catch (Exception e) {
		}
	}

	/**
	 * Builds a fresh IndexAdapter only to get the same flattened chapter list the index shows. The
	 * chapter content is inspected only in cover mode, and only when a small asset decodes to a
	 * wtext whose first entry carries a flash or html5 tag.
	 */
	boolean isFlashChapter(int articleId) {
		JSONArray jarray = chapterJson.optJSONArray("chapters");
		List<ChapterParser> chapters = new IndexAdapter(this, jarray).items;
		String articleUrl = null;
		// articleId is a position in the index list, where subchapters follow their parent. If it
		// is out of range, articleUrl stays null and it is no flash chapter.
		if (chapters.size() > articleId) {
			ChapterParser chapter = chapters.get(articleId);
			articleUrl = chapter.path;
		}
		if (articleUrl != null && articleUrl.length() > 0) {
			String fname = FileHelper.getFileName(articleUrl);
			if (coverMode) {
				try {
					byte[] bytes = readAsset(fname);
					// only short chapters can hold a flash or html5 link
					if (bytes != null && bytes.length <= 300) {
						JSONObject json = BookDataParser.decode(bytes, authorId, workId);
						JSONArray wtext = json.getJSONArray("wtext");
						String text = wtext.get(0).toString();
						if (System.getProperty("z") != null)
							Log.i("WKAPP", "isFlashOrHtml5:" + text);
						if (text.startsWith("[flash]")
								|| text.startsWith("[html5]")
								|| text.startsWith("[flashapp]")
								|| text.startsWith("[flashvid]")) {
							flashUrl = text;
							return true;
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return false;
	}

	/**
	 * Returns true whenever an active network info object exists, without checking its connection
	 * state.
	 */
	Boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null ? true : false;
	}

	/**
	 * Listens for the reply to wkFramework.ping; it is registered only in cover mode.
	 */
	static class AppPingReceiver extends BroadcastReceiver {
		final BookReader reader;

		AppPingReceiver(BookReader reader)
		{
			super();
			this.reader = reader;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The message is used only for logging.
			String msg = intent.getStringExtra("MSG");
			boolean success = intent.getBooleanExtra("SUCCESS", false);
			if (success)
			{
				if (System.getProperty("z") != null)
					Log.i("WKAPP", "Receive App Ping Broadcast: success: " + msg);
				// The receiver is removed after the first successful reply, so later pings do not
				// trigger the follow-up again.
				reader.unregisterAppPingReceiver();
				// For example, after 2000 ms the overlay is hidden and PingTimeoutPoster is
				// scheduled on a Timer 3000 ms later; after 6000 ms PingTimeoutTask runs on the UI
				// thread at once.
				long elapsed = System.currentTimeMillis() - reader.startTime;
				// the follow-up task runs no sooner than five seconds after the page was created
				if (elapsed > 5000L)
				{
					reader.activity.runOnUiThread(new PingTimeoutTask(this));
				}
				else 
				{
					reader.loadingView.setVisibility(View.GONE);
					Timer timer = new Timer();
					timer.schedule(new PingTimeoutPoster(this), 5000L - elapsed);
				}
			}
			else 
			{
				if (System.getProperty("z") != null)
					Log.i("WKAPP", "Receive App Ping Broadcast: failed: " + msg);
				// On failure the receiver stays registered, so a later successful ping can still
				// proceed.
				reader.activity.runOnUiThread(new LoadFailedToast(this));
			}
		}
	}
}
