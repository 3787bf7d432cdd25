/*
 * Bridges a WebView page and native Android features: the page calls webCallApp (a message with
 * command, sn and args) or webCallAppV2 (args nested under data), and each message is first stored
 * as a protocol record on a background thread and then sent through initCommand. initCommand
 * switches on the command string to launch activities, share images, print, check permissions,
 * read and write page cache, post EventBus events or call CC components, and hands any command it
 * does not handle to the CallbackJsFun host. Replies go through appCallWeb, which stores and
 * uploads the result via updateJsProtocolExecuteResult and then evaluates a javascript: call to
 * DorsanixJsApi.appCallWeb or appCallWebV2 on the UI thread, keyed by the same sn. The host
 * activity must forward onRequestPermissionsResult and onActivityResult so the QQ, Weibo and
 * media-picker flows can finish. The loading dialog, print and share fields are instance state
 * that the multi-step flows read and overwrite between calls.
 */
package com.dorsanix.client.component.bean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDImageMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.blankj.utilcode.util.TimeUtils;
import com.dianping.logan.Logan;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.R;
import com.dorsanix.client.component.activity.ImWebActivity;
import com.dorsanix.client.component.activity.ImageViewActivity;
import com.dorsanix.client.component.activity.LRTCWebActivity;
import com.dorsanix.client.component.activity.LRTCWebActivityForLandscape;
import com.dorsanix.client.component.activity.LiveAnchorActivity;
import com.dorsanix.client.component.activity.LiveAudienceActivity;
import com.dorsanix.client.component.activity.LiveAudienceActivityForLandscapePIPMode;
import com.dorsanix.client.component.activity.LiveAudienceActivityForPIPMode;
import com.dorsanix.client.component.activity.MainActivity;
import com.dorsanix.client.component.activity.PlayerActivity;
import com.dorsanix.client.component.activity.ReaderActivity;
import com.dorsanix.client.component.activity.SmallVideoRecordActivity;
import com.dorsanix.client.component.activity.WebActivity;
import com.dorsanix.client.component.activity.WebTransparentActivity;
import com.dorsanix.client.component.base.BaseWebActivity;
import com.dorsanix.client.component.bean.argsbean.ArgsFakeTouch;
import com.dorsanix.client.component.bean.argsbean.ArgsOpenUrl;
import com.dorsanix.client.component.bean.argsbean.ArgsPrintBean;
import com.dorsanix.client.component.bean.argsbean.ArgsShareBean;
import com.dorsanix.client.component.bean.argsbean.ArgsShareView;
import com.dorsanix.client.component.bean.argsbean.ArgsStartNewActivity;
import com.dorsanix.client.component.bean.argsbean.ArgsTelPhone;
import com.dorsanix.client.component.bean.event.AppFunctionShowEvent;
import com.dorsanix.client.component.bean.event.AppOpenViceScreenEvent;
import com.dorsanix.client.component.bean.event.H5ControlScreenEvent;
import com.dorsanix.client.component.bean.event.H5TakeControlEvent;
import com.dorsanix.client.component.bean.event.IDCardReadEvent;
import com.dorsanix.client.component.bean.event.ImReLoginEvent;
import com.dorsanix.client.component.bean.event.LRTCCallStatusEvent;
import com.dorsanix.client.component.bean.event.LRTCScreenShareStatusEvent;
import com.dorsanix.client.component.bean.event.LRTCWindowStatusEvent;
import com.dorsanix.client.component.bean.event.PicInPicEvent;
import com.dorsanix.client.component.bean.event.RefreshAppEvent;
import com.dorsanix.client.component.bean.event.ScanCodeEvent;
import com.dorsanix.client.component.bean.event.StartLocationEvent;
import com.dorsanix.client.component.bean.im.IMConversation;
import com.dorsanix.client.component.bean.v2.BaseArgsV2;
import com.dorsanix.client.component.databases.bean.JSProtocolExecuteResultEntity;
import com.dorsanix.client.component.databases.bean.LogEntity;
import com.dorsanix.client.component.databases.tabutils.JsProtocolExecuteResultUtils;
import com.dorsanix.client.component.databases.tabutils.LogUtils;
import com.dorsanix.client.component.http.Http;
import com.dorsanix.client.component.http.utils.DownloadUtil;
import com.dorsanix.client.component.manager.OrientationManager;
import com.dorsanix.client.component.manager.WBH5FaceVerifySDK;
import com.dorsanix.client.component.service.AppKeepAliveService;
import com.dorsanix.client.component.share.MyWbShareCallback;
import com.dorsanix.client.component.share.QqShareListener;
import com.dorsanix.client.component.utils.DensityUtils;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.ImUtils.ImageUtil;
import com.dorsanix.client.component.utils.LogUtil;
import com.dorsanix.client.component.utils.MediaPickerCallback;
import com.dorsanix.client.component.utils.MediaPickerHelper;
import com.dorsanix.client.component.utils.NetWorkInfoUtils;
import com.dorsanix.client.component.utils.ProtalUtils;
import com.dorsanix.client.component.utils.SaveUtils;
import com.dorsanix.client.component.utils.SharedPreferencesUtil;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.client.component.utils.UrlUtil;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.client.component.utils.VibratorUtil;
import com.dorsanix.client.component.utils.print.ITextPrintDocumentAdapter;
import com.dorsanix.client.component.utils.print.PrintUtils;
import com.dorsanix.client.component.utils.print.PrinterPlugin;
import com.dorsanix.client.component.utils.wxUtuls.WxShareUtils;
import com.dorsanix.zyhealth.readcardlibrary.readcardutils.ReadCardUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.open.log.SLog;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.droidparts.dexmaker.stock.ProxyBuilder;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebJsFunction {

    public static final String ACTION_EXECUTE_SQL = "action_execute_sql";
    public static final String ACTION_GET_BROKER_UNUPLOAD_DATA = "action_get_broker_unupload_data";
    public static final String ACTIVITY = "activity";
    public static final String ANDROID = "android";
    public static final String ANIMATED = "animated";
    public static final String APP = "App/";
    public static final String APP_DIR = "/App/";
    public static final String APP_PACKAGE_NAME = "app_package_name";
    public static final String ARGS = "args";
    public static final String AV_CHAT_ROOM_ID = "avChatRoomId";
    public static final String BROKER_COMPONENT = "BrokerComponent";
    public static final String CALL_STATUS = "callStatus";
    public static final String CEXO = "cexo";
    /**
     * 15 * 60 * 1000 = 900000 ms; updateJsProtocolExecuteResult deletes records that were already
     * uploaded at most once within this window.
     */
    private static final int CLEAN_JS_PROTOCOL_DATA_INTEVAL_TIME_IN_MILL = 15 * 60 * 1000;
    public static final String CMD_APP_HEADER_VISIBLE_ERROR = "cmdAppHeaderVisible error:";
    public static final String CMD_APP_OPEN_URL = "cmdAppOpenUrl";
    public static final String CMD_LRTC_OPEN_MAIN_WINDOW = "cmdLrtcOpenMainWindow";
    public static final String CMD_LRTC_WINDOW_STATUS_ERROR = "cmdLrtcWindowStatus error:";
    public static final String CMD_SECOND_SCREEN_SHOW = "cmdSecondScreenShow:";
    public static final String COMMAND_CMD_SEND_CLOUD_INQUIRY_VIDEO_CALL = "WebJsFunction.initCommand() cmdSendCloudInquiryVideoCall:";
    public static final String CURRENT_VIDEO_ID = "currentVideoId";
    public static final String CUSTOM_SETTINGS = "customSettings";
    public static final String DATA = "data";
    /**
     * Delay in milliseconds before cmdSetH5ControlScreen posts H5ControlScreenEvent(false); a new
     * call within this time cancels the pending post.
     */
    private static final long DEBOUNCE_DELAY = 500;
    public static final String DESC = "desc";
    public static final String DESCRIPTION = "description";
    public static final String ERROR = "error:";
    public static final String FILE_URL = "fileUrl";
    public static final String FRIEND_CIRCLE = "friendCircle";
    public static final String FROM = "from";
    public static final String GET_APP_PROXY_DATA = "getAppProxyData";
    public static final String HAHA = "haha";
    public static final String H_5_CACHE = "h5Cache-";
    public static final String IMAGE = "image";
    public static final String INDEX_HTML = "/index.html";
    public static final String IP = "ip";
    public static final String ISO_A3 = "ISO_A3";
    public static final String ISO_A4 = "ISO_A4";
    public static final String ISO_A5 = "ISO_A5";
    public static final String ISO_A6 = "ISO_A6";
    public static final String IS_BACK_TITLE_BAR = "isBackTitleBar";
    public static final String IS_BG_TRANSPARENT = "is_bg_transparent";
    public static final String IS_DOWNLOADED = "is_downloaded";
    public static final String IS_LIVE_PICTURE_WITHIN_PICTURE = "isLivePictureWithinPicture";
    public static final String IS_VERIFICATION_TOKEN = "isVerificationToken";
    public static final String JAVASCRIPT = "javascript:";
    public static final String JPG = ".jpg";
    public static final String CACHE_JS_PROTOCOL_EXECUTE_RESULT_ERROR = "WebJsFunction.cacheJsProtocolExecuteResult() error";
    public static final String UPDATE_JS_PROTOCOL_EXECUTE_RESULT_ERROR = "WebJsFunction.updateJsProtocolExecuteResult() error";
    public static final String KEYS = "keys";
    public static final String LANDSCAPE = "landscape";
    /**
     * Static, so every instance shares one purge clock; it starts at 0, so the first reply after
     * process start triggers a purge. Writes go through the synchronized setter below.
     */
    private static long LAST_CLEAN_JS_PROTOCOL_DATATIME_INMILL;
    public static final String LIVE_ID = "liveId";
    public static final String LIVE_OPEN = "liveOpen";
    public static final String LOG_TIME = "访问时间：";
    public static final String DORSANIX_JS_API_APP_CALL_WEB = "DorsanixJsApi.appCallWeb";
    public static final String DORSANIX_JS_API_APP_CALL_WEB_V_2 = "DorsanixJsApi.appCallWebV2";
    public static final String MSG = "msg";
    public static final String OWNER = "owner";
    public static final String URL_PACKAGE_NAME_PATTERN = "[^:]+://[^/]+/([^/]+)";
    public static final String PERMISSION_LIST = "permissionList";
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String PUSH_NEW_VIEW = "pushNewView";
    public static final String QUERY_LIST = ";queryList:";
    public static final String QYWEIXIN = "qyweixin";
    public static final String REASON = "reason";
    public static final String RECORD_LIST = "recordList";
    /**
     * Redirect address handed to AuthInfo when the Weibo auth info is first built in
     * shareImageToWeibo.
     */
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    public static final String REMAIN = "remain";
    public static final String ENCODED_SPACE = "%20";
    /**
     * Request code used both for runtime permission requests from the permission commands and for
     * the app-details settings screen opened from the tips dialog.
     */
    public static final int REQUEST_CODE_PERMISSION = 1010;
    /**
     * Request code for the storage permission asked for during QQ image sharing;
     * onRequestPermissionsResult matches it to retry shareImageToQQ with mShareBean.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    public static final String RESULT = "result";
    public static final String ROOM_ID = "roomId";
    public static final String ROOM_NAME = "roomName";
    /**
     * Built once per process on the first Weibo share; while it is non-null, shareImageToWeibo
     * skips registerApp in any instance.
     */
    private static AuthInfo SINA_AUTH_INFO;
    public static final String SN = ";sn:";
    public static final String SOFTWARE_ID = "software_id";
    public static final String SPACES = "   ";
    public static final String SQL_MODEL_LIST = "sqlModelList";
    public static final String START_PRINT = "start print...";
    public static final String STATUS = "status";
    public static final String COMMA = ",";
    public static final String ARROW = "--->";
    public static final String SLASH = "/";
    /**
     * These pieces assemble the script text, e.g. "javascript:" + "DorsanixJsApi.appCallWeb" +
     * "('" + sn + "','" + data + "')"; the V2 form passes only the data argument.
     */
    public static final String JS_ARGS_START = "('";
    public static final String JS_ARGS_END = "')";
    public static final String DASH = "-";
    public static final String PLUS = "+";
    public static final String JS_ARGS_SEPARATOR = "','";
    public static final String SEMICOLON = ";";
    public static final String SUCCESS = "success";
    public static final String TAG = "WebJsFunction";
    public static final String TEXT = "text";
    public static final String EMPTY_JSON = "{}";
    public static final String TITLE = "title";
    public static final String TYPE = "type";
    public static final String URL = "url";
    public static final String UTF_8 = "UTF-8";
    public static final String WARN = "warn";
    public static final String WEB = "web";
    public static final String WEB_JS_FUNCTION_ACTION_CACHE_JS_PROTOCOL_ERROR = "WebJsFunction.action_cache_js_protocol error";
    public static final String WEB_JS_FUNCTION_ACTION_EXECUTE_SQL = "WebJsFunction.action_execute_sql:";
    public static final String WEB_JS_FUNCTION_ACTION_EXECUTE_SQL_PARSE_ERROR = "WebJsFunction.action_execute_sql error 11111";
    public static final String WEB_JS_FUNCTION_ACTION_EXECUTE_SQL_FAILED = "WebJsFunction.action_execute_sql error 33333";
    public static final String WEB_JS_FUNCTION_ACTION_GET_BROKER_UNUPLOAD_DATA = "WebJsFunction.action_get_broker_unupload_data:";
    public static final String WEIXIN = "weixin";
    public static final String ZIP = "Zip";
    /**
     * Both storage permissions are requested together by shareImageToQQ when read access is
     * missing.
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Pending "allow sliding" task from the last non-sliding cmdSetH5ControlScreen; kept so the
     * next call can remove it before it runs.
     */
    private Runnable debounceRunnable;
    /**
     * Bound to the main looper, so the debounce task and the no-plugin print message run on the UI
     * thread whatever thread built this object.
     */
    private Handler handler;
    Activity context;
    private WebView myWebView;
    private CallbackJsFun callbackJsFun;
    /**
     * Print pipeline state: attributes, printAdapter, descriptor, ranges, file and dexCacheFile
     * are set in printPDFFile and read again in onLayoutSuccess and startAndroidPrinter, so a
     * second print started before the first finishes overwrites them.
     */
    private PrintAttributes attributes;
    /**
     * Non-null while the loading dialog exists; showLoading and hideLoading dismiss it and set it
     * back to null, and updateDialog creates it when null.
     */
    private Dialog tipsDialog;
    /**
     * Spinner image looked up from the dialog window in updateDialog; the rotate animation is
     * attached to it and cleared from it when the dialog is dismissed.
     */
    private ImageView mHeaderChrysanthemumIv;
    private RotateAnimation rotate;
    PrintDocumentAdapter printAdapter;
    private ParcelFileDescriptor descriptor;
    private PageRange[] ranges;
    private File file;
    private File dexCacheFile;
    /**
     * h5Ver and h5PackageName are stamped into every protocol start record written by
     * saveJsProtocolData; they stay null when the short constructors are used and no setter is
     * called.
     */
    private String h5Ver;
    private String h5PackageName;
    /**
     * Holds the sn of the latest cmdGetGeolocation request so the reply can be sent once the
     * location result arrives elsewhere; a newer request replaces it.
     */
    private String locationSn;
    private String softwareId;
    private AlertDialog permissionTipsDialog;
    /**
     * Copied into every WebActivity, WebTransparentActivity and ImWebActivity intent launched from
     * here, so child pages inherit the same token-check setting.
     */
    private boolean isVerificationToken;
    /**
     * Orientation the activity requested when this object was built; cmdSetViewOrientation
     * restores it for "normal" or unrecognised values unless it was UNSPECIFIED.
     */
    private int originalOrientation;

    /**
     * Created only when the app config is loaded; shareImageToDD returns early while it is null.
     */
    private IDDShareApi iddShareApi;
    //QQ分享使用
    private Tencent tencent;
    /**
     * One listener instance is passed both to shareToQQ and to Tencent.onActivityResultData, so
     * the share result and its second callback reach the same object.
     */
    private QqShareListener qqShareListener = new QqShareListener();


    //图片分享使用
    ArgsShareBean mShareBean;

    // 定义Weibo 类
    private IWBAPI wbApi;

    /**
     * Handles the camera, media and file choosing commands; its results come back through the
     * callback set up in the constructor and are sent to the page by sn.
     */
    private MediaPickerHelper mediaPickerHelper;


    /**
     * Read by the code that delivers the location result, so it can answer the page with the sn
     * saved by cmdGetGeolocation.
     */
    public String getLocationSn() {
        return locationSn;
    }

    public String getH5Ver() {
        return h5Ver;
    }

    public void setH5Ver(String h5Ver) {
        this.h5Ver = h5Ver;
    }

    public String getH5PackageName() {
        return h5PackageName;
    }

    public void setH5PackageName(String h5PackageName) {
        this.h5PackageName = h5PackageName;
    }

    public String getSoftwareId() {
        return softwareId;
    }

    public void setSoftwareId(String softwareId) {
        this.softwareId = softwareId;
    }

    /**
     * Set to true after cmdAppOpenRecordVideo starts SmallVideoRecordActivity; nothing in this
     * class sets it back to false.
     */
    public boolean isOpenedRecordSmallVideoActivity() {
        return isOpenedRecordSmallVideoActivity;
    }

    public void setOpenedRecordSmallVideoActivity(boolean openedRecordSmallVideoActivity) {
        isOpenedRecordSmallVideoActivity = openedRecordSmallVideoActivity;
    }

    private boolean isOpenedRecordSmallVideoActivity;


    /**
     * Defaults isVerificationToken to true and leaves h5Ver and h5PackageName null.
     */
    public WebJsFunction(Activity context, WebView myWebView, CallbackJsFun callbackJsFun) {
        this(context, myWebView, null, null, callbackJsFun, true);
    }

    public WebJsFunction(Activity context, WebView myWebView, CallbackJsFun callbackJsFun, boolean isVerificationToken) {
        this(context, myWebView, null, null, callbackJsFun, isVerificationToken);
    }

    public WebJsFunction(Activity context, WebView myWebView, String h5Ver, String h5PackageName, CallbackJsFun callbackJsFun) {
        this(context, myWebView, h5Ver, h5PackageName, callbackJsFun, true);
    }

    /**
     * Main constructor; every other constructor delegates here. context must be non-null because
     * its requested orientation is read immediately.
     */
    public WebJsFunction(Activity context, WebView myWebView, String h5Ver, String h5PackageName, CallbackJsFun callbackJsFun, boolean isVerificationToken) {
        this.callbackJsFun = callbackJsFun;
        this.context = context;
        this.myWebView = myWebView;
        this.h5Ver = h5Ver;
        this.h5PackageName = h5PackageName;
        this.isVerificationToken = isVerificationToken;
        // Captured now, so cmdSetViewOrientation restores the orientation from construction time,
        // not whatever a later command set.
        this.originalOrientation = context.getRequestedOrientation();
        // The DingTalk and Weibo handles are created only when app config is available; otherwise
        // both stay null and the matching share paths must cope with that.
        if (DorsanixCloudApplication.getAppConfigDataBean() != null) {

            iddShareApi = DDShareApiFactory.createDDShareApi(context, DorsanixCloudApplication.getAppConfigDataBean().DD_APP_ID, true);
            wbApi = WBAPIFactory.createWBAPI(DorsanixCloudApplication.getApplicationsContext());
        }
        handler = new Handler(Looper.getMainLooper());

        // Media picker results are turned into page replies: success sends the list of maps,
        // cancel sends an empty map so the page still gets an answer for its sn, and errors use
        // the app error format.
        mediaPickerHelper = new MediaPickerHelper(context, new MediaPickerCallback() {
            @Override
            public void onSuccess(String sn, List<Map<String, String>> resultList) {
                ApiResult apiResult = new ApiResult();
                apiResult.setServiceResult(resultList);
                appCallWeb(sn, toJson(apiResult));
            }
            
            @Override
            public void onCancel(String sn) {
                ApiResult apiResult = new ApiResult();
                apiResult.setServiceResult(new HashMap<>());
                appCallWeb(sn, toJson(apiResult));
            }
            
            @Override
            public void onError(String sn, String error) {
                appCallWeb(sn, Utils.setAppErrorData(error));
            }
        });

    }

    /**
     * Synchronized so writes from the single-thread executor and any other caller do not
     * interleave; reads of the field in updateJsProtocolExecuteResult are not synchronized.
     */
    public static synchronized void setLastCleanJsProtocolDatatimeInmill(long lastCleanJsProtocolDatatimeInmill) {
        LAST_CLEAN_JS_PROTOCOL_DATATIME_INMILL = lastCleanJsProtocolDatatimeInmill;
    }

    /**
     * Synchronized static setter; the Weibo auth info it stores is shared by all instances.
     */
    public static synchronized void setSinaAuthInfo(AuthInfo SINA_AUTH_INFO) {
        WebJsFunction.SINA_AUTH_INFO = SINA_AUTH_INFO;
    }

    /**
     * Called by the WebView on its JavaScript bridge thread, not the UI thread. The message is
     * queued for recording before it is dispatched; if parsing or dispatch throws, the error is
     * logged and reported remotely but the page receives no reply for its sn.
     */
    @JavascriptInterface
    public void webCallApp(String msg) {
        try {
            saveJsProtocolData(msg, false);
            // Any command that needs the UI thread must post itself from inside initCommand,
            // because this call runs on the bridge thread.
            initCommand(msg);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("WebJsFunction.webCallApp() error:" + e.getMessage());
            Http.sendLog("WebJsFunction.webCallApp()", "msg:" + msg, "error:" + e.getMessage(), WARN);
        }
    }


    /**
     * Entry point for V2 messages, whose args wrap the real arguments in a data object.
     * getAppProxyData goes to the host untouched; every other command is rewritten as a V1 message
     * and dispatched through initCommand.
     */
    @JavascriptInterface
    public void webCallAppV2(String msg) {
        // Recording is queued before parsing and outside the try, so even a message that fails to
        // parse below still gets a record attempt.
        saveJsProtocolData(msg, true);
        try {
            BaseArgsV2 baseArgsV2 = JSON.parseObject(msg, BaseArgsV2.class);
            // A message without a command throws here and lands in the catch, which logs it; no
            // reply is sent.
            if(baseArgsV2.getCommand().equals(GET_APP_PROXY_DATA)){
                callbackJsFun.webCallAppV2(msg);
            }else {
                BaseArgs baseArgs = new BaseArgs();
                baseArgs.setCommand(baseArgsV2.getCommand());
                // The V1 sn becomes "sn,command", e.g. sn "42" with "cmdChooseFile" gives
                // "42,cmdChooseFile"; the comma is what makes appCallWeb answer through
                // appCallWebV2 later.
                baseArgs.setSn(baseArgsV2.getSn()+","+baseArgsV2.getCommand());
                baseArgs.setArgs(baseArgsV2.getArgs().getData());
                initCommand(JSON.toJSONString(baseArgs));
            }
        } catch (Exception e) {
            Log.i("ssss---",e.getMessage());
            Http.sendLog("WebJsFunction.webCallAppV2()", "msg:" + msg, "error:" + e.getMessage(), WARN);
        }
    }

    /**
     * Writes the start half of a protocol record. obsolete is true for V2 messages; the sn stored
     * here must match the sn later passed to updateJsProtocolExecuteResult so the two halves meet.
     */
    private void saveJsProtocolData(String msg, boolean obsolete) {
        if (TextUtils.isEmpty(msg)) {
            String returnMsg = "WebJsFunction.cacheJsProtocolExecuteResult() msg:" + msg;
            Log.i(CEXO, returnMsg);
            return;
        }
        // A new thread per message keeps database work off the JavaScript bridge thread; messages
        // are therefore stored in no guaranteed order.
        new Thread(() -> {
            try {

                String sn = null;
                String command = null;
                String executeData = null;

                if (msg.contains("sendH5ConsumptionLog")) {
                    Log.e("kdkdkdkdk", "sendH5ConsumptionLog:" + msg);
                }
                
                // V2 records use the same sn rules as webCallAppV2: getAppProxyData keeps the
                // plain sn, every other command gets "sn,command".
                if (obsolete) {
                    BaseArgsV2 baseArgs = GsonUtils.getInstance().fromJson(msg, BaseArgsV2.class);
                    // updateJsProtocolExecuteResult strips ",getAppProxyData" back to the first
                    // part, so storing the plain sn here lets start and result records share one
                    // key.
                    if (baseArgs.getCommand().equals(GET_APP_PROXY_DATA)) {
                        sn = baseArgs.getSn();
                        command = baseArgs.getCommand();
                        if (baseArgs.getArgs() != null) {
                            executeData = GsonUtils.getInstance().toJson(baseArgs.getArgs());
                        }
                        // Proxy requests whose url contains sendH5ConsumptionLog are not recorded.
                        // If args is absent this call throws and the catch reports the error
                        // instead.
                        if (baseArgs.getArgs().getData().getString("url").contains("sendH5ConsumptionLog")) {
                            return;
                        }
                    } else {
                        sn = baseArgs.getSn() + COMMA + baseArgs.getCommand();
                        command = baseArgs.getCommand();
                        if (baseArgs.getArgs() != null) {
                            executeData = GsonUtils.getInstance().toJson(baseArgs.getArgs());
                        }
                    }
                } else {
                    BaseArgs baseArgs = GsonUtils.getInstance().fromJson(msg, BaseArgs.class);
                    sn = baseArgs.getSn();
                    command = baseArgs.getCommand();
                    if (baseArgs.getArgs() != null) {
                        executeData = GsonUtils.getInstance().toJson(baseArgs.getArgs());
                    }
                }
                // Matched with contains, so any command whose name includes one of these
                // substrings is also left unrecorded; these are the frequent cache, behaviour and
                // network-status calls.
                if (!TextUtils.isEmpty(command) && (command.contains("reportBehavior")
                        || command.contains("getCache") || command.contains("setCache")
                        || command.contains("queryNetStatus"))) {
                    return;
                }
                // Start record with command, arguments and start time; the result and end time are
                // supplied later by updateJsProtocolExecuteResult saving under the same sn.
                JSProtocolExecuteResultEntity entity = new JSProtocolExecuteResultEntity();
                entity.setSn(sn);
                entity.setCommand(command);
                entity.setExecuteData(executeData);
                entity.setStartTime(System.currentTimeMillis());
                entity.setH5Ver(h5Ver);
                entity.setH5PackageName(h5PackageName);
                JsProtocolExecuteResultUtils.getInstance().save(entity);
            } catch (Exception e) {
                Http.sendLog(CACHE_JS_PROTOCOL_EXECUTE_RESULT_ERROR, e.getMessage(), msg, WARN);
            }
        }).start();
    }

    /**
     * Called from appCallWeb with every reply. Empty sn or result is only logged. The work runs on
     * the application's single-thread executor, so saving, purging and uploading for different
     * replies happen one at a time.
     */
    public static void updateJsProtocolExecuteResult(String sn, String returnData) {
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(returnData)) {
            String returnMsg = "WebJsFunction.updateJsProtocolExecuteResult() sn:" + sn + SEMICOLON + "returnData:" + returnData;
            Log.i(CEXO, returnMsg);
            return;
        }
        // Because saveJsProtocolData uses its own thread, the start record for an sn is not
        // guaranteed to be written before this result record.
        DorsanixCloudApplication.singleThreadUtils.execute(() -> {
            try {
                String[] snSplits = sn.split(COMMA);
                String entitySn;
                // "42,getAppProxyData" becomes "42"; "42,cmdChooseFile" stays whole because it
                // does not contain getAppProxyData, matching the keys chosen in
                // saveJsProtocolData.
                if (snSplits.length > 1 && sn.contains(GET_APP_PROXY_DATA)) {
                    entitySn = snSplits[0];
                } else {
                    entitySn = sn;
                }
                JSProtocolExecuteResultEntity entity = new JSProtocolExecuteResultEntity();
                entity.setSn(entitySn);
                entity.setResultData(returnData);
                entity.setEndTime(System.currentTimeMillis());
                JSProtocolExecuteResultEntity entityFinal = JsProtocolExecuteResultUtils.getInstance().save(entity);
                // When the saved entity comes back with no command, the sn is used as its command
                // so the uploaded log still has a label.
                if (TextUtils.isEmpty(entityFinal.getCommand())) {
                    entityFinal.setCommand(entitySn);
                }
                //上传js协议执行结果日志
                long currentTimeMillis = System.currentTimeMillis();
                // Example: last purge at 0 and now at 1,000,000 ms gives a difference above
                // 900,000, so uploaded rows are deleted and the clock moves to now; a reply 60,000
                // ms later does not purge.
                if (currentTimeMillis - LAST_CLEAN_JS_PROTOCOL_DATATIME_INMILL > CLEAN_JS_PROTOCOL_DATA_INTEVAL_TIME_IN_MILL) {
                    JsProtocolExecuteResultUtils.getInstance().deleteAllUploadSuccessedData();
                    setLastCleanJsProtocolDatatimeInmill(currentTimeMillis);
                }
                // Upload callback: a failed request is only logged, so the record stays marked as
                // not uploaded.
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String message = TAG + ".updateJsProtocolExecuteResult() onFailure():" + e.getMessage();
                        Log.e(TAG, message);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // The body is read and parsed on the single-thread executor, not the
                            // HTTP callback thread; the record is marked uploaded only when the
                            // server's opFlag is true.
                            DorsanixCloudApplication.singleThreadUtils.execute(() -> {
                                try {
                                    String responseString = response.body().string();
                                    H5LogUploadResultBean h5LogUploadResultBean = JSON.parseObject(responseString, H5LogUploadResultBean.class);
                                    if (h5LogUploadResultBean.isOpFlag()) {
                                        JsProtocolExecuteResultUtils.getInstance().updateStatusBySn(entitySn, true);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        } else {
                            // Closing releases the unread body of a non-2xx response; the
                            // successful path releases it when string() consumes it.
                            response.close();
                        }
                    }
                };

                // Uploads the merged entity returned by save, not the partial one built above.
                Http.sendLog(entityFinal, callback);
            } catch (Exception e) {
                Http.sendLog(UPDATE_JS_PROTOCOL_EXECUTE_RESULT_ERROR, e.getMessage(), sn + ">>>>" + returnData, WARN);
            }
        });

    }

    /**
     * Returns true only when camera and microphone are both granted, or on API levels below 23
     * where no runtime check exists. Otherwise it shows an explanation, requests the missing ones
     * with request code 10045 and returns false without waiting for the answer.
     */
    protected boolean checkImVideoPermission(Activity context) {
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断相机和录音权限有没有
            List<String> permissionList = new ArrayList<>();
            int checkPermissionCamera = ActivityCompat.checkSelfPermission(context, "android.permission.CAMERA");
            int checkPermissionVoice = ActivityCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO");
            if (checkPermissionCamera != PackageManager.PERMISSION_GRANTED) {
                permissionList.add("android.permission.CAMERA");
            }
            if (checkPermissionVoice != PackageManager.PERMISSION_GRANTED) {
                permissionList.add("android.permission.RECORD_AUDIO");
            }
            if (permissionList.size() == 0) {
                return true;
            } else {
                // The explanation is shown at the same time as the system request; the caller does
                // not retry after the user answers.
                Utils.showPermissionMsgView(context, context.getString(R.string.txt_permission_tips), "用于设备在直播时，与主播进行互动", null);
                ActivityCompat.requestPermissions(context, permissionList.toArray(new String[]{}), 10045);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Parses the V1 message with Gson and switches on command. A null command throws at the switch
     * and is caught in webCallApp. Most cases answer through appCallWeb, some from worker or UI
     * threads; pushNewView, cmdAppLogout, callTel, openChatFile, cmdShareImage, cmdAppFakeTouch,
     * cmdSecondScreenShow, cmdAppPrintDom, the vibration, settings and reopen commands send no
     * reply from here.
     */
    private void initCommand(String msg) {
        Gson gson = new Gson();
        BaseArgs baseArgs = gson.fromJson(msg, BaseArgs.class);
        String command = baseArgs.getCommand();
        String sn = baseArgs.getSn();
        Log.w("ZT5", "initCommand:" + command);
        // Cases are matched on the exact command string; anything not listed falls to default and
        // is handed to the host.
        switch (command) {
            case "queryNetStatus":
                // NetWorkInfoUtils.verify returning anything above -1 counts as connected, giving
                // status 1; -1 gives status 0. The check runs on the shared thread pool.
                Runnable runnable = () -> {
                    boolean verify = NetWorkInfoUtils.verify(context) > -1;
                    ApiResult apiResult = new ApiResult();
                    Map<String, Object> map = new HashMap<>();
                    map.put("status", verify ? 1 : 0);
                    apiResult.setServiceResult(map);
                    String json = toJson(apiResult);
                    appCallWeb(sn, json);
                };
                DorsanixCloudApplication.threadUtils.execute(runnable);
                break;
            // Camera and media choosing are delegated; replies come from the media picker callback
            // built in the constructor, keyed by the same sn.
            case "cmdUseCamera":
                mediaPickerHelper.handleUseCamera(sn, msg);
                break;
            case "cmdChooseMedia":
                mediaPickerHelper.handleChooseMedia(sn, msg);
                break;
            // Runs on the thread pool. Each non-empty source becomes an original LocalMedia; a
            // missing backgroundAlpha gives NaN, since optDouble returns NaN when the key is
            // absent.
            case "cmdFullScreenShowMedia":
                DorsanixCloudApplication.threadUtils.execute(() -> {
                    try {
                        JSONObject dataObject = new JSONObject(msg).optJSONObject("args");
                        if (dataObject != null) {
                            String mediaType = dataObject.getString("type");
                            JSONArray sourceArray = dataObject.getJSONArray("source");
                            ArrayList<LocalMedia> mediaList = new ArrayList<>();
                            if (sourceArray != null && sourceArray.length() > 0) {
                                for (int i = 0; i < sourceArray.length(); i++) {
                                    String source = sourceArray.getString(i);
                                    if (!TextUtils.isEmpty(source)) {
                                        // base64 数据先保存为本地文件
                                        if (!source.contains("http") && source.contains("base64")) {
                                            // Only strings without "http" that contain "base64"
                                            // are written to a file first; a source containing
                                            // "http" anywhere is used as given.
                                            source = SaveUtils.saveBase64ToFile(source);
                                        }
                                        LocalMedia media = new LocalMedia();
                                        media.setOriginal(true);
                                        media.setOriginalPath(source);
                                        mediaList.add(media);
                                    }
                                }
                            }
                            float alpha = (float) dataObject.optDouble("backgroundAlpha");
                            // The list is handed over through a static field set before the
                            // activity starts, so the activity can read it when it opens.
                            ImageViewActivity.LOCAL_MEDIA_LIST = mediaList;
                            ImageViewActivity.start(context, alpha);
                            Log.e("kdkkdkd", "type:" + mediaType + "; sourceList:" + sourceArray.length() + "; alpha:" + alpha);
                            appCallWeb(sn, Utils.setAppWebData(new HashMap<String, Object>()));
                        } else {
                            appCallWeb(sn, Utils.setAppErrorData("cmdFullScreenShowMedia error:data is null"));
                        }
                    } catch (Exception e) {
                        appCallWeb(sn, Utils.setAppErrorData("cmdFullScreenShowMedia error:" + e.getMessage()));
                    }
                });
                break;
            // A missing args object makes optString throw on null, which the catch turns into an
            // error reply.
            case "cmdAppOpenRecordVideo":
                try {
                    JSONObject dataObject = new JSONObject(msg).optJSONObject("args");
                    String currentVideoId = dataObject.optString("currentVideoId");
                    String recordList = dataObject.optString("recordList");
                    Intent intent = new Intent(context, SmallVideoRecordActivity.class);
                    intent.putExtra(CURRENT_VIDEO_ID, currentVideoId);
                    intent.putExtra(RECORD_LIST, recordList);
                    context.startActivity(intent);
                    setOpenedRecordSmallVideoActivity(true);
                    appCallWeb(sn, Utils.setAppWebData(new HashMap<String, Object>()));
                } catch (Exception e) {
                    appCallWeb(sn, Utils.setAppErrorData("cmdAppOpenRecordVideo error():" + e.getMessage()));
                }
                break;
            // Opens a new WebActivity variant chosen for the current orientation, passing app id,
            // path, query, type, title bar and token settings; no reply is sent for this sn.
            case "pushNewView": {
                BaseArgs<ArgsStartNewActivity> pushNewView = com.alibaba.fastjson.JSONObject.parseObject(msg, new TypeReference<BaseArgs<ArgsStartNewActivity>>() {
                });
                Intent intent = new Intent(context, WebActivity.classByOrentation(context));
                intent.putExtra(FROM, PUSH_NEW_VIEW);
                intent.putExtra("appid", pushNewView.getArgs().getWeb_app_id());
                intent.putExtra("url", pushNewView.getArgs().getUrl_path());
                intent.putExtra("query", pushNewView.getArgs().getQuery());
                intent.putExtra("type", pushNewView.getArgs().getType());

                intent.putExtra(IS_BACK_TITLE_BAR, pushNewView.getArgs().isBackTitleBar());
                intent.putExtra("topTitle", pushNewView.getArgs().getTopTitle());
                intent.putExtra(IS_VERIFICATION_TOKEN, isVerificationToken);
                context.startActivity(intent);
                break;
            }
            // Inside MainActivity the activity restarts login itself; from any other activity the
            // shared helper does it. No reply is sent.
            case "cmdAppLogout":
                // 退出登录
                if (context instanceof MainActivity) {
                    ((MainActivity) context).reStartLogin();
                } else {
                    Utils.reStartLogin();
                }
                break;
            case "callTel": {
                BaseArgs<ArgsTelPhone> telArgs = com.alibaba.fastjson.JSONObject.parseObject(msg, new TypeReference<BaseArgs<ArgsTelPhone>>() {
                });
                Utils.callTelephone(context, telArgs.getArgs().getPhone());
                break;
            }
            // type 1 or 2 opens the player, anything else (including a missing type, which reads
            // as 0) opens the reader; both receive only fileUrl.
            case "openChatFile": {
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(msg).getJSONObject("args");
                int type = jsonObject.getIntValue(TYPE);
                String fileUrl = jsonObject.getString(FILE_URL);
                Intent readerIntent = new Intent();
                readerIntent.putExtra(FILE_URL, fileUrl);
                if (type == 1 || type == 2) {
                    readerIntent.setClass(context, PlayerActivity.classByOrentation(context));
                } else {
                    readerIntent.setClass(context, ReaderActivity.classByOrentation(context));
                }
                context.startActivity(readerIntent);
                break;
            }
            case "executeSQL":
                executeSQL(sn, msg);
                break;
            // Platforms weixin (scene 0), qyweixin and phone (download into the album) are
            // handled; any other platform does nothing, and a missing type throws at the switch.
            // No reply is sent.
            case "cmdShareImage": {
                com.alibaba.fastjson.JSONObject args = JSON.parseObject(msg).getJSONObject("args");
                String platform = args.getString("type");
                String imageUrl = args.getString("url");
                switch (platform) {
                    case WEIXIN:
                        WxShareUtils.shareImage(context, imageUrl, 0);
                        break;
                    case QYWEIXIN:
                        WxShareUtils.QyWxShareImage(context, imageUrl);
                        break;
                    case "phone":
                        // 保存到相册
                        DownloadUtil.getInstance().downloadImage(context, imageUrl);
                        break;
                }
                break;
            }
            case "cmdChooseFile":

                mediaPickerHelper.handleChooseFile(sn, msg);
                break;
            // Runs on the thread pool because it may check files and start a download before
            // replying.
            case "getResourcePackageInfo":
                DorsanixCloudApplication.threadUtils.execute(() -> {
                    try {
                        JSONObject dataJson = new JSONObject(msg).optJSONObject("args");
                        getResourcePackageInfo(sn, dataJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                        appCallWeb(sn, Utils.setAppErrorData("getResourcePackageInfo error:" + e.getMessage()));
                    }
                });
                break;
            case CMD_APP_OPEN_URL:
                doCmdAppOpenUrl(msg, sn);
                break;
            // Works only when hosted by a BaseWebActivity, since the share popup belongs to it;
            // elsewhere it returns with no reply.
            case "shareToOtherApp": {
                if (!(context instanceof BaseWebActivity)) {
                    return;
                }
                BaseArgs<ArgsShareView> shareArgs = com.alibaba.fastjson.JSONObject.parseObject(msg, new TypeReference<BaseArgs<ArgsShareView>>() {
                });
                ArgsShareView mArgsShareView = shareArgs.getArgs();
                // Known platforms share directly; anything else, including a missing platform,
                // shows the popup so the user picks a target.
                if (mArgsShareView != null &&
                        (WEIXIN.equals(mArgsShareView.getPlatform()) || QYWEIXIN.equals(mArgsShareView.getPlatform()) || FRIEND_CIRCLE.equals(mArgsShareView.getPlatform()))) {
                    shareToOtherApp(mArgsShareView);
                } else {

                    // The popup buttons use the same mapping as shareToOtherApp: chat button scene
                    // 0, moments button scene 1, and the qywx button the qyweixin helpers.
                    context.runOnUiThread(() ->
                            ((BaseWebActivity) context).showSharePop(v -> {
                                int id = v.getId();
                                if (id == R.id.weixinghaoyou) {
                                    switch (mArgsShareView.getShareType()) {
                                        case IMAGE:
                                            WxShareUtils.shareImage(context, mArgsShareView.getHdImage(), 0);
                                            break;
                                        case TEXT:
                                            WxShareUtils.shareText(context, mArgsShareView.getTitle(), mArgsShareView.getDescription(), 0);
                                            break;
                                        case WEB:
                                            WxShareUtils.shareWeb(context, mArgsShareView.getWebpageUrl(), mArgsShareView.getTitle(), mArgsShareView.getDescription(), mArgsShareView.getThumbImage(), 0);
                                            break;
                                    }
                                } else if (id == R.id.pengyouquan) {
                                    switch (mArgsShareView.getShareType()) {
                                        case IMAGE:
                                            WxShareUtils.shareImage(context, mArgsShareView.getHdImage(), 1);
                                            break;
                                        case TEXT:
                                            WxShareUtils.shareText(context, mArgsShareView.getTitle(), mArgsShareView.getDescription(), 1);
                                            break;
                                        case WEB:
                                            WxShareUtils.shareWeb(context, mArgsShareView.getWebpageUrl(), mArgsShareView.getTitle(), mArgsShareView.getDescription(), mArgsShareView.getThumbImage(), 1);
                                            break;
                                    }
                                } else if (id == R.id.qywx_share) {
                                    switch (mArgsShareView.getShareType()) {
                                        case IMAGE:
                                            WxShareUtils.QyWxShareImage(context, mArgsShareView.getHdImage());
                                            break;
                                        case TEXT:
                                            WxShareUtils.QyWxShareText(context, mArgsShareView.getTitle(), mArgsShareView.getDescription());
                                            break;
                                        case WEB:
                                            WxShareUtils.QyWxshareWeb(context, mArgsShareView.getWebpageUrl(), mArgsShareView.getTitle(), mArgsShareView.getDescription(), mArgsShareView.getThumbImage());
                                            break;
                                    }
                                }
                            }));

                }
                break;
            }
            // fakeTouchPoint is "x,y". Example: "100,200" with a status bar height of 72 gives a
            // click at x 100, y 200 + 72 + 30 = 302. Strings without a comma are ignored.
            case "cmdAppFakeTouch": {
                BaseArgs<ArgsFakeTouch> fakeTouch = com.alibaba.fastjson.JSONObject.parseObject(msg, new TypeReference<BaseArgs<ArgsFakeTouch>>() {
                });
                String fakeTouchPoint = fakeTouch.getArgs().getFakeTouchPoint();
                if (!TextUtils.isEmpty(fakeTouchPoint)) {
                    String[] split = fakeTouchPoint.split(COMMA);
                    if (split.length > 1) {
                        // The status bar height plus a fixed 30 is added to y only, shifting page
                        // coordinates down before the simulated click.
                        int offset = DensityUtils.getStatusBarHeight(context) + 30;
                        Utils.clickView(Float.parseFloat(split[0]), Float.parseFloat(split[1]) + offset);
                    }
                }
                break;
            }
            // Print requests are written to the Logan log and flushed at once. Only a
            // BaseWebActivity host is supported because the loading overlay lives there.
            case "cmdPrintData": {
                Log.e(CEXO, START_PRINT);
                Logan.w(LOG_TIME + TimeUtils.millis2String(System.currentTimeMillis()) + ARROW + START_PRINT, 1);
                Logan.f();
                if (!(context instanceof BaseWebActivity)) {
                    return;
                }
                BaseWebActivity webActivity = ((BaseWebActivity) context);
                webActivity.showLoading(DorsanixCloudApplication.getApplicationsContext().getResources().getString(R.string.txt_printing));
                com.alibaba.fastjson.JSONObject jsonObj = JSON.parseObject(msg).getJSONObject("args");
                // The print job goes asynchronously to PrinterComponent with the main-thread
                // handler and the activity; the loading overlay is hidden only when that call
                // returns.
                CC.obtainBuilder("PrinterComponent").addParam("printJsonData", jsonObj.toString()).addParam("mainThreadHandler", DorsanixCloudApplication.handler).setActionName("ACTION_PRINT")
                        .addParam(ACTIVITY, context).build().callAsync((cc, result) -> {
                    Logan.w(LOG_TIME + TimeUtils.millis2String(System.currentTimeMillis()) + "--->start print cc result:" + result, 1);
                    Logan.f();
                    context.runOnUiThread(() -> {
                        webActivity.hideLoading();
                    });
                });
                // The page gets success immediately after the print is queued, before the
                // component reports any result.
                appCallWeb(sn, Utils.setAppWebData(new HashMap<String, Object>()));

                break;
            }
            // Opens the picture-in-picture live viewer. A non-zero screenOrientation in config
            // picks the portrait PIP activity; 0, the value of
            // ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, picks the landscape one.
            case LIVE_OPEN: {
                Log.e("hahaa", LIVE_OPEN);
                BaseArgs<ArgsOpenUrl> liveArgs = com.alibaba.fastjson.JSONObject.parseObject(msg, new TypeReference<BaseArgs<ArgsOpenUrl>>() {
                });
                if (liveArgs != null && liveArgs.getArgs() != null) {
                    String owner = liveArgs.getArgs().getConfig().getRoomOwner();
                    Intent liveIntent = new Intent();
                    // Reads the app config without a null check, unlike the LRTC branches.
                    liveIntent.setClass(context, DorsanixCloudApplication.getAppConfigDataBean().screenOrientation != 0 ? LiveAudienceActivityForPIPMode.class : LiveAudienceActivityForLandscapePIPMode.class);
                    liveIntent.putExtra(ROOM_ID, liveArgs.getArgs().getConfig().getRoomId());
                    liveIntent.putExtra(ROOM_NAME, liveArgs.getArgs().getConfig().getRoomName());
                    liveIntent.putExtra(AV_CHAT_ROOM_ID, liveArgs.getArgs().getConfig().getAvChatRoomId());
                    liveIntent.putExtra(URL, liveArgs.getArgs().getUrl());
                    liveIntent.putExtra(OWNER, owner);
                    liveIntent.putExtra(LIVE_ID, liveArgs.getArgs().getConfig().getId());
                    liveIntent.putExtra(IS_LIVE_PICTURE_WITHIN_PICTURE, liveArgs.getArgs().getFlag() == 1);
                    context.startActivity(liveIntent);
                    appCallWeb(sn, Utils.setAppWebData(new HashMap<String, Object>()));
                } else {
                    // Bad arguments are answered through setAppWebData with a msg field, not
                    // through the app error format.
                    Map<String, Object> errorMap = new HashMap<>();
                    errorMap.put(MSG, DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_js_data_error));
                    appCallWeb(sn, Utils.setAppWebData(errorMap));
                }
                break;
            }
            // The reply is sent before the event is posted, so the page is not held up by
            // subscribers.
            case "h5NoticeBaseDataChanged":
                appCallWeb(sn, Utils.setAppWebData(new HashMap<String, Object>()));
                EventBus.getDefault().post(new ScanCodeEvent("appNoticeBaseDataChanged", ""));
                break;
            case "getBrokerInfo":
                getBrokerUnuploadData(sn, msg);
                break;
            case "cmdAppRefreshInfo": {
                try {
                    String infoType = new JSONObject(msg).optJSONObject("args").getString("type");
                    EventBus.getDefault().post(new RefreshAppEvent(infoType));
                    appCallWeb(sn, Utils.setAppWebData(new HashMap<String, Object>()));
                } catch (Exception e) {
                    appCallWeb(sn, Utils.setAppErrorData("cmdAppRefreshInfo error:" + e.getMessage()));
                }
                break;
            }
            // The event carries this WebView so subscribers can tell which page now handles the
            // back action.
            case "cmdSetH5TakeControl": {
                try {
                    JSONObject dataObject = new JSONObject(msg).optJSONObject("args");
                    boolean h5ControlGoBack = dataObject.optBoolean("h5ControlGoBack");
                    EventBus.getDefault().post(new H5TakeControlEvent(h5ControlGoBack, myWebView));
                    appCallWeb(sn, Utils.setAppWebData(new HashMap<String, Object>()));
                } catch (Exception e) {
                    appCallWeb(sn, Utils.setAppErrorData("cmdSetH5TakeControl error:" + e.getMessage()));
                }
                break;
            }
            // Debounces the "allow sliding" signal: sliding=true posts true at once, sliding=false
            // posts false after DEBOUNCE_DELAY. Example: false at 0 ms then true at 200 ms removes
            // the pending task, so false is never posted.
            case "cmdSetH5ControlScreen": {
                try {
                    JSONObject dataObject = new JSONObject(msg).optJSONObject("args");
                    boolean isSliding = dataObject.optBoolean("isSliding");

                    // Every call removes the previous pending task first, whatever the new value
                    // is.
                    if (handler != null) {
                        handler.removeCallbacks(debounceRunnable);
                        Log.e("kdkdkddk", "cmdSetH5ControlScreen: 取消之前的延迟任务");
                    }
                    if (isSliding) {
                        EventBus.getDefault().post(new H5ControlScreenEvent(true));
                    } else {

                        debounceRunnable = () -> {
                            Log.e("kdkdkddk", "cmdSetH5ControlScreen: 延迟300ms才允许ViewPager2滑动");
                            EventBus.getDefault().post(new H5ControlScreenEvent(false));
                        };

                        // debounceRunnable is replaced before posting, so the next call removes
                        // this exact task.
                        handler.postDelayed(debounceRunnable, DEBOUNCE_DELAY);
                    }

                    appCallWeb(sn, Utils.setAppWebData(new HashMap<String, Object>()));
                } catch (Exception e) {
                    appCallWeb(sn, Utils.setAppErrorData("cmdLrtcH5NotifyApp error:" + e.getMessage()));
                }
                break;
            }
            // Each entry has name, desc and isGuid. Granted permissions map to true, others to
            // false; a denied one is requested again when the system would show a rationale or
            // isGuid is false, otherwise its desc is collected for a settings-guidance dialog.
            case "cmdGetSystemPermissionStatus": {
                try {
                    JSONArray list = new JSONObject(msg).optJSONObject("args").getJSONArray(PERMISSION_LIST);
                    Map<String, Object> map = new HashMap<>();
                    List<String> noCheckPermissionList = new ArrayList<>();
                    List<String> deniedPermissionList = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject object = list.getJSONObject(i);
                        String key = object.optString("name");
                        String permissionName = object.optString(DESC);
                        boolean isGuid = object.optBoolean("isGuid");
                        int checkPermission = ContextCompat.checkSelfPermission(context, key);
                        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                            map.put(key, false);
                            //判断权限是否被拒绝
                            if (ActivityCompat.shouldShowRequestPermissionRationale(context, key) || !isGuid) {
                                noCheckPermissionList.add(key);
                            } else {
                                deniedPermissionList.add(permissionName);
                            }
                        } else {
                            map.put(key, true);
                        }
                    }
                    // A new request takes priority; the guidance dialog appears only when nothing
                    // is left to request. Example: CAMERA requestable and MICROPHONE permanently
                    // denied with isGuid true requests only CAMERA.
                    if (!noCheckPermissionList.isEmpty()) {
                        String[] permissionArray = noCheckPermissionList.toArray(new String[noCheckPermissionList.size()]);
                        ActivityCompat.requestPermissions(context, permissionArray, REQUEST_CODE_PERMISSION);
                    } else if (!deniedPermissionList.isEmpty()) {
                        showPermissionTipsDialog(REQUEST_CODE_PERMISSION, String.join(", ", deniedPermissionList));
                    }

                    // The status map is sent right away, so it reflects the state before the user
                    // answers any request started above.
                    appCallWeb(sn, Utils.setAppWebData(map));
                } catch (Exception e) {
                    appCallWeb(sn, Utils.setAppErrorData("cmdGetSystemPermissionStatus error:" + e.getMessage()));
                }
                break;
            }
            // Entries are plain permission names; only the missing ones are requested and the page
            // is answered at once with an empty map, not with the outcome.
            case "cmdApplySystemPermission": {
                try {
                    JSONArray list = new JSONObject(msg).optJSONObject("args").getJSONArray(PERMISSION_LIST);
                    List<String> noCheckPermissionList = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        String key = list.getString(i);
                        int checkPermission = ContextCompat.checkSelfPermission(context, key);
                        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                            noCheckPermissionList.add(key);
                        }
                    }
                    if (!noCheckPermissionList.isEmpty()) {
                        String[] permissionArray = noCheckPermissionList.toArray(new String[noCheckPermissionList.size()]);
                        ActivityCompat.requestPermissions(context, permissionArray, REQUEST_CODE_PERMISSION);

                    }
                    appCallWeb(sn, Utils.setAppWebData(new HashMap<String, Object>()));
                } catch (Exception e) {
                    appCallWeb(sn, Utils.setAppErrorData(CMD_APP_HEADER_VISIBLE_ERROR + e.getMessage()));
                }
                break;
            }
            // Posted to the WebView so the print adapter is created and driven on the UI thread;
            // this command sends no reply.
            case "cmdAppPrintDom":
                myWebView.post(() -> {
                    printPDFFile(myWebView, msg);
                });
                break;

            // Posts AppFunctionShowEvent with the numeric type and data.isShow; a missing data
            // object throws and becomes an error reply.
            case "cmdAppFunctionVisible": {
                try {
                    JSONObject dataObject = new JSONObject(msg).optJSONObject("args");
                    int type = dataObject.getInt("type");
                    JSONObject data = dataObject.getJSONObject(DATA);
                    boolean isShow = data != null ? data.getBoolean("isShow") : false;
                    EventBus.getDefault().post(new AppFunctionShowEvent(isShow, type));
                    appCallWeb(sn, Utils.setAppWebData(new HashMap<String, Object>()));
                } catch (Exception e) {
                    appCallWeb(sn, Utils.setAppErrorData(CMD_APP_HEADER_VISIBLE_ERROR + e.getMessage()));
                }
                break;
            }
            // config is optional: when it is absent the close and notice flags stay false and
            // noticeData stays null.
            case "cmdAppOpenViceScreenUrl": {
                Log.e("kdkdkdkdkd", "cmdAppOpenViceScreenUrl: " + msg);
                try {
                    JSONObject dataObject = new JSONObject(msg).optJSONObject("args");
                    String url = dataObject.optString("url");
                    String query = dataObject.optString("query");

                    JSONObject configObject = dataObject.optJSONObject("config");

                    boolean isShowClose = false;
                    boolean isShowNotice = false;
                    JSONObject noticeData = null;
                    if (configObject != null) {
                        isShowClose = configObject.optBoolean("isShow");
                        isShowNotice = configObject.optBoolean("isNotice");
                        noticeData = configObject.optJSONObject("noticeData");
                    }
                    EventBus.getDefault().post(new AppOpenViceScreenEvent(url, query,isShowClose,isShowNotice,noticeData));
                    appCallWeb(sn, Utils.setAppWebData(new HashMap<String, Object>()));
                } catch (Exception e) {
                    appCallWeb(sn, Utils.setAppErrorData("cmdAppOpenViceScreenUrl error:" + e.getMessage()));
                }
                break;
            }
            // Chooses the portrait LRTC activity unless config says 0; NEW_TASK with CLEAR_TOP
            // brings an existing instance forward and removes activities above it. The reply is
            // sent before the UI thread starts it.
            case CMD_LRTC_OPEN_MAIN_WINDOW: {
                try {
                    JSONObject dataObject = new JSONObject(msg).optJSONObject("args");
                    String url = dataObject.optString("url");
                    String title = dataObject.optString("title");
                    context.runOnUiThread(() -> {
                        boolean isPortrait = DorsanixCloudApplication.getAppConfigDataBean() == null || DorsanixCloudApplication.getAppConfigDataBean().screenOrientation != 0;
                        Intent intent = new Intent(context, isPortrait ? LRTCWebActivity.class : LRTCWebActivityForLandscape.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra(FROM, CMD_LRTC_OPEN_MAIN_WINDOW);
                        intent.putExtra(URL, url);
                        intent.putExtra(TITLE, title);
                        context.startActivity(intent);
                    });

                    appCallWeb(sn, Utils.setAppWebData(new HashMap<String, Object>()));
                } catch (Exception e) {
                    appCallWeb(sn, Utils.setAppErrorData(CMD_LRTC_WINDOW_STATUS_ERROR + e.getMessage()));
                }
                break;
            }
            // windowStatus 3 posts a window event with no reply; 2 checks picture-in-picture
            // support and replies with status 1 or 0; any other value does nothing and sends no
            // reply.
            case "cmdLrtcWindowStatus": {
                try {
                    JSONObject dataObject = new JSONObject(msg).optJSONObject("args");
                    int windowStatus = dataObject.getInt("windowStatus");
                    if (windowStatus == 3) {
                        EventBus.getDefault().post(new LRTCWindowStatusEvent());
                    } else if (windowStatus == 2) {
                        // PiP needs API 26 (O) or later and the system feature. Example: an API 25
                        // device gets status 0 and no PicInPicEvent.
                        boolean isAbove8 = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
                        boolean isSupportAndroid8AndSupportPip = isAbove8 && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
                        if (isSupportAndroid8AndSupportPip) {
                            EventBus.getDefault().post(new PicInPicEvent(windowStatus, context.getClass().getSimpleName()));
                        }
                        Map<String, Object> optionStatusMap = new HashMap<>();
                        optionStatusMap.put("status", isSupportAndroid8AndSupportPip ? 1 : 0);
                        appCallWeb(sn, Utils.setAppWebData(optionStatusMap));
                    }

                } catch (Exception e) {
                    appCallWeb(sn, Utils.setAppErrorData(CMD_LRTC_WINDOW_STATUS_ERROR + e.getMessage()));
                }
                break;
            }

            // Replies idCard 1 when the card reader is found, 0 otherwise; the check runs on the
            // bridge thread.
            case "cmdGetDeviceStatus": {
                boolean b = ReadCardUtils.isFindDevice(context);
                LogUtil.log("haha", "WebJsFunction.initCommand() cmdGetDeviceStatus:" + b);
                ApiResult apiResult = new ApiResult();
                Map<String, Object> map = new HashMap<>();
                map.put("idCard", b ? 1 : 0);
                apiResult.setServiceResult(map);
                String json = toJson(apiResult);
                appCallWeb(sn, json);
                break;
            }
            // Starting or stopping the keep-alive service happens only on API 29 (Q) and later;
            // below that nothing happens but success is still returned. The service is told which
            // LRTC activity class matches the configured orientation.
            case "cmdAppKeepAlive": {
                try {
                    JSONObject dataObject = new JSONObject(msg).optJSONObject("args");
                    String title = dataObject.getString("title");
                    String desc = dataObject.getString("description");
                    boolean isKeepAlive = dataObject.getBoolean("isKeepAlive");
                    if (isKeepAlive) {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Intent intent = new Intent(context, AppKeepAliveService.class);
                            intent.putExtra("extra_title", title);
                            intent.putExtra("extra_desc", desc);
                            intent.putExtra("extra_target_class",
                                    (DorsanixCloudApplication.getAppConfigDataBean() == null || DorsanixCloudApplication.getAppConfigDataBean().screenOrientation != 0 ? LRTCWebActivity.class : LRTCWebActivityForLandscape.class).getName());
                            context.startService(intent);
                        }
                    } else {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            context.stopService(new Intent(context, AppKeepAliveService.class));
                        }
                    }
                    appCallWeb(sn, Utils.setAppWebData(new HashMap<String, Object>()));
                } catch (Exception e) {
                    appCallWeb(sn, Utils.setAppErrorData("cmdAppKeepAlive error:" + e.getMessage()));
                }
                break;
            }

            // "landscape" and "portrait" set the orientation directly; "normal" and any other
            // value, including an empty one, restore the saved orientation. With no args nothing
            // changes but success is still returned.
            case "cmdSetViewOrientation": {
                try {
                    JSONObject dataObject = new JSONObject(msg).optJSONObject("args");
                    if (dataObject != null) {
                        String orientation = dataObject.optString("orientation");
                        if ("landscape".equals(orientation)) {
                            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else if ("portrait".equals(orientation)) {
                            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else if ("normal".equals(orientation)) {
                            // Fallback order: the orientation saved at construction, then the
                            // configured screenOrientation, then portrait.
                            if (originalOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                                context.setRequestedOrientation(originalOrientation);
                            } else {
                                if (DorsanixCloudApplication.getAppConfigDataBean() != null) {
                                    context.setRequestedOrientation(DorsanixCloudApplication.getAppConfigDataBean().screenOrientation);
                                }else {
                                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                }
                            }
                        } else {
                            if (originalOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                                context.setRequestedOrientation(originalOrientation);
                            } else {
                                if (DorsanixCloudApplication.getAppConfigDataBean()!= null) {
                                    context.setRequestedOrientation(DorsanixCloudApplication.getAppConfigDataBean().screenOrientation);
                                } else {
                                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                }
                            }
                        }
                        Log.e("kdkdkddk", "cmdSetViewOrientation orientation:" + orientation);
                    }
                    appCallWeb(sn, Utils.setAppWebData(new HashMap<String, Object>()));
                } catch (Exception e) {
                    appCallWeb(sn, Utils.setAppErrorData("cmdSetViewOrientation error:" + e.getMessage()));
                }
                break;
            }

            // Subscribers to IDCardReadEvent open the reader; the reply is an ApiResult with only
            // opFlag true, unlike the close command's setAppWebData reply.
            case "cmdIDCardReaderOpen": {
                LogUtil.log("haha", "WebJsFunction.initCommand() cmdIDCardReaderOpen");
                IDCardReadEvent event = new IDCardReadEvent();
                event.setOpen(true);
                EventBus.getDefault().post(event);
                ApiResult apiResult = new ApiResult();
                apiResult.setOpFlag(true);

                String json = toJson(apiResult);
                appCallWeb(sn, json);
                break;
            }
            case "cmdIDCardReaderClose": {
                LogUtil.log("haha", "WebJsFunction.initCommand() cmdIDCardReaderClose");
                IDCardReadEvent event = new IDCardReadEvent();
                event.setOpen(false);
                EventBus.getDefault().post(event);
                appCallWeb(sn, Utils.setAppWebData(new HashMap<String, Object>()));
                break;
            }
            // Forwarded asynchronously to YZSAppComponent with the activity; no reply is sent.
            case "cmdSecondScreenShow": {
                LogUtil.log(CEXO, "cmdSecondScreenShow:" + msg);
                com.alibaba.fastjson.JSONObject secondScreenArgs = JSON.parseObject(msg).getJSONObject("args");
                CC.obtainBuilder("YZSAppComponent").addParam("secondScreenJsonData", secondScreenArgs.toString()).setActionName("showSecondScreen")
                        .addParam(ACTIVITY, context).build().callAsync();
                break;
            }
            case "cmdShareImageData":
                shareBase64Image(sn, msg);
                break;
            // Posts the stream category, type and raw dataSource to subscribers; a missing args
            // object still gets a success reply.
            case "cmdGetWebRTCVideoStream": {
                try {
                    JSONObject dataObject = new JSONObject(msg).optJSONObject("args");
                    if (dataObject != null) {
                        int videoStreamCategory = dataObject.optInt("videoStreamCategory");
                        String message = dataObject.optString("type");
                        Object data = dataObject.opt("dataSource");
                        EventBus.getDefault().post(new LRTCScreenShareStatusEvent(videoStreamCategory, message, data));
                    }
                    appCallWeb(sn, Utils.setAppWebData(new HashMap<String, Object>()));
                } catch (Exception e) {
                    appCallWeb(sn, Utils.setAppErrorData("cmdGetWebRTCVideoStream error:" + e.getMessage()));
                }
                break;
            }
            // Only type "callStatus" posts an event; other types just get the empty success reply.
            case "cmdLrtcH5NotifyApp": {
                try {
                    JSONObject dataObject = new JSONObject(msg).optJSONObject("args");
                    String type = dataObject.optString("type");
                    if (CALL_STATUS.equals(type)) {
                        JSONObject data = dataObject.getJSONObject(DATA);
                        if (data != null) {
                            String callStatus = data.optString(CALL_STATUS);
                            EventBus.getDefault().post(new LRTCCallStatusEvent(callStatus));
                        }
                    }
                    appCallWeb(sn, Utils.setAppWebData(new HashMap<String, Object>()));
                } catch (Exception e) {
                    appCallWeb(sn, Utils.setAppErrorData("cmdLrtcH5NotifyApp error:" + e.getMessage()));
                }
                break;
            }
            // Passes the page's nextSeq and count through to the IM SDK for paging; the reply
            // comes from getConversationListSdk.
            case "getConversationList": {
                BaseArgs<ArgsConversationList> conversationListArgs = com.alibaba.fastjson.JSONObject.parseObject(msg, new TypeReference<BaseArgs<ArgsConversationList>>() {
                });
                long nextSeq = conversationListArgs.getArgs().getNextSeq();
                int count = conversationListArgs.getArgs().getCount();

                getConversationListSdk(nextSeq, count, sn);
                break;
            }
            case "volumeUp":
                volumeSettings(true, sn);
                break;
            case "volumeDown":
                volumeSettings(false, sn);
                break;
            case "cmdGetGeolocation":

                // 获取当前位置信息
                locationSn = sn;
                // No reply here; the answer for locationSn is sent once the location result comes
                // back through the event flow.
                EventBus.getDefault().post(new StartLocationEvent());

                break;
            // Vibrates for 200 ms on the UI thread; no reply.
            case "cmdSetMobileVibrate":
                context.runOnUiThread(() -> VibratorUtil.vibrate(context, 200L));
                break;
            case "cmdShowDeivceSettingView":
                openSettings();
                break;
            case "cmdReOpenApp":
                Utils.reStartWelcome();
                break;
            // Forwards the prescription fields and activity to AppComponent asynchronously; the
            // page is answered immediately, not after navigation.
            case "cmdAppPrescriptionDetail": {
                try {
                    JSONObject dataObject = new JSONObject(msg).optJSONObject("args");
                    String recipeId = dataObject.optString("recipeId");
                    int checkPermission = dataObject.optInt("checkPermission");
                    String checkUserId = dataObject.optString("checkUserId");
                    String checkUserName = dataObject.optString("checkUserName");
                    boolean preCheckPermission = dataObject.optBoolean("preCheckPermission");
                    int recipeType = dataObject.optInt("recipeType");
                    CC.obtainBuilder("AppComponent")
                            .addParam("recipeId", recipeId)
                            .addParam("checkPermission", checkPermission)
                            .addParam("checkUserId", checkUserId)
                            .addParam("checkUserName", checkUserName)
                            .addParam("preCheckPermission", preCheckPermission)
                            .addParam("recipeType", recipeType)
                            .addParam(ACTIVITY, context)
                            .setActionName("jumpToPrescriptionDetailPage")
                            .build()
                            .callAsync();
                    appCallWeb(sn, Utils.setAppWebData(new HashMap<String, Object>()));
                } catch (Exception e) {
                    appCallWeb(sn, Utils.setAppErrorData("cmdAppPrescriptionDetail error:" + e.getMessage()));
                }
                break;
            }
            case "cmdAppDrugDetail": {
                try {
                    JSONObject dataObject = new JSONObject(msg).optJSONObject("args");
                    String drugId = dataObject.optString("drugId");
                    CC.obtainBuilder("AppComponent")
                            .addParam("drugId", drugId)
                            .setActionName("jumpToDrugDetailPage")
                            .addParam(ACTIVITY, context)
                            .build()
                            .callAsync();
                    appCallWeb(sn, Utils.setAppWebData(new HashMap<String, Object>()));
                } catch (Exception e) {
                    appCallWeb(sn, Utils.setAppErrorData("cmdAppDrugDetail error:" + e.getMessage()));
                }
                break;
            }
            // The raw message is logged and flushed before parsing. getJSONObject throws when args
            // is missing, so that case ends in the catch.
            case "cmdSendCloudInquiryVideoCall":
                Log.e(HAHA, COMMAND_CMD_SEND_CLOUD_INQUIRY_VIDEO_CALL + msg);
                Logan.w(LOG_TIME + TimeUtils.millis2String(System.currentTimeMillis()) + ARROW + COMMAND_CMD_SEND_CLOUD_INQUIRY_VIDEO_CALL + msg, 1);
                Logan.f();
                try {
                    JSONObject argsObject = new JSONObject(msg).getJSONObject("args");
                    if (argsObject == null) {
                        appCallWeb(sn, Utils.setAppErrorData(DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_js_data_error)));
                        return;
                    }
                    // The component is called synchronously on the UI thread, and the success
                    // reply follows that call.
                    context.runOnUiThread(() -> {
                        CC.obtainBuilder("InterrogationComponent").setActionName("ACTION_ASK_DOCTOR").addParam("dataJsonStr", argsObject.toString())
                                .addParam(ACTIVITY, context).build().call();
                        appCallWeb(sn, Utils.setAppWebData(new HashMap<String, Object>()));
                    });
                } catch (Exception e) {
                    appCallWeb(sn, Utils.setAppErrorData(String.format(DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_js_data_error)) + ARROW + e.getMessage()));
                }
                break;
            // Merges customSettings into the JSON saved under the same key: existing keys stay,
            // incoming keys overwrite. The work runs on the thread pool.
            case "cmdSetCustomSettings":
                DorsanixCloudApplication.threadUtils.execute(() -> {
                    try {
                        JSONObject dataObject = new JSONObject(msg).getJSONObject("args");
                        JSONObject objectCustomSettings = dataObject.getJSONObject(CUSTOM_SETTINGS);
                        // 获取SP中已保存的设置
                        String stringData = SharedPreferencesUtil.getStringData(CUSTOM_SETTINGS, "{}");
                        // Example: saved {"a":1} plus incoming {"orientation":"1"} with current
                        // orientation 0 saves {"a":1,"orientation":"1"}, applies orientation 1 and
                        // then opens the splash screen.
                        JSONObject sharedPreferences = new JSONObject(stringData);

                        Integer currentOrientation = OrientationManager.getInstance(context).getCurrentOrientation();

                        int orientation = -1;
                        // 遍历JSONObject的键值对并保存到SP
                        Iterator<String> keys = objectCustomSettings.keys();
                        // A non-numeric orientation string throws during the loop, before anything
                        // is saved, and the page gets the failure reply.
                        while (keys.hasNext()) {
                            String key = keys.next();
                            Object value = objectCustomSettings.get(key);
                            sharedPreferences.put(key, value);
                            // Orientation counts only when sent as a string; a numeric JSON value
                            // is saved but not applied.
                            if (key != null && key.equals("orientation") && value instanceof String) {
                                int i = Integer.parseInt((String) value);
                                if (currentOrientation != i) {
                                    OrientationManager.getInstance(context).setOrientation(i);
                                    orientation = i;
                                }
                            }
                        }
                        SharedPreferencesUtil.saveStringData(CUSTOM_SETTINGS, sharedPreferences.toString());
                        Map<String, Object> map = new HashMap<>();
                        map.put(MSG, "保存成功");
                        appCallWeb(sn, Utils.setAppWebData(map));
                        // The splash screen is shown only when the orientation actually changed,
                        // and only after the page has been answered.
                        if (orientation != -1) {
                            CC.obtainBuilder("AppComponent").setActionName("showSplashActivity").build().call();
                        }
                    } catch (Exception e) {
                        appCallWeb(sn, Utils.setAppErrorData("保存失败"));
                    }
                });
                break;
            // Runs on a new thread. Each key is read from the page cache, prefixed with the
            // current portal id when a portal bean with args exists; empty keys and empty values
            // are left out of the result.
            case "getCache":
                Runnable getCacheRunnable = () -> {
                    try {
                        Log.e(HAHA, "devx2 getCache 开始时间 " + System.currentTimeMillis() + SPACES + sn);
                        JSONObject dataObject = new JSONObject(msg).optJSONObject("args");

                        if (dataObject == null) {
                            Map<String, Object> map = new HashMap<>();
                            map.put(MSG, DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_js_data_error));
                            appCallWeb(sn, Utils.setAppWebData(map));
                            return;
                        }
                        JSONArray keys = dataObject.optJSONArray(KEYS);
                        if (keys == null || keys.length() == 0) {
                            Map<String, Object> map = new HashMap<>();
                            map.put(MSG, DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_js_keys_data_error));
                            appCallWeb(sn, Utils.setAppWebData(map));
                            return;
                        }
                        boolean remain = dataObject.optBoolean(REMAIN);
                        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                        for (int i = 0; i < keys.length(); i++) {
                            String keyName = keys.getString(i);

                            Log.e(HAHA, "devx2 getCache keyName " + keyName + SPACES + sn);
                            if (TextUtils.isEmpty(keyName)) {
                                continue;
                            }
                            String value;
                            // Example: portal id "p1" and key "token" reads "p1-token"; with no
                            // portal bean the key is read as "token". remain is passed through to
                            // choose the store.
                            PortalH5ToAppBean portalH5ToAppBeanCurrent = ProtalUtils.getInstance().getPortalH5ToAppBean();
                            if (portalH5ToAppBeanCurrent != null && portalH5ToAppBeanCurrent.getArgs() != null) {
                                String id = portalH5ToAppBeanCurrent.getArgs().getId();
                                value = (String) SpUtils.getH5Cache(id + "-" + keyName, "", remain);
                            } else {
                                value = (String) SpUtils.getH5Cache(keyName, "", remain);
                            }

                            // Missing values are omitted rather than returned as empty strings, so
                            // the page must treat an absent key as not found.
                            if (TextUtils.isEmpty(value)) {
                                continue;
                            }
                            jsonObject.put(keyName, value);
                        }
                        ApiResult result = new ApiResult();
                        result.setOpFlag(true);
                        result.setServiceResult(jsonObject);
                        appCallWeb(sn, toJson(result));
                    } catch (Exception e) {
                        appCallWeb(sn, Utils.setAppErrorData(String.format(DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_query_failed), e.getMessage())));
                    }
                };
                // Missing args or an empty key list is answered with a msg through setAppWebData
                // rather than the error format.
                new Thread(getCacheRunnable).start();
                break;
            // Runs on a new thread. Empty key or empty value is rejected, so an empty string
            // cannot be stored through this command.
            case "setCache":
                Runnable setCacheRunnable = () -> {
                    try {
                        JSONObject dataObject = new JSONObject(msg).getJSONObject("args");
                        if (dataObject == null) {
                            Map<String, Object> map = new HashMap<>();
                            map.put(MSG, DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_js_data_error));
                            appCallWeb(sn, Utils.setAppWebData(map));
                            return;
                        }
                        String keyName = dataObject.optString("key");
                        if (TextUtils.isEmpty(keyName)) {
                            appCallWeb(sn, Utils.setAppErrorData(DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_js_key_data_error)));
                            return;
                        }
                        String value = dataObject.optString("value");
                        if (TextUtils.isEmpty(value)) {
                            appCallWeb(sn, Utils.setAppErrorData(DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_js_value_data_error)));
                            return;
                        }
                        boolean remain = dataObject.optBoolean(REMAIN);
                        // With a current portal, the key name is also added once to a JSON list
                        // stored under "h5Cache-" + id, and the value is stored under id + "-" +
                        // key.
                        PortalH5ToAppBean portalH5ToAppBeanCurrent = ProtalUtils.getInstance().getPortalH5ToAppBean();
                        if (portalH5ToAppBeanCurrent != null && portalH5ToAppBeanCurrent.getArgs() != null) {
                            String id = portalH5ToAppBeanCurrent.getArgs().getId();
                            // Example: list ["a"] for portal "p1" and key "b" becomes ["a","b"];
                            // setting "b" again leaves the list unchanged.
                            com.alibaba.fastjson.JSONArray jsonArray = com.alibaba.fastjson.JSONArray.parseArray((String) SpUtils.get(H_5_CACHE + id, ""));
                            List<String> list = (jsonArray == null ? new com.alibaba.fastjson.JSONArray() : jsonArray).toJavaList(String.class);
                            if (!list.contains(keyName)) {
                                list.add(keyName);
                                SpUtils.put(H_5_CACHE +id, com.alibaba.fastjson.JSONArray.toJSONString(list));
                            }

                            SpUtils.putH5Cache(id+"-"+keyName, value, remain);
                        } else {

                            SpUtils.putH5Cache(keyName, value, remain);

                        }
                        Map<String, Object> map = new HashMap<>();
                        map.put(MSG, DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_saved_successfully));
                        appCallWeb(sn, Utils.setAppWebData(map));
                    } catch (Exception e) {
                        appCallWeb(sn, Utils.setAppErrorData(String.format(DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_saved_failed), e.getMessage())));
                    }
                };
                new Thread(setCacheRunnable).start();
                break;
            // Runs on a new thread. A missing or empty keys array clears the whole page cache for
            // the given remain flag; otherwise each non-empty key is cleared one by one.
            case "clearCache":
                Runnable clearCacheRunnable = () -> {
                    try {
                        JSONObject dataObject = new JSONObject(msg).optJSONObject("args");
                        if (dataObject == null) {
                            Map<String, Object> map = new HashMap<>();
                            map.put(MSG, DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_js_data_error));
                            appCallWeb(sn, Utils.setAppWebData(map));
                            return;
                        }
                        JSONArray jsonArray = dataObject.optJSONArray(KEYS);
                        boolean remain = dataObject.optBoolean(REMAIN);
                        if (jsonArray == null || jsonArray.length() == 0) {
                            SpUtils.clearH5Cache(remain);
                            Map<String, Object> map = new HashMap<>();
                            map.put(MSG, DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_cleared_successfully));
                            appCallWeb(sn, Utils.setAppWebData(map));
                            return;
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            String keyName = jsonArray.getString(i);
                            if (TextUtils.isEmpty(keyName)) {
                                continue;
                            }

                            SpUtils.clearH5Cache(keyName, remain);
                        }

                        Map<String, Object> map = new HashMap<>();
                        map.put(MSG, DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_cleared_successfully));
                        appCallWeb(sn, Utils.setAppWebData(map));
                    } catch (Exception e) {
                        appCallWeb(sn, Utils.setAppErrorData(String.format(DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_cleared_failed), e.getMessage())));
                    }
                };
                new Thread(clearCacheRunnable).start();
                break;
            // Stores the args as a LogEntity with fromType "1" and the time from Utils.getDate(0)
            // parsed as a long, on a new thread, then replies success.
            case "reportBehavior":
                Runnable reportBehaviorRunnable = () -> {
                    String argsJson = JSON.toJSONString(baseArgs.getArgs());
                    LogEntity logEntity = new LogEntity();
                    logEntity.setTime(Long.parseLong(Utils.getDate(0)));
                    logEntity.setArgs(argsJson);
                    logEntity.setFromType("1");
                    LogUtils.getInstance().insert(logEntity);
                    Map<String, Object> map = new HashMap<>();
                    map.put(MSG, "用户行为保存成功");
                    appCallWeb(sn, Utils.setAppWebData(map));
                };
                new Thread(reportBehaviorRunnable).start();
                break;
            // Runs on a new thread so the thumbnail fetch inside shareMiniProgram stays off the
            // bridge thread; success is replied even when shareMiniProgram returns early because
            // the client is missing.
            case "cmdAppShareMiniProgram":
                Runnable shareMiniRunnable = () -> {
                    try {
                        Log.e(HAHA, "cmdAppShareMiniProgram:" + msg);
                        JSONObject dataObject = new JSONObject(msg).optJSONObject("args");
                        if (dataObject == null) {
                            Map<String, Object> map = new HashMap<>();
                            map.put(MSG, DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_js_data_error));
                            appCallWeb(sn, Utils.setAppWebData(map));
                            return;
                        }

                        shareMiniProgram(dataObject);
                        appCallWeb(sn, Utils.setAppWebData(new HashMap<String, Object>()));
                    } catch (Exception e) {
                        appCallWeb(sn, Utils.setAppErrorData(String.format(DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_go_wx_mini_failed), e.getMessage())));
                    }
                };
                new Thread(shareMiniRunnable).start();


                break;
            // Inside WebActivity the host decides how to go back; any other host activity is
            // simply finished. No reply is sent.
            case "popView":
                Log.e("kdkkdkkd", "popView:" + myWebView);
                if (context instanceof WebActivity) {
                    callbackJsFun.webCallApp(msg);
                } else {
                    context.finish();
                }
                break;
            // Unknown commands go to the host unchanged, so the host must handle or ignore them.
            default:
                callbackJsFun.webCallApp(msg);
                break;
        }
    }

    /**
     * Non-cancelable dialog listing permanently denied permissions. OK opens the app settings with
     * the given request code; Cancel resets the face-verify receiver. The dialog is kept in a
     * field so both buttons can dismiss it and clear the reference.
     */
    private void showPermissionTipsDialog(int PERMISSION_REQUEST_CODE, String msg) {
        permissionTipsDialog = new android.app.AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.txt_permission_request_tips))
                .setMessage(String.format(context.getString(R.string.txt_permission_request_tips2), msg))
                .setPositiveButton(R.string.txt_ok, (dialog, which) -> {
                    if (permissionTipsDialog != null && permissionTipsDialog.isShowing())
                        permissionTipsDialog.dismiss();
                    permissionTipsDialog = null;
                    enterSettingActivity(PERMISSION_REQUEST_CODE);
                }).setNegativeButton(R.string.txt_cancel, (dialog, which) -> {
                    if (permissionTipsDialog != null && permissionTipsDialog.isShowing())
                        permissionTipsDialog.dismiss();
                    permissionTipsDialog = null;
                    WBH5FaceVerifySDK.getInstance().resetReceive();
                }).setCancelable(false).show();
    }

    /**
     * Opens this app's details screen in system settings for the result; if no activity resolves
     * the intent, nothing happens.
     */
    private void enterSettingActivity(int REQUEST_CODE) {
        Uri packageURI = Uri.fromParts("package", context.getApplicationContext().getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        if (context.getPackageManager().resolveActivity(intent, 0) != null) //查询是否有装有支持上述Action的应用
        {
            context.startActivityForResult(intent, REQUEST_CODE);
        }
    }


    /**
     * Runs on the thread pool. A URL outside the local server is opened directly; a local one is
     * decoded, its package name is taken from the first path segment, and the package is
     * downloaded and unzipped first when its index.html is missing.
     */
    private void doCmdAppOpenUrl(String msg, String sn) {
        DorsanixCloudApplication.threadUtils.execute(() -> {
            try {
                BaseArgs<ArgsOpenUrl> openUrl = com.alibaba.fastjson.JSONObject.parseObject(msg, new TypeReference<BaseArgs<ArgsOpenUrl>>() {
                });
                String type = openUrl.getArgs().getConfig().getType();
                String url = openUrl.getArgs().getUrl();

                // Uses the undecoded url. With no stored IP this is false, so the offline checks
                // below run.
                boolean iStRunInOnlineMode = isOnlineH5Url((String) SpUtils.get(IP, ""), url);
                if (iStRunInOnlineMode) {
                    doCmdOpenUrl(type, openUrl, url, sn);
                } else {
                    // The decoded url is only used for matching; the original url is what is
                    // finally opened.
                    String urlFinal = URLDecoder.decode(url, UTF_8);

                    if (TextUtils.isEmpty(urlFinal)) {
                        appCallWeb(sn, Utils.setAppErrorData(DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_params_error) + ";url地址为空"));
                        return;
                    }
                    // 创建 Pattern 对象
                    Pattern r = Pattern.compile(URL_PACKAGE_NAME_PATTERN);

                    Matcher m = r.matcher(urlFinal);
                    if (!m.find( )) {
                        //没有正则匹配访问离线包资源
                        appCallWeb(sn, Utils.setAppErrorData(DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_get_local_h5_resource_failed) + ";正测没有匹配"));
                        return;
                    }
                    String appPackageName = m.group(1);
                    if (TextUtils.isEmpty(appPackageName)) {
                        appCallWeb(sn, Utils.setAppErrorData(DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_get_local_h5_resource_failed) + ";" + urlFinal));
                        return;
                    }

                    // An unknown package is not an error: the URL is opened as is.
                    PlistPackageBean bean = Utils.getPackageBeanByPackageName(appPackageName);
                    if (bean == null) {
                        doCmdOpenUrl(type, openUrl, url, sn);
                    } else {
                        String app_package_name = bean.getApp_package_name();
                        String version = bean.getVersion();
                        //检查本地文件
                        String localPath = context.getFilesDir().getAbsolutePath() + APP_DIR + app_package_name + SLASH + version + INDEX_HTML;
                        // Example: package "pkgA", version "1.2" checks
                        // <filesDir>/App/pkgA/1.2/index.html.
                        boolean isFileExists = new File(localPath).exists();
                        if (!isFileExists) {
                            // The zip goes to <filesDir>/Zip; a download error is answered with
                            // the package's zip path.
                            DownloadUtil.getInstance().downloadSingleFile(bean, context.getFilesDir() + File.separator + ZIP, new DownloadUtil.DownloadCallBack() {
                                @Override
                                public void onError(String error) {
                                    appCallWeb(sn, Utils.setAppErrorData(DorsanixCloudApplication.getApplicationsContext().getString(R.string.update_app_error) + ";" + bean.getZip_path()));
                                }

                                @Override
                                public void onSuccess(PlistPackageBean bean, String zipPath) {
                                    String unzipDirFinal = context.getFilesDir().getAbsolutePath() + APP_DIR + app_package_name + SLASH + version;
                                    // Unzipping runs on its own thread so the download callback
                                    // returns quickly; the URL opens only after zipH5File reports
                                    // no error.
                                    Thread zipH5FileThread = new Thread(() -> {
                                        String error = FileUtils.zipH5File(zipPath, unzipDirFinal);
                                        if (!TextUtils.isEmpty(error)) {
                                            appCallWeb(sn, Utils.setAppErrorData(DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_zip_file_failed) + ";" + zipPath));
                                        } else {
                                            doCmdOpenUrl(type, openUrl, url, sn);
                                        }
                                    });
                                    zipH5FileThread.start();
                                }
                            });
                        } else {
                            doCmdOpenUrl(type, openUrl, url, sn);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                appCallWeb(sn, Utils.setAppErrorData("打开失败:" + e.getMessage()));
            }
        });
    }

    /**
     * Opens the URL according to config type: "call" uses ImWebActivity after the camera and
     * microphone check, "live" goes through the IM login check, anything else uses WebActivity or
     * its transparent variant. webCallSn is called at the end in all three cases, even when
     * nothing is opened.
     */
    final void doCmdOpenUrl(String type, BaseArgs<ArgsOpenUrl> openUrl, String url, String sn) {
        if ("call".equals(type)) {
            // When permissions are missing nothing is opened; the system request already started
            // does not reopen the page.
            if (checkImVideoPermission(context)) {
                boolean animated = openUrl.getArgs().getConfig().isAnimated();
                String animationType = openUrl.getArgs().getConfig().getAnimationType();
                context.runOnUiThread(() -> {
                    Intent intent = new Intent(context, ImWebActivity.class);
                    intent.putExtra(FROM, CMD_APP_OPEN_URL);
                    intent.putExtra(URL, url);
                    intent.putExtra(TITLE, openUrl.getArgs().getTitle());
                    intent.putExtra(TYPE, type);
                    intent.putExtra(ANIMATED, animated);
                    intent.putExtra(IS_BACK_TITLE_BAR, openUrl.getArgs().getConfig().isBackTitleBar());
                    intent.putExtra(IS_VERIFICATION_TOKEN, isVerificationToken);
                    context.startActivity(intent);
                    // animationType only has to be non-empty; its value does not choose the
                    // transition.
                    if (animated && !TextUtils.isEmpty(animationType)) {
                        context.overridePendingTransition(R.anim.pop_enter_anim, R.anim.anim_no);
                    }
                });
            }
        } else if ("live".equals(type)) {
            try {
                // The live room opens at once when config marks the TV type, IM is disabled, no
                // login info is stored, or the IM status is 1, the SDK's logged-in value;
                // otherwise it logs in first.
                ImLoginBean.ServiceResultBean imLoginBean = (ImLoginBean.ServiceResultBean) SpUtils.getObject("imLoginInfo");
                boolean tencentImEnable = (Boolean) SpUtils.get("tencentImEnable", true);
                // 未登录 IM 时先登录再进入直播
                if (DorsanixCloudApplication.getAppConfigDataBean().isYangCangTvType || !tencentImEnable || imLoginBean == null || V2TIMManager.getInstance().getLoginStatus() == 1) {
                    openLiveActivity(openUrl, url);
                } else {
                    // Opens the live activity only after a successful login; on failure an
                    // ImReLoginEvent names this activity and nothing is opened.
                    V2TIMManager.getInstance().login(imLoginBean.getUserId(), imLoginBean.getUserSig(), new V2TIMCallback() {
                        @Override
                        public void onSuccess() {
                            openLiveActivity(openUrl, url);
                        }

                        @Override
                        public void onError(int code, String desc) {
                            EventBus.getDefault().post(new ImReLoginEvent(context.getClass().getSimpleName()));
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception here, such as a null config or a failed cast of the stored login
                // info, still opens the live activity.
                e.printStackTrace();
                LogUtil.log("WebJsFunction.doCmdOpenUrl() error:" + e.getMessage());
                openLiveActivity(openUrl, url);
            }
        } else {
            // bgTransparent switches to the transparent web activity and is passed on as an extra.
            boolean animated = openUrl.getArgs().getConfig().isAnimated();
            String animationType = openUrl.getArgs().getConfig().getAnimationType();
            boolean bgTransparent = openUrl.getArgs().getConfig().isBgTransparent();
            context.runOnUiThread(() -> {
                Intent intent = new Intent(context, WebActivity.classByOrentation(context));
                if (bgTransparent) {
                    intent = new Intent(context, WebTransparentActivity.classByOrentation(context));
                }
                intent.putExtra(FROM, CMD_APP_OPEN_URL);
                intent.putExtra(URL, url);
                intent.putExtra(TITLE, openUrl.getArgs().getTitle());
                intent.putExtra(TYPE, type);
                intent.putExtra(ANIMATED, animated);
                intent.putExtra(IS_BACK_TITLE_BAR, openUrl.getArgs().getConfig().isBackTitleBar());
                intent.putExtra(IS_VERIFICATION_TOKEN, isVerificationToken);
                intent.putExtra(IS_BG_TRANSPARENT, bgTransparent);
                context.startActivity(intent);
                if (animated && !TextUtils.isEmpty(animationType)) {
                    context.overridePendingTransition(R.anim.pop_enter_anim, R.anim.anim_no);
                }
            });
        }
        // Runs synchronously after the branch is chosen, before the UI-thread launches and before
        // any IM login finishes.
        callbackJsFun.webCallSn(sn);
    }

    /**
     * Chooses the anchor screen when the stored caId is non-empty and contained in the room owner;
     * otherwise a normal or PIP audience screen depending on flag == 1. Example: owner "u1,u2"
     * with caId "u2" opens the anchor activity.
     */
    private void openLiveActivity(BaseArgs<ArgsOpenUrl> openUrl, String url) {
        String owner = openUrl.getArgs().getConfig().getRoomOwner();

        String caId = (String) SpUtils.get("caId", "");
        boolean isPip = openUrl.getArgs().getFlag() == 1;
        context.runOnUiThread(() -> {
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(caId) && !TextUtils.isEmpty(owner) && owner.contains(caId)) {
                intent.setClass(context, LiveAnchorActivity.classByOrentation(context));
            } else {
                if (!isPip) {
                    intent.setClass(context, LiveAudienceActivity.classByOrentation(context));
                } else {
                    // The PIP class follows the configured orientation: non-zero picks the
                    // portrait PIP activity, 0 the landscape one.
                    intent.setClass(context, DorsanixCloudApplication.getAppConfigDataBean().screenOrientation != 0 ? LiveAudienceActivityForPIPMode.class : LiveAudienceActivityForLandscapePIPMode.class);
                }
            }
            intent.putExtra(ROOM_ID, openUrl.getArgs().getConfig().getRoomId());
            intent.putExtra(ROOM_NAME, openUrl.getArgs().getConfig().getRoomName());
            intent.putExtra(AV_CHAT_ROOM_ID, openUrl.getArgs().getConfig().getAvChatRoomId());
            intent.putExtra(URL, url);
            intent.putExtra(OWNER, owner);
            intent.putExtra(LIVE_ID, openUrl.getArgs().getConfig().getId());
            intent.putExtra(IS_LIVE_PICTURE_WITHIN_PICTURE, openUrl.getArgs().getFlag() == 1);
            context.startActivity(intent);
        });
    }

    /**
     * Answers with is_downloaded and a local URL for an offline H5 package. Online URLs report
     * downloaded at once; otherwise the package is found, downloaded and unzipped if needed, and
     * its local server address is returned.
     */
    private void getResourcePackageInfo(String sn, JSONObject dataJson) {
        try {
            if (dataJson == null || TextUtils.isEmpty(sn)) {
                appCallWeb(sn, Utils.setAppErrorData(DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_params_error)));
                return;
            }
            String url = dataJson.optString(URL);
            if (TextUtils.isEmpty(url)) {
                appCallWeb(sn, Utils.setAppErrorData(DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_params_error)));
                return;
            }
            // With an empty IP, isOnlineH5Url is false, so the request reaches the IP check below
            // and fails with a parameter error.
            String ip = (String) SpUtils.get(IP, "");
            String urlFinal = URLDecoder.decode(url, UTF_8);

            // Online resources need no local files, so only is_downloaded true is returned.
            if (isOnlineH5Url(ip, urlFinal)) {
                ApiResult apiResult = new ApiResult();
                Map<String, Object> map = new HashMap<>();
                map.put(IS_DOWNLOADED, true);
                apiResult.setServiceResult(map);
                appCallWeb(sn, toJson(apiResult));
                return;
            }

            if (TextUtils.isEmpty(ip)) {
                appCallWeb(sn, Utils.setAppErrorData(DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_params_error)));
                return;
            }
            // 优先使用软件id查找
            PlistPackageBean bean = null;
            // Lookup order: software_id, then app_package_name, then the package segment parsed
            // from the URL.
            String softwareId = dataJson.optString(SOFTWARE_ID);
            if (!TextUtils.isEmpty(softwareId)) {
                bean = Utils.getPackageBean(softwareId);
            }
            if (bean == null) {
                String appPackageName = dataJson.optString(APP_PACKAGE_NAME);
                if (TextUtils.isEmpty(appPackageName)) {
                    if (!TextUtils.isEmpty(urlFinal)) {
                        // 创建 Pattern 对象
                        Pattern r = Pattern.compile(URL_PACKAGE_NAME_PATTERN);

                        Matcher m = r.matcher(urlFinal);
                        if (m.find( )) {
                            appPackageName = m.group(1);
                        }
                    }

                }
                if (!TextUtils.isEmpty(appPackageName)) {
                    bean = Utils.getPackageBeanByPackageName(appPackageName);
                }
            }
            if (bean == null) {
                appCallWeb(sn, Utils.setAppErrorData(DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_get_local_h5_resource_failed) + ";" + dataJson));
                return;
            }

            String app_package_name = bean.getApp_package_name();
            String version = bean.getVersion();


            //检查本地文件
            String localPath = context.getFilesDir().getAbsolutePath() + APP_DIR + app_package_name + SLASH + version + INDEX_HTML;
            // Example: package "pkgA", version "1.2" checks <filesDir>/App/pkgA/1.2/index.html
            // before deciding to download.
            boolean isFileExists = new File(localPath).exists();

            // Effectively-final copy so the download callbacks can use the bean chosen above.
            PlistPackageBean finalPlistPackageBean = bean;
            if (!isFileExists) {
                DownloadUtil.getInstance().downloadSingleFile(bean, context.getFilesDir() + File.separator + ZIP, new DownloadUtil.DownloadCallBack() {
                    @Override
                    public void onError(String error) {
                        //打日志，记录出错信息
                        Http.sendLog("WebJsFunction.DownloadUtil", GsonUtils.getInstance().toJson(finalPlistPackageBean), "error:" + error, WARN);
                        Log.e(TAG, "WebJsFunction DownloadUtil.getInstance().downloadSingleFile error:" + error);
                        appCallWeb(sn, Utils.setAppErrorData(DorsanixCloudApplication.getApplicationsContext().getString(R.string.update_app_error) + ";" + finalPlistPackageBean.getZip_path()));
                    }

                    @Override
                    public void onSuccess(PlistPackageBean bean, String zipPath) {
                        String unzipDirFinal = context.getFilesDir().getAbsolutePath() + APP_DIR + app_package_name + SLASH + version;
                        Thread zipH5FileThread = new Thread(() -> {
                            String error = FileUtils.zipH5File(zipPath, unzipDirFinal);
                            if (!TextUtils.isEmpty(error)) {
                                //打日志，记录出错信息
                                Http.sendLog("WebJsFunction.DownloadUtil 2", GsonUtils.getInstance().toJson(finalPlistPackageBean), "error:" + error, WARN);
                                appCallWeb(sn, Utils.setAppErrorData(DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_zip_file_failed) + ";" + zipPath));
                            } else {
                                // The bean's JSON is written next to the unpacked files only after
                                // a fresh unzip; the already-present path skips this step.
                                FileUtils.saveDataToFile(bean, GsonUtils.getInstance().toJson(bean));
                                appCallWebWhileZipH5ResourceSuccessed(sn, ip, finalPlistPackageBean);
                            }
                        });
                        zipH5FileThread.start();
                    }
                });
            } else {
                // Files already present: the local address is returned without checking the zip
                // again.
                appCallWebWhileZipH5ResourceSuccessed(sn, ip, finalPlistPackageBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            appCallWeb(sn, Utils.setAppErrorData(DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_params_error) + ";" + e.getMessage()));
        }

    }

    /**
     * True only when an IP is stored and the URL does not contain it. Example: IP "ipA" with a URL
     * on "ipA" is local (false); a URL on another host is online (true); an empty IP is always
     * false.
     */
    private static boolean isOnlineH5Url(String ip, String urlFinal) {
        return !TextUtils.isEmpty(ip) && !urlFinal.contains(ip);
    }

    /**
     * Builds the local server URL from the IP, the configured PORT, package name, version and
     * local_path and replies with it plus software_id, version and is_downloaded true. App config
     * must be loaded here.
     */
    private void appCallWebWhileZipH5ResourceSuccessed(String sn, String ip, PlistPackageBean bean) {
        String app_package_name = bean.getApp_package_name();
        String version = bean.getVersion();
        String softwareId = bean.getSoftware_id();
        //准备本地地址
        String localPath = "http://" + ip + ":" + DorsanixCloudApplication.getAppConfigDataBean().PORT + SLASH + app_package_name + SLASH + version + SLASH + bean.getLocal_path();
        ApiResult apiResult = new ApiResult();
        Map<String, Object> map = new HashMap<>();
        map.put(SOFTWARE_ID, softwareId);
        map.put("version", version);
        map.put(IS_DOWNLOADED, true);
        map.put(APP_PACKAGE_NAME, app_package_name);
        map.put("local_path", localPath);
        apiResult.setServiceResult(map);
        appCallWeb(sn, toJson(apiResult));
    }


    /**
     * 分享到微信、朋友圈或企业微信，按 shareType 区分网页、文本和图片
     */
    private void shareToOtherApp(ArgsShareView mArgsShareView) {
        // Runs on the UI thread; weixin uses scene 0 and friendCircle scene 1, while qyweixin has
        // its own helpers. An unmatched platform or share type does nothing.
        context.runOnUiThread(
                () -> {
                    switch (mArgsShareView.getPlatform()) {
                        case WEIXIN:
                            switch (mArgsShareView.getShareType()) {
                                case IMAGE:
                                    WxShareUtils.shareImage(context, mArgsShareView.getHdImage(), 0);
                                    break;
                                case TEXT:
                                    WxShareUtils.shareText(context, mArgsShareView.getTitle(), mArgsShareView.getDescription(), 0);
                                    break;
                                case WEB:
                                    WxShareUtils.shareWeb(context, mArgsShareView.getWebpageUrl(), mArgsShareView.getTitle(), mArgsShareView.getDescription(), mArgsShareView.getThumbImage(), 0);
                                    break;
                            }
                            break;
                        case FRIEND_CIRCLE:
                            switch (mArgsShareView.getShareType()) {
                                case IMAGE:
                                    WxShareUtils.shareImage(context, mArgsShareView.getHdImage(), 1);
                                    break;
                                case TEXT:
                                    WxShareUtils.shareText(context, mArgsShareView.getTitle(), mArgsShareView.getDescription(), 1);
                                    break;
                                case WEB:
                                    WxShareUtils.shareWeb(context, mArgsShareView.getWebpageUrl(), mArgsShareView.getTitle(), mArgsShareView.getDescription(), mArgsShareView.getThumbImage(), 1);
                                    break;
                            }
                            break;
                        case QYWEIXIN:
                            switch (mArgsShareView.getShareType()) {
                                case IMAGE:
                                    WxShareUtils.QyWxShareImage(context, mArgsShareView.getHdImage());
                                    break;
                                case TEXT:
                                    WxShareUtils.QyWxShareText(context, mArgsShareView.getTitle(), mArgsShareView.getDescription());
                                    break;
                                case WEB:
                                    WxShareUtils.QyWxshareWeb(context, mArgsShareView.getWebpageUrl(), mArgsShareView.getTitle(), mArgsShareView.getDescription(), mArgsShareView.getThumbImage());
                                    break;
                            }
                            break;
                    }
                }
        );

    }

    /**
     * Used when the printer plugin is missing: posts a message with what 0 and the printer id to a
     * new PrintPdfHandler from the given handler's thread.
     */
    private static void handlerNoPlugin(Activity activity, Handler handler, String printerId) {
        handler.post(() -> {
            PrintUtils.PrintPdfHandler pdfHandler = new PrintUtils.PrintPdfHandler(activity);
            Message message = new Message();
            message.what = 0;
            message.obj = printerId;
            pdfHandler.sendMessage(message);
        });
    }

    /**
     * Returns a size in thousandths of an inch; a missing size or an unknown name gives A4, and
     * landscape swaps width and height. Example: "A5" landscape gives 8270 x 5830, "a3" portrait
     * gives 11690 x 16540.
     */
    private PrintAttributes.MediaSize getPrintMediaSize(ArgsPrintBean argsPrintBean) {
        if (argsPrintBean == null || argsPrintBean.printerSize == null || argsPrintBean.printerSize.length() == 0) {
            // No print size given: A4 portrait, 8270 x 11690.
            return new PrintAttributes.MediaSize(ISO_A4, ANDROID, 8270, 11690);
        }
        String size = argsPrintBean.printerSize;
        String direction = argsPrintBean.orientation;
        if ("A3".equalsIgnoreCase(size)) {
            if (LANDSCAPE.equalsIgnoreCase(direction)) {
                return new PrintAttributes.MediaSize(ISO_A3, ANDROID, 16540, 11690);
            }
            return new PrintAttributes.MediaSize(ISO_A3, ANDROID, 11690, 16540);
        } else if ("A5".equalsIgnoreCase(size)) {
            if (LANDSCAPE.equalsIgnoreCase(direction)) {
                return new PrintAttributes.MediaSize(ISO_A5, ANDROID, 8270, 5830);
            }
            return new PrintAttributes.MediaSize(ISO_A5, ANDROID, 5830, 8270);
        } else if ("A6".equalsIgnoreCase(size)) {
            if (LANDSCAPE.equalsIgnoreCase(direction)) {
                return new PrintAttributes.MediaSize(ISO_A6, ANDROID, 5830, 4130);
            }
            return new PrintAttributes.MediaSize(ISO_A6, ANDROID, 4130, 5830);
        } else {
            if (LANDSCAPE.equalsIgnoreCase(direction)) {
                return new PrintAttributes.MediaSize(ISO_A4, ANDROID, 11690, 8270);
            }
            return new PrintAttributes.MediaSize(ISO_A4, ANDROID, 8270, 11690);
        }
    }

    /**
     * Renders the WebView to a PDF and sends it to the system print service. It needs the printer
     * plugin, lays the page out at 300 dpi with no margins and in colour, then writes all pages
     * into DCIM/PDFTest.pdf. The layout and write callbacks are runtime-generated proxies because
     * their classes are abstract.
     */
    private void printPDFFile(WebView webView, String msg) {
        // Without the plugin it only posts the no-plugin message; the PDF is not generated.
        if (!PrinterPlugin.isLaserPrinterInstalled(context)) {
            handlerNoPlugin(context, handler, "");
            return;
        }
        BaseArgs<ArgsPrintBean> printBeanBaseArgs = com.alibaba.fastjson.JSONObject.parseObject(msg, new TypeReference<BaseArgs<ArgsPrintBean>>() {
        });
        // Missing arguments fall back to the default A4 size.
        ArgsPrintBean argsPrintBean = printBeanBaseArgs != null ? printBeanBaseArgs.getArgs() : null;
        PrintAttributes.MediaSize mediaSize = getPrintMediaSize(argsPrintBean);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            showLoading(context, "pdf生成中");
            // The same file name is reused, so each print replaces the previous PDF.
            file = new File(FileUtils.getExternalFilesDir(context, Environment.DIRECTORY_DCIM) + "/PDFTest.pdf");
            // Private directory where ProxyBuilder writes the generated callback classes.
            dexCacheFile = context.getDir("dex", 0);
            if (!dexCacheFile.exists()) {
                dexCacheFile.mkdir();
            }
            try {
                File printDir = FileUtils.getExternalFilesDir(context, Environment.DIRECTORY_DCIM);
                if (!printDir.exists()) {
                    printDir.mkdir();
                }
                // The old file is deleted and recreated so the write starts from an empty file.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                // Read-write descriptor that printAdapter.onWrite writes into; it is closed in the
                // layout failure path or after the write callback.
                descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
                attributes = new PrintAttributes.Builder()
                        // 设置打印大小
                        .setMediaSize(mediaSize)
                        //纸张质量
                        .setResolution(new PrintAttributes.Resolution("id", "print", 300, 300)) // 设置分辨率
                        // 填充区域和边框，0为无边框
                        .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                        .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                        .build();
                // All pages are written, not a selection.
                ranges = new PageRange[]{PageRange.ALL_PAGES};
                // The adapter comes from the WebView, so its current content is what ends up in
                // the PDF.
                printAdapter = webView.createPrintDocumentAdapter();
                // 布局
                printAdapter.onStart();
                // Old and new attributes are the same, so the layout is computed once for the
                // chosen media size.
                printAdapter.onLayout(attributes, attributes, new CancellationSignal(), getLayoutResultCallback(new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("onLayoutFinished")) {
                            onLayoutSuccess(mediaSize);
                        } else {
                            // Any callback other than onLayoutFinished, such as failure or
                            // cancellation, stops the loading overlay and closes the descriptor.
                            hideLoading(context);
                            descriptor.close();
                        }
                        return null;
                    }
                }, dexCacheFile.getAbsoluteFile()), new Bundle());
            } catch (IOException e) {
                e.printStackTrace();
                hideLoading(context);
            }
        }
    }

    /**
     * Second step, called only from the layout callback in printPDFFile: writes the laid-out pages
     * into the descriptor and starts system printing once the write finishes.
     */
    private void onLayoutSuccess(PrintAttributes.MediaSize mediaSize) throws IOException {
        // printPDFFile already requires API 19, so the else branch only applies when this method
        // is reached some other way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //导出回调
            PrintDocumentAdapter.WriteResultCallback writeResultCallback = getWriteResultCallback((proxy, method, args) -> {
                hideLoading(context);
                // onWriteFinished starts system printing; any other callback shows an
                // export-failed toast. The descriptor is closed in both cases.
                if (method.getName().equals("onWriteFinished")) {
                    // 系统安卓打印方式
                    startAndroidPrinter(mediaSize);
                    Log.e(TAG, "onLayoutSuccess");
                } else {

                    Toast.makeText(context, "导出失败", Toast.LENGTH_SHORT).show();
                }
                descriptor.close();
                return null;
            }, dexCacheFile.getAbsoluteFile());
            // Uses the ranges and descriptor saved by printPDFFile, so both must still belong to
            // this job.
            printAdapter.onWrite(ranges, descriptor, new CancellationSignal(), writeResultCallback);
        } else {
            Toast.makeText(context, "不支持4.4.以下", Toast.LENGTH_SHORT).show();
            hideLoading(context);
        }
    }

    /**
     * Hands the PDF written above to PrintManager through ITextPrintDocumentAdapter with the same
     * media size; failures are caught and shown as a toast.
     */
    private void startAndroidPrinter(PrintAttributes.MediaSize mediaSize) {
        try {
            PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);//得到系统打印Service服务
            // Reads the file field, so it prints whatever PDF the latest printPDFFile produced.
            PrintDocumentAdapter pda = new ITextPrintDocumentAdapter(context, file.getAbsolutePath());// 创建一个PrintDocumentAdapter
            printManager.print("print_Document", pda, new PrintAttributes.Builder().setMediaSize(mediaSize)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showText("当前设备不支持安卓打印,请切换成其他打印方式!");
        }
    }


    /**
     * Builds a runtime subclass of the write callback whose methods all route to handler; invoke
     * returns null, which suits their void methods.
     */
    public static PrintDocumentAdapter.WriteResultCallback getWriteResultCallback(InvocationHandler handler, File dexCacheFile) throws IOException {
        Class resultClass = PrintDocumentAdapter.WriteResultCallback.class;
        return (PrintDocumentAdapter.WriteResultCallback) ProxyBuilder.forClass(resultClass)
                .dexCache(dexCacheFile)
                .handler(handler).build();
    }

    /**
     * Same construction for the layout callback; the generated classes are cached in dexCacheFile.
     */
    public static PrintDocumentAdapter.LayoutResultCallback getLayoutResultCallback(InvocationHandler handler, File dexCacheFile) throws IOException {
        Class resultClass = PrintDocumentAdapter.LayoutResultCallback.class;
        return (PrintDocumentAdapter.LayoutResultCallback) ProxyBuilder.forClass(resultClass)
                .dexCache(dexCacheFile)
                .handler(handler).build();
    }

    /**
     * On the UI thread, dismisses any dialog already shown and stops its spinner before building
     * the new one, so at most one loading dialog is open. Does nothing if context is null.
     */
    public void showLoading(Activity context, final String text) {
        if (context == null) {
            return;
        }
        // Skipped while the activity is finishing; updateDialog then runs at once because
        // runOnUiThread executes immediately when already on the UI thread.
        context.runOnUiThread(() -> {
            if (tipsDialog != null && !context.isFinishing()) {
                mHeaderChrysanthemumIv.clearAnimation();
                // 清除一下动画记录动画的对象
                rotate = null;
                // 关闭加载对话框
                tipsDialog.dismiss();
                tipsDialog = null;
            }
            updateDialog(context, text);
        });

    }

    /**
     * Dismisses and forgets the dialog on the UI thread; if the activity is finishing, the dialog
     * reference is kept.
     */
    public void hideLoading(Activity context) {
        if (context == null) {
            return;
        }
        context.runOnUiThread(() -> {
            if (tipsDialog != null && !context.isFinishing()) {
                mHeaderChrysanthemumIv.clearAnimation();
                // 清除一下动画记录动画的对象
                rotate = null;
                // 关闭加载对话框
                tipsDialog.dismiss();
                tipsDialog = null;
            }
        });
    }

    /**
     * Creates the dialog once, then on each call removes dimming, centres it, restarts the
     * spinner, shows it and sets the text. Nothing is shown while the activity is finishing.
     */
    private void updateDialog(Activity context, final String text) {
        if (context == null) {
            return;
        }
        context.runOnUiThread(() -> {
            // The dialog is reused while tipsDialog is non-null, so only the text and animation
            // change between calls.
            if (tipsDialog == null) {
                tipsDialog = new Dialog(context, R.style.mainDownLoadStyle);
                tipsDialog.setContentView(R.layout.dialog_appupdate);
                tipsDialog.setCancelable(false);
            }

            if (!context.isFinishing()) {
                Window window = tipsDialog.getWindow();
                window.clearFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setGravity(Gravity.CENTER);
                LinearLayout mDownloadLayout = window.findViewById(R.id.downloading_ll); // 加载布局
                mHeaderChrysanthemumIv = window.findViewById(R.id.id_loading_iv); // 加载菊花框
                TextView mUpdateInfoTV = window.findViewById(R.id.loading_text); // 加载文本
                initAnimation();
                mDownloadLayout.setVisibility(View.VISIBLE);
                tipsDialog.show();
                mUpdateInfoTV.setText(text);
            }
        });
    }


    /**
     * Builds a fresh infinite rotation and attaches it to mHeaderChrysanthemumIv; showLoading and
     * hideLoading clear the animation and null rotate when the dialog goes away.
     */
    private void initAnimation() {
        rotate = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();// 插值器
        // 设置插值器
        rotate.setInterpolator(lin);
        // 设置旋转周期
        rotate.setDuration(2000);
        // 设置动画执行次数(无限次执行)
        rotate.setRepeatCount(Animation.INFINITE);
        // 设置动画执行完毕之后动画的状态
        rotate.setFillAfter(true);
        // 设置动画延迟时间
        rotate.setStartOffset(10);
        // 为imageview添加动画
        mHeaderChrysanthemumIv.setAnimation(rotate);

    }


    /**
     * Host hooks for what this class does not finish itself.
     */
    public interface CallbackJsFun {
        /**
         * Receives V1 messages for unknown commands and popView inside WebActivity.
         */
        void webCallApp(String msg);

        /**
         * Receives raw getAppProxyData messages from webCallAppV2.
         */
        void webCallAppV2(String msg);


        /**
         * Called with the sn after doCmdOpenUrl has chosen how to open the URL.
         */
        void webCallSn(String sn);
    }

    /**
     * Empty method the page can call; it has no effect on the native side.
     */
    @JavascriptInterface
    public void iAmAndroid() {
    }

    /**
     * Fetches one page of IM conversations starting at next_seq and replies with list, nextSeq and
     * isFinished. Conversations whose group type is "AVChatRoom" are left out.
     */
    private void getConversationListSdk(long next_seq, int count, final String sn) {
        V2TIMManager.getConversationManager().getConversationList(next_seq, count, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                try {
                    List<IMConversation> list = new ArrayList<>();
                    for (int i = 0; i < result.getConversationList().size(); i++) {
                        V2TIMConversation v2TIMConversation = result.getConversationList().get(i);
                        // A null group type (such as a one-to-one chat) is kept; only AVChatRoom
                        // groups are dropped.
                        if (v2TIMConversation.getGroupType() == null || !v2TIMConversation.getGroupType().equals("AVChatRoom")) {
                            // Converted by a JSON round trip, so only properties fastjson can
                            // serialise and IMConversation declares reach the page.
                            IMConversation im = JSON.parseObject(JSON.toJSONString(v2TIMConversation), IMConversation.class);
                            list.add(im);
                        }
                    }
                    ApiResult apiResult = new ApiResult();
                    Map<String, Object> map = new HashMap<>();
                    map.put("list", list);
                    map.put("nextSeq", result.getNextSeq());
                    map.put("isFinished", result.isFinished());
                    apiResult.setServiceResult(map);
                    appCallWeb(sn, toJson(apiResult));
                } catch (Exception e) {
                    Log.i(CEXO, e.getMessage());
                    // A conversion failure is reported to the page with code 400 and a generic
                    // data-error text.
                    callWebError(400, context.getString(R.string.txt_data_error), sn);
                }
            }

            @Override
            public void onError(int code, String desc) {
                callWebError(code, desc, sn);
            }
        });
    }

    /**
     * Error reply with opFlag false, error set to desc, and serviceResult {desc, code}.
     */
    private void callWebError(int code, String desc, String sn) {
        ApiResult apiResult = new ApiResult();
        Map<String, Object> map = new HashMap<>();
        map.put(DESC, desc);
        map.put("code", code);
        apiResult.setOpFlag(false);
        apiResult.setError(desc);
        apiResult.setServiceResult(map);
        appCallWeb(sn, toJson(apiResult));
    }

    /**
     * A new Jackson mapper per call; on failure it returns null, and appCallWeb then drops the
     * reply because data is empty.
     */
    private String toJson(Object value) {
        ObjectMapper mapper = new ObjectMapper();
        String jsonString = null;
        try {
            jsonString = mapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Simulates a volume key press on a new thread, since Instrumentation key injection cannot run
     * on the main thread; success or the exception text is sent to the page.
     */
    private void volumeSettings(boolean isVolumeUp, String sn) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Instrumentation mInst = new Instrumentation();
                    // sendKeyDownUpSync sends both down and up events and waits for them to be
                    // handled before the reply.
                    mInst.sendKeyDownUpSync(isVolumeUp ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN);
                    appCallWeb(sn, Utils.setAppWebData(new HashMap<String, Object>()));
                } catch (Exception e) {
                    appCallWeb(sn, Utils.setAppErrorData("volumeSettings() error:" + e.getMessage()));
                }
            }
        }.start();
    }

    /**
     * Opens system settings from the application context, which needs FLAG_ACTIVITY_NEW_TASK
     * because it is not an Activity.
     */
    private void openSettings() {
        Intent dialogIntent = new Intent(Settings.ACTION_SETTINGS);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DorsanixCloudApplication.getApplicationsContext().startActivity(dialogIntent);
    }

    /**
     * Reply path for getCache data built from a fastjson object. It does not record the result,
     * matching getCache's exclusion from protocol records, and skips the finishing check that
     * appCallWeb makes.
     */
    public void appCallWebGetCache(String sn, com.alibaba.fastjson.JSONObject jsonObjectForSure) {
        if (myWebView == null || TextUtils.isEmpty(sn) || jsonObjectForSure == null) {
            return;
        }
        String dataFinal = Utils.reportDataForProtocolGetCache(sn, jsonObjectForSure);

        Log.e(HAHA, "devx2 getCache jsonObject 结束时间 " + System.currentTimeMillis() + SPACES + sn);

        String encodedData = UrlUtil.getURLEncoderString(dataFinal).replace(PLUS, ENCODED_SPACE);
        String url;
        String[] split = sn.split(COMMA);
        // Same choice as appCallWeb: V1 when the sn has no comma and is not marked by
        // Utils.isAppCallWeb, otherwise V2 with only the data argument.
        if (split.length <= 1 && !Utils.isAppCallWeb(sn)) {
            url = JAVASCRIPT + DORSANIX_JS_API_APP_CALL_WEB + JS_ARGS_START + sn + JS_ARGS_SEPARATOR + encodedData + JS_ARGS_END;
        } else {
            url = JAVASCRIPT + DORSANIX_JS_API_APP_CALL_WEB_V_2 + JS_ARGS_START + encodedData + JS_ARGS_END;
        }

        context.runOnUiThread(() -> {
            if (myWebView != null) {
                myWebView.evaluateJavascript(url, value -> {
                    Log.e(HAHA, "devx2 getCache appCallWeb 结束时间 " + System.currentTimeMillis() + SPACES + sn);
                });
            }
        });
    }

    /**
     * Central reply path. It drops empty sn or data, lets Utils.reportDataForProtocol build the
     * final payload, records it, then evaluates the matching JavaScript call on the UI thread.
     * Exceptions are logged and reported remotely rather than thrown to callers on worker threads.
     */
    public void appCallWeb(String sn, String data) {
        try {

            // A null payload from toJson ends here silently, so the page waits without an answer
            // for that sn.
            if (myWebView == null || TextUtils.isEmpty(sn) || TextUtils.isEmpty(data)) {
                return;
            }

            String dataFinal = Utils.reportDataForProtocol(sn, data);

            // Queued before the script runs, so the record and upload do not wait for the page.
            updateJsProtocolExecuteResult(sn, dataFinal);

            String url;

            String[] split = sn.split(COMMA);
            // V2 is used for composite "sn,command" keys from webCallAppV2 or sns
            // Utils.isAppCallWeb accepts; V1 passes sn and data as two arguments.
            if (split.length > 1 || Utils.isAppCallWeb(sn)) {

                // Every "+" in the encoded text becomes "%20", so a space the encoder wrote as "+"
                // reaches the page as %20; a literal plus the encoder writes as %2B is unaffected.
                url = JAVASCRIPT + DORSANIX_JS_API_APP_CALL_WEB_V_2 + JS_ARGS_START + UrlUtil.getURLEncoderString(dataFinal).replace(PLUS, ENCODED_SPACE) + JS_ARGS_END;

            } else {
                url = JAVASCRIPT + DORSANIX_JS_API_APP_CALL_WEB + JS_ARGS_START + sn + JS_ARGS_SEPARATOR + UrlUtil.getURLEncoderString(dataFinal).replace(PLUS, ENCODED_SPACE) + JS_ARGS_END;
            }

            String finalUrl = url;
            // The script is skipped for a finishing or destroyed activity; otherwise it runs on
            // the UI thread, where WebView calls must happen, and the WebView is checked again
            // there.
            if (context != null && !context.isFinishing() && !context.isDestroyed()) {
                context.runOnUiThread(() -> {
                    if (myWebView != null) {
                        myWebView.evaluateJavascript(finalUrl, value -> {
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            String message = "WebJsFunction.appCallWeb() error:" + e.getMessage();
            LogUtil.log(message);
            Http.sendLog("WebJsFunction.appCallWeb() error", "sn:" + sn + ";response:" + data, "error:" + e.getMessage(), WARN);
        }
    }

    /**
     * Shares a base64 image to the platform named in args. With no platform it returns without
     * replying; otherwise it replies status 1 once the sharer returns, even if that sharer stopped
     * early for a missing image or app.
     */
    private void shareBase64Image(String sn, String json) {
        BaseArgs<ArgsShareBean> baseArgsShareBean = com.alibaba.fastjson.JSONObject.parseObject(json, new TypeReference<BaseArgs<ArgsShareBean>>() {
        });
        // args is read through its public fields, not getters.
        if (baseArgsShareBean == null || baseArgsShareBean.args == null || TextUtils.isEmpty(baseArgsShareBean.args.platform)) {
            return;
        }

        ArgsShareBean mArgsShareBean = baseArgsShareBean.args;
        switch (mArgsShareBean.platform) {
            case QYWEIXIN: // 分享到企业微信
                if (TextUtils.isEmpty(mArgsShareBean.image)) {
                    Log.w(TAG, "ZT5-QyWxShareBase64Image shareBean==null||TextUtils.isEmpty(shareBean.image)");
                    return;
                }
                WxShareUtils.QyWxShareBase64Image(context, mArgsShareBean.image);
                break;
            case WEIXIN: // 分享到微信
                //1.分享到微信聊天界面
                if (TextUtils.isEmpty(mArgsShareBean.image)) {
                    Log.w(TAG, "ZT5-shareImageToWexin shareBean==null||TextUtils.isEmpty(shareBean.image)");
                    return;
                }
                WxShareUtils.shareBase64Image(context, mArgsShareBean.image, 0);
                break;
            case FRIEND_CIRCLE: // 分享到微信朋友圈
                if (TextUtils.isEmpty(mArgsShareBean.image)) {
                    Log.w(TAG, "ZT5-shareImageTopengyouquan shareBean==null||TextUtils.isEmpty(shareBean.image)");
                    return;
                }
                WxShareUtils.shareBase64Image(context, mArgsShareBean.image, 1);
                break;
            case "qq": // 分享到QQ
                shareImageToQQ(mArgsShareBean);
                break;
            case "phone": // 保存到本地
                shareImageToPhone(mArgsShareBean);
                break;
            case "weibo": //分享到微博
                shareImageToWeibo(mArgsShareBean);
                break;
            case "dingding": // 分享到钉钉
                shareImageToDD(mArgsShareBean);
                break;
        }

        // The reply only means the request was handed to a sharer, not that sharing completed.
        ApiResult apiResult = new ApiResult();
        Map<String, Object> map = new HashMap<>();
        map.put("status", 1);
        apiResult.setServiceResult(map);
        appCallWeb(sn, toJson(apiResult));
    }

    /**
     * Decodes the base64 image, writes it as <millis>.jpg through FileUtils, then copies it into
     * the photo album; a toast appears only when that copy succeeds.
     */
    private void shareImageToPhone(ArgsShareBean mArgsShareBean) {
        if (mArgsShareBean == null || TextUtils.isEmpty(mArgsShareBean.image)) {
            Log.w(TAG, "ZT5-shareImageToPhone shareBean==null||TextUtils.isEmpty(shareBean.image)");
            return;
        }

        Bitmap bitmap = Utils.base642Bitmap(mArgsShareBean.image);
        if (bitmap == null) {
            Log.w(TAG, "ZT5-shareImageToPhone bitmap==null");
            return;
        }
        // Names come from the current time, e.g. 1700000000000.jpg, so two saves in the same
        // millisecond would share a name.
        String imageName = System.currentTimeMillis() + JPG;
        File imageFile = FileUtils.saveBitmapFile(context, imageName, bitmap);
        if (imageFile == null || !imageFile.exists()) {
            Log.w(TAG, "ZT5-shareImageToPhone file==null||!file.exists()");
            return;
        }
        boolean base64ToImage = Utils.savePhotoAlbum(context, imageFile.getAbsolutePath(), imageName);
        //保存成功
        if (base64ToImage) {
            ToastUtils.showText("图片保存成功");
        }
    }

    /**
     * Must be forwarded by the host activity. Storage results retry the QQ share; 4001 and 4002 go
     * to the media picker. Other codes are ignored here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // Counts grants; the share is retried only when every requested permission was
                // granted. An empty result counts as success because 0 equals 0.
                int sccussCount = 0;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        sccussCount++;
                    }
                }
                //判断是否所有的权限都已经授予了
                if (sccussCount == permissions.length) {
                    shareImageToQQ(mShareBean);
                } else {
                    Toast.makeText(context, "用户没有允许需要的权限，分享失败", Toast.LENGTH_SHORT).show();
                }
                break;
            // These two request codes belong to the media picker, which finishes its own flow from
            // here.
            case 4001:
            case 4002:
                if (mediaPickerHelper != null) {
                    mediaPickerHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
        }
    }


    /**
     * Remembers the bean for a retry, lazily creates the QQ SDK instance from config, checks QQ is
     * installed, saves the decoded image to a file and shares it. Missing config or missing QQ
     * ends the call quietly or with a toast.
     */
    private void shareImageToQQ(ArgsShareBean mArgsShareBean) {
        this.mShareBean = mArgsShareBean;
        if (tencent == null) {
            //判断是否接入qq
            if (DorsanixCloudApplication.getAppConfigDataBean() != null && !TextUtils.isEmpty(DorsanixCloudApplication.getAppConfigDataBean().QQ_APP_ID)) {
                tencent = Tencent.createInstance(DorsanixCloudApplication.getAppConfigDataBean().QQ_APP_ID, context, DorsanixCloudApplication.getAppConfigDataBean().APP_AUTHORITIES);
                // Tells the SDK the user agreed to its permission terms; it is set only when the
                // instance is first created here.
                Tencent.setIsPermissionGranted(true);
            }

        }
        if (tencent == null) {
            return;
        }
        if (!tencent.isQQInstalled(context)) {
            ToastUtils.showText("请先安装qq后，再进行分享！");
            return;
        }
        // Missing read access starts a request but does not stop this call; the retry from
        // onRequestPermissionsResult runs the whole method again.
        if (ActivityCompat.checkSelfPermission(context, PERMISSION_READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }

        if (mArgsShareBean == null || TextUtils.isEmpty(mArgsShareBean.image)) {
            Log.w(TAG, "ZT5-shareImageToQQ shareBean==null||TextUtils.isEmpty(shareBean.image)");
            return;
        }
        Bitmap bitmap = Utils.base642Bitmap(mArgsShareBean.image);
        if (bitmap == null) {
            Log.w(TAG, "ZT5-shareImageToQQ bitmap==null");
            return;
        }
        String imageName = System.currentTimeMillis() + JPG;
        File file = FileUtils.saveBitmapFile(context, imageName, bitmap);
        if (file == null || !file.exists()) {
            Log.w(TAG, "ZT5-shareImageToQQ file==null||!file.exists()");
            return;
        }
        // Files of 5 * 1024 * 1024 = 5,242,880 bytes or more are refused with a toast.
        if (file.length() >= (5 * 1024 * 1024)) {
            ToastUtils.showText("分享的图片过大，无法分享");
            SLog.e(TAG, "doShareImageToQQ -- error: 图片太大，请压缩到5M内再分享!");
            return;
        }

        final Bundle params = new Bundle();
        params.putString("imageLocalUrl", file.getAbsolutePath());
        params.putString("title", "分享图片");
        if (DorsanixCloudApplication.getAppConfigDataBean() != null) {
            params.putString("appName", DorsanixCloudApplication.getAppConfigDataBean().appName);
        }
        // req_type, imageLocalUrl, title and appName are the bundle keys the SDK's shareToQQ reads
        // for this share.
        params.putInt("req_type", 5);
        tencent.shareToQQ(context, params, qqShareListener);
    }

    /**
     * Sends sqlModelList as a JSON string to BrokerComponent asynchronously; MyComponentCallback
     * replies with the parsed result. A missing args object throws back to webCallApp with no
     * reply; a missing list gets an error reply.
     */
    private void executeSQL(final String sn, final String msg) {
        Log.e(CEXO, "WebJsFunction.executeSQL(): msg:" + msg + SN + sn);
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(msg);
        com.alibaba.fastjson.JSONObject object = jsonObject.getJSONObject(ARGS);
        com.alibaba.fastjson.JSONArray jsonArray = object.getJSONArray(SQL_MODEL_LIST);
        if (jsonArray == null) {
            addCallWebError(sn, context.getString(R.string.txt_js_sql_error));
            return;
        }
        CC.obtainBuilder(BROKER_COMPONENT)
                .setActionName(ACTION_EXECUTE_SQL)
                .addParam(SQL_MODEL_LIST, jsonArray.toString())
                .build()
                .callAsync(new MyComponentCallback(sn, this));
    }

    /**
     * Asks BrokerComponent for its not-yet-uploaded data; the message is only logged and its
     * arguments are not passed on.
     */
    private void getBrokerUnuploadData(final String sn, final String msg) {
        Log.e(CEXO, "WebJsFunction.getBrokerUnuploadData(): msg:" + msg + SN + sn);

        CC.obtainBuilder(BROKER_COMPONENT)
                .setActionName(ACTION_GET_BROKER_UNUPLOAD_DATA)
                .build()
                .callAsync(new MyComponentCallback(sn, this));

    }

    /**
     * Error reply with opFlag false and serviceResult {success: false, reason}, the same shape
     * MyComponentCallback uses for failed component calls.
     */
    private void addCallWebError(String sn, String errorMsg) {
        ApiResult apiResult = new ApiResult();
        apiResult.setOpFlag(false);
        apiResult.setError(errorMsg);
        Map<String, Object> map = new HashMap<>();
        map.put(SUCCESS, false);
        map.put(REASON, errorMsg);
        apiResult.setServiceResult(map);
        appCallWeb(sn, toJson(apiResult));
    }

    /**
     * Holds the bridge weakly so a slow component call does not keep the bridge, and through it
     * the Activity and WebView, alive; once it is collected the result is dropped.
     */
    private static final class MyComponentCallback implements IComponentCallback {
        private WeakReference<WebJsFunction> webJsFunctionWeakReference;
        private String sn;

        MyComponentCallback(String sn, WebJsFunction jsFunction) {
            this.webJsFunctionWeakReference = new WeakReference<>(jsFunction);
            this.sn = sn;
        }

        @Override
        public void onResult(CC cc, CCResult result) {
            // Each result is dispatched by the action name of the finished call, so one callback
            // class serves several component actions.
            if (webJsFunctionWeakReference == null) {
                return;
            }
            WebJsFunction webJsFunction = webJsFunctionWeakReference.get();
            if (webJsFunction == null) {
                return;
            }

            // Reaching this switch needs a live bridge; the cases below reply with the same sn
            // captured when the call was made.
            switch (cc.getActionName()) {
                case ACTION_EXECUTE_SQL:
                    Log.e(CEXO, WEB_JS_FUNCTION_ACTION_EXECUTE_SQL + result.isSuccess());
                    if (result.isSuccess()) {
                        String queryList = (String) result.getDataMap().get(RESULT);
                        Log.e(CEXO, WEB_JS_FUNCTION_ACTION_EXECUTE_SQL + result.isSuccess() + QUERY_LIST + queryList);
                        ApiResult apiResult = new ApiResult();
                        try {
                            Object json = null;
                            // An empty result string becomes {} so the page still gets a JSON
                            // object; other strings are parsed as returned.
                            if (TextUtils.isEmpty(queryList)) {
                                json = com.alibaba.fastjson.JSONObject.parse(EMPTY_JSON);
                            } else {
                                json = com.alibaba.fastjson.JSONObject.parse(queryList);
                            }
                            apiResult.setServiceResult(json);
                            apiResult.setOpFlag(true);
                        } catch (Exception e) {
                            // Parse failures are returned with opFlag false, the error text and
                            // the raw result, and also reported remotely.
                            String errorMsg = ERROR + e.getMessage() + ARROW + queryList;
                            apiResult.setError(errorMsg);
                            apiResult.setOpFlag(false);
                            errorMsg = WEB_JS_FUNCTION_ACTION_EXECUTE_SQL_PARSE_ERROR;
                            Http.sendLog(errorMsg, webJsFunction.toJson(apiResult), apiResult.getError(), errorMsg);
                        }
                        webJsFunction.appCallWeb(sn, webJsFunction.toJson(apiResult));
                    } else {
                        String errorMsg = WEB_JS_FUNCTION_ACTION_EXECUTE_SQL_FAILED;
                        Log.e(CEXO, "WebJsFunction.action_execute_sql 33333");
                        ApiResult apiResult = new ApiResult();
                        apiResult.setOpFlag(false);
                        apiResult.setError(result.getErrorMessage());
                        Map<String, Object> map = new HashMap<>();
                        map.put(SUCCESS, false);
                        map.put(REASON, result.getErrorMessage());
                        apiResult.setServiceResult(map);
                        webJsFunction.appCallWeb(sn, webJsFunction.toJson(apiResult));

                        Http.sendLog(errorMsg, webJsFunction.toJson(apiResult), apiResult.getError(), errorMsg);
                    }
                    break;

                // Only failures are reported remotely; nothing is sent to the page for this
                // action.
                case "action_cache_js_protocol":
                    if (!result.isSuccess()) {
                        Http.sendLog(WEB_JS_FUNCTION_ACTION_CACHE_JS_PROTOCOL_ERROR, result.getErrorMessage(), result.getErrorMessage(), WARN);
                    }
                    break;
                // Same parsing rules as the SQL action, except parse failures are not reported
                // remotely.
                case ACTION_GET_BROKER_UNUPLOAD_DATA:
                    Log.e(CEXO, WEB_JS_FUNCTION_ACTION_GET_BROKER_UNUPLOAD_DATA + result.isSuccess());
                    if (result.isSuccess()) {
                        String queryList = (String) result.getDataMap().get(RESULT);
                        Log.e(CEXO, WEB_JS_FUNCTION_ACTION_GET_BROKER_UNUPLOAD_DATA + result.isSuccess() + QUERY_LIST + queryList);
                        ApiResult apiResult = new ApiResult();
                        try {
                            Object json = null;
                            if (TextUtils.isEmpty(queryList)) {
                                json = com.alibaba.fastjson.JSONObject.parse(EMPTY_JSON);
                            } else {
                                json = com.alibaba.fastjson.JSONObject.parse(queryList);
                            }
                            apiResult.setServiceResult(json);
                            apiResult.setOpFlag(true);
                        } catch (Exception e) {
                            String errorMsg = ERROR + e.getMessage() + ARROW + queryList;
                            apiResult.setError(errorMsg);
                            apiResult.setOpFlag(false);
                        }
                        webJsFunction.appCallWeb(sn, webJsFunction.toJson(apiResult));
                    } else {

                        Log.e(CEXO, "WebJsFunction.action_get_broker_unupload_data 33333");
                        ApiResult apiResult = new ApiResult();
                        apiResult.setOpFlag(false);
                        apiResult.setError(result.getErrorMessage());
                        Map<String, Object> map = new HashMap<>();
                        map.put(SUCCESS, false);
                        map.put(REASON, result.getErrorMessage());
                        apiResult.setServiceResult(map);
                        webJsFunction.appCallWeb(sn, webJsFunction.toJson(apiResult));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Must be forwarded by the host activity. Every result is passed to the QQ SDK, Weibo and
     * media picker in turn, and each checks whether it belongs to it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (tencent != null) {
            //二次回调
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
        // 微博分享回调
        if (null != wbApi) {
            // Weibo receives the result intent only when wbApi was created from app config.
            wbApi.doResultIntent(data, new MyWbShareCallback());
        }

        // The media picker finishes camera, gallery and file flows from here.
        if (mediaPickerHelper != null) {
            mediaPickerHelper.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Checks the Weibo client and app key, registers the SDK once per process, then shares the
     * decoded bitmap as a single ImageObject. wbApi is used before the config check, so it must
     * already exist.
     */
    private void shareImageToWeibo(ArgsShareBean mArgsShareBean) {
        //调起微博客户端的判断
        if (!wbApi.isWBAppInstalled()) {
            ToastUtils.showText("请先安装微博后，再进行分享！");
            return;
        }
        //判断是否接入微博
        if (DorsanixCloudApplication.getAppConfigDataBean() == null || TextUtils.isEmpty(DorsanixCloudApplication.getAppConfigDataBean().WEIBO_APP_KEY)) {
            Log.w("DorsanixCloudApplication", "ZT5-initShare:appConfigDataBean==null||appConfigDataBean.WEIBO_APP_KEY==null");
            ToastUtils.showText("请先设置微博appKey");
            return;
        }
        // Registration runs only on the first share because SINA_AUTH_INFO is static and set here;
        // its outcome is only logged.
        if (SINA_AUTH_INFO == null) {
            setSinaAuthInfo(new AuthInfo(DorsanixCloudApplication.getApplicationsContext(),
                    DorsanixCloudApplication.getAppConfigDataBean().WEIBO_APP_KEY, REDIRECT_URL, null));
            wbApi.registerApp(DorsanixCloudApplication.getApplicationsContext(), SINA_AUTH_INFO, new SdkListener() {
                @Override
                public void onInitSuccess() {
                    LogUtil.log(TAG, "WebJsFunction-shareImageToWeibo onInitSuccess");
                }

                @Override
                public void onInitFailure(Exception e) {
                    LogUtil.log(TAG, "WebJsFunction-shareImageToWeibo onInitFailure: " + e.getMessage());
                }
            });
        }


        if (mArgsShareBean == null || TextUtils.isEmpty(mArgsShareBean.image)) {
            Log.w(TAG, "ZT5-shareImageToWeibo shareBean==null||TextUtils.isEmpty(shareBean.image)");
            return;
        }
        Bitmap bitmap = Utils.base642Bitmap(mArgsShareBean.image);
        if (bitmap == null) {
            Log.w(TAG, "ZT5-shareImageToWeibo bitmap==null");
            return;
        }
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        ImageObject imageObject = new ImageObject();
        imageObject.setImageData(bitmap);
        weiboMessage.imageObject = imageObject;

        // The image travels as bitmap data in the message, not as a file path.
        wbApi.shareMessage(context, weiboMessage, false);
    }

    /**
     * Requires the DingTalk API, a non-empty image, an installed client and API support, in that
     * order; then compresses the image, saves it to the album and shares it by path.
     */
    private void shareImageToDD(ArgsShareBean mArgsShareBean) {
        if (iddShareApi == null) {
            Log.e(TAG, "ZT5-shareImageToDD ddShareApi==null");
            return;
        }
        if (mArgsShareBean == null || TextUtils.isEmpty(mArgsShareBean.image)) {
            Log.w(TAG, "ZT5-shareImageToDD shareBean==null||TextUtils.isEmpty(shareBean.image)");
            return;
        }
        //调起客户端的判断
        if (!iddShareApi.isDDAppInstalled()) {
            ToastUtils.showText("请先安装钉钉后，再进行分享！");
            return;
        }
        //判断客户端支不支持api调用
        if (!iddShareApi.isDDSupportAPI()) {
            ToastUtils.showText("当前钉钉版本过低，不支持分享，请升级钉钉！");
            return;
        }
        // Decodes and compresses the base64 image with a 1024 * 1024 = 1,048,576 limit passed to
        // the helper.
        Bitmap bitmap = Utils.base642BitmapAndCompress(mArgsShareBean.image, 1024 * 1024, false);
        if (bitmap == null) {
            Log.w(TAG, "ZT5-shareImageToDD bitmap==null");
            return;
        }
        String imageName = System.currentTimeMillis() + JPG;
        // The share uses the path returned by the save helper, so the image stays in the album
        // afterwards.
        String imagePath = SaveUtils.saveBitmapToAlbumReturnPath(context, bitmap, imageName);

        DDImageMessage imageMessage = new DDImageMessage();
        //分享多媒体图片
        imageMessage.mImagePath = imagePath;
        Log.e("ZT5", "ZT5-PATH:" + imagePath);
        DDMediaMessage mediaMessage = new DDMediaMessage();
        mediaMessage.mMediaObject = imageMessage;
        SendMessageToDD.Req request = new SendMessageToDD.Req();
        request.mMediaMessage = mediaMessage;
        iddShareApi.sendReq(request);
    }

    /**
     * Builds and sends a mini program share to chat. The client handle is created from WECHAT_ID
     * on every call, so app config must be loaded.
     */
    private void shareMiniProgram(JSONObject data) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, DorsanixCloudApplication.getAppConfigDataBean().WECHAT_ID);
        if (!wxApi.isWXAppInstalled()) {
            // Called from a worker thread, so the toast is posted to the application handler.
            DorsanixCloudApplication.handler.post(() -> ToastUtils.showText(context, "请先安装微信后，再进行分享！"));
            return;
        }
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = data.optString("webpageUrl");
        miniProgramObj.miniprogramType = data.optInt("miniprogramType");
        miniProgramObj.userName = data.optString("userName");
        miniProgramObj.path = data.optString("path");
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);

        byte[] decode = null;
        // A thumbnail fetched from thumbData is used when available; a missing value or a fetch
        // failure falls back to the launcher icon.
        String thumbData = data.optString("thumbData");
        if (!TextUtils.isEmpty(thumbData)) {
            try {
                decode = ImageUtil.onlineImage2byte(thumbData);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        // The launcher icon bitmap is converted with the helper's second argument true.
        msg.thumbData = decode != null ? decode : ImageUtil.bmpToByteArray(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher), true);  // 设置缩略图
        msg.title = data.optString("title");
        msg.description = data.optString("description");

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = ImageUtil.buildTransaction("miniProgram");
        req.message = msg;
        // Scene 0 sends the card to a chat conversation.
        req.scene = 0;  // 分享到会话
        wxApi.sendReq(req);
    }
}
