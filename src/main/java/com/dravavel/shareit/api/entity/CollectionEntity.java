/*
 * Describes a shared collection by id, version, name, type, size, path and item count, with an
 * optional tree of entries whose nodes nest children recursively. The constructors only preset
 * contentType and, in the longest form, id, version and name. FileCollectionEntity always fixes
 * contentType to FILE.
 */
package com.dravavel.shareit.api.entity;

import java.util.List;

public class CollectionEntity {

    public CollectionEntity() {
    }

    public CollectionEntity(ContentType contentType) {
        this.contentType = contentType;
    }

    public CollectionEntity(ContentType contentType, String id, String version, String name) {
        this.contentType = contentType;
        this.id = id;
        this.version = version;
        this.name = name;
    }

    public String version;
    public String id;
    public String name;
    public String type;
    public TreeEntity tree;
    public long size;
    public String path;
    public int item_count;
    public ContentType contentType;

    /**
     * Tree node; children holds nodes of the same type, so the tree can be any depth.
     */
    static class TreeEntity {
        public String id;
        public String name;
        public long last_modified;
        public List<TreeEntity> children;
        public boolean is_collection;
        public String format;
        public long dur;

    }

    public static class FileCollectionEntity extends CollectionEntity {

        public FileCollectionEntity() {
            super(ContentType.FILE);
        }

    }
}
