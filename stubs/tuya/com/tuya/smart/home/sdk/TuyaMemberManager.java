/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.CloudStore.Account;
import com.tuya.smart.home.sdk.CloudStore.CloudException;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.MemberBean;
import com.tuya.smart.home.sdk.bean.MemberWrapperBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetMemberListCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.message.MessageBean;

import java.util.ArrayList;
import java.util.List;

/** Members of a home: invite a registered account, change, remove, and answer an invitation. */
public final class TuyaMemberManager {

    private final CloudStore store = CloudStore.INSTANCE;

    TuyaMemberManager() {
    }

    public void queryMemberList(long homeId, ITuyaGetMemberListCallback callback) {
        CloudStore.call(callback, () -> {
            store.home(homeId);
            return new ArrayList<>(store.members.get(homeId));
        }, r -> callback.onSuccess(r), (c, m) -> callback.onError(c, m));
    }

    /** Adds a registered account; unless auto-accepted it joins once it accepts the invitation. */
    public void addMember(MemberWrapperBean bean, ITuyaDataCallback<MemberBean> callback) {
        CloudStore.call(callback, () -> {
            HomeBean home = store.home(bean.getHomeId());
            Account account = store.accounts.get(CloudStore.key(bean.getAccount()));
            if (account == null) {
                throw new CloudException(CloudStore.E_NO_USER, CloudStore.M_NO_USER);
            }
            if (store.member(home.getHomeId(), account.user.getUid()) != null) {
                throw new CloudException(CloudStore.E_EXISTS, "The account is already a member");
            }
            MemberBean member = new MemberBean();
            member.setMemberId(store.newId());
            member.setHomeId(home.getHomeId());
            member.setUid(account.user.getUid());
            member.setAccount(account.user.getEmail());
            member.setNickName(bean.getNickName());
            member.setRole(bean.getRole());
            member.setAdmin(bean.getRole() >= TuyaHomeManager.MemberRole.ADMIN);
            member.setMemberStatus(bean.isAutoAccept() ? CloudStore.MemberStatus.ACCEPTED : CloudStore.MemberStatus.PENDING);
            store.members.get(home.getHomeId()).add(member);
            if (!bean.isAutoAccept()) {
                MessageBean message = new MessageBean();
                message.setId("msg" + store.newId());
                message.setHomeId(home.getHomeId());
                message.setHomeName(home.getName());
                message.setMsgSrcId(String.valueOf(home.getHomeId()));
                message.setMsgContent("Invitation to join " + home.getName());
                message.setTime(System.currentTimeMillis());
                store.messages.computeIfAbsent(account.user.getUid(), k -> new ArrayList<>()).add(message);
                final long homeId = home.getHomeId();
                final String name = home.getName();
                User session = store.session;
                if (session != null && session.getUid().equals(account.user.getUid())) {
                    store.tellHomes(l -> l.onHomeInvite(homeId, name));
                }
            }
            return member;
        }, r -> callback.onSuccess(r), (c, m) -> callback.onError(c, m));
    }

    public void updateMember(MemberWrapperBean bean, IResultCallback callback) {
        CloudStore.call(callback, () -> {
            MemberBean member = find(bean.getMemberId());
            store.home(member.getHomeId());
            member.setNickName(bean.getNickName());
            member.setRole(bean.getRole());
            member.setAdmin(bean.getRole() >= TuyaHomeManager.MemberRole.ADMIN);
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    public void removeMember(long memberId, IResultCallback callback) {
        CloudStore.call(callback, () -> {
            MemberBean member = find(memberId);
            store.home(member.getHomeId());
            if (member.getRole() == TuyaHomeManager.MemberRole.OWNER) {
                throw new CloudException("PERMISSION_DENIED", "The owner cannot be removed");
            }
            store.members.get(member.getHomeId()).remove(member);
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    /** The signed-in user accepts or declines the invitation to a home. */
    public void processInvitation(long homeId, boolean accept, IResultCallback callback) {
        CloudStore.call(callback, () -> {
            User user = store.requireSession();
            MemberBean member = store.member(homeId, user.getUid());
            if (member == null || member.getMemberStatus() != CloudStore.MemberStatus.PENDING) {
                throw new CloudException(CloudStore.E_NOT_FOUND, "No invitation to this home");
            }
            if (accept) {
                member.setMemberStatus(CloudStore.MemberStatus.ACCEPTED);
                store.tellHomes(l -> l.onHomeAdded(homeId));
            } else {
                store.members.get(homeId).remove(member);
            }
            List<MessageBean> inbox = store.messages.get(user.getUid());
            if (inbox != null) {
                inbox.removeIf(msg -> msg.getHomeId() == homeId);
            }
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    private MemberBean find(long memberId) throws CloudException {
        store.requireSession();
        for (List<MemberBean> list : store.members.values()) {
            for (MemberBean m : list) {
                if (m.getMemberId() == memberId) {
                    return m;
                }
            }
        }
        throw new CloudException(CloudStore.E_NOT_FOUND, "The member does not exist");
    }
}
