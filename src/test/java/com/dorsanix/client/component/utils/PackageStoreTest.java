/*
 * Checks how resource-package descriptions are saved and looked up, and how unpacked version
 * folders under the app files dir are pruned. A saved bean's JSON is read back by software id and
 * resolves by both id and package name. List membership treats beans with the same id and version
 * as equal. Old version folders beside the current one are removed, while type 3 packages skip
 * that pruning. File MD5 is returned as lowercase hex, or as an empty string when the file does
 * not exist.
 */
package com.dorsanix.client.component.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorsanix.client.component.bean.PlistPackageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的资源包信息、按 id / 包名查找、旧版本清理。
 */
@RunWith(RobolectricTestRunner.class)
public class PackageStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every bean shares software id sw-demo, package name demo and type 1, so only the version
     * (and in one case the type) differs between them.
     */
    private static PlistPackageBean bean(String version) {
        PlistPackageBean bean = new PlistPackageBean();
        bean.setSoftware_id("sw-demo");
        bean.setApp_package_name("demo");
        bean.setVersion(version);
        bean.setSoftware_type("1");
        return bean;
    }

    /**
     * Creates the parent folders first so nested paths such as App/demo/1.0.1/index.html can be
     * written into the files dir.
     */
    private File write(String path, String text) throws Exception {
        File file = new File(context.getFilesDir(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void savedPackageIsFoundBySoftwareIdAndPackageName() {
        // Nothing has been stored for sw-demo yet, so the lookup must return null.
        assertNull(Utils.getPackageBean("sw-demo"));
        PlistPackageBean bean = bean("1.0.2");
        String json = GsonUtils.getInstance().toJson(bean);
        FileUtils.saveDataToFile(bean, json);

        assertEquals(json, FileUtils.getDatafromFile("sw-demo"));
        assertEquals("1.0.2", Utils.getPackageBean("sw-demo").getVersion());
        assertEquals("sw-demo", Utils.getPackageBeanByPackageName("demo").getSoftware_id());
        assertNull(Utils.getPackageBeanByPackageName("other"));

        // packList.contains: 同一 software_id 的同一版本算同一个包
        List<PlistPackageBean> packList = new ArrayList<>();
        packList.add(bean);
        // A newly built bean with the same id and version counts as contained, so equality is by
        // value rather than identity; a different version does not count.
        assertTrue(packList.contains(bean("1.0.2")));
        assertFalse(packList.contains(bean("1.0.3")));
    }

    @Test
    public void oldVersionFoldersAreDeletedAndMd5ComparesFiles() throws Exception {
        write("App/demo/1.0.1/index.html", "old");
        write("App/demo/1.0.2/index.html", "new");
        // With 1.0.2 as the current version, the sibling 1.0.1 folder is deleted, and the 1.0.2
        // folder remains and is still seen as unzipped.
        FileUtils.deleteOldFile(context, bean("1.0.2"));
        assertFalse(new File(context.getFilesDir(), "App/demo/1.0.1").exists());
        assertTrue(FileUtils.isUnzipped(new File(context.getFilesDir(), "App/demo/1.0.2")));

        // 类型 "3" 的包直接解压在包目录下，没有版本目录可删
        PlistPackageBean typeThree = bean("2.0");
        typeThree.setSoftware_type("3");
        // Type 3 with version 2.0 leaves the existing 1.0.2 folder in place even though it is not
        // the named version.
        FileUtils.deleteOldFile(context, typeThree);
        assertTrue(new File(context.getFilesDir(), "App/demo/1.0.2").exists());

        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtils.getFileMD5(write("Zip/abc.zip", "abc")));
        // A missing file yields an empty string instead of an exception.
        assertEquals("", FileUtils.getFileMD5(new File(context.getFilesDir(), "Zip/none.zip")));
    }
}
