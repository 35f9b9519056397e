/*
 * Bottom bar of the file-selection screen: it shows how many files are selected and a send button,
 * and, while a peer is connected, the peer's avatar ringed by a transfer progress circle. Clicks
 * on the send button, the selection area and the avatar go to a DataLoadCallback as onLoadFailed,
 * onLoadSuccess and onLoadStart, while a click on the ring opens home through AppUtils. While
 * attached, the view is registered with TransferManager and uses its connection-complete callbacks
 * to show or hide the avatar. Progress appears only when callers invoke updateProgress, which
 * reads TransferManager3 counters and plays a short success sequence near completion. onLayout
 * writes the bar's centre point into a static array that all instances share.
 */
package com.ai.vshare.home.sharecenter.local.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.vshare.animation.AnimatorBuilder;
import com.ai.vshare.animation.AnimatorChain;
import com.ai.vshare.contract.DataLoadCallback;
import com.ai.vshare.skin.SkinResources;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.AvatarColors;
import com.share.aio.R;
import com.dorrorex.bean.AvatarInfo;
import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.callback.TransferListener;
import com.dorrorex.config.TransferManager;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;

import java.util.Map;

/**
 * 发送文件操作组件
 * 传输进度显示
 *
 */
public class FileSelectBottomView extends LinearLayout
        implements View.OnClickListener, TransferListener
{
    // 底部栏中心点在窗口中的坐标
    public static final int[] location = new int[2];
    /**
     * Receives this bar's click events; while it is null those clicks do nothing.
     */
    private DataLoadCallback fileSelectListener;
    protected Rect rect = new Rect();
    private TextView selectNumText;
    private RelativeLayout selectShowLayout;
    public LinearLayout sendButton;
    private TextView sendMbText;
    private View headIconBg;
    private CircleProgress circleProgress;
    private ImageView successImage;
    private ImageView avatarImage;
    private TextView headIconText;
    private int selectTextId = R.string.select_file;

    /**
     * Builds the whole bar: inflates the layout into this view, wires the click targets, shows the
     * avatar only if TransferManager already reports a connection, seeds the count from
     * TransferManager3's unfinished tasks and applies skin colours. The ring's finished colour is
     * set twice, and the later theme colour is the one that stays.
     */
    private FileSelectBottomView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.bottomview_file_select, this, true);

        selectNumText = (TextView) findViewById(R.id.tv_select_file);
        selectShowLayout = (RelativeLayout) findViewById(R.id.ly_select_show);
        sendButton = (LinearLayout) findViewById(R.id.btn_send_select);
        sendMbText = (TextView) findViewById(R.id.tv_send_MB);
        sendMbText.setText(AppContext.appContext.getResources().getString(R.string.hotspot_send));

        // 进度环连接相关
        headIconBg = findViewById(R.id.head_icon_bg);
        circleProgress = (CircleProgress) findViewById(R.id.swof_circle_progress);
        circleProgress.setOnClickListener(this);
        successImage = (ImageView) findViewById(R.id.swof_transfer_success_imageview);
        circleProgress.setFinishedStrokeColor(Color.parseColor("#FF1AB441"));
        circleProgress.setProgress(0);
        avatarImage = (ImageView) findViewById(R.id.swof_transfer_avatar);
        headIconText = (TextView) findViewById(R.id.head_icon_tv);

        findViewById(R.id.ly_select_show).setOnClickListener(this);
        sendButton.setOnClickListener(this);
        headIconBg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (fileSelectListener != null)
                {
                    fileSelectListener.onLoadStart();
                }
            }
        });

        if (TransferManager.getInstance().connected)
        {
            refreshAvatar();
        } else
        {
            headIconBg.setVisibility(View.GONE);
        }

        setSelectNum(TransferManager3.getInstance().getUnfinishedTasks().size());

        // 面板颜色
        View bottomLine = findViewById(R.id.bottom_top_line);
        int dividerColor = SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray10);
        bottomLine.setBackgroundColor(dividerColor);

        setBackgroundColor(SkinResources.SkinHolder.getInstance().getColor2(
                R.color.skin_default_background_white));
        int themeColor = getResources().getColor(R.color.theme_purple);
        Drawable mButtonDrawable = CommonUtils.createPressableBackground(CommonUtils.dpToPx(24.0F), themeColor);
        sendButton.setBackgroundDrawable(mButtonDrawable);
        sendMbText.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(
                R.color.skin_default_title_white));
        selectNumText.setBackgroundDrawable(CommonUtils.createRoundRectDrawable(CommonUtils.dpToPx(7.5f), dividerColor));
        selectNumText.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(
                R.color.skin_default_gray));
        ImageView imgSelected = (ImageView) findViewById(R.id.img_selected);
        imgSelected.setImageDrawable(SkinResources.SkinHolder.getInstance().getDrawable2(
                        R.drawable.skin_default_swof_bottom_select));
        headIconText.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(
                R.color.skin_default_title_white));
        circleProgress.setFinishedStrokeColor(themeColor);
        selectShowLayout.setBackgroundDrawable(AppUtils.createItemClickDrawableCopy());
    }

    public FileSelectBottomView(Context context, AttributeSet attr)
    {
        this(context, attr, 0);
    }

    public void setOnFileSelectViewListener(DataLoadCallback listener)
    {
        this.fileSelectListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // 记下底部栏中心点的坐标
        getLocationInWindow(location);

        // The window x from getLocationInWindow is replaced by half the screen width, so x treats
        // the bar as horizontally centred. y becomes the bar's top plus half its height, e.g. a
        // top of 1800 and a height of 120 give 1860.
        location[0] = CommonUtils.getScreenWidth()/2;
        location[1] += getMeasuredHeight() / 2;
    }

    public void setSelectNum(int num)
    {

        // Counts above 99 are capped in the text, so 150 shows as "99+" and 42 as "42".
        selectNumText.setText(num > 99 ? "99+" : String.valueOf(num));

        // A zero or negative count dims the selection area to half opacity and makes it
        // unclickable, so it stops dispatching clicks to onLoadSuccess.
        if (num > 0)
        {
            selectShowLayout.setAlpha(1f);
            selectShowLayout.setClickable(true);
        }
        else
        {
            selectShowLayout.setAlpha(0.5f);
            selectShowLayout.setClickable(false);
        }

    }


    @Override
    public void onClick(View v)
    {
        // Views are matched by identity against the fields found in the constructor; the head
        // background has its own listener and never reaches this method.
        if(v == sendButton)
        {
            if(fileSelectListener != null)
            {
                fileSelectListener.onLoadFailed();
            }
        }
        else if(v == selectShowLayout)
        {
            if(fileSelectListener != null)
            {
                fileSelectListener.onLoadSuccess();
            }
        }
        else if(v == circleProgress)
        {
            AppUtils.openHomeWithCurrentConnection();
        }
    }

    /**
     * Transfer callbacks this bar does not use are left empty; its progress comes through
     * updateProgress instead.
     */
    @Override
    public final void onCode(int i)
    {

    }

    @Override
    public final void onProgress(int i, int i1)
    {

    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Removing the listener on detach pairs with adding it on attach, so TransferManager
        // refers to this view only while it is in a window.
        TransferManager.getInstance().removeListener(this);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        TransferManager.getInstance().addListener(this);
    }

    @Override
    public final void onComplete(boolean success, String info, Map<String, DeviceInfo> idToDirs)
    {
        if (headIconBg == null)
        {
            return;
        }

        // Any completed connection, whatever its success flag, resets the avatar and ring to their
        // starting state.
        refreshAvatar();
    }

    // 刷新连接头像，显示头像和进度环
    private String avatarText = "";

    /**
     * Visibility and progress are reset before the peer check, so with no connected peer the head
     * still shows, keeping its previous text and image. The text is the first character of the
     * peer name, kept in avatarText for updateProgress to restore; a null or empty name leaves the
     * old text. If no stored avatar loads, a solid colour derived from the name is shown.
     */
    private void refreshAvatar()
    {
        // 显示头像
        headIconBg.setVisibility(View.VISIBLE);
        // 进度条从0开始
        circleProgress.setProgress(0);
        headIconText.setVisibility(View.VISIBLE);
        // 隐藏完成图标
        successImage.setVisibility(View.GONE);

        DeviceInfo connectedPeer = TransferManager.getInstance().connectedPeer;
        if (connectedPeer == null)
        {
            return;
        }

        if (connectedPeer.name != null && connectedPeer.name.length() > 0)
        {
            avatarText = connectedPeer.name.substring(0, 1);
            headIconText.setText(avatarText);
        }
        Drawable avatar = AvatarInfo.loadAvatar(connectedPeer.avatarIndex, connectedPeer.utdid);
        if (avatar == null)
        {
            avatar = new ColorDrawable(AvatarColors.getColorForName(connectedPeer.name, AppContext.appContext));
        }
        avatarImage.setImageDrawable(avatar);
    }

    @Override
    public final void onCompleteDetailed(boolean b, String s, Map<String, DeviceInfo> map, boolean b1, boolean b2, String s1)
    {
        if (headIconBg != null)
        {
            // A detailed completion callback hides the avatar and ring entirely, whatever its
            // arguments.
            headIconBg.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onFilesChanged(Map<String, DeviceInfo> idToDirs)
    {

    }

    @Override
    public final void onResult(boolean success, int state, String id)
    {

    }

    /**
     * Disables the button and repaints it gray with the same 24dp corner as the enabled style; no
     * method here enables it again.
     */
    public final void disableSend()
    {
        sendButton.setEnabled(false);
        int gray = SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_background_gray);
        sendButton.setBackgroundDrawable(CommonUtils.createPressableBackground(CommonUtils.dpToPx(24.0F), gray));
    }

    @Override
    public final void onError(int state, int speed, int eventId, String text)
    {

    }

    @Override
    public final void onMessage(int httpId, String info)
    {

    }

    @Override
    public final void onHint(String hintText)
    {
    }

    @Override
    public final void onToggle(boolean isOn)
    {
    }

    @Override
    public final void onClosed()
    {
    }

    public void setSelectTxt(int resId)
    {
        selectTextId = resId;
    }
    public void setMB(String mbName)
    {
        // Formats whichever string id setSelectTxt last stored, R.string.select_file by default,
        // so setSelectTxt has to be called first; the string needs a format slot for mbName.
        sendMbText.setText(String.format(getResources().getString(selectTextId), mbName));
    }

    /**
     * False while the completion sequence runs, so updates in that window are dropped instead of
     * overwriting the success icon.
     */
    private boolean canUpdateProgress = true;

    /**
     * 更新进度的时候，会同时更新动画
     */
    public final void updateProgress()
    {
        if (circleProgress == null || !canUpdateProgress)
        {
            return;
        }

        TransferManager3 first = TransferManager3.getInstance();
        // With no progress the centre shows the peer's initial; otherwise it shows
        // TransferManager3's active count.
        int totalProgress = first.totalProgress;
        if (totalProgress == 0)
        {
            headIconText.setText(avatarText);
        } else
        {
            headIconText.setText(first.activeCount + "");
        }
        circleProgress.setProgress(totalProgress);

        // 99 counts as done, so the sequence starts without waiting for 100. After 100ms the ring
        // resets, the initial is swapped for the success image and the image scales from 0 to full
        // size over 500ms. The nested post runs 1000ms later and restores the initial, so updates
        // resume about 1.1s after the trigger.
        if (totalProgress >= 99)
        {
            canUpdateProgress = false;
            // 进度完成，先让头像文字消失，显示完成图标
            circleProgress.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    circleProgress.setProgress(0);
                    headIconText.setVisibility(View.GONE);
                    successImage.setVisibility(View.VISIBLE);
                    AnimatorBuilder builder = AnimatorChain.of(successImage).scale(new float[]{0.0F, 1.0F}).setDuration(500L);
                    builder.chain.interpolator = new LinearInterpolator();
                    builder.start();
                    // 1秒后恢复头像文字
                    successImage.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            //重置传输计数
                            TransferManager3.getInstance().resetCounters();

                            // 恢复头像文字，隐藏完成图标
                            headIconText.setVisibility(View.VISIBLE);
                            headIconText.setText(avatarText);
                            successImage.setVisibility(View.GONE);
                            canUpdateProgress = true;
                        }
                    }, 1000);
                }
            }, 100);
        }
    }
}
