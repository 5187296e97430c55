/*
 * Supplies the low-level list. buildLevels fills it with cards of modes g0, h0 and i0, titled from
 * low-range format strings given 20 and 30, 30 and 40, and 40, followed by a count-2 c1 entry
 * whose weight is a dimension. bindActions wires both buttons to log an analytics pair when the
 * boolean argument is set and then call openLink, and it sets the title and subtitle. Unlike the
 * high-level list, the primary button is given no text here.
 */
package app.fragments;

import app.base.StringDecoder;
import app.countdown.SafeClickListener;
import app.deviceinfo.NetworkChannelInfo;
import app.timeline2.CardType2;
import app.timeline2.Notice;
import app.util.AnalyticsReporter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import steptracker.stepcounter.pedometer.R;

public class LowLevelFragment extends BaseListFragment {

    /**
     * Gives the anonymous listeners access to the private argument check.
     */
    static boolean canOpenLink(LowLevelFragment fragment) {
        return fragment.hasLinkAccess();
    }

    private boolean hasLinkAccess() {
        return getBooleanArg(StringDecoder.decode("", ""), false);
    }

    @Override
    int getItemCount() {
        return 1;
    }

    @Override
    protected void buildLevels(ArrayList<Notice> items) {
        Context context = getActivity();
        // No context means the list keeps its previous contents.
        if (context == null) return;

        // The list is emptied so each build starts from zero entries and ends with exactly four.
        items.clear();

        Notice notice = new Notice();
        notice.setCount(1);
        notice.setMode(CardType2.g0);
        notice.setTitle(context.getString(R.string.agt_fmt_low,
                String.valueOf(20),
                String.valueOf(30)));
        items.add(notice);

        notice = new Notice();
        notice.setCount(1);
        notice.setMode(CardType2.h0);
        notice.setTitle(context.getString(R.string.agt_fmt_low,
                String.valueOf(30),
                String.valueOf(40)));
        items.add(notice);

        notice = new Notice();
        notice.setCount(1);
        notice.setMode(CardType2.i0);
        notice.setTitle(context.getString(R.string.agt_fmt2_low,
                String.valueOf(40)));
        items.add(notice);

        // The fourth entry has no title; count 2 and a pixel weight from getDimension set it apart
        // from the three cards.
        notice = new Notice();
        notice.setCount(2);
        notice.setWeight(context.getResources().getDimension(R.dimen.card_margin_double));
        notice.setMode(CardType2.c1);
        items.add(notice);

        primaryButton.setVisibility(View.VISIBLE);
    }

    @Override
    void bindActions(Context context) {
        // Both listeners share one body: optional analytics, then openLink, which posts the first
        // enabled card's mode.
        primaryButton.setOnClickListener(new SafeClickListener(){
            @Override
            public void onSafeClick(View v) {
                if (LowLevelFragment.canOpenLink(LowLevelFragment.this)) {
                    AnalyticsReporter.instance.logEventPair(v.getContext(),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            NetworkChannelInfo.getChannelWithNetwork(v.getContext()));
                }
                openLink();
            }
        });
        secondaryButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (LowLevelFragment.canOpenLink(LowLevelFragment.this)) {
                    AnalyticsReporter.instance.logEventPair(v.getContext(),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            NetworkChannelInfo.getChannelWithNetwork(v.getContext()));
                }
                openLink();
            }
        });

        // -1 is the fallback when the argument is missing.
        if (getIntArg(StringDecoder.decode("", ""), -1) > 0) {
            secondaryButton.setVisibility(View.VISIBLE);
        } else {
            secondaryButton.setVisibility(View.VISIBLE);
        }
        emptyView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.low);
        subtitleView.setText(R.string.title_msg_fmt3);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume, so the pair is logged every time the screen returns to the
        // foreground with both conditions true.
        if (isInPedometerHost() && hasLinkAccess()) {
            AnalyticsReporter.instance.logEventPair(getActivity(),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    NetworkChannelInfo.getChannelWithNetwork(getActivity()));
        }
    }

    /**
     * Used by the base onItemClick as the screen name in its log call.
     */
    @Override
    public String getScreenName() {
        return StringDecoder.decode("", "");
    }
}
