/*
 * Shows a translucent full-screen watermark from a Service and removes it on request. show()
 * builds a TextView subclass and lets drawView() give it an image background for the current
 * orientation, or the text "Secret" when no image loads. It then adds the view to the
 * WindowManager, and hidden() removes it. m_oView records whether an overlay exists, and m_bIsShow
 * mirrors it for isShow().
 */
package com.eldelor.coreshield.corelib.util;

import android.app.Service;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.eldelor.coreshield.corelib.exposure.image.ImageFactory;

public class CWaterMark {
	private Context m_oContext;
	private WindowManager m_oWinManager;
	private TextView m_oView;
	
	private boolean m_bIsShow;
	
	/**
	 * Drawable alpha runs from 0 to 255, so 77 leaves the watermark image about 30% opaque.
	 */
	private final int DEFAULT_TRANSPARENCY = 77;
	
	/**
	 * Only a Service context is accepted, and any other context throws, so an object always has a
	 * window service to attach the overlay to.
	 */
	public CWaterMark(Context context) throws Exception {
		if (context instanceof Service)	{
			m_oContext = context;
			
			m_oWinManager = (WindowManager)m_oContext.getSystemService(Service.WINDOW_SERVICE);
			
			m_bIsShow = false;
		}
		else throw new Exception ("Can not Create Object");
	}
	
	public void show() {
		if (m_oView == null) {	    
		    WindowManager.LayoutParams oParams = new WindowManager.LayoutParams(
		    		WindowManager.LayoutParams.MATCH_PARENT,
		    		WindowManager.LayoutParams.MATCH_PARENT,
		        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN |
		        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
		        PixelFormat.TRANSLUCENT
		    );
		    
		    CWaterMarkView view = new CWaterMarkView(m_oContext) {
		    	@Override 
		    	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		    		super.onSizeChanged(w, h, oldw, oldh);
		    		
		    		// This reads m_oView rather than the local view. m_oView is assigned before
		    		// addView, so a size change from rotation redraws the live overlay, and after
		    		// hidden() drawView simply ignores the null.
		    		drawView(m_oView);
		    	}
		    };

			view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
			));

			drawView(view);
			
			m_oView = view;

			m_oWinManager.addView(view, oParams);
			
			m_bIsShow = true;
		}
	}
	
	public boolean isShow() {
		return m_bIsShow;
	}
	
	public void hidden() {
		if (m_oView != null) {
			m_oWinManager.removeView(m_oView);
			m_oView = null;
			
			m_bIsShow = false;
		}
	}
	
	private void drawView(TextView oView) {
		WindowManager wm = (WindowManager)m_oContext.getSystemService(Service.WINDOW_SERVICE);
		int nRotation = wm.getDefaultDisplay().getRotation();
		String sSide;
		// Rotation 0 or 180 picks the portrait image and 90 or 270 the landscape one, so a redraw
		// after rotation swaps the image to match.
		if(nRotation == Surface.ROTATION_0 || nRotation == Surface.ROTATION_180) { // Portrait
			sSide = "kr/co/dcsc/corelib/exposure/image/watermark_p.png";
		} else {
			sSide = "kr/co/dcsc/corelib/exposure/image/watermark_l.png";
		}
		
		Drawable d = ImageFactory.makeDrawable(sSide);
		
		if (d != null)	{
			d.setAlpha(DEFAULT_TRANSPARENCY);
			
			if (oView != null) oView.setBackgroundDrawable(d);
		}
		else {
			if (oView != null) oView.setText("Secret");
		}
	}

	private class CWaterMarkView extends TextView {
		private final String TAG = CWaterMarkView.class.getSimpleName();
		
		public CWaterMarkView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public CWaterMarkView(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}

		public CWaterMarkView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
		}
		
		/**
		 * This replaces TextView's own text drawing. It paints the view's text at 75 px, centred,
		 * after rotating the canvas 45 degrees counter-clockwise about the view centre; the
		 * background image is drawn underneath beforehand.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			final int TEXT_SIZE = 75;
			final int TEXT_ALPHA = 0x30;
			final int TEXT_RED = 0xFF;
			final int TEXT_GREEN = 0x00;
			final int TEXT_BLUE = 0x00;
			
			final float rotation = -45;
			final int xPos = (getWidth() / 2);
			final int yPos = (getHeight() / 2);
			
			Paint paint = new Paint();
            paint.setTextSize(TEXT_SIZE);
            // Packs ARGB into one int, 0x30FF0000. Alpha 0x30 is 48 of 255, about 19% opaque, with
            // full red and no green or blue.
            paint.setColor((TEXT_ALPHA << 24) | (TEXT_RED << 16) | (TEXT_GREEN << 8) | (TEXT_BLUE) );
            paint.setTextAlign(Paint.Align.CENTER);

            canvas.rotate(rotation, xPos, yPos);

            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(this.getText().toString(), xPos, yPos, paint);
		}
	}
}
