/*
 * Base card view for the clean screen: it binds a CleanCardItem to optional title, description and
 * action views, and routes taps to the subclass's performAction. bindData stores the item, shows
 * the arrow, registers the card as its own click listener, and then calls setTitle, setDescription
 * and setActionText in that order. Because of that order, overrides of these setters can read
 * junkData and undo earlier steps. openDetail launches JunkDetailActivity for an item, and
 * cardTypeName maps card types to the names used in home stats reports.
 */
package com.ai.vshare.function.clean.view.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.vshare.function.clean.category.CleanCardItem;
import com.ai.vshare.function.clean.view.activity.JunkDetailActivity;
import com.share.aio.R;

/**
 * 清理条目View基类
 */
public abstract class JunkCardView extends RelativeLayout implements View.OnClickListener {

    protected CleanCardItem junkData;

    protected View actionArea;

    protected TextView titleView;
    protected TextView descView;
    protected TextView actionButton;

    protected View arrowView;

    public JunkCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Any of these lookups may be null when the layout lacks the id; each setter below checks
        // for that before use.
        titleView = (TextView) findViewById(R.id.title);
        descView = (TextView) findViewById(R.id.desc);

        actionButton = (TextView) findViewById(R.id.action_btn);

        arrowView = findViewById(R.id.action_arrow);

        actionArea = findViewById(R.id.action_btn_area);
    }

    public void bindData(CleanCardItem junkData) {

        this.junkData = junkData;

        if (arrowView != null) {
            arrowView.setVisibility(View.VISIBLE);
        }

        setOnClickListener(this);

        setTitle(junkData.title);

        setDescription(junkData.description);

        setActionText(junkData);
    }

    public void setDescription(String description) {
        if (descView != null) {
            descView.setText(description);
        }
    }

    public void setActionText(CleanCardItem junkInfo) {
        if (actionButton != null) {
            actionButton.setText(junkInfo.subtitle);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        // Only clicks from the card itself or from the action area trigger the action; any other
        // view routed here is ignored.
        if (v == actionArea || v == this) {
            performAction();
        }
    }

    protected abstract void performAction();

    protected final void openDetail(CleanCardItem junkInfo) {
        Context context = getContext();
        Intent intent = new Intent(context, JunkDetailActivity.class);
        if (context instanceof Activity) {
            Intent srcIntent = ((Activity) context).getIntent();
            // The host Activity's extras are copied first, so the junk_type and card_type values
            // put afterwards replace any same-named keys from it.
            if (srcIntent != null && srcIntent.getExtras() != null) {
                intent.putExtras(srcIntent.getExtras());
            }
        }
        // junk_type carries the item's priority, not its type.
        intent.putExtra("junk_type", junkInfo.priority);
        intent.putExtra("card_type", junkInfo.type);
        context.startActivity(intent);
    }

    public static String cardTypeName(int type) {
        switch (type) {
            case 1:
                return "j_files";
            case 7:
                return "dl_files";
            case 4:
                return "dp_files";
            case 3:
                return "apk";
            case 2:
                return "invite";
            case 6:
                return "unused";
            case 5:
                return "l_files";
        }
        // Any type without a case gives an empty name.
        return "";
    }
}
