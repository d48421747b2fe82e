/*
 * Base activity that, when created, loads the shared PreferenceUtil and builds a Retrofit client
 * for RetrofitInterface from the RELEASE base URL resource, both kept in protected fields for
 * subclasses. It also runs the contact-picking flow: reqContractPermission stores the WebView,
 * asks for READ_CONTACTS once, later sends a denied user to the app's settings, and otherwise
 * opens the phone contact picker. onCreate must have run first, since the flow reads preference.
 */
package kr.co.mivanex.gift.m;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import kr.co.mivanex.gift.m.handler.RetrofitInterface;
import kr.co.mivanex.gift.m.utils.Constants;
import kr.co.mivanex.gift.m.utils.Logger;
import kr.co.mivanex.gift.m.utils.PreferenceUtil;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BaseActivity extends AppCompatActivity {
  private final int REQ_CONTACT_PERMISSION = 1001;
  protected PreferenceUtil preference;
  protected RetrofitInterface retrofitInterface;
  private WebView webview = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initData();
    initRetrofit();
  }

  private void initData() {
    preference = PreferenceUtil.getInstance(BaseActivity.this);
  }

  private void initRetrofit() {
    HttpLoggingInterceptor httpLoggingInterceptor;
    httpLoggingInterceptor = new HttpLoggingInterceptor();
    // BODY level logs full request and response bodies along with headers.
    httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);


    OkHttpClient client = new OkHttpClient.Builder()
      .addInterceptor(httpLoggingInterceptor)
      .build();

    Retrofit retrofit = new Retrofit.Builder()
      .baseUrl(getString(R.string.RELEASE))
      .addConverterFactory(GsonConverterFactory.create())
      .build();

    // retrofitInterface becomes a generated implementation whose calls go to the base URL, with
    // Gson converting JSON bodies.
    retrofitInterface = retrofit.create(RetrofitInterface.class);

  }


  public void reqContractPermission(final WebView webview) {
    this.webview = webview;
    // The first call reads the default true, saves false and asks the system, with the outcome
    // coming back in onRequestPermissionsResult; later calls check the live permission instead.
    if (preference.getBooleanForDefault(Constants.Common.IS_FIRST_REQ_CONTACT_PERMISSION, true)) {
      preference.put(Constants.Common.IS_FIRST_REQ_CONTACT_PERMISSION, false);
      ActivityCompat.requestPermissions(BaseActivity.this, new String[]{"android.permission.READ_CONTACTS"}, REQ_CONTACT_PERMISSION);
    } else if (ContextCompat.checkSelfPermission(BaseActivity.this, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_DENIED) {
      new AlertDialog.Builder(BaseActivity.this)
        .setMessage(R.string.msg_contact_permission)
        .setPositiveButton(R.string.ok, (dialog, which) -> {
          // Opens this app's details page in system settings, where the user can grant the
          // permission by hand.
          Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
            Uri.parse("package:" + getPackageName()));
          intent.addCategory(Intent.CATEGORY_DEFAULT);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
        })
        .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
        .setCancelable(true)
        .create()
        .show();
    } else {
      Log.d("Grs showContact", "권한 있음");
      showContact();
    }
  }

  private void webViewEvaluateJS(String javascriptFunc, String flag) {
    // Posting runs the script on the WebView's thread; for javascriptFunc "onPick" and flag "Y"
    // the script is onPick('Y');, and its result is ignored. reqContractPermission must have set
    // webview first.
    webview.post(() -> {
      webview.evaluateJavascript(javascriptFunc + "('" + flag + "');", new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String s) {
        }
      });
    });
  }

  public void showContact() {
    Log.d("grs showContact", "::openContacts showContact::");
    Intent intent = new Intent(Intent.ACTION_PICK);
    // Limits the pick to phone entries; the result arrives in onActivityResult with
    // REQUEST_CODE_ACTION_CONTACT, which here is only logged.
    intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
    startActivityForResult(intent, Constants.Common.REQUEST_CODE_ACTION_CONTACT);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.d("base requestCode:"+requestCode);
    Logger.d("base resultCode:"+resultCode);
    Logger.d("base data:"+data);

  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == REQ_CONTACT_PERMISSION) {
      // An empty grantResults is skipped, and a refusal does nothing here.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        //권한이 승인된 경우 처리
        showContact();
      }
    }
  }


}
