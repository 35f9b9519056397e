/*
 * Lists storage entries as TransportBean records and builds navigation paths over the mounted
 * storage roots held by StoragePaths. scanPath is the entry point. For the separator path with
 * several mounts it lists the mount roots themselves; otherwise it reads one directory, or one
 * file, through scanDirectory. It then sorts the result with FILE_ORDER. getDefaultPath and
 * getParentPath follow the same rule, so going up from a mount root when there are several mounts
 * returns the separator, and the next scanPath shows the root list. splitPathCrumbs turns a path
 * into an ordered map from crumb path to label, labelling mount roots through buildRootMap.
 */
package com.dorrorex.util;

import com.dorrorex.bean.TransportBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FileTreeHelper
{
    // Nulls first, then directories, then case-insensitive by name
    private static Comparator<TransportBean> FILE_ORDER = new Comparator<TransportBean>()
    {
        @Override
        public final int compare(TransportBean first, TransportBean second)
        {
            if (first == null && second == null)
            {
                return 0;
            }

            if (first == null && second != null)
            {
                return -1;
            }

            if (first != null && second == null)
            {
                return 1;
            }

            if (first.isVisible)
            {
                if (!second.isVisible)
                {
                    return -1;
                }
            } else if (second.isVisible)
            {
                return 1;
            }

            // Both keys are lower-cased before compareTo, so names that differ only in case tie,
            // and Collections.sort, being stable, keeps their scan order.
            String firstName = first.nameKey.toLowerCase();
            String secondName = second.nameKey.toLowerCase();

            return firstName.compareTo(secondName);
        }

    };
    public static String SEPARATOR = File.separator;

    /**
     * Any exception during the scan is swallowed, and whatever was collected so far is still
     * sorted and returned; a path that does not exist gives an empty list.
     */
    public static ArrayList<TransportBean> scanPath(String path, boolean ignoreHidden, boolean includeChildren, boolean fileOnly)
    {
        ArrayList result = new ArrayList();
        try
        {
            // With two or more mounts the separator acts as a virtual root, and each mount path
            // becomes one entry. With zero or one mount the else branch scans the real directory
            // instead. ignoreHidden and fileOnly are not applied to these root entries.
            if ((path.equals(SEPARATOR)) && (StoragePaths.getInstance().mountedPaths.size() > 1))
            {
                for (String rootPath : StoragePaths.getInstance().mountedPaths)
                {
                    File rootFile = new File(rootPath);
                    TransportBean bean = new TransportBean();
                    bean.timestamp = rootFile.lastModified();
                    bean.filePath = rootFile.getPath();
                    bean.fileSize = rootFile.length();
                    bean.fileSizeText = FileUtils.formatSize(bean.fileSize);
                    // isVisible holds whether the entry is a directory; FILE_ORDER and the nameKey
                    // choice below both rely on that.
                    bean.isVisible = rootFile.isDirectory();
                    bean.fileType = 4;
                    bean.ownerName = rootFile.getName();
                    bean.nameKey = (bean.isVisible ? bean.ownerName : FileUtils.stripExtension(bean.ownerName));
                    bean.groupKey = FileUtils.getFileSuffix(bean.nameKey, false);
                    // With includeChildren, sequence gets the number of direct children, or 0 when
                    // listFiles returns null. isHidden is true when at least one child is a
                    // directory whose name does not start with a dot.
                    if ((includeChildren) && (bean.isVisible))
                    {
                        File[] children = rootFile.listFiles();
                        bean.sequence = (children != null ? children.length : 0);
                        bean.isHidden = hasVisibleSubdirectory(children);
                    }
                    result.add(bean);
                }
            } else
            {
                File startFile = new File(path);
                if (!startFile.exists())
                    return result;
                // walkSubdirs is false here, so only one level is listed, and a path naming a
                // plain file yields a single entry for that file.
                result.addAll(scanDirectory(false, startFile, ignoreHidden, includeChildren, fileOnly));
            }
        } catch (Exception e)
        {
        }
        Collections.sort(result, FILE_ORDER);
        return result;
    }

    /**
     * When walkSubdirs is true, subdirectories are not emitted themselves; their contents are
     * flattened into the same list, recursing to any depth.
     */
    private static ArrayList<TransportBean> scanDirectory(boolean walkSubdirs, File startDir, boolean ignoreHidden, boolean includeChildren, boolean fileOnly)
    {
        ArrayList result = new ArrayList();
        if (startDir == null)
            return result;
        // A non-directory start is wrapped in a one-element array, so the loop below handles a
        // single file the same way as a directory listing.
        File[] files = (startDir.isDirectory() ? startDir.listFiles() : new File[]{startDir});
        int count = files.length;

        for (int j = 0; j < count; ++j)

        {
            File file = files[j];
            // Dot-prefixed names are skipped before the recursion check, so with ignoreHidden a
            // hidden directory is neither listed nor descended into.
            if ((ignoreHidden) && (file.getName().startsWith(".")))
                continue;
            if ((walkSubdirs) && (file.isDirectory()))
            {
                result.addAll(scanDirectory(walkSubdirs, file, ignoreHidden, includeChildren, fileOnly));
            } else
            {
                // When fileOnly is set, every entry that is not a directory is skipped here, so
                // only directories are kept.
                if ((fileOnly) && (!file.isDirectory()))
                    continue;
                TransportBean bean = new TransportBean();
                bean.timestamp = file.lastModified();
                bean.filePath = file.getPath();
                bean.fileSize = file.length();
                bean.fileSizeText = FileUtils.formatSize(bean.fileSize);
                bean.isVisible = file.isDirectory();
                // Directories get fileType 4; files take whatever FileUtils.getCategoryType
                // returns for their name.
                bean.fileType = (bean.isVisible ? 4 : FileUtils.getCategoryType(file.getName()));
                bean.ownerName = file.getName();
                bean.nameKey = (bean.isVisible ? bean.ownerName : FileUtils.stripExtension(bean.ownerName));
                bean.groupKey = FileUtils.getFileSuffix(file.getName(), false);
                if ((includeChildren) && (bean.isVisible))
                {
                    File[] children = file.listFiles();
                    bean.sequence = (children != null ? children.length : 0);
                    bean.isHidden = hasVisibleSubdirectory(children);
                }
                result.add(bean);
            }
        }
        return result;
    }

    /**
     * Returns false for a null or empty array; its result fills isHidden on directory entries.
     */
    private static boolean hasVisibleSubdirectory(File[] files)
    {
        if ((files != null) && (files.length > 0))
        {
            for (File file : files)
            {
                if ((file.isDirectory()) && (!file.getName().startsWith(".")))
                    return true;
            }

        }

        return false;
    }

    /**
     * A single mount is returned directly. Zero or several mounts give the separator, which
     * scanPath treats as the root list only when there are two or more mounts.
     */
    public static String getDefaultPath()
    {
        List paths = StoragePaths.getInstance().mountedPaths;
        int size = paths.size();
        return ((size == 1) ? (String) paths.get(0) : SEPARATOR);
    }

    public static List<String> getSelectedPaths()
    {
        return (List<String>) StoragePaths.getInstance().mountedPaths;
    }

    /**
     * Keys are cumulative paths and values are their labels, kept in path order because the map is
     * a LinkedHashMap. Example: one mount "/storage/emulated/0" labelled prefix+"0", basePath "/",
     * path "/storage/emulated/0/DCIM/Camera". The mount gives the first crumb. The rest,
     * "/DCIM/Camera", splits into "", "DCIM" and "Camera", and the blank is skipped. That yields
     * ".../0/DCIM" mapped to "DCIM" and ".../0/DCIM/Camera" mapped to "Camera".
     */
    public static HashMap<String, String> splitPathCrumbs(String path, String basePath, String crumbNamePrefix)
    {
        HashMap crumbs = new LinkedHashMap();
        String rootPath = basePath;
        if ("/".equals(basePath))
        {
            Iterator iterator = buildRootMap(crumbNamePrefix).entrySet().iterator();
            while (iterator.hasNext())
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                String mountKey = (String) entry.getKey();
                // A mount matches only on an exact path or on a prefix that ends at a separator,
                // so "/storage/sdcard1" does not claim "/storage/sdcard10/x". HashMap iteration
                // order is unspecified, so with nested mounts the winner is not fixed.
                if (path.equals(mountKey) || path.startsWith(mountKey.endsWith(File.separator) ? mountKey : mountKey + File.separator))
                {
                    crumbs.put(entry.getKey(), entry.getValue());
                    path = path.substring(mountKey.length());
                    rootPath = (String) entry.getKey();
                    break;
                }
            }
        } else
        {
            // For any other basePath, every occurrence of basePath in path is removed, and the
            // crumbs start from basePath itself.
            path = path.replace(basePath, "");
        }
        String currentPath = rootPath;
        String[] segments = path.split(File.separator);
        int count = segments.length;

        for (int j = 0; j < count; ++j)
        {
            String segment = segments[j];
            if (StringUtils.isBlank(segment))
                continue;
            String crumbPath = currentPath;
            if (!(StringUtils.isBlank(crumbPath)) && !(StringUtils.isBlank(segment)))
            {
                // A trailing separator is trimmed first so that joining never doubles it; for
                // example "/" plus "DCIM" gives "/DCIM".
                if (crumbPath.endsWith(File.separator))
                    crumbPath = crumbPath.substring(0, crumbPath.length() - 1);
                String childName = segment.startsWith(File.separator) ? segment.substring(1) : segment;
                crumbPath = crumbPath + File.separator + childName;
            }
            crumbs.put(crumbPath, segment);
            currentPath = crumbPath;
        }

        return crumbs;
    }

    /**
     * Maps each mount path to rootLabelPrefix followed by its index in mountedPaths; prefix "Root"
     * gives "Root0", "Root1" and so on.
     */
    private static HashMap<String, String> buildRootMap(String rootLabelPrefix)
    {
        HashMap rootMap = new HashMap();
        List pathList = StoragePaths.getInstance().mountedPaths;
        int size = pathList.size();

        for (int j = 0; j < size; ++j)
        {
            rootMap.put(pathList.get(j), rootLabelPrefix + j);
        }
        return rootMap;
    }

    /**
     * The parent of a mount root is whatever getDefaultPath returns, which is the mount itself
     * when there is only one. An existing path uses File.getParent. A missing path is cut at its
     * last separator. The result is null for a blank path or when that separator sits at index 0
     * or 1.
     */
    public static String getParentPath(String path)
    {
        if (StoragePaths.getInstance().mountedPaths.contains(path))
            return getDefaultPath();
        String parentPath = null;
        if (!StringUtils.isBlank(path))
        {
            File file = new File(path);
            if (file.exists())
            {
                parentPath = file.getParent();
            } else
            {
                // Example: "/a/b/" becomes "/a/b", its last separator is at index 2, and the
                // result is "/a"; "/a" has the separator at 0 and gives null.
                if (path.endsWith(File.separator))
                    path = path.substring(0, path.length() - 1);
                int index = path.lastIndexOf(File.separator);
                if ((index > 0) && (index - 1 > 0))
                    parentPath = path.substring(0, index);
            }
        }
        return parentPath;
    }
}
