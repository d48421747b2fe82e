package kr.co.mivanex.gift.m.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * Opens a file picker for a page's file input and hands the chosen file back to the page. The
 * activity passes its result for UploadController.FILE_SELECTED to onResult.
 */
public class UploadHandler {
    private final UploadController mController;
    private ValueCallback<Uri> mUploadMessage;

    public UploadHandler(UploadController controller) {
        mController = controller;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mUploadMessage = uploadMsg;
        String type = acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType.split(";")[0];
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        mController.getActivity().startActivityForResult(Intent.createChooser(intent, null), UploadController.FILE_SELECTED);
    }

    public void onResult(int resultCode, Intent intent) {
        Uri result = resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
        mUploadMessage.onReceiveValue(result);
    }
}
