/*
 * Exercises the Room database through PlaceRepository, UserRepository and DeviceDao, against a
 * fresh in-memory database for each test. setUp builds the database, installs it as
 * AppDatabase.instance and re-initialises both repositories, in that order, so their DAOs come
 * from it. tearDown closes it and clears the instance. Each test writes rows, reads them back by
 * id, name, email, mac or uid, and checks that lookups under another uid or mesh passphrase find
 * nothing.
 */
package com.galnorex.mesh.roomdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.room.Room;

import com.galnorex.mesh.roomdb.dao.DeviceDao;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.galnorex.mesh.roomdb.resposity.PlaceRepository;
import com.galnorex.mesh.roomdb.resposity.UserRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The local database under the repositories: AppDatabase over an in-memory Room database, put in
 * place of ble.db before the repositories take their DAOs. A plain Application keeps the app's
 * start-up out of these tests; the repository methods used here do not read App.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomDbTest {

    /**
     * Every row written here carries this uid. UID + 1 serves as a user with no rows.
     */
    private static final int UID = 7;
    private static final String MESH = "mesh-pass-1";
    /**
     * A second passphrase that no stored row uses, for the negative lookups.
     */
    private static final String OTHER_MESH = "mesh-pass-2";

    private AppDatabase db;

    @Before
    public void setUp() {
        // allowMainThreadQueries lets the synchronous DAO and repository calls run on the test
        // thread.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries()
                .build();
        AppDatabase.instance = db;
        // Must follow the instance swap, so each repository takes its DAO from the database built
        // just above.
        PlaceRepository.reInit();
        UserRepository.reInit();
    }

    @After
    public void tearDown() {
        db.close();
        // Cleared so that no later test reaches a closed database through the singleton.
        AppDatabase.instance = null;
    }

    @Test
    public void placeSavedAndReadBackThroughRepository() {
        PlaceEntity place = new PlaceEntity();
        place.setName("Home");
        place.setPassphrase(MESH);
        place.setNetworkKey(new byte[]{1, 2, 3, 4});
        place.setHostControlId(32769);
        place.setUid(UID);
        place.setIsCurrentNetwork(true);

        // insertSync returns the saved row, and the test relies on its pid being filled in with a
        // positive value.
        PlaceEntity saved = PlaceRepository.getInstance().insertSync(place);
        assertNotNull(saved);
        assertTrue(saved.getPid() > 0);

        List<PlaceEntity> places = PlaceRepository.getInstance().getPlaceByUidSync(UID);
        assertEquals(1, places.size());
        PlaceEntity read = places.get(0);
        assertEquals(saved.getPid(), read.getPid());
        assertEquals("Home", read.getName());
        assertEquals(MESH, read.getPassphrase());
        // Arrays.equals compares the key byte by byte, since assertEquals on two arrays would
        // compare references.
        assertTrue(Arrays.equals(new byte[]{1, 2, 3, 4}, read.getNetworkKey()));
        assertEquals(32769, read.getHostControlId());
        assertTrue(read.getIsCurrentNetwork());

        // blockingFirst waits for the observable's first emission, which must be the single place
        // marked current.
        PlaceEntity current = PlaceRepository.getInstance().getCurrentPlaceByUid(UID).blockingFirst();
        assertEquals(saved.getPid(), current.getPid());
        assertEquals(1, PlaceRepository.getInstance().getPlaceByUidMeshSync(UID, MESH).size());
        // An unknown uid gives an empty list, not null.
        assertTrue(PlaceRepository.getInstance().getPlaceByUidSync(UID + 1).isEmpty());
    }

    @Test
    public void userSavedAndReadBackThroughRepository() {
        UserEntity user = new UserEntity();
        user.setName("alice");
        user.setEmail("alice@example.com");
        user.setPassword("pw-1");
        user.setLogin(true);

        // insert emits the stored user, whose uid is assigned on save and must be positive.
        UserEntity saved = UserRepository.getInstance().insert(user).blockingFirst();
        assertTrue(saved.getUid() > 0);
        assertEquals("alice@example.com", saved.getEmail());

        UserEntity byName = UserRepository.getInstance().getByName("alice").blockingFirst();
        assertEquals(saved.getUid(), byName.getUid());
        assertEquals("pw-1", byName.getPassword());
        assertTrue(byName.isLogin());

        UserEntity byEmail = UserRepository.getInstance().getByEmail("alice@example.com").blockingFirst();
        assertEquals(saved.getUid(), byEmail.getUid());

        UserEntity login = UserRepository.getInstance().getLogin("alice", "pw-1").blockingFirst();
        assertEquals(saved.getUid(), login.getUid());
        // A wrong password or an unknown name comes back as the uid -1 placeholder.
        assertEquals(-1, UserRepository.getInstance().getLogin("alice", "wrong").blockingFirst().getUid());
        assertEquals(-1, UserRepository.getInstance().getByName("bob").blockingFirst().getUid());
    }

    @Test
    public void devicesFoundByMacAndIdOnlyUnderTheirUidAndMesh() {
        // Talks to the DAO directly, skipping the repositories.
        DeviceDao dao = db.deviceDao();
        dao.insertReturnId(device(0x8001, "AA:BB:CC:00:00:01", "Kitchen light"));
        dao.insertReturnId(device(0x8002, "AA:BB:CC:00:00:02", "Hall dimmer"));

        List<DeviceEntity> byMac = dao.getDeviceByMac("AA:BB:CC:00:00:02", UID, MESH);
        assertEquals(1, byMac.size());
        assertEquals(0x8002, byMac.get(0).getDid());
        assertEquals("Hall dimmer", byMac.get(0).getName());

        DeviceEntity byId = dao.getById(0x8001, UID, MESH);
        assertNotNull(byId);
        assertEquals("AA:BB:CC:00:00:01", byId.getMac());
        assertEquals("Kitchen light", byId.getName());
        // The group id list set by device() comes back with the same values in the same order.
        assertEquals(Arrays.asList(1, 2), byId.getGroupIds());

        // The remaining checks show that mac, id and list lookups all require both the uid and the
        // mesh passphrase to match.
        assertTrue(dao.getDeviceByMac("AA:BB:CC:00:00:02", UID, OTHER_MESH).isEmpty());
        assertNull(dao.getById(0x8001, UID, OTHER_MESH));
        assertNull(dao.getById(0x8001, UID + 1, MESH));
        assertEquals(2, dao.getAll(UID, MESH).size());
        assertTrue(dao.getAll(UID, OTHER_MESH).isEmpty());
    }

    /**
     * Builds a device under UID and MESH with group ids 1 and 2. Only the id, mac and name differ
     * between calls.
     */
    private static DeviceEntity device(int did, String mac, String name) {
        DeviceEntity device = new DeviceEntity();
        device.setDid(did);
        device.setUid(UID);
        device.setMeshPwd(MESH);
        device.setMac(mac);
        device.setName(name);
        device.setGroupIds(Arrays.asList(1, 2));
        return device;
    }
}
