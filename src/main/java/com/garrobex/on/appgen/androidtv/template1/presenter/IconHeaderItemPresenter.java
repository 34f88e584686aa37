/*
 * Inflates one header view per row, fills it from the row's HeaderItem on bind, and fades it by
 * how far the row is selected. Leanback drives the calls: it creates and binds holders, then calls
 * onSelectLevelChanged as selection moves.
 */
package com.garrobex.on.appgen.androidtv.template1.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowHeaderPresenter;

import com.garrobex.on.appgen.androidtv.template1.R;
import com.garrobex.on.appgen.androidtv.template1.model.CustomHeaderItem;

/**
 * A header of the main screen: its icon, when the CustomHeaderItem has one, and its name. A
 * header dims while it is not selected.
 */
public class IconHeaderItemPresenter extends RowHeaderPresenter {

    private static final float UNSELECTED_ALPHA = 0.5f;

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.icon_header_item, viewGroup, false);
        // A new header starts at the unselected alpha until leanback reports a select level.
        view.setAlpha(UNSELECTED_ALPHA);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        HeaderItem headerItem = ((ListRow) item).getHeaderItem();
        View rootView = viewHolder.view;

        ImageView iconView = (ImageView) rootView.findViewById(R.id.header_icon);
        // Only a CustomHeaderItem carries an icon; a plain HeaderItem is treated as having none.
        int iconResId = headerItem instanceof CustomHeaderItem
                ? ((CustomHeaderItem) headerItem).getIconResId() : CustomHeaderItem.ICON_NONE;
        if (iconResId != CustomHeaderItem.ICON_NONE) {
            iconView.setImageResource(iconResId);
            iconView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a header without an icon takes no space for one.
            iconView.setVisibility(View.GONE);
        }

        TextView label = (TextView) rootView.findViewById(R.id.header_label);
        label.setText(headerItem.getName());
    }

    /**
     * Nothing to release, since every bind sets the icon or hides it and always resets the label.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    @Override
    protected void onSelectLevelChanged(RowHeaderPresenter.ViewHolder holder) {
        // Alpha moves linearly from 0.5 at level 0 to 1.0 at level 1; for example, level 0.5 gives
        // 0.5 + 0.5 × 0.5 = 0.75.
        holder.view.setAlpha(UNSELECTED_ALPHA + holder.getSelectLevel() * (1.0f - UNSELECTED_ALPHA));
    }
}
