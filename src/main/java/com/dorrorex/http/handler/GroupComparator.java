/*
 * Orders storage groups: the group named defaultName comes first, then one named Screenshots, then
 * the rest by ascending child count.
 */
package com.dorrorex.http.handler;

import com.dorrorex.bean.GroupBean;

import java.util.Comparator;

/**
 * 分组比较器
 * 用于排序存储分组
 */
public final class GroupComparator implements Comparator<GroupBean> {
    /** 所有者 */
    final FileListProvider owner;
    /** 优先排在最前的分组名称 */
    final String defaultName;

    /**
     * 构造函数
     * @param fileListProvider 文件列表处理类
     * @param defaultName 优先排在最前的分组名称
     */
    public GroupComparator(FileListProvider fileListProvider, String defaultName) {
        this.owner = fileListProvider;
        this.defaultName = defaultName;
    }

    @Override
    public final int compare(GroupBean obj1, GroupBean obj2) {
        GroupBean storage1 = obj1;
        GroupBean storage2 = obj2;
        // defaultName must be non-null, because equals is called on it for every pair.
        if (this.defaultName.equals(storage1.nameKey)) {
            return -1;
        }
        if (this.defaultName.equals(storage2.nameKey)) {
            return 1;
        }
        if ("Screenshots".equals(storage1.nameKey)) {
            return -1;
        }
        if ("Screenshots".equals(storage2.nameKey)) {
            return 1;
        }
        // A group without a child list ties with any other. Otherwise 3 children against 5 gives
        // -2, so the smaller group sorts first.
        if (storage1.children == null || storage2.children == null) {
            return 0;
        }
        return storage1.children.size() - storage2.children.size();
    }
}
