/*
 * Base for attribute parsers; it remembers the path given to parse and turns named attributes into
 * strings, longs, floats or byte arrays. Each typed getter resolves a name by asking the
 * subclass's getRawValue first. When that returns null, it derives a default from the file path,
 * such as its size, name or modification time. parse must run before any getter, because the
 * defaults read the stored path. hasAttribute is answered by the FileExistenceCache, not by this
 * resolution.
 */
package com.dorrorex.storage.parser;

import android.database.Cursor;

import com.dorrorex.file2.FileExistenceCache;
import com.dorrorex.file2.FileUtils;
import com.dorrorex.file2.LogHolder;

import java.io.File;

public abstract class MediaAttrParser
        implements MediaAttributes {
    private static String tag = "MediaAttrParser";

    /**
     * Set by parse. Defaults that build a File from it throw NullPointerException while it is
     * still null.
     */
    protected String path = null;

    protected FileExistenceCache filter = new FileExistenceCache();

    @Override
    public boolean parse(String path, Cursor cursor) {
        this.path = path;
        return true;
    }

    @Override
    public final String getString(String name) {
        String value = null;
        Object obj = resolveAttribute(name);
        if(obj != null) {
            value = obj.toString();
        }
        return value;
    }

    @Override
    public final long getLong(String name) {
      long value = 0;
      Object attrValue = resolveAttribute(name);
      // Numbers convert directly; other values are parsed from their text. So "42" gives 42, while
      // "4.2" fails to parse and leaves 0.
      if(attrValue instanceof Number) {
          value = ((Number)attrValue).longValue();
      } else if (attrValue != null) {
          try {
            value = Long.parseLong(attrValue.toString());
          } catch (Exception e) {
              "getLong:".concat(String.valueOf(name));
              LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
          }
      }
      return value;
    }

    @Override
    public final float getFloat(String name) {
        float value = 0;
        Object attrValue = resolveAttribute(name);
        if(attrValue instanceof Number) {
            value = ((Number)attrValue).floatValue();
        } else if (attrValue != null) {
            try {
              value = Float.parseFloat(attrValue.toString());
            } catch (Exception e) {
                "getFloat:".concat(String.valueOf(name));
                LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
            }
        }
        return value;
    }

    @Override
    public final byte[] getBytes(String name) {
        // Returns an empty array, never null, when the attribute is missing or is not a byte
        // array.
        byte[] value = new byte[0];
        Object attrValue = resolveAttribute(name);
        if(attrValue instanceof byte[]) {
            value = (byte[])attrValue;
        }
        return value;
    }

    private Object resolveAttribute(String name) {
        Object value = null;
        value = getRawValue(name);
        // A null from the subclass, including a stored SQL NULL, falls through to the path-based
        // defaults below.
        if (value != null) {
            return value;
        }

        switch (name) {
            case "_size":
                // File.length gives the size in bytes, or 0 if the file does not exist.
                value = new File(this.path).length();
                break;
            case "_data":
                value = this.path;
                break;
            case "title":
                value = FileUtils.fileNameWithoutExtension(this.path).replace("\u00A0", "");
                break;
            case "_display_name":
                value = FileUtils.fileName(this.path).replace("\u00A0", "");
                break;
            // Seconds since the epoch at the time of the call, matching the seconds unit of
            // date_modified below.
            case "date_added":
                value = System.currentTimeMillis() / 1000;
                break;
            case "date_modified":
                value = new File(this.path).lastModified() / 1000;
                break;
            case "mime_type":
                value = FileUtils.mimeType(this.path);
                break;
            default:
                value = null;
                break;
        }
        return value;
    }

    protected abstract Object getRawValue(String name);

    @Override
    public final boolean hasAttribute(String name) {
        return filter.exists(name);
    }
}
