/*
 * Routes every navigation of the app's WebView. URLs on the app's custom scheme are native
 * commands such as scanners, contact and gallery pickers, brightness, vibration, update dialogs,
 * location tracking and permission screens. Two payment-app schemes launch those apps, intent: and
 * other non-web schemes become Android intents, and ordinary web URLs are left to the WebView.
 * Both shouldOverrideUrlLoading overloads run one chain in the same order: package-string check,
 * background change, identity-host redirect, custom scheme, payment schemes, ClientType with
 * payUrlLoading, tel/mailto/sms, then the intercept hook. Most helpers cast the WebView's context
 * to MainActivity, so the WebView must live in that activity.
 */
package kr.co.mivanex.gift.m.webView;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.gun0912.tedpermission.provider.TedPermissionProvider;
import com.journeyapps.barcodescanner.ScanOptions;

import java.net.URISyntaxException;
import java.net.URLDecoder;

import kr.co.mivanex.gift.m.ErrorActivity;
import kr.co.mivanex.gift.m.MainActivity;
import kr.co.mivanex.gift.m.R;
import kr.co.mivanex.gift.m.SnapTagActivity;
import kr.co.mivanex.gift.m.SplashActivity;
import kr.co.mivanex.gift.m.handler.GRSJavaScriptInterface;
import kr.co.mivanex.gift.m.handler.ScriptHandlerCallback;
import kr.co.mivanex.gift.m.manager.GPPreferenceManager;
import kr.co.mivanex.gift.m.model.resVo.SrvUrlResponse;
import kr.co.mivanex.gift.m.pay.ClientType;
import kr.co.mivanex.gift.m.scanner.CustomScannerBarcodeActivity;
import kr.co.mivanex.gift.m.scanner.CustomScannerQrActivity;
import kr.co.mivanex.gift.m.utils.Constants;
import kr.co.mivanex.gift.m.utils.Logger;
import kr.co.mivanex.gift.m.utils.PackageUtil;
import kr.co.mivanex.gift.m.utils.PermissionUtil;

/**
 * WebViewClient subclass whose callbacks run on the UI thread, as WebView requires; besides the
 * callback reference it keeps only the timing fields and the isNiceSuccess flag declared further
 * down.
 */
public class HCGWebViewClient extends WebViewClient {

    GRSJavaScriptInterface grsJavaScriptInterface;

    /**
     * Optional listener; onPageFinished checks it for null, so pages load normally when it was
     * never set.
     */
    ScriptHandlerCallback scriptHandlerCallback;

    public void setScriptHandlerCallback(ScriptHandlerCallback scriptHandlerCallback){
        this.scriptHandlerCallback = scriptHandlerCallback;
    }


    /**
     * Called when the WebView's renderer process dies or is killed. Instead of recovering the
     * WebView it restarts the whole app: it gets the package's launch intent, closes the current
     * task, starts that intent and ends the process.
     */
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        Log.i("onRenderProcessGone", "########### : " + "onRenderProcessGone");

            Intent launchIntent=view.getContext().getPackageManager().getLaunchIntentForPackage(view.getContext().getPackageName());
            // CLEAR_TOP closes any activities above an existing instance of the launcher activity
            // instead of stacking a new copy on them.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // finishAndRemoveTask exists from API 21; older devices can only finish the activity,
            // which leaves the task in the recents list.
            if (android.os.Build.VERSION.SDK_INT >=  21) {
                ((Activity)view.getContext()).finishAndRemoveTask();
            } else {
                ((Activity)view.getContext()).finish();
            }
            // The launch intent is handed to the system before System.exit, so the restart request
            // already exists when the process terminates.
            view.getContext().startActivity(launchIntent);
            System.exit(0);


        return super.onRenderProcessGone(view, detail);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        uri.getPath();
        Log.i("url1 loading", url);
        Log.i("url1 uri", uri.toString());

        // Any URL containing this package string goes to onKakao and is always consumed, whatever
        // onKakao returns; it runs before the scheme checks, so it wins over every other rule.
        if(url.contains("com.kakao.talk")){
            onKakao(view, url);
            return true;
        }

        // Runs for every URL that gets this far, custom-scheme commands and plain web links alike;
        // it casts the context to MainActivity.
        changeMainBackgroundColor(view.getContext());

        // Case-insensitive match on the whole URL. The WebView is sent to the stored server-mode
        // URL, but the method does not return: the same URL still goes through the checks below,
        // so ClientType may still decide the result.
        if(url.toLowerCase().contains("safe.ok-name.co.kr")){
            Log.d("grs card safe", "safe.ok-name.co.kr");
            view.loadUrl(GPPreferenceManager.getInstance(view.getContext()).getServerMode());
        }

        if("lottegrsapp".equalsIgnoreCase(scheme)) {

            // closeActivity is matched anywhere in the URL, not only as the host, and finishing
            // does not stop dispatch: a URL with that text and a known host still runs that host's
            // command.
            if(url.contains("closeActivity")){
                ((Activity)view.getContext()).finish();
            }
            // A custom-scheme URL without a host skips every command and falls through to the
            // tel/mailto/sms checks and the intercept hook below.
            if (host != null) {
                if(host.equalsIgnoreCase("go")) {
                    String gourl = uri.getQueryParameter("url");
                    int iIndex = gourl.indexOf("http");
                    Log.d("grs gourl", gourl.substring(iIndex));
                    popMainActivity(view.getContext(), gourl.substring(iIndex));
                }
                else if(host.equalsIgnoreCase("run")) {
                    String runurl = uri.getQueryParameter("url");
                    int iIndex = runurl.indexOf("http");
                    Log.d("grs runurl", runurl.substring(iIndex));
                    popMainActivity(view.getContext(), runurl.substring(iIndex));
                }
                else if(host.equalsIgnoreCase("goHome")) {
                    gotoMainUrl(view);
                }
                else if(host.equalsIgnoreCase("openBrowser")) {
                    // Opens the extracted http URL in an external app. The start uses the context
                    // held by TedPermissionProvider rather than the WebView's, which is why
                    // FLAG_ACTIVITY_NEW_TASK is added.
                    String runurl = uri.getQueryParameter("url");
                    int iIndex = runurl.indexOf("http");
                    Log.d("grs runurl", runurl.substring(iIndex));
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(runurl.substring(iIndex)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    TedPermissionProvider.context.startActivity(intent);
                }
                else if(host.equalsIgnoreCase("displaybrightnessmax")) {
                    displayBrightnessMax(view.getContext());
                }
                else if(host.equalsIgnoreCase("displaybrightnessorigin")) {
                    displaybrightnessorigin(view.getContext());
                }
                else if(host.equalsIgnoreCase("stampafter")) {
                    // stampafter, tableorder and papergiftcard all go to gotoQRCodeActivity2 with
                    // the host as the command and func as an extra; for tableorder func must be
                    // present, because gotoQRCodeActivity2 calls equals on it.
                    String func = uri.getQueryParameter("func");
                    gotoQRCodeActivity2(view.getContext(), host, func);
                }
                else if(host.equalsIgnoreCase("tableorder")) {
                    String func = uri.getQueryParameter("func");
                    gotoQRCodeActivity2(view.getContext(), host, func);
                }
                else if(host.equalsIgnoreCase("papergiftcard")){
                    String func = uri.getQueryParameter("func");
                    gotoQRCodeActivity2(view.getContext(), host, func);
                }
                else if(host.equalsIgnoreCase("barcodeImageRead")) {
                    // Opens the gallery picker instead of the camera; the picked image comes back
                    // through MainActivity's activity result.
                    String func = uri.getQueryParameter("func");
                    scanImageBarcode(view.getContext(), host, func);
                }
                else if(host.equalsIgnoreCase("openContacts")) {
                    uri.getQueryParameter("func");
                    // Starts the contact picker; the selection returns to MainActivity under
                    // REQUEST_CODE_CONTACT_ACTIVITY.
                    openContactsActivity(view.getContext());
                }
                else if(host.equalsIgnoreCase("appUpdate('F')")) {
                    appUpdate(view.getContext(),"F");
                }
                else if(host.equalsIgnoreCase("appUpdate('S')")) {
                    appUpdate(view.getContext(),"S");
                }
                else if(host.equalsIgnoreCase("appUpdate('N')")) {
                    appUpdate(view.getContext(),"N");
                }
                else if(host.equalsIgnoreCase("requestLocationPermit")) {
                    requestLocationPermit(view.getContext());
                }
                else if(host.equalsIgnoreCase("vibrate")) {
                    vibrate(view.getContext());
                }
                else if(host.equalsIgnoreCase("result")) {
                    String resultcode = uri.getQueryParameter("resultcode");
                    String pcode = uri.getQueryParameter("pcode");
                    String trid = uri.getQueryParameter("trid");
                    Logger.d("grs lpay","resultcode=" + resultcode + " pcode=" + pcode +  " trid=" + trid);
                }
                else if(host.equalsIgnoreCase("catchlocstart")) {
                    String cUrl = uri.toString();
                    String member_name = uri.getQueryParameter("member_name");
                    String member_phone = uri.getQueryParameter("member_phone");
                    String request_id = uri.getQueryParameter("request_id");
                    String interval = uri.getQueryParameter("interval");
                    String groupkey = uri.getQueryParameter("groupkey");
                    Log.d("grs catchloc start", cUrl);
                    Log.d("grs catloc", "member_name=" + member_name + " member_phone=" + member_phone +  " request_id=" + request_id + " interval=" + interval);
                    catchLocStart(view.getContext(), member_name, member_phone, request_id, Integer.parseInt(interval),groupkey);
                }
                else if(host.equalsIgnoreCase("catchlocstop")) {
                    Log.d("grs catloc", "CATCHLOC_STOP");
                    catchLocStop(view.getContext());
                }
                else if(host.equalsIgnoreCase("permissioncheck")) {
                    Log.d("grs catloc", "CATCHLOC_STOP");
                    permissionCheck(view.getContext());
                }
                else if(host.equalsIgnoreCase("permissionsetting")) {
                    Logger.d("grs catloc", "CATCHLOC_STOP");
                    permissionSetting(view.getContext());
                }
                else if(host.equalsIgnoreCase("snaptagread")) {
                    String func = uri.getQueryParameter("func");
                    gotoLabCodeActivity(view.getContext(), host,func);
                    Log.d("grs snaptag", "SNAPTAG_READ");
                }

                // Every custom-scheme URL with a host is consumed here, including hosts that
                // matched no branch, so unknown commands are ignored rather than loaded.
                return true;
            }
        }else if("lpayapp".equalsIgnoreCase(scheme)){
            PackageUtil.goToApp(view.getContext(),"com.renlavel.lpay",scheme+"://");
            return true;
        }else if("lmslpay".equalsIgnoreCase(scheme)){
            PackageUtil.goToApp(view.getContext(),"com.lottemembers.android",scheme+"://");
            return true;
        }else {
            // ClientType classifies the URL: BLANK and JAVASCRIPT URLs are swallowed, WEB URLs are
            // left for the WebView to load, and anything else is treated as an external scheme.
            ClientType clientType = ClientType.getClientType(url);

            if (clientType.equals(ClientType.BLANK)) {
                return true;
            } else if (clientType.equals(ClientType.JAVASCRIPT)) {
                return true;
            } else if (clientType.equals(ClientType.WEB)) {
                return false;
            } else if (url.startsWith("tel:")) {
                startCallPhoneIntent((Activity) view.getContext(), url);
                return true;
            } else {
                // payUrlLoading returns true when it consumed the URL; on false (an unparsable
                // URI, or no app for an intent: URL) the URL is loaded in the WebView below and
                // processing continues.
                if (payUrlLoading(view, url)) {
                    return true;
                }
            }
            // Reached only when payUrlLoading returned false; the tel/mailto/sms checks and the
            // hook still run afterwards.
            view.loadUrl(url);
        }

        // Scheme handling for URLs not returned above, such as a custom-scheme URL without a host
        // or one that payUrlLoading refused.
        if (url.startsWith("tel:")) {
            actionTel(view.getContext(), url);
            return true;
        }else if (url.startsWith("mailto:")) {
            actionMail(view.getContext(), url);
            return true;
        }
        else if(url.startsWith("sms:")){
            // sms:?body=... becomes a messaging intent with the decoded body; e.g.
            // sms:?body=hi%20there gives the message hi there.
            try {
                Intent sms = new Intent(Intent.ACTION_VIEW);

                String message  = "";

                // replace removes every occurrence of the prefix; a URL without it, such as
                // sms:123, is decoded whole and put in the body.
                String smsurl = url.replace("sms:?body=", "");
                try {
                    message = URLDecoder.decode(smsurl, "UTF-8");
                }catch (Exception e){
                    e.printStackTrace();
                    // A body that cannot be decoded consumes the URL without opening anything.
                    return true;
                }

                sms.putExtra("sms_body", message);
                // setType clears the intent's data, so no recipient is set; only the body is
                // prefilled.
                sms.setType("vnd.android-dir/mms-sms");
                view.getContext().startActivity(sms);
            } catch (Exception ex) {
                // If the messaging app cannot be started, ACTION_SENDTO on the original sms: URI
                // is tried; an exception here is not caught.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                view.getContext().startActivity(intent);
            }
            return true;
        }


        // Anything still unhandled goes to the overridable hook, which by default returns false so
        // the WebView loads the URL.
        return interceptShouldOverrideUrlLoading(view, url);
    }

    /**
     * Loads the main page. The srvUrl preference holds JSON that Gson parses into SrvUrlResponse;
     * if the preference or its srv_url field is empty, the stored server-mode URL is loaded
     * instead.
     */
    public void gotoMainUrl(WebView view){
        if(TextUtils.isEmpty(GPPreferenceManager.getInstance(view.getContext()).getSrvUrl())){
            view.loadUrl(GPPreferenceManager.getInstance(view.getContext()).getServerMode());
        }else{
            SrvUrlResponse srvUrlResponse = new Gson().fromJson(GPPreferenceManager.getInstance(view.getContext()).getSrvUrl(), SrvUrlResponse.class);
            if(TextUtils.isEmpty(srvUrlResponse.getSrv_url())){
                view.loadUrl(GPPreferenceManager.getInstance(view.getContext()).getServerMode());
            }else{
                view.loadUrl(srvUrlResponse.getSrv_url());
            }
        }

    }

    /**
     * Brightness commands delegate to MainActivity, so they work only when the context is that
     * activity.
     */
    public void displayBrightnessMax(Context context){
        Log.d("grs displayBrightnessMax", "displayBrightnessMax");
        ((MainActivity)context).setBrightnessMax();
    }

    public void displaybrightnessorigin(Context context){
        Log.d("grs displaybrightnessorigin", "displaybrightnessorigin");
        ((MainActivity)context).setBrightnessOriginal();
    }

    /**
     * Opens a new MainActivity on top of the current one, with the target in the loadUrl extra and
     * isPopup set to true for the receiving activity to read.
     */
    private void popMainActivity(Context context, String url){
        Log.d("grs popMainActivity", url);
        Intent sintent = new Intent(context,MainActivity.class);
        sintent.putExtra("loadUrl", url);
        sintent.putExtra("isPopup", true);
        context.startActivity(sintent);
    }

    /**
     * Shows an update dialog chosen by func, compared case-insensitively. Both dialogs are
     * non-cancelable, so back and outside taps do nothing; the store button opens this package's
     * store page, then closes every activity of this task with finishAffinity.
     */
    private void appUpdate(Context context, String func ){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if ("F".equalsIgnoreCase(func)){
            builder.setTitle(R.string.app_update_force_title)
                    .setMessage(R.string.app_update_force)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            PackageUtil.actionGooglePlayIntent(context, PackageUtil.getPackageName(context));
                                ((Activity)context).finishAffinity();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
        }else if("S".equalsIgnoreCase(func)) {
            // S adds a Later button that only dismisses the dialog and keeps the app running.
            builder.setTitle(R.string.app_update_select_title)
                    .setMessage(R.string.app_update_select)
                    .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            PackageUtil.actionGooglePlayIntent(context, PackageUtil.getPackageName(context));
                            ((Activity) context).finishAffinity();
                        }
                    })
                    .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }else {
            // Any other value, including N and null, only logs.
            Logger.d("grs HCGWebClient", "appUpdate() value=" + func + " no update");
        }

    }

    /**
     * shouldShowRequestPermissionRationale is false both before the first request and after the
     * user chose not to be asked again; then the user goes to MainActivity's settings path,
     * otherwise fine location is requested under REQUEST_FINE_LOCATION.
     */
    public void requestLocationPermit(Context context){
        MainActivity activity = (MainActivity)context;
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.ACCESS_FINE_LOCATION) ) {
            activity.permissionSetting();
        }
        else {
            PermissionUtil.requestActivityPermission(activity,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},Constants.Common.REQUEST_FINE_LOCATION);
        }
    }

    /**
     * Vibrates for 300 ms. SDK_INT > 25 means API 26 or later, where VibrationEffect exists;
     * amplitude 2 is near the bottom of the 1–255 range, while older devices use the plain
     * duration call at default strength.
     */
    public void vibrate(Context context){
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT > 25) {
            vibrator.vibrate(VibrationEffect.createOneShot(300, 2));
        } else {
            vibrator.vibrate(300);
        }
    }

    /**
     * Picks from phone-number rows, so the result is a single phone data row rather than a whole
     * contact.
     */
    private void openContactsActivity(Context context){
        Logger.d("grs ", "openContactsActivity:");
        MainActivity activity = (MainActivity)context;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        activity.startActivityForResult(intent, Constants.Common.REQUEST_CODE_CONTACT_ACTIVITY);
    }

    /**
     * Starts a scan through ScanOptions and MainActivity's barcodeLauncher, with host, requestcode
     * and func as extras. tableorder picks the QSV request code when returnFunc equals returnQsv,
     * so returnFunc must be non-null there; an unknown command adds no extras but still launches
     * the QR screen.
     */
    public void gotoQRCodeActivity(Context context, String cmd, String returnFunc) {
        ScanOptions options = new ScanOptions();
        switch(cmd) {
            case "stampafter":
                options.addExtra("host", cmd);
                options.addExtra("requestcode", Constants.Common.REQUEST_CODE_QRCODE_STAMP);
                options.addExtra("func", returnFunc);
                break;
            case "tableorder":
                if(returnFunc.equals("returnQsv")){
                    options.addExtra("host", cmd);
                    options.addExtra("requestcode", Constants.Common.REQUEST_CODE_QRCODEQSV_TABLE);
                    options.addExtra("func", returnFunc);
                }else{
                    options.addExtra("host", cmd);
                    options.addExtra("requestcode", Constants.Common.REQUEST_CODE_QRCODE_TABLE);
                    options.addExtra("func", returnFunc);
                }
                break;
            case "papergiftcard":
                options.addExtra("host", cmd);
                options.addExtra("requestcode", Constants.Common.REQUEST_CODE_QRCODE_RECEIPT);
                options.addExtra("func", returnFunc);
                break;
        }
        // An empty prompt hides the default scanning hint; orientation is locked and the beep is
        // off.
        options.setPrompt("");
        options.setOrientationLocked(true);
        options.setBeepEnabled(false);
        options.setCaptureActivity(CustomScannerQrActivity.class);
        Log.d("Qr grs", "gotoQRCodeActivity:");
        Log.d("Qr grs", "gotoQRCodeActivity host:" + cmd);
        Log.d("Qr grs", "gotoQRCodeActivity returnFunc:" + returnFunc);
        ((MainActivity)context).barcodeLauncher.launch(options);
    }

    /**
     * Starts a scan through IntentIntegrator, used by the stampafter, tableorder and papergiftcard
     * commands of both dispatch methods. host and func go on the scan intent as extras, and the
     * request code lets MainActivity's activity result tell the commands apart.
     */
    public void gotoQRCodeActivity2(Context context, String cmd, String returnFunc) {
        IntentIntegrator integrator = new IntentIntegrator((MainActivity)context);
        integrator.addExtra("host", cmd);
        integrator.addExtra("func", returnFunc);
        integrator.setOrientationLocked(true);
        integrator.setBeepEnabled(false);
        integrator.setPrompt("");
        Logger.d("gotoQRCodeActivity:");
        Logger.d("gotoQRCodeActivity host:" + cmd);
        Logger.d("gotoQRCodeActivity returnFunc:" + returnFunc);
        // stampafter and papergiftcard use the barcode capture screen, tableorder the QR one,
        // where returnQsv chooses a separate request code. Any other command sets neither, leaving
        // the integrator's defaults.
        switch(cmd) {
            case "stampafter":
                integrator.setRequestCode(Constants.Common.REQUEST_CODE_QRCODE_STAMP);
                integrator.setCaptureActivity(CustomScannerBarcodeActivity.class);
                break;
            case "tableorder":
                if(returnFunc.equals("returnQsv")){
                    integrator.setRequestCode(Constants.Common.REQUEST_CODE_QRCODEQSV_TABLE);
                }else{
                    integrator.setRequestCode(Constants.Common.REQUEST_CODE_QRCODE_TABLE);
                }
                integrator.setCaptureActivity(CustomScannerQrActivity.class);
                break;
            case "papergiftcard":
                integrator.setRequestCode(Constants.Common.REQUEST_CODE_QRCODE_RECEIPT);
                integrator.setCaptureActivity(CustomScannerBarcodeActivity.class);
                break;
        }
        // Starts the capture activity for a result from the MainActivity passed to the
        // constructor.
        integrator.initiateScan();
    }

    /**
     * The func extra is put on the picker intent; the picked image returns under
     * REQUEST_CODE_GALLERY_ACTIVITY.
     */
    public  void scanImageBarcode(Context context, String cmd, String returnFunc){
        Log.d("grs scanImageBarcode", "scanImageBarcode host:" + cmd + " returnFunc:" + returnFunc);
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra("func", returnFunc);
        ((MainActivity)context).startActivityForResult(intent, Constants.Common.REQUEST_CODE_GALLERY_ACTIVITY);
    }

    /**
     * Opens an intent: URL for another app, limited to BROWSABLE targets with component and
     * selector cleared. If the target package has a launch intent, the parsed intent is started;
     * otherwise its store page opens. Callers ignore the return value.
     */
    public boolean onKakao(View view, String url) {

        try {

            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // The launch-intent lookup only tests that the package is installed with a launcher
            // entry; the intent started is still the one parsed from the URL.
            if (view.getContext().getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
                //앱실행
                view.getContext().startActivity(intent);
            } else {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="+intent.getPackage())));
            }
            return true;
        } catch (Exception e) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent.getAction().contains("kakao")) {
                    return false;
                } else {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="+intent.getPackage())));
                }
            } catch(Exception e2) {
                e2.printStackTrace();

            }
        }

        return false;
    }


    /**
     * ACTION_DIAL only fills in the dialer, so no call is placed and no call permission is needed;
     * NEW_TASK lets a non-activity context start it.
     */
    public static void actionTel(final Context context, final String url) {
        if (url.startsWith("tel:")) {    // 전화번호 전송 처리
            Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            call.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(call);
        }
    }

    /**
     * With no mail app installed, the ActivityNotFoundException is logged and nothing opens.
     */
    public static void actionMail(final Context context, final String url) {
        try {
            if(url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Logger.e(e.getStackTrace().toString());
        }
    }

    /**
     * Location start and stop, permission check and settings all delegate to MainActivity;
     * interval arrives already parsed as an integer.
     */
    public void catchLocStart(Context context,String member_name, String member_phone, String request_id, Integer interval, String groupkey){
        ((MainActivity)context).CatchlocStart(member_name, member_phone, request_id, interval,groupkey);
    }

    public void catchLocStop(Context context){
        ((MainActivity)context).CatchlocStop();
    }

    public void permissionCheck(Context context){
        ((MainActivity)context).PermissionCheck();
    }

    public void permissionSetting(Context context){
        ((MainActivity)context).permissionSetting();
    }

    /**
     * Starts SnapTagActivity under REQUEST_CODE_LABCODE, passing the command and callback as host
     * and func extras.
     */
    public void gotoLabCodeActivity(Context context, String cmd, String returnFunc) {
        Intent newIntent = new Intent(context, SnapTagActivity.class).putExtra("host", cmd).putExtra("func", returnFunc);
        ((MainActivity)context).startActivityForResult(newIntent, Constants.Common.REQUEST_CODE_LABCODE);
    }

    /**
     * Called for every intercepted URL except the package-string case; MainActivity decides the
     * actual change.
     */
    public void changeMainBackgroundColor(Context context){
        ((MainActivity)context).logoutChangeBackground();
    }




    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        Log.i("url loading", url);
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        uri.getPath();
        Log.i("url2 loading", url);
        Log.i("url2 uri", uri.toString());

        // Same first rule as the String overload: the package string anywhere in the URL sends it
        // to onKakao and consumes it.
        if(url.contains("com.kakao.talk")){
            onKakao(view, url);
            return true;
        }

        changeMainBackgroundColor(view.getContext());

        if(url.toLowerCase().contains("safe.ok-name.co.kr")){
            Log.d("grs card safe", "safe.ok-name.co.kr");
            // As in the String overload, this redirect does not end dispatch.
            view.loadUrl(GPPreferenceManager.getInstance(view.getContext()).getServerMode());
        }

        if("lottegrsapp".equalsIgnoreCase(scheme)) {
            if(url.contains("closeActivity")){
                ((Activity)view.getContext()).finish();
            }
            // Custom-scheme URLs without a host fall through to the checks at the end.
            if (host != null) {
                // Both hosts keep the url parameter from its first http onward and open it in a
                // popup MainActivity.
                if (host.equalsIgnoreCase("go") || host.equalsIgnoreCase("run")) {
                    String gourl = uri.getQueryParameter("url");
                    int iIndex = gourl.indexOf("http");
                    Log.d("grs gourl", gourl.substring(iIndex));
                    popMainActivity(view.getContext(), gourl.substring(iIndex));
                }
                 else if(host.equalsIgnoreCase("goHome")) {
                    gotoMainUrl(view);
                }
                else if(host.equalsIgnoreCase("openBrowser")) {
                    String runurl = uri.getQueryParameter("url");
                    int iIndex = runurl.indexOf("http");
                    Log.d("grs runurl", runurl.substring(iIndex));
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(runurl.substring(iIndex)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    TedPermissionProvider.context.startActivity(intent);
                }
                 else if(host.equalsIgnoreCase("displaybrightnessmax")) {
                    displayBrightnessMax(view.getContext());
                }
                 else if(host.equalsIgnoreCase("displaybrightnessorigin")) {
                    displaybrightnessorigin(view.getContext());
                }
                 else if(host.equalsIgnoreCase("stampafter")) {
                    String func = uri.getQueryParameter("func");
                    gotoQRCodeActivity2(view.getContext(), host, func);
                }
                 else if(host.equalsIgnoreCase("tableorder")) {
                    String func = uri.getQueryParameter("func");
                    gotoQRCodeActivity2(view.getContext(), host, func);
                }
                 else if(host.equalsIgnoreCase("papergiftcard")){
                    String func = uri.getQueryParameter("func");
                    gotoQRCodeActivity2(view.getContext(), host, func);
                }
                 else if(host.equalsIgnoreCase("barcodeImageRead")) {
                    String func = uri.getQueryParameter("func");
                    scanImageBarcode(view.getContext(), host, func);
                }
                 else if(host.equalsIgnoreCase("openContacts")) {
                    uri.getQueryParameter("func");
                    openContactsActivity(view.getContext());
                }
                 else if(host.equalsIgnoreCase("appUpdate('F')")) {
                    appUpdate(view.getContext(),"F");
                }
                 else if(host.equalsIgnoreCase("appUpdate('S')")) {
                    appUpdate(view.getContext(),"S");
                }
                 else if(host.equalsIgnoreCase("appUpdate('N')")) {
                    appUpdate(view.getContext(),"N");
                }
                 else if(host.equalsIgnoreCase("requestLocationPermit")) {
                    requestLocationPermit(view.getContext());
                }
                 else if(host.equalsIgnoreCase("vibrate")) {
                    vibrate(view.getContext());
                }
                 else if(host.equalsIgnoreCase("result")) {
                    String resultcode = uri.getQueryParameter("resultcode");
                    String pcode = uri.getQueryParameter("pcode");
                    String trid = uri.getQueryParameter("trid");
                    Logger.d("grs lpay","resultcode=" + resultcode + " pcode=" + pcode +  " trid=" + trid);
                }
                 else if(host.equalsIgnoreCase("catchlocstart")) {
                    String member_name = uri.getQueryParameter("member_name");
                    String member_phone = uri.getQueryParameter("member_phone");
                    String request_id = uri.getQueryParameter("request_id");
                    String interval = uri.getQueryParameter("interval");
                    String groupkey = uri.getQueryParameter("groupkey");
                    Log.d("grs catloc", "member_name=" + member_name + " member_phone=" + member_phone +  " request_id=" + request_id + " interval=" + interval);
                    catchLocStart(view.getContext(), member_name, member_phone, request_id, Integer.parseInt(interval),groupkey);
                }
                 else if(host.equalsIgnoreCase("catchlocstop")) {
                    Log.d("grs catloc", "CATCHLOC_STOP");
                    catchLocStop(view.getContext());
                }
                 else if(host.equalsIgnoreCase("permissioncheck")) {
                    Log.d("grs catloc", "CATCHLOC_STOP");
                    permissionCheck(view.getContext());
                }
                 else if(host.equalsIgnoreCase("permissionsetting")) {
                    Logger.d("grs catloc", "CATCHLOC_STOP");
                    permissionSetting(view.getContext());
                }
                 else if(host.equalsIgnoreCase("snaptagread")) {
                    String func = uri.getQueryParameter("func");
                    gotoLabCodeActivity(view.getContext(), host,func);
                    Log.d("grs snaptag", "SNAPTAG_READ");
                }

                // Every custom-scheme URL with a host, matched or not, is consumed.
                return true;
            }
        }else if("lpayapp".equalsIgnoreCase(scheme)){
            PackageUtil.goToApp(view.getContext(),"com.renlavel.lpay",scheme+"://");
            return true;
        }else if("lmslpay".equalsIgnoreCase(scheme)){
            PackageUtil.goToApp(view.getContext(),"com.lottemembers.android",scheme+"://");
            return true;
        }else {
            // Same classification as the String overload: BLANK and JAVASCRIPT swallowed, WEB
            // loaded by the WebView, others handled here.
            ClientType clientType = ClientType.getClientType(url);

            if (clientType.equals(ClientType.BLANK)) {
                return true;
            } else if (clientType.equals(ClientType.JAVASCRIPT)) {
                return true;
            } else if (clientType.equals(ClientType.WEB)) {
                return false;
            } else if (url.startsWith("tel:")) {
                startCallPhoneIntent((Activity) view.getContext(), url);
                return true;
            } else {
                if (payUrlLoading(view, url)) {
                    return true;
                }
            }

            // Reached only when payUrlLoading refused the URL.
            view.loadUrl(url);
        }

        if (url.startsWith("tel:")) {
            actionTel(view.getContext(), url);
            return true;
        } else if (url.startsWith("mailto:")) {
            actionMail(view.getContext(), url);
            return true;
        }
        else if(url.startsWith("sms:")){
            // Same sms handling as the String overload: decoded body, or an ACTION_SENDTO retry on
            // failure.
            try {
                Intent sms = new Intent(Intent.ACTION_VIEW);

                String message  = "";

                String smsurl = url.replace("sms:?body=", "");
                try {
                    message = URLDecoder.decode(smsurl, "UTF-8");
                }catch (Exception e){
                    e.printStackTrace();
                    return true;
                }

                sms.putExtra("sms_body", message);
                sms.setType("vnd.android-dir/mms-sms");
                view.getContext().startActivity(sms);
            } catch (Exception ex) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                view.getContext().startActivity(intent);
            }
            return true;
        }



        // The string rebuilt from the request equals url.
        return interceptShouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    private void startCallPhoneIntent(Activity mActivity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mActivity.startActivity(intent);
    }

    /**
     * Handles URLs that ClientType did not classify. Non-http(s) URLs become intents and are
     * consumed unless parsing or an intent: start fails; http(s) URLs are loaded in the WebView
     * here and also reported as consumed.
     */
    private boolean payUrlLoading(WebView view, String url) {

        Logger.v("payUrlLoading", "★★★★★★ url="+url);
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            Intent intent;
            try {
                // URI_INTENT_SCHEME turns intent:...#Intent;...;end URLs into full intents; other
                // schemes give an ACTION_VIEW intent on the URI.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException ex) {
                Logger.e("Browser", "Bad URI " + url + ":" + ex.getMessage());
                return false;
            }

            Logger.e("url", url);

            Logger.d("payUrlLoading", "payUrlLoading() - url 2 : " + url);
            if (url.startsWith("intent")) {
                Logger.e("url.startsWith", "intent");

                // For an intent: URL with no matching activity and a named package, the store is
                // searched for that package and the URL is consumed; if the store cannot start,
                // false is returned and the caller loads the URL in the WebView.
                if (view.getContext().getPackageManager().resolveActivity(intent, 0) == null) {
                    String packagename = intent.getPackage();
                    if (packagename != null) {
                        Uri uri = Uri.parse("market://search?q=pname:" + packagename);
                        Logger.d("payUrlLoading", "payUrlLoading() - go market uri : " + uri);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            view.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            Logger.e("intent", url + ":" + ex.getMessage());
                            return false;
                        }

                        Logger.d("payUrlLoading", "payUrlLoading() - go market return true");
                        return true;
                    }
                }

                // runType is fixed and only logged.
                int runType = 431;
                Logger.d("payUrlLoading", "payUrlLoading() - runType : " + runType);
                Logger.d("payUrlLoading", "payUrlLoading() - intent.getDataString() : " + intent.getDataString());

                // 브라우저에서 실행 가능한 앱만 열리도록 BROWSABLE 카테고리를 넣고 컴포넌트 지정은 해제한다
                Logger.d("payUrlLoading", "payUrlLoading() - runType 2");
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);

                // Request code -1 means no result is expected; startActivityIfNeeded returns false
                // without starting when the current activity is already the target, and that value
                // is ignored.
                try {
                    ((android.app.Activity) view.getContext()).startActivityIfNeeded(intent, -1);
                } catch (ActivityNotFoundException iex) {
                    // When no app handles the intent, false makes the caller load the URL in the
                    // WebView.
                    Logger.e("intent", url + ":" + iex.getMessage());
                    return false;
                }
                return true;
            }
            Logger.d("payUrlLoading", "payUrlLoading() - url 3 : " + url);
            // Other non-web schemes are opened with ACTION_VIEW; on failure a toast asks the user
            // to install the app, and the URL is still consumed.
            try {

                Uri m_shouldOpenUri = Uri.parse(url);

                Intent m_intentUri = new Intent(Intent.ACTION_VIEW, m_shouldOpenUri);
                view.getContext().startActivity(m_intentUri);
            } catch (Exception ex) {
                Toast.makeText(view.getContext(),"어플을 설치해 주세요.",Toast.LENGTH_LONG).show();
                Logger.e("Exception", ex.getMessage());

            }
            return true;
        }
        // One exact download URL also opens a store page for a package; the WebView then loads the
        // same URL as well.
        if (url.equals("http://m.vguard.co.kr/card/vguard_webstandard.apk")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("market://details?id=kr.co.shiftworks.vguardweb"));
            view.getContext().startActivity(intent);
        }
        Logger.v("bContainUrl", "false");
        // Every http(s) URL reaching here is loaded by this method, which is why it returns true
        // and the caller does not load it again.
        view.loadUrl(url);


        return true;
    }

    /**
     * Load timestamps in epoch milliseconds: onPageStarted sets startTime, onPageFinished logs the
     * difference. A redirect restarts the timer, so the logged time covers only the last load.
     */
    long startTime;
    long endTime;

    /**
     * Spans two page loads: set when a page with the success path starts, cleared once the next
     * start of the service.cb page has redirected home.
     */
    boolean isNiceSuccess = false;
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Logger.i("onPageStarted:" + url);
        startTime = System.currentTimeMillis();
        if (url.contains("member/nice/success")) {
            isNiceSuccess = true;
        }

        if(url.contains("CheckPlusSafeModel/service.cb") && isNiceSuccess){
            gotoMainUrl(view);
            Log.d("grs onPageFinished true", "isNiceSuccess:" + isNiceSuccess);
            isNiceSuccess=false;
        }
        Log.d("grs onPageStarted", "isNiceSuccess:" + isNiceSuccess);
    }

    /**
     * Runs after every finished page: has MainActivity evaluate the applogincheck script in the
     * WebView, then show its guide popup.
     */
    public void checkAppLogin(Context context){
        Logger.d("grs onPageFinished", "checkAppLogin");
        MainActivity activity = (MainActivity)context;
        activity.webViewEvaluateJS("applogincheck");
        activity.callAppGuidePopup();
    }

    /**
     * Delegates to MainActivity's permission popup.
     */
    public void callPermissionActivityPopup(Context context){
        Log.d("grs web", "callPermissionActivityPopup");
        ((MainActivity)context).callPermissionActivityPopup();
    }

    /**
     * 웹페이지 다 열린 후 실행
     */
    @Override
    public void onPageFinished(WebView view, String url) {


        // Logs this page's load time and the time since MainActivity.startTime.
        Logger.i("onPageFinished:" + url);
        endTime = System.currentTimeMillis();
        Logger.i("onPageFinished:" + (endTime - startTime));
        Logger.i("onPageFinished:Main:" + (endTime - MainActivity.startTime));
        // SplashActivity keeps a static instance; it is finished on every finished page while that
        // field is non-null.
        if(SplashActivity.splashActivity != null) {
            SplashActivity.splashActivity.finish();
        }
        //스플래시 영역 처리
        if(url.contains("eatzMain")) {
            ((MainActivity) view.getContext()).splashfinish();
        }
        // Writes cookies to storage, with CookieSyncManager before API 21 and CookieManager.flush
        // from API 21, so they survive a process restart.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }

        // Lets the host refresh its back and forward buttons now that the history has changed.
        if(scriptHandlerCallback != null) {
            scriptHandlerCallback.setBackAndForwardButton();
        }

        // Runs for every finished URL, including redirect and error pages.
        checkAppLogin(view.getContext());
        super.onPageFinished(view, url);
    }

    /**
     * 웹페이지 로딩 오류 발생 시 에러 화면 실행
     */
    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        // Any error reported here opens ErrorActivity for a result under
        // REQUEST_CODE_ERROR_ACTIVITY; from API 23 the platform's default forwards only main-frame
        // errors to this overload, so failed sub-resources do not open it.
        super.onReceivedError(view, errorCode, description, failingUrl);
        Intent errorIntent = new Intent(view.getContext(), ErrorActivity.class);
        ((Activity)view.getContext()).startActivityForResult(errorIntent,Constants.Common.REQUEST_CODE_ERROR_ACTIVITY);
    }

    /**
     * Url loading 시 intercept용.
     * @return true : 앱에서 처리, false : 웹뷰에서 로드
     */
    public boolean interceptShouldOverrideUrlLoading(WebView view, String url) {
        // Default hook: logs and returns false, so the WebView loads the URL; override it to take
        // URLs in the app.
        Logger.i("interceptShouldOverrideUrlLoading:" + url);
        return false;
    }



}
