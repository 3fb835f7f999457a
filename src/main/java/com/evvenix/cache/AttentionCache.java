package com.evvenix.cache;

import com.evvenix.attention.bean.AttentionDataBean;
import com.evvenix.attention.database.AttentionDao2;

import java.util.List;

/**
 * The accounts the user follows (competitions, teams, players, anchors) as kept on the device, in
 * the esport_attention table of attention.db. Lets the guide and the home pages read and change
 * the follows without a login; AttentionSyncer brings them in line with the server after login.
 */
public class AttentionCache {

    public static List<AttentionDataBean> getAttentions() {
        return AttentionDao2.getAllAttentions();
    }

    /**
     * Adds the given follows to the stored ones (clearAttentions first to replace them).
     */
    public static void saveAttentions(List<AttentionDataBean> attentions) {
        AttentionDao2.insertAll(attentions);
    }

    public static void clearAttentions() {
        AttentionDao2.deleteAll();
    }

    public static boolean addAttention(AttentionDataBean attention) {
        return AttentionDao2.insert(attention);
    }

    /**
     * Removes the follows of the account with this user id.
     */
    public static boolean removeAttention(String userId) {
        return AttentionDao2.deleteByUserId(userId);
    }

    public static boolean isAttention(String userId) {
        return AttentionDao2.existsByUserId(userId);
    }
}
