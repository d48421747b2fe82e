/*
 * Lists stored push messages with the newest first. onCreate reads every row from the DBUtils
 * helper, parses each row's msgdata JSON and '|'-separated extdata into PushListInfo entries, and
 * hands that same list to PushListAdapter. Tapping an entry opens PushDetailActivity, or, for a
 * type "1" entry with a link, opens the link through ACTION_VIEW. Rows that fail to parse are
 * logged and skipped, and ext types other than "0" and "1" are never added.
 */
package kr.co.mivanex.gift.m.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import kr.co.mivanex.gift.m.R;
import kr.co.mivanex.gift.m.push.db.DBUtils;

import org.json.JSONObject;

public class PushListActivity extends Activity {

	/**
	 * Shared by the adapter and the click listener, so a list position indexes the same entry in
	 * both.
	 */
	private ArrayList<PushListInfo> mPushList = new ArrayList<PushListInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.push_activity_list);

		Cursor cursor = DBUtils.getDbOpenHelper(this).getPushAppMassageALL();
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {

					String bodyStr, extStr, dateStr;
					String[] breakStr;

					// Any exception for a row, such as msgdata that is not JSON or lacks MESSAGE,
					// drops only that row, and the loop continues.
					do {
						try {
							bodyStr = cursor.getString(cursor.getColumnIndex("msgdata"));
							extStr = cursor.getString(cursor.getColumnIndex("extdata"));
							dateStr = cursor.getString(cursor.getColumnIndex("date"));
							Log.e("PushListActivity", "[PushListActivity] jsonData:" + bodyStr + ", ext:" + extStr + ", date:" + dateStr);

							JSONObject obj;
							String message = "";
							obj = new JSONObject(bodyStr);
							message = obj.getString("MESSAGE");

							ArrayList<String> resultStr = new ArrayList<String>();
							if (extStr != null) {
								// split takes a regex, so the pipe is escaped. For example,
								// "1|label|img|link" yields type "1", title "label", image "img"
								// and a fourth field "link".
								breakStr = extStr.split("\\|");
								resultStr = new ArrayList<String>(Arrays.asList(breakStr));
							}
							// A null extdata leaves the list empty, so the row is skipped. An ext
							// with no '|' has one field, so get(1) throws and the catch skips the
							// row.
							if (resultStr.size() > 0) {
								String type = resultStr.get(0);
								String title = resultStr.get(1);
								if (type.equals("0")) {
									// Inserting at index 0 reverses cursor order, so the last row
									// read appears at the top.
									mPushList.add(0, new PushListInfo(type, title, message, "", "", "", dateStr));
								} else if (type.equals("1")) {
									String imageUrl = "";
									if (resultStr.size() > 2) {
										imageUrl = resultStr.get(2);
									}

									String encryptData = "";
									if (resultStr.size() > 3) {
										encryptData = resultStr.get(3);
									}

									// The fourth ext field is stored as the url and the third as
									// the image, while encrypt is left empty.
									mPushList.add(0, new PushListInfo(type, title, message, "", encryptData, imageUrl, dateStr));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} while (cursor.moveToNext());
				}
			}
		}
		
		PushListAdapter pushListAdapter = new PushListAdapter(this, mPushList);
		
		ListView listView = (ListView)findViewById(R.id.listView);
		listView.setAdapter(pushListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long id) {
				
				PushListInfo curInfo = mPushList.get(position);
				
				String type = curInfo.getType();
				if (type.equals("0")) {
					Intent intent = new Intent(PushListActivity.this, PushDetailActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("title", curInfo.getTitle());
					intent.putExtra("message", curInfo.getMessage());
					startActivity(intent);
				} else if (type.equals("1")) {
                    // An empty url sends the entry to the detail screen with its image. Otherwise
                    // the link is opened by whichever app handles ACTION_VIEW for it.
                    if (TextUtils.isEmpty(curInfo.getUrl())) {
                        Intent intent = new Intent(PushListActivity.this, PushDetailActivity.class);
                        intent.putExtra("type", type);
                        intent.putExtra("title", curInfo.getTitle());
                        intent.putExtra("message", curInfo.getMessage());
                        intent.putExtra("img", curInfo.getImage());
                        startActivity(intent);

                    } else {
                        Intent implicitIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(curInfo.getUrl()));
                        startActivity(implicitIntent);
                    }
				}
			}
		});

	}
	
	/**
	 * Holds one list row; its fields are set only by the constructor and have no setters.
	 */
	public class PushListInfo {
		
		private String type;
		private String title;
		private String message;
		private String encrypt;
		private String url;
		private String image;
		private String date;
		
		public PushListInfo(String type, String title, String message, String encrypt, String url, String img, String date) {
			this.type = type;
			this.title = title;
			this.message = message;
            this.encrypt = encrypt;
            this.url = url;
            this.image = img;
			this.date = date;
		}
		
		public String getType() {
			return this.type;
		}
		
		public String getTitle() {
			return this.title;
		}
		
		public String getMessage() {
			return this.message;
		}
        
        public String getEncrypt() {
            return this.encrypt;
        }
		
        public String getUrl() {
            return this.url;
        }
        
        public String getImage() {
            return this.image;
        }
        
		public String getDate() {
			return this.date;
		}
	}
	
	public class PushListAdapter extends BaseAdapter {
		
		private ArrayList<PushListInfo> mList = new ArrayList<PushListInfo>();
		private Context mContext;
		
		/**
		 * Keeps the caller's list reference rather than a copy, so adapter positions match
		 * mPushList.
		 */
		public PushListAdapter(Context context, ArrayList<PushListInfo> list) {
			mContext = context;
			mList = list;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}
		
		@Override
		public Object getItem(int position) {
			
			return null;
		}
		
		@Override
		public long getItemId(int posiotn) {
			
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			// Reuses convertView when the ListView supplies one and inflates the row layout only
			// when it does not.
			if(v == null){
				LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.push_listitem, null);
			}
			
			final PushListInfo curInfo = mList.get(position);
			
			TextView itemTitleTextView = (TextView)v.findViewById(R.id.listitem_textiew_title);
			itemTitleTextView.setText(curInfo.getTitle());
			
			TextView itemMessageTextView = (TextView)v.findViewById(R.id.listitem_textiew_message);
			itemMessageTextView.setText(curInfo.getMessage());
			
			TextView itemDateTextView = (TextView)v.findViewById(R.id.listitem_textiew_date);
			itemDateTextView.setText(curInfo.getDate());
			
			v.getTag(position);
			
			return v;
		}
		
	}
	
}
