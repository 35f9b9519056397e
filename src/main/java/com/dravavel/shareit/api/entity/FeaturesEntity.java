/*
 * Holds one optional sub-entity per peer feature, each null when absent. clone builds a new holder
 * that shares every sub-entity reference, so a change made to a sub-object through the copy also
 * shows in the original.
 */
package com.dravavel.shareit.api.entity;

public class FeaturesEntity {
    public SessionMsgEntity session_msg;
    public CollectionEntity collection;
    public ReqAppsEntity req_apps;
    public SharezoneEntity sharezone;
    public PromotionAppEntity promotion_app;
    public PeerCacheEntity peer_cache;
    public PeerDrmEntity peer_drm;
    public PeerUpdateEntity peer_update;
    public PeerUpdateAppverEntity peer_update_appver;
    public DynamicAppEntity dynamic_app;

    /**
     * Shallow copy: all ten fields are copied by reference. It builds the instance with new rather
     * than Object.clone, so the class needs no Cloneable.
     */
    @Override
    protected FeaturesEntity clone() {
        FeaturesEntity entity = new FeaturesEntity();
        entity.collection = this.collection;
        entity.session_msg = this.session_msg;
        entity.req_apps = this.req_apps;
        entity.sharezone = this.sharezone;
        entity.promotion_app = this.promotion_app;
        entity.peer_cache = this.peer_cache;
        entity.peer_drm = this.peer_drm;
        entity.peer_update = this.peer_update;
        entity.peer_update_appver = this.peer_update_appver;
        entity.dynamic_app = this.dynamic_app;
        return entity;
    }
}
