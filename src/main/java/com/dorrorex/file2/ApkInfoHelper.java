/*
 * Reads the package name, version and display label of an APK by path and keeps each result for
 * the life of the process. PackageInfoCache.getPackageInfo drives it. It parses the file through
 * the framework PackageParser by reflection, using parseBaseApk from Lollipop on and parsePackage
 * before. If that gives nothing it falls back to PackageManager.getPackageArchiveInfo, and for
 * paths under /data/app it swaps in the installed package's info. Every cached result is a
 * ReflectedPackageInfo whose nonLocalizedLabel holds the resolved label, which loadLabel reads
 * through an AssetManager from AssetManagerFactory. Reflective handles are looked up lazily into
 * static fields.
 */
package com.dorrorex.file2;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class ApkInfoHelper {

    /**
     * Takes the first usable label in this order: a non-empty nonLocalizedLabel, the labelRes text
     * loaded with a fresh AssetManager, a non-empty applicationInfo.name, then the package name.
     * applicationInfo must be non-null. For a ReflectedPackageInfo the first check normally
     * succeeds, because its constructors store the label there.
     */
    public static String getAppLabel(PackageInfo packageInfo) {
        if (!TextUtils.isEmpty(packageInfo.applicationInfo.nonLocalizedLabel)) {
            return packageInfo.applicationInfo.nonLocalizedLabel.toString();
        }
        String label = loadLabel(packageInfo, null);
        if (label != null) {
            return label;
        }
        if (!TextUtils.isEmpty(packageInfo.applicationInfo.name)) {
            return packageInfo.applicationInfo.name;
        }
        return packageInfo.packageName;
    }

    // label作应用名
    public static String loadLabel(PackageInfo packageInfo, AssetManager sharedInstance) {
        // Yields null when labelRes is 0, when no AssetManager opens on sourceDir or
        // publicSourceDir, or when anything is thrown while reading; catching Throwable keeps
        // every failure inside. A caller-supplied AssetManager is left open; only one created here
        // is held in sharedAssetManager and closed in finally.
        String result;
        AssetManager assetManager = null;
        AssetManager sharedAssetManager = null;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            Configuration config = new Configuration();

            if (packageInfo.applicationInfo.labelRes != 0) {
                assetManager = sharedInstance;
                if (assetManager == null) {
                    // AssetManagerFactory keeps the first of the two paths it can add, so when
                    // both are equal only one is used.
                    assetManager = AssetManagerFactory.create(new String[]{packageInfo.applicationInfo.sourceDir, packageInfo.applicationInfo.publicSourceDir});
                    sharedAssetManager = assetManager;
                }

                if (assetManager != null) {
                    Resources res = new Resources(assetManager, metrics, config);
                    result = res.getText(packageInfo.applicationInfo.labelRes).toString();
                } else {
                    result = null;
                }
            } else {
                result = null;
            }
        } catch (Throwable e) {
            LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
            result = null;
        } finally {
            if (sharedAssetManager != null) {
                sharedAssetManager.close();
            }
        }
        return result;
    }

    /**
     * PackageInfo filled either from a reflected parser package object or by copying another
     * PackageInfo. Both constructors end by storing the resolved label in
     * applicationInfo.nonLocalizedLabel, so later label reads need not reopen the APK.
     */
    static final class ReflectedPackageInfo extends PackageInfo {

        /**
         * Resolved from the class of the first parser object seen and reused for later ones; a
         * lookup that came back null is retried on the next construction.
         */
        static Field packageNameField;
        static Field versionNameField;
        static Field versionCodeField;
        static Field applicationInfoField;

        ReflectedPackageInfo(Object pkg, String sourceDir, AssetManager sharedInstance) {
            // A null parser object leaves every field at its default, applicationInfo included.
            if (pkg == null) {
                return;
            }

            if (applicationInfoField == null) {
                applicationInfoField = ReflectUtils.getField(pkg, "applicationInfo");
            }
            if (packageNameField == null) {
                packageNameField = ReflectUtils.getField(pkg, "packageName");
            }
            if (versionNameField == null) {
                versionNameField = ReflectUtils.getField(pkg, "mVersionName");
            }
            if (versionCodeField == null) {
                versionCodeField = ReflectUtils.getField(pkg, "mVersionCode");
            }

            if (packageNameField != null) {
                Object value = ReflectUtils.getFieldValue(pkg, packageNameField);
                // A missing or non-String value becomes an empty string, not null. Below, a
                // non-Number version code becomes 0 and any Number is narrowed with intValue.
                packageName = value instanceof String ? (String) value : "";
            }

            if (versionNameField != null) {
                Object value = ReflectUtils.getFieldValue(pkg, versionNameField);
                versionName = value instanceof String ? (String) value : "";
            }

            if (versionCodeField != null) {
                Object value = ReflectUtils.getFieldValue(pkg, versionCodeField);
                versionCode = value instanceof Number ? ((Number) value).intValue() : 0;
            }

            if (applicationInfoField != null) {
                Object value = ReflectUtils.getFieldValue(pkg, applicationInfoField);

                // Only the label-related fields of the parser's ApplicationInfo are copied, and
                // both source paths point at the parsed file so loadLabel can open it.
                applicationInfo = new ApplicationInfo();
                applicationInfo.sourceDir = sourceDir;
                applicationInfo.publicSourceDir = sourceDir;

                if (value instanceof ApplicationInfo) {
                    ApplicationInfo appInfo = (ApplicationInfo) value;
                    applicationInfo.labelRes = appInfo.labelRes;
                    applicationInfo.name = appInfo.name;
                    applicationInfo.nonLocalizedLabel = appInfo.nonLocalizedLabel;

                }
            }

            // When called from parseBaseApk, sharedInstance is the parser's own AssetManager, so
            // the label is read without reopening the file and parseBaseApk closes it afterwards.
            // When called from parsePackage it is null, and loadLabel opens and closes its own.
            String label = ApkInfoHelper.loadLabel(this, sharedInstance);
            // The resource label wins here, then the copied nonLocalizedLabel, then
            // applicationInfo.name, then the package name; getAppLabel instead puts
            // nonLocalizedLabel first.
            if (label == null) {
                if (!TextUtils.isEmpty(applicationInfo.nonLocalizedLabel)) {
                    label = applicationInfo.nonLocalizedLabel.toString();
                } else if (!TextUtils.isEmpty(applicationInfo.name)) {
                    label = applicationInfo.name;
                } else {
                    label = packageName;
                }
            }
            applicationInfo.nonLocalizedLabel = label;
        }

        /**
         * Copies identity, version, install times and the five label-related application fields
         * from a non-null packageInfo. With a null applicationInfo the copy stays empty: labelRes
         * is 0 and no label or name is set, so the label falls back to the package name.
         */
        ReflectedPackageInfo(PackageInfo packageInfo) {
            applicationInfo = new ApplicationInfo();

            packageName = packageInfo.packageName;
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            firstInstallTime = packageInfo.firstInstallTime;
            lastUpdateTime = packageInfo.lastUpdateTime;

            if (packageInfo.applicationInfo != null) {
                applicationInfo.sourceDir = packageInfo.applicationInfo.sourceDir;
                applicationInfo.publicSourceDir = packageInfo.applicationInfo.publicSourceDir;
                applicationInfo.labelRes = packageInfo.applicationInfo.labelRes;
                applicationInfo.name = packageInfo.applicationInfo.name;
                applicationInfo.nonLocalizedLabel = packageInfo.applicationInfo.nonLocalizedLabel;
            }

            applicationInfo.nonLocalizedLabel = ApkInfoHelper.getAppLabel(this);
        }
    }

    /**
     * An instance already of ReflectedPackageInfo is returned unchanged, so its label is not
     * resolved again.
     */
    public static PackageInfo toReflected(PackageInfo packageInfo) {
        if (packageInfo instanceof ReflectedPackageInfo) {
            return packageInfo;
        }
        return new ReflectedPackageInfo(packageInfo);
    }

    /**
     * Process-wide map from APK path to parsed info. Keys are the exact strings passed in, so two
     * spellings of one path are parsed and stored apart. Only non-null results go in and nothing
     * here removes them, so a file that fails to parse is retried on each call.
     */
    public static final class PackageInfoCache {

        private static final PackageInfoCache instance = new PackageInfoCache();
        private Map<String, PackageInfo> cache;

        private PackageInfoCache() {
            cache = new HashMap<>();
        }

        public static PackageInfoCache getInstance() {
            return instance;
        }

        /**
         * Parsing runs while holding this instance's lock, so concurrent callers wait on each
         * other and one path is not parsed twice at once.
         */
        public final PackageInfo getPackageInfo(PackageManager pkm, String path) {
            synchronized (this) {
                PackageInfo packageInfo = cache.get(path);
                if (packageInfo != null) {
                    // exists!
                    "getPackageInfo exists ".concat(String.valueOf(path));
                    LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
                } else {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            packageInfo = PackageParserReflect.parseBaseApk(path);
                        } else {
                            packageInfo = PackageParserReflect.parsePackage(path);
                        }

                        // Fallback when the reflective parse is unavailable or returns nothing.
                        if (packageInfo == null) {
                            packageInfo = pkm.getPackageArchiveInfo(path, PackageManager.GET_META_DATA);
                            "testAppParse ".concat(String.valueOf(path));
                            LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());

                            // set sourceDir and support nonLocalizedLabel
                            if (packageInfo != null) {
                                packageInfo.applicationInfo.sourceDir = path;
                                packageInfo.applicationInfo.publicSourceDir = path;
                                new StringBuilder("testAppParse ").append(packageInfo.packageName);
                                LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());

                                packageInfo = new ReflectedPackageInfo(packageInfo);
                            }
                        }

                        if (packageInfo != null) {
                            String packageName = packageInfo.packageName;
                            // For a path under /data/app, the installed package's info replaces
                            // the parsed one. If that lookup throws, packageInfo keeps the parsed
                            // value, which is still cached below.
                            if (path.startsWith("/data/app") && !TextUtils.isEmpty(packageName)) {
                                packageInfo = pkm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                            }
                        }
                    } catch (Exception e) {
                        LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
                    }

                    if (packageInfo != null) {
                        // Info from PackageManager is not yet wrapped, so toReflected resolves its
                        // label here; results that are already wrapped pass through.
                        packageInfo = ApkInfoHelper.toReflected(packageInfo);
                        // save info
                        cache.put(path, packageInfo);
                    }
                }
                return packageInfo;
            }
        }
    }

    /**
     * Reflection helpers that take a Class or an instance as owner; lookup and access failures
     * come back as null.
     */
    static final class ReflectUtils {

        /**
         * Tries methods declared on the class itself, private ones included, then public ones
         * including inherited methods, and makes the hit accessible. Returns null when neither
         * lookup finds it. getField below follows the same order for fields.
         */
        static Method getMethod(Object owner, String name, Class<?>[] paramsTypes) {
            Method method = null;
            try {
                Class<?> sourceClass = null;
                if (owner instanceof Class<?>) {
                    sourceClass = ((Class<?>) owner);
                } else {
                    sourceClass = owner.getClass();
                }

                try {
                    method = sourceClass.getDeclaredMethod(name, paramsTypes);
                } catch (Exception e) {
                    method = sourceClass.getMethod(name, paramsTypes);
                }

                if (method != null) {
                    method.setAccessible(true);
                }
            } catch (NoSuchMethodException e) {
                LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
            }
            return method;
        }

        static Field getField(Object owner, String fieldName) {
            Field field = null;
            try {
                Class<?> sourceClass = null;
                if (owner instanceof Class<?>) {
                    sourceClass = ((Class<?>) owner);
                } else {
                    sourceClass = owner.getClass();
                }

                try {
                    field = sourceClass.getDeclaredField(fieldName);
                } catch (Exception e) {
                    field = sourceClass.getField(fieldName);
                }
                if (field != null) {
                    field.setAccessible(true);
                }
            } catch (NoSuchFieldException e) {
                LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
            }
            return field;
        }

        /**
         * Returns null for a null field or an access failure, so a field holding null cannot be
         * told apart from a failure.
         */
        static Object getFieldValue(Object owner, Field field) {
            Object result = null;
            try {
                Class<?> sourceClass = null;
                if (owner instanceof Class<?>) {
                    sourceClass = ((Class<?>) owner);
                } else {
                    sourceClass = owner.getClass();
                }

                if (field != null) {
                    result = field.get(owner);
                }
            } catch (IllegalAccessException e) {
                LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
            }
            return result;
        }

        /**
         * Null comes back for a null method, an access failure, an exception thrown by the target,
         * or a void method.
         */
        static Object invokeMethod(Object receiver, Method method, Object[] args) {
            Object result = null;
            if (method != null) {
                try {
                    result = method.invoke(receiver, args);
                } catch (IllegalAccessException e) {
                    LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
                } catch (InvocationTargetException e) {
                    LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
                }
            }
            return result;
        }
    }

    /**
     * Handles onto the framework PackageParser. Only the constructor and parse method that match
     * the running platform level are resolved: a no-argument constructor with parseBaseApk from
     * Lollipop on, and a path-taking constructor with parsePackage before.
     */
    static final class PackageParserReflect {

        static Class packageParserClass;

        static Constructor parserConstructor;
        static Constructor legacyParserConstructor;

        static Method parseBaseApkMethod;
        static Method parsePackageMethod;

        static Method fallbackParseMethod;

        private static void ensureInitialized() {
            // The class lookup is retried on each call until it succeeds; each constructor or
            // method pair is looked up only while both of its members are still null.
            if (packageParserClass == null) {
                try {
                    packageParserClass = Class.forName("android.content.pm.PackageParser");
                } catch (ClassNotFoundException e) {
                    LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
                }
            }

            if (packageParserClass == null) {
                return;
            }

            if (parserConstructor == null && legacyParserConstructor == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        parserConstructor = packageParserClass.getConstructor();
                    } catch (NoSuchMethodException e) {
                        LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
                    }
                } else {
                    try {
                        legacyParserConstructor = packageParserClass.getConstructor(String.class);
                    } catch (NoSuchMethodException e) {
                        LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
                    }
                }
            }

            if (parseBaseApkMethod == null && parsePackageMethod == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The parameter types must match exactly; a mismatch leaves the handle null,
                    // and the parse methods then return null.
                    parseBaseApkMethod = ReflectUtils.getMethod(
                            packageParserClass, "parseBaseApk", new Class<?>[]{File.class, AssetManager.class, int.class});
                } else {
                    parsePackageMethod = ReflectUtils.getMethod(
                            packageParserClass, "parsePackage", new Class<?>[]{File.class, String.class, DisplayMetrics.class, int.class});
                }
            }
        }

        private static Object newParser() {
            Object obj = null;
            if (parserConstructor != null) {
                try {
                    obj = parserConstructor.newInstance(new Object[]{});
                } catch (Exception e) {
                    LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
                }
            }
            return obj;
        }

        private static Object newLegacyParser(String packageFilePath) {
            Object obj = null;
            if (legacyParserConstructor != null) {
                try {
                    obj = legacyParserConstructor.newInstance(new Object[]{packageFilePath});
                } catch (Exception e) {
                    LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
                }
            }
            return obj;
        }

        /**
         * Returns null when the method is unresolved, when no AssetManager opens on the file, when
         * the parser cannot be built, or when the parse yields nothing. The one AssetManager
         * serves both the parser and ReflectedPackageInfo's label lookup, and it is closed only
         * after that constructor returns.
         */
        private static PackageInfo parseBaseApk(String apkPath) {
            ensureInitialized();
            if (parseBaseApkMethod == null) {
                return null;
            }

            PackageInfo packageInfo = null;
            AssetManager assetManager = AssetManagerFactory.create(new String[]{apkPath});
            if (assetManager != null) {
                Object packageParser = newParser();
                if (packageParser != null) {
                    try {
                        Object pkg = ReflectUtils.invokeMethod(packageParser, parseBaseApkMethod, new Object[]{new File(apkPath), assetManager, PackageManager.GET_META_DATA});
                        if (pkg != null) {
                            packageInfo = new ReflectedPackageInfo(pkg, apkPath, assetManager);
                        }
                    } catch (Exception e) {
                        LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
                    }
                }
                assetManager.close();
            }
            return packageInfo;
        }

        private static PackageInfo parsePackage(String apkPath) {
            ensureInitialized();
            if (parsePackageMethod == null) {
                return null;
            }

            PackageInfo packageInfo = null;
            Object packageParser = newLegacyParser(apkPath);
            if (packageParser != null) {
                try {
                    DisplayMetrics metrics = new DisplayMetrics();
                    metrics.setToDefaults();

                    // The same path goes in both as the File argument and as the String argument.
                    Object pkg = ReflectUtils.invokeMethod(packageParser, parsePackageMethod, new Object[]{new File(apkPath), apkPath, metrics, PackageManager.GET_META_DATA});
                    if (pkg != null) {
                        packageInfo = new ReflectedPackageInfo(pkg, apkPath, null);
                    }
                } catch (Exception e) {
                    LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
                }
            }
            return packageInfo;
        }
    }

    static final class AssetManagerFactory {

        static Method addAssetPathMethod;

        /**
         * Paths are tried in order with nulls skipped, and the loop stops at the first one
         * addAssetPath accepts with a non-zero result. If none is accepted or construction throws,
         * the manager is closed and null is returned. The caller owns a non-null result and must
         * close it.
         */
        public static AssetManager create(String[] pathArray) {
            if (addAssetPathMethod == null) {
                addAssetPathMethod = ReflectUtils.getMethod(AssetManager.class, "addAssetPath", new Class<?>[]{String.class});
            }

            AssetManager assetManager = null;
            boolean passed = false;
            try {
                assetManager = AssetManager.class.newInstance();
                for (String apkPath : pathArray) {
                    if (apkPath != null && addAssetPathMethod != null) {
                        Object result = ReflectUtils.invokeMethod(assetManager, addAssetPathMethod, new Object[]{apkPath});
                        if (result != null && ((Integer) result != 0)) {
                            passed = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
            }

            if (!passed && assetManager != null) {
                assetManager.close();
                assetManager = null;
            }
            return assetManager;
        }
    }
}
