/*
 * Holds the record id and share type decoded from a cancel_shared_item message payload.
 */
package com.dravavel.shareit.api.entity;

public class CancelItemEntity {
    public String record_id;
    public int share_type;

}
