package app.fragments;

import app.util.LogUtils;

import app.base.StringDecoder;

import steptracker.stepcounter.pedometer.AdBaseActivity;
import steptracker.stepcounter.pedometer.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.widget.WeakHandler;

public class DoubleButtonFragment extends BaseFragment implements WeakHandler.MessageListener, View.OnClickListener {
    WeakHandler<DoubleButtonFragment> handler = null;

    ImageView firstButton;
    ImageView secondButton;


    private void initExtras(Context context) {
    }

    private void setupListeners(Context context) {
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
    }

    @Override
    int getTargetViewId() {
        return R.id.frag_preview_prev;
    }

    @Override
    public void K0(Bundle savedInstanceState) {
        super.K0(savedInstanceState);
        handler = new WeakHandler<>(this);
    }

    void bindViews(View root) {
        firstButton = root.findViewById(R.id.btnFirst);
        secondButton = root.findViewById(R.id.btnSecond);
    }

    public String getHostTitle() {
        Activity activity = v();
        if (activity instanceof AdBaseActivity) {
            return ((AdBaseActivity)activity).getPageName();
        } else {
            return StringDecoder.decode("","");
        }
    }

    @Override
    public View O0(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final Context context = B();
        View root = inflater.inflate(R.layout.welcome_page_final2, container, false);

        bindViews(root);
        setupListeners(context);
        initExtras(context);

        return root;
    }

    @Override
    public void P0() {
        super.P0();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void R0() {
        super.R0();
    }

    @Override
    public void onMessage(Message msg) {
        if (B() == null) return;
        switch (msg.what) {

        }
    }

    @Override
    public void onClick(View v) {
        final Context context = v.getContext();
        final int id = v.getId();
        switch (id) {
            case R.id.btnFirst:
                postState(4098, null);
                LogUtils.logFullAlt(context, StringDecoder.decode("",""), getHostTitle(), StringDecoder.decode("",""), null);
                break;
            case R.id.btnSecond:
                postState(4097, false);
                LogUtils.logFullAlt(context, StringDecoder.decode("",""), getHostTitle(), StringDecoder.decode("",""), null);
                break;
        }

    }


    @Override
    public String getScreenName() {
        return null;
    }
}
