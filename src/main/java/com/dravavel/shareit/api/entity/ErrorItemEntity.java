/*
 * Error code, share type and record id decoded from a content_item_error payload.
 */
package com.dravavel.shareit.api.entity;

public class ErrorItemEntity {
    public int error_code;
    public int share_type;
    public String record_id;

}
