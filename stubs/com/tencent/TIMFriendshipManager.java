// Stand-in for the Tencent cloud IM SDK: friend list and blacklist of the signed-in user, kept
// in memory. Every call answers one TIMFriendResult per identifier.
package com.tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    private final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> blackLists = new HashMap<String, Set<String>>();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    public void addFriend(List<TIMAddFriendRequest> requests, TIMValueCallBack<List<TIMFriendResult>> callback) {
        List<TIMFriendResult> results = new ArrayList<TIMFriendResult>();
        synchronized (this) {
            String owner = TIMManager.getInstance().getLoginUser();
            if (owner != null) {
                for (TIMAddFriendRequest r : requests) {
                    String id = r.getIdentifier();
                    // The friend is added at once and only on the owner's side; the real SDK sends
                    // the request through the IM service, where the other user may have to accept
                    // it first.
                    boolean added = set(friends, owner).add(id);
                    results.add(new TIMFriendResult(id, added
                            ? TIMFriendStatus.TIM_FRIEND_STATUS_SUCC
                            : TIMFriendStatus.TIM_FRIEND_STATUS_ALREADY_FRIEND));
                }
            } else {
                results = null;
            }
        }
        // Here the callback runs on the calling thread before the method returns, where the real
        // SDK answers only after a round trip to the IM service.
        answer(results, callback);
    }

    public void delFriend(TIMDelFriendType type, List<TIMAddFriendRequest> requests,
                          TIMValueCallBack<List<TIMFriendResult>> callback) {
        List<TIMFriendResult> results = new ArrayList<TIMFriendResult>();
        synchronized (this) {
            String owner = TIMManager.getInstance().getLoginUser();
            if (owner != null) {
                for (TIMAddFriendRequest r : requests) {
                    String id = r.getIdentifier();
                    boolean removed = set(friends, owner).remove(id);
                    if (type == TIMDelFriendType.TIM_FRIEND_DEL_BOTH) {
                        removed |= set(friends, id).remove(owner);
                    }
                    results.add(new TIMFriendResult(id, removed
                            ? TIMFriendStatus.TIM_FRIEND_STATUS_SUCC
                            : TIMFriendStatus.TIM_FRIEND_STATUS_NOT_FRIEND));
                }
            } else {
                results = null;
            }
        }
        answer(results, callback);
    }

    /** Blacklisting someone also ends the friendship on the user's side. */
    public void addBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        List<TIMFriendResult> results = new ArrayList<TIMFriendResult>();
        synchronized (this) {
            String owner = TIMManager.getInstance().getLoginUser();
            if (owner != null) {
                for (String id : identifiers) {
                    set(blackLists, owner).add(id);
                    set(friends, owner).remove(id);
                    results.add(new TIMFriendResult(id, TIMFriendStatus.TIM_FRIEND_STATUS_SUCC));
                }
            } else {
                results = null;
            }
        }
        answer(results, callback);
    }

    public void delBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        List<TIMFriendResult> results = new ArrayList<TIMFriendResult>();
        synchronized (this) {
            String owner = TIMManager.getInstance().getLoginUser();
            if (owner != null) {
                for (String id : identifiers) {
                    set(blackLists, owner).remove(id);
                    results.add(new TIMFriendResult(id, TIMFriendStatus.TIM_FRIEND_STATUS_SUCC));
                }
            } else {
                results = null;
            }
        }
        answer(results, callback);
    }

    /** The signed-in user's friends, one profile (identifier only) each. */
    public void getFriendList(TIMValueCallBack<List<TIMUserProfile>> callback) {
        List<TIMUserProfile> profiles = null;
        synchronized (this) {
            String owner = TIMManager.getInstance().getLoginUser();
            if (owner != null) {
                profiles = new ArrayList<TIMUserProfile>();
                for (String id : set(friends, owner)) {
                    profiles.add(new TIMUserProfile(id));
                }
            }
        }
        if (callback == null) {
            return;
        }
        if (profiles == null) {
            callback.onError(TIMManager.ERR_NOT_LOGGED_IN, "not signed in");
        } else {
            callback.onSuccess(profiles);
        }
    }

    /** Test hook: the signed-in user's friends. */
    public synchronized List<String> getFriends() {
        String owner = TIMManager.getInstance().getLoginUser();
        return owner == null ? new ArrayList<String>() : new ArrayList<String>(set(friends, owner));
    }

    /** Test hook: the signed-in user's blacklist. */
    public synchronized List<String> getBlackList() {
        String owner = TIMManager.getInstance().getLoginUser();
        return owner == null ? new ArrayList<String>() : new ArrayList<String>(set(blackLists, owner));
    }

    synchronized void reset() {
        friends.clear();
        blackLists.clear();
    }

    private static Set<String> set(Map<String, Set<String>> map, String owner) {
        Set<String> s = map.get(owner);
        if (s == null) {
            s = new LinkedHashSet<String>();
            map.put(owner, s);
        }
        return s;
    }

    private static void answer(List<TIMFriendResult> results, TIMValueCallBack<List<TIMFriendResult>> callback) {
        if (callback == null) {
            return;
        }
        if (results == null) {
            callback.onError(TIMManager.ERR_NOT_LOGGED_IN, "not signed in");
        } else {
            callback.onSuccess(results);
        }
    }
}
