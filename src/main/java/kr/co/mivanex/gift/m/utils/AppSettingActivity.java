/*
 * Lets the user pick, add and delete server host entries kept through GPPreferenceManager, on a
 * list screen locked to portrait. onCreate binds CustomArrayAdapter to the list, loads the stored
 * list into arrayList through setArrayList, and wires up an add dialog. The adapter reads
 * arrayList directly, so every edit to the list is followed by saveArrayList and
 * notifyDataSetChanged. Choosing a host stores it as the server mode, then closes the task's
 * activities and ends the process, so the new choice is read on the next launch.
 */
package kr.co.mivanex.gift.m.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

import kr.co.mivanex.gift.m.R;
import kr.co.mivanex.gift.m.manager.GPAlertManager;
import kr.co.mivanex.gift.m.manager.GPPreferenceManager;

public class AppSettingActivity extends AppCompatActivity {

    private Context mContext;

    private ListView mListView;

    /**
     * Host names in display order. setArrayList replaces the whole list, and the adapter's
     * getCount and getView index into this list rather than into the ArrayAdapter's own storage.
     */
    private ArrayList<String> arrayList;

    private CustomArrayAdapter adapter;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mContext = this;

        mListView = (ListView)findViewById(R.id.appSettingList);

        // Built with no items: the row count comes from the overridden getCount, so the list stays
        // empty until setArrayList assigns arrayList.
        adapter = new CustomArrayAdapter(this, R.layout.adapter_app_setting_list);

        mListView.setAdapter(adapter);
        // Saves the tapped host and exits at once, with no confirmation, unlike the text tap in
        // getView, which shows an alert first.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GPPreferenceManager.getInstance(mContext).setServerMode(arrayList.get(position));

                // finishAffinity closes this activity and those below it in the task before
                // System.exit ends the process, so a relaunch starts fresh with the saved mode.
                ActivityCompat.finishAffinity(((Activity)mContext));
                System.runFinalization();
                System.exit(0);
            }
        });

        // Runs after mListView.setAdapter because it ends by calling adapter.notifyDataSetChanged,
        // which needs adapter to be assigned already.
        setArrayList();

        View addButton = findViewById(R.id.appSettingAdd);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("호스트 추가하기");

                // Set up the input
                final EditText input = new EditText(mContext);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);

                // Set up the buttons
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed but not otherwise checked, so an empty or repeated
                        // host is added as typed, then persisted and shown.
                        arrayList.add(input.getText().toString().trim());
                        saveArrayList();
                        adapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });
    }

    private void saveArrayList() {
        GPPreferenceManager.getInstance(mContext).setServerList(arrayList);
    }

    private void setArrayList() {

        if (arrayList == null) {
            arrayList = new ArrayList<>();
        }

        // The stored list replaces whatever list was created above; if this returns null, getCount
        // reports zero rows.
        arrayList = GPPreferenceManager.getInstance(mContext).getServerList();

        setAdapter();
    }

    private void setAdapter() {
        adapter.notifyDataSetChanged();
    }

    private class CustomArrayAdapter extends ArrayAdapter<String> {

        public CustomArrayAdapter(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.d("grs getView", "" + position);

            View mView = convertView;

            if (mView == null) {
                // A new row is inflated only when no recycled view is given; on a recycled row the
                // checkbox, text and listeners are all overwritten below, so state from its
                // earlier position doesn't carry over.
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mView = vi.inflate(R.layout.adapter_app_setting_list, null);
            }

            CheckBox checkBox = (CheckBox) mView.findViewById(R.id.adapter_check);


            String mMode = arrayList.get(position);

            // The check mark is derived rather than stored: a row is checked when its host equals
            // the saved server mode. For example, with mode "b" and list [a, b, c], only row 1 is
            // checked.
            if (mMode.equals(GPPreferenceManager.getInstance(mContext).getServerMode())) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            TextView textView = (TextView) mView.findViewById(R.id.adapter_text);
            textView.setText(arrayList.get(position));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GPPreferenceManager.getInstance(mContext).setServerMode(arrayList.get(position));

                    // Unlike the plain row tap, this shows an alert first and exits only when the
                    // user acknowledges it.
                    GPAlertManager.getInstance().showAlert(mContext, "호스트가 변경되어 앱을 재실행 합니다.", "확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.finishAffinity(((Activity)mContext));
                            System.runFinalization();
                            System.exit(0);
                        }
                    }, false);
                }
            });

            Button button = (Button) mView.findViewById(R.id.adpater_delete);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rows 0 and 1 count as defaults and cannot be removed; with [a, b, c], only
                    // c's delete button has any effect.
                    if (position < 2) {
                        GPAlertManager.getInstance().showAlert(mContext, "기본 설정은 삭제할 수 없습니다.", "확인");
                        return;
                    }

                    // position was captured when the row was bound; notifyDataSetChanged rebinds
                    // the rows, so later taps use the shifted indexes.
                    arrayList.remove(position);

                    saveArrayList();

                    adapter.notifyDataSetChanged();
                }
            });

            return mView;
        }

        @Override
        public int getCount() {
            // Covers the time before setArrayList assigns the list.
            if (arrayList == null) {
                return 0;
            }

            return arrayList.size();
        }
    }
}
