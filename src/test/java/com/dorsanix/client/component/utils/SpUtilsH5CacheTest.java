/*
 * Checks the H5 key-value cache, which keeps two separate stores selected by the boolean flag, and
 * how clearing works per store and under an active portal. The portal set on the ProtalUtils
 * singleton is shared state, so leavePortal resets it to null after each test.
 */
package com.dorsanix.client.component.utils;

import static org.junit.Assert.assertEquals;

import com.dorsanix.client.component.bean.PortalH5ToAppBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpUtilsH5CacheTest {

    @After
    public void leavePortal() {
        ProtalUtils.getInstance().setPortalH5ToAppBean(null);
    }

    @Test
    public void remainedCacheIsKeptApartAndClearsOnlyItsOwnStore() {
        SpUtils.putH5Cache("token", "t1", false);
        // Writing the same key into the true store does not overwrite t1 in the false store.
        SpUtils.putH5Cache("token", "kept", true);
        assertEquals("t1", SpUtils.getH5Cache("token", "", false));
        assertEquals("kept", SpUtils.getH5Cache("token", "", true));

        // Clearing the false store empties it entirely, while the true store keeps its value.
        SpUtils.clearH5Cache(false);
        assertEquals("", SpUtils.getH5Cache("token", "", false));
        assertEquals("kept", SpUtils.getH5Cache("token", "", true));

        SpUtils.clearH5Cache("token", true);
        assertEquals("", SpUtils.getH5Cache("token", "", true));
    }

    @Test
    public void portalClearsOnlyItsOwnKeys() {
        // WebJsFunction 在门户下以 "id-key" 存取
        SpUtils.putH5Cache("user", "plain", false);
        SpUtils.putH5Cache("p1-user", "portal1", false);
        SpUtils.putH5Cache("p1-org", "org1", false);
        SpUtils.putH5Cache("p2-user", "portal2", false);
        PortalH5ToAppBean bean = new PortalH5ToAppBean();
        bean.setArgs(new PortalH5ToAppBean.ArgsBean());
        bean.getArgs().setId("p1");
        // Once portal p1 is active, clears apply only to keys prefixed p1-.
        ProtalUtils.getInstance().setPortalH5ToAppBean(bean);

        // The key user resolves to p1-user here, so the unprefixed user entry survives.
        SpUtils.clearH5Cache("user", false);
        assertEquals("", SpUtils.getH5Cache("p1-user", "", false));
        assertEquals("plain", SpUtils.getH5Cache("user", "", false));

        // A whole-store clear under p1 removes p1-org but leaves both the p2- keys and the
        // unprefixed keys.
        SpUtils.clearH5Cache(false);
        assertEquals("", SpUtils.getH5Cache("p1-org", "", false));
        assertEquals("portal2", SpUtils.getH5Cache("p2-user", "", false));
        assertEquals("plain", SpUtils.getH5Cache("user", "", false));
    }
}
