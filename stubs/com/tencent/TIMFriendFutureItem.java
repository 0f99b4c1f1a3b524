// Stand-in for the Tencent cloud IM SDK: a pending friend request.
package com.tencent;

public class TIMFriendFutureItem {
    private final TIMFutureFriendType type;
    private final String identifier;
    private final String addWording;
    private final TIMUserProfile profile;

    public TIMFriendFutureItem(TIMFutureFriendType type, String identifier, String addWording, TIMUserProfile profile) {
        this.type = type;
        this.identifier = identifier;
        this.addWording = addWording;
        this.profile = profile != null ? profile : new TIMUserProfile(identifier);
    }

    public TIMFutureFriendType getType() {
        return type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getAddWording() {
        return addWording;
    }

    public TIMUserProfile getProfile() {
        return profile;
    }
}
