/*
 * Shows SubjectBeans in the subject item layout: it sets the title and the guide description, and
 * Glide loads the image using the context held by FooterAdapter. Unlike the sibling adapters, the
 * constructor takes the list before the context.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import beans.SubjectBeans;

import com.bumptech.glide.Glide;
import com.dradeno.cs.practiceprogram.R;

import java.util.List;

public class SubjectAdapter extends FooterAdapter<SubjectBeans> {

    public SubjectAdapter(List<SubjectBeans> list, Context context) {
        super(context, list, R.layout.item_subject);
    }

    @Override
    protected void bindItem(View itemView, SubjectBeans beans) {
        ((TextView) itemView.findViewById(R.id.tv_subject_title)).setText(beans.title);
        ((TextView) itemView.findViewById(R.id.tv_subject_desc)).setText(beans.guideDesc);
        Glide.with(context).load(beans.image).into((ImageView) itemView.findViewById(R.id.img_subject));
    }
}
