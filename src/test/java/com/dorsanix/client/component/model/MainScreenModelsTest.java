/*
 * Drives the main-screen models against StubServer and captures every result in Views. Views
 * implements each view contract and puts each callback's result into a map under a fixed key.
 * await runs the main looper until the key appears, then removes it so the same key can be awaited
 * again. The first test walks HtmlZipModel's toolbar, organization, zip settings and package info
 * calls, a failed toolbar query, and an organization switch through OrgDataModel. The second takes
 * the update check through both update dialogs and binds FileDownloader's service in-process so
 * the package really downloads. It then checks the file's MD5 and the install intent, and clears
 * FileProvider's static cache at the end.
 */
package com.dorsanix.client.component.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.bean.AppZipBean;
import com.dorsanix.client.component.bean.ToolBarBean;
import com.dorsanix.client.component.bean.UpdateInfoVBean;
import com.dorsanix.client.component.bean.YfcUserBean;
import com.dorsanix.client.component.bean.sildimenubean.HumanOrganizationBean;
import com.dorsanix.client.component.bean.sildimenubean.RefreshOrgBen;
import com.dorsanix.client.component.http.FutureCallBack;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.interfacee.contract.HtmlContract;
import com.dorsanix.client.component.interfacee.contract.OrgDataContract;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.client.component.utils.SpUtils;

import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dorsanix.client.component.R;
import com.dorsanix.client.component.view.AppUpdateDialog;
import com.dorsanix.client.component.view.AppUpdateProgressDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenModelsTest {

    /** 记下每个回调收到的结果 */
    static class Views implements HtmlContract.HtmlCodeView, HtmlContract.UpdateJsonInfoCodeView, HtmlContract.QueryToolBarMenusInfoCodeView,
            HtmlContract.OrganizationInfoCodeView, HtmlContract.YaoFaCaiInfoView, HtmlContract.AppClientUpdate, OrgDataContract.RefreshDataView {
        /**
         * Each callback writes under its own key. A second result of the same kind replaces the
         * first if it has not been awaited yet.
         */
        final Map<String, Object> results = new HashMap<>();

        Object await(String name) throws InterruptedException {
            // Up to 400 rounds of 25 ms looper time plus a 25 ms sleep, about 10 seconds. If the
            // key never arrives, it returns null and the caller's cast or instanceof assertion
            // fails.
            for (int i = 0; i < 400 && !results.containsKey(name); i++) {
                ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
                Thread.sleep(25);
            }
            // remove clears the key, so the second await on "org" below sees only the result of
            // the later call.
            return results.remove(name);
        }

        public void onHtmlSuccess(AppZipBean bean) { results.put("html", bean); }
        public void onHtmlFaile(String error) { results.put("htmlFaile", error); }
        public void onSaveSuccess(UpdateInfoVBean bean) { results.put("save", bean); }
        public void onSaveFaile(String error) { results.put("saveFaile", error); }
        public void onQuerySuccess(ToolBarBean bean) { results.put("toolbar", bean); }
        public void onQueryFaile(String error) { results.put("toolbarFaile", error); }
        public void onOrganizationSuccss(HumanOrganizationBean bean) { results.put("org", bean); }
        public void onOrganizationFaile(String error) { results.put("orgFaile", error); }
        /**
         * The YaoFaCai callbacks record nothing, since no test here awaits them.
         */
        public void onYaoFaCaiInfoSuccess(YfcUserBean bean) { }
        public void onYaoFaCaiInfoFaile(String error) { }
        public void onUpdateSuccess(AppClientUpdateBean bean) { results.put("update", bean); }
        public void onUpdateFaile(String error) { results.put("updateFaile", error); }
        public void onRefreshSuccess(RefreshOrgBen bean) { results.put("refresh", bean); }
        public void onRefreshFailed(String error) { results.put("refreshFaile", error); }
    }

    private static String login() throws Exception {
        FutureCallBack reply = new FutureCallBack();
        OkHttpUtil.getInstance().login(new JSONObject().put("account", "13800000001").put("password", "123456").toString(), reply);
        // Each test logs in again with the stub's known account to get a fresh token.
        return new JSONObject(reply.get()).getJSONObject("serviceResult").getString("token");
    }

    @Test
    public void mainScreenCallsDeliverToTheirViews() throws Exception {
        StubServer.start();
        String token = login();
        Views views = new Views();
        // The same Views object fills all six view roles the constructor takes.
        HtmlZipModel model = new HtmlZipModel(views, views, views, views, views, views);

        model.queryToolBar(token);
        assertEquals("首页", ((ToolBarBean) views.await("toolbar")).getServiceResult().getForms().get(0).getBottombar().getName());
        model.getOrganizationList(token);
        assertEquals("第一人民医院", ((HumanOrganizationBean) views.await("org")).getServiceResult().getName());
        model.updateZipSetting(token);
        assertTrue(((AppZipBean) views.await("html")).getServiceResult().getWebApps().size() > 0);
        // The package list is passed as a JSON array string; only the type of the result is
        // checked.
        model.updatePackageInfo(token, "[{\"software_id\":\"w001\",\"version_id\":\"v1\"}]");
        assertTrue(views.await("save") instanceof UpdateInfoVBean);
        // An unknown token goes to the failure callback, which carries an error string.
        model.queryToolBar("no-such-token");
        assertTrue(views.await("toolbarFaile") instanceof String);

        // 切换机构：保存新机构的 token
        SpUtils.put("token", token);
        // refreshToken takes no token argument. The token is put into SpUtils just before, and the
        // replaced token is read back from there afterward.
        new OrgDataModel(views).refreshToken("{\"manageProductId\":1}");
        assertTrue(views.await("refresh") instanceof RefreshOrgBen);
        String newToken = (String) SpUtils.get("token", "");
        assertNotEquals(token, newToken);
        model.getOrganizationList(newToken);
        // The new token's organization differs from the one the first token got earlier in this
        // test.
        assertEquals("城东社区卫生服务中心", ((HumanOrganizationBean) views.await("org")).getServiceResult().getName());
    }

    @Test
    public void updateCheckOffersTheNewVersionAndDownloadsItToInstall() throws Exception {
        StubServer.start();
        String token = login();
        Views views = new Views();
        // The two-argument constructor is enough for updateApp, which reports to the
        // AppClientUpdate role.
        new HtmlZipModel(views, views).updateApp(token);
        AppClientUpdateBean bean = (AppClientUpdateBean) views.await("update");
        // The stub offers inner version 101, and its file name "1.0.1.apk" is checked further
        // down.
        assertEquals(101, bean.getServiceResult().getCurrent_inner_version());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built before any download exists, so its button shows the not-yet-downloaded text.
        AppUpdateDialog dialog = new AppUpdateDialog(activity, bean);
        dialog.show();
        TextView updateNow = dialog.findViewById(R.id.update_now);
        assertEquals("立即更新", updateNow.getText().toString());

        // 充当系统：把 FileDownloader 的下载服务绑定到本进程里创建的服务
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        // Robolectric binds only services registered this way. This maps the separate-process
        // service's component to the binder of the service created here, so FileDownloader's bind
        // succeeds inside the test process.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
        // 同一进程：下载消息直接交给 FileDownloader（服务创建时换走了接收者）
        com.liulishuo.filedownloader.message.MessageSnapshotFlow.getImpl().setReceiver(new com.liulishuo.filedownloader.MessageSnapshotGate());
        // Built from the same bean as the dialog, so showing it starts the download of the offered
        // package.
        AppUpdateProgressDialog progressDialog = new AppUpdateProgressDialog(activity, bean);
        progressDialog.setDownloadListener(new AppUpdateProgressDialog.DownloadListener() {
            // Success and error share the "completed" key, so await returns either the task or the
            // throwable, and the assertion message prints whichever arrived.
            public void completed(BaseDownloadTask task) { views.results.put("completed", task); }
            public void error(BaseDownloadTask task, Throwable e) { views.results.put("completed", e); }
            public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) { }
        });
        progressDialog.show();
        Object done = views.await("completed");
        assertTrue(String.valueOf(done), done instanceof BaseDownloadTask);
        // The progress dialog dismisses itself once the download completes.
        assertFalse(progressDialog.isShowing());
        // The package is saved under the app's external Downloads directory, named after the
        // version.
        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "1.0.1.apk");
        // The MD5 matches the hash code in the update reply only if the whole file was written.
        assertEquals(bean.getServiceResult().getFile_hash_code(), FileUtils.getFileMD5(apk));
        // Completion starts an install activity whose type is the APK MIME type.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        // 已下载好的安装包：按钮改为立即安装
        dialog.updateDownloadState();
        assertEquals("立即安装", updateNow.getText().toString());
        // Unbinding keeps the in-process service from carrying over into later tests.
        FileDownloader.getImpl().unBindService();
        // FileProvider 按 authority 静态缓存了本测试的目录，清掉以免后面的测试用到旧目录
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection needs setAccessible, and get takes null
        // because no instance is involved.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
