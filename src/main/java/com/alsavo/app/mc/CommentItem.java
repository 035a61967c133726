/*
 * A list row holder for a seek-help comment. The constructor inflates the row without a parent and
 * finds its views. setData fills the name, content and time from a DDSeekhelpCommentBean.
 */
package com.alsavo.app.mc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alsavo.commons.bean.DDSeekhelpCommentBean;
import com.alsavo.ui.R;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.utils.DDUtil;

public class CommentItem extends ViewHolder {
    private TextView tv_content;
    private TextView tv_time;
    private TextView tv_name;
    private View item_layout;

    public CommentItem(Context context, View.OnClickListener commentClickListener) {
        super(context);
        holder = LayoutInflater.from(context).inflate(R.layout.seekhelp_mycomment_item, null);
        tv_content = (TextView) holder.findViewById(R.id.tv_content);
        tv_time = (TextView) holder.findViewById(R.id.tv_time);
        tv_name = (TextView) holder.findViewById(R.id.tv_name);
        item_layout = holder.findViewById(R.id.item_layout);
        // The listener is attached once in the constructor; rows are told apart only by the tag
        // that setData sets.
        item_layout.setOnClickListener(commentClickListener);
    }

    @Override
    public void setData(int position, Object data) {
        DDSeekhelpCommentBean sb = (DDSeekhelpCommentBean) data;
        // The tag is the order_id, so a listener reading getTag receives the order id rather than
        // the bean.
        item_layout.setTag(sb.order_id);
        tv_name.setText(sb.member_name);
        tv_content.setText(sb.content);
        // create_time is in seconds and is scaled to milliseconds, e.g. 1500000000 becomes
        // 1500000000000; an empty or non-numeric value shows no time.
        tv_time.setText(DDUtil.convertSeconds(sb.create_time));
    }
}
