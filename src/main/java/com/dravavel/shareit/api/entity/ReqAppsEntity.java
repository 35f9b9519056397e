/*
 * Fieldless type held in FeaturesEntity.req_apps; fastjson writes it as an empty object.
 */
package com.dravavel.shareit.api.entity;

public class ReqAppsEntity {
}
