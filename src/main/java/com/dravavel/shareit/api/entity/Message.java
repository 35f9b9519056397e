/*
 * Defines the JSON envelope exchanged between peers, plus one subclass per msg_type whose no-arg
 * constructor presets that type. Incoming text enters through parseObject(type, data), which picks
 * a class from sClassMap. Four of those classes keep their payload as a JSON string in message and
 * decode it into a typed field after the outer parse. Outgoing messages use toJSONString, which
 * first fills an empty msg_id and packet_id with a random UUID. UserPresenceEntity adds
 * ability-port lookup, a copying clone and identity-based equality.
 */
package com.dravavel.shareit.api.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Message {

    /**
     * Maps a wire msg_type to the class used to parse it; the static block fills it once and
     * parseObject(type, data) reads it. Both content_item and content_items map to
     * ContentItemsEntity. A type with no entry parses to null.
     */
    static Map<String, Class<? extends Message>> sClassMap = new HashMap<>();

    static {
        sClassMap.put("contents_session", ContentsSessionEntity.class);
        sClassMap.put("content_items", ContentItemsEntity.class);
        sClassMap.put("contents_notify", ContentsNotifyEntity.class);
        sClassMap.put("cancel_shared_records", CancelSharedRecordsEntity.class);
        sClassMap.put("cancel_shared_item", CancelSharedItemEntity.class);
        sClassMap.put("content_item_exist", ContentItemExistEntity.class);
        sClassMap.put("content_item", ContentItemsEntity.class);
        sClassMap.put("content_item_error", ContentItemErrorEntity.class);
        sClassMap.put("request_contents", RequestContentsEntity.class);
        sClassMap.put("user_presence", UserPresenceEntity.class);
        sClassMap.put("user_kicked", UserKickedEntity.class);
        sClassMap.put("user_ack", UserACKEntity.class);
        sClassMap.put("cancel_shared_item", CancelSharedItemEntity.class);
        sClassMap.put("cancel_shared_records", CancelSharedRecordsEntity.class);
        sClassMap.put("custom_msg", CustomMsgEntity.class);
    }

    public String msg_id;
    public String msg_type;
    /**
     * These defaults survive when incoming JSON omits msg_ver or version, since fastjson sets only
     * the keys that are present.
     */
    public int msg_ver = 1;
    public String from;
    public String to;
    public String identity;
    public String nickname;
    public String packet_id;
    public String version = "1";

    public Message() {
    }

    public Message(String type) {
        this.msg_type = type;
    }


    /**
     * Copies all nine envelope fields onto target; UserPresenceEntity.clone calls it before
     * copying its own fields.
     */
    protected void cloneTo(Message target) {
        target.msg_id = this.msg_id;
        target.msg_type = this.msg_type;
        target.msg_ver = this.msg_ver;
        target.from = this.from;
        target.to = this.to;

        target.packet_id = this.packet_id;
        target.version = this.version;
        target.identity = this.identity;
        target.nickname = this.nickname;
    }


    /**
     * Returns null for an unknown type and, through the class overload, for malformed JSON, so a
     * null result does not say which of the two happened.
     */
    public static final Message parseObject(final String type, final String data) {
        Class<? extends Message> cls = sClassMap.get(type);
        if (null != cls) return parseObject(data, cls);
        return null;
    }

    /**
     * Mutates this message first: an empty msg_id is filled in place, so repeated calls reuse the
     * same id.
     */
    public String toJSONString() {
        ensureIdNotNull();
        // WriteNullStringAsEmpty writes null String fields as "" instead of omitting the key.
        return JSON.toJSONString(this, SerializerFeature.WriteNullStringAsEmpty);
    }

    private void ensureIdNotNull() {
        if (TextUtils.isEmpty(this.msg_id)) {
            // The chained assignment gives packet_id the same new UUID and replaces any packet_id
            // already set. When msg_id is already non-empty, packet_id is left as it is.
            this.packet_id = this.msg_id = UUID.randomUUID().toString();
        }
    }

    /**
     * These four classes carry a nested payload in message, so they go to their own parsers, which
     * unpack it. All other classes go straight to JSONObject.parseObject. A JSONException thrown by either path yields null
     * instead of propagating.
     */
    public static final Message parseObject(final String msg, final Class<? extends Message> cls) {
        // Classes are compared by identity, so a subclass of one of these four takes the generic
        // path.
        try {
            if (ContentItemsEntity.class == cls) return ContentItemsEntity.parseObject(msg);
            if (ContentItemExistEntity.class == cls) return ContentItemExistEntity.parseObject(msg);
            if (ContentItemErrorEntity.class == cls) return ContentItemErrorEntity.parseObject(msg);
            if (CancelSharedItemEntity.class == cls) return CancelSharedItemEntity.parseObject(msg);
            return JSONObject.parseObject(msg, cls);

        } catch (JSONException ex) {
            return null;
        }
    }

    // content_items
    public static class ContentItemsEntity extends Message {
        /**
         * Carries item records as a JSON array string in message; shareRecordlist holds the
         * decoded list.
         */
        public String packet_type = "message";
        public String message;
        public String subject = "notify";
        public List<ShareRecord.ItemShareRecord> shareRecordlist;

        public ContentItemsEntity() {
            super("content_items");
        }

        /**
         * Parses the outer envelope first. A non-empty message is then read as an array of
         * ItemShareRecord, and each record gets the envelope's from and nickname through setUser.
         * Example: from p1, nickname n1 and message [{"name":"x"}] give one record with name x,
         * from p1 and user_name n1.
         */
        public static ContentItemsEntity parseObject(String data) {
            ContentItemsEntity parsed = JSONObject.parseObject(data, ContentItemsEntity.class);
            if (!TextUtils.isEmpty(parsed.message)) {
                parsed.shareRecordlist = JSON.parseArray(parsed.message, ShareRecord.ItemShareRecord.class);
                if (null != parsed.shareRecordlist) {
                    for (ShareRecord.ItemShareRecord record : parsed.shareRecordlist) {
                        record.setUser(parsed.from, parsed.nickname);
                    }
                }
            }
            return parsed;
        }

        /**
         * Separate from the inherited toJSONString: it neither fills msg_id nor writes null
         * strings as "". The list is encoded into message only while message is null, so a message
         * string that is already set is sent unchanged.
         */
        public String toJsonString() {
            if (null != shareRecordlist && null == message) {
                message = JSON.toJSONString(shareRecordlist);
            }

            return JSON.toJSONString(this);
        }
    }

    /**
     * user_command has no sClassMap entry, so parseObject(type, data) returns null for that type.
     */
    public static class UserCommandEntity extends Message {
        public String command;
        public String param;

        public UserCommandEntity() {
            super("user_command");
        }
    }

    public static class RequestContentsEntity extends Message {
        public RequestContentsEntity() {
            super("request_contents");
        }
    }

    /**
     * parseObject(type, data) never yields this class, because content_item maps to
     * ContentItemsEntity.
     */
    public static class ContentItemEntity extends Message {
        public ContentItemEntity() {
            super("content_item");
        }
    }

    public static class ContentsSessionEntity extends Message {
        public String message;
        /**
         * Left out of output so only the message string is sent; the generic parse does not decode
         * message into this field.
         */
        @JSONField(serialize = false)
        public SessionMessageEntity sessionMessage;

        public ContentsSessionEntity() {
            super("contents_session");
        }
    }

    public static class ContentsNotifyEntity extends Message {
        public ContentsNotifyEntity() {
            super("contents_notify");
        }
    }

    public static class UserACKEntity extends Message {
        /**
         * Stays offline unless the caller or the incoming JSON sets it.
         */
        public String ack_type = "offline";

        public UserACKEntity() {
            super("user_ack");
        }
    }

    public static class UserKickedEntity extends Message {
        public String user;

        public UserKickedEntity() {
            super("user_kicked");
        }
    }

    /**
     * Uses the same two-stage parse as ContentItemsEntity, but message holds a single object,
     * which is decoded into existItem.
     */
    public static class ContentItemExistEntity extends Message {

        public String packet_type;
        public String message;
        public String subject;
        public ExistItemEntity existItem;

        public ContentItemExistEntity() {
            super("content_item_exist");
        }

        /**
         * A malformed inner object throws JSONException, which Message.parseObject catches, so the
         * whole message becomes null. An empty message leaves existItem null.
         */
        public static ContentItemExistEntity parseObject(String data) {
            ContentItemExistEntity parsed = JSONObject.parseObject(data, ContentItemExistEntity.class);
            if (!TextUtils.isEmpty(parsed.message)) {
                parsed.existItem = JSON.parseObject(parsed.message, ExistItemEntity.class);
            }

            return parsed;

        }
    }

    public static class ContentItemErrorEntity extends Message {
        public String message;
        public ErrorItemEntity errorItem;

        public ContentItemErrorEntity() {
            super("content_item_error");
        }

        /**
         * Same pattern: a non-empty message is decoded into errorItem; otherwise errorItem stays
         * null.
         */
        public static ContentItemErrorEntity parseObject(String data) {
            ContentItemErrorEntity parsed = JSONObject.parseObject(data, ContentItemErrorEntity.class);
            if (!TextUtils.isEmpty(parsed.message)) {
                parsed.errorItem = JSON.parseObject(parsed.message, ErrorItemEntity.class);
            }

            return parsed;
        }
    }

    public static class CancelSharedRecordsEntity extends Message {
        public CancelSharedRecordsEntity() {
            super("cancel_shared_records");
        }
    }

    public static class CancelSharedItemEntity extends Message {
        public String message;
        public CancelItemEntity cancelItem;

        public CancelSharedItemEntity() {
            super("cancel_shared_item");
        }

        /**
         * Same pattern: a non-empty message is decoded into cancelItem; otherwise cancelItem stays
         * null.
         */
        public static CancelSharedItemEntity parseObject(String data) {

            CancelSharedItemEntity parsed = JSONObject.parseObject(data, CancelSharedItemEntity.class);
            if (!TextUtils.isEmpty(parsed.message)) {
                parsed.cancelItem = JSON.parseObject(parsed.message, CancelItemEntity.class);
            }

            return parsed;
        }
    }

    public static class UserPresenceEntity extends Message {
        public static final String ABILITY_TCP = "tcp";
        public static final String ABILITY_STP = "stp";

        public String packet_type;
        public String status;
        public String app_id;
        public String release_channel;
        public String os_type;
        public int os_ver;
        public int app_ver;
        public int screen_width;
        public int screen_height;
        public String device_category;
        public String device_model;
        public String beyla_id;
        public String ip;
        public String device_type;
        public String port;
        public int user_level_type;
        public int user_icon;
        public int msg_port;
        public String ssid;
        public List<AbilityEntity> ability;


        /**
         * Excluded so fastjson does not write this getter as an extra stpPort property; getTcpPort
         * is excluded the same way.
         */
        @JSONField(serialize = false)
        public int getStpPort() {
            return getAbilityPort(ABILITY_STP);
        }

        @JSONField(serialize = false)
        public int getTcpPort() {
            return getAbilityPort(ABILITY_TCP);
        }

        /**
         * Returns the port of the first ability whose name equals name exactly, or 0 when ability
         * is null, empty or has no match. Example: ability [{tcp, 2999}, {stp, 3000}] gives
         * getTcpPort 2999 and getStpPort 3000; with ability null both return 0.
         */
        public int getAbilityPort(String name) {
            if (null != ability && !ability.isEmpty()) {
                for (AbilityEntity entity : ability) {
                    if (TextUtils.equals(entity.name, name)) {
                        return entity.port;
                    }
                }
            }
            return 0;
        }

        /**
         * Copies every field: the envelope through cloneTo, plain values directly, features and
         * org_network through their own clone, and extra_info and ability into new collections.
         * The AbilityEntity objects and the sub-entities inside features are still shared with the
         * original, so changing them affects both.
         */
        @Override
        public final UserPresenceEntity clone() {
            UserPresenceEntity destination = new UserPresenceEntity();
            super.cloneTo(destination);

            destination.packet_type = this.packet_type;
            destination.presence = this.presence;
            destination.ip = this.ip;
            destination.port = this.port;
            destination.force_response = this.force_response;
            destination.status = this.status;
            destination.app_id = this.app_id;
            destination.app_ver = this.app_ver;
            destination.os_ver = this.os_ver;
            destination.os_type = this.os_type;

            destination.screen_width = this.screen_width;
            destination.screen_height = this.screen_height;
            destination.device_category = this.device_category;
            destination.device_model = this.device_model;
            destination.release_channel = this.release_channel;
            destination.beyla_id = this.beyla_id;

            destination.features = (this.features == null) ? null : features.clone();
            destination.org_network = (this.org_network == null) ? null : org_network.clone();
            destination.extra_info = (this.extra_info == null) ? null : new HashMap<String, String>(extra_info);
            destination.ability = (this.ability == null) ? null : new ArrayList<AbilityEntity>(ability);

            destination.user_name = this.user_name;
            destination.user_icon = this.user_icon;
            destination.user_level_type = this.user_level_type;
            destination.device_type = this.device_type;
            destination.msg_port = this.msg_port;
            destination.ssid = this.ssid;

            return destination;
        }

        /**
         * Two presence entities are equal when their identity strings match, including when both
         * are null; any other object falls back to reference equality.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof UserPresenceEntity) {
                return TextUtils.equals(identity, ((UserPresenceEntity) o).identity);
            }

            return super.equals(o);
        }

        public boolean presence;
        public String user_name;
        public OrgNetworkEntity org_network;
        public FeaturesEntity features;
        public Map<String, String> extra_info;
        public boolean force_response;

        public UserPresenceEntity() {
            super("user_presence");
        }
    }

    /**
     * fastjson ignores unknown keys by default, so custom payload fields not declared here are
     * dropped on parse.
     */
    public static class CustomMsgEntity extends Message {
        public CustomMsgEntity() {
            super("custom_msg");
        }
    }
}
