/*
 * Exercises two RealmManager classes: the library's one, which takes a Context, and the app's one
 * under com.fennonor, which is called without a Context after RKServerApi.initAppConfit. Each test
 * writes through a manager, reads back and checks the contents. Together they cover detached
 * copies, in-place updates, replacement by key and deletion.
 */
package com.dalbetia.rkserverapi.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dalbetia.rkserverapi.RKServerApi;
import com.dalbetia.rkserverapi.po.Category;
import com.dalbetia.rkserverapi.po.NewAddedUeDb;
import com.dalbetia.rkserverapi.po.RideMilesDB;
import com.dalbetia.rkserverapi.po.User;
import com.dalbetia.rkserverapi.po.UserRideMiles;
import com.fennonor.car.po.LatestCarStatus;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The in-memory Realm as the library's and the app's RealmManager use it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RealmStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedUserIsReadBackAsACopyAndUpdatedInATransaction() {
        User user = new User();
        user.setUserId("u1");
        user.setPhoneNumber("13800000000");
        user.setPassword("old");
        RealmManager.saveUser(context, user);
        // The password is changed on the stored user itself, as the query below shows.
        RealmManager.updateUserPwd(context, "new");

        User stored = RealmManager.queryUser(context);
        assertEquals("13800000000", stored.getPhoneNumber());
        assertEquals("new", stored.getPassword());
        // Changing the returned object leaves the store unchanged, so queryUser hands back a
        // detached copy.
        stored.setPassword("changed outside");
        assertEquals("new", RealmManager.queryUser(context).getPassword());
    }

    @Test
    public void rowsAreFoundByFieldAndDeletedOneByOne() {
        RealmManager.saveUserRideMiles(context, rideMiles("a", "1.5"));
        RealmManager.saveUserRideMiles(context, rideMiles("b", "7"));
        // A second save for user b; b's list then holds one entry with miles 9, so this save
        // replaced the earlier one instead of appending.
        RealmManager.saveUserRideMiles(context, rideMiles("b", "9"));

        assertEquals("9", RealmManager.queryUserRideMiles(context, "b").getRideMilesDBList().get(0).getMiles());
        // Deleting user a leaves user b's record in place.
        RealmManager.deleteUserRideMilesByUserId(context, "a");
        assertNull(RealmManager.queryUserRideMiles(context, "a"));
        assertEquals(1, RealmManager.queryUserRideMiles(context, "b").getRideMilesDBList().size());

        Category shop = new Category();
        shop.setName("配件");
        // Clearing first leaves the table holding only the two rows inserted next.
        RealmManager.deleteAll(context, Category.class);
        // The second Category has no name. Reading the named one at index 0 relies on rows coming
        // back in insertion order.
        RealmManager.insert(context, Arrays.asList(shop, new Category()));
        assertEquals("配件", RealmManager.queryAll(context, Category.class).get(0).getName());
        RealmManager.deleteAll(context, Category.class);
        assertEquals(0, RealmManager.queryAll(context, Category.class).size());
    }

    @Test
    public void primaryKeyMakesSaveOrUpdateReplace() {
        RealmManager.saveOrUpdateNewAddedUe(context, "SN1");
        RealmManager.saveOrUpdateNewAddedUe(context, "SN1");
        Realm realm = RealmManager.getInstance(context);
        // One row for SN1 after two saves shows the second save replaced the first.
        assertEquals(1, realm.where(NewAddedUeDb.class).equalTo("ueSn", "SN1").findAll().size());
        // The test closes the instance it opened itself.
        realm.close();

        // Runs before the com.fennonor RealmManager, whose methods take no Context.
        RKServerApi.initAppConfit(context);
        LatestCarStatus status = new LatestCarStatus();
        status.setUeSn("SN2");
        status.setVoltage(48f);
        com.fennonor.car.content.RealmManager.saveOrUpdateCurrentCarStatus(status);
        // The same object is saved again with a new voltage, and the query below reads 60, so the
        // stored row took the new value.
        status.setVoltage(60f);
        com.fennonor.car.content.RealmManager.saveOrUpdateCurrentCarStatus(status);
        // Only the description changes here; the voltage saved just before still reads 60.
        com.fennonor.car.content.RealmManager.updateFault("SN2", "电机故障");

        LatestCarStatus stored = com.fennonor.car.content.RealmManager.queryLatestCarStatus("SN2");
        assertEquals(60f, stored.getVoltage(), 0f);
        assertEquals("电机故障", stored.getFaultDescription());
        com.fennonor.car.content.RealmManager.deleteLatestCarStatus("SN2");
        // After deletion, the query for that serial returns null instead of throwing.
        assertNull(com.fennonor.car.content.RealmManager.queryLatestCarStatus("SN2"));
    }

    private static UserRideMiles rideMiles(String userId, String miles) {
        RideMilesDB db = new RideMilesDB();
        // Every row built here gets the same time; only userId and miles vary.
        db.setTime("2018-01-01");
        db.setMiles(miles);
        RealmList<RideMilesDB> list = new RealmList<>();
        list.add(db);
        UserRideMiles userRideMiles = new UserRideMiles();
        userRideMiles.setUserId(userId);
        userRideMiles.setRideMilesDBList(list);
        return userRideMiles;
    }
}
