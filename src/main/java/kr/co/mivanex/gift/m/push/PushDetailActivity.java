/*
 * Shows one stored push message. It reads the title and message extras, using the body extra when
 * message is empty. When an img URL is present, it loads the image with Universal Image Loader and
 * reveals the image view only once the bitmap arrives.
 */
package kr.co.mivanex.gift.m.push;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import kr.co.mivanex.gift.m.R;

public class PushDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.push_activity_detail);

        String title = getIntent().getStringExtra("title");
        String message = getIntent().getStringExtra("message");
        // TextUtils.isEmpty covers both a missing extra and an empty string.
        if (TextUtils.isEmpty(message)) {
            message = getIntent().getStringExtra("body");
        }
		
		TextView titleTextView = (TextView) findViewById(R.id.text_detail_title);
		titleTextView.setText(title);
		
		TextView messageTextView = (TextView) findViewById(R.id.text_detail_message);
		messageTextView.setText(message);

        String image = getIntent().getStringExtra("img");
        if (!TextUtils.isEmpty(image)) {
            final ImageView imageView = (ImageView) findViewById(R.id.image_detail_img);
            // The loader singleton is given a configuration before loadImage, because the library
            // requires init before its first load.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
            ImageLoader.getInstance().init(config);

            ImageLoader.getInstance().loadImage(image, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    imageView.setImageBitmap(loadedImage);
                    imageView.setVisibility(View.VISIBLE);
                }
            });
        }
	}

}
