/*
 * Record id and item identity decoded from a content_item_exist payload.
 */
package com.dravavel.shareit.api.entity;

public class ExistItemEntity {
    public String record_id;
    public boolean is_collection;
    public String item_type;
    public String item_id;

}
