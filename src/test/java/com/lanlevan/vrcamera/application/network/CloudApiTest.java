/*
 * Runs the app's cloud request classes against a CloudServer held by the Cloud rule, with a
 * signed-in user saved to the record table before each test and cleared after it. Each request
 * gets a NetReply; ok yields that reply's parsed items, and failure cases await the reply's done
 * flag and read its error and failure fields instead. Tests compare the parsed items, or the
 * server's own collections, with what was put in. They cover firmware lookup, paging, deletion,
 * renaming, upload signs, and failures from a server refusal and from a missing network.
 */
package com.lanlevan.vrcamera.application.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Await.await;
import static testsupport.NetReply.ok;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lanlevan.module.net.user.DataUserInfo;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.network.NetSpCamera.SpCameraFw;
import com.lanlevan.vrcamera.application.network.NetSpCamera.SpCameraFws;
import com.lanlevan.vrcamera.application.network.NetUserCloud.DataCloudPanoInfo;
import com.lanlevan.vrcamera.hardware.camera.Sphere800Camera;
import com.lanlevan.vrcamera.hardware.camera.TwinA360Camera;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.CloudServer;
import testsupport.Cloud;
import testsupport.NetReply;

@RunWith(RobolectricTestRunner.class)
public class CloudApiTest {
    @Rule
    public Cloud cloud = new Cloud();
    private CloudServer.Account user;

    @Before
    public void setUp() throws Exception {
        user = cloud.server.addAccount("13800000000", "secret1");
        // The user record is saved with the server account's nickname, user code and domain name,
        // so requests made as the signed-in user belong to the account the server holds.
        AppHelper.getInstance().getRecordHelper().save(new DataUserInfo(user.nickname, user.usercode, user.domainname));
    }

    @After
    public void tearDown() {
        AppHelper.getInstance().getRecordHelper().clearAll();
    }

    /**
     * Registers a firmware on the server. The file name is built from type and version, so type 5
     * with version 1.2.0 gives 5-1.2.0.bin, and the download path assertion relies on that form.
     */
    private void firmware(int typeId, String version, String minAppVersion) {
        CloudServer.Firmware firmware = new CloudServer.Firmware();
        firmware.typeId = typeId;
        firmware.version = version;
        firmware.minAppVersion = minAppVersion;
        firmware.info = "fixes";
        firmware.file = typeId + "-" + version + ".bin";
        cloud.server.firmwares.add(firmware);
    }

    @Test
    public void theNewestFirmwareForThisAppVersionComesPerCameraType() throws Exception {
        int sphere800 = Sphere800Camera.getInstance().getTypeId();
        int twinA360 = TwinA360Camera.getInstance().getTypeId();
        // For each type the reply must carry the highest version whose minimum app version this
        // app meets. The sphere800 gets 1.2.0, not 2.0.0, because 2.0.0 needs app 9.0. Each type
        // appears once, which gives two entries.
        firmware(sphere800, "1.0.0", "1.0");
        firmware(sphere800, "1.2.0", "1.0");
        firmware(sphere800, "2.0.0", "9.0"); // for a later app
        firmware(twinA360, "3.1", "0.9");
        // ActivityMain reads the reply with the firmware parser
        NetReply<SpCameraFws> reply = new NetReply<SpCameraFws>() {
            @Override
            protected NetBase.NetData<SpCameraFws> parseResponse(String response, boolean isFailure) {
                return NetSpCamera.parseJsonToSpCameraFw(response);
            }
        };
        NetSpCamera.getNewestFirmwareInfoBy_Appversion(reply);
        Map<String, SpCameraFw> firmwares = ok(reply).get(0).getSpCamerafws();
        assertEquals(2, firmwares.size());
        assertEquals("1.2.0", firmwares.get(String.valueOf(sphere800)).getVersion());
        // The download path is the server's base URL, then /files/, then the stored file name.
        assertEquals(CloudServer.URL + "/files/" + sphere800 + "-1.2.0.bin", firmwares.get(String.valueOf(sphere800)).getPath());
        assertEquals("3.1", firmwares.get(String.valueOf(twinA360)).getVersion());
    }

    @Test
    public void theCloudListComesOnePageAfterAnother() throws Exception {
        // The 25 items alternate in type: even numbers get 3 and odd numbers get 6. An item owned
        // by another account is added to show that the list keeps only this user's items.
        for (int i = 1; i <= 25; i++) {
            cloud.server.addItem(user, "pano" + i, i % 2 == 0 ? 3 : 6);
        }
        cloud.server.addItem(cloud.server.addAccount("13800000009", "secret9"), "someone else's", 3);
        NetReply<DataCloudPanoInfo> first = new NetReply<DataCloudPanoInfo>() {};
        NetUserCloud.getUserAllDataByDomainname(user.domainname, 0, first);
        List<DataCloudPanoInfo> page = ok(first);
        // A page holds 20 items, the same as ConfigHelper's page size, newest first. pano25
        // therefore leads, and being odd it has picmode 6.
        assertEquals(20, page.size());
        assertEquals("pano25", page.get(0).getName());
        assertEquals("6", page.get(0).getPicmode());

        NetReply<DataCloudPanoInfo> next = new NetReply<DataCloudPanoInfo>() {};
        // The next page is requested with the id of the last item received, and it returns the 5
        // older items, pano5 down to pano1.
        NetUserCloud.getUserAllDataByDomainname(user.domainname, Long.parseLong(page.get(19).getId()), next);
        page = ok(next);
        assertEquals(5, page.size());
        assertEquals("pano5", page.get(0).getName());
        assertEquals("pano1", page.get(4).getName());
    }

    @Test
    public void itemsAreDeletedOneAndSeveralAtATime() throws Exception {
        long one = cloud.server.addItem(user, "a", 3).id;
        long two = cloud.server.addItem(user, "b", 3).id;
        long three = cloud.server.addItem(user, "c", 6).id;
        NetReply<Void> single = new NetReply<Void>() {};
        // Deleting one id and deleting a list of ids are separate calls, and the server's item
        // list shows that each one took effect.
        NetPanoData.deletePanoOrVideoById(one, single);
        ok(single);
        assertEquals(2, cloud.server.items.size());

        NetReply<Void> several = new NetReply<Void>() {};
        NetUserCloud.delUserCloudDatas(Arrays.asList(String.valueOf(two), String.valueOf(three)), several);
        ok(several);
        assertTrue(cloud.server.items.isEmpty());

        // nothing selected: the call is made and answered, no index error
        NetReply<Void> none = new NetReply<Void>() {};
        NetUserCloud.delUserCloudDatas(Collections.<String>emptyList(), none);
        await(() -> none.done);
    }

    @Test
    public void anItemIsRenamed() throws Exception {
        CloudServer.Item item = cloud.server.addItem(user, "old", 3);
        NetReply<Void> reply = new NetReply<Void>() {};
        NetShare.modifySourceName(item.id, "Beach at dawn", reply);
        ok(reply);
        // Checked on the server's own Item object, which now carries the new name.
        assertEquals("Beach at dawn", item.name);
    }

    @Test
    public void anUploadSignIsHandedOut() throws Exception {
        NetReply<NetSign.DataSign> reply = new NetReply<NetSign.DataSign>() {};
        NetSign.getSign("pano.jpg", reply);
        NetSign.DataSign sign = ok(reply).get(0);
        // The sign key is the user code, a slash, then the file name, and the token must equal
        // what the server recorded under that key.
        assertEquals(user.usercode + "/pano.jpg", sign.getKey());
        assertEquals(cloud.server.signs.get(sign.getKey()), sign.getToken());
    }

    @Test
    public void aRefusalAndNoNetworkReachOnFailure() throws Exception {
        NetReply<Void> refused = new NetReply<Void>() {};
        NetPanoData.deletePanoOrVideoById(99, refused);
        await(() -> refused.done);
        // A server refusal reaches the failure path with error 0 and the server's message.
        assertEquals(Integer.valueOf(0), refused.error);
        assertEquals("no such item", refused.failure.getMessage());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the error, 1, is already set when the call returns, so this check
        // needs no await.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NetReply<Void> offline = new NetReply<Void>() {};
        NetShare.modifySourceName(1, "x", offline);
        assertEquals(Integer.valueOf(1), offline.error);
    }
}
