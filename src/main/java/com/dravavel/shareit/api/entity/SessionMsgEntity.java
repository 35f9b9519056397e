/*
 * Fieldless type held in FeaturesEntity.session_msg; fastjson writes it as an empty object.
 */
package com.dravavel.shareit.api.entity;

public class SessionMsgEntity {
}
