/*
 * Builds the support-links screen from the server config and lists each enabled link by its URL.
 * loadRows fills the links field and the row texts in the same order. A row position is therefore
 * also an index into links when onRowClick opens that link through the home activity.
 */
package org.belrito.iris.fragments;

import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.LinkBean;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.util.IrisUtils;

import java.util.ArrayList;
import java.util.List;

/** The configured support links that are enabled; a tap opens the link. */
public class SupportLinksFragment extends ScreenFragment {
    public static final String TAG = "SupportLinksFragment";

    private final List<LinkBean.Link> links = new ArrayList<>();

    @Override
    protected int getTitleRes() {
        return R.string.support_links;
    }

    @Override
    protected List<String> loadRows() {
        // Cleared first so a reload does not append to the old entries and shift them against the
        // rows.
        links.clear();
        ConfigDetailsBean config = IrisUtils.getConfigBean();
        if (config != null && config.getLinkBean() != null && config.getLinkBean().getLinks() != null) {
            for (LinkBean.Link link : config.getLinkBean().getLinks()) {
                if (link.isEnabled()) {
                    links.add(link);
                }
            }
        }
        List<String> rows = new ArrayList<>();
        for (LinkBean.Link link : links) {
            rows.add(link.getUrl());
        }
        return rows;
    }

    @Override
    protected void onRowClick(int position) {
        home().openWebLink(links.get(position), true, true);
    }
}
