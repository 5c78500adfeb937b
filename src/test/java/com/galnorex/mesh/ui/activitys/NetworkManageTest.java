/*
 * Exercises the network list, a network's detail page, the add-member screen and Home's invitation
 * dialog under Robolectric, against cloud homes and members made through the home SDK and places
 * stored through PlaceRepository. setUp resets the cloud, registers the guest and then the owner,
 * so the owner is the signed-in cloud account, and makes the owner App's current user. tearDown
 * restores the static GlobalBean and NortazoManager fields that tests overwrite. Each test builds
 * its state with home, place and addMember, opens screens, and waits with until. until keeps
 * running the main looper and sleeping until a condition holds or 60 seconds pass.
 */
package com.galnorex.mesh.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.mesh.BleMeshManager;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.galnorex.mesh.roomdb.resposity.PlaceRepository;
import com.galnorex.mesh.roomdb.resposity.UserRepository;
import com.galnorex.mesh.ui.activitys.network.AddMemberActivity;
import com.galnorex.mesh.ui.activitys.network.NetWorkDetailActivity;
import com.galnorex.mesh.ui.activitys.network.NetWorkListActivity;
import com.galnorex.mesh.view.ConfirmDialog;
import com.galnorex.mesh.view.EditTextDialog;
import com.galnorex.mesh.view.ProgressTipDialog;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaCloudTestAccess;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.MemberBean;
import com.tuya.smart.home.sdk.bean.MemberWrapperBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaGetMemberListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * J11–J13: the network list and a network's page (connect, rename, delete, leave, upload an off-line
 * mesh, add a network), adding a member, and the invitation the member answers on Home.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkManageTest {

    private static final String OWNER = "owner@example.com";
    private static final String GUEST = "guest@example.com";
    /**
     * One password for every account, so login and register need only the address.
     */
    private static final String PASSWORD = "Secret-123";

    /**
     * An instance field that place reads for its uid; the guest tests reassign it after switching
     * accounts, so later places belong to the guest.
     */
    private UserEntity user;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The reset must come before register, or accounts from an earlier test would still exist
        // when these addresses register again.
        TuyaCloudTestAccess.reset();
        // register ends with a login, so whichever account registers last, here the owner, is the
        // signed-in one.
        register(GUEST);
        register(OWNER);
        user = appUser(OWNER);
    }

    @After
    public void tearDown() {
        // Static fields outlive a single test, so the values tests assign are put back to the ones
        // the other tests start from.
        GlobalBean.offLineMode = false;
        NortazoManager.homeBeans = new ArrayList<>();
        NortazoManager.homeID = -1;
    }

    /** J11: the list opens a network's page, whose "Connect network" makes it the current mesh. */
    @Test
    public void connectAnotherNetworkFromTheList() {
        // Two off-line places: Loft is current and Barn is the one the test opens and connects.
        place("Loft", "loft42", true, true);
        place("Barn", "barn42", true, false);
        GlobalBean.offLineMode = true;

        NetWorkDetailActivity detail = openDetail("Barn");
        tap(detail, R.id.connectTv);

        // Connecting finishes the page, but the current-place write lands later, so the repository
        // is polled before App's current place is compared.
        until(detail::isFinishing);
        until(() -> "barn42".equals(PlaceRepository.getInstance().getCurrentPlaceByUidSync(user.getUid()).getPassphrase()));
        assertEquals("barn42", App.get().getCurrentPlace().getPassphrase());
        assertEquals("barn42", PlaceRepository.getInstance().getCurrentPlaceByUidSync(user.getUid()).getPassphrase());
    }

    /** J11: the page renames the mesh; a PIN too short or with symbols is refused as typed. */
    @Test
    public void renameANetworkAndRefuseABadPin() {
        place("Loft", "loft42", true, true);
        place("Barn", "barn42", true, false);
        GlobalBean.offLineMode = true;
        NetWorkDetailActivity detail = openDetail("Barn");

        // enter waits out the page's tap guard, so the rename and both PIN attempts each take over
        // two seconds.
        enter(detail, R.id.ssidContentTv, "Shed");
        until(() -> detail.getString(R.string.sync_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Shed", PlaceRepository.getInstance().getPlaceByUidMeshSync(user.getUid(), "barn42").get(0).getName());

        // Five characters trips the length check (pin_min_6); "abc-123" has enough characters but
        // a symbol, so pin_format_error follows.
        enter(detail, R.id.tvNetworkPin, "abc12");
        assertEquals(detail.getString(R.string.pin_min_6), ShadowToast.getTextOfLatestToast());
        enter(detail, R.id.tvNetworkPin, "abc-123");
        assertEquals(detail.getString(R.string.pin_format_error), ShadowToast.getTextOfLatestToast());
        // After both refusals the field still shows barn42, and exactly one place still uses that
        // passphrase.
        assertEquals("barn42", text(detail, R.id.tvNetworkPin));
        assertEquals(1, PlaceRepository.getInstance().getPlaceByUidMeshSync(user.getUid(), "barn42").size());
    }

    /** J11: a new PIN for an off-line network is saved with the network. */
    @Test
    public void changeThePinOfAnOffLineNetwork() {
        place("Loft", "loft42", true, true);
        place("Barn", "barn42", true, false);
        GlobalBean.offLineMode = true;
        NetWorkDetailActivity detail = openDetail("Barn");

        enter(detail, R.id.tvNetworkPin, "barn99");
        until(() -> detail.getString(R.string.sync_success).equals(ShadowToast.getTextOfLatestToast()));
        // The place is looked up by its new passphrase, and its unchanged name shows the PIN was
        // changed on the same row.
        assertEquals("Barn", PlaceRepository.getInstance().getPlaceByUidMeshSync(user.getUid(), "barn99").get(0).getName());
    }

    /** J11: renaming an on-line network that is not the current one renames its own cloud home. */
    @Test
    public void renameAnOnLineNetworkThatIsNotTheCurrentOne() {
        // Only Loft's id is stored as the current home, so the rename must find Barn's home on its
        // own.
        NortazoManager.homeID = home("Loft+loft42").getHomeId(); // the current home
        home("Barn+barn42");
        place("Loft", "loft42", false, true);
        place("Barn", "barn42", false, false);
        // The screens read homes through this static list, so it is filled after both homes exist.
        NortazoManager.homeBeans = homes();

        NetWorkDetailActivity detail = openDetail("Barn");
        enter(detail, R.id.ssidContentTv, "Shed");
        until(() -> detail.getString(R.string.sync_success).equals(ShadowToast.getTextOfLatestToast()));
        // Home names follow name "+" PIN, so renaming Barn to Shed must turn only "Barn+barn42"
        // into "Shed+barn42"; the check assumes the query lists homes in creation order.
        assertEquals(Arrays.asList("Loft+loft42", "Shed+barn42"), Arrays.asList(homes().get(0).getName(), homes().get(1).getName()));
    }

    /** J11: an owner deletes a network that is not the current one, in the cloud and on the phone. */
    @Test
    public void deleteAnOwnedNetwork() {
        home("Loft+loft42");
        home("Barn+barn42");
        place("Loft", "loft42", false, true);
        place("Barn", "barn42", false, false);
        NortazoManager.homeBeans = homes();

        NetWorkDetailActivity detail = openDetail("Barn");
        tap(detail, R.id.deleteTv);
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.okTv).performClick();

        // The local row goes away asynchronously, so the cloud checks follow only once it is gone.
        until(() -> PlaceRepository.getInstance().getPlaceByUidMeshSync(user.getUid(), "barn42").isEmpty());
        assertEquals(1, homes().size());
        assertEquals("Loft+loft42", homes().get(0).getName());
    }

    /** J11: a guest sees the members of a shared network and leaves it. */
    @Test
    public void aGuestLeavesASharedNetwork() {
        // Created while the owner is signed in; adding the guest with accepted true makes the
        // guest a member without an invitation step.
        HomeBean shared = home("Loft+loft42");
        addMember(shared.getHomeId(), GUEST, true);
        // From here homes() and the screens act as the guest, whose own current place is an
        // off-line Mine and who sees the shared Loft as an on-line place.
        login(GUEST);
        user = appUser(GUEST);
        place("Mine", "mine42", true, true);
        place("Loft", "loft42", false, false);
        NortazoManager.homeBeans = homes();

        NetWorkDetailActivity detail = openDetail("Loft");
        RecyclerView members = detail.findViewById(R.id.recyclerView);
        // Two members are expected, the owner and the guest; the leave button is tapped only once
        // the list has loaded.
        until(() -> members.getAdapter().getItemCount() == 2);
        tap(detail, R.id.btn_single_line_leave_network_left);
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.okTv).performClick();

        until(() -> PlaceRepository.getInstance().getPlaceByUidMeshSync(user.getUid(), "loft42").isEmpty());
        // homes() now asks as the guest, so an empty list means the guest is no longer in the
        // shared home.
        assertTrue(homes().isEmpty());
    }

    /** J11: an off-line mesh is uploaded from its page and gets its cloud home. */
    @Test
    public void uploadAnOffLineNetwork() {
        place("Loft", "loft42", true, true);
        GlobalBean.offLineMode = true;

        NetWorkDetailActivity detail = openDetail("Loft");
        // The upload row is visible for an off-line place and must be hidden once the upload has
        // finished.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.uploadRoot).getVisibility());
        detail.findViewById(R.id.uploadRoot).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.okTv).performClick();

        until(() -> !homes().isEmpty());
        assertEquals("Loft+loft42", homes().get(0).getName());
        // The cloud home appears before the place's off-line flag is cleared, so each is waited
        // for separately.
        until(() -> !PlaceRepository.getInstance().getPlaceByUidMeshSync(user.getUid(), "loft42").get(0).isOffLineMode());
        assertEquals(View.GONE, detail.findViewById(R.id.uploadRoot).getVisibility());
    }

    /** J11: the list's add button offers to create a new network. */
    @Test
    public void addANetworkFromTheList() {
        place("Loft", "loft42", true, true);
        GlobalBean.offLineMode = true;
        // Built without an intent; rightIv is the list's add button.
        NetWorkListActivity list = Robolectric.buildActivity(NetWorkListActivity.class).setup().get();
        list.findViewById(R.id.rightIv).performClick();
        Intent add = nextActivity(list);
        assertEquals(AddNetworkActivity.class.getName(), add.getComponent().getClassName());

        AddNetworkActivity screen = Robolectric.buildActivity(AddNetworkActivity.class, add).setup().get();
        // click finds the button by its text through HomeActivityTest.findButton.
        click(screen, screen.getString(R.string.words_lib_create_network));
        assertEquals(NetworkSettingCreateActivity.class.getName(), nextActivity(screen).getComponent().getClassName());
    }

    /** J12: the owner invites an account to a network with a role; the cloud holds the invitation. */
    @Test
    public void addAMemberToANetwork() {
        HomeBean loft = home("Loft+loft42");
        place("Loft", "loft42", false, true);
        NortazoManager.homeBeans = homes();

        NetWorkDetailActivity detail = openDetail("Loft");
        // The add-member row opens AddMemberActivity, whose intent is checked before the screen is
        // built from it.
        detail.findViewById(R.id.addMemberContentTv).performClick();
        Intent addIntent = nextActivity(detail);
        assertEquals(AddMemberActivity.class.getName(), addIntent.getComponent().getClassName());
        AddMemberActivity add = Robolectric.buildActivity(AddMemberActivity.class, addIntent).setup().get();
        enter(add, R.id.nameRoot, "Gus");
        enter(add, R.id.accountRoot, GUEST);
        // The status row opens a chooser dialog; btnNext confirms the chosen role.
        add.findViewById(R.id.memberStatusRoot).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNext).performClick();
        idle();
        // A height of zero would mean Save was laid out without room, and the click below would
        // not reflect what a user can reach.
        assertTrue("Save gets room in the window", add.findViewById(R.id.saveTv).getHeight() > 0);
        add.findViewById(R.id.saveTv).performClick();

        // The success dialog is the signal that the invitation was sent; the member list is
        // scanned for the guest's account afterwards.
        until(() -> dialogTitle() != null && dialogTitle().equals(add.getString(R.string.dialog_content_add_member_success)));
        MemberBean gus = null;
        for (MemberBean m : members(loft.getHomeId())) {
            if (GUEST.equals(m.getAccount())) {
                gus = m;
            }
        }
        assertNotNull(gus);
        assertEquals("Gus", gus.getNickName());
        // Role 0 is the value the screen's choice produced, the same role addMember uses for
        // members it adds.
        assertEquals(0, gus.getRole());
    }

    /** J13: on Home the invited account accepts the invitation and the home becomes one of its own. */
    @Test
    public void acceptAnInvitationOnHome() {
        HomeBean loft = home("Loft+loft42");
        // accepted false leaves the invitation pending, which is what makes Home show the accept
        // dialog to the guest.
        addMember(loft.getHomeId(), GUEST, false);
        login(GUEST);
        user = appUser(GUEST);
        place("Mine", "mine42", true, true);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        until(() -> home.getString(R.string.dialog_title_accept).equals(dialogTitle()));
        ShadowDialog.getLatestDialog().findViewById(R.id.okTv).performClick();

        // Accepting must leave the guest with exactly one home, with homeStatus 2 and the owner's
        // home id.
        until(() -> homes().size() == 1 && homes().get(0).getHomeStatus() == 2);
        assertEquals(loft.getHomeId(), homes().get(0).getHomeId());
    }

    /** J13: accepting an invitation that overwrites a home of the same name, which has no local place, finishes. */
    @Test
    public void acceptAnInvitationThatOverwritesAHome() {
        HomeBean loft = home("Loft+loft42");
        addMember(loft.getHomeId(), GUEST, false);
        login(GUEST);
        user = appUser(GUEST);
        // The guest makes a home with the same name before Home opens, which switches the dialog
        // to its overwrite variant.
        home("Loft+loft42");
        place("Mine", "mine42", true, true);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        until(() -> home.getString(R.string.dialog_title_accept_and_overwirte).equals(dialogTitle()));
        ShadowDialog.getLatestDialog().findViewById(R.id.okTv).performClick();
        // Pressing OK shows a ProgressTipDialog; the flow counts as finished once that dialog
        // stops showing.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressTipDialog);

        until(() -> !loading.isShowing());
        // Only the owner's home remains, so the guest's own same-named home has been replaced.
        assertEquals(1, homes().size());
        assertEquals(loft.getHomeId(), homes().get(0).getHomeId());
    }

    /** J13: rejecting the invitation leaves the account without the home. */
    @Test
    public void rejectAnInvitationOnHome() {
        HomeBean loft = home("Loft+loft42");
        addMember(loft.getHomeId(), GUEST, false);
        login(GUEST);
        user = appUser(GUEST);
        place("Mine", "mine42", true, true);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        until(() -> home.getString(R.string.dialog_title_accept).equals(dialogTitle()));
        // cancelTv rejects; the guest's home list must then become empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelTv).performClick();

        until(() -> homes().isEmpty());
        // Switching back to the owner shows that only one member is left in Loft, meaning the
        // guest never joined.
        login(OWNER);
        assertEquals(1, members(loft.getHomeId()).size());
    }

    // ---- the state the jobs start from ----

    private static void register(String email) {
        // Requests a code, registers with the code TuyaCloudTestAccess recorded as mailed to the
        // address, then logs in; any error callback fails the test by throwing AssertionError.
        TuyaHomeSdk.getUserInstance().getRegisterEmailValidateCode("1", email, new IResultCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(error);
            }
        });
        idle();
        TuyaHomeSdk.getUserInstance().registerAccountWithEmail("1", email, PASSWORD,
                TuyaCloudTestAccess.lastCodeMailedTo(email), new IRegisterCallback() {
                    @Override
                    public void onSuccess(User user) {
                    }

                    @Override
                    public void onError(String code, String error) {
                        throw new AssertionError(error);
                    }
                });
        idle();
        login(email);
    }

    private static void login(String email) {
        TuyaHomeSdk.getUserInstance().loginWithEmail("1", email, PASSWORD, new ILoginCallback() {
            @Override
            public void onSuccess(User user) {
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(error);
            }
        });
        idle();
    }

    /**
     * Each call inserts a new row named after the address, marked logged in, and makes the saved
     * row App's current user.
     */
    private static UserEntity appUser(String email) {
        UserEntity entity = new UserEntity();
        entity.setName(email);
        entity.setEmail(email);
        entity.setLogin(true);
        UserEntity saved = UserRepository.getInstance().insert(entity).blockingFirst();
        App.get().setCurrentUser(saved);
        return saved;
    }

    /**
     * The uid comes from the user field, so the right account must be set in user before this is
     * called; a current place also becomes App's current place.
     */
    private void place(String name, String pin, boolean offLine, boolean current) {
        PlaceEntity place = new PlaceEntity();
        place.setUid(user.getUid());
        place.setName(name);
        place.setPassphrase(pin);
        place.setOffLineMode(offLine);
        place.setIsCurrentNetwork(current);
        PlaceEntity saved = PlaceRepository.getInstance().insertSync(place);
        if (current) {
            App.get().setCurrentPlace(saved);
            BleMeshManager.getInstance(); // started by Splash with the current place
        }
    }

    /**
     * Creates a cloud home for whichever account is signed in, with zero coordinates, an empty
     * string and no rooms; the callback fills a one-element array, which stays null if it does not
     * arrive during idle.
     */
    private static HomeBean home(String name) {
        HomeBean[] made = new HomeBean[1];
        TuyaHomeSdk.getHomeManagerInstance().createHome(name, 0, 0, "", new ArrayList<>(), new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                made[0] = bean;
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(error);
            }
        });
        idle();
        return made[0];
    }

    /**
     * The nickname is the account address and the role is 0; accepted is passed as autoAccept, and
     * false leaves the invitation pending.
     */
    private static void addMember(long homeId, String account, boolean accepted) {
        MemberWrapperBean.Builder builder = new MemberWrapperBean.Builder();
        builder.setHomeId(homeId);
        builder.setAccount(account);
        builder.setNickName(account);
        builder.setRole(0);
        builder.setAutoAccept(accepted);
        TuyaHomeSdk.getMemberInstance().addMember(builder.build(), new ITuyaDataCallback<MemberBean>() {
            @Override
            public void onSuccess(MemberBean result) {
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(error);
            }
        });
        idle();
    }

    /**
     * Lists the homes of whichever account is signed in at the moment of the call, so the same
     * helper answers for owner or guest.
     */
    private static List<HomeBean> homes() {
        List<HomeBean> homes = new ArrayList<>();
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> list) {
                homes.addAll(list);
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(error);
            }
        });
        idle();
        return homes;
    }

    private static List<MemberBean> members(long homeId) {
        List<MemberBean> members = new ArrayList<>();
        TuyaHomeSdk.getMemberInstance().queryMemberList(homeId, new ITuyaGetMemberListCallback() {
            @Override
            public void onSuccess(List<MemberBean> list) {
                members.addAll(list);
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(error);
            }
        });
        idle();
        return members;
    }

    // ---- the screens ----

    /** Settings' network list, then the page of the named network. */
    private static NetWorkDetailActivity openDetail(String name) {
        // Built without an intent; its rows come from the repository and bind only after the
        // RecyclerView is measured and laid out.
        NetWorkListActivity list = Robolectric.buildActivity(NetWorkListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        View[] row = new View[1];
        // Each poll measures at exactly 1000 by 2000 and lays the list out, because no window does
        // it, then looks for the row whose titleTv shows the name.
        until(() -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1000, 2000);
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.titleTv)).getText().toString())) {
                    row[0] = rows.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        // Clicking the row must start NetWorkDetailActivity; the page is then built from that
        // exact intent, so it gets the row's extras.
        row[0].performClick();
        Intent intent = nextActivity(list);
        assertEquals(NetWorkDetailActivity.class.getName(), intent.getComponent().getClassName());
        NetWorkDetailActivity detail = Robolectric.buildActivity(NetWorkDetailActivity.class, intent).setup().get();
        idle();
        return detail;
    }

    /** Waits out the page's 2 s guard between taps, taps the field, types the value in its dialog and confirms. */
    private static void enter(Activity screen, int field, String value) {
        try {
            // 2100 ms is just over the page's two-second guard, so a second tap is not ignored.
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        screen.findViewById(field).performClick();
        EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
        dialog.content.setText(value);
        dialog.okTv.performClick();
        idle();
    }

    private static void click(Activity screen, String handler) {
        HomeActivityTest.findButton(screen.getWindow().getDecorView(), handler).performClick();
        idle();
    }

    /** Clicks a view of the screen, which must be showing. */
    private static void tap(Activity screen, int id) {
        // Fails first if the view is not VISIBLE, so a hidden button cannot pass by a click that
        // does nothing.
        View view = screen.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Null when there is no dialog, when it has no nameTv, or when it is no longer showing, so a
     * dismissed dialog's title never matches.
     */
    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null ? null : dialog.findViewById(R.id.nameTv);
        return title == null || !dialog.isShowing() ? null : title.getText().toString();
    }

    /**
     * The found intent is kept in next, because until asks the condition once more in its final
     * assertion, and a second poll would consume a different intent or find none.
     */
    private static Intent nextActivity(Activity activity) {
        Intent[] next = new Intent[1];
        until(() -> {
            if (next[0] != null) {
                return true;
            }
            Intent i = shadowOf(activity).getNextStartedActivity();
            // Intents without an explicit component are drained and skipped, so only a started
            // screen counts.
            while (i != null && i.getComponent() == null) {
                i = shadowOf(activity).getNextStartedActivity();
            }
            next[0] = i;
            return i != null;
        });
        return next[0];
    }

    private static void until(BooleanSupplier condition) {
        // The condition is checked before each idle, so one that already holds returns at once;
        // the deadline is 60 seconds, compared by subtraction so nanoTime wraparound is safe.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0 && !condition.getAsBoolean(); ) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is evaluated again here, so conditions must give the same answer when
        // asked twice, which nextActivity ensures by caching.
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
