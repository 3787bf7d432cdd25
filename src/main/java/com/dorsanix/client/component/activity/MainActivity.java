/*
 * Runs the main screen that hosts locally served H5 apps. It shows a ViewPager2 of WebFragments
 * built from toolbar data, a side drawer web view with a JavaScript bridge, and either a title bar
 * or a landscape left menu. setupUIAfterSetContentView accepts a stored token under 360 hours old
 * and queries the toolbar. onQuerySuccess splits the forms into tab and button lists, and
 * onHtmlSuccess decides which zip packages must arrive before pages show. Download and unzip
 * results flow through MyDownloadUtilDownloadCallBack and MyHandler into sizePageUI, which counts
 * finished packages against packList. EventBus events and H5 commands are answered through
 * appCallWeb to one or both web views.
 */
package com.dorsanix.client.component.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.billy.cc.core.component.CC;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.heytap.msp.push.HeytapPushManager;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.R;
import com.dorsanix.client.component.adapter.MainDrOrganizationAdapter;
import com.dorsanix.client.component.adapter.MainDrawerAdapter;
import com.dorsanix.client.component.adapter.MainTopRightAdapter;
import com.dorsanix.client.component.adapter.TabAdapter;
import com.dorsanix.client.component.base.BaseWebActivity;
import com.dorsanix.client.component.bean.ApiResult;
import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.bean.AppLog;
import com.dorsanix.client.component.bean.AppZipBean;
import com.dorsanix.client.component.bean.BaseArgs;
import com.dorsanix.client.component.bean.FromJsBean;
import com.dorsanix.client.component.bean.FromJsBeanRefreshToken;
import com.dorsanix.client.component.bean.ImLoginBean;
import com.dorsanix.client.component.bean.OfflineCustomBean;
import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.bean.QueryDoctorOrganizeBean;
import com.dorsanix.client.component.bean.SaveClientDevicesBean;
import com.dorsanix.client.component.bean.ToolBarBean;
import com.dorsanix.client.component.bean.ToolBarBeanMy;
import com.dorsanix.client.component.bean.ToolbarStyleBean;
import com.dorsanix.client.component.bean.UpdateInfoVBean;
import com.dorsanix.client.component.bean.WebJsFunction;
import com.dorsanix.client.component.bean.YfcUserBean;
import com.dorsanix.client.component.bean.argsbean.ArgsShareView;
import com.dorsanix.client.component.bean.event.AppCallWebEvent;
import com.dorsanix.client.component.bean.event.AppFunctionShowEvent;
import com.dorsanix.client.component.bean.event.AppLogoutEvent;
import com.dorsanix.client.component.bean.event.AppWebSocketMessageEvent;
import com.dorsanix.client.component.bean.event.DisplayEvent;
import com.dorsanix.client.component.bean.event.H5ControlScreenEvent;
import com.dorsanix.client.component.bean.event.H5ImVideoEvent;
import com.dorsanix.client.component.bean.event.ImReLoginEvent;
import com.dorsanix.client.component.bean.event.LocationEvent;
import com.dorsanix.client.component.bean.event.OpenSideMenuEvent;
import com.dorsanix.client.component.bean.event.RefreshAppEvent;
import com.dorsanix.client.component.bean.event.ScanCodeEvent;
import com.dorsanix.client.component.bean.event.ScanZingEvent;
import com.dorsanix.client.component.bean.event.ShareEvent;
import com.dorsanix.client.component.bean.event.StartLocationEvent;
import com.dorsanix.client.component.bean.event.TencentIMEvent;
import com.dorsanix.client.component.bean.event.UnReadCountEvent;
import com.dorsanix.client.component.bean.event.WebSocketProxyResultEvent;
import com.dorsanix.client.component.bean.sildimenubean.HumanOrganizationBean;
import com.dorsanix.client.component.bean.sildimenubean.RefreshOrgBen;
import com.dorsanix.client.component.bean.updatebean.UpdateCurPackBean;
import com.dorsanix.client.component.bean.v2.BaseArgsV2;
import com.dorsanix.client.component.databases.bean.LocalZipEntity;
import com.dorsanix.client.component.databases.bean.LogEntity;
import com.dorsanix.client.component.databases.bean.WebVersionEntity;
import com.dorsanix.client.component.databases.tabutils.LocalZipUtils;
import com.dorsanix.client.component.databases.tabutils.LogUtils;
import com.dorsanix.client.component.databases.tabutils.WebVersionUtils;
import com.dorsanix.client.component.fragment.WebFragment;
import com.dorsanix.client.component.http.Http;
import com.dorsanix.client.component.http.utils.DownloadUtil;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.interfacee.contract.HtmlContract;
import com.dorsanix.client.component.interfacee.contract.JsDataContract;
import com.dorsanix.client.component.interfacee.contract.OrgDataContract;
import com.dorsanix.client.component.manager.OrientationManager;
import com.dorsanix.client.component.manager.WBH5FaceVerifySDK;
import com.dorsanix.client.component.manager.WebSocketManager;
import com.dorsanix.client.component.model.HtmlZipModel;
import com.dorsanix.client.component.model.JsDataModel;
import com.dorsanix.client.component.model.OrgDataModel;
import com.dorsanix.client.component.service.LocationService;
import com.dorsanix.client.component.service.WebsocketsService;
import com.dorsanix.client.component.thirdpush.HUAWEIHmsMessageService;
import com.dorsanix.client.component.thirdpush.OPPOPushImpl;
import com.dorsanix.client.component.thirdpush.ThirdPushTokenMgr;
import com.dorsanix.client.component.utils.AppUtils;
import com.dorsanix.client.component.utils.DeviceUtil;
import com.dorsanix.client.component.utils.DrawableUtil;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.client.component.utils.FormsBeanProvider;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.ImOfflinePushMsgProvider;
import com.dorsanix.client.component.utils.ImUtils.BrandUtil;
import com.dorsanix.client.component.utils.ImUtils.ImageUtil;
import com.dorsanix.client.component.utils.LogUtil;
import com.dorsanix.client.component.utils.MapUtils;
import com.dorsanix.client.component.utils.NotificationManager;
import com.dorsanix.client.component.utils.SharedPreferencesUtil;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.SystemUtil;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.client.component.utils.fileUtils.ZipTask;
import com.dorsanix.client.component.utils.wxUtuls.WxShareUtils;
import com.dorsanix.client.component.utils.yfcUtils.LocalWebInfoUtil;
import com.dorsanix.client.component.view.AppUpdateDialog;
import com.dorsanix.client.component.view.AppUpdateProgressDialog;
import com.dorsanix.client.component.view.MyWebView;
import com.dorsanix.client.component.view.OrgSelectPopupWindow;
import com.dorsanix.client.component.websocketproxy.WebsocketsProxyService;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.vivo.push.PushClient;
import com.vivo.push.listener.IPushQueryActionListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the callback interfaces of the adapters, HtmlZipModel, OrgDataModel, JsDataModel and
 * WebJsFunction, so those collaborators call straight back into this activity. Protected hooks
 * such as getActivityLayoutId and isNeedSetTopTitleBg let subclasses change the layout and the
 * title colouring, and classByOrentation at the end picks which activity class to launch.
 */
public class MainActivity extends BaseWebActivity implements MainDrawerAdapter.OnMusicLibraryListener, HtmlContract.HtmlCodeView,
        HtmlContract.UpdateJsonInfoCodeView, HtmlContract.QueryToolBarMenusInfoCodeView,
        MainDrOrganizationAdapter.OnOrganizationLibraryListener, HtmlContract.OrganizationInfoCodeView,
        OrgDataContract.RefreshDataView, HtmlContract.YaoFaCaiInfoView, HtmlContract.AppClientUpdate,
        MainTopRightAdapter.OnListener, JsDataContract.JsGetDataView, WebJsFunction.CallbackJsFun, TabAdapter.OnTabClickListener {
    private static final String TAG = "MainActivity";
    public static final String BD_LOCATION_LABEL = "bdLocation:";
    /**
     * Log text fragments joined by the location listener. LOCATION_ERR_CODE_LABEL is also used on
     * the success branch, where it prefixes the location type and its description.
     */
    public static final String LOCATION_ERR_CODE_LABEL = "location Error111, ErrCode:";
    public static final String ERR_INFO_LABEL = ", errInfo:";
    public static final String LOCATION_EXCEPTION_LABEL = "location Error222:";
    public static final String NEWLINE = "\n";
    public static final String LOCATION_ERROR_LABEL = "location Error, ErrCode:";
    public static final String BAIDU_MAP = "BaiduMap";
    private static final String NAV_STYLE_TAG = "ZT5";

    public static final String FROM = "from";
    public static final String APPID = "appid";
    public static final String URL = "url";
    public static final String TYPE = "type";
    public static final String TYPE_NAME = "type_name";
    public static final String WEB_TYPE = "2";

    public static final String SLASH = "/";
    public static final String COMMA = ",";
    public static final String DEBUG_TAG = "kdkdkd";
    public static final String APP = "/App/";
    public static final String CEXO = "cexo";
    public static final String SERVICE = "service";
    public static final String LOG_SEND_H_5_ERROR_LOG = "log/sendH5ErrorLog";
    public static final String YFC = "yfc";
    /**
     * Suffix of the error code sent with package download and unzip failure logs. The code is AND,
     * then APP_TYPE_FOR_ERROR_CODE (or "yfc" when that is empty), then this suffix, so a type of
     * "abc" gives "ANDabc0002400001".
     */
    public static final String H5_PACKAGE_ERR_CODE = "0002400001";
    public static final String AND = "AND";
    public static final String INDEX_HTML = "index.html";
    public static final String QUESTION_MARK = "?";
    public static final String EXTRA_DOCTOR_ORGANIZE_LIST = "extra_doctor_organize_list";
    public static final String EXTRA_CURRENT_DOCTOR_ORG_SELECT_POSITION = "extra_current_doctor_org_select_position";
    public static final String LOGIN = "login";
    public static final String INDEX_HTML_HASH_ROUTE = "index.html#/";
    public static final String APP_NAME_OXYGENTHERAPY = "appName=oxygentherapy";
    public static final String IMAGE = "image";
    public static final String ZIP_DIR = "Zip";
    public static final String TEXT = "text";
    public static final String CLICK = "click";
    public static final String INDEX_HTML_SPM_BAR = "index.html#/spm-bar";
    public static final String APP_NAME_SPM_FIRST_PARAM = "?appName=spm";
    public static final String APP_NAME_SPM_NEXT_PARAM = "&appName=spm";
    public static final String APP_NAME_SPM = "appName=spm";
    public static final String INDEX_HTML_OXYGENTHERAPYBAR = "index.html#/oxygentherapybar";
    public static final String APP_NAME_OXYGENTHERAPY_NEXT_PARAM = "&appName=oxygentherapy";
    public static final String APP_NAME_OXYGENTHERAPY_FIRST_PARAM = "?appName=oxygentherapy";
    public static final String APP_MSG = "appMsg";
    public static final String FROM_PUSH_NEW_VIEW = "pushNewView";
    public static final String WARN = "warn";
    public static final String TOKEN = " token:";
    public static final String SP_APP_ID = "AppId";
    public static final String SP_CA_ID = "caId";
    public static final String TYPE_LEFT = "1";
    public static final String TYPE_CENTER = "2";
    public static final String TYPE_RIGHT = "3";
    public static final String APP_NOTICE_BASE_DATA_CHANGED = "appNoticeBaseDataChanged";
    public static final String ERROR = "error:";
    public static final String DO_APP_WEB_SOCKET_MESSAGE_EVENT = "doAppWebSocketMessageEvent";
    public static final String APP_NOTICE_APP_ACTION = "appNoticeAppAction";
    public static final String APP_ID = "appId:";
    public static final String TOOL_BAR_DATA = "toolBarData";
    public static final String TENCENT_IM_ENABLE = "tencentImEnable";
    public static final String USER_INFO = "userInfo";
    public static final String WEB = "web";
    public static final String GET_APP_PROXY_DATA = "getAppProxyData";
    /**
     * Process name that turns on the second side web view. handleYouboTabSwitch only swaps views
     * when APP_PROCESS_NAME equals this constant, and addSlideWebview compares against the same
     * literal before creating myWebViewYoubo.
     */
    public static final String ZHI_YI_YOU_YANG_APP_PACKAGE_NAME = "com.dorsanix.oxygentherapy";
    public static final String KEY_IM_NOTIFY_MSG = "imNotifyMsg";
    public static final String APK = ".apk";
    public static final String PACKAGE_BEAN = "packageBean";
    /**
     * Request code given to startActivityForResult when a websocket appMsg needs the overlay
     * permission; onActivityResult matches it to report a permission that is still missing.
     */
    public static final int OVERLAY_PERMISSION_REQ_CODE_FOR_APP_MSG = 2003;
    /**
     * Created in setupUIAfterSetContentView only when the stored token is non-empty and under 360
     * hours old. On the expired-token path it stays null, which doTencentIMOnlineStatusAction
     * checks before using it.
     */
    protected HtmlZipModel htmlZipModel;
    /**
     * Right-aligned toolbar forms. The same list object is handed to MainTopRightAdapter in
     * initView, so setToolBarData clears and refills it in place, and showFragment then calls
     * dataNotify to redraw the buttons.
     */
    private List<ToolBarBean.ServiceResultBean.FormsBean> rightBtnList;
    protected RelativeLayout id_main_menu_left;
    protected RecyclerView mainTopRight, mainMenuVTrail;
    protected ViewPager2 ly_content;
    protected RelativeLayout id_main_title_rl;
    private RelativeLayout id_main_rootview_rl;
    protected ImageView titleIv, titleIvV;
    protected LinearLayout main_layout;
    protected AppUpdateProgressDialog dialogProgress;
    protected AppUpdateDialog appUpdateDialog;
    private View line_main_title;
    private RelativeLayout id_main_title_left;
    private RelativeLayout id_main_title_head;
    private AppClientUpdateBean updateBean;
    /**
     * tabAdapter drives the horizontal tab row with the center forms only. tabAdapterLand drives
     * the vertical landscape column with center plus right forms, so its extra positions map to
     * buttons rather than pages.
     */
    private TabAdapter tabAdapter, tabAdapterLand;
    /**
     * Holds one entry per center form, in the same order as the tab row and the ViewPager2 pages.
     * Only entries whose bottombar type equals WEB_TYPE carry a WebFragment; the rest get no
     * fragment in showFragment.
     */
    private final List<ToolBarBeanMy> fragmentList = new ArrayList<>();
    private FragmentStateAdapter fragmentAdapter;
    /**
     * Index of the page shown now, updated by onPageSelected and replaceFragment. onKeyDown uses
     * it to pick the WebFragment that receives the back key.
     */
    private int fragmentTag;
    private TextView iconText, iconTextV;
    /**
     * Packages that must be unpacked before pages are shown. The list is rebuilt on each
     * onHtmlSuccess and compared against locally downloaded versions to decide whether the
     * blocking dialog appears.
     */
    private ArrayList<PlistPackageBean> frocePackage;
    /**
     * Every package served from local files in the latest onHtmlSuccess. calculationData walks
     * this list, and sizePageUI ends a blocking round when packageForceSize reaches its size.
     */
    private ArrayList<PlistPackageBean> packList;
    private RecyclerView tabsRecyclerView, tabsRecyclerViewLand;
    private RotateAnimation rotate;
    /**
     * Center-aligned forms, rebuilt by setToolBarData. showFragment turns them into fragmentList
     * entries, and addGroupview turns them into tabs.
     */
    private ArrayList<ToolBarBean.ServiceResultBean.FormsBean> centerList = new ArrayList<>();
    /**
     * centerList followed by rightBtnList, feeding the landscape tab column. onTabClick uses the
     * extra positions at its tail to reach the right buttons.
     */
    private ArrayList<ToolBarBean.ServiceResultBean.FormsBean> centerListWithRight = new ArrayList<>();
    /**
     * Non-cancelable progress dialog shown while a blocking package round runs. visiUpdateUi and
     * inviscidUpdateUi dismiss it and set it to null, so updateDialog builds a fresh one next
     * time.
     */
    private Dialog forceDialog;
    /**
     * Selected tab index, kept in step with the tab adapters. It is reset to 0 when tabs are
     * rebuilt or after a long stay in the background.
     */
    private int uCheckBtn = 0;
    /**
     * Packages unpacked during this run, later sent by sizePageUI through updatePackageInfo. The
     * list is synchronized because MyHandler adds to it from a threadUtils worker while sizePageUI
     * reads it on the UI thread.
     */
    private List<UpdateCurPackBean> updateCurPackBeanList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Time at which IM status 200 was last received in doTencentIMOnlineStatusAction. It stays 0
     * until then, which keeps the 15-minute package refresh from firing.
     */
    private long startTimeMillions = 0;
    /**
     * Count of forced packages whose software id and version match a downloaded row in the local
     * version table. It is reset to 0 on the UI thread and then counted on the worker thread in
     * onHtmlSuccess.
     */
    private int forceSize = 0;
    private boolean isLogin = false;
    /**
     * Set once the package error dialog has been shown, so later download or unzip failures in the
     * same activity do not stack more dialogs.
     */
    private boolean showDialog = false;
    /**
     * Tally of granted location permissions while handling request code 801. It is reset to 0
     * after each result, so counts do not carry over.
     */
    private int grantedCount = 0;
    /**
     * Receives ZipTask results (what codes 10002 and 10003) on the looper of the thread that
     * created the activity. MyHandler holds the activity only through a WeakReference.
     */
    private final MyHandler handler = new MyHandler(this);
    /**
     * Toolbar styles keyed by the sn that H5 pages send through configNav. getTbStyleBean fills in
     * a default style for an sn it has not seen.
     */
    private HashMap<String, ToolbarStyleBean> tbStyleMap = new HashMap<>();
    /**
     * True until the first onHtmlSuccess finishes its loop. On that first pass only forced
     * packages with index_flag 1 block the screen; on later passes every forced package does.
     */
    private boolean isFirstRequestH5Resource = true;
    /**
     * Creation time handed to every WebFragment through its arguments bundle in showFragment.
     */
    private long mainActivityCreateTime;
    private HumanOrganizationBean humanOrganizationBean;
    private JsDataModel jsDataModel;
    private Dialog permissionTipsDialog;
    private H5ImVideoEvent h5ImVideoEvent;
    public DrawerLayout mDrawable;
    private ImageView mHeaderChrysanthemumIv;
    private MainTopRightAdapter mainTopRightAdapter;
    private WebJsFunction webJsFunction;
    private WebJsFunction webJsFunctionNormal;
    private WebJsFunction webJsFunctionYoubo;
    /**
     * The drawer's normal web view and, for one process name only, a second web view. myWebView
     * points at whichever of the two is attached to main_layout, and webJsFunction follows it.
     */
    private MyWebView myWebViewNormal;
    private MyWebView myWebViewYoubo;
    private OrgSelectPopupWindow doctorOrgSelectDialog;
    /**
     * Selected organization index received through the launch intent. It is passed to
     * OrgSelectPopupWindow so the popup opens on the current choice.
     */
    private int currentDoctorOrgSelectPosition;
    /**
     * Running unread total shown on the chat button and the app badge. getUnReadCount replaces it,
     * and isVisiUnRead with is_plus true adds to it.
     */
    private int allUnReadCount;
    /**
     * True while a blocking package round is in progress. sizePageUI, and MyHandler's success
     * path, only advance the round while this is set.
     */
    private boolean updateStatue;
    /**
     * Style last applied by changeNavStyle. onResume reads its hidden flag, and
     * setStatusBarVisible reapplies it after the status bar returns.
     */
    private ToolbarStyleBean currentTbStyleBean;
    private List<QueryDoctorOrganizeBean.ServiceResultDTO.DataDTO> doctorOrganizes;
    private List<ToolBarBean.ServiceResultBean.SiderbarsBean> siderbarsBeanArrayList = new ArrayList<>();
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    private LocationService locationService;
    /**
     * Orientation applied last by loadLayoutByOrientation. The starting value of -1 matches no
     * Configuration orientation, so the first change is always applied.
     */
    private int currentOrientation = -1;
    /**
     * True while the status bar is hidden in phone landscape. changeNavStyle then skips the status
     * bar colouring and the title bar's top margin.
     */
    private boolean isStatusBatHidden = false;
    public static final int REQUEST_IM_VIDEO_PERMISSION = 10045;
    public static final int IM_VIDEO_TIME_INTERVAL = 1;
    /**
     * When there are fewer organizations than this, isNeedHideOrgSelectEntrance removes the
     * switch-organization button from the right buttons.
     */
    public static final int SHOW_ORG_SELECT_MIN_COUNT = 2;

    /**
     * Static times shared with other code. onH5ImVideoEvent measures an incoming call event's time
     * against LOGIN_TIME, and IM_VIDEO_RECEIPT_TIME only appears in its log line here.
     */
    public static long LOGIN_TIME = 0;
    public static long IM_VIDEO_RECEIPT_TIME = 0;
    /**
     * Time of the last back press that showed the exit toast in handleNativeBack.
     */
    private long firstTime = 0;
    /**
     * Number of packages finished in the current blocking round, advanced by sizePageUI. It is
     * reset in onDestroy and before the 15-minute package refresh.
     */
    private int packageForceSize = 0;

    /**
     * Handles one location result at a time. Each result or failure becomes a LocationEvent for
     * subscribers and is logged remotely with a masked token. stopLocation then unregisters this
     * listener, so the next request must go through startLocation again.
     */
    BDAbstractLocationListener mLocationListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // The saved app id is read only to tag the remote log lines below.
            String appId = (String) SpUtils.get(SP_APP_ID, "");
            Http.sendLog("MainActivity.onLocDiagnosticMessage() 11", APP_ID + appId + TOKEN + maskToken(tokenStr), BD_LOCATION_LABEL + (bdLocation != null ? GsonUtils.getInstance().toJson(bdLocation) : ""), WARN);
            // Only GPS, network and offline result types count as a position. Any other type, or a
            // null result, takes the failure branch, which builds a message from the type.
            Log.e(BAIDU_MAP, BD_LOCATION_LABEL + bdLocation);
            // GPS、网络、离线定位成功时才读取经纬度
            if (bdLocation != null && (bdLocation.getLocType() == BDLocation.TypeGpsLocation || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation
                    || bdLocation.getLocType() == BDLocation.TypeOffLineLocation)) {
                Log.e(BAIDU_MAP, LOCATION_ERR_CODE_LABEL + bdLocation.getLocType() + ERR_INFO_LABEL + bdLocation.getLocTypeDescription());
                Http.sendLog("MainActivity.onLocDiagnosticMessage() 22", APP_ID + appId + TOKEN + maskToken(tokenStr),
                        LOCATION_ERR_CODE_LABEL + bdLocation.getLocType() + ERR_INFO_LABEL + bdLocation.getLocTypeDescription(), WARN);
                //定位成功
                try {
                    double longitude = bdLocation.getLongitude();
                    double latitude = bdLocation.getLatitude();
                    // A result can still carry coordinates that MapUtils.validate rejects. In that
                    // case a failure event with its own message is posted instead of a coordinate
                    // event.
                    if (MapUtils.validate(latitude, longitude)) {
                        LocationEvent locationEvent = new LocationEvent(longitude, latitude);
                        EventBus.getDefault().post(locationEvent);
                    } else {
                        LocationEvent locationEvent = new LocationEvent(getString(R.string.txt_location_failed5));
                        EventBus.getDefault().post(locationEvent);
                    }
                } catch (Exception e) {
                    Http.sendLog("MainActivity.onLocDiagnosticMessage() 33", APP_ID + appId + TOKEN + maskToken(tokenStr), LOCATION_EXCEPTION_LABEL + e.getMessage(), WARN);
                    Log.e(BAIDU_MAP, LOCATION_EXCEPTION_LABEL + e.getMessage());
                    // An exception while reading coordinates becomes a failure event whose text is
                    // the generic failure string, then "--->", then the exception message.
                    LocationEvent locationEvent = new LocationEvent(getString(R.string.txt_location_failed) + "--->" + e.getMessage());
                    EventBus.getDefault().post(locationEvent);
                }

            } else {
                Http.sendLog("MainActivity.onLocDiagnosticMessage() 44", APP_ID + appId + TOKEN + maskToken(tokenStr), LOCATION_ERR_CODE_LABEL, WARN);
                // Failure text starts with the generic failure string and appends one specific
                // reason for server errors, network exceptions or criteria exceptions. Other
                // types, and a null result, keep only the generic text.
                StringBuilder locationResult = new StringBuilder(getString(R.string.txt_location_failed));
                if (bdLocation != null) {
                    if (bdLocation.getLocType() == BDLocation.TypeServerError) {
                        locationResult.append(getString(R.string.txt_location_failed2));
                    } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkException) {
                        locationResult.append(getString(R.string.txt_location_failed3));
                    } else if (bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
                        locationResult.append(getString(R.string.txt_location_failed4));
                    }
                }
                LocationEvent locationEvent = new LocationEvent(locationResult.toString());
                EventBus.getDefault().post(locationEvent);
            }
            // Reached on every branch, so each startLocation produces at most one LocationEvent
            // from this listener before it is unregistered.
            stopLocation();
        }

        // Builds a diagnostic text from the pair of location type and diagnostic type and only
        // logs it; it posts no LocationEvent. Pairs not listed below leave only the heading text,
        // for example a network-location type with diagnostic type 3.
        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
            super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);

            // 定位诊断API，上传错误操作和网络诊断信息，帮助开发者排查定位错误
            StringBuilder locationResult = new StringBuilder(getString(R.string.txt_locate_diagnostic_results));
            if (locType == BDLocation.TypeNetWorkLocation) {

                if (diagnosticType == 1) {
                    locationResult.append(getString(R.string.txt_locate_diagnostic_results_1));
                    locationResult.append(NEWLINE + diagnosticMessage);
                } else if (diagnosticType == 2) {
                    locationResult.append(getString(R.string.txt_locate_diagnostic_results_2));
                    locationResult.append(NEWLINE + diagnosticMessage);
                }
            } else if (locType == BDLocation.TypeOffLineLocationFail) {

                if (diagnosticType == 3) {
                    locationResult.append(getString(R.string.txt_locate_diagnostic_results_3));
                    locationResult.append(NEWLINE + diagnosticMessage);
                }
            } else if (locType == BDLocation.TypeCriteriaException) {

                if (diagnosticType == 4) {
                    locationResult.append(getString(R.string.txt_locate_diagnostic_results_4));
                    locationResult.append(NEWLINE + diagnosticMessage);
                } else if (diagnosticType == 5) {
                    locationResult.append(getString(R.string.txt_locate_diagnostic_results_5));
                    locationResult.append(diagnosticMessage);
                } else if (diagnosticType == 6) {
                    locationResult.append(getString(R.string.txt_locate_diagnostic_results_6));
                    locationResult.append(NEWLINE + diagnosticMessage);
                } else if (diagnosticType == 7) {
                    locationResult.append(getString(R.string.txt_locate_diagnostic_results_7));
                    locationResult.append(NEWLINE + diagnosticMessage);
                } else if (diagnosticType == 9) {
                    locationResult.append(getString(R.string.txt_locate_diagnostic_results_8));
                    locationResult.append(NEWLINE + diagnosticMessage);
                }
            } else if (locType == BDLocation.TypeServerError) {

                if (diagnosticType == 8) {
                    locationResult.append(getString(R.string.txt_locate_diagnostic_results_9));
                    locationResult.append(NEWLINE + diagnosticMessage);
                }
            }

            Http.sendLog("MainActivity.onLocDiagnosticMessage() 55", APP_ID + (String) SpUtils.get(SP_APP_ID, "") + TOKEN + maskToken(tokenStr),
                    LOCATION_ERROR_LABEL + locationResult, WARN);
            Log.e(BAIDU_MAP, LOCATION_ERROR_LABEL + locationResult);
        }
    };
    /**
     * Clicking either avatar image opens the drawer and stores a click record in the local log
     * table. The record's area is the view's screen position written as "x,y", for example
     * "24,60".
     */
    private View.OnClickListener titleIvOnClickListener = view -> {
        openSlideWebview();
        List<String> areaClickCount = new ArrayList<>();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        areaClickCount.add(location[0] + COMMA + location[1]);
        String args = Utils.setReportDataApp(CLICK, "侧栏", areaClickCount);
        LogEntity logEntity = new LogEntity();
        logEntity.setFromType("2");
        logEntity.setOperation(CLICK);
        // Utils.getDate(0) must return only digits here, because Long.parseLong throws on anything
        // else.
        logEntity.setTime(Long.parseLong(Utils.getDate(0)));
        logEntity.setArgs(args);
        LogUtils.getInstance().insert(logEntity);
    };

    /**
     * Tears down what this screen started: the EventBus registration, both side web views, open
     * dialogs, the JsDataModel, location updates and both websocket services. It then clears tab
     * state and header data. The wx login flag and the package counters are reset so a new
     * instance starts from zero.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SpUtils.put("tagWxLogin", 0);
        packageForceSize = 0;
        startTimeMillions = 0;
        EventBus.getDefault().unregister(this);
        // Destroys both side web views and clears myWebView.
        removeSlideWebview();
        if (forceDialog != null && forceDialog.isShowing()) {
            forceDialog.dismiss();
        }
        if (permissionTipsDialog != null && permissionTipsDialog.isShowing()) {
            permissionTipsDialog.dismiss();
        }
        if (jsDataModel != null) {
            jsDataModel.release();
        }
        stopLocation();
        stopWebSocketService();
        fragmentList.clear();
        dissDoctorOrgSelectDialog();
        HeaderUtils.resetData();
        if (tabAdapter != null) {
            // Drops the adapter's reference back to this activity.
            tabAdapter.setOnTabClickListener(null);
        }
    }

    /**
     * Does nothing when location is not running. Setting locationService to null makes
     * startLocation fetch the shared service and register the listener again.
     */
    private void stopLocation() {
        if (locationService != null && mLocationListener != null) {
            locationService.unregisterListener(mLocationListener); //注销掉监听
            locationService.stop(); //停止定位服务
            locationService = null;
            Log.e(BAIDU_MAP, "MainActivity.stopLocation()");
        }
    }

    /**
     * 日志中只保留token的前几位
     */
    private static String maskToken(String token) {
        // For "abcdef123456" this returns "abcdef***". A null, empty or six-character token yields
        // "***", so short tokens are not shown at all.
        if (TextUtils.isEmpty(token) || token.length() <= 6) {
            return "***";
        }
        return token.substring(0, 6) + "***";
    }

    /**
     * Applies the theme before super.onCreate and setContentView, so the inflated views pick it
     * up. A configured mainThemeResId greater than 0 takes precedence over R.style.MainTheme.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mainActivityCreateTime = System.currentTimeMillis();
        if (DorsanixCloudApplication.getAppConfigDataBean().mainThemeResId > 0) {
            setTheme(DorsanixCloudApplication.getAppConfigDataBean().mainThemeResId);
        } else {
            setTheme(R.style.MainTheme);
        }
        super.onCreate(savedInstanceState);
        // The layout comes from the overridable getActivityLayoutId. setupUIAfterSetContentView
        // looks up the inflated views, so it must come after this call.
        setContentView(getActivityLayoutId());
        setupUIAfterSetContentView();
    }

    /**
     * Subclasses can return a different layout, which must still contain the view ids looked up in
     * initView.
     */
    protected int getActivityLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Answers the base class hook with true for this screen.
     */
    @Override
    protected boolean isNeedDoImEventBusMessage() {
        return true;
    }

    /**
     * A failing restore of saved state is logged remotely and swallowed instead of ending the
     * activity.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            Http.sendLog("MainActivity.onRestoreInstanceState()", "savedInstanceState:", ERROR + e.getMessage(), WARN);
        }

    }

    /**
     * Called from every onResume; it only starts the websocket proxy service.
     */
    private void startWebsocketService() {
        startWebsocketsProxyService();
    }

    /**
     * Starts the app message service unless the TV-type config is set. It first checks whether the
     * service is running by its fully qualified class name, so that string must match
     * WebsocketsService if the class moves.
     */
    @Deprecated
    private void startAppMsgWebsocketService() {
        if (DorsanixCloudApplication.getAppConfigDataBean().isYangCangTvType) {
            return;
        }
        try {
            if (!AppUtils.isServiceRunning(MainActivity.this, "com.dorsanix.client.component.service.WebsocketsService")) {
                startService(new Intent(MainActivity.this, WebsocketsService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Http.sendLog(TAG, "startAppMsgWebsocketService", e.getMessage(), WARN);
        }
    }

    private void startWebsocketsProxyService() {
        WebsocketsProxyService.startWebsocketProxyService(MainActivity.this);
    }

    /**
     * Stops both the app message service and the proxy service. stopService on a service that is
     * not running just returns false.
     */
    private void stopWebSocketService() {
        stopAppMsgWebsocketService();
        stopWebsocketsProxyService();

    }

    private void stopAppMsgWebsocketService() {
        stopService(new Intent(MainActivity.this, WebsocketsService.class));
    }


    private void stopWebsocketsProxyService() {
        stopService(new Intent(MainActivity.this, WebsocketsProxyService.class));
    }


    /**
     * Runs once per app version: when the stored saveDevices value equals the current version
     * name, nothing is sent. Otherwise the device is saved with the token. On devices whose
     * ro.product.brand equals the checked brand, the serial from Utils.getSN is also reported.
     */
    private void reportSunMiSn() {
        String saveDevice = (String) SpUtils.get("saveDevices", "");
        String appversion = SystemUtil.getAppVersionName(this);
        if (TextUtils.isEmpty(appversion) || saveDevice.equals(appversion)) {
            return;
        }
        imLoginModel.saveClientDevices(this, tokenStr);
        String brand = SystemProperties.get("ro.product.brand");
        if (!TextUtils.isEmpty(brand)) {
            if ("SUNMI".equals(brand)) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    //申请权限
                    if (!checkSinglePermission(Manifest.permission.READ_PHONE_STATE)) {
                        // On Android 11 and later the phone-state permission is requested with
                        // code 807. The serial is still read right away, and a grant re-enters
                        // this method from onRequestPermissionsResult, where the version check
                        // above applies again.
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 807);
                    }
                }
                String sn = Utils.getSN(MainActivity.this);
                OkHttpUtil.getInstance().reportSunMiSn(sn);
            }
        }
    }

    /**
     * Takes the application's shared LocationService on first use and registers the listener. On
     * Android 6 and later the service only starts when checkPermission reports both location
     * permissions. Otherwise the start happens once request code 801 is answered.
     */
    private void startLocation() {
        if (locationService == null) {
            locationService = DorsanixCloudApplication.locationService;
            locationService.registerListener(mLocationListener);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                runOnUiThread(() -> locationService.start());
            }
        } else {
            runOnUiThread(() -> locationService.start());
        }
        Log.e(BAIDU_MAP, "MainActivity.startLocation()");
    }


    /**
     * 检查并请求定位权限
     *
     * @return true:已经拥有权限
     * <p>
     * 动态申请定位权限（6.0+）
     */
    protected boolean checkPermission() {

        // Returns true only when both location permissions are already held, or below Android 6.
        // If a rationale is due for either one, a tips dialog offers to request those permissions
        // with code 801, and its cancel button posts a denial LocationEvent. Otherwise any missing
        // permissions are requested directly. For example, coarse granted and fine missing with no
        // rationale requests only fine and returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            //推荐在弹出权限请求之权限说明
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                //拒绝了之后需要做提示
                //弹出一个dialog提示用户去申请权限
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (permissions.size() > 0) {
                // A rationale dialog already on screen is left alone, so repeated calls do not
                // stack dialogs.
                if (permissionTipsDialog != null && permissionTipsDialog.isShowing()) {
                    return false;
                }
                permissionTipsDialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.txt_tips)
                        .setMessage(R.string.txt_location_permission_deny_tips)
                        .setPositiveButton(R.string.txt_set_up_now, (dialog, which) -> {
                            ActivityCompat.requestPermissions(MainActivity.this, permissions.toArray(new String[0]), 801);
                        })
                        .setNegativeButton(R.string.txt_cancel, (dialog, which) -> {
                            LocationEvent locationEvent = new LocationEvent(getString(R.string.txt_location_permission_deny));
                            EventBus.getDefault().post(locationEvent);
                        })
                        .create();
                permissionTipsDialog.show();
                return false;

            } else {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                if (permissions.size() != 0) {
                    // The TV-type config skips the explanatory overlay but still requests the
                    // permissions.
                    if (!DorsanixCloudApplication.getAppConfigDataBean().isYangCangTvType) {
                        Utils.showPermissionMsgView(this, getString(R.string.txt_permission_tips),
                                getString(R.string.txt_permission_location_tips), null);
                    }
                    ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]),
                            801);
                    return false;
                }
                return true;
            }
        }
        return true;
    }

    protected void initView() {
        main_layout = findViewById(R.id.main_layout);
        //必须放在setContentView之后
        addSlideWebview();
        //这里添加JavaScriptInterface,方便H5中调用
        webJsFunction = new WebJsFunction(this, myWebView, null, null, this);
        // This second WebJsFunction is registered on the normal web view under the same JavaScript
        // name used in addSlideWebview, so it replaces that object for later page loads.
        // webJsFunction refers to this instance until handleYouboTabSwitch reassigns it.
        myWebView.addJavascriptInterface(webJsFunction, "DorsanixJsApi");
        tabsRecyclerView = findViewById(R.id.tabs_rg);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        tabsRecyclerView.setLayoutManager(linearLayoutManager);
        // With no item animator, selection changes redraw directly instead of running change
        // animations.
        tabsRecyclerView.setItemAnimator(null);
        tabsRecyclerViewLand = findViewById(R.id.tabs_rg_land);
        // The landscape tab column exists only in layouts that include it, so it may be null.
        if (tabsRecyclerViewLand != null) {
            LinearLayoutManager linearLayoutManagerLand = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            tabsRecyclerViewLand.setLayoutManager(linearLayoutManagerLand);
            tabsRecyclerViewLand.setItemAnimator(null);
        }

        mDrawable = findViewById(R.id.id_drawer_layout);
        if (mDrawable != null) {
            // The config flag can lock the drawer closed for the life of this screen;
            // showSlideView respects the same flag.
            mDrawable.setDrawerLockMode(DorsanixCloudApplication.getAppConfigDataBean().isMainDrawerLocked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                    : DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        iconText = findViewById(R.id.id_main_title_icon_text);
        iconTextV = findViewById(R.id.id_main_title_icon_text2);
        id_main_title_left = findViewById(R.id.id_main_title_left);
        id_main_title_head = findViewById(R.id.id_main_title_head);
        titleIv = findViewById(R.id.id_main_title_icon_iv);
        titleIvV = findViewById(R.id.id_main_title_icon_iv2);
        // The first character of the saved user name fills the avatar placeholder until
        // organization data arrives. setTextName is what stores that name.
        String userInfo = (String) SpUtils.get(USER_INFO, "");
        if (!TextUtils.isEmpty(userInfo)) {
            iconText.setText(userInfo.substring(0, 1));
            iconTextV.setText(userInfo.substring(0, 1));
        }
        rightBtnList = new ArrayList<>();
        mainTopRight = findViewById(R.id.id_main_top_right_rl);
        mainMenuVTrail = findViewById(R.id.id_main_top_right_rl2);
        // Both right-button lists stay invisible until showFragment has pages to show.
        mainTopRight.setVisibility(View.INVISIBLE);

        mainMenuVTrail.setVisibility(View.INVISIBLE);
        mainTopRightAdapter = new MainTopRightAdapter(this, rightBtnList);
        mainTopRightAdapter.setOnMusicLibraryListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // 设置为横向滑动
        mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mainTopRight.setLayoutManager(mLayoutManager);
        mainTopRight.setAdapter(mainTopRightAdapter);

        id_main_title_rl = findViewById(R.id.id_main_title_rl);
        id_main_menu_left = findViewById(R.id.id_main_menu_left);
        line_main_title = findViewById(R.id.line_main_title);
        // Not every layout has the title divider.
        if (line_main_title != null) {
            line_main_title.setVisibility(isHideMainTitleLine() ? View.GONE : View.VISIBLE);
        }
        // Chooses between the top title bar and the landscape left menu before any content is set
        // up.
        refreshMenuViewUI();
        ly_content = findViewById(R.id.ly_content);
        //修改成可以左滑
        ly_content.setUserInputEnabled(true);

        id_main_rootview_rl = findViewById(R.id.id_main_rootview_rl);
        // Uses the configured main colour for both bars when the subclass hook allows it.
        // Color.parseColor throws on a malformed colour string.
        if (!TextUtils.isEmpty(DorsanixCloudApplication.getAppConfigDataBean().mainColor)) {
            if (isNeedSetTopTitleBg()) {
                int background = Color.parseColor(DorsanixCloudApplication.getAppConfigDataBean().mainColor);
                id_main_title_rl.setBackgroundColor(background);
                id_main_menu_left.setBackgroundColor(background);
            }
        }

        // Toolbar JSON cached by the previous onQuerySuccess lets the tabs and buttons show before
        // the network answers. A cache that parses to null, or has no serviceResult, returns from
        // initView here and also skips the hide check below.
        String toolBarData = SharedPreferencesUtil.getStringData(TOOL_BAR_DATA, "");
        if (!TextUtils.isEmpty(toolBarData)) {
            ToolBarBean bean = new Gson().fromJson(toolBarData, ToolBarBean.class);
            if (bean == null) {
                return;
            }
            ToolBarBean.ServiceResultBean serviceResult = bean.getServiceResult();
            if (serviceResult == null) {
                return;
            }
            if (!serviceResult.isShowHeaderPortrait()) {
                id_main_title_left.setVisibility(View.INVISIBLE);
                id_main_title_head.setVisibility(View.INVISIBLE);
            } else {
                id_main_title_left.setVisibility(View.VISIBLE);
                id_main_title_head.setVisibility(View.VISIBLE);
            }
            // Fills the lists and tab adapters only; pages are created later by showFragment.
            setToolBarData(bean);
        }
        // With this config flag, both the drawer and the top bar are hidden from the start;
        // appTopTabShowEvent can show them again.
        if (DorsanixCloudApplication.getAppConfigDataBean().isHideAppMainTopTabAndSlide) {
            hideSlideView();
            hideTopTabView();
        }

    }

    /**
     * Exceptions here are swallowed, leaving both menus as they were.
     */
    private void refreshMenuViewUI() {
        try {
            boolean isLeftMenu = shouldShowLeftMenu();
            if (isLeftMenu) {
                id_main_title_rl.setVisibility(View.GONE);
                id_main_menu_left.setVisibility(View.VISIBLE);
            } else {
                id_main_title_rl.setVisibility(View.VISIBLE);
                id_main_menu_left.setVisibility(View.GONE);
            }
        } catch (Exception exception) {

        }
    }

    /**
     * True on a phone in landscape unless orientationManager reports orientation 3. Callers use it
     * to pick id_main_menu_left instead of id_main_title_rl.
     */
    private boolean shouldShowLeftMenu() {
        return (orientationManager.getCurrentOrientation() != 3 && DeviceUtil.isPhoneAndLandscape(this));
    }

    /**
     * Only the process name compared here hides the title divider.
     */
    private boolean isHideMainTitleLine() {
        return "com.dorsanix.reversetimecapsule".equals(DorsanixCloudApplication.getAppConfigDataBean().APP_PROCESS_NAME);
    }

    /**
     * Ignored in layouts without a drawer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openSideMenu(OpenSideMenuEvent openSideMenuEvent) {
        if (mDrawable == null) {
            return;
        }
        runOnUiThread(() -> {
            mDrawable.openDrawer(Gravity.START);
        });
    }

    /**
     * Null events are ignored; the serial is handed to the inherited scanZing(String).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanZing(ScanZingEvent scanZingEvent) {
        if (scanZingEvent == null) {
            return;
        }
        scanZing(scanZingEvent.getSn());
    }

    /**
     * A logout from anywhere in the app returns to the login flow through reStartLogin.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void appLogout(AppLogoutEvent appLogoutEvent) {
        //清除状态存储
        reStartLogin();
    }

    /**
     * Shows the share popup and maps the tapped view to a WxShareUtils call. The first two targets
     * differ only in the last argument, 0 or 1, and the third uses the QyWx variants. Within each
     * target, the share type picks web, text or image; any other type does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTencentShare(ShareEvent shareEvent) {
        ArgsShareView msg = shareEvent.getMsg();
        runOnUiThread(() -> showSharePop(view -> {
            if (view.getId() == R.id.weixinghaoyou) {
                //微信好友
                String shareType = msg.getShareType();
                switch (shareType) {
                    case WEB:
                        WxShareUtils.shareWeb(this, msg.getWebpageUrl(), msg.getTitle(), msg.getDescription(),
                                msg.getThumbImage(), 0);
                        break;
                    case TEXT:
                        WxShareUtils.shareText(this, msg.getTitle(), msg.getDescription(), 0);
                        break;
                    case IMAGE:
                        WxShareUtils.shareImage(this, msg.getHdImage(), 0);
                        break;
                }
            } else if (view.getId() == R.id.pengyouquan) {
                //微信朋友圈
                String shareType = msg.getShareType();
                switch (shareType) {
                    case WEB:
                        WxShareUtils.shareWeb(this, msg.getWebpageUrl(), msg.getTitle(), msg.getDescription(),
                                msg.getThumbImage(), 1);
                        break;
                    case TEXT:
                        WxShareUtils.shareText(this, msg.getTitle(), msg.getDescription(), 1);
                        break;
                    case IMAGE:
                        WxShareUtils.shareImage(this, msg.getHdImage(), 1);
                        break;
                }
            } else if (view.getId() == R.id.qywx_share) {
                //企业微信
                String shareType = msg.getShareType();
                switch (shareType) {
                    case WEB:
                        WxShareUtils.QyWxshareWeb(this, msg.getWebpageUrl(), msg.getTitle(), msg.getDescription(),
                                msg.getThumbImage());
                        break;
                    case TEXT:
                        WxShareUtils.QyWxShareText(this, msg.getTitle(), msg.getDescription());
                        break;
                    case IMAGE:
                        WxShareUtils.QyWxShareImage(this, msg.getHdImage());
                        break;

                }
            }
        }));
    }

    /**
     * Type 1 toggles the top bar and type 2 toggles the drawer; other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void appTopTabShowEvent(AppFunctionShowEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getType()) {
            case 1:
                if (event.isShow()) {
                    showTopTabView();
                } else {
                    hideTopTabView();
                }
                break;
            case 2:
                if (event.isShow()) {
                    showSlideView();
                } else {
                    hideSlideView();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onH5ControlScreenEvent(H5ControlScreenEvent event) {
        //控制屏幕受否可以左右滑动
        if (ly_content != null) {
            // isSliding true turns page swiping off, and false turns it back on.
            ly_content.setUserInputEnabled(!event.isSliding());
        }
    }


    /**
     * Hides only the top bar and its divider; the landscape left menu is left as it is.
     */
    private void hideTopTabView() {
        if (id_main_title_rl != null) {
            id_main_title_rl.setVisibility(View.GONE);
        }
        if (line_main_title != null) {
            line_main_title.setVisibility(View.GONE);
        }
    }

    /**
     * Shows whichever bar suits the current layout: the left menu on a phone in landscape,
     * otherwise the top bar and its divider.
     */
    private void showTopTabView() {
        if (shouldShowLeftMenu()) {
            if (id_main_menu_left != null) {
                id_main_menu_left.setVisibility(View.VISIBLE);
            }
        } else {
            if (id_main_title_rl != null) {
                id_main_title_rl.setVisibility(View.VISIBLE);
            }
            if (line_main_title != null) {
                line_main_title.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Locks the drawer closed and removes the avatar click handlers, so taps cannot reopen it.
     */
    private void hideSlideView() {
        if (mDrawable != null) {
            mDrawable.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            titleIv.setOnClickListener(null);
            titleIvV.setOnClickListener(null);
        }
    }

    /**
     * Takes effect only when the config does not lock the drawer, and restores the avatar handlers
     * along with it.
     */
    private void showSlideView() {
        if (mDrawable != null && !DorsanixCloudApplication.getAppConfigDataBean().isMainDrawerLocked) {
            mDrawable.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            titleIv.setOnClickListener(titleIvOnClickListener);
            titleIvV.setOnClickListener(titleIvOnClickListener);
        }
    }

    /**
     * The bar acted on follows the current layout. "show" makes it visible after a 1000 ms delay
     * through the handler, "hidden" hides it at once, and "visisable" shows it at once. Any other
     * value, or an empty one, changes nothing, so senders must post these exact strings.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void disPlayToolBar(DisplayEvent displayEvent) {
        String disPlay = displayEvent.getDisPlay();
        if (TextUtils.isEmpty(disPlay)) {
            return;
        }
        RelativeLayout relativeLayout = id_main_title_rl;
        if (shouldShowLeftMenu()) {
            relativeLayout = id_main_menu_left;
        }
        switch (disPlay) {
            case "show":
                RelativeLayout finalRelativeLayout = relativeLayout;
                handler.postDelayed(() -> finalRelativeLayout.setVisibility(View.VISIBLE), 1000);
                break;
            case "hidden":
                relativeLayout.setVisibility(View.GONE);
                break;
            case "visisable":
                relativeLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUnReadCount(UnReadCountEvent event) {
        //监听到未读消息总数改变
        getUnReadCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartLocationEvent(StartLocationEvent event) {
        //开启定位
        startLocation();
    }

    /**
     * Only the "portrait" type reloads the organization data that fills the avatar and name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAppEvent(RefreshAppEvent refreshAppEvent) {
        if (refreshAppEvent == null) {
            return;
        }
        if (refreshAppEvent.getType().equals("portrait")) {
            htmlZipModel.getOrganizationList(tokenStr);
        }
    }

    /**
     * onNewIntent runs before onResume when the activity is brought back, so the stored payload is
     * handled by disposeOfflinePushMsg in that onResume.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initNotifyMsg(intent);
    }

    /**
     * 从通知栏打开时保存离线推送的消息
     */
    private void initNotifyMsg(Intent intent) {
        // Only intents carrying the IM notification extra are stored. The payload waits in
        // ImOfflinePushMsgProvider until disposeOfflinePushMsg takes it.
        if (intent != null && intent.hasExtra(KEY_IM_NOTIFY_MSG)) {
            OfflineCustomBean offlineCustomBean = (OfflineCustomBean) intent.getSerializableExtra(KEY_IM_NOTIFY_MSG);
            Log.w(TAG, "initNotifyMsg-offlineCustomBean:" + offlineCustomBean);
            ImOfflinePushMsgProvider.getInstance().setOfflineMsg(offlineCustomBean);
        }
    }

    /**
     * Accepts call events stamped no earlier than 30 seconds before LOGIN_TIME. With LOGIN_TIME
     * 100000, an event at 75000 gives -25000 and passes, while one at 60000 gives -40000 and is
     * dropped. Without camera and microphone permission the event is kept, and the jump happens in
     * onRequestPermissionsResult.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onH5ImVideoEvent(H5ImVideoEvent event) {
        Log.w(TAG, "onH5ImVideoEvent:" + event);
        Log.e(TAG, "onH5ImVideoEvent-LOGIN_TIME:" + LOGIN_TIME + ",IM_VIDEO_RECEIPT_TIME:" + IM_VIDEO_RECEIPT_TIME
                + ",currentTime:" + System.currentTimeMillis() + ",jiange:"
                + Math.abs(System.currentTimeMillis() - IM_VIDEO_RECEIPT_TIME) + ",event.time - LOGIN_TIME:" + (event.time - LOGIN_TIME));
        if ((event.time - LOGIN_TIME) > -30 * 1000) {
            Log.w("ZT5", "onH5ImVideoEvent-checkImVideoPermission:");
            if (checkImVideoPermission(this)) {
                //跳转到音视频通话界面
                jumpImVideoPage();
            } else {
                h5ImVideoEvent = event;
            }
        }
    }

    /**
     * On each resume the visible bar is forced back on if it was left hidden, unless the current
     * style or the config asks for it hidden. Then the proxy websocket service is started, the
     * organization popup is closed and any stored offline push is handled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RelativeLayout relativeLayout = id_main_title_rl;
        if (shouldShowLeftMenu()) {
            relativeLayout = id_main_menu_left;
        }
        //防止bug,强制显示
        if (relativeLayout.getVisibility() == View.GONE) {
            if (currentTbStyleBean != null && currentTbStyleBean.isHidden()) {

            } else {
                if (DorsanixCloudApplication.getAppConfigDataBean().isHideAppMainTopTabAndSlide) {

                } else {
                    relativeLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        startWebsocketService();

        dissDoctorOrgSelectDialog();
        disposeOfflinePushMsg();

    }

    /**
     * Only logs whether the notification center is on.
     */
    private void queryHonorPush() {
        HonorPushClient.getInstance().getNotificationCenterStatus(new HonorPushCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Log.w(TAG, "queryHonorPush-onSuccess:" + aBoolean);
            }

            @Override
            public void onFailure(int i, String s) {
                Log.w(TAG, "queryHonorPush-onFailure:" + i + ",errorString:" + s);
            }
        });
    }

    /**
     * 推送打开离线之后进行处理
     */
    private void disposeOfflinePushMsg() {
        //判断ImOfflinePushMsgProvider中是否有数据
        if (!ImOfflinePushMsgProvider.getInstance().haveOfflineMsg()) {
            return;
        }
        // The payload is read with deepCopy, and the provider is cleared only after the chat type
        // check, so a payload with an empty chat type stays stored and is seen again on the next
        // resume. Types 1 and 2 open the conversation page when a page path is present. Types 3
        // and 4 replay the embedded call event through onH5ImVideoEvent, including its 30-second
        // rule.
        OfflineCustomBean offlineCustomBean = ImOfflinePushMsgProvider.getInstance().deepCopy();
        Log.w(TAG, "disposeOfflinePushMsg:" + offlineCustomBean);
        if (offlineCustomBean == null || TextUtils.isEmpty(offlineCustomBean.getChatType())) {
            return;
        }
        //处理了offlineCustomBean就释放ImOfflinePushMsgProvider中的数据
        ImOfflinePushMsgProvider.getInstance().clear();
        if ("1".equals(offlineCustomBean.getChatType()) || "2".equals(offlineCustomBean.getChatType())) {
            if (!TextUtils.isEmpty(offlineCustomBean.getH5PagePath())) {
                //进入会话列表界面
                jumpImListPage(offlineCustomBean);
            }
        } else if ("3".equals(offlineCustomBean.getChatType()) || "4".equals(offlineCustomBean.getChatType())) {
            if (offlineCustomBean.getH5ImVideoEvent() == null) {
                return;
            }
            onH5ImVideoEvent(offlineCustomBean.getH5ImVideoEvent());
        }
    }

    /**
     * Builds the portrait tab row from the forms' bottombars and selects the first tab.
     * setToolBarData only passes forms that have a bottombar, so tab positions line up with
     * fragmentList positions.
     */
    public void addGroupview(List<ToolBarBean.ServiceResultBean.FormsBean> bean) {

            List<ToolBarBean.ServiceResultBean.FormsBean.BottombarBean> listName = new ArrayList<>();
            for (ToolBarBean.ServiceResultBean.FormsBean formsBean : bean) {
                if (formsBean != null && formsBean.getBottombar() != null) {
                    listName.add(formsBean.getBottombar());
                }
            }

            tabAdapter = new TabAdapter(this, listName);
            tabAdapter.setOnTabClickListener(this);
            tabsRecyclerView.setAdapter(tabAdapter);
            if (listName.size() > 0) {
                tabAdapter.setSelectedPosition(0);
                uCheckBtn = 0;
            }
    }

    /**
     * Same as addGroupview, for the landscape column fed with center and right forms; positions
     * past the page count belong to right buttons.
     */
    public void addGroupviewLand(List<ToolBarBean.ServiceResultBean.FormsBean> bean) {
        List<ToolBarBean.ServiceResultBean.FormsBean.BottombarBean> listNameLand = new ArrayList<>();
        for (ToolBarBean.ServiceResultBean.FormsBean formsBean : bean) {
            if (formsBean != null && formsBean.getBottombar() != null) {
                listNameLand.add(formsBean.getBottombar());
            }
        }

        tabAdapterLand = new TabAdapter(this, listNameLand);
        tabAdapterLand.setOnTabClickListener(this);
        tabsRecyclerViewLand.setAdapter(tabAdapterLand);
        if (listNameLand.size() > 0) {
            tabAdapterLand.setSelectedPosition(0);
            uCheckBtn = 0;
        }
    }

    /**
     * Results first go to webJsFunction and every fragment, whatever the request code, so
     * permission requests started by H5 pages get their answers. The codes this activity raised
     * itself are handled afterwards.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.hidePermissionMsgView();
        // 侧边栏与各 Tab 页 H5 发起的权限申请
        webJsFunction.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (requestCode == REQUEST_IM_VIDEO_PERMISSION) {
            if (grantResults.length > 0 && areAllPermissionsGranted(grantResults)) {
                jumpImVideoPage();
            } else {
                String nickName = "有人";
                if (h5ImVideoEvent != null && !TextUtils.isEmpty(h5ImVideoEvent.nickName)) {
                    nickName = h5ImVideoEvent.nickName;
                }
                ToastUtils.showText("您拒绝了音视频相关的权限," + nickName + "给你拨打音视频,无法为您跳转到音视频接听页");
            }
            // The pending call event is dropped whether or not the jump happened.
            h5ImVideoEvent = null;
        } else if (requestCode == 806) {
            //存储权限申请与否
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Storage permission for the app update was granted, so the download dialog is
                // built from the updateBean saved by onUpdateSuccess.
                dialogProgress = new AppUpdateProgressDialog(this, updateBean);
                if (!isFinishing()) {
                    dialogProgress.show();
                }
            } else {
                Toast.makeText(this, "请设置存储权限,要不您无法下载安装包", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 801) {
            //定位权限申请与否
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    grantedCount++;
                }
            }
            // Every requested location permission must be granted: with two requested and one
            // granted, a LocationEvent(true) is posted instead of starting the service.
            if (grantedCount == permissions.length) {
                locationService.start();
            } else {
                EventBus.getDefault().post(new LocationEvent(true));
            }
            grantedCount = 0;
        } else if (requestCode == 807) {
            // A grant re-runs reportSunMiSn, so the serial report goes out with the permission
            // held.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                reportSunMiSn();
            } else {
                Toast.makeText(this, "请设置读取设备权限,要不无法获取设备的SN", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 905) {
            // Code 905 comes from doScanQrCode; a grant opens the scanner.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doScanQrCode();
            } else {
                Toast.makeText(this, "你拒绝了权限申请，无法进行扫码哟！", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * An empty array counts as all granted, which is why the caller checks the length first.
     */
    private boolean areAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Results are forwarded to webJsFunction and every fragment before this activity looks at
     * them. resultCode 900 is tested before any request code, so any launched activity that
     * returns it closes the drawer and goes back to login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 侧边栏与各 Tab 页 H5 调起的选择器
        webJsFunction.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == 900) {
            if (mDrawable != null) {
                if (mDrawable.isDrawerOpen(GravityCompat.START)) {
                    mDrawable.closeDrawer(GravityCompat.START);
                }
            }
            //清除状态存储
            reStartLogin();
        } else if (requestCode == 302) {

            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // A result_type of 1 carries the decoded string, which is posted as a ScanCodeEvent; 2
            // means decoding failed; other values do nothing.
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_string");
                //跳转到扫描成功界面
                ScanCodeEvent scanCodeEvent = new ScanCodeEvent("recivedScanResult", result);
                EventBus.getDefault().post(scanCodeEvent);

            } else if (bundle.getInt("result_type") == 2) {
                Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == OVERLAY_PERMISSION_REQ_CODE_FOR_APP_MSG) {
            //推送权限弹窗申请设置
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                return;
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Only a still-refused overlay permission is reported; the appMsg that asked for
                // it is not replayed after a grant.
                if (!Settings.canDrawOverlays(this)) {
                    //悬浮窗权限被拒绝
                    ToastUtils.showLongText(getString(R.string.txt_overlay_permission_deny));
                }
            }
        }
    }

    /**
     * The name must be non-empty because of substring(0, 1), and onOrganizationSuccss checks that.
     * Saving it lets initView show the initial on the next launch.
     */
    private void setTextName(String name) {
        iconText.setText(name.substring(0, 1));
        iconTextV.setText(name.substring(0, 1));
        SpUtils.put(USER_INFO, name);
    }

    /**
     * appMsgWebSocketService发送的消息
     *
     * @param appMessageEvent 使用eventbus发送过来的消息转换后的结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doAppWebSocketMessageEvent(AppWebSocketMessageEvent appMessageEvent) {
        // Null events and empty messages are only logged.
        if (appMessageEvent == null || TextUtils.isEmpty(appMessageEvent.getMsg())) {
            Log.e("cexo", "MainScreenActivity.showAppMsg():" + appMessageEvent);
            return;
        }
        doAppWebSocketMessageEvent(appMessageEvent.getMsg());
    }

    /**
     * 用于H5文件修改，通知APP进行调用
     *
     * @param scanCodeEvent 参数
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanCode(ScanCodeEvent scanCodeEvent) {
        // Only APP_NOTICE_BASE_DATA_CHANGED is acted on. An empty data map is sent, with that name
        // as the sn, to the normal web view and to the second one when it exists.
        String sn = scanCodeEvent.getSn();
        if (TextUtils.isEmpty(sn)) {
            return;
        }
        if (sn.equals(APP_NOTICE_BASE_DATA_CHANGED)) {

            Map<String, Object> map = new HashMap<>();
            String appWebData = Utils.setAppWebData(map);
            appCallWeb(myWebViewNormal, APP_NOTICE_BASE_DATA_CHANGED, appWebData);
            if (myWebViewYoubo != null) {
                appCallWeb(myWebViewYoubo, APP_NOTICE_BASE_DATA_CHANGED, appWebData);
            }
        }

    }

    /**
     * appMsgWebSocketService发送的消息
     *
     * @param appMsg 使用eventbus发送过来的消息转换后的结果
     */
    private void doAppWebSocketMessageEvent(String appMsg) {
        // Messages that are not a JSON object with a serviceResult object are logged and dropped.
        JSONObject jsonObject;
        try {
            jsonObject = JSONObject.parseObject(appMsg);
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "MainActivity.showAppMsg error return:" + e.getMessage());
            jsonObject = null;
        }
        if (jsonObject == null) {
            Log.e(DEBUG_TAG, "MainActivity.showAppMsg return:" + appMsg);
            return;
        }
        Http.sendLog(DO_APP_WEB_SOCKET_MESSAGE_EVENT, appMsg, "无异常", WARN);
        JSONObject serviceResultJson = jsonObject.getJSONObject("serviceResult");
        if (serviceResultJson == null) {
            Log.e(DEBUG_TAG, "MainActivity.showAppMsg return 1111:" + appMsg);
            return;
        }
        // An appMsg needs the overlay permission on Android 6 and later. Without it, the user is
        // sent to the settings screen and this message is dropped; with it, the serviceResult JSON
        // goes to the CC component action named below. Any other type is wrapped as serviceResult
        // {type "2000", msg: the raw text} and posted as an appSendDataToH5 AppCallWebEvent.
        String operationType = serviceResultJson.getString(TYPE);
        switch (operationType) {
            case APP_MSG:
                //appMsg消息
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                        && !Settings.canDrawOverlays(MainActivity.this)) {
                    ToastUtils.showLongText(getString(R.string.txt_overlay_permission_tips));
                    //跳转权限弹窗申请设置
                    try {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE_FOR_APP_MSG);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                CC.obtainBuilder("GFComponent").setActionName("action_show_marquee_msg")
                        .addParam("appMsg", serviceResultJson.toJSONString()).build().callAsync();
                break;
            default:
                //其他消息转发给H5
                ApiResult apiResult = new ApiResult();
                HashMap<Object, Object> serviceResult = new HashMap<>();
                serviceResult.put(TYPE, "2000");
                serviceResult.put("msg", appMsg);
                apiResult.setServiceResult(serviceResult);
                String json = toJson(apiResult);
                AppCallWebEvent appCallWebEvent = new AppCallWebEvent("appSendDataToH5", json);
                EventBus.getDefault().post(appCallWebEvent);
                Http.sendLog("MainActivity.appSendDataToH5", "json:" + json, "no exception", WARN);
                break;
        }

    }

    /**
     * With no pages, the key gets default handling. An open drawer is closed and the key consumed
     * through isSlideWebViewShow. The current page's fragment is cast to WebFragment, and a page
     * without one gets default handling for back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (fragmentList.size() <= 0) {
            return super.onKeyDown(keyCode, event);
        }
        if (isSlideWebViewShow()) {
            return true;
        }
        WebFragment webFragment = (WebFragment) fragmentList.get(fragmentTag).getFragment();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webFragment == null || webFragment.isHidden() || event.getAction() != KeyEvent.ACTION_DOWN) {
                return super.onKeyDown(keyCode, event);
            }
            try {
                // When the page asked to handle back itself, the key is forwarded to H5. Two such
                // presses within 1000 ms clear that request and fall through to native handling. A
                // press at 0 ms goes to H5 and a press at 600 ms forces native, while a second
                // press at 1500 ms would instead reset the count to 1.
                if (webFragment.isH5ControlGoBack()) {
                    long currentTime = System.currentTimeMillis();
                    //判断是否在1S内按下2次Back键,连续2次检测到H5控制返回时就默认可能是bug，强制走原生逻辑
                    if (currentTime - lastBackKeyTime > 1000) {
                        backKeyH5ControlCount = 0;
                    }
                    lastBackKeyTime = currentTime;
                    backKeyH5ControlCount++;
                    if (backKeyH5ControlCount >= 2) {
                        LogUtil.log(TAG, "连续2次检测到H5控制返回键，可能是bug，强制走原生逻辑");
                        backKeyH5ControlCount = 0;
                        webFragment.setH5ControlGoBack(false);
                        if (webFragment.canGoBack()) {
                            return true;
                        }
                        return handleNativeBack(keyCode, event);
                    }
                    sendGoBackEventToH5();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log(TAG, "MainActivity.isH5ControlGoBack error:" + e.getMessage());
            }
            // When webFragment.canGoBack() reports true, the key is consumed here; otherwise the
            // double-press exit rule applies.
            if (webFragment.canGoBack()) {
                return true;
            }
            return handleNativeBack(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Exits only on a second press within 2000 ms. A press at 0 shows the toast and a press at
     * 1500 reaches super.onKeyDown; a second press at 2500 instead shows the toast again and
     * restarts the window.
     */
    private boolean handleNativeBack(int keyCode, KeyEvent event) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - firstTime > 2000) {
            Toast.makeText(this, getString(R.string.txt_exit_app_tips), Toast.LENGTH_SHORT).show();
            firstTime = currentTime;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs only for the process name in ZHI_YI_YOU_YANG_APP_PACKAGE_NAME, with sidebar data whose
     * first entry has a URL and a known package. A tab named "优波" attaches myWebViewYoubo and
     * loads the spm route. Any other tab swaps the normal view back and loads the oxygentherapybar
     * route, but only while the Youbo view is attached.
     */
    private void handleYouboTabSwitch(ToolBarBeanMy tab) {
        if (!ZHI_YI_YOU_YANG_APP_PACKAGE_NAME.equals(DorsanixCloudApplication.getAppConfigDataBean().APP_PROCESS_NAME)) {
            return;
        }
        if (siderbarsBeanArrayList == null || siderbarsBeanArrayList.isEmpty()) {
            return;
        }

        try {
            ToolBarBean.ServiceResultBean.SiderbarsBean siderbarsBean = siderbarsBeanArrayList.get(0);
            if (siderbarsBean == null || TextUtils.isEmpty(siderbarsBean.getUrl_path())) {
                return;
            }

            PlistPackageBean packageBean = Utils.getPackageBean(siderbarsBean.getWeb_app_id());
            if (packageBean == null) {
                return;
            }

            if ("优波".equals(tab.getName())) {
                // 切换到优波，加载 spm 路径
                if (myWebViewYoubo != null && myWebView != myWebViewYoubo) {
                    main_layout.removeView(myWebView);
                    main_layout.addView(myWebViewYoubo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    myWebView = myWebViewYoubo;
                    webJsFunction = webJsFunctionYoubo;
                }
                // Reloads the spm route on every selection of that tab, even when the Youbo view
                // was already attached. With package p and version v, the path is
                // p/v/index.html#/spm-bar?appName=spm.
                loadSlideWebView(INDEX_HTML_SPM_BAR + APP_NAME_SPM_FIRST_PARAM, packageBean);



            } else {
                // 切换回原来的 Web
                if (myWebViewYoubo != null && myWebView == myWebViewYoubo) {
                    main_layout.removeView(myWebView);
                    main_layout.addView(myWebViewNormal, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    myWebView = myWebViewNormal;
                    webJsFunction = webJsFunctionNormal;
                    loadSlideWebView(INDEX_HTML_OXYGENTHERAPYBAR + APP_NAME_OXYGENTHERAPY_FIRST_PARAM, packageBean);

                }
            }
        } catch (Exception e) {
            LogUtil.log(TAG, "MainActivity.handleYouboTabSwitch error: " + e.getMessage());
            Http.sendLog("MainActivity.handleYouboTabSwitch error", GsonUtils.getInstance().toJson(tab)
                    , "error:" + e.getMessage(), WARN);

            // 异常情况显示默认页面
            try {
                // On any error, the first sidebar's own url_path is loaded into whichever view is
                // attached; a second failure is only logged.
                ToolBarBean.ServiceResultBean.SiderbarsBean siderbarsBean = siderbarsBeanArrayList.get(0);
                if (siderbarsBean != null) {
                    PlistPackageBean packageBean = Utils.getPackageBean(siderbarsBean.getWeb_app_id());
                    if (packageBean != null) {
                        loadSlideWebView(siderbarsBean.getUrl_path(), packageBean);
                    }
                }
            } catch (Exception fallbackException) {
                // 如果连默认页面都无法加载，记录详细错误信息
                LogUtil.log(TAG, "MainActivity.handleYouboTabSwitch Fallback load also failed: " +
                        fallbackException.getMessage());
                Http.sendLog("MainActivity.handleYouboTabSwitch Fallback", GsonUtils.getInstance().toJson(tab)
                        , "error:" + fallbackException.getMessage(), WARN);
            }
        }
    }

    /**
     * 加载侧栏Web页面
     */
    private void loadSlideWebView(String startPath, PlistPackageBean packageBean) {
        // The URL is LOCAL_HOST:PORT/package/version/startPath, so package demo, version 1.0.3 and
        // startPath index.html#/x give LOCAL_HOST:PORT/demo/1.0.3/index.html#/x. A null myWebView,
        // as after removeSlideWebview, skips the load.
        String url = DorsanixCloudApplication.getAppConfigDataBean().LOCAL_HOST + ":"
                + DorsanixCloudApplication.getAppConfigDataBean().PORT + SLASH
                + packageBean.getApp_package_name() + SLASH
                + packageBean.getVersion() + SLASH
                + startPath;

        if (myWebView != null) {
            myWebView.loadUrl(url);
        }
    }

    /**
     * Clears main_layout, then builds the normal side web view with its own WebJsFunction and
     * clients. Only after both views exist is the normal one attached and made current, so
     * handleYouboTabSwitch can swap them by removing and adding views.
     */
    protected void addSlideWebview() {
        main_layout.removeAllViews();
        myWebViewNormal = new MyWebView(this);
        webJsFunctionNormal = new WebJsFunction(this, myWebViewNormal, null, null, this);
        myWebViewNormal.addJavascriptInterface(webJsFunctionNormal, "DorsanixJsApi");
        myWebViewNormal.setWebViewClient(new MyWebViewClient(this));
        myWebViewNormal.setWebChromeClient(new MyWebChromeClient(this));

        // Both web views expose their own WebJsFunction under the same "DorsanixJsApi" name, so H5
        // code calls the same API in either view.
        if ("com.dorsanix.oxygentherapy".equals(DorsanixCloudApplication
                .getAppConfigDataBean()
                .APP_PROCESS_NAME)) {
            myWebViewYoubo = new MyWebView(this);
            webJsFunctionYoubo = new WebJsFunction(this, myWebViewYoubo, null, null, this);
            myWebViewYoubo.addJavascriptInterface(webJsFunctionYoubo, "DorsanixJsApi");
            myWebViewYoubo.setWebViewClient(new MyWebViewClient(this));
            myWebViewYoubo.setWebChromeClient(new MyWebChromeClient(this));
        }
        //默认添加普通的web
        myWebView = myWebViewNormal;
        // webJsFunction follows myWebView, so bridge callbacks and permission results reach the
        // bridge of the attached view.
        webJsFunction = webJsFunctionNormal;
        main_layout.addView(myWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Chrome client that keeps the activity only through a WeakReference; each callback first
     * checks that the activity is still there.
     */
    private static final class MyWebChromeClient extends WebChromeClient {
        WeakReference<MainActivity> mainActivityWeakReference;

        MyWebChromeClient(MainActivity mainActivity) {
            mainActivityWeakReference = new WeakReference<>(mainActivity);
        }

        /**
         * Stores the callback on the activity before deciding, so whichever path finishes the
         * selection can answer it. File requests that WBH5FaceVerifySDK recognises as face
         * verification go to the camera permission path; everything else opens the image chooser.
         * Returning true tells WebView that the app will call valueCallback itself.
         */
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
            if (mainActivityWeakReference.get() == null) {
                return true;
            }
            MainActivity mainActivity = mainActivityWeakReference.get();
            mainActivity.mUploadMessageForAndroid5 = valueCallback;
            try {
                boolean isTencentH5CallFaceVerify = WBH5FaceVerifySDK.getInstance().isTencentH5FaceVerify(view, fileChooserParams, null);
                if (isTencentH5CallFaceVerify) {
                    //腾讯H5刷脸
                    mainActivity.fileChooserParams = fileChooserParams;
                    WBH5FaceVerifySDK.getInstance().setmUploadCallbackAboveL(valueCallback);
                    mainActivity.requestCameraPermission(false, false);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log("WebActivity.onShowFileChooser() error:" + e.getMessage());
            }
            mainActivity.openImageChooserActivity();
            return true;
        }

        /**
         * The callback is kept on the activity for the permission result. With fine location held,
         * the origin is allowed without retaining the choice; otherwise REQUEST_GEOLOCATION is
         * requested.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            if (mainActivityWeakReference.get() == null) {
                return;
            }
            MainActivity mainActivity = mainActivityWeakReference.get();
            mainActivity.geolocationCallback = callback;
            boolean hasPermission = mainActivity.checkSinglePermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasPermission) {
                callback.invoke(origin, true, false);
            } else {
                mainActivity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_GEOLOCATION);
            }
        }

        /**
         * Grants web permission requests only from a face-verification origin or the local web
         * server origin, and denies the rest. For face verification, the request is also kept and
         * the native camera permission is asked for.
         */
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            if (mainActivityWeakReference.get() == null) {
                return;
            }
            MainActivity mainActivity = mainActivityWeakReference.get();
            Uri origin = request.getOrigin();
            boolean isTencentH5FaceVerify = false;
            try {
                isTencentH5FaceVerify = origin != null && WBH5FaceVerifySDK.getInstance().isTencentH5FaceVerify(origin.toString());
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log("WebActivity.onPermissionRequest() error:" + e.getMessage());
            }
            if (!isTencentH5FaceVerify && !isLocalWebOrigin(origin)) {
                request.deny();
                return;
            }
            // Grants every resource the page asked for.
            request.grant(request.getResources());
            try {
                if (isTencentH5FaceVerify) {
                    //腾讯刷脸接口的地址
                    mainActivity.permissionRequest = request;
                    Log.d(TAG, "onPermissionRequest 发起腾讯h5刷脸的相机授权");
                    mainActivity.requestCameraPermission(true, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log("WebActivity.onPermissionRequest() error:" + e.getMessage());
            }
        }

        /**
         * Matches the origin exactly, or as a prefix followed by a slash. With a local origin of
         * L:8080, both L:8080 and L:8080/a pass, while L:80801 does not.
         */
        private static boolean isLocalWebOrigin(Uri origin) {
            if (origin == null) {
                return false;
            }
            String localOrigin = DorsanixCloudApplication.getAppConfigDataBean().LOCAL_HOST + ":"
                    + DorsanixCloudApplication.getAppConfigDataBean().PORT;
            String originStr = origin.toString();
            return originStr.equals(localOrigin) || originStr.startsWith(localOrigin + "/");
        }

        /**
         * Puts a full-screen view, such as video, in place of myWebView inside the same parent. A
         * second request while one is showing is refused through the callback. doHideCustomView
         * uses the customView and customViewCallback set here.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Log.e(DEBUG_TAG, "onShowCustomView():" + view);
            if (mainActivityWeakReference.get() == null) {
                return;
            }
            MainActivity mainActivity = mainActivityWeakReference.get();
            if (mainActivity.customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            ViewGroup parent = (ViewGroup) mainActivity.myWebView.getParent();
            parent.removeView(mainActivity.myWebView);
            parent.addView(view);
            mainActivity.customView = view;
            mainActivity.customViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            Log.e(DEBUG_TAG, "onHideCustomView()");
            if (mainActivityWeakReference.get() == null) {
                return;
            }
            MainActivity mainActivity = mainActivityWeakReference.get();
            mainActivity.doHideCustomView();
        }
    }

    // goto phone's activity
    private void goActivity(String address) {
        // ACTION_VIEW with no matching app throws ActivityNotFoundException, which
        // shouldOverrideUrlLoading turns into a toast.
        Uri uri = Uri.parse(address);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * WebViewClient for the side web views; like the chrome client, it holds the activity weakly.
     */
    private static final class MyWebViewClient extends WebViewClient {
        WeakReference<MainActivity> mainActivityWeakReference;

        MyWebViewClient(MainActivity mainActivity) {
            mainActivityWeakReference = new WeakReference<>(mainActivity);
        }

        //处理网页加载失败时
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows the retry page for the failing URL. When the description contains
            // ERR_CONNECTION on Android 5 and later, the application's startMyService is called.
            AppUtils.showWebViewRetryPage(view, failingUrl, false);
            //连接失败时重新启动本地服务
            if (description.contains("ERR_CONNECTION") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DorsanixCloudApplication.startMyService();
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Hands some links to other apps. URLs ending in .apk or .zip, and the alipay schemes,
         * open through goActivity; the weixin scheme also reloads myWebView. Everything else loads
         * in the same view, and a URL whose handoff failed is loaded here too. Every path returns
         * true.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (mainActivityWeakReference.get() == null) {
                return true;
            }
            MainActivity mainActivity = mainActivityWeakReference.get();
            try {
                if (url.endsWith(APK) || url.endsWith(".zip")) {

                    mainActivity.goActivity(url);
                    return true;
                } else if (url.startsWith("alipay") || url.startsWith("alipays:")) {
                    // 支付宝支付跳转到支付宝app
                    mainActivity.goActivity(url);
                    return true;
                } else if (url.startsWith("weixin:")) {
                    mainActivity.goActivity(url);
                    mainActivity.myWebView.reload();
                    return true;
                }
            } catch (Exception ex) {
                Toast.makeText(mainActivity, "没有找到打开的应用", Toast.LENGTH_SHORT).show();
            }
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * 直播Tab缺少必要参数时上报日志
     *
     * @param tabName  bottombar数据中的Name字段
     * @param webAppId bottombar数据中的web_app_id字段
     */
    private void openSmallVideoActivity(String tabName, String webAppId) {
        // Only sends a warning log. It returns quietly when the tab name contains the live-tab
        // text and a web app id is present, and logs the name, id and process name for every other
        // tab.
        if (!TextUtils.isEmpty(tabName) && tabName.contains(getString(R.string.txt_live))
                && !TextUtils.isEmpty(webAppId)) {
            return;
        }
        Http.sendLog("MainActivity.openSmallVideoActivity()", "MainActivity.openSmallVideoActivity() error",
                "tabName:" + tabName + ";webAppId:" + webAppId + ";appName:" + DorsanixCloudApplication.getAppConfigDataBean().APP_PROCESS_NAME, WARN);
    }

    /**
     * Sidebar type "2" opens a WebActivity variant with the entry's app id, URL and type, type "1"
     * opens settings, and other types are ignored.
     */
    @Override
    public void onTabSelected(ToolBarBean.ServiceResultBean.SiderbarsBean siderbarsBean) {
        if (siderbarsBean.getType().equals("2")) {
            Intent intent = new Intent(this, WebActivity.classByOrentation(this));
            intent.putExtra(FROM, FROM_PUSH_NEW_VIEW);
            intent.putExtra(APPID, siderbarsBean.getWeb_app_id());
            intent.putExtra(URL, siderbarsBean.getUrl_path());
            intent.putExtra(TYPE, siderbarsBean.getType());
            startActivity(intent);
        } else if (siderbarsBean.getType().equals("1")) {
            Intent intent = new Intent(this, SettingActivity.classByOrentation(this));
            startActivity(intent);
        }

    }

    /**
     * Only logs the focused item.
     */
    @Override
    public void onFocusSelected(int item) {
        Log.e(TAG, "MainActivity.onFocusSelected():" + item);
    }

    /**
     * Advances a blocking round by one finished package. It is called for each package checked or
     * downloaded, but only counts while updateStatue is set. When the count reaches packList's
     * size, the pages are built, the app update check starts, the dialog closes and the unpacked
     * versions are reported. With three packages, two unzip successes and one download error bring
     * the count to 3.
     */
    private void sizePageUI() {

        if (updateStatue) {
            packageForceSize++;
            if (packageForceSize == packList.size()) {
                showFragment(centerList);
                htmlZipModel.updateApp(tokenStr);
                inviscidUpdateUi();
                if (updateCurPackBeanList.size() > 0) {
                    Gson gson = new Gson();
                    String json = gson.toJson(updateCurPackBeanList);
                    htmlZipModel.updatePackageInfo(tokenStr, json);
                }
            }

        }

    }

    /**
     * Replaces any open progress dialog with a fresh one; updateDialog then starts the package
     * check.
     */
    private void visiUpdateUi() {

        if (forceDialog != null && !isFinishing()) {
            mHeaderChrysanthemumIv.clearAnimation();
            rotate = null;
            forceDialog.dismiss();
            forceDialog = null;
        }

        updateDialog();
    }

    /**
     * Closes the progress dialog without starting anything.
     */
    private void inviscidUpdateUi() {
        if (forceDialog != null && !isFinishing()) {

            mHeaderChrysanthemumIv.clearAnimation();
            rotate = null;
            forceDialog.dismiss();
            forceDialog = null;
        }
    }

    /**
     * Spins the loading icon around its centre once every 2000 ms at constant speed, repeating
     * without end, starting 10 ms in.
     */
    private void initAnimation() {
        rotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setDuration(2000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setFillAfter(true);
        rotate.setStartOffset(10);
        mHeaderChrysanthemumIv.setAnimation(rotate);
    }

    /**
     * Builds the non-cancelable dialog only if none exists. When the activity is finishing,
     * nothing is shown and calculationData is not started either.
     */
    private void updateDialog() {
        if (forceDialog == null) {
            forceDialog = new Dialog(this, R.style.mainDownLoadStyle);
            forceDialog.setContentView(R.layout.dialog_appupdate);
            forceDialog.setCancelable(false);
        }
        if (!isFinishing()) {
            Window window = forceDialog.getWindow();
            // The dialog does not dim the screen behind it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setGravity(Gravity.CENTER);
            LinearLayout downloadingLl = window.findViewById(R.id.downloading_ll);

            mHeaderChrysanthemumIv = window.findViewById(R.id.id_loading_iv);
            initAnimation();
            downloadingLl.setVisibility(View.VISIBLE);
            forceDialog.show();
            calculationData();
        }
    }

    /**
     * Rebuilds packList and frocePackage on a new thread, then counts forced packages already
     * downloaded in the same version. Back on the UI thread, if all are present the pages show at
     * once and calculationData fetches the rest in the background; otherwise the blocking dialog
     * round starts. For example, three forced packages with two matching downloads give forceSize
     * 2, so the dialog appears.
     */
    @Override
    public void onHtmlSuccess(AppZipBean body) {
        if (body == null) {
            return;
        }
        AppZipBean.ServiceResultBean serviceResult = body.getServiceResult();
        if (serviceResult == null) {
            return;
        }
        List<AppZipBean.ServiceResultBean.WebAppsBean> webApps = serviceResult.getWebApps();
        //前后台切换的时候有重复的情况，所以在解析数据的时候，清掉所有数据
        if (packList == null) {
            packList = new ArrayList<>();
        } else {
            packList.clear();
        }
        if (frocePackage == null) {
            frocePackage = new ArrayList<>();
        } else {
            frocePackage.clear();
        }
        // Reset on the UI thread before the worker starts counting.
        forceSize = 0;
        //判断是否需要下载
        new Thread(() -> {
            for (int i = 0; i < webApps.size(); i++) {
                // Each server entry is copied with empty or null string fields replaced by "", so
                // the path building and comparisons below get "" rather than null.
                PlistPackageBean packBean = new PlistPackageBean();
                packBean.setSoftware_id(TextUtils.isEmpty(webApps.get(i).getSoftware_id()) ? "" : webApps.get(i).getSoftware_id());
                packBean.setSoftware_name(TextUtils.isEmpty(webApps.get(i).getSoftware_name()) ? "" : webApps.get(i).getSoftware_name());
                packBean.setApp_package_name(TextUtils.isEmpty(webApps.get(i).getApp_package_name()) ? "" : webApps.get(i).getApp_package_name());
                packBean.setWebapp_url(TextUtils.isEmpty(webApps.get(i).getWebapp_url()) ? "" : webApps.get(i).getWebapp_url());
                packBean.setLocal_path(webApps.get(i).getLocal_path() == null ? "" : webApps.get(i).getLocal_path().toString());
                packBean.setZip_path(TextUtils.isEmpty(webApps.get(i).getZip_path()) ? "" : webApps.get(i).getZip_path());
                packBean.setVersion(TextUtils.isEmpty(webApps.get(i).getVersion()) ? "" : webApps.get(i).getVersion());
                packBean.setVersion_id(webApps.get(i).getVersion_id() == null ? "" : webApps.get(i).getVersion_id());
                packBean.setForce_update(webApps.get(i).isForce_update());
                packBean.setSoftware_type(TextUtils.isEmpty(webApps.get(i).getSoftware_type()) ? "" : webApps.get(i).getSoftware_type());
                packBean.setFile_hash_code(TextUtils.isEmpty(webApps.get(i).getFile_hash_code()) ? "" : webApps.get(i).getFile_hash_code());
                packBean.setUsing_online_url(webApps.get(i).isUsing_online_url());
                packBean.setIndex_flag(webApps.get(i).getIndex_flag());
                // Packages served online are only saved to file below and never downloaded. The
                // rest join packList, and contains checks with PlistPackageBean.equals, so what
                // counts as a repeat depends on that method.
                if (!packBean.isUsing_online_url()) {
                    if (!packList.contains(packBean)) {
                        packList.add(packBean);
                    }

                    // First pass: only forced packages with index_flag 1 must be present before
                    // pages show. Later passes require every forced package.
                    if (isFirstRequestH5Resource) {
                        if (packBean.isForce_update() && packBean.getIndex_flag() == 1) {
                            frocePackage.add(packBean);
                        }
                    } else {
                        if (packBean.isForce_update()) {
                            frocePackage.add(packBean);
                        }
                    }
                } else {
                    String json = new Gson().toJson(packBean);
                    FileUtils.saveDataToFile(packBean, json);
                }
            }
            isFirstRequestH5Resource = false;
            // A forced package counts as present when a downloaded row has the same software id
            // and version; each matching row adds one.
            List<WebVersionEntity> deviceList = WebVersionUtils.getInstance().queryAllDevices();
            if (deviceList != null && deviceList.size() > 0) {
                for (int i = 0; i < deviceList.size(); i++) {
                    String software_id = deviceList.get(i).getSoftware_id();
                    String version = deviceList.get(i).getVersion();
                    for (int j = 0; j < frocePackage.size(); j++) {
                        if (deviceList.get(i).isIs_downloaded() && software_id.equals(frocePackage.get(j).getSoftware_id()) && version.equals(frocePackage.get(j).getVersion())) {
                            forceSize++;
                        }
                    }
                }
            }
            runOnUiThread(() -> {
                //说明不需要更新
                if (forceSize == frocePackage.size()) {
                    // Nothing forced is missing, so this is not a blocking round, and sizePageUI
                    // ignores the completions that calculationData reports.
                    updateStatue = false;
                    showFragment(centerList);
                    calculationData();
                    htmlZipModel.updateApp(tokenStr);
                } else {
                    // Forced packages are missing, so sizePageUI counts completions and shows the
                    // pages once all of packList is done.
                    updateStatue = true;
                    //刷新弹框UI状态
                    visiUpdateUi();

                }
            });

        }).start();

    }

    /**
     * A failed package query sends the user back to login.
     */
    @Override
    public void onHtmlFaile(String error) {
        //清除状态存储
        reStartLogin();
    }


    /**
     * Decides whether a package needs fetching; with no saved description, it downloads. The
     * unpacked directory is App/package/version under files, or App/package for software type "3".
     * If that directory exists and the saved version equals the server's, the package counts as
     * done; a saved 1.0.2 against a server 1.0.3 downloads.
     */
    private void ifPackage(PlistPackageBean bean) {
        String datafromFile = FileUtils.getDatafromFile(bean.getSoftware_id());
        if (TextUtils.isEmpty(datafromFile)) {
            downloadPackage(bean);
            return;
        }
        PlistPackageBean localBean = new Gson().fromJson(datafromFile, PlistPackageBean.class);
        String appPath = getFilesDir().getAbsolutePath() + APP;
        String localPath = appPath + bean.getApp_package_name() + SLASH + bean.getVersion();
        if (!TextUtils.isEmpty(bean.getSoftware_type()) && bean.getSoftware_type().equals("3")) {
            localPath = appPath + bean.getApp_package_name();
        }
        File appZipFile = new File(localPath);
        if (appZipFile.exists()) {
            if (localBean.getVersion().equals(bean.getVersion())) {
                sizePageUI();
                return;
            } else {
                downloadPackage(bean);
            }
        } else {
            //下载
            downloadPackage(bean);
        }
    }

    /**
     * The whole loop sits inside one try, so an exception from one package ends the checks for the
     * packages after it in this round.
     */
    private void calculationData() {
        int index = 0;
        try {

            while (index < packList.size()) {
                ifPackage(packList.get(index));
                index++;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("MainActivity.calculationData() error:" + e.getMessage());
        }
    }

    /**
     * A null package does nothing. Software type "3" unpacks into the package directory itself,
     * and other types unpack into a version subdirectory.
     */
    private void downloadPackage(PlistPackageBean packageBean) {
        String unzipPath = "";
        if (packageBean != null) {
            unzipPath = getFilesDir().getAbsolutePath() + APP + packageBean.getApp_package_name() + SLASH + packageBean.getVersion();
            if (packageBean.getSoftware_type().equals("3")) {
                unzipPath = getFilesDir().getAbsolutePath() + APP + packageBean.getApp_package_name() + SLASH;
            }
            downloadWebAppPackage(packageBean, unzipPath);
        }
    }

    /**
     * If a zip for this package and version is already in the cache directory and its MD5 equals
     * the server hash, it is unpacked without downloading. An empty server hash always leads to a
     * download into files/Zip.
     */
    private void downloadWebAppPackage(PlistPackageBean packageBean, String unZipPath) {
        String cacheZipPath = getCacheDir().getAbsolutePath() + "/" + packageBean.getApp_package_name() + "/" + packageBean.getVersion() + ".zip";
        File file = new File(cacheZipPath);
        String fileMD5 = FileUtils.getFileMD5(file);
        if (!TextUtils.isEmpty(packageBean.getFile_hash_code()) && fileMD5.equals(packageBean.getFile_hash_code())) {
            ZipTask zipTask = new ZipTask(cacheZipPath, unZipPath, packageBean, handler);
            zipTask.execute();
        } else {

            DownloadUtil.getInstance().downloadSingleFile(packageBean, getFilesDir() + File.separator + "Zip", new MyDownloadUtilDownloadCallBack(this, packageBean, unZipPath));
        }
    }

    /**
     * Download callback that holds the activity weakly, along with the package and its unpack
     * path.
     */
    private static final class MyDownloadUtilDownloadCallBack implements DownloadUtil.DownloadCallBack {
        private final WeakReference<MainActivity> activityRef;
        private final PlistPackageBean packageBean;
        private final String unZipPath;

        MyDownloadUtilDownloadCallBack(MainActivity activity, PlistPackageBean packBean, String unZipPath) {
            this.activityRef = new WeakReference<>(activity);
            this.packageBean = packBean;
            this.unZipPath = unZipPath;
        }

        /**
         * A failed download still counts toward the blocking round through sizePageUI, so the
         * round's count keeps advancing. The failure is then reported, and for a forced package
         * the error dialog is shown once.
         */
        @Override
        public void onError(String response) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            MainActivity mainActivity = activityRef.get();
            mainActivity.sizePageUI();
            //下载失败日志上报
            AppLog appLog = OkHttpUtil.getInstance().getPhoneInfo(DorsanixCloudApplication.getApplicationsContext());
            appLog.setReqUrl(packageBean.getZip_path());
            appLog.setReqParam(packageBean.getZip_path());
            appLog.setErrLevel(WARN);
            appLog.setErrMsg(response);
            appLog.setEventName("MainActivity H5资源包下载失败");
            // The error code is AND + type + H5_PACKAGE_ERR_CODE, with "yfc" as the type when the
            // config leaves it empty.
            String type = !TextUtils.isEmpty(DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE_FOR_ERROR_CODE) ? DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE_FOR_ERROR_CODE : "yfc";
            appLog.setErrCode(AND + type + H5_PACKAGE_ERR_CODE);
            appLog.setRemark(SERVICE);
            String logUrl = DorsanixCloudApplication.getAppConfigDataBean().SERVICE_LOG_URL;
            if (DorsanixCloudApplication.getAppConfigDataBean().isSendLog) {
                OkHttpUtil.getInstance().sendPostRequest(logUrl, appLog);
            }
            if (packageBean.isForce_update() && !mainActivity.isFinishing()) {
                if (!mainActivity.showDialog) {
                    mainActivity.showFileErrorDialog();
                    mainActivity.showDialog = true;
                }
            }
        }

        /**
         * Starts unpacking the downloaded file, with results going to MyHandler, and records the
         * zip path, id, version and package JSON in the local zip table.
         */
        @Override
        public void onSuccess(PlistPackageBean bean, String filePath) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            MainActivity mainActivity = activityRef.get();
            ZipTask zipTask = new ZipTask(filePath, unZipPath, packageBean, mainActivity.handler);
            zipTask.execute();
            LocalZipEntity localZipEntity = new LocalZipEntity();
            localZipEntity.setPath(filePath);
            localZipEntity.setSoftware_id(bean.getSoftware_id());
            localZipEntity.setVersion(bean.getVersion());
            Gson gson = new Gson();
            localZipEntity.setJson(gson.toJson(packageBean));
            LocalZipUtils.getInstance().insert(localZipEntity);
        }
    }

    /**
     * Handler for ZipTask results; it drops messages once the activity is gone or finishing.
     */
    static final class MyHandler extends Handler {
        WeakReference<MainActivity> mainActivityWeakReference;

        MyHandler(MainActivity mainActivity) {
            mainActivityWeakReference = new WeakReference<>(mainActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity mainActivity = mainActivityWeakReference.get();
            if (mainActivity == null || mainActivity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // After a successful unpack, the bookkeeping runs on a threadUtils worker. It
                // records the package for updatePackageInfo, saves its description and deletes old
                // files, and during a blocking round it advances sizePageUI on the UI thread. A
                // message with no bundle just closes the dialog.
                case 10002:
                    //解压缩成功
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        mainActivity.inviscidUpdateUi();
                        return;
                    }
                    //数据库操作好慢啊
                    DorsanixCloudApplication.threadUtils.execute(() -> {
                        try {
                            PlistPackageBean packageBean = bundle.getParcelable(PACKAGE_BEAN);
                            mainActivity.updateCurPackBeanList.add(new UpdateCurPackBean(packageBean.getSoftware_id(), packageBean.getVersion_id()));
                            String json = new Gson().toJson(packageBean);
                            FileUtils.saveDataToFile(packageBean, json);
                            FileUtils.deleteOldFile(mainActivity, packageBean);
                            if (mainActivity.updateStatue) {
                                mainActivity.runOnUiThread(mainActivity::sizePageUI);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.log("MainActivity.handleMessage error:" + e.getMessage());
                        }
                    });

                    break;
                // A failed unpack deletes the downloaded zip named by the last path segment of
                // zip_path, so .../pkgs/demo.zip gives files/Zip/demo.zip. It then reports the
                // error and shows the error dialog once.
                case 10003:
                    //解压缩失败
                    Bundle data = msg.getData();
                    if (data == null) {
                        mainActivity.inviscidUpdateUi();
                        return;
                    }
                    PlistPackageBean packageBean = data.getParcelable(PACKAGE_BEAN);
                    if (packageBean != null) {
                        String zipFileName = packageBean.getZip_path();
                        String[] zipPath = zipFileName.split(SLASH);
                        int position = zipPath.length - 1;
                        String delZipPath = mainActivity.getFilesDir().getAbsolutePath() + "/Zip/" + zipPath[position];
                        File delZipFile = new File(delZipPath);
                        if (delZipFile.exists()) {
                            //删除ZIP文件
                            delZipFile.delete();
                        }
                        String error = data.getString("error");
                        AppLog appLog = OkHttpUtil.getInstance().getPhoneInfo(DorsanixCloudApplication.getApplicationsContext());
                        appLog.setReqUrl(packageBean.getZip_path());
                        appLog.setReqParam(packageBean.getZip_path());
                        appLog.setErrLevel(WARN);
                        appLog.setErrMsg(error);
                        appLog.setEventName("MainActivity H5资源包解压失败");
                        String type = !TextUtils.isEmpty(DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE_FOR_ERROR_CODE) ? DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE_FOR_ERROR_CODE : "yfc";
                        appLog.setErrCode(AND + type + H5_PACKAGE_ERR_CODE);
                        appLog.setRemark(SERVICE);
                        if (DorsanixCloudApplication.getAppConfigDataBean().isSendLog) {
                            OkHttpUtil.getInstance().sendPostRequest(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_LOG_URL, appLog);
                        }
                    }
                    if (!mainActivity.isFinishing()) {
                        if (!mainActivity.showDialog) {
                            mainActivity.showFileErrorDialog();
                            mainActivity.showDialog = true;
                        }
                    }
                    break;
                default:
            }
        }
    }

    @Override
    public void onSaveSuccess(UpdateInfoVBean bean) {
        Log.e(TAG, "MainActivity.onSaveSuccess():" + bean);
    }

    @Override
    public void onSaveFaile(String error) {
        Log.e(TAG, "MainActivity.onSaveFaile():" + error);
    }

    /**
     * Returns the first form whose title contains the chat text, or null. onQuerySuccess stores it
     * so IM pages opened later know the chat app id and route.
     */
    private ToolBarBean.ServiceResultBean.FormsBean getImIconFormsBean(ToolBarBean.ServiceResultBean serviceResultBean) {
        if (serviceResultBean == null || serviceResultBean.getForms() == null || serviceResultBean.getForms().size() == 0) {
            return null;
        }
        for (ToolBarBean.ServiceResultBean.FormsBean formsBean : serviceResultBean.getForms()) {
            if (formsBean == null || formsBean.getTitle() == null)
                continue;
            if (formsBean.getTitle().contains("聊天")) {
                return formsBean;
            }
        }
        return null;
    }

    /**
     * Order matters here. The chat form is stored, organization data is requested, the toolbar
     * JSON is cached for initView's next start, the lists and tabs are rebuilt, package settings
     * are requested and the sidebar data is saved. Only then does showFragment build the pages and
     * the side view from all of this.
     */
    @Override
    public void onQuerySuccess(ToolBarBean body) {
        if (body == null) {
            return;
        }
        if (body.getServiceResult() == null) {
            return;
        }
        //顺便保存数据
        ToolBarBean.ServiceResultBean.FormsBean imFormsBean = getImIconFormsBean(body.getServiceResult());
        FormsBeanProvider.getInstance().setImFormsBean(imFormsBean);
        htmlZipModel.getOrganizationList(tokenStr);
        String toolBarJson = new Gson().toJson(body);
        SharedPreferencesUtil.saveStringData(TOOL_BAR_DATA, toolBarJson);
        if (!body.getServiceResult().isShowHeaderPortrait()) {
            id_main_title_left.setVisibility(View.INVISIBLE);
        } else {
            id_main_title_left.setVisibility(View.VISIBLE);
        }
        setToolBarData(body);
        //更新各种app信息
        htmlZipModel.updateZipSetting(tokenStr);
        siderbarsBeanArrayList = body.getServiceResult().getSiderbars();

        showFragment(centerList);
    }

    /**
     * Splits forms by bottombar align into left, center and right lists. Forms without a bottombar
     * or align, and unknown align values, are skipped. Both tab adapters are rebuilt at the end.
     */
    private void setToolBarData(ToolBarBean body) {
        if (body == null) {
            return;
        }
        List<ToolBarBean.ServiceResultBean.FormsBean> forms = body.getServiceResult().getForms();
        centerList.clear();
        ArrayList<ToolBarBean.ServiceResultBean.FormsBean> leftList = new ArrayList<>();
        rightBtnList.clear();
        centerListWithRight.clear();
        if (forms == null) {
            return;
        }
        for (int i = 0; i < forms.size(); i++) {
            ToolBarBean.ServiceResultBean.FormsBean formsBean = forms.get(i);
            if (formsBean == null || formsBean.getBottombar() == null) {
                continue;
            }
            String typeStr = formsBean.getBottombar().getAlign();
            if (TextUtils.isEmpty(typeStr)) {
                continue;
            }
            switch (typeStr) {
                case TYPE_LEFT:
                    leftList.add(formsBean);
                    break;
                case TYPE_CENTER:
                    centerList.add(formsBean);
                    break;
                case TYPE_RIGHT:
                    // The switch-organization button is dropped when fewer than two organizations
                    // came with the intent. doctorOrganizes must therefore be set before this
                    // runs, as setupUIAfterSetContentView does.
                    if (isNeedHideOrgSelectEntrance(formsBean)) {
                        continue;
                    }
                    rightBtnList.add(formsBean);
                    break;
            }
        }
        // Landscape gets the centers first and then the rights, which onTabClick relies on.
        centerListWithRight.addAll(centerList);
        centerListWithRight.addAll(rightBtnList);
        addGroupview(centerList);
        addGroupviewLand(centerListWithRight);
    }

    /**
     * True only for the switch-organization button, and only when the organization list is missing
     * or shorter than SHOW_ORG_SELECT_MIN_COUNT.
     */
    private boolean isNeedHideOrgSelectEntrance(ToolBarBean.ServiceResultBean.FormsBean formsBean) {
        if (formsBean.getBottombar().getName().contains(getString(R.string.txt_switch_org))) {
            //过滤掉toolBar里的组织选择入口
            if (doctorOrganizes == null || doctorOrganizes.size() < SHOW_ORG_SELECT_MIN_COUNT) {
                //当只有一个组织时就去掉切换组织按钮
                return true;
            }

        }
        return false;
    }

    /**
     * Rebuilds fragmentList from the given forms, reusing any WebFragment already tagged with the
     * same web app id and giving it fresh arguments. A new FragmentStateAdapter replaces the old
     * one, and the page callback is swapped so only one stays registered. Then the first sidebar's
     * package is loaded into the side web view, downloading and unpacking it first when index.html
     * is missing.
     */
    private void showFragment(List<ToolBarBean.ServiceResultBean.FormsBean> bean) {
        fragmentList.clear();
        mainTopRight.setVisibility(View.VISIBLE);

        fragmentList.clear();
        for (int i = 0; i < bean.size(); i++) {
            ToolBarBean.ServiceResultBean.FormsBean.BottombarBean bottombarBean = bean.get(i).getBottombar();
            ToolBarBeanMy toolBarBean = new ToolBarBeanMy(bottombarBean.getId(),
                    bottombarBean.getForm_id(), bottombarBean.getName(),
                    bottombarBean.getType(), bottombarBean.getWeb_app_id(),
                    bottombarBean.getUrl_path(), bottombarBean.getIcon(),
                    bottombarBean.getIcon_hover(), bottombarBean.getAlign(),
                    bottombarBean.getToolbar_type());
            // Only web-type entries get a fragment; the others join the list without one.
            if (bottombarBean.getType().equals(WEB_TYPE)) {
                String webAppId = bottombarBean.getWeb_app_id();
                WebFragment webFragment = (WebFragment) getSupportFragmentManager().findFragmentByTag(webAppId);
                if (webFragment == null) {
                    webFragment = new WebFragment();
                }
                // Arguments carry the tab data, its position and the activity creation time.
                Bundle bundle = new Bundle();
                bundle.putParcelable("toolBarBean", toolBarBean);
                bundle.putInt("id", i);
                bundle.putLong("mainActivityCreateTime", mainActivityCreateTime);
                webFragment.setArguments(bundle);
                toolBarBean.setFragment(webFragment);
            }
            fragmentList.add(toolBarBean);
        }
        if (fragmentList.size() > 0) {
            // The adapter reads fragmentList live, so getItemCount follows the list's current
            // size.
            fragmentAdapter = new FragmentStateAdapter(MainActivity.this) {
                @Override
                public Fragment createFragment(int position) {
                    return fragmentList.get(position).getFragment();
                }

                @Override
                public int getItemCount() {
                    return fragmentList.size();
                }
            };
            ly_content.setAdapter(fragmentAdapter);
            // Unregistering the previous callback keeps a single listener across rebuilds.
            if (pageChangeCallback != null) {
                ly_content.unregisterOnPageChangeCallback(pageChangeCallback);
            }
            ly_content.registerOnPageChangeCallback(pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    try {
                        // Keeps fragmentTag and both tab selections in step with swipes.
                        fragmentTag = position;
                        //更新index
                        if (tabAdapter != null) {
                            tabAdapter.setSelectedPosition(position);
                            uCheckBtn = position;
                        }
                        if (tabAdapterLand != null) {
                            tabAdapterLand.setSelectedPosition(position);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        Http.sendLog("MainActivity.onPageSelected", "position=" + position, "error:" + exception.getMessage(), WARN);
                    }

                }
            });
            // Shows the first page without animation.
            ly_content.setCurrentItem(0, false);

            mainTopRightAdapter.dataNotify(rightBtnList);
        }
        if (siderbarsBeanArrayList != null && siderbarsBeanArrayList.size() > 0) {
            try {
                Thread.sleep(800);
            } catch (Exception e) {
                //主线程中睡眠,不要乱调用
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
            //仅设置Web的侧栏栏数据
            ToolBarBean.ServiceResultBean.SiderbarsBean siderbarsBean = siderbarsBeanArrayList.get(0);
            // Only the first sidebar entry is used for the side web view.
            String web_app_id = siderbarsBean.getWeb_app_id();
            String path = siderbarsBean.getUrl_path();
            PlistPackageBean resources = Utils.getPackageBean(web_app_id);
            if (resources != null) {
                // Tells the bridge which H5 package, version and software id the side view runs.
                if (webJsFunction != null) {
                    webJsFunction.setH5Ver(resources.getVersion());
                    webJsFunction.setH5PackageName(resources.getApp_package_name());
                    webJsFunction.setSoftwareId(resources.getSoftware_id());
                }
                String sourcePa = getFilesDir().getAbsolutePath() + APP;
                String indexHtmlPath = sourcePa + resources.getApp_package_name() + SLASH + resources.getVersion() + "/" + INDEX_HTML;
                File loadFile = new File(indexHtmlPath);
                // An unpacked index.html means the package can load now; otherwise it is
                // downloaded first.
                if (loadFile.exists()) {
                    loadSlideWebView(path, resources);
                } else {
                    DownloadUtil.getInstance().downloadSingleFile(resources, getFilesDir() + File.separator + "Zip", new DownloadUtil.DownloadCallBack() {
                        @Override
                        public void onError(String response) {
                            Http.sendLog("MainActivity.DownloadUtil", GsonUtils.getInstance().toJson(resources), "error:" + response, WARN);

                            Log.e(TAG, "MainActivity DownloadUtil.getInstance().downloadSingleFile error:" + response);
                            ToastUtils.showText(getString(R.string.txt_zip_file_failed));
                        }

                        @Override
                        public void onSuccess(PlistPackageBean bean, String filePath) {
                            String unzipPath = getFilesDir().getAbsolutePath() + APP + resources.getApp_package_name() + SLASH + resources.getVersion();
                            // Unpacking runs on a new thread. If the downloaded file is gone but
                            // the target directory already counts as unpacked, the page loads
                            // straight away.
                            new Thread(() -> {
                                File file = new File(filePath);
                                if (!file.exists()) {
                                    //查询文件是否存在
                                    if (FileUtils.isUnzipped(new File(unzipPath))) {
                                        //调用此方法前必须要知道解压后的文件是否存在改变
                                        runOnUiThread(() -> loadSlideWebView(path, resources));
                                        return;
                                    }
                                }
                                // zipH5File returns an error text, and an empty result means
                                // success.
                                String error = FileUtils.zipH5File(filePath, unzipPath);
                                if (isFinishing()) {
                                    return;
                                }
                                hideLoading();
                                runOnUiThread(() -> {
                                    if (!TextUtils.isEmpty(error)) {
                                        Http.sendLog("MainActivity.DownloadUtil zip", GsonUtils.getInstance().toJson(resources), "error:" + error, WARN);
                                        ToastUtils.showText(getString(R.string.txt_zip_file_failed));
                                    } else {
                                        loadSlideWebView(path, resources);
                                    }
                                });
                            }).start();
                        }
                    });
                }
            }
            // Avatar clicks open the drawer unless the config hides it.
            if (!DorsanixCloudApplication.getAppConfigDataBean().isHideAppMainTopTabAndSlide) {
                titleIv.setOnClickListener(titleIvOnClickListener);
                titleIvV.setOnClickListener(titleIvOnClickListener);
            }
        }
        // initAllLog runs after every rebuild.
        initAllLog();
    }


    /**
     * Shows fragment to and hides from, using transactions tagged with the tab's web app id, which
     * is the tag showFragment looks up to reuse fragments. commitAllowingStateLoss lets the commit
     * go through even after state has been saved.
     */
    public void replaceFragment(Fragment from, Fragment to, int tag) {
        fragmentTag = tag;
        String webAppId = fragmentList.get(tag).getWeb_app_id();
        if (isFinishing()) {
            Log.e("TAG", "MainActivity have no init finished and getActivity() == null");
            return;
        }
        //add和show方法保证fragment是同一个不会释放
        try {
            if (from != to) {
                if (!to.isAdded()) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .hide(from)
                            .add(R.id.ly_content, to, webAppId).commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().hide(from).show(to).commitAllowingStateLoss();
                }
            } else {
                if (!to.isAdded()) {
                    getSupportFragmentManager().beginTransaction().add(R.id.ly_content, to, webAppId).commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().show(to).commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("MainActivity.replaceFragment error: " + e.getMessage());
        }
    }


    /**
     * A failed toolbar query shows the dialog from showDialog.
     */
    @Override
    public void onQueryFaile(String response) {
        showDialog();
    }

    /**
     * Sends any token already held to IM first, then gets a push token from the first matching
     * vendor SDK. Each token is stored in ThirdPushTokenMgr and passed on to IM. Brands are tried
     * in order, and only the first match runs.
     */
    private void prepareThirdPushToken() {
        //通知TIM后台刷新token
        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
        if (BrandUtil.isBrandHuawei()) {
            //华为离线推送
            //推送认证 - 使用华为推送平台分配的AppId
            new Thread() {
                @Override
                public void run() {
                    try {

                        // HmsInstanceId.getToken blocks until it answers, so this runs on a
                        // separate thread. The app id comes from the AGConnect config, and only
                        // ApiException is caught.
                        String appId = AGConnectServicesConfig.fromContext(MainActivity.this).getString("client/app_id");
                        String token = HmsInstanceId.getInstance(MainActivity.this).getToken(appId, "HCM");
                        if (!TextUtils.isEmpty(token)) {
                            //上报token
                            ThirdPushTokenMgr.getInstance().setThirdPushToken(token);
                            ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
                        }
                    } catch (ApiException e) {
                        //接入推送认证失败
                        Log.e("cexo", "MainActivity.prepareThirdPushToken() error:" + e.getMessage());
                    }
                }
            }.start();
        } else if (BrandUtil.isBrandVivo()) {
            // The regId is only requested after turnOnPush reports state 0.
            PushClient.getInstance(getApplicationContext()).turnOnPush(state -> {
                if (state == 0) {
                    PushClient.getInstance(getApplicationContext()).getRegId(new IPushQueryActionListener() {
                        @Override
                        public void onSuccess(String regId) {
                            ThirdPushTokenMgr.getInstance().setThirdPushToken(regId);
                            ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
                        }

                        @Override
                        public void onFail(Integer errorCode) {
                            Log.w(TAG, "vivo getRegId-onFail:" + errorCode);
                        }
                    });
                }
            });
        } else if (HeytapPushManager.isSupportPush(this)) {
            // Creates the notification channel, then registers with the key and secret from the
            // config.
            HeytapPushManager.init(this, true);
            OPPOPushImpl oppoPush = new OPPOPushImpl();
            oppoPush.createNotificationChannel(this);
            HeytapPushManager.register(this, DorsanixCloudApplication.getAppConfigDataBean().OPPO_PUSH_APPKEY, DorsanixCloudApplication.getAppConfigDataBean().OPPO_PUSH_APPSECRET, oppoPush);
        } else if (MzSystemUtils.isBrandMeizu(this)) {
            PushManager.register(DorsanixCloudApplication.getApplicationsContext(), DorsanixCloudApplication.getAppConfigDataBean().MZ_PUSH_APPID, DorsanixCloudApplication.getAppConfigDataBean().MZ_PUSH_APPKEY);
        } else if (BrandUtil.isBrandHonor()) {
            //荣耀推送
            turnOnHonorNotification();
            // After the token is passed on, the notification center status is queried only for
            // logging.
            HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
                @Override
                public void onSuccess(String token) {
                    ThirdPushTokenMgr.getInstance().setThirdPushToken(token);
                    ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
                    Log.w(TAG, "HonorPushClient-getPushToken-onSuccess:" + token);
                    //查询通知栏消息是否开启
                    queryHonorPush();
                }

                @Override
                public void onFailure(int i, String s) {
                    Log.w(TAG, "HonorPushClient-getPushToken-onFailure-i:" + i + ", s:" + s);
                }
            });

        }
    }

    /**
     * The result is only logged.
     */
    private void turnOnHonorNotification() {
        HonorPushClient.getInstance().turnOnNotificationCenter(new HonorPushCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.w(TAG, "Honor turnOn push successfully.");
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                Log.w(TAG, "Honor turnOn push onFailure:" + errorCode + ",s:" + errorString);

            }
        });
    }

    private void getUnReadCount() {
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(new V2TIMValueCallback<Long>() {
            @Override
            public void onSuccess(Long aLong) {
                //未读消息总数
                int unReadCount = Integer.parseInt(String.valueOf(aLong));
                // Replaces the total with the IM SDK's unread count. The Long passes through a
                // String into an int, so a count above Integer.MAX_VALUE would make parseInt throw
                // inside the callback.
                allUnReadCount = unReadCount;
                isVisiUnRead(unReadCount, false);
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "MainActivity.getUnReadCount onError():" + s);
            }
        });
    }

    /**
     * With is_plus true the count is added to the running total, so 3 plus 2 shows 5. Otherwise
     * the passed count replaces what is shown, and the stored total is not touched in that branch.
     * The badge follows the shown count.
     */
    private void isVisiUnRead(int unReadCount, boolean is_plus) {
        if (is_plus) {
            allUnReadCount = allUnReadCount + unReadCount;
            mainTopRightAdapter.notifyMsg(allUnReadCount, is_plus);
            HUAWEIHmsMessageService.updateBadge(this, allUnReadCount);
        } else {
            if (unReadCount == 0) {
                mainTopRightAdapter.notifyMsg(unReadCount, false);
                HUAWEIHmsMessageService.updateBadge(this, 0);
            } else {
                mainTopRightAdapter.notifyMsg(unReadCount, is_plus);
                HUAWEIHmsMessageService.updateBadge(this, unReadCount);
            }
        }
    }

    /**
     * Any organization choice sends a refresh with manageProductId 1; onRefreshSuccess then
     * restarts the app.
     */
    @Override
    public void onOrSelected(HumanOrganizationBean.ServiceResultBean.DataOwnerOrgListBean dataOwnerOrgListBean) {
        Map<String, Object> map = new HashMap<>();
        map.put("manageProductId", 1);
        String json = GsonUtils.getInstance().toJson(map);
        OrgDataModel orgDataModel = new OrgDataModel(this);
        orgDataModel.refreshToken(json);
    }

    /**
     * Keeps the data for changeNavStyle's portrait check and stores the organization id under
     * caId. id overwrites caid when both are set, so caid A with id B stores B.
     */
    @Override
    public void onOrganizationSuccss(HumanOrganizationBean body) {
        if (body == null) {
            return;
        }
        if (body.getServiceResult() == null) {
            return;
        }
        humanOrganizationBean = body;
        if (!TextUtils.isEmpty(body.getServiceResult().getCaid())) {
            SpUtils.put(SP_CA_ID, body.getServiceResult().getCaid());
        }
        if (!TextUtils.isEmpty(body.getServiceResult().getId())) {
            SpUtils.put(SP_CA_ID, body.getServiceResult().getId());
        }
        // The login click record is written only when the intent's login extra was true.
        if (isLogin) {
            //保存在日志/用于显示未上报的操作记录
            List<String> areaClickCount = new ArrayList<>();
            String args = Utils.setReportDataApp(LOGIN, (String) SpUtils.get(SP_CA_ID, ""), areaClickCount);
            LogEntity logEntity = new LogEntity();

            logEntity.setTime(Long.parseLong(Utils.getDate(0)));
            logEntity.setArgs(args);
            logEntity.setFromType("2");
            logEntity.setOperation(LOGIN);
            LogUtils.getInstance().insert(logEntity);
        }

        if (!TextUtils.isEmpty(body.getServiceResult().getName())) {
            setTextName(body.getServiceResult().getName());
        }

        //有头像时显示头像，没有头像时显示名称图标
        if (!TextUtils.isEmpty(body.getServiceResult().getPortrait())) {

            // A portrait URL replaces the initial letter with a round image; without one, the
            // letter shows on the shape background.
            ImageUtil.displayImageForCircle(titleIv, body.getServiceResult().getPortrait());
            ImageUtil.displayImageForCircle(titleIvV, body.getServiceResult().getPortrait());
            iconText.setVisibility(View.GONE);
            iconTextV.setVisibility(View.GONE);
        } else {
            titleIv.setImageResource(R.drawable.shap_info_name_icon_bg);
            titleIvV.setImageResource(R.drawable.shap_info_name_icon_bg);
            iconText.setVisibility(View.VISIBLE);
            iconTextV.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Clearing the data lets changeNavStyle tint the default avatar again.
     */
    @Override
    public void onOrganizationFaile(String error) {
        Log.e(TAG, "MainActivity.onOrganizationFaile():" + error);
        humanOrganizationBean = null;
        iconText.setVisibility(View.VISIBLE);
        iconTextV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefreshSuccess(RefreshOrgBen bean) {
        //重启APP
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Relaunches the app's launch activity and then kills this process, so every screen starts
        // over.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    @Override
    public void onRefreshFailed(String error) {
        Log.e(TAG, "MainActivity.onRefreshFailed():" + error);
    }

    @Override
    public void onYaoFaCaiInfoSuccess(YfcUserBean body) {
        Log.e(TAG, "MainActivity.onYaoFaCaiInfoSuccess():" + body);
    }

    @Override
    public void onYaoFaCaiInfoFaile(String error) {
        Toast.makeText(this, "" + error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Offers an update only when the server's inner version is above the installed version code,
     * for example 121 against 120. If the user confirms and storage permission is held, an already
     * downloaded APK whose MD5 matches the server hash is installed; otherwise the download dialog
     * opens. Without the permission, code 806 is requested and handled in
     * onRequestPermissionsResult.
     */
    @Override
    public void onUpdateSuccess(AppClientUpdateBean body) {
        if (body == null) {
            return;
        }
        if (body.getServiceResult() == null) {
            return;
        }
        int versionCode = HeaderUtils.getAppVersionCode(this);
        updateBean = body;
        if (body.getServiceResult().getCurrent_inner_version() > versionCode) {
            appUpdateDialog = new AppUpdateDialog(this, body);
            appUpdateDialog.show();
            appUpdateDialog.showUpdateDialog(view -> {
                if (checkSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                            body.getServiceResult().getCurrent_version() + APK);
                    String fileMD5 = FileUtils.getFileMD5(file);
                    String file_hash_code = body.getServiceResult().getFile_hash_code();
                    if (!TextUtils.isEmpty(fileMD5) && fileMD5.equals(file_hash_code) && file.exists()) {
                        Intent intent = Utils.getInstallApkIntent(this, getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                                + SLASH + body.getServiceResult().getCurrent_version() + APK);
                        startActivity(intent);
                    } else {
                        appUpdateDialog.dismiss();
                        dialogProgress = new AppUpdateProgressDialog(this, body);
                        if (!isFinishing()) {
                            dialogProgress.show();
                        }

                    }

                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 806);
                }
            });
        }
    }

    @Override
    public void onUpdateFaile(String error) {
        Log.e(TAG, "MainActivity.onUpdateFaile():" + error);
    }

    /**
     * Routes a right button by its name: scan, switch organization, or a web page. For chat, a
     * login runs first when IM is enabled, login info is stored and IM is not logged in; the page
     * opens only if that login succeeds, and a failed login posts ImReLoginEvent instead. Any
     * exception still opens the page, and openSmallVideoActivity logs afterwards for every button.
     */
    @Override
    public void onTopRightSelected(ToolBarBean.ServiceResultBean.FormsBean formsBean) {
        if (rightBtnList == null || formsBean == null || formsBean.getBottombar() == null) {
            return;
        }
        if (TextUtils.isEmpty(formsBean.getBottombar().getName())) {
            return;
        }
        if (formsBean.getBottombar().getName().contains(getString(R.string.txt_scan_qr))) {
            doScanQrCode();
        } else if (formsBean.getBottombar().getName().contains(getString(R.string.txt_switch_org))) {
            showDoctorOrgSelectDialog();
        } else {
            try {
                if (formsBean.getBottombar().getName().contains(getString(R.string.txt_chat))) {
                    //处理聊天的IM初始化问题
                    int loginStatus = V2TIMManager.getInstance().getLoginStatus();
                    ImLoginBean.ServiceResultBean imLoginBean = (ImLoginBean.ServiceResultBean) SpUtils.getObject("imLoginInfo");
                    if (!(boolean) SpUtils.get(TENCENT_IM_ENABLE, true) || imLoginBean == null || loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED) {
                        openWebActivity(formsBean);
                    } else {
                        V2TIMManager.getInstance().login(imLoginBean.getUserId(), imLoginBean.getUserSig(), new V2TIMCallback() {
                            @Override
                            public void onSuccess() {
                                openWebActivity(formsBean);
                            }

                            @Override
                            public void onError(int code, String desc) {
                                //保证再次登录时有用户信息
                                EventBus.getDefault().post(new ImReLoginEvent(MainActivity.this.getClass().getSimpleName()));
                            }
                        });
                    }

                } else {
                    openWebActivity(formsBean);
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log("MainActivity.onTopRightSelected() error:" + e.getMessage());
                openWebActivity(formsBean);
            }
        }
        openSmallVideoActivity(formsBean.getBottombar().getName(), formsBean.getBottombar().getWeb_app_id());
    }

    /**
     * Same routing as onTopRightSelected, for right buttons reached from the landscape tab column
     * through onTabClick.
     */
    public void handleTrailBtnClicked(ToolBarBean.ServiceResultBean.FormsBean bean) {
        if (rightBtnList == null || bean == null || bean.getBottombar() == null) {
            return;
        }
        if (TextUtils.isEmpty(bean.getBottombar().getName())) {
            return;
        }
        if (bean.getBottombar().getName().contains(getString(R.string.txt_scan_qr))) {
            doScanQrCode();
        } else if (bean.getBottombar().getName().contains(getString(R.string.txt_switch_org))) {
            showDoctorOrgSelectDialog();
        } else {
            try {
                if (bean.getBottombar().getName().contains(getString(R.string.txt_chat))) {
                    //处理聊天的IM初始化问题
                    int loginStatus = V2TIMManager.getInstance().getLoginStatus();
                    ImLoginBean.ServiceResultBean imLoginBean = (ImLoginBean.ServiceResultBean) SpUtils.getObject("imLoginInfo");
                    if (!(boolean) SpUtils.get(TENCENT_IM_ENABLE, true) || imLoginBean == null || loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED) {
                        openWebActivity(bean);
                    } else {
                        V2TIMManager.getInstance().login(imLoginBean.getUserId(), imLoginBean.getUserSig(), new V2TIMCallback() {
                            @Override
                            public void onSuccess() {
                                openWebActivity(bean);
                            }

                            @Override
                            public void onError(int code, String desc) {
                                //保证再次登录时有用户信息
                                EventBus.getDefault().post(new ImReLoginEvent(MainActivity.this.getClass().getSimpleName()));
                            }
                        });
                    }
                } else {
                    openWebActivity(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log("MainActivity.onTopRightSelected() error:" + e.getMessage());
                openWebActivity(bean);
            }
        }
        openSmallVideoActivity(bean.getBottombar().getName(), bean.getBottombar().getWeb_app_id());
    }


    /**
     * The WebActivity variant follows the app orientation; the extras carry the button's app id,
     * URL, type and name.
     */
    private void openWebActivity(ToolBarBean.ServiceResultBean.FormsBean formsBean) {
        Intent intent = new Intent(this, WebActivity.classByOrentation(this));
        intent.putExtra(FROM, FROM_PUSH_NEW_VIEW);
        intent.putExtra(APPID, formsBean.getBottombar().getWeb_app_id());
        intent.putExtra(URL, formsBean.getBottombar().getUrl_path());
        intent.putExtra(TYPE, formsBean.getBottombar().getType());
        intent.putExtra(TYPE_NAME, formsBean.getBottombar().getName());
        startActivity(intent);
    }

    /**
     * Opens the scanner with request 302 when the camera permission is held. Otherwise it shows an
     * explanation and requests the permission with 905, whose grant calls this method again.
     */
    private void doScanQrCode() {
        List<String> permissions = new ArrayList<>();
        if (!checkSinglePermission(Manifest.permission.CAMERA)) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (permissions.isEmpty()) {
            startActivityForResult(new Intent(this, HWQrcodeActivity.classByOrentation(this)), 302);
        } else {
            Utils.showPermissionMsgView(this, getString(R.string.txt_permission_tips),
                    "用于使用扫描二维码、图片二维码识别等功能。为了实现上述功能，应用将开启您的摄像头，查看相册等信息，若拒绝授权，将影响上述动能的使用，但不会影响其他功能的使用", null);
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[]{}),
                    905);
        }
    }

    @Override
    public void onSaveDevicesSuccess(SaveClientDevicesBean body) {
    }

    @Override
    public void onSaveDevicesFaile(String error) {
        Log.e(TAG, "MainActivity.onSaveDevicesFaile():" + error);
    }

    /**
     * Parses with fastjson and rewrites the sn as sn,command, so 12 and getAppProxyData become
     * "12,getAppProxyData". Only getAppProxyData is handled; other commands get no answer.
     */
    @Override
    public void webCallAppV2(String appCommand) {
        BaseArgsV2 bean = JSON.parseObject(appCommand, BaseArgsV2.class);
        String sn = bean.getSn();
        String command = bean.getCommand();

        bean.setSn(sn + COMMA + command);

        switch (command) {
            case GET_APP_PROXY_DATA:
                //获取代理数据
                jsDataModel.getJsDataV2(bean);
                break;

        }
    }

    /**
     * getAppInfo collects local web info on a worker and answers both web views. getAppProxyData
     * and refreshToken go to JsDataModel, whose results come back through onResponseSuccess or
     * onResponseFailed. h5NoticePageStateChange is accepted with no action, and unknown commands
     * are answered with a not-implemented error under the same sn.
     */
    @Override
    public void webCallApp(String appCommand) {
        BaseArgs bean = new Gson().fromJson(appCommand, BaseArgs.class);
        String command = bean.getCommand();
        String sn = bean.getSn();
        switch (command) {
            case "getAppInfo":
                DorsanixCloudApplication.threadUtils.execute(() -> {
                    String webInfo = LocalWebInfoUtil.getLocalWebInfoAll();
                    appCallWeb(myWebViewNormal, sn, webInfo);
                    if (myWebViewYoubo != null) {
                        appCallWeb(myWebViewYoubo, sn, webInfo);
                    }

                });
                break;
            case "h5NoticePageStateChange":
                break;
            case GET_APP_PROXY_DATA:
                //获取代理数据
                FromJsBean fromJsBean = new Gson().fromJson(appCommand, FromJsBean.class);
                jsDataModel.getJsData(fromJsBean);
                break;
            case "scanQRCode":
                //调用扫码
                scanZing(sn);
                break;
            case "refreshToken":
                FromJsBeanRefreshToken fromJsBeanRefreshToken = new Gson().fromJson(appCommand, FromJsBeanRefreshToken.class);
                jsDataModel.refreshToken(fromJsBeanRefreshToken);
                break;
            default:
                appCallWeb(myWebViewNormal, sn, Utils.setAppErrorData(getResources().getString(R.string.txt_h5_protocol_not_achieved)));
                if (myWebViewYoubo != null) {
                    appCallWeb(myWebViewYoubo, sn, Utils.setAppErrorData(getResources().getString(R.string.txt_h5_protocol_not_achieved)));
                }
                break;
        }
    }

    /**
     * Only logs.
     */
    @Override
    public void webCallSn(String oriSn) {
        Log.e(TAG, "MainActivity.webCallSn():" + oriSn);
    }

    /**
     * Answers to H5 error-log uploads are not sent back to the page. Every other response goes to
     * the normal view and, when present, the second one, under the original sn.
     */
    @Override
    public void onResponseSuccess(String cmd, String oriSn, String json, boolean toSign) {
        if (!TextUtils.isEmpty(cmd) && cmd.contains(LOG_SEND_H_5_ERROR_LOG)) {
            return;
        }
        appCallWeb(myWebViewNormal, oriSn, json);
        if (myWebViewYoubo != null) {
            appCallWeb(myWebViewYoubo, oriSn, json);
        }

    }

    /**
     * Failures follow the same rule as onResponseSuccess.
     */
    @Override
    public void onResponseFailed(String cmd, String oriSn, String json) {
        if (!TextUtils.isEmpty(cmd) && cmd.contains(LOG_SEND_H_5_ERROR_LOG)) {
            return;
        }
        appCallWeb(myWebViewNormal, oriSn, json);
        if (myWebViewYoubo != null) {
            appCallWeb(myWebViewYoubo, oriSn, json);
        }

    }

    /**
     * Default style built from the config's main colour, with white as the inverse colour and full
     * opacity. webviewY 1 keeps the content below the title bar in updateRootView.
     */
    public ToolbarStyleBean generateTbStyleBean() {
        ToolbarStyleBean bean = new ToolbarStyleBean();
        bean.setColor(DorsanixCloudApplication.getAppConfigDataBean().mainColor);
        bean.setBgColor(DorsanixCloudApplication.getAppConfigDataBean().mainColor);
        bean.setAlpha(1.0);
        bean.setFontColor(DorsanixCloudApplication.getAppConfigDataBean().mainColor);
        bean.setInverseColor(DrawableUtil.getColorString(this, R.color.white));
        bean.setFontColorStateList(getResources().getColorStateList(DorsanixCloudApplication.getAppConfigDataBean().color_radiobutton));
        bean.setWebviewY(1);
        return bean;
    }

    /**
     * Creates and caches the default style the first time an sn is asked for.
     */
    public ToolbarStyleBean getTbStyleBean(String sn) {
        ToolbarStyleBean tbStyle = tbStyleMap.get(sn);
        if (tbStyle == null) {
            tbStyle = generateTbStyleBean();
            tbStyleMap.put(sn, tbStyle);
        }
        return tbStyle;
    }

    /**
     * Stores the style for the sn when it differs from the stored one, and applies it when it
     * differs from the style on screen. An empty sn or a null style is ignored.
     */
    @Override
    public void configNav(String sn, ToolbarStyleBean styleBean) {
        Log.e(NAV_STYLE_TAG, "MainActivity-configNav1:" + sn + ",styleBean:" + styleBean);
        if (!TextUtils.isEmpty(sn) && styleBean != null) {
            ToolbarStyleBean oldStyle = tbStyleMap.get(sn);
            Log.e(NAV_STYLE_TAG, "MainActivity-configNav2:" + sn + ",oldStyle:" + oldStyle);

            if (!styleBean.equals(oldStyle)) {
                Log.e(NAV_STYLE_TAG, "MainActivity-configNav3:" + sn + ",put-styleBean:");
                tbStyleMap.put(sn, styleBean);
            }
            Log.e(NAV_STYLE_TAG, "MainActivity-configNav4:" + sn + ",currentTbStyleBean:" + currentTbStyleBean);
            if (!styleBean.equals(currentTbStyleBean)) {
                changeNavStyle(styleBean);
            }
        }

    }


    private void changeNavStyle(ToolbarStyleBean styleBean) {
        changeNavStyle(styleBean, false);

    }

    /**
     * Applies a style unless it equals the current one; forceChange skips that check.
     * currentTbStyleBean is set before the UI work is posted, so a repeated call with the same
     * style returns at once.
     */
    private void changeNavStyle(ToolbarStyleBean styleBean, Boolean forceChange) {
        Log.e(NAV_STYLE_TAG, "MainActivity-changeNavStyle1:" + ",styleBean:" + styleBean + ",currentTbStyleBean 111:" + currentTbStyleBean);
        if (null != styleBean && (!styleBean.equals(currentTbStyleBean) || forceChange)) {
            Log.e(NAV_STYLE_TAG, "MainActivity-changeNavStyle1:" + ",start:");

            currentTbStyleBean = styleBean;
            try {
                runOnUiThread(() -> {
                    updateRootView(styleBean);
                    // main_layout is padded by the status bar height, and the title bar gets the
                    // same top margin while the status bar is shown.
                    int height = ImmersionBar.getStatusBarHeight(MainActivity.this);
                    Log.e(NAV_STYLE_TAG, "MainActivity-changeNavStyle2:" + "," + "height:" + height);
                    //动态添加主题
                    main_layout.setPadding(0, height, 0, 0);
                    if (!TextUtils.isEmpty(styleBean.getInverseColor())) {
                        iconText.setTextColor(Color.parseColor(styleBean.getInverseColor()));
                        iconTextV.setTextColor(Color.parseColor(styleBean.getInverseColor()));
                    }
                    // The default avatar drawable is tinted only when there is no portrait image
                    // to show.
                    if (humanOrganizationBean == null || humanOrganizationBean.getServiceResult() == null || TextUtils.isEmpty(humanOrganizationBean.getServiceResult().getPortrait())) {
                        DrawableUtil.getChangeColorDrawable(titleIv.getDrawable(), styleBean.getFontColor());
                        DrawableUtil.getChangeColorDrawable(titleIvV.getDrawable(), styleBean.getFontColor());
                    }

                    Log.e("MainActivity", "MainActivity.changeNavStyle()");
                    if (!TextUtils.isEmpty(styleBean.getBgColor())) {
                        Log.e(NAV_STYLE_TAG, "MainActivity-changeNavStyle2:" + ",styleBean.getBgColor() is not null:" + height);

                        // With the status bar hidden, its colour and the title bar's top margin
                        // are left alone.
                        if (!isStatusBatHidden) {
                            initStatusBarStyle(styleBean);
                        }
                        mainTopRightAdapter.setIconColor(styleBean.getFontColor());
                        id_main_title_rl.setBackgroundColor(Color.parseColor(styleBean.getBgColor()));
                        Log.e("MainActivity", "MainActivity.changeNavStyle() 1111:" + styleBean.getBgColor());
                        if (!isStatusBatHidden) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) id_main_title_rl.getLayoutParams();
                            layoutParams.setMargins(0, height, 0, 0);
                        }
                    }
                    if (id_main_title_rl != null) {
                        // The style's hidden flag decides whether the title bar shows, and the
                        // divider is hidden once any style is applied.
                        id_main_title_rl.setVisibility(styleBean.isHidden() ? View.GONE : View.VISIBLE);
                    }
                    if (line_main_title != null) {
                        line_main_title.setVisibility(View.GONE);
                    }
                    updateRadioView(styleBean);
                });
            } catch (Exception e) {
                Log.e(NAV_STYLE_TAG, "MainActivity.changeNavStyle() error:" + e.getMessage());
                e.printStackTrace();
            }
        }

    }

    /**
     * Colours the status bar through ImmersionBar, using the style's background colour and alpha.
     */
    private void initStatusBarStyle(ToolbarStyleBean styleBean) {
        Log.e(TAG, "MainActivity.initStatusBarStyle():" + styleBean);
        if (styleBean == null) {
            return;
        }

        float alpha = (float) styleBean.getAlpha();
        String bgColor = styleBean.getBgColor();
        ImmersionBar.with(this)
                .statusBarAlpha(alpha)
                .statusBarColor(bgColor)
                .init();
    }

    /**
     * webviewY 1, or no style, places the content below the title bar. Any other value aligns the
     * content to the parent top, underneath the title bar.
     */
    private void updateRootView(ToolbarStyleBean styleBean) {
        Log.e(NAV_STYLE_TAG, "MainActivity-updateRootView1:" + "," + "start:");

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ly_content.getLayoutParams();
        if (styleBean == null || styleBean.getWebviewY() == 1) {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.id_main_title_rl);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            Log.e(NAV_STYLE_TAG, "MainActivity-updateRootView2-RelativeLayout.BELOW");
        } else {
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            Log.e(NAV_STYLE_TAG, "MainActivity-updateRootView3-RelativeLayout.ALIGN_PARENT_TOP");

        }
        ly_content.setLayoutParams(layoutParams);
        id_main_rootview_rl.requestLayout();
    }

    /**
     * Only the portrait tab row takes the style.
     */
    private void updateRadioView(ToolbarStyleBean styleBean) {
        if (tabAdapter != null) {
            tabAdapter.setStyleBean(styleBean);
        }
    }

    /**
     * Only results whose from matches this activity's toString are handled; that string was given
     * to JsDataModel as its identity in setupUIAfterSetContentView. Failed V2 arguments are
     * retried through getJsDataV2 with true. Other results go to both web views with their sn and
     * version.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebsocketEvent(WebSocketProxyResultEvent event) {
        if (event != null && toString().equals(event.from)) {
            if (event.failedArgsV2 != null) {
                jsDataModel.getJsDataV2(event.failedArgsV2, true);
            } else {
                appCallWeb(myWebViewNormal, event.oriSn, event.responseStr, event.version);
                if (myWebViewYoubo != null) {
                    appCallWeb(myWebViewYoubo, event.oriSn, event.responseStr, event.version);
                }
            }

        }
    }

    /**
     * Needs the switch button's view as the anchor. Any open popup is closed first, and the new
     * one opens on the current selection.
     */
    private void showDoctorOrgSelectDialog() {
        if (mainTopRightAdapter == null || mainTopRightAdapter.getSwitchOrgView() == null) {
            return;
        }
        dissDoctorOrgSelectDialog();
        doctorOrgSelectDialog = new OrgSelectPopupWindow(this, doctorOrganizes, currentDoctorOrgSelectPosition, 280);
        doctorOrgSelectDialog.showAsDropDown(mainTopRightAdapter.getSwitchOrgView(), 8, 0, 5);
    }

    /**
     * A popup that exists but is not showing keeps its reference.
     */
    private void dissDoctorOrgSelectDialog() {
        if (doctorOrgSelectDialog != null && doctorOrgSelectDialog.isShowing()) {
            doctorOrgSelectDialog.dismiss();
            doctorOrgSelectDialog = null;
        }
    }


    /**
     * 检查音视频权限
     *
     * @return true:已经拥有权限
     */
    protected boolean checkImVideoPermission(Activity activity) {
        // Below Android 6 this returns true at once. Otherwise any missing camera or microphone
        // permissions are requested together with REQUEST_IM_VIDEO_PERMISSION, and false is
        // returned.
        if (activity == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> needRequest = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            needRequest.add(Manifest.permission.CAMERA);
        }
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            needRequest.add(Manifest.permission.RECORD_AUDIO);
        }
        if (needRequest.size() != 0) {
            Utils.showPermissionMsgView(activity, activity.getString(R.string.txt_permission_tips),
                    "用于音视频通话时，与对方进行通话,需要获取照相机和录音权限", null);
            ActivityCompat.requestPermissions(activity, needRequest.toArray(new String[0]), REQUEST_IM_VIDEO_PERMISSION);
            return false;
        }
        return true;
    }


    /**
     * 跳转到音视频通话界面
     */
    private void jumpImVideoPage() {
        // Opens the call page of the chat app stored by onQuerySuccess; without that app, nothing
        // happens. The query part of the chat URL is kept, so index.html#/chat?x=1 gives
        // index.html#/main/call?x=1. A URL that starts with ? contributes nothing, because indexOf
        // must be above 0.
        ToolBarBean.ServiceResultBean.FormsBean formsBean = FormsBeanProvider.getInstance().getImFormsBean();
        if (formsBean == null || formsBean.getBottombar() == null) {
            Log.e("ZT5", "jumpImVideoPage-packageBean==null");
            return;
        }
        String urlPath = formsBean.getBottombar().getUrl_path();
        String params = "";
        if (!TextUtils.isEmpty(urlPath) && urlPath.indexOf(QUESTION_MARK) > 0) {
            params = urlPath.substring(urlPath.indexOf(QUESTION_MARK));
        }
        Intent intent = new Intent(this, ImWebActivity.class);
        intent.putExtra(FROM, FROM_PUSH_NEW_VIEW);
        intent.putExtra(APPID, formsBean.getBottombar().getWeb_app_id());
        String url = "index.html#/main/call" + params;
        intent.putExtra(URL, url);
        intent.putExtra(TYPE, formsBean.getBottombar().getType());
        startActivity(intent);
    }

    /**
     * After IM login, push tokens are prepared and the unread count is loaded.
     */
    @Override
    protected void initLoginChatSDKSuccessed() {
        prepareThirdPushToken();
        //查询未读数量
        getUnReadCount();
    }

    /**
     * 前后台切换时的处理，超过15分钟回到前台时重新检查H5资源
     */
    @Override
    protected void doTencentIMOnlineStatusAction(TencentIMEvent event) {
        // Status 200 stamps startTimeMillions and logs a switch-back record. Any other status logs
        // into IM again or refreshes the unread count. If more than 15 minutes (900000 ms) have
        // passed since the stamp, tabs return to the first page and package settings are requested
        // again, so 16 minutes triggers this and 10 minutes does not. The stamp is not cleared
        // here.
        if (event.getStatus() == 200) {
            startTimeMillions = System.currentTimeMillis();
            String args = Utils.setReportDataApp("switchBack", (String) SpUtils.get(SP_CA_ID, ""), new ArrayList<>());
            LogEntity logEntity = new LogEntity();
            logEntity.setFromType("2");
            logEntity.setTime(Long.parseLong(Utils.getDate(0)));
            logEntity.setArgs(args);
            LogUtils.getInstance().insert(logEntity);
        } else {
            ImLoginBean.ServiceResultBean imLoginBean = (ImLoginBean.ServiceResultBean) SpUtils.getObject("imLoginInfo");
            if ((boolean) SpUtils.get(TENCENT_IM_ENABLE, true) && imLoginBean != null) {
                if (V2TIMManager.getInstance().getLoginStatus() != V2TIMManager.V2TIM_STATUS_LOGINED) {
                    initLoginChatSDK(imLoginBean.getUserId(), imLoginBean.getUserSig());
                } else {
                    getUnReadCount();
                }
            }
            long currentTime = System.currentTimeMillis();
            if (startTimeMillions > 0 && currentTime - startTimeMillions > 15 * 60 * 1000
                    && !TextUtils.isEmpty(tokenStr) && htmlZipModel != null) {
                Http.sendLog("MainActivity.doTencentIMOnlineStatusAction", "15 * 60 * 1000",
                        "后台切换到前台时间超过15分钟", WARN);
                packageForceSize = 0;
                uCheckBtn = 0;
                if (tabAdapter != null) {
                    tabAdapter.setSelectedPosition(0);
                }
                if (tabAdapterLand != null) {
                    tabAdapterLand.setSelectedPosition(uCheckBtn);
                }
                if (ly_content != null && fragmentList.size() > 0) {
                    ly_content.setCurrentItem(uCheckBtn, false);
                }
                // A fresh settings request restarts the package check from onHtmlSuccess.
                htmlZipModel.updateZipSetting(tokenStr);
            }
            String args = Utils.setReportDataApp("switchFront", (String) SpUtils.get(SP_CA_ID, ""), new ArrayList<>());
            LogEntity logEntity = new LogEntity();
            logEntity.setFromType("2");
            logEntity.setTime(Long.parseLong(Utils.getDate(0)));
            logEntity.setArgs(args);
            LogUtils.getInstance().insert(logEntity);
        }
    }

    /**
     * Opens the page path from the push in the chat app; the provider is cleared again here.
     */
    private void jumpImListPage(OfflineCustomBean offlineCustomBean) {
        ToolBarBean.ServiceResultBean.FormsBean formsBean = FormsBeanProvider.getInstance().getImFormsBean();
        if (formsBean == null || formsBean.getBottombar() == null) {
            Log.e("ZT5", "jumpImListPage - packageBean == null");
            return;
        }
        ImOfflinePushMsgProvider.getInstance().clear();
        Intent intent = new Intent(this, WebActivity.classByOrentation(this));
        intent.putExtra(FROM, FROM_PUSH_NEW_VIEW);
        intent.putExtra(APPID, formsBean.getBottombar().getWeb_app_id());
        String url = offlineCustomBean.getH5PagePath();
        intent.putExtra(URL, url);
        intent.putExtra(TYPE, formsBean.getBottombar().getType());
        startActivity(intent);
    }

    /**
     * Subclasses may return false to keep the layout's own title colours.
     */
    protected boolean isNeedSetTopTitleBg() {
        return true;
    }

    /**
     * Each side web view is detached before it is destroyed. The second view may already be
     * detached after a tab switch, so its parent is checked first.
     */
    protected void removeSlideWebview() {
        if (null != myWebViewNormal) {
            main_layout.removeView(myWebViewNormal);
            myWebViewNormal.destroy();
            myWebViewNormal = null;
        }
        if (null != myWebViewYoubo) {
            if (myWebViewYoubo.getParent() != null) {
                main_layout.removeView(myWebViewYoubo);
            }
            myWebViewYoubo.destroy();
            myWebViewYoubo = null;
        }
        myWebView = null;
    }

    /**
     * Closes an open drawer as a side effect and reports true, which onKeyDown uses to consume
     * back.
     */
    protected boolean isSlideWebViewShow() {
        if (null == mDrawable) {
            return false;
        }

        if (mDrawable.isDrawerOpen(GravityCompat.START)) {
            mDrawable.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    protected void openSlideWebview() {
        if (null == mDrawable) {
            return;
        }
        mDrawable.openDrawer(GravityCompat.START);
    }

    //底部tab 点击事件
    @Override
    public void onTabClick(int position) {
        // Positions within fragmentList switch pages, while positions past it but inside
        // centerListWithRight come from the landscape column's right buttons. With three pages and
        // two right buttons, positions 3 and 4 go to handleTrailBtnClicked and 5 is ignored.
        if (fragmentList.size() == 0 || position >= fragmentList.size()) {
            if(position >=fragmentList.size() && position < centerListWithRight.size()){
                handleTrailBtnClicked(centerListWithRight.get(position));
            }
            return;
        }
        tabAdapter.setSelectedPosition(position);
        tabAdapterLand.setSelectedPosition(position);
        uCheckBtn = position;
        // Scrolls smoothly; onPageSelected then updates fragmentTag.
        ly_content.setCurrentItem(position, true);
        ToolBarBeanMy fg = fragmentList.get(position);
        // The side web view may swap for this tab.
        handleYouboTabSwitch(fg);

        List<String> areaClickCount = new ArrayList<>();
        int[] location = new int[2];
        // The click record uses the tab row's screen position, not the tapped tab's.
        tabsRecyclerView.getLocationOnScreen(location);
        areaClickCount.add(location[0] + COMMA + location[1]);
        String args = Utils.setReportDataApp(CLICK, fg.getName(), areaClickCount);
        LogEntity logEntity = new LogEntity();
        logEntity.setFromType("2");
        logEntity.setOperation(CLICK);
        logEntity.setTime(Long.parseLong(Utils.getDate(0)));
        logEntity.setArgs(args);
        LogUtils.getInstance().insert(logEntity);

        openSmallVideoActivity(fg.getName(), fg.getWeb_app_id());
    }

    /**
     * Reapplies the layout only when the orientation has actually changed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        loadLayoutByOrientation(newConfig.orientation);
    }

    /**
     * Repeats of the same orientation are ignored. Phones rebuild the menu choice, and the status
     * bar is hidden only on a phone in landscape.
     */
    private void loadLayoutByOrientation(int orientation) {
        if (currentOrientation == orientation) {
            return;
        }
        currentOrientation = orientation;
        if (DeviceUtil.isDevicePhone(this)) {
            refreshMenuViewUI();
        }
        //手机横屏时隐藏状态栏
        if (DeviceUtil.isPhoneAndLandscape(this)) {
            setStatusBarVisible(false);
        } else {
            setStatusBarVisible(true);
        }
    }

    /**
     * Runs right after setContentView. The organization list is read from the intent before
     * initView, because setToolBarData filters the switch button with it. A token saved less than
     * 360 hours ago starts the full screen; otherwise a non-cancelable dialog sends the user back
     * to login.
     */
    private void setupUIAfterSetContentView() {
        doctorOrganizes = (List<QueryDoctorOrganizeBean.ServiceResultDTO.DataDTO>) getIntent().getSerializableExtra(EXTRA_DOCTOR_ORGANIZE_LIST);
        currentDoctorOrgSelectPosition = getIntent().getIntExtra(EXTRA_CURRENT_DOCTOR_ORG_SELECT_POSITION, 0);
        initView();
        tokenStr = (String) SpUtils.get("token", "");
        String curTimeMillis = (String) SpUtils.get("curTimeMillis", "10000");
        long currentTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(tokenStr)) {
            // 360 hours is 15 days, so a token saved 100 hours ago passes and one saved 400 hours
            // ago does not.
            int differHours = Utils.differHours(Long.parseLong(curTimeMillis), currentTime);
            //登录超过360小时视为失效
            if (differHours < 360) {
                if (getIntent() != null) {
                    isLogin = getIntent().getBooleanExtra(LOGIN, false);
                }
                // This activity serves as every HtmlZipModel callback view.
                htmlZipModel = new HtmlZipModel(this, this, this, this, this, this);
                // toString() becomes JsDataModel's identity, and onWebsocketEvent compares
                // event.from against it.
                jsDataModel = new JsDataModel(this, tokenStr, toString());
                // The toolbar query starts the chain through onQuerySuccess, onHtmlSuccess and
                // sizePageUI.
                htmlZipModel.queryToolBar(tokenStr);
                OkHttpUtil.getInstance().getAcceleratedLink(tokenStr);
                // websocket 可用性测试：记录少于 3 条且今天还没测过时测一次
                if (WebSocketManager.getInstance().startWebSocket()) {
                    WebSocketManager.getInstance().connectWebSocket();
                }
                // With IM disabled, the SDK is uninitialised and the unread badge is cleared.
                if ((boolean) SpUtils.get(TENCENT_IM_ENABLE, true)) {
                    initImSdk();
                } else {
                    unInitImSdk();
                    isVisiUnRead(0, false);
                }
                reportSunMiSn();
                // EventBus registration only happens on this path; onDestroy unregisters.
                EventBus.getDefault().register(this);
                Log.e("dkdkkdkkd", "MainActivity.onCreate()");
                initNotifyMsg(getIntent());
                NotificationManager.createChannel(this);
                if (DeviceUtil.isPhoneAndLandscape(this)) {
                    setStatusBarVisible(false);
                } else {
                    setStatusBarVisible(true);
                }
                return;
            }
        }
        // Reached when the token is empty or too old.
        new android.app.AlertDialog.Builder(this).setCancelable(false)
                .setMessage("您的登录信息已失效,请退出重新登录")
                .setPositiveButton("确定", (dialog, which) -> reStartLogin()).show();
        Http.sendLog("MainActivity token expiration", "token:" + maskToken(tokenStr), "MainActivity token", WARN);
    }

    /**
     * Only delegates to super.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Toggles full screen in both the decor view flags and the window flags. Hiding the status bar
     * zeroes the title bar's top margin. Showing it reapplies the current style with force, which
     * restores that margin and the status bar colour.
     */
    protected void setStatusBarVisible(boolean visible) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
        int uiVisibility;
        if (visible) {
            uiVisibility = systemUiVisibility & ~View.SYSTEM_UI_FLAG_FULLSCREEN;
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            isStatusBatHidden = false;
        } else {
            uiVisibility = systemUiVisibility | View.SYSTEM_UI_FLAG_FULLSCREEN;
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            isStatusBatHidden = true;
            ((RelativeLayout.LayoutParams) id_main_title_rl.getLayoutParams()).setMargins(0, 0, 0, 0);
        }
        window.getDecorView().setSystemUiVisibility(uiVisibility);
        if (visible) {
            //重新显示状态栏后恢复导航栏样式
            if (currentTbStyleBean != null) {
                changeNavStyle(currentTbStyleBean, true);
            }
        }
    }

    /**
     * Picks the class to launch for the app's orientation setting: the Auto class, else the
     * Landscape class, else this class.
     */
    public static Class<? extends Activity> classByOrentation(Context context) {
        Class<? extends Activity> activityClass = MainActivity.class;
        if (OrientationManager.isAppOrientationAuto(context)) {
            activityClass = MainActivityAuto.class;
        } else if (OrientationManager.isAppOrientationLandscape(context)) {
            activityClass = MainActivityLandscape.class;
        }
        return activityClass;
    }

}
