/*
 * Builds a signed download URL for a server file, checks with one blocking request that the server
 * answers 200, and then hands the same URL to the system DownloadManager. The DownloadManager
 * saves the file under Downloads/HCGMobile with the name the caller gave. Failures are reported to
 * the web page by calling the named callback on the HCGWebView with code 1111 and a message. A
 * successful enqueue sends nothing back. The single shared instance keeps the DownloadManager it
 * looked up and the last request and queue id, so each call overwrites them.
 */
package kr.co.mivanex.gift.m.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.webkit.URLUtil;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import kr.co.mivanex.gift.m.model.resVo.BaseResponse;
import kr.co.mivanex.gift.m.model.vo.CryptSignature;
import kr.co.mivanex.gift.m.model.vo.DownloadFileVo;
import kr.co.mivanex.gift.m.utils.Constants;
import kr.co.mivanex.gift.m.webView.HCGWebView;

public class GPDownloadManager {
    /**
     * Subfolder of the public Downloads directory. The same value is used for the folder that is
     * created, for the name check and for the enqueued destination, so the three stay in step.
     */
    public static final String DOWNLOAD_PATH = "/HCGMobile";

    private String mFileName;
    /**
     * Id that enqueue returned for the most recent download; each successful call replaces it.
     */
    public long mDownloadQueueId;
    public DownloadManager.Request request;
    /**
     * Looked up from the context on the first 200 response and reused for later calls.
     */
    public DownloadManager mDownloadManager;

    /**
     * The holder class is initialised on the first call, so the instance is created once and
     * lazily, with class initialisation making that thread-safe.
     */
    public static GPDownloadManager sharedManager() {
        return SingletonHloder.instance;
    }

    private static class SingletonHloder {
        private static final GPDownloadManager instance = new GPDownloadManager();
    }

    public void download(Context context, DownloadFileVo downloadFileVo, HCGWebView mWebView, String callback) {
        String callUrl = "";
        BaseResponse baseResponse = null;
        try {
            // 요청 서명 생성
            CryptSignature cs = GPCryptManager.getInstance().getSingature(downloadFileVo.getUrl());
            // WAS 파일 다운로드 함수 호출
            // The values are URL-encoded, so spaces, '&', '+' and non-ASCII names reach the server as sent.
            callUrl = downloadFileVo.getUrl() + "?FILE_NM=" + encode(downloadFileVo.getFile_nm()) + "&C_CD=" + encode(downloadFileVo.getC_cd())
                    + "&FILE_NO=" + encode(downloadFileVo.getFile_no()) + "&SEQ_NO=" + encode(downloadFileVo.getSeq_no()) + "&signature=" + encode(cs.getSignature())
                    + "&timestamp=" + encode(cs.getTimestamp()) + "&api_username=" + encode(context.getString(Constants.Common.API_USER));

            // Rejected before any network use; the callback gets code 1111.
            if(!URLUtil.isValidUrl(callUrl)){
                baseResponse = new BaseResponse();
                baseResponse.setCode("1111");
                baseResponse.setMsg("url is not valided");
                mWebView.loadCallBack(callback, baseResponse.toString());
                return;
            }

            // Replaces the calling thread's whole StrictMode policy with one that allows network
            // access, so the blocking status request below may run on the main thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
            StrictMode.setThreadPolicy(policy);

            HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(callUrl).openConnection());
            int responseCode;
            try {
                responseCode = httpURLConnection.getResponseCode();
            } finally {
                // Only the status is needed; the DownloadManager fetches the file itself.
                httpURLConnection.disconnect();
            }
            // Any other status, for example 404 or 500, ends in the file not existed callback.
            if (responseCode == 200) {
                Uri uri = Uri.parse(callUrl);

                if (mDownloadManager == null)
                    mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

                request = new DownloadManager.Request(uri);
                File downloadFolder =
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS + DOWNLOAD_PATH);
                // The result of mkdirs is ignored, since it is false when the folder already
                // exists; the canonical check below runs either way.
                downloadFolder.mkdirs();
                // Resolving both paths canonically catches names that leave the folder. A file
                // name of ../a.pdf resolves to Downloads/a.pdf, which does not start with
                // Downloads/HCGMobile/, so the download is refused. A null name is checked as the
                // text null.
                if (!isInsideFolder(downloadFolder, new File(downloadFolder, String.valueOf(downloadFileVo.getFile_nm())))) {
                    baseResponse = new BaseResponse();
                    baseResponse.setCode("1111");
                    baseResponse.setMsg("invalid file name");
                    mWebView.loadCallBack(callback, baseResponse.toString());
                    return;
                }
                request.setTitle(downloadFileVo.getFile_nm());
                request.setDescription("Downloading file...");

                // A missing or non-numeric noti_type makes parseInt throw, which lands in the
                // catch below with the exception message.
                int notyType = Integer.parseInt(downloadFileVo.getNoti_type());
                switch (notyType) {
                    case 0: //no noti
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                        break;
                    case 1: //progress
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                        break;
                    case 2: //result
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
                        break;
                    case 3: //both
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        break;
                    default:
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
                        break;
                }

                // Relative to public Downloads, this is the same path that passed the check above.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, DOWNLOAD_PATH + "/" + downloadFileVo.getFile_nm());

                mDownloadQueueId = mDownloadManager.enqueue(request);
            }else{
                baseResponse = new BaseResponse();
                baseResponse.setCode("1111");
                baseResponse.setMsg("file not existed");
                mWebView.loadCallBack(callback, baseResponse.toString());
            }

        } catch (Exception e) {
            // Catches failures from signing, encoding, URL building, the status request and
            // parsing alike; the message may be null for some exceptions.
            baseResponse = new BaseResponse();
            baseResponse.setCode("1111");
            baseResponse.setMsg(e.getMessage());
            mWebView.loadCallBack(callback, baseResponse.toString());
        }
    }

    /** A query value in UTF-8 URL encoding; null is sent as the text "null", as before. */
    private static String encode(String value) throws UnsupportedEncodingException {
        // For example, a file name of a b&c.pdf becomes a+b%26c.pdf.
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * The separator is appended so a sibling such as HCGMobile2/x does not count as inside
     * HCGMobile. The folder itself does not pass either.
     */
    private static boolean isInsideFolder(File folder, File target) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.startsWith(folderPath + File.separator);
    }

}
