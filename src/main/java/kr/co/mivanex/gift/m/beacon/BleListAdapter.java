/*
 * Keeps a list of scanned beacon records for a RecyclerView and shows each record's encrypted data
 * as one text row. New scans arrive through addItem, which drops a record whose encrypted data
 * equals one already listed and otherwise appends it and redraws the list. The view holder
 * inflates item_ble and fills its ble_data text on every bind.
 */
package kr.co.mivanex.gift.m.beacon;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorletec.kbap.data.ScanData;

import java.util.ArrayList;

import kr.co.mivanex.gift.m.R;

public class BleListAdapter extends RecyclerView.Adapter<BleListAdapter.BleViewHolder> {

    private static String TAG = "BleListAdapter";

    public Context mContext;

    public View mItemView;

    private ArrayList<ScanData> items = new ArrayList<>();

    public BleListAdapter(){
    }

    /**
     * Stores the caller's list itself, not a copy, so later adds and clears made here are seen
     * through the caller's reference too.
     */
    public BleListAdapter(Context context, ArrayList<ScanData> bleInfoList) {
        this.mContext = context;
        this.items = bleInfoList;
    }

    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    @NonNull
    @Override
    public BleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        mContext = parent.getContext();
        mItemView = LayoutInflater.from(mContext).inflate(R.layout.item_ble, parent, false);

        return new BleViewHolder(mItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BleViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Duplicates are found by a linear scan comparing encrypted data with equals, which needs each
     * stored item's data to be non-null. With rows "A" and "B", adding "B" changes nothing, while
     * adding "C" appends it and redraws every row.
     */
    public void addItem(ScanData bleInfo) {
        Log.e(TAG, "addItem encryptedData : " + bleInfo.getEncryptedData());
        if (items.size() > 0) {
            Boolean isExist = false;
            for (ScanData bi : items) {
                if (bi.getEncryptedData().equals(bleInfo.getEncryptedData())) {
                    isExist = true;
                }
            }
            if (!isExist) {
                items.add(bleInfo);
                notifyDataSetChanged();
            }
        } else {
            items.add(bleInfo);
            notifyDataSetChanged();
        }
    }

    public ArrayList getBleItems() {
        return items;
    }

    /**
     * Empties the list without notifying the adapter, so the caller has to refresh the view
     * itself.
     */
    public void clearItems() {
        if (items.size() > 0) {
            items.clear();
        }
    }

    public class BleViewHolder extends RecyclerView.ViewHolder{
        TextView text;

        public BleViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(ScanData bleInfo){
            Log.e("GRS ble adapter", "bind data : " + bleInfo.getEncryptedData());
            text = itemView.findViewById(R.id.ble_data);
            text.setText("GRS Device - encryptedData is \n" + bleInfo.getEncryptedData());
        }
    }
}
