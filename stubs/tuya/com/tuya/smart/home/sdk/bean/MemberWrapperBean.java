/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.home.sdk.bean;

/** What the app sends to add or update a member of a home; made by its Builder. */
public class MemberWrapperBean {
    private final long homeId;
    private final long memberId;
    private final String nickName;
    private final String account;
    private final String countryCode;
    private final int role;
    private final boolean autoAccept;

    private MemberWrapperBean(Builder b) {
        homeId = b.homeId;
        memberId = b.memberId;
        nickName = b.nickName;
        account = b.account;
        countryCode = b.countryCode;
        role = b.role;
        autoAccept = b.autoAccept;
    }

    public long getHomeId() {
        return homeId;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAccount() {
        return account;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getRole() {
        return role;
    }

    public boolean isAutoAccept() {
        return autoAccept;
    }

    public static class Builder {
        private long homeId;
        private long memberId;
        private String nickName;
        private String account;
        private String countryCode;
        private int role;
        private boolean autoAccept;

        public Builder setHomeId(long homeId) {
            this.homeId = homeId;
            return this;
        }

        public Builder setMemberId(long memberId) {
            this.memberId = memberId;
            return this;
        }

        public Builder setNickName(String nickName) {
            this.nickName = nickName;
            return this;
        }

        public Builder setAccount(String account) {
            this.account = account;
            return this;
        }

        public Builder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder setRole(int role) {
            this.role = role;
            return this;
        }

        public Builder setAutoAccept(boolean autoAccept) {
            this.autoAccept = autoAccept;
            return this;
        }

        public MemberWrapperBean build() {
            return new MemberWrapperBean(this);
        }
    }
}
