/*
 * Static helpers shared across the app's screens: keyboard and system-setting queries, letter
 * avatars cached in a static map, QR scan handling that adds or updates the hotspot receive
 * fragment, navigation to the home, video and folder screens, conversion of scan and download
 * records into transport beans, and selecting and deleting those beans. Many methods read
 * process-wide singletons rather than taking them as arguments, such as the application context,
 * TransferManager, TransferManager3 and the skin holder. Selection feeds TransferManager3's file
 * entries in two ways: selectItemWithAnimation adds and removes on the calling thread, while
 * setItemSelectState defers both to the worker pool. Several methods swallow exceptions and return
 * a fallback value or false instead.
 */
package com.ai.vshare.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.vshare.VShareApplication;
import com.ai.vshare.base.BaseActivity;
import com.ai.vshare.contract.ItemListProvider;
import com.ai.vshare.contract.OptionalMarker;
import com.ai.vshare.d.model.TransferTask;
import com.ai.vshare.dialog.DialogHelper;
import com.ai.vshare.home.HomeActivity;
import com.ai.vshare.home.VideoFullScreenActivity;
import com.ai.vshare.home.search.SearchActivity;
import com.ai.vshare.home.sharecenter.local.fragment.HotspotReceiveFragment;
import com.ai.vshare.home.sharecenter.local.folderopen.FolderOpenActivity;
import com.ai.vshare.home.sharecenter.local.view.FileSelectBottomView;
import com.ai.vshare.qr.activity.CaptureActivity;
import com.ai.vshare.qr.encode.ShareLinkCodec;
import com.ai.vshare.skin.SkinResources;
import com.ai.vshare.widget.CircleTextDrawable;
import com.ai.vshare.widget.SelectView;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.share.aio.R;
import com.dorrorex.bean.AppBean;
import com.dorrorex.bean.AvatarInfo;
import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.DocGroupBean;
import com.dorrorex.bean.FileTransportBean;
import com.dorrorex.bean.PicCategoryBean;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.SimpleTransportBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.bean.WifiApConfig;
import com.dorrorex.cache.BitmapCache;
import com.dorrorex.config.TransferManager;
import com.dorrorex.network.download.database.entity.DownloadTask;
import com.dorrorex.permission.PermissionConstants;
import com.dorrorex.permission.PermissionRequest;
import com.dorrorex.scan.FileScanner;
import com.dorrorex.scan.entry.ApkScanEntry;
import com.dorrorex.scan.entry.AppScanItem;
import com.dorrorex.scan.entry.FileEntry;
import com.dorrorex.scan.entry.MediaScanEntry;
import com.dorrorex.scan.entry.PackageScanEntry;
import com.dorrorex.protocol.bean.ClientInfo;
import com.dorrorex.server.core.ServerHolder;
import com.dorrorex.stat.WaLog;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.StringUtils;
import com.dorrorex.util.ToastUtils;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Utility methods for UI interactions, system settings, and common operations.
 */
public final class AppUtils {

  // ── Input ───────────────────────────────────────────────────────────────

  /**
   * Shows the soft keyboard for a specific view.
   */
  public static void showSoftInput2(Context context, View view) {
    InputMethodManager imm = (InputMethodManager) context
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    // Flags 0 request a plain show; the IME targets the given view, which is expected to be the
    // one holding focus.
    imm.showSoftInput(view, 0);
  }

  /**
   * Hides the soft keyboard for a specific view.
   */
  public static void hideSoftInput(View view) {
    InputMethodManager imm = (InputMethodManager) view.getContext()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    // isActive() with no argument reports whether any view is active in the input method; when it
    // is false there is nothing to hide, so the call is skipped.
    if (imm.isActive()) {
      imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }
  }

  /**
   * Checks if the software keyboard is currently visible.
   */
  public static boolean isKeyboardVisible(View rootView) {
    Rect rect = new Rect();
    // The visible frame's bottom moves up when the keyboard overlaps the window, so the gap
    // between the root's bottom and that frame is taken as the keyboard height.
    rootView.getWindowVisibleDisplayFrame(rect);
    float density = rootView.getResources().getDisplayMetrics().density;
    // The threshold is 200dp in pixels: at density 3.0 the gap must exceed 600px, and any smaller
    // gap reads as not visible.
    return (rootView.getBottom() - rect.bottom) > (200 * density);
  }

  /**
   * Determines whether the software keyboard is likely open based on the
   * decor view height and the visible display frame.
   */
  public static boolean isSoftKeyboardOpen(Activity activity) {
    int totalHeight = activity.getWindow().getDecorView().getHeight();
    Rect visibleFrame = new Rect();
    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
    // Integer math multiplies before dividing: a 1920px decor view gives 1280, so the keyboard
    // counts as open once the visible bottom is above 1280px, that is when more than a third of
    // the height is covered.
    return totalHeight * 2 / 3 > visibleFrame.bottom;
  }

  // ── System Setting ──────────────────────────────────────────────────────

  /**
   * Gets the current system screen brightness, 127 if it is not set.
   */
  public static int getScreenBrightness() {
    // Uses the application context, so it can be called without an Activity; the third argument is
    // the value returned when the key is missing.
    return Settings.System.getInt(
        VShareApplication.getContext().getContentResolver(), "screen_brightness", 127);
  }

  /**
   * Attempts to set the screen brightness to the requested value, switching
   * automatic brightness off first.
   *
   * @param brightness The brightness level.
   * @return true if successful, false otherwise.
   */
  public static boolean setScreenBrightness(int brightness) {
    ContentResolver resolver = VShareApplication.getContext().getContentResolver();
    try {
      // getInt without a default throws SettingNotFoundException when the mode key is missing;
      // that, and a SecurityException when the app may not write system settings, both land in the
      // catch and yield false.
      int mode = Settings.System.getInt(resolver, "screen_brightness_mode");
      // In automatic mode the stored level is not what the screen uses, so the mode is switched to
      // manual first; the switch stays in place even if the following write fails.
      if (mode == 1) { // SCREEN_BRIGHTNESS_MODE_AUTOMATIC
        Settings.System.putInt(resolver, "screen_brightness_mode", 0); // manual
      }
      // Returns putInt's own result, so false also covers a write the settings provider rejected.
      return Settings.System.putInt(resolver, "screen_brightness", brightness);
    } catch (Exception ignored) {
    }
    return false;
  }

  /**
   * Gets the current volume of the MUSIC stream, or -1 on failure.
   */
  public static int getVolume() {
    try {
      // Any failure, including a null service, is caught and reported as -1, which callers can
      // tell apart from a real level, since levels start at 0.
      AudioManager audioManager = (AudioManager) VShareApplication.getContext()
          .getSystemService(Context.AUDIO_SERVICE);
      return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    } catch (Exception ignored) {
    }
    return -1;
  }

  /**
   * Gets the maximum possible volume for the MUSIC stream.
   */
  public static int getMaxVolume() {
    try {
      // Falls back to 100 rather than a sentinel, so a caller dividing by this value does not
      // divide by zero when the service fails.
      AudioManager audioManager = (AudioManager) VShareApplication.getContext()
          .getSystemService(Context.AUDIO_SERVICE);
      return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    } catch (Exception ignored) {
    }
    return 100;
  }

  /**
   * Adjusts the system volume up or down.
   */
  public static void adjustVolume(boolean up) {
    try {
      AudioManager audioManager = (AudioManager) VShareApplication.getContext()
          .getSystemService(Context.AUDIO_SERVICE);
      // Moves the music stream by one step; FLAG_PLAY_SOUND plays the feedback tone, and
      // exceptions are swallowed.
      audioManager.adjustStreamVolume(
          AudioManager.STREAM_MUSIC,
          up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
          AudioManager.FLAG_PLAY_SOUND);
    } catch (Exception ignored) {
    }
  }

  // ── Avatar & Icons ──────────────────────────────────────────────────────

  private static SparseArray<Drawable> drawableCache = new SparseArray<>();

  /**
   * Gets the avatar drawable for the given icon type, or the launcher icon
   * when the type is -1.
   */
  public static Drawable getFileIcon(Context context, int iconType, String iconData) {
    if (iconType == -1) {
      // Type -1 bypasses the avatar loader and uses the launcher icon; every other type, including
      // unknown ones, goes to AvatarInfo.loadAvatar with iconData.
      return context.getResources().getDrawable(R.mipmap.ic_launcher);
    }
    return AvatarInfo.loadAvatar(iconType, iconData);
  }

  /**
   * Creates a circular text (letter) drawable for a contact/device name.
   */
  public static Drawable getLetterDrawable(String cacheKey, String name, Context context) {
    // Null or empty names yield null, so callers must handle a missing drawable.
    if (TextUtils.isEmpty(name)) {
      return null;
    }
    // Only the first character is drawn, upper-cased: "bob" becomes "B".
    String normalizedName = name.charAt(0) + "";
    normalizedName = normalizedName.toUpperCase();
    // A one-character string's hashCode equals its char code, so index is never negative; "B"
    // gives 66, and the palette slot is 66 modulo the palette length, so the color depends only on
    // the initial.
    int index = Math.abs(normalizedName.hashCode());
    // The cache key mixes cacheKey with the full name, so two names with the same initial share a
    // color but get separate cache entries.
    int colorKey = (cacheKey + name).hashCode();

    // Entries stay in the static drawableCache until clearDrawableCache runs; a cached drawable is
    // returned as is, so its letter and color are those built on the first call with that key.
    Drawable drawable = drawableCache.get(colorKey);
    if (drawable == null) {
      int color = context.getResources().getColor(
          AvatarColors.COLORS[index % AvatarColors.COLORS.length]);
      // The letter size is 22dp, converted to pixels by CommonUtils.
      drawable = new CircleTextDrawable(color, normalizedName, CommonUtils.dpToPx(22.0F));
      drawableCache.put(colorKey, drawable);
    }
    return drawable;
  }

  /**
   * Clears the letter drawable cache.
   */
  public static void clearDrawableCache() {
    // Drops every cached letter drawable; later calls rebuild them from the current resources.
    drawableCache.clear();
  }

  // ── Transfer ────────────────────────────────────────────────────────────

  /**
   * Warns the user when a pending folder entry needs a feature that is not
   * supported.
   */
  public static void checkFeatureSupport() {
    boolean containsFolder = false;
    // Scans TransferManager3's pending tasks for one with file type 4, stopping at the first
    // match.
    for (ProgressBean bean : TransferManager3.getInstance().pendingTasks.values()) {
      if (bean.fileType == 4) {
        containsFolder = true;
        break;
      }
    }
    if (containsFolder) {
      // The toast shows only when such an entry exists and canSendBytes(4L) returns false; nothing
      // is returned, so callers cannot tell whether the warning appeared.
      if (!TransferManager.getInstance().canSendBytes(4L)) {
        ToastUtils.showToast(AppContext.appContext,
            R.string.feature_not_supported, Toast.LENGTH_SHORT);
      }
    }
  }

  /**
   * Removes the first item from a list whose hash code matches the given item.
   */
  public static <T extends TransportBean> void removeItem(List<T> list, TransportBean item) {
    int index = -1;
    // Matching uses getHashCode, not equals or identity, so a different instance with the same
    // hash value is removed; only the first match goes, and no match leaves the list unchanged.
    for (int i = 0; i < list.size(); i++) {
      if (list.get(i).getHashCode() == item.getHashCode()) {
        index = i;
        break;
      }
    }
    if (index >= 0 && index < list.size()) {
      list.remove(index);
    }
  }

  // ── Navigation ──────────────────────────────────────────────────────────

  /**
   * Handles a scanned QR code: connects to the hotspot it describes, or shows
   * the raw text when it cannot be parsed.
   */
  public static void handleScanResult(String result,
      FragmentActivity activity, String source) {
    // A null result returns silently, with no dialog or toast.
    if (result == null) {
      return;
    }
    // A null parse result sends the raw text to a message dialog; otherwise task.offset picks the
    // branch, and offsets other than 0, 1 and 2 do nothing.
    TransferTask task = ShareLinkCodec.parse(result);
    if (task == null) {
      DialogHelper.showMessageDialog(activity, result);
    } else if (task.offset == 0) {
      // The parsed task fields are mapped onto a WifiApConfig: url becomes the SSID, paused the
      // secure flag, filePath the name, mimeType the key and priority the channel name.
      WifiApConfig config = new WifiApConfig();
      config.ssidValue = task.url;
      config.keyValue = "192.168.43.1";
      config.isSecure = task.paused;

      // The SSID is split on dashes and the third segment, when present, is handed to parseConfig:
      // for "a-b-c" it receives "c"; with fewer than three segments the call is skipped.
      String[] splits = task.url.split("-");
      config.nameValue = task.filePath;
      config.keyValue = task.mimeType;
      config.channelName = String.valueOf(task.priority);

      if (splits.length > 2) {
        config.parseConfig(splits[2], true);
      }
      // A state of -1 leaves idValue at WifiApConfig's default.
      if (task.state != -1) {
        config.idValue = task.state;
      }
      // showDiscoverFragment records "scan" in StoragePaths.selectedPath, and applies this config
      // only when the fragment is already in the fragment manager.
      AppUtils.showDiscoverFragment(config, activity,
          R.id.discover_hotspot_fragment_container, source, "scan");
    } else if (task.offset == 1 || task.offset == 2) {
      // Offsets 1 and 2 show a long toast with the qr_ap_share_version_too_old string instead of
      // connecting.
      String tips = activity.getResources().getString(R.string.qr_ap_share_version_too_old);
      ToastUtils.showToast(activity, tips, Toast.LENGTH_LONG);
    }
  }

  /**
   * Shows the hotspot discovery fragment. On Android M and later the user is
   * asked to enable location first.
   */
  public static boolean showDiscoverFragment(WifiApConfig config,
      final FragmentActivity fragmentActivity,
      int containerId, String source, String path) {
    // The path is stored before any check, so it is set even when the method returns false for the
    // location prompt or a failed commit.
    StoragePaths.selectedPath = path;

    // From Android M on, the location check comes first; with location off only the dialog is
    // shown and the fragment is neither added nor updated.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !CommonUtils.isLocationEnabled()) {
      DialogHelper.showDialog(2,
          fragmentActivity, new DialogHelper.Callback() {
            @Override
            public boolean shouldConfirm() {
              // The location settings screen is started with request code 10, so its result comes
              // back to this activity's onActivityResult.
              Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
              fragmentActivity.startActivityForResult(intent, 10);
              return true;
            }

            @Override
            public void onConfirm() {
              DialogHelper.dismissDialog();
            }

            @Override
            public void onViewCreated(View view) {

            }
          });
      return false;
    }
    // The fragment is looked up by its class simple name, the same tag used when adding it below,
    // so repeated calls reuse one instance.
    HotspotReceiveFragment fragment = (HotspotReceiveFragment) fragmentActivity.getSupportFragmentManager()
        .findFragmentByTag(HotspotReceiveFragment.class.getSimpleName());
    if (fragment == null) {
      fragment = HotspotReceiveFragment.newInstanceFromEntry(source);
    }
    try {
      // A fragment not yet in the manager is only added, and config is not applied on that call;
      // one already there connects to config, or shows its scan hint when config is null.
      if (!fragmentActivity.getSupportFragmentManager().getFragments().contains(fragment)) {
        fragmentActivity.getSupportFragmentManager().beginTransaction()
            .add(containerId, fragment,
                HotspotReceiveFragment.class.getSimpleName())
            .commit();
      } else if (config != null) {
        fragment.connectToHotspot(config, false, "0");
      } else {
        fragment.showScanHint();
      }
      // Exceptions, such as the IllegalStateException commit throws after the activity has saved
      // its state, are swallowed and reported as false.
      return true;
    } catch (Exception ignored) {
    }
    return false;
  }

  /**
   * Removes the hotspot discovery fragment from the activity.
   */
  public static boolean removeDiscoverFragment(FragmentActivity fragmentActivity) {
    HotspotReceiveFragment fragment = (HotspotReceiveFragment) fragmentActivity.getSupportFragmentManager()
        .findFragmentByTag(HotspotReceiveFragment.class.getSimpleName());
    // Returns false without logging when no fragment with the tag exists.
    if (fragment != null) {
      fragmentActivity.getSupportFragmentManager().beginTransaction()
          .remove(fragment)
          .commit();
      // After the removal is committed, a click event is sent carrying the fragment's current path
      // as action, its entry under "k_e" and its state name as page.
      WaLog.Builder builder = new WaLog.Builder();
      builder.logType = "ck";
      builder.module = "link";
      builder.action = fragment.getCurrentPath();
      // addParam's return value is reassigned, so the remaining fields are set on whatever builder
      // addParam returns.
      builder = builder.addParam("k_e", fragment.entry);
      builder.page = fragment.getStateName();
      builder.ckUrl = "back";
      builder.send();
      return true;
    }
    return false;
  }

  /**
   * Opens the HomeActivity with the given device, or hands the device to it
   * directly when it is already the current activity.
   */
  public static void openHomeActivity(Activity activity, Bundle extras, DeviceInfo deviceInfo) {
    if (activity == null) {
      return;
    }
    // From any other activity a new intent is built; from HomeActivity itself the device goes
    // straight to showSession with no intent.
    if (!(activity instanceof HomeActivity)) {
      Intent intent = new Intent(activity, HomeActivity.class);
      if (extras != null) {
        intent.putExtras(extras);
      }
      // Extras are copied first, so the action and the "connect_bean" device set afterwards
      // override same-named values in extras; a null deviceInfo is still put under that key.
      intent.setAction(HomeActivity.openSessionAction);
      intent.putExtra("connect_bean", deviceInfo);
      // CLEAR_TOP with SINGLE_TOP finishes activities above an existing HomeActivity and delivers
      // this intent to it through onNewIntent instead of creating a second instance.
      intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
          | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      activity.startActivity(intent);
    } else {
      ((HomeActivity) activity).showSession(true, null, deviceInfo);
    }
  }

  /**
   * Transitions into the main dashboard using the currently connected peer.
   */
  public static void openHomeWithCurrentConnection() {
    // getCurrentActivity may return null, in which case openHomeActivity does nothing; a null peer
    // is passed through as is.
    openHomeActivity(BaseActivity.getCurrentActivity(), null,
        TransferManager.getInstance().connectedPeer);
  }

  /**
   * Transitions into the main dashboard.
   */
  public static void openHomeWithDevice(DeviceInfo connectedPeer) {
    openHomeActivity(BaseActivity.getCurrentActivity(), null, connectedPeer);
  }

  /**
   * Closes the current connection session.
   */
  public static void closeCurrentConnection() {
    DeviceInfo connectedPeer = TransferManager.getInstance().connectedPeer;
    // An online connected peer is closed by notifying the server with a null client; an offline or
    // missing peer is dropped through disconnectPeer.
    if (connectedPeer != null && connectedPeer.isOnline) {
      ServerHolder.getInstance()
          .notifyStatus((ClientInfo) null);
    } else {
      TransferManager.getInstance().disconnectPeer();
    }
  }

  // ── Open ────────────────────────────────────────────────────────────────

  /**
   * Opens an item using default system associations.
   */
  public static void openItem(Activity activity, TransportBean item) {
    openItemWithAdapter(activity, item, null);
  }

  /**
   * Opens an item using default system associations with an associated adapter
   * to collect related entities (the video list for videos).
   */
  public static void openItemWithAdapter(Activity activity, TransportBean item,
      BaseAdapter adapter) {
    if (item != null) {
      // Type 6 items open by path unless they are an AppBean with a non-zero fileSize2;
      // convertAppItem fills fileSize2 from the install time, so scanned installed apps are not
      // opened here.
      if (item.fileType == 6) {
        if (!(item instanceof AppBean && ((AppBean) item).fileSize2 != 0)) {
          FileOpener.openFile(activity, item.filePath);
        }
      } else if (item.fileType == 2) {
        Intent intent = new Intent(activity, VideoFullScreenActivity.class);
        ArrayList<TransportBean> arr = new ArrayList<>();
        // The video list comes from the adapter only when it implements ItemListProvider and
        // returns a non-null list; it keeps only type 2 entries, in adapter order.
        if (adapter != null && adapter instanceof ItemListProvider) {
          List<TransportBean> list = ((ItemListProvider) adapter).getItems();
          if (list != null) {
            for (TransportBean t : list) {
              if (t.fileType == 2) {
                arr.add(t);
              }
            }
            // indexOf uses equals, so video_pos is -1 when the clicked item is not in the filtered
            // list; without a provider neither extra is set and only video_item goes in.
            intent.putExtra("video_pos", arr.indexOf(item));
            intent.putParcelableArrayListExtra("video_list", arr);
          }
        }
        intent.putExtra("video_item", item);
        activity.startActivity(intent);
      } else if (item.fileType == 4 && !item.isCategory) {
        // Non-category type 4 entries open FolderOpenActivity on a "real" path with categoryId as
        // the type; from SearchActivity two more flags are set, key_check_show true and key_titile
        // false.
        Intent intent = new Intent(activity, FolderOpenActivity.class);
        intent.putExtra("keyPath", item.filePath);
        intent.putExtra("kfileType", item.categoryId);
        intent.putExtra("fodertype", "real");
        if (activity instanceof SearchActivity) {
          intent.putExtra("key_check_show", true);
          intent.putExtra("key_titile", false);
        }
        activity.startActivity(intent);
      } else if (item.fileType == 4) {
        // Category entries of type 4 open the same screen marked "noReal" and also pass hashId as
        // the record id.
        Intent intent = new Intent(activity, FolderOpenActivity.class);
        intent.putExtra("keyPath", item.filePath);
        intent.putExtra("fodertype", "noReal");
        intent.putExtra("kfileType", item.categoryId);
        intent.putExtra("keyRecordId", item.hashId);
        activity.startActivity(intent);
      } else {
        // All remaining types open by path through FileOpener.
        FileOpener.openFile(activity, item.filePath);
      }
    }
  }

  /**
   * Selects or deselects an item, flying a copy of its icon towards the
   * bottom toolbar when selected.
   */
  public static void selectItemWithAnimation(Activity activity, SelectView selectView,
      ImageView iconView, boolean select, final TransportBean item) {
    if (select) {
      if (iconView != null) {
        // The icon's bitmap is found by drawable type: a RoundedDrawable gives its source bitmap,
        // a BitmapDrawable its bitmap, and anything else is rendered into a new ARGB bitmap at its
        // intrinsic size.
        Drawable drawable = iconView.getDrawable();
        Bitmap bitmap;
        if (drawable instanceof RoundedDrawable) {
          bitmap = ((RoundedDrawable) drawable).getSourceBitmap();
        } else {
          Drawable drawable1 = iconView.getDrawable();
          if (drawable1 == null) {
            bitmap = null;
          } else if (drawable1 instanceof BitmapDrawable
              && ((BitmapDrawable) drawable1).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable1).getBitmap();
          } else {
            int width = drawable1.getIntrinsicWidth();
            int height = drawable1.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable1.setBounds(0, 0, width, height);
            drawable1.draw(canvas);
          }
        }
        if (bitmap != null && item.filePath != null) {
          // progressRatio receives the bitmap's aspect ratio, so 200x100 gives 2.0, and the bitmap
          // is stored in BitmapCache under the file path.
          item.progressRatio = 1f * bitmap.getWidth() / bitmap.getHeight();
          BitmapCache.put(item.filePath, bitmap);
        }

        // The fly-to-bar animation runs only in activities implementing OptionalMarker and once
        // FileSelectBottomView.location holds a non-zero x, which is used as the target point.
        if (activity != null && activity instanceof OptionalMarker) {
          final int loc[] = FileSelectBottomView.location;
          if (loc[0] != 0) {
            // A snapshot of the icon at its current size is drawn into a fresh bitmap and shown in
            // an ImageView added to the decor view, so it can move across the whole window.
            int location[] = new int[2];
            iconView.getLocationInWindow(location);
            final ImageView view = new ImageView(AppContext.appContext);
            final Bitmap cacheBitmap = Bitmap
                .createBitmap(iconView.getWidth(), iconView.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cacheBitmap);
            iconView.layout(iconView.getLeft(), iconView.getTop(),
                iconView.getRight(), iconView.getBottom());
            iconView.draw(canvas);
            view.setImageBitmap(cacheBitmap);
            final ViewGroup p = (ViewGroup) activity.getWindow().getDecorView();
            p.addView(view, new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

            // Items lying under the bottom view are not animated.
            if (!(location[1] > CommonUtils.getScreenHeight() - AppContext.appContext
                .getResources()
                .getDimension(R.dimen.transfer_bottom_view_height))) {
              // Moves from the icon's window position to the target, offset by a quarter of the
              // icon width and half its height: a 96x96 icon aimed at (500, 1800) ends at (476,
              // 1752).
              TranslateAnimation translateAnimation = new TranslateAnimation(
                  location[0], loc[0] - iconView.getWidth() / 4,
                  location[1], loc[1] - iconView.getHeight() / 2);
              translateAnimation.setInterpolator(new AccelerateInterpolator());
              translateAnimation.setFillAfter(true);
              // Scale and alpha use the default pivot at the view's top-left, shrinking from 0.98
              // to 0.5 and fading to half opacity; since the set does not share an interpolator,
              // only the translation uses AccelerateInterpolator.
              ScaleAnimation mScaleAnimation = new ScaleAnimation(0.98f, 0.5f,
                  0.98f,
                  0.5f);
              AlphaAnimation mAlphaAnimation = new AlphaAnimation(1.f, 0.5f);

              AnimationSet mAnimationSet = new AnimationSet(false);
              // fillAfter holds the final frame after the 700ms run, so the overlay does not jump
              // back before it is removed.
              mAnimationSet.setFillAfter(true);
              mAnimationSet.addAnimation(mScaleAnimation);
              mAnimationSet.addAnimation(translateAnimation);
              mAnimationSet.addAnimation(mAlphaAnimation);
              mAnimationSet.setDuration(700);
              view.startAnimation(mAnimationSet);
              mAnimationSet.setAnimationListener(
                  new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                      // Removal is posted to the decor view rather than done inline, so the view
                      // is not detached during the draw pass that ends the animation.
                      p.post(new Runnable() {
                        @Override
                        public void run() {
                          p.removeView(view);
                        }
                      });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                  });
            } else {
              // The overlay added above is removed at once, so it does not stay on screen.
              p.removeView(view);
            }
          }
        }
      }
      // The entry is registered on the calling thread, whether or not an icon or animation was
      // available; deselection removes it the same way.
      TransferManager3.getInstance().addFileEntry(item);
      selectView.setSelectState(true);
    } else {
      selectView.setSelectState(false);
      TransferManager3.getInstance().removeFileEntry(item);
    }
  }


  // ── File Entry Converters ────────────────────────────────────────────────

  /**
   * Converts a FileEntry into a specific TransportBean depending on the
   * provided category ID or intrinsic file types.
   */
  public static TransportBean convertToItem(FileEntry fileEntry, int categoryType) {
    // Subclasses are tested in this order, and each goes to its own converter without using
    // categoryType.
    if (fileEntry instanceof AppScanItem) {
      return convertAppItem((AppScanItem) fileEntry);
    } else if (fileEntry instanceof MediaScanEntry) {
      return convertAudioItem((MediaScanEntry) fileEntry);
    } else if (fileEntry instanceof PackageScanEntry) {
      return convertVideoItem((PackageScanEntry) fileEntry);
    } else if (fileEntry instanceof ApkScanEntry) {
      return convertDocumentItem((ApkScanEntry) fileEntry);
    } else {
      TransportBean item = null;
      // An entry whose name maps to type 6 is first tried as an AppBean filled from the file; if
      // the fill fails it falls through to the generic bean below.
      if (FileUtils.getCategoryType(fileEntry.name) == 6) {
        AppBean appBean = new AppBean();
        if (FileUtils.fillFileInfo(new File(fileEntry.path), appBean)) {
          item = appBean;
        }
        if (item != null) {
          return item;
        }
      }

      // The generic bean is skipped only when categoryType is 6 and the name also maps to 6, that
      // is when the AppBean fill failed for an app request; the method then returns null.
      if (6 != categoryType
          || FileUtils.getCategoryType(fileEntry.name) != 6) {
        File file = new File(fileEntry.path);
        item = new TransportBean();
        item.filePath = fileEntry.path;
        if (!TextUtils.isEmpty(fileEntry.name)) {
          item.ownerName = fileEntry.name;
        } else {
          item.ownerName = FileUtils.getFileName(item.filePath);
        }
        // Type 4 keeps the full name as nameKey; other types use FileUtils.stripExtension of it.
        item.nameKey = categoryType == 4 ? item.ownerName
            : FileUtils.stripExtension(item.ownerName);
        // A zero scanned size is replaced by the file's length on disk, except for type 4, where
        // zero is kept; File.length also gives 0 for a missing file.
        if (fileEntry.size == 0 && categoryType != 4) {
          item.fileSize = file.length();
          item.fileSizeText = FileUtils.formatSize(item.fileSize);
        } else {
          item.fileSize = fileEntry.size;
          item.fileSizeText = FileUtils.formatSize(fileEntry.size);
        }
        // A zero modification date falls back to File.lastModified, which is 0 when the file does
        // not exist.
        if (fileEntry.dateModified != 0) {
          item.timestamp = fileEntry.dateModified;
        } else {
          item.timestamp = file.lastModified();
        }

        // categoryType 0 means derive the type from the name; any other value is used as given.
        if (categoryType == 0) {
          item.fileType = FileUtils.getCategoryType(fileEntry.name);
        } else {
          item.fileType = categoryType;
        }
      }

      return item;
    }
  }

  /**
   * Converts AppScanItem into Transport-compatible AppBean.
   */
  public static AppBean convertAppItem(AppScanItem appScanItem) {
    AppBean appBean = new AppBean();
    appBean.filePath = appScanItem.path;
    appBean.nameKey = appScanItem.title;
    // Non-breaking spaces (U+00A0) are stripped from the title used as nameKey.
    appBean.nameKey = appBean.nameKey.replace("\u00A0", "");
    appBean.ownerName = FileUtils.getFileName(appBean.filePath);
    appBean.fileSize = appScanItem.size;
    appBean.fileSizeText = FileUtils.formatSize(appBean.fileSize);
    appBean.packageName = appScanItem.packageName;
    // fileSize2 carries the first-install time, which openItemWithAdapter checks before opening
    // the app.
    appBean.fileSize2 = appScanItem.dateFirstInstall;
    appBean.fileType = 6;
    appBean.versionName = appScanItem.versionName;
    appBean.timestamp = appScanItem.dateModified;
    return appBean;
  }

  /**
   * Converts a DownloadTask into a FileTransportBean object.
   */
  public static FileTransportBean convertDownloadTask(DownloadTask downloadTask) {
    FileTransportBean fileBean = new FileTransportBean();
    fileBean.filePath = downloadTask.path;
    // Size and timestamp come from the file on disk, not from the task; a missing file gives 0 for
    // both.
    File file = new File(downloadTask.path);
    fileBean.ownerName = FileUtils.getFileName(fileBean.filePath);
    fileBean.nameKey = FileUtils.stripExtension(fileBean.ownerName);
    fileBean.fileSize = file.length();
    fileBean.fileSizeText = FileUtils.formatSize(fileBean.fileSize);
    fileBean.timestamp = file.lastModified();
    // The type is derived from the full path here, whereas convertToItem derives it from the entry
    // name.
    fileBean.fileType = FileUtils.getCategoryType(fileBean.filePath);
    return fileBean;
  }

  /**
   * Converts ApkScanEntry into a generic PicCategoryBean.
   */
  public static PicCategoryBean convertDocumentItem(ApkScanEntry apkScanItem) {
    PicCategoryBean picCategoryBean = new PicCategoryBean();
    picCategoryBean.filePath = apkScanItem.path;
    picCategoryBean.rawId = apkScanItem.primaryId;
    // nameKey comes from the entry's name while ownerName comes from the path, so the two can
    // differ.
    picCategoryBean.nameKey = FileUtils.stripExtension(FileUtils.getFileName(apkScanItem.name));
    picCategoryBean.ownerName = FileUtils.getFileName(picCategoryBean.filePath);
    picCategoryBean.groupKey = FileUtils.getFileSuffix(picCategoryBean.filePath, false);
    picCategoryBean.fileSize = apkScanItem.size;
    picCategoryBean.fileSizeText = FileUtils.formatSize(picCategoryBean.fileSize);
    picCategoryBean.fileType = 5;
    picCategoryBean.timestamp = apkScanItem.dateModified;
    // picCategoryId is the modification date formatted by StringUtils.formatDate, so entries with
    // the same formatted date share it.
    picCategoryBean.picCategoryId = StringUtils.formatDate(apkScanItem.dateModified);
    String str = apkScanItem.bucketId == null ? "" : apkScanItem.bucketId;
    // A null bucket id becomes "" so the key is the prefix alone rather than ending in "null".
    picCategoryBean.picKey = apkScanItem.bucketDisplayName + str;
    // orientation is narrowed to int and stored in sortOrder.
    picCategoryBean.sortOrder = (int) apkScanItem.orientation;
    picCategoryBean.picCount = apkScanItem.picCount;
    picCategoryBean.picFlag = apkScanItem.picFlag;
    // computeTaskId runs after every field is assigned, so whatever it reads is already in place.
    picCategoryBean.computeTaskId();
    return picCategoryBean;
  }

  /**
   * Converts MediaScanEntry into a DocGroupBean (audio files).
   */
  public static DocGroupBean convertAudioItem(MediaScanEntry mediaScanItem) {
    DocGroupBean docGroupBean = new DocGroupBean();
    docGroupBean.filePath = mediaScanItem.path;
    docGroupBean.nameKey = FileUtils.stripExtension(FileUtils.getFileName(docGroupBean.filePath));
    docGroupBean.ownerName = FileUtils.getFileName(docGroupBean.filePath);
    docGroupBean.groupKey = FileUtils.getFileSuffix(docGroupBean.filePath, false);
    docGroupBean.fileSize = mediaScanItem.size;
    docGroupBean.fileSizeText = FileUtils.formatSize(docGroupBean.fileSize);
    docGroupBean.modifyTime = mediaScanItem.duration;
    docGroupBean.fileType = 1;
    // Missing tags reported as "<unknown>", and nulls, are replaced with the unknown_audio_title
    // string, and the replacement is written back into the scan entry itself.
    if (mediaScanItem.title == null || "<unknown>".equals(mediaScanItem.title)) {
      mediaScanItem.title = AppContext.appContext.getString(R.string.unknown_audio_title);
    }
    docGroupBean.titleA = mediaScanItem.title;
    // The artist fallback reuses the same unknown_audio_title string as the title.
    if (mediaScanItem.artist == null || "<unknown>".equals(mediaScanItem.artist)) {
      mediaScanItem.artist = AppContext.appContext.getString(R.string.unknown_audio_title);
    }
    docGroupBean.titleB = mediaScanItem.artist;
    // albumId is kept in groupCount, and duration was stored above in modifyTime.
    docGroupBean.groupCount = mediaScanItem.albumId;
    // titleC is the name of the file's parent folder.
    docGroupBean.titleC = new File(docGroupBean.filePath).getParentFile().getName();
    docGroupBean.subtitle = mediaScanItem.album;
    docGroupBean.timestamp = mediaScanItem.dateModified;
    docGroupBean.titleA = mediaScanItem.title;
    // refresh runs last, after title, artist and album are set.
    docGroupBean.refresh();
    return docGroupBean;
  }

  /**
   * Converts PackageScanEntry into a FileTransportBean.
   */
  public static FileTransportBean convertVideoItem(PackageScanEntry packageScanItem) {
    FileTransportBean fileTransportBean = new FileTransportBean();
    fileTransportBean.filePath = packageScanItem.path;
    fileTransportBean.nameKey = FileUtils.stripExtension(FileUtils.getFileName(packageScanItem.name));
    fileTransportBean.ownerName = FileUtils.getFileName(fileTransportBean.filePath);
    fileTransportBean.groupKey = FileUtils.getFileSuffix(fileTransportBean.filePath, false);
    fileTransportBean.fileSize = packageScanItem.size;
    fileTransportBean.fileSizeText = FileUtils.formatSize(fileTransportBean.fileSize);
    fileTransportBean.modifyTime = packageScanItem.duration;
    fileTransportBean.fileType = 2;
    // The scan entry's primaryId goes into status and the parent folder's name into salt.
    fileTransportBean.status = packageScanItem.primaryId;
    fileTransportBean.salt = new File(fileTransportBean.filePath).getParentFile().getName();
    fileTransportBean.timestamp = packageScanItem.dateModified;
    return fileTransportBean;
  }

  /**
   * Sorts a list of items alphabetically by nameKey.
   */
  public static void sortByName(List list) {
    // Any exception, such as a ClassCastException for a non-TransportBean element or a
    // NullPointerException for a null nameKey, is swallowed, and the list is left in an
    // unspecified order.
    try {
      Collections.sort(list, new Comparator() {
        // The Collator uses Locale.CHINA ordering, and names are trimmed before comparison so
        // leading or trailing spaces do not move an item.
        private Collator collator = Collator.getInstance(Locale.CHINA);

        @Override
        public int compare(Object object1,
            Object object2) // 实现接口中的方法
        {
          TransportBean p1 = (TransportBean) object1; // 强制转换
          TransportBean p2 = (TransportBean) object2;
          return collator.compare(p1.nameKey.trim(), p2.nameKey.trim());
        }
      });
    } catch (Exception e) {
    }
  }

  /**
   * Deletes files asynchronously. Installed apks under /data/app are removed
   * through the system uninstall dialog instead of being deleted.
   *
   * @param activity The current activity.
   * @param items The items to delete.
   * @param deleteSystemApks Whether installed apks under /data/app are
   *            uninstalled.
   * @param onSuccess Posted with a delay when at least one item was handled.
   * @param onFailure Posted when not every item was handled.
   */
  public static <T extends TransportBean> void deleteFilesAsync(final Activity activity, final List<T> items,
      final boolean deleteSystemApks, final Runnable onSuccess, final Runnable onFailure) {
    ThreadPools.execute(new Runnable() {
      @Override
      public void run() {
        // successNum counts handled items; category items are skipped and never counted, so a list
        // containing one always triggers onFailure.
        int successNum = 0;
        for (TransportBean item : items) {
          if (!item.isCategory) {
            // A file that is already missing counts as handled.
            if (!new File(item.filePath).exists()) {
              successNum++;
            } else {
              // The uninstall route applies only with deleteSystemApks, type 6, FileUtils
              // reporting the apk installed and a path under /data/app; everything else is deleted
              // through FileScanner.
              if (deleteSystemApks && item.fileType == 6
                  && FileUtils.isApkInstalled(item.filePath)
                  && item.filePath.startsWith("/data/app")) {
                // 已安装的APP，通过卸载界面删除
                String packageName = FileUtils.getApkPackageName(new File(item.filePath));
                // The app's own package is never sent to uninstall and is not counted; any other
                // starts the system delete screen and counts as handled at once, before the user
                // confirms or cancels.
                if (!activity.getPackageName().equals(packageName)) {
                  Uri packageUri = Uri.fromParts("package", packageName, null);
                  Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                  activity.startActivity(uninstallIntent);
                  successNum++;
                }
              } else {
                FileScanner.getInstance();
                if (FileScanner.deleteFile(new File(item.filePath))) {
                  successNum++;
                }
              }
            }
          }
        }

        // Both callbacks can run: with 3 items where one is missing, one is deleted and one fails,
        // successNum is 2, so onSuccess runs after 300ms and onFailure is posted right away.
        if (successNum != 0 && onSuccess != null) {
          ThreadPools.postToMainDelayed(onSuccess, 300);
        }

        // An empty list runs neither callback.
        if (items.size() != 0 && successNum < items.size()) {
          ThreadPools.postToMain(onFailure);
        }
      }
    });
  }

  /**
   * Returns an array containing [formattedDurationValue, localizedTimeUnit].
   */
  public static String[] formatDuration(Context context, long duration) {
    // Below 60 the raw float is printed by String.valueOf, so 45 gives "45.0"; from 60 up to 3600
    // it is divided by 60 to one decimal, so 90 gives "1.5" minutes; at 3600 and above it is
    // divided by 3600, so 5400 gives "1.5" hours.
    String[] strArr = new String[2];
    float f = (float) duration;
    if (f < 60.f) {
      strArr[0] = String.valueOf(f);
      strArr[1] = context.getString(R.string.swof_time_second);
    } else if (f < 3600.f) {
      strArr[0] = StringUtils.format("%.1f", new Object[]{(double) (f / 60.f)});
      strArr[1] = context.getString(R.string.swof_time_minute);
    } else {
      strArr[0] = StringUtils.format("%.1f", new Object[]{(double) (f / 3600.f)});
      strArr[1] = context.getString(R.string.swof_time_hour);
    }
    return strArr;
  }

  /**
   * Retrieves the standard StateListDrawable representing pressed list items.
   */
  public static Drawable createItemClickDrawable() {
    // The pressed color is read from the skin holder at call time, so each new drawable picks up
    // the current skin; non-pressed states get a null drawable, so nothing is drawn for them.
    int skinColor = SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_item_click);
    StateListDrawable sld = new StateListDrawable();
    sld.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(skinColor));
    sld.addState(new int[] { 0 }, null);
    return sld;
  }

  /**
   * Builds the same pressed-only drawable as createItemClickDrawable, as a separate instance on
   * each call.
   */
  public static Drawable createItemClickDrawableCopy() {
    int skinColor = SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_item_click);
    StateListDrawable sld = new StateListDrawable();
    sld.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(skinColor));
    sld.addState(new int[] { 0 }, null);
    return sld;
  }

  /**
   * Styles standard Back text view labels inside toolbars.
   */
  public static void styleBackTextView(TextView textView) {
    // The arrow comes from the application context's resources while the text color comes from the
    // view's own context.
    Drawable drawable = AppContext.appContext.getResources().getDrawable(R.drawable.ic_back_arrow_black);
    int skinColor = textView.getContext().getResources().getColor(R.color.font_black);
    // When the drawable is null the existing compound drawables are left untouched and only the
    // text color changes.
    if (drawable != null) {
      textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
    textView.setTextColor(skinColor);
  }

  /**
   * Toggles an item's visual selection state and adds it to (asynchronously)
   * or removes it from the transfer selection.
   */
  public static void setItemSelectState(SelectView selectView, boolean select, final TransportBean item) {
    if (select) {
      // The entry is added on a worker thread after loading child files. The select view is marked
      // before that work finishes. Deselecting removes the entry on the same worker, after any
      // pending add.
      ThreadPools.postToWork(new Runnable() {
        @Override
        public void run() {
          final TransportBean selectItem = item;
          // Only SimpleTransportBean items have their child files loaded before being added.
          if (selectItem instanceof SimpleTransportBean) {
            CommonUtils.loadChildFiles((SimpleTransportBean) selectItem);
          }
          TransferManager3.getInstance().addFileEntry(selectItem);
        }
      });
      selectView.setSelectState(true);
    } else {
      ThreadPools.postToWork(new Runnable() {
        @Override
        public void run() {
          TransferManager3.getInstance().removeFileEntry(item);
        }
      });
      selectView.setSelectState(false);
    }
  }

  /**
   * Validates local path before launching. If not found, emits a Toast rather
   * than hard failing.
   */
  public static void openFileIfExists(TransportBean item, Activity activity) {
    // A toast shows only when the path is set, the file is missing and the item is not a category;
    // null paths and categories go straight to FileOpener.openItem. The duration 1 is
    // Toast.LENGTH_LONG.
    if (item.filePath != null && !new File(item.filePath).exists() && !item.isCategory) {
      Context context = AppContext.appContext;
      ToastUtils.showToast(context, context.getResources().getString(R.string.file_not_found), 1);
    } else {
      FileOpener.openItem(activity, item);
    }
  }

  // ── Drawable Generators ──────────────────────────────────────────────────

  private static Drawable createStateDrawable(int normalColor) {
    // Pressed is added first because a StateListDrawable uses the first matching entry; the empty
    // state set matches every state, so if it came first it would hide the pressed color.
    int skinColor = SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_item_click);
    StateListDrawable sld = new StateListDrawable();
    sld.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(skinColor));
    sld.addState(new int[] {}, new ColorDrawable(normalColor));
    return sld;
  }

  /**
   * Sets a pressed-state background over the skin's white background color.
   */
  public static void setWhiteBackground(View view) {
    // setBackgroundDrawable is the older form of setBackground; each call builds a new
    // StateListDrawable for the view.
    view.setBackgroundDrawable(
        createStateDrawable(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_background_white)));
  }

  /**
   * Same pressed overlay as setWhiteBackground, drawn over the skin's gray background color.
   */
  public static void setGrayBackground(View view) {
    view.setBackgroundDrawable(
        createStateDrawable(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_background_gray)));
  }

  /**
   * Returns "1" when the transfer manager's file count is positive, else "0".
   */
  public static String getTransferStatusFlag() {
    return TransferManager3.getInstance().fileCount > 0 ? "1" : "0";
  }

  /**
   * Requests the camera permission and opens the QR code scanner once it is
   * granted.
   */
  public static void openQrScanner(final Fragment fragment) {
    // The scanner opens only after the camera permission is granted; denial shows a short toast
    // and nothing else.
    PermissionRequest.create(fragment.getContext())
        .requestPermissions(new PermissionRequest.Callback() {
          @Override
          public void onGranted() {
            FragmentActivity activity = fragment.getActivity();
            // getActivity returns null once the fragment is detached, so a grant arriving late
            // opens nothing.
            if (activity == null) {
              return;
            }
            Intent intent = new Intent(activity, CaptureActivity.class);
            // Started from the fragment with request code 123, so the scan result is delivered to
            // the fragment's onActivityResult.
            fragment.startActivityForResult(intent, 123);
          }

          @Override
          public void onDenied() {
            ToastUtils.showToast(fragment.getContext(),
                R.string.toast_warning_no_camera_permission, Toast.LENGTH_SHORT);
          }
        }, PermissionConstants.CAMERA_PERMISSIONS);
  }

  /**
   * Copies text to the clipboard.
   */
  public static void copyToClipboard(Context context, String text) {
    if (context != null && text != null) {
      // Uses the older android.text.ClipboardManager, which takes plain text through setText; a
      // null context or text, a missing service and any thrown exception all end silently.
      ClipboardManager clipboard = (ClipboardManager) context
          .getSystemService(Context.CLIPBOARD_SERVICE);

      if (clipboard != null) {
        try {
          clipboard.setText(text);
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Helper to display a toast from any util context.
   */
  public static void showToast(Context context, String message) {
    ToastUtils.showToast(context, message, Toast.LENGTH_SHORT);
  }
}
