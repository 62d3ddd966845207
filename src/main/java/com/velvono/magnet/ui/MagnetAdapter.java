/*
 * Shows NewsInfo rows and reuses inflated rows through a Hold kept in each row's tag. One shared
 * click listener is attached to the name and to the open, copy and torrent buttons. It picks an
 * action by view id and reads the row's item from the view's tag. The actions open the magnet link
 * with ACTION_VIEW, copy the link, copy the plain name, or ask a web service for a torrent URL in
 * the background and copy it on the handler's thread. Items of native type also report exposure,
 * show different text and hide the open button.
 */
package com.velvono.magnet.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvono.magnet.MainActivity;
import com.velvono.magnet.R;
import com.velvono.magnet.ad.CP_Banner_GDT;
import com.velvono.magnet.common.JsonUtils;
import com.velvono.magnet.common.MLOG;
import com.velvono.magnet.common.MultiTaskMng;
import com.velvono.magnet.common.StyleUtil;
import com.velvono.magnet.common.Utils;
import com.velvono.magnet.data.NewsInfo;
import com.velvono.magnet.data.NewsParser;

import org.json.JSONObject;

public class MagnetAdapter extends AbsAdapter {

    public MagnetAdapter(Context context) {
        super(context);
    }

    /**
     * This initializer runs after super(context). Rows that were already inflated keep their old
     * layout, so setLayoutID only affects rows inflated after it is called.
     */
    protected int mLayoutID = R.layout.magnet_item;

    public void setLayoutID(int id) {
        mLayoutID = id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return initView((NewsInfo) mItems.get(position), convertView);
    }

    public boolean mShowEngineName = false;

    protected View initView(NewsInfo info, View convertView) {
        Hold hold;
        if (convertView == null) {
            // The row is inflated with no parent, and a null convertView is what triggers building
            // a new Hold.
            convertView = mInflater.inflate(mLayoutID, null);
            hold = new Hold();
            // The click handler switches on view ids, so the id decides the action.
            hold.btnCopy = convertView.findViewById(R.id.btn_copy);
            hold.btnOpen = convertView.findViewById(R.id.btn_open);
            hold.btnDownTorrent = convertView.findViewById(R.id.btn_down_torrent);
            hold.des = (TextView) convertView.findViewById(R.id.des);
            hold.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(hold);
        } else {
            hold = (Hold) convertView.getTag();
        }
        if (info != null) {
            hold.name.setText(Html.fromHtml(info.mNameChecked));
            if (mShowEngineName) {
                // This replaces the plain name with mHtml and mTime above it, where mTime holds
                // the match count or status text set by EngineMgr.
                hold.name.setText(Html.fromHtml(info.mHtml + " " + info.mTime + "<br>"
                        + info.mNameChecked));
            }
            hold.des.setText(Html.fromHtml(info.mDesChecked));

            // The tags are set again on every bind because rows are recycled, and without this a
            // click would act on the row's previous item.
            addClickItemListener(info, hold.name);
            addClickItemListener(info, hold.btnOpen);
            addClickItemListener(info, hold.btnCopy);
            addClickItemListener(info, hold.btnDownTorrent);

            // Native items replace the name and description set above and make the name not
            // clickable.
            if (info.isType(NewsInfo.TYPE_NATIVE)) {
                CP_Banner_GDT.onExposured(info.mObject, convertView);
                hold.des.setText(Html.fromHtml(info.mDes + "<br>" + info.mTime));
                hold.name.setText(Html.fromHtml(info.mName
                        + StyleUtil.getColorChengFont(" [" + info.mBtnDes + "]", false)));
                hold.name.setClickable(false);
                // The parent of the open button is hidden, and the else branch shows it again
                // because a recycled row may have been hidden by a native item.
                Utils.setParentVisibility(hold.btnOpen, View.GONE);
            } else {
                hold.name.setClickable(true);
                Utils.setParentVisibility(hold.btnOpen, View.VISIBLE);
            }
        }
        return convertView;
    }

    private View.OnClickListener onClickListener;

    private void addClickItemListener(NewsInfo info, View view) {
        // Created once on first use and shared by all rows, since the item is read from each
        // view's tag.
        if (onClickListener == null) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsInfo i = (NewsInfo) view.getTag();
                    switch (view.getId()) {
                        case R.id.btn_open:
                            ViewInWebBrowser(mContext, i.mHtmlDetailUrl);
                            break;
                        case R.id.btn_copy:
                            copyToClipboard(i.mHtmlDetailUrl);
                            break;
                        case R.id.btn_down_torrent:
                            getTorrentUrl(i);
                            break;
                        case R.id.name:
                            // Html.fromHtml drops the highlight markup that formatName adds, so
                            // the plain name is copied.
                            copyToClipboard(Html.fromHtml(i.mName).toString());
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        view.setTag(info);
        view.setOnClickListener(onClickListener);
    }

    public void getTorrentUrl(final NewsInfo info) {
        String url = "http://magnet-to-torrent.com/magnet2torrent.php?magnet=" + info.mHtmlDetailUrl;
        // 在当前线程准备好 handler，后台任务完成后回到这里
        getHandler();
        // The HTTP request runs as a background task keyed by the URL, and its result is handled
        // on the handler that was prepared above.
        MultiTaskMng.execute(new MultiTaskMng.IdentityTask(url) {
            @Override
            public void run() {
                String torrent = NewsParser.httpGetHtml(url, null);
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jobj = JsonUtils.obj(torrent);
                        // The torrent URL is copied only when the reply parses as JSON and
                        // Utils.contain accepts "1" in its "result" field. Anything else shows a
                        // "no found" toast with the item's plain name.
                        if (jobj != null && Utils.contain("1", jobj.optString("result"))) {
                            copyToClipboard(jobj.optString("url"));
                        } else {
                            Utils.ToastShow(mContext, "no found:" + Html.fromHtml(info.mName));
                        }
                    }
                });
            }

        });
    }

    public void copyToClipboard(String content) {
        // The toast text is the hint_copy string followed by the copied content.
        Utils.copyToClipboard(mContext, content, mContext.getResources().getString(R.string.hint_copy) + ":" + content);
    }

    public static void ViewInWebBrowser(Context context, String url) {
        // A null link, such as on items that EngineMgr marks as having failed to get a link, shows
        // an error toast instead of starting an intent.
        if (url == null) {
            Utils.ToastShow(context, "error address");
            return;
        }
        MLOG.i(MagnetAdapter.class.getSimpleName(), "url=" + url);

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The intent is checked and started through MainActivity.mThis, not the context passed in,
        // and a failure toast is shown when nothing can handle it.
        if (Utils.isExistIntent(MainActivity.mThis, i)) {
            MainActivity.mThis.startActivity(i);
        } else {
            Utils.ToastShow(context, context.getResources().getString(R.string.hint_open_fail));
        }
    }
}
