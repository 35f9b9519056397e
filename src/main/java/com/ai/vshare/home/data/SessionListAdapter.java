/*
 * Binds the transfer records of one chat session with a peer device to list rows, and turns taps
 * on those rows into open, resume and cancel actions. Each ProgressBean in items picks a view type
 * from its direction flag hasHash (0 uses received layouts, 1 uses sent layouts), its fileType and
 * its state; createHolder then inflates or reuses the matching layout, and getView fills in the
 * avatar, the status widgets and the time divider. Click and long-click listeners find their
 * record through the R.id.data tag that getView and the icon binders set. setCallback must run
 * before any click, because toasts, intents and the long-click hand-off go through the host
 * activity and callback it supplies. The listView field is captured on the first getView call and
 * later supplies the context for opening system intents.
 */
package com.ai.vshare.home.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.provider.Contacts;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.vshare.function.clean.view.activity.CleanMasterActivity;
import com.ai.vshare.home.VideoFullScreenActivity;
import com.ai.vshare.home.sharecenter.local.folderopen.FolderOpenActivity;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.FileIconLoader;
import com.ai.vshare.util.FileOpener;
import com.ai.vshare.util.FormatUtils;
import com.ai.vshare.widget.RingProgressView;
import com.ai.vshare.widget.SessionItemRelativeLayout;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.share.aio.R;
import com.dorrorex.bean.AvatarInfo;
import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.FileBean;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.cache.BitmapCache;
import com.dorrorex.callback.ResultCallback;
import com.dorrorex.config.TransferManager;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.junkclean.stat.StatsReporter;
import com.dorrorex.stat.StatLogger;
import com.dorrorex.stat.WaLog;
import com.dorrorex.transport.BitUtil;
import com.dorrorex.transport.MessageChannel;
import com.dorrorex.transport.MessageProtocol;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.ToastUtils;
import com.dorrorex.util.ViewHolder;

import java.util.ArrayList;

/**
 * The adapter is its own click and long-click listener for every row widget, so a single onClick
 * and a single onLongClick dispatch by view id.
 */
public final class SessionListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Base vertical row padding of 7.5dp, converted to pixels once when the class loads; the first
     * and last rows double it on their outer edge.
     */
    private static final int itemPadding = CommonUtils.dpToPx(7.5f);
    /**
     * The local user's avatar info, read once at construction; getView uses it for the avatar of
     * sent rows and the resume message carries its avatarKey.
     */
    private AvatarInfo settings = TransferManager.getInstance().getUserInfo();
    /**
     * Records shown by the list, in display order; this class only reads the list, and the time
     * divider and the video playlist both depend on that order.
     */
    ArrayList<ProgressBean> items = new ArrayList<>();
    /**
     * Set only by setCallback; it stays null until then, so toasts and activity launches need
     * setCallback first.
     */
    Activity activity;
    /**
     * Taken from the parent of the first getView call and kept for resources and for starting
     * system intents in handleItemClick.
     */
    private ListView listView;
    /**
     * deviceId, deviceType and deviceName identify the peer and are used only to build the avatar
     * of received rows.
     */
    String deviceId;
    String deviceName;

    int deviceType;
    /**
     * Host hooks: the activity, arguments forwarded to the storage-space link, and the long-press
     * handler.
     */
    SessionCallback callback;

    public SessionListAdapter(String deviceId, int deviceType, final String deviceName) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.deviceName = deviceName;
    }

    /**
     * Stores the callback and pulls the host activity from it in the same step, so a later call
     * replaces both together.
     */
    public final void setCallback(SessionCallback callback) {
        this.callback = callback;
        activity = callback.getHostActivity();
    }

    @Override
    public final int getViewTypeCount() {
        // Fourteen types cover the values 0 to 13 that getItemViewType can return, so every row's
        // type stays inside the range ListView recycles by.
        return 14;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return getTransferItem(position);
    }

    public final ProgressBean getTransferItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // Packs direction and file kind into one recycling type: state 5 gets its own type 13,
        // received rows start from 0 and sent rows from 6, and fileType adds 1 to 5. For example,
        // a sent record (hasHash 1) with fileType 5 gives 6 + 3 = 9, which createHolder maps to
        // the sent photo layout; a received one with fileType 2 gives 0 + 2 = 2, the received
        // video layout.
        ProgressBean transport = getTransferItem(position);
        if (transport.state == 5) {
            return 13;
        }
        int base;
        if (transport.hasHash == 0) {
            base = 0;
        } else {
            base = 6;
        }
        // File types outside the listed ones add nothing and fall back to the generic file
        // layouts, type 0 for received and 6 for sent.
        switch (transport.fileType) {
            case 1:
                base += 1;
                break;
            case 2:
                base += 2;
                break;
            case 5:
                base += 3;
                break;
            case 8:
                base += 4;
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                base += 5;
                break;
            default:
                break;
        }
        return base;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Caches the ListView the first time a row is built; later code reads its context and
        // resources.
        if (listView == null) {
            listView = (ListView) parent;
        }
        int viewType = getItemViewType(position);
        ProgressBean item = getTransferItem(position);
        // Passes convertView so a recycled row of the same type is reused; if the holder comes
        // back null it is built again from scratch with a null convertView.
        ViewHolder viewHolder = createHolder(convertView, parent, viewType, item);
        if (viewHolder == null) {
            viewHolder = createHolder(null, parent, viewType, item);
        }
        ImageView avatar = (ImageView) viewHolder.findView(R.id.avatar);
        if (avatar != null) {
            avatar.setVisibility(View.VISIBLE);
            if (avatar.getVisibility() == View.VISIBLE) {
                // Received rows show the peer's icon and sent rows the user's own; when no icon
                // drawable is found, a letter drawable built from the name is used in its place.
                if (item.hasHash == 0) {
                    Drawable drawable = AppUtils.getFileIcon(listView.getContext(), deviceType, deviceId);
                    avatar.setImageDrawable(drawable == null ? AppUtils.getLetterDrawable("Se", deviceName, parent.getContext()) : drawable);
                } else if (item.hasHash == 1) {
                    Drawable drawable = AppUtils.getFileIcon(listView.getContext(), settings.avatarType, settings.avatarKey);
                    avatar.setImageDrawable(drawable == null ? AppUtils.getLetterDrawable("Se", settings.avatarName, parent.getContext()) : drawable);
                }
            }
        }

        View view = viewHolder.itemView;
        // Puts double padding on the top of the first row and on the bottom of the last row; with
        // a single item only the first-row rule applies, because position 0 is checked first.
        if (position == 0) {
            view.setPadding(0, itemPadding * 2, 0, itemPadding);
        } else if (position == getCount() - 1) {
            view.setPadding(0, itemPadding, 0, itemPadding * 2);
        } else {
            view.setPadding(0, itemPadding, 0, itemPadding);
        }

        // Each row's content area and cancel button carry their record in the R.id.data tag, which
        // is how onClick and onLongClick find it again after the view is recycled.
        if (viewHolder.findView(R.id.content_area) != null) {
            viewHolder.findView(R.id.content_area).setOnClickListener(this);
            viewHolder.findView(R.id.content_area).setOnLongClickListener(this);
            viewHolder.findView(R.id.content_area).setTag(R.id.data, item);
        }
        if (viewHolder.findView(R.id.cancel_btn) != null) {
            viewHolder.findView(R.id.cancel_btn).setOnClickListener(this);
            viewHolder.findView(R.id.cancel_btn).setTag(R.id.data, item);
            // Hides the cancel button while a PC connection is active; the transferring state
            // below also checks this before it shows the button again.
            if (TransferManager.getInstance().isPcConnected()) {
                viewHolder.findView(R.id.cancel_btn).setVisibility(View.GONE);
            }
        }
        // Only SessionItemRelativeLayout rows get the full progress and status binding; other
        // layouts only get their file name, and only for fileType 8.
        if (view instanceof SessionItemRelativeLayout) {
            ((SessionItemRelativeLayout) view).setBindBean(item);

            // A running transfer found without a connection is marked failed and bound again in that state
            while (true) {
                // The whole binding sits inside the loop so that the continue in the transferring
                // branch can rebind the same row with the new state 1; every other path leaves
                // through the trailing break.
                TextView textView = (TextView) viewHolder.findView(R.id.file_name);
                if (textView != null) {
                    textView.setText(item.nameKey);
                }
                final ImageView imageView1 = (ImageView) viewHolder.findView(R.id.resume_trans_btn);
                imageView1.setTag(R.id.data, item);
                imageView1.setOnClickListener(this);
                TextView textView2 = (TextView) viewHolder.findView(R.id.ext_text);
                TextView textView3 = (TextView) viewHolder.findView(R.id.file_size);
                // For folders (fileType 4) the size field shows a completed/total count until
                // every entry is done, for example 3/10; after that it shows the normal size text.
                if (item.fileType == 4 && item.doneCount < item.sequence) {
                    textView3.setText(item.doneCount + "/" + item.sequence);
                } else if (textView3 != null) {
                    textView3.setText(item.fileSizeText);
                }

                TextView textView5 = (TextView) viewHolder.findView(R.id.error_code_view);
                View view2 = viewHolder.findView(R.id.progress_bar);
                TextView textView6 = (TextView) viewHolder.findView(R.id.size_progress);
                // State decides which widgets show: 0 is finished, 1 shows the error line and the
                // resume button, 2 and 3 are transferring, and 6 to 8 show an import status line.
                switch (item.state) {
                    // Finished rows hide the progress bar, the resume button, the cancel button
                    // and the error line; ext_text stays visible only for fileType 2 with a
                    // non-zero modifyTime, which it shows as a formatted duration.
                    case 0:
                        viewHolder.findView(R.id.cancel_btn).setVisibility(View.INVISIBLE);
                        view2.setVisibility(View.GONE);
                        imageView1.setVisibility(View.GONE);
                        if (textView5.getVisibility() == View.VISIBLE) {
                            textView5.setVisibility(View.GONE);
                        }
                        textView2.setTextColor(-1);
                        // fileType 5 rows hide both the size and the extra text; fileType 2 rows
                        // keep the size visible.
                        if (item.fileType == 5) {
                            if (textView3 != null) {
                                textView3.setVisibility(View.GONE);
                            }
                            textView2.setVisibility(View.GONE);
                        } else if (item.fileType == 2) {
                            if (item.modifyTime == 0) {
                                textView2.setVisibility(View.GONE);
                            } else {
                                textView2.setVisibility(View.VISIBLE);
                                textView2.setText(FileUtils.formatDuration(item.modifyTime));
                            }
                            if (textView3 != null) {
                                textView3.setVisibility(View.VISIBLE);
                            }
                        } else {
                            textView2.setVisibility(View.GONE);
                            if (textView3 != null) {
                                textView3.setVisibility(View.VISIBLE);
                            }
                        }
                        if (textView6 != null && textView6.getVisibility() == View.VISIBLE) {
                            textView6.setVisibility(View.GONE);
                            break;
                        }
                        break;
                    // Failed rows show the error text, the resume button and the progress reached
                    // so far, and hide the cancel button.
                    case 1:
                        TextView fullView = (TextView) viewHolder.findView(R.id.error_code_view);
                        fullView.setVisibility(View.VISIBLE);
                        // The link to free space is added only for a received record that failed
                        // with code 204 and sits in the last row of the list; every other failure
                        // gets plain text from getErrorMessage.
                        if (item.sizeKind == 204 && position == items.size() - 1 && item.hasHash == 0) {
                            fullView.setMovementMethod(LinkMovementMethod.getInstance());
                            String s = AppContext.appContext.getString(R.string.swof_transport_error_no_enough_space) + "! ";
                            String jumpStr = AppContext.appContext.getString(R.string.dialog_btn_now);
                            SpannableString ss = new SpannableString(s + jumpStr);
                            // The span runs from the end of the message to the end of the whole
                            // string, so only the appended button text is clickable, bold,
                            // underlined and in the theme colour.
                            ss.setSpan(
                                    new ClickableSpan() {
                                        @Override
                                        public final void onClick(View view) {
                                            // The click opens the clean activity, forwarding the
                                            // callback's arguments when they exist and marking
                                            // clean_entry as "1", then reports that same entry
                                            // value.
                                            Intent intent = new Intent(activity, CleanMasterActivity.class);
                                            if (callback.getArguments() != null) {
                                                intent.putExtras(callback.getArguments());
                                            }
                                            intent.putExtra("clean_entry", "1");
                                            activity.startActivity(intent);
                                            StatsReporter.reportEntry("1");
                                        }

                                        @Override
                                        public final void updateDrawState(TextPaint textPaint) {
                                            super.updateDrawState(textPaint);
                                            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                                            textPaint.setColor(activity.getResources().getColor(R.color.theme_purple));
                                            textPaint.setUnderlineText(true);
                                        }
                                    },
                                    s.length(),
                                    ss.length(),
                                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            fullView.setText(ss);
                        } else {
                            // Clears the movement method so a recycled row that used to carry the
                            // link no longer handles link taps.
                            fullView.setMovementMethod(null);
                            fullView.setText(getErrorMessage(item.sizeKind));
                        }
                        view2.setVisibility(View.VISIBLE);
                        viewHolder.findView(R.id.cancel_btn).setVisibility(View.GONE);
                        imageView1.setVisibility(View.VISIBLE);
                        textView2.setVisibility(View.GONE);
                        // Progress is a 0 to 1 fraction scaled to a whole percent, for example
                        // 0.456 becomes 45; the widget can be either a ProgressBar or a
                        // RingProgressView depending on the layout.
                        if (view2 instanceof ProgressBar) {
                            ((ProgressBar) view2).setProgress((int) (item.progress * 100.0f));
                        } else {
                            ((RingProgressView) view2).setProgress((int) (item.progress * 100.0f));
                        }
                        if (textView6 != null) {
                            if (textView6.getVisibility() != View.VISIBLE) {
                                textView6.setVisibility(View.VISIBLE);
                            }
                            String t2 = FileUtils.formatSizeDecimal(item.fileSize);
                            // Shows transferred over total in decimal size units, for example a
                            // 10,000,000 byte file at progress 0.25 shows the formatted 2,500,000
                            // over the formatted 10,000,000.
                            textView6.setText(FileUtils.formatSizeDecimal((long) (item.fileSize * item.progress)) + "/" + t2);
                            break;
                        }
                        break;
                    // Transferring rows: the status text turns green, and the progress widgets and
                    // the cancel button are shown.
                    case 2:
                    case 3:
                        textView2.setTextColor(listView.getResources().getColor(R.color.theme_green));
                        // With no active connection, the record is switched to state 1, its retry
                        // index is reset (also on the matching send or receive task in
                        // TransferManager3), and it is saved before the row is rebound.
                        if (!TransferManager.getInstance().connected) {
                            ProgressBean progressBean;
                            item.state = 1;
                            item.retryIndex = 0;
                            if (item.hasHash == 1) {
                                progressBean = TransferManager3.getInstance().getSendTask(item.hashId);
                            } else {
                                progressBean = TransferManager3.getInstance().getReceiveTask(item.hashId);
                            }
                            if (progressBean != null) {
                                progressBean.retryIndex = 0;
                            }
                            RecordDbManager.getInstance().addTransfer(item);
                            continue;
                        }
                        if (view2.getVisibility() != View.VISIBLE) {
                            view2.setVisibility(View.VISIBLE);
                        }
                        if (textView6 != null) {
                            if (textView6.getVisibility() != View.VISIBLE) {
                                textView6.setVisibility(View.VISIBLE);
                            }
                            textView6.setText(FileUtils.formatSizeDecimal((long) (item.fileSize * item.progress)) + "/" + FileUtils.formatSizeDecimal(item.fileSize));
                        }
                        if (view2 instanceof ProgressBar) {
                            ((ProgressBar) view2).setProgress((int) (item.progress * 100.0f));
                        } else {
                            ((RingProgressView) view2).setProgress((int) (item.progress * 100.0f));
                        }
                        // At progress 0 the status reads "waiting"; below 1 it shows item.position
                        // formatted as a size per second; at exactly 1.0 the text is left as it
                        // was.
                        if (item.progress == 0.0f) {
                            textView2.setText(R.string.waiting);
                        } else if (item.progress < 1.0f) {
                            textView2.setText(FileUtils.formatSizeDecimal(item.position) + "/s");
                        }
                        // The cancel button is shown again only when no PC connection is active,
                        // matching the check made earlier in getView.
                        if (viewHolder.findView(R.id.cancel_btn).getVisibility() != View.VISIBLE && !TransferManager.getInstance().isPcConnected()) {
                            viewHolder.findView(R.id.cancel_btn).setVisibility(View.VISIBLE);
                        }
                        if (textView2.getVisibility() != View.VISIBLE) {
                            textView2.setVisibility(View.VISIBLE);
                        }
                        if (textView3 != null && textView3.getVisibility() != View.VISIBLE) {
                            textView3.setVisibility(View.VISIBLE);
                        }
                        if (imageView1.getVisibility() == View.VISIBLE) {
                            imageView1.setVisibility(View.GONE);
                        }
                        if (textView5.getVisibility() == View.VISIBLE) {
                            textView5.setVisibility(View.GONE);
                        }
                        break;
                    // Import states share one layout: 6 and 7 show their own labels and 8 shows
                    // the transfer-failed text, all with the size visible and the progress
                    // controls hidden.
                    case 6:
                    case 7:
                    case 8:
                        textView2.setTextColor(listView.getResources().getColor(R.color.theme_green));
                        textView2.setVisibility(View.VISIBLE);
                        if (item.state == 6) {
                            textView2.setText(R.string.importing);
                        } else if (item.state == 7) {
                            textView2.setText(R.string.imported);
                        } else {
                            textView2.setText(R.string.swof_transport_failed);
                        }
                        if (textView3 != null) {
                            textView3.setVisibility(View.VISIBLE);
                            textView3.setText(item.fileSizeText);
                        }
                        if (textView6 != null && textView6.getVisibility() == View.VISIBLE) {
                            textView6.setVisibility(View.GONE);
                        }
                        viewHolder.findView(R.id.cancel_btn).setVisibility(View.INVISIBLE);
                        view2.setVisibility(View.GONE);
                        imageView1.setVisibility(View.GONE);
                        if (textView5.getVisibility() == View.VISIBLE) {
                            textView5.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
        } else {
            // Rows that are not SessionItemRelativeLayout get only their name, and only for
            // fileType 8, which uses the text layouts.
            if (item.fileType == 8) {
                TextView textView = (TextView) viewHolder.findView(R.id.file_name);
                if (textView != null) {
                    textView.setText(item.nameKey);
                }
            }
        }
        // A date header is shown above the first row and above any row whose timestamp is more
        // than three minutes (180,000 ms) after the previous row's. For example, 10:00:00 followed
        // by 10:04:00 differs by 240,000 ms, so the second row gets a header.
        TextView textView7 = (TextView) viewHolder.findView(R.id.time);
        if (textView7 != null) {
            long time = getTransferItem(position).timestamp;
            // A zero or negative timestamp, or a null formatted date, falls through to hiding the
            // header.
            if (time > 0) {
                String date = FormatUtils.formatDate(time);
                if (date != null) {
                    if (position == 0) {
                        textView7.setVisibility(View.VISIBLE);
                        textView7.setText(date);
                        return view;
                    } else if (time - getTransferItem(position - 1).timestamp > 3 * 60 * 1000) {
                        textView7.setVisibility(View.VISIBLE);
                        textView7.setText(date);
                        return view;
                    }
                }
            }
            // Reached whenever no header is wanted, so recycled rows do not keep a date from their
            // earlier position.
            textView7.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Maps each view type from getItemViewType to a layout builder; types 0, 12 and any unlisted
     * value fall through to the received generic-file holder.
     */
    private ViewHolder createHolder(View convert, ViewGroup parent, int viewType, ProgressBean detailProgressBean) {
        switch (viewType) {
            case 4:
                return createReceivedTextHolder(convert, parent);
            case 1:
                return createReceivedIconHolder(convert, parent, detailProgressBean);
            case 3:
                return createReceivedPhotoHolder(convert, parent, detailProgressBean);
            case 2:
                return createReceivedVideoHolder(convert, parent, detailProgressBean);
            case 5:
                return createReceivedOtherHolder(convert, parent, detailProgressBean);
            default:
                break;
            case 10:
                return createSentTextHolder(convert, parent);
            case 6:
                return createSentFileHolder(convert, parent, detailProgressBean);
            case 7:
                return createSentIconHolder(convert, parent, detailProgressBean);
            case 9:
                return createSentPhotoHolder(convert, parent, detailProgressBean);
            case 8:
                return createSentVideoHolder(convert, parent, detailProgressBean);
            case 11:
                return createSentOtherHolder(convert, parent, detailProgressBean);
            case 13:
                return createCanceledHolder(convert, parent, detailProgressBean);
        }
        return createReceivedFileHolder(convert, parent, detailProgressBean);
    }

    /**
     * Folders get the folder icon; otherwise a cached bitmap for the path is shown only while the
     * transfer is unfinished; fileType 6 loads its icon through FileIconLoader, and the rest use a
     * static resource.
     */
    private static ViewHolder createReceivedFileHolder(View convert, final ViewGroup parent, ProgressBean detailProgressBean) {
        final ViewHolder viewHolder = ViewHolder.get(parent.getContext(), convert, parent, R.layout.session_received_other_list_item);
        ImageView imageView = (ImageView) viewHolder.findView(R.id.file_icon);
        Bitmap bitmap = BitmapCache.get(detailProgressBean.getFilePath());
        if (detailProgressBean.fileType == 4) {
            imageView.setImageResource(getFileIconRes(detailProgressBean));
        } else if (bitmap != null && detailProgressBean.progress < 1.0f) {
            imageView.setImageBitmap(bitmap);
        } else {
            if (detailProgressBean.fileType == 6) {
                FileIconLoader.show(imageView, detailProgressBean, null, false);
            } else {
                imageView.setTag(R.id.image_id, null);
                imageView.setImageResource(getFileIconRes(detailProgressBean));
            }
        }
        return viewHolder;
    }

    /**
     * Sent generic files load their icon through FileIconLoader for fileType 6 and use
     * getFileIconRes for everything else.
     */
    private static ViewHolder createSentFileHolder(View convert, final ViewGroup parent, ProgressBean detailProgressBean) {
        final ViewHolder viewHolder = ViewHolder.get(parent.getContext(), convert, parent, R.layout.session_sent_other_list_item);
        ImageView imageView = (ImageView) viewHolder.findView(R.id.file_icon);
        if (detailProgressBean.fileType == 6) {
            FileIconLoader.show(imageView, detailProgressBean, null, false);
        } else {
            imageView.setTag(R.id.image_id, null);
            imageView.setImageResource(getFileIconRes(detailProgressBean));
        }
        return viewHolder;
    }

    /**
     * Icon, "other", received-other and received-icon holders all bind only a static icon from
     * getFileIconRes onto the shared "other" layouts.
     */
    private static ViewHolder createSentIconHolder(View convert, ViewGroup parent, ProgressBean detailProgressBean) {
        ViewHolder viewHolder = ViewHolder.get(parent.getContext(), convert, parent, R.layout.session_sent_other_list_item);
        ((ImageView) viewHolder.findView(R.id.file_icon)).setImageResource(getFileIconRes(detailProgressBean));
        return viewHolder;
    }

    /**
     * Video holders share bindVideoIcon and photo holders share bindPhotoIcon, so the thumbnail
     * itself becomes a click and long-click target.
     */
    private ViewHolder createSentVideoHolder(View convert, ViewGroup parent, ProgressBean detailProgressBean) {
        ViewHolder viewHolder = ViewHolder.get(parent.getContext(), convert, parent, R.layout.session_sent_video_list_item);
        bindVideoIcon(detailProgressBean, viewHolder);
        return viewHolder;
    }

    private ViewHolder createReceivedVideoHolder(View convert, ViewGroup parent, ProgressBean detailProgressBean) {
        ViewHolder viewHolder = ViewHolder.get(parent.getContext(), convert, parent, R.layout.session_received_video_list_item);
        bindVideoIcon(detailProgressBean, viewHolder);
        return viewHolder;
    }

    private ViewHolder createSentPhotoHolder(View convert, ViewGroup parent, ProgressBean detailProgressBean) {
        ViewHolder viewHolder = ViewHolder.get(parent.getContext(), convert, parent, R.layout.session_sent_photo_list_item);
        bindPhotoIcon(detailProgressBean, viewHolder);
        return viewHolder;
    }

    private static ViewHolder createSentOtherHolder(View convert, ViewGroup parent, ProgressBean detailProgressBean) {
        ViewHolder viewHolder = ViewHolder.get(parent.getContext(), convert, parent, R.layout.session_sent_other_list_item);
        ((ImageView) viewHolder.findView(R.id.file_icon)).setImageResource(getFileIconRes(detailProgressBean));
        return viewHolder;
    }

    private static ViewHolder createReceivedOtherHolder(View convertView, ViewGroup parent, ProgressBean detailProgressBean) {
        ViewHolder viewHolder = ViewHolder.get(parent.getContext(), convertView, parent, R.layout.session_received_other_list_item);
        ((ImageView) viewHolder.findView(R.id.file_icon)).setImageResource(getFileIconRes(detailProgressBean));
        return viewHolder;
    }

    /**
     * Sizes the thumbnail from the record's progressRatio before loading, so the row keeps its
     * shape while the bitmap arrives; FileIconLoader reports the result to the callback.
     */
    private void bindPhotoIcon(ProgressBean detailProgressBean, ViewHolder viewHolder) {
        final ImageView imageView = (ImageView) viewHolder.findView(R.id.file_icon);
        imageView.setOnClickListener(this);
        imageView.setOnLongClickListener(this);
        imageView.setTag(R.id.data, detailProgressBean);
        adjustImageSize(imageView, null, detailProgressBean.progressRatio, false);
        FileIconLoader.show(imageView, detailProgressBean, new ResultCallback() {
            @Override
            public final void onResult(Object value) {
                // A null bitmap means no thumbnail could be loaded: the generic photo icon is
                // shown instead and the view is resized as square.
                if (((Bitmap) value) == null) {
                    imageView.setImageResource(R.drawable.ic_photo);
                    adjustImageSize(imageView,
                            ((RoundedDrawable) imageView.getDrawable()).getSourceBitmap(), 1.0, false);
                }
            }
        }, false);
    }

    private static ViewHolder createReceivedIconHolder(View convert, ViewGroup parent, ProgressBean detailProgressBean) {
        ViewHolder viewHolder = ViewHolder.get(parent.getContext(), convert, parent, R.layout.session_received_other_list_item);
        ((ImageView) viewHolder.findView(R.id.file_icon)).setImageResource(getFileIconRes(detailProgressBean));
        return viewHolder;
    }

    private static ViewHolder createReceivedTextHolder(View convert, ViewGroup parent) {
        return ViewHolder.get(parent.getContext(), convert, parent, R.layout.session_received_text_list_item);
    }

    private static ViewHolder createSentTextHolder(View convert, ViewGroup parent) {
        return ViewHolder.get(parent.getContext(), convert, parent, R.layout.session_sent_text_list_item);
    }

    /**
     * Same as bindPhotoIcon except that fitScale is true, so a known aspect ratio may use the full
     * available width instead of two thirds of it.
     */
    private void bindVideoIcon(ProgressBean detailProgressBean, ViewHolder viewHolder) {
        final ImageView imageView = (ImageView) viewHolder.findView(R.id.file_icon);
        imageView.setOnClickListener(this);
        imageView.setOnLongClickListener(this);
        imageView.setTag(R.id.data, detailProgressBean);
        adjustImageSize(imageView, null, detailProgressBean.progressRatio, true);
        FileIconLoader.show(imageView, detailProgressBean, new ResultCallback() {
            @Override
            public final void onResult(Object value) {
                if (((Bitmap) value) == null) {
                    imageView.setImageResource(R.drawable.ic_video);
                    adjustImageSize(imageView,
                            ((RoundedDrawable) imageView.getDrawable()).getSourceBitmap(), 1.0, false);
                }
            }
        }, false);
    }

    private ViewHolder createReceivedPhotoHolder(View convert, ViewGroup parent, ProgressBean detailProgressBean) {
        ViewHolder viewHolder = ViewHolder.get(parent.getContext(), convert, parent, R.layout.session_received_photo_list_item);
        bindPhotoIcon(detailProgressBean, viewHolder);
        return viewHolder;
    }

    /**
     * Chooses one of four messages from the cancelled flag and the direction: the cancelled flag
     * with a received row gives cancel_by_receiver, with a sent row sending_file_canceled; without
     * the flag the row shows receiving_file_canceled or cancel_by_receiver_friends.
     */
    private static ViewHolder createCanceledHolder(View convert, ViewGroup parent, ProgressBean detailProgressBean) {
        ViewHolder viewHolder = ViewHolder.get(parent.getContext(), convert, parent, R.layout.session_canceled_item);
        TextView textView = (TextView) viewHolder.findView(R.id.cancel_msg);
        if (detailProgressBean.cancelled) {
            if (detailProgressBean.hasHash == 0) {
                textView.setText(R.string.cancel_by_receiver);
            } else {
                textView.setText(R.string.sending_file_canceled);
            }
        } else if (detailProgressBean.hasHash == 0) {
            textView.setText(R.string.receiving_file_canceled);
        } else {
            textView.setText(R.string.cancel_by_receiver_friends);
        }
        return viewHolder;
    }

    /**
     * Sets the ImageView's layout size from an aspect ratio (width over height), or from a
     * bitmap's dimensions, capped at a fraction of the screen width minus 123dp. The ImageView's
     * layout params must be RelativeLayout.LayoutParams.
     */
    public static void adjustImageSize(ImageView imageView, Bitmap bitmap, double proportion, boolean fitScale) {
        double ratio;
        // A zero or NaN ratio means the ratio is unknown: the image is center-cropped into a
        // square (ratio 1.0); a known ratio uses FIT_CENTER so the whole image shows.
        if (proportion == 0.0 || Double.isNaN(proportion)) {
            if (imageView.getScaleType() != ImageView.ScaleType.CENTER_CROP) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            ratio = 1.0;
        } else {
            if (imageView.getScaleType() != ImageView.ScaleType.FIT_CENTER) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            ratio = proportion;
        }
        // The cap is two thirds of the available width, raised to the full width only when
        // fitScale is set and the ratio is known.
        float maxWH = 0.6666667f;
        if (proportion != 0.0 && !Double.isNaN(proportion) && fitScale) {
            maxWH = 1.0F;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        int width, height;
        width = layoutParams.width;
        height = layoutParams.height;
        // With a screen 1080px wide and 123dp = 369px, the available width is 711px; ratio 1.5
        // with the two-thirds cap gives width 474 and height 474 / 1.5 = 316, while ratio 0.5
        // gives height 474 and width 237.
        if (ratio > 0) {
            int maxPadding = CommonUtils.getScreenWidth() - CommonUtils.dpToPx(123.0f);
            if (ratio >= 1.0) {
                width = (int) (maxPadding * maxWH);
                height = (int) ((double) width / ratio);
            } else {
                height = (int) (maxPadding * maxWH);
                width = (int) ((double) height * ratio);
            }
        } else if (bitmap != null) {
            int screenPadding = bitmap.getWidth();
            int maxPadding2 = bitmap.getHeight();
            int maxPadding3 = CommonUtils.getScreenWidth() - CommonUtils.dpToPx(123.0f);
            if (screenPadding >= maxPadding2) {
                width = (int) (maxPadding3 * maxWH);
                height = maxPadding2 * width / screenPadding;
            } else {
                height = (int) (maxPadding3 * maxWH);
                width = screenPadding * height / maxPadding2;
            }
        }
        // The new layout params are applied only when the size actually changed, which avoids a
        // layout pass on every rebind.
        if (height != layoutParams.height || width != layoutParams.width) {
            layoutParams.width = width;
            layoutParams.height = height;
            imageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returns 0 for a null record; fileType 11 and 12 break out of the switch to the SMS icon, and
     * unlisted types get the generic session icon.
     */
    private static int getFileIconRes(ProgressBean childItem) {
        if (childItem == null) {
            return 0;
        }
        switch (childItem.fileType) {
            default:
                return R.drawable.ic_session_other;
            case 4:
                return R.drawable.ic_folder;
            case 13:
                return R.drawable.icon_phone_clone_settings;
            case 10:
                return R.drawable.icon_call_log;
            case 9:
                return R.drawable.icon_backup_contacts;
            case 1:
                return R.drawable.ic_music;
            case 11:
            case 12:
                break;
        }
        return R.drawable.icon_sms;
    }

    /**
     * Only fileTypes 9, 10, 11 and 13 map to a system screen (contacts, call button, messaging,
     * settings); all others return null, and handleItemClick then opens the file itself.
     */
    private static Intent getOpenIntent(TransportBean detailProgressBean) {
        switch (detailProgressBean.fileType) {
            case 10:
                return new Intent("android.intent.action.CALL_BUTTON");
            case 11:
                Intent messageIntent = new Intent("android.intent.action.VIEW");
                messageIntent.addCategory("android.intent.category.DEFAULT");
                messageIntent.setType("vnd.android-dir/mms-sms");
                return messageIntent;
            case 9:
                return new Intent("android.intent.action.VIEW", Contacts.People.CONTENT_URI);
            case 13:
                return new Intent("android.settings.SETTINGS");
        }
        return null;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.content_area:
            case R.id.file_icon:
                handleItemClick(view);
                return;
            // Resuming needs a connected peer whose features include bit 2; with the bit missing,
            // the unsupported-feature toast is skipped while a PC is connected.
            case R.id.resume_trans_btn:
                ProgressBean progressBean = (ProgressBean) view.getTag(R.id.data);
                DeviceInfo connectedPeer = TransferManager.getInstance().connectedPeer;
                if (connectedPeer == null) {
                    ToastUtils.showToast(activity, R.string.no_connect_record, 0);
                    return;
                } else if (!BitUtil.intersects(connectedPeer.features, 2L)) {
                    if (!TransferManager.getInstance().isPcConnected()) {
                        ToastUtils.showToast(activity, R.string.feature_not_supported, 0);
                    }
                    return;
                } else {
                    // Marks the record as transferring again from position 0 with retry index 1,
                    // then restarts it from the side that owns the data.
                    progressBean.retryIndex = 1;
                    progressBean.state = 3;
                    progressBean.updatePosition(0L);
                    // A sent record is queued again as a one-file list with its title and digest,
                    // and its TransferManager3 send task also gets retry index 1.
                    if (progressBean.hasHash == 1) {
                        ArrayList<FileBean> arrayList = new ArrayList<>();
                        TransferManager3.getInstance();
                        arrayList.add(TransferManager3.toRequest(progressBean));
                        String title = progressBean.title;
                        String digest = progressBean.digest;
                        TransferManager3.getInstance();
                        TransferManager3.sendFileList(arrayList, title, digest);
                        ProgressBean sendTask = TransferManager3.getInstance().getSendTask(progressBean.hashId);
                        if (sendTask != null) {
                            sendTask.retryIndex = 1;
                        }
                        TransferManager.getInstance().dispatchTask(progressBean, null);
                    } else if (progressBean.hasHash == 0) {
                        ProgressBean sendTask2 = TransferManager3.getInstance().getReceiveTask(progressBean.hashId);
                        if (sendTask2 != null) {
                            sendTask2.retryIndex = 1;
                        }
                        MessageChannel.send(connectedPeer.ip, connectedPeer.serverPort, MessageProtocol.buildResumeMessage(new int[] {progressBean.hashId}, settings.avatarKey, progressBean.retryIndex));
                    }
                    // Rebinds all rows so the resumed record switches to its transferring layout
                    // straight away.
                    notifyDataSetChanged();
                    return;
                }
            case R.id.cancel_btn:
                cancelTransfer((ProgressBean) (view.getTag(R.id.data)));
                return;
            default:
                return;
        }
    }

    /**
     * Marks the record cancelled first; if sendData accepts the request, the cancel is logged and
     * the stored record deleted; otherwise a toast appears and only the matching TransferManager3
     * task is flagged cancelled.
     */
    public final void cancelTransfer(ProgressBean bean) {
        bean.cancelled = true;
        if (TransferManager.getInstance().sendData(new int[] {bean.hashId}, bean.hasHash)) {
            reportStatistic(bean);
            RecordDbManager.getInstance().deleteTransferById(bean.hashId);
            return;
        }
        ToastUtils.showToast(activity, R.string.feature_not_supported, 0);
        if (bean.hasHash == 1) {
            ProgressBean sendTask = TransferManager3.getInstance().getSendTask(bean.hashId);
            if (sendTask != null) {
                sendTask.cancelled = true;
            }
            return;
        }
        ProgressBean receiveTask = TransferManager3.getInstance().getReceiveTask(bean.hashId);
        if (receiveTask != null) {
            receiveTask.cancelled = true;
        }
    }

    /**
     * Logs the cancel with the peer's utdid (null when no peer is connected), the file suffix, a
     * file count filled only for folders, and "1" or "0" for whether the transfer was still
     * running; hasHash picks the send or the receive event.
     */
    private static void reportStatistic(ProgressBean detailProgressBean) {
        String transportFlag;
        DeviceInfo device = TransferManager.getInstance().connectedPeer;
        String utdid = null;
        if (device != null) {
            utdid = device.utdid;
        }
        String peerUtdid = utdid;
        String suffix = FileUtils.getFileSuffix(detailProgressBean.filePath, false);
        String folderCount = "";
        if (detailProgressBean.fileType == 4) {
            folderCount = String.valueOf(detailProgressBean.sequence);
        }
        String fileCount = folderCount;
        if (detailProgressBean.isInTransport()) {
            transportFlag = "1";
        } else {
            transportFlag = "0";
        }
        String inTransport = transportFlag;
        if (detailProgressBean.hasHash == 1) {
            StatLogger.logSendCancel(String.valueOf(detailProgressBean.hashId), peerUtdid, String.valueOf(detailProgressBean.fileType), String.valueOf(detailProgressBean.fileSize), suffix, fileCount, inTransport, TransferManager.getInstance().sessionId);
        } else {
            StatLogger.logReceiveCancel(String.valueOf(detailProgressBean.hashId), peerUtdid, String.valueOf(detailProgressBean.fileType), String.valueOf(detailProgressBean.fileSize), suffix, fileCount, inTransport, TransferManager.getInstance().sessionId);
        }
    }

    /**
     * fileType 8 rows ignore taps; system-screen types open their intent, and a failure to start
     * it is swallowed.
     */
    private void handleItemClick(View view) {
        final ProgressBean childItem = (ProgressBean) view.getTag(R.id.data);
        if (childItem.fileType == 8) {
            return;
        }
        if (getOpenIntent((TransportBean) childItem) != null) {
            try {
                listView.getContext().startActivity(getOpenIntent((TransportBean) childItem));
            } catch (Exception e) {
                // no activity available to handle the intent
            }
        } else if (childItem.hasHash == 0 && childItem.state != 0) {
            if (childItem.state == 2) {
                ToastUtils.showToast(activity, activity.getResources().getString(R.string.open_when_transfer_toast), 0);
            } else {
                ToastUtils.showToast(activity, activity.getResources().getString(R.string.open_file_fail), 0);
            }
        } else {
            openItem(view.getContext(), childItem);
        }
    }

    /**
     * Opens a record by type: videos in the full-screen player, fileType 6 through FileOpener with
     * only path and name copied, folders in FolderOpenActivity, and anything else as a file by
     * path; a click event is logged afterwards in every case.
     */
    public final void openItem(Context context, TransportBean detailProgressBean) {
        if (detailProgressBean.fileType == 2) {
            Intent intent = new Intent(context, VideoFullScreenActivity.class);
            intent.putExtra("video_item", detailProgressBean);
            // The player gets every video in the adapter in list order plus the tapped one's index
            // in that list, so it can move between them.
            ArrayList<ProgressBean> videoItems = new ArrayList<>();
            for (ProgressBean item : items) {
                if (item.fileType == 2) {
                    videoItems.add(item);
                }
            }
            intent.putExtra("video_pos", videoItems.indexOf(detailProgressBean));
            intent.putParcelableArrayListExtra("video_list", videoItems);
            context.startActivity(intent);
        } else if (detailProgressBean.fileType == 6) {
            TransportBean info = new TransportBean();
            info.filePath = detailProgressBean.filePath;
            info.nameKey = detailProgressBean.nameKey;
            FileOpener.openItem(activity, info);
        } else if (detailProgressBean.fileType == 4 && !detailProgressBean.isCategory) {
            Intent intent = new Intent(activity, FolderOpenActivity.class);
            intent.putExtra("keyPath", detailProgressBean.filePath);
            intent.putExtra("kfileType", detailProgressBean.categoryId);
            intent.putExtra("fodertype", "real");
            activity.startActivity(intent);
        } else if (detailProgressBean.fileType == 4) {
            Intent intent = new Intent(activity, FolderOpenActivity.class);
            intent.putExtra("keyPath", detailProgressBean.filePath);
            intent.putExtra("fodertype", "noReal");
            intent.putExtra("kfileType", detailProgressBean.categoryId);
            intent.putExtra("keyRecordId", detailProgressBean.hashId);
            activity.startActivity(intent);
        } else {
            FileOpener.openFile(activity, detailProgressBean.filePath);
        }
        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "ck";
        builder.module = "home";
        // The action is "lk" while a transfer connection is active and "uk" otherwise.
        builder.action = TransferManager.getInstance().connected ? "lk" : "uk";
        builder.size = String.valueOf(detailProgressBean.fileSize);
        builder.fileType = String.valueOf(detailProgressBean.fileType);
        WaLog.Builder positioned = builder.setResourceType(FileUtils.getFileSuffix(detailProgressBean.filePath, false));
        positioned.ckUrl = "ck";
        positioned.send();
    }

    /**
     * Maps transfer error codes 201 to 210 to message strings; any other code, including 0, gets
     * the unknown-error text. Code 204 is the one getView can turn into a link to free space.
     */
    public static CharSequence getErrorMessage(int sizeKind) {
        final String s;
        switch (sizeKind) {
            case 205:
                s = AppContext.appContext.getString(R.string.swof_transport_error_create_file);
                break;
            case 210:
                s = AppContext.appContext.getString(R.string.swof_transport_error_server_no_response);
                break;
            case 209:
                s = AppContext.appContext.getString(R.string.swof_transport_error_offset_wrong);
                break;
            case 206:
                s = AppContext.appContext.getString(R.string.swof_transport_error_open_file);
                break;
            case 202:
                s = AppContext.appContext.getString(R.string.swof_transport_error_cant_rename);
                break;
            case 208:
                s = AppContext.appContext.getString(R.string.swof_transport_error_connect_break);
                break;
            case 207:
                s = AppContext.appContext.getString(R.string.swof_transport_error_writing_file);
                break;
            case 204:
                s = AppContext.appContext.getString(R.string.swof_transport_error_no_enough_space);
                break;
            case 201:
                s = AppContext.appContext.getString(R.string.swof_transport_error_file_incomplete);
                break;
            case 203:
                s = AppContext.appContext.getString(R.string.swof_transport_error_name_content_empty);
                break;
            default:
                s = AppContext.appContext.getString(R.string.swof_transport_error_unknown);
                break;
        }
        return s;
    }

    /**
     * The long press is always consumed; only the content area and the thumbnail forward their
     * tagged record to the callback.
     */
    @Override
    public final boolean onLongClick(View view) {
        if (view.getId() != R.id.content_area && view.getId() != R.id.file_icon) {
            return true;
        }
        ProgressBean childItem = (ProgressBean) view.getTag(R.id.data);
        SessionCallback sessionCallback = callback;
        // The instanceof test only fails when callback is null, so long presses do nothing before
        // setCallback.
        if (sessionCallback instanceof SessionCallback) {
            sessionCallback.onItemLongClick(childItem);
            return true;
        }
        return true;
    }
}
