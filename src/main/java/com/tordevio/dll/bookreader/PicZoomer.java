/*
 * Shows one image full screen in a ScaleView. The IMAGE_URL extra is decoded as a local file path
 * in coverMode or offlineMode and otherwise loaded as a URL through aq; offlineMode comes from the
 * offline_read extra.
 */
package com.tordevio.dll.bookreader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tordevio.wkbase.WkFramework;

public class PicZoomer extends BasePage {
	private Bitmap bitmap;
	private LinearLayout createLayout() {
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		linearLayout.addView(createScaleView());

		return linearLayout;
	}

	private ScaleView createScaleView() {
		ScaleView imageView = new ScaleView(activity);
		// The fixed id 2001 is how aq.id(2001) in onCreate finds this view after setContentView.
		imageView.setId(2001);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		imageView.setOnImageClickListener(new ImageZoomClickListener(this));
		return imageView;
	}

	@Override
	public void onCreate(WkFramework framework, Activity activity) {
		super.onCreate(framework, activity);
		
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent intent = activity.getIntent();
		String uri = intent.getStringExtra("IMAGE_URL");
		offlineMode = intent.getBooleanExtra("offline_read", false);
		activity.setContentView(createLayout());

		if(coverMode || offlineMode){
			// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
			bitmap = BitmapFactory.decodeFile(uri);
			aq.id(2001).image(bitmap);
		} else {
			aq.id(2001).image(uri, true, true);
		}
	}
}
